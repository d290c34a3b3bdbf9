/*
 * Checks that a new game's first frame shows InfoScreen, and that pressing and releasing -5 then
 * leads to StageMapScreen without the loading flag.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameStartTest {
    @Test
    public void startsOnInfoScreenAndAKeyOpensTheStageMap() throws Exception {
        GameMain game = Emu.newGame();
        game.frame();
        assertTrue(game.scene instanceof InfoScreen);
        Emu.paint(game);
        game.keyPressed(-5);
        game.keyReleased(-5);
        game.frame();
        assertTrue(game.scene instanceof StageMapScreen);
        assertFalse(game.showLoading);
    }
}
