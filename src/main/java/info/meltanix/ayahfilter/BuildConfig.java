package info.meltanix.ayahfilter;

public final class BuildConfig {
	// App currently runs in Release Mode!
	public static final boolean DEBUG = false;
}
