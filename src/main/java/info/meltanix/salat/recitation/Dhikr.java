/*
 * Wraps the one verse that DhikrImam looks up to find the reciter's file and URL.
 */
package info.meltanix.salat.recitation;

import info.meltanix.quran.QuranicVerse;

/** A verse to be recited. */
public class Dhikr {

	private final QuranicVerse verse;

	public Dhikr(QuranicVerse verse) {
		this.verse = verse;
	}

	public QuranicVerse getVerse() {
		return verse;
	}
}
