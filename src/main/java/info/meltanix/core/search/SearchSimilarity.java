package info.meltanix.core.search;

/** How close a match must be: within key.length()/8, /5 or /3 edits. */
public enum SearchSimilarity {
	/**
	 * containsSimilar gives every value except the first two the /3 bound.
	 */
	ALMOST_IDENTICAL, EXCEPTIONALLY_SIMILAR, SIMILAR
}
