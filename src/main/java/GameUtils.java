import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play itself: the tile world, the vehicle that digs through it, its fuel, hull, cargo and
 * money, the surface buildings, the items, the depth messages, the save string and the drawing of
 * all of these. GameCanvas reads and writes these fields from its key handling and calls update
 * once per 40 ms tick while screenState is 7.
 */
public final class GameUtils {
    // Text and the images drawn by GameCanvas and GameScreens
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Image fontImage, spFontImage, numbersImage;
    private static final Random random = new Random();

    /**
     * The world is 30 columns of 24 pixels. Columns 0 and 29 are rock walls, so posX > 24 is the
     * left stop and colX[28] the right one. Row r has its top at 186 + limits[r]: rows 0 and 1
     * are the sky and the surface the vehicle drives on, the ground starts at row 2 and posY may
     * not go down past limits[648].
     */
    public static final int COLUMNS = 30, ROWS = 649, TILE = 24;
    public static int[][] tileMap = new int[COLUMNS][ROWS];
    public static int[] limits = new int[ROWS];
    public int[] colX = new int[COLUMNS];
    // Tile values: 0 dug or air, 1 dirt, 7 rock that cannot be dug, the others are minerals
    public static final int EMPTY = 0, DIRT = 1, ROCK = 7;

    // Fuel tank and hull sizes, set by applyLevel
    public static int maxFuel, maxHull;

    /**
     * Six upgrade groups of four levels; level n of a group costs upgradeCosts[group][n]. Level
     * 0 is the vehicle as it comes.
     */
    public static String[] groupNames = {"Drill", "Hull", "Engine", "Fuel Tank", "Economizer", "Cargo Bay"};
    public static String[][] upgradeCosts = {
            {"0", "500", "1500", "5000", "15000"},
            {"0", "750", "2000", "5000", "20000"},
            {"0", "500", "1500", "5000", "15000"},
            {"0", "400", "1200", "4000", "10000"},
            {"0", "300", "1000", "3000", "9000"},
            {"0", "750", "2000", "5000", "15000"}};
    private static final int[] drillTicks = {10, 8, 6, 4, 2};
    private static final int[] hullSizes = {10, 17, 30, 50, 75};
    private static final int[] engineSpeeds = {3, 4, 6, 8, 12};
    private static final int[] tankSizes = {100, 150, 250, 400, 600};
    private static final int[] burnTicks = {20, 28, 36, 44, 52};
    private static final int[] cargoSizes = {6, 10, 15, 25, 40};

    // The items of keys *, #, 1, 3, 7 and 9, then the hull repairs of shop options 6 to 10
    public static String[] itemCosts = {"200", "700", "300", "600", "400", "1200"};
    public static String[] itemNames = {"Fuel Can (*)", "Repair Kit (#)", "Dynamite (1)", "Big Blast (3)",
            "Surface Jump (7)", "Home Beacon (9)", "Repair 3 $50", "Repair 6 $100", "Repair 13 $200",
            "Repair 33 $500", "Full Repair"};
    public static String[] fuelOptions = {"5 L   $5", "10 L  $10", "25 L  $25", "50 L  $50", "Fill up"};
    public static String[] oreNames = {"Ironium", "Bronzium", "Silver", "Gold", "Platinum", "Cobalt",
            "Jade", "Sapphire", "Opal", "Star Crystal"};
    public static int[] oreValues = {25, 50, 120, 300, 600, 900, 1500, 3000, 6000, 15000};
    // Surface buildings by index: fuel, minerals, upgrades, items and repair, save station
    public static int[] buildingCols = {3, 9, 14, 19, 24};
    public static String[] buildingNames = {"Fuel Station", "Ore Exchange", "Upgrade Shop",
            "Item Shop", "Save Station"};
    private static final int START_COL = 6;

    /**
     * The comm dialog that passing each depth in GameCanvas.depthMilestones opens once: its text,
     * the face shown beside it and the choice that closing it makes (1 shows the note on saving,
     * 2 and 3 pay a bonus).
     */
    private static final String[] messages = {
            "Welcome to the dig site! Your pod digs with the arrow keys and flies with Up. Sell "
                    + "minerals at the exchange, buy fuel before the tank runs dry and mind your hull.",
            "500 ft down. The soil only gets harder from here, so keep an eye on your hull.",
            "1000 ft! Better drills and engines are waiting for you at the Upgrade Shop.",
            "1700 ft. Our sensors read hot gas pockets below. Watch your fuel gauge.",
            "2000 ft! The company sends you a bonus of $5000 for your good work.",
            "2500 ft. Rock gets common now. Dynamite clears a way through it.",
            "3000 ft. Few pilots have come this deep. Your cargo bay fills quickly here.",
            "3500 ft. The rarest minerals lie further down. Keep going!",
            "4000 ft! An outstanding dig. Here is a bonus of $10000.",
            "4500 ft. The heat is rising. Make sure you can still get back up.",
            "6000 ft. You are nearly at the bottom of our charts.",
            "6500 ft. This is the deepest point we know of. Well done, pilot!"};
    private static final int[] messageFaces = {0, 1, 0, 2, 0, 1, 2, 1, 0, 2, 1, 0};
    private static final int[] messageChoices = {1, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0};

