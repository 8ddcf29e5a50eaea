/*
 * Runs the game on one full-screen canvas. paint advances a 40 ms tick, calling GameUtils.update
 * during play (screenState 7) and GameScreens.update on every other screen, then draws the screen
 * that screenState selects. keyPressed is a state machine over screenState and many public flags
 * shared with GameScreens and GameUtils; it covers the menus, the upgrade shop, item keys,
 * movement requests and saving, where copyGameState fills two slots that are flattened into one
 * string for GameSaveStore. updateMovement turns direction flags, set by keyPressed and cleared by
 * keyReleased, into column steps. loadTextFile splits help and about text into line records that
 * drawTextBox and the paging keys read.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas {

	public GameMidlet midlet;
	public GameScreens menuScreen;
	public GameUtils gameScreen;
	public MusicPlayer soundManager;
	/**
	 * screenState picks both the drawing branch in paint and the key handling in keyPressed, using
	 * the values labelled in paint's switch (-2 splash through 8 high scores, plus 20).
	 * previousState records where help was opened from, so the -7 key can return there.
	 */
	public byte screenState, previousState;
	public Sound clipSound;
	// UI state
	public int menuSelection = 0;
	/**
	 * pausedOverlay is raised by hideNotify and cleared only by a 5 or -5 press at the end of
	 * keyPressed. While it is set, every other key is ignored. loadFailedShown flips when a Continue
	 * load reports loadFailed, and the next up or down move on the main menu clears it.
	 */
	public boolean pausedOverlay = false, loadFailedShown = false;
	/**
	 * These two flags are written into the save string after '%' and '-'. Continue restores slot 2
	 * when slot2Saved is 1, otherwise slot 1 when slot1Saved is 1, and reports no saved game when
	 * both are 0. A shop purchase in building 0 sets slot2Saved; building 4 sets slot1Saved.
	 */
	public int slot2Saved, slot1Saved;
	// Save/load system
	public String saveData = "";
	// Timing
	private long lastGameTick, lastMenuTick;

	// Input state tracking
	public byte upHeld, pendingDownMove, downReleased, pendingRightMove, pendingLeftMove;
	// Set while the item bound to a number key is in use
	public byte jumpInUse, beaconInUse, blastInUse, dynamiteInUse;
	/**
	 * The key handlers assign 0 on left, 1 on right, 2 on down and 3 on up. The LEFT and RIGHT
	 * handlers read it back: a turn begun right after a downward move (2) uses the shorter turn
	 * frames.
	 */
	public byte lastDirection = 0;
	// Movement state
	public byte moveDirection = 0;

	/**
	 * The fields from here to textChars describe the text box. loadTextFile fills them;
	 * drawTextBox and the UP and DOWN paging in states 3 and 4 read them. Each pageLines entry is
	 * a "start,count" string that indexes into textChars.
	 */
	public Font textFont, titleFont;
	public short titleHeight = 0;
	public int boxWidth = 0, boxHeight = 0, textWidth = 0, textAreaHeight = 0, padding = 0;
	public int pageNumber = 1, firstLineIndex = 0;
	public int linesPerPage;
	public boolean pagedByLine = false;
	public short lineHeight = 0;
	public Vector pageLines;
	public boolean atLastPage = false;
	public String boxTitle = "";
	public char[] textChars;
	/**
	 * These end up as the very arrays held by midlet.highScores, not copies, so they always show
	 * what the table currently holds.
	 */
	public String[] savedNames;
	public int[] savedScores;
	/**
	 * Page of the high score list, stepped by UP and DOWN in state 8. It stays between 1 and 3,
	 * and DOWN stops earlier when highScores.count is small.
	 */
	public int scorePage = 1;
	/**
	 * Shop flags. purchaseAttempted marks that a purchase was attempted, so the next 5 press runs
	 * the closing block instead of the shop. noFunds marks a failed purchase for lack of money.
	 * maxedOut marks that the chosen upgrade level is already owned. While purchaseAttempted or
	 * noFunds is set, the cursor keys do not move the shop cursors.
	 */
	public boolean purchaseAttempted = false;
	public boolean noFunds = false;
	public boolean maxedOut = false;
	/**
	 * Copied from GameSaveStore.newSave after a load. When true, the game is not restarted from
	 * the save.
	 */
	public boolean loadFailed = false;
	/**
	 * Each of these two flags narrows paint's clip to a rectangle centred on (120,160) and blocks
	 * all key input until code outside this class clears it.
	 */
	public boolean fadingOut = false;
	public boolean teleporting = false;
	/**
	 * These are half-sizes. The clip is (120 - w, 160 - h, 2w, 2h). Keys 7 and 9 set 240 and 320,
	 * which gives a clip of (-120, -160, 480, 640) and so leaves the whole 240 x 320 screen
	 * drawable.
	 */
	public int clipHalfWidth = 0, clipHalfHeight = 0;
	/**
	 * Set once the cheat code (9, 1, 3, # on the menu) has been entered.
	 */
	public boolean cheatApplied = false;
	/**
	 * Set by the first 9 press on the main menu. Every later step of the key sequence requires it.
	 */
	public boolean cheatStarted = false;
	/**
	 * Each stage only ever moves from 0 to 1 in this class, and cheatApplied stops any further
	 * checks once the sequence completes. The keys therefore need not be consecutive: 9, then
	 * other keys, then 1, 3 and # still complete it.
	 */
	public int cheatStage0 = 0;
	public int cheatStage1 = 0;
	public int cheatStage2 = 0;
	public int cheatDone = 0;
	/**
	 * Play ticks since the last blast. Keys 1 and 3 act only while this is above 10, and they reset
	 * it to 0, so another use waits until the play tick has raised it past 10 again.
	 */
	public int ticksSinceBlast = 0;
	public static int soundVolume; // 0 = off, up to 3
	/**
	 * State of the dialog drawn by drawCommDialog. A confirm with confirmChoice 1 opens a
	 * second stage (secondConfirm). Choice 2 adds 5000 to newMoney and choice 3 adds 10000.
	 * Confirming the second stage sets gameScreen.running.
	 */
	public boolean confirmPending = false;
	public boolean secondConfirm = false;
	public int confirmChoice = 0;
	// The face shown beside the dialog's text
	public int commFace;
	/**
	 * Twelve ascending depths, in feet, that line up index for index with the twelve counters in
	 * milestoneCounts. Starting a new game zeroes every counter.
	 */
	public int[] depthMilestones = { 0, 500, 1000, 1700, 2000, 2500, 3000, 3500, 4000, 4500, 6000, 6500 };
	public int[] milestoneCounts = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // milestone hit counts (12 entries)
	/**
	 * Lower limit for dialog scrolling. DOWN subtracts 8 from confirmScroll while confirmScroll >=
	 * -dialogScrollLimit, and UP adds 8 but caps it at 0. With dialogScrollLimit 20 the values go
	 * 0, -8, -16, -24 and then stop, because -24 < -20.
	 */
	public int dialogScrollLimit = 0;
	/**
	 * Set by Continue when neither save flag is on. The main menu then shows the "No Game Saved"
	 * popup, and the next 5 press only clears this flag.
	 */
	public boolean noSavedGame;
	/**
	 * Raised by GameUtils while an item's effect runs; the item keys wait until it is cleared.
	 */
	public boolean inputLocked = false;
	// Size of the HighScores table
	public static final int HISCORE_LIMIT = 25;

	/**
	 * Starts on the splash state (-2). It builds the screen helper, the game logic and the music
	 * player, all sharing this canvas or the midlet. It then loads the three font and number
	 * images into GameUtils statics, where a failure is swallowed and leaves those statics unset,
	 * and plays the startup clip once.
	 */
	public GameCanvas(GameMidlet gameMidlet) {
		setFullScreenMode(true);
		midlet = gameMidlet;
		screenState = -2;
		menuScreen = new GameScreens(this);
		gameScreen = new GameUtils(this);
		soundManager = new MusicPlayer(midlet);

		try {
			GameUtils.fontImage = Image.createImage("/font.png");
			GameUtils.spFontImage = Image.createImage("/sp_font.png");
			GameUtils.numbersImage = Image.createImage("/numbers.png");
		} catch (Exception e) {
		}

		// Scratch buffer for loadSound. A clip longer than 49152 bytes is cut off at this size,
		// because loadSound makes only one read.
		byte[] miniClipSound = new byte[49152];

		try {
			clipSound = loadSound(midlet, "/miniclipsound.wav", miniClipSound);
			playSound(clipSound, 1);
		} catch (Exception e) {
			System.out.println("Exception In Playing MiniClip Sound " + e);
		}
	}

	/**
	 * Starts the sound only if it is not already playing, so a second call during playback does
	 * nothing. Any exception from the sound API is printed and swallowed.
	 */
	private static void playSound(Sound sound, int loops) {
		try {
			if (sound.getState() != Sound.SOUND_PLAYING) {
				sound.play(loops);
			}

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Makes a single read into the caller's buffer and copies out exactly the byte count returned.
	 * A read that returns fewer bytes than the file holds produces a shorter clip. An empty stream
	 * returns -1, so new byte[-1] throws NegativeArraySizeException, which the constructor's
	 * handler catches.
	 */
	private static Sound loadSound(MIDlet midlet, String s, byte[] buffer) throws Exception {
		DataInputStream dis = new DataInputStream(midlet.getClass().getResourceAsStream(s));
		int length;
		byte[] data;
		length = dis.read(buffer);
		data = new byte[length];
		System.arraycopy(buffer, 0, data, 0, data.length);
		Sound sound = new Sound(data, Sound.FORMAT_WAV);
		dis.close();
		return sound;
	}

	/**
	 * paint has no loop of its own: logic advances only when something calls repaint. Since
	 * keyPressed always ends with repaint, key presses pace the ticks too.
	 */
	public final void paint(Graphics graphics) {
		// Proper timing for movement and screen updates
		if (screenState == 7) {
			// The test is strictly greater than 40 ms. Paints at 0, 30 and 50 ms run an update at
			// 0 and 50 but not at 30, and paints exactly 40 ms apart skip the update.
			if (System.currentTimeMillis() - lastGameTick > 40) {
				lastGameTick = System.currentTimeMillis();
				gameScreen.update();
			}
		} else {
			if (System.currentTimeMillis() - lastMenuTick > 40) {
				lastMenuTick = System.currentTimeMillis();
				menuScreen.update();
			}
		}

		// States with no case here (5, or any other unlisted value) draw nothing new. The pause
		// overlay below is still drawn.
		switch (screenState) {
			case -2: // splash
				menuScreen.drawMiniclip(graphics);
				break;
			case -1: // loading
				menuScreen.drawLoading(graphics);
				break;
			case 0: // sound prompt
				menuScreen.drawEnableSoundPrompt(graphics);
				break;
			case 1: // press start
				menuScreen.drawPressStart(graphics);
				break;
			case 2: // main menu
				// Draws the popup image centred on the 240 x 320 screen, with three lines spaced
				// by half the small font's height around the centre.
				if (noSavedGame) {
					graphics.drawImage(gameScreen.alertBoxImage, 120, 160, Graphics.HCENTER + Graphics.VCENTER);
					GameUtils.drawText(graphics, "No Game Saved.  ", 120, 160 - 2
							* ((menuScreen.smallFont.getHeight()) >> 1), 0, Graphics.TOP | Graphics.HCENTER);
					GameUtils.drawText(graphics, "Press 5 key  ", 120, 160 + ((menuScreen.smallFont.getHeight()) >> 1) - 8, 0,
							Graphics.TOP | Graphics.HCENTER);
					GameUtils.drawText(graphics, "to continue  ", 120, 160 + 2
							* ((menuScreen.smallFont.getHeight()) >> 1) - 3, 0, Graphics.TOP | Graphics.HCENTER);
				} else {
					menuScreen.drawMainMenu(graphics);
				}
				break;
			case 3: // help
				menuScreen.drawHelpScreen(graphics);
				break;
			case 4: // about
				menuScreen.drawAboutScreen(graphics);
				break;
			case 6: // exit prompt
				menuScreen.drawExitPrompt(graphics);
				break;
			case 7: // game
				// While the dialog is up it replaces the whole world view. An exception while
				// drawing it is printed so that paint still finishes.
				if (confirmPending) {
					try {
						menuScreen.drawCommDialog(graphics);
					} catch (Exception e) {
						System.out.println("Exception In Rendering Communication :" + e);
					}
				} else {
					// Main game rendering
					graphics.setColor(0x00000000);
					// Clears the full screen before the clip is narrowed, so everything outside a
					// popup clip stays black.
					graphics.fillRect(0, 0, 240, 320);

					// Set clipping for interiors
					if (fadingOut || teleporting) {
						// For example, clipHalfWidth 60 and clipHalfHeight 80 give a clip of (60, 80,
						// 120, 160) around the centre.
						graphics.setClip(120 - clipHalfWidth, 160 - clipHalfHeight, clipHalfWidth * 2, clipHalfHeight * 2);
					} else {
						graphics.setClip(0, 0, 240, 320);
					}

					gameScreen.drawWorld(graphics);

					// The in-game menu or exit prompt takes priority over the HUD. The HUD is
					// drawn only when the run has ended and neither of those is up.
					if (menuScreen.menuVisible || menuScreen.exitPending) {
						menuScreen.drawMenu(graphics);
					} else if (gameScreen.gameOver) {
						gameScreen.drawGameOver(graphics);
					}

					// Draw the notice over the vehicle
					if (gameScreen.showNotice && !gameScreen.shopOpen && !gameScreen.inventoryOpen && !gameScreen.gameOver
							&& !menuScreen.menuVisible && !menuScreen.exitPending) {
						try {
							gameScreen.drawNotice(graphics);
						} catch (Exception e) {
							System.out.println(" -- 5 - Exception In Score Value Rendering -- ");
						}
					}
					// The second stage of the dialog is the note on saving.
					if (secondConfirm) {
						menuScreen.drawSaveMessage(graphics);
					}
				}
				break;
			case 8: // high scores
				menuScreen.drawHighScores(graphics);
				break;
			case 20:
				menuScreen.drawSplash(graphics);
				break;
		}

		// Pause overlay message
		if (pausedOverlay) {
			graphics.drawImage(gameScreen.alertBoxImage, 120, 160, Graphics.HCENTER + Graphics.VCENTER);
			GameUtils.drawText(graphics, "Press 5 key", 120, 160 - 2 * ((menuScreen.smallFont.getHeight()) >> 1) + 3, 0,
					Graphics.TOP | Graphics.HCENTER);
			GameUtils.drawText(graphics, "to continue", 120, 160 + 2 * ((menuScreen.smallFont.getHeight()) >> 1) - 3, 0,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Copies game state between the live board and the two save slots.
	 * Slot 1/2 = store the live state into slot1/slot2.
	 * Slot 3/4 = restore slot1/slot2 into the live state.
	 * Slot 5 = clears the live state.
	 */
	void copyGameState(int slot) {

		// Slots 1 and 2 are written before the save string is built, and slots 3 and 4 are read
		// after gameScreen.load(). The field lists of all five cases must stay the same, or a
		// value will silently stop being saved or restored.
		switch (slot) {
			case 5:
				for (int i = 0; i < 16; i++) {
					gameScreen.timeSpent = 0L;
					gameScreen.savedMoney = 0L;
					// Case 5 sets the defaults for a missing save: level0 and level5 become 2, and
					// every other level, item, cargo and ore count becomes 0.
					gameScreen.level0 = 2;
					gameScreen.level1 = 0;
					gameScreen.level2 = 0;
					gameScreen.level3 = 0;

					gameScreen.level4 = 0;
					gameScreen.level5 = 2;

					gameScreen.items[0] = 0;
					gameScreen.items[1] = 0;
					gameScreen.items[2] = 0;
					gameScreen.items[3] = 0;
					gameScreen.items[4] = 0;
					gameScreen.items[5] = 0;
					gameScreen.fuel = 0;
					gameScreen.hull = 0;

					gameScreen.ore0 = 0;
					gameScreen.ore1 = 0;
					gameScreen.ore2 = 0;
					gameScreen.ore3 = 0;
					gameScreen.ore4 = 0;
					gameScreen.ore5 = 0;
					gameScreen.ore6 = 0;
					gameScreen.ore7 = 0;
					gameScreen.ore8 = 0;
					gameScreen.ore9 = 0;
					gameScreen.cargoValue = 0;
					gameScreen.cargoCount = 0;

				}

				break;
			case 1: // save normal slot1
				gameScreen.slot1Time = gameScreen.timeSpent;
				gameScreen.slot1Money = gameScreen.savedMoney;

				// save upgrades
				gameScreen.slot1Level0 = gameScreen.level0;
				gameScreen.slot1Level1 = gameScreen.level1;
				gameScreen.slot1Level2 = gameScreen.level2;
				gameScreen.slot1Level3 = gameScreen.level3;
				gameScreen.slot1Level4 = gameScreen.level4;
				gameScreen.slot1Level5 = gameScreen.level5;

				// save items
				gameScreen.slot1Items[0] = gameScreen.items[0];
				gameScreen.slot1Items[1] = gameScreen.items[1];
				gameScreen.slot1Items[2] = gameScreen.items[2];
				gameScreen.slot1Items[3] = gameScreen.items[3];
				gameScreen.slot1Items[4] = gameScreen.items[4];
				gameScreen.slot1Items[5] = gameScreen.items[5];

				// save cargos
				gameScreen.slot1Fuel = gameScreen.fuel;
				gameScreen.slot1Hull = gameScreen.hull;

				//save ores
				gameScreen.slot1Ore0 = gameScreen.ore0;
				gameScreen.slot1Ore1 = gameScreen.ore1;
				gameScreen.slot1Ore2 = gameScreen.ore2;
				gameScreen.slot1Ore3 = gameScreen.ore3;
				gameScreen.slot1Ore4 = gameScreen.ore4;
				gameScreen.slot1Ore5 = gameScreen.ore5;
				gameScreen.slot1Ore6 = gameScreen.ore6;
				gameScreen.slot1Ore7 = gameScreen.ore7;
				gameScreen.slot1Ore8 = gameScreen.ore8;
				gameScreen.slot1Ore9 = gameScreen.ore9;
				gameScreen.slot1CargoValue = gameScreen.cargoValue;
				gameScreen.slot1CargoCount = gameScreen.cargoCount;
				break;

			case 2: // save normal slot2
				gameScreen.slot2Time = gameScreen.timeSpent;
				gameScreen.slot2Money = gameScreen.savedMoney;

				// save upgrades
				gameScreen.slot2Level0 = gameScreen.level0;
				gameScreen.slot2Level1 = gameScreen.level1;
				gameScreen.slot2Level2 = gameScreen.level2;
				gameScreen.slot2Level3 = gameScreen.level3;
				gameScreen.slot2Level4 = gameScreen.level4;
				gameScreen.slot2Level5 = gameScreen.level5;

				// save items
				gameScreen.slot2Items[0] = gameScreen.items[0];
				gameScreen.slot2Items[1] = gameScreen.items[1];
				gameScreen.slot2Items[2] = gameScreen.items[2];
				gameScreen.slot2Items[3] = gameScreen.items[3];
				gameScreen.slot2Items[4] = gameScreen.items[4];
				gameScreen.slot2Items[5] = gameScreen.items[5];

				// save cargos
				gameScreen.slot2Fuel = gameScreen.fuel;
				gameScreen.slot2Hull = gameScreen.hull;

				//save ores
				gameScreen.slot2Ore0 = gameScreen.ore0;
				gameScreen.slot2Ore1 = gameScreen.ore1;
				gameScreen.slot2Ore2 = gameScreen.ore2;
				gameScreen.slot2Ore3 = gameScreen.ore3;
				gameScreen.slot2Ore4 = gameScreen.ore4;
				gameScreen.slot2Ore5 = gameScreen.ore5;
				gameScreen.slot2Ore6 = gameScreen.ore6;
				gameScreen.slot2Ore7 = gameScreen.ore7;
				gameScreen.slot2Ore8 = gameScreen.ore8;
				gameScreen.slot2Ore9 = gameScreen.ore9;
				gameScreen.slot2CargoValue = gameScreen.cargoValue;
				gameScreen.slot2CargoCount = gameScreen.cargoCount;
				break;

			case 3: // load slot1 back into live board
				gameScreen.timeSpent = gameScreen.slot1Time;
				gameScreen.savedMoney = gameScreen.slot1Money;

				// restore upgrades
				gameScreen.level0 = gameScreen.slot1Level0;
				gameScreen.level1 = gameScreen.slot1Level1;
				gameScreen.level2 = gameScreen.slot1Level2;
				gameScreen.level3 = gameScreen.slot1Level3;
				gameScreen.level4 = gameScreen.slot1Level4;
				gameScreen.level5 = gameScreen.slot1Level5;

				// restore items
				gameScreen.items[0] = gameScreen.slot1Items[0];
				gameScreen.items[1] = gameScreen.slot1Items[1];
				gameScreen.items[2] = gameScreen.slot1Items[2];
				gameScreen.items[3] = gameScreen.slot1Items[3];
				gameScreen.items[4] = gameScreen.slot1Items[4];
				gameScreen.items[5] = gameScreen.slot1Items[5];

				// restore cargos
				gameScreen.fuel = gameScreen.slot1Fuel;
				gameScreen.hull = gameScreen.slot1Hull;

				//load ores
				gameScreen.ore0 = gameScreen.slot1Ore0;
				gameScreen.ore1 = gameScreen.slot1Ore1;
				gameScreen.ore2 = gameScreen.slot1Ore2;
				gameScreen.ore3 = gameScreen.slot1Ore3;
				gameScreen.ore4 = gameScreen.slot1Ore4;
				gameScreen.ore5 = gameScreen.slot1Ore5;
				gameScreen.ore6 = gameScreen.slot1Ore6;
				gameScreen.ore7 = gameScreen.slot1Ore7;
				gameScreen.ore8 = gameScreen.slot1Ore8;
				gameScreen.ore9 = gameScreen.slot1Ore9;
				gameScreen.cargoValue = gameScreen.slot1CargoValue;
				gameScreen.cargoCount = gameScreen.slot1CargoCount;
				break;

			case 4: // load slot2 back into live board
				// Unlike slot 1, the slot 2 restore also sets displayTime and displayScore.
				// handleMenuAction sets both again after either restore, so the two paths end the
				// same.
				gameScreen.displayTime = (int) gameScreen.slot2Time;
				gameScreen.displayScore = (int) gameScreen.slot2Money;
				gameScreen.timeSpent = gameScreen.slot2Time;
				gameScreen.savedMoney = gameScreen.slot2Money;
				//recover upgrades
				gameScreen.level0 = gameScreen.slot2Level0;
				gameScreen.level1 = gameScreen.slot2Level1;
				gameScreen.level2 = gameScreen.slot2Level2;
				gameScreen.level3 = gameScreen.slot2Level3;
				gameScreen.level4 = gameScreen.slot2Level4;
				gameScreen.level5 = gameScreen.slot2Level5;

				// restore items
				gameScreen.items[0] = gameScreen.slot2Items[0];
				gameScreen.items[1] = gameScreen.slot2Items[1];
				gameScreen.items[2] = gameScreen.slot2Items[2];
				gameScreen.items[3] = gameScreen.slot2Items[3];
				gameScreen.items[4] = gameScreen.slot2Items[4];
				gameScreen.items[5] = gameScreen.slot2Items[5];

				// restore cargos
				gameScreen.fuel = gameScreen.slot2Fuel;
				gameScreen.hull = gameScreen.slot2Hull;

				//restore ores
				gameScreen.ore0 = gameScreen.slot2Ore0;
				gameScreen.ore1 = gameScreen.slot2Ore1;
				gameScreen.ore2 = gameScreen.slot2Ore2;
				gameScreen.ore3 = gameScreen.slot2Ore3;
				gameScreen.ore4 = gameScreen.slot2Ore4;
				gameScreen.ore5 = gameScreen.slot2Ore5;
				gameScreen.ore6 = gameScreen.slot2Ore6;
				gameScreen.ore7 = gameScreen.slot2Ore7;
				gameScreen.ore8 = gameScreen.slot2Ore8;
				gameScreen.ore9 = gameScreen.slot2Ore9;
				gameScreen.cargoValue = gameScreen.slot2CargoValue;
				gameScreen.cargoCount = gameScreen.slot2CargoCount;
				break;
		}

	}

	/**
	 * One press goes through the main-menu key sequence check, then, if input is not blocked, a
	 * switch on the raw key code and a second switch on getGameAction for the same code, then the
	 * overlay dismissal, and finally repaint. Some branches return early and skip the final
	 * repaint, and some re-enter this method with a substituted key code.
	 */
	public final void keyPressed(int keyCode) {
		// --- Cheat code on the menu: 9, 1, 3, # maxes every upgrade level ---
		if (screenState == 2 && !cheatApplied) {
			if (keyCode == Canvas.KEY_NUM9) {
				if (cheatStage0 == 0) {
					cheatStarted = true;
					cheatStage0 = 1;
				}
			} else if (keyCode == Canvas.KEY_NUM1 && cheatStage0 == 1 && cheatStarted) {
				if (cheatStage1 == 0) {
					cheatStage1 = 1;
				}
			} else if (keyCode == Canvas.KEY_NUM3 && cheatStage0 == 1 && cheatStage1 == 1 && cheatStarted) {
				if (cheatStage2 == 0) {
					cheatStage2 = 1;
				}
			} else if (keyCode == Canvas.KEY_POUND && cheatStage0 == 1 && cheatStage1 == 1 && cheatStage2 == 1 && cheatStarted
					&& cheatDone == 0) {
				cheatDone = 1;
				cheatApplied = true;

				gameScreen.level5 = 4;
				gameScreen.level0 = 4;
				gameScreen.level2 = 4;
				gameScreen.level3 = 4;
				gameScreen.level1 = 4;
				gameScreen.level4 = 4;

				this.menuScreen.clearCheatStages();
			}
		}

		// Input is ignored while paused, fading, teleporting or while all four items are in use
		if (!pausedOverlay && !fadingOut && !teleporting
				&& (jumpInUse != 1 || beaconInUse != 1 || dynamiteInUse != 1 || blastInUse != 1)) {

			switch (keyCode) {
				// This branch handles the -7 key code. It turns sound off at the sound prompt,
				// leaves help, about and high scores for the main menu with the cursor on the
				// matching entry, cancels the exit prompt, and drives most back-out paths in play.
				case -7:
					switch (screenState) {

						case 2: // main menu: ask before exiting
							screenState = 6;
							break;
						case 0:
							screenState = 1; // Turn sound off, go directly to press start
							midlet.isSoundPlaying = false;
							soundVolume = 0;
							repaint();
							break;
						// Help can be opened from the main menu or from play, so it returns to
						// previousState rather than a fixed state.
						case 3:
							screenState = previousState;
							menuSelection = 3;
							repaint();
							break;
						case 4:
							screenState = 2;
							menuSelection = 5;
							repaint();
							break;
						case 6:
							screenState = 2;
							menuSelection = 0;
							repaint();
							break;
						case 7: {
							// In play the branches are tried in order: the exit prompt is
							// cancelled; an open shop is closed; at a game over with a save, play
							// restarts from the save; an open inventory is closed; otherwise the
							// in-game menu is toggled. Each branch tests the other flags so that
							// only one applies.
							if (menuScreen.exitPending && !gameScreen.shopOpen && !gameScreen.canContinue) {
								if (menuScreen.inGameSession && !gameScreen.canContinue) {
									menuScreen.menuVisible = true;
									menuScreen.inGameSession = false;
									menuScreen.exitPending = false;
									menuScreen.selectedIndex = 0;
								} else if (gameScreen.canContinue) {
									menuScreen.menuVisible = false;
									menuScreen.inGameSession = false;
									menuScreen.exitPending = false;
								} else {
									menuScreen.menuVisible = true;
									menuScreen.inGameSession = false;
									menuScreen.exitPending = false;
									gameScreen.showMenu = false;
									menuScreen.selectedIndex = 0;
								}
							} else if (gameScreen.shopOpen && !menuScreen.exitPending && !gameScreen.canContinue) {
								gameScreen.upgradeGroup = 0;
								gameScreen.groupCursor = 0;
								gameScreen.upgradeItem = 0;
								gameScreen.menuCursor = 0;
								gameScreen.moneyDelta = 0;
								if (!gameScreen.showMenu) {
									gameScreen.showMenu = true;
								}
								gameScreen.shopOpen = false;
								gameScreen.saved = false;
								gameScreen.busy = true;
								purchaseAttempted = false;
								noFunds = false;
								maxedOut = false;
								fadingOut = true;
								// The same close sequence, including this col step, also appears
								// for group 6 in building 2 and in the closing block after a
								// purchase. All three must be changed together.
								switch (moveDirection) {
									case 0:
										gameScreen.col--;
										break; // left
									case 1:
										gameScreen.col++;
										break; // right
								}
							} else if (gameScreen.canContinue && !menuScreen.exitPending && !gameScreen.shopOpen) {
								// Builds the save record. The slot fields are joined with distinct
								// one-character separators: time '#', money '!', six levels, six
								// items, then fuel and hull ('<' and '>' for slot 1, '(' and ')'
								// for slot 2). Next come slot2Saved '-' slot1Saved, then slot 1 ores
								// tagged A to L and slot 2 ores tagged a to l. The same expression
								// appears three times in this method, and the code that reads the
								// string back depends on this exact order and set of separators.
								copyGameState(1);
								saveData = "" + gameScreen.slot1Time + "#" + gameScreen.slot1Money
										+ "!" + gameScreen.slot1Level0 + "@" + gameScreen.slot1Level1
										+ "$" + gameScreen.slot1Level2 + "^" + gameScreen.slot1Level3
										+ "&" + gameScreen.slot1Level4 + "*" + gameScreen.slot1Level5
										+ "/" + gameScreen.slot1Items[0] + "|" + gameScreen.slot1Items[1]
										+ "[" + gameScreen.slot1Items[2] + "]" + gameScreen.slot1Items[3]
										+ ":" + gameScreen.slot1Items[4] + ";" + gameScreen.slot1Items[5]
										+ "<" + gameScreen.slot1Fuel + ">" + gameScreen.slot1Hull
										+ "+" + gameScreen.slot2Time + "#" + gameScreen.slot2Money
										+ "!" + gameScreen.slot2Level0 + "@" + gameScreen.slot2Level1
										+ "$" + gameScreen.slot2Level2 + "^" + gameScreen.slot2Level3
										+ "&" + gameScreen.slot2Level4 + "*" + gameScreen.slot2Level5
										+ "/" + gameScreen.slot2Items[0] + "|" + gameScreen.slot2Items[1]
										+ "[" + gameScreen.slot2Items[2] + "]"
										+ gameScreen.slot2Items[3] + ":" + gameScreen.slot2Items[4] + ";"
										+ gameScreen.slot2Items[5] + "(" + gameScreen.slot2Fuel + ")"
										+ gameScreen.slot2Hull + "%" + slot2Saved + "-" + slot1Saved + "A"
										+ gameScreen.slot1Ore0 + "B" + gameScreen.slot1Ore1 + "C"
										+ gameScreen.slot1Ore2 + "D" + gameScreen.slot1Ore3 + "E"
										+ gameScreen.slot1Ore4 + "F" + gameScreen.slot1Ore5 + "G"
										+ gameScreen.slot1Ore6 + "H" + gameScreen.slot1Ore7 + "I"
										+ gameScreen.slot1Ore8 + "J" + gameScreen.slot1Ore9 + "K"
										+ gameScreen.slot1CargoValue + "L" + gameScreen.slot1CargoCount
										+ "a" + gameScreen.slot2Ore0 + "b" + gameScreen.slot2Ore1 + "c"
										+ gameScreen.slot2Ore2 + "d" + gameScreen.slot2Ore3 + "e"
										+ gameScreen.slot2Ore4 + "f" + gameScreen.slot2Ore5 + "g"
										+ gameScreen.slot2Ore6 + "h" + gameScreen.slot2Ore7 + "i"
										+ gameScreen.slot2Ore8 + "j" + gameScreen.slot2Ore9 + "k"
										+ gameScreen.slot2CargoValue + "l" + gameScreen.slot2CargoCount;

								GameSaveStore.saveData(saveData);
								saveData = null; //clear memory
								gameScreen.saved = true;

								// The reload after saving is skipped while a fade is running.
								if (!fadingOut) {
									try {
										gameScreen.loadMode = 1;
										gameScreen.load();
										loadFailed = GameSaveStore.newSave;
									} catch (Exception e) {
										System.out.println("Exception In Loading Rms");
									} finally {
										// Because this is in finally, a load() that throws still
										// restarts play from the save unless GameSaveStore.newSave
										// had already been read as true.
										if (!loadFailed) {
											gameScreen.reset();
											screenState = 7;
											gameScreen.showMenu = true;
											gameScreen.running = true;

											gameScreen.menuIndex = 0;
											gameScreen.firstRun = true;
											lastDirection = 0;
											gameScreen.newGame = true;
											gameScreen.blocked = true;
											gameScreen.redraw = true;
											try {
												soundManager.play((byte) 0);
											} catch (Exception e) {
												System.out.println("Err. Playing TitleSound");
											}
											repaint();
										}
									}
								}
							} else if (gameScreen.inventoryOpen) {
								gameScreen.showMenu = true;
								gameScreen.inventoryOpen = false;
								fadingOut = true;
							} else {
								// A second press hides a menu shown at a game over. Otherwise, with
								// no shop menu or dialog up, the in-game menu opens on its first
								// entry.
								if (gameScreen.gameOver && menuScreen.menuVisible) {
									menuScreen.menuVisible = false;
									menuScreen.inGameSession = false;
								} else if (!gameScreen.canContinue && !confirmPending && !secondConfirm) {
									menuScreen.menuVisible = true;
									menuScreen.selectedIndex = 0; //default to first item
									gameScreen.showMenu = false;
								}
								menuScreen.exitPending = false;
							}

							repaint();
							break;
						}
						case 8: // Exit to menu
							screenState = 2;
							menuSelection = 4;
							repaint();
							break;
					}
					break;

				// This branch handles the -6 key code. It turns sound on at the sound prompt,
				// confirms the exit prompt, and in play acts as the select key for the in-game
				// menu, the exit prompt, the shop and the dialog.
				case -6:
					switch (screenState) {
						case 0: { // Sound on
							screenState = 1;
							midlet.isSoundPlaying = true;
							// A null setting keeps the current static soundVolume. A stored 0
							// turns sound back off even though it was just switched on. A
							// non-numeric string throws NumberFormatException, which nothing in
							// this method catches.
							String setting = SettingsStore.getSettings();
							if (setting != null)
								soundVolume = Integer.parseInt(setting);
							if (soundVolume == 0)
								midlet.isSoundPlaying = false;
							try {
								try {
									soundManager.play((byte) 1);
								} catch (Exception e) {
									System.out.println("Err. Playing TitleSound");
								}
							} catch (Exception e) {
								System.out.println("Exception in EventPlay");
							}
							repaint();
							break;
						}

						case 6: // Exit "Yes"
							try {
								if (midlet.isSoundPlaying) {
									soundManager.stop();
								}
							} catch (Exception e) {
							}
							GameMidlet.quitApp();
							break;

						// Before a game over, the menu entries are 0 resume, 1 leave to the main
						// menu, 3 help and 4 quit. Entry 2 is the sound level, changed only with
						// LEFT and RIGHT. The game-over menu is shorter: 0 leave, 1 sound, 2 help, 3
						// quit.
						case 7:
							if (!confirmPending && !secondConfirm) {
								if (menuScreen.menuVisible) {
									if (!gameScreen.gameOver) {
										switch (menuScreen.selectedIndex) {

											case 0:
												if (!gameScreen.gameOver) {
													gameScreen.showMenu = true;
													menuScreen.menuVisible = false;
												}
												break;

											case 1:
												menuScreen.menuVisible = false;
												menuScreen.exitPending = true;
												menuScreen.inGameSession = true;
												menuSelection = 0;
												break;

											case 3:
												previousState = screenState;
												textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
												resetTextBox();
												loadTextFile("help.txt", textFont, 240, 320 - textFont.getHeight(), 5, // padding
														"Help", false);
												screenState = 3;
												repaint();
												break;

											case 4: // Exit
												menuScreen.menuVisible = false;
												menuScreen.exitPending = true;
												menuScreen.inGameSession = false;
												break;
										}
									} else {
										switch (menuScreen.selectedIndex) {
											case 0:
												menuScreen.menuVisible = false;
												menuScreen.exitPending = true;
												menuScreen.inGameSession = true;
												menuSelection = 0;
												break;

											case 2: // help during gameplay
												previousState = screenState;
												textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
												resetTextBox();
												loadTextFile("help.txt", textFont, 240, 320 - textFont.getHeight(), 5, // padding
														"Help", false);
												screenState = 3;
												repaint();
												break;

											case 3:
												menuScreen.menuVisible = false;
												menuScreen.exitPending = true;
												menuScreen.inGameSession = false;
												break;
										}
									}

								} else if (menuScreen.exitPending) {
									if (menuScreen.inGameSession) {
										try {
											soundManager.play((byte) 1);
										} catch (Exception e) {
											System.out.println("Err. Playing TitleSound");
										}
										screenState = 2;
										gameScreen.clear();
										menuScreen.exitPending = false;
										menuSelection = 0;
									} else {
										try {
											if (midlet.isSoundPlaying) {
												soundManager.stop();
											}
										} catch (Exception e) {
										}
										GameMidlet.quitApp();
									}

								} else if (gameScreen.shopOpen) { // Shop: execute selected action
									// Building 4, the save station, saves the current money,
									// with all timers zeroed, into slot 1, and sets slot1Saved so
									// Continue restores that slot.
									if (gameScreen.building == 4) {
										gameScreen.savedMoney = gameScreen.money;
										gameScreen.startTime = 0;
										gameScreen.endTime = 0;
										gameScreen.displayTime = 0;
										gameScreen.timeSpent = gameScreen.startTime;

										slot1Saved = 1;

										copyGameState(1);
										saveData = "" + gameScreen.slot1Time + "#" + gameScreen.slot1Money
												+ "!" + gameScreen.slot1Level0 + "@" + gameScreen.slot1Level1
												+ "$" + gameScreen.slot1Level2 + "^" + gameScreen.slot1Level3
												+ "&" + gameScreen.slot1Level4 + "*" + gameScreen.slot1Level5
												+ "/" + gameScreen.slot1Items[0] + "|" + gameScreen.slot1Items[1]
												+ "[" + gameScreen.slot1Items[2] + "]" + gameScreen.slot1Items[3]
												+ ":" + gameScreen.slot1Items[4] + ";" + gameScreen.slot1Items[5]
												+ "<" + gameScreen.slot1Fuel + ">" + gameScreen.slot1Hull
												+ "+" + gameScreen.slot2Time + "#" + gameScreen.slot2Money
												+ "!" + gameScreen.slot2Level0 + "@" + gameScreen.slot2Level1
												+ "$" + gameScreen.slot2Level2 + "^" + gameScreen.slot2Level3
												+ "&" + gameScreen.slot2Level4 + "*" + gameScreen.slot2Level5
												+ "/" + gameScreen.slot2Items[0] + "|" + gameScreen.slot2Items[1]
												+ "[" + gameScreen.slot2Items[2] + "]"
												+ gameScreen.slot2Items[3] + ":" + gameScreen.slot2Items[4] + ";"
												+ gameScreen.slot2Items[5] + "(" + gameScreen.slot2Fuel + ")"
												+ gameScreen.slot2Hull + "%" + slot2Saved + "-" + slot1Saved + "A"
												+ gameScreen.slot1Ore0 + "B" + gameScreen.slot1Ore1 + "C"
												+ gameScreen.slot1Ore2 + "D" + gameScreen.slot1Ore3 + "E"
												+ gameScreen.slot1Ore4 + "F" + gameScreen.slot1Ore5 + "G"
												+ gameScreen.slot1Ore6 + "H" + gameScreen.slot1Ore7 + "I"
												+ gameScreen.slot1Ore8 + "J" + gameScreen.slot1Ore9 + "K"
												+ gameScreen.slot1CargoValue + "L" + gameScreen.slot1CargoCount
												+ "a" + gameScreen.slot2Ore0 + "b" + gameScreen.slot2Ore1 + "c"
												+ gameScreen.slot2Ore2 + "d" + gameScreen.slot2Ore3 + "e"
												+ gameScreen.slot2Ore4 + "f" + gameScreen.slot2Ore5 + "g"
												+ gameScreen.slot2Ore6 + "h" + gameScreen.slot2Ore7 + "i"
												+ gameScreen.slot2Ore8 + "j" + gameScreen.slot2Ore9 + "k"
												+ gameScreen.slot2CargoValue + "l" + gameScreen.slot2CargoCount;

										GameSaveStore.saveData(saveData);
										saveData = null; //clear memory
										gameScreen.saved = true;

									} else if (!purchaseAttempted) {
										// Otherwise the press is replayed as a 5 key, which runs
										// the whole shop purchase logic, with its own repaint,
										// before returning here. After a failed building-3 purchase
										// the replay clears noFunds.
										keyCode = Canvas.KEY_NUM5;
										keyPressed(keyCode);
									} else if (gameScreen.building == 3 && noFunds) {
										keyCode = Canvas.KEY_NUM5;
										keyPressed(keyCode);
									}
								} else if (gameScreen.canContinue) {
									menuScreen.menuVisible = false;
									menuScreen.exitPending = true;
									menuScreen.inGameSession = true;
									menuSelection = 0;
								} else if (!gameScreen.gameOver) {
									// The inventory opens only when no item is in use. The next 5
									// or -7 press closes it and starts the fade back.
									if (dynamiteInUse != 1 && blastInUse != 1 && beaconInUse != 1 && jumpInUse != 1) {
										gameScreen.showMenu = false;
										gameScreen.inventoryOpen = true;
									}
								} else if (gameScreen.gameOver) {
									// When the run has ended, this key records the score.
									saveScoreRecord();
								}
							} else if (confirmPending && !secondConfirm) {
								// This is identical to the dialog handling in the 5 key branch.
								// For example, newMoney 300, money 100 and choice 2 give newMoney
								// 5300 and displayScore 5200.
								confirmPending = false;
								gameScreen.confirmScroll = 0;
								gameScreen.dialogContent = null;
								if (confirmChoice == 1) {
									secondConfirm = true;
								} else if (confirmChoice == 2 || confirmChoice == 3) {
									int bonus = (confirmChoice == 2) ? 5000 : 10000;
									gameScreen.newMoney = gameScreen.newMoney + bonus;
									gameScreen.displayScore = gameScreen.newMoney - gameScreen.money;
									gameScreen.redraw = true;
								}
							} else if (secondConfirm && !confirmPending) {
								secondConfirm = false;
								gameScreen.running = true;
							}
							repaint();
							break;
					}
					break;

				case -5:
				case Canvas.KEY_NUM5:
					switch (screenState) {
						// Dropping the logo reference lets its image memory be reclaimed once the
						// title screen is gone.
						case 1: // press start
							screenState = 2;
							// Clear image immediately
							if (menuScreen.logoImage != null) {
								menuScreen.logoImage = null;
							}
							repaint();
							break;
						case 2: // main menu
							// While the "No Game Saved" popup is up, the first 5 press only
							// dismisses it, and the break also skips the repaint in this case.
							if (noSavedGame) {
								noSavedGame = false;
								break;
							}
							handleMenuAction(menuSelection);
							repaint();
							break;

						case 7: {
							// With the in-game menu up, 5 is forwarded as -6. The checks below
							// still run afterwards, against whatever state that call left behind.
							if (menuScreen.menuVisible) {
								keyCode = -6;
								keyPressed(keyCode);
							}
							if (confirmPending && !secondConfirm) {
								confirmPending = false;
								gameScreen.confirmScroll = 0;
								gameScreen.dialogContent = null;
								if (confirmChoice == 1) {
									secondConfirm = true;
								} else if (confirmChoice == 2 || confirmChoice == 3) {
									int bonus = (confirmChoice == 2) ? 5000 : 10000;
									gameScreen.newMoney = gameScreen.newMoney + bonus;
									gameScreen.displayScore = gameScreen.newMoney - gameScreen.money;
									gameScreen.redraw = true; // update HUD
								}
							} else if (secondConfirm) {
								gameScreen.running = true;
								secondConfirm = false;
							}
							// The shop acts only when no exit prompt is open and no purchase is
							// waiting to be closed. Each purchase path sets purchaseAttempted or
							// noFunds, so the close block after this switch runs on the following
							// press.
							if (gameScreen.shopOpen && !menuScreen.exitPending && !purchaseAttempted) {
								switch (gameScreen.building) {
									case 1:
										// Building 1, the ore exchange, credits cargoValue to
										// newMoney, shows it as the score change, refreshes, and
										// marks the purchase attempted, so the next press closes
										// the shop.
										gameScreen.newMoney = gameScreen.newMoney + gameScreen.cargoValue;
										gameScreen.displayScore = gameScreen.cargoValue;
										gameScreen.redraw = true;
										gameScreen.refresh();
										purchaseAttempted = true;
										break;
									// Building 0, the fuel station: Menu selection
									case 0:
										switch (gameScreen.menuCursor) {

											// Fuel options 0 to 3 require the full price in
											// money but charge, and add, only the free space when
											// less is left. For example, money and newMoney 40
											// with 3 free: option 0 needs 5, charges 3, newMoney
											// and money become 37, moneyDelta is 3, and fuel
											// rises by 3.
											case 0: {
												if (gameScreen.money >= 5) {
													noFunds = false;
													gameScreen.newMoney -= GameUtils.maxFuel - gameScreen.fuel > 5 ? 5
															: GameUtils.maxFuel - gameScreen.fuel;
													gameScreen.moneyDelta = gameScreen.money - gameScreen.newMoney; //amount to deduct;
													// Subtracting (money - newMoney) makes money equal
													// newMoney. moneyDelta, computed just before, keeps
													// the charged amount for display.
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);

													gameScreen.fuel += GameUtils.maxFuel - gameScreen.fuel > 5 ? 5 : GameUtils.maxFuel - gameScreen.fuel;
												} else {
													gameScreen.moneyDelta = 0;
													noFunds = true;
												}
												break;
											}
											case 1: {
												if (gameScreen.money >= 10) {
													noFunds = false;
													gameScreen.newMoney -= GameUtils.maxFuel - gameScreen.fuel > 10 ? 10
															: GameUtils.maxFuel - gameScreen.fuel;
													gameScreen.moneyDelta = gameScreen.money - gameScreen.newMoney; //amount to deduct;
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);

													gameScreen.fuel += GameUtils.maxFuel - gameScreen.fuel > 10 ? 10
															: GameUtils.maxFuel - gameScreen.fuel;
												} else {
													gameScreen.moneyDelta = 0;
													noFunds = true;
												}
												break;
											}
											case 2: {

												if (gameScreen.money >= 25) {
													noFunds = false;
													gameScreen.newMoney -= GameUtils.maxFuel - gameScreen.fuel > 25 ? 25
															: GameUtils.maxFuel - gameScreen.fuel;
													gameScreen.moneyDelta = gameScreen.money - gameScreen.newMoney; //amount to deduct;
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);

													gameScreen.fuel += GameUtils.maxFuel - gameScreen.fuel > 25 ? 25
															: GameUtils.maxFuel - gameScreen.fuel;
												} else {
													gameScreen.moneyDelta = 0;
													noFunds = true;
												}
												break;
											}
											case 3: {
												if (gameScreen.money >= 50) {
													noFunds = false;
													gameScreen.newMoney -= GameUtils.maxFuel - gameScreen.fuel > 50 ? 50
															: GameUtils.maxFuel - gameScreen.fuel;
													gameScreen.moneyDelta = gameScreen.money - gameScreen.newMoney; //amount to deduct;
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);

													gameScreen.fuel += GameUtils.maxFuel - gameScreen.fuel > 50 ? 50
															: GameUtils.maxFuel - gameScreen.fuel;
												} else {
													gameScreen.moneyDelta = 0;
													noFunds = true;
												}
												break;
											}
											case 4: {
												// The fill option costs one per missing unit. With
												// fuel already full it charges 0 and still counts
												// as a successful purchase.
												if (gameScreen.money >= GameUtils.maxFuel - gameScreen.fuel) {
													noFunds = false;
													gameScreen.newMoney -= (GameUtils.maxFuel - gameScreen.fuel);
													gameScreen.moneyDelta = gameScreen.money - gameScreen.newMoney; //amount to deduct;
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);
													gameScreen.fuel += GameUtils.maxFuel - gameScreen.fuel;
												} else {
													gameScreen.moneyDelta = 0;
													noFunds = true;
												}
												break;
											}
										}

										// After a successful building-0 purchase the live state is
										// written to slot 2, with timeSpent reset to startTime,
										// and slot2Saved is set so Continue prefers this slot.
										if (!noFunds) {
											gameScreen.timeSpent = gameScreen.startTime;
											gameScreen.savedMoney = gameScreen.money;

											gameScreen.slot2Time = gameScreen.timeSpent;
											gameScreen.slot2Money = gameScreen.savedMoney;
											slot2Saved = 1;

											copyGameState(2);
											System.out.println(" in 222222222222 gameScreen.ironiumCnt= " + gameScreen.ore0);
											System.out.println(" in 222222222222 gameScreen.bronziumCnt= " + gameScreen.ore1);

											saveData = "" + gameScreen.slot1Time + "#" + gameScreen.slot1Money
													+ "!" + gameScreen.slot1Level0 + "@" + gameScreen.slot1Level1
													+ "$" + gameScreen.slot1Level2 + "^" + gameScreen.slot1Level3
													+ "&" + gameScreen.slot1Level4 + "*" + gameScreen.slot1Level5
													+ "/" + gameScreen.slot1Items[0] + "|" + gameScreen.slot1Items[1]
													+ "[" + gameScreen.slot1Items[2] + "]" + gameScreen.slot1Items[3]
													+ ":" + gameScreen.slot1Items[4] + ";" + gameScreen.slot1Items[5]
													+ "<" + gameScreen.slot1Fuel + ">" + gameScreen.slot1Hull
													+ "+" + gameScreen.slot2Time + "#" + gameScreen.slot2Money
													+ "!" + gameScreen.slot2Level0 + "@" + gameScreen.slot2Level1
													+ "$" + gameScreen.slot2Level2 + "^" + gameScreen.slot2Level3
													+ "&" + gameScreen.slot2Level4 + "*" + gameScreen.slot2Level5
													+ "/" + gameScreen.slot2Items[0] + "|" + gameScreen.slot2Items[1]
													+ "[" + gameScreen.slot2Items[2] + "]"
													+ gameScreen.slot2Items[3] + ":" + gameScreen.slot2Items[4] + ";"
													+ gameScreen.slot2Items[5] + "(" + gameScreen.slot2Fuel + ")"
													+ gameScreen.slot2Hull + "%" + slot2Saved + "-" + slot1Saved + "A"
													+ gameScreen.slot1Ore0 + "B" + gameScreen.slot1Ore1 + "C"
													+ gameScreen.slot1Ore2 + "D" + gameScreen.slot1Ore3 + "E"
													+ gameScreen.slot1Ore4 + "F" + gameScreen.slot1Ore5 + "G"
													+ gameScreen.slot1Ore6 + "H" + gameScreen.slot1Ore7 + "I"
													+ gameScreen.slot1Ore8 + "J" + gameScreen.slot1Ore9 + "K"
													+ gameScreen.slot1CargoValue + "L" + gameScreen.slot1CargoCount
													+ "a" + gameScreen.slot2Ore0 + "b" + gameScreen.slot2Ore1 + "c"
													+ gameScreen.slot2Ore2 + "d" + gameScreen.slot2Ore3 + "e"
													+ gameScreen.slot2Ore4 + "f" + gameScreen.slot2Ore5 + "g"
													+ gameScreen.slot2Ore6 + "h" + gameScreen.slot2Ore7 + "i"
													+ gameScreen.slot2Ore8 + "j" + gameScreen.slot2Ore9 + "k"
													+ gameScreen.slot2CargoValue + "l" + gameScreen.slot2CargoCount;

											GameSaveStore.saveData(saveData);
											gameScreen.displayTime = 0;
											saveData = null; //clear memory

										}
										// purchaseAttempted is set whether or not the purchase succeeded.
										// With noFunds also set, the next press only clears both
										// flags and the shop stays open.
										purchaseAttempted = true;
										break;
									// Building 2, the upgrade shop: Upgrade grid selection
									case 2:
										// The first press in building 2 only arms the grid and puts
										// the cursor on group 0, item 0.
										if (!gameScreen.gridReady) {
											gameScreen.gridReady = true;
											gameScreen.upgradeGroup = 0;
											gameScreen.upgradeItem = 0;
										} else if (!maxedOut && !noFunds) {
											switch (gameScreen.upgradeGroup) {
												case 0:
													// Item n buys level n + 1 at upgradeCosts[group][n +
													// 1]. For example, group 2 and item 1 cost
													// upgradeCosts[2][2] and set level2 to 2 before
													// applyLevel(2). Choosing the level already held,
													// or a lower one, sets maxedOut instead of charging.
													if (gameScreen.level0 < gameScreen.upgradeItem + 1) {
														if (gameScreen.money >= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1])) {
															noFunds = false;
															gameScreen.newMoney -= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1]);
															gameScreen.money -= (gameScreen.money - gameScreen.newMoney);
															gameScreen.level0 = gameScreen.upgradeItem + 1;
															gameScreen.applyLevel(gameScreen.upgradeGroup);
														} else {
															noFunds = true;
														}
													} else {
														maxedOut = true;
													}
													break;
												case 1:
													if (gameScreen.level1 < gameScreen.upgradeItem + 1) {
														if (gameScreen.money >= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1])) {
															noFunds = false;
															gameScreen.newMoney -= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1]);
															gameScreen.money -= (gameScreen.money - gameScreen.newMoney);
															gameScreen.level1 = gameScreen.upgradeItem + 1;
															gameScreen.applyLevel(gameScreen.upgradeGroup);
														} else {
															noFunds = true;
														}
													} else {
														maxedOut = true;
													}
													break;
												case 2:
													if (gameScreen.level2 < gameScreen.upgradeItem + 1) {
														if (gameScreen.money >= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1])) {
															noFunds = false;
															gameScreen.newMoney -= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1]);
															gameScreen.money -= (gameScreen.money - gameScreen.newMoney);
															gameScreen.level2 = gameScreen.upgradeItem + 1;
															gameScreen.applyLevel(gameScreen.upgradeGroup);
														} else {
															noFunds = true;
														}
													} else {
														maxedOut = true;
													}
													break;
												case 3:
													if (gameScreen.level3 < gameScreen.upgradeItem + 1) {
														if (gameScreen.money >= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1])) {
															noFunds = false;
															gameScreen.newMoney -= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1]);
															gameScreen.money -= (gameScreen.money - gameScreen.newMoney);
															gameScreen.level3 = gameScreen.upgradeItem + 1;
															gameScreen.applyLevel(gameScreen.upgradeGroup);
														} else {
															noFunds = true;
														}
													} else {
														maxedOut = true;
													}
													break;
												case 4:
													if (gameScreen.level4 < gameScreen.upgradeItem + 1) {
														if (gameScreen.money >= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1])) {
															noFunds = false;
															gameScreen.newMoney -= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1]);
															gameScreen.money -= (gameScreen.money - gameScreen.newMoney);
															gameScreen.level4 = gameScreen.upgradeItem + 1;
															gameScreen.applyLevel(gameScreen.upgradeGroup);
														} else {
															noFunds = true;
														}
													} else {
														maxedOut = true;
													}
													break;
												case 5:
													if (gameScreen.level5 < gameScreen.upgradeItem + 1) {
														if (gameScreen.money >= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1])) {
															noFunds = false;
															gameScreen.newMoney -= Integer.parseInt(GameUtils.upgradeCosts[gameScreen.upgradeGroup][gameScreen.upgradeItem + 1]);
															gameScreen.money -= (gameScreen.money - gameScreen.newMoney);
															gameScreen.level5 = gameScreen.upgradeItem + 1;
															gameScreen.applyLevel(gameScreen.upgradeGroup);
														} else {
															noFunds = true;
														}
													} else {
														maxedOut = true;
													}
													break;
												// Group 6 is the exit row of the grid and closes the
												// shop the same way as the -7 key.
												case 6: // leave the upgrade screen
													gameScreen.upgradeGroup = 0;
													gameScreen.groupCursor = 0;
													gameScreen.upgradeItem = 0;
													gameScreen.menuCursor = 0;
													gameScreen.moneyDelta = 0;
													if (!gameScreen.showMenu) {
														gameScreen.showMenu = true;
													}
													gameScreen.shopOpen = false;
													gameScreen.saved = false;
													gameScreen.busy = true;
													purchaseAttempted = false;
													noFunds = false;
													maxedOut = false;
													fadingOut = true;
													switch (moveDirection) {
														case 0:
															gameScreen.col--;
															break; // left
														case 1:
															gameScreen.col++;
															break; // right
													}
													break;
											}
										} else {
											// When a maxedOut or noFunds message is showing, a
											// press only clears the flags so the player can choose
											// again.
											maxedOut = false;
											purchaseAttempted = false;
											noFunds = false;
										}
										break;
									// Building 3, the item shop: Item selection
									case 3:
										// A press while a failed-purchase message is showing only
										// clears noFunds.
										if (noFunds) {
											noFunds = false;
											break;
										}
										switch (gameScreen.upgradeItem) {
											case 0:
											case 1:
											case 2:
											case 3:
											case 4:
											case 5:
												// Items 0 to 5 cost itemCosts[item] each and add one
												// to that item's count. A successful purchase leaves
												// purchaseAttempted unset, so the shop stays open for
												// more purchases.
												if (gameScreen.money >= Integer.parseInt(GameUtils.itemCosts[gameScreen.upgradeItem])) {
													noFunds = false;
													gameScreen.newMoney -= Integer.parseInt(GameUtils.itemCosts[gameScreen.upgradeItem]);
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);
													gameScreen.items[gameScreen.upgradeItem]++;
												} else {
													noFunds = true;
													purchaseAttempted = true;
												}
												break;
											case 6:
												// Options 6 to 10 repair the hull. When the free space
												// is below the pack size the charge drops to 15 per
												// missing unit, though the money check still uses
												// the full pack price. For example, with 2 free,
												// option 6 needs 50, charges 30 and adds 2.
												if (gameScreen.money >= 50) {
													noFunds = false;
													gameScreen.newMoney -= GameUtils.maxHull - gameScreen.hull > 3 ? 50
															: (GameUtils.maxHull - gameScreen.hull) * 15;
													gameScreen.moneyDelta = gameScreen.money - gameScreen.newMoney; //amount to deduct;
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);

													gameScreen.hull += GameUtils.maxHull - gameScreen.hull > 3 ? 3
															: GameUtils.maxHull - gameScreen.hull;
												} else {
													gameScreen.moneyDelta = 0;
													noFunds = true;
												}
												purchaseAttempted = true;
												break;

											case 7:
												if (gameScreen.money >= 100) {
													noFunds = false;
													gameScreen.newMoney -= GameUtils.maxHull - gameScreen.hull > 6 ? 100
															: (GameUtils.maxHull - gameScreen.hull) * 15;
													gameScreen.moneyDelta = gameScreen.money - gameScreen.newMoney; //amount to deduct;
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);

													gameScreen.hull += GameUtils.maxHull - gameScreen.hull > 6 ? 6
															: GameUtils.maxHull - gameScreen.hull;
												} else {
													gameScreen.moneyDelta = 0;
													noFunds = true;
												}
												purchaseAttempted = true;
												break;

											case 8:
												if (gameScreen.money >= 200) {
													noFunds = false;
													gameScreen.newMoney -= GameUtils.maxHull - gameScreen.hull > 13 ? 200
															: (GameUtils.maxHull - gameScreen.hull) * 15;
													gameScreen.moneyDelta = gameScreen.money - gameScreen.newMoney; //amount to deduct;
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);

													gameScreen.hull += GameUtils.maxHull - gameScreen.hull > 13 ? 13
															: GameUtils.maxHull - gameScreen.hull;
												} else {
													gameScreen.moneyDelta = 0;
													noFunds = true;
												}
												purchaseAttempted = true;
												break;

											case 9:
												if (gameScreen.money >= 500) {
													noFunds = false;
													gameScreen.newMoney -= GameUtils.maxHull - gameScreen.hull > 33 ? 500
															: (GameUtils.maxHull - gameScreen.hull) * 15;
													gameScreen.moneyDelta = gameScreen.money - gameScreen.newMoney; //amount to deduct;
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);

													gameScreen.hull += GameUtils.maxHull - gameScreen.hull > 33 ? 33
															: GameUtils.maxHull - gameScreen.hull;
												} else {
													gameScreen.moneyDelta = 0;
													noFunds = true;
												}
												purchaseAttempted = true;
												break;
											case 10:
												// The fill option charges 15 per missing unit. With
												// hull already full it charges 0 and succeeds.
												if (gameScreen.money >= (GameUtils.maxHull - gameScreen.hull) * 15) {
													noFunds = false;
													gameScreen.newMoney -= (GameUtils.maxHull - gameScreen.hull) * 15;
													gameScreen.moneyDelta = gameScreen.money - gameScreen.newMoney; //amount to deduct;
													gameScreen.money -= (gameScreen.money - gameScreen.newMoney);

													gameScreen.hull += GameUtils.maxHull - gameScreen.hull;
												} else {
													gameScreen.moneyDelta = 0;
													noFunds = true;
												}
												purchaseAttempted = true;
												break;
										}
										break;
								}
								repaint();
								break;
							}

							// After a purchase: close the shop
							if (purchaseAttempted) {
								// The shop closes only after a success. In building 3 no fade starts,
								// and after a failure both flags are cleared while the shop stays
								// open, with no fade.
								if (!noFunds) {
									gameScreen.upgradeGroup = 0;
									gameScreen.groupCursor = 0;
									gameScreen.upgradeItem = 0;
									gameScreen.menuCursor = 0;
									gameScreen.moneyDelta = 0;
									if (!gameScreen.showMenu) {
										gameScreen.showMenu = true;
									}
									gameScreen.shopOpen = false;
									noFunds = false;
									maxedOut = false;
									gameScreen.busy = true;

									switch (moveDirection) {
										case 0:
											gameScreen.col--;
											break; // left
										case 1:
											gameScreen.col++;
											break; // right
									}
								}

								purchaseAttempted = false;
								if (gameScreen.building != 3 && !noFunds)
									fadingOut = true;
								noFunds = false;
								break;
							}
							// Closes the inventory opened by the -6 key in play: showMenu is
							// restored and a fade starts.
							if (gameScreen.inventoryOpen) {
								gameScreen.showMenu = true;
								gameScreen.inventoryOpen = false;
								fadingOut = true;
							}
							break;
						}
					}
					break;

				case Canvas.KEY_POUND:
					// Using item 1 repairs the hull by up to 30, and using item 0 (the * key below)
					// refills the fuel by up to 25. Both restart the notice at the current
					// cursor position.
					if (gameScreen.items[1] > 0 && screenState == 7 && !gameScreen.gameOver && !inputLocked) {
						gameScreen.items[1]--;
						gameScreen.hull += GameUtils.maxHull - gameScreen.hull > 30 ? 30 : GameUtils.maxHull - gameScreen.hull;
						gameScreen.showNotice = true;
						gameScreen.noticeTimer = 0;
						gameScreen.lastCursorX = gameScreen.cursorX;
						gameScreen.lastCursorY = gameScreen.cursorY;
						gameScreen.hullRepaired = true;
					}
					break;
				case Canvas.KEY_STAR:
					if (gameScreen.items[0] > 0 && screenState == 7 && !gameScreen.gameOver && !inputLocked) {
						gameScreen.items[0]--;
						gameScreen.fuel += GameUtils.maxFuel - gameScreen.fuel > 25 ? 25 : GameUtils.maxFuel - gameScreen.fuel;
						gameScreen.showNotice = true;
						gameScreen.noticeTimer = 0;
						gameScreen.lastCursorX = gameScreen.cursorX;
						gameScreen.lastCursorY = gameScreen.cursorY;
						gameScreen.fuelRefilled = true;
					}
					break;
				case Canvas.KEY_NUM1:
					// Key 1 uses item 2 only at posY 210 or lower on screen, and key 3 uses item 3
					// only at posY 258 or lower. Both also need ticksSinceBlast above 10, no
					// movement or block in progress, and no input lock. The notice is skipped
					// while hovering.
					if (screenState == 7 && gameScreen.items[2] > 0 && gameScreen.posY >= 210
							&& !gameScreen.busy && !gameScreen.blocked && !gameScreen.gameOver && ticksSinceBlast > 10
							&& !inputLocked) {
						dynamiteInUse = 1;
						ticksSinceBlast = 0;
						gameScreen.landed = false;
						gameScreen.blasting = true;
						gameScreen.items[2]--;
						if (!gameScreen.hovering) {
							gameScreen.showNotice = true;
							gameScreen.noticeTimer = 0;
							gameScreen.lastCursorX = gameScreen.cursorX;
							gameScreen.lastCursorY = gameScreen.cursorY;
						}
					}
					break;
				case Canvas.KEY_NUM3:
					if (screenState == 7 && gameScreen.items[3] > 0 && gameScreen.posY >= 258
							&& !gameScreen.busy && !gameScreen.blocked && !gameScreen.gameOver && ticksSinceBlast > 10
							&& !inputLocked) {
						blastInUse = 1;
						ticksSinceBlast = 0;
						gameScreen.landed = false;
						gameScreen.blasting = true;
						gameScreen.items[3]--;
						if (!gameScreen.hovering) {
							gameScreen.showNotice = true;
							gameScreen.noticeTimer = 0;
							gameScreen.lastCursorX = gameScreen.cursorX;
							gameScreen.lastCursorY = gameScreen.cursorY;
						}
					}
					break;
				case Canvas.KEY_NUM7:
					if (gameScreen.items[4] > 0 && screenState == 7 && !gameScreen.busy
							&& !gameScreen.blocked && !gameScreen.gameOver && !inputLocked) {
						jumpInUse = 1;
						gameScreen.items[4]--;
						// Items 4 and 5 teleport, starting from a full-screen clip. Setting
						// teleporting blocks all further key input until it is cleared elsewhere.
						clipHalfWidth = 240;
						clipHalfHeight = 320;
						teleporting = true;
						gameScreen.showNotice = true;
						gameScreen.noticeTimer = 0;
						gameScreen.lastCursorX = gameScreen.cursorX;
						gameScreen.lastCursorY = gameScreen.cursorY;
					}
					break;
				case Canvas.KEY_NUM9:
					if (gameScreen.items[5] > 0 && screenState == 7 && !gameScreen.busy
							&& !gameScreen.blocked && !gameScreen.gameOver && !inputLocked) {
						beaconInUse = 1;
						gameScreen.items[5]--;
						clipHalfWidth = 240;
						clipHalfHeight = 320;
						teleporting = true;
						gameScreen.showNotice = true;
						gameScreen.noticeTimer = 0;
						gameScreen.lastCursorX = gameScreen.cursorX;
						gameScreen.lastCursorY = gameScreen.cursorY;
					}
					break;
			}

			// Runs for every press that passed the gate, including the number keys handled above,
			// so a key that maps to a game action can act twice.
			switch (getGameAction(keyCode)) {
				case Canvas.UP:
					switch (screenState) {
						case 2: // main menu
							if (loadFailedShown) {
								loadFailedShown = false;
							}
							// Main menu entries wrap from 0 to 6, matching handleMenuAction's
							// cases; entry 1 is the sound level and has no action on select.
							menuSelection--;
							if (menuSelection < 0) {
								menuSelection = 6;
							}
							break;
						case 3:
						case 4: // help / about
							// Every caller of loadTextFile passes paged false, so each step moves
							// firstLineIndex by one line rather than a whole page.
							if (pageNumber > 1) {
								pageNumber--;
								atLastPage = false;
								if (pagedByLine) {
									firstLineIndex = (pageNumber - 1) * linesPerPage;
								} else {
									firstLineIndex = pageNumber - 1;
								}
								repaint();
							}
							break;
						case 7:
							if (confirmPending) {
								System.out.println("up 111111111111111");
								// The offset never goes above 0, because scrolling up stops at the
								// top of the dialog.
								gameScreen.confirmScroll += 8;

								if (gameScreen.confirmScroll > 0) {
									System.out.println("up 2222222222222222");
									gameScreen.confirmScroll = 0;
								}
							}
							if (!menuScreen.menuVisible && !menuScreen.exitPending) {
								if (gameScreen.shopOpen) {
									if (!purchaseAttempted && !noFunds) {
										// The shop cursors wrap: building 0 covers menu entries 0 to
										// 4, building 2 covers groups 0 to 6 (6 is the exit row), and
										// building 3 covers items 0 to 10.
										switch (gameScreen.building) {
											// Building 0: Choose menu item
											case 0:
												gameScreen.menuCursor--;
												if (gameScreen.menuCursor < 0)
													gameScreen.menuCursor = 4;
												break;
											// Building 2: Choose upgrade group
											case 2:
												if (gameScreen.gridReady) {
													gameScreen.upgradeGroup--;
													gameScreen.groupCursor--;
													if (gameScreen.upgradeGroup < 0) {
														gameScreen.upgradeGroup = 6;
														gameScreen.groupCursor = 6;
													}
												}
												break;
											// Building 3: Choose item within group
											case 3:
												gameScreen.upgradeItem--;
												if (gameScreen.upgradeItem < 0) {
													gameScreen.upgradeItem = 10;
												}
												break;
										}
									}
									break;
								}
								// UP holds upward movement: upHeld stays 1 after release,
								// stepCount restarts, and when idle the move begins at once with
								// lastDirection 3.
								if (!gameScreen.blocked) {
									upHeld = 1;
									gameScreen.stepCount = 0;
									if (!gameScreen.busy) {
										lastDirection = 3;
										if (gameScreen.pendingTurn) {
											gameScreen.pendingTurn = false;
										}
										gameScreen.busy = true;
									}
								}
								break;
							}
							// Reached only while the in-game menu or exit prompt is up, and wraps
							// through GameScreens.menuItemCount entries.
							menuScreen.selectedIndex--;
							if (menuScreen.selectedIndex < 0) {
								menuScreen.selectedIndex = GameScreens.menuItemCount - 1;
							}
							break;
						case 8: // high score pages
							// The high score page moves up only from pages 2 and 3. On page 1 the
							// return skips the final repaint.
							if (scorePage != 1 && scorePage != 0) {
								scorePage--;
								break;
							}
							return;
					}
					break;

				case Canvas.LEFT:
					switch (screenState) {
						case 2: // main menu
							switch (menuSelection) {
								case 1: // sound volume
									// Lowering the level below 1 turns sound off and stores 0. For
									// example, volume 1 becomes 0 and isSoundPlaying becomes
									// false.
									if (midlet.isSoundPlaying) {
										soundVolume--;
										if (soundVolume < 1) {
											midlet.isSoundPlaying = false;
											soundVolume = 0;
										}
										try {
											soundManager.play((byte) 1);
										} catch (Exception e) {
											System.out.println("Exception in SoundChange :" + e);
										}
									}
									break;
							}
							break;
						case 7:
							if (!gameScreen.shopOpen) {
								// While climbing (upHeld), above posY 162 a left turn starts if
								// the player is not facing left. The climb ends with a step left
								// only when the tile to the left is 0 and posX is past 24. At or
								// below 162 the player steps left only when lined up exactly on
								// the column position.
								if (upHeld == 1) {
									if (gameScreen.posY > 162) {
										if (moveDirection != 0 && !gameScreen.turning) {
											gameScreen.turning = true;
											gameScreen.blocked = true;
											gameScreen.turnFrame = 2;
											gameScreen.turnFrameCount = 3;
											gameScreen.facingLeft = true;
											gameScreen.turnStartFrame = gameScreen.turnFrame;
										}
										if (GameUtils.tileMap[gameScreen.col - 1][gameScreen.row] == 0 && gameScreen.posX > 24) {
											upHeld = 0;
											gameScreen.waiting = false;
											gameScreen.busy = true;
											lastDirection = 0;
											if (gameScreen.posX == gameScreen.colX[gameScreen.col]) {
												if (gameScreen.posX > 24) {
													gameScreen.col--;
												} else {
													gameScreen.col++;
												}
											}
										}
									} else if (gameScreen.posX == gameScreen.colX[gameScreen.col]) {
										if (moveDirection != 0 && !gameScreen.turning) {
											gameScreen.turning = true;
											gameScreen.blocked = true;
											gameScreen.turnFrame = 2;
											gameScreen.turnFrameCount = 3;
											gameScreen.facingLeft = true;
											gameScreen.turnStartFrame = gameScreen.turnFrame;
										}
										if (gameScreen.posX > 24) {
											gameScreen.col--;
										}
									}
									if (gameScreen.pendingTurn) {
										gameScreen.pendingTurn = false;
									}
								} else if (!gameScreen.busy && !gameScreen.blocked && gameScreen.posY >= 162) {
									if (moveDirection != 0 && !gameScreen.turning) {
										// A turn right after a downward move starts at frame 2 for
										// 3 frames; any other turn starts at frame 4 for 6 frames.
										if (lastDirection == 2) {
											gameScreen.turning = true;
											gameScreen.blocked = true;
											gameScreen.turnFrame = 2;
											gameScreen.turnFrameCount = 3;
											gameScreen.facingLeft = true;
											gameScreen.turnStartFrame = gameScreen.turnFrame;
										} else {
											gameScreen.turning = true;
											gameScreen.blocked = true;
											gameScreen.turnFrame = 4;
											gameScreen.turnFrameCount = 6;
											gameScreen.facingLeft = true;
											gameScreen.turnStartFrame = gameScreen.turnFrame;
											if (!gameScreen.firstRun) {
												gameScreen.firstRun = true;
											}
										}
									}
									// Sets the flag that updateMovement reads to keep moving left;
									// releasing LEFT clears it in keyReleased.
									if (gameScreen.posY >= 162) {
										pendingLeftMove = 1;
										lastDirection = 0;
									}
								}
								if (menuScreen.menuVisible) {
									// The sound entry is index 1 in the game-over menu and 2 in the
									// running one. The same choice is made for RIGHT.
									int soundItem = gameScreen.gameOver ? 1 : 2;
									if (menuScreen.selectedIndex == soundItem && midlet.isSoundPlaying) {
										soundVolume--;
										if (soundVolume < 1) {
											midlet.isSoundPlaying = false;
											soundVolume = 0;
										}
										try {
											soundManager.play((byte) 0);
										} catch (Exception e) {
											System.out.println("Exception in SoundChange :" + e);
										}
									}
								}
								break;
							}
							if (!purchaseAttempted && !noFunds) {
								switch (gameScreen.building) {
									case 0:
										gameScreen.menuCursor--;
										if (gameScreen.menuCursor < 0)
											gameScreen.menuCursor = 4;
										break;
									case 2:
										// In building 2 the level cursor wraps over four levels, 0 to
										// 3, and RIGHT below does the same.
										if (gameScreen.gridReady) {
											gameScreen.upgradeItem--;
											if (gameScreen.upgradeItem < 0) {
												gameScreen.upgradeItem = 3;
											}
										}
										break;
									case 3:
										gameScreen.upgradeItem--;
										if (gameScreen.upgradeItem < 0) {
											gameScreen.upgradeItem = 10;
										}
										break;
								}
							}
							break;
					}
					break;

				case Canvas.RIGHT:
					switch (screenState) {
						case 2: // main menu
							switch (menuSelection) {
								case 1: // sound volume
									if (!midlet.isSoundPlaying) {
										midlet.isSoundPlaying = true;
									}
									if (midlet.isSoundPlaying) {
										// RIGHT first switches sound on, then raises the level.
										// Past 3 it clamps to 3 and returns before replaying the
										// sound or repainting. For example, at 3 a press gives 4,
										// which is clamped back to 3.
										soundVolume++;
										if (soundVolume > 3) {
											soundVolume = 3;
											return;
										}
										try {
											soundManager.play((byte) 1);
										} catch (Exception e) {
											System.out.println("Exception in SoundChange :" + e);
										}
									}
									break;
							}
							break;
						case 7:
							if (!gameScreen.shopOpen) {
								if (!gameScreen.blocked) {
									if (upHeld == 1) {
										if (gameScreen.posY > 162) {
											if (moveDirection != 1 && !gameScreen.turning) {
												gameScreen.turning = true;
												gameScreen.blocked = true;
												gameScreen.turnFrame = 2;
												gameScreen.turnFrameCount = 3;
												gameScreen.facingLeft = false;
												gameScreen.turnStartFrame = gameScreen.turnFrame;
											}
											// colX[28] is the rightmost column position allowed,
											// mirroring posX > 24 on the left side.
											if (GameUtils.tileMap[gameScreen.col + 1][gameScreen.row] == 0 && gameScreen.posX < gameScreen.colX[28]) {
												upHeld = 0;
												gameScreen.waiting = false;
												gameScreen.busy = true;
												lastDirection = 1;
												if (gameScreen.posX == gameScreen.colX[gameScreen.col] || !gameScreen.busy) {
													if (gameScreen.posX < gameScreen.colX[28]) {
														gameScreen.col++;
													} else {
														gameScreen.col--;
													}
												}
											}
										} else if (gameScreen.posX == gameScreen.colX[gameScreen.col] || !gameScreen.busy) {
											if (moveDirection != 1 && !gameScreen.turning) {
												gameScreen.turning = true;
												gameScreen.blocked = true;
												gameScreen.turnFrame = 2;
												gameScreen.turnFrameCount = 3;
												gameScreen.facingLeft = false;
												gameScreen.turnStartFrame = gameScreen.turnFrame;
											}
											if (gameScreen.posX < gameScreen.colX[28]) {
												gameScreen.col++;
											}
										}
										if (gameScreen.pendingTurn) {
											gameScreen.pendingTurn = false;
										}
									} else if (!gameScreen.busy && !gameScreen.blocked && gameScreen.posY >= 162) {
										if (moveDirection != 1 && !gameScreen.turning) {
											if (lastDirection == 2) {
												gameScreen.turning = true;
												gameScreen.blocked = true;
												gameScreen.turnFrame = 2;
												gameScreen.turnFrameCount = 3;
												gameScreen.facingLeft = false;
												gameScreen.turnStartFrame = gameScreen.turnFrame;
											} else {
												gameScreen.turning = true;
												gameScreen.blocked = true;
												gameScreen.turnFrame = 4;
												gameScreen.turnFrameCount = 6;
												gameScreen.facingLeft = false;
												gameScreen.turnStartFrame = gameScreen.turnFrame;
												if (!gameScreen.firstRun) {
													gameScreen.firstRun = true;
												}
											}
										}
										if (gameScreen.posY >= 162) {
											// Sets the flag that updateMovement reads to keep moving right;
											// releasing RIGHT clears it in keyReleased.
											pendingRightMove = 1;
											lastDirection = 1;
										}
									}
								}
								if (menuScreen.menuVisible) {
									int soundItem = gameScreen.gameOver ? 1 : 2;
									if (menuScreen.selectedIndex == soundItem) {
										if (!midlet.isSoundPlaying) {
											midlet.isSoundPlaying = true;
										}
										if (midlet.isSoundPlaying) {
											soundVolume++;
											if (soundVolume > 3) {
												soundVolume = 3;
												return;
											}
											try {
												soundManager.play((byte) 0);
											} catch (Exception e) {
												System.out.println("Exception in SoundChange :" + e);
											}
										}
									}
								}
								break;
							}
							if (!purchaseAttempted && !noFunds) {
								switch (gameScreen.building) {
									case 0:
										gameScreen.menuCursor++;
										if (gameScreen.menuCursor > 4)
											gameScreen.menuCursor = 0;
										break;
									case 2:
										if (gameScreen.gridReady) {
											gameScreen.upgradeItem++;
											if (gameScreen.upgradeItem > 3) {
												gameScreen.upgradeItem = 0;
											}
										}
										break;
									case 3:
										gameScreen.upgradeItem++;
										if (gameScreen.upgradeItem > 10) {
											gameScreen.upgradeItem = 0;
										}
										break;
								}
							}
							break;
					}
					break;

				case Canvas.DOWN:
					switch (screenState) {
						case 2: // main menu
							if (loadFailedShown) {
								loadFailedShown = false;
							}
							menuSelection++;
							if (menuSelection > 6) {
								menuSelection = 0;
							}
							break;
						case 3:
						case 4: // help / about
							// Paging down stops once firstLineIndex + linesPerPage exceeds
							// pageLines.size() - 1. With 20 lines and 15 per page, firstLineIndex
							// runs from 0 to 5, and at 5 (page 6) atLastPage is set.
							if (!atLastPage && pageNumber + 1 < pageLines.size()) {
								pageNumber++;
							} else if (atLastPage) {
								return;
							}

							if (pagedByLine) {
								firstLineIndex = (pageNumber - 1) * linesPerPage;
							} else {
								firstLineIndex = pageNumber - 1;
							}
							if ((firstLineIndex + linesPerPage > pageLines.size() - 1)) {
								atLastPage = true;
							} else {
								atLastPage = false;
							}
							repaint();
							break;
						case 7:
							// The offset may go one step past -dialogScrollLimit, since the test
							// happens before subtracting 8.
							if (confirmPending && gameScreen.confirmScroll >= -dialogScrollLimit) {
								gameScreen.confirmScroll -= 8;
							}
							if (!menuScreen.menuVisible && !menuScreen.exitPending) {
								if (gameScreen.shopOpen) {
									if (!purchaseAttempted && !noFunds) {
										switch (gameScreen.building) {
											// Building 0: Choose menu item
											case 0:
												gameScreen.menuCursor++;
												if (gameScreen.menuCursor > 4)
													gameScreen.menuCursor = 0;
												break;

											// Building 2: Choose upgrade group
											case 2:
												if (gameScreen.gridReady) {
													gameScreen.upgradeGroup++;
													gameScreen.groupCursor++;
													gameScreen.upgradeItem = 0;
													if (gameScreen.upgradeGroup > 6) {
														gameScreen.upgradeGroup = 0;
														gameScreen.groupCursor = 0;
													}
												}
												break;

											// Building 3: Choose item within group
											case 3:
												gameScreen.upgradeItem++;
												if (gameScreen.upgradeItem > 10) {
													gameScreen.upgradeItem = 0;
												}
												break;
										}
									}
									break;
								}
								// Moving down is allowed only while posY is below the bound held
								// in GameUtils.limits[648]. From a climb that is lined up with its
								// column, the climb is cancelled. Otherwise, when idle, not
								// grounded and jumpCount is 0, a downward turn is requested; any
								// other case clears the request.
								if (gameScreen.posY < GameUtils.limits[648]) {
									downReleased = 0;
									if (upHeld == 1 && gameScreen.posX == gameScreen.colX[gameScreen.col]) {
										upHeld = 0;
										gameScreen.waiting = false;
										lastDirection = 2;
										gameScreen.busy = false;
										if (gameScreen.pendingTurn) {
											gameScreen.pendingTurn = false;
										}
									} else if (!gameScreen.atBottom && !gameScreen.digging && gameScreen.posY >= 162
											&& !gameScreen.busy && !gameScreen.blocked) {
										if (!gameScreen.grounded && gameScreen.jumpCount == 0) {
											pendingDownMove = 1; // request turn immediately
											gameScreen.pendingTurn = true;
											lastDirection = 2;
											gameScreen.busy = true;
											gameScreen.fallTimer = 0;
										} else {
											pendingDownMove = 0; // no turn
											gameScreen.busy = false;
										}
									}
								}
								break;
							}
							menuScreen.selectedIndex++;
							if (gameScreen.gameOver) {
								if (menuScreen.selectedIndex > GameScreens.menuItemCount - 1) {
									menuScreen.selectedIndex = 0;
								}
								break;
							}
							if (menuScreen.selectedIndex > GameScreens.menuItemCount - 1) {
								menuScreen.selectedIndex = 0;
							}
							break;
						case 8: // high score pages
							// Up to 15 saved scores stop at page 1, 16 to 30 stop at page 2, and
							// otherwise paging stops at page 3. Each stop returns without
							// repainting.
							if (midlet.highScores.count >= 1 && midlet.highScores.count <= 15 && scorePage == 1) {
								return;
							}
							if (midlet.highScores.count >= 16 && midlet.highScores.count <= 30 && scorePage == 2) {
								return;
							}
							if (scorePage != 3 && scorePage != 0) {
								scorePage++;
								break;
							}
							return;
					}
					break;
			}
		}

		// Popup close handling
		if ((keyCode == Canvas.KEY_NUM5 || keyCode == -5) && pausedOverlay) {
			pausedOverlay = false;
			gameScreen.running = true;
			if (midlet.isSoundPlaying) {
				if (screenState == 7) {
					soundManager.play((byte) 0);
				} else {
					soundManager.play((byte) 1);
				}
			}
		}

		// Trigger repaint
		repaint();
	}

	/**
	 * Stores the finished game's score with today's date and shows the high scores.
	 */
	private void saveScoreRecord() {
		// The value recorded is endTime, copied into timeSpent first. Calendar.MONTH counts from
		// 0, so 1 is added before the date is built as day/month/year.
		gameScreen.timeSpent = gameScreen.endTime;
		String date = null;
		Calendar calendar = Calendar.getInstance(); // Get current date
		byte day, month;
		int year;

		year = calendar.get(Calendar.YEAR);
		month = (byte) calendar.get(Calendar.MONTH);
		day = (byte) calendar.get(Calendar.DATE);
		date = day + "/" + (month + 1) + "/" + year;
		midlet.highScores.addScore(date, (int) gameScreen.timeSpent);

		loadScoreArrays();
		screenState = 8;
		repaint();
	}

	/**
	 * Copies the stored high score names and scores into the arrays read by the high score screen.
	 */
	private void loadScoreArrays() {
		// Both fields alias the highScores arrays.
		savedNames = midlet.highScores.names;
		savedScores = midlet.highScores.scores;
	}

	/**
	 * Handles only one request per call, in this order: a held climb, a pending drop, a pending
	 * right move, a pending left move. Each earlier branch returns, so, for example, a held climb
	 * suppresses any sideways request.
	 */
	public final void updateMovement() {
		if (upHeld == 1) {
			switch (screenState) {
				case 7:
					if (!gameScreen.busy) {
						lastDirection = 3;
						gameScreen.busy = true;
					}
					break;
			}
			return;
		}
		if (pendingDownMove == 1) {
			// At or past the limits[648] bound a drop is refused, and atBottom is raised instead,
			// which also stops DOWN from requesting one.
			if (gameScreen.posY >= GameUtils.limits[648]) {
				gameScreen.atBottom = true;
				return;
			}
			switch (screenState) {
				case 7:
					if (!gameScreen.busy && !gameScreen.digging && !gameScreen.grounded && gameScreen.jumpCount == 0 && !gameScreen.blocked) {
						gameScreen.pendingTurn = true;
						lastDirection = 2;
						gameScreen.busy = true;
					}
					break;
			}
			return;
		}
		if (pendingRightMove == 1) {
			switch (screenState) {
				case 7:
					if (!gameScreen.busy && moveDirection == 1) {
						// A rightward request is ignored inside four posX bands when posY lies
						// within -4 to +8 of limits[1] + 162, and also when the tile diagonally
						// above-right is 7. Otherwise col advances only when the player is lined
						// up on a column and not yet at colX[28].
						if (gameScreen.posY >= GameUtils.limits[1] + 162 - 4 && gameScreen.posY <= GameUtils.limits[1] + 162 + 8
								&& (gameScreen.posX >= 24 && gameScreen.posX <= 96
										|| gameScreen.posX >= 168 && gameScreen.posX <= 336
										|| gameScreen.posX >= 384 && gameScreen.posX <= 528
										|| gameScreen.posX >= 576 && gameScreen.posX <= 696)) {
							return;
						}
						if (gameScreen.posY > GameUtils.limits[1] + 162 && GameUtils.tileMap[gameScreen.col + 1][gameScreen.row - 1] == 7) {
							return;
						}

						gameScreen.busy = true;
						gameScreen.pendingTurn = true;

						if (gameScreen.posX == gameScreen.colX[gameScreen.col] && gameScreen.posX < gameScreen.colX[28]) {
							gameScreen.col++;
						}
					}
					break;
			}
			return;
		}
		if (pendingLeftMove == 1) {
			switch (screenState) {
				case 7:
					if (!gameScreen.busy && moveDirection == 0) {
						// The same check for leftward moves, using slightly wider posX bands, the
						// tile above-left, and posX > 24 as the stopping edge.
						if (gameScreen.posY >= GameUtils.limits[1] + 162 - 4 && gameScreen.posY <= GameUtils.limits[1] + 162 + 8
								&& (gameScreen.posX >= 24 && gameScreen.posX <= 120
										|| gameScreen.posX >= 168 && gameScreen.posX <= 360
										|| gameScreen.posX >= 384 && gameScreen.posX <= 552
										|| gameScreen.posX >= 576 && gameScreen.posX <= 720)) {
							return;
						}
						if (gameScreen.posY > GameUtils.limits[1] + 162 && GameUtils.tileMap[gameScreen.col - 1][gameScreen.row - 1] == 7) {
							return;
						}

						gameScreen.busy = true;
						gameScreen.pendingTurn = true;

						if (gameScreen.posX == gameScreen.colX[gameScreen.col] && gameScreen.posX > 24) {
							gameScreen.col--;
						}
					}
					break;
			}
		}

	}

	/**
	 * Releasing LEFT clears pendingLeftMove and releasing RIGHT clears pendingRightMove, matching how
	 * keyPressed set them. UP release does nothing, so a climb continues after the key is let go.
	 */
	public final void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				return;
			case Canvas.LEFT:
				switch (screenState) {
					case 7:
						pendingLeftMove = 0;
						return;
				}
				return;
			case Canvas.RIGHT:
				switch (screenState) {
					case 7:
						pendingRightMove = 0;
						break;
				}
				return;
			case Canvas.DOWN:
				switch (screenState) {
					case 7:
						downReleased = 1;
						break;
				}
				return;
		}

	}

	/**
	 * Entries: 0 new game, 2 continue, 3 help, 4 high scores, 5 about, 6 exit. Entry 1 is the
	 * sound level, adjusted with LEFT and RIGHT, and has no case here.
	 */
	private void handleMenuAction(int selection) {
		switch (selection) {
			case 0: // Start
				// A new game zeroes the milestone counters and enters play with the menu shown, the
				// player blocked and music track 0 playing.
				gameScreen.loadMode = 0;
				gameScreen.reset();
				for (int i = 0; i < milestoneCounts.length; i++) {
					milestoneCounts[i] = 0;
				}

				gameScreen.noSavedGame = false;
				screenState = 7;
				gameScreen.showMenu = true;
				gameScreen.running = true;

				gameScreen.menuIndex = 0;
				gameScreen.firstRun = true;
				lastDirection = 0;
				gameScreen.newGame = true;
				gameScreen.blocked = true;
				try {
					soundManager.play((byte) 0);
				} catch (Exception e) {
					System.out.println("Err. Playing TitleSound");
				}
				repaint();
				break;

			case 2: { // Continue
				gameScreen.noSavedGame = false;
				try {
					gameScreen.loadMode = 1;
					try {
						gameScreen.load();
						// After gameScreen.load(), slot2Saved is checked before slot1Saved, so slot
						// 2 wins when both are set. The restored time and money are then copied
						// into the display, end-time and money fields the game reads.
						if (slot2Saved == 1) {
							copyGameState(4);
							System.out.println(" load " + gameScreen.level5);
							gameScreen.displayTime = (int) gameScreen.timeSpent;
							gameScreen.loadedTime = (int) gameScreen.timeSpent;
							gameScreen.endTime = (int) gameScreen.timeSpent;
							gameScreen.loaded = true;
							gameScreen.displayScore = (int) gameScreen.savedMoney;
							gameScreen.newMoney = (int) gameScreen.savedMoney;

						} else if (slot1Saved == 1) {
							copyGameState(3);
							gameScreen.displayTime = (int) gameScreen.timeSpent;
							gameScreen.loadedTime = (int) gameScreen.timeSpent;
							gameScreen.endTime = (int) gameScreen.timeSpent;

							gameScreen.loaded = true;

							gameScreen.displayScore = (int) gameScreen.savedMoney;
							gameScreen.newMoney = (int) gameScreen.savedMoney;
						} else if (slot2Saved == 0 && slot1Saved == 0) {
							// With neither flag set, the live state is reset to defaults and
							// noSavedGame brings up the popup instead of starting play.
							noSavedGame = true;
							copyGameState(5);

							gameScreen.displayTime = 0;
							gameScreen.displayScore = 0;
						}
					} catch (Exception e) {
						System.out.println("error in load rms 333333333");
					}
					loadFailed = GameSaveStore.newSave;
				} catch (Exception e) {
					System.out.println("Exception In Loading Rms");
				} finally {
					// The finally block starts play unless there was no save. When loadFailed is
					// true it flips loadFailedShown and stays on the menu.
					if (!noSavedGame) {
						if (!loadFailed) {
							gameScreen.reset();
							screenState = 7;
							gameScreen.showMenu = true;
							gameScreen.running = true;

							gameScreen.menuIndex = 0;
							gameScreen.firstRun = true;
							lastDirection = 0;
							gameScreen.newGame = true;
							gameScreen.blocked = true;
							gameScreen.redraw = true;
							try {
								soundManager.play((byte) 0);
							} catch (Exception e) {
								System.out.println("Err. Playing TitleSound");
							}
							repaint();

						} else {
							loadFailedShown = !loadFailedShown;
						}
					}
				}
			}
				break;

			case 3: { // Help
				previousState = screenState;
				textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				resetTextBox();
				loadTextFile("help.txt", textFont, 240, 320 - textFont.getHeight(), 5, // padding
						"Help", false);
				screenState = 3;
				repaint();
				break;
			}

			case 4: // High Scores
				// The page resets to 1 only when at least one score exists; an empty list keeps
				// the previous page.
				if (midlet.highScores.count >= 1) {
					scorePage = 1;
				}
				screenState = 8;
				loadScoreArrays();
				break;

			case 5: // About
				textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				resetTextBox();
				loadTextFile("about.txt", textFont, 240, 320 - textFont.getHeight(), 5, // padding
						"About", false);
				screenState = 4;
				repaint();
				break;

			case 6: // Exit
				try {
					if (midlet.isSoundPlaying) {
						soundManager.stop();
					}
				} catch (Exception e) {
					System.out.println("Exception in closing Sound :" + e);
				}
				GameMidlet.quitApp();
				break;
		}
		repaint();
	}

	private void resetTextBox() {
		titleHeight = 0;
		boxWidth = 0;
		boxHeight = 0;
		textWidth = 0;
		textAreaHeight = 0;
		padding = 0;
		pageNumber = 1;
		firstLineIndex = 0;
		pagedByLine = false;
		lineHeight = 0;
		atLastPage = false;
		boxTitle = "";
	}

	/**
	 * Reads a text resource up to its '#' terminator and splits it into lines that fit the text box.
	 * 
	 * @param fileName the resource to load, relative to the root
	 * @param currentFont the font that the text will be rendered in
	 * @param displayWidth the maximum width of the text box
	 * @param displayHeight the maximum height of the text box
	 * @param padding the padding of the text within the box (in pixels)
	 * @param boxTitle the box title
	 * @param paged whether paging moves by a whole page of lines
	 */
	private void loadTextFile(String fileName, Font currentFont, int displayWidth, int displayHeight, int padding,
			String boxTitle, boolean paged) {
		// Reads the resource twice. The first pass counts bytes up to '#' or the end, starting len
		// at 1 so the terminator is included. The second reads that many characters through a
		// reader. If either pass fails, the error is printed and textChars keeps what it held, at
		// first a single character.
		InputStream readFile = getClass().getResourceAsStream("/" + fileName);
		int ch, len = 1;

		textChars = new char[1];

		//Determining the size of the charList array
		try {
			while ((ch = readFile.read()) != '#' && ch != -1)
				len++;
			readFile.close();

			InputStreamReader charStream = new InputStreamReader(getClass().getResourceAsStream("/" + fileName));

			textChars = new char[len];
			charStream.read(textChars, 0, len);
			charStream.close();
		} catch (Exception e) {
			System.out.println("Exception thrown in reading file :" + e);
		}

		// Adds one pixel of spacing per line. The title uses a medium font in the same face and
		// style.
		lineHeight = (short) (currentFont.getHeight() + 1);
		titleFont = Font.getFont(currentFont.getFace(), currentFont.getStyle(), Font.SIZE_MEDIUM);

		short fontHeight = (short) titleFont.getHeight();

		//Set the title
		this.boxTitle = boxTitle;

		//The title height effects the height of the display area and must be set before anything else
		short titleWidth = 0;
		// The title, when present, takes its font height plus 2 from the box before the text area
		// is measured.
		titleHeight = 0;
		if (this.boxTitle != "") {
			titleHeight = (short) (fontHeight + 2);
			titleWidth = (short) (titleFont.stringWidth(this.boxTitle) + (this.padding << 1));
		} else
			titleHeight = 0;

		boxWidth = displayWidth;
		boxHeight = displayHeight;
		pagedByLine = paged;
		this.padding = padding;

		//Limit box size to some reasonable minimum
		if (boxWidth < (currentFont.charWidth('W') << 2) + (this.padding << 1))
			boxWidth = (currentFont.charWidth('W') << 2) + (this.padding << 1);

		if (boxHeight < lineHeight + (this.padding << 1) + titleHeight)
			boxHeight = lineHeight + (this.padding << 1) + titleHeight;

		//Modify the box width based on the title of the container
		if (boxWidth <= titleWidth)
			boxWidth = titleWidth;

		//Set the variables required to determine the print line and number of characters to print
		int numberOfChars = 0, lineWidth = 0;
		int tempIndex;
		short tempWidth;
		String tempStr;
		int length = textChars.length;

		//Set width and area height for the textbox
		textWidth = boxWidth - (this.padding << 1);
		// For example, with a small font height of 12, a title font height of 15 and padding 5:
		// displayHeight is 308, lineHeight is 13 and titleHeight is 17, so the area is 308 - 10 -
		// 17 = 281 and linesPerPage is 281 / 13 = 21.
		textAreaHeight = boxHeight - (this.padding << 1) - titleHeight;

		//Determine the number of lines per page required
		linesPerPage = textAreaHeight / lineHeight;

		int lineCounter = 0; //the number of lines counted thus far
		int lineIndex = 0; //the index in the charList array where the next line will be started.
		int pageCounter = 1; //Used to count the number of pages in the chat
		int pageNum = 1; //Used to read the page of lines that is required

		//initiate pageLines as a Vector
		pageLines = new Vector(1);

		// Builds one "start,count" record per displayed line. '|' forces a break. Overflowing the
		// width breaks at the last space, or, if no space is found within textWidth, two
		// characters before the overflow.
		for (int i = 0; i < length; i++) {

			//count total char width
			if (textChars[i] != '|') //exclude '|' character since it won't be a valid character to display
				lineWidth += currentFont.charWidth(textChars[i]);

			// '|' marks a line break
			if (textChars[i] == '|') {
				// pageCounter and pageNum start equal and only ever rise together, so this test
				// always passes and pageLines ends up holding every line of the text, not just one
				// page.
				if (pageCounter == pageNum) {
					tempStr = new StringBuffer().append(lineIndex).append(",").append(i - lineIndex).toString();
					pageLines.addElement(new String(tempStr));
					lineCounter++;
				} else
					pageCounter++;

				//Start on a new line
				lineIndex = i + 1;
				//increment i to look past the displayable char
				i++;
				// The record stops before the '|', and the extra i++ also skips the character
				// right after it.
				lineWidth = 0;

			} else if (lineWidth > textWidth) { //test if the text exceeds the space between the borders
				if (textChars[i] != ' ' && textChars[i] != '#') {
					// walk back to the previous space so no word is split over lines
					tempWidth = (short) currentFont.charWidth(textChars[i]);
					tempIndex = i;
					// Walks back from the overflowing character to the previous space, or until
					// the walked width reaches textWidth.
					while (textChars[i] != ' ' && tempWidth < textWidth) {
						currentFont.charWidth(textChars[i - 1]);
						currentFont.charWidth(textChars[i]);
						if (i > 0)
							i--;
						tempWidth += currentFont.charWidth(textChars[i]);
					}
					//Now set the split character appropriately
					if (tempWidth >= textWidth) {
						i = tempIndex;
						if (tempIndex > 1 && textChars[i - 2] != ' ') {
							currentFont.charWidth(textChars[i - 2]);
							currentFont.charWidth(textChars[i - 1]);
							currentFont.charWidth(textChars[i]);
							if (i > 1)
								i -= 2;
						}
					}
				}

				// The new line starts at the split character. Stepping i back one lets the loop's
				// increment revisit it, so its width counts towards the next line.
				numberOfChars = i - lineIndex;
				//return the line store
				if (pageCounter == pageNum) {
					tempStr = new StringBuffer().append(lineIndex).append(",").append(numberOfChars).toString();
					pageLines.addElement(new String(tempStr));
					lineCounter++;
				} else
					pageCounter++;

				//Start on a new line
				lineIndex = i;
				lineWidth = 0;

				//Decrement i to look previous to the split char
				if (i > 0)
					i--;

				currentFont.charWidth(textChars[i]);
			}

			if (lineCounter == linesPerPage) {
				pageNum++;
				pageCounter++;
				lineCounter = 0;
			}

		}

		if (pageCounter == pageNum) {
			// Subtracting 1 leaves out the final character read, which is the '#' terminator
			// counted into len.
			tempStr = new StringBuffer().append(lineIndex).append(",").append(length - lineIndex - 1).toString();
			pageLines.addElement(new String(tempStr));
		}

		//check if more than one page is required to write out the contents
		firstLineIndex = 0;
		if (pagedByLine)
			firstLineIndex = (pageNumber - 1) * linesPerPage;
		else
			firstLineIndex = pageNumber - 1;

		if ((firstLineIndex + linesPerPage > pageLines.size() - 1))
			atLastPage = true;
		else
			atLastPage = false;

	}

	/**
	 * Fills the box in boxColour, outlines it, then fills the title bar in fontColour and draws
	 * the title over it in boxColour, so the title appears inverted. Text comes from pageLines
	 * starting at firstLineIndex, at most linesPerPage lines.
	 */
	public final void drawTextBox(Graphics graphics, int xPos, int yPos, int textJustify, int titleJustify,
			int boxColour, int fontColour) {
		//draw the textbox area
		graphics.setColor(boxColour);
		graphics.fillRect(xPos, yPos, boxWidth, boxHeight);
		graphics.setColor(fontColour);
		graphics.drawRect(xPos, yPos, boxWidth, boxHeight);

		//Display the box title
		graphics.fillRect(xPos, yPos, boxWidth, titleHeight);

		//Calculate the offset for the title and draw it to the screen
		int textOffsetX = 0;

		graphics.setColor(boxColour);
		switch (titleJustify) {
			case Graphics.HCENTER:
				// Anchor offsets within the text width: HCENTER uses half of textWidth and RIGHT
				// the full width, each added to padding, so the anchor flag passed to drawString
				// lines up with the box.
				textOffsetX = textWidth >> 1;
				break;
			case Graphics.LEFT:
				textOffsetX = 0;
				break;
			case Graphics.RIGHT:
				textOffsetX = textWidth;
				break;
		}

		graphics.setFont(menuScreen.mediumFont);
		graphics.drawString(boxTitle, xPos + textOffsetX + padding, yPos + 1, titleJustify | Graphics.TOP);

		graphics.setFont(menuScreen.smallFont);

		// When the text is longer than one page, a bar in fontColour along the bottom padding
		// carries arrows in boxColour: a downward-narrowing mark on the first page, two marks in
		// between, and only the left mark on the last page.
		if (pageLines.size() > linesPerPage) { // more lines than fit on one page: draw paging arrows
			graphics.setColor(fontColour);
			graphics.fillRect(xPos, yPos + boxHeight - padding, boxWidth, padding);

			if (!atLastPage && (pageNumber - 1 == 0)) {
				graphics.setColor(boxColour);
				int arrowX = 0;
				int arrowY = yPos + boxHeight - padding;

				arrowX = xPos + (boxWidth >> 1) - 4;
				graphics.drawRect(arrowX + 1, arrowY + 1, 5, 1);
				graphics.drawRect(arrowX + 2, arrowY + 2, 3, 1);
				graphics.drawRect(arrowX + 3, arrowY + 3, 1, 1);
			} else if (!atLastPage && (pageNumber - 1 != 0)) {
				graphics.setColor(boxColour);
				int arrowX = 0;
				int arrowY = yPos + boxHeight - padding;

				//left arrow
				arrowX = xPos + (boxWidth >> 1) - 4;
				graphics.drawRect(arrowX - 1, arrowY + 1, 1, 1);
				graphics.drawRect(arrowX - 2, arrowY + 2, 3, 1);
				graphics.drawRect(arrowX - 3, arrowY + 3, 5, 1);

				//right arrow
				arrowX = xPos + (boxWidth >> 1);
				graphics.drawRect(arrowX + 1, arrowY + 1, 5, 1);
				graphics.drawRect(arrowX + 2, arrowY + 2, 3, 1);
				graphics.drawRect(arrowX + 3, arrowY + 3, 1, 1);

			} else if (atLastPage) {
				graphics.setColor(boxColour);
				int arrowX = 0;
				int arrowY = yPos + boxHeight - padding;

				//left arrow
				arrowX = xPos + (boxWidth >> 1);
				graphics.drawRect(arrowX - 1, arrowY + 1, 1, 1);
				graphics.drawRect(arrowX - 2, arrowY + 2, 3, 1);
				graphics.drawRect(arrowX - 3, arrowY + 3, 5, 1);
			}
		}

		int startX = xPos + padding;
		int startY = yPos + padding + titleHeight;

		//Calculate the offset for the text and draw it to the screen
		textOffsetX = 0;
		switch (textJustify) {
			case Graphics.HCENTER:
				textOffsetX = textWidth >> 1;
				break;
			case Graphics.LEFT:
				textOffsetX = 0;
				break;
			case Graphics.RIGHT:
				textOffsetX = textWidth;
				break;
		}

		String strLine;
		int indexPos, startOfLine, charsInLine;
		StringBuffer displayedString;
		for (int l = 0; l < linesPerPage; l++) {
			if (firstLineIndex + l < pageLines.size()) {
				strLine = pageLines.elementAt(firstLineIndex + l).toString();
				indexPos = strLine.indexOf(",");
				// Splits the stored "start,count" record, then trims spaces left at the break from
				// the slice of textChars before drawing.
				startOfLine = Integer.parseInt(strLine.substring(0, indexPos));
				charsInLine = Integer.parseInt(strLine.substring(indexPos + 1, strLine.length()));

				displayedString = new StringBuffer(new String(textChars, startOfLine, charsInLine).trim());

				graphics.setColor(fontColour);
				graphics.drawString(displayedString.toString(), startX + textOffsetX, startY, textJustify | Graphics.TOP);
				startY += lineHeight;
			}
		}
	}

	/**
	 * Called by the platform when the canvas is hidden. It raises the pause overlay, cancels
	 * running, clears the game and stops music that is playing. showNotify does nothing, so play
	 * stays paused until a 5 press clears the overlay.
	 */
	public final void hideNotify() {
		pausedOverlay = true;
		gameScreen.running = false;
		gameScreen.clear();
		// The player is null when it could not be created.
		if (midlet.isSoundPlaying && MusicPlayer.player != null && MusicPlayer.player.getState() == Player.STARTED) {
			soundManager.stop();
		}
	}

	public final void showNotify() {

	}
}
