package de.lorlavio.fs.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * {@linkplain FileScannerInput} implementation representing a local file.
 */
class RootFileScannerInput extends FileScannerInput {

	private RandomAccessFile file;
	private final long fileSize;
	private final String fileName;

	/**
	 * Construct {@linkplain RootFileScannerInput}.
	 *
	 * @param scanner the current executing {@linkplain FileScanner}.
	 * @param fileName the name of the local file.
	 * @throws IOException if the file cannot be openen.
	 */
	public RootFileScannerInput(FileScanner scanner, String fileName) throws IOException {
		// The scanner input is named by the last path element only; the full path is kept in
		// fileName.
		super(scanner, new File(fileName).getName());
		pushClosable(this.file = new RandomAccessFile(fileName, "r"));
		// The size is taken once at construction, so later growth or shrinking of the file is not
		// reflected.
		this.fileSize = this.file.getChannel().size();
		this.fileName = fileName;
	}

	/**
	 * Get the name of the file represented by this {@linkplain RootFileScannerInput}.
	 *
	 * @return the name of the file represented by this {@linkplain RootFileScannerInput}.
	 */
	public String fileName() {
		return this.fileName;
	}

	@Override
	public long size() {
		return this.fileSize;
	}

	@Override
	public int readAt(long position, ByteBuffer dst) throws IOException {
		int before = dst.position();

		try {
			// A positional read leaves the channel position untouched and may fill less than
			// dst.remaining().
			this.file.getChannel().read(dst, position);
		} catch (IOException e) {
			// Recorded before rethrowing so that lastIOError() can report it later.
			recordIOError(e);
			throw e;
		}
		// Returns the bytes actually stored, so end of file yields 0 rather than the -1 the
		// channel reports.
		return dst.position() - before;
	}

	@Override
	public long transferTo(long position, long count, WritableByteChannel target) throws IOException {
		return this.file.getChannel().transferTo(position, count, target);
	}

}
