package de.lorlavio.fs.core.transfer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * {@linkplain WritableByteChannel} implementation writing exported data to a stream, reporting the progress and
 * aborting when the export is cancelled.
 */
public class ExportWritableByteChannel implements WritableByteChannel {

	private final OutputStream out;
	private final IncrementalExportListener listener;
	private final ExportHandler handler;
	private boolean open = true;

	/**
	 * Construct {@linkplain ExportWritableByteChannel}.
	 *
	 * @param out the stream to write to.
	 * @param listener the listener to report the progress to.
	 * @param handler the export's {@linkplain ExportHandler}.
	 */
	public ExportWritableByteChannel(OutputStream out, IncrementalExportListener listener, ExportHandler handler) {
		assert out != null;
		assert listener != null;
		assert handler != null;

		this.out = out;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public boolean isOpen() {
		return this.open;
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
		if (this.handler.isCancelled() || Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException();
		}

		int count = src.remaining();
		byte[] bytes = new byte[count];

		src.get(bytes);
		this.out.write(bytes);
		this.listener.exportIncrement(count);
		return count;
	}

	@Override
	public void close() throws IOException {
		this.open = false;
		this.out.close();
	}

}
