package de.lorlavio.fs.core;

import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatDecoder;
import de.lorlavio.fs.core.format.FormatStructs;
import de.lorlavio.fs.core.format.Formats;
import de.lorlavio.util.logging.Log;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Scans a file for the {@linkplain Format}s registered in {@linkplain Formats} and builds the tree of results.
 * <p>
 * Every input is tried against the formats' trailers at its end and against their headers at each position. A format
 * found is decoded and the scan goes on behind it. The inputs added by a decoded format are scanned in turn.
 * </p>
 */
public class FileScanner implements Closeable {

	private static final Log LOG = new Log(FileScanner.class);

	private static final int WINDOW_SIZE = 0x10000;

	private final List<FileScannerInput> inputs = new ArrayList<>();
	private final FileScannerResultNode root;
	private final Format[] formats = Formats.getFormats();
	private volatile boolean stopped = false;
	private Future<?> task = null;

	/**
	 * Construct {@linkplain FileScanner} and open the file to scan.
	 *
	 * @param fileName the name of the file to scan.
	 * @throws IOException if the file cannot be opened.
	 */
	public FileScanner(String fileName) throws IOException {
		RootFileScannerInput rootInput = new RootFileScannerInput(this, fileName);

		this.root = new FileScannerResultNode(null, FileScannerResultType.INPUT, rootInput.name(), rootInput, 0,
				rootInput.size());
		this.root.addDataHandler(new RootInputDataHandler(rootInput));
	}

	/**
	 * Get the root result representing the scanned file.
	 *
	 * @return the root result.
	 */
	public FileScannerResultNode root() {
		return this.root;
	}

	/**
	 * Start the scan as a task.
	 *
	 * @param executor the {@linkplain ExecutorService} to run the scan on.
	 * @param listener the {@linkplain FileScannerListener} to report the scan's progress to.
	 * @return the {@linkplain Future} of the scan task.
	 */
	public synchronized Future<?> start(ExecutorService executor, FileScannerListener listener) {
		assert this.task == null;

		this.task = executor.submit(() -> scan(listener));
		return this.task;
	}

	/**
	 * Request the scan to stop.
	 */
	public void stop() {
		this.stopped = true;
	}

	/**
	 * Check whether the scan has been requested to stop.
	 *
	 * @return {@code true} if the scan has been requested to stop.
	 */
	public boolean stopped() {
		return this.stopped;
	}

	/**
	 * Run the scan.
	 *
	 * @param listener the {@linkplain FileScannerListener} to report the scan's progress to.
	 */
	public void scan(FileScannerListener listener) {
		Deque<FileScannerResultNode> pending = new ArrayDeque<>();

		listener.scanStarted();
		pending.add(this.root);
		try {
			while (!this.stopped && !pending.isEmpty()) {
				FileScannerResultNode inputNode = pending.poll();

				listener.scanInput(inputNode);
				scanInput(inputNode, listener, pending);
			}
		} finally {
			listener.scanFinished(this.stopped);
		}
	}

	private void scanInput(FileScannerResultNode inputNode, FileScannerListener listener,
			Deque<FileScannerResultNode> pending) {
		FileScannerInput input = inputNode.input();
		long size = input.size();

		try {
			for (Format format : this.formats) {
				int trailerSize = FormatStructs.maxSize(format.trailers());

				if (format.hasTrailers() && trailerSize <= size) {
					ByteBuffer data = FormatDecoder.allocateAndReadBuffer(input, size - trailerSize, trailerSize,
							format.order(), true);

					if (data != null && format.matchTrailer(data) >= 0) {
						decode(format, inputNode, 0, listener, pending);
					}
				}
			}

			int headerSize = 0;

			for (Format format : this.formats) {
				headerSize = Math.max(headerSize, FormatStructs.maxSize(format.headers()));
			}

			ByteBuffer window = ByteBuffer.allocate(Math.max(WINDOW_SIZE, 2 * headerSize));
			long windowStart = 0;
			long position = 0;

			window.limit(0);
			while (!this.stopped && position < size) {
				if (position + headerSize > windowStart + window.limit() && windowStart + window.limit() < size
						|| position < windowStart) {
					window.clear();
					input.readAt(position, window);
					window.flip();
					windowStart = position;
				}

				long next = position + 1;

				for (Format format : this.formats) {
					window.position((int) (position - windowStart));
					if (format.hasHeaders() && format.matchHeader(window) >= 0) {
						FileScannerResultNode result = decode(format, inputNode, position, listener, pending);

						if (result != null) {
							next = Math.max(next, result.end());
							break;
						}
					}
				}
				position = next;
			}
		} catch (IOException e) {
			LOG.warning(e, "Scan of input ''{0}'' failed", input.name());
			input.recordIOError(e);
		}
	}

	private FileScannerResultNode decode(Format format, FileScannerResultNode inputNode, long position,
			FileScannerListener listener, Deque<FileScannerResultNode> pending) {
		int childCount = inputNode.children().length;
		FileScannerResultNode result = null;

		try {
			result = format.decode(inputNode, position);
		} catch (IOException | RuntimeException e) {
			LOG.debug(e, "Decoding of ''{0}'' at {1} failed", format.name(), Long.valueOf(position));
		}
		if (result != null) {
			queueInputs(result, pending);
			listener.resultAdded(result);
		} else {
			FileScannerResultNode[] children = inputNode.children();

			for (int i = childCount; i < children.length; i++) {
				children[i].detach();
			}
		}
		return result;
	}

	private static void queueInputs(FileScannerResultNode node, Deque<FileScannerResultNode> pending) {
		for (FileScannerResultNode child : node.children()) {
			if (child.type() == FileScannerResultType.INPUT) {
				pending.add(child);
			} else {
				queueInputs(child, pending);
			}
		}
	}

	/**
	 * Register an input to be closed with this scanner.
	 *
	 * @param input the input to register.
	 */
	void registerInput(FileScannerInput input) {
		synchronized (this.inputs) {
			this.inputs.add(input);
		}
	}

	/**
	 * Stop the scan, wait for its task to end and close all inputs.
	 */
	@Override
	public void close() {
		stop();
		synchronized (this) {
			if (this.task != null) {
				try {
					this.task.get();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (ExecutionException | CancellationException e) {
					LOG.warning(e, "Scan failed");
				}
			}
		}
		synchronized (this.inputs) {
			for (int i = this.inputs.size() - 1; i >= 0; i--) {
				this.inputs.get(i).close();
			}
			this.inputs.clear();
		}
	}

}
