package de.lorlavio.fs.core.transfer;

/**
 * Interface to perform formatted output for {@linkplain Character} entities.
 */
@FunctionalInterface
public interface CharFormatter {

	/**
	 * Performs formatting for the given {@linkplain Character} value.
	 *
	 * @param target the string builder to fill.
	 * @param value the numeric value to format.
	 * @return the {@linkplain StringBuilder} has been filled with.
	 */
	StringBuilder formatChar(StringBuilder target, char value);

}
