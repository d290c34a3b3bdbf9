/*
 * Plays the stage map, hero upgrade, result and hero select screens through GameMain's key,
 * pointer and frame calls, and checks both the screens' private fields and what SaveData stores.
 * Each test first puts a fresh game from Emu.newGame into g, which every helper drives. A scene
 * given to setScreen takes over only on the next frame, which is why enter and map run one frame.
 * Level saves are read back by polling in waitLevel, because they finish on another thread.
 */
package unnamed;

import static org.junit.Assert.*;


import org.junit.Test;

public class ProgressTest {
    GameMain g;

    static int num(Object o, String f) throws Exception {
        return ((Integer) Emu.field(o, f)).intValue();
    }

    /**
     * Returns g.scene rather than s, so the caller gets whichever scene is current after the
     * frame. The casts at the call sites expect it to be s.
     */
    GameScene enter(GameScene s) {
        g.setScreen(s);
        g.frame();
        return g.scene;
    }

    /**
     * Press and release together, so no held key keeps repeating into later frames.
     */
    void key(int k) {
        g.keyPressed(k);
        g.keyReleased(k);
    }

    void frames(int n) {
        while (n-- > 0) {
            g.frame();
        }
    }

    /** Enters the pending map and plays its opening animation. */
    StageMapScreen map() {
        // This frame makes a pending StageMapScreen current. The map then stays in state 1 until
        // its opening finishes on paint, capped at 99 paints.
        g.frame();
        StageMapScreen m = (StageMapScreen) g.scene;
        assertEquals(1, m.state);
        for (int i = 0; i < 99 && m.state == 1; i++) {
            Emu.paint(g);
        }
        assertEquals(2, m.state);
        return m;
    }

    /** Holds fire until the bar is full, then lets the level-up effect play. */
    void levelUp(HeroUpgradeScene h) {
        // While -5 is held, the scene stays in state 1 filling the bar, capped at 99 frames. After
        // release, state 2 plays the effect.
        g.keyPressed(-5);
        for (int i = 0; i < 99 && h.state == 1; i++) {
            g.frame();
        }
        g.keyReleased(-5);
        for (int i = 0; i < 99 && h.state == 2; i++) {
            g.frame();
        }
    }

    static void waitLevel(int hero, int level) throws Exception {
        // Polls up to 50 times at 100 ms, about five seconds, for the saved level to appear.
        for (int i = 0; i < 50 && SaveData.loadHeroLevels()[hero] != level; i++) {
            Thread.sleep(100);
        }
        assertEquals(level, SaveData.loadHeroLevels()[hero]);
    }

    @Test
    public void mapOpensMovesSnapsShowsNodeTipTouchAndInfo() throws Exception {
        g = Emu.newGame();
        g.frame();
        key(-5);
        StageMapScreen m = map();
        for (int i = 0; i < 10; i++) {
            // Ten presses at 5 pixels each take the cursor from 40 to 90.
            g.keyPressed(-4);
        }
        g.frame();
        assertEquals(90, num(m, "cursorX")); // no snap while a key is held
        g.keyReleased(-4);
        frames(3);
        // Three frames after release the cursor snaps to node 1 at (100, 70).
        assertEquals(100, num(m, "cursorX"));
        assertEquals(70, num(m, "cursorY"));
        assertEquals(1, num(m, "selectedNode"));
        frames(5);
        assertNull(Emu.field(m, "dialog"));
        g.frame(); // tick 10 at stage 0
        assertNotNull(Emu.field(m, "dialog"));
        key(-5);
        assertNull(Emu.field(m, "dialog"));
        // A touch near node 2 snaps the cursor to (170, 80) within three frames.
        g.pointerPressed(160, 90);
        frames(3);
        assertEquals(170, num(m, "cursorX"));
        assertEquals(80, num(m, "cursorY"));
        assertEquals(2, num(m, "selectedNode"));
        key(-7);
        g.frame();
        assertTrue(g.scene instanceof InfoScreen);
    }

