package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The hero chosen in HeroUpgradeScene, before the battle starts, and the orders of its skills. */
public final class HeroSelectScreen extends GameScene {
    private static final String[] STEPS = {"未学习", "已学习", "已强化"};
    /** While set it alone is painted and gets the keys. */
    public SmsOrderScreen subScreen;
    /** The hero skills bought, as SaveData.getHeroState() gives them. */
    public int heroState;
    /** The skill chosen, 0 to 2; skill i is pay point 4 + 2i and its 强化 5 + 2i. */
    public int selected;
    private int heroLevel;
    private Image softkeyBg;
    private Image softkeyText;

    public void enter() {
        heroState = SaveData.getHeroState();
        heroLevel = SaveData.loadHeroLevels()[SaveData.selectedHero];
        if (ProgressStore.levelTable == null) {
            ProgressStore.loadTable();
        }
        softkeyBg = Gfx.loadImage("/g_softkey_bg.png");
        softkeyText = Gfx.loadImage("/g_softkey_txt.png");
    }

    public void exit() {
    }

    public void update() {
    }

    /** 0 while skill i is not bought, 1 once it is, 2 once its 强化 is too. */
    private int skillStep(int i) {
        return (heroState >> 2 * i & 1) == 0 ? 0 : (heroState >> 2 * i + 1 & 1) == 0 ? 1 : 2;
    }

    public void paint(Graphics g) {
        if (subScreen != null) {
            subScreen.paint(g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        Cache font = GameMain.instance.font;
        font.drawText(g, "出战英雄", 120, 40, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, HeroData.heroNames[SaveData.selectedHero], 120, 70, Graphics.TOP | Graphics.HCENTER, 0, 0xffcc00);
        font.drawText(g, "等级 " + (heroLevel + 1), 120, 100, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < 3; i++) {
            String line = ProgressStore.levelTable[3 + 2 * i][1] + " " + STEPS[skillStep(i)];
            font.drawText(g, line, 120, 140 + 30 * i, Graphics.TOP | Graphics.HCENTER, 0,
                    i == selected ? 0xffcc00 : 0xffffff);
        }
        font.drawText(g, "左键购买技能，中键开始战斗", 120, 240, Graphics.TOP | Graphics.HCENTER);
        BackgroundDrawer.drawFrame(g, 0, 1, softkeyBg, softkeyText);
    }

    boolean handleKey(int k) {
        if (subScreen != null) {
            return subScreen.onKey(k);
        }
        if (k == -1 || k == '2') {
            selected = (selected + 2) % 3;
        } else if (k == -2 || k == '8') {
            selected = (selected + 1) % 3;
        } else if (k == -6) {
            int step = skillStep(selected);
            if (step < 2) {
                subScreen = new SmsOrderScreen(this, 4 + 2 * selected + step);
            }
        } else if (k == -5) {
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
