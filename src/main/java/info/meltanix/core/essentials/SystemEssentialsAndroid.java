package info.meltanix.core.essentials;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public class SystemEssentialsAndroid {

	/** The platform shapes Arabic text itself. */
	public static final boolean ARABIC_LANGUAGE_SUPPORTED = Build.VERSION.SDK_INT >= 14;

	/** True only when the maker's ad-free key app is installed. */
	public static boolean isAdFree(Context context) {
		try {
			// Only the package's presence is checked; a missing package throws
			// NameNotFoundException.
			context.getPackageManager().getPackageInfo("info.meltanix.key.adfree", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isIntentActivityAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones
		// startActivity can pick.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** Free space on external storage in MB (from the nearest existing folder). */
	public static long getFreeSpaceOnExternalStorage() {
		File f = new File(IOEssentialsAndroid.PATH_EXTERNAL_STORAGE).getAbsoluteFile();
		// getUsableSpace gives 0 for a path that does not exist.
		while (!f.exists() && f.getParentFile() != null)
			f = f.getParentFile();
		// Whole megabytes, rounded down.
		return f.getUsableSpace() / (1024 * 1024);
	}
}
