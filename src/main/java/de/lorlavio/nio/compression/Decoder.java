package de.lorlavio.nio.compression;

import de.lorlavio.util.PropertiesProvider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Base class for all stream decoders.
 * <p>
 * A decoder reads the encoded bytes from the channel submitted with each {@link #decode(ByteBuffer, ReadableByteChannel)}
 * call and keeps its state across calls. Only the encoded bytes actually consumed are counted by {@link #totalIn()},
 * so the data following the encoded stream can be located. Invalid data is reported as an {@link IOException}.
 * </p>
 */
public abstract class Decoder implements PropertiesProvider {

	/**
	 * Property key of the decoder's format name.
	 */
	public static final String PROPERTY_FORMAT = "format";

	/**
	 * Reset the decoder to decode a new stream.
	 *
	 * @return This decoder.
	 */
	public abstract Decoder reset();

	/**
	 * Decode the next bytes.
	 *
	 * @param dst The {@link ByteBuffer} to put the decoded bytes into.
	 * @param src The {@link ReadableByteChannel} to read the encoded bytes from.
	 * @return The number of decoded bytes or -1 if the end of the stream has been reached.
	 * @throws IOException if an I/O error occurs or the data is invalid.
	 */
	public abstract int decode(ByteBuffer dst, ReadableByteChannel src) throws IOException;

	/**
	 * Validate the decoded stream (e.g. check a checksum) after its end has been reached.
	 *
	 * @throws IOException if the decoded stream is invalid.
	 */
	public void validateDecoded() throws IOException {
		// Nothing to validate by default
	}

	/**
	 * Get the number of encoded bytes consumed since the last reset.
	 *
	 * @return The number of encoded bytes consumed.
	 */
	public abstract long totalIn();

	/**
	 * Get the number of decoded bytes produced since the last reset.
	 *
	 * @return The number of decoded bytes produced.
	 */
	public abstract long totalOut();

}
