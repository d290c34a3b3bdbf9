package unnamed;

import java.awt.Graphics2D;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Sets up MicroEmulator's device and an in-memory record store once, without a window. */
final class Emu {
    private static boolean ready;

    static synchronized void init() {
        if (ready) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        final DisplayComponent component = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display[0];
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return Emu.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        display[0] = new J2SEDeviceDisplay(context);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        Common emulator = new Common(context);
        emulator.initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // Starts the emulator's launcher MIDlet, through whose class images are found.
        emulator.initMIDlet(true);
        ready = true;
    }

    /** A new player: every record store is deleted, and the game's canvas stands on a first scene. */
    static GameMain newGame() throws Exception {
        init();
        // A save or send thread of an earlier game would write into this one's record stores.
        for (Iterator it = Thread.getAllStackTraces().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            StackTraceElement[] stack = (StackTraceElement[]) e.getValue();
            for (int i = 0; e.getKey() != Thread.currentThread() && i < stack.length; i++) {
                if (stack[i].getClassName().startsWith("unnamed.")) {
                    ((Thread) e.getKey()).join(5000);
                    break;
                }
            }
        }
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStoreUtil.deleteRecordStore(stores[i]);
        }
        GameScene.sharedAssets = null;
        SaveData.instance = null;
        SaveData.selectedHero = 0;
        return new GameMain();
    }

    /** A private field's value, for results that a screen keeps to itself. */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Paints the canvas into a 240x320 image. */
    static Image paint(GameMain game) {
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        game.paint(g);
        return img;
    }

    /**
     * The text one paint draws; each blue number (the picker's stats) and big yellow one (the hero
     * levels) follows a space.
     */
    static String shown(GameMain game) {
        final StringBuilder s = new StringBuilder();
        final Image blue = Gfx.loadImage("/g_num_blue.png");
        final Image big = Gfx.loadImage("/g_num_yellow_big.png");
        J2SEMutableImage img = new J2SEMutableImage(240, 320);
        Graphics2D a = (Graphics2D) img.getImage().getGraphics();
        a.setClip(0, 0, 240, 320);
        game.paint(new J2SEDisplayGraphics(a, img) {
            public void drawString(String t, int x, int y, int anchor) {
                s.append(t);
            }

            public void drawRegion(Image i, int sx, int sy, int w, int h, int tr, int x, int y, int anchor) {
                s.append(i == blue || i == big ? "" + sx / w : " ");
            }
        });
        return s.toString();
    }
}
