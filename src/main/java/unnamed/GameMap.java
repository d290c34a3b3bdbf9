package unnamed;

import javax.microedition.lcdui.Graphics;

/** The battle's grid of cells, its towers and cursor, seen through a 240x320 view. */
public final class GameMap {
    static final int CELL_W = 12;
    static final int CELL_H = 20;
    static final int COLS = 64;
    static final int ROWS = 28;

    /** The view's top-left corner in map pixels. */
    public static int offsetX;
    public static int offsetY;
    private static Tower selected;

    /** Cells drawn blue, or null. */
    public int[][] highlightCells;
    public int[][] exitCells = {{50, 8}};

    private final Tower[][] towers = new Tower[COLS][ROWS];
    private int cursorCol = 10;
    private int cursorRow = 8;

    GameMap() {
        offsetX = 0;
        offsetY = 0;
        selected = null;
    }

    public int[] toCell(int px, int py) {
        return new int[] {px / CELL_W, py / CELL_H};
    }

    /** The centre of a cell. */
    public int[] toPixel(int col, int row) {
        return new int[] {col * CELL_W + CELL_W / 2, row * CELL_H + CELL_H / 2};
    }

    /**
     * Puts the view's corner at (x, y), kept within the map, and brings the cursor into it. The
     * tower under the cursor is the selected one.
     */
    public void scrollTo(int x, int y, boolean smooth) {
        offsetX = clamp(x, 0, COLS * CELL_W - 240);
        offsetY = clamp(y, 0, ROWS * CELL_H - 320);
        cursorCol = clamp(cursorCol, (offsetX + CELL_W - 1) / CELL_W, (offsetX + 240) / CELL_W - 1);
        cursorRow = clamp(cursorRow, (offsetY + CELL_H - 1) / CELL_H, (offsetY + 320) / CELL_H - 1);
        selectCursor();
    }

    public int[] getCursorCell() {
        return new int[] {cursorCol, cursorRow};
    }

    /** Moves the cursor, kept on the map, and the view with it. */
    public void setCursor(int col, int row) {
        cursorCol = clamp(col, 0, COLS - 1);
        cursorRow = clamp(row, 0, ROWS - 1);
        int px = cursorCol * CELL_W;
        int py = cursorRow * CELL_H;
        offsetX = clamp(offsetX, px + 2 * CELL_W - 240, px - CELL_W);
        offsetY = clamp(offsetY, py + 3 * CELL_H - 320, py - CELL_H);
        scrollTo(offsetX, offsetY, false);
    }

    /** Selects the tower under the cursor, or none. */
    public void selectCursor() {
        selected = towers[cursorCol][cursorRow];
    }

    public static Tower getSelectedTower() {
        return selected;
    }

    /** Whether a tower can be built on the cursor's cell. */
    boolean isFree() {
        for (int i = 0; i < exitCells.length; i++) {
            if (exitCells[i][0] == cursorCol && exitCells[i][1] == cursorRow) {
                return false;
            }
        }
        return towers[cursorCol][cursorRow] == null;
    }

    void build(Tower t) {
        towers[cursorCol][cursorRow] = t;
        selectCursor();
    }

    public void paint(Graphics g) {
        g.setColor(0x335522);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x446633);
        for (int c = offsetX / CELL_W; c * CELL_W < offsetX + 240; c++) {
            for (int r = offsetY / CELL_H; r * CELL_H < offsetY + 320; r++) {
                g.drawRect(c * CELL_W - offsetX, r * CELL_H - offsetY, CELL_W, CELL_H);
            }
        }
        fillCells(g, exitCells, 0xcc2222);
        fillCells(g, highlightCells, 0x3366ff);
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                Tower t = towers[c][r];
                if (t != null) {
                    t.paint(g, t.position.x - offsetX, t.position.y - offsetY + CELL_H / 2);
                }
            }
        }
        g.setColor(0xffff00);
        g.drawRect(cursorCol * CELL_W - offsetX, cursorRow * CELL_H - offsetY, CELL_W, CELL_H);
    }

    private static void fillCells(Graphics g, int[][] cells, int color) {
        g.setColor(color);
        for (int i = 0; cells != null && i < cells.length; i++) {
            g.fillRect(cells[i][0] * CELL_W - offsetX + 1, cells[i][1] * CELL_H - offsetY + 1, CELL_W - 1, CELL_H - 1);
        }
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : v > max ? max : v;
    }
}
