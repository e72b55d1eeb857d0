package de.lorlavio.fs.core.util;

import de.lorlavio.fs.core.transfer.LongFlagFormatter;
import de.lorlavio.fs.core.transfer.LongFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Utility class for text data output of long values.
 */
public final class LongTextData {

	/**
	 * Print an long value.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param signed whether to print a signed value.
	 * @param radix the print radix.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, long value, boolean signed, int radix) {
		return target.appendValue(LongData.print(value, signed, radix));
	}

	/**
	 * Print an long value using a given {@linkplain LongFormatter}.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param signed whether to print a signed value.
	 * @param radix the print radix.
	 * @param formatter the {@linkplain LongFormatter} to use.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, long value, boolean signed, int radix,
			LongFormatter formatter) {

		StringBuilder comment = new StringBuilder();

		comment.append(" // ");
		formatter.formatLong(comment, value, signed, radix);
		return target.appendComment(comment.toString());
	}

	/**
	 * Print an long value using a given mapping table.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param names the value mapping table.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, long value, Map<Long, String> names) {

		// The lookup autoboxes the key to Long; a value that is not mapped appends nothing.
		String name = names.get(value);
		StringBuilder comment = new StringBuilder();

		if (name != null) {
			comment.append(" // ").append(name);
			target.appendComment(comment.toString());
		}
		return target;
	}

	/**
	 * Print a 64 bit long value with a given set of known flags.
	 * <p>
	 * This method will print the flag masks of a given set of {@linkplain LongFlagFormatter} instances. Additional
	 * comments will then be added based on their formatting rules.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param formatters the {@linkplain LongFlagFormatter} rules to use
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, long value, LongFlagFormatter[] formatters) {

		// This collects the union of all formatter masks; bits outside it are reported as unknown
		// after the loop.
		long completeMask = 0;

		for (LongFlagFormatter formatter : formatters) {
			long formatterMask = formatter.mask();
			long maskedFlags = value & formatterMask;

			completeMask |= formatterMask;
			target.appendLine();

			StringBuilder binaryMask = new StringBuilder();
			int bitIndex = 63;
			// 1L is required here, because an int 1 << 63 would shift by 63 mod 32 and give bit
			// 31. The walk runs from bit 63 down to bit 0.
			long bit = 1L << bitIndex;
			long maskedFlagsB = 0;

			binaryMask.append(' ');
			while (bitIndex >= 0) {
				if ((formatterMask & bit) != 0) {
					// Bits under the mask are packed into the low end of maskedFlagsB. For
					// example, mask 0x30 with value 0x20 passes 2 to formatFlag.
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
				// This must be an unsigned shift; a signed shift would keep the sign bit set and
				// retest bit 63 on every pass.
				bit >>>= 1;
			}
			target.appendValue(binaryMask.toString());
			binaryMask = new StringBuilder();
			binaryMask.append(" // ");
			formatter.formatFlag(binaryMask, maskedFlagsB);
			target.appendComment(binaryMask.toString());
		}

		long unknownMask = ~completeMask;

		// The unknown line appears only when the value has bits outside every formatter mask. With
		// an empty formatter array, any nonzero value shows all 64 bits.
		if ((value & unknownMask) != 0) {
			target.appendLine();

			StringBuilder binaryUnknown = new StringBuilder();
			int bitIndex = 63;
			long bit = 1L << bitIndex;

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
	 * Print a series of long values as a list.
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
		// to 20 give 2 values.
		int valueCount = (to - from) / LongData.SIZE_OF;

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
			target.appendValue(LongData.print(data.getLong(from + valueIndex * LongData.SIZE_OF), signed, radix));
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
