package de.lorlavio.io;

import de.lorlavio.nio.Data;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * {@link OutputStream} wrapper to support writing data portions that depend on a given byte order.
 */
public class DataOutputStream extends FilterOutputStream {

	/**
	 * Construct {@code DataOutputStream}.
	 *
	 * @param out the underlying {@link OutputStream}.
	 */
	public DataOutputStream(OutputStream out) {
		super(out);
		assert out != null;
	}

	/**
	 * Write a {@code short} value to the stream. The {@code short} value will be written in the passed byte order.
	 *
	 * @param byteOrder the byte order the written value should be represented in.
	 * @param value the {@code short} value to write.
	 * @throws IOException if the value cannot be written for any reason.
	 */
	public void writeShort(ByteOrder byteOrder, short value) throws IOException {
		byte[] writeBytes = new byte[2];

		// Data.fromShort fills the buffer in the requested order. With BIG_ENDIAN the value 0x1234
		// is written as 0x12, 0x34.
		Data.fromShort(byteOrder, value, writeBytes);
		// The bytes go straight to the wrapped stream in one call, bypassing this filter's own
		// write methods.
		this.out.write(writeBytes);
	}

	/**
	 * Write a {@code int} value to the stream. The {@code int} value will be written in the passed byte order.
	 *
	 * @param byteOrder the byte order the written value should be represented in.
	 * @param value the {@code int} value to write.
	 * @throws IOException if the value cannot be written for any reason.
	 */
	public void writeInt(ByteOrder byteOrder, int value) throws IOException {
		byte[] writeBytes = new byte[4];

		// The four-byte buffer is sized for an int, just as the short and long writers use 2 and 8
		// bytes.
		Data.fromInt(byteOrder, value, writeBytes);
		this.out.write(writeBytes);
	}

	/**
	 * Write a {@code long} value to the stream. The {@code long} value will be written in the passed byte order.
	 *
	 * @param byteOrder the byte order the written value should be represented in.
	 * @param value the {@code long} value to write.
	 * @throws IOException if the value cannot be written for any reason.
	 */
	public void writeLong(ByteOrder byteOrder, long value) throws IOException {
		byte[] writeBytes = new byte[8];

		Data.fromLong(byteOrder, value, writeBytes);
		this.out.write(writeBytes);
	}

}
