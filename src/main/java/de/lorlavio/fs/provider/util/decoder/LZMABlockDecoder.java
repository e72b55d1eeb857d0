package de.lorlavio.fs.provider.util.decoder;

import de.lorlavio.io.IncompleteReadException;
import de.lorlavio.io.InvalidDataException;
import de.lorlavio.nio.compression.Decoder;
import de.lorlavio.nio.compression.LZMADecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.util.Properties;

/**
 * Decoder for a single LZMA stream.
 */
public class LZMABlockDecoder extends Decoder {

	private final ByteBuffer propertyBuffer;
	private final long defaultUncompressedSize;

	private LZMADecoder decoder = null;

	/**
	 * Construct {@linkplain LZMABlockDecoder}.
	 *
	 * @param extendedProperty Specifies whether the long 64-bit LZMA property format is used or not.
	 */
	public LZMABlockDecoder(boolean extendedProperty) {
		// -1 serves as the uncompressed size only when the 5-byte form carries none.
		this(extendedProperty, -1L);
	}

	/**
	 * Construct {@linkplain LZMABlockDecoder}.
	 *
	 * @param defaultUncompressedSize the default uncompressed size to use if no size information is present in the
	 *        compressed data.
	 */
	public LZMABlockDecoder(long defaultUncompressedSize) {
		// This always uses the 5-byte form, so the given size always applies.
		this(false, defaultUncompressedSize);
	}

	/**
	 * Construct {@linkplain LZMABlockDecoder}.
	 *
	 * @param extendedProperty Specifies whether the long 64-bit LZMA property format is used or not.
	 * @param defaultUncompressedSize the default uncompressed size to use if no size information is present in the
	 *        compressed data.
	 */
	private LZMABlockDecoder(boolean extendedProperty, long defaultUncompressedSize) {
		// The 5 bytes are the properties byte and a 4-byte dictionary size. The 13-byte form adds
		// an 8-byte little-endian uncompressed size.
		this.propertyBuffer = ByteBuffer.allocate(extendedProperty ? 13 : 5).order(ByteOrder.LITTLE_ENDIAN);
		this.defaultUncompressedSize = defaultUncompressedSize;
		// Sets up the empty header state the first decode expects.
		reset();
	}

	/**
	 * @see Decoder#queryPropertyKeys()
	 */
	@Override
	public String[] queryPropertyKeys() {
		return (this.decoder != null ? this.decoder.queryPropertyKeys() : LZMABlockDecoder.PROPERTY_KEYS);
	}

	/**
	 * @see Decoder#queryProperties(Properties)
	 */
	@Override
	public void queryProperties(Properties properties) {
		if (this.decoder != null) {
			this.decoder.queryProperties(properties);
		}
		properties.setProperty(LZMABlockDecoder.PROPERTY_KEYS[0], "LZMA data block");
	}

	/**
	 * @see Decoder#reset()
	 */
	@Override
	public Decoder reset() {
		// Dropping the delegate makes the next decode read new properties.
		this.propertyBuffer.clear();
		this.decoder = null;
		return this;
	}

	/**
	 * @see Decoder#decode(ByteBuffer, ReadableByteChannel)
	 */
	@Override
	public int decode(ByteBuffer buffer, ReadableByteChannel channel) throws IOException {
		int result;

		if (this.decoder == null) {
			// One read must fill the properties; a short read or end of channel fails instead of
			// waiting for more.
			int propertyRead = channel.read(this.propertyBuffer);

			if (this.propertyBuffer.hasRemaining()) {
				throw new IncompleteReadException(this.propertyBuffer.capacity(), propertyRead);
			}
			this.propertyBuffer.rewind();

			byte properties = this.propertyBuffer.get();
			int dictionarySize = this.propertyBuffer.getInt();
			// Only the 13-byte form leaves 8 bytes at this point.
			long uncompressedSize = (this.propertyBuffer.hasRemaining() ? this.propertyBuffer.getLong()
					: this.defaultUncompressedSize);

			try {
				this.decoder = new LZMADecoder(properties, dictionarySize, uncompressedSize);
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException from the decoder is reported as invalid data.
				throw new InvalidDataException(properties, dictionarySize);
			}
			result = this.decoder.decode(buffer, channel);
		} else {
			result = this.decoder.decode(buffer, channel);
		}
		return result;
	}

	/**
	 * @see Decoder#totalIn()
	 */
	@Override
	public long totalIn() {
		// This is 0 before the properties are read and the buffer length after.
		long totalIn = this.propertyBuffer.position();

		if (this.decoder != null) {
			totalIn += this.decoder.totalIn();
		}
		return totalIn;
	}

	/**
	 * @see Decoder#totalOut()
	 */
	@Override
	public long totalOut() {
		return (this.decoder != null ? this.decoder.totalOut() : 0);
	}

	private static final String[] PROPERTY_KEYS = { "format" };

}
