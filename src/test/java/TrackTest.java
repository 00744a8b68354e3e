/*
 * Uses MidiTrack and SoundManager without the canvas. A played track is STARTED, and a stopped one
 * is REALIZED. Separate SoundManager instances see one shared current track. setCurrent stops the
 * outgoing track, and release stops a track and clears the current one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;

/** MidiTrack and SoundManager, used as a caller would. */
public class TrackTest {
    @Test
    public void aMidiTrackPlaysAndStops() {
        MidiTrack track = new MidiTrack("start.mid");
        track.play();
        assertEquals(Player.STARTED, track.player.getState());
        track.stop();
        assertEquals(Player.REALIZED, track.player.getState());
    }

    @Test
    public void soundManagersShareOneCurrentTrackAndStopTheOutgoingOne() {
        MidiTrack first = new MidiTrack("bgm1.mid");
        MidiTrack second = new MidiTrack("bgm2.mid");
        // A track set through one SoundManager is the current track of any other.
        new SoundManager(SoundManager.DEFAULT_LEVEL).setCurrent(first);
        SoundManager other = new SoundManager(SoundManager.DEFAULT_LEVEL);
        assertSame(first, other.getCurrent());
        other.play();
        assertEquals(Player.STARTED, first.player.getState());
        // Setting a new track stops the first, leaving it REALIZED.
        other.setCurrent(second);
        assertEquals(Player.REALIZED, first.player.getState());
        other.play();
        // release from a third manager stops the track and leaves no current track, so other
        // returns null.
        new SoundManager(SoundManager.DEFAULT_LEVEL).release(second);
        assertEquals(Player.REALIZED, second.player.getState());
        assertNull(other.getCurrent());
    }
}
