package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.transfer.IntFlagFormatter;
import de.lorlavio.fs.core.transfer.IntFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.IntData;
import de.lorlavio.fs.core.util.IntTextData;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Format structure attribute utilizing int values.
 */
public class IntAttribute extends ValueAttribute {

	private IntFormatter secondaryFormatter = null;
	private IntFlagFormatter[] flagFormatters = null;
	private Map<Integer, String> valueSymbols = null;

	/**
	 * Construct {@linkplain FormatStructAttribute}.
	 *
	 * @param name the attribute name.
	 * @param start the attribute start offset.
	 * @param count the number of values.
	 * @param signed if the attribute value is signed.
	 * @param radix the attribute radix.
	 */
	public IntAttribute(String name, int start, int count, boolean signed, int radix) {
		// The count is in values, so end is start plus count times the value size. For example,
		// start 8 and count 3 give end 20.
		super(name, start, start + (Integer.SIZE / Byte.SIZE) * count, signed, radix);
	}

	@Override
	public void toTextData(TextDataBuffer buffer, ByteBuffer data) {
		buffer.appendSymbol(name());
		buffer.appendOperator(" = ");

		// This is the number of values covered by the attribute.
		int dataSize = (end() - start()) / (Integer.SIZE / Byte.SIZE);

		// Secondary formatting, value symbols and flags apply only to a single-value attribute;
		// longer ones print every value plainly.
		if (dataSize == 1) {
			int value = value(data);

			IntTextData.printValue(buffer, value, signed(), radix());
			// A secondary formatter takes precedence over value symbols, and flag formatters are
			// printed in addition to either.
			if (this.secondaryFormatter != null) {
				IntTextData.printValue(buffer, value, signed(), radix(), this.secondaryFormatter);
			} else if (this.valueSymbols != null) {
				IntTextData.printValue(buffer, value, this.valueSymbols);
			}
			if (this.flagFormatters != null) {
				IntTextData.printValue(buffer, value, this.flagFormatters);
			}
		} else {
			IntTextData.printValues(buffer, data, data.position() + start(), data.position() + end(), signed(),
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
	public int value(ByteBuffer data) {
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
	public int value(ByteBuffer data, int index) {
		assert data != null;
		assert start() + (Integer.SIZE / Byte.SIZE) * index < end();

		// Offsets are relative to the buffer's current position, and an absolute get leaves that
		// position unchanged. For example, position 10, start 4 and index 2 read from byte 22. Only
		// the assertion bounds the index by end().
		return data.getInt(data.position() + start() + (Integer.SIZE / Byte.SIZE) * index);
	}

	/**
	 * Set a secondary value formatter to use while printing.
	 *
	 * @param secondaryFormatter the secondary formatter to use.
	 */
	public void setSecondaryFormatter(IntFormatter secondaryFormatter) {
		this.secondaryFormatter = secondaryFormatter;
	}

	/**
	 * Set an array of flag formatters which are used while printing the attribute value.
	 *
	 * @param flagFormatters the flag formatters to use or {@code null} if none.
	 */
	public void setFlagFormatters(IntFlagFormatter[] flagFormatters) {
		this.flagFormatters = flagFormatters;
	}

	/**
	 * Set an value symbol map to use while printing the attribute value.
	 * <p>
	 * Assigning the attribute a value symbol map disables secondary formatting.
	 * </p>
	 *
	 * @param valueSymbols the value symbol map to use.
	 * @see #setSecondaryFormatter(IntFormatter)
	 */
	public void setValueSymbols(Map<Integer, String> valueSymbols) {
		assert valueSymbols != null;

		this.valueSymbols = valueSymbols;
	}

	/**
	 * Validate that the given byte buffer contains the expected int value.
	 *
	 * @param data the buffer to validate.
	 * @param expectedValue the expected value.
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validate(ByteBuffer data, int expectedValue) {
		return IntData.validate(value(data), expectedValue);
	}

	/**
	 * Validate that the given byte buffer contains a number of expected int values.
	 *
	 * @param data the buffer to validate.
	 * @param expectedValues the expected values.
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validate(ByteBuffer data, int[] expectedValues) {
		assert expectedValues != null;

		int dataSize = (end() - start()) / (Integer.SIZE / Byte.SIZE);
		// A length mismatch fails without comparing any value; otherwise the loop stops at the
		// first differing value.
		boolean valid = expectedValues.length == dataSize;
		int index = 0;

		while (valid && index < dataSize) {
			valid = IntData.validate(value(data, index), expectedValues[index]);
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
	public boolean validate(ByteBuffer data, int validMinimumValue, int validMaximumValue) {
		// This and the other single-value checks read only the first value, whatever the
		// attribute length.
		return IntData.validate(value(data), validMinimumValue, validMaximumValue, signed());
	}

}
