/*
 * Checks that the main menu's item 6, chosen with the left soft key, ends the MIDlet.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Play.start();
        Play.cursorTo(6);
        // Pressed with no sync, since the ended MIDlet may never run the queued call.
        Play.display().keyPressed(Play.SOFT_LEFT);
        Play.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(App.instance) == null);
        assertNull(MIDletBridge.getMIDletContext(App.instance));
    }
}
