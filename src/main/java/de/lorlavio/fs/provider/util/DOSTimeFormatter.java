package de.lorlavio.fs.provider.util;

import de.lorlavio.fs.core.transfer.ShortFormatter;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * DOS time {@linkplain ShortFormatter} implementation.
 */
public class DOSTimeFormatter implements ShortFormatter {

	/**
	 * The {@linkplain DOSTimeFormatter} singleton instance.
	 */
	public static final DOSTimeFormatter THIS = new DOSTimeFormatter();

	private DOSTimeFormatter() {
		// Prevent instantiation from outside
	}

	@Override
	public StringBuilder formatShort(StringBuilder buffer, short value, boolean signed, int radix) {
		// A new DateFormat is made per call, as DateFormat instances are not thread-safe;
		// signed and radix are ignored.
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);

		// Formats in GMT rather than the default time zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return buffer.append(dateFormat.format(new Date(DOS.dosTimeToDate(value))));
	}

}
