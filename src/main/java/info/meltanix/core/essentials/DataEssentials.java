/*
 * Parses each string, trimmed of surrounding whitespace, into a boxed Integer; a non-number throws
 * NumberFormatException.
 */
package info.meltanix.core.essentials;

public class DataEssentials {

	public static Integer[] toIntegerArray(String[] items) {
		Integer[] a = new Integer[items.length];
		for (int i = 0; i < items.length; i++)
			a[i] = Integer.valueOf(items[i].trim());
		return a;
	}
}
