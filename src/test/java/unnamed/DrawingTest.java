/*
 * Checks what the popup dialog, stage map, shop list, animations, text wrapping and scroll list
 * draw and how they answer keys and touches, on images from the emulator that Emu sets up. pop
 * shows a dialog whose callback writes into the shared array got, and res then feeds it keys. A
 * dialog is still open when handleKey(0) returns true and closed when it returns false, and res
 * reads that to choose between -1 and the reported button. px paints the whole game and reads a
 * single pixel, so the shop test can check where the highlight sits.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class DrawingTest {
    /**
     * Distinct bits, combined with | into the button set given to show; res returns one of them.
     */
    static final int O = 1, C = 2, B = 4, Y = 8, N = 16;
    /**
     * Index 0 gets the callback's first argument, which is the id 7 passed to show. Index 1 gets
     * the button. pop clears both, so a callback that never fires leaves 0.
     */
    static int[] got = new int[2];

    static Graphics gr() {
        return Image.createImage(240, 320).getGraphics();
    }

    /**
     * Every dialog is painted once before it is returned, so each test's keys and touches reach a
     * dialog that has already been drawn.
     */
    static PopupDialog pop(int b) {
        Emu.init();
        PopupDialog d = new PopupDialog();
        got[0] = got[1] = 0;
        d.show(7, "msg", b, (r, k) -> { got[0] = r; got[1] = k; }, true);
        d.paintDialog(gr());
        return d;
    }

    /** The button reported, or -1 while the dialog stays open. */
    static int res(int b, int... keys) {
        PopupDialog d = pop(b);
        for (int k : keys) d.handleKey(k);
        // Example: res(Y, -5) gives -1 because fire on a yes-only dialog leaves it open, while
        // res(O, -5) closes the dialog and reports Y.
        return d.handleKey(0) ? -1 : got[1];
    }

    /**
     * Masking off the alpha byte leaves 0xRRGGBB, which compares directly with constants such as
     * 0x663300.
     */
    static int px(GameMain g, int x, int y) {
        int[] c = new int[1];
        Emu.paint(g).getRGB(c, 0, 1, x, y, 1, 1);
        return c[0] & 0xffffff;
    }

    /**
     * One frame after setScreen is needed before the returned screen's state can be checked.
     */
    static StageMapScreen map(GameMain g) {
        StageMapScreen s = new StageMapScreen();
        g.setScreen(s);
        g.frame();
        return s;
    }

    @Test
    public void stageMapTipPopupTakesKeysUntilClosed() throws Exception {
        GameMain g = Emu.newGame();
        StageMapScreen s = map(g);
        // Paints until the opening state 1 ends, capped at 20 so a stalled opening cannot hang the
        // test. The next 10 frames give the tip dialog time to appear.
        for (int i = 0; i < 20 && s.state == 1; i++) Emu.paint(g);
        for (int i = 0; i < 10; i++) g.frame();
        Object d = Emu.field(s, "dialog");
        assertNotNull(d);
        // Empties the tips font's log of drawn entries, so the next paint shows only what the open
        // dialog draws.
        PopupDialog.getTipsFont().entries.clear();
        Emu.paint(g);
        assertTrue(PopupDialog.getTipsFont().entries.toString().contains("158:在这个作战地图"));
        assertEquals("确定", Emu.field(d, "noText"));
        // While the dialog is open it takes -4 and the cursor stays at 40. Once -5 closes it, the
        // same key moves the cursor 5, to 45.
        g.keyPressed(-4);
        assertEquals(40, Emu.field(s, "cursorX"));
        g.keyPressed(-5);
        assertNull(Emu.field(s, "dialog"));
        g.keyPressed(-4);
        assertEquals(45, Emu.field(s, "cursorX"));
    }

    @Test
    public void shopListHighlightsMovesAndTakesTouch() throws Exception {
        GameMain g = Emu.newGame();
        SaveData.setTutorialState(0);
        g.setScreen(new BackgroundDrawer());
        g.frame();
        g.keyPressed(-6);
        // Rows sit 20 pixels apart from y 33. Two downs and one up leave the highlight at y 53,
        // and the touch at y 135 moves it to the row drawn at y 133.
        assertEquals(0x663300, px(g, 230, 33));
        g.keyPressed(-2);
        g.keyPressed(-2);
        g.keyPressed(-1);
        assertEquals(0, px(g, 230, 33));
        assertEquals(0x663300, px(g, 230, 53));
        g.pointerPressed(50, 135);
        assertEquals(0x663300, px(g, 230, 133));
        assertEquals(0, px(g, 230, 53));
    }

    @Test
    public void animationsPlay() throws Exception {
        GameMain g = Emu.newGame();
        StageMapScreen s = map(g);
        for (int i = 0; i < 5; i++) Emu.paint(g);
        // The sixth paint ends the opening. Twelve frames then put the hero at frame 3, and four
        // more bring it back to 0, so its loop wraps.
        assertEquals(1, s.state);
        Emu.paint(g);
        assertEquals(2, s.state);
        AnimSprite hero = (AnimSprite) Emu.field(s, "heroSprite");
        for (int i = 0; i < 12; i++) g.frame();
        assertEquals(3, hero.curFrame);
        for (int i = 0; i < 4; i++) g.frame();
        assertEquals(0, hero.curFrame);
        AnimSprite fx = new AnimSprite(ResourceLoader.loadAnim("/Effect_levelup.anu", false, new HeroUpgradeScene()), 0, 0);
        // With loopMode -1 the effect plays once. It is still playing after five steps and stops
        // after seven, holding frame 5.
        fx.loopMode = -1;
        for (int i = 0; i < 5; i++) fx.nextFrame();
        assertTrue(fx.playing);
        fx.nextFrame();
        fx.nextFrame();
        assertFalse(fx.playing);
        assertEquals(5, fx.curFrame);
    }

    @Test
    public void textWrapsAndTallTextScrolls() {
        Emu.init();
        javax.microedition.lcdui.Font f = Config.font;
        // Wrapping keeps the empty line between two newlines but adds no line for a trailing
        // newline. A width of one character still yields one character per line.
        assertArrayEquals(new String[] {"ab", "", "cd"}, Gfx.wrap("ab\n\ncd\n", f, 999));
        int w = f.stringWidth("aa");
        assertArrayEquals(new String[] {"aa", "aa", "a"}, Gfx.wrap("aaaaa", f, w));
        assertArrayEquals(new String[] {"a", "b"}, Gfx.wrap("ab", f, 1));
        Gfx.scrollOffset = 0;
        Gfx.drawWrappedText(gr(), 0, 0, 99, 99, "a\nb");
        assertEquals(0, Gfx.scrollOffset);
        int h = f.getHeight() + Config.lineSpacing;
        Gfx.drawWrappedText(gr(), 0, 0, 99, h, "a\nb");
        // With one line's height available for two lines, each draw advances scrollOffset by 1.
        // Starting past the full height 2h, the offset restarts at 1-h.
        assertEquals(1, Gfx.scrollOffset);
        Gfx.scrollOffset = 2 * h + 1;
        Gfx.drawWrappedText(gr(), 0, 0, 99, h, "a\nb");
        assertEquals(1 - h, Gfx.scrollOffset);
    }

    @Test
    public void popupButtonResults() throws Exception {
        PopupDialog d = pop(Y | N);
        assertEquals("是", Emu.field(d, "yesText"));
        assertEquals("否", Emu.field(d, "noText"));
        assertEquals("返回", Emu.field(pop(N | B), "noText"));
        // From the asserts, -3 followed by '5' picks yes, -3 -4 -5 picks no, and fire alone falls
        // back through N, B, C by which bits are set.
        assertEquals(Y, res(Y | N, -3, '5'));
        assertEquals(N, res(Y | N, -3, -4, -5));
        assertEquals(Y, res(O, -5));
        assertEquals(N, res(Y | N | B | C, -5));
        assertEquals(B, res(Y | B | C, -5));
        assertEquals(C, res(Y | C, -5));
        assertEquals(-1, res(Y, -5));
        assertEquals(-1, res(N, -3, -5));
        d = pop(Y | N);
        // A touch at x 10 on the button row hits nothing and the dialog stays open. A touch at x
        // 80 picks yes with id 7, and one at x 180 picks no.
        d.handleTouch(10, 170);
        assertTrue(d.handleKey(0));
        d.handleTouch(80, 170);
        assertEquals(7, got[0]);
        assertEquals(Y, got[1]);
        d = pop(Y | N);
        d.handleTouch(180, 170);
        assertEquals(N, got[1]);
        assertFalse(d.handleKey(0));
    }

    @Test
    public void listStaysInBoundsAndKeepsSelectionVisible() throws Exception {
        Emu.init();
        ScrollList l = new ScrollList(null, 0, 0, 240, 60, 0);
        String lng = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
        for (int i = 0; i < 6; i++) l.addItem("", i == 5 ? lng : "x");
        int e = 0;
        // e mirrors the expected selection, clamped to 0..5. The 60-pixel list shows three rows,
        // so the offset must keep e in view and never exceed 3.
        for (int k : new int[] {-1, -2, -2, -2, -2, -2, -2, -2, -1, -1, -1, -1, -1, -1}) {
            e = Math.max(0, Math.min(5, e + (k == -2 ? 1 : -1)));
            l.onKeyPressed(k);
            int o = (Integer) Emu.field(l, "scrollOffset");
            assertEquals(e, l.getSelectedIndex());
            assertTrue(o <= e && e < o + 3 && o <= 3);
            if (e == 5) {
                // ov is how far the long item passes 230 pixels. Over 2*ov paints its marquee must
                // reach -ov and end back at 0.
                int ov = Config.font.stringWidth(lng) - 230, min = 0;
                for (int i = 0; i < 2 * ov; i++) {
                    l.paint(gr());
                    min = Math.min(min, (Integer) Emu.field(l, "marqueeOffset"));
                }
                assertEquals(-ov, min);
                assertEquals(0, Emu.field(l, "marqueeOffset"));
            }
        }
        // Fire on a list with no items is still reported as handled.
        assertTrue(new ScrollList(null, 0, 0, 240, 60, 0).onKeyPressed(-5));
        for (int i = 0; i < 5; i++) l.onKeyPressed(-2); // rows 3 to 5 shown
        l.paint(gr());
        // After five downs rows 3 to 5 are shown, so a touch on the top row selects 3 and resets
        // the marquee.
        l.onPointerPressed(5, 5);
        assertEquals(3, l.getSelectedIndex());
        assertEquals(0, Emu.field(l, "marqueeOffset"));
    }
}
