package de.lorlavio.fs.core.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffer collecting lines of {@linkplain TextData}.
 * <p>
 * Text is appended to the current line until {@linkplain #appendLine()} ends it.
 * </p>
 */
public class TextDataBuffer {

	private final List<TextData[]> lines = new ArrayList<>();
	private final List<TextData> line = new ArrayList<>();

	/**
	 * Append text of the given type to the current line.
	 *
	 * @param type the text's type.
	 * @param text the text to append.
	 * @return this {@linkplain TextDataBuffer}.
	 */
	public TextDataBuffer append(TextDataType type, String text) {
		this.line.add(new TextData(type, text));
		return this;
	}

	/**
	 * Append a value to the current line.
	 *
	 * @param text the text to append.
	 * @return this {@linkplain TextDataBuffer}.
	 */
	public TextDataBuffer appendValue(String text) {
		return append(TextDataType.VALUE, text);
	}

	/**
	 * Append a symbol to the current line.
	 *
	 * @param text the text to append.
	 * @return this {@linkplain TextDataBuffer}.
	 */
	public TextDataBuffer appendSymbol(String text) {
		return append(TextDataType.SYMBOL, text);
	}

	/**
	 * Append a keyword to the current line.
	 *
	 * @param text the text to append.
	 * @return this {@linkplain TextDataBuffer}.
	 */
	public TextDataBuffer appendKeyword(String text) {
		return append(TextDataType.KEYWORD, text);
	}

	/**
	 * Append an operator to the current line.
	 *
	 * @param text the text to append.
	 * @return this {@linkplain TextDataBuffer}.
	 */
	public TextDataBuffer appendOperator(String text) {
		return append(TextDataType.OPERATOR, text);
	}

	/**
	 * Append a label to the current line.
	 *
	 * @param text the text to append.
	 * @return this {@linkplain TextDataBuffer}.
	 */
	public TextDataBuffer appendLabel(String text) {
		return append(TextDataType.LABEL, text);
	}

	/**
	 * Append a comment to the current line.
	 *
	 * @param text the text to append.
	 * @return this {@linkplain TextDataBuffer}.
	 */
	public TextDataBuffer appendComment(String text) {
		return append(TextDataType.COMMENT, text);
	}

	/**
	 * Append an error message to the current line.
	 *
	 * @param text the text to append.
	 * @return this {@linkplain TextDataBuffer}.
	 */
	public TextDataBuffer appendError(String text) {
		return append(TextDataType.ERROR, text);
	}

	/**
	 * End the current line and start a new one.
	 *
	 * @return this {@linkplain TextDataBuffer}.
	 */
	public TextDataBuffer appendLine() {
		this.lines.add(this.line.toArray(new TextData[this.line.size()]));
		this.line.clear();
		return this;
	}

	/**
	 * Get the number of text data entries on the current line.
	 *
	 * @return the number of text data entries on the current line.
	 */
	public int lineDataCount() {
		return this.line.size();
	}

	/**
	 * Get the number of ended lines.
	 *
	 * @return the number of ended lines.
	 */
	public int lineCount() {
		return this.lines.size();
	}

	/**
	 * Get an ended line.
	 *
	 * @param index the index of the line to get.
	 * @return the line's text data.
	 */
	public TextData[] getLine(int index) {
		return this.lines.get(index);
	}

}
