package de.lorlavio.fs.core.util;

import de.lorlavio.fs.core.transfer.IntFormatter;

/**
 * {@linkplain IntFormatter} implementation to print values in byte units.
 */
public class IntBytesFormatter implements IntFormatter {

	/**
	 * The instance to use.
	 */
	public static final IntBytesFormatter THIS = new IntBytesFormatter();

	private IntBytesFormatter() {
		// Empty
	}

	@Override
	public StringBuilder formatInt(StringBuilder target, int value, boolean signed, int radix) {
		// Unsigned ints are masked to 0..4294967295 before widening.
		return LongBytesFormatter.format(target, (signed ? value : value & 0xffffffffL), signed);
	}

}
