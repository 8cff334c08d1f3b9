package info.meltanix.ayahfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stub.server.FileServer;

/**
 * The host's part for Start and the tests: the stub server stands in for the maker's server
 * (reached as the HTTP proxy), Robolectric for the device.
 */
final class AppHost {

	static FileServer server;
	static ActivityController<MainActivity> controller;

	/** Points the app at the stub server and lets Robolectric's MediaPlayer accept any file. */
	static void serve() {
		try {
			// One server serves the whole run; port 0 takes any free port.
			if (server == null)
				server = new FileServer(new File("stubs/server/files"), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// http.proxyHost routes plain http URLs to the stub, the example host included; https
		// would need https.proxyHost.
		proxy(server.port());
		// The fake clock runs fast while MainActivity is resumed: a recitation that outlasts any run.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Starts MainActivity as the launcher (or another app, with an input) does and waits for its start. */
	static MainActivity launch(String input) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (input != null)
			intent.putExtra("inputString", input);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity a = controller.get();
		// typeface_AR leaving Typeface.DEFAULT marks the end of startup; finishing also counts,
		// for launches that close at once.
		waitFor(() -> a.isFinishing() || MainActivity.typeface_AR != Typeface.DEFAULT, 60000);
		return a;
	}

	static void close() {
		// Teardown is skipped when the activity has already destroyed itself.
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
		controller = null;
		// a launch with an input leaves this set for the next launch, which then lets Arabic input decide the suggestions
		ReflectionHelpers.setStaticField(MainActivity.class, "launchedWithInputString", false);
	}

	/** Runs the main looper until the condition holds; false on timeout. */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		// Uses nanoTime, so clock changes neither shorten nor stretch the wait.
		long end = System.nanoTime() + millis * 1000000L;
		while (System.nanoTime() < end) {
			// Background work posts to the main looper; idling it runs those posts before each
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a timeout.
				return false;
			}
		}
		return false;
	}

	static Adapter list(MainActivity a, int id) {
		return ((ListView) a.findViewById(id)).getAdapter();
	}

	/** What the screen shows: toasts, dialogs, suggestions and result rows. */
	static String screen(MainActivity a) {
		StringBuilder s = new StringBuilder(a.isFinishing() ? "[the app has closed]\n" : "");
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			s.append("Toast: ").append((String) ReflectionHelpers.getField(shadowOf(t), "text")).append('\n');
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && !TextUtils.isEmpty(shadowOf((AlertDialog) d).getMessage()))
				s.append("Dialog: ").append(shadowOf((AlertDialog) d).getMessage()).append('\n');
		for (String tag : new String[] { "Settings", "AyahView" })
			if (a.getSupportFragmentManager().findFragmentByTag(tag) != null)
				s.append("Dialog: ").append(tag).append('\n');
		QuranicWordsAdapter sug = (QuranicWordsAdapter) list(a, R.id.SuggestionsList);
		for (int i = 0; i < sug.getCount(); i++)
			s.append("Suggestion: ").append(sug.getItemAt(i).getArabicString()).append(sug.getItemAt(i).getTranslationString() == null ? "" : " = " + sug.getItemAt(i).getTranslationString()).append('\n');
		ResultListAdapter res = (ResultListAdapter) list(a, R.id.ResultList);
		for (int i = 0; i < res.getCount(); i++) {
			SearchResult r = res.getItemAt(i);
			s.append("Result ").append(r.getPosition()).append(": ").append(r.getText()).append('\n');
			if (!r.getTranslation().isEmpty())
				s.append("    ").append(r.getTranslation()).append('\n');
		}
		return s.toString();
	}
}
