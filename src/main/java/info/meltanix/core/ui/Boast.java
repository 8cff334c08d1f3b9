package info.meltanix.core.ui;

import android.content.Context;
import android.widget.Toast;

/** A Toast wrapper that can cancel the toast it showed before. */
public class Boast {

	/**
	 * Shared by all instances and not synchronized.
	 */
	private static Boast current;
	private final Toast toast;

	private Boast(Toast toast) {
		this.toast = toast;
	}

	public static Boast makeText(Context context, CharSequence text, int duration) {
		return new Boast(Toast.makeText(context, text, duration));
	}

	public static void showText(Context context, CharSequence text, int duration) {
		makeText(context, text, duration).show(true);
	}

	/** Shows the toast, first cancelling the previous one when cancelCurrent. */
	public void show(boolean cancelCurrent) {
		if (cancelCurrent && current != null)
			current.toast.cancel();
		// Becomes current even when nothing was cancelled, so the next show(true) cancels it.
		current = this;
		toast.show();
	}
}
