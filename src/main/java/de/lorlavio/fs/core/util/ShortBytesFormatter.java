package de.lorlavio.fs.core.util;

import de.lorlavio.fs.core.transfer.ShortFormatter;

/**
 * {@linkplain ShortFormatter} implementation to print values in byte units.
 */
public class ShortBytesFormatter implements ShortFormatter {

	/**
	 * The instance to use.
	 */
	public static final ShortBytesFormatter THIS = new ShortBytesFormatter();

	private ShortBytesFormatter() {
		// Empty
	}

	@Override
	public StringBuilder formatShort(StringBuilder target, short value, boolean signed, int radix) {
		// Unsigned shorts are masked to 0..65535 before widening, so (short) -1 formats as 65535
		// bytes, shown as 63.999 KiB rather than -1 byte.
		return LongBytesFormatter.format(target, (signed ? value : value & 0xffffL), signed);
	}

}
