import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts App in MicroEmulator's headless host, once a test JVM, and drives it with key presses. */
final class Play {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** The states the game went through on its way to the main menu. */
    static final List<Integer> startStates = new ArrayList<>();

    static void start() {
        if (App.instance == null) {
            Headless.main(new String[] {"--usesystemclassloader", "App"});
            long end = System.currentTimeMillis() + 30000;
            while (GameScreen.gameState != 113 && System.currentTimeMillis() < end) {
                if (startStates.isEmpty() || startStates.get(startStates.size() - 1) != GameScreen.gameState) {
                    startStates.add(GameScreen.gameState);
                }
                Thread.yield();
            }
        }
        waitFor("the main menu", () -> GameScreen.gameState == 113);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(App.instance).getDisplayAccess();
    }

    /** Waits until the event thread has handled everything queued before this call. */
    static void sync() {
        boolean[] done = {false};
        Display.getDisplay(App.instance).callSerially(() -> done[0] = true);
        waitFor("the event thread", () -> done[0]);
    }

    static void press(int key) {
        display().keyPressed(key);
        sync();
    }

    static void release(int key) {
        display().keyReleased(key);
        sync();
    }

    static void tap(int... keys) {
        for (int key : keys) {
            press(key);
            release(key);
        }
    }

    /** Taps a key and waits for the state it leads to. */
    static void go(int key, int state) {
        tap(key);
        waitFor("state " + state, () -> GameScreen.gameState == state);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    /** A private static field of GameScreen. */
    static Object get(String name) {
        try {
            Field field = GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int value(String name) {
        return ((Number) get(name)).intValue();
    }
}
