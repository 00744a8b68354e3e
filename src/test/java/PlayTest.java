/*
 * Runs a real game with keys and reflection. @BeforeClass reaches the menu once, and each test
 * then goes Back and starts a new game, waiting for play, state 12. Some tests write fields or
 * timers directly to reach a crash, a timeout, a full row of homes or game over quickly. The
 * helpers clear the traffic and hop one row, waiting until the hop has ended.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Playing a game: hops, lives, homes and stages, pause, game over and the high score. */
public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.startInMenu();
    }

    @Before
    public void playFromTheMenu() throws Exception {
        Game.toMenu();
        Game.play();
    }

    @Test
    public void stageOneStartsWithThreeFrogsAndANewRowScoresOnce() throws Exception {
        assertEquals(1, Game.get("stage"));
        // lives counts spare frogs: 2 here means three frogs in all.
        assertEquals(2, Game.get("lives"));
        assertEquals(780, Game.get("stageTime"));
        clearTraffic();
        // Rows are 12 pixels apart, so the first hop up from 81 lands on 69 and scores 10. Going
        // down and back up to 69 adds nothing, because that row has been reached before.
        hop(Game.UP, 69);
        assertEquals(10, Game.get("score"));
        hop(Game.DOWN, 81);
        hop(Game.UP, 69);
        assertEquals(10, Game.get("score"));
    }

    @Test
    public void reachingTheTopOfTheRoadSwitchesToTheRiver() throws Exception {
        clearTraffic();
        // Six hops, frogY 69, 57, 45, 33, 21 and 9, cross the road; the frog then starts again at
        // 81 in mode 1.
        for (int y = 69; y >= 9; y -= 12)
            hop(Game.UP, y);
        Game.await("mode", 1);
        Game.await("frogY", 81);
    }

    @Test
    public void aCrashOrTheTimeRunningOutCostsAFrog() throws Exception {
        // With the traffic left in place, the first hop up ends in state 7; play then resumes with
        // lives down from 2 to 1.
        Game.key(Game.UP);
        Game.await("state", 7);
        Game.await("state", 12);
        assertEquals(1, Game.get("lives"));
        ((int[]) Game.field("stageTimers"))[0] = 0;
        Game.await("state", 7);
        Game.await("state", 12);
        assertEquals(0, Game.get("lives"));
    }

    @Test
    public void fiveHomesClearTheStageAndTheNextStartsWithTheHomesEmpty() throws Exception {
        Game.pause();
        // Sets up a paused frog at frogY 21 below home slot 2, with four homes filled and row 6
        // below maxRow 7. Resuming then finishes an up hop, hopDirection 0, into the fifth home.
        Game.set("mode", 1);
        Game.canvas.resetObjects();
        Game.set("homesFilled", 4);
        Game.set("frogX", 55);
        Game.set("frogY", 21);
        Game.set("row", 6);
        Game.set("maxRow", 7);
        Game.set("hopDirection", 0);
        Game.press(Game.RESUME);
        Game.await("state", 8);
        // The hop fills slot 2 in state 8, and the fifth home leads to state 9 with the score at
        // 200.
        assertEquals(1, ((int[]) Game.field("homeFilled"))[2]);
        Game.await("state", 9);
        assertEquals(200, Game.get("score"));
        Game.await("stateInit", 1);
        // The clear screen plays tune 3 and waits for Select before stage 2's intro, state 6,
        // where every home is empty again.
        assertEquals(3, Game.get("currentMusic"));
        Game.key(Game.SELECT);
        Game.await("state", 6);
        assertEquals(2, Game.get("stage"));
        assertEquals(0, Game.get("homesFilled"));
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString((int[]) Game.field("homeFilled")));
    }

    @Test
    public void pauseStopsPlayResumeReturnsToItAndEndToTheMenu() throws Exception {
        Game.pause();
        // The timer read while paused must be unchanged 300 ms later.
        int time = ((int[]) Game.field("stageTimers"))[0];
        Thread.sleep(300);
        assertEquals(time, ((int[]) Game.field("stageTimers"))[0]);
        Game.press(Game.RESUME);
        Game.await("state", 12);
        Game.pause();
        Game.press(Game.END);
        Game.await("state", 0);
    }

    @Test
    public void losingTheLastFrogEndsTheGameAndSavesTheHighScore() throws Exception {
        // With no spare frogs and a zeroed timer the game ends: state 5, tune 4 playing, and 300
        // becomes the high score.
        Game.set("lives", 0);
        Game.set("score", 300);
        ((int[]) Game.field("stageTimers"))[0] = 0;
        Game.await("state", 5);
        Game.await("stateInit", 1);
        assertEquals(4, Game.get("currentMusic"));
        assertEquals(Player.STARTED, Game.canvas.musicPlayer.getState());
        assertEquals(300, Game.get("highScore"));
        // The high score is also written to record 1 of store dr, whose first two bytes are 44 and
        // 1.
        RecordStore store = RecordStore.openRecordStore("dr", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(44, record[0]);
        assertEquals(1, record[1]);
        assertEquals(300, Game.canvas.syncHighScore(true, "f", 0));
        Game.key(Game.SELECT);
        Game.await("state", 0);
    }

    /**
     * Sets every entry of objectRows to -1, so the hops in these tests meet no object.
     */
    static void clearTraffic() throws Exception {
        Arrays.fill((int[]) Game.field("objectRows"), -1);
    }

    /**
     * Presses the key, then waits for frogY to reach the given value and for hopDirection to go
     * back to -1, after which no hop is running.
     */
    static void hop(int key, int frogY) throws Exception {
        Game.key(key);
        Game.await("frogY", frogY);
        Game.await("hopDirection", -1);
    }
}
