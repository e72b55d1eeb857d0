package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.FileScannerResultNode;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Hands on the data of the archive's files, in the way the archive's layout stores it.
 */
abstract class DataHandler {

	/**
	 * Add a file's data as an input.
	 *
	 * @param fileInfo the file to add.
	 * @param dataNode the node the file's data position is relative to.
	 * @param stringsBuffer the strings block holding the file's name.
	 * @throws IOException if an I/O error occurs or the data is invalid.
	 */
	public abstract void processFileInfo(FileInfo fileInfo, FileScannerResultNode dataNode, ByteBuffer stringsBuffer)
			throws IOException;

}
