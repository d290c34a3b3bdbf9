/*
 * Shows the end of a stage node and, on entering, advances the saved stage when the result is 1 so
 * that the map opens the next node; any key or touch returns to the stage map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The end of a stage node. Result 1 clears it: the next node opens. A key returns to the map. */
public final class ResultScreen extends GameScene {
    private final int result;
    private int node;

    public ResultScreen(int result) {
        this.result = result;
    }

    public void enter() {
        // The node is read before the save is advanced, so the title is the finished node's: a win
        // on stage 3 shows stageTexts[3] and saves 4.
        node = SaveData.getStage();
        // Any result other than 1 leaves the saved stage as it was.
        if (result == 1) {
            SaveData.setStage(node + 1);
        }
    }

    public void exit() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        Cache font = GameMain.instance.font;
        font.drawText(g, HeroData.stageTexts[node][0], 120, 120, Graphics.TOP | Graphics.HCENTER, 0, 0xffcc00);
        font.drawText(g, result == 1 ? "战役胜利！新的关卡已开启。" : "战役失败！", 120, 150, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, "按任意键返回地图", 120, 200, Graphics.TOP | Graphics.HCENTER);
    }

    boolean handleKey(int k) {
        GameMain.instance.setScreen(new StageMapScreen());
        return true;
    }

    boolean handleTouch(int x, int y) {
        return handleKey(-5);
    }
}
