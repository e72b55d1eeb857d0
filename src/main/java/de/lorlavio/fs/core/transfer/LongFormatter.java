package de.lorlavio.fs.core.transfer;

/**
 * Interface to perform formatted output for {@linkplain Long} entities.
 */
@FunctionalInterface
public interface LongFormatter {

	/**
	 * Performs formatting for the given {@linkplain Long} value.
	 *
	 * @param target the string builder to fill.
	 * @param value the numeric value to format.
	 * @param signed whether the entity is signed or unsigned.
	 * @param radix the radix to use for numbers.
	 * @return the {@linkplain StringBuilder} has been filled with.
	 */
	StringBuilder formatLong(StringBuilder target, long value, boolean signed, int radix);

}
