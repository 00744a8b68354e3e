/*
 * Tries single rules of play on a paused game by writing fields and calling the canvas's update
 * methods directly. @BeforeClass reaches the menu once, and each test then starts a new game and
 * pauses it at once. onTheRiver switches to mode 1, lays out its objects and places the frog on a
 * given row. Two tests resume or jump to a state to check what the next stage gets.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the play rests on, tried on a paused game, where the game loop leaves the frog alone. */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.startInMenu();
    }

    @Before
    public void pauseANewGame() throws Exception {
        Game.toMenu();
        Game.play();
        Game.pause();
    }

    @Test
    public void aFilledHomeCancelsTheHopAndAHopBesideTheHomesIsFatal() throws Exception {
        // Row 6 puts frogY at 93 - 72 = 21, one hop below the homes.
        onTheRiver(6);
        ((int[]) Game.field("homeFilled"))[2] = 1;
        // At frogX 55 in front of the filled slot 2, the up hop is cancelled: frogY stays 21,
        // hopDirection returns to -1 and nothing crashes.
        Game.set("frogX", 55);
        Game.set("hopDirection", 0);
        Game.canvas.updateFrog();
        assertEquals(21, Game.get("frogY"));
        assertEquals(-1, Game.get("hopDirection"));
        assertEquals(0, Game.get("crashed"));
        // At frogX 50 the same hop is fatal.
        Game.set("frogX", 50);
        Game.set("hopDirection", 0);
        Game.canvas.updateFrog();
        assertEquals(1, Game.get("crashed"));
    }

    @Test
    public void aLogCarriesTheFrogAndOpenWaterDrownsIt() throws Exception {
        onTheRiver(3);
        int[] rows = (int[]) Game.field("objectRows");
        int[] xs = (int[]) Game.field("objectX");
        int[] lengths = (int[]) Game.field("objectLengths");
        // Finds the first object in row 3 whose x lies between 0 and 60.
        int log = 0;
        while (rows[log] != 3 || xs[log] < 0 || xs[log] > 60)
            log++;
        Game.set("frogX", xs[log] + 5);
        Game.canvas.moveObjects();
        // The log's x is read again after the move, so the frog kept its offset of 5 from the log.
        assertEquals(xs[log] + 5, Game.get("frogX"));
        assertEquals(0, Game.get("crashed"));
        // Scans row 3 for open water. The frog's span, x + 3 to x + 6, is tested against each
        // object. An overlap moves x to that object's right end, and i = -1 restarts the scan at 0
        // until no object overlaps.
        int x = 0;
        for (int i = 0; i < rows.length; i++)
            if (rows[i] == 3 && x + 6 > xs[i] && x + 3 < xs[i] + lengths[i]) {
                x = xs[i] + lengths[i];
                i = -1;
            }
        Game.set("frogX", x);
        Game.canvas.moveObjects();
        assertEquals(1, Game.get("crashed"));
    }

    @Test
    public void aDownHopFromTheBottomRowIsCancelled() throws Exception {
        // The frog starts on the bottom row, frogY 81, so a down hop, hopDirection 1, is dropped
        // there.
        Game.set("hopDirection", 1);
        Game.canvas.updateFrog();
        assertEquals(81, Game.get("frogY"));
        assertEquals(-1, Game.get("hopDirection"));
    }

    @Test
    public void theStageTimerHasAFloorAndTheSpeedCyclesEverySixStages() throws Exception {
        // A timeout at stage 16 leads through state 7 to the intro, state 6. There stageTime is at
        // its floor of 500 and speedLevel is 3, matching (16 - 1) mod 6.
        Game.set("stage", 16);
        ((int[]) Game.field("stageTimers"))[0] = 0;
        Game.press(Game.RESUME);
        Game.await("state", 7);
        Game.await("state", 6);
        Game.await("stateInit", 1);
        assertEquals(500, Game.get("stageTime"));
        assertEquals(3, Game.get("speedLevel"));
    }

    @Test
    public void clearingStage99StartsAgainAtStage1() throws Exception {
        Game.set("stage", 99);
        // setState(9) jumps to the stage-clear screen, and Select after stage 99 gives stage 1,
        // with speedLevel (1 - 1) mod 6 = 0.
        Game.canvas.setState(9);
        Game.await("stateInit", 1);
        Game.key(Game.SELECT);
        Game.await("state", 6);
        Game.await("stateInit", 1);
        assertEquals(1, Game.get("stage"));
        assertEquals(0, Game.get("speedLevel"));
    }

    /**
     * resetObjects lays out the river objects for mode 1. frogY is 93 - 12 * row, so row 3 gives
     * 57.
     */
    private static void onTheRiver(int row) throws Exception {
        Game.set("mode", 1);
        Game.canvas.resetObjects();
        Game.set("row", row);
        Game.set("frogLane", row);
        Game.set("frogY", 93 - 12 * row);
    }
}
