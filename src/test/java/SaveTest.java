/*
 * Checks that saveGame and the continue command restore the game: a whole save made mid-level must
 * read back field for field, and a save at a level's start rebuilds that start.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest {

    /** Everything a whole save holds, in the order saveGame writes it. */
    static final String[] SAVED = {"level", "difficulty", "infiniteFuel", "cheatUsed", "fuel", "ammo", "ammoReady",
        "selectedWeapon", "score", "collectiblesLeft", "facingLeft", "playerX", "playerY", "playerMode", "speedX",
        "speedY", "playerAnimation", "attackTicks", "weaponCooldown", "attackPhase", "activeWeapon", "enemyType",
        "enemyX", "enemyY", "enemyState", "enemyTimer", "enemyFlags", "enemyCooldown", "enemyFacingLeft", "enemyHealth",
        "spawnAlternate", "spawnsLeft"};

    @BeforeClass
    public static void start() {
        Play.start();
    }

    static String snapshot() {
        StringBuilder state = new StringBuilder();
        for (String name : SAVED) {
            // Wrapping each value in an array lets deepToString print primitive arrays by their
            // contents.
            state.append(name).append(Arrays.deepToString(new Object[] {Play.get(name)})).append('\n');
        }
        return state.toString();
    }

    /** Loads the saved game as continue does, on the event thread, and tells what came back. */
    static String continueSaved() {
        String[] state = new String[1];
        Play.onEventThread(() -> {
            GameScreen.nextScreen = 1007;
            GameScreen.runScreenCommand();
            // nextScreen goes back to 0 so no command is left pending.
            GameScreen.nextScreen = 0;
            state[0] = snapshot();
        });
        return state[0];
    }

    @Test
    public void aWholeSaveComesBackAsItWasSaved() {
        Play.newGame();
        WorldTest.skipTo(1);
        Play.teleport(376, 96);
        // The object of type 51 shows up, then a shot sets attack and enemy fields away from their
        // starting values.
        Play.waitFor("the hidden enemy to come out", () -> Play.find(51) >= 0);
        Play.tap(Play.FIRE);
        Play.ticks(20);
        String[] saved = new String[1];
        Play.onEventThread(() -> {
            // As in a wave's last 70 ticks.
            Play.set("spawnsLeft", -5);
            saved[0] = snapshot();
            // The false argument gives the whole save listed in SAVED.
            GameScreen.saveGame(false);
        });
        // Walking away changes the live state, so a match can only come from the record.
        Play.walkTo(200);
        assertEquals(saved[0], continueSaved());
    }

    @Test
    public void aLevelStartSaveRebuildsTheStart() {
        Play.newGame();
        Play.walkTo(150);
        assertEquals(1, GameScreen.selectedWeapon);
        // Continue here gets the level's start: X 40, weapon 0 with no weapon 1 ammo, and the
        // object of type 5 back at index 3.
        continueSaved();
        assertEquals(40, Play.x());
        assertEquals(0, GameScreen.selectedWeapon);
        assertEquals(0, GameScreen.ammo[1]);
        assertEquals(3, Play.find(5));
    }
}
