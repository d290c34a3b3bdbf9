package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Story lines shown one at a time in a box at the bottom, with the speaker's head and name. */
public final class StoryDialog {
    private final Vector lines = new Vector();
    private int current;

    public void addLine(String name, String text, Image head) {
        lines.addElement(new Object[] {name, text, head});
    }

    public void paint(Graphics g) {
        if (lines.isEmpty()) {
            return;
        }
        Object[] line = (Object[]) lines.elementAt(current);
        g.setColor(0x202040);
        g.fillRect(0, 220, 240, 100);
        g.setColor(0xffffff);
        g.drawRect(0, 220, 239, 99);
        Image head = (Image) line[2];
        if (head != null) {
            g.drawImage(head, 4, 316, Graphics.BOTTOM | Graphics.LEFT);
        }
        GameMain.instance.font.drawText(g, (String) line[0], 70, 224, Graphics.TOP | Graphics.LEFT, 0, 0xffcc00);
        g.setColor(0xffffff);
        Gfx.drawWrappedText(g, 70, 242, 166, 74, (String) line[1]);
    }

    /** Any key shows the next line. */
    public boolean handleKey(int keyCode) {
        if (current < lines.size() - 1) {
            current++;
            Gfx.scrollOffset = 0;
        }
        return true;
    }

    /** True once the last line is shown. */
    public boolean isFinished() {
        return current >= lines.size() - 1;
    }

    public void close() {
        lines.removeAllElements();
        current = 0;
        Gfx.scrollOffset = 0;
    }
}
