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
    static GameMidlet midlet;

    @BeforeClass
    public static void startEmulator() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "--rms", "memory", "GameMidlet"});
        canvas = GameMidlet.canvas;
        midlet = GameMidlet.instance;
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        screen = Image.createImage(240, 320);
    }

    /**
     * Runs the job on the emulator's event thread, after the keys and paints queued before it,
     * and waits for it, five seconds at most; what it throws is thrown here.
     */
    static void onEventThread(final Runnable job) throws InterruptedException {
        final Throwable[] failure = {null};
        final boolean[] done = {false};
        Display.getDisplay(midlet).callSerially(new Runnable() {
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
            // A MIDlet that has been destroyed runs nothing more, so the wait is bounded
            for (int i = 0; i < 50 && !done[0]; i++) {
                done.wait(100);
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

    static final Runnable NOTHING = () -> { };

    static void key(int... keys) throws InterruptedException {
        for (int k : keys) {
            press(k);
            release(k);
        }
    }

    // Paints one frame into the screen image, in turn with the emulator's own paints
    static void paint() throws InterruptedException {
        onEventThread(() -> canvas.paint(screen.getGraphics()));
    }

    // The game runs on its own: the repaint timer paints, and so ticks, every 40 ms
    static void tick(int frames) throws InterruptedException {
        Thread.sleep(42L * frames);
    }

    // Waits until the condition holds, failing after twenty seconds
    static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            tick(1);
        }
        org.junit.Assert.assertTrue(what, condition.getAsBoolean());
    }

    static void tickUntilState(final int state) throws InterruptedException {
        waitFor("state " + state, () -> canvas.screenState == state);
    }

    // Puts the canvas in a state, as the keys that lead there would
    static void setState(final int state) throws InterruptedException {
        onEventThread(() -> canvas.screenState = (byte) state);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    // To the main menu, on its first entry: from the start with the sound off, else directly
    static void toMainMenu() throws InterruptedException {
        if (canvas.screenState < 1 || canvas.screenState == 20) {
            tickUntilState(0);
            key(SOFT2, SELECT);
        }
        // A fade or popup runs to its end in play before any key acts again
        waitFor("the fade ends", () -> !canvas.fadingOut && !canvas.teleporting);
        onEventThread(() -> {
            canvas.screenState = 2;
            canvas.menuSelection = 0;
            canvas.menuScreen.menuVisible = canvas.menuScreen.exitPending = false;
        });
    }

    // New Game from the main menu, through the opening message and the note on saving
    static GameUtils newGame() throws InterruptedException {
        toMainMenu();
        key(SELECT);
        org.junit.Assert.assertEquals("overlay " + canvas.pausedOverlay + " fade " + canvas.fadingOut + " popup " + canvas.teleporting + " nosave " + canvas.noSavedGame, 7, canvas.screenState);
        waitFor("the opening message", () -> canvas.confirmPending);
        key(SELECT);
        org.junit.Assert.assertTrue(canvas.secondConfirm);
        paint();
        key(SELECT);
        org.junit.Assert.assertFalse(canvas.secondConfirm);
        waitFor("play starts", () -> !canvas.gameScreen.blocked);
        return canvas.gameScreen;
    }

    // Puts the vehicle at rest in a cell, as if it had driven there
    static void placeVehicle(final int col, final int row) throws InterruptedException {
        onEventThread(() -> {
            GameUtils game = canvas.gameScreen;
            game.col = col;
            game.row = row;
            game.posX = game.colX[col];
            game.posY = 186 + GameUtils.limits[row];
            GameUtils.tileMap[col][row] = GameUtils.EMPTY;
        });
    }
}
