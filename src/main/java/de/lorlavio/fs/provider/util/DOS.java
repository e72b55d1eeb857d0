package de.lorlavio.fs.provider.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * DOS date/time conversion helper functions.
 */
public final class DOS {

	/**
	 * Converts a DOS encoded time to a date value.
	 *
	 * @param dosTime the DOS time to convert.
	 * @return the resulting date value.
	 */
	public static long dosTimeToDate(short dosTime) {
		// Seconds sit in bits 0-4 in 2-second steps, minutes in 5-10 and hours in 11-15, so 0x6A35
		// gives 13:17:42. Masking after >>> drops sign bits from a negative short.
		int second = (dosTime & 0x1F) * 2;
		int minute = (dosTime >>> 5) & 0x3F;
		int hour = (dosTime >>> 11) & 0x1F;
		Calendar utcDateTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		utcDateTime.set(Calendar.SECOND, second);
		utcDateTime.set(Calendar.MINUTE, minute);
		utcDateTime.set(Calendar.HOUR_OF_DAY, hour);
		return utcDateTime.getTimeInMillis();
	}

	/**
	 * Converts a DOS encoded date to a date value.
	 *
	 * @param dosDate the DOS date to convert.
	 * @return the resulting date value.
	 */
	public static long dosDateToDate(short dosDate) {
		// Day is in bits 0-4, the 1-based month in 5-8 and years since 1980 in 9-15.
		int day = (dosDate & 0x1F);
		int month = (dosDate >>> 5) & 0x0F;
		int year = (dosDate >>> 9) & 0x7F;
		Calendar utcDateTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		utcDateTime.set(Calendar.DAY_OF_MONTH, day);
		utcDateTime.set(Calendar.MONTH, month - 1);
		utcDateTime.set(Calendar.YEAR, year + 1980);
		return utcDateTime.getTimeInMillis();
	}

}
