package de.lorlavio.util;

/**
 * Utility class providing character helpers for hexadecimal and other digit output.
 */
public final class Text {

	private static final char[] HEX_CHARS_L = "0123456789abcdef".toCharArray();

	private static final char[] HEX_CHARS_U = "0123456789ABCDEF".toCharArray();

	private Text() {
		// Prevent instantiation
	}

	/**
	 * Get the lower case hexadecimal character of a nibble.
	 *
	 * @param nibble The nibble to convert (only the lowest 4 bits are evaluated).
	 * @return The lower case hexadecimal character.
	 */
	public static char hexCharL(int nibble) {
		return HEX_CHARS_L[nibble & 0xf];
	}

	/**
	 * Get the upper case hexadecimal character of a nibble.
	 *
	 * @param nibble The nibble to convert (only the lowest 4 bits are evaluated).
	 * @return The upper case hexadecimal character.
	 */
	public static char hexCharU(int nibble) {
		return HEX_CHARS_U[nibble & 0xf];
	}

	/**
	 * Get the value of an upper case hexadecimal character.
	 *
	 * @param c The character to evaluate.
	 * @return The character's value (0-15) or -1 if the character is not an upper case hexadecimal character.
	 */
	public static int hexValueU(char c) {
		int value = -1;

		if ('0' <= c && c <= '9') {
			value = c - '0';
		} else if ('A' <= c && c <= 'F') {
			value = c - 'A' + 10;
		}
		return value;
	}

	/**
	 * Get the lower case character of a digit.
	 *
	 * @param digit The digit to convert.
	 * @param radix The radix to use.
	 * @return The lower case digit character.
	 */
	public static char digitCharL(int digit, int radix) {
		assert 0 <= digit && digit < radix;

		return Character.forDigit(digit, radix);
	}

}
