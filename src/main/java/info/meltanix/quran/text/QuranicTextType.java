package info.meltanix.quran.text;

public enum QuranicTextType {
	/**
	 * The word must match the TYPE field of Files.txt exactly, case included.
	 */
	TRANSLATION_TEXT("translation");

	/** The word naming this type in the catalogue's Files.txt. */
	final String word;

	QuranicTextType(String word) {
		this.word = word;
	}
}