    public GameCanvas owner;

    // Images that GameScreens.loadAssets fills
    public Image[] tileImages = new Image[13];
    public Image[] tileBImages = new Image[2];
    public Image[] storeImages = new Image[4];
    public Image[] stationImages = new Image[2];
    public Image[] playerImages = new Image[6];
    public Image[] btImages = new Image[1];
    public Image[] hbtImages = new Image[1];
    public Image[] saveImages = new Image[2];
    public Image upgradesImage, winscreenImage, planeImage, commboxImage, commfacesImage, podfireImage,
            gameOverImage, sndIndicatorImage, inventoryImage, inventoryItemsImage, inventoryOverlayImage,
            spritesImage, toolsImage, messageBoxImage, alertBoxImage, fuelContImage, hullContImage,
            fuelFillImage, hullFillImage, fuelSurfaceImage, hullSurfaceImage, grassImage, fuelIndicatorImage,
            hullIndicatorImage, sunImage, moonImage, arrowImage;
    public int continueButton = 0;

    // The vehicle: its cell (col, row), its pixel position and its moves
    public int col, row, posX, posY;
    public boolean busy, blocked, pendingTurn, turning, facingLeft, waiting, firstRun, hovering, grounded,
            digging, atBottom, landed, blasting;
    public int turnFrame, turnFrameCount, turnStartFrame, stepCount, fallTimer, jumpCount;
    private int digTimer, burnTimer, blastTimer, ticks;

    // Fuel, hull, money, upgrades, items and cargo
    public int fuel, hull;
    public int money, newMoney, moneyDelta;
    public int level0, level1, level2, level3, level4, level5;
    public int[] items = new int[6];
    // Ore counts 0 to 9, then the value of the cargo and the number of pieces in it
    public int ore0, ore1, ore2, ore3, ore4, ore5, ore6, ore7, ore8, ore9, cargoValue, cargoCount;
    private int digSpeed, moveSpeed, burnInterval, cargoSize;

    // The score of the run is its play time in seconds, kept in endTime
    public long timeSpent, savedMoney;
    public int startTime, endTime, displayTime, displayScore, loadedTime;

    // Screens and flags of play
    public boolean gameOver, canContinue, shopOpen, inventoryOpen, showMenu, running, showNotice, redraw, saved,
            gridReady, newGame, loaded, noSavedGame, hullRepaired, fuelRefilled;
    public int building, menuCursor, upgradeGroup, groupCursor, upgradeItem, menuIndex, loadMode;
    public int noticeTimer, cursorX, cursorY, lastCursorX, lastCursorY;
    private String noticeText = "", endReason = "";
    public String[] dialogContent;
    public int confirmScroll;

    // The two save slots that GameCanvas.copyGameState fills and load reads
    public long slot1Time, slot1Money, slot2Time, slot2Money;
    public int slot1Level0, slot1Level1, slot1Level2, slot1Level3, slot1Level4, slot1Level5;
    public int slot2Level0, slot2Level1, slot2Level2, slot2Level3, slot2Level4, slot2Level5;
    public int[] slot1Items = new int[6];
    public int[] slot2Items = new int[6];
    public int slot1Fuel, slot1Hull, slot2Fuel, slot2Hull;
    public int slot1Ore0, slot1Ore1, slot1Ore2, slot1Ore3, slot1Ore4, slot1Ore5, slot1Ore6, slot1Ore7, slot1Ore8,
            slot1Ore9, slot1CargoValue, slot1CargoCount;
    public int slot2Ore0, slot2Ore1, slot2Ore2, slot2Ore3, slot2Ore4, slot2Ore5, slot2Ore6, slot2Ore7, slot2Ore8,
            slot2Ore9, slot2CargoValue, slot2CargoCount;

    public GameUtils(GameCanvas canvas) {
        owner = canvas;
        for (int i = 0; i < COLUMNS; i++) {
            colX[i] = i * TILE;
        }
        for (int i = 0; i < ROWS; i++) {
            limits[i] = (i - 2) * TILE;
        }
    }

