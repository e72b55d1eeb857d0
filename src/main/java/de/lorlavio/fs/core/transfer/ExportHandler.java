package de.lorlavio.fs.core.transfer;

import java.io.File;
import java.util.concurrent.Future;

/**
 * Interface of the handlers exporting data to a file or directory.
 */
public interface ExportHandler extends Future<Void> {

	/**
	 * Get the kind of destination this handler exports to.
	 *
	 * @return the kind of destination this handler exports to.
	 */
	ExportHandlerType type();

	/**
	 * Get the handler's resource keys.
	 *
	 * @return the handler's resource keys.
	 */
	String[] resourceKey();

	/**
	 * Get the default destination to present the user.
	 *
	 * @return the default destination to present the user.
	 */
	String defaultDestination();

	/**
	 * Run the export in the calling thread.
	 *
	 * @param listener the listener to inform about the export's progress.
	 * @param destination the destination to export to.
	 */
	void start(ExportListener listener, File destination);

}
