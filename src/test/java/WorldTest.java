/*
 * Drives whole games through Play's simulated keys. Start-up runs once for the class, and each
 * test then begins a new game, types cheat key sequences and waits on GameScreen's fields. skipTo
 * moves up one level at a time with the skip code, and playTurretLevel walks, holds and fights
 * through a level. Together they check the cheats, and that levels, worlds and the last level come
 * in order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorldTest {

    /**
     * Key sequences that Play.type enters one key at a time; the tests use them only through these
     * names.
     */
    static final String INFINITE_FUEL = "04630", ALL_WEAPONS = "027670", FULL_FUEL = "043250", SKIP = "0538350";

    @BeforeClass
    public static void start() {
        Play.start();
    }

    static void skipTo(int level) {
        while (GameScreen.level < level) {
            // Each pass skips exactly one level and waits for it. next is fixed for the pass, so
            // the wait compares against a set target. Waiting for nextScreen and pendingState to
            // be 0 as well means the change has settled before the code is typed again. From level
            // 2, for example, it types the code and waits until level is 3 with nothing pending.
            int next = GameScreen.level + 1;
            Play.type(SKIP);
            Play.waitFor("level " + next, () -> GameScreen.level == next && GameScreen.nextScreen == 0
                && GameScreen.pendingState == 0);
        }
    }

    /** Plays a level of the turret's design: weapon 1, the platform's item, then right to the exit. */
    static void playTurretLevel() {
        Play.walkTo(150);
        Play.hold('3', 22);
        Play.walkTo(240);
        Play.fightTo(830);
    }

    @Test
    public void theFourCheatCodes() {
        Play.newGame();
        Play.type(INFINITE_FUEL);
        assertTrue(GameScreen.infiniteFuel && GameScreen.cheatUsed);
        // Typing the same code again switches infinite fuel back off.
        Play.type(INFINITE_FUEL);
        assertFalse(GameScreen.infiniteFuel);
        Play.type(ALL_WEAPONS);
        assertTrue(GameScreen.ammoReady[1] && GameScreen.ammoReady[2]);
        assertEquals(400, GameScreen.ammo[2]);
        // The code's last key, 0, also fires: weapon 1, when chosen, spends a shot.
        assertTrue(GameScreen.ammo[1] >= 29);
        GameScreen.fuel = 40;
        Play.type(FULL_FUEL);
        assertEquals(100, GameScreen.fuel);
        skipTo(1);
        assertEquals(112, GameScreen.gameState);
        Play.go(Play.SOFT_RIGHT, 113);
    }

    @Test
    public void levelsAndWorldsComeInOrderToTheEnd() {
        Play.newGame();
        Play.type(INFINITE_FUEL);
        skipTo(4);
        playTurretLevel();
        Play.waitFor("world complete", () -> GameScreen.gameState == 121);
        Play.go(Play.SOFT_RIGHT, 112);
        assertEquals(5, GameScreen.level);
        assertEquals(1, Play.value("worldIndex"));
        skipTo(9);
        playTurretLevel();
        Play.waitFor("world complete", () -> GameScreen.gameState == 121);
        Play.go(Play.SOFT_RIGHT, 112);
        assertEquals(2, Play.value("worldIndex"));
        skipTo(14);
        Play.type(SKIP);
        assertEquals("no skipping the last level", 14, GameScreen.level);
        playTurretLevel();
        Play.waitFor("game complete", () -> GameScreen.gameState == 122);
        Play.go(Play.SOFT_RIGHT, 116);
        Play.go(Play.SOFT_RIGHT, 113);

        // Every world is now open at this difficulty, so a new game asks where to start.
        assertEquals(2, GameScreen.optionsBytes[GameScreen.chosenDifficulty]);
        Play.open(1, 120);
        Play.tap(Play.DOWN, Play.DOWN);
        Play.go(Play.SOFT_LEFT, 112);
        assertEquals(10, GameScreen.level);
    }
}