    /**
     * Draws s in the small system font, in colour (0 for the game's green), so that text stays
     * readable over any art.
     */
    public static void drawText(Graphics g, String s, int x, int y, int colour, int anchor) {
        g.setFont(font);
        g.setColor(colour == 0 ? 0x32DF2C : colour);
        g.drawString(s, x, y, anchor);
    }

    // A random whole number from lo to hi, both included
    public static int randomInt(int lo, int hi) {
        return lo + Math.abs(random.nextInt() % (hi - lo + 1));
    }

    public void drawSprite(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y,
            int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }

    public void drawButton(Graphics g, int button, boolean highlighted) {
        g.drawImage(highlighted ? hbtImages[button] : btImages[button], 85, 248, Graphics.HCENTER | Graphics.TOP);
    }

    private static int rowY(int r) {
        return 186 + limits[r];
    }

    // Depth in feet below the surface
    private int depth() {
        return posY > rowY(1) ? (posY - rowY(1)) / 2 : 0;
    }

    private int level(int group) {
        switch (group) {
            case 0: return level0;
            case 1: return level1;
            case 2: return level2;
            case 3: return level3;
            case 4: return level4;
            default: return level5;
        }
    }

    /**
     * Makes the vehicle match the level now held in the group: a faster drill, a larger hull, a
     * faster engine, a larger fuel tank, an economizer that burns fuel more slowly or a larger cargo
     * bay.
     */
    public void applyLevel(int group) {
        int l = Math.max(0, Math.min(4, level(group)));
        switch (group) {
            case 0: digSpeed = drillTicks[l]; break;
            case 1:
                maxHull = hullSizes[l];
                hull = Math.min(hull, maxHull);
                break;
            case 2: moveSpeed = engineSpeeds[l]; break;
            case 3:
                maxFuel = tankSizes[l];
                fuel = Math.min(fuel, maxFuel);
                break;
            case 4: burnInterval = burnTicks[l]; break;
            case 5: cargoSize = cargoSizes[l]; break;
        }
    }

    /**
     * Starts play. With loadMode 0 it is a new game: $20, a full tank and hull and an empty
     * cargo; the upgrade levels already held stay. With loadMode 1 the live state that was
     * restored from a save is played on, with the money saved in savedMoney. Either way a new
     * world is laid out and the vehicle stands on the surface.
     */
    public void reset() {
        for (int g = 0; g < 6; g++) {
            applyLevel(g);
        }
        if (loadMode == 0) {
            money = newMoney = 20;
            fuel = maxFuel;
            hull = maxHull;
            for (int i = 0; i < 6; i++) {
                items[i] = 0;
            }
            refresh();
            startTime = endTime = displayTime = 0;
            timeSpent = savedMoney = 0;
        } else {
            money = newMoney = (int) savedMoney;
            startTime = endTime = displayTime = (int) timeSpent;
        }
        buildWorld();
        col = START_COL;
        row = 1;
        posX = colX[col];
        posY = rowY(row);
        busy = blocked = pendingTurn = turning = hovering = grounded = digging = atBottom = blasting = false;
        gameOver = canContinue = shopOpen = inventoryOpen = showNotice = hullRepaired = fuelRefilled = false;
        facingLeft = false;
        landed = true;
        digTimer = burnTimer = blastTimer = jumpCount = fallTimer = moneyDelta = ticks = 0;
        dialogContent = null;
        running = true;
        owner.moveDirection = 1;
        owner.confirmPending = owner.secondConfirm = false;
        owner.fadingOut = owner.teleporting = owner.inputLocked = false;
        owner.purchaseAttempted = owner.noFunds = owner.maxedOut = false;
        owner.jumpInUse = owner.beaconInUse = owner.blastInUse = owner.dynamiteInUse = 0;
        owner.ticksSinceBlast = 0;
        clear();
    }

    /**
     * Leaves play: the moves asked for by keys that are held are dropped and the notice is
     * hidden.
     */
    public void clear() {
        owner.upHeld = owner.pendingDownMove = owner.pendingRightMove = owner.pendingLeftMove = 0;
        owner.downReleased = 1;
        showNotice = false;
    }

    // Empties the cargo once it is sold
    public void refresh() {
        ore0 = ore1 = ore2 = ore3 = ore4 = ore5 = ore6 = ore7 = ore8 = ore9 = cargoValue = cargoCount = 0;
    }

