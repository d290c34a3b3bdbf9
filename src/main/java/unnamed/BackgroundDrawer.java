/*
 * Runs the battle screen. On enter it loads the soft-key and digit images and takes the map, tower
 * picker and upgrade menu from the shared SaveData.instance. update ticks a play clock, the skill
 * cooldown and a tutorial timer, and paint draws the map with its overlays, the picker or the item
 * shop, chosen by state. Keys and touches go first to the tutorial, then to an order screen, then
 * to whatever owns the current state. Building and upgrading charge the wallet and copy its
 * balance into money, the figure that is painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle, a stand-in for the game's own: it has no enemies and no waves, so it never ends and
 * the right soft key leaves it. States: 1 play, 2 the tower picker, 3 placing the picked tower, 5
 * the item shop, 6 the tutorial has ended, 9 the upgrade menu, 13 held under the tutorial's quit
 * prompt.
 */
public final class BackgroundDrawer extends GameScene implements InputListener {
    /**
     * The skill's ring grows 12 pixels a frame, from radius 0 on its first drawn frame to 228 on
     * its last.
     */
    private static final int SKILL_FRAMES = 20;

    /** An order screen shown over everything, or null. */
    public SmsOrderScreen subScreen;
    /**
     * Rebuilt on every enter and painted only in state 5.
     */
    public ItemShop panel;
    /** A line of help drawn at the top, or null. */
    public String hint;

    private TutorialScreen tutorial;
    private Image softkeyBg;
    private Image softkeyText;
    private Image numbers;
    private int money;
    /** Frames of play; it stands while the battle is paused. */
    private int clock;
    /**
     * The clock value from which the skill can be used again.
     */
    private int skillReadyAt;
    private int skillCooldown;
    /**
     * Counts down every frame, paused or not, while the ring is shown.
     */
    private int skillFrames;
    /**
     * Unpaused frames spent at tutorial stage 13.
     */
    private int tutorialWait;

    /** Loads the images and builds the picker and the shop anew; the map and its towers stay. */
    public void enter() {
        softkeyBg = Gfx.loadImage("/g_softkey_bg.png");
        softkeyText = Gfx.loadImage("/g_softkey_txt.png");
        numbers = Gfx.loadImage("/g_num_yellow.png");
        // A new SaveData is built only when there is none or it belongs to another view, so coming
        // back keeps the existing map and towers.
        if (SaveData.instance == null || SaveData.instance.view != this) {
            new SaveData(this);
        }
        SaveData.instance.towerPicker = new TowerBuildPanel(this);
        panel = new ItemShop();
        money = SaveData.getWallet().balance;
        // The gear of pay point 12 halves the cooldown.
        skillCooldown = ProgressStore.isUnlocked(12) ? 100 : 200;
        // State 0 holds only before the first enter, so the tutorial is created at most once and a
        // later enter keeps the current state.
        if (state == 0) {
            state = 1;
            if (SaveData.getTutorialState() == 1) {
                tutorial = new TutorialScreen();
            }
        }
    }

    public void exit() {
    }

    public void setState(int s) {
        SaveData d = SaveData.instance;
        // The menu is built once per opening. Its text quotes costs[level + 1], the next level's
        // price, so a level 0 tower quotes costs[1], beside the current money.
        if (s == 9 && d.upgradeMenu == null) {
            Tower t = GameMap.getSelectedTower();
            d.upgradeMenu = new PopupDialog(0);
            d.upgradeMenu.show(0, "升级" + HeroData.heroStrings[t.typeId][0] + "需要" + t.costs[t.level + 1] + "，您拥有"
                    + money, PopupDialog.BTN_YES | PopupDialog.BTN_NO, this, true);
        }
        state = s;
        if (s == 3) {
            followCursor();
        }
    }

    /** The picked tower stands on the cursor's cell. */
    private void followCursor() {
        SaveData d = SaveData.instance;
        int[] c = d.map.getCursorCell();
        int[] p = d.map.toPixel(c[0], c[1]);
        d.towerPicker.getSelectedTower().position = new Position(p[0], p[1]);
    }

    public void update() {
        SaveData d = SaveData.instance;
        // State 6 is handled within a single frame: the tutorial and hint are dropped, the
        // tutorial state is stored as 0, the battle resumes and play continues.
        if (state == 6) {
            tutorial = null;
            hint = null;
            SaveData.setTutorialState(0);
            d.resume();
            setState(1);
        }
        // The clock and the tutorial wait advance only while unpaused. Stage 13 moves to 14 on the
        // 31st unpaused frame, when the incremented wait first exceeds 30.
        if (!d.paused) {
            clock++;
            if (tutorial != null && tutorial.getStage() == 13 && ++tutorialWait > 30) {
                tutorial.setStage(14);
            }
        }
        if (skillFrames > 0) {
            skillFrames--;
        }
    }

