import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Frogger MIDlet in MicroEmulator's headless mode, in this JVM, and plays it as a
 * player does: keys through keyPressed, soft keys through commandAction, FrogCanvas's fields read
 * by reflection. Surefire runs every test class in a JVM of its own, so each starts the game anew.
 */
final class Game {
    static final int UP = Canvas.KEY_NUM2, LEFT = Canvas.KEY_NUM4;
    static final int SELECT = Canvas.KEY_NUM5, DOWN = Canvas.KEY_NUM8;
    static final int BACK = 0, RESUME = 1, PAUSE = 2, EXIT = 3, END = 5, NEXT = 6;
    static MIDlet midlet;
    static FrogCanvas canvas;

    static void start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Frogger"});
        midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 200 && canvas == null; i++) {
            Thread.sleep(50);
            canvas = (FrogCanvas) Display.getDisplay(midlet).getCurrent();
        }
    }

    /** Starts the game and chooses English, then waits for the main menu. */
    static void startInMenu() throws Exception {
        start();
        await("state", 13);
        await("stateInit", 1);
        key(SELECT);
        await("state", 0);
        await("stateInit", 1);
    }

    /** Returns to the main menu from any screen, as Back and End do. */
    static void toMenu() throws Exception {
        canvas.commandAction(command(BACK), canvas);
        await("state", 0);
        await("stateInit", 1);
    }

    /** Selects the menu entry, from the top of the menu. */
    static void choose(int entry) throws Exception {
        for (int i = 0; i < entry; i++)
            key(DOWN);
        key(SELECT);
    }

    /** Starts a game from the menu and waits for play after the stage intro. */
    static void play() throws Exception {
        choose(0);
        await("state", 12);
    }

    /** Pauses play once no fade runs. */
    static void pause() throws Exception {
        await("fadeActive", 0);
        press(PAUSE);
        await("state", 10);
    }

    static void key(int code) throws Exception {
        canvas.keyPressed(code);
        await("pendingKey", 0);
    }

    /** Presses the soft key of that command slot once the canvas shows it. */
    static void press(int slot) throws Exception {
        int[] shown = (int[]) field("activeCommands");
        for (int i = 0; i < 1000 && shown[0] != slot && shown[1] != slot; i++)
            Thread.sleep(10);
        if (shown[0] != slot && shown[1] != slot)
            throw new AssertionError("soft key " + slot + " is not shown");
        canvas.commandAction(command(slot), canvas);
    }

    static Command command(int slot) throws Exception {
        return ((Command[]) field("commands"))[slot];
    }

    static int get(String name) throws Exception {
        return ((Integer) field(name)).intValue();
    }

    static Object field(String name) throws Exception {
        return declared(name).get(canvas);
    }

    static void set(String name, int value) throws Exception {
        declared(name).setInt(canvas, value);
    }

    static void await(String name, int value) throws Exception {
        for (int i = 0; i < 1000 && get(name) != value; i++)
            Thread.sleep(10);
        if (get(name) != value)
            throw new AssertionError(name + " is " + get(name) + ", not " + value);
    }

    private static Field declared(String name) throws Exception {
        Field f = FrogCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
