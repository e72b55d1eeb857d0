package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.transfer.ShortFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.ShortData;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Base class for formatted short string attributes.
 */
public class ShortStringAttribute extends ValueStringAttribute {

	private ShortFormatter secondaryFormatter = null;
	private String[] flagSymbols = null;
	private Map<Short, String> valueSymbols = null;

	/**
	 * Constructs a new {@linkplain ShortStringAttribute}.
	 * <p>
	 * The attribute uses the default byte character set.
	 *
	 * @param name the attribute's name.
	 * @param start the attribute's start offset.
	 * @param size the attribute's size.
	 * @param signed whether the attribute data is signed or not.
	 * @param radix the used radix for number formatting.
	 */
	public ShortStringAttribute(String name, int start, int size, boolean signed, int radix) {
		super(name, start, size, signed, radix);
	}

	/**
	 * Constructs a new {@linkplain ShortStringAttribute}.
	 *
	 * @param name the attribute's name.
	 * @param start the attribute's start offset.
	 * @param size the attribute's size.
	 * @param signed whether the attribute data is signed or not.
	 * @param radix the used radix for number formatting.
	 * @param charset the character set used to represent the contained value as string.
	 */
	public ShortStringAttribute(String name, int start, int size, boolean signed, int radix, Charset charset) {
		super(name, start, size, signed, radix, charset);
	}

	@SuppressWarnings("null")
	@Override
	public boolean validate(ByteBuffer data) {
		// Valid only if the base checks pass and the decoded text parses as a short under this
		// attribute's signedness and radix.
		return super.validate(data) && ShortData.parse(value(data), signed(), radix()) != null;
	}

	@SuppressWarnings("null")
	@Override
	public void toTextData(TextDataBuffer buffer, ByteBuffer data) {
		super.toTextData(buffer, data);

		// Null means the text did not parse. In that case only the error is appended.
		Short value = stringValue(data);

		if (value != null) {
			short shortValue = value.shortValue();

			// The secondary formatter takes precedence over the value symbols, so at most one of
			// the two comments is appended.
			if (this.secondaryFormatter != null) {
				StringBuilder comment = new StringBuilder();

				comment.append(" // ");
				this.secondaryFormatter.formatShort(comment, shortValue, signed(), radix());
				buffer.appendComment(comment.toString());
			}
			else if (this.valueSymbols != null) {
				// The lookup uses the boxed Short, so the map keys must be Short values, not
				// Integer.
				String symbol = this.valueSymbols.get(value);

				if (symbol != null) {
					StringBuilder comment = new StringBuilder();

					comment.append(" // ").append(symbol);
					buffer.appendComment(comment.toString());
				}
			}
			// Flag output is independent of the comment above. It adds one extra line for each set
			// bit.
			if (this.flagSymbols != null) {
				short flag = 1;

				// The flag runs 1, 2, 4 … up to bit 15, where the short becomes -32768. The
				// sign-extended AND still equals the flag for negative values, so the top bit is
				// reported as well.
				for (int flagBit = 0; flagBit < Short.SIZE; ++flagBit, flag <<= 1) {
					if ((shortValue & flag) == flag) {
						buffer.appendLine();

						StringBuilder comment = new StringBuilder();

						comment.append(' ');
						ShortData.print(comment, flag, signed(), radix());
						buffer.appendValue(comment.toString());

						// A bit beyond the symbol array, or with a null entry, is printed as a
						// value without a symbol.
						String symbol = (flagBit < this.flagSymbols.length ? this.flagSymbols[flagBit] : null);

						if (symbol != null) {
							comment = new StringBuilder();

							comment.append(" // ").append(symbol);
							buffer.appendComment(comment.toString());
						}
					}
				}
			}
		} else {
			buffer.appendError(" invalid data");
		}
	}

	/**
	 * Get the contained string presentation as {@linkplain Short} value.
	 *
	 * @param data the source data buffer.
	 * @return the value's string presentation as {@linkplain Short} value.
	 */
	public Short stringValue(ByteBuffer data) {
		return ShortData.parse(value(data), signed(), radix());
	}

	/**
	 * Set the secondary formatter used to add a formatted representation in addition to the value or flags symbols.
	 * <p>
	 * If no secondary formatter is set and a valid symbol table for the value symbols has been set before that one is
	 * used to format the output. If no value symbols are present the value is printed without any additional
	 * representation.
	 *
	 * @param secondaryFormatter the formatter to use.
	 * @see #setValueSymbols(Map)
	 */
	public void setSecondaryFormatter(ShortFormatter secondaryFormatter) {
		this.secondaryFormatter = secondaryFormatter;
	}

	/**
	 * Set the flag symbols associated with the different bits of the contained value.
	 * <p>
	 * The resulting symbol array must not exceed 16 elements. Each element defines the symbol associated with the
	 * corresponding bit index. {@code null} elements are skipped.
	 *
	 * @param flagSymbols the flags defined by the attribute's value.
	 * @see #setSecondaryFormatter(ShortFormatter)
	 */
	public void setFlagSymbols(String[] flagSymbols) {
		// At most one symbol per bit, which is 16 for a short.
		assert (flagSymbols == null || flagSymbols.length <= Short.SIZE);

		this.flagSymbols = flagSymbols;
	}

	/**
	 * Set the value symbols associated with the contained values.
	 *
	 * @param valueSymbols the value symbol map.
	 * @see #setSecondaryFormatter(ShortFormatter)
	 */
	public void setValueSymbols(Map<Short, String> valueSymbols) {
		assert (valueSymbols != null);

		this.valueSymbols = valueSymbols;
	}

	/**
	 * Validates the contained value against a set of flags all of them must be set.
	 *
	 * @param data the data to validate.
	 * @param mask the required flags.
	 * @return {@code true} if the value contains all requested flags.
	 */
	public boolean validate(ByteBuffer data, short mask) {
		Short value = stringValue(data);

		return value != null && ShortData.validate(value.shortValue(), mask);
	}

	/**
	 * Validates the contained value against a range.
	 *
	 * @param data the data to validate.
	 * @param min the range's lower bound .
	 * @param max the range's upper bound.
	 * @return {@code true} if the value is inside the specified range.
	 */
	public boolean validate(ByteBuffer data, short min, short max) {
		Short value = stringValue(data);

		return value != null && ShortData.validate(value.shortValue(), min, max, signed());
	}

	/**
	 * Validates the contained value against a list of flag symbols. The value has to be only a combination of the
	 * defined symbols.
	 *
	 * @param data the data to validate.
	 * @param symbols the allowed symbols.
	 * @return {@code true} if the value is a combination of the allowed symbols.
	 */
	public boolean validate(ByteBuffer data, String[] symbols) {
		Short value = stringValue(data);

		return value != null && ShortData.validate(value.shortValue(), symbols);
	}

	/**
	 * Validates the contained value against a set of explicit values.
	 *
	 * @param data the data to validate.
	 * @param values the allowed values.
	 * @return {@code true} if the value is contained in the allowed set.
	 */
	public boolean validate(ByteBuffer data, Map<Short, String> values) {
		Short value = stringValue(data);

		return value != null && ShortData.validate(value.shortValue(), values);
	}

}
