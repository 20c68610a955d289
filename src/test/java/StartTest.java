/*
 * Runs the game's start-up once through Play.start and then checks what it leaves in place: the
 * start states it passed through, the loaded menu flag, game state 113, and the loaded texts, font
 * images, frame tables, status bar, hall-of-fame name lengths and sounds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheSplashLoadsEverythingAndOpensTheMainMenu() {
        Play.start();
        assertTrue(Play.startStates.toString(), Play.startStates.containsAll(java.util.Arrays.asList(101, 104, 105)));
        assertTrue((Boolean) Play.get("menuLoaded"));
        assertEquals(113, GameScreen.gameState);
        // The offset table holds one entry more than there are texts, so its length less one gives
        // the text count.
        assertEquals(57, GameScreen.textOffsets.length - 1);
        assertNotNull(GameScreen.fontImages[0]);
        assertNotNull(GameScreen.frameStart);
        assertEquals(66, GameScreen.frameTable.length);
        assertNotNull(Play.get("statusBarImage"));
        assertTrue(GameScreen.lineCount > 11);
        assertEquals(GameScreen.getTextLength(43), GameScreen.hofNameLengths[8]);
        assertNotNull(((Object[]) Play.get("sounds"))[11]);
    }
}
