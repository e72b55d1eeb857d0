package de.lorlavio.io;

import java.io.IOException;

/**
 * Exception thrown when a requested write (e.g. see {@link DataOutputStream#writeShort(java.nio.ByteOrder, short)}
 * request could not be finished.
 */
public class IncompleteWriteException extends IOException {

	private static final long serialVersionUID = 1L;

	private static final String MESSAGE_PATTERN = "Incomplete Write: Only %s bytes of %s have been written.";

	/**
	 * Construct {@code IncompleteWriteException}.
	 *
	 * @param requested the number of requested bytes.
	 * @param written the number of actually written bytes.
	 */
	public IncompleteWriteException(int requested, int written) {
		// Both constructors format their message through one helper.
		super(message(requested, written));
	}

	/**
	 * Construct {@code IncompleteWriteException}.
	 *
	 * @param requested the number of requested bytes.
	 * @param written the number of actually written bytes.
	 * @param cause the exception that caused this {@code IncompleteWriteException}.
	 */
	public IncompleteWriteException(int requested, int written, Throwable cause) {
		super(message(requested, written), cause);
	}

	private static String message(int requested, int written) {
		// The arguments are swapped to fit the pattern order, written first and then requested:
		// (8, 3) gives "Only 3 bytes of 8 have been written.".
		return String.format(MESSAGE_PATTERN, written, requested);
	}

}
