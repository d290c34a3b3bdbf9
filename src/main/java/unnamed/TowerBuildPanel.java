/*
 * Runs the tower-building menu: a sliding carousel of ten towers with lock state from SaveData, a
 * stats panel for the selected tower, and keys that build, warn about money or offer an unlock.
 * The constructor calls loadImages, which renders the background animation into the static buffer,
 * builds the static towers array and prepared icons, then sets ready. onKey starts a slide by
 * setting slideDir and slideFrames, and paintCarousel consumes them one paint at a time. A locked
 * tower opens an SmsOrderScreen in subScreen, and a shortfall opens a PopupDialog in alert; while
 * set, each takes keys ahead of the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TowerBuildPanel implements InputListener, ImageProvider {
    public BackgroundDrawer owner;
    /**
     * Set to 1 at the end of loadImages; onKey ignores keys while it is 0.
     */
    public int ready;
    public int selected;
    public int frame;
    public SmsOrderScreen subScreen;
    private Image numBlueImg;
    public Image numYellowImg;
    private Image progressImg;
    public Image arrowImg;
    private Image lockedImg;
    private Image[] towerIcons;
    /**
     * Maps carousel positions to tower type ids, holding 0 to 9 in order; its length sets the
     * carousel size and the wrap of selected.
     */
    private byte[] indexes;
    public static Tower[] towers;
    public static Image buffer;
    public PopupDialog alert;
    /**
     * Paints left in the current slide. It is set to 3 when a move starts, drops on every
     * paintCarousel call, and goes negative once idle.
     */
    private int slideFrames;
    /**
     * 1 moves to the previous tower, -1 to the next, and 0 when idle.
     */
    private int slideDir;

    public TowerBuildPanel(BackgroundDrawer owner) {
        this.owner = owner;
        indexes = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        loadImages();
    }

    /**
     * Returns null until loadImages has built towers.
     */
    public final Tower getSelectedTower() {
        return towers == null ? null : towers[selected];
    }

    /**
     * Draws the selected icon plus three neighbours on each side inside a 220x120 clip. selected
     * changes only when slideFrames reaches 0: with slideDir -1 the offset runs -18, -36, -54 over
     * three paints, then selected advances (9 wraps to 0) and the offset returns to 0.
     */
    public void paintCarousel(Graphics g) {
        g.setClip(12, 0, 220, 120);
        int len = towers.length;
        if (slideFrames == 0) {
            if (slideDir == 1) {
                selected = (selected - 1 + indexes.length) % indexes.length;
                slideDir = 0;
            } else if (slideDir == -1) {
                selected = (selected + 1) % indexes.length;
                slideDir = 0;
            }
        }
        int slideX = 18 * (4 - slideFrames) * slideDir;
        g.drawImage(towerIcons[selected], slideX + 120, 104, 33);
        slideFrames--;
        int[] leftX = {62, 24, -20};
        int ty;
        // Left neighbours sit at x 62, 24 and -20, the last one partly clipped, and the right loop
        // mirrors them as 240 minus those values. Type 5 is drawn 4 pixels higher.
        for (int i = 1; i <= 3; i++) {
            int idx = (selected + len - i) % len;
            ty = 0;
            if (towers[idx].typeId == 5) {
                ty = -4;
            }
            if (towers[idx].locked) {
                g.drawImage(lockedImg, leftX[i - 1] + slideX, 104, 33);
            } else {
                towers[idx].paint(g, leftX[i - 1] + slideX, 100 + ty);
            }
        }
        for (int i = 1; i <= 3; i++) {
            int idx = (selected + i) % len;
            ty = 0;
            if (towers[idx].typeId == 5) {
                ty = -4;
            }
            if (towers[idx].locked) {
                g.drawImage(lockedImg, 240 - leftX[i - 1] + slideX, 104, 33);
            } else {
                towers[idx].paint(g, 240 - leftX[i - 1] + slideX, 100 + ty);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Image-loading errors are only printed, so the towers and icons are still built; ready is set
     * last, after every icon exists.
     */
    public final void loadImages() {
        try {
            numBlueImg = Gfx.loadImage("/g_num_blue.png");
            numYellowImg = Gfx.loadImage("/g_num_yellow.png");
            progressImg = Gfx.loadImage("/g_progress_bar.png");
            arrowImg = Gfx.loadImage("/build_tower_arrow.png");
            lockedImg = Gfx.loadImage("/tower_locked.png");
            AnimData anim = ResourceLoader.loadAnim("/UI_Build.anu", false, this);
            AnimSprite background = new AnimSprite(anim, 120, 160);
            background.setFrame(0);
            background.zOrder = -1;
            buffer = Image.createImage(240, 320);
            Graphics g = buffer.getGraphics();
            background.draw(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every tower starts locked and is unlocked when its typeId matches an entry scanned by
        // the inner loop.
        byte[] unlocked = SaveData.getUnlockedTowers();
        towers = new Tower[indexes.length];
        for (int i = 0; i < towers.length; i++) {
            towers[i] = new Tower(new Position(0, 0), indexes[i]);
            towers[i].visible = true;
            towers[i].locked = true;
            for (int j = 0; j < unlocked.length - 1; j++) {
                if (towers[i].typeId == unlocked[j]) {
                    towers[i].locked = false;
                    break;
                }
            }
        }
        towerIcons = new Image[towers.length];
        for (int i = 0; i < towers.length; i++) {
            // Each icon is drawn on a 50x80 magenta canvas, the magenta is then made transparent,
            // and the result is scaled to 60x96.
            towerIcons[i] = Image.createImage(50, 80);
            Graphics g = towerIcons[i].getGraphics();
            g.setColor(0xff00ff);
            g.fillRect(0, 0, towerIcons[i].getWidth(), towerIcons[i].getHeight());
            if (towers[i].locked) {
                g.drawImage(lockedImg, 25, 70, 33);
            } else {
                towers[i].drawIcon(g, 25, 70, 0);
            }
            towerIcons[i] = Gfx.makeTransparent(towerIcons[i], 0, 0xff00ff);
            towerIcons[i] = Gfx.scaleImage(towerIcons[i], 60, 96);
        }
        ready = 1;
    }

    /**
     * Does nothing for a locked tower. Otherwise it draws the name, description, level digits and
     * four stat bars.
     */
    public final void paintInfo(Graphics g) {
        if (towers[selected].locked) {
            return;
        }
        g.setColor(0xffffff);
        String name = HeroData.heroStrings[indexes[selected]][0];
        GameMain.instance.font.drawText(g, name, 180, 43, 17);
        Gfx.drawWrappedText(g, 20, 250, 205, 30, HeroData.heroStrings[indexes[selected]][1]);
        int typeId = towers[selected].typeId;
        String level = "" + Tower.stats[typeId][Tower.levelIndex];
        // The digit image is split into ten equal cells, and the level is right-aligned to end at
        // x 116: a width of 80 gives 8-pixel digits, so level "12" starts at 100.
        int numW = numYellowImg.getWidth() / 10;
        int numX = 116 - level.length() * numW;
        Gfx.drawNumber(g, numYellowImg, level, numX, 231, 20);
        int barY = 158;
        for (int i = 0; i < 4; i++) {
            int val = 0;
            switch (i) {
                case 0: {
                    val = Tower.stats[typeId][Tower.damageIndex];
                    break;
                }
                case 1: {
                    val = Tower.stats[typeId][Tower.rateIndex];
                    if (val != 0) {
                        // Shows 10000 divided by the stored rate, e.g. 250 becomes 40; a stored 0
                        // stays 0.
                        val = 10000 / val;
                    }
                    break;
                }
                case 2: {
                    val = Tower.stats[typeId][Tower.rangeIndex];
                    break;
                }
                case 3: {
                    val = Tower.stats[typeId][Tower.splashIndex];
                    break;
                }
            }
            int max = HeroData.statMax[i];
            // The top half of the bar image is drawn whole as the empty track. The bottom half is
            // then drawn shifted up and clipped to val/max of the width, e.g. width 100, val 30
            // and max 60 show 50 pixels.
            Gfx.drawRegion(g, 61, barY, progressImg, 0, 0,
                    progressImg.getWidth(), progressImg.getHeight() / 2, 20);
            g.setClip(61, barY, val * progressImg.getWidth() / max, progressImg.getHeight() / 2);
            g.drawImage(progressImg, 61, barY - progressImg.getHeight() / 2, 20);
            g.setClip(0, 0, 240, 320);
            Gfx.drawNumber(g, numBlueImg, "" + val, 61 + progressImg.getWidth(), barY, 20);
            barY += 17;
        }
    }

    /**
     * Keys go to subScreen first, then to alert, and are refused until ready; after that, every
     * key is consumed.
     */
    public final boolean onKey(int k) {
        if (subScreen != null) {
            return subScreen.onKey(k);
        }
        if (alert != null) {
            return alert.handleKey(k);
        }
        if (ready == 0) {
            return false;
        }
        switch (k) {
            case -7: {
                owner.setState(1);
                break;
            }
            case -6:
            case -5: {
                Tower t = getSelectedTower();
                // A locked tower opens order level 2 with the tower type as variant.
                if (t.locked) {
                    subScreen = new SmsOrderScreen(owner, 2, t.typeId);
                    break;
                }
                if (SaveData.getWallet().canAfford(getSelectedTower())) {
                    owner.setState(3);
                    break;
                }
                // The cost quoted is the price of the tower's next level, costs[level + 1].
                String msg = "金钱不足：需要" + t.costs[t.level + 1] + "，您拥有" + SaveData.getWallet().balance;
                alert = new PopupDialog();
                alert.showText(msg, 1, this, true);
                break;
            }
            case -4:
            case 54: {
                // A new slide starts only after the previous one has finished, that is, when
                // slideFrames is 0 or below.
                if (slideFrames <= 0) {
                    Gfx.scrollOffset = 0;
                    slideDir = -1;
                    slideFrames = 3;
                    break;
                }
                break;
            }
            case -3:
            case 52: {
                if (slideFrames <= 0) {
                    Gfx.scrollOffset = 0;
                    slideDir = 1;
                    slideFrames = 3;
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Clears the tips font entries and drops the alert so that keys reach the panel again.
     */
    public final void onDialogClosed(int resultCode, int button) {
        PopupDialog.getTipsFont().entries.clear();
        alert = null;
    }

    /**
     * Maps image index 0 to 2 of /UI_Build.anu to its PNG; any other path or index gives null.
     */
    private static String resolveImagePath(String path, int index) {
        String realPath = null;
        if (path.equals("/UI_Build.anu")) {
            switch (index) {
                case 0: {
                    realPath = "/Map_UI.png";
                    break;
                }
                case 1: {
                    realPath = "/Hero_UI.png";
                    break;
                }
                case 2: {
                    realPath = "/UI_Build.png";
                    break;
                }
            }
        }
        return realPath;
    }

    /**
     * ImageProvider entry used when loadImages passes this panel to ResourceLoader.loadAnim;
     * scaleDiv is ignored.
     */
    public final Image[] loadImages(String path, int index, int scaleDiv) {
        return ResourceLoader.loadImages(resolveImagePath(path, index));
    }

    /**
     * The grid layout arguments pass straight through, and scaleDiv is ignored.
     */
    public final Image[] loadImageGrid(String path, int index, int cols, int rows, int frameW, int frameH, int scaleDiv) {
        return ResourceLoader.loadImageGrid(resolveImagePath(path, index), cols, rows, frameW, frameH);
    }
}
