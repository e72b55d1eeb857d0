package de.lorlavio.io;

import de.lorlavio.nio.Data;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/**
 * {@link InputStream} wrapper to support reading data portions that depend on a given byte order.
 */
public class DataInputStream extends FilterInputStream {

	/**
	 * Construct {@code DataInputStream}.
	 *
	 * @param in the underlying input stream to wrap.
	 */
	public DataInputStream(InputStream in) {
		super(in);
		// The check follows super because super must be the first statement of a constructor.
		assert in != null;
	}

	/**
	 * Read a {@code short} value from the stream. The {@code short} value will be read in the given byte order.
	 *
	 * @param byteOrder the byte order to interpret the bytes read.
	 * @return the value read.
	 * @throws IOException if the value cannot be read for any reason.
	 */
	public short readShort(ByteOrder byteOrder) throws IOException {
		byte[] readBytes = new byte[2];
		// Reads until the value is complete or the stream ends. A shorter result raises
		// IncompleteReadException.
		int read = this.in.readNBytes(readBytes, 0, readBytes.length);

		if (read != readBytes.length) {
			throw new IncompleteReadException(readBytes.length, (read > 0 ? read : 0));
		}
		// The byte order only matters for the conversion; the bytes themselves are taken in stream
		// order.
		return Data.toShort(byteOrder, readBytes);
	}

	/**
	 * Read a {@code int} value from the stream. The {@code int} value will be read in the given byte order.
	 *
	 * @param byteOrder the byte order to interpret the bytes read.
	 * @return the value read.
	 * @throws IOException if the value cannot be read for any reason.
	 */
	public int readInt(ByteOrder byteOrder) throws IOException {
		byte[] readBytes = new byte[4];
		int read = this.in.readNBytes(readBytes, 0, readBytes.length);

		if (read != readBytes.length) {
			throw new IncompleteReadException(readBytes.length, (read > 0 ? read : 0));
		}
		return Data.toInt(byteOrder, readBytes);
	}

	/**
	 * Read a {@code long} value from the stream. The {@code long} value will be read in the given byte order.
	 *
	 * @param byteOrder the byte order to interpret the bytes read.
	 * @return the value read.
	 * @throws IOException if the value cannot be read for any reason.
	 */
	public long readLong(ByteOrder byteOrder) throws IOException {
		byte[] readBytes = new byte[8];
		int read = this.in.readNBytes(readBytes, 0, readBytes.length);

		if (read != readBytes.length) {
			throw new IncompleteReadException(readBytes.length, (read > 0 ? read : 0));
		}
		return Data.toLong(byteOrder, readBytes);
	}

}
