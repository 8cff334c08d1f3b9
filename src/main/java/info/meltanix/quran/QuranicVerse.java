/*
 * Works out sura and verse numbers once, at construction, and steps to neighbouring verses only
 * within the same sura.
 */
package info.meltanix.quran;

/** A verse by its 0-based index 0..6235 in the whole Quran. */
public class QuranicVerse {

	private final int index, section, verse;

	public QuranicVerse(int index) {
		this.index = index;
		int s = 0, first = 0;
		// Skips whole suras while the index lies beyond them. For index 7, the test 7 >= 0+7 moves
		// first to 7 and s to 1, then 7 < 7+286 stops the loop, giving 2:1.
		while (index >= first + QuranConstants.VERSE_COUNTS[s])
			first += QuranConstants.VERSE_COUNTS[s++];
		section = s + 1;
		verse = index - first + 1;
	}

	public int getIndex() {
		return index;
	}

	public int getSectionNumber() {
		return section;
	}

	public int getVerseNumber() {
		return verse;
	}

	public QuranicVerse getNextVerseInSection() {
		// Null at a sura's last verse, so stepping never crosses into the next sura.
		return verse < QuranConstants.VERSE_COUNTS[section - 1] ? new QuranicVerse(index + 1) : null;
	}

	public QuranicVerse getPreviousVerseInSection() {
		return verse > 1 ? new QuranicVerse(index - 1) : null;
	}

	/** E.g. "Al-Fatiha 1:2". */
	public String toLongNotationString() {
		return QuranConstants.getSectionName(section) + " " + section + ":" + verse;
	}
}
