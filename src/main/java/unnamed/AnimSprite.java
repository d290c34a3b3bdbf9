package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Plays one animation of an AnimData at a position. */
public final class AnimSprite {
    public int x;
    public int y;
    /** -1 plays the animation once and then clears playing; 0 loops. */
    public int loopMode;
    public int curFrame;
    /** Frames in the current animation. */
    public int frameCount;
    public boolean playing = true;
    public int zOrder;

    private final AnimData data;
    private int mode;

    public AnimSprite(AnimData data, int x, int y) {
        this.data = data;
        this.x = x;
        this.y = y;
        setMode(0);
    }

    /** Starts animation m from its first frame. */
    public void setMode(int m) {
        mode = m;
        frameCount = data.frames[m].length;
        setFrame(0);
    }

    /** Shows frame f and plays on from it. */
    public void setFrame(int f) {
        curFrame = f;
        playing = true;
    }

    public void nextFrame() {
        if (!playing) {
            return;
        }
        if (curFrame < frameCount - 1) {
            curFrame++;
        } else if (loopMode == -1) {
            playing = false;
        } else {
            curFrame = 0;
        }
    }

    public void draw(Graphics g) {
        drawAt(g, x, y);
    }

    public void drawAt(Graphics g, int px, int py) {
        int[] p = data.frames[mode][curFrame];
        for (int i = 0; i + 3 < p.length; i += 4) {
            Image img = data.images[p[i]][p[i + 1]];
            if (img != null) {
                g.drawImage(img, px + p[i + 2], py + p[i + 3], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** The box around a frame of the current animation as {x, y, w, h}, relative to the position. */
    public int[] getFrameBounds(int frame) {
        int[] p = data.frames[mode][frame];
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i + 3 < p.length; i += 4) {
            Image img = data.images[p[i]][p[i + 1]];
            left = Math.min(left, p[i + 2]);
            top = Math.min(top, p[i + 3]);
            right = Math.max(right, p[i + 2] + img.getWidth());
            bottom = Math.max(bottom, p[i + 3] + img.getHeight());
        }
        return new int[] {left, top, right - left, bottom - top};
    }
}
