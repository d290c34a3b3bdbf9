package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text renderer. Its font file names the lcdui font size and the text colour as two numbers on one
 * line. Text laid out into boxes is kept in entries until a screen clears it.
 */
public final class Cache {
    /** Laid-out lines by box width and text. */
    public final Hashtable entries = new Hashtable();
    private final Font font;
    private final int color;

    public Cache(String path) {
        String[] v = Gfx.split(ResourceLoader.readLines(this, path)[0], ' ');
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Integer.parseInt(v[0]));
        color = Integer.parseInt(v[1]);
    }

    /** Draws s in the font's colour. */
    public void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** Draws s in color over a shadow one pixel down and right in shadowColor. */
    public void drawText(Graphics g, String s, int x, int y, int anchor, int shadowColor, int color) {
        g.setFont(font);
        g.setColor(shadowColor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** Wraps s into the box, each line centred and the block centred in the box height. */
    public void drawText(Graphics g, String s, int x, int y, int w, int h, boolean shadow) {
        String key = w + ":" + s;
        String[] lines = (String[]) entries.get(key);
        if (lines == null) {
            lines = Gfx.wrap(s, font, w);
            entries.put(key, lines);
        }
        int lineH = font.getHeight() + Config.lineSpacing;
        int top = y + (h - lines.length * lineH) / 2;
        for (int i = 0; i < lines.length; i++) {
            if (shadow) {
                drawText(g, lines[i], x + w / 2, top + i * lineH, Graphics.TOP | Graphics.HCENTER, 0, color);
            } else {
                drawText(g, lines[i], x + w / 2, top + i * lineH, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
