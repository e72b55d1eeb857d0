package de.lorlavio.fs.provider.hfsplus;

import de.lorlavio.fs.core.FileScannerResultNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * HFS Plus format context used to keep state within a single recursive decode call.
 * <p>
 * In order to prevent intrusive parameter passing we use a {@link ThreadLocal} value to store and implicitly pass the
 * format context to the format.
 */
final class HFSPlusFormatContext {

	/**
	 * State is kept per thread, so decodes running on different threads do not share a context.
	 */
	private static final ThreadLocal<HFSPlusFormatContext> CONTEXT = new ThreadLocal<>();

	/**
	 * Absolute position where the HFS Plus volume starts within the file system.
	 */
	public long basePosition = -1;

	/**
	 * Block size for all file system block related calculations.
	 */
	public int blockSize = -1;

	/**
	 * The data blocks node tracking the maximum data block.
	 */
	public FileScannerResultNode dataNode = null;

	/**
	 * Map of overflow extents for data forks, keyed by the corresponding catalog node ID.
	 */
	public HashMap<Integer, List<Integer>> dataOverflowExtents = new HashMap<>();

	/**
	 * Map of overflow extents for resource forks, keyed by the corresponding catalog node ID.
	 */
	public HashMap<Integer, List<Integer>> resourceOverflowExtents = new HashMap<>();

	/**
	 * Map of scanned folder entries.
	 */
	public HashMap<Integer, FolderEntry> folderMap = new HashMap<>();

	/**
	 * List of scanned file entries.
	 */
	public ArrayList<FileEntry> fileList = new ArrayList<>();

	/**
	 * Constructs a new {@link HFSPlusFormatContext} instance.
	 */
	public HFSPlusFormatContext() {
		// Replaces any context already set on this thread.
		CONTEXT.set(this);
	}

	/**
	 * Retrieves the active {@link HFSPlusFormatContext}.
	 * 
	 * @return the active {@link HFSPlusFormatContext}.
	 */
	public static HFSPlusFormatContext get() {
		return CONTEXT.get();
	}

	/**
	 * Clears the active {@link HFSPlusFormatContext}.
	 */
	public void dispose() {
		// Checked only when assertions are enabled; otherwise dispose clears whatever context is
		// current.
		assert CONTEXT.get() == this;

		CONTEXT.set(null);
	}

}
