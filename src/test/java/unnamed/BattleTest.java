/*
 * Plays battles in the emulated game by pressing key codes and running frames, and checks scene
 * states, money, tower levels, tutorial stages and map cells. battle() starts each test from a new
 * game with a chosen tutorial state. k() presses keys and run() advances frames. slide() paints
 * until the picker's selection moves, and story() presses fire until the tutorial reaches a stage.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {
    GameMain g;
    BackgroundDrawer b;

    /**
     * The tutorial state is saved before the drawer is made and the first frame runs, so that
     * frame sees it; 1 means the tutorial is still to be shown.
     */
    void battle(int tutorial) throws Exception {
        g = Emu.newGame();
        SaveData.setTutorialState(tutorial);
        b = new BackgroundDrawer();
        g.setScreen(b);
        g.frame();
    }

    void k(int... keys) {
        for (int x : keys) {
            g.keyPressed(x);
        }
    }

    void run(int frames) {
        while (frames-- > 0) {
            g.frame();
        }
    }

    static int money() {
        return SaveData.getWallet().balance;
    }

    static GameMap map() {
        return SaveData.instance.map;
    }

    /**
     * Reads the drawer's tutorial field by reflection; -1 when there is none, as after the
     * tutorial has ended.
     */
    int stage() throws Exception {
        TutorialScreen t = (TutorialScreen) Emu.field(b, "tutorial");
        return t == null ? -1 : t.stage;
    }

    /** Presses fire through story lines until the tutorial reaches the stage. */
    void story(int to) throws Exception {
        // The cap of 30 presses turns a stage that is never reached into a failed assertion
        // instead of an endless loop.
        for (int i = 0; i < 30 && stage() != to; i++) {
            k(-5);
        }
        assertEquals(to, stage());
    }

    /** Paints, then the picker's selection has moved (or 9 paints passed). */
    void slide(int key) {
        TowerBuildPanel p = SaveData.instance.towerPicker;
        int s = p.selected;
        k(key);
        for (int i = 0; i < 9 && p.selected == s; i++) {
            Emu.paint(g);
        }
    }

    String shown() {
        return Emu.shown(g);
    }

    @Test
    public void pickerSlidesPlacesAndBuilds() throws Exception {
        battle(0);
        TowerBuildPanel p = SaveData.instance.towerPicker;
        // Fire on the map opens the tower picker, state 2.
        k(-5);
        assertEquals(2, b.state);
        slide(-4);
        assertEquals(1, p.selected);
        String s = shown();
        assertTrue(s.contains(HeroData.heroStrings[1][0]) && s.contains(HeroData.heroStrings[1][1]));
        // Type 1's damage 5, range 60 and splash 40 from Tower.stats, with its rate shown as 10.
        assertTrue(s, s.contains(" 5 10 60 40"));
        // The selection wraps: -3 takes it from 1 back to 0, and '4' steps back once more to 9,
        // the last of ten types; '6' then wraps it forward to 0.
        slide(-3);
        slide('4');
        assertEquals(9, p.selected);
        slide('6');
        k(-5, -4);
        assertEquals(3, b.state);
        Position at = p.getSelectedTower().position;
        assertArrayEquals(map().toPixel(11, 8), new int[] {at.x, at.y});
        k(-5);
        assertEquals(1, b.state);
        assertEquals(0, GameMap.getSelectedTower().typeId);
        assertEquals(0, GameMap.getSelectedTower().level);
        // The new save's 600 less type 0's building price of 60.
        assertEquals(540, money());
        // One below type 0's price, so the next build is refused with an alert; fire closes the
        // alert with the picker still open.
        SaveData.saveMoney(59);
        k(-4, -5, -5);
        assertTrue(shown().contains("金钱不足：需要60，您拥有59"));
        k(-5);
        assertNull(p.alert);
        assertEquals(2, b.state);
        k(-7);
        assertEquals(1, b.state);
    }

    @Test
    public void upgradeMenuRaisesTheLevel() throws Exception {
        battle(0);
        // Opens the picker, confirms type 0, builds it, then fire on the built tower opens its
        // upgrade menu asking 50, the price of level 1.
        k(-5, -5, -5, -5);
        Tower t = GameMap.getSelectedTower();
        assertEquals(9, b.state);
        assertTrue(shown().contains("需要50，您拥有540"));
        k(-7);
        assertNull(SaveData.instance.upgradeMenu);
        assertEquals(1, b.state);
        // Each pair of fires opens the menu and buys a level: 540 less 50, 80, 120 and 200 leaves
        // 90.
        for (int i = 1; i <= 4; i++) {
            k(-5, -5);
            assertEquals(i, t.level);
        }
        assertEquals(90, money());
        assertEquals(2, t.state);
        // At the top level, fire on the tower opens no menu.
        k(-5);
        assertEquals(1, b.state);
        assertNull(SaveData.instance.upgradeMenu);
    }

    @Test
    public void itemShopListsSevenItems() throws Exception {
        battle(0);
        k(-6);
        assertEquals(5, b.state);
        String s = shown();
        for (String n : new String[] {"金钱礼包", "荣誉礼包", "西欧的战利品", "东欧的战利品", "获得全部炮塔技能", "解锁全部炮塔", "获得全部英雄"}) {
            assertTrue(n, s.contains(n));
        }
        // itemInfo is read by reflection; each item's text must show in turn while -2 steps
        // through all seven.
        String[][] info = (String[][]) Emu.field(b.panel, "itemInfo");
        for (int i = 0; i < 7; i++) {
            assertTrue(shown().contains(info[i][1]));
            k(-2);
        }
        k(-7);
        assertEquals(1, b.state);
    }

    @Test
    public void tutorialWalksEveryStep() throws Exception {
        battle(1);
        k(-5, -5);
        assertTrue(shown().contains("还是向大汗请教一下吧！"));
        k(-5, -5);
        assertTrue(shown().contains("是！多谢大汗！"));
        story(8);
        int[] c = new int[1];
        // Cells are 12 by 20 pixels, so this samples the middle of cell (41, 16) on screen, which
        // must be the blue the hint asks for.
        Emu.paint(g).getRGB(c, 0, 1, 41 * 12 - GameMap.offsetX + 6, 16 * 20 - GameMap.offsetY + 10, 1, 1);
        assertEquals(0x3366ff, c[0] & 0xffffff);
        k(-5, -5);
        assertEquals(2, b.state);
        assertTrue(shown().contains("目前只能选择“落雷塔”"));
        k(-5);
        slide(-4);
        slide(-4);
        slide(-4);
        k(-5, -5);
        assertEquals(3, b.state);
        assertTrue(shown().contains("目前还不能随意建造，请选择蓝色地块。"));
        // Only type 3 could be picked; the cursor goes down eight cells onto the blue cell before
        // building.
        k(-5, -2, -2, -2, -2, -2, -2, -2, -2, -5);
        Tower t = GameMap.getSelectedTower();
        assertEquals(3, t.typeId);
        story(11);
        k(-5, -5, -5);
        assertEquals(1, t.level);
        story(13);
        // The quit prompt, cancelled: the clock stands under it, then runs again in play.
        k(-6);
        assertEquals(13, b.state);
        run(40);
        shown();
        k(-5);
        assertEquals(1, b.state);
        // The frame after the prompt closes must not move the tutorial on from 13.
        g.frame();
        assertEquals(13, stage());
        run(40);
        story(15);
        k(-5, -3, -3, -3, -3, -3, -3, -3, -1, -1, -1, -1, -5, -5);
        assertTrue(shown().contains("目前只能选择“天龙图腾”"));
        k(-5);
        slide(-3);
        slide(-3);
        k(-5, -5);
        assertEquals(1, GameMap.getSelectedTower().typeId);
        assertArrayEquals(new int[] {34, 12}, map().getCursorCell());
        story(18);
        // '0' uses the hero skill.
        k('0');
        // 99 is the tutorial's last stage; the next frame drops it and saves state 0.
        story(99);
        g.frame();
        assertEquals(-1, stage());
        assertEquals(0, SaveData.getTutorialState());
    }

    @Test
    public void tutorialEndsWhenDeclinedOrQuit() throws Exception {
        // Pass 0 declines the tutorial at its first question; pass 1 ends it through the quit
        // prompt at stage 8. Both must go through state 6 into play.
        for (int quit = 0; quit < 2; quit++) {
            battle(1);
            // With the tutorial pending, the battle starts with its clock stopped.
            assertTrue(SaveData.instance.paused);
            k(-5);
            if (quit == 0) {
                assertTrue(shown().contains("是否进入教学模式？"));
                k(-4, -5);
                assertEquals(3, stage());
                k(-5);
            } else {
                k(-5);
                story(8);
                k(-6);
                assertEquals(13, b.state);
                assertTrue(shown().contains("您想结束游戏教学吗？"));
                k(-3, -5);
            }
            assertEquals(6, b.state);
            g.frame();
            assertEquals(1, b.state);
            assertEquals(-1, stage());
            assertFalse(SaveData.instance.paused);
            assertNull(map().highlightCells);
            assertNull(b.hint);
            assertEquals(0, SaveData.getTutorialState());
        }
        // A new drawer after the tutorial has ended starts without one.
        b = new BackgroundDrawer();
        g.setScreen(b);
        g.frame();
        assertEquals(-1, stage());
    }

    @Test
    public void stateChangesAndCellsThatCannotBeBuilt() throws Exception {
        battle(0);
        k(-5, -5, -5, -4, -5, -5);
        k(-7);
        assertEquals(2, b.state);
        k(-5, -3, -5);
        assertEquals(3, b.state);
        // Moves the cursor to column 50 or beyond, where building is refused: placing goes on and
        // no money is taken.
        while (map().getCursorCell()[0] < 50) {
            k(-4);
        }
        k(-5);
        assertEquals(3, b.state);
        assertEquals(540, money());
        // Three backs go out to the stage map, which is set by the next frame.
        k(-7, -7, -7);
        g.frame();
        assertTrue(g.scene instanceof StageMapScreen);
    }

    @Test
    public void canAffordAtTheBoundary() {
        // Type 3 costs 100 to build and 80 for level 1; each check is one below the price or
        // exactly at it.
        Wallet w = new Wallet();
        Tower t = new Tower(null, 3);
        w.balance = 99;
        assertFalse(w.canAfford(t));
        w.balance = 100;
        assertTrue(w.canAfford(t));
        t.level = 0;
        w.balance = 79;
        assertFalse(w.canAfford(t));
    }

    @Test
    public void cellMappingScrollAndCursor() throws Exception {
        battle(0);
        GameMap m = map();
        // Every ninth column and row must map to pixels and back to the same cell.
        for (int c = 0; c < 64; c += 9) {
            for (int r = 0; r < 28; r += 9) {
                int[] p = m.toPixel(c, r);
                assertArrayEquals(new int[] {c, r}, m.toCell(p[0], p[1]));
            }
        }
        assertArrayEquals(new int[] {0, 1}, m.toCell(11, 20));
        // Offsets are clamped: 64 columns of 12 less a 240-pixel screen gives 528, and 28 rows of
        // 20 less 320 gives 240.
        m.scrollTo(9999, -9, false);
        assertEquals(528, GameMap.offsetX);
        assertEquals(0, GameMap.offsetY);
        assertArrayEquals(new int[] {44, 8}, m.getCursorCell());
        m.scrollTo(-9, 9999, false);
        assertEquals(0, GameMap.offsetX);
        assertEquals(240, GameMap.offsetY);
        assertArrayEquals(new int[] {19, 12}, m.getCursorCell());
        // -4 and '6' move right and -2 and '8' move down, one cell each, so {19, 12} becomes {21,
        // 14}.
        k(-4, '6', -2, '8');
        assertArrayEquals(new int[] {21, 14}, m.getCursorCell());
        // Three lefts and two ups take {21, 14} to {18, 12}.
        k(-3, '4', -3, -1, '2');
        assertArrayEquals(new int[] {18, 12}, m.getCursorCell());
        // A touch must put the cursor on the cell under it, with the scroll offset added.
        int[] e = m.toCell(200 + GameMap.offsetX, 30 + GameMap.offsetY);
        g.pointerPressed(200, 30);
        assertArrayEquals(e, m.getCursorCell());
    }

    @Test
    public void pauseStopsTheSkillCooldown() throws Exception {
        battle(0);
        k('0');
        assertEquals(20, Emu.field(b, "skillFrames"));
        SaveData.instance.pause();
        run(300);
        k('0');
        assertEquals(0, Emu.field(b, "skillFrames"));
        SaveData.instance.resume();
        // The 300 paused frames did not count: after resuming, 199 frames still refuse '0', and
        // the 200th frame allows it again.
        run(199);
        k('0');
        assertEquals(0, Emu.field(b, "skillFrames"));
        g.frame();
        k('0');
        assertEquals(20, Emu.field(b, "skillFrames"));
    }
}
