/*
 * Starts the game on its own and drives the language chooser with keys. The cursor wraps at both
 * ends of its names, and Select stores the chosen language and relabels the soft keys in it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void upAndDownCycleTheNamesAndSelectShowsTheMenuInThatLanguage() throws Exception {
        Game.start();
        Game.await("stateInit", 1);
        Game.key(Game.UP);
        // The cursor opens on 0, so Up wraps to 4, the last index; two Downs then pass 0 and stop
        // on 1.
        assertEquals(4, Game.get("cursor"));
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        assertEquals(1, Game.get("cursor"));
        Game.key(Game.SELECT);
        Game.await("state", 0);
        assertEquals(1, Game.get("language"));
        Game.await("stateInit", 1);
        // With language 1 chosen, the Exit command's label reads Sortir.
        assertEquals("Sortir", Game.command(Game.EXIT).getLabel());
    }
}
