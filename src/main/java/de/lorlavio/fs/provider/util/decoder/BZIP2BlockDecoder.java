/*
 * Decodes one bzip2 stream by first reading its four-byte header from the channel and checking the
 * 'B', 'Z', 'h' signature. It then builds a BZIP2Decoder from the fourth byte and passes this and
 * every later decode call to it. Until that inner decoder exists, property queries report only the
 * format key and totalOut is zero. reset() discards the inner decoder, so the next decode reads a
 * fresh header.
 */
package de.lorlavio.fs.provider.util.decoder;

import de.lorlavio.io.IncompleteReadException;
import de.lorlavio.io.InvalidDataException;
import de.lorlavio.nio.compression.BZIP2Decoder;
import de.lorlavio.nio.compression.Decoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.util.Properties;

/**
 * Decoder matching a single bzip2 stream.
 */
public class BZIP2BlockDecoder extends Decoder {

	private final ByteBuffer headerBuffer = ByteBuffer.allocate(4);

	/**
	 * Null means the header has not been read yet; decode uses this to choose between parsing the
	 * header and passing the call on.
	 */
	private BZIP2Decoder decoder = null;

	/**
	 * Construct {@linkplain BZIP2BlockDecoder}.
	 */
	public BZIP2BlockDecoder() {
		this.headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * @see Decoder#queryPropertyKeys()
	 */
	@Override
	public String[] queryPropertyKeys() {
		return (this.decoder != null ? this.decoder.queryPropertyKeys() : BZIP2BlockDecoder.PROPERTY_KEYS);
	}

	/**
	 * @see Decoder#queryProperties(Properties)
	 */
	@Override
	public void queryProperties(Properties properties) {
		if (this.decoder != null) {
			this.decoder.queryProperties(properties);
		}
		properties.setProperty(BZIP2BlockDecoder.PROPERTY_KEYS[0], "bzip2 data block");
	}

	/**
	 * @see Decoder#reset()
	 */
	@Override
	public Decoder reset() {
		this.headerBuffer.clear();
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
			int read = channel.read(this.headerBuffer);

			// If this one read does not fill all four header bytes, IncompleteReadException is
			// thrown with the expected and actual byte counts.
			if (this.headerBuffer.hasRemaining()) {
				throw new IncompleteReadException(this.headerBuffer.capacity(), read);
			}
			// After the four get() calls below, position is back at 4, which totalIn relies on to
			// count the header bytes.
			this.headerBuffer.rewind();

			byte matchB = this.headerBuffer.get();
			byte matchZ = this.headerBuffer.get();
			byte matchh = this.headerBuffer.get();

			if (matchB != 'B' || matchZ != 'Z' || matchh != 'h') {
				throw new InvalidDataException(matchB, matchZ, matchh);
			}

			char blockSize = (char) this.headerBuffer.get();

			this.decoder = new BZIP2Decoder(blockSize);
			result = this.decoder.decode(buffer, channel);
		} else {
			result = this.decoder.decode(buffer, channel);
		}
		return result;
	}

	/**
	 * @see Decoder#validateDecoded()
	 */
	@Override
	public void validateDecoded() throws IOException {
		if (this.decoder != null) {
			this.decoder.validateDecoded();
		}
	}

	/**
	 * @see Decoder#totalIn()
	 */
	@Override
	public long totalIn() {
		// Header bytes read so far (0 to 4) plus whatever the inner decoder has consumed.
		long totalIn = this.headerBuffer.position();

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
