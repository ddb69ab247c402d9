package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The background music on MMAPI. The static play chooses the track and starts it only while
 * GameCanvas.musicOn is set; a player that cannot be made is logged and the game goes on silent.
 */
public class SoundPlayer {
	public static String currentMusic;

	/** 0 to 10; the player's level is ten times this. */
	public static int volume = 10;

	private static SoundPlayer instance;

	private Player player;

	public static SoundPlayer getInstance() {
		if(instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	public static void play(String path) {
		currentMusic = path;
		if(GameCanvas.musicOn) {
			getInstance().stop();
			getInstance().play(-1);
		}
	}

	/** Starts the current track from its beginning, looping the given count (-1 for ever). */
	public void play(int loopCount) {
		if(currentMusic == null) {
			return;
		}
		try {
			if(player == null) {
				InputStream in = Resources.openStream(currentMusic);
				player = Manager.createPlayer(in, "audio/midi");
				player.realize();
			}
			player.setLoopCount(loopCount);
			setVolume(volume * 10);
			player.start();
		} catch(Exception e) {
			DebugLog.log("SoundPlayer play wrong " + currentMusic);
			e.printStackTrace();
			stop();
		}
	}

	public void stop() {
		if(player != null) {
			player.close();
			player = null;
		}
	}

	public void pause() {
		try {
			if(player != null) {
				player.stop();
			}
		} catch(Exception e) {
			DebugLog.log("SoundPlayer pause wrong");
		}
	}

	public void setVolume(int level) {
		if(player != null) {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if(control != null) {
				control.setLevel(level);
			}
		}
	}
}
