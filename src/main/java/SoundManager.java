/*
 * Keeps one MidiTrack as the current track in a static field shared by every instance, and
 * forwards play and stop to it when one is set.
 */
import javax.microedition.media.PlayerListener;

public class SoundManager {
	static public PlayerListener listener = null;
	static public final int DEFAULT_LEVEL = 1;
    private static MidiTrack current= null;
 
	public void play() {
		if  (current != null) {
			current.play();
		}
	}
 
	public void stop() {
		if (current != null) {
        	current.stop();
		}
	}
 
	public SoundManager(int level) {
	}
 
	/**
	 * The previous track is stopped before it is replaced.
	 */
	public void setCurrent(MidiTrack track) {
        stop();
		current = track;
	}
 
	public void release(MidiTrack track) {
		// Releasing a track that is not current does nothing.
		if (track == current) {
            stop();
			current = null;
		}
	}
 
	public MidiTrack getCurrent() {
		return (current);
	}
 
    public void setListener(PlayerListener playerListener) {
        listener = playerListener;
    }
 
    public void removeListener(PlayerListener playerListener) {
    }
}
