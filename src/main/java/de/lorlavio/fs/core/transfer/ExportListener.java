package de.lorlavio.fs.core.transfer;

/**
 * Listener interface to follow the progress of an export.
 */
public interface ExportListener {

	/**
	 * Called when the export has started.
	 */
	void exportStarted();

	/**
	 * Called when the export has made progress.
	 *
	 * @param percent the progress in percent (0 to 100).
	 */
	void exportProgress(int percent);

	/**
	 * Called when the export has finished.
	 *
	 * @param aborted whether the export has been aborted, by a cancel or an error.
	 * @param thrown the error that has aborted the export or {@code null} if none.
	 */
	void exportFinished(boolean aborted, Throwable thrown);

}
