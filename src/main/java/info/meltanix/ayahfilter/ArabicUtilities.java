package info.meltanix.ayahfilter;

import info.meltanix.core.essentials.SystemEssentialsAndroid;

/** Shapes Arabic letters into their presentation forms, for platforms that do not shape Arabic. */
public class ArabicUtilities {

	// Forms of each letter U+0621..U+064A in Presentation Forms-B: 1 non-joining, 2 right-joining,
	// 4 dual-joining, 0 none
	private static final String FORMS = "122224242444442222444444440000004444444224";
	/**
	 * BASE[k] is the first presentation form of letter U+0621+k; the isolated, final, initial and
	 * medial forms follow at +0..+3.
	 */
	private static final char[] BASE = new char[FORMS.length()];
	private static final String ALEFS = "\u0622\u0623\u0625\u0627";
	private static final char TATWEEL = '\u0640';

	static {
		// Each letter's forms follow the previous letter's, so b advances by its count: a 2-form
		// letter at FE81 puts the next letter at FE83.
		char b = '\uFE80';
		for (int i = 0; i < BASE.length; i++) {
			BASE[i] = b;
			b += forms((char) (0x621 + i));
		}
	}

	public static String reshapeSentence(String s) {
		if (SystemEssentialsAndroid.ARABIC_LANGUAGE_SUPPORTED)
			return s;
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int f = forms(c);
			if (f == 0) {
				out.append(c);
				continue;
			}
			int p = neighbour(s, i, -1), n = neighbour(s, i, 1);
			// Only letters with a final form join back, and only to a dual-joining letter or
			// tatweel; marks in between are skipped.
			boolean prev = f > 1 && p >= 0 && (forms(s.charAt(p)) == 4 || s.charAt(p) == TATWEEL);
			char next = n < s.length() ? s.charAt(n) : ' ';
			// Past the end, next is ' ', which no alef matches.
			if (c == '\u0644' && ALEFS.indexOf(next) >= 0) {
				// lam-alef ligature; the marks between stay after it and the alef is dropped
				out.append((char) (0xFEF5 + 2 * ALEFS.indexOf(next) + (prev ? 1 : 0))).append(s, i + 1, n);
				// The loop's i++ then steps past the alef.
				i = n;
				continue;
			}
			// A space or the end of the string as next never joins.
			boolean join = f == 4 && (forms(next) > 1 || next == TATWEEL);
			// Alef wasla lies outside the table, at FB50.
			char base = c == '\u0671' ? '\uFB50' : BASE[c - 0x621];
			out.append((char) (base + (prev ? (join ? 3 : 1) : (join ? 2 : 0))));
		}
		return out.toString();
	}

	private static int forms(char c) {
		// This gives 0 for every character outside U+0621..U+064A except alef wasla, so such
		// characters pass through unchanged.
		return c == '\u0671' ? 2 : c >= '\u0621' && c <= '\u064A' ? FORMS.charAt(c - 0x621) - '0' : 0;
	}

	// The index of the nearest character in direction d that is not an Arabic mark
	private static int neighbour(String s, int i, int d) {
		// This returns -1 or s.length() when no such character lies in that direction.
		int j = i + d;
		while (j >= 0 && j < s.length() && isMark(s.charAt(j)))
			j += d;
		return j;
	}

	/**
	 * Same ranges as StringEssentials.removeDiacritics; keep the two in step.
	 */
	private static boolean isMark(char c) {
		return c >= '\u064B' && c <= '\u065F' || c == '\u0670' || c >= '\u06D6' && c <= '\u06ED';
	}
}
