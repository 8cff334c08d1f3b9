package info.meltanix.quran;

import info.meltanix.quran.text.QuranicText;
import info.meltanix.quran.text.QuranicTextManager;

/** The Arabic text of the chosen mushaf, a file in the texts folder. */
public class Quran {

	/**
	 * volatile, so a mushaf set on one thread is seen by the others.
	 */
	private static volatile QuranicText mushaf;

	public static void setMushaf(String fileName) {
		// A missing file gives an empty text, not null.
		mushaf = new QuranicText(null, QuranicTextManager.getTextFile(fileName));
	}

	public static QuranicVerse getVerse(int index) {
		return new QuranicVerse(index);
	}

	/** The verse's text, "" when no mushaf is set or it lacks the verse. */
	public static String getVerseContent(int index) {
		// Read once, so a concurrent setMushaf cannot swap it between the check and the use.
		QuranicText m = mushaf;
		return m == null ? "" : m.getVerseContent(index);
	}
}
