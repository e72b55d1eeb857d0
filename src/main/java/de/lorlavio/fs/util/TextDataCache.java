package de.lorlavio.fs.util;

import de.lorlavio.fs.core.transfer.TextData;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.transfer.TextDataHandler;
import de.lorlavio.fs.core.transfer.TextDataReader;
import de.lorlavio.fs.provider.util.ExceptionHandler;

import java.io.Closeable;
import java.io.IOException;

/**
 * Cache for the lines of a {@linkplain TextDataHandler}. Lines are read on demand.
 */
public class TextDataCache implements Closeable {

	private TextDataReader reader;
	private final TextDataBuffer lines = new TextDataBuffer();

	/**
	 * Construct {@linkplain TextDataCache}.
	 *
	 * @param handler the {@linkplain TextDataHandler} to read the lines from.
	 */
	public TextDataCache(TextDataHandler handler) {
		assert handler != null;

		this.reader = handler.reader();
	}

	/**
	 * Get the total number of lines.
	 *
	 * @return the total number of lines or -1 if more lines may follow.
	 */
	public synchronized int getMaxLineCount() {
		return (this.reader == null ? this.lines.lineCount() : -1);
	}

	/**
	 * Get the number of lines read so far.
	 *
	 * @return the number of lines read so far.
	 */
	public synchronized int getLineCount() {
		return this.lines.lineCount();
	}

	/**
	 * Check whether a line is available, reading ahead as needed.
	 *
	 * @param line the index of the line.
	 * @return {@code true} if the line is available.
	 */
	public synchronized boolean canGetLine(int line) {
		while (this.reader != null && this.lines.lineCount() <= line) {
			try {
				if (this.reader.hasMoreLines()) {
					this.reader.readLines(this.lines);
				} else {
					this.reader = null;
				}
			} catch (IOException e) {
				ExceptionHandler.printException(this.lines, e);
				this.reader = null;
			}
			// Each read ends with an open line, which is complete now.
			if (this.lines.lineDataCount() > 0) {
				this.lines.appendLine();
			}
		}
		return line < this.lines.lineCount();
	}

	/**
	 * Get a line.
	 *
	 * @param line the index of the line (which must be available).
	 * @return the text data of the line.
	 */
	public synchronized TextData[] getLine(int line) {
		assert canGetLine(line);

		return this.lines.getLine(line);
	}

	@Override
	public synchronized void close() {
		this.reader = null;
	}

}
