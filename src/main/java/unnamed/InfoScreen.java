/*
 * Paints the game's key help on black and waits for fire, either soft key or any touch, each of
 * which replaces it with the stage map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The first screen: the game's keys. Fire or a soft key goes to the stage map. */
public final class InfoScreen extends GameScene {
    private static final String TEXT = "方向键或2、4、6、8：移动\n中键或5：确定\n左软键：选择、商店\n右软键：返回\n0：英雄绝技\n\n按中键进入地图";

    public void enter() {
        Gfx.scrollOffset = 0;
    }

    public void exit() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        GameMain.instance.font.drawText(g, "游戏帮助", 120, 30, Graphics.TOP | Graphics.HCENTER, 0, 0xffcc00);
        g.setColor(0xffffff);
        Gfx.drawWrappedText(g, 20, 70, 200, 220, TEXT);
    }

    boolean handleKey(int k) {
        // Other key codes are still consumed, since true is returned, but they leave the screen as
        // it is.
        if (k == -5 || k == -6 || k == -7) {
            GameMain.instance.setScreen(new StageMapScreen());
        }
        return true;
    }

    /**
     * A touch anywhere counts as fire (-5).
     */
    boolean handleTouch(int x, int y) {
        return handleKey(-5);
    }
}
