package de.lorlavio.fs.core;

import de.lorlavio.nio.compression.Decoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * {@linkplain FileScannerInput} implementation holding decoded data. The data is decoded once into a temporary file,
 * which is deleted when the input is closed.
 */
class DecodedFileScannerInput extends FileScannerInput {

	private static final int DECODE_BUFFER_SIZE = 0x10000;

	private final FileChannel channel;

	/**
	 * Construct {@linkplain DecodedFileScannerInput}.
	 *
	 * @param scanner the {@linkplain FileScanner} this input belongs to.
	 * @param name the name of this input.
	 * @throws IOException if the temporary file cannot be created.
	 */
	DecodedFileScannerInput(FileScanner scanner, String name) throws IOException {
		super(scanner, name);
		pushClosable(this.channel = FileChannel.open(Files.createTempFile("filescanner", ".bin"),
				StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.DELETE_ON_CLOSE));
	}

	/**
	 * Decode a stream and append the decoded data. A decode error is recorded as this input's last I/O error.
	 *
	 * @param decoder the {@linkplain Decoder} to use.
	 * @param src the channel providing the encoded data.
	 * @return {@code true} if the stream has been decoded without error.
	 */
	boolean decode(Decoder decoder, ReadableByteChannel src) {
		ByteBuffer buffer = ByteBuffer.allocate(DECODE_BUFFER_SIZE);
		boolean decoded = false;

		try {
			int result;

			do {
				buffer.clear();
				try {
					result = decoder.decode(buffer, src);
				} finally {
					// What was decoded before an error is kept.
					buffer.flip();
					append(buffer);
				}
			} while (result >= 0 && (result > 0 || buffer.hasRemaining()) && !scanner().stopped());
			if (result < 0) {
				decoder.validateDecoded();
			}
			decoded = true;
		} catch (IOException | RuntimeException e) {
			recordIOError(e instanceof IOException ? (IOException) e : new IOException(e));
		}
		return decoded;
	}

	/**
	 * Get a channel appending data to this input.
	 *
	 * @return the channel.
	 */
	WritableByteChannel channel() {
		return new WritableByteChannel() {

			@Override
			public boolean isOpen() {
				return DecodedFileScannerInput.this.channel.isOpen();
			}

			@Override
			public void close() {
				// The channel is closed with the input
			}

			@Override
			public int write(ByteBuffer src) throws IOException {
				return DecodedFileScannerInput.this.channel.write(src, DecodedFileScannerInput.this.channel.size());
			}

		};
	}

	private void append(ByteBuffer buffer) throws IOException {
		while (buffer.hasRemaining()) {
			this.channel.write(buffer, this.channel.size());
		}
	}

	@Override
	public long size() {
		try {
			return this.channel.size();
		} catch (IOException e) {
			recordIOError(e);
			return 0;
		}
	}

	@Override
	public int readAt(long position, ByteBuffer dst) throws IOException {
		int before = dst.position();

		while (dst.hasRemaining() && this.channel.read(dst, position + dst.position() - before) > 0) {
			// Read until the buffer is full or the end is reached
		}
		return dst.position() - before;
	}

}
