import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the display, the canvas, the repaint timer and the high score table, and exposes itself and
 * the canvas through static fields for the rest of the game.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static GameCanvas canvas;
    private Timer timer;
    private static Display display;
    public HighScores highScores;
    public boolean isSoundPlaying = false;

    public GameMidlet() {
        instance = this;
        // Get the Display for this MIDlet and create an instance of GameCanvas
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this);

        try {
            highScores = HighScores.getInstance(this);
        } catch(Exception e) {
            System.out.println("RMS ERROR "+e);
        }

        // Start the repaint task for GameCanvas
        timer = new Timer();
        // The first repaint runs at once and later ones are scheduled every 40 ms, about 25 per
        // second.
        timer.schedule(new RepaintTask(canvas), 0, 40);

        // Display the GameCanvas for this MIDlet
        showScreen(canvas);
    }
    
    public final void startApp() {
    }
    
    public final void pauseApp() {
    }
    
    public final void destroyApp(boolean unconditional) {
        // A level of 0 is not written, so Yes at the next start's sound prompt still turns the
        // sound on, at the last level written.
        if (GameCanvas.soundVolume > 0)
            SettingsStore.saveSettings(GameCanvas.soundVolume+"");
    }
    
    public static void quitApp() {
            // dereference the MIDlet, the garbage collector will 
            // automatically remove everything else
            instance.destroyApp(true);
            instance.notifyDestroyed();
            // Calling quitApp a second time would throw, because instance is null from here on.
            instance = null;
    }

    private static void showScreen(Displayable display) {
        GameMidlet.display.setCurrent(display);
        
    }
}
