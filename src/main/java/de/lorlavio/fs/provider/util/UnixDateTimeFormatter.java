package de.lorlavio.fs.provider.util;

import de.lorlavio.fs.core.transfer.IntFormatter;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Unix time {@linkplain IntFormatter} implementation.
 */
public class UnixDateTimeFormatter implements IntFormatter {

	/**
	 * The {@linkplain UnixDateTimeFormatter} singleton instance.
	 */
	public static final UnixDateTimeFormatter THIS = new UnixDateTimeFormatter();

	private UnixDateTimeFormatter() {
		// Prevent instantiation from outside
	}

	@Override
	public StringBuilder formatInt(StringBuilder buffer, int value, boolean signed, int radix) {
		// A new DateFormat is made per call, as DateFormat instances are not thread-safe;
		// signed and radix are ignored.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

		// Formats in GMT rather than the default time zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return buffer.append(dateFormat.format(new Date(Unix.unixTimeToDate(value))));
	}

}
