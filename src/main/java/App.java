import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: it puts the game's one screen on the display. */
public final class App extends MIDlet {

    public static App instance;

    protected void startApp() {
        // startApp runs again on every resume after a pause; the guard keeps the first instance
        // and its one GameScreen.
        if (instance == null) {
            instance = this;
            Display.getDisplay(this).setCurrent(new GameScreen());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        instance.notifyDestroyed();
    }
}
