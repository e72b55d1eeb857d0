/*
 * Describes a byte range of a scanner input and opens a new stream over that range on each
 * inputStream call.
 */
package de.lorlavio.fs.core.transfer;

import de.lorlavio.fs.core.FileScannerInput;

import java.io.InputStream;

/**
 * {@linkplain ImageDataHandler} implementation based on image data inside a {@linkplain FileScannerResult}.
 */
class ChunkedInputData implements ImageDataHandler {

	private final FileScannerInput input;
	private final long start;
	private final long end;

	public ChunkedInputData(FileScannerInput input, long start, long end) {
		assert (input != null);
		// The range must lie inside the input; start equal to end is allowed.
		assert (0 <= start);
		assert (start <= end);
		assert (end <= input.size());

		this.input = input;
		this.start = start;
		this.end = end;
	}

	@Override
	public InputStream inputStream() {
		return this.input.inputStream(this.start, this.end);
	}

}
