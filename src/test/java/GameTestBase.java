import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator's Headless host, once for each test class (each runs in a
 * JVM of its own), and plays the phone: keys go through the display to the canvas on the
 * emulator's event thread, and the screen is painted into an image the way the phone paints it.
 */
public abstract class GameTestBase {
    static final int SOFT1 = -6, SOFT2 = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static GameCanvas canvas;
    static DisplayAccess display;
    static Image screen;

    @BeforeClass
    public static void startEmulator() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "--rms", "memory", "GameMidlet"});
        canvas = GameMidlet.canvas;
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        screen = Image.createImage(240, 320);
    }

    /**
     * Runs the job on the emulator's event thread, after the keys and paints queued before it,
     * and waits for it; what it throws is thrown here.
     */
    static void onEventThread(final Runnable job) throws InterruptedException {
        final Throwable[] failure = {null};
        final boolean[] done = {false};
        Display.getDisplay(GameMidlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                done.wait(1000);
            }
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static void press(int key) throws InterruptedException {
        display.keyPressed(key);
        onEventThread(NOTHING);
    }

    static void release(int key) throws InterruptedException {
        display.keyReleased(key);
        onEventThread(NOTHING);
    }

    static final Runnable NOTHING = new Runnable() {
        public void run() {
        }
    };

    static void key(int... keys) throws InterruptedException {
        for (int k : keys) {
            press(k);
            release(k);
        }
    }

    // Paints one frame into the screen image, in turn with the emulator's own paints
    static void paint() throws InterruptedException {
        onEventThread(new Runnable() {
            public void run() {
                canvas.paint(screen.getGraphics());
            }
        });
    }

    // The game runs on its own: the repaint timer paints, and so ticks, every 40 ms
    static void tick(int frames) throws InterruptedException {
        Thread.sleep(42L * frames);
    }

    // Waits until the canvas is in the given state, failing after ten seconds
    static void tickUntilState(int state) throws InterruptedException {
        for (int i = 0; i < 250 && canvas.screenState != state; i++) {
            tick(1);
        }
        org.junit.Assert.assertEquals(state, canvas.screenState);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    // From the start to the main menu, with the sound off
    static void toMainMenu() throws InterruptedException {
        tickUntilState(0);
        key(SOFT2);
        key(SELECT);
        tick(1);
        org.junit.Assert.assertEquals(2, canvas.screenState);
    }
}
