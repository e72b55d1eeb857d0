package de.lorlavio.fs.provider.util;

/**
 * Unix date/time conversion helper functions.
 */
public final class Unix {

	/**
	 * Converts a Unix encoded date/time value to a date value.
	 *
	 * @param unixTime the Unix time to convert.
	 * @return the resulting date value.
	 */
	public static long unixTimeToDate(int unixTime) {
		// The long multiply keeps 2147483647 s from overflowing; negative seconds stay before the
		// epoch.
		return unixTime * 1000L;
	}

}
