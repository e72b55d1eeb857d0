package de.lorlavio.nio.compression;

import org.tukaani.xz.LZMAInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Properties;

/**
 * {@linkplain Decoder} for raw LZMA data (without the 13-byte .lzma header).
 * <p>
 * Data of known uncompressed size ends there or with an end marker right behind it. Data of unknown size ends with an
 * end marker or at the end of the input.
 * </p>
 */
public class LZMADecoder extends Decoder {

	/**
	 * The memory a decoder may use (in KiB), as the properties come from scanned data.
	 */
	private static final int MEMORY_LIMIT = 256 * 1024;

	/**
	 * Upper bounds of the encoded bytes a single symbol and a single decoded byte take.
	 */
	private static final int MAX_SYMBOL_BYTES = 32;
	private static final int MAX_BYTES_PER_BYTE = 16;

	private static final int BUFFER_SIZE = 8192;

	private final byte properties;
	private final int dictionarySize;
	private final long uncompressedSize;
	private final byte[] buffer = new byte[BUFFER_SIZE];
	private ChannelInputStream input;
	private LZMAInputStream stream;
	private boolean end;
	private long totalOut;

	/**
	 * Construct {@linkplain LZMADecoder}.
	 *
	 * @param properties the LZMA properties byte (lc, lp and pb).
	 * @param dictionarySize the dictionary size.
	 * @param uncompressedSize the uncompressed size or -1 if it is unknown.
	 * @throws IllegalArgumentException if the properties or the dictionary size are invalid or exceed the memory limit.
	 */
	public LZMADecoder(byte properties, int dictionarySize, long uncompressedSize) {
		int memoryUsage;

		try {
			memoryUsage = LZMAInputStream.getMemoryUsage(dictionarySize, properties);
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		if (memoryUsage > MEMORY_LIMIT) {
			throw new IllegalArgumentException("LZMA dictionary size exceeds the memory limit: " + dictionarySize);
		}
		this.properties = properties;
		this.dictionarySize = dictionarySize;
		this.uncompressedSize = uncompressedSize;
		reset();
	}

	/**
	 * Construct {@linkplain LZMADecoder} for data of unknown uncompressed size.
	 *
	 * @param properties the LZMA properties byte (lc, lp and pb).
	 * @param dictionarySize the dictionary size.
	 * @throws IllegalArgumentException if the properties or the dictionary size are invalid or exceed the memory limit.
	 */
	public LZMADecoder(byte properties, int dictionarySize) {
		this(properties, dictionarySize, -1L);
	}

	@Override
	public String[] queryPropertyKeys() {
		return LZMADecoder.PROPERTY_KEYS;
	}

	@Override
	public void queryProperties(Properties properties) {
		int props = this.properties & 0xff;

		properties.setProperty(PROPERTY_FORMAT, "LZMA");
		properties.setProperty(LZMADecoder.PROPERTY_KEYS[1], Integer.toString(props % 9));
		properties.setProperty(LZMADecoder.PROPERTY_KEYS[2], Integer.toString((props / 9) % 5));
		properties.setProperty(LZMADecoder.PROPERTY_KEYS[3], Integer.toString(props / 45));
		properties.setProperty(LZMADecoder.PROPERTY_KEYS[4], Integer.toUnsignedString(this.dictionarySize));
		properties.setProperty(LZMADecoder.PROPERTY_KEYS[5],
				(this.uncompressedSize >= 0 ? Long.toString(this.uncompressedSize) : "unknown"));
	}

	@Override
	public Decoder reset() {
		this.input = new ChannelInputStream();
		this.stream = null;
		this.end = false;
		this.totalOut = 0;
		return this;
	}

	@Override
	public int decode(ByteBuffer dst, ReadableByteChannel src) throws IOException {
		int start = dst.position();

		this.input.setChannel(src);
		try {
			if (this.stream == null) {
				this.stream = new LZMAInputStream(this.input, this.uncompressedSize, this.properties,
						this.dictionarySize);
				// Data of known size may still end with an end marker (as NSIS writes it).
				this.stream.enableRelaxedEndCondition();
			}
			while (!this.end && dst.hasRemaining()) {
				int length = Math.min(dst.remaining(), this.buffer.length);

				if (this.uncompressedSize < 0) {
					// Decode no more than the buffered bytes surely hold, so data ending without end marker
					// at the end of the input is decoded up to its last byte.
					int surelyHeld = (this.input.fill() - MAX_SYMBOL_BYTES) / MAX_BYTES_PER_BYTE;

					length = Math.max(1, Math.min(length, surelyHeld));
				}

				int read;

				try {
					read = this.stream.read(this.buffer, 0, length);
				} catch (EOFException e) {
					if (this.uncompressedSize >= 0 || this.input.fill() >= 0) {
						throw e;
					}
					read = -1;
				}
				if (read < 0) {
					this.end = true;
				} else {
					dst.put(this.buffer, 0, read);
				}
			}
		} catch (RuntimeException e) {
			throw new IOException(e.getMessage(), e);
		}

		int written = dst.position() - start;

		this.totalOut += written;
		return (written == 0 && this.end ? -1 : written);
	}

	@Override
	public long totalIn() {
		return this.input.count();
	}

	@Override
	public long totalOut() {
		return this.totalOut;
	}

	private static final String[] PROPERTY_KEYS = { PROPERTY_FORMAT, "lc", "lp", "pb", "dictionarySize",
			"uncompressedSize" };

}
