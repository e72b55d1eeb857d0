package de.lorlavio.fs.core.transfer;

/**
 * {@linkplain DataHandler} providing text data.
 */
public interface TextDataHandler extends DataHandler {

	/**
	 * Get a new reader for the handler's text data.
	 *
	 * @return a new {@linkplain TextDataReader} positioned at the first line.
	 */
	TextDataReader reader();

}
