package de.lorlavio.util;

/**
 * Utility methods for strings.
 */
public final class Strings {

	/**
	 * The line separator to use in this environment.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Compare two strings for equality. This method properly handles comparison of {@code null} strings. Two
	 * {@code null} strings are equal.
	 *
	 * @param s1 the first string to compare.
	 * @param s2 the second string to compare.
	 * @return {@code true} if both strings are equal or both are {@code null}, false otherwise.
	 */
	public static final boolean equals(String s1, String s2) {
		// Two nulls are equal; a single null never equals a string.
		return s1 != null ? s1.equals(s2) : s2 == null;
	}

	/**
	 * Replace {@code null} strings with an empty string.
	 *
	 * @param s the string to make safe.
	 * @return If the string is {@code null} an empty string will be returned. Otherwise the passed string will be
	 * returned.
	 */
	public static final String safe(String s) {
		return s != null ? s : "";
	}

	/**
	 * Encode the given string by replacing any non printable characters with escape sequences.
	 *
	 * @param tb the StringBuilder to use for the encoding.
	 * @param s the string to encode.
	 * @return the given StringBuilder containing the encoded string.
	 */
	public static StringBuilder encode(StringBuilder tb, String s) {
		assert tb != null;
		assert s != null;

		for (int i = 0, slen = s.length(); i < slen; i++) {
			encode(tb, s.charAt(i));
		}
		return tb;
	}

	/**
	 * Encode the given string by replacing any non printable characters with escape sequences.
	 *
	 * @param s the string to encode.
	 * @return the encoded string.
	 */
	public static String encode(String s) {
		return encode(new StringBuilder(), s).toString();
	}

	/**
	 * Encode the given character by replacing any non printable characters with escape sequences.
	 *
	 * @param tb the StringBuilder to use for the encoding.
	 * @param c the character to encode.
	 * @return the given StringBuilder containing the encoded string.
	 */
	public static StringBuilder encode(StringBuilder tb, char c) {
		assert tb != null;

		switch (c) {
		case '\n':
			tb.append('\\').append('n');
			break;
		case '\r':
			tb.append('\\').append('r');
			break;
		case '\t':
			tb.append('\\').append('t');
			break;
		case '\f':
			tb.append('\\').append('f');
			break;
		case '\0':
			tb.append('\\').append('0');
			break;
		// The backslash is doubled so escapes stay unambiguous: a literal backslash and n encode
		// to three characters, a newline to two.
		case '\\':
			tb.append('\\').append('\\');
			break;
		default:
			// Only printable ASCII from space to tilde is copied unchanged.
			if (' ' <= c && c <= '~') {
				tb.append(c);
			}
			else {
				tb.append('\\').append('u');
				tb.append(Text.hexCharL(c >> 12));
				tb.append(Text.hexCharL(c >> 8));
				tb.append(Text.hexCharL(c >> 4));
				tb.append(Text.hexCharL(c));
			}
			break;
		}
		return tb;
	}

	/**
	 * Encode the given character by replacing any non printable character with escape sequences.
	 *
	 * @param c the character to encode.
	 * @return the encoded string.
	 */
	public static String encode(char c) {
		return encode(new StringBuilder(), c).toString();
	}

}
