package de.lorlavio.fs.core.transfer;

/**
 * Abstract base class for {@linkplain ExportHandler} implementations exporting to a single file.
 */
public abstract class FileExportHandler extends AbstractExportHandler {

	/**
	 * Constructs a new {@linkplain FileExportHandler} instance.
	 *
	 * @param resourceKey the handler's resource keys.
	 * @param defaultDestination the default destination to present the user.
	 */
	public FileExportHandler(String[] resourceKey, String defaultDestination) {
		super(ExportHandlerType.FILE, resourceKey, defaultDestination);
	}

}
