package de.lorlavio.util.parser;

import java.io.Closeable;
import java.io.IOException;

/**
 * This interface needs to be implemented to provide input data to a {@link StringParserRule}.
 */
public interface StringParserInput extends Closeable {

	/**
	 * Get the next token to parse.
	 * 
	 * @return the next token to parse or {@code null} if no more token is available.
	 * @throws IOException if the next token is not available due to an error.
	 */
	String getToken() throws IOException;

	/**
	 * Discard the current token.
	 */
	void discardToken();

	/**
	 * Get the current line number.
	 * 
	 * @return The current line number.
	 */
	int getLineNumber();

	/**
	 * Get the current line position.
	 *
	 * @return The current line position.
	 */
	int getLinePosition();

}
