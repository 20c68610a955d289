import org.junit.Test;

public class ScratchTest {
    static void p(String s) { System.out.println(s + " x=" + Play.x() + " y=" + Play.y() + " mode=" + GameScreen.playerMode + " fuel=" + GameScreen.fuel + " w=" + GameScreen.selectedWeapon + " ammo1=" + GameScreen.ammo[1] + " left=" + GameScreen.enemiesLeft + " score=" + GameScreen.score + " tick=" + Play.ticks()); }
    @Test public void t() {
        Play.start();
        Play.newGame();
        p("start");
        Play.walkTo(400); p("walked");
        Play.tap(Play.DOWN); Play.ticks(2); p("crouch");
        Play.walkTo(290); p("tunnel");
        Play.tap(Play.UP); Play.ticks(2); p("stand");
        Play.walkTo(340); p("before platform");
        Play.hold('3', 22); p("jumped");
        Play.walkTo(560); p("before mine");
        Play.hold('3', 22); p("jumped mine");
        for (int i = 0; i < 300 && GameScreen.gameState == 112; i++) {
            Play.ticks(1);
            if (i >= 15 && i < 35) { short[] ex = (short[]) Play.get("enemyX"); byte[] t = (byte[]) Play.get("enemyType"); p("i" + i + " lvl " + GameScreen.level + " st " + GameScreen.gameState + " types " + java.util.Arrays.toString(t) + " xs " + java.util.Arrays.toString(ex)); }
            boolean enemy = false;
            for (int e = 0; e < 2; e++) {
                short[] ex = (short[]) Play.get("enemyX"); byte[] t = (byte[]) Play.get("enemyType"); byte[] h = (byte[]) Play.get("enemyHealth");
                if (t[e] >= 51 && h[e] > 0 && ex[e] > Play.x() && ex[e] - Play.x() < 110) enemy = true;
            }
            if (enemy) { Play.release(Play.RIGHT); Play.press(Play.FIRE); } else { Play.release(Play.FIRE); Play.press(Play.RIGHT); }
        }
        p("end state " + GameScreen.gameState + " level " + GameScreen.level);
    }
}
