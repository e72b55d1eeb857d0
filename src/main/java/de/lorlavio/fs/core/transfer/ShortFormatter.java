package de.lorlavio.fs.core.transfer;

/**
 * Interface to perform formatted output for {@linkplain Short} entities.
 */
@FunctionalInterface
public interface ShortFormatter {

	/**
	 * Performs formatting for the given {@linkplain Short} value.
	 *
	 * @param target the string builder to fill.
	 * @param value the numeric value to format.
	 * @param signed whether the entity is signed or unsigned.
	 * @param radix the radix to use for numbers.
	 * @return the {@linkplain StringBuilder} has been filled with.
	 */
	StringBuilder formatShort(StringBuilder target, short value, boolean signed, int radix);

}
