package de.lorlavio.fs.provider.util;

/**
 * MacOS date/time conversion helper functions.
 */
public final class MACOS {

	/**
	 * Converts a MacOS encoded date/time value to a date value.
	 *
	 * @param macosTime the MacOS time to convert.
	 * @return the resulting date value.
	 */
	public static long macosTimeToDate(int macosTime) {
		// The value is read as unsigned seconds 2082844800 s off the Java epoch, so 2082844800
		// maps to 0.
		return ((macosTime & 0xffffffffL) * 1000) - 2082844800000L;
	}

}
