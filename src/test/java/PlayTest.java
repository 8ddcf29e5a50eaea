/*
 * Plays a run from New Game: the laid-out world and starting vehicle, driving, digging and
 * falling, depth messages, items, the inventory and in-game menu, running out of fuel, and pausing
 * when the canvas is hidden. Each test starts a fresh game through the main menu. It then edits
 * the tile map or GameUtils fields on the event thread to set up a case, and waits on the repaint
 * timer, which moves play on by itself.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends GameTestBase {
    /**
     * MAP is the static tileMap itself, indexed [column][row], so edits here change the world the
     * game plays in.
     */
    static final int[][] MAP = GameUtils.tileMap;

    @Test
    public void newGameLaysOutTheWorldAndKeepsTheLevelsHeld() throws Exception {
        toMainMenu();
        // A level set before New Game survives it: fuel level 2 gives maxFuel 250.
        canvas.gameScreen.level3 = 2;
        GameUtils game = newGame();
        assertEquals(0, MAP[10][0]);
        assertEquals(0, MAP[10][1]);
        assertEquals(GameUtils.DIRT, MAP[10][2]);
        assertEquals(GameUtils.ROCK, MAP[0][100]);
        assertEquals(GameUtils.ROCK, MAP[29][100]);
        int rock = 0, ore = 0;
        for (int c = 1; c < 29; c++) {
            for (int r = 3; r < 600; r++) {
                rock += MAP[c][r] == GameUtils.ROCK ? 1 : 0;
                // Ore is any cell above 1 that is not ROCK; rows 0 to 2 and the two edge columns
                // are left out of the count.
                ore += MAP[c][r] > 1 && MAP[c][r] != GameUtils.ROCK ? 1 : 0;
            }
        }
        assertTrue(rock > 100 && ore > 100);
        assertEquals(game.colX[6], game.posX);
        assertEquals(162, game.posY);
        assertEquals(250, GameUtils.maxFuel);
        assertEquals(GameUtils.maxFuel, game.fuel);
        assertEquals(GameUtils.maxHull, game.hull);
        assertEquals(20, game.money);
        paint();
    }

    @Test
    public void drivingDigsSidewaysAndDownCollectingMineralsAndBurningFuel() throws Exception {
        final GameUtils game = newGame();
        placeVehicle(6, 2);
        onEventThread(() -> {
            // Mineral 5 lies under the start cell, dirt lies to the right and below that, and rock
            // lies two cells to the right.
            MAP[6][3] = 5;
            MAP[7][2] = GameUtils.DIRT;
            MAP[7][3] = GameUtils.DIRT;
            MAP[8][2] = GameUtils.ROCK;
        });
        press(RIGHT);
        waitFor("drove right", () -> game.col == 7 && !game.busy);
        tick(20);
        release(RIGHT);
        assertEquals("rock stops the drill", game.colX[7], game.posX);
        press(LEFT);
        waitFor("drove back left", () -> game.posX == game.colX[6] && !game.busy && !game.turning);
        release(LEFT);
        press(DOWN);
        waitFor("dug down", () -> game.row == 3 && !game.busy);
        release(DOWN);
        assertEquals(1, game.ore3);
        assertEquals(300, game.cargoValue);
        assertEquals(1, game.cargoCount);
        assertTrue(game.fuel < GameUtils.maxFuel);
        paint();
        press(UP);
        release(UP);
        waitFor("flew up to the surface", () -> game.row == 1);
        // Clearing rows 2 to 7 above dirt at row 8 leaves a six-row shaft to fall down.
        onEventThread(() -> {
            for (int r = 2; r < 8; r++) {
                MAP[6][r] = 0;
            }
            MAP[6][8] = GameUtils.DIRT;
        });
        key(DOWN);
        waitFor("fell down the shaft", () -> game.row == 7 && !game.busy);
        assertTrue("a long fall costs hull", game.hull < GameUtils.maxHull);
    }

    @Test
    public void depthMessagesOpenOnceScrollAndPayTheirBonus() throws Exception {
        final GameUtils game = newGame();
        // Rock under row 168 holds the vehicle there while the messages for the depths it has
        // passed open one after another: three with choice 0, then the 2000 ft one with choice 2.
        onEventThread(() -> MAP[6][169] = GameUtils.ROCK);
        placeVehicle(6, 168);
        for (int i = 0; i < 3; i++) {
            waitFor("the message of " + canvas.depthMilestones[i + 1] + " ft", () -> canvas.confirmPending);
            assertEquals(0, canvas.confirmChoice);
            key(SOFT1);
        }
        waitFor("the message of 2000 ft", () -> canvas.confirmPending);
        assertEquals(2, canvas.confirmChoice);
        paint();
        key(DOWN);
        // DOWN scrolls the message by 8; the second UP finds it already at 0 and leaves it there.
        assertEquals(-8, game.confirmScroll);
        key(UP, UP);
        assertEquals(0, game.confirmScroll);
        int money = game.newMoney;
        key(SELECT);
        assertEquals(money + 5000, game.newMoney);
        tick(10);
        assertFalse("each message opens once", canvas.confirmPending);
        waitFor("the money counts up", () -> game.money == game.newMoney);
    }

    @Test
    public void itemsRefillBlastAndTeleportThenClearTheirFlags() throws Exception {
        final GameUtils game = newGame();
        placeVehicle(10, 5);
        onEventThread(() -> {
            // Gives one of each item and sets fuel and hull to 1; after * and #, fuel is 26 and
            // the hull is full.
            java.util.Arrays.fill(game.items, 1);
            game.fuel = 1;
            game.hull = 1;
            MAP[10][6] = MAP[11][5] = MAP[12][5] = GameUtils.DIRT;
        });
        key('*', '#');
        assertEquals(26, game.fuel);
        assertEquals(GameUtils.maxHull, game.hull);
        waitFor("key 1 waits ten ticks after a blast", () -> canvas.ticksSinceBlast > 10);
        key('1');
        assertEquals(1, canvas.dynamiteInUse);
        waitFor("the dynamite goes off", () -> canvas.dynamiteInUse == 0 && !canvas.inputLocked);
        assertEquals(0, MAP[10][6]);
        assertEquals(0, MAP[11][5]);
        // A blast at (10, 5) clears the cells below it and to its right, but not (12, 5), two
        // columns away.
        assertEquals("one tile round", GameUtils.DIRT, MAP[12][5]);
        // Key 7 lifts the vehicle to row 1 in its own column and uses up the item in slot 4.
        key('7');
        assertTrue(canvas.teleporting);
        waitFor("back on the surface", () -> !canvas.teleporting && !canvas.fadingOut);
        assertEquals(1, game.row);
        assertEquals(10, game.col);
        assertEquals(0, canvas.jumpInUse);
        assertEquals(0, game.items[4]);
    }

    @Test
    public void inventoryOpensWithSoftOneAndCloses() throws Exception {
        GameUtils game = newGame();
        key(SOFT1);
        assertTrue(game.inventoryOpen);
        assertFalse(game.showMenu);
        paint();
        key(SELECT);
        assertFalse(game.inventoryOpen);
        assertTrue(game.showMenu);
    }

    @Test
    public void inGameMenuResumesHelpsSetsSoundAndLeavesForTheMainMenu() throws Exception {
        newGame();
        key(SOFT2);
        assertTrue(canvas.menuScreen.menuVisible);
        paint();
        key(SELECT);
        assertFalse(canvas.menuScreen.menuVisible);
        // SOFT2 reopens the menu and two DOWNs reach the sound entry, where RIGHT raises the level
        // from 1 to 2.
        key(SOFT2, DOWN, DOWN);
        GameCanvas.soundVolume = 1;
        canvas.midlet.isSoundPlaying = true;
        key(RIGHT);
        assertEquals(2, GameCanvas.soundVolume);
        key(DOWN, SELECT);
        assertEquals(3, canvas.screenState);
        key(SOFT2);
        assertEquals(7, canvas.screenState);
        // Four DOWNs reach the exit entry, whose first prompt has inGameSession false; after SOFT2
        // backs out, DOWN and SELECT give the prompt with inGameSession true, which SOFT1
        // confirms.
        key(SOFT2, DOWN, DOWN, DOWN, DOWN, SELECT);
        assertTrue(canvas.menuScreen.exitPending);
        assertFalse("Confirm Exit?", canvas.menuScreen.inGameSession);
        key(SOFT2);
        assertTrue(canvas.menuScreen.menuVisible);
        key(DOWN, SELECT);
        assertTrue("Exit Current Game?", canvas.menuScreen.inGameSession);
        paint();
        key(SOFT1);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void runEndsWithoutFuelAndRecordsItsScore() throws Exception {
        final GameUtils game = newGame();
        onEventThread(() -> {
            // endTime becomes the score recorded on the high-score screen.
            game.endTime = 123;
            game.fuel = 0;
        });
        waitFor("the run ends", () -> game.gameOver);
        assertFalse(game.canContinue);
        paint();
        key(SOFT1);
        assertEquals(8, canvas.screenState);
        assertEquals(123, canvas.savedScores[0]);
        java.util.Calendar now = java.util.Calendar.getInstance();
        assertEquals(now.get(java.util.Calendar.DATE) + "/" + (now.get(java.util.Calendar.MONTH) + 1) + "/"
                + now.get(java.util.Calendar.YEAR), canvas.savedNames[0]);
    }

    @Test
    public void hiddenCanvasPausesPlayUntilFiveIsPressed() throws Exception {
        final GameUtils game = newGame();
        onEventThread(() -> canvas.hideNotify());
        assertTrue(canvas.pausedOverlay);
        assertFalse(game.running);
        paint();
        // While play is paused, SOFT2 opens no menu; only SELECT clears the overlay and restarts
        // play.
        key(SOFT2);
        assertFalse("keys wait for 5", canvas.menuScreen.menuVisible);
        key(SELECT);
        assertFalse(canvas.pausedOverlay);
        assertTrue(game.running);
    }
}
