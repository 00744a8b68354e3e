/*
 * Starts the game, checks that the display shows the same canvas that Game found, and that it
 * opens on the language chooser, state 13, with the cursor on 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheCanvasWithTheLanguageChooser() throws Exception {
        Game.start();
        assertSame(Game.canvas, Display.getDisplay(Game.midlet).getCurrent());
        Game.await("state", 13);
        assertEquals(0, Game.get("cursor"));
    }
}
