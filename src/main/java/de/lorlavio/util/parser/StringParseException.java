package de.lorlavio.util.parser;

import java.io.IOException;

/**
 * This exception is thrown if there is an error parsing a string. The exception message contains position information
 * gathered from the {@link StringParserInput}.
 */
public class StringParseException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Construct a {@link StringParseException}.
	 * 
	 * @param input The {@link StringParserInput} to obtain line and position information from.
	 * @param message The error message. The error message will be augmented with position information.
	 */
	public StringParseException(StringParserInput input, String message) {
		super(formatMessage(input, message));
	}

	/**
	 * Construct a {@link StringParseException}.
	 * 
	 * @param input The {@link StringParserInput} to obtain line and position information from.
	 * @param message The error message. The error message will be augmented with position information.
	 * @param e The original exception.
	 */
	public StringParseException(StringParserInput input, String message, Throwable e) {
		super(formatMessage(input, message), e);
	}

	private static String formatMessage(StringParserInput input, String message) {
		return "@(" + input.getLineNumber() + ":" + input.getLinePosition() + ") " + message;
	}

}
