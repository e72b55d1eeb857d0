package de.lorlavio.nio;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Utility class providing {@link Buffer} related functions.
 */
public final class Buffers {

	private Buffers() {
		// Prevent instantiation
	}

	/**
	 * Select a range of a {@link ByteBuffer} relative to its current position.
	 *
	 * @param buffer The {@link ByteBuffer} to select from.
	 * @param offset The offset of the range relative to the buffer's position.
	 * @param length The length of the range.
	 * @return A {@link ByteBuffer} view of the selected range using the buffer's byte order.
	 */
	public static ByteBuffer select(ByteBuffer buffer, int offset, int length) {
		return buffer.slice(buffer.position() + offset, length).order(buffer.order());
	}

	/**
	 * Limit a {@link Buffer} to a number of bytes behind its current position.
	 *
	 * @param buffer The {@link Buffer} to limit.
	 * @param length The number of bytes to limit the buffer to.
	 * @return The buffer's previous limit.
	 */
	public static int limit(Buffer buffer, int length) {
		int oldLimit = buffer.limit();

		buffer.limit(buffer.position() + length);
		return oldLimit;
	}

}
