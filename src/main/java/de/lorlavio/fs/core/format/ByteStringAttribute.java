package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.transfer.ByteFlagFormatter;
import de.lorlavio.fs.core.transfer.ByteFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.ByteData;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Format structure attribute utilizing String values of bytes.
 */
public class ByteStringAttribute extends ValueStringAttribute {

	private ByteFormatter secondaryFormatter = null;
	private String[] flagSymbols = null;
	private Map<Byte, String> valueSymbols = null;

	/**
	 * Construct {@linkplain FormatStructAttribute}.
	 *
	 * @param name the attribute name.
	 * @param start the attribute start offset.
	 * @param length the attribute length.
	 * @param signed if the attribute value is signed.
	 * @param radix the attribute radix.
	 */
	public ByteStringAttribute(String name, int start, int length, boolean signed, int radix) {
		super(name, start, length, signed, radix);
	}

	/**
	 * Construct {@linkplain FormatStructAttribute}.
	 *
	 * @param name the attribute name.
	 * @param start the attribute start offset.
	 * @param length the attribute length.
	 * @param signed if the attribute value is signed.
	 * @param radix the attribute radix.
	 * @param charset the charset to use to decode the attribute value or {@code null} to use the default charset
	 * ({@linkplain Charset#defaultCharset()}).
	 */
	public ByteStringAttribute(String name, int start, int length, boolean signed, int radix, Charset charset) {
		super(name, start, length, signed, radix, charset);
	}

	@Override
	public boolean validate(ByteBuffer data) {
		// Valid only if the base checks pass and the text also parses as a byte with the
		// configured radix and signedness.
		return super.validate(data) && ByteData.parse(value(data), signed(), radix()) != null;
	}

	@Override
	public void toTextData(TextDataBuffer buffer, ByteBuffer data) {
		super.toTextData(buffer, data);

		// Null means the text did not parse; the raw text printed above is then followed by an
		// error.
		Byte byteObject = stringValue(data);

		if (byteObject != null) {
			byte byteValue = byteObject.byteValue();

			// A secondary formatter takes precedence over value symbols, and a value without a
			// symbol adds no comment.
			if (this.secondaryFormatter != null) {
				StringBuilder secondaryBuffer = new StringBuilder();

				secondaryBuffer.append(" // ");
				this.secondaryFormatter.formatByte(secondaryBuffer, byteValue, signed(), radix());
				buffer.appendComment(secondaryBuffer.toString());
			} else if (this.valueSymbols != null) {
				String symbol = this.valueSymbols.get(byteValue);

				if (symbol != null) {
					StringBuilder symbolBuffer = new StringBuilder();

					symbolBuffer.append(" // ").append(symbol);
					buffer.appendComment(symbolBuffer.toString());
				}
			}
			if (this.flagSymbols != null) {
				// Walks bits 0 to 7, and every set bit gets its own line with the bit value and,
				// if present, its symbol. For example, parsed value 5 yields lines for flag values
				// 1 and 4.
				byte flagIndex = 0;
				byte flagBit = 0x1;

				while (flagIndex < ByteData.BIT_COUNT) {
					// At bit 7 flagBit holds -128. Both operands are sign-extended to int, so the
					// test still matches exactly when the top bit is set.
					if ((byteValue & flagBit) == flagBit) {
						buffer.appendLine();

						StringBuilder flagBuffer = new StringBuilder();

						flagBuffer.append(' ');
						ByteData.print(flagBuffer, flagBit, signed(), radix());
						buffer.appendValue(flagBuffer.toString());

						// Bits beyond the length of the symbol array print their value without a
						// comment.
						String symbol = (flagIndex < this.flagSymbols.length ? this.flagSymbols[flagIndex] : null);

						if (symbol != null) {
							StringBuilder symbolBuffer = new StringBuilder();

							symbolBuffer.append(" // ");
							symbolBuffer.append(symbol);
							buffer.appendComment(symbolBuffer.toString());
						}
					}
					flagIndex++;
					flagBit <<= 1;
				}
			}
		} else {
			buffer.appendError(" invalid data");
		}
	}

