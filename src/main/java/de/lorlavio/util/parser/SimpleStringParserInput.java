package de.lorlavio.util.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * String parser input using a {@link Reader} as input source. The {@link SimpleStringParserInput} provides basic
 * support for parsing line based input into tokens. Depending on it's configuration such tokens can be normalized and
 * newlines may be identified as tokens.
 */
public class SimpleStringParserInput implements StringParserInput {

	/**
	 * This enum defines how the {@link SimpleStringParserInput} instances should behave regarding newlines. Newlines can
	 * be considered as space character or as normal token.
	 */
	public enum NewlineMode {
		/**
		 * Consider newlines as token. {@link StringParserInput#getToken()} will then return newlines as part of the
		 * source token.
		 */
		CONSIDER_NEWLINE_AS_TOKEN,
		/**
		 * Consider newlines as space characters, e.g. just discard them.
		 */
		CONSIDER_NEWLINE_AS_SPACE;
	}

	/**
	 * This enum defines how tokens should be normalized on output.
	 */
	public enum NormalizeMode {
		/**
		 * Do not perform any normalization.
		 */
		NORMALIZE_NONE,
		/**
		 * Normalize token by changing them to upper case characters.
		 */
		NORMALIZE_TO_UPPER_CASE,
		/**
		 * Normalize token by changing them to lower case characters.
		 */
		NORMALIZE_TO_LOWER_CASE;
	}

	private final Reader reader;
	/**
	 * One character read ahead but not yet consumed, or -1 for none. End of input is never pushed
	 * back.
	 */
	private int pushedBack = -1;
	private String token = null;
	/**
	 * Lines count from 1, and positions within a line count from 0.
	 */
	private int lineNumber = 1;
	private int linePosition = 0;
	private NormalizeMode normalizeMode = NormalizeMode.NORMALIZE_NONE;
	private NewlineMode newLineMode = NewlineMode.CONSIDER_NEWLINE_AS_SPACE;
	private String extraSymbols = "";

	/**
	 * Construct a {@link SimpleStringParserInput}.
	 * 
	 * @param reader The input source {@link Reader}.
	 */
	public SimpleStringParserInput(Reader reader) {
		assert reader != null;

		this.reader = reader;
	}

	/**
	 * Configure the token normalization mode.
	 * 
	 * @param normalizeMode The token normalization mode to use.
	 */
	public void setNormalizeMode(NormalizeMode normalizeMode) {
		this.normalizeMode = normalizeMode;
	}

	/**
	 * Set the newline handling mode.
	 * 
	 * @param newLineMode The newline handling mode to use.
	 * @see NewlineMode
	 */
	public void setNewlineMode(NewlineMode newLineMode) {
		this.newLineMode = newLineMode;
	}

	/**
	 * Define extra characters that should be recognized as token symbols.
	 * 
	 * @param extraSymbols A string defining extra characters that should be handled as token.
	 */
	public void setExtraSymbols(String extraSymbols) {
		assert extraSymbols != null;

		this.extraSymbols = extraSymbols;
	}

	@Override
	public String getToken() throws IOException {
		// The current token is returned until discardToken is called, so repeated calls do not
		// consume input.
		return (this.token != null ? this.token : nextToken());
	}

	@Override
	public void discardToken() {
		if (this.token != null) {
			// Stored tokens are never empty, so charAt(0) always exists. A token "\r\n" advances
			// the line only once.
			switch (this.token.charAt(0)) {
			case '\r':
			case '\n':
				this.lineNumber += 1;
				this.linePosition = 0;
				break;
			default:
				this.linePosition += this.token.length();
				break;
			}
			this.token = null;
		}
	}

	private String nextToken() throws IOException {
		discardToken();

		StringBuilder work = new StringBuilder();
		boolean done = false;
		int lastCh = -1;
		// Token types: 0 for none yet or space, 1 for a letter, digit or extra symbol, '\n' for a
		// newline token, 0x0100 for any other character. A run of one type forms a token, so
		// "ab+-c" yields "ab", "+-" and "c".
		int lastTokenType = 0;

		while (!done) {
			int ch;

			if (this.pushedBack != -1) {
				ch = this.pushedBack;
				this.pushedBack = -1;
			} else {
				ch = this.reader.read();
			}
			if (ch == -1) {
				done = true;
			} else {
				// In token mode a '\r' is held until the next character arrives. A '\n' joins it,
				// and anything else is pushed back.
				if (lastCh == '\r' && this.newLineMode.equals(NewlineMode.CONSIDER_NEWLINE_AS_TOKEN)) {
					if (ch == '\n') {
						work.append((char) ch);
					} else {
						this.pushedBack = ch;
					}
					done = true;
				} else {
					int tokenType;

					if (isSpaceChar(ch)) {
						// Handle space chars
						tokenType = 0;
						// Leading spaces are skipped and counted here. A space that ends a token
						// is pushed back so the next call counts it.
						if (lastTokenType != 0) {
							this.pushedBack = ch;
							done = true;
						} else {
							this.linePosition += 1;
						}
					} else if (isSymbolChar(ch)) {
						// Handle symbol chars
						tokenType = 1;
						if (lastTokenType != 0 && lastTokenType != 1) {
							this.pushedBack = ch;
							done = true;
						} else {
							work.append((char) ch);
						}
					} else if (ch == '\r') {
						// Handle newlines
						tokenType = (this.newLineMode.equals(NewlineMode.CONSIDER_NEWLINE_AS_TOKEN) ? '\n' : 0);
						if (lastTokenType != 0) {
							this.pushedBack = ch;
							done = true;
						} else if (tokenType == '\n') {
							work.append((char) ch);
						} else {
							this.lineNumber += 1;
							this.linePosition = 0;
						}
					} else if (ch == '\n') {
						tokenType = (this.newLineMode.equals(NewlineMode.CONSIDER_NEWLINE_AS_TOKEN) ? '\n' : 0);
						if (lastTokenType != 0 && lastTokenType != tokenType) {
							this.pushedBack = ch;
							done = true;
						} else if (tokenType == '\n') {
							work.append((char) ch);
							done = true;
						} else if (lastCh != '\r') {
							this.lineNumber += 1;
							this.linePosition = 0;
						}
					} else {
						// Handle "other" chars
						tokenType = 0x0100;
						if (lastTokenType != 0 && lastTokenType != tokenType) {
							this.pushedBack = ch;
							done = true;
						} else {
							work.append((char) ch);
						}
					}
					lastCh = ch;
					lastTokenType = tokenType;
				}
			}
		}
		// If no characters were read before end of input, the result is null, which marks the end.
		// Case changes use the default locale.
		this.token = (work.length() > 0 ? normalize(work.toString()) : null);
		return this.token;
	}

	private boolean isSymbolChar(int ch) {
		return Character.isLetterOrDigit(ch) || this.extraSymbols.indexOf(ch) >= 0;
	}

	private static boolean isSpaceChar(int ch) {
		// Tabs are spacing too, though Unicode counts them as control characters.
		return Character.isSpaceChar(ch) || ch == '\t';
	}

	private String normalize(String token) {
		String result;

		switch (this.normalizeMode) {
		case NORMALIZE_TO_UPPER_CASE:
			result = token.toUpperCase();
			break;
		case NORMALIZE_TO_LOWER_CASE:
			result = token.toLowerCase();
			break;
		default:
			result = token;
			break;
		}
		return result;
	}

	@Override
	public int getLineNumber() {
		return this.lineNumber;
	}

	@Override
	public int getLinePosition() {
		return this.linePosition;
	}

	@Override
	public void close() throws IOException {
		this.reader.close();
	}

}
