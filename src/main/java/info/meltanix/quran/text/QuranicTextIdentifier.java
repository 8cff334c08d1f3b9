/*
 * An immutable record of one catalogue row, built by QuranicTextManager from the ID, language,
 * author and direction fields of a Files.txt line.
 */
package info.meltanix.quran.text;

/** A catalogue entry of Files.txt; equal by ID. */
public class QuranicTextIdentifier {

	private final int id;
	private final String languageCode, author;
	private final boolean rightToLeft;

	QuranicTextIdentifier(int id, String languageCode, String author, boolean rightToLeft) {
		this.id = id;
		this.languageCode = languageCode;
		this.author = author;
		this.rightToLeft = rightToLeft;
	}

	public int getID() {
		return id;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getAuthor() {
		return author;
	}

	public boolean isRightToLeft() {
		return rightToLeft;
	}

	/**
	 * Equality and hashCode use only the ID, so two rows with the same ID count as one in hash
	 * sets and maps.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof QuranicTextIdentifier && ((QuranicTextIdentifier) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
