package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A tower type in the picker, or a tower built on the map at levels 0 to 4. */
public final class Tower {
    public static final int levelIndex = 0;
    public static final int damageIndex = 1;
    public static final int rateIndex = 2;
    public static final int rangeIndex = 3;
    public static final int splashIndex = 4;

    /** By type: tier, damage, milliseconds between attacks, range, splash. */
    public static final int[][] stats = {
        {1, 20, 400, 80, 0},
        {1, 5, 1000, 60, 40},
        {2, 40, 1000, 90, 30},
        {2, 60, 800, 70, 10},
        {3, 35, 500, 50, 20},
        {3, 15, 800, 60, 30},
        {4, 50, 600, 120, 0},
        {4, 25, 700, 60, 50},
        {5, 10, 1000, 50, 60},
        {5, 100, 1000, 100, 20}};

    /** By type: the price of building, then of levels 1 to 4. */
    private static final int[][] COSTS = {
        {60, 50, 80, 120, 200},
        {120, 80, 120, 180, 300},
        {100, 70, 110, 160, 260},
        {100, 80, 120, 180, 300},
        {120, 90, 130, 200, 320},
        {120, 90, 130, 200, 320},
        {150, 100, 150, 220, 350},
        {150, 100, 150, 220, 350},
        {180, 120, 180, 260, 400},
        {200, 150, 220, 320, 500}};

    public Position position;
    public int typeId;
    public boolean locked;
    public boolean visible;
    /** -1 until built. */
    public int level = -1;
    /** The price of level + 1. */
    public int[] costs;
    /** 2 once the top level is reached. */
    public int state;

    public Tower(Position position, int typeId) {
        this.position = position;
        this.typeId = typeId;
        costs = COSTS[typeId];
    }

    /** Draws the tower at its level, bottom centre at (x, y). */
    public void paint(Graphics g, int x, int y) {
        drawIcon(g, x, y, level < 0 ? 0 : level);
    }

    /** Draws the tower's picture of the given level, bottom centre at (x, y). */
    public void drawIcon(Graphics g, int x, int y, int lvl) {
        Image img = Gfx.loadImage("/tower.png");
        int w = img.getWidth() / 10;
        int h = img.getHeight() / 5;
        Gfx.drawRegion(g, x, y, img, typeId * w, lvl * h, w, h, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
