/*
 * Sets up the MIDlet: the constructor creates the AppContext screen, startApp shows it on the
 * display, and destroyApp shuts it down, ignoring any exception that shutdown throws.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public GameMidlet() {
        this.display = Display.getDisplay(this);
        screen = new AppContext(this);
    }

    protected void startApp() {
        this.display.setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        try {
            screen.shutdown();
        } catch (Exception ex) {
        }
    }

    private Display display;
    /**
     * Static, so every GameMidlet instance shares it, and each constructor call replaces it.
     */
    private static AppContext screen;
}
