package info.meltanix.core.search;

import info.meltanix.core.essentials.StringEssentials;

public class SearchEngine {

	public static boolean search(String text, String key, SearchModifier m) {
		// True when indicesOf finds at least one occurrence.
		return StringEssentials.indicesOf(text, key, m).length > 0;
	}

	/** True when some substring of text lies within key.length()/d edits of key (d = 8, 5, 3). */
	public static boolean containsSimilar(String text, String key, SearchSimilarity s, boolean caseSensitive) {
		if (!caseSensitive) {
			text = text.toLowerCase();
			key = key.toLowerCase();
		}
		// Integer division: a 7-letter key under ALMOST_IDENTICAL allows 0 edits, and a 16-letter
		// key under SIMILAR allows 5. toLowerCase above uses the default locale.
		int max = key.length() / (s == SearchSimilarity.ALMOST_IDENTICAL ? 8 : s == SearchSimilarity.EXCEPTIONALLY_SIMILAR ? 5 : 3);
		// d[j]: fewest edits turning key[0..j) into a substring of text ending at the current position
		int[] d = new int[key.length() + 1];
		for (int j = 0; j <= key.length(); j++)
			d[j] = j;
		// Only an empty key passes here.
		if (d[key.length()] <= max)
			return true;
		for (int i = 0; i < text.length(); i++) {
			// d[0] stays 0, so a match may start anywhere in text.
			int diag = d[0];
			for (int j = 1; j <= key.length(); j++) {
				int up = d[j];
				d[j] = Math.min(Math.min(up, d[j - 1]) + 1, diag + (text.charAt(i) == key.charAt(j - 1) ? 0 : 1));
				diag = up;
			}
			if (d[key.length()] <= max)
				return true;
		}
		return false;
	}
}
