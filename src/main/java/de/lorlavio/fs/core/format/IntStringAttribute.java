package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.transfer.IntFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.IntData;

import java.nio.ByteBuffer;

/**
 * Base class for formatted int string attributes.
 */
public class IntStringAttribute extends ValueStringAttribute {

	private IntFormatter secondaryFormatter = null;

	/**
	 * Constructs a new {@linkplain IntStringAttribute}.
	 * <p>
	 * The attribute uses the default byte character set.
	 *
	 * @param name the attribute's name.
	 * @param start the attribute's start offset.
	 * @param size the attribute's size.
	 * @param signed whether the attribute data is signed or not.
	 * @param radix the used radix for number formatting.
	 */
	public IntStringAttribute(String name, int start, int size, boolean signed, int radix) {
		super(name, start, size, signed, radix);
	}

	@Override
	public boolean validate(ByteBuffer data) {
		// Valid only if the base checks pass and the decoded text parses as an int under this
		// attribute's signedness and radix.
		return super.validate(data) && IntData.parse(value(data), signed(), radix()) != null;
	}

	@Override
	public void toTextData(TextDataBuffer buffer, ByteBuffer data) {
		super.toTextData(buffer, data);

		// Null means the text did not parse. In that case only the error is appended.
		Integer value = stringValue(data);

		if (value != null) {
			if (this.secondaryFormatter != null) {
				StringBuilder comment = new StringBuilder();

				comment.append(" // ");
				this.secondaryFormatter.formatInt(comment, value.intValue(), signed(), radix());
				buffer.appendComment(comment.toString());
			}
		} else {
			buffer.appendError(" invalid data");
		}
	}

	/**
	 * Get the contained string presentation as {@linkplain Integer} value.
	 *
	 * @param data the source data buffer.
	 * @return the value's string presentation as {@linkplain Integer} value or {@code null} if it cannot be parsed.
	 */
	public Integer stringValue(ByteBuffer data) {
		return IntData.parse(value(data), signed(), radix());
	}

	/**
	 * Set the secondary formatter used to add a formatted representation in addition to the value.
	 *
	 * @param secondaryFormatter the formatter to use.
	 */
	public void setSecondaryFormatter(IntFormatter secondaryFormatter) {
		this.secondaryFormatter = secondaryFormatter;
	}

}
