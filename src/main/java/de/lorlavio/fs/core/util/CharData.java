package de.lorlavio.fs.core.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Utility class for the char data type.
 */
public final class CharData {

	/**
	 * The default character set for byte based text.
	 */
	public static final Charset BYTE_CHARSET = StandardCharsets.ISO_8859_1;

	/**
	 * The UTF-8 character set.
	 */
	public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

	/**
	 * The big endian UTF-16 character set.
	 */
	public static final Charset UTF16BE_CHARSET = StandardCharsets.UTF_16BE;

	/**
	 * The little endian UTF-16 character set.
	 */
	public static final Charset UTF16LE_CHARSET = StandardCharsets.UTF_16LE;

	/**
	 * Decode the remaining bytes of a {@linkplain ByteBuffer} into characters.
	 *
	 * @param input the {@linkplain ByteBuffer} to decode.
	 * @param charset the character set to use.
	 * @return the decoded characters.
	 */
	public static CharBuffer decode(ByteBuffer input, Charset charset) {
		return charset.decode(input);
	}

	/**
	 * Decode the remaining bytes of a {@linkplain ByteBuffer} into a {@linkplain StringBuilder}.
	 *
	 * @param target the {@linkplain StringBuilder} to append the decoded characters to.
	 * @param input the {@linkplain ByteBuffer} to decode.
	 * @param charset the character set to use.
	 * @return the given {@linkplain StringBuilder} instance.
	 */
	public static StringBuilder decode(StringBuilder target, ByteBuffer input, Charset charset) {
		return target.append(decode(input, charset));
	}

	/**
	 * Format the remaining characters of a {@linkplain CharBuffer} into a {@linkplain String}.
	 * <p>
	 * The buffer's position is not changed by this operation.
	 * </p>
	 *
	 * @param input the {@linkplain CharBuffer} to format.
	 * @param zeroTerminated whether the text ends at the first NUL character. If not, only trailing NUL characters
	 * are dropped.
	 * @return the formatted text.
	 */
	public static String print(CharBuffer input, boolean zeroTerminated) {
		String text = input.toString();
		int end = (zeroTerminated ? text.indexOf('\0') : -1);

		if (end < 0) {
			end = text.length();
			while (end > 0 && text.charAt(end - 1) == '\0') {
				end--;
			}
		}
		return text.substring(0, end);
	}

	/**
	 * Validate a char value against a given expected value.
	 *
	 * @param value the value to validate.
	 * @param expected the expected value.
	 * @return true if value and expected value match.
	 */
	public static boolean validate(char value, char expected) {
		return value == expected;
	}

	/**
	 * Validate a char value against a given expected range.
	 *
	 * @param value the value to validate.
	 * @param minValue the lower expected range boundary.
	 * @param maxValue the upper expected range boundary.
	 * @return true if value lies within the expected range.
	 */
	public static boolean validate(char value, char minValue, char maxValue) {
		return (minValue <= value && value <= maxValue);
	}

	/**
	 * Validate a char value against a Map of known value names.
	 *
	 * @param value the value to validate.
	 * @param knownNames the Map with all known value names.
	 * @return true if the value is contained within knownNames.
	 */
	public static boolean validate(char value, Map<Character, String> knownNames) {
		assert knownNames != null;

		return (knownNames.get(value) != null);
	}

}