    /**
     * Lays out the world: air above the surface, dirt from row 2, rock walls at both sides and
     * at the bottom, and below row 2 caves, rock and minerals, the richer ones found only deeper
     * and less often than the ones above them.
     */
    private void buildWorld() {
        for (int c = 0; c < COLUMNS; c++) {
            for (int r = 0; r < ROWS; r++) {
                int t = r < 2 ? EMPTY : DIRT;
                if (c == 0 || c == COLUMNS - 1 || r == ROWS - 1) {
                    t = ROCK;
                } else if (r > 2) {
                    int roll = randomInt(0, 99);
                    if (roll < 4) {
                        t = EMPTY;
                    } else if (roll < 4 + Math.min(14, 2 + r / 50)) {
                        t = ROCK;
                    } else if (roll >= 88) {
                        t = oreTile(randomInt(0, randomInt(0, Math.min(9, r / 50))));
                    }
                }
                tileMap[c][r] = t;
            }
        }
    }

    private static int oreTile(int ore) {
        return ore < 5 ? ore + 2 : ore + 3;
    }

    private static int tileOre(int tile) {
        return tile >= 2 && tile <= 6 ? tile - 2 : tile >= 8 ? tile - 3 : -1;
    }

    private void addOre(int ore) {
        switch (ore) {
            case 0: ore0++; break;
            case 1: ore1++; break;
            case 2: ore2++; break;
            case 3: ore3++; break;
            case 4: ore4++; break;
            case 5: ore5++; break;
            case 6: ore6++; break;
            case 7: ore7++; break;
            case 8: ore8++; break;
            case 9: ore9++; break;
        }
    }

    private int[] ores() {
        return new int[] {ore0, ore1, ore2, ore3, ore4, ore5, ore6, ore7, ore8, ore9};
    }

