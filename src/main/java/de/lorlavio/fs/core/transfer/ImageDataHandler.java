package de.lorlavio.fs.core.transfer;

import java.io.InputStream;

/**
 * {@linkplain DataHandler} providing image data.
 */
public interface ImageDataHandler extends DataHandler {

	/**
	 * Open a new stream of the handler's image data.
	 *
	 * @return a new {@linkplain InputStream} to be closed by the caller.
	 */
	InputStream inputStream();

}
