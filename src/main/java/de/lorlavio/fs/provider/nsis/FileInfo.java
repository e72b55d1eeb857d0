package de.lorlavio.fs.provider.nsis;

/**
 * A file or directory named by an entry of the headers.
 */
class FileInfo {

	/**
	 * The directory this file is in, or {@code null}.
	 */
	public FileInfo parent = null;

	/**
	 * The offset of the name within the strings block.
	 */
	public int nameString = 0;

	/**
	 * The offset of the file's data within the data node, or -1 for a directory.
	 */
	public long dataPosition = -1L;

}
