package info.meltanix.salat.recitation.imam;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.quran.QuranicVerse;
import info.meltanix.salat.recitation.Dhikr;
import info.meltanix.salat.recitation.QuranReciter;
import info.meltanix.salat.recitation.RecitationManager;

/**
 * Recites a Dhikr off the UI thread: downloads the verse file when missing, then plays it while
 * holding audio focus; a transient loss of focus pauses, regaining it resumes, a loss terminates.
 */
public class DhikrImam {

	private final Dhikr dhikr;

	private final QuranReciter reciter;

	private MediaPlayer player;

	private AudioManager audio;

	private boolean paused, terminated;

	/**
	 * Ducking losses match no branch, so playback goes on.
	 */
	private final AudioManager.OnAudioFocusChangeListener focus = change -> {
		if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			pause();
		} else if (change == AudioManager.AUDIOFOCUS_GAIN) {
			revive();
		} else if (change == AudioManager.AUDIOFOCUS_LOSS) {
			terminate();
		}
	};

	public DhikrImam(Dhikr dhikr, QuranReciter reciter) {
		this.dhikr = dhikr;
		this.reciter = reciter;
	}

	public QuranReciter getReciter() {
		return reciter;
	}

	public void begin() {
		// Each call starts a new thread. The download runs outside the lock, so terminate() is not
		// blocked by it.
		new Thread(this::recite).start();
	}

	private void recite() {
		QuranicVerse v = dhikr.getVerse();
		File f = reciter.getFile(v);
		// Downloaded under another name first, so a half-written file is never taken for a whole one.
		File part = new File(f.getPath() + ".part");
		// download deletes part on failure; a failed rename also ends silently.
		if (!f.exists() && !(IOEssentials.download(part, reciter.getURL(v)) && part.renameTo(f))) {
			return;
		}
		synchronized (this) {
			// terminate() may have run during the download; then nothing plays.
			if (terminated) {
				return;
			}
			audio = (AudioManager) RecitationManager.getContext().getSystemService(Context.AUDIO_SERVICE);
			audio.requestAudioFocus(focus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			MediaPlayer p = new MediaPlayer();
			try {
				p.setDataSource(f.getPath());
				p.prepare();
				p.setOnCompletionListener(mp -> terminate());
				p.start();
				// Set only once playback has started, so pause() and terminate() never see a
				// half-prepared player.
				player = p;
			} catch (Exception e) {
				// player is still null here, so terminate() would not release p.
				p.release();
				terminate();
			}
		}
	}

	private synchronized void pause() {
		// paused is set only here, so revive() resumes only what pause() stopped.
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	public synchronized void revive() {
		if (paused && player != null) {
			player.start();
			paused = false;
		}
	}

	/** Stops and releases the player and gives up audio focus; later calls do nothing. */
	public synchronized void terminate() {
		// Set first, so a recite still downloading will not play afterwards.
		terminated = true;
		paused = false;
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		if (audio != null) {
			audio.abandonAudioFocus(focus);
			audio = null;
		}
	}
}
