package info.meltanix.ayahfilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the app against the stub server, with the
 * inputString extra when -Dinput is given, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// An empty or blank -Dinput launches with no extra.
		String input = System.getProperty("input", "").trim();
		AppHost.serve();
		MainActivity a = AppHost.launch(input.isEmpty() ? null : input);
		// Wait for any sign that the search is done. After a timeout, the screen is printed
		// anyway.
		if (!input.isEmpty())
			AppHost.waitFor(() -> a.isFinishing() || AppHost.list(a, R.id.ResultList).getCount() > 0
					|| AppHost.list(a, R.id.SuggestionsList).getCount() > 0 || AppHost.screen(a).contains("Toast: No results"), 30000);
		System.out.println("\n" + AppHost.screen(a));
	}

	@After
	public void close() {
		AppHost.close();
	}
}
