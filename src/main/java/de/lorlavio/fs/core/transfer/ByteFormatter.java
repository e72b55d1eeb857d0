package de.lorlavio.fs.core.transfer;

/**
 * Interface to perform formatted output for {@linkplain Byte} entities.
 */
@FunctionalInterface
public interface ByteFormatter {

	/**
	 * Performs formatting for the given {@linkplain Byte} value.
	 *
	 * @param target the string builder to fill.
	 * @param value the numeric value to format.
	 * @param signed whether the entity is signed or unsigned.
	 * @param radix the radix to use for numbers.
	 * @return the {@linkplain StringBuilder} has been filled with.
	 */
	StringBuilder formatByte(StringBuilder target, byte value, boolean signed, int radix);

}
