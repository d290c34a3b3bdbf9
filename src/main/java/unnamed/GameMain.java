package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas and its loop. Scenes are switched on the loop thread, since their enter() calls
 * repaint() and serviceRepaints().
 */
public final class GameMain extends Canvas implements Runnable {
    private static final int FRAME_MS = 60;

    public static GameMain instance;

    public Cache font;
    /** The key held down, 0 while none is. */
    public int keyState;
    /** While true a loading note is painted over the scene; cleared once enter() returns. */
    public boolean showLoading;
    /** While true the held key is handed to the scene again every frame. */
    public boolean holdRepeat;
    volatile boolean running;

    GameScene scene;
    private GameScene nextScene;

    public GameMain() {
        instance = this;
        setFullScreenMode(true);
        font = PopupDialog.getTipsFont();
        nextScene = new InfoScreen();
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    /** The old scene's exit() and the new scene's enter() run at the start of the next frame. */
    public void setScreen(GameScene s) {
        nextScene = s;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                frame();
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
            long left = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 10 ? left : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One step of the loop: a pending scene switch, the tick, update() and the held key. */
    void frame() {
        if (nextScene != null) {
            GameScene old = scene;
            scene = nextScene;
            nextScene = null;
            if (old != null) {
                old.exit();
            }
            scene.enter();
            showLoading = false;
        }
        scene.tick++;
        scene.update();
        if (holdRepeat && keyState != 0) {
            scene.handleKey(keyState);
        }
    }

    protected void paint(Graphics g) {
        if (scene != null) {
            scene.paint(g);
        }
        if (showLoading) {
            g.setColor(0xffffff);
            g.drawString("装载中……", 120, 300, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        keyState = keyCode;
        if (scene != null) {
            scene.handleKey(keyCode);
        }
    }

    protected void keyRepeated(int keyCode) {
        if (scene != null && !holdRepeat) {
            scene.handleKey(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        keyState = 0;
    }

    protected void pointerPressed(int x, int y) {
        if (scene != null) {
            scene.handleTouch(x, y);
        }
    }
}
