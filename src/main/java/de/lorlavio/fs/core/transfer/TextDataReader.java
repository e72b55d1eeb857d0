package de.lorlavio.fs.core.transfer;

import java.io.IOException;

/**
 * Interface to read text data line by line.
 */
public interface TextDataReader {

	/**
	 * Check whether more lines can be read.
	 *
	 * @return {@code true} if more lines can be read.
	 */
	boolean hasMoreLines();

	/**
	 * Read the next line or lines into a {@linkplain TextDataBuffer}.
	 * <p>
	 * Lines are ended by {@linkplain TextDataBuffer#appendLine()}, except the last one, which the caller ends.
	 * </p>
	 *
	 * @param buffer the {@linkplain TextDataBuffer} to read into.
	 * @throws IOException if an I/O error occurs.
	 */
	void readLines(TextDataBuffer buffer) throws IOException;

}
