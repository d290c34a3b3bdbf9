/*
 * Keeps a vertical list of text rows with one selection, a scroll offset in whole rows and a
 * side-to-side marquee for a selected row that is too wide to fit. Rows are added through addItem;
 * the key and pointer handlers change the selection and offset, and paint reads them every frame.
 * For a too-wide selected row, each paint moves the marquee by one pixel. The selection and the
 * offset move together so the selected row stays inside the visible height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList {
    private int width;
    private int x;
    private int y;
    private ItemShop owner;
    public int height;

    /**
     * This is static and read once when the class loads, so a later change to Config.lineHeight
     * does not change the row height.
     */
    private static int ITEM_HEIGHT = Config.lineHeight;
    private int selectedColor;
    private int backColor;
    private int textColor;
    /**
     * Index of the row drawn at the list's top edge.
     */
    private int scrollOffset;
    private int selectedIndex;
    private Vector names;
    private Vector descriptions;

    /**
     * Pixel shift of the selected row's text, moving between 0 and minus the overflow;
     * marqueeDirection is the step added on each paint, either -1 or +1.
     */
    private int marqueeOffset;
    private int marqueeDirection;

    public ScrollList(ItemShop owner, int x, int y, int width, int height, int itemHeight) {
        selectedColor = 0x663300;
        backColor = 0x000000;
        textColor = 0xffffff;
        scrollOffset = 0;
        marqueeOffset = 0;
        marqueeDirection = -1;
        this.owner = owner;
        this.x = 0;
        this.y = y;
        this.width = 240;
        this.height = height;
        selectedIndex = 0;
        names = new Vector();
        descriptions = new Vector();
        // With selectedIndex at 0 this gives 0, unless the height is less than one row, which
        // gives 1.
        if (selectedIndex >= height / ITEM_HEIGHT) {
            scrollOffset = selectedIndex - height / ITEM_HEIGHT + 1;
        } else {
            scrollOffset = 0;
        }
    }

    /**
     * Both vectors grow together, so the returned index addresses the same row in each.
     */
    public final int addItem(String name, String description) {
        names.addElement(name);
        descriptions.addElement(description);
        return names.size() - 1;
    }

    private String getDescription(int index) {
        return (String) descriptions.elementAt(index);
    }

    /**
     * Clamps the stored index on every read, so the result is -1 only when the list is empty.
     */
    public final int getSelectedIndex() {
        if (selectedIndex > names.size() - 1)
            selectedIndex = names.size() - 1;
        if (selectedIndex < 0 && names.size() > 0)
            selectedIndex = 0;
        return selectedIndex;
    }

    public final void paint(Graphics g) {
        // Saves the caller's clip, because the rows are clipped to the list rectangle and the clip
        // is restored afterwards.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.setClip(x, y, width, height);
        int drawY = y;
        int drawX = x;
        // Starts at scrollOffset and stops once a row would begin below the bottom edge.
        for (int i = scrollOffset; i < names.size() && drawY <= y + height; i++) {
            int textX = drawX + 5;
            if (i != getSelectedIndex()) {
                g.setColor(textColor);
            } else {
                g.setColor(selectedColor);
                g.fillRoundRect(drawX, drawY, width, ITEM_HEIGHT, 5, 5);
                g.setColor(backColor);
                // Text width plus 10 pixels of padding; with width 240 and text 270 pixels wide
                // the overflow is 40, so the offset walks from 0 to -40 and back, one pixel per
                // paint.
                int textWidth = Config.font.stringWidth(getDescription(i)) + 10;
                if (textWidth > width) {
                    int overflow = textWidth - width;
                    marqueeOffset += marqueeDirection;
                    if (marqueeOffset == -overflow)
                        marqueeDirection = 1;
                    else if (marqueeOffset == 0)
                        marqueeDirection = -1;
                } else {
                    marqueeOffset = 0;
                    marqueeDirection = -1;
                }
                textX += marqueeOffset;
            }
            g.setFont(Config.font);
            if (drawY >= y && drawY < y + height) {
                String str = getDescription(i);
                g.setColor(backColor);
                // Drawn twice, in backColor and then in white one pixel up and to the left, which
                // gives the text a shadow; anchor 20 is TOP|LEFT.
                g.drawString(str, textX, drawY, 20);
                g.setColor(0xffffff);
                g.drawString(str, textX - 1, drawY - 1, 20);
            }
            drawY += ITEM_HEIGHT;
        }
        if (names.size() == 0) {
            g.setColor(textColor);
            g.drawString("\u65e0\u8bb0\u5f55", x + width / 2, y + height / 2, 17);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);

        // The scrollbar is drawn only when the rows are taller than the list, and it sits along
        // the right edge outside the list's clip.
        if (names.size() * ITEM_HEIGHT > height) {
            int trackColor = 0xAAAAAA;
            int thumbColor = 0xCC9900;
            int trackX = x + width;
            int totalItems = names.size();
            int visibleItems = height / ITEM_HEIGHT;
            g.setClip(0, 0, 240, 320);
            // Thumb length follows the visible share and its position follows scrollOffset over
            // the largest offset; with height 140, rows of 20 and 10 items, 7 rows are visible,
            // barH is 98 and offset 3 gives barY 42. The branch needs more rows than fit, so the
            // divisor is positive.
            int barH = height * visibleItems / totalItems;
            int barY = (height - barH) * scrollOffset / (totalItems - visibleItems);
            // Keeps the thumb at least 10 pixels long and inside the track.
            if (barH < 10)
                barH = 10;
            if (barY + barH > height)
                barY = height - barH;
            if (barY + barH > y + height)
                barY = y + height - barH;
            g.setColor(trackColor);
            g.drawLine(trackX, y, trackX, y + height);
            g.setColor(thumbColor);
            g.fillRect(trackX - 1, y + barY, 3, barH);
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }
    }

    /**
     * -5 is consumed with no effect, -2 selects the next row and -1 the previous one; any other
     * key returns false for the owner to handle.
     */
    public final boolean onKeyPressed(int key) {
        switch (key) {
            case -5:
                return true;
            case -2:
                selectItem(selectedIndex + 1);
                return true;
            case -1:
                selectItem(selectedIndex - 1);
                return true;
            default:
                return false;
        }
    }

    /**
     * A target out of range is ignored, so the selection stops at either end without wrapping. A
     * new selection restarts the marquee, and each call moves the offset by at most one row; with
     * height 140 and rows of 20, selecting row 7 at offset 0 gives (7+1)*20=160>140, so the offset
     * becomes 1.
     */
    private void selectItem(int index) {
        if (index < 0 || index >= names.size())
            return;
        selectedIndex = index;
        marqueeOffset = 0;
        marqueeDirection = -1;
        if (selectedIndex < scrollOffset + 1 && scrollOffset > 0)
            scrollOffset--;
        if ((selectedIndex - scrollOffset + 1) * ITEM_HEIGHT > height)
            scrollOffset++;
    }

    public final boolean onPointerPressed(int x, int y) {
        int count = names.size();
        // Rows are hit where paint draws them, from the first row shown.
        for (int i = scrollOffset; i < count; i++) {
            // The hit box is 3 pixels narrower than the list; a touch outside every row changes
            // nothing, yet the method still reports it as handled.
            if (Gfx.isInside(x, y, 0, (this.y + ITEM_HEIGHT * (i - scrollOffset)), this.width - 3, ITEM_HEIGHT)) {
                if (selectedIndex != i) {
                    selectedIndex = i;
                    marqueeOffset = 0;
                    marqueeDirection = -1;
                }
            }
        }
        return true;
    }
}
