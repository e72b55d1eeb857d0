/*
 * Stands in for a compression method that cannot be decoded: decode and validateDecoded both throw
 * the one stored IOException. Property queries still report a format description, and both byte
 * counts stay at zero.
 */
package de.lorlavio.fs.provider.util.decoder;

import de.lorlavio.nio.compression.Decoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Properties;

/**
 * Decoder that always fails with an {@linkplain IOException}.
 */
public class UnsupportedDecoder extends Decoder {

	/**
	 * The same instance is rethrown on every call, so repeated failures share one stack trace.
	 */
	private final IOException exception;

	/**
	 * Construct {@linkplain UnsupportedDecoder}.
	 */
	public UnsupportedDecoder() {
		this(new IOException("Unsupported compression method"));
	}

	/**
	 * Construct {@linkplain UnsupportedDecoder}.
	 *
	 * @param exception the exception to throw.
	 */
	public UnsupportedDecoder(IOException exception) {
		this.exception = exception;
	}

	@Override
	public String[] queryPropertyKeys() {
		return UnsupportedDecoder.PROPERTY_KEYS;
	}

	@Override
	public void queryProperties(Properties properties) {
		properties.setProperty(UnsupportedDecoder.PROPERTY_KEYS[0], "Unsupported compression method");
	}

	@Override
	public Decoder reset() {
		// There is no state to clear; returning this keeps reset usable in call chains.
		return this;
	}

	@Override
	public int decode(ByteBuffer buffer, ReadableByteChannel channel) throws IOException {
		throw this.exception;
	}

	@Override
	public void validateDecoded() throws IOException {
		throw this.exception;
	}

	@Override
	public long totalIn() {
		return 0;
	}

	@Override
	public long totalOut() {
		return 0;
	}

	private static final String[] PROPERTY_KEYS = { "format" };

}
