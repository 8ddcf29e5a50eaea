import static org.junit.Assert.*;

import org.junit.Test;

public class ExitFromMenuTest extends GameTestBase {
    @Test
    public void menuEntrySixEndsTheMidletWritingTheSettings() throws Exception {
        toMainMenu();
        SettingsStore.saveSettings("2");
        key(UP);
        assertEquals(6, canvas.menuSelection);
        display.keyPressed(SELECT);
        waitFor("the MIDlet ends", () -> GameMidlet.instance == null);
        assertEquals("3", ExitTest.storedSettings());
    }
}