    public void paint(Graphics g) {
        // Before the first enter, or while an order screen is open, the rest of the scene is
        // hidden behind black.
        if (state == 0 || subScreen != null) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            if (subScreen != null) {
                subScreen.paint(g);
            }
            return;
        }
        SaveData d = SaveData.instance;
        TowerBuildPanel picker = d.towerPicker;
        // A picker with its own sub screen takes over the whole screen.
        if (state == 2) {
            if (picker.subScreen != null) {
                picker.subScreen.paint(g);
                return;
            }
            g.drawImage(TowerBuildPanel.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            picker.paintCarousel(g);
            picker.paintInfo(g);
            if (picker.alert != null) {
                picker.alert.paintDialog(g);
            }
        } else if (state == 5) {
            panel.paint(g);
        } else {
            d.map.paint(g);
            if (state == 3) {
                Tower t = picker.getSelectedTower();
                // The picked tower is drawn like a built one: cell centre minus the view offset,
                // half a cell lower.
                t.paint(g, t.position.x - GameMap.offsetX, t.position.y - GameMap.offsetY + GameMap.CELL_H / 2);
            }
            Gfx.drawNumber(g, numbers, "" + money, 4, 4, Graphics.TOP | Graphics.LEFT);
            // The skill's box fills up again over its cooldown.
            int left = skillReadyAt > clock ? skillReadyAt - clock : 0;
            g.setColor(0x444444);
            g.fillRect(106, 290, 28, 28);
            g.setColor(0xff9900);
            g.fillRect(106, 290 + 28 * left / skillCooldown, 28, 28 - 28 * left / skillCooldown);
            if (skillFrames > 0) {
                int r = (SKILL_FRAMES - skillFrames) * 12;
                g.setColor(0xffdd00);
                g.drawArc(120 - r, 160 - r, 2 * r, 2 * r, 0, 360);
            }
            if (hint != null) {
                g.setColor(0);
                g.fillRect(0, 24, 240, 18);
                GameMain.instance.font.drawText(g, hint, 120, 26, Graphics.TOP | Graphics.HCENTER);
            }
            // Label 0, the top half of the label image, goes on the left and label 1 on the right.
            drawFrame(g, 0, 1, softkeyBg, softkeyText);
            if (d.upgradeMenu != null) {
                d.upgradeMenu.paintDialog(g);
            }
        }
        if (tutorial != null) {
            tutorial.paint(g);
        }
    }

    /** The tutorial, then an order screen, then the state's owner gets the key. */
    boolean handleKey(int k) {
        // State 0 swallows every key, and the tutorial keeps any key its keyPressed accepts.
        if (state == 0 || tutorial != null && tutorial.keyPressed(k)) {
            return true;
        }
        if (subScreen != null) {
            return subScreen.onKey(k);
        }
        SaveData d = SaveData.instance;
        switch (state) {
            case 2:
                return d.towerPicker.onKey(k);
            case 5:
                // The shop sees the key first. The right soft key closes the shop only when the
                // shop did not use it.
                if (!panel.onKeyPressed(k) && k == -7) {
                    setState(1);
                }
                return true;
            case 9:
                // The right soft key closes the menu without upgrading, and the left soft key acts
                // as YES.
                if (k == -7) {
                    closeMenu();
                } else if (k == -6) {
                    onDialogClosed(0, PopupDialog.BTN_YES);
                } else {
                    d.upgradeMenu.handleKey(k);
                }
                return true;
            case 1:
            case 3:
                // Movement keys are tried first in both states.
                if (moveCursor(k)) {
                    return true;
                }
                if (state == 3) {
                    // Select, 5 or the left soft key builds; the right soft key goes back to the
                    // picker.
                    if (k == -5 || k == '5' || k == -6) {
                        build();
                    } else if (k == -7) {
                        setState(2);
                    }
                    return true;
                }
                switch (k) {
                    case -5:
                    case '5':
                        d.map.selectCursor();
                        Tower t = GameMap.getSelectedTower();
                        // An empty cell opens the picker. A tower whose state is 2, which happens
                        // once it reaches level 4, opens nothing.
                        if (t == null) {
                            setState(2);
                        } else if (t.state != 2) {
                            setState(9);
                        }
                        break;
                    case -6:
                        setState(5);
                        break;
                    case -7:
                        GameMain.instance.setScreen(new StageMapScreen());
                        break;
                    case '0':
                        useSkill();
                        break;
                }
                return true;
        }
        return false;
    }

