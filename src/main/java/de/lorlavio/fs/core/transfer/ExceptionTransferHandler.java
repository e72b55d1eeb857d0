package de.lorlavio.fs.core.transfer;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.provider.util.ExceptionHandler;

/**
 * {@linkplain TextDataHandler} implementation presenting an exception that occurred while decoding a node.
 */
public class ExceptionTransferHandler implements TextDataHandler {

	private final Exception exception;

	/**
	 * Construct {@linkplain ExceptionTransferHandler}.
	 *
	 * @param node the node the exception occurred for.
	 * @param exception the exception to present.
	 */
	public ExceptionTransferHandler(FileScannerResultNode node, Exception exception) {
		assert node != null;
		assert exception != null;

		this.exception = exception;
	}

	@Override
	public TextDataReader reader() {
		StaticTextDataReader reader = new StaticTextDataReader();

		ExceptionHandler.printException(reader, this.exception);
		return reader;
	}

}
