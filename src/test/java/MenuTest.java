/*
 * Moves the main menu cursor both ways, wrapping from the first entry to index 3. Then presses the
 * Exit soft key and checks that the MIDlet bridge no longer reports this MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void upAndDownCycleTheEntriesAndExitEndsTheMidlet() throws Exception {
        Game.startInMenu();
        Game.key(Game.UP);
        assertEquals(3, Game.get("cursor"));
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        assertEquals(1, Game.get("cursor"));
        Game.press(Game.EXIT);
        assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
