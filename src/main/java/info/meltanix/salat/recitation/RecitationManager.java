package info.meltanix.salat.recitation;

import android.content.Context;

/** Holds the context that recitations use for audio. */
public class RecitationManager {

	private static Context context;

	/**
	 * Must be set before any DhikrImam reaches playback, since recite uses getContext() without a
	 * check.
	 */
	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}
}
