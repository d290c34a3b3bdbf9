package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The hero chosen in HeroUpgradeScene, before the battle starts. */
public final class HeroSelectScreen extends GameScene {
    /** While set it alone is painted and gets the keys. */
    public SmsOrderScreen subScreen;
    /** The chosen hero's saved state. */
    public int heroState;
    private Image softkeyBg;
    private Image softkeyText;

    public void enter() {
        heroState = SaveData.getHeroState();
        softkeyBg = Gfx.loadImage("/g_softkey_bg.png");
        softkeyText = Gfx.loadImage("/g_softkey_txt.png");
    }

    public void exit() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
        if (subScreen != null) {
            subScreen.paint(g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        Cache font = GameMain.instance.font;
        font.drawText(g, "出战英雄", 120, 80, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, HeroData.heroNames[SaveData.selectedHero], 120, 120, Graphics.TOP | Graphics.HCENTER, 0, 0xffcc00);
        font.drawText(g, "等级 " + (heroState + 1), 120, 150, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, "按中键开始战斗", 120, 200, Graphics.TOP | Graphics.HCENTER);
        BackgroundDrawer.drawFrame(g, 0, 1, softkeyBg, softkeyText);
    }

    boolean handleKey(int k) {
        if (subScreen != null) {
            return subScreen.onKey(k);
        }
        if (k == -5 || k == -6) {
            GameMain.instance.setScreen(new BackgroundDrawer());
        } else if (k == -7) {
            GameMain.instance.setScreen(new HeroUpgradeScene());
        }
        return true;
    }

    boolean handleTouch(int x, int y) {
        return false;
    }
}
