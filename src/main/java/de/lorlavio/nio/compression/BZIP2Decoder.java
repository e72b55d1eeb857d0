package de.lorlavio.nio.compression;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Properties;

/**
 * {@linkplain Decoder} for a bzip2 stream whose "BZh" header and block size digit have already been read.
 * <p>
 * The block and stream CRCs are checked while decoding.
 * </p>
 */
public class BZIP2Decoder extends Decoder {

	private static final int BUFFER_SIZE = 8192;

	private final char blockSizeDigit;
	private final byte[] buffer = new byte[BUFFER_SIZE];
	private ChannelInputStream input;
	private BZip2CompressorInputStream stream;
	private boolean end;
	private long totalOut;

	/**
	 * Construct {@linkplain BZIP2Decoder}.
	 *
	 * @param blockSizeDigit the block size digit of the stream header ('1' to '9').
	 */
	public BZIP2Decoder(char blockSizeDigit) {
		this.blockSizeDigit = blockSizeDigit;
		reset();
	}

	@Override
	public String[] queryPropertyKeys() {
		return BZIP2Decoder.PROPERTY_KEYS;
	}

	@Override
	public void queryProperties(Properties properties) {
		properties.setProperty(PROPERTY_FORMAT, "bzip2");
		properties.setProperty(BZIP2Decoder.PROPERTY_KEYS[1], this.blockSizeDigit + "00k");
	}

	@Override
	public Decoder reset() {
		// The library reads the stream header itself, so it is handed out again ahead of the channel bytes.
		this.input = new ChannelInputStream((byte) 'B', (byte) 'Z', (byte) 'h', (byte) this.blockSizeDigit);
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
				this.stream = new BZip2CompressorInputStream(this.input);
			}
			while (!this.end && dst.hasRemaining()) {
				int read = this.stream.read(this.buffer, 0, Math.min(dst.remaining(), this.buffer.length));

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

	private static final String[] PROPERTY_KEYS = { PROPERTY_FORMAT, "blockSize" };

}