	/**
	 * Get the value of a {@linkplain ByteStringAttribute} contained in the given byte buffer.
	 *
	 * @param data the byte buffer to retrieve the attribute value from.
	 * @return the decoded value or {@code null} if the source data contains no valid value.
	 * @see #start()
	 * @see #end()
	 * @see #charset()
	 * @see #signed()
	 * @see #radix()
	 */
	public Byte stringValue(ByteBuffer data) {
		// Null if the text does not parse as a byte.
		return ByteData.parse(value(data), signed(), radix());
	}

	/**
	 * Set a secondary value formatter to use while printing.
	 *
	 * @param secondaryFormatter the secondary formatter to use.
	 */
	public void setSecondaryFormatter(ByteFormatter secondaryFormatter) {
		this.secondaryFormatter = secondaryFormatter;
	}

	/**
	 * Set an array of flag symbols which are used while printing the attribute value.
	 *
	 * @param flagSymbols the flag symbols to use or {@code null} if none.
	 */
	public void setFlagSymbols(String[] flagSymbols) {
		// At most one symbol per bit of a byte.
		assert flagSymbols == null || flagSymbols.length <= ByteData.BIT_COUNT;

		this.flagSymbols = flagSymbols;
	}

	/**
	 * Set an value symbol map to use while printing the attribute value.
	 * <p>
	 * Assigning the attribute a value symbol map disables secondary formatting.
	 * </p>
	 *
	 * @param valueSymbols the value symbol map to use.
	 * @see #setSecondaryFormatter(ByteFormatter)
	 */
	public void setValueSymbols(Map<Byte, String> valueSymbols) {
		assert valueSymbols != null;

		this.valueSymbols = valueSymbols;
	}

	/**
	 * Validate that the given byte buffer contains the expected byte value.
	 *
	 * @param data the buffer to validate.
	 * @param expectedValue the expected value.
	 * @return {@code true} if valid, {@code false} otherwise.
	 * @see #start()
	 * @see #end()
	 * @see #charset()
	 * @see #signed()
	 * @see #radix()
	 */
	public boolean validate(ByteBuffer data, byte expectedValue) {
		Byte byteValue = stringValue(data);

		// Unparsable text makes this and the following checks fail before any comparison.
		return byteValue != null && ByteData.validate(byteValue.byteValue(), expectedValue);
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
	 * @see #charset()
	 * @see #signed()
	 * @see #radix()
	 */
	public boolean validate(ByteBuffer data, byte validMinimumValue, byte validMaximumValue) {
		Byte byteValue = stringValue(data);

		return byteValue != null && ByteData.validate(byteValue.byteValue(), validMinimumValue, validMaximumValue, signed());
	}

	/**
	 * Validate that the given byte buffer contains a byte with the in the flag formatters allowed bits only.
	 *
	 * @param data the buffer to validate.
	 * @param validFlagFormatters the valid flag formatters to use.
	 * @return {@code true} if valid, {@code false} otherwise.
	 * @see #start()
	 * @see #end()
	 * @see #charset()
	 * @see #signed()
	 * @see #radix()
	 */
	public boolean validate(ByteBuffer data, ByteFlagFormatter[] validFlagFormatters) {
		Byte byteValue = stringValue(data);

		return byteValue != null && ByteData.validate(byteValue.byteValue(), validFlagFormatters);
	}

	/**
	 * Validate that the given byte buffer contains a string with in the given value symbols.
	 *
	 * @param data the buffer to validate.
	 * @param validValueSymbols the valid value symbol map.
	 * @return {@code true} if valid, {@code false} otherwise.
	 * @see #start()
	 * @see #end()
	 * @see #charset()
	 * @see #signed()
	 * @see #radix()
	 */
	public boolean validate(ByteBuffer data, Map<Byte, String> validValueSymbols) {
		Byte byteValue = stringValue(data);

		return byteValue != null && ByteData.validate(byteValue.byteValue(), validValueSymbols);
	}

}