    @Test
    public void mapFireRaisesPopupsOrWalksToCurrentNode() throws Exception {
        g = Emu.newGame();
        g.setScreen(new StageMapScreen());
        StageMapScreen m = map();
        g.pointerPressed(100, 70);
        key(-5); // node 1 is locked
        assertNotNull(Emu.field(m, "dialog"));
        key(-5);
        // Fire on node 0, at (40, 80), starts the walk in state 3, and within nine frames the game
        // reaches ResultScreen.
        g.pointerPressed(40, 80);
        key(-5);
        assertEquals(3, m.state);
        for (int i = 0; i < 9 && g.scene == m; i++) {
            g.frame();
        }
        assertTrue(g.scene instanceof ResultScreen);
        key(-5);
        m = map();
        key(-5); // node 0 is completed at stage 1
        assertNotNull(Emu.field(m, "dialog"));
        key(-5);
        g.pointerPressed(100, 70);
        key(-5);
        AnimSprite hero = (AnimSprite) Emu.field(m, "heroSprite");
        boolean via = false;
        int n = 0;
        // The walk to node 1 takes more than ten frames and stays in state 3 throughout. The
        // 300-frame cap keeps a stuck walk from hanging the test.
        for (; n < 300 && g.scene == m; n++) {
            assertEquals(3, m.state);
            g.frame();
            via |= hero.x == 70 && hero.y == 85;
        }
        assertTrue(via); // the route's waypoint between nodes 0 and 1
        assertTrue(n > 10);
        assertTrue(g.scene instanceof HeroUpgradeScene);
    }

    @Test
    public void heroUpgradeSelectsSpendsLevelsUpAndSaves() throws Exception {
        g = Emu.newGame();
        HeroUpgradeScene h = (HeroUpgradeScene) enter(new HeroUpgradeScene());
        // The tutorial popup opens on tick 10 and not before.
        frames(8);
        assertNull(Emu.field(h, "popup"));
        g.frame(); // tick 10, tutorial state 1
        assertNotNull(Emu.field(h, "popup"));
        key(-5);
        key(-4);
        assertEquals(1, num(h, "selectedIndex"));
        int min = 0;
        // Changing selection slides the row. scrollX dips below 0 while scrolling is true and ends
        // at 0.
        for (int i = 0; i < 99 && ((Boolean) Emu.field(h, "scrolling")).booleanValue(); i++) {
            Emu.paint(g);
            min = Math.min(min, num(h, "scrollX"));
        }
        assertTrue(min < 0);
        assertEquals(0, num(h, "scrollX"));
        g.pointerPressed(196, 50);
        assertEquals(3, num(h, "selectedIndex"));
        for (int i = 0; i < 99 && ((Boolean) Emu.field(h, "scrolling")).booleanValue(); i++) {
            Emu.paint(g);
        }
        key(-3);
        assertEquals(2, num(h, "selectedIndex"));
        int[] exp = (int[]) Emu.field(h, "heroExp");
        // Held without release. The first press adds 5 exp for 5 gold (1000 to 995), and each held
        // frame adds 5 more.
        g.keyPressed(-5);
        assertEquals(5, exp[2]);
        assertEquals(995, num(h, "gold"));
        g.frame(); // held
        assertEquals(10, exp[2]);
        for (int i = 0; i < 99 && h.state == 1; i++) {
            g.frame();
        }
        assertEquals(2, h.state);
        // The bar fills at 120 exp, costing 120 gold in all (1000 to 880), and releasing turns it
        // into level 1 with exp back at 0.
        assertEquals(120, exp[2]);
        assertEquals(880, num(h, "gold"));
        g.keyReleased(-5);
        for (int i = 0; i < 99 && h.state == 2; i++) {
            g.frame();
        }
        assertEquals(1, ((byte[]) Emu.field(h, "heroLevels"))[2]);
        assertTrue(Emu.shown(g).contains(" 23")); // level 2, next 3
        assertEquals(0, exp[2]);
        waitLevel(2, 1);
        assertEquals(880, SaveData.loadGold());
        // This fire spends 5 more gold on 5 exp. The saved values, 5 exp and 875 gold, show that
        // -7 stores them on leaving.
        key(-5);
        key(-7);
        assertEquals(5, SaveData.loadHeroExp()[2]);
        assertEquals(875, SaveData.loadGold());
        g.frame();
        assertTrue(g.scene instanceof StageMapScreen);
    }

    @Test
    public void heroUpgradeLeftSoftKeyChoosesOwnedHero() throws Exception {
        g = Emu.newGame();
        enter(new HeroUpgradeScene());
        key(-6);
        g.frame();
        assertTrue(g.scene instanceof HeroSelectScreen);
    }

