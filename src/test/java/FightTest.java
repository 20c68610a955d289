/*
 * Plays short scenes from a new game to check hazards, pickups and enemy attacks against fuel,
 * points for kills, weapon switching, and how a level or a wave ends. Each test starts with
 * Play.newGame and places the player by teleporting or walking. It then waits on GameScreen's
 * static fields, read directly or through reflection, until the expected change shows. All tests
 * share one emulator, started once before them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class FightTest {

    @BeforeClass
    public static void start() {
        Play.start();
    }

    /**
     * The type of each level object by index; a 0 marks an emptied slot, which the guard's death
     * is waited out with.
     */
    static byte[] types() {
        return (byte[]) Play.get("enemyType");
    }

    static byte health(int enemy) {
        return ((byte[]) Play.get("enemyHealth"))[enemy];
    }

    @Test
    public void gasSpikesAndMinesTakeFuelAndPickUpsGiveIt() {
        Play.newGame();
        // At full fuel the type 3 pickup here must stay, as it is picked up only below 100.
        Play.teleport(552, 112);
        Play.ticks(2);
        assertTrue("fuel is taken only below 100", Play.find(3) >= 0);
        // 17 ticks in the gas take at least 2 fuel, and the pickup then tops it back to exactly
        // 100 and leaves the level.
        Play.teleport(472, 112);
        Play.ticks(17);
        assertTrue("gas", GameScreen.fuel <= 98);
        Play.teleport(552, 112);
        Play.ticks(2);
        assertEquals(100, GameScreen.fuel);
        assertEquals(-1, Play.find(3));
        // Walking onto the mine takes 30 fuel, from 100 to 70, and removes the object of type 11.
        Play.teleport(592, 112);
        Play.walkTo(600);
        Play.waitFor("the mine", () -> GameScreen.fuel == 70);
        assertEquals(-1, Play.find(11));
        // The ammo box for weapon 1 gives 5 ammo but neither readies nor selects that weapon.
        Play.teleport(136, 112);
        Play.ticks(2);
        assertEquals("ammo without its weapon", 5, GameScreen.ammo[1]);
        assertFalse(GameScreen.ammoReady[1]);
        assertEquals(0, GameScreen.selectedWeapon);

        WorldTest.skipTo(1);
        Play.teleport(200, 112);
        Play.walkTo(216);
        // Dropping into the spikes, with the feet ending at Y 128, leaves 40 fuel.
        Play.waitFor("the spikes", () -> Play.y() == 128);
        assertEquals(40, GameScreen.fuel);
    }

    @Test
    public void shotsKillEnemiesForPointsAndEnemiesHitBack() {
        Play.newGame();
        int guard = Play.find(52);
        Play.teleport(620, 112);
        // Near the guard, the object of type 52, it shoots first; its shot takes 8 of the 100
        // fuel.
        Play.waitFor("the guard's shot", () -> GameScreen.fuel < 100);
        assertEquals("a shot of kind 3", 92, GameScreen.fuel);
        int score = GameScreen.score;
        Play.press(Play.FIRE);
        // The first hit takes the guard's health from 8 to 6, so four hits of weapon 0 kill it.
        Play.waitFor("a hit", () -> health(guard) < 8);
        assertEquals("weapon 0 takes 2", 6, health(guard));
        Play.waitFor("the guard's death", () -> health(guard) <= 0);
        Play.release(Play.FIRE);
        assertEquals("15 points, doubled on normal", score + 30, GameScreen.score);
        // The body stays for some ticks before its slot's type goes back to 0.
        Play.waitFor("the body to go", () -> types()[guard] == 0);

        WorldTest.skipTo(1);
        // The fuel is refilled first, so the striker's blow is measured from 100.
        Play.type(WorldTest.FULL_FUEL);
        Play.teleport(776, 112);
        Play.waitFor("the striker's blow", () -> GameScreen.fuel < 100);
        assertEquals("a strike of 15", 85, GameScreen.fuel);
    }

    @Test
    public void theThrowersBombsFlyInAnArcAndBurst() {
        Play.newGame();
        WorldTest.skipTo(3);
        Play.teleport(520, 112);
        int fuel = GameScreen.fuel;
        // One burst takes 20 fuel from whatever the player had on arrival.
        Play.waitFor("a bomb", () -> GameScreen.fuel < fuel);
        assertEquals(fuel - 20, GameScreen.fuel);
    }

    @Test
    public void weaponsSwitchAndWeaponTwoReachesOut() {
        Play.newGame();
        Play.type(WorldTest.ALL_WEAPONS);
        int weapon = GameScreen.selectedWeapon;
        Play.tap(Play.SOFT_LEFT);
        // Each left soft key tap steps the weapon on by one, from 2 back to 0.
        assertEquals((weapon + 1) % 3, GameScreen.selectedWeapon);
        while (GameScreen.selectedWeapon != 2) {
            Play.tap(Play.SOFT_LEFT);
        }
        Play.ticks(2);
        Play.press(Play.FIRE);
        // While fire is held the attack reaches out to phase 4, and after release it swings back
        // to 0; that one use spends weapon 2's ammo below 400.
        Play.waitFor("the full reach", () -> Play.value("attackPhase") == 4);
        Play.release(Play.FIRE);
        Play.waitFor("the swing back", () -> Play.value("attackPhase") == 0);
        assertTrue(GameScreen.ammo[2] < 400);
        int x = Play.x();
        // After 40 ticks walking right, the camera trails so the feet are 32 px right of viewX.
        Play.hold(Play.RIGHT, 40);
        assertEquals("the camera keeps the player 32 px from the left", 32, Play.x() - Play.value("viewX"));
        assertTrue(Play.x() > x);
    }

    @Test
    public void theExitOpensOnlyWhenEveryItemIsTaken() {
        Play.newGame();
        Play.teleport(872, 112);
        Play.ticks(2);
        boolean[] banner = {false};
        // With items still left, the exit only shows a banner and the level stays 0; the flag is
        // read on the event thread, between two paints.
        Play.onEventThread(() -> banner[0] = (Boolean) Play.get("showBanner"));
        assertTrue(banner[0]);
        assertEquals(0, GameScreen.level);
        // Each object of type 19 is taken by standing on it, so the loop ends once none is found.
        for (int item; (item = Play.find(19)) >= 0; ) {
            Play.teleport(((short[]) Play.get("enemyX"))[item], ((short[]) Play.get("enemyY"))[item]);
            Play.ticks(2);
        }
        Play.teleport(872, 112);
        // With every item gone, the same exit leads on to level 1.
        Play.waitFor("level 1", () -> GameScreen.level == 1);
    }

    @Test
    public void aWaveEndsWhenItsEnemiesAndItemsAreGone() {
        Play.newGame();
        // Infinite fuel keeps the long fight from ending the game.
        Play.type(WorldTest.INFINITE_FUEL);
        WorldTest.skipTo(2);
        Play.type(WorldTest.ALL_WEAPONS);
        // Weapon 1 is chosen for the fight; fightTo switches away from it only at an enemy of type
        // 58.
        while (GameScreen.selectedWeapon != 1) {
            Play.tap(Play.SOFT_LEFT);
        }
        Play.walkTo(200);
        Play.hold('3', 22);
        Play.fightTo(456);
        // Slots 0 to 2 hold the wave's enemies; while any type is still set, the player fights on
        // one pixel further on each poll.
        Play.waitFor("the wave's enemies", () -> {
            boolean left = types()[0] + types()[1] + types()[2] != 0;
            if (left) {
                Play.fightTo(Play.x() + 1);
            }
            return !left;
        });
        // The wave's end leaves no items, and the level first stays at 2 before moving to 3.
        assertEquals(0, GameScreen.collectiblesLeft);
        assertEquals(2, GameScreen.level);
        Play.waitFor("level 3", () -> GameScreen.level == 3);
    }
}
