package de.lorlavio.fs.core.transfer;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.io.IncompleteReadException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * {@linkplain DataHandler} implementation handling text data containing escape sequences.
 */
public class DecodeTextDataHandler implements TextDataHandler {

	final FileScannerInput input;
	final long start;
	final long end;

	final DecodeTextDataDecoderTable decoder;

	/**
	 * Constructs a new {@linkplain DecodeTextDataHandler} instance.
	 *
	 * @param input the input to provide and resolve escape sequences.
	 * @param start the data's start offset.
	 * @param end the data's end position.
	 * @param decoder the {@linkplain DecodeTextDataDecoderTable} used to decode the data.
	 */
	public DecodeTextDataHandler(FileScannerInput input, long start, long end, DecodeTextDataDecoderTable decoder) {
		assert (input != null);
		assert (0 <= start);
		// The range must be non-empty.
		assert (start < end);
		assert (decoder != null);

		this.input = input;
		this.start = start;
		this.end = end;
		this.decoder = decoder;
	}

	/**
	 * Constructs a new {@linkplain DecodeTextDataHandler} instance.
	 *
	 * @param node the {@linkplain FileScannerResultNode} to handle text data from.
	 * @param decoder the {@linkplain DecodeTextDataDecoderTable} used to decode the data.
	 */
	public DecodeTextDataHandler(FileScannerResultNode node, DecodeTextDataDecoderTable decoder) {
		this(node.input(), node.start(), node.end(), decoder);
	}

	@Override
	public TextDataReader reader() {
		return new TextDataReader() {

			private long nextPosition = DecodeTextDataHandler.this.start;
			// Sized by getMaxDecode(), which must be greater than 0.
			private final ByteBuffer lineBuffer = ByteBuffer.allocate(DecodeTextDataHandler.this.decoder.getMaxDecode());

			@Override
			public boolean hasMoreLines() {
				return (this.nextPosition < DecodeTextDataHandler.this.end);
			}

			@Override
			public void readLines(TextDataBuffer buffer) throws IOException {
				int maxSize = this.lineBuffer.capacity();
				// Near the end of the range the chunk is shorter than the maximum.
				int size = (int) Math.min((DecodeTextDataHandler.this.end - this.nextPosition), maxSize);

				this.lineBuffer.clear();
				this.lineBuffer.limit(size);

				int read = DecodeTextDataHandler.this.input.readAt(this.nextPosition, this.lineBuffer);

				// A short read is treated as an error, not as end of data.
				if (read < size) {
					throw new IncompleteReadException(size, read);
				}
				this.lineBuffer.flip();

				int decoded;

				// With a null buffer the position advances but no text is produced.
				if (buffer != null) {
					// The whole chunk is passed as the escape sequence. Prefix matching lets it
					// resolve to the registered sequence it starts with.
					decoded = DecodeTextDataHandler.this.decoder.decode(buffer, this.lineBuffer.array(), 0, size,
							this.nextPosition);
				} else {
					decoded = DecodeTextDataHandler.this.decoder.decode(this.lineBuffer.array(), 0, size,
							this.nextPosition);
				}
				// The next read starts right after the bytes the decoder consumed. A result of 0
				// leaves the position unchanged.
				this.nextPosition += decoded;
			}

		};
	}

}
