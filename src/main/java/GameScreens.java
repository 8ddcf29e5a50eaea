/*
 * Draws the screens around the game itself and drives their timed animations: the loading bar, the
 * logo and splash screens, the main and in-game menus, soft key labels, exit and sound prompts,
 * high scores, the comm dialog and the save notice. update() runs once per tick. It moves
 * canvas.screenState through the startup states -2, -1, 20 and 0, and while the state is 2 it
 * animates the spark frame and light that drawMenuBackground reads. drawLoading loads one batch of
 * images per call into fields of canvas.gameScreen, over six batches. All screens share their
 * state through fields of canvas and canvas.gameScreen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreens {
    /**
     * Every screen reads and writes state on this canvas and its gameScreen, and loadAssets stores
     * most of the images it loads into gameScreen fields.
     */
    public GameCanvas canvas;

    public Image logoImage, splashImage, menuBackground, menuHighlight,
            lightsImage, upgradeButtonImage, jumpLogoImage;
    /**
     * Six frames indexed by spriteFrame, paired with planeXs and planeYs; after update returns,
     * spriteFrame is always in 0..4.
     */
    public Image[] sparkImages = new Image[6];

    /**
     * Nine intro frames, paired entry by entry with frameYs; they are loaded in the constructor
     * and set to null when update leaves state -2.
     */
    public Image[] miniclipFrames = new Image[9];
    /**
     * Static, so one value is shared by all instances; drawMenu overwrites it with 4 or 5 on every
     * paint before looping over the rows.
     */
    public static int menuItemCount = 4;

    /**
     * loadStep counts finished loading batches from 0 to 6; it selects the next batch in
     * loadAssets and sets the progress bar width.
     */
    public int spriteFrame, loadStep;
    /**
     * Row highlighted in the in-game menu drawn by drawMenu, kept apart from canvas.menuSelection,
     * which the main menu uses.
     */
    public int selectedIndex;
    /**
     * animCounter is shared by the startup states in update, by drawMiniclip and by loading step
     * 6, which resets it.
     */
    public int lightIndex, animCounter = 0;

    /**
     * drawSaveMessage resets both before drawing, so its text placement does not depend on these
     * starting values.
     */
    public int textX = 44;
    public int textY = 71;

    public boolean menuVisible, exitPending, inGameSession;

    public boolean planeFlipped;

    public String[][] menuLabels = {
            {"Main Menu", "Help", "About", "Game Options", "Exit"},
            {"New Game", "Help", "About", "Settings", "Exit"},
            {"Resume Game", "Main Menu", "Sound ", "Help", "Exit Game"}
    };
    /**
     * Indexed by GameCanvas.soundVolume, so the volume must stay in 0..3; the menus hide the left
     * arrow at 0 and the right arrow at 3.
     */
    public String[] soundLevelNames = {"Off", "Low", "Medium", "High"};
    // The main menu entries, in the order of GameCanvas.handleMenuAction
    public String[] mainMenuLabels = {"New Game", "Sound", "Continue", "Help", "High Scores", "About", "Exit"};

    /**
     * Top-left of each spark frame when planeFlipped is set; otherwise drawMenuBackground draws
     * the frame 7 pixels right and 9 pixels up.
     */
    public int[] planeXs = {170, 162, 160, 152, 151, 136};
    public int[] planeYs = {181, 180, 168, 152, 154, 155};
    public int[] lightXs =  {15, 21, 27, 101, 107, 113};
    public int[] lightOffsets =  {0, 3, 6, 9, 12, 15};
    /**
     * Vertical offsets for the nine intro frames; drawMiniclip adds 96, so frame 0 lands at y 135.
     */
    public int[] frameYs =    {39, 49, 57, 57, 57, 53, 53, 56, 56};

    /**
     * Recomputed from lineHeight before each use, so repeated paints don't push text further down.
     */
    public int baselineY = 20;
    public int lineHeight = 14;
    public Font boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,    Font.SIZE_SMALL);
    /**
     * Counts update calls and wraps from 1001 back to 0; the % 3 and % 5 checks on it pace the
     * animations.
     */
    private int tickCounter;
    private int waitTicks = 0;
    /**
     * Time in milliseconds of the last spark frame change; update measures its 100 ms and 40 ms
     * gaps from it.
     */
    public long lastFrameTime = 0;

    /**
     * The intro frames and the logo load here, so they exist before any loading batch runs; if the
     * logo fails, the exception is dropped and logoImage stays null.
     */
    public GameScreens(GameCanvas pCanvas) {
        canvas = pCanvas;
        loadMiniclipFrames();
        try {
            logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {}
    }

    /**
     * Each branch handles one value of canvas.screenState, and most counters advance only on every
     * third tick. State -2 counts animCounter up to 15 (about 45 ticks), frees the intro frames
     * and moves to -1. animCounter is not reset there, so -1 counts on from 15 to 50 (about 105
     * more ticks), then moves to 20 with the count reset. State 20 counts to 25 (about 75 ticks)
     * and then moves to 0.
     */
    public void update() {
        tickCounter++;

        // At the wrap, 0 follows 1000, so the spacing of the modulo checks shifts once per cycle:
        // the % 3 gap shrinks to 2 ticks and the % 5 gap to 1.
        if (tickCounter > 1000)
            tickCounter = 0;

        if (canvas.screenState == 2) {
            // While the cheat code is being entered, waitTicks counts every fifth tick. After 21
            // counts, about 105 ticks, the stages entered are cleared and the code must start again.
            if (canvas.cheatStarted && !canvas.cheatApplied && tickCounter % 5 == 0) {
                waitTicks++;
                if (waitTicks > 20) {
                    clearCheatStages();
                    canvas.cheatStarted = false;
                    waitTicks = 0;
                }
            }

            // Frames 0 to 2 each last at least 100 ms, frame 3 at least 40 ms, and frame 4 a
            // single step. Both timers are also gated by every third tick, so a frame can last
            // longer than its minimum.
            if (tickCounter % 3 == 0) {
                if(spriteFrame <3) {
                    if (System.currentTimeMillis() - lastFrameTime > 100) {
                        lastFrameTime = System.currentTimeMillis();
                        spriteFrame++;
                    }
                }else if (spriteFrame >= 3 && spriteFrame < 4) {
                    if (System.currentTimeMillis() - lastFrameTime > 40) {
                        lastFrameTime = System.currentTimeMillis();
                        spriteFrame++;
                    }
                } else if (spriteFrame >= 4 && spriteFrame < 5) {
                    // spriteFrame is reset in the same call that takes it to 5, so
                    // drawMenuBackground never indexes 5. At each wrap the plane side toggles when
                    // randomInt(0, 1) returns 0 and stays the same otherwise.
                    spriteFrame++;
                    if (spriteFrame >= 5) {
                        spriteFrame = 0;
                        planeFlipped =
                                GameUtils.randomInt(0, 1) == 0
                                        ? !planeFlipped
                                        : planeFlipped;
                    }
                }

            }

            // lightIndex picks one of the six light slots. randomInt(0, 5) must stay within the
            // bounds of lightXs and lightOffsets.
            if (tickCounter % 3 == 0)
                lightIndex = GameUtils.randomInt(0, 5);
        } else if (canvas.screenState == -2) {
            if (tickCounter % 3 == 0)
                animCounter++;

            if (animCounter >= 15) {
                // After this release drawMiniclip must not run again, because the frames it draws
                // are now null.
                releaseMiniclipFrames();
                try {
                    // Drops this reference to the intro sound before the System.gc() call below.
                    canvas.clipSound = null;
                } catch (Exception e) {
                    System.out.println("Exception In Stop MiniClipSound :" + e);
                }
                canvas.screenState = -1;
                System.gc();
            }
        } else if (canvas.screenState == -1) {
            if (tickCounter % 3 == 0)
                animCounter++;

            if (animCounter >= 50) {
                canvas.screenState = 20;
                // Resetting here gives state 20 a fresh run of 25 counts.
                animCounter = 0;
            }

        } else if (canvas.screenState == 20) {
            if (tickCounter % 3 == 0)
                animCounter++;

            // animCounter is not reset on leaving state 20, so it stays at 25 or more afterwards.
            if (animCounter >= 25)
                canvas.screenState = 0;
        }
    }

    /**
     * All four stages of the cheat code are set to 0. This runs when the time to enter it ends.
     */
    public void clearCheatStages() {
        canvas.cheatStage0 = 0;
        canvas.cheatStage1 = 0;
        canvas.cheatStage2 = 0;
        canvas.cheatDone = 0;
    }

    /**
     * Each call first loads the next batch through loadAssets and then draws the bar for the
     * updated loadStep. The fill width is loadStep * 228 / 6, which is 38 pixels per batch: after
     * three batches it is 114 pixels, half of the 228-pixel outline, and at 6 it spans the
     * outline's width.
     */
    public void drawLoading(Graphics g) {
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0);
        loadAssets();
        int barHeight = 5;
        int barY = 290;
        int margin = 6;

        g.drawRect(margin, barY, 240 - 2 * margin, barHeight);
        g.setColor(0x00, 0x70, 0x9E);
        g.fillRect(margin + 1, barY + 1,
                loadStep * 228 / 6,
                barHeight - 1);
    }

    // Loads one batch of images per call so the progress bar can advance between batches
    private void loadAssets() {
        // An exception from any load that has no inner try aborts the rest of the batch. loadStep
        // is then not advanced and repaint is skipped, so the next call retries the whole batch
        // from its start.
        try {
            switch (loadStep) {
                case 0:
                    for (int i = 0; i < canvas.gameScreen.tileImages.length; i++) {
                        // Each tile has its own try, so one missing tile leaves only that slot
                        // null and the batch goes on.
                        try {
                        	canvas.gameScreen.tileImages[i] = Image.createImage("/tile_" + i + ".png");
                        }catch (Exception e) {
                        	System.out.println("Exception in tile Loading");
                        }
                    }
                    
                    canvas.gameScreen.upgradesImage = Image.createImage("/upgrades.png");
                    canvas.gameScreen.winscreenImage = Image.createImage("/winscreen.png");
                   
                    // Reached only after upgrades.png and winscreen.png load; a failure before
                    // this point retries batch 0, so the store is opened on a later call.
                    GameSaveStore.openStore();
                    
                    
                    loadStep++;
                    break;

                case 1:
                    canvas.gameScreen.planeImage = Image.createImage("/plane.png");
                    
                    // Unlike the station loop below, store images have no inner try, so a single
                    // failure here restarts all of batch 1, including plane.png.
                    for (int i = 0; i < canvas.gameScreen.storeImages.length; i++) {
                    	canvas.gameScreen.storeImages[i] = Image.createImage("/store_" + i + ".png");
                    }
                    
                    for (int i = 0; i < canvas.gameScreen.stationImages.length; i++) {
                        try {
                        	canvas.gameScreen.stationImages[i] = Image.createImage("/station_" + i + ".png");
                        }catch (Exception e) {
                        	System.out.println("Exception in Station Loading");
                        }
                    }
                     upgradeButtonImage = Image.createImage("/upgradebutton.png");
                    
                    loadStep++;
                    break;

                case 2:
                    for (int i = 0; i < canvas.gameScreen.playerImages.length; i++) {
                    	canvas.gameScreen.playerImages[i] = Image.createImage("/player" + i + ".png");
                    }

                    canvas.gameScreen.commboxImage = Image.createImage("/commbox.png");
                    canvas.gameScreen.commfacesImage = Image.createImage("/commfaces.png");
                    canvas.gameScreen.podfireImage = Image.createImage("/podfire.png");
                    canvas.gameScreen.gameOverImage = Image.createImage("/game-over.png");

                    splashImage = Image.createImage("/splash.png");
                    jumpLogoImage = Image.createImage("/jumplogo.png");
                    canvas.gameScreen.sndIndicatorImage = Image.createImage("/sndindicator.png");

                    menuBackground = Image.createImage("/menu_bg.png");
                    menuHighlight = Image.createImage("/menu_over.png");

                    for (int i = 0; i < sparkImages.length; i++) {
                        sparkImages[i] = Image.createImage("/Spark" + i + ".png");
                    }

                    lightsImage = Image.createImage("/lights.png");
                    canvas.gameScreen.inventoryImage = Image.createImage("/inventory.png");
                    canvas.gameScreen.inventoryItemsImage = Image.createImage("/inventory-items.png");
                    canvas.gameScreen.inventoryOverlayImage = Image.createImage("/inventoryovrlay.png");
                    canvas.gameScreen.spritesImage = Image.createImage("/sprites.png");
                    
                    loadStep++;
                    break;

                case 3:
                    canvas.gameScreen.toolsImage = Image.createImage("/tools.png");
                    canvas.gameScreen.messageBoxImage = Image.createImage("/messagebox.png");
                    canvas.gameScreen.alertBoxImage = Image.createImage("/alertbox.png");
                    canvas.gameScreen.fuelContImage = Image.createImage("/fuel_cont.png");
                    canvas.gameScreen.hullContImage = Image.createImage("/hull_cont.png");
                    canvas.gameScreen.fuelFillImage = Image.createImage("/fuel_fill.png");
                    canvas.gameScreen.hullFillImage = Image.createImage("/hull_fill.png");
                    canvas.gameScreen.fuelSurfaceImage = Image.createImage("/fuel_surface.png");
                    canvas.gameScreen.hullSurfaceImage = Image.createImage("/hull_surface.png");
                    canvas.gameScreen.grassImage = Image.createImage("/grass.png");
                    
                    loadStep++;
                    break;

                case 4:
                    canvas.gameScreen.fuelIndicatorImage = Image.createImage("/fuelindicator.png");
                    canvas.gameScreen.hullIndicatorImage = Image.createImage("/hullindicator.png");

                    // One loop fills both arrays using btImages.length, so hbtImages must be at
                    // least as long.
                    for (int i = 0; i < canvas.gameScreen.btImages.length; i++) {
                    	canvas.gameScreen.btImages[i] = Image.createImage("/bt_" + i + ".png");
                    	canvas.gameScreen.hbtImages[i] = Image.createImage("/hbt_" + i + ".png");
                    }

                    loadStep++;
                    break;

                case 5:
                    for (int i = 0; i < canvas.gameScreen.tileBImages.length; i++) {
                    	canvas.gameScreen.tileBImages[i] = Image.createImage("/tileb"+i+".png");
                    }

                    canvas.gameScreen.sunImage = Image.createImage("/sun.png");
                    canvas.gameScreen.moonImage = Image.createImage("/moon.png");
                    canvas.gameScreen.arrowImage = Image.createImage("/arrow.png");
                    
                    for (int i = 0; i < canvas.gameScreen.saveImages.length; i++) {
                    	canvas.gameScreen.saveImages[i] = Image.createImage("/save" + i + ".png");
                    }
                    
                    loadStep++;
                    break;

                // Step 6 loads nothing and leaves loadStep at 6, so the bar stays full and
                // screenState is set to 20 on every call until the state changes. The logo's
                // count starts again from 0.
                case 6:
                    // All assets loaded
                    canvas.screenState = 20;
                    animCounter = 0;
                    break;
            }

            // Requests a repaint after each completed batch; step 6 also reaches this point, so it
            // requests one on every call.
            canvas.repaint();
        } catch (Exception e) {
        	System.out.println("Exception in loading Images at " +loadStep);
        }
    }

    /**
     * Draws the title background, the seven-entry menu, the sound level graphic beside the Sound
     * row and an optional "No Saved Game" alert. Rows are 12 pixels apart starting at y 135. The
     * highlight call passes source y menuSelection * 12 with height 12, so each row takes its own
     * 12-pixel band of menuHighlight. Example: menuSelection 2 takes the band at 24 and draws it
     * at y 159.
     */
    public void drawMainMenu(Graphics g) {
    	drawMenuBackground(g);
        g.setFont(smallFont);
        baselineY = 6 + lineHeight + 12;

        // Highlight current selection
        canvas.gameScreen.drawSprite(g, menuHighlight,0, canvas.menuSelection * 12,  menuHighlight.getWidth(), 12, Sprite.TRANS_NONE, 43, 135 + canvas.menuSelection * 12, Graphics.TOP | Graphics.LEFT);

        // Reset clip for text
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < mainMenuLabels.length; i++) {
            // The selected row's text is passed color 0 and the other rows 0x42743C.
            GameUtils.drawText(g, mainMenuLabels[i], 49, 135 + i * 12, i == canvas.menuSelection ? 0 : 0x42743C, Graphics.TOP | Graphics.LEFT);
        }

        // While Sound is selected the volume graphic uses the darker green, and otherwise the
        // bright green.
        if (canvas.menuSelection == 1) {
            g.setColor(0x42, 0x74, 0x3C);
        } else {
            g.setColor(0x32, 0xDF, 0x2C);
        }
        
        if(canvas.midlet.isSoundPlaying){
            // Draws soundVolume bars, each 3 pixels right of and 1 pixel taller at both ends than
            // the last. Level 0 draws nothing.
            for(int i=0;i<GameCanvas.soundVolume;i++){
                g.fillRect(92+i*3,150-i,2,5+2*i);
            }
        }else{
            // With sound not playing, three adjacent one-pixel diagonal lines are drawn in place
            // of the bars.
            g.drawLine(89,151-1,81,155-1);
            g.drawLine(89,150-1,82,155-1);
            g.drawLine(90,150-1,82,154-1);
        }
        
        // The alert is drawn over the menu whenever canvas.loadFailedShown is set; its text is
        // centred by subtracting half the font height from 160.
        if(canvas.loadFailedShown) {
        	g.drawImage(canvas.gameScreen.alertBoxImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        	GameUtils.drawText(g,"No Saved Game !", 120, 160-GameUtils.font.getHeight()/2, 0, Graphics.TOP | Graphics.HCENTER);
        }

        // Draw indicators (if selected)
        if (canvas.menuSelection == 1) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0x42, 0x74, 0x3C);

            // Right arrow (if not max level)
            if (GameCanvas.soundVolume != 3) {
                // The right arrow is a 2x7 bar at x 108 with a 2x3 tip at x 111, shown below level
                // 3; the left arrow mirrors it at x 102 to 105, shown above level 0.
                g.fillRect(108, 148, 2, 7);
                g.fillRect(111, 150, 2, 3);
            }

            // Left arrow (if not min level)
            if (GameCanvas.soundVolume != 0) {
                g.fillRect(102, 150, 2, 3);
                g.fillRect(104, 148, 2, 7);
            }
        }
    }

    /**
     * Shared by the main menu and the exit prompt: a black fill, the centred splash, the menu
     * panel at (32, 92), then one spark frame and one light taken from the state update animates.
     * Example: spriteFrame 0 draws at (170, 181) when planeFlipped is set and at (177, 172)
     * otherwise.
     */
    private void drawMenuBackground(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(menuBackground, 32, 92, Graphics.TOP | Graphics.LEFT);

        if (planeFlipped)
            g.drawImage(sparkImages[spriteFrame], planeXs[spriteFrame], planeYs[spriteFrame], Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(sparkImages[spriteFrame], planeXs[spriteFrame] + 7, planeYs[spriteFrame] - 9, Graphics.TOP | Graphics.LEFT);

        // This draws a 3x3 cell of the lights strip. Column lightOffsets[lightIndex] (a multiple
        // of 3) is shown at menu x 32 plus lightXs.
        canvas.gameScreen.drawSprite(g, lightsImage, lightOffsets[lightIndex], 0, 3, 3, Sprite.TRANS_NONE, 32 + lightXs[lightIndex], 227, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A black screen with the centred splash and a green "Press Joystick" line anchored to the
     * bottom edge.
     */
    public void drawPressStart(Graphics g) {
        g.setColor(0x00);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0x32, 0xDF, 0x2C);
        g.setFont(mediumFont);
        g.drawString("Press Joystick", 120, 318, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * jumpLogoImage is loaded in batch 2 of loadAssets, so this screen needs that batch to have
     * finished.
     */
    public void drawSplash(Graphics g) {
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(jumpLogoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Chooses soft key labels from returnOnly, canvas.screenState and game flags; the branches are
     * tried in order and the first match wins. With returnOnly set, states other than 0, 6 and 7
     * get Select and Back. States 0 and 6, or state 7 with an exit pending, building 4's shop open
     * or a continue available, get Yes/No or Menu/Continue. State 7 with returnOnly but none of
     * those flags falls through to the later checks, such as Back alone for any open shop.
     */
    public void drawSoftKeys(Graphics g, boolean returnOnly) {
        g.setColor(0x32, 0xDF, 0x2C);
        g.setFont(smallFont);

        if (returnOnly && canvas.screenState != 6 && canvas.screenState != 0 && canvas.screenState!=7) {
            g.drawString("Select", 2, 319, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("Back", 238, 320, Graphics.RIGHT | Graphics.BOTTOM);
        } else if (returnOnly && (canvas.screenState == 6 || canvas.screenState == 0 || (canvas.screenState == 7 && (exitPending || (canvas.gameScreen.shopOpen && canvas.gameScreen.building == 4) || canvas.gameScreen.canContinue)))) {
        	
        		// A game over with a save shows Menu/Continue unless an exit is pending, in which case
        		// the exit confirmation wins.
        		if(canvas.gameScreen.canContinue && !exitPending) {
        			g.drawString("Menu", 2, 319, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("Continue", 238, 320, Graphics.RIGHT | Graphics.BOTTOM);
        		}
        		else {
        			g.drawString("Yes", 2, 319, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("No", 238, 320, Graphics.RIGHT | Graphics.BOTTOM);
        		}
            
                
        } else if (canvas.screenState == 3 || canvas.screenState == 4 || (canvas.screenState == 7 && canvas.gameScreen.shopOpen)) {
            // Only "Back" is offered on these screens
            g.drawString("Back", 238, 319, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            // Reached with returnOnly false in any state except 3, 4, or 7 with a shop open.
            g.drawString("Select", 2, 319, Graphics.LEFT | Graphics.BOTTOM);
            // Back is offered only at a game over with the in-game menu open.
            if(canvas.gameScreen.gameOver && menuVisible) {
            	g.drawString("Back", 238, 320, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    /**
     * baselineY is reset to 32 (6 + 14 + 12) on each call and advanced by lineHeight, so the two
     * lines sit at y 32 and 46 and repeated paints don't drift.
     */
    public void drawExitPrompt(Graphics g) {
        g.setColor(0x32, 0xDF, 0x2C);
        drawMenuBackground(g);
        g.setFont(smallFont);
        baselineY = 6 + lineHeight + 12;
        g.drawString("Do You Really", 120, baselineY, Graphics.TOP | Graphics.HCENTER);
        baselineY += lineHeight;
        g.drawString("Want To Exit?", 120, baselineY, Graphics.TOP | Graphics.HCENTER);
        drawSoftKeys(g, true);
    }

    /**
     * Taking half the font height from 160 and adding 2 centres the single line vertically on the
     * alert box, nudged down by 2 pixels.
     */
    public void drawEnableSoundPrompt(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);

        g.drawImage(canvas.gameScreen.alertBoxImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

        g.setFont(smallFont);
        g.setColor(0x32, 0xDF, 0x2C);
        g.drawString("Enable Sound?", 120, 160 - (smallFont.getHeight() >> 1) + 2, Graphics.TOP | Graphics.HCENTER);

        drawSoftKeys(g, true);
    }

    /**
     * Draws the in-game menu when menuVisible is set and the exit confirmation when exitPending is
     * set with the menu hidden. Row i sits at 160 - h * menuItemCount / 2 + i * (h + 4), minus 6
     * outside a game over, where h is the small font height. For h = 14 and 5 rows the top row is
     * at 119 and the sound row (i = 2) at 155; at a game over with 4 rows the rows start at 132.
     */
    public void drawMenu(Graphics g) {
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);

        if (menuVisible) {
            g.setColor(0x000000);
            g.drawImage(canvas.gameScreen.messageBoxImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            // At a game over, the menu has 4 rows: the pause labels minus "Resume Game".
            // Otherwise it has 5 rows, all taken from menuLabels[2].
            menuItemCount = canvas.gameScreen.gameOver?4:5;
            for (int i = 0; i < menuItemCount; i++) {
                if (i == selectedIndex) {
                    g.setColor(0x32, 0xDF, 0x2C);
                } else {
                    g.setColor(0x42, 0x74, 0x3C);
                }

                // Outside a game over, row i shows menuLabels[2][i], and row 2 appends the level
                // name, for example "Sound Medium".
                if(!canvas.gameScreen.gameOver) {
                	if (i == 2) {
                        g.drawString(menuLabels[2][i] + soundLevelNames[GameCanvas.soundVolume], 120,
                                160 - f.getHeight() * menuItemCount / 2 + 2 * (f.getHeight() + 4) - 6, Graphics.TOP | Graphics.HCENTER);

                        if (i == selectedIndex) {
                            // sndIndicatorImage holds both arrows side by side. The left arrow is
                            // shown through a 4x7 clip at the image's left edge, 6 pixels before
                            // the label. The right arrow comes from drawing the image 4 pixels
                            // left of its window, 2 pixels after the label, so the second 4-pixel
                            // band shows.
                            if (GameCanvas.soundVolume != 0) {
                                // Draw left arrow
                                g.setClip(120 - f.stringWidth(menuLabels[2][i] + soundLevelNames[GameCanvas.soundVolume]) / 2 - 6,
                                        160 - f.getHeight() * menuItemCount / 2 + 2 * (f.getHeight() + 4) + 4 - 6, 4, 7);
                                g.drawImage(canvas.gameScreen.sndIndicatorImage,
                                        120 - f.stringWidth(menuLabels[2][i] + soundLevelNames[GameCanvas.soundVolume]) / 2 - 6,
                                        160 - f.getHeight() * menuItemCount / 2 + 2 * (f.getHeight() + 4) + 4 - 6,
                                        Graphics.TOP | Graphics.LEFT);
                            }
                            if (GameCanvas.soundVolume != 3) {
                                // Draw right arrow
                                g.setClip(120 + f.stringWidth(menuLabels[2][i] + soundLevelNames[GameCanvas.soundVolume]) / 2 + 2,
                                        160 - f.getHeight() * menuItemCount / 2 + 2 * (f.getHeight() + 4) + 4 - 6, 4, 7);
                                g.drawImage(canvas.gameScreen.sndIndicatorImage,
                                        120 + f.stringWidth(menuLabels[2][i] + soundLevelNames[GameCanvas.soundVolume]) / 2 + 2 - 4,
                                        160 - f.getHeight() * menuItemCount / 2 + 2 * (f.getHeight() + 4) + 4 - 6,
                                        Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        // The clip goes back to the full screen after the arrows, so later rows
                        // and the soft keys are not cut off.
                        g.setClip(0, 0, 240, 320);
                    } else {
                        g.drawString(menuLabels[2][i], 120,
                                160 - f.getHeight() * menuItemCount / 2 + i * (f.getHeight() + 4) - 6, Graphics.TOP | Graphics.HCENTER);
                    }
                }else {
                	// At a game over Resume Game is dropped: row 1 is the sound row, and the other
                	// rows read menuLabels[2][i + 1], so rows 0, 2 and 3 show Main Menu, Help and
                	// Exit Game.
                	if (i == 1) {
                        // The label comes from menuLabels[2][2] here, and so does the width
                        // used for the arrows below.
                        g.drawString(menuLabels[2][2] + soundLevelNames[GameCanvas.soundVolume], 120,
                                160 - f.getHeight() * menuItemCount / 2 + 1 * (f.getHeight() + 4), Graphics.TOP | Graphics.HCENTER);

                        // The arrows use the same clip-and-shift scheme as above, without the
                        // 6-pixel lift.
                        if (i == selectedIndex) {
                            if (GameCanvas.soundVolume != 0) {
                                // Draw left arrow
                                g.setClip(120 - f.stringWidth(menuLabels[2][2] + soundLevelNames[GameCanvas.soundVolume]) / 2 - 6,
                                        160 - f.getHeight() * menuItemCount / 2 + 1 * (f.getHeight() + 4) + 4, 4, 7);
                                g.drawImage(canvas.gameScreen.sndIndicatorImage,
                                        120 - f.stringWidth(menuLabels[2][2] + soundLevelNames[GameCanvas.soundVolume]) / 2 - 6,
                                        160 - f.getHeight() * menuItemCount / 2 + 1 * (f.getHeight() + 4) + 4,
                                        Graphics.TOP | Graphics.LEFT);
                            }
                            if (GameCanvas.soundVolume != 3) {
                                // Draw right arrow
                                g.setClip(120 + f.stringWidth(menuLabels[2][2] + soundLevelNames[GameCanvas.soundVolume]) / 2 + 2,
                                        160 - f.getHeight() * menuItemCount / 2 + 1 * (f.getHeight() + 4) + 4, 4, 7);
                                g.drawImage(canvas.gameScreen.sndIndicatorImage,
                                        120 + f.stringWidth(menuLabels[2][2] + soundLevelNames[GameCanvas.soundVolume]) / 2 + 2 - 4,
                                        160 - f.getHeight() * menuItemCount / 2 + 1 * (f.getHeight() + 4) + 4,
                                        Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        g.setClip(0, 0, 240, 320);
                    } else {
                        g.drawString(menuLabels[2][i + 1], 120,
                                160 - f.getHeight() * menuItemCount / 2 + i * (f.getHeight() + 4), Graphics.TOP | Graphics.HCENTER);
                    }
                }
                
            }
            g.setColor(0x32, 0xDF, 0x2C);
            // Called with returnOnly false, so drawSoftKeys uses only its shop or default branches
            // here.
            drawSoftKeys(g, false);
        }

        // inGameSession chooses the two-line "Exit" / "Current Game?" text over the single
        // "Confirm Exit?" line.
        if (exitPending && !menuVisible) {
            if (inGameSession) {
                g.setColor(0);
                g.drawImage(canvas.gameScreen.alertBoxImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

                g.setFont(smallFont);
                g.setColor(0x32, 0xDF, 0x2C);
                g.drawString("Exit", 120, 145, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Current Game?", 120, 160, Graphics.TOP | Graphics.HCENTER);
                
            } else {
                g.setColor(0);
                g.drawImage(canvas.gameScreen.alertBoxImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                
                g.setFont(smallFont);
                g.setColor(0x32, 0xDF, 0x2C);
                g.drawString("Confirm Exit?", 120, 160 - (smallFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                
            }

            // Passing returnOnly true lets drawSoftKeys offer Yes/No here in states 0, 6 and 7.
            drawSoftKeys(g, true);
        }
    }

    /**
     * Shows intro frame animCounter on a dark blue fill at y frameYs[k] + 96, holding on frame 8
     * once the count reaches 8. Example: animCounter 3 draws frame 3 at y 153. In state -2 the
     * count reaches 15, so the last frame holds for about the final seven counts.
     */
    public void drawMiniclip(Graphics g) {
        g.setColor(0x19, 0x4C, 0x7F);
        g.fillRect(0, 0, 240, 320);
        if (animCounter < 8) {
            g.drawImage(miniclipFrames[animCounter], 120, frameYs[animCounter] + 96, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawImage(miniclipFrames[8], 120, frameYs[8] + 96, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * A single try wraps the whole loop, so a failure stops there and leaves that frame and every
     * later one null.
     */
    private void loadMiniclipFrames() {
        try {
            for (int i = 0; i < 9; i++) {
                String path = "/miniclipImages" + i + ".png";
                miniclipFrames[i] = Image.createImage(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * System.gc() runs after each frame is cleared, nine times in all.
     */
    private void releaseMiniclipFrames() {
        for (int i = 0; i < 9; i++) {
            miniclipFrames[i] = null;
            System.gc();
        }
    }

    /**
     * Help and About draw the same way: a dark green fill, canvas.drawTextBox passed 0x558102,
     * then the soft keys with returnOnly false.
     */
    public void drawHelpScreen(Graphics g) {
        g.setColor(0x37, 0x51, 0x02);
        g.fillRect(0, 0, 240, 320);
        canvas.drawTextBox(g, 0, 0, Graphics.HCENTER, Graphics.HCENTER, 0x558102, 0);
        drawSoftKeys(g, false);
    }


    public void drawAboutScreen(Graphics g) {
        g.setColor(0x37, 0x51, 0x02);
        g.fillRect(0, 0, 240, 320);
        canvas.drawTextBox(g, 0, 0, Graphics.HCENTER, Graphics.HCENTER, 0x558102, 0);
        drawSoftKeys(g, false);
    }

    /**
     * Counts the filled score slots, sorts them by score on every paint, then lists one page. The
     * sort rewrites canvas.savedScores and canvas.savedNames in place, swapping both together so
     * each name stays with its score.
     */
    public void drawHighScores(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setColor(0x32, 0xDF, 0x2C);
        g.setFont(titleFont);
        g.drawString("HIGH SCORE", 120, 20, Graphics.TOP | Graphics.HCENTER);

        Font scoreFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(scoreFont);
        // Start Y position of the first score entry
        int y = 58;
        int scoreCount = 0;

        // With slot 0 empty, scoreCount stays 0 and the sort below does nothing.
        if (canvas.savedNames[0] == null) {
            g.setFont(scoreFont);
            g.setColor(50, 223, 44);
            g.drawString("NO SCORES EXIST", 120, 160, Graphics.TOP | Graphics.HCENTER);
        }

        // Counts the leading run of non-null names, stopping at the first null or at
        // HISCORE_LIMIT. Example: names in slots 0 to 3 with slot 4 null give scoreCount 4.
        while (true) {
            if (canvas.savedNames[scoreCount] == null) {
                break;
            }
            scoreCount++;
            if (scoreCount == GameCanvas.HISCORE_LIMIT) {
            	break;
            }
        }

        String tempName;
        int tempInt;
        // Each pass moves the highest remaining score into slot i, and equal scores are never
        // swapped because the test is strictly greater. Example: scores 10, 30, 20 become 30, 10,
        // 20 after i = 0 and 30, 20, 10 after i = 1.
        for (int i = 0; i < scoreCount - 1; i++) {
            for (int j = i + 1; j < scoreCount; j++) {
                if (canvas.savedScores[j] > canvas.savedScores[i]) {
                    tempInt = canvas.savedScores[i];
                    canvas.savedScores[i] = canvas.savedScores[j];
                    canvas.savedScores[j] = tempInt;
                    tempName = canvas.savedNames[i];
                    canvas.savedNames[i] = canvas.savedNames[j];
                    canvas.savedNames[j] = tempName;
                }
            }
        }
            // Page 1 shows slots 0 to 14 and page 2 shows slots 15 to 24. Null slots are skipped
            // without advancing y, and each row is 15 pixels tall.
            if(canvas.scorePage ==1)
            for (int i = 0; i < 15; i++) {
                if (canvas.savedNames[i] == null) {
                    continue;
                }

                    // Draw name
                    g.drawString(canvas.savedNames[i], 25, y, Graphics.LEFT | Graphics.TOP);
                    // Draw score
                    g.drawString(": " + canvas.savedScores[i], 155, y, Graphics.LEFT | Graphics.TOP);

                    y += 15;
            }
            else if(canvas.scorePage ==2)
                for (int i = 15; i < GameCanvas.HISCORE_LIMIT; i++) {
          	  
                    if (canvas.savedNames[i] == null) {
                        continue;
                    }

                        // Draw name
                        g.drawString(canvas.savedNames[i], 25, y, Graphics.LEFT | Graphics.TOP);
                        // Draw score
                        g.drawString(": " + canvas.savedScores[i], 155, y, Graphics.LEFT | Graphics.TOP);

                        y += 15;
                }        

        
        g.setColor(0x32, 0xDF, 0x2C);
        // These draw small triangles near the bottom centre, pointing down or up depending on the
        // number of scores and the page.
        if(canvas.midlet.highScores.count>=15 && canvas.midlet.highScores.count<=30 && canvas.scorePage==1)
        {
            // Rows narrowing from 5 pixels to 1 form a down-pointing marker, shown on page 1 when
            // highScores.count is 15 to 30.
            g.drawRect(121,311,5,1);
            g.drawRect(122,312,3,1);
            g.drawRect(123,313,1,1);
        }
        else if(canvas.midlet.highScores.count>=21 && canvas.midlet.highScores.count<=25 && canvas.scorePage==5
                 ||canvas.midlet.highScores.count>=16 && canvas.midlet.highScores.count<=20 && canvas.scorePage==4
                ||canvas.midlet.highScores.count>=11 && canvas.midlet.highScores.count<=15 &&canvas.scorePage==3
                ||canvas.midlet.highScores.count>=15 && canvas.midlet.highScores.count<=30 && canvas.scorePage==2)
        {
            // Rows widening from 1 pixel to 5 form an up-pointing marker, shown on page 2 for
            // counts 15 to 30 and on pages 3 to 5 for the ranges listed above.
            g.drawRect(119,311,1,1);
            g.drawRect(118,312,3,1);
            g.drawRect(117,313,5,1);
        }

        g.setColor(0x32, 0xDF, 0x2C);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("Menu", 238, 319, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Draws the comm screen: the speaking face in a 66-pixel window, the comm box, the scrolled
     * message lines, scroll markers, the continue button and a CONTINUE label on a black bottom
     * bar. A clip is set for each part and reset to the full screen before the markers.
     */
    public void drawCommDialog(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        // setClip followed by clipRect with the same box leaves the clip unchanged. The face strip
        // is shifted 44 pixels per commFace so only one face shows in the 66-pixel window.
        g.setClip(165, 151, 66, 66);
        g.clipRect(165, 151, 66, 66);

        // Example: commFace 2 draws the strip at x 82, so the window at x 165 shows the strip from
        // column 83 onward.
        g.drawImage(canvas.gameScreen.commfacesImage,
                170 - canvas.commFace * 44,
                151,
                Graphics.TOP | Graphics.LEFT);

        g.setClip(10, 105, canvas.gameScreen.commboxImage.getWidth(), canvas.gameScreen.commboxImage.getHeight());
        g.clipRect(10, 105, canvas.gameScreen.commboxImage.getWidth(), canvas.gameScreen.commboxImage.getHeight());
        g.drawImage(canvas.gameScreen.commboxImage, 10, 105, Graphics.TOP | Graphics.LEFT);
        // The message scrolls by confirmScroll inside the text area of the comm box.
        g.setClip(14, 110, 140, 122);
        // Lines are spaced font height + 2 apart from y 112 plus confirmScroll; a negative scroll
        // moves the text up, and the clip hides lines outside the text area. A null dialogContent
        // draws no lines.
        for (int i = 0; canvas.gameScreen.dialogContent != null && i < canvas.gameScreen.dialogContent.length; i++) {
            GameUtils.drawText(g, canvas.gameScreen.dialogContent[i], 16, 112 + canvas.gameScreen.confirmScroll + i * (GameUtils.font.getHeight() + 2), 0, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0x32, 0xDF, 0x2C);
        g.setClip(0, 0, 240, 320);

        // A down marker shows while confirmScroll is at least -dialogScrollLimit, and an up marker
        // shows while confirmScroll is negative.
        if (canvas.gameScreen.confirmScroll >= -canvas.dialogScrollLimit) {
            g.fillRect(157, 234, 5, 1);
            g.fillRect(158, 235, 3, 1);
            g.fillRect(159, 236, 1, 1);
        }
        
        if (canvas.gameScreen.confirmScroll < 0) {
            g.fillRect(159, 148, 1, 1);
            g.fillRect(158, 149, 3, 1);
            g.fillRect(157, 150, 5, 1);
        }

        // The button is drawn before the bottom bar, so the black bar and its label cover any part
        // of it within the bottom smallFont height + 4 pixels.
        canvas.gameScreen.drawButton(g, canvas.gameScreen.continueButton, false);
        g.setColor(0);
        g.fillRect(0, 320 - (smallFont.getHeight() + 4), 240, smallFont.getHeight() + 4);
        g.setColor(0x32, 0xDF, 0x2C);
        g.drawString("CONTINUE", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
    }
    
    /**
     * Draws the message box with four one-pixel frames around it, alternating black and grey
     * 0x949694, each one pixel further out. For a box of width W the innermost frame starts at 120
     * - W/2 - 1 with width W + 1, and the outermost at 120 - W/2 - 4 with width W + 7.
     */
    public void drawSaveMessage(Graphics g) {
    	g.drawImage(canvas.gameScreen.messageBoxImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    	g.setColor(0);
    	g.drawRect(120-(canvas.gameScreen.messageBoxImage.getWidth()>>1) - 1, 160- (canvas.gameScreen.messageBoxImage.getHeight()>>1) - 1,
    			canvas.gameScreen.messageBoxImage.getWidth()+1,canvas.gameScreen.messageBoxImage.getHeight()+1);
    	g.setColor(0x94,0x96,0x94);
    	g.drawRect(120-(canvas.gameScreen.messageBoxImage.getWidth()>>1) -2, 160-(canvas.gameScreen.messageBoxImage.getHeight()>>1) - 2,
    			canvas.gameScreen.messageBoxImage.getWidth()+3,canvas.gameScreen.messageBoxImage.getHeight()+3);
    	g.setColor(0);
    	g.drawRect(120-(canvas.gameScreen.messageBoxImage.getWidth()>>1) - 3, 160- (canvas.gameScreen.messageBoxImage.getHeight()>>1) - 3,
    			canvas.gameScreen.messageBoxImage.getWidth()+5,canvas.gameScreen.messageBoxImage.getHeight()+5);
    	g.setColor(0x94,0x96,0x94);
    	g.drawRect(120-(canvas.gameScreen.messageBoxImage.getWidth()>>1) -4, 160-(canvas.gameScreen.messageBoxImage.getHeight()>>1) - 4,
    			canvas.gameScreen.messageBoxImage.getWidth()+7,canvas.gameScreen.messageBoxImage.getHeight()+7);

        // Both are reset on every call, so the text always starts at (71, 112); each line then
        // moves down by the font height plus 2.
        textX=71;
        textY=112;
		g.setColor(0x32, 0xDF, 0x2C);
		GameUtils.drawText(g, "Your progress is", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
		textY += GameUtils.font.getHeight() + 2;
		
		GameUtils.drawText(g, "saved when you ,re", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
		textY += GameUtils.font.getHeight() + 2;
		
		GameUtils.drawText(g, "-fuel but lost if ", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
		textY += GameUtils.font.getHeight() + 2;
		
		GameUtils.drawText(g, "you die!Save your ", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
		textY += GameUtils.font.getHeight() + 2;
		
		GameUtils.drawText(g, "game at the ", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
		textY += GameUtils.font.getHeight() + 2;
		
		GameUtils.drawText(g, "Satellite and you", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
		textY += GameUtils.font.getHeight() + 2;
		
		GameUtils.drawText(g, "can load your game", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
		textY += GameUtils.font.getHeight() + 2;
		
		GameUtils.drawText(g, "from that point", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
		textY += GameUtils.font.getHeight() + 2;
		
		GameUtils.drawText(g, "even if you die, but", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
		textY += GameUtils.font.getHeight() + 2;
		
		GameUtils.drawText(g, "your score will be", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
		textY += GameUtils.font.getHeight() + 2;
		
		GameUtils.drawText(g, "reset to zero!", textX, textY, 0, Graphics.TOP | Graphics.LEFT);
        
        // The bottom strip is cleared to black before the label, so CONTINUE reads over whatever
        // was drawn there.
        g.setColor(0);
        g.fillRect(0, 320 - (smallFont.getHeight() + 4), 240, smallFont.getHeight() + 4);
        g.setColor(0x32, 0xDF, 0x2C);
        g.drawString("CONTINUE", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
    }
}
