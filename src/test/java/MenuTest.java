/*
 * Drives the main menu and its sound prompt through keys: both answers to the prompt, pausing with
 * no music player, the wrapping cursor and volume entry, the Help and About pages, the two-page
 * score table and the cheat sequence. The asserts use these states: 0 for the sound prompt, 1 for
 * the screen after it, 2 for the main menu, 3 for Help, 4 for About and 8 for high scores.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends GameTestBase {
    @Test
    public void soundPromptYesReadsTheStoredVolumeAndNoGoesOnSilent() throws Exception {
        toMainMenu();
        // setState goes back to the prompt without a restart; yes turns sound on at level 3, and
        // no leaves it off at 0.
        setState(0);
        key(SOFT1);
        assertEquals(1, canvas.screenState);
        assertEquals(3, GameCanvas.soundVolume);
        assertTrue(canvas.midlet.isSoundPlaying);
        setState(0);
        key(SOFT2);
        assertEquals(1, canvas.screenState);
        assertEquals(0, GameCanvas.soundVolume);
        assertFalse(canvas.midlet.isSoundPlaying);
        key(SELECT);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void pauseAndResumeGoOnWhenNoMusicPlayerCouldBeMade() throws Exception {
        toMainMenu();
        setState(0);
        key(SOFT1, SELECT);
        assertTrue(canvas.midlet.isSoundPlaying);
        // With the player dropped, pausing and resuming must still work and leave the menu taking
        // keys.
        onEventThread(() -> MusicPlayer.player = null); // as on a phone that made no player
        onEventThread(() -> canvas.hideNotify());
        assertTrue(canvas.pausedOverlay);
        key(SELECT);
        assertFalse(canvas.pausedOverlay);
        int entry = canvas.menuSelection;
        key(DOWN);
        assertEquals("the menu still takes keys", entry + 1, canvas.menuSelection);
    }

    @Test
    public void menuCursorWrapsAndSoundEntryChangesTheLevelAndItsBars() throws Exception {
        toMainMenu();
        // From entry 0, UP wraps to 6, and two DOWNs from 6 pass through 0 to 1, the volume entry.
        key(UP);
        assertEquals(6, canvas.menuSelection);
        key(DOWN, DOWN);
        assertEquals(1, canvas.menuSelection);
        GameCanvas.soundVolume = 0;
        canvas.midlet.isSoundPlaying = false;
        // Four RIGHTs from 0 stop at 3; any level above 0 turns sound playing on, and LEFT down to
        // 0 turns it off.
        key(RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(3, GameCanvas.soundVolume);
        assertTrue(canvas.midlet.isSoundPlaying);
        paint();
        // The pixel at (98, 150) lies in the third bar, which must not show 0x183018 at level 3
        // and must show 0x2E5A2A at level 1.
        assertNotEquals("third bar", 0x183018, pixel(98, 150));
        key(LEFT, LEFT);
        assertEquals(1, GameCanvas.soundVolume);
        paint();
        assertEquals("no third bar", 0x2E5A2A, pixel(98, 150));
        key(LEFT);
        assertEquals(0, GameCanvas.soundVolume);
        assertFalse(canvas.midlet.isSoundPlaying);
    }

    @Test
    public void helpAndAboutShowTheirTextPageAndGoBack() throws Exception {
        toMainMenu();
        key(DOWN, DOWN, DOWN, SELECT);
        assertEquals(3, canvas.screenState);
        assertTrue(new String(canvas.textChars).startsWith("Dig down for minerals"));
        assertTrue(canvas.pageLines.size() > canvas.linesPerPage);
        key(DOWN);
        assertEquals(1, canvas.firstLineIndex);
        key(UP);
        assertEquals(0, canvas.firstLineIndex);
        paint();
        // Leaving a text page keeps the cursor on the entry that opened it: 3 for Help, 5 for
        // About.
        key(SOFT2);
        assertEquals(2, canvas.screenState);
        assertEquals(3, canvas.menuSelection);
        key(DOWN, DOWN, SELECT);
        assertEquals(4, canvas.screenState);
        assertTrue(new String(canvas.textChars).startsWith("A mining game"));
        paint();
        key(SOFT2);
        assertEquals(2, canvas.screenState);
        assertEquals(5, canvas.menuSelection);
    }

    @Test
    public void highScoresShowEmptyThenSortedOnTwoPages() throws Exception {
        toMainMenu();
        key(UP, UP, UP, SELECT);
        assertEquals(8, canvas.screenState);
        assertNull(canvas.savedNames[0]);
        paint();
        key(SOFT2);
        assertEquals(2, canvas.screenState);
        assertEquals(4, canvas.menuSelection);
        for (int i = 0; i < 20; i++) {
            // Scores of i * 7 % 20 for i from 0 to 19 give each value from 0 to 19 once, because 7
            // and 20 share no factor, so the sort check covers a full shuffle.
            canvas.midlet.highScores.addScore("1/1/20" + i, i * 7 % 20);
        }
        key(SELECT);
        assertEquals(8, canvas.screenState);
        assertEquals(1, canvas.scorePage);
        paint();
        for (int i = 1; i < 20; i++) {
            assertTrue(canvas.savedScores[i - 1] >= canvas.savedScores[i]);
        }
        key(DOWN);
        assertEquals(2, canvas.scorePage);
        paint();
        key(DOWN);
        assertEquals("20 scores fill two pages", 2, canvas.scorePage);
        key(UP);
        assertEquals(1, canvas.scorePage);
        key(SOFT2);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void cheatSequenceSetsEveryLevelAndAnUnfinishedOneTimesOut() throws Exception {
        toMainMenu();
        key('9', '1');
        assertTrue(canvas.cheatStarted);
        // An unfinished sequence times out back to stage 0, so a later 3 and # on their own change
        // no level.
        waitFor("the sequence times out", () -> !canvas.cheatStarted);
        assertEquals(0, canvas.cheatStage0);
        key('3', '#');
        assertEquals(0, canvas.gameScreen.level0);
        key('9', '1', '3', '#');
        int[] levels = {canvas.gameScreen.level0, canvas.gameScreen.level1, canvas.gameScreen.level2,
                canvas.gameScreen.level3, canvas.gameScreen.level4, canvas.gameScreen.level5};
        for (int level : levels) {
            assertEquals(4, level);
        }
    }
}
