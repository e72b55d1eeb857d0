package de.lorlavio.fs.core.util;

import de.lorlavio.fs.core.transfer.IntFlagFormatter;
import de.lorlavio.fs.core.transfer.IntFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Utility class for text data output of integer values.
 */
public final class IntTextData {

	/**
	 * Print an integer value.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param signed whether to print a signed value.
	 * @param radix the print radix.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, int value, boolean signed, int radix) {
		// The value is appended as a value token, formatted by IntData using the given sign
		// handling and radix.
		return target.appendValue(IntData.print(value, signed, radix));
	}

	/**
	 * Print an integer value using a given {@linkplain IntFormatter}.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param signed whether to print a signed value.
	 * @param radix the print radix.
	 * @param formatter the {@linkplain IntFormatter} to use.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, int value, boolean signed, int radix,
			IntFormatter formatter) {

		StringBuilder comment = new StringBuilder();

		// This overload appends only the " // " comment, not the value itself.
		comment.append(" // ");
		formatter.formatInt(comment, value, signed, radix);
		return target.appendComment(comment.toString());
	}

	/**
	 * Print an integer value using a given mapping table.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param names the value mapping table.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, int value, Map<Integer, String> names) {

		String name = names.get(value);
		StringBuilder comment = new StringBuilder();

		// A value that is missing from the table appends nothing, and the buffer is returned
		// unchanged.
		if (name != null) {
			comment.append(" // ").append(name);
			target.appendComment(comment.toString());
		}
		return target;
	}

	/**
	 * Print a 32 bit integer value with a given set of known flags.
	 * <p>
	 * This method will print the flag masks of a given set of {@linkplain IntFlagFormatter} instances. Additional
	 * comments will then be added based on their formatting rules.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param formatters the {@linkplain IntFlagFormatter} rules to use
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, int value, IntFlagFormatter[] formatters) {

		// This collects the union of all formatter masks; bits outside it are reported as unknown
		// after the loop.
		int completeMask = 0;

		for (IntFlagFormatter formatter : formatters) {
			int formatterMask = formatter.mask();
			int maskedFlags = value & formatterMask;

			completeMask |= formatterMask;
			target.appendLine();

			StringBuilder binaryMask = new StringBuilder();
			int bitIndex = 31;
			// 1 << 31 is the sign bit, so the walk runs from bit 31 down to bit 0 and the string
			// reads most significant bit first.
			int bit = 1 << bitIndex;
			int maskedFlagsB = 0;

			binaryMask.append(' ');
			while (bitIndex >= 0) {
				if ((formatterMask & bit) != 0) {
					// Bits under the mask are packed into the low end of maskedFlagsB. For
					// example, mask 0x30 with value 0x20 prints "..10...." in the last eight
					// places and passes 2 to formatFlag.
					maskedFlagsB <<= 1;
					if ((maskedFlags & bit) != 0) {
						maskedFlagsB |= 1;
						binaryMask.append('1');
					} else {
						binaryMask.append('0');
					}
				} else {
					binaryMask.append('.');
				}
				bitIndex--;
				// This must be an unsigned shift; a signed shift would keep copying the sign bit
				// and retest bit 31 on every pass.
				bit >>>= 1;
			}
			target.appendValue(binaryMask.toString());
			binaryMask = new StringBuilder();
			binaryMask.append(" // ");
			formatter.formatFlag(binaryMask, maskedFlagsB);
			target.appendComment(binaryMask.toString());
		}

		int unknownMask = ~completeMask;

		// The unknown line appears only when the value has bits outside every formatter mask. With
		// an empty formatter array, any nonzero value shows all 32 bits here.
		if ((value & unknownMask) != 0) {
			target.appendLine();

			StringBuilder binaryUnknown = new StringBuilder();
			int bitIndex = 31;
			int bit = 1 << bitIndex;

			binaryUnknown.append(' ');
			while (bitIndex >= 0) {
				if ((unknownMask & bit) != 0) {
					binaryUnknown.append((value & bit) != 0 ? '1' : '0');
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
	 * Print a series of int values as a list.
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

		// Trailing bytes that do not fill a whole value are ignored; for example, from 0 and
		// to 10 give 2 values.
		int valueCount = (to - from) / IntData.SIZE_OF;

		// More than 16 values put the braces on their own lines and break after every 16th value;
		// shorter lists stay on one line.
		if (valueCount > 16) {
			target.appendOperator("{");
			target.appendLine();
		} else {
			target.appendOperator("{ ");
		}
		for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
			// This is an absolute get: it reads in the buffer's byte order and leaves its position
			// unchanged.
			target.appendValue(IntData.print(data.getInt(from + valueIndex * IntData.SIZE_OF), signed, radix));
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
