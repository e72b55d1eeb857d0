package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.transfer.LongFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.LongTextData;

import java.nio.ByteBuffer;

/**
 * Format structure attribute utilizing long values.
 */
public class LongAttribute extends ValueAttribute {

	private LongFormatter secondaryFormatter = null;

	/**
	 * Construct {@linkplain FormatStructAttribute}.
	 *
	 * @param name the attribute name.
	 * @param start the attribute start offset.
	 * @param count the number of values.
	 * @param signed if the attribute value is signed.
	 * @param radix the attribute radix.
	 */
	public LongAttribute(String name, int start, int count, boolean signed, int radix) {
		// The count is in values, so end is start plus count times the value size. For example,
		// start 8 and count 3 give end 32.
		super(name, start, start + (Long.SIZE / Byte.SIZE) * count, signed, radix);
	}

	@Override
	public void toTextData(TextDataBuffer buffer, ByteBuffer data) {
		buffer.appendSymbol(name());
		buffer.appendOperator(" = ");

		// This is the number of values covered by the attribute.
		int dataSize = (end() - start()) / (Long.SIZE / Byte.SIZE);

		// Secondary formatting applies only to a single-value attribute; longer ones print every
		// value plainly.
		if (dataSize == 1) {
			long value = value(data);

			LongTextData.printValue(buffer, value, signed(), radix());
			if (this.secondaryFormatter != null) {
				LongTextData.printValue(buffer, value, signed(), radix(), this.secondaryFormatter);
			}
		} else {
			LongTextData.printValues(buffer, data, data.position() + start(), data.position() + end(), signed(),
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
	public long value(ByteBuffer data) {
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
	public long value(ByteBuffer data, int index) {
		assert data != null;
		assert start() + (Long.SIZE / Byte.SIZE) * index < end();

		// Offsets are relative to the buffer's current position, and an absolute get leaves that
		// position unchanged. For example, position 10, start 4 and index 2 read from byte 30. Only
		// the assertion bounds the index by end().
		return data.getLong(data.position() + start() + (Long.SIZE / Byte.SIZE) * index);
	}

	/**
	 * Set a secondary value formatter to use while printing.
	 *
	 * @param secondaryFormatter the secondary formatter to use.
	 */
	public void setSecondaryFormatter(LongFormatter secondaryFormatter) {
		this.secondaryFormatter = secondaryFormatter;
	}

}
