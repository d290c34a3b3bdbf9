package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Loads the images that several scenes share into Gfx's store on a thread of its own, and paints
 * the loading screen meanwhile: a bar that slides on towards the share already loaded.
 */
public final class SharedAssets implements Runnable {
    private static final String[] FILES = {"/g_softkey_txt.png", "/g_softkey_bg.png", "/g_cursor_sword.png",
        "/g_num_yellow.png", "/g_num_blue.png", "/g_num_small.png", "/Shadow_Small.png", "/popmsg_option.png",
        "/Map_UI.png", "/Hero_UI.png", "/UI_Build.png", "/Map_bg.png"};
    private static final int BAR_W = 200;

    public volatile boolean loading = true;
    private volatile int loaded;
    private int barW;

    public SharedAssets() {
        new Thread(this).start();
    }

    public void run() {
        for (int i = 0; i < FILES.length; i++) {
            Gfx.loadImage(FILES[i]);
            loaded = i + 1;
        }
        loading = false;
    }

    public void paint(Graphics g) {
        int target = BAR_W * loaded / FILES.length;
        if (barW < target) {
            barW += 4;
        }
        if (barW > target) {
            barW = target;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("装载中……", 120, 140, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawRect(20, 150, BAR_W, 8);
        g.fillRect(20, 150, barW, 8);
    }

    /** Ends the bar's slide: it stands at the share loaded so far. */
    public void skip() {
        barW = BAR_W * loaded / FILES.length;
    }
}
