/*
 * Checks MainActivity's start-up against the local file server through AppHost. It covers the
 * first-run download of fonts and catalogue texts with the settings dialog and banner, and a
 * launch that carries a search input. It also covers the title-bar links, leaving with two back
 * presses, the rating prompt on a later run, a start with no reachable server, and re-fetching a
 * font of the wrong length. Files live under DIR on external storage and persist between tests, so
 * each test deletes or overwrites the files it depends on. After each test, close() releases key
 * -55 and closes AppHost.
 */
package info.meltanix.ayahfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.IOEssentialsAndroid;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, a launch by another app, the title bar, the back key, rating and ads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Every downloaded file lands below this folder; FONTS and the text paths are relative to it.
	 */
	static final String DIR = IOEssentialsAndroid.PATH_EXTERNAL_STORAGE + "/meltanix/";
	static final String[] FONTS = { "fonts/me_quran_volt_newmet.ttf", "fonts/Code2000.ttf" };
	MainActivity a;

	void launch(String input) {
		AppHost.serve();
		a = AppHost.launch(input);
	}

	boolean shows(String kind, int text) {
		// Matches a whole screen line "kind: text" including its newline, so a longer message that
		// only starts with the same text does not count.
		return AppHost.screen(a).contains(kind + ": " + a.getString(text) + "\n");
	}

	String nextUri() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Takes the next started activity from the application, so each call consumes one intent,
		// and checks and clicks must alternate in order.
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	@Test
	public void firstStartDownloadsAndOpensSettingsWithAd() {
		String[] files = { FONTS[0], FONTS[1], "texts/QuranSimple.txt", "texts/QuranUthmani.txt", "texts/Files.txt",
				"texts/FileLengths.txt", "texts/FileCompletenesses.txt" };
		// Deleting these files forces the first-start path that downloads them.
		for (String f : files)
			new File(DIR + f).delete();
		launch(null);
		for (String f : files)
			assertTrue(f, new File(DIR + f).exists());
		// The downloaded simple text must have exactly the byte length of the file the server
		// holds.
		assertEquals(new File("stubs/server/files/_public/texts/QuranSimple.txt").length(), new File(DIR + files[2]).length());
		assertTrue(AppHost.waitFor(() -> AppHost.screen(a).contains("Dialog: Settings"), 5000));
		assertFalse(shows("Dialog", R.string.DownloadingFonts));
		assertTrue(((ViewGroup) a.findViewById(R.id.DfpAD)).getChildAt(0) instanceof PublisherAdView);
		AppHost.close();
		// The second launch finds the files present and is expected not to show the settings
		// dialog again.
		launch(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppHost.screen(a).contains("Dialog: Settings"));
	}

	@Test
	public void launchWithInputSearchesAtOnceAndTapHints() {
		launch("الله");
		assertTrue(AppHost.waitFor(() -> AppHost.list(a, R.id.ResultList).getCount() > 0, 30000));
		String s = AppHost.screen(a);
		for (String p : new String[] { "1-Al-Fatiha : 1", "112-Al-Ikhlas : 1", "112-Al-Ikhlas : 2" })
			assertTrue(s, s.contains("Result " + p + ": "));
		// Exactly three results: the three positions checked above, and no others.
		assertEquals(3, AppHost.list(a, R.id.ResultList).getCount());
		assertEquals(ArabicUtilities.reshapeSentence("الله"), ((EditText) a.findViewById(R.id.SearchField)).getText().toString().trim());
		((ListView) a.findViewById(R.id.ResultList)).performItemClick(null, 0, 0);
		// Tapping a result row shows the AdditionalFunctions toast; eleventhRunAsksToRate expects
		// no such toast while the rating dialog is up.
		assertTrue(shows("Toast", R.string.AdditionalFunctions));
	}

	@Test
	public void titleBarOpensStorePages() {
		launch(null);
		a.findViewById(R.id.title_icon).performClick();
		assertEquals("market://details?id=info.meltanix.ayahfilter", nextUri());
		a.findViewById(R.id.title_bar_website).performClick();
		assertEquals("market://search?q=pub:examplepublisher", nextUri());
	}

	// App code reads the real System.currentTimeMillis(), not the fake clock: both presses fall within 3.5 s.
	@Test
	public void backTwiceLeaves() {
		launch(null);
		a.onBackPressed();
		assertTrue(AppHost.waitFor(() -> shows("Toast", R.string.DoubleBackButton), 5000));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void eleventhRunAsksToRate() {
		// runCount is preset to 10, so this launch is the eleventh counted run.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("runCount", 10).commit();
		launch("الله");
		assertTrue(AppHost.waitFor(() -> shows("Dialog", R.string.RATEAPP) && AppHost.list(a, R.id.ResultList).getCount() > 0, 30000));
		((ListView) a.findViewById(R.id.ResultList)).performItemClick(null, 0, 0);
		assertFalse(shows("Toast", R.string.AdditionalFunctions));
	}

	@Test
	public void startWithoutServerSaysNoInternetAndCloses() throws Exception {
		// A socket on port 0, opened and then closed, yields a port with nothing listening, and
		// AppHost.proxy points the app at it.
		try (ServerSocket s = new ServerSocket(0)) {
			AppHost.proxy(s.getLocalPort());
		}
		// Without the fonts the start must download them, which fails against the dead port.
		for (String f : FONTS)
			new File(DIR + f).delete();
		a = AppHost.launch(null);
		// the start's thread goes on after finish(): let it end before the close
		AppHost.waitFor(() -> MainActivity.typeface_AR != Typeface.DEFAULT, 10000);
		assertTrue(a.isFinishing());
		assertTrue(shows("Toast", R.string.NO_INTERNET));
	}

	@Test
	public void fontOfOtherLengthIsFetchedAgain() throws Exception {
		File f = new File(DIR + FONTS[0]);
		// Writing "short" leaves a font file whose length cannot match the expected one.
		IOEssentials.write("short", f, false);
		launch(null);
		try (ZipInputStream z = new ZipInputStream(new FileInputStream("stubs/server/files/_public/fonts/me_quran_volt_newmet.zip"))) {
			// The server holds the font zipped; the saved file must be as long as the first
			// entry's unpacked bytes.
			z.getNextEntry();
			assertEquals(z.readAllBytes().length, f.length());
		}
	}

	@After
	public void close() {
		// a is still null if the test failed before launching; otherwise -55 clears the input
		// before AppHost closes.
		if (a != null)
			a.onRelease(-55);
		AppHost.close();
	}
}
