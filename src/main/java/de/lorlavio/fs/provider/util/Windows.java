package de.lorlavio.fs.provider.util;

/**
 * Microsoft Windows date/time conversion helper functions.
 */
public final class Windows {

	/**
	 * Converts a FILETIME encoded date/time value to a date value.
	 *
	 * @param fileTime the FILETIME to convert.
	 * @return the generated date value.
	 */
	public static long fileTimeToDate(long fileTime) {
		// 100-ns ticks divided by 10000 give milliseconds, so 116444736000000000 maps to 0.
		return ((fileTime / 10000L) - 11644473600000L);
	}

}
