package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.transfer.ShortFlagFormatter;
import de.lorlavio.fs.core.transfer.ShortFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.ShortData;
import de.lorlavio.fs.core.util.ShortTextData;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Format structure attribute utilizing short values.
 */
public class ShortAttribute extends ValueAttribute {

	private ShortFormatter secondaryFormatter = null;
	private ShortFlagFormatter[] flagFormatters = null;
	private Map<Short, String> valueSymbols = null;

	/**
	 * Construct {@linkplain FormatStructAttribute}.
	 *
	 * @param name the attribute name.
	 * @param start the attribute start offset.
	 * @param count the number of values.
	 * @param signed if the attribute value is signed.
	 * @param radix the attribute radix.
	 */
	public ShortAttribute(String name, int start, int count, boolean signed, int radix) {
		// The count is in values, so end is start plus count times the value size. For example,
		// start 8 and count 3 give end 14.
		super(name, start, start + (Short.SIZE / Byte.SIZE) * count, signed, radix);
	}

	@Override
	public void toTextData(TextDataBuffer buffer, ByteBuffer data) {
		buffer.appendSymbol(name());
		buffer.appendOperator(" = ");

		// This is the number of values covered by the attribute.
		int dataSize = (end() - start()) / (Short.SIZE / Byte.SIZE);

		// Secondary formatting, value symbols and flags apply only to a single-value attribute;
		// longer ones print every value plainly.
		if (dataSize == 1) {
			short value = value(data);

			ShortTextData.printValue(buffer, value, signed(), radix());
			// A secondary formatter takes precedence over value symbols, and flag formatters are
			// printed in addition to either.
			if (this.secondaryFormatter != null) {
				ShortTextData.printValue(buffer, value, signed(), radix(), this.secondaryFormatter);
			} else if (this.valueSymbols != null) {
				ShortTextData.printValue(buffer, value, this.valueSymbols);
			}
			if (this.flagFormatters != null) {
				ShortTextData.printValue(buffer, value, this.flagFormatters);
			}
		} else {
			ShortTextData.printValues(buffer, data, data.position() + start(), data.position() + end(), signed(),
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
	public short value(ByteBuffer data) {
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
	public short value(ByteBuffer data, int index) {
		assert data != null;
		assert start() + (Short.SIZE / Byte.SIZE) * index < end();

		// Offsets are relative to the buffer's current position, and an absolute get leaves that
		// position unchanged. For example, position 10, start 4 and index 2 read from byte 18. Only
		// the assertion bounds the index by end().
		return data.getShort(data.position() + start() + (Short.SIZE / Byte.SIZE) * index);
	}

	/**
	 * Set a secondary value formatter to use while printing.
	 *
	 * @param secondaryFormatter the secondary formatter to use.
	 */
	public void setSecondaryFormatter(ShortFormatter secondaryFormatter) {
		this.secondaryFormatter = secondaryFormatter;
	}

	/**
	 * Set an array of flag formatters which are used while printing the attribute value.
	 *
	 * @param flagFormatters the flag formatters to use or {@code null} if none.
	 */
	public void setFlagFormatters(ShortFlagFormatter[] flagFormatters) {
		this.flagFormatters = flagFormatters;
	}

	/**
	 * Set an value symbol map to use while printing the attribute value.
	 * <p>
	 * Assigning the attribute a value symbol map disables secondary formatting.
	 * </p>
	 *
	 * @param valueSymbols the value symbol map to use.
	 * @see #setSecondaryFormatter(ShortFormatter)
	 */
	public void setValueSymbols(Map<Short, String> valueSymbols) {
		assert valueSymbols != null;

		this.valueSymbols = valueSymbols;
	}

	/**
	 * Validate that the given byte buffer contains the expected short value.
	 *
	 * @param data the buffer to validate.
	 * @param expectedValue the expected value.
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validate(ByteBuffer data, short expectedValue) {
		return ShortData.validate(value(data), expectedValue);
	}

	/**
	 * Validate that the given byte buffer contains a value in the given range.
	 *
	 * @param data the buffer to validate.
	 * @param validMinimumValue the minimum allowed value.
	 * @param validMaximumValue the maximum allowed value.
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validate(ByteBuffer data, short validMinimumValue, short validMaximumValue) {
		// This and the other single-value checks read only the first value, whatever the
		// attribute length.
		return ShortData.validate(value(data), validMinimumValue, validMaximumValue, signed());
	}

	/**
	 * Validate that the given byte buffer contains a short in the given value symbols.
	 *
	 * @param data the buffer to validate.
	 * @param validValueSymbols the valid value symbol map.
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validate(ByteBuffer data, Map<Short, String> validValueSymbols) {
		return ShortData.validate(value(data), validValueSymbols);
	}

}
