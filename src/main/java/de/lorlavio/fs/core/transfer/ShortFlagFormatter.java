package de.lorlavio.fs.core.transfer;

/**
 * Interface to perform formatted output for {@linkplain Short} bit flags.
 */
public interface ShortFlagFormatter {

	/**
	 * Get the bit mask this formatter resolves.
	 *
	 * @return the formatter's bit mask.
	 */
	short mask();

	/**
	 * Format the corresponding flag values into the provided {@linkplain StringBuilder}.
	 *
	 * @param target the {@linkplain StringBuilder} to fill.
	 * @param value the {@linkplain Short} number to format.
	 * @return the {@linkplain StringBuilder} has been filled with to finalize.
	 */
	StringBuilder formatFlag(StringBuilder target, short value);

}
