package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: creates the game canvas once, shows it and starts its loop. */
public final class GameMidlet extends MIDlet {
    private GameMain game;

    protected void startApp() {
        if (game == null) {
            game = new GameMain();
            Display.getDisplay(this).setCurrent(game);
            game.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (game != null) {
            game.running = false;
        }
    }
}
