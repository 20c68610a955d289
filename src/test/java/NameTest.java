/*
 * Checks the hall of fame after a game ends: which scores enter and where, when the name screen
 * (117) is shown rather than the hall of fame (116), and how a name is typed with multi-tap digit
 * keys or a letter grid.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class NameTest {

    @BeforeClass
    public static void start() {
        Play.start();
    }

    /** Ends a game with a score, as the out-of-fuel animation does, and waits for the screen it leads to. */
    static void endGame(int score, boolean cheated, int state) {
        Play.onEventThread(() -> {
            GameScreen.score = score;
            GameScreen.cheatUsed = cheated;
            GameScreen.pendingState = 1006;
        });
        Play.waitFor("state " + state, () -> GameScreen.gameState == state);
    }

    static byte[] name() {
        return Arrays.copyOf(GameScreen.nameBuffer, GameScreen.nameLength);
    }

    @Test
    public void aNewScoreTakesItsPlaceAndTheLowestDropsOut() {
        for (int i = 0; i < 9; i++) {
            // Nine places hold 90 down to 10.
            GameScreen.hofScores[i] = 90 - 10 * i;
        }
        // A score equal to the lowest, 10, does not enter, and neither does a cheated 55; both
        // lead straight to the hall of fame.
        endGame(10, false, 116);
        Play.go(Play.SOFT_RIGHT, 113);
        endGame(55, true, 116);
        Play.go(Play.SOFT_RIGHT, 113);
        // An honest 55 ranks fifth, between 60 and 50, and the 10 drops out.
        endGame(55, false, 117);
        GameScreen.nameLength = 0;
        Play.type("2");
        Play.go(Play.SOFT_RIGHT, 116);
        assertArrayEquals(new int[] {90, 80, 70, 60, 55, 50, 40, 30, 20}, GameScreen.hofScores);
        assertEquals(1, GameScreen.hofNameLengths[4]);
        // The one tap of 2 gave a one-letter name, stored as 10.
        assertEquals(10, GameScreen.hofNameRows[4][0]);
        Play.go(Play.SOFT_RIGHT, 113);
    }

    @Test
    public void namesAreTypedWithDigitsOrTheGridWithinTheirLimits() throws InterruptedException {
        endGame(1000, false, 117);
        GameScreen.nameLength = 0;
        Play.type("22");
        // A second tap of 2 within a second turns letter 10 into 11 instead of adding one.
        assertArrayEquals("a key pressed again cycles", new byte[] {11}, name());
        Thread.sleep(1100);
        Play.type("2");
        assertArrayEquals("after a second it adds", new byte[] {11, 10}, name());
        // The hash key deletes the last letter.
        Play.tap('#');
        assertArrayEquals(new byte[] {11}, name());
        Play.tap(Play.RIGHT, Play.DOWN, Play.SOFT_LEFT);
        assertArrayEquals("the grid's letter J", new byte[] {11, 19}, name());
        // Three rows down and seven columns across, counted from 0, the cursor reaches the grid's
        // last cell.
        Play.tap(Play.DOWN, Play.DOWN, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT);
        Play.tap(Play.SOFT_LEFT);
        assertArrayEquals("the last cell deletes", new byte[] {11}, name());
        // Alternating 3 and 4 adds a letter each tap but stops at 10, the most that fit in 64 px.
        Play.type("3434343434343");
        assertEquals("64 px hold 10 letters", 10, GameScreen.nameLength);
        Play.go(Play.SOFT_RIGHT, 116);
        assertEquals(10, GameScreen.hofNameLengths[0]);
        Play.go(Play.SOFT_RIGHT, 113);
    }
}
