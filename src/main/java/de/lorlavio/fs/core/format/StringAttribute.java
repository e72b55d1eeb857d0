package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.fs.core.util.CharTextData;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Base class for simple character based attributes.
 */
public class StringAttribute extends FormatStructAttribute {

	private final Charset charset;

	/**
	 * Constructs a new {@linkplain StringAttribute}.
	 * <p>
	 * The attribute uses the default byte character set.
	 *
	 * @param name the attribute's name.
	 * @param start the attribute's start offset.
	 * @param size the attribute's size.
	 */
	public StringAttribute(String name, int start, int size) {
		this(name, start, size, CharData.BYTE_CHARSET);
	}

	/**
	 * Constructs a new {@linkplain StringAttribute}.
	 *
	 * @param name the attribute's name.
	 * @param start the attribute's start offset.
	 * @param size the attribute's size.
	 * @param charset the character set used to represent the contained value as string.
	 */
	public StringAttribute(String name, int start, int size, Charset charset) {
		// The second argument is the end offset start + size, and value() reads it back through
		// end().
		super(name, start, start + size);
		assert charset != null;
		this.charset = charset;
	}

	@Override
	public void toTextData(TextDataBuffer buffer, ByteBuffer data) {
		buffer.appendSymbol(name());
		buffer.appendOperator(" = ");
		CharTextData.printValues(buffer, value(data));
	}

	/**
	 * Get the contained string presentation.
	 *
	 * @param data the source data buffer.
	 * @return the contained value.
	 */
	public CharBuffer value(ByteBuffer data) {
		assert data != null;

		// The duplicate lets the caller's position and limit stay untouched.
		ByteBuffer valueData = data.duplicate();

		// Both bounds are relative to the buffer's current position. The limit is set first so the
		// new position never lies beyond the old limit. The buffer must hold end() bytes past its
		// position, or limit() throws.
		valueData.limit(valueData.position() + end());
		valueData.position(valueData.position() + start());

		return this.charset.decode(valueData);
	}

}
