package de.lorlavio.fs.core.util;

import de.lorlavio.fs.core.transfer.CharFormatter;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.util.Strings;

import java.nio.CharBuffer;
import java.util.Map;

/**
 * Utility class for text data output of char values.
 */
public final class CharTextData {

	/**
	 * Print a char value.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, char value) {
		StringBuilder quoted = new StringBuilder();

		quoted.append('\'');
		Strings.encode(quoted, value);
		quoted.append('\'');
		return target.appendValue(quoted.toString());
	}

	/**
	 * Print a char value using a given {@linkplain CharFormatter}.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param formatter the {@linkplain CharFormatter} to use.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, char value, CharFormatter formatter) {
		StringBuilder comment = new StringBuilder();

		comment.append(" // ");
		formatter.formatChar(comment, value);
		return target.appendComment(comment.toString());
	}

	/**
	 * Print a char value using a given mapping table.
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param value the value to print.
	 * @param names the value mapping table.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValue(TextDataBuffer target, char value, Map<Character, String> names) {
		String name = names.get(value);

		// A value that is not mapped appends nothing.
		if (name != null) {
			StringBuilder comment = new StringBuilder();

			comment.append(" // ").append(name);
			target.appendComment(comment.toString());
		}
		return target;
	}

	/**
	 * Print a series of char values as a quoted string.
	 * <p>
	 * Trailing NUL characters are left out and non printable characters are escaped.
	 * </p>
	 *
	 * @param target the {@linkplain TextDataBuffer} to print to.
	 * @param values the values to print.
	 * @return the {@linkplain TextDataBuffer} used.
	 */
	public static TextDataBuffer printValues(TextDataBuffer target, CharBuffer values) {
		StringBuilder quoted = new StringBuilder();

		quoted.append('"');
		Strings.encode(quoted, CharData.print(values, false));
		quoted.append('"');
		return target.appendValue(quoted.toString());
	}

}
