package de.lorlavio.fs.core.util;

import de.lorlavio.fs.core.transfer.ByteFlagFormatter;
import de.lorlavio.fs.core.transfer.ByteFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Utility class for text data output of byte values.
 */
public final class ByteTextData {

	/**
	 * Print a byte value.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param signed whether to print a signed value.
	 * @param radix the print radix.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, byte value, boolean signed, int radix) {
		return target.appendValue(ByteData.print(value, signed, radix));
	}

	/**
	 * Print a byte value using a given {@linkplain ByteFormatter}.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param signed whether to print a signed value.
	 * @param radix the print radix.
	 * @param formatter the {@linkplain ByteFormatter} to use.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, byte value, boolean signed, int radix,
			ByteFormatter formatter) {

		StringBuilder comment = new StringBuilder();

		comment.append(" // ");
		formatter.formatByte(comment, value, signed, radix);
		return target.appendComment(comment.toString());
	}

	/**
	 * Print a byte value using a given mapping table.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param names the value mapping table.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, byte value, Map<Byte, String> names) {

		// The lookup autoboxes the key to Byte; a value that is not mapped appends nothing.
		String name = names.get(value);
		StringBuilder comment = new StringBuilder();

		if (name != null) {
			comment.append(" // ").append(name);
			target.appendComment(comment.toString());
		}
		return target;
	}

	/**
	 * Print an 8 bit byte value with a given set of known flags.
	 * <p>
	 * This method will print the flag masks of a given set of {@linkplain ByteFlagFormatter} instances. Additional
	 * comments will then be added based on their formatting rules.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param formatters the {@linkplain ByteFlagFormatter} rules to use
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, byte value, ByteFlagFormatter[] formatters) {

		// This collects the union of all formatter masks. The compound |= narrows the result back
		// to byte implicitly.
		byte completeMask = 0;

		for (ByteFlagFormatter formatter : formatters) {
			byte formatterMask = formatter.mask();
			byte maskedFlags = (byte) ((value & formatterMask) & 0xff);

			completeMask |= formatterMask;
			target.appendLine();

			StringBuilder binaryMask = new StringBuilder();
			int bitIndex = 7;
			// bit starts at 1 << 7, the top bit of a byte, held in an int so that the shift below
			// walks bits 7 down to 0.
			int bit = 1 << bitIndex;
			byte maskedFlagsB = 0;

			binaryMask.append(' ');
			while (bitIndex >= 0) {
				// Byte operands sign-extend when widened to int; & 0xff keeps only their 8 bits
				// for the test.
				if (((formatterMask & 0xff) & bit) != 0) {
					// Bits under the mask are packed into the low end of maskedFlagsB. For
					// example, mask 0x30 with value 0x20 passes 2 to formatFlag.
					maskedFlagsB <<= 1;
					if (((maskedFlags & 0xff) & bit) != 0) {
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

		// The ~ operator works on the widened int and also sets the upper 24 bits; masking and
		// narrowing keep only the byte's own bits.
		byte unknownMask = (byte) (~completeMask & 0xff);

		// The unknown line appears only when the value has bits outside every formatter mask. With
		// an empty formatter array, any nonzero value shows all 8 bits.
		if ((unknownMask & value) != 0) {
			target.appendLine();

			StringBuilder binaryUnknown = new StringBuilder();
			int bitIndex = 7;
			int bit = 1 << bitIndex;

			binaryUnknown.append(' ');
			while (bitIndex >= 0) {
				if (((unknownMask & 0xff) & bit) != 0) {
					binaryUnknown.append(((value & 0xff) & bit) != 0 ? '1' : '0');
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
	 * Print a series of byte values as a list.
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

		int valueCount = (to - from) / ByteData.SIZE_OF;

		// More than 16 values put the braces on their own lines and break after every 16th value;
		// shorter lists stay on one line.
		if (valueCount > 16) {
			target.appendOperator("{");
			target.appendLine();
		} else {
			target.appendOperator("{ ");
		}
		for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
			// This is an absolute get: it leaves the buffer's position unchanged.
			target.appendValue(ByteData.print(data.get(from + valueIndex * ByteData.SIZE_OF), signed, radix));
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
