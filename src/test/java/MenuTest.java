import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends GameTestBase {
    @Test
    public void startsThroughIntroLoadingAndLogoToTheSoundPrompt() throws Exception {
        assertEquals(-2, canvas.screenState);
        tickUntilState(-1);
        tickUntilState(20);
        assertEquals(6, canvas.menuScreen.loadStep);
        tickUntilState(0);
        toMainMenu();
    }
}
