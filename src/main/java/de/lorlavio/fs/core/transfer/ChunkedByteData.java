/*
 * Keeps a private copy of a byte array, so later changes to the caller's array do not show. Each
 * inputStream call returns a new stream with its own read position starting at zero.
 */
package de.lorlavio.fs.core.transfer;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@linkplain ImageDataHandler} implementation based on a single {@code byte[]} instance.
 */
class ChunkedByteData implements ImageDataHandler {

	byte[] data;

	public ChunkedByteData(byte[] data) {
		assert (data != null);

		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
	}

	@Override
	public InputStream inputStream() {
		return new InputStream() {

			private int pos = 0;

			@Override
			public int available() throws IOException {
				return ChunkedByteData.this.data.length - this.pos;
			}

			@Override
			public long skip(long n) throws IOException {
				// Clamps the skip to between zero and the bytes left, so a negative n skips
				// nothing.
				int skipped = (int) Math.max(0L, Math.min(n, available()));

				this.pos += skipped;
				return skipped;
			}

			@Override
			public int read() throws IOException {
				int b = -1;

				if (this.pos < ChunkedByteData.this.data.length) {
					b = ChunkedByteData.this.data[this.pos] & 0xff;
					this.pos++;
				}
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int numBytes = Math.min(len, available());

				System.arraycopy(ChunkedByteData.this.data, this.pos, b, off, numBytes);
				this.pos += numBytes;
				// End of data yields -1 only for a non-zero len; a zero-length request returns 0.
				return numBytes <= 0 && len != 0 ? -1 : numBytes;
			}

		};
	}

}
