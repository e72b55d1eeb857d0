/*
 * Holds mutable state that is shared by the struct decoders during a single NSISFormat.decode on
 * one thread. The constructor binds the instance to a ThreadLocal, get() looks it up, and
 * dispose() clears it. Outside that window, get() returns null.
 */
package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.FileScannerResultNode;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

final class NSISFormatContext {

	private static final ThreadLocal<NSISFormatContext> CONTEXT = new ThreadLocal<>();

	public int headersSize = -1;

	public long dataBasePosition = -1L;

	public FileScannerResultNode dataNode = null;

	public DataHandler dataHandler = null;

	public FileInfo currentFileInfoParent = null;

	/**
	 * Keyed by unsigned data position, so a later entry with the same position replaces an earlier
	 * one.
	 */
	public Map<Long, FileInfo> fileInfos = new HashMap<>();

	public ByteBuffer stringsBuffer = null;

	public NSISFormatContext() {
		CONTEXT.set(this);
	}

	public static NSISFormatContext get() {
		return CONTEXT.get();
	}

	public void dispose() {
		// Only the context that is currently bound may dispose itself, and this is checked only
		// when assertions are enabled.
		assert CONTEXT.get() == this;

		CONTEXT.set(null);
	}

}
