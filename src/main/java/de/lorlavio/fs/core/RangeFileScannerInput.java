package de.lorlavio.fs.core;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * {@linkplain FileScannerInput} implementation representing a range of another input.
 */
class RangeFileScannerInput extends FileScannerInput {

	private final FileScannerInput input;
	private final long start;
	private final long size;

	/**
	 * Construct {@linkplain RangeFileScannerInput}.
	 *
	 * @param input the input containing the range.
	 * @param name the name of this input.
	 * @param start the start position of the range.
	 * @param end the end position (exclusive) of the range.
	 */
	RangeFileScannerInput(FileScannerInput input, String name, long start, long end) {
		super(input.scanner(), name);
		this.input = input;
		this.start = start;
		this.size = Math.max(0, Math.min(end, input.size()) - start);
	}

	@Override
	public long size() {
		return this.size;
	}

	@Override
	public int readAt(long position, ByteBuffer dst) throws IOException {
		int read = 0;

		if (position < this.size) {
			int limit = dst.limit();

			dst.limit(dst.position() + (int) Math.min(dst.remaining(), this.size - position));
			try {
				read = this.input.readAt(this.start + position, dst);
			} finally {
				dst.limit(limit);
			}
		}
		return read;
	}

}