    private int buildingAt(int c) {
        for (int i = 0; i < buildingCols.length; i++) {
            if (buildingCols[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private void popup(String text) {
        noticeText = text;
        showNotice = true;
        noticeTimer = 0;
        lastCursorX = cursorX;
        lastCursorY = cursorY;
    }

    /**
     * One tick of play. Nothing moves while the canvas is hidden (running false), while a menu,
     * the dialog, a shop or the inventory is up, or after the run has ended.
     */
    public void update() {
        if (!running) {
            return;
        }
        if (owner.fadingOut || owner.teleporting) {
            updateClip();
            return;
        }
        if (money < newMoney) {
            money += Math.max(1, (newMoney - money) >> 3);
            redraw = true;
        } else if (money > newMoney) {
            money = newMoney;
        }
        if (gameOver || owner.menuScreen.menuVisible || owner.menuScreen.exitPending || shopOpen || inventoryOpen) {
            return;
        }
        if (owner.confirmPending || owner.secondConfirm) {
            blocked = true;
            return;
        }
        newGame = false;
        owner.ticksSinceBlast++;
        if (++ticks % 25 == 0) {
            endTime++;
            startTime = endTime;
            displayTime = endTime;
        }
        if (showNotice && ++noticeTimer > 30) {
            showNotice = false;
        }
        if (hullRepaired || fuelRefilled) {
            popup(hullRepaired ? "Hull repaired" : "Fuel refilled");
            hullRepaired = fuelRefilled = false;
        }
        if (turning) {
            if (turnFrame < playerImages.length - 1) {
                turnFrame++;
            }
            if (--turnFrameCount <= 0) {
                turning = false;
                owner.moveDirection = (byte) (facingLeft ? 0 : 1);
            }
        }
        blocked = turning;
        if (owner.downReleased == 1) {
            owner.pendingDownMove = 0;
        }
        if (blasting) {
            updateBlast();
        } else {
            owner.updateMovement();
            move();
        }
        checkDepth();
        if (fuel <= 0 || hull <= 0) {
            endRun();
        }
    }

    /**
     * fadingOut opens the view from the centre to the whole screen. teleporting, raised by the
     * teleport items, closes it from the whole screen, takes the vehicle to the surface and
     * opens the view again.
     */
    private void updateClip() {
        if (owner.teleporting) {
            owner.inputLocked = true;
            owner.clipHalfWidth -= 12;
            owner.clipHalfHeight -= 16;
            if (owner.clipHalfWidth <= 0) {
                col = owner.beaconInUse == 1 ? START_COL : col;
                row = 1;
                posX = colX[col];
                posY = rowY(row);
                busy = hovering = false;
                owner.upHeld = 0;
                jumpCount = fallTimer = 0;
                owner.jumpInUse = owner.beaconInUse = 0;
                owner.inputLocked = false;
                owner.teleporting = false;
                owner.clipHalfWidth = owner.clipHalfHeight = 0;
                owner.fadingOut = true;
                popup("Back on the surface");
            }
            return;
        }
        if (owner.clipHalfWidth >= 120 || owner.clipHalfWidth < 0) {
            owner.clipHalfWidth = owner.clipHalfHeight = 0;
        }
        owner.clipHalfWidth += 12;
        owner.clipHalfHeight += 16;
        if (owner.clipHalfWidth >= 120) {
            owner.fadingOut = false;
        }
    }

    // Dynamite (key 1) clears the tiles next to the vehicle, the explosive (key 3) two tiles round
    private void updateBlast() {
        owner.inputLocked = true;
        if (++blastTimer < 8) {
            return;
        }
        int reach = owner.blastInUse == 1 ? 2 : 1;
        noticeText = reach == 2 ? "Boom!" : "Bang!";
        for (int c = col - reach; c <= col + reach; c++) {
            for (int r = row - reach; r <= row + reach; r++) {
                if (c > 0 && c < COLUMNS - 1 && r > 1 && r < ROWS - 1) {
                    tileMap[c][r] = EMPTY;
                }
            }
        }
        blastTimer = 0;
        blasting = false;
        landed = true;
        owner.dynamiteInUse = owner.blastInUse = 0;
        owner.inputLocked = false;
    }

    /**
     * Moves the vehicle toward its cell (col, row), digging that cell first when it holds dirt
     * or a mineral. At rest in its cell it climbs while UP holds, falls while the tile below is
     * empty, digs down when DOWN asked for it, and otherwise stops, taking damage from a long
     * fall and opening the building it stands at.
     */
    private void move() {
        int tile = tileMap[col][row];
        if (tile != EMPTY) {
            if (tile == ROCK) {
                col = (posX + TILE / 2) / TILE;
                row = (posY - rowY(0) + TILE / 2) / TILE;
                busy = pendingTurn = false;
                return;
            }
            if (digTimer == 0) {
                digTimer = digSpeed;
            }
            digging = true;
            burn();
            if (--digTimer > 0) {
                return;
            }
            digging = false;
            tileMap[col][row] = EMPTY;
            int ore = tileOre(tile);
            if (ore >= 0) {
                if (cargoCount < cargoSize) {
                    addOre(ore);
                    cargoValue += oreValues[ore];
                    cargoCount++;
                    popup(oreNames[ore] + " +$" + oreValues[ore]);
                } else {
                    popup("Cargo bay full");
                }
            }
        }
        int tx = colX[col], ty = rowY(row);
        if (posY != ty) {
            int speed = posY < ty ? 6 : 2 + moveSpeed / 2;
            posY += Math.max(-speed, Math.min(speed, ty - posY));
            busy = true;
            burn();
            return;
        }
        if (posX != tx) {
            posX += Math.max(-moveSpeed, Math.min(moveSpeed, tx - posX));
            busy = true;
            burn();
            return;
        }
        int below = tileMap[col][row + 1];
        grounded = below == ROCK || row + 1 >= ROWS - 1;
        if (owner.upHeld == 1) {
            hovering = true;
            jumpCount = fallTimer = 0;
            burn();
            if (row > 0 && tileMap[col][row - 1] == EMPTY) {
                row--;
            }
        } else if (below == EMPTY) {
            hovering = false;
            row++;
            jumpCount++;
            fallTimer++;
            busy = true;
        } else if (busy && pendingTurn && owner.lastDirection == 2) {
            pendingTurn = false;
            if (!grounded && posY < limits[648]) {
                row++;
            } else {
                busy = false;
            }
        } else {
            hovering = false;
            if (fallTimer > 3) {
                hull -= (fallTimer - 3) * 2;
                popup("Hard landing!");
            }
            jumpCount = fallTimer = 0;
            if (busy) {
                busy = pendingTurn = false;
                int b = buildingAt(col);
                if (row == 1 && b >= 0) {
                    openBuilding(b);
                }
            }
        }
    }

    // Fuel burns one unit for each burnInterval ticks of work
    private void burn() {
        if (++burnTimer >= burnInterval) {
            burnTimer = 0;
            fuel--;
        }
    }

    private void openBuilding(int b) {
        shopOpen = true;
        building = b;
        gridReady = saved = false;
        menuCursor = upgradeGroup = groupCursor = upgradeItem = moneyDelta = 0;
        owner.pendingRightMove = owner.pendingLeftMove = 0;
        owner.fadingOut = true;
    }

    private void checkDepth() {
        int d = depth();
        for (int i = 0; i < owner.depthMilestones.length; i++) {
            if (owner.milestoneCounts[i] == 0 && d >= owner.depthMilestones[i]) {
                owner.milestoneCounts[i]++;
                owner.confirmPending = true;
                owner.confirmChoice = messageChoices[i];
                owner.commFace = messageFaces[i];
                dialogContent = wrap(messages[i], 140);
                confirmScroll = 0;
                owner.dialogScrollLimit = Math.max(0, dialogContent.length * (font.getHeight() + 2) - 122);
                blocked = true;
                return;
            }
        }
    }

    private static String[] wrap(String text, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            String word = text.substring(start, end < 0 ? text.length() : end);
            start = end < 0 ? text.length() : end + 1;
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
        }
        lines.addElement(line);
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /**
     * Ends the run when the fuel or the hull is gone. With a save present the saved state is
     * put back into play, so that Continue (-7) goes on from it.
     */
    private void endRun() {
        gameOver = true;
        busy = false;
        endReason = hull <= 0 ? "Your hull was destroyed." : "You ran out of fuel.";
        clear();
        if (owner.slot2Saved == 1 || owner.slot1Saved == 1) {
            canContinue = true;
            owner.copyGameState(owner.slot2Saved == 1 ? 4 : 3);
        }
    }

    /**
     * Reads the save string that GameCanvas writes into the two slots and the two save flags.
     * The numbers stand in a fixed order between one-character separators; a record that ends
     * early, such as the default one, leaves the rest at 0.
     */
    public void load() {
        String data = GameSaveStore.getSavedData();
        if (data == null) {
            return;
        }
        long[] v = new long[68];
        int n = 0;
        for (int i = 0; i < data.length() && n < v.length; i++) {
            char ch = data.charAt(i);
            if (ch >= '0' && ch <= '9') {
                v[n] = v[n] * 10 + ch - '0';
            } else if (i > 0) {
                n++;
            }
        }
        slot1Time = v[0];
        slot1Money = v[1];
        slot1Level0 = (int) v[2];
        slot1Level1 = (int) v[3];
        slot1Level2 = (int) v[4];
        slot1Level3 = (int) v[5];
        slot1Level4 = (int) v[6];
        slot1Level5 = (int) v[7];
        for (int i = 0; i < 6; i++) {
            slot1Items[i] = (int) v[8 + i];
            slot2Items[i] = (int) v[24 + i];
        }
        slot1Fuel = (int) v[14];
        slot1Hull = (int) v[15];
        slot2Time = v[16];
        slot2Money = v[17];
        slot2Level0 = (int) v[18];
        slot2Level1 = (int) v[19];
        slot2Level2 = (int) v[20];
        slot2Level3 = (int) v[21];
        slot2Level4 = (int) v[22];
        slot2Level5 = (int) v[23];
        slot2Fuel = (int) v[30];
        slot2Hull = (int) v[31];
        owner.slot2Saved = (int) v[32];
        owner.slot1Saved = (int) v[33];
        slot1Ore0 = (int) v[34];
        slot1Ore1 = (int) v[35];
        slot1Ore2 = (int) v[36];
        slot1Ore3 = (int) v[37];
        slot1Ore4 = (int) v[38];
        slot1Ore5 = (int) v[39];
        slot1Ore6 = (int) v[40];
        slot1Ore7 = (int) v[41];
        slot1Ore8 = (int) v[42];
        slot1Ore9 = (int) v[43];
        slot1CargoValue = (int) v[44];
        slot1CargoCount = (int) v[45];
        slot2Ore0 = (int) v[46];
        slot2Ore1 = (int) v[47];
        slot2Ore2 = (int) v[48];
        slot2Ore3 = (int) v[49];
        slot2Ore4 = (int) v[50];
        slot2Ore5 = (int) v[51];
        slot2Ore6 = (int) v[52];
        slot2Ore7 = (int) v[53];
        slot2Ore8 = (int) v[54];
        slot2Ore9 = (int) v[55];
        slot2CargoValue = (int) v[56];
        slot2CargoCount = (int) v[57];
    }

    /**
     * Draws the world around the vehicle, the buildings, the vehicle and the gauges, then a shop
     * or the inventory when one is open.
     */
    public void drawWorld(Graphics g) {
        int viewX = Math.max(0, Math.min(COLUMNS * TILE - 240, posX + TILE / 2 - 120));
        int viewY = posY + TILE / 2 - 160;
        g.setColor(0x1B3A66);
        g.fillRect(0, 0, 240, Math.max(0, rowY(2) - viewY));
        if (viewY < rowY(2)) {
            g.drawImage(sunImage, 200, 20 - viewY / 4, Graphics.TOP | Graphics.LEFT);
            g.drawImage(planeImage, 40 + (ticks % 300), 40 - viewY / 4, Graphics.TOP | Graphics.LEFT);
        }
        int firstCol = viewX / TILE, firstRow = Math.max(0, (viewY - rowY(0)) / TILE);
        for (int c = firstCol; c <= firstCol + 10 && c < COLUMNS; c++) {
            for (int r = firstRow; r <= firstRow + 14 && r < ROWS; r++) {
                int x = colX[c] - viewX, y = rowY(r) - viewY;
                int t = tileMap[c][r];
                if (r >= 2) {
                    g.drawImage(t == EMPTY ? tileBImages[1] : tileImages[t], x, y, Graphics.TOP | Graphics.LEFT);
                }
                if (r == 2) {
                    g.drawImage(grassImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        for (int b = 0; b < buildingCols.length; b++) {
            Image image = b < storeImages.length ? storeImages[b] : stationImages[(ticks / 10) % stationImages.length];
            g.drawImage(image, colX[buildingCols[b]] + TILE / 2 - viewX, rowY(2) - viewY,
                    Graphics.BOTTOM | Graphics.HCENTER);
            drawText(g, buildingNames[b], colX[buildingCols[b]] + TILE / 2 - viewX, rowY(0) - 20 - viewY, 0xFFFFFF,
                    Graphics.TOP | Graphics.HCENTER);
        }
        cursorX = posX - viewX;
        cursorY = posY - viewY;
        if (owner.upHeld == 1) {
            g.drawImage(podfireImage, cursorX + TILE / 2, cursorY + TILE, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawImage(playerImages[turning ? turnFrame : facingLeft ? 0 : 1], cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        if (blasting) {
            g.drawImage(spritesImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        }

        // Gauges: fuel and hull bars with their numbers, money, depth and cargo
        g.drawImage(fuelContImage, 2, 34, Graphics.TOP | Graphics.LEFT);
        g.drawImage(hullContImage, 16, 34, Graphics.TOP | Graphics.LEFT);
        int fill = Math.min(56, 56 * Math.max(0, fuel) / Math.max(1, maxFuel));
        if (fill > 0) {
            drawSprite(g, fuelFillImage, 0, 56 - fill, 8, fill, 0, 4, 92 - fill, Graphics.TOP | Graphics.LEFT);
        }
        fill = Math.min(56, 56 * Math.max(0, hull) / Math.max(1, maxHull));
        if (fill > 0) {
            drawSprite(g, hullFillImage, 0, 56 - fill, 8, fill, 0, 18, 92 - fill, Graphics.TOP | Graphics.LEFT);
        }
        if (fuel * 5 < maxFuel) {
            g.drawImage(fuelIndicatorImage, 2, 98, Graphics.TOP | Graphics.LEFT);
        }
        if (hull * 5 < maxHull) {
            g.drawImage(hullIndicatorImage, 16, 98, Graphics.TOP | Graphics.LEFT);
        }
        int line = font.getHeight() + 1;
        g.setColor(0);
        g.fillRect(0, 0, 240, 2 * line + 1);
        drawText(g, "Fuel " + fuel + "/" + maxFuel + "  Hull " + hull + "/" + maxHull, 2, 1, 0,
                Graphics.TOP | Graphics.LEFT);
        drawText(g, "$" + money, 238, 1, 0xFFD700, Graphics.TOP | Graphics.RIGHT);
        drawText(g, "Depth " + depth() + " ft", 2, 1 + line, 0, Graphics.TOP | Graphics.LEFT);
        drawText(g, "Cargo " + cargoCount + "/" + cargoSize, 238, 1 + line, 0, Graphics.TOP | Graphics.RIGHT);

        if (shopOpen) {
            drawShop(g);
        } else if (inventoryOpen) {
            drawInventory(g);
        }
    }

    private void drawPanel(Graphics g, Image image, String title) {
        g.setColor(0x101810);
        g.fillRect(0, 18, 240, 302);
        g.setColor(0x32DF2C);
        g.drawRect(8, 20, 223, 277);
        g.drawImage(image, 224, 24, Graphics.TOP | Graphics.RIGHT);
        drawText(g, title, 120, 26, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
        drawText(g, "Money: $" + money, 16, 44, 0xFFD700, Graphics.TOP | Graphics.LEFT);
    }

    private void drawRow(Graphics g, int i, String label, String price, boolean selected) {
        int y = 74 + i * (font.getHeight() + 4);
        int colour = selected ? 0xFFFFFF : 0x42743C;
        drawText(g, (selected ? "> " : "  ") + label, 16, y, colour, Graphics.TOP | Graphics.LEFT);
        drawText(g, price, 224, y, colour, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * The screen of the building that shopOpen and building name, with its cursor, prices and
     * the messages for a purchase that failed or a level already owned.
     */
    private void drawShop(Graphics g) {
        switch (building) {
            case 0:
                drawPanel(g, storeImages[0], buildingNames[0]);
                drawText(g, "Fuel " + fuel + " / " + maxFuel + " L", 16, 58, 0, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < fuelOptions.length; i++) {
                    drawRow(g, i, fuelOptions[i], i == 4 ? "$" + (maxFuel - fuel) : "", i == menuCursor);
                }
                break;
            case 1:
                drawPanel(g, storeImages[1], buildingNames[1]);
                int[] ores = ores();
                int n = 0;
                for (int i = 0; i < ores.length; i++) {
                    if (ores[i] > 0) {
                        drawRow(g, n++, oreNames[i] + " x" + ores[i], "$" + ores[i] * oreValues[i], false);
                    }
                }
                drawRow(g, n, "Sell all for", "$" + cargoValue, true);
                break;
            case 2:
                drawPanel(g, upgradesImage, buildingNames[2]);
                if (!gridReady) {
                    drawText(g, "Press 5 to choose", 16, 74, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                for (int i = 0; i < groupNames.length; i++) {
                    boolean here = i == upgradeGroup;
                    drawRow(g, i, groupNames[i] + " " + level(i), here
                            ? "Lv" + (upgradeItem + 1) + " $" + upgradeCosts[i][upgradeItem + 1] : "", here);
                }
                drawRow(g, 6, "Leave", "", upgradeGroup == 6);
                break;
            case 3:
                drawPanel(g, toolsImage, buildingNames[3]);
                drawText(g, "Hull " + hull + " / " + maxHull, 16, 58, 0, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < itemNames.length; i++) {
                    drawRow(g, i, itemNames[i], i < 6 ? "$" + itemCosts[i] + " [" + items[i] + "]"
                            : i == 10 ? "$" + (maxHull - hull) * 15 : "", i == upgradeItem);
                }
                break;
            case 4:
                drawPanel(g, saveImages[0], buildingNames[4]);
                drawText(g, saved ? "Game saved." : "Save your game here?", 120, 120, 0,
                        Graphics.TOP | Graphics.HCENTER);
                break;
        }
        if (owner.noFunds) {
            drawText(g, "Not enough money!", 120, 270, 0xFF4040, Graphics.TOP | Graphics.HCENTER);
        } else if (owner.maxedOut) {
            drawText(g, "You already own it!", 120, 270, 0xFF4040, Graphics.TOP | Graphics.HCENTER);
        } else if (owner.purchaseAttempted) {
            drawText(g, "Thank you! Press 5", 120, 270, 0, Graphics.TOP | Graphics.HCENTER);
        }
        owner.menuScreen.drawSoftKeys(g, true);
    }

    // The inventory that -6 opens in play: the cargo and the items with their keys
    private void drawInventory(Graphics g) {
        g.drawImage(inventoryImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        drawText(g, "Inventory", 120, 48, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
        int y = 66, h = font.getHeight() + 1;
        int[] ores = ores();
        for (int i = 0; i < ores.length; i++) {
            if (ores[i] > 0) {
                drawText(g, oreNames[i] + " x" + ores[i], 30, y, 0, Graphics.TOP | Graphics.LEFT);
                y += h;
            }
        }
        drawText(g, "Cargo value $" + cargoValue, 30, y, 0xFFD700, Graphics.TOP | Graphics.LEFT);
        y += h + 4;
        for (int i = 0; i < items.length; i++) {
            drawText(g, itemNames[i] + " x" + items[i], 30, y, 0, Graphics.TOP | Graphics.LEFT);
            y += h;
        }
        g.setColor(0);
        g.fillRect(120, 320 - font.getHeight() - 2, 120, font.getHeight() + 2);
        drawText(g, "Back", 238, 319, 0, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // The game-over view of a run that has ended
    public void drawGameOver(Graphics g) {
        g.drawImage(gameOverImage, 120, 140, Graphics.HCENTER | Graphics.VCENTER);
        drawText(g, "GAME OVER", 120, 100, 0xFF4040, Graphics.TOP | Graphics.HCENTER);
        drawText(g, endReason, 120, 120, 0,
                Graphics.TOP | Graphics.HCENTER);
        drawText(g, "Score: " + endTime, 120, 140, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
        drawText(g, canContinue ? "Continue from your save?" : "Select to record it", 120, 160, 0,
                Graphics.TOP | Graphics.HCENTER);
        owner.menuScreen.drawSoftKeys(g, true);
    }

    // The notice over the vehicle: a mineral dug, an item used, a hard landing
    public void drawNotice(Graphics g) {
        drawText(g, noticeText, lastCursorX + TILE / 2, lastCursorY - 14 - noticeTimer / 2, 0xFFFFFF,
                Graphics.TOP | Graphics.HCENTER);
    }
}
