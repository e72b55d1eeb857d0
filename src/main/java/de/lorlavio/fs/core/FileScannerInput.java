package de.lorlavio.fs.core;

import de.lorlavio.io.Closeables;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Abstract base class for all data sources scanned by a {@linkplain FileScanner}.
 */
public abstract class FileScannerInput implements Closeable {

	private static final int TRANSFER_BUFFER_SIZE = 0x10000;

	private final FileScanner scanner;
	private final String name;
	private final Deque<Closeable> closeables = new ArrayDeque<>();
	private volatile IOException lastIOError = null;

	/**
	 * Construct {@linkplain FileScannerInput}.
	 *
	 * @param scanner the {@linkplain FileScanner} this input belongs to.
	 * @param name the name of this input.
	 */
	protected FileScannerInput(FileScanner scanner, String name) {
		assert scanner != null;
		assert name != null;

		this.scanner = scanner;
		this.name = name;
		scanner.registerInput(this);
	}

	/**
	 * Get the {@linkplain FileScanner} this input belongs to.
	 *
	 * @return the {@linkplain FileScanner} this input belongs to.
	 */
	public FileScanner scanner() {
		return this.scanner;
	}

	/**
	 * Get the name of this input.
	 *
	 * @return the name of this input.
	 */
	public String name() {
		return this.name;
	}

	/**
	 * Get the size of this input in bytes.
	 *
	 * @return the size of this input in bytes.
	 */
	public abstract long size();

	/**
	 * Read data from this input. The buffer is filled up to its limit unless the input ends before.
	 *
	 * @param position the input position to read from.
	 * @param dst the buffer to read into.
	 * @return the number of bytes read (0 at or behind the input's end).
	 * @throws IOException if an I/O error occurs.
	 */
	public abstract int readAt(long position, ByteBuffer dst) throws IOException;

	/**
	 * Transfer data from this input to a channel.
	 *
	 * @param position the input position to transfer from.
	 * @param count the number of bytes to transfer.
	 * @param target the channel to transfer to.
	 * @return the number of bytes transferred.
	 * @throws IOException if an I/O error occurs.
	 */
	public long transferTo(long position, long count, WritableByteChannel target) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(TRANSFER_BUFFER_SIZE);
		long transferred = 0;
		int read;

		do {
			buffer.clear();
			buffer.limit((int) Math.min(buffer.capacity(), count - transferred));
			read = readAt(position + transferred, buffer);
			buffer.flip();
			while (buffer.hasRemaining()) {
				target.write(buffer);
			}
			transferred += read;
		} while (read > 0 && transferred < count);
		return transferred;
	}

	/**
	 * Get a channel reading this input from a specific position up to its end. The channel holds no resources.
	 *
	 * @param start the position to start reading at.
	 * @return the channel.
	 */
	public ReadableByteChannel readableByteChannel(long start) {
		return readableByteChannel(start, Long.MAX_VALUE);
	}

	ReadableByteChannel readableByteChannel(long start, long end) {
		return new ReadableByteChannel() {

			private long position = start;

			private boolean open = true;

			@Override
			public boolean isOpen() {
				return this.open;
			}

			@Override
			public void close() {
				this.open = false;
			}

			@Override
			public int read(ByteBuffer dst) throws IOException {
				int limit = dst.limit();
				int read;

				dst.limit(dst.position() + (int) Math.max(0, Math.min(dst.remaining(), end - this.position)));
				try {
					read = readAt(this.position, dst);
				} finally {
					dst.limit(limit);
				}
				this.position += read;
				return (read > 0 || !dst.hasRemaining() ? read : -1);
			}

		};
	}

	/**
	 * Get a stream reading a range of this input.
	 *
	 * @param start the start position of the range.
	 * @param end the end position (exclusive) of the range.
	 * @return the stream.
	 */
	public InputStream inputStream(long start, long end) {
		return Channels.newInputStream(readableByteChannel(start, end));
	}

	/**
	 * Register a {@linkplain Closeable} to be closed together with this input (in reverse order of registration).
	 *
	 * @param closeable the {@linkplain Closeable} to register.
	 */
	protected void pushClosable(Closeable closeable) {
		synchronized (this.closeables) {
			this.closeables.push(closeable);
		}
	}

	/**
	 * Record an I/O error that occurred while accessing this input.
	 *
	 * @param e the I/O error.
	 */
	protected void recordIOError(IOException e) {
		this.lastIOError = e;
	}

	/**
	 * Get the last I/O error that occurred while accessing this input.
	 *
	 * @return the last I/O error or {@code null} if none occurred.
	 */
	public IOException lastIOError() {
		return this.lastIOError;
	}

	@Override
	public void close() {
		synchronized (this.closeables) {
			while (!this.closeables.isEmpty()) {
				Closeables.safeClose(this.closeables.pop());
			}
		}
	}

	@Override
	public String toString() {
		return this.name;
	}

}
