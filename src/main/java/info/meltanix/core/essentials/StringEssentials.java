package info.meltanix.core.essentials;

import java.util.ArrayList;
import java.util.Arrays;

import info.meltanix.core.search.SearchModifier;

public class StringEssentials {

	/** The last index <= i holding a blank, else -1. */
	public static int getIndexOfPreviousBlank(int i, String s) {
		return getIndexOfPreviousChar(i, s, ' ');
	}

	/** The last index <= i holding c, else -1. */
	public static int getIndexOfPreviousChar(int i, String s, char c) {
		// An i past the end searches the whole string.
		return i < 0 ? -1 : s.lastIndexOf(c, i);
	}

	/** Keeps the characters of the given blocks, and spaces. */
	public static String removeForeignChars(String s, Character.UnicodeBlock[] blocks) {
		StringBuilder b = new StringBuilder();
		// Only the plain space survives, not tabs or newlines.
		for (char c : s.toCharArray())
			if (c == ' ' || Arrays.asList(blocks).contains(Character.UnicodeBlock.of(c)))
				b.append(c);
		return b.toString();
	}

	/** Keeps letters, digits and whitespace. */
	public static String removeNonTextCharacters(String s) {
		StringBuilder b = new StringBuilder();
		// Arabic marks are not letters, so they are dropped as well.
		for (char c : s.toCharArray())
			if (Character.isLetterOrDigit(c) || Character.isWhitespace(c))
				b.append(c);
		return b.toString();
	}

	/** Drops Arabic marks and tatweel; alef wasla becomes alef. */
	public static String removeDiacritics(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			// The mark ranges match ArabicUtilities.isMark, with tatweel added.
			if (c == '\u0671')
				b.append('\u0627');
			else if (!(c >= '\u064B' && c <= '\u065F' || c == '\u0670' || c >= '\u06D6' && c <= '\u06ED' || c == '\u0640'))
				b.append(c);
		}
		return b.toString();
	}

	/** Start indices of the non-overlapping occurrences of phrase that meet the modifier. */
	public static int[] indicesOf(String sentence, String phrase, SearchModifier sm) {
		ArrayList<Integer> found = new ArrayList<Integer>();
		int n = phrase.length();
		// An empty phrase finds nothing. The search resumes after each match, so "aa" in "aaaaa"
		// gives 0 and 2 only.
		for (int t = n == 0 ? -1 : sentence.indexOf(phrase); t != -1; t = sentence.indexOf(phrase, t + n)) {
			// Only whitespace bounds a word: in "word, next" the phrase "word" has no blank after
			// it.
			boolean before = t == 0 || Character.isWhitespace(sentence.charAt(t - 1));
			boolean after = t + n == sentence.length() || Character.isWhitespace(sentence.charAt(t + n));
			// A null modifier finds nothing.
			if (sm == SearchModifier.CONTAINS
					|| sm == SearchModifier.CONTAINS_PHRASE_EXACTLY && before && after
					|| sm == SearchModifier.CONTAINS_PHRASE_STARTING_WITH && before
					|| sm == SearchModifier.CONTAINS_PHRASE_ENDING_WITH && after)
				found.add(t);
		}
		int[] a = new int[found.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = found.get(i);
		return a;
	}

	/** Splits s at the first sep into two parts; the second is "" when sep is absent. */
	public static String[] splitStatement(String s, String sep) {
		// With sep "" the first part is "" and the second is s. For example, ("a=b=c", "=") gives
		// {"a", "b=c"}.
		int i = s.indexOf(sep);
		return i < 0 ? new String[] { s, "" } : new String[] { s.substring(0, i), s.substring(i + sep.length()) };
	}

	public static String[] splitStatement(String s, char sep) {
		return splitStatement(s, String.valueOf(sep));
	}
}
