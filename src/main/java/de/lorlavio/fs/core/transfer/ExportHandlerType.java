package de.lorlavio.fs.core.transfer;

/**
 * The kinds of destinations an {@linkplain ExportHandler} exports to.
 */
public enum ExportHandlerType {

	/**
	 * The export is written to a single file.
	 */
	FILE,

	/**
	 * The export is written into a directory.
	 */
	DIRECTORY

}
