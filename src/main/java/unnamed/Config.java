package unnamed;

import javax.microedition.lcdui.Font;

/** Text metrics shared by the list, the shop and the popups. */
public final class Config {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Extra pixels between wrapped lines. */
    public static int lineSpacing = 0;

    /** Height of one list row. */
    public static int lineHeight = 20;
}
