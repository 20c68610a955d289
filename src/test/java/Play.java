import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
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

    /** Starts the game; arguments such as "--rms file" go to the emulator first. */
    static void start(String... emulatorArguments) {
        // Boots only once a JVM; later calls just wait for the menu.
        if (App.instance == null) {
            List<String> arguments = new ArrayList<>(java.util.Arrays.asList(emulatorArguments));
            // The emulator then loads App with the test's own loader, so GameScreen's statics read
            // here are the game's.
            arguments.add("--usesystemclassloader");
            arguments.add("App");
            Headless.main(arguments.toArray(new String[0]));
            long end = System.currentTimeMillis() + 30000;
            // Records each new state until the menu (113) comes or 30 s pass.
            while (GameScreen.gameState != 113 && System.currentTimeMillis() < end) {
                if (startStates.isEmpty() || startStates.get(startStates.size() - 1) != GameScreen.gameState) {
                    startStates.add(GameScreen.gameState);
                }
                LockSupport.parkNanos(100000);
            }
        }
        // Times out with an assertion if booting never reached the menu.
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
        // Waits for the key to be handled before the caller reads the game's state.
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

    /** Game ticks so far; a tick is 60 ms of play. */
    static int ticks() {
        return value("animTick");
    }

    static void ticks(int count) {
        int end = ticks() + count;
        // Ends early if the game leaves play, state 112.
        waitFor(count + " ticks", () -> ticks() >= end || GameScreen.gameState != 112);
    }

    static void hold(int key, int count) {
        press(key);
        ticks(count);
        release(key);
    }

    static int x() {
        return value("playerX");
    }

    static int y() {
        return value("playerY");
    }

    /** Walks (or crouch-walks) to an X, or until the player stops short of it. */
    static void walkTo(int x) {
        int key = x > x() ? RIGHT : LEFT;
        press(key);
        // X and tick of the last move; 10 ticks with no move count as stopped short.
        int[] last = {x(), ticks()};
        waitFor("X " + x, () -> {
            if (x() != last[0]) {
                last[0] = x();
                last[1] = ticks();
            }
            return (key == RIGHT ? x() >= x : x() <= x) || ticks() > last[1] + 10;
        });
        release(key);
    }

    /** Runs code on the event thread, between two paints, and waits for it. */
    static void onEventThread(Runnable code) {
        boolean[] done = {false};
        Display.getDisplay(App.instance).callSerially(() -> {
            code.run();
            done[0] = true;
        });
        waitFor("the event thread", () -> done[0]);
    }

    /** Puts the player's feet at a place, as a shortcut in tests of the rules. */
    static void teleport(int x, int y) {
        // viewX = x - 64 puts the feet 64 px from the view's left: x 552 gives 488.
        onEventThread(() -> {
            call("setPlayerX", x);
            call("setPlayerY", y);
            set("viewX", x - 64);
        });
    }

    /** Calls a private static method of GameScreen that takes ints. */
    static Object call(String name, int... args) {
        try {
            // Each int is boxed, but the method is looked up with int parameters.
            Class<?>[] types = new Class<?>[args.length];
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = int.class;
                values[i] = args[i];
            }
            java.lang.reflect.Method method = GameScreen.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, values);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Types digit keys, as the cheat codes are typed in play. A 0 or 5 also fires when a tick sees it
     * held, and while that attack runs the game drops the weapon key and jumps, so each next key waits
     * for the attack's end.
     */
    static void type(String digits) {
        for (char digit : digits.toCharArray()) {
            tap(digit);
            // attackTicks below 0 means no attack is running.
            waitFor("the attack's end", () -> GameScreen.gameState != 112 || GameScreen.attackTicks < 0);
        }
    }

    /** The index of the first object of a type in the level, or -1. */
    static int find(int type) {
        byte[] types = (byte[]) get("enemyType");
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        return -1;
    }

    /** Walks right to an X, shooting each living enemy that stands ahead, jumping what stops the player. */
    static void fightTo(int x) {
        int stuck = 0;
        int lastX = x();
        int level = GameScreen.level;
        // Stops at the X, at a level change, or when play ends.
        while (x() < x && GameScreen.level == level && GameScreen.gameState == 112) {
            int target = -1;
            byte[] types = (byte[]) get("enemyType");
            for (int i = 0; i < types.length; i++) {
                int ahead = ((short[]) get("enemyX"))[i] - x();
                // Enemies have types above 50; the target is the last one within 100 px ahead and
                // 30 px of height.
                if (types[i] > 50 && ((byte[]) get("enemyHealth"))[i] > 0 && ahead > 0 && ahead < 100
                        && Math.abs(((short[]) get("enemyY"))[i] - y()) < 30) {
                    target = i;
                }
            }
            if (target >= 0) {
                // Type 58 is fought with another weapon than 1.
                if (types[target] == 58 && GameScreen.selectedWeapon == 1) {
                    tap(SOFT_LEFT);
                }
                release(RIGHT);
                press(FIRE);
            } else {
                release(FIRE);
                press(RIGHT);
            }
            ticks(1);
            // Only ticks with no target and no move count toward a jump.
            stuck = x() == lastX && target < 0 ? stuck + 1 : 0;
            lastX = x();
            // After 4 such ticks, a 20-tick jump to the right.
            if (stuck > 3) {
                release(RIGHT);
                hold('3', 20);
                stuck = 0;
            }
        }
        release(RIGHT);
        release(FIRE);
    }

    /** Starts a new game from the main menu at the difficulty chosen in options. */
    static void newGame() {
        // From play, pending screen changes end first, then SOFT_RIGHT goes to the menu.
        if (GameScreen.gameState == 112) {
            waitFor("the level", () -> GameScreen.nextScreen == 0 && GameScreen.pendingState == 0);
            go(SOFT_RIGHT, 113);
        }
        // Item 1 starts a new game.
        open(1, 112);
    }

    /** Moves a menu's cursor down to an item. */
    static void cursorTo(int item) {
        while (GameScreen.menuIndex != item) {
            tap(DOWN);
        }
    }

    /** Selects an item of a menu and waits for the state it leads to. */
    static void open(int item, int state) {
        cursorTo(item);
        go(SOFT_LEFT, state);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 60 s; polls every millisecond.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            LockSupport.parkNanos(1000000);
        }
    }

    /** A static field of GameScreen, private ones too. */
    static Field field(String name) {
        try {
            Field field = GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(String name) {
        try {
            return field(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int value(String name) {
        // Works for byte, short and int fields alike.
        return ((Number) get(name)).intValue();
    }
}
