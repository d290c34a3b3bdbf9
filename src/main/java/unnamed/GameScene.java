package unnamed;

import javax.microedition.lcdui.Graphics;

/** Base class for UI/gameplay screens that can be swapped via GameMain.setScreen. */
public abstract class GameScene {

    /**
     * Shared between scenes; HeroUpgradeScene.enter creates it when it is null.
     */
    public static SharedAssets sharedAssets;

    /** Current logical sub-state within the scene. */
    public int state = 0;

    /** Frame tick counter. */
    protected int tick;

    abstract void paint(Graphics g);

    abstract boolean handleKey(int keyCode);

    abstract boolean handleTouch(int px, int py);

    abstract void update();

    abstract void enter();

    abstract void exit();
}
