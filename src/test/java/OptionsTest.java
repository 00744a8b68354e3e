/*
 * @BeforeClass brings the game to the main menu once. @Before then sends Back before each test, so
 * each one starts from the menu with the cursor at the top. Each test walks a menu entry with keys
 * and soft keys and checks the state the canvas reaches. The sound test sets sound back on at its
 * end for any test that follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu's Instructions, Other Versions and Sound entries. */
public class OptionsTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.startInMenu();
    }

    @Before
    public void backToTheMenu() throws Exception {
        Game.toMenu();
    }

    @Test
    public void instructionsPageThroughToTheMenu() throws Exception {
        Game.choose(1);
        // NEXT pages from state 14 to 15; Left there leads to state 1, whose NEXT returns to the
        // menu, state 0.
        Game.await("state", 14);
        Game.press(Game.NEXT);
        Game.await("state", 15);
        Game.key(Game.LEFT);
        Game.await("state", 1);
        Game.press(Game.NEXT);
        Game.await("state", 0);
    }

    @Test
    public void choosingTheOtherGraphicsSetLoadsItAndTheLoadedOneLoadsNothing() throws Exception {
        // Slot 34 is kept to tell, by object identity, whether a set was loaded.
        Image title = images()[34];
        Game.choose(2);
        Game.await("state", 3);
        // The chooser opens with its cursor on 1; Down then Select leaves currentImageSet at 2 and
        // replaces slot 34.
        assertEquals(1, Game.get("cursor"));
        Game.key(Game.DOWN);
        Game.key(Game.SELECT);
        Game.await("state", 0);
        assertEquals(2, Game.get("currentImageSet"));
        assertNotSame(title, images()[34]);
        title = images()[34];
        Game.await("stateInit", 1);
        Game.choose(2);
        Game.await("state", 3);
        // Select without moving the cursor loads nothing, so slot 34 keeps the same Image object.
        Game.key(Game.SELECT);
        Game.await("state", 0);
        assertSame(title, images()[34]);
    }

    @Test
    public void soundOffCreatesNoMusicPlayer() throws Exception {
        Game.choose(3);
        // Entry 3 turns sound from 1 to -1 without a further key.
        Game.await("soundEnabled", -1);
        // Three Ups bring the cursor from 3 back to 0, the entry play() selects.
        Game.key(Game.UP);
        Game.key(Game.UP);
        Game.key(Game.UP);
        Game.play();
        assertNull(Game.canvas.musicPlayer);
        Game.pause();
        Game.press(Game.END);
        Game.await("stateInit", 1);
        // Choosing entry 3 again sets soundEnabled back to 1.
        Game.choose(3);
        Game.await("soundEnabled", 1);
    }

    private static Image[] images() throws Exception {
        return (Image[]) Game.field("images");
    }
}
