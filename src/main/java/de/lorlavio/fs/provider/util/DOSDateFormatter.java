package de.lorlavio.fs.provider.util;

import de.lorlavio.fs.core.transfer.ShortFormatter;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * DOS date {@linkplain ShortFormatter} implementation.
 */
public class DOSDateFormatter implements ShortFormatter {

	/**
	 * The {@linkplain DOSDateFormatter} singleton instance.
	 */
	public static final DOSDateFormatter THIS = new DOSDateFormatter();

	private DOSDateFormatter() {
		// Prevent instantiation from outside
	}

	@Override
	public StringBuilder formatShort(StringBuilder buffer, short value, boolean signed, int radix) {
		// A new DateFormat is made per call, as DateFormat instances are not thread-safe;
		// signed and radix are ignored.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

		// Formats in GMT rather than the default time zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return buffer.append(dateFormat.format(new Date(DOS.dosDateToDate(value))));
	}

}
