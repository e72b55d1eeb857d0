package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.transfer.ByteFlagFormatter;
import de.lorlavio.fs.core.transfer.ByteFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.ByteData;
import de.lorlavio.fs.core.util.ByteTextData;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Format structure attribute utilizing raw byte data.
 */
public class ByteAttribute extends ValueAttribute {

	private ByteFormatter secondaryFormatter = null;
	private ByteFlagFormatter[] flagFormatters = null;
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
	public ByteAttribute(String name, int start, int length, boolean signed, int radix) {
		// Byte.SIZE / Byte.SIZE is 1, so end is start plus length in bytes. For example, start 4
		// and length 3 give end 7.
		super(name, start, start + (Byte.SIZE / Byte.SIZE) * length, signed, radix);
	}

	@Override
	public void toTextData(TextDataBuffer buffer, ByteBuffer data) {
		buffer.appendSymbol(name());
		buffer.appendOperator(" = ");

		// This is the number of bytes covered by the attribute.
		int dataSize = (end() - start()) / (Byte.SIZE / Byte.SIZE);

		// Secondary formatting, value symbols and flags apply only to a single-byte attribute;
		// longer ones print every byte plainly.
		if (dataSize == 1) {
			byte value = value(data);

			ByteTextData.printValue(buffer, value, signed(), radix());
			// A secondary formatter takes precedence over value symbols, and flag formatters are
			// printed in addition to either.
			if (this.secondaryFormatter != null) {
				ByteTextData.printValue(buffer, value, signed(), radix(), this.secondaryFormatter);
			} else if (this.valueSymbols != null) {
				ByteTextData.printValue(buffer, value, this.valueSymbols);
			}
			if (this.flagFormatters != null) {
				ByteTextData.printValue(buffer, value, this.flagFormatters);
			}
		} else {
			ByteTextData.printValues(buffer, data, data.position() + start(), data.position() + end(), signed(),
					radix());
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
	public byte value(ByteBuffer data) {
		return value(data, 0);
	}

	/**
	 * Get a specific attribute data value from the given input buffer.
	 *
	 * @param data the input buffer to get the value from. The buffers current position will <b>not</b> be changed by
	 * this operation.
	 * @param index the value index to get.
	 * @return the value extracted from source data.
	 * @see FormatStructAttribute#start()
	 * @see FormatStructAttribute#end()
	 */
	public byte value(ByteBuffer data, int index) {
		assert data != null;
		assert start() + (Byte.SIZE / Byte.SIZE) * index < end();

		// Offsets are relative to the buffer's current position, and an absolute get leaves that
		// position unchanged. For example, position 10, start 4 and index 2 read byte 16. Only the
		// assertion bounds the index by end().
		return data.get(data.position() + start() + (Byte.SIZE / Byte.SIZE) * index);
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
	 * Set an array of flag formatters which are used while printing the attribute value.
	 *
	 * @param flagFormatters the flag formatters to use or {@code null} if none.
	 */
	public void setFlagFormatters(ByteFlagFormatter[] flagFormatters) {
		this.flagFormatters = flagFormatters;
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
	 */
	public boolean validate(ByteBuffer data, byte expectedValue) {
		return ByteData.validate(value(data), expectedValue);
	}

	/**
	 * Validate that the given byte buffer contains a number of expected byte values.
	 *
	 * @param data the buffer to validate.
	 * @param expectedValues the expected values.
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validate(ByteBuffer data, byte[] expectedValues) {
		assert expectedValues != null;

		int dataSize = (end() - start()) / (Byte.SIZE / Byte.SIZE);
		// A length mismatch fails without comparing any byte; otherwise the loop stops at the
		// first differing byte.
		boolean valid = expectedValues.length == dataSize;
		int index = 0;

		while (valid && index < dataSize) {
			valid = ByteData.validate(value(data, index), expectedValues[index]);
			index++;
		}
		return valid;
	}

	/**
	 * Validate that the given byte buffer contains a value in the given range.
	 *
	 * @param data the buffer to validate.
	 * @param validMinimumValue the minimum allowed value.
	 * @param validMaximumValue the maximum allowed value.
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validate(ByteBuffer data, byte validMinimumValue, byte validMaximumValue) {
		// This and the other single-value checks read only the first byte, whatever the attribute
		// length.
		return ByteData.validate(value(data), validMinimumValue, validMaximumValue, signed());
	}

	/**
	 * Validate that the given byte buffer contains a byte with the in the flag formatters allowed bits only.
	 *
	 * @param data the buffer to validate.
	 * @param validFlagFormatters the valid flag formatters to use.
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validate(ByteBuffer data, ByteFlagFormatter[] validFlagFormatters) {
		return ByteData.validate(value(data), validFlagFormatters);
	}

	/**
	 * Validate that the given byte buffer contains a byte in the given value symbols.
	 *
	 * @param data the buffer to validate.
	 * @param validValueSymbols the valid value symbol map.
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validate(ByteBuffer data, Map<Byte, String> validValueSymbols) {
		return ByteData.validate(value(data), validValueSymbols);
	}

}
