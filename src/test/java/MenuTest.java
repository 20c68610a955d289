/*
 * Drives the main menu and the screens it opens: cursor wrapping, the about and hall of fame
 * screens, the options screen with its ss_opt record, and the help text's wrapping and scrolling.
 * The tests share one started emulator, and each returns to state 113, the main menu, for the
 * next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() {
        Play.start();
    }

    @Test
    public void cursorWrapsBothWaysAndSkipsContinueWithNoGame() {
        // With no game to continue, item 0 is skipped: up from 1 wraps to the last item, 6, and
        // down from 6 wraps to 1.
        Play.cursorTo(1);
        Play.tap(Play.UP);
        assertEquals(6, GameScreen.menuIndex);
        Play.tap(Play.DOWN);
        assertEquals(1, GameScreen.menuIndex);
    }

    @Test
    public void aboutAndHallOfFameOpenAndGoBack() {
        Play.open(5, 114);
        Play.go(Play.SOFT_RIGHT, 113);
        Play.open(2, 116);
        // A fresh hall of fame holds only zero scores, each with a name as long as text 43.
        for (int i = 0; i < GameScreen.hofSize; i++) {
            assertEquals(0, GameScreen.hofScores[i]);
            assertEquals(GameScreen.getTextLength(43), GameScreen.hofNameLengths[i]);
        }
        Play.go(Play.SOFT_RIGHT, 113);
        assertEquals(2, GameScreen.menuIndex);
    }

    @Test
    public void optionsChangeAndAreSavedOnlyWhenChanged() throws Exception {
        // Leaving options unchanged must not write ss_opt.
        GameScreen.deleteRecord("ss_opt");
        Play.open(3, 115);
        Play.go(Play.SOFT_RIGHT, 113);
        assertFalse(GameScreen.recordExists("ss_opt"));

        Play.open(3, 115);
        int difficulty = GameScreen.chosenDifficulty;
        // Four taps step difficulty through its three values, a net change of one: from 1 it goes
        // 2, 0, 1, 2.
        Play.tap(Play.SOFT_LEFT, Play.SOFT_LEFT, Play.SOFT_LEFT, Play.SOFT_LEFT);
        assertEquals((difficulty + 1) % 3, GameScreen.chosenDifficulty);
        // Down then the left soft key turns music off, and once more turns vibration off.
        Play.tap(Play.DOWN, Play.SOFT_LEFT, Play.DOWN, Play.SOFT_LEFT);
        assertFalse(GameScreen.musicEnabled);
        assertFalse(GameScreen.vibrationEnabled);
        Play.go(Play.SOFT_RIGHT, 113);
        // ss_opt holds music, then vibration, as booleans, then difficulty as a byte.
        DataInputStream record = GameScreen.openRecord("ss_opt");
        assertFalse(record.readBoolean());
        assertFalse(record.readBoolean());
        assertEquals(GameScreen.chosenDifficulty, record.readByte());

        // The next start reads them back in its load step.
        GameScreen.musicEnabled = true;
        GameScreen.vibrationEnabled = true;
        GameScreen.chosenDifficulty = difficulty;
        // Loading resource 10 overwrites all three fields with the stored values.
        GameScreen.loadResource(10);
        assertFalse(GameScreen.musicEnabled);
        assertFalse(GameScreen.vibrationEnabled);
        assertEquals((difficulty + 1) % 3, GameScreen.chosenDifficulty);
    }

    @Test
    public void helpWrapsItsTextWithIconsAndScrolls() {
        Play.open(4, 118);
        short[] starts = (short[]) Play.get("lineStarts");
        // Each wrapped line, from its start to one byte before the next line's start, fits in 107
        // px and ends on a negative byte.
        for (int line = 0; line < GameScreen.lineCount; line++) {
            int end = starts[line + 1] - 1;
            assertTrue(GameScreen.measureBytes(0, GameScreen.textData, starts[line], end) <= 107);
            assertTrue(GameScreen.textData[end] < 0);
        }
        int[] iconRows = (int[]) Play.get("iconRows");
        assertEquals(7, Play.value("iconCount"));
        // The byte just before the start of each of the 7 icon rows is -5.
        for (int icon = 0; icon < 7; icon++) {
            assertEquals(-5, GameScreen.textData[starts[iconRows[icon]] - 1]);
        }
        Play.press(Play.DOWN);
        // menuIndex serves as the scroll position here; it stops at lineCount - 11 going down and
        // at 0 going up.
        Play.waitFor("the help's last line", () -> GameScreen.menuIndex == GameScreen.lineCount - 11);
        Play.release(Play.DOWN);
        Play.press(Play.UP);
        Play.waitFor("the help's first line", () -> GameScreen.menuIndex == 0);
        Play.release(Play.UP);
        Play.go(Play.SOFT_RIGHT, 113);
    }
}
