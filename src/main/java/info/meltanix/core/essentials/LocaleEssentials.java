/*
 * Holds the default locale's language code, read once when the class initialises.
 */
package info.meltanix.core.essentials;

import java.util.Locale;

public class LocaleEssentials {

	public static final String LANGUAGE_DEFAULT = Locale.getDefault().getLanguage();
}
