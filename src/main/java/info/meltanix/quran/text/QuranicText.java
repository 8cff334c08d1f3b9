package info.meltanix.quran.text;

import info.meltanix.quran.Quran;
import info.meltanix.quran.QuranicVerse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A text file of Tanzil's `sura|aya|text` lines held in memory; '#' lines are comments. */
public class QuranicText {

	private final QuranicTextIdentifier identifier;
	private final Map<String, String> verses = new HashMap<String, String>();

	/** Reads file; a missing file gives an empty text. */
	public QuranicText(QuranicTextIdentifier identifier, File file) {
		this.identifier = identifier;
		for (String line : QuranicTextManager.lines(file)) {
			// Finds the second bar. A line with fewer than two bars has bar -1 and is skipped;
			// further bars stay in the text.
			int bar = line.indexOf('|', line.indexOf('|') + 1);
			if (bar > 0 && !line.startsWith("#"))
				verses.put(line.substring(0, bar), line.substring(bar + 1));
		}
	}

	public QuranicTextIdentifier getIdentifier() {
		return identifier;
	}

	/** The verse's text, "" when absent. */
	public String getVerseContent(int index) {
		QuranicVerse v = Quran.getVerse(index);
		// The key uses plain numbers, so a file writing "002|255" never matches.
		String s = verses.get(v.getSectionNumber() + "|" + v.getVerseNumber());
		return s == null ? "" : s;
	}
}
