package de.lorlavio.nio.compression;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Properties;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * {@linkplain Decoder} for Deflate (RFC 1951) data.
 * <p>
 * Encoded bytes read ahead but not consumed are kept for the next call and are not counted by {@link #totalIn()}.
 * </p>
 */
public class DeflateDecoder extends Decoder {

	/**
	 * Mode for raw Deflate data.
	 */
	public static final int RAW = 0;

	/**
	 * Mode for Deflate data with zlib (RFC 1950) header and Adler-32 trailer.
	 */
	public static final int ZLIB = 1;

	/**
	 * Mode for the solid Deflate data of an NSIS archive (raw Deflate data spanning the whole archive).
	 */
	public static final int NSIS_SOLID = 2;

	private static final int BUFFER_SIZE = 8192;

	private final int mode;
	private final Inflater inflater;
	private final ByteBuffer inputBuffer = ByteBuffer.allocate(BUFFER_SIZE);

	/**
	 * Construct {@linkplain DeflateDecoder}.
	 *
	 * @param mode the data mode ({@link #RAW}, {@link #ZLIB} or {@link #NSIS_SOLID}).
	 */
	public DeflateDecoder(int mode) {
		assert mode == RAW || mode == ZLIB || mode == NSIS_SOLID;
		this.mode = mode;
		this.inflater = new Inflater(mode != ZLIB);
		reset();
	}

	@Override
	public String[] queryPropertyKeys() {
		return DeflateDecoder.PROPERTY_KEYS;
	}

	@Override
	public void queryProperties(Properties properties) {
		properties.setProperty(PROPERTY_FORMAT, DeflateDecoder.FORMATS[this.mode]);
	}

	@Override
	public Decoder reset() {
		this.inflater.reset();
		this.inputBuffer.clear().flip();
		return this;
	}

	@Override
	public int decode(ByteBuffer dst, ReadableByteChannel src) throws IOException {
		int start = dst.position();

		try {
			while (dst.hasRemaining() && !this.inflater.finished()) {
				if (this.inflater.needsInput()) {
					this.inputBuffer.clear();

					int read = src.read(this.inputBuffer);

					this.inputBuffer.flip();
					if (read < 0) {
						throw new EOFException("Unexpected end of Deflate data");
					}
					if (read == 0) {
						break;
					}
					this.inflater.setInput(this.inputBuffer);
				} else if (this.inflater.needsDictionary()) {
					throw new IOException("Deflate data requires a preset dictionary");
				}
				this.inflater.inflate(dst);
			}
		} catch (DataFormatException e) {
			throw new IOException(e.getMessage(), e);
		}

		int written = dst.position() - start;

		return (written == 0 && this.inflater.finished() ? -1 : written);
	}

	@Override
	public long totalIn() {
		return this.inflater.getBytesRead();
	}

	@Override
	public long totalOut() {
		return this.inflater.getBytesWritten();
	}

	private static final String[] PROPERTY_KEYS = { PROPERTY_FORMAT };

	private static final String[] FORMATS = { "Deflate", "zlib", "Deflate (NSIS solid)" };

}
