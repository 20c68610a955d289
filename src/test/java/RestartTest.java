/*
 * Runs two child JVMs one after the other with the same user.home, each starting the game with its
 * record stores in files. The first changes an option, loses a game to enter a hall of fame name,
 * then plays briefly and exits through the menu, writing a snapshot to the file named expected.
 * The second checks that the option, the name and the exited game all come back. A phase passes
 * only when its JVM exits with 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Plays in one JVM and starts again in another, as a phone starts the game again, with the record
 * stores kept in files under a home folder of the test's own.
 */
public class RestartTest {

    @Test
    public void optionsHallOfFameAndAnExitedGameAreThereAfterARestart() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        run(home, "play");
        run(home, "continue");
    }

    static void run(File home, String phase) throws Exception {
        // The child runs this class's main with the phase and folder as arguments, on the parent's
        // classpath; inheritIO shows its output here.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
            "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "RestartTest", phase, home.getPath())
            .inheritIO().start();
        assertEquals(phase, 0, process.waitFor());
    }

    public static void main(String[] args) {
        try {
            Play.start("--rms", "file");
            File expected = new File(args[1], "expected");
            if (args[0].equals("play")) {
                play(expected);
            } else {
                resume(expected);
            }
            // Each outcome ends in an explicit exit code, 1 for any throwable including a failed
            // assert, which run checks.
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Level, feet, fuel, weapon, weapon 1's ammo, score and object types, as one string compared
     * across the restart.
     */
    static String state() {
        return Arrays.asList(GameScreen.level, Play.x(), Play.y(), GameScreen.fuel, GameScreen.selectedWeapon,
            GameScreen.ammo[1], GameScreen.score, Arrays.toString((byte[]) Play.get("enemyType"))).toString();
    }

    static void play(File expected) throws Exception {
        Play.open(3, 115);
        // In options, two downs reach vibration and the left soft key turns it off.
        Play.tap(Play.DOWN, Play.DOWN, Play.SOFT_LEFT);
        Play.go(Play.SOFT_RIGHT, 113);

        // Lose a game with an item taken: the guard shoots until the fuel is gone.
        Play.newGame();
        Play.walkTo(400);
        Play.tap(Play.DOWN);
        Play.walkTo(320);
        Play.tap(Play.UP);
        // This score of 2 is what the hall of fame holds after the restart.
        assertEquals(2, GameScreen.score);
        Play.teleport(640, 112);
        Play.waitFor("the game's end", () -> GameScreen.gameState == 117);
        // A lost game leaves no ss_save, so continue can only come from the later exit.
        assertFalse(GameScreen.recordExists("ss_save"));
        // Multi-tap spells TEST; the pause of over a second lets the last 8 start a new letter
        // instead of cycling the one before.
        Play.type("8337777");
        Thread.sleep(1100);
        Play.type("8");
        Play.go(Play.SOFT_RIGHT, 116);
        assertEquals(4, GameScreen.hofNameLengths[0]);
        Play.go(Play.SOFT_RIGHT, 113);

        // Play a little, shoot, and leave by the menu's exit.
        Play.newGame();
        Play.walkTo(150);
        Play.tap(Play.FIRE);
        Play.ticks(30);
        Play.go(Play.SOFT_RIGHT, 113);
        // The snapshot is taken from the main menu, after play has stopped, so it is what continue
        // should bring back.
        Files.write(expected.toPath(), state().getBytes());
        Play.cursorTo(6);
        // Pressed with no sync, since the ended MIDlet may never run the queued call.
        Play.display().keyPressed(Play.SOFT_LEFT);
        Play.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(App.instance) == null);
    }

    static void resume(File expected) throws Exception {
        assertFalse("options read back", GameScreen.vibrationEnabled);
        assertEquals(2, GameScreen.hofScores[0]);
        assertArrayEquals("TEST", new byte[] {29, 14, 28, 29}, Arrays.copyOf(GameScreen.hofNameRows[0], 4));
        // With a saved game the cursor starts on continue, item 0.
        assertEquals("continue is offered", 0, GameScreen.menuIndex);
        Play.go(Play.SOFT_LEFT, 112);
        assertEquals(new String(Files.readAllBytes(expected.toPath())), state());
        int ammo = GameScreen.ammo[1];
        Play.press(Play.FIRE);
        Play.ticks(3);
        Play.release(Play.FIRE);
        assertTrue("a shot at once", GameScreen.ammo[1] < ammo);
    }
}
