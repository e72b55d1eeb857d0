/*
 * Renders a long as a size in binary byte units, picking the smallest unit from byte to EiB whose
 * range holds the magnitude; formatLong ignores the radix and defers to the static format, which
 * ShortBytesFormatter also calls.
 */
package de.lorlavio.fs.core.util;

import de.lorlavio.fs.core.transfer.LongFormatter;

/**
 * {@linkplain LongFormatter} implementation to print values in byte units.
 */
public class LongBytesFormatter implements LongFormatter {

	/**
	 * The instance to use.
	 */
	public static final LongBytesFormatter THIS = new LongBytesFormatter();

	private LongBytesFormatter() {
		// Empty
	}

	@Override
	public StringBuilder formatLong(StringBuilder target, long value, boolean signed, int radix) {
		return format(target, value, signed);
	}

	static StringBuilder format(StringBuilder target, long value, boolean signed) {
		long absValue = (signed ? Math.abs(value) : value);
		float scaled;
		String unit;

		// absValue is negative for unsigned values with the top bit set or for
		// Math.abs(Long.MIN_VALUE), so every range check fails and those values fall to the EiB
		// branch.
		if (0 <= absValue && absValue < 1024) {
			scaled = value;
			unit = " byte";
		} else if (0 <= absValue && absValue < 1024 * 1024) {
			scaled = value / 1024.0f;
			unit = " KiB";
		} else if (0 <= absValue && absValue < 1024 * 1024 * 1024) {
			// For example, 3145728 >> 10 is 3072, and 3072 / 1024 gives 3.0 MiB.
			scaled = (value >> 10) / 1024.0f;
			unit = " MiB";
		} else if (0 <= absValue && absValue < 1024 * 1024 * 1024 * 1024L) {
			scaled = (value >> 20) / 1024.0f;
			unit = " GiB";
		} else if (0 <= absValue && absValue < 1024L * 1024 * 1024 * 1024 * 1024) {
			scaled = (value >> 30) / 1024.0f;
			unit = " TiB";
		} else if (0 <= absValue && absValue < 1024L * 1024 * 1024 * 1024 * 1024 * 1024) {
			scaled = (value >> 40) / 1024.0f;
			unit = " PiB";
		} else {
			scaled = ((signed ? value >> 50 : value >>> 50)) / 1024.0f;
			unit = " EiB";
		}

		// Only the byte branch keeps scaled equal to value, so byte counts print without decimals
		// while 2048 prints as 2.000 KiB.
		target.append(String.format((scaled != value ? "%.3f" : "%.0f"), scaled));
		target.append(unit);
		return target;
	}

}