    @Test
    public void progressSurvivesRestart() throws Exception {
        g = Emu.newGame();
        enter(new ResultScreen(1));
        enter(new ResultScreen(1));
        HeroUpgradeScene h = (HeroUpgradeScene) enter(new HeroUpgradeScene());
        levelUp(h);
        key(-5);
        key(-7);
        waitLevel(0, 1);
        // A new GameMain without newGame keeps the record stores, so the scenes built next must
        // read gold, level, exp and stage back from storage.
        g = new GameMain();
        h = (HeroUpgradeScene) enter(new HeroUpgradeScene());
        assertEquals(895, num(h, "gold"));
        assertEquals(1, ((byte[]) Emu.field(h, "heroLevels"))[0]);
        assertEquals(5, ((int[]) Emu.field(h, "heroExp"))[0]);
        g.setScreen(new StageMapScreen());
        StageMapScreen m = map();
        assertEquals(100, num(m, "cursorX")); // stage 2 starts on node 1
        assertEquals(1, num(m, "selectedNode"));
    }

    @Test
    public void resultRaisesStageAndHeroSelectStartsBattleOrGoesBack() throws Exception {
        g = Emu.newGame();
        // ResultScreen(1) raises the stage to 1. Fire then returns to the map, and from hero
        // select -7 goes back to upgrading while -5 starts a battle.
        enter(new ResultScreen(1));
        assertEquals(1, SaveData.getStage());
        key(-5);
        g.frame();
        assertTrue(g.scene instanceof StageMapScreen);
        enter(new HeroSelectScreen());
        key(-7);
        g.frame();
        assertTrue(g.scene instanceof HeroUpgradeScene);
        enter(new HeroSelectScreen());
        key(-5);
        g.frame();
        assertTrue(g.scene instanceof BackgroundDrawer);
    }

    @Test
    public void nodeAtCurrentStageOpensOnlyExactly() throws Exception {
        g = Emu.newGame();
        SaveData.setStage(3);
        g.setScreen(new StageMapScreen());
        StageMapScreen m = map();
        // Node 3 sits at (210, 130). Two pixels off, fire neither opens a dialog nor starts a
        // walk.
        g.pointerPressed(212, 130);
        key(-5); // beside node 3
        assertNull(Emu.field(m, "dialog"));
        assertEquals(2, m.state);
        g.pointerPressed(210, 130);
        key(-5);
        assertEquals(3, m.state);
    }

    @Test
    public void cursorSnapsOnlyWithin40() throws Exception {
        g = Emu.newGame();
        SaveData.setStage(1);
        g.setScreen(new StageMapScreen());
        StageMapScreen m = map();
        // The distance is measured as |dx| + |dy|, so (60, 100) is 40 from node 0 at (40, 80) and
        // stays put. (60, 99) is 39 away and snaps.
        g.pointerPressed(60, 100); // 40 from node 0
        frames(6);
        assertEquals(60, num(m, "cursorX"));
        assertEquals(100, num(m, "cursorY"));
        g.pointerPressed(60, 99);
        frames(6);
        assertEquals(40, num(m, "cursorX"));
        assertEquals(80, num(m, "cursorY"));
        enter(m); // the kept route is not shifted again
        assertEquals(40, num(m, "cursorX"));
    }

    @Test
    public void fireNeedsGoldAndIsIgnoredAtTopLevel() throws Exception {
        g = Emu.newGame();
        // Hero 0 already has level 4, so fire spends nothing, stays in state 1 and starts no hold
        // repeat.
        SaveData.saveHeroLevels(new byte[] {4, 0, 0, 0, 0});
        HeroUpgradeScene h = (HeroUpgradeScene) enter(new HeroUpgradeScene());
        key(-5);
        assertEquals(1000, num(h, "gold"));
        assertEquals(1, h.state);
        assertFalse(g.holdRepeat);
        // With 4 gold, below the 5 each step costs, fire on hero 1 adds no exp and keeps the gold.
        SaveData.saveGold(4);
        h = (HeroUpgradeScene) enter(new HeroUpgradeScene());
        key(-4);
        key(-5);
        assertEquals(0, ((int[]) Emu.field(h, "heroExp"))[1]);
        assertEquals(4, num(h, "gold"));
    }
}
