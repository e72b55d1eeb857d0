package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.io.InvalidDataException;

/**
 * Special {@linkplain InvalidDataException} to differentiate between "cannot be decoded" and corrupt data exceptions.
 */
public class CannotDecodeFormatException extends InvalidDataException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a {@linkplain CannotDecodeFormatException} exception with the specified detail message.
	 *
	 * @param input the {@linkplain FileScannerInput} which cannot be decoded.
	 * @param start the start offset at which the decoding has started.
	 */
	public CannotDecodeFormatException(FileScannerInput input, long start) {
		// The message is built by a static helper because it must exist before the super call.
		super(cannotDecodeMessage(input, start));
	}

	/**
	 * Constructs a {@linkplain CannotDecodeFormatException} exception with the specified detail message and cause.
	 *
	 * @param input the {@linkplain FileScannerInput} which cannot be decoded.
	 * @param start the start offset at which the decoding has started.
	 * @param cause the cause (which is saved for later retrieval by the {@linkplain Throwable#getCause()} method).
	 */
	public CannotDecodeFormatException(FileScannerInput input, long start, Exception cause) {
		super(cannotDecodeMessage(input, start), cause);
	}

	/**
	 * The message names the input and then appends the start offset through hexLong, e.g.
	 * "Decoding failed 'a.bin':" followed by the offset.
	 */
	private static String cannotDecodeMessage(FileScannerInput input, long start) {
		StringBuilder message = new StringBuilder();

		message.append("Decoding failed '");
		message.append(input.name());
		message.append("':");
		hexLong(message, start);
		return message.toString();
	}

}
