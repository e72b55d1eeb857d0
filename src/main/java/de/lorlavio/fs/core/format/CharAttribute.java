package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.transfer.CharFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.fs.core.util.CharTextData;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Format structure attribute utilizing chars.
 */
public class CharAttribute extends FormatStructAttribute {

	private final Charset charset;
	private CharFormatter secondaryFormatter = null;
	private Map<Character, String> valueSymbols = null;

	/**
	 * Construct {@linkplain CharAttribute}.
	 *
	 * @param name the attribute name.
	 * @param start the attribute start offset.
	 */
	public CharAttribute(String name, int start) {
		// The default is a single byte decoded with CharData.BYTE_CHARSET.
		this(name, start, (Byte.SIZE / Byte.SIZE), CharData.BYTE_CHARSET);
	}

	/**
	 * Construct {@linkplain CharAttribute}.
	 *
	 * @param name the attribute name.
	 * @param start the attribute start offset.
	 * @param length the attribute length.
	 * @param charset the charset to use to decode the attribute value.
	 */
	public CharAttribute(String name, int start, int length, Charset charset) {
		// Unlike ByteAttribute, length here is already the byte count.
		super(name, start, start + length);
		assert charset != null;

		this.charset = charset;
	}

	@Override
	public void toTextData(TextDataBuffer buffer, ByteBuffer data) {
		buffer.appendSymbol(name());
		buffer.appendOperator(" = ");

		char value = value(data);

		CharTextData.printValue(buffer, value);
		// A secondary formatter takes precedence over value symbols.
		if (this.secondaryFormatter != null) {
			CharTextData.printValue(buffer, value, this.secondaryFormatter);
		} else if (this.valueSymbols != null) {
			CharTextData.printValue(buffer, value, this.valueSymbols);
		}
	}

	/**
	 * Get the attribute data value from the given input buffer.
	 *
	 * @param data the input buffer to get the value from. The buffers current position will <b>not</b> be changed by
	 * this operation.
	 * @return the value extracted from source data.
	 * @see FormatStructAttribute#start()
	 * @see FormatStructAttribute#end()
	 */
	public char value(ByteBuffer data) {
		assert data != null;

		// A duplicate shares the content but has its own position and limit, so the caller's
		// buffer is left unchanged.
		ByteBuffer byteView = data.duplicate();

		// The limit is set before the position because position() rejects values beyond the
		// current limit. For example, position 10, start 2 and end 4 decode bytes 12 and 13.
		byteView.limit(byteView.position() + end());
		byteView.position(byteView.position() + start());

		// Charset.decode replaces malformed or unmappable input with a replacement character
		// instead of throwing.
		CharBuffer charView = this.charset.decode(byteView);

		// Only the first decoded char is used; a range that decodes to no chars makes charAt(0)
		// throw IndexOutOfBoundsException.
		return charView.charAt(0);
	}

	/**
	 * Set a secondary value formatter to use while printing.
	 *
	 * @param secondaryFormatter the secondary formatter to use.
	 */
	public void setSecondaryFormatter(CharFormatter secondaryFormatter) {
		this.secondaryFormatter = secondaryFormatter;
	}

	/**
	 * Set an value symbol map to use while printing the attribute value.
	 * <p>
	 * Assigning the attribute a value symbol map disables secondary formatting.
	 * </p>
	 *
	 * @param valueSymbols the value symbol map to use.
	 * @see #setSecondaryFormatter(CharFormatter)
	 */
	public void setValueSymbols(Map<Character, String> valueSymbols) {
		assert valueSymbols != null;

		this.valueSymbols = valueSymbols;
	}

	/**
	 * Validate that the given byte buffer contains the expected character value.
	 *
	 * @param data the buffer to validate.
	 * @param expectedValue the expected value.
	 * @return {@code true} if valid, {@code false} otherwise.
	 * @see #start()
	 * @see #end()
	 */
	public boolean validate(ByteBuffer data, char expectedValue) {
		return CharData.validate(value(data), expectedValue);
	}

	/**
	 * Validate that the given byte buffer contains a value in the given range.
	 *
	 * @param data the buffer to validate.
	 * @param validMinimumValue the minimum allowed value.
	 * @param validMaximumValue the maximum allowed value.
	 * @return {@code true} if valid, {@code false} otherwise.
	 * @see #start()
	 * @see #end()
	 */
	public boolean validate(ByteBuffer data, char validMinimumValue, char validMaximumValue) {
		return CharData.validate(value(data), validMinimumValue, validMaximumValue);
	}

	/**
	 * Validate that the given byte buffer contains a character in the given value symbols.
	 *
	 * @param data the buffer to validate.
	 * @param validValueSymbols the valid value symbol map.
	 * @return {@code true} if valid, {@code false} otherwise.
	 * @see #start()
	 * @see #end()
	 */
	public boolean validate(ByteBuffer data, Map<Character, String> validValueSymbols) {
		return CharData.validate(value(data), validValueSymbols);
	}

}
