package de.lorlavio.fs.core.transfer;

/**
 * Interface to perform formatted output for {@linkplain Integer} bit flags.
 */
public interface IntFlagFormatter {

	/**
	 * Get the bit mask this formatter resolves.
	 *
	 * @return the formatter's bit mask.
	 */
	int mask();

	/**
	 * Format the corresponding flag values into the provided {@linkplain StringBuilder}.
	 *
	 * @param target the {@linkplain StringBuilder} to fill.
	 * @param value the {@linkplain Integer} number to format.
	 * @return the {@linkplain StringBuilder} has been filled with to finalize.
	 */
	StringBuilder formatFlag(StringBuilder target, int value);

}
