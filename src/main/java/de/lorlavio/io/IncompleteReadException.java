package de.lorlavio.io;

import java.io.IOException;

/**
 * Exception thrown when a requested read (e.g. see {@link DataInputStream#readShort(java.nio.ByteOrder)} request could
 * not be finished.
 */
public class IncompleteReadException extends IOException {

	private static final long serialVersionUID = 1L;

	private static final String MESSAGE_PATTERN = "Incomplete Read: Only %s bytes of %s have been read.";

	/**
	 * Construct {@code IncompleteReadException}.
	 *
	 * @param requested the number of requested bytes.
	 * @param read the number of actually read bytes.
	 */
	public IncompleteReadException(int requested, int read) {
		// Both constructors format their message through one helper.
		super(message(requested, read));
	}

	/**
	 * Construct {@code IncompleteReadException}.
	 *
	 * @param requested the number of requested bytes.
	 * @param read the number of actually read bytes.
	 * @param cause the exception that caused this {@code IncompleteReadException}.
	 */
	public IncompleteReadException(int requested, int read, Throwable cause) {
		super(message(requested, read), cause);
	}

	private static String message(int requested, int read) {
		// The arguments are swapped to fit the pattern order, read first and then requested: (4,
		// 2) gives "Only 2 bytes of 4 have been read.".
		return String.format(MESSAGE_PATTERN, read, requested);
	}

}
