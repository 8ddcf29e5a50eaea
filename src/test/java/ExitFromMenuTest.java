/*
 * Checks that the last main-menu entry ends the MIDlet and, with sound off, leaves the stored
 * level unchanged.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitFromMenuTest extends GameTestBase {
    @Test
    public void menuEntrySixEndsTheMidletKeepingTheStoredLevelWhenSilent() throws Exception {
        toMainMenu();
        SettingsStore.saveSettings("2");
        key(UP);
        assertEquals(6, canvas.menuSelection);
        // Pressed directly, since key() would then wait on a MIDlet that has ended.
        display.keyPressed(SELECT);
        waitFor("the MIDlet ends", () -> GameMidlet.instance == null);
        assertEquals("sound off keeps the stored level", "2", ExitTest.storedSettings());
    }
}
