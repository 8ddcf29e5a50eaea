import java.util.TimerTask;

/**
 * The <code>RepaintTask</code> class is used to schedule a task that will repaint the GameCanvas.
 */
public final class RepaintTask extends TimerTask {
    // The GameCanvas
    private GameCanvas canvas;

    /**
     * Create a new <code>RepaintTask</code> with a GameCanvas to repaint.
     *
     * @param canvas the GameCanvas to repaint
     */
    public RepaintTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The run method is called by the <code>Timer</code> and it repaints the GameCanvas.
     */
    public final void run() {
        canvas.repaint();
    }
}
