package de.lorlavio.fs.core.util;

import de.lorlavio.util.Text;

import java.math.BigInteger;
import java.nio.CharBuffer;
import java.util.Map;

/**
 * Utility class for the long data type.
 */
public final class LongData {

	/**
	 * Count of bytes used by this type.
	 */
	public static final int SIZE_OF = 8;

	/**
	 * Count of bits used by this type.
	 */
	public static final int BIT_COUNT = 64;

	/**
	 * Format a long value into a {@linkplain StringBuilder}.
	 *
	 * @param target the {@linkplain StringBuilder} to append the formatted value to.
	 * @param value the value to format.
	 * @param signed whether the value is signed or unsigned.
	 * @param radix the print radix, e.g. {@code 10} for decimal values.
	 * @return the given {@linkplain StringBuilder} instance.
	 */
	public static StringBuilder print(StringBuilder target, long value, boolean signed, int radix) {
		switch (radix) {
		case 2:
			target.ensureCapacity(target.length() + LongData.BIT_COUNT + 1);
			alignedUnsignedPrint(target, value, 1);
			target.append('b');
			break;
		case 8:
			target.ensureCapacity(target.length() + ((LongData.BIT_COUNT + 3 - 1) / 3) + 1);
			target.append('0');
			alignedUnsignedPrint(target, value, 3);
			break;
		case 10:
			if (!signed && value < 0) {
				target.append(String.format("%,d", BigInteger.valueOf(value & Long.MAX_VALUE).setBit(63)));
			} else {
				target.append(String.format("%,d", value));
			}
			break;
		case 16:
		default:
			target.ensureCapacity(target.length() + LongData.SIZE_OF * 2 + 1);
			alignedUnsignedPrint(target, value, 4);
			target.append('h');
			break;
		}
		return target;
	}

	/**
	 * Format a long value into a {@linkplain String}.
	 *
	 * @param value the value to format.
	 * @param signed whether the value is signed or unsigned.
	 * @param radix the print radix, e.g. {@code 10} for decimal values.
	 * @return The formatted value.
	 */
	public static String print(long value, boolean signed, int radix) {
		return print(new StringBuilder(), value, signed, radix).toString();
	}

	private static void alignedUnsignedPrint(StringBuilder target, long value, int digitSize) {
		int shiftedBits = ((LongData.BIT_COUNT + digitSize - 1) / digitSize) * digitSize;
		int radix = 1 << digitSize;
		int digitMask = radix - 1;

		do {
			shiftedBits -= digitSize;
			target.append(Text.digitCharL((int) (value >>> shiftedBits) & digitMask, radix));
		} while (shiftedBits > 0);
	}

	/**
	 * Parse a long value from a given {@linkplain CharBuffer}.
	 *
	 * @param input the {@linkplain CharBuffer} to parse the value from.
	 * @param signed whether the value is signed or unsigned.
	 * @param radix the parse radix, e.g. {@code 10} for decimal values.
	 * @return the parsed value or {@code null} if the value cannot be parsed.
	 */
	public static Long parse(CharBuffer input, boolean signed, int radix) {
		int state = (input.remaining() > 0 ? 0 : -1);
		boolean valid = false;
		int signFactor = 1;
		long parsedValue = 0;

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
					parsedValue = parsedValue * radix + digit;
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
		return (valid ? Long.valueOf(signFactor * parsedValue) : null);
	}

	/**
	 * Validate a long value against a given expected value.
	 *
	 * @param value the value to validate.
	 * @param expected the expected value.
	 * @return true if value and expected value match.
	 */
	public static boolean validate(long value, long expected) {
		return value == expected;
	}

	/**
	 * Validate a long array value against a given expected array value.
	 *
	 * @param value the value to validate.
	 * @param expected the expected value.
	 * @return true if value and expected value match.
	 */
	public static boolean validate(long[] value, long[] expected) {
		assert value != null;
		assert expected != null;

		boolean valid = (value.length == expected.length);

		for (int i = 0; valid && i < value.length; valid = (value[i] == expected[i]), i++) {
			// Empty
		}
		return valid;
	}

	/**
	 * Validate a long value against a given expected range.
	 *
	 * @param value the value to validate.
	 * @param minValue the lower expected range boundary.
	 * @param maxValue the upper expected range boundary.
	 * @param signed whether to treat the long value as signed.
	 * @return true if value lies within the expected range.
	 */
	public static boolean validate(long value, long minValue, long maxValue, boolean signed) {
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
	 * Validate a long flags value against a given set of known flag names.
	 *
	 * @param flags the flags value to validate.
	 * @param knownFlagNames the known flag names to check against.
	 * @return true if flags value matches the known flag names.
	 */
	public static boolean validate(long flags, String[] knownFlagNames) {
		assert knownFlagNames != null;
		assert knownFlagNames.length <= LongData.BIT_COUNT;

		long knownFlags = 0;
		long flag = 1;

		for (int i = 0; i < LongData.BIT_COUNT; i++) {
			if (i < knownFlagNames.length && knownFlagNames[i] != null) {
				knownFlags |= flag;
			}
			flag <<= 1;
		}
		return ((flags & ~knownFlags) == 0);
	}

	/**
	 * Validate a long value against a Map of known value names.
	 *
	 * @param value the value to validate.
	 * @param knownNames the Map with all known value names.
	 * @return true if the value is contained within knownNames.
	 */
	public static boolean validate(long value, Map<Long, String> knownNames) {
		assert knownNames != null;

		return (knownNames.get(value) != null);
	}

}
