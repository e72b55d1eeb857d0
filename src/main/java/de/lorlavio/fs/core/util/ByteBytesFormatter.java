package de.lorlavio.fs.core.util;

import de.lorlavio.fs.core.transfer.ByteFormatter;

/**
 * {@linkplain ByteFormatter} implementation to print values in byte units.
 */
public class ByteBytesFormatter implements ByteFormatter {

	/**
	 * The instance to use.
	 */
	public static final ByteBytesFormatter THIS = new ByteBytesFormatter();

	private ByteBytesFormatter() {
		// Empty
	}

	@Override
	public StringBuilder formatByte(StringBuilder target, byte value, boolean signed, int radix) {
		// Unsigned bytes are masked to 0..255 before widening.
		return LongBytesFormatter.format(target, (signed ? value : value & 0xffL), signed);
	}

}
