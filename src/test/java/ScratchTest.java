import org.junit.Test;

public class ScratchTest {
    static String st() { return " x=" + Play.x() + " y=" + Play.y() + " mode=" + GameScreen.playerMode + " fuel=" + GameScreen.fuel + " w=" + GameScreen.selectedWeapon + " ammo=" + java.util.Arrays.toString(GameScreen.ammo) + " left=" + GameScreen.enemiesLeft + " lvl=" + GameScreen.level + " gs=" + GameScreen.gameState + " ps=" + GameScreen.pendingState + " ns=" + GameScreen.nextScreen + " paused=" + GameScreen.paused + " tick=" + Play.value("animTick") + " types=" + java.util.Arrays.toString((byte[]) Play.get("enemyType")) + " xs=" + java.util.Arrays.toString((short[]) Play.get("enemyX")); }
    @Test public void t() throws Exception {
        Play.start();
        Thread w = new Thread(() -> { while (true) { try { Thread.sleep(2000); } catch (Exception e) {} System.out.println("W " + st()); } });
        w.setDaemon(true); w.start();
        Play.newGame();
        for (String k : new String[] {"0","4","6","3","0","0","4","6","3","0","0","2","7","6","7","0"}) { Play.tap(k.charAt(0)); System.out.println("key " + k + st()); }
        Play.type(WorldTest.INFINITE_FUEL);
        WorldTest.skipTo(4);
        try { WorldTest.playTurretLevel(); } catch (Throwable e) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> en : Thread.getAllStackTraces().entrySet()) { System.out.println("T " + en.getKey().getName()); for (StackTraceElement el : en.getValue()) System.out.println("   " + el); }
            throw e;
        }
    }
}
