/*
 * Plays the first level through its low passage, platform and enemies to the exit, and checks that
 * hiding the screen pauses play and that the main menu can continue the game left behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {

    @BeforeClass
    public static void start() {
        Play.start();
    }

    @Test
    public void aNewPlayerPlaysTheFirstLevelToItsExit() {
        Play.newGame();
        assertEquals(0, GameScreen.level);
        assertEquals(3, GameScreen.collectiblesLeft);
        Play.walkTo(400);
        assertEquals("weapon 1 taken and chosen", 1, GameScreen.selectedWeapon);
        assertEquals("its ammo and a box's", 10, GameScreen.ammo[1]);
        // Walking stops at X 183, where the passage is too low to stand; down crouches into player
        // mode 1 and up stands again at 290.
        assertEquals("stopped at the low passage", 183, Play.x());
        Play.tap(Play.DOWN);
        Play.ticks(2);
        assertEquals(1, GameScreen.playerMode);
        Play.walkTo(290);
        Play.tap(Play.UP);
        Play.ticks(2);
        assertEquals(0, GameScreen.playerMode);
        Play.walkTo(340);
        assertEquals(2, GameScreen.collectiblesLeft);
        // Key 3 jumps right onto the platform at Y 80, taking the item there.
        Play.hold('3', 22);
        assertEquals("on the platform", 80, Play.y());
        assertEquals(1, GameScreen.collectiblesLeft);
        Play.walkTo(560);
        Play.hold('3', 22);
        // Jumping over the mine keeps the fuel at 100.
        assertTrue("over the mine", Play.x() > 610);
        assertEquals(100, GameScreen.fuel);
        int score = GameScreen.score;
        Play.fightTo(900);
        // Plus binds tighter than shift, so the bound is score + 50 + 2: 15 and 10 points doubled,
        // and 2 more.
        assertTrue("points for two enemies", GameScreen.score >= score + (15 + 10 << 1) + 2);
        assertEquals(1, GameScreen.level);
        // Level 1 is ready once play (state 112) runs with no screen command pending; its stage
        // digit then reads 2 and three items wait again.
        Play.waitFor("level 1", () -> GameScreen.gameState == 112 && GameScreen.nextScreen == 0);
        assertEquals("stage digit", 2, GameScreen.textData[GameScreen.textOffsets[56] - 1]);
        assertEquals(3, GameScreen.collectiblesLeft);
    }

    @Test
    public void hidingTheScreenPausesAndTheMenuLeavesAGameToContinue() throws InterruptedException {
        Play.newGame();
        Display display = Display.getDisplay(App.instance);
        // Showing another Displayable and then the game screen again hides and reshows it, which
        // pauses the game.
        Play.onEventThread(() -> display.setCurrent(new Form("")));
        Play.onEventThread(() -> display.setCurrent(GameScreen.instance));
        Play.waitFor("the pause", () -> GameScreen.paused);
        int x = Play.x();
        Play.press(Play.RIGHT);
        Thread.sleep(300);
        Play.release(Play.RIGHT);
        // While paused, 300 ms of holding right leaves X unchanged; the left soft key then
        // resumes.
        assertEquals(x, Play.x());
        Play.tap(Play.SOFT_LEFT);
        assertFalse(GameScreen.paused);
        Play.walkTo(x + 30);
        // The right soft key leaves for the main menu, where continue, item 0, is chosen, and
        // continuing puts the player back at the same X.
        Play.go(Play.SOFT_RIGHT, 113);
        assertEquals("continue is chosen", 0, GameScreen.menuIndex);
        x = Play.x();
        Play.go(Play.SOFT_LEFT, 112);
        assertEquals(x, Play.x());
        Play.walkTo(x + 30);
        Play.go(Play.SOFT_RIGHT, 113);
    }
}
