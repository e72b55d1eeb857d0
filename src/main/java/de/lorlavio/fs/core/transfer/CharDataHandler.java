/*
 * Reads the node's byte range into memory and returns a reader already filled with its lines. The
 * bytes are decoded with the configured charset and split at line breaks, and NUL characters are
 * dropped. Output is capped, with a trailing marker when the range was longer. Read failures are
 * logged and written into the returned reader.
 */
package de.lorlavio.fs.core.transfer;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.provider.util.ExceptionHandler;
import de.lorlavio.util.logging.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * {@linkplain DataHandler} implementation processing character data.
 */
public class CharDataHandler implements TextDataHandler {

	private static final Log LOG = new Log(CharDataHandler.class);

	private final FileScannerResultNode node;
	private final Charset charset;

	/**
	 * Constructs a new {@linkplain CharDataHandler} instance.
	 *
	 * @param node the {@linkplain FileScannerResultNode} to handle.
	 * @param charset the character set to use.
	 */
	public CharDataHandler(FileScannerResultNode node, Charset charset) {
		assert (node != null);
		assert (charset != null);

		this.node = node;
		this.charset = charset;
	}

	@Override
	public TextDataReader reader() {
		long entrySize = (this.node.end() - this.node.start());
		// Caps the read at Short.MAX_VALUE bytes, so a 100000-byte entry reads 32767 bytes and
		// later gets the "..." marker.
		int readSize = (int) Math.min(entrySize, Short.MAX_VALUE);
		ByteBuffer buffer = ByteBuffer.allocate(readSize);
		StaticTextDataReader reader = new StaticTextDataReader();

		try {
			this.node.input().readAt(this.node.start(), buffer);
			// Flipping limits decoding to the bytes actually read into the buffer.
			buffer.flip();

			CharBuffer charBuffer = this.charset.decode(buffer);
			StringBuilder line = new StringBuilder();
			char last = '\0';

			while (charBuffer.hasRemaining()) {
				char c = charBuffer.get();

				switch (c) {
				// A '\n' right after '\r' is skipped because the '\r' already ended the line, so
				// CRLF yields one line while a lone LF still ends one.
				case '\n':
					if (last != '\r') {
						reader.appendValue(line.toString());
						reader.appendLine();
						line = new StringBuilder();
					}
					break;
				case '\r':
					reader.appendValue(line.toString());
					reader.appendLine();
					line = new StringBuilder();
					break;
				case '\0':
					break;
				default:
					line.append(c);
				}
				last = c;
			}

			// Text after the last line break is still emitted, but an empty trailing segment adds
			// no extra line.
			if (line.length() > 0) {
				reader.appendValue(line.toString());
				reader.appendLine();
			}

			if (readSize < entrySize) {
				reader.appendValue("...");
			}
		} catch (IOException e) {
			// The reader is still returned, carrying the error text built from this message.
			String message = String.format("An I/O error occured while reading from '%s'", this.node.input());

			LOG.warning(e, message);
			ExceptionHandler.printException(reader, e, message);
		}
		return reader;
	}

}
