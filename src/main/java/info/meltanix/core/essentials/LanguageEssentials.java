package info.meltanix.core.essentials;

public class LanguageEssentials {

	public static class Logic {
		/** The OR operator of search input: one character, used in split() and escaped in regexes. */
		public static final String OR = ",";
	}

	public static class Character {

		/**
		 * Checks char by char, so characters outside the Basic Multilingual Plane never count.
		 */
		public static boolean containsArabicCharacter(String s) {
			for (int i = 0; i < s.length(); i++)
				if (isArabic(s.charAt(i)))
					return true;
			return false;
		}

		/** True when every letter of s is Arabic. */
		public static boolean isValid(String s) {
			// Digits, spaces, punctuation and marks pass; an empty string gives true.
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (java.lang.Character.isLetter(c) && !isArabic(c))
					return false;
			}
			return true;
		}

		/**
		 * Only these four blocks count as Arabic.
		 */
		private static boolean isArabic(char c) {
			java.lang.Character.UnicodeBlock b = java.lang.Character.UnicodeBlock.of(c);
			return b == java.lang.Character.UnicodeBlock.ARABIC
					|| b == java.lang.Character.UnicodeBlock.ARABIC_SUPPLEMENT
					|| b == java.lang.Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
					|| b == java.lang.Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B;
		}
	}
}
