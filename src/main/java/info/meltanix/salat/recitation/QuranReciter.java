/*
 * Maps a reciter and a verse to one relative path. That path serves both the local file under
 * external storage and the download URL, so the two always match.
 */
package info.meltanix.salat.recitation;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.IOEssentialsAndroid;
import info.meltanix.quran.QuranicVerse;

/** A reciter; its verse files are <folder>/SSSVVV.mp3, locally and on the server. */
public class QuranReciter {

	private final String name;

	QuranReciter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private String path(QuranicVerse v) {
		// Spaces become underscores, and Locale.US keeps the digits ASCII; for example Abdullah
		// Basfar and verse 1:1 give Abdullah_Basfar/001001.mp3.
		return name.replace(' ', '_') + String.format(Locale.US, "/%03d%03d.mp3", v.getSectionNumber(), v.getVerseNumber());
	}

	public File getFile(QuranicVerse v) {
		return new File(IOEssentialsAndroid.PATH_EXTERNAL_STORAGE + "/meltanix/recitations/" + path(v));
	}

	public URL getURL(QuranicVerse v) {
		return IOEssentials.toURL("http://server.fonthost.example/_public/recitations/" + path(v));
	}

	/**
	 * Equal by name alone, which agrees with hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof QuranReciter && ((QuranReciter) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
