/*
 * Plays MIDI tracks through one Player kept in static fields, so every instance shares it. play
 * records the track and starts it looping forever, while playTone restarts the current track for a
 * given loop count. A player for an already loaded track is rewound and reused; otherwise it is
 * closed and rebuilt, and closePlayer clears loadedTrack so the next start reloads.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music through the MIDP media API. Track 0 is the map music,
 * 1 the music played again after a battle, 2 the battle music and 3 the
 * title music. A track whose file is missing stays silent.
 */
public class SoundManager {
	static final int TRACK_TITLE = 3;
	private static final String[] TRACK_FILES = { "/music/0.mid",
			"/music/1.mid", "/music/2.mid", "/music/3.mid" };
	private static Player player = null;
	private static int loadedTrack = -1;
	private static int currentTrack = TRACK_TITLE;
	private static int volume = 0;

	static void stop(byte level) {
		volume = level;
		closePlayer();
	}

	static void mute() {
		closePlayer();
	}

	final void play(int track) {
		currentTrack = track;
		startTrack(-1);
	}

	final void setVolume(byte level) {
		volume = level;
		applyVolume();
	}

	final void playTone(int loops) {
		startTrack(loops);
	}

	private static void startTrack(int loops) {
		// A volume of zero or below, or a track outside the file table, stops the music instead of
		// starting it.
		if (volume <= 0 || currentTrack < 0 || currentTrack >= TRACK_FILES.length) {
			closePlayer();
			return;
		}
		InputStream in = null;
		try {
			if (player == null || loadedTrack != currentTrack) {
				closePlayer();
				in = SoundManager.class.getResourceAsStream(TRACK_FILES[currentTrack]);
				if (in == null) {
					return;
				}
				player = Manager.createPlayer(in, "audio/midi");
				in = null;
				loadedTrack = currentTrack;
				player.realize();
				player.prefetch();
			} else {
				player.stop();
				try {
					player.setMediaTime(0);
				} catch (Throwable e) {
				}
			}
			// setLoopCount rejects zero, so zero becomes one play; -1 from play loops forever.
			player.setLoopCount(loops == 0 ? 1 : loops);
			applyVolume();
			player.start();
		} catch (Throwable e) {
			closePlayer();
			if (in != null) {
				try {
					in.close();
				} catch (Throwable ignored) {
				}
			}
		}
	}

	private static void applyVolume() {
		if (player == null) {
			return;
		}
		try {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		} catch (Throwable e) {
		}
	}

	private static void closePlayer() {
		// player is cleared before stop and close, so the state is reset even if either call
		// throws.
		Player p = player;
		player = null;
		loadedTrack = -1;
		if (p == null) {
			return;
		}
		try {
			p.stop();
		} catch (Throwable e) {
		}
		try {
			p.close();
		} catch (Throwable e) {
		}
	}
}
