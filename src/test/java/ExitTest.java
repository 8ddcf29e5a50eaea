/*
 * Reads back the first record of the GameSettings store as one UTF string, and checks the exit
 * prompt that the second soft key opens from the main menu: the same key cancels it, and the first
 * soft key ends the MIDlet and stores the volume set at that moment.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest extends GameTestBase {
    static String storedSettings() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GameSettings", false);
        String settings = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
        store.closeRecordStore();
        return settings;
    }

    @Test
    public void exitPromptCancelsOrEndsTheMidletWritingTheSettings() throws Exception {
        toMainMenu();
        SettingsStore.saveSettings("1");
        GameCanvas.soundVolume = 2;
        key(SOFT2);
        assertEquals(6, canvas.screenState);
        paint();
        key(SOFT2);
        assertEquals(2, canvas.screenState);
        key(SOFT2);
        display.keyPressed(SOFT1);
        waitFor("the MIDlet ends", () -> GameMidlet.instance == null);
        assertEquals("the chosen volume", "2", storedSettings());
    }
}
