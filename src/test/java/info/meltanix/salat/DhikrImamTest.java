/*
 * Runs one recitation through DhikrImam from end to end. The reciter's verse audio is downloaded
 * from a local FileServer reached through proxy system properties, then played by a Robolectric
 * MediaPlayer whose sources all report 1000 ms. The test pauses it with a transient loss of audio
 * focus, revives it and terminates it twice. begin() works on another thread, so the test polls
 * the shadow AudioManager for a focus request before checking the file and driving the focus
 * listener.
 */
package info.meltanix.salat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import info.meltanix.quran.Quran;
import info.meltanix.quran.QuranicVerse;
import info.meltanix.salat.recitation.Dhikr;
import info.meltanix.salat.recitation.QuranReciter;
import info.meltanix.salat.recitation.QuranReciterList;
import info.meltanix.salat.recitation.RecitationManager;
import info.meltanix.salat.recitation.imam.DhikrImam;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class DhikrImamTest {

	@Test
	public void downloadsPlaysPausesRevivesAndTerminates() throws Exception {
		FileServer server = new FileServer(new File("stubs/server/files"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			// Every data source gets a 1000 ms duration and no preparation delay, so the shadow
			// player can prepare and play it.
			ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			Context context = RuntimeEnvironment.getApplication();
			RecitationManager.setContext(context);
			// A name that is not in the reciter list gives null.
			assertNull(QuranReciterList.getReciterByName("Nobody"));
			QuranReciter reciter = QuranReciterList.getReciterByName("Abdullah Basfar");
			QuranicVerse verse = Quran.getVerse(0);
			File f = reciter.getFile(verse);
			assertTrue(f.getPath().endsWith("/meltanix/recitations/Abdullah_Basfar/001001.mp3"));
			// Removing the file makes begin() download it again.
			f.delete();

			DhikrImam imam = new DhikrImam(new Dhikr(verse), reciter);
			imam.begin();
			ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
			// Polls up to 200 × 50 ms = 10 s for begin() to request audio focus.
			for (int i = 0; i < 200 && audio.getLastAudioFocusRequest() == null; i++) {
				Thread.sleep(50);
			}
			// Once focus has been requested, the file must exist with the served length of 108
			// bytes.
			assertEquals(108, f.length());
			AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
			// Pauses only a playing player, and waits for begin() to have started it.
			focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
			assertTrue(imam.isPaused());
			imam.revive();
			assertFalse(imam.isPaused());
			imam.terminate();
			// The second terminate must pass without error, and the abandoned listener must be the
			// very one that requested focus.
			imam.terminate();
			assertSame(focus, audio.getLastAbandonedAudioFocusListener());
		} finally {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
