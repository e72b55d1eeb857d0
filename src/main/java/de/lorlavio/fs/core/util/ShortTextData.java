package de.lorlavio.fs.core.util;

import de.lorlavio.fs.core.transfer.ShortFlagFormatter;
import de.lorlavio.fs.core.transfer.ShortFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Utility class for text data output of short values.
 */
public final class ShortTextData {

	/**
	 * Print an short value.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param signed whether to print a signed value.
	 * @param radix the print radix.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, short value, boolean signed, int radix) {
		return target.appendValue(ShortData.print(value, signed, radix));
	}

	/**
	 * Print an short value using a given {@linkplain ShortFormatter}.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param signed whether to print a signed value.
	 * @param radix the print radix.
	 * @param formatter the {@linkplain ShortFormatter} to use.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, short value, boolean signed, int radix,
			ShortFormatter formatter) {

		StringBuilder comment = new StringBuilder();

		comment.append(" // ");
		formatter.formatShort(comment, value, signed, radix);
		return target.appendComment(comment.toString());
	}

	/**
	 * Print an short value using a given mapping table.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param names the value mapping table.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, short value, Map<Short, String> names) {

		// The lookup autoboxes the key to Short; a value that is not mapped appends nothing.
		String name = names.get(value);
		StringBuilder comment = new StringBuilder();

		if (name != null) {
			comment.append(" // ").append(name);
			target.appendComment(comment.toString());
		}
		return target;
	}

	/**
	 * Print an 16 bit short value with a given set of known flags.
	 * <p>
	 * This method will print the flag masks of a given set of {@linkplain ShortFlagFormatter} instances. Additional
	 * comments will then be added based on their formatting rules.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param formatters the {@linkplain ShortFlagFormatter} rules to use
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, short value, ShortFlagFormatter[] formatters) {

		// This collects the union of all formatter masks. The compound |= narrows the result back
		// to short implicitly.
		short completeMask = 0;

		for (ShortFlagFormatter formatter : formatters) {
			short formatterMask = formatter.mask();
			short maskedFlags = (short) ((value & formatterMask) & 0xffff);

			completeMask |= formatterMask;
			target.appendLine();

			StringBuilder binaryMask = new StringBuilder();
			int bitIndex = 15;
			// bit starts at 1 << 15, the top bit of a short, held in an int so that the unsigned
			// shift below walks bits 15 down to 0.
			int bit = 1 << bitIndex;
			short maskedFlagsB = 0;

			binaryMask.append(' ');
			while (bitIndex >= 0) {
				// Short operands sign-extend when widened to int; & 0xffff keeps only their 16
				// bits for the test.
				if (((formatterMask & 0xffff) & bit) != 0) {
					// Bits under the mask are packed into the low end of maskedFlagsB. For
					// example, mask 0x0030 with value 0x0020 passes 2 to formatFlag.
					maskedFlagsB <<= 1;
					if (((maskedFlags & 0xffff) & bit) != 0) {
						maskedFlagsB |= 1;
						binaryMask.append('1');
					} else {
						binaryMask.append('0');
					}
				} else {
					binaryMask.append('.');
				}
				bitIndex--;
				bit >>>= 1;
			}
			target.appendValue(binaryMask.toString());
			binaryMask = new StringBuilder();
			binaryMask.append(" // ");
			formatter.formatFlag(binaryMask, maskedFlagsB);
			target.appendComment(binaryMask.toString());
		}

		// The ~ operator works on the widened int and also sets the upper 16 bits; masking and
		// narrowing keep only the short's own bits.
		short unknownMask = (short) (~completeMask & 0xffff);

		// The unknown line appears only when the value has bits outside every formatter mask. With
		// an empty formatter array, any nonzero value shows all 16 bits.
		if ((unknownMask & value) != 0) {
			target.appendLine();

			StringBuilder binaryUnknown = new StringBuilder();
			int bitIndex = 15;
			int bit = 1 << bitIndex;

			binaryUnknown.append(' ');
			while (bitIndex >= 0) {
				if (((unknownMask & 0xffff) & bit) != 0) {
					binaryUnknown.append(((value & 0xffff) & bit) != 0 ? '1' : '0');
				} else {
					binaryUnknown.append('.');
				}
				bitIndex--;
				bit >>>= 1;
			}
			target.appendValue(binaryUnknown.toString());
			target.appendComment(" // ?");
		}
		return target;
	}

	/**
	 * Print a series of short values as a list.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param data the {@linkplain ByteBuffer} to take the values from.
	 * @param from the first byte to print.
	 * @param to the end (exclusive) of the byte range to print.
	 * @param signed whether the values are signed.
	 * @param radix the value print radix.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValues(TextDataBuffer target, ByteBuffer data, int from, int to,
			boolean signed, int radix) {
		assert from <= to;

		// A trailing odd byte is ignored; for example, from 0 and to 5 give 2 values.
		int valueCount = (to - from) / ShortData.SIZE_OF;

		// More than 16 values put the braces on their own lines and break after every 16th value;
		// shorter lists stay on one line.
		if (valueCount > 16) {
			target.appendOperator("{");
			target.appendLine();
		} else {
			target.appendOperator("{ ");
		}
		for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
			// This is an absolute get: it uses the buffer's byte order and leaves its position
			// unchanged.
			target.appendValue(ShortData.print(data.getShort(from + valueIndex * ShortData.SIZE_OF), signed, radix));
			if (valueIndex + 1 < valueCount) {
				target.appendOperator(", ");
				if ((valueIndex + 1) % 16 == 0) {
					target.appendLine();
				}
			}
		}
		if (valueCount > 16) {
			target.appendLine();
			target.appendOperator("}");
		} else {
			target.appendOperator(" }");
		}
		return target;
	}

}
