package de.lorlavio.fs.core.util;

import de.lorlavio.fs.core.transfer.ByteFlagFormatter;
import de.lorlavio.util.Text;

import java.nio.CharBuffer;
import java.util.Map;

/**
 * Utility class for the byte data type.
 */
public final class ByteData {

	/**
	 * Count of bytes used by this type.
	 */
	public static final int SIZE_OF = 1;

	/**
	 * Count of bits used by this type.
	 */
	public static final int BIT_COUNT = 8;

	/**
	 * Format a byte value into a {@linkplain StringBuilder}.
	 *
	 * @param target the {@linkplain StringBuilder} to append the formatted value to.
	 * @param value the value to format.
	 * @param signed whether the value is signed or unsigned.
	 * @param radix the print radix, e.g. {@code 10} for decimal values.
	 * @return the given {@linkplain StringBuilder} instance.
	 */
	public static StringBuilder print(StringBuilder target, byte value, boolean signed, int radix) {
		switch (radix) {
		case 2:
			target.ensureCapacity(target.length() + ByteData.BIT_COUNT + 1);
			alignedUnsignedPrint(target, value & 0xff, 1);
			target.append('b');
			break;
		case 8:
			target.ensureCapacity(target.length() + ((ByteData.BIT_COUNT + 3 - 1) / 3) + 1);
			target.append('0');
			alignedUnsignedPrint(target, value & 0xff, 3);
			break;
		case 10:
			if (!signed && value < 0) {
				target.append(String.format("%,d", value & 0xff));
			} else {
				target.append(String.format("%,d", value));
			}
			break;
		case 16:
		default:
			target.ensureCapacity(target.length() + ByteData.SIZE_OF * 2 + 1);
			alignedUnsignedPrint(target, value & 0xff, 4);
			target.append('h');
			break;
		}
		return target;
	}

	/**
	 * Format a byte value into a {@linkplain String}.
	 *
	 * @param value the value to format.
	 * @param signed whether the value is signed or unsigned.
	 * @param radix the print radix, e.g. {@code 10} for decimal values.
	 * @return The formatted value.
	 */
	public static String print(byte value, boolean signed, int radix) {
		return print(new StringBuilder(), value, signed, radix).toString();
	}

	private static void alignedUnsignedPrint(StringBuilder target, int value, int digitSize) {
		int shiftedBits = ((ByteData.BIT_COUNT + digitSize - 1) / digitSize) * digitSize;
		int radix = 1 << digitSize;
		int digitMask = radix - 1;

		do {
			shiftedBits -= digitSize;
			target.append(Text.digitCharL((value >>> shiftedBits) & digitMask, radix));
		} while (shiftedBits > 0);
	}

	/**
	 * Parse a byte value from a given {@linkplain CharBuffer}.
	 *
	 * @param input the {@linkplain CharBuffer} to parse the value from.
	 * @param signed whether the value is signed or unsigned.
	 * @param radix the parse radix, e.g. {@code 10} for decimal values.
	 * @return the parsed value or {@code null} if the value cannot be parsed.
	 */
	public static Byte parse(CharBuffer input, boolean signed, int radix) {
		int state = (input.remaining() > 0 ? 0 : -1);
		boolean valid = false;
		int signFactor = 1;
		byte parsedValue = 0;

		while (state >= 0) {
			char c = input.get(input.position());

			switch (state) {
			case 0:
				if (Character.isWhitespace(c)) {
					input.get();
				} else if (signed) {
					if (c == '-') {
						signFactor = -1;
						input.get();
					} else if (c == '+') {
						signFactor = 1;
						input.get();
					} else {
						state = 1;
					}
				} else {
					state = 1;
				}
				break;
			case 1:
				int digit = Character.digit(c, radix);

				if (digit >= 0) {
					valid = true;
					parsedValue = (byte) (parsedValue * radix + digit);
					input.get();
				} else if (c == '\u0000' || Character.isWhitespace(c)) {
					state = 2;
				} else {
					valid = false;
					state = -1;
				}
				break;
			case 2:
				if (c == '\u0000' || Character.isWhitespace(c)) {
					input.get();
				} else {
					valid = false;
					state = -1;
				}
				break;
			default:
				valid = false;
				state = -1;
				break;
			}
			if (input.remaining() == 0) {
				state = -1;
			}
		}
		return (valid ? Byte.valueOf((byte) (signFactor * parsedValue)) : null);
	}

	/**
	 * Validate a byte value against a given expected value.
	 *
	 * @param value the value to validate.
	 * @param expected the expected value.
	 * @return true if value and expected value match.
	 */
	public static boolean validate(byte value, byte expected) {
		return value == expected;
	}

	/**
	 * Validate a byte value against a given expected range.
	 *
	 * @param value the value to validate.
	 * @param minValue the lower expected range boundary.
	 * @param maxValue the upper expected range boundary.
	 * @param signed whether to treat the byte value as signed.
	 * @return true if value lies within the expected range.
	 */
	public static boolean validate(byte value, byte minValue, byte maxValue, boolean signed) {
		boolean valid;

		if (signed) {
			valid = (minValue <= value && value <= maxValue);
		} else {
			if (value >= 0) {
				valid = (minValue >= 0 && minValue <= value && (maxValue < 0 || value <= maxValue));
			} else {
				valid = ((minValue >= 0 || minValue <= value) && maxValue < 0 && value <= maxValue);
			}
		}
		return valid;
	}

	/**
	 * Validate a byte flags value against a given set of flag formatters.
	 *
	 * @param flags the flags value to validate.
	 * @param knownFlags the flag formatters defining the known flags.
	 * @return true if flags value contains only bits known by the flag formatters.
	 */
	public static boolean validate(byte flags, ByteFlagFormatter[] knownFlags) {
		assert knownFlags != null;

		byte knownMask = 0;

		for (ByteFlagFormatter knownFlag : knownFlags) {
			knownMask |= knownFlag.mask();
		}
		return ((flags & ~knownMask) == 0);
	}

	/**
	 * Validate a byte value against a Map of known value names.
	 *
	 * @param value the value to validate.
	 * @param knownNames the Map with all known value names.
	 * @return true if the value is contained within knownNames.
	 */
	public static boolean validate(byte value, Map<Byte, String> knownNames) {
		assert knownNames != null;

		return (knownNames.get(value) != null);
	}

}
