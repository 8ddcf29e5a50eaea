/*
 * Plays the five buildings: each opens when the vehicle drives into it and closes with a fade that
 * moves the vehicle one column past it. The tests buy fuel, sell ore, buy upgrade levels and
 * items, save to both slots and continue from them. They also continue after the cached save state
 * is cleared, and save while the record store cannot be opened.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class ShopTest extends GameTestBase {
    // Drives right onto the building and waits for its screen
    static GameUtils enter(final GameUtils game, int building) throws InterruptedException {
        // Waits out any fade first, because keys act only after it ends, then stands the vehicle
        // one column left of the building on row 1 and holds RIGHT until the shop opens.
        waitFor("the fade ends", () -> !canvas.fadingOut);
        placeVehicle(GameUtils.buildingCols[building] - 1, 1);
        waitFor("the vehicle stands", () -> !game.busy);
        press(RIGHT);
        waitFor("the building opens", () -> game.shopOpen);
        release(RIGHT);
        assertEquals(building, game.building);
        waitFor("the fade ends", () -> !canvas.fadingOut);
        paint();
        return game;
    }

    static void setMoney(final GameUtils game, final int money) throws InterruptedException {
        // Both are set so that money has nothing to count up or down toward.
        onEventThread(() -> game.money = game.newMoney = money);
    }

    @Test
    public void eachBuildingOpensItsScreenAndBackStepsOffWithAFade() throws Exception {
        final GameUtils game = newGame();
        for (int building = 0; building < 5; building++) {
            enter(game, building);
            key(SOFT2);
            assertFalse(game.shopOpen);
            assertTrue(canvas.fadingOut);
            final int beyond = GameUtils.buildingCols[building] + 1;
            waitFor("stepped off", () -> game.posX == game.colX[beyond] && !game.busy);
        }
    }

    @Test
    public void fuelStationSellsFuelSavesSlotTwoAndRefusesWithoutMoney() throws Exception {
        final GameUtils game = newGame();
        onEventThread(() -> game.fuel = 50);
        setMoney(game, 20);
        enter(game, 0);
        // One SELECT buys 5 fuel for 5, taking fuel from 50 to 55 and money from 20 to 15, and
        // saves slot 2, whose text holds %1- past its start.
        key(SELECT);
        assertEquals(55, game.fuel);
        assertEquals(15, game.money);
        assertEquals(1, canvas.slot2Saved);
        assertTrue(GameSaveStore.savedData.indexOf("%1-") > 0);
        key(SELECT);
        assertFalse(game.shopOpen);
        setMoney(game, 2);
        enter(game, 0);
        // With only 2 left the sale is refused with a popup; SELECT dismisses it and the station
        // stays open.
        key(SELECT);
        assertTrue(canvas.noFunds);
        assertEquals(55, game.fuel);
        paint();
        key(SELECT);
        assertFalse(canvas.noFunds);
        assertTrue(game.shopOpen);
    }

    @Test
    public void oreExchangePaysForTheCargoAndEmptiesIt() throws Exception {
        final GameUtils game = newGame();
        setMoney(game, 20);
        onEventThread(() -> {
            game.ore3 = 2;
            game.cargoValue = 500;
            game.cargoCount = 2;
        });
        enter(game, 1);
        key(SELECT);
        // Selling adds the cargo value to the money, 20 + 500 = 520, and empties ore and cargo;
        // money then counts up to that total.
        assertEquals(520, game.newMoney);
        assertEquals(0, game.ore3 + game.cargoValue + game.cargoCount);
        key(SELECT);
        waitFor("the money counts up", () -> game.money == 520);
    }

    @Test
    public void upgradeShopSellsLevelsThatChangeTheVehicle() throws Exception {
        final GameUtils game = newGame();
        setMoney(game, 10000);
        enter(game, 2);
        // SELECT opens the grid; three DOWNs and a RIGHT buy level 2 of group 3 for 1200, taking
        // money from 10000 to 8800 and setting maxFuel to 250.
        key(SELECT);
        assertTrue(game.gridReady);
        key(DOWN, DOWN, DOWN, RIGHT);
        paint();
        key(SELECT);
        assertEquals(2, game.level3);
        assertEquals(250, GameUtils.maxFuel);
        assertEquals(8800, game.money);
        key(SELECT);
        assertTrue("already owned", canvas.maxedOut);
        key(SELECT, LEFT, SELECT);
        assertTrue("a lower level is owned too", canvas.maxedOut);
        assertEquals(2, game.level3);
        assertEquals(8800, game.money);
        // Two UPs from group 3 reach group 1, where level 1 brings maxHull to 17; three RIGHTs
        // then reach level 4, which the money left cannot pay for.
        key(SELECT, UP, UP, SELECT);
        assertEquals(1, game.level1);
        assertEquals(17, GameUtils.maxHull);
        key(RIGHT, RIGHT, RIGHT, SELECT);
        assertTrue(canvas.noFunds);
        assertEquals(1, game.level1);
        // Two more UPs wrap from group 1 past 0 to group 6, where SELECT closes the shop.
        key(SELECT, UP, UP);
        assertEquals(6, game.upgradeGroup);
        key(SELECT);
        assertFalse(game.shopOpen);
    }

    @Test
    public void itemShopSellsItemsAndRepairsTheHull() throws Exception {
        final GameUtils game = newGame();
        setMoney(game, 5000);
        onEventThread(() -> game.hull = 5);
        enter(game, 3);
        // Entry 2 costs 300, leaving 4700; entry 6 repairs the hull from 5 to 8 for 50.
        key(DOWN, DOWN, SELECT);
        assertEquals(1, game.items[2]);
        assertEquals(4700, game.money);
        assertTrue("the shop stays open", game.shopOpen);
        key(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals(8, game.hull);
        assertEquals(4650, game.money);
        key(SELECT);
        assertFalse(game.shopOpen);
    }

    @Test
    public void saveStationSavesSlotOneAndContinueRestoresItAfterARestart() throws Exception {
        final GameUtils game = newGame();
        canvas.slot2Saved = 0; // no fuel station save in this store
        setMoney(game, 777);
        onEventThread(() -> {
            game.items[0] = 2;
            game.level1 = 3;
            game.ore0 = 4;
            game.fuel = 60;
        });
        enter(game, 4);
        key(SOFT1);
        assertEquals(1, canvas.slot1Saved);
        assertTrue(GameSaveStore.savedData.startsWith("0#777!"));
        key(SOFT2);
        assertFalse(game.shopOpen);
        newGame();
        assertEquals(20, game.money);
        // Clearing the cached store fields and the slot 1 flag makes Continue reload from the
        // record store, as after a restart; the second New Game has already set money back to 20.
        GameSaveStore.initialized = false;
        GameSaveStore.savedData = null;
        GameSaveStore.store = null;
        canvas.slot1Saved = 0;
        toMainMenu();
        key(DOWN, DOWN, SELECT);
        assertEquals(7, canvas.screenState);
        assertEquals(777, game.money);
        assertEquals(2, game.items[0]);
        assertEquals(3, game.level1);
        assertEquals(4, game.ore0);
        assertEquals(60, game.fuel);
        assertEquals(50, GameUtils.maxHull);
    }

    @Test
    public void saveStationPlaysOnWhenTheStoreCannotBeOpened() throws Exception {
        final GameUtils game = newGame();
        enter(game, 4);
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager storage = emulator.getRecordStoreManager();
        // Every open now fails, and with the cached store cleared the save has to try one, yet the
        // station must still close; finally puts back the real manager for the later tests in this
        // JVM.
        emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
            public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                throw new RecordStoreNotFoundException("storage unavailable");
            }
        });
        try {
            GameSaveStore.store = null;
            key(SOFT1, SOFT2);
            assertFalse("the game goes on and leaves the station", game.shopOpen);
        } finally {
            emulator.setRecordStoreManager(storage);
        }
    }

    @Test
    public void continuePrefersTheFuelStationSaveOfSlotTwo() throws Exception {
        final GameUtils game = newGame();
        setMoney(game, 20);
        onEventThread(() -> game.fuel = 50);
        enter(game, 0);
        // The fuel purchase saves slot 2 with money 15 and fuel 55; the later save at money 9
        // fills slot 1, yet Continue restores the slot 2 values.
        key(SELECT, SELECT);
        setMoney(game, 9);
        enter(game, 4);
        key(SOFT1, SOFT2);
        assertEquals(1, canvas.slot2Saved);
        assertEquals(1, canvas.slot1Saved);
        toMainMenu();
        key(DOWN, DOWN, SELECT);
        assertEquals(7, canvas.screenState);
        assertEquals(15, game.money);
        assertEquals(55, game.fuel);
    }

    @Test
    public void continueWithNoSaveShowsThePopupThatFiveDismisses() throws Exception {
        toMainMenu();
        // Continue reads this text as slot1Money 20 but still treats it as no saved game and stays
        // on the main menu.
        GameSaveStore.saveData("0#20!0@0$0^0&0*0/0|0[0]0:0;0<0>0+0#0!0@0$0^0&0*0/0|0[0]0:0;0(0)0%0-0A0B0");
        key(DOWN, DOWN, SELECT);
        assertTrue(canvas.noSavedGame);
        assertEquals(20, canvas.gameScreen.slot1Money);
        assertEquals(2, canvas.screenState);
        paint();
        key(SELECT);
        assertFalse(canvas.noSavedGame);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void runEndingWithASaveOffersToContinueFromIt() throws Exception {
        final GameUtils game = newGame();
        canvas.slot2Saved = 0; // no fuel station save in this store
        setMoney(game, 300);
        enter(game, 4);
        key(SOFT1, SOFT2);
        // Hull 0 ends the run, and with slot 1 saved it can continue; SOFT1 asks to leave for the
        // main menu, SOFT2 declines, and a second SOFT2 continues from the save with money 300 and
        // a full hull.
        onEventThread(() -> game.hull = 0);
        waitFor("the run ends", () -> game.gameOver);
        assertTrue(game.canContinue);
        paint();
        key(SOFT1);
        assertTrue("leave for the main menu?", canvas.menuScreen.exitPending);
        key(SOFT2);
        assertFalse(canvas.menuScreen.exitPending);
        key(SOFT2);
        assertEquals(7, canvas.screenState);
        assertFalse(game.gameOver);
        assertEquals(300, game.money);
        assertEquals(GameUtils.maxHull, game.hull);
    }
}
