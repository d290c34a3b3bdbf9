package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Drawing and image helpers shared by every screen. */
public final class Gfx {
    /**
     * Pixels that drawWrappedText has scrolled text taller than its box. Screens reset it to 0 when
     * their text changes.
     */
    public static int scrollOffset;

    /** Every image loaded so far, by path. */
    private static final Hashtable images = new Hashtable();

    /** Loads an image once and keeps it. A missing file is printed and gives null. */
    public static Image loadImage(String path) {
        Image img = (Image) images.get(path);
        if (img == null) {
            try {
                img = Image.createImage(path);
                images.put(path, img);
            } catch (Exception e) {
                System.out.println("image not loaded: " + path + " " + e);
            }
        }
        return img;
    }

    public static boolean isInside(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Wraps text into the box, breaking at the box width and at newlines. Text taller than the box
     * scrolls up one pixel per call by scrollOffset, and comes back in from the bottom once it has
     * left the top.
     */
    public static void drawWrappedText(Graphics g, int x, int y, int w, int h, String text) {
        Font font = Config.font;
        g.setFont(font);
        String[] lines = wrap(text, font, w);
        int lineH = font.getHeight() + Config.lineSpacing;
        int top = y;
        if (lines.length * lineH > h) {
            if (scrollOffset > lines.length * lineH) {
                scrollOffset = -h;
            }
            top = y - scrollOffset++;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, top + i * lineH, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** Breaks text into lines no wider than width, and at every newline. */
    static String[] wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineW = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineW = 0;
                continue;
            }
            int cw = font.charWidth(c);
            if (lineW + cw > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineW = 0;
            }
            lineW += cw;
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Draws the part of img at (sx, sy, sw, sh) at (x, y) with the given anchor. */
    public static void drawRegion(Graphics g, int x, int y, Image img, int sx, int sy, int sw, int sh, int anchor) {
        g.drawRegion(img, sx, sy, sw, sh, Sprite.TRANS_NONE, x, y, anchor);
    }

    /** Draws the digits of text from a strip of ten equal glyphs, 0 to 9, left to right. */
    public static void drawNumber(Graphics g, Image strip, String text, int x, int y, int anchor) {
        int w = strip.getWidth() / 10;
        for (int i = 0; i < text.length(); i++) {
            int d = text.charAt(i) - '0';
            if (d >= 0 && d <= 9) {
                drawRegion(g, x + i * w, y, strip, d * w, 0, w, strip.getHeight(), anchor);
            }
        }
    }

    /** Returns a copy of img in which every pixel of the given RGB colour takes the given alpha. */
    public static Image makeTransparent(Image img, int alpha, int color) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == color) {
                rgb[i] = (alpha << 24) | color;
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /** Nearest-neighbour scaling to w by h, keeping transparency. */
    public static Image scaleImage(Image img, int w, int h) {
        int sw = img.getWidth();
        int sh = img.getHeight();
        int[] src = new int[sw * sh];
        img.getRGB(src, 0, sw, 0, 0, sw, sh);
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst[y * w + x] = src[(y * sh / h) * sw + x * sw / w];
            }
        }
        return Image.createRGBImage(dst, w, h, true);
    }

    /** Splits s at every sep; empty pieces are kept. */
    public static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, at));
            start = at + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Reads a route: one point a line as "x y flag", flag 1 marking a node. Coordinates in the file
     * are divided by scaleDiv. owner is the class whose resources hold the file.
     */
    public static int[][] loadTrace(Object owner, String path, int scaleDiv) {
        String[] lines = ResourceLoader.readLines(owner, path);
        int[][] points = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String[] v = split(lines[i], ' ');
            points[i] = new int[] {Integer.parseInt(v[0]) / scaleDiv, Integer.parseInt(v[1]) / scaleDiv,
                    Integer.parseInt(v[2])};
        }
        return points;
    }
}
