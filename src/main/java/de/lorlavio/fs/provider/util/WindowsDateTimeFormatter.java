package de.lorlavio.fs.provider.util;

import de.lorlavio.fs.core.transfer.LongFormatter;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Windows FILETIME {@linkplain LongFormatter} implementation.
 */
public class WindowsDateTimeFormatter implements LongFormatter {

	/**
	 * The {@linkplain WindowsDateTimeFormatter} singleton instance.
	 */
	public static final WindowsDateTimeFormatter THIS = new WindowsDateTimeFormatter();

	private WindowsDateTimeFormatter() {
		// Prevent instantiation from outside
	}

	@Override
	public StringBuilder formatLong(StringBuilder buffer, long value, boolean signed, int radix) {
		// A new DateFormat is made per call, as DateFormat instances are not thread-safe;
		// signed and radix are ignored.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

		// Formats in GMT rather than the default time zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return buffer.append(dateFormat.format(new Date(Windows.fileTimeToDate(value))));
	}

}
