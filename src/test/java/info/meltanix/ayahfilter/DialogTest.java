/*
 * Robolectric tests of the verse dialog and the settings dialog, run through AppHost. Each test
 * launches a fixed Arabic query that must give three results, then clicks views and checks texts,
 * preferences, the clipboard, started intents, toasts, tones and media players. Tests delete files
 * in the texts and recitations folders to force downloads, or copy a file in so a text is found
 * locally.
 */
package info.meltanix.ayahfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import info.meltanix.quran.Quran;
import info.meltanix.quran.text.QuranicTextList;
import info.meltanix.quran.text.QuranicTextManager;
import info.meltanix.salat.recitation.QuranReciterList;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	private static final String FATIHA_1_EN = "In the name of Allah, the Beneficent, the Merciful.";
	private MainActivity a;

	/**
	 * Runs after each test, even one whose assertion failed; leavingDuringTextDownload also calls
	 * AppHost.close itself partway through.
	 */
	@After
	public void close() {
		AppHost.close();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * The result list fills in the background, so the test polls for up to 30 seconds for exactly
	 * three rows before touching any dialog.
	 */
	private void launch() {
		AppHost.serve();
		a = AppHost.launch("الله");
		assertTrue(AppHost.waitFor(() -> AppHost.list(a, R.id.ResultList).getCount() == 3, 30000));
	}

	/**
	 * Returns null while the fragment is not yet added, which lets waitFor poll this without
	 * throwing.
	 */
	private Dialog dialog(String tag) {
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getDialog();
	}

	/** Long click on the first result (1:1), with translation text 21 chosen. */
	private View openVerse() {
		// Stored with commit, which writes synchronously, so the value is in place before the
		// activity starts and reads its preferences.
		prefs().edit().putInt("textCode", 21).commit();
		launch();
		ListView l = a.findViewById(R.id.ResultList);
		// Calls the listener directly at position 0, the first result, which is verse index 0
		// (1:1).
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		assertTrue(AppHost.waitFor(() -> dialog("AyahView") != null && dialog("AyahView").isShowing(), 5000));
		return dialog("AyahView").getWindow().getDecorView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void verseDialogStepsCopiesAndShares() {
		View v = openVerse();
		// The expected Arabic line widens each space to five and passes through reshapeSentence,
		// so the check holds whether or not the platform shapes Arabic itself.
		assertEquals(ArabicUtilities.reshapeSentence(Quran.getVerseContent(0).replace(" ", "     ")), text(v, R.id.TextInfo_));
		assertEquals(FATIHA_1_EN, text(v, R.id.TranslationInfo_));
		assertEquals("1-Al-Fatiha : 1", text(v, R.id.SourceInfo_));
		// Previous at verse 1 cannot step back, because getPreviousVerseInSection gives null
		// there; one tone is played and the source stays at 1:1.
		v.findViewById(R.id.ImageButton_Previous).performClick();
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals("1-Al-Fatiha : 1", text(v, R.id.SourceInfo_));
		// Six clicks reach 1:7. The seventh hits the end of Al-Fatiha's 7 verses, which gives the
		// second tone.
		for (int i = 0; i < 7; i++)
			v.findViewById(R.id.ImageButton_Next).performClick();
		assertEquals("1-Al-Fatiha : 7", text(v, R.id.SourceInfo_));
		assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
		// Index 6 is verse 1:7; its toString is the text that both copy and share must carry.
		String shown = new SearchResult(6).toString();
		v.findViewById(R.id.Button_Copy).performClick();
		assertEquals(shown, a.getSystemService(ClipboardManager.class).getText().toString());
		assertTrue(showedToast(a.getString(R.string.COPIED_TO_CLIPBOARD)));
		v.findViewById(R.id.Button_Share).performClick();
		// Share must wrap an ACTION_SEND intent in a chooser, not start it directly.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void playDownloadsPlaysAndStops() {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		// Records the shadow of each MediaPlayer created. CopyOnWriteArrayList lets the recitation
		// thread add while the test thread reads.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		View v = openVerse();
		File f = QuranReciterList.getReciterByName("Abdullah Basfar").getFile(Quran.getVerse(0));
		// Deleting the local mp3 forces DhikrImam to download it before playing.
		f.delete();
		View play = v.findViewById(R.id.ImageButton_Play);
		play.performClick();
		// The toast names the verse in the form toLongNotationString produces.
		assertTrue(showedToast("Recitation of Al-Fatiha 1:1 by Abdullah Basfar is being downloaded..."));
		assertTrue(AppHost.waitFor(() -> !players.isEmpty() && players.get(0).getState() == State.STARTED, 10000));
		// The file must hold exactly 108 bytes under its final name once playback has started.
		assertEquals(108, f.length());
		// A second click stops the recitation: the same player reaches END, meaning released, and
		// no second player is created.
		play.performClick();
		assertEquals(State.END, players.get(0).getState());
		assertEquals(1, players.size());
	}

	@Test
	public void settingsDownloadTextAndApply() throws Exception {
		prefs().edit().putInt("translation", 3).commit();
		File f = QuranicTextManager.getTextFile(21);
		// Text 21 is deleted so choosing it needs a download, while text 41 is copied in so it is
		// already on the device.
		f.delete();
		File fa = QuranicTextManager.getTextFile(41);
		fa.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/files/_public/texts/41.txt").toPath(), fa.toPath(), StandardCopyOption.REPLACE_EXISTING);
		launch();
		Dialog d = dialog("Settings");
		Spinner translationText = d.findViewById(R.id.S_TranslationTextSetting);
		assertEquals("fr | French", ((Spinner) d.findViewById(R.id.S_WordTranslationsSetting)).getSelectedItem());
		assertTrue(AppHost.waitFor(() -> translationText.getChildCount() > 0, 5000));
		// Position 1 must download text 21; the wait ends only once the file has 1031 bytes and
		// the spinner is enabled again.
		translationText.setSelection(1);
		assertTrue(AppHost.waitFor(() -> f.length() == 1031 && translationText.isEnabled(), 10000));
		assertTrue(showedToast(a.getString(R.string.DOWNLOADING)));
		// Position 3 is expected to fail with the no-internet toast and fall back to the "-"
		// entry.
		translationText.setSelection(3);
		assertTrue(AppHost.waitFor(() -> showedToast(a.getString(R.string.NO_INTERNET)) && translationText.isEnabled(), 10000));
		assertEquals("-", translationText.getSelectedItem());
		// A text already on the device, chosen after a failed download, is kept.
		translationText.setSelection(2);
		((Spinner) d.findViewById(R.id.S_MushafSetting)).setSelection(1);
		((Spinner) d.findViewById(R.id.S_SearchMethod)).setSelection(1);
		// After cancelling, the list is rebuilt with translations taken from text 41, which is
		// checked against the loaded text's verse 0.
		d.cancel();
		ListView l = a.findViewById(R.id.ResultList);
		// Polls until the first row has a translation view, since the rebuild finishes after
		// cancel returns.
		assertTrue(AppHost.waitFor(() -> l.getCount() == 3 && l.getAdapter().getView(0, null, l).findViewById(R.id.TranslationInfo) != null, 10000));
		assertEquals(QuranicTextList.getTextByID(41).getVerseContent(0), text(l.getAdapter().getView(0, null, l), R.id.TranslationInfo));
		SharedPreferences p = prefs();
		// Each choice made in the dialog must be stored under its own preference key.
		assertEquals(41, p.getInt("textCode", 0));
		assertEquals(3, p.getInt("translation", 0));
		assertEquals(1, p.getInt("mushaf", 0));
		assertEquals(1, p.getInt("SearchMethod", 0));
	}

	@Test
	public void leavingDuringTextDownload() throws Exception {
		QuranicTextManager.getTextFile(21).delete();
		launch();
		Spinner translationText = dialog("Settings").findViewById(R.id.S_TranslationTextSetting);
		assertTrue(AppHost.waitFor(() -> translationText.getChildCount() > 0, 5000));
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of reported, so a crash after
		// leaving can fail the test.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// a server that takes the request and answers nothing until it goes away
		try (ServerSocket s = new ServerSocket(0)) {
			// Routes downloads through this port, so the text download hangs until the socket
			// closes at the end of the try block.
			AppHost.proxy(s.getLocalPort());
			translationText.setSelection(1);
			// A disabled spinner shows the download has begun, before the app is closed
			// mid-download.
			assertTrue(AppHost.waitFor(() -> !translationText.isEnabled(), 5000));
			AppHost.close();
		}
		// Gives the stalled download up to 3 seconds to fail after the socket closes; the result
		// is ignored because no crash is the passing case.
		AppHost.waitFor(() -> !crashes.isEmpty(), 3000);
		// The previous handler is restored before the assertion, so a failure does not leave the
		// collector installed.
		Thread.setDefaultUncaughtExceptionHandler(h);
		// Comparing the list's string form shows any crash's message in the failure report.
		assertEquals("[]", crashes.toString());
	}
}
