package de.lorlavio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Utility class for decoding escaped strings.
 */
public class StringsDecoder implements Enumeration<String> {

	/**
	 * Splits the string at each separator; the quote character makes the following character
	 * literal.
	 */
	private String string;
	private int stringIndex = 0;
	private char quote;
	private char separator;

	/**
	 * Constructs {@code StringsDecoder} using the default separator '|' and the default quote '\'.
	 *
	 * @param string The string to decode.
	 */
	public StringsDecoder(String string) {
		this(string, '|', '\\');
	}

	/**
	 * Constructs {@code StringsDecoder} using the default quote '\'.
	 *
	 * @param string The string to decode.
	 * @param separator The separator to use.
	 */
	public StringsDecoder(String string, char separator) {
		this(string, separator, '\\');
	}

	/**
	 * Constructs {@code StringsDecoder}.
	 *
	 * @param string The string to decode.
	 * @param separator The separator to use.
	 * @param quote The quote to use.
	 */
	public StringsDecoder(String string, char separator, char quote) {
		assert string != null;
		assert separator != (char) 0;
		assert quote != (char) 0;
		// Separator and quote must differ, otherwise a quote could not escape the separator.
		assert separator != quote;

		this.string = string;
		this.separator = separator;
		this.quote = quote;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Enumeration#hasMoreElements()
	 */
	@Override
	public boolean hasMoreElements() {
		// Uses <= so the end of the string counts as one more element: "" yields one empty string,
		// "a|" yields "a" and "".
		return this.stringIndex <= this.string.length();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Enumeration#nextElement()
	 */
	@Override
	public String nextElement() {
		if (this.stringIndex > this.string.length()) {
			throw new NoSuchElementException("No more strings available in '" + this.string + "'.");
		}

		StringBuilder next = new StringBuilder();
		boolean finished = false;
		char lastChar = (char) 0;

		while (!finished) {
			if (this.stringIndex < this.string.length()) {
				char nextChar = this.string.charAt(this.stringIndex);

				// After a quote the next character is taken as is, e.g. "a\|b" decodes to "a|b"
				// and a doubled quote to a single one.
				if (lastChar == this.quote) {
					next.append(nextChar);
					lastChar = (char) 0;
				}
				else if (nextChar == this.separator) {
					this.stringIndex++;
					finished = true;
					continue;
				}
				else if (nextChar == this.quote) {
					// The quote itself is not copied.
					lastChar = nextChar;
				}
				else {
					next.append(nextChar);
					lastChar = nextChar;
				}
				this.stringIndex++;
			}
			else {
				// Moving past the length marks the enumeration as exhausted; a trailing lone quote
				// is dropped.
				this.stringIndex++;
				finished = true;
			}
		}
		return next.toString();
	}

}
