package de.lorlavio.fs.core.transfer;

/**
 * Interface to perform formatted output for {@linkplain Integer} entities.
 */
@FunctionalInterface
public interface IntFormatter {

	/**
	 * Performs formatting for the given {@linkplain Integer} value.
	 *
	 * @param target the string builder to fill.
	 * @param value the numeric value to format.
	 * @param signed whether the entity is signed or unsigned.
	 * @param radix the radix to use for numbers.
	 * @return the {@linkplain StringBuilder} has been filled with.
	 */
	StringBuilder formatInt(StringBuilder target, int value, boolean signed, int radix);

}
