/*
 * Converts density-independent pixels to pixels through the display metrics, and gives the context
 * dialogs are built with, which is the activity itself.
 */
package info.meltanix.core.essentials;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

public class UIEssentialsAndroid {

	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** The context to build dialogs with. */
	public static Context getDialogContext(Activity activity) {
		return activity;
	}
}
