package de.lorlavio.fs.core.transfer;

/**
 * {@linkplain TextDataReader} serving text data filled in beforehand through its {@linkplain TextDataBuffer} methods.
 */
public class StaticTextDataReader extends TextDataBuffer implements TextDataReader {

	private boolean read = false;

	@Override
	public boolean hasMoreLines() {
		return !this.read;
	}

	@Override
	public void readLines(TextDataBuffer buffer) {
		// An open last line is ended first, so all lines are copied alike. The last copied line is
		// left open for the caller to end.
		if (lineDataCount() > 0) {
			appendLine();
		}
		for (int lineIndex = 0; lineIndex < lineCount(); lineIndex++) {
			if (lineIndex > 0) {
				buffer.appendLine();
			}
			for (TextData data : getLine(lineIndex)) {
				buffer.append(data.type(), data.text());
			}
		}
		this.read = true;
	}

}
