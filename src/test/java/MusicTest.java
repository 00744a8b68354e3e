/*
 * Follows the music from the graphics chooser to play. The stage intro, state 6, plays tune 5, and
 * once that player stops the canvas closes it and starts tune 1 for play, state 12. End of media
 * restarts the level player during play, but closes it while paused.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class MusicTest {
    @Test
    public void eachScreenPlaysItsTuneAndTheLevelMusicLoopsOnlyWhilePlaying() throws Exception {
        Game.startInMenu();
        // Chooses the second graphics set through entry 2, as OptionsTest does, before a game
        // starts.
        Game.choose(2);
        Game.await("state", 3);
        Game.key(Game.DOWN);
        Game.key(Game.SELECT);
        Game.await("state", 0);
        Game.await("stateInit", 1);
        Game.choose(0);
        Game.await("state", 6);
        Game.await("stateInit", 1);
        assertEquals(5, Game.get("currentMusic"));
        Player jingle = Game.canvas.musicPlayer;
        assertEquals(Player.STARTED, jingle.getState());
        jingle.stop(); // as a phone leaves a track that has played to its end
        // The canvas notices the stopped jingle and moves on without any key press.
        Game.await("currentMusic", 1);
        Game.await("stateInit", 1);
        assertEquals(12, Game.get("state"));
        assertEquals(Player.CLOSED, jingle.getState());
        Player level = Game.canvas.musicPlayer;
        assertEquals(Player.STARTED, level.getState());
        level.stop();
        // The same level player is started again, so no new player takes its place.
        Game.canvas.playerUpdate(level, PlayerListener.END_OF_MEDIA, null);
        assertEquals(Player.STARTED, level.getState());
        Game.pause();
        Game.canvas.playerUpdate(level, PlayerListener.END_OF_MEDIA, null); // a restart would throw
        // Paused, end of media closes the player instead.
        assertEquals(Player.CLOSED, level.getState());
    }
}
