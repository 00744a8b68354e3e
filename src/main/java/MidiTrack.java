/*
 * Loads a MIDI resource from the classpath root into a Player and starts or stops it; if creation
 * fails, the player stays null and play and stop then return without acting.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiTrack {
    public Player player;
    public String resourceName;
	boolean enabled = false;
 
    public MidiTrack(String fileName) {
		resourceName = fileName;
		try {
			player= Manager.createPlayer(getClass().getResourceAsStream("/" + fileName), "audio/midi");
			// Prefetching and then deallocating leaves the player realized, so play must prefetch
			// again before starting.
			player.prefetch();
			player.deallocate();
		} catch (MediaException x) {
		} catch (IOException x) {}
    }
 
    public void stop() {
		try {
			// Only a started player is stopped and its resources released; in any other state
			// nothing happens.
			if (player != null && player.getState() == Player.STARTED ) {
				player.stop();
				player.deallocate();
			}
		} catch (MediaException x) {}
    }
 
	public void play() {
		if (player == null)
			return;
		try {
			player.prefetch();
			// Cap the volume at half level
			VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
			if (vc != null && vc.getLevel() > 50)
				vc.setLevel(50);
			player.start();
		} catch (MediaException x) {}
    }
 
	public void setEnabled(boolean b) {
		enabled = b;
	}       
}
