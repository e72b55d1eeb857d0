package de.lorlavio.fs.provider.hfsplus;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.format.CannotDecodeFormatException;
import de.lorlavio.nio.Buffers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Helper to read fork data.
 */
class ForkDataChannel implements ReadableByteChannel {

	private final FileScannerInput input;
	private final long forkDataSize;
	/**
	 * Flat (startBlock, blockCount) pairs as produced by Extents.getExtents.
	 */
	private final int[] extents;

	private int extentsIndex = 0;
	private long extentPosition = 0;

	private long totalRead = 0;

	/**
	 * Constructs {@link ForkDataChannel} instance.
	 * 
	 * @param input the underlying {@link FileScannerInput}.
	 * @param forkDataSize the size of the fork data to read.
	 * @param extents the extents to read the data from.
	 */
	public ForkDataChannel(FileScannerInput input, long forkDataSize, int[] extents) {
		this.input = input;
		this.forkDataSize = forkDataSize;
		this.extents = extents;
	}

	/**
	 * Gets the current (absolute) read position in bytes.
	 * 
	 * @param context the format context
	 * @return the read position in bytes.
	 */
	public long position(HFSPlusFormatContext context) {
		// Past the last extent the position is that extent's end, or basePosition when there are
		// no extents.
		if (2 * this.extentsIndex + 1 >= this.extents.length) {
			int last = this.extents.length - 2;

			return (last >= 0 ? Extents.extentEnd(context, this.extents[last], this.extents[last + 1]) : context.basePosition);
		}
		return Extents.extentStart(context, this.extents[2 * this.extentsIndex]) + this.extentPosition;
	}

	@Override
	public boolean isOpen() {
		// Always reports open and close does nothing, so reads stay possible after close.
		return true;
	}

	@Override
	public void close() throws IOException {
		// Nothing to do here; the underlying input is not owned by this channel
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		// -1 (end of stream) is returned only once forkDataSize bytes have been delivered.
		int read = -1;

		if (this.totalRead < this.forkDataSize) {
			read = 0;
			HFSPlusFormatContext context = HFSPlusFormatContext.get();

			while (dst.remaining() > 0 && this.totalRead < this.forkDataSize) {
				// Running out of extents before forkDataSize is reached means the extents do not
				// cover the fork.
				if (2 * this.extentsIndex + 1 >= this.extents.length) {
					throw new CannotDecodeFormatException(this.input, position(context));
				}
				long position = position(context);
				long currentExtentSize = Extents.extentSize(context, this.extents[2 * this.extentsIndex + 1]);
				// Bounded by the buffer, the remaining fork bytes and the rest of the current
				// extent, so a single readAt never crosses an extent boundary.
				int readRequest = (int) Math.min(dst.remaining(),
						Math.min(this.forkDataSize - this.totalRead, currentExtentSize - this.extentPosition));
				// The limit value returned here is restored in finally, so the caller's buffer
				// keeps its limit even if readAt throws.
				int dstLimit = Buffers.limit(dst, readRequest);

				try {
					// A short read is treated as undecodable input rather than retried.
					if (this.input.readAt(position, dst) < readRequest) {
						throw new CannotDecodeFormatException(this.input, position);
					}
				} finally {
					dst.limit(dstLimit);
				}
				read += readRequest;
				this.totalRead += readRequest;
				this.extentPosition += readRequest;
				if (this.extentPosition >= currentExtentSize) {
					this.extentsIndex++;
					this.extentPosition = 0;
				}
			}
		}
		return read;

	}

}
