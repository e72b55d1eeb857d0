/*
 * Joins the streams of several handlers into one in array order. The index and current stream
 * track progress, and a null current stream means every chunk is used up. Each chunk's stream
 * opens only when the previous one is exhausted and closes before moving on.
 */
package de.lorlavio.fs.core.transfer;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@linkplain InputStream} implementation used to stream data chunks.
 */
class ChunkedInputStream extends InputStream {

	private final ImageDataHandler[] chunks;
	private int chunk;
	private InputStream chunkIS;

	/**
	 * Constructs a new {@linkplain ChunkedInputStream} instance.
	 *
	 * @param chunks the {@linkplain ImageDataHandler} instances to serve the stream with.
	 */
	public ChunkedInputStream(ImageDataHandler... chunks) {
		this.chunks = chunks;

		this.chunk = 0;
		// An empty handler array leaves no current stream, so the first read reports end of
		// stream.
		this.chunkIS = (this.chunk < this.chunks.length ? this.chunks[this.chunk].inputStream() : null);
	}

	private void nextChunk() throws IOException {
		InputStream currentChunk = this.chunkIS;

		if (currentChunk != null) {
			currentChunk.close();
		}

		++this.chunk;
		this.chunkIS = (this.chunk < this.chunks.length ? this.chunks[this.chunk].inputStream() : null);
	}

	@Override
	public int read() throws IOException {
		int b = -1;

		// Loops so that empty chunks are passed over; -1 comes back only after the last chunk
		// ends.
		while (b < 0 && this.chunkIS != null) {
			b = this.chunkIS.read();
			if (b < 0) {
				nextChunk();
			}
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = 0;
		int left = len;

		// Fills across chunk boundaries; with chunks of 3 and 5 bytes, a read of 6 takes 3, hits
		// the first chunk's end, then takes 3 more.
		while (left > 0 && this.chunkIS != null) {
			int read = this.chunkIS.read(b, off + count, left);

			if (read >= 0) {
				count += read;
				left -= read;
			} else {
				nextChunk();
			}
		}
		return count <= 0 && len != 0 ? -1 : count;
	}

	@Override
	public int available() throws IOException {
		InputStream currentChunk = this.chunkIS;

		// Only the current chunk is counted, so the result can be lower than the bytes left
		// overall.
		return (currentChunk != null ? currentChunk.available() : 0);
	}

	@Override
	public long skip(long n) throws IOException {
		InputStream currentChunk = this.chunkIS;

		return (currentChunk != null ? currentChunk.skip(n) : 0L);
	}

	@Override
	public void close() throws IOException {
		// Only the open chunk needs closing, because nextChunk closed the earlier ones.
		InputStream currentChunk = this.chunkIS;

		if (currentChunk != null) {
			currentChunk.close();
		}
	}

}