    private boolean moveCursor(int k) {
        // -3 and '4' move left, -4 and '6' right, -1 and '2' up, -2 and '8' down. Any other key
        // returns false so the caller can handle it.
        int dc = k == -3 || k == '4' ? -1 : k == -4 || k == '6' ? 1 : 0;
        int dr = k == -1 || k == '2' ? -1 : k == -2 || k == '8' ? 1 : 0;
        if (dc == 0 && dr == 0) {
            return false;
        }
        int[] c = SaveData.instance.map.getCursorCell();
        SaveData.instance.map.setCursor(c[0] + dc, c[1] + dr);
        if (state == 3) {
            followCursor();
        }
        return true;
    }

    /** Builds the picked tower on the cursor's cell, if it is free, for its price. */
    private void build() {
        SaveData d = SaveData.instance;
        // On an exit cell or a taken cell nothing changes: no charge, and the state stays 3.
        if (!d.map.isFree()) {
            return;
        }
        Tower picked = d.towerPicker.getSelectedTower();
        // A new Tower is made from the picked one's position and type. The price comes from
        // costs[level + 1] of that new tower before its level is set to 0.
        Tower t = new Tower(picked.position, picked.typeId);
        pay(t);
        t.level = 0;
        d.map.build(t);
        setState(1);
        // Tutorial stages 9 and 16 each move on by one when a tower is built.
        if (tutorial != null && (tutorial.getStage() == 9 || tutorial.getStage() == 16)) {
            tutorial.setStage(tutorial.getStage() + 1);
        }
    }

    private void pay(Tower t) {
        Wallet w = SaveData.getWallet();
        w.add(-t.costs[t.level + 1]);
        // Copying the balance keeps the painted figure in step with the wallet.
        money = w.balance;
    }

    private void useSkill() {
        // With a cooldown of 200, a skill used at clock 50 is ready again at 250. The clock stands
        // while paused, so the cooldown does not run down during a pause.
        if (clock < skillReadyAt) {
            return;
        }
        skillFrames = SKILL_FRAMES;
        skillReadyAt = clock + skillCooldown;
        if (tutorial != null && tutorial.getStage() == 18) {
            tutorial.setStage(19);
        }
    }

    /** The upgrade menu closed: YES upgrades the selected tower when the money covers it. */
    public void onDialogClosed(int resultCode, int button) {
        Tower t = GameMap.getSelectedTower();
        // Any other button, or too little money, only closes the menu.
        if (button == PopupDialog.BTN_YES && SaveData.getWallet().canAfford(t)) {
            pay(t);
            t.level++;
            if (t.level == 4) {
                t.state = 2;
            }
            if (tutorial != null && tutorial.getStage() == 11) {
                tutorial.setStage(12);
            }
        }
        closeMenu();
    }

    private void closeMenu() {
        // Drops the text layouts kept by the tips font before the menu goes.
        PopupDialog.getTipsFont().entries.clear();
        SaveData.instance.upgradeMenu = null;
        setState(1);
    }

    boolean handleTouch(int x, int y) {
        if (state == 0 || tutorial != null && tutorial.pointerPressed(x, y)) {
            return true;
        }
        SaveData d = SaveData.instance;
        switch (state) {
            case 5:
                return panel.onPointerPressed(x, y);
            case 9:
                // Only the menu's row of buttons; the touch that opened it lies on the map.
                if (y >= 160 && y < 188) {
                    d.upgradeMenu.handleTouch(x, y);
                }
                return true;
            case 1:
            case 3:
                // The touch is moved into map pixels by the view offset. With offsetX 24, a touch
                // at x 30 is map pixel 54, which is column 4.
                int[] c = d.map.toCell(x + GameMap.offsetX, y + GameMap.offsetY);
                d.map.setCursor(c[0], c[1]);
                if (state == 3) {
                    followCursor();
                }
                return true;
        }
        return false;
    }

    /**
     * The soft-key bar along the bottom, with labels left and right cut from the label image, which
     * holds two labels one above the other.
     */
    public static void drawFrame(Graphics g, int left, int right, Image bg, Image labels) {
        g.drawImage(bg, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        // h is half the label image's height, so index 0 cuts the top half and index 1 the bottom
        // half. Both labels sit 2 pixels in from the sides and the bottom.
        int h = labels.getHeight() / 2;
        Gfx.drawRegion(g, 2, 318, labels, 0, left * h, labels.getWidth(), h, Graphics.BOTTOM | Graphics.LEFT);
        Gfx.drawRegion(g, 238, 318, labels, 0, right * h, labels.getWidth(), h, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
