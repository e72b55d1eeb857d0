package de.lorlavio.fs.core;

/**
 * Listener interface for the progress of a {@linkplain FileScanner}. The methods are called from the scanning thread.
 */
public interface FileScannerListener {

	/**
	 * Called when the scan starts.
	 */
	void scanStarted();

	/**
	 * Called when the scan of an input starts.
	 *
	 * @param input the input result being scanned.
	 */
	void scanInput(FileScannerResult input);

	/**
	 * Called when a format has been found and completely decoded.
	 *
	 * @param result the format result (its parent is the scanned input result).
	 */
	void resultAdded(FileScannerResult result);

	/**
	 * Called when the scan has finished.
	 *
	 * @param stopped whether the scan has been stopped before its end.
	 */
	void scanFinished(boolean stopped);

}
