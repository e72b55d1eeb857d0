package de.lorlavio.fs.core;

import de.lorlavio.fs.core.transfer.DataHandler;
import de.lorlavio.fs.core.transfer.ExportHandler;

/**
 * A single result of a file scan.
 */
public interface FileScannerResult {

	/**
	 * Get the type of this result.
	 *
	 * @return the type of this result.
	 */
	FileScannerResultType type();

	/**
	 * Get the name of this result.
	 *
	 * @return the name of this result.
	 */
	String name();

	/**
	 * Get the {@linkplain FileScannerInput} this result's data is located in.
	 *
	 * @return the {@linkplain FileScannerInput} this result's data is located in.
	 */
	FileScannerInput input();

	/**
	 * Get the start position of this result's data within its input.
	 *
	 * @return the start position of this result's data within its input.
	 */
	long start();

	/**
	 * Get the end position (exclusive) of this result's data within its input.
	 *
	 * @return the end position (exclusive) of this result's data within its input.
	 */
	long end();

	/**
	 * Get the parent of this result.
	 *
	 * @return the parent of this result or {@code null} for the root result.
	 */
	FileScannerResult parent();

	/**
	 * Get the children of this result.
	 *
	 * @return the children of this result in the order they were added.
	 */
	FileScannerResult[] children();

	/**
	 * Get the {@linkplain DataHandler}s providing this result's data.
	 *
	 * @return the {@linkplain DataHandler}s in the order they were added.
	 */
	DataHandler[] queryDataHandlers();

	/**
	 * Get the {@linkplain ExportHandler}s this result's data can be exported with.
	 *
	 * @return the {@linkplain ExportHandler}s this result's data can be exported with.
	 */
	ExportHandler[] queryExportHandlers();

}
