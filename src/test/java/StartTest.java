/*
 * Walks the canvas through screen states -2, -1 and 20 by ticking and painting, checks that the
 * load step is 6, then checks that state 20 holds for sixty ticks before reaching 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void startsThroughIntroLoadingAndLogoToTheSoundPrompt() throws Exception {
        assertEquals(-2, canvas.screenState);
        paint();
        tickUntilState(-1);
        tickUntilState(20);
        assertEquals(6, canvas.menuScreen.loadStep);
        paint();
        tick(60);
        assertEquals("the logo stays", 20, canvas.screenState);
        tickUntilState(0);
        paint();
    }
}
