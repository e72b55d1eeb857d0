package de.lorlavio.fs.provider.util.decoder;

import de.lorlavio.nio.compression.Decoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Properties;

/**
 * {@linkplain Decoder} repeating a static byte sequence.
 */
public class StaticDecoder extends Decoder {

	private final byte[] data;
	private final int off;
	private final int len;
	/**
	 * Counts bytes written since reset; taken modulo len, it selects the pattern offset.
	 */
	private long position;
	private final long extent;

	/**
	 * Construct {@linkplain StaticDecoder}.
	 *
	 * @param data the byte data to repeat.
	 * @param off the byte data offset inside the buffer.
	 * @param len the byte data length within the buffer.
	 * @param extent the total number of bytes to repeat.
	 */
	public StaticDecoder(byte[] data, int off, int len, long extent) {
		// These checks run only with assertions enabled.
		assert data != null;
		assert 0 <= off;
		assert off + len <= data.length;
		assert extent >= 0;
		this.data = data;
		this.off = off;
		this.len = len;
		this.extent = extent;
		reset();
	}

	/**
	 * Construct {@linkplain StaticDecoder}.
	 *
	 * @param data the byte data to repeat.
	 * @param off the byte data offset inside the buffer.
	 * @param len the byte data length within the buffer.
	 */
	public StaticDecoder(byte[] data, int off, int len) {
		// The extent defaults to one copy of the pattern.
		this(data, off, len, len);
	}

	/**
	 * Construct {@linkplain StaticDecoder}.
	 *
	 * @param data the byte data to repeat.
	 */
	public StaticDecoder(byte[] data) {
		this(data, 0, data.length);
	}

	/**
	 * Construct {@linkplain StaticDecoder}.
	 *
	 * @param data the byte data to repeat.
	 * @param extent the total number of bytes to repeat.
	 */
	public StaticDecoder(byte[] data, long extent) {
		this(data, 0, data.length, extent);
	}

	@Override
	public String[] queryPropertyKeys() {
		return StaticDecoder.PROPERTY_KEYS;
	}

	@Override
	public void queryProperties(Properties properties) {
		properties.setProperty(StaticDecoder.PROPERTY_KEYS[0], "Static values");
	}

	@Override
	public Decoder reset() {
		this.position = 0;
		return this;
	}

	@Override
	public int decode(ByteBuffer buffer, ReadableByteChannel channel) throws IOException {
		int result;
		// Capped by both the buffer's free room and the bytes left before extent, so the int cast
		// cannot overflow.
		int remaining = (int) Math.min(buffer.remaining(), this.extent - this.position);

		// -1 marks the end, and is also returned when buffer has no room.
		if (remaining > 0) {
			result = remaining;
			while (remaining > 0) {
				// Wraps through the pattern: len 4, extent 10 and a 16-byte buffer write 4, 4,
				// then 2 bytes and return 10.
				int bufferedPosition = (int) (this.position % this.len);
				int dataPosition = this.off + bufferedPosition;
				int writeLength = Math.min(this.len - bufferedPosition, remaining);

				buffer.put(this.data, dataPosition, writeLength);

				remaining -= writeLength;
				this.position += writeLength;
			}
		} else {
			result = -1;
		}
		return result;
	}

	@Override
	public void validateDecoded() throws IOException {
		// Nothing to do here
	}

	@Override
	public long totalIn() {
		// The channel is never read.
		return 0;
	}

	@Override
	public long totalOut() {
		return this.position;
	}

	/**
	 * 64 byte buffer filled with 0 byte values.
	 */
	public static byte STATIC00[] = new byte[64];

	private static final String[] PROPERTY_KEYS = { "format" };

}
