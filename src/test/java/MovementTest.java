/*
 * Checks the player's movement over level terrain: slopes and walls, full and cut-short jumps, and
 * platforms passed from below and stood on from above. Positions are the feet's X and Y in pixels,
 * with Y growing downward, so a higher jump gives a smaller Y.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MovementTest {

    @BeforeClass
    public static void start() {
        Play.start();
    }

    /** A new game at a level, reached with the skip code. */
    static void level(int level) {
        Play.newGame();
        WorldTest.skipTo(level);
    }

    /** The highest the feet get while a key, pressed standing still, is held for some ticks. */
    static int jumpTop(int key, int ticks) {
        // Six ticks let the player settle, so the jump starts from standing.
        Play.ticks(6);
        int top = Play.y();
        Play.press(key);
        // Thirty ticks cover the whole jump; the key is let go after the given count of ticks, or
        // after the loop for a count of 30 or more.
        for (int i = 0; i < 30; i++) {
            if (i == ticks) {
                Play.release(key);
            }
            Play.ticks(1);
            top = Math.min(top, Play.y());
        }
        Play.release(key);
        return top;
    }

    @Test
    public void slopesCarryTheFeetAndWallsStopThem() {
        level(1);
        Play.walkTo(88);
        assertTrue("halfway up a slope", Play.y() > 96 && Play.y() < 112);
        Play.walkTo(120);
        assertEquals("on the raised floor", 96, Play.y());
        Play.walkTo(168);
        assertEquals("down the other side", 112, Play.y());
        Play.teleport(264, 112);
        Play.walkTo(296);
        assertTrue("halfway up a gentle slope", Play.y() > 96 && Play.y() < 112);
        Play.teleport(424, 112);
        Play.walkTo(470);
        assertEquals("stopped by the wall", 455, Play.x());
        Play.hold('3', 22);
        assertTrue("jumped onto it or past it", Play.x() > 455 && Play.y() <= 112);
    }

    @Test
    public void jumpsRiseFallAndAreCutShort() {
        level(1);
        Play.teleport(184, 112);
        // A held jump from the floor at 112 peaks at 57, 55 px up, and lands back on 112.
        assertEquals("a held jump", 57, jumpTop(Play.UP, 30));
        assertEquals(112, Play.y());
        // Letting go after one tick keeps the rise under 45 px, since 112 - 67 is 45.
        assertTrue("let go early", jumpTop(Play.UP, 1) > 67);
        int x = Play.x();
        jumpTop('1', 30);
        assertTrue("a jump to the left", Play.x() < x - 50);
        Play.teleport(568, 112);
        // Under a low ceiling the feet never rise above Y 80.
        assertTrue("a low ceiling", jumpTop(Play.UP, 30) >= 80);
    }

    @Test
    public void platformsAreWalkedThroughAndStoodOnFromAbove() {
        level(3);
        Play.walkTo(120);
        assertEquals("under a platform", 112, Play.y());
        jumpTop(Play.UP, 30);
        assertEquals("on the platform, 6 px into its tile", 86, Play.y());
        Play.teleport(216, 80);
        jumpTop('3', 30);
        assertEquals("on the high platform", 48, Play.y());
        Play.walkTo(300);
        // Walking off the high platform falls until mode 0 again, on the floor at 112.
        Play.waitFor("the fall", () -> GameScreen.playerMode == 0);
        assertEquals("fell off it to the floor", 112, Play.y());
    }
}
