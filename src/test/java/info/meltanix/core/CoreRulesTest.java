/*
 * Pins down behaviour of StringEssentials and SearchEngine from the core library that the app's
 * search rests on. It checks where matches are found under each SearchModifier and how many edits
 * containsSimilar tolerates at each SearchSimilarity level. It also checks looking back for blanks
 * and separators, removing diacritics and non-text characters, and splitting at the first
 * separator. Each test calls static methods on fixed strings, with no shared state.
 */
package info.meltanix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.search.SearchEngine;
import info.meltanix.core.search.SearchModifier;
import info.meltanix.core.search.SearchSimilarity;

/** Rules of the maker's core library that the search, suggestions and highlighting rest on. */
public class CoreRulesTest {

	@Test
	public void indicesOfKeepsMatchesPerModifier() {
		String s = "ab cab abc ab";
		// In "ab cab abc ab", CONTAINS reports all four occurrences, and EXACTLY keeps only 0 and
		// 11, where "ab" stands alone. STARTING_WITH adds 7 ("abc") and ENDING_WITH adds 4
		// ("cab").
		assertArrayEquals(new int[] { 0, 4, 7, 11 }, StringEssentials.indicesOf(s, "ab", SearchModifier.CONTAINS));
		assertArrayEquals(new int[] { 0, 11 }, StringEssentials.indicesOf(s, "ab", SearchModifier.CONTAINS_PHRASE_EXACTLY));
		assertArrayEquals(new int[] { 0, 7, 11 }, StringEssentials.indicesOf(s, "ab", SearchModifier.CONTAINS_PHRASE_STARTING_WITH));
		assertArrayEquals(new int[] { 0, 4, 11 }, StringEssentials.indicesOf(s, "ab", SearchModifier.CONTAINS_PHRASE_ENDING_WITH));
		// Overlapping matches are not reported: "aa" in "aaa" yields only index 0, not 0 and 1.
		assertArrayEquals(new int[] { 0 }, StringEssentials.indicesOf("aaa", "aa", SearchModifier.CONTAINS));
		// An empty key yields no indices rather than one per position.
		assertArrayEquals(new int[0], StringEssentials.indicesOf(s, "", SearchModifier.CONTAINS));
		assertTrue(SearchEngine.search(s, "abc", SearchModifier.CONTAINS_PHRASE_EXACTLY));
		// "bc" lies inside "abc" but starts no word, so STARTING_WITH fails.
		assertFalse(SearchEngine.search(s, "bc", SearchModifier.CONTAINS_PHRASE_STARTING_WITH));
	}

	@Test
	public void containsSimilarAllowsKeyLengthOverDivisorEdits() {
		// ALMOST_IDENTICAL: 8 / 8 = 1 edit
		assertTrue(SearchEngine.containsSimilar("xx abcdXfgh yy", "abcdefgh", SearchSimilarity.ALMOST_IDENTICAL, false));
		// Two substitutions exceed the single edit allowed for an 8-letter key.
		assertFalse(SearchEngine.containsSimilar("xx abXdeXgh yy", "abcdefgh", SearchSimilarity.ALMOST_IDENTICAL, false));
		// A 7-letter key allows 7 / 8 = 0 edits, so even one substitution fails.
		assertFalse(SearchEngine.containsSimilar("abcdXfg", "abcdefg", SearchSimilarity.ALMOST_IDENTICAL, false));
		// EXCEPTIONALLY_SIMILAR: 10 / 5 = 2 edits
		assertTrue(SearchEngine.containsSimilar("abXdeXghij", "abcdefghij", SearchSimilarity.EXCEPTIONALLY_SIMILAR, false));
		// Three substitutions exceed the 10 / 5 = 2 allowed.
		assertFalse(SearchEngine.containsSimilar("aXcXeXghij", "abcdefghij", SearchSimilarity.EXCEPTIONALLY_SIMILAR, false));
		// SIMILAR: 6 / 3 = 2 edits, an insertion and a deletion count as one each
		assertTrue(SearchEngine.containsSimilar("the abcXdf end", "abcdef", SearchSimilarity.SIMILAR, false));
		// Three substitutions in six letters exceed the two edits allowed.
		assertFalse(SearchEngine.containsSimilar("XbXdXf", "abcdef", SearchSimilarity.SIMILAR, false));
		// case
		assertTrue(SearchEngine.containsSimilar("ABCDEFGH", "abcdefgh", SearchSimilarity.ALMOST_IDENTICAL, false));
		// The last argument makes the comparison case-sensitive, as the opposite outcomes on the
		// same strings show.
		assertFalse(SearchEngine.containsSimilar("ABCDEFGH", "abcdefgh", SearchSimilarity.ALMOST_IDENTICAL, true));
	}

	@Test
	public void previousBlankAndChar() {
		// Searches backwards from the given index: from 7 in "ab cd ef" the nearest blank is at 5,
		// and from 4 it is at 2. The result is -1 when no blank exists, or when the index is -1.
		assertEquals(5, StringEssentials.getIndexOfPreviousBlank(7, "ab cd ef"));
		assertEquals(2, StringEssentials.getIndexOfPreviousBlank(4, "ab cd ef"));
		assertEquals(-1, StringEssentials.getIndexOfPreviousBlank(2, "abc"));
		assertEquals(-1, StringEssentials.getIndexOfPreviousBlank(-1, ""));
		// Works like the blank search but for the given character: from 4 in "a,b c" the comma at
		// 1 is found.
		assertEquals(1, StringEssentials.getIndexOfPreviousChar(4, "a,b c", ','));
		assertEquals(-1, StringEssentials.getIndexOfPreviousChar(2, "abc", ','));
	}

	@Test
	public void cleaningText() {
		assertEquals("الرحمن", StringEssentials.removeDiacritics("ٱلرَّحْمَٰنِ"));
		// The tatweel is removed together with the vowel marks.
		assertEquals("بس", StringEssentials.removeDiacritics("بـس"));
		// Characters that are neither letters nor digits are dropped while spaces stay: "a-b,"
		// becomes "ab" and "!" disappears.
		assertEquals("ab cd 12", StringEssentials.removeNonTextCharacters("a-b, c/d 12!"));
	}

	@Test
	public void splitStatementAtFirstSeparator() {
		// Splits only at the first separator and accepts it as a String or a char; with no
		// separator, the second part is empty.
		assertArrayEquals(new String[] { "word", "1;2" }, StringEssentials.splitStatement("word=1;2", "="));
		assertArrayEquals(new String[] { "a", "b=c" }, StringEssentials.splitStatement("a=b=c", '='));
		assertArrayEquals(new String[] { "abc", "" }, StringEssentials.splitStatement("abc", '='));
	}
}
