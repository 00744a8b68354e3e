import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class MusicTest {
    @Test
    public void eachScreenPlaysItsTuneAndTheLevelMusicLoopsOnlyWhilePlaying() throws Exception {
        Game.startInMenu();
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
        assertEquals(Player.STARTED, Game.canvas.musicPlayer.getState());
        Game.await("currentMusic", 1);
        Game.await("stateInit", 1);
        assertEquals(12, Game.get("state"));
        Player level = Game.canvas.musicPlayer;
        assertEquals(Player.STARTED, level.getState());
        level.stop();
        Game.canvas.playerUpdate(level, PlayerListener.END_OF_MEDIA, null);
        assertEquals(Player.STARTED, level.getState());
        level.stop();
        Game.pause();
        Game.canvas.playerUpdate(level, PlayerListener.END_OF_MEDIA, null);
        assertEquals(Player.PREFETCHED, level.getState());
    }
}
