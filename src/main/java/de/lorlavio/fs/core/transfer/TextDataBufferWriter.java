package de.lorlavio.fs.core.transfer;

import java.io.Writer;

/**
 * {@linkplain Writer} appending the written text to a {@linkplain TextDataBuffer}.
 * <p>
 * Line feeds end the buffer's current line, carriage returns are dropped.
 * </p>
 */
public class TextDataBufferWriter extends Writer {

	private final TextDataBuffer buffer;
	private final TextDataType type;

	/**
	 * Constructs a new {@linkplain TextDataBufferWriter} instance.
	 *
	 * @param buffer the {@linkplain TextDataBuffer} to write to.
	 * @param type the type of the written text.
	 */
	public TextDataBufferWriter(TextDataBuffer buffer, TextDataType type) {
		assert buffer != null;
		assert type != null;

		this.buffer = buffer;
		this.type = type;
	}

	@Override
	public void write(char[] cbuf, int off, int len) {
		StringBuilder text = new StringBuilder();

		for (int charIndex = off; charIndex < off + len; charIndex++) {
			char c = cbuf[charIndex];

			if (c == '\n') {
				appendText(text);
				this.buffer.appendLine();
			} else if (c != '\r') {
				text.append(c);
			}
		}
		appendText(text);
	}

	private void appendText(StringBuilder text) {
		if (text.length() > 0) {
			this.buffer.append(this.type, text.toString());
			text.setLength(0);
		}
	}

	@Override
	public void flush() {
		// Nothing is buffered
	}

	@Override
	public void close() {
		// Nothing to close
	}

}
