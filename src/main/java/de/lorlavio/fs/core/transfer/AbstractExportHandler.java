package de.lorlavio.fs.core.transfer;

import de.lorlavio.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Abstract base class for {@linkplain ExportHandler} implementations.
 */
public abstract class AbstractExportHandler implements ExportHandler {

	private final ExportHandlerType type;
	private final String[] resourceKey;
	private final String defaultDestination;
	private Thread runner = null;
	private boolean cancelled = false;

	/**
	 * Constructs a new {@linkplain AbstractExportHandler} instance.
	 *
	 * @param type the location type.
	 * @param resourceKey the handler's resource keys.
	 * @param defaultDestination the default destination to present the user and to open the location.
	 */
	public AbstractExportHandler(ExportHandlerType type, String[] resourceKey, String defaultDestination) {
		assert (type != null);
		assert (resourceKey != null && resourceKey.length == 2 && resourceKey[0] != null && resourceKey[1] != null);
		assert (defaultDestination != null);

		this.type = type;
		this.resourceKey = resourceKey;
		this.defaultDestination = defaultDestination;
	}

	@Override
	public ExportHandlerType type() {
		return this.type;
	}

	@Override
	public String[] resourceKey() {
		return this.resourceKey;
	}

	@Override
	public String defaultDestination() {
		return this.defaultDestination;
	}

	@Override
	public void start(ExportListener listener, File destination) {
		assert (listener != null);
		assert (destination != null);

		// Claiming the runner under the lock makes a concurrent second start throw instead of
		// running two exports at once.
		synchronized (this) {
			if (this.runner != null) {
				throw new IllegalStateException("Only one export can run at a time.");
			}
			this.runner = Thread.currentThread();
			// Resetting the flag keeps a cancel from an earlier run from marking this one as
			// failed.
			this.cancelled = false;
		}
		listener.exportStarted();

		boolean failed = false;
		Exception exception = null;

		try {
			// Clean existing destination
			Files.deepDelete(destination);

			// Prepare destination for export
			switch (this.type) {
			case FILE:
				// For FILE the destination is recreated as a new file and for DIRECTORY the path
				// is created. Any other type is left to export().
				Files.deepCreateNew(destination);
				break;
			case DIRECTORY:
				destination.mkdirs();
				break;
			default:
				break;
			}

			// Export data
			export(listener, destination);
		} catch (IOException | RuntimeException e) {
			failed = true;
			exception = e;
		}

		synchronized (this) {
			// A cancel during the export reports failure even if export() returned normally. The
			// exception is null in that case.
			if (this.cancelled) {
				failed = true;
			}
			// Clearing the runner allows the next start and makes isDone() true.
			this.runner = null;
		}
		listener.exportFinished(failed, exception);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean cancelled = false;

		synchronized (this) {
			// Cancelling has an effect only while an export runs, otherwise it returns false.
			if (this.runner != null) {
				this.cancelled = true;
				cancelled = true;
				if (mayInterruptIfRunning) {
					// This interrupts the thread that called start, so export() must check for
					// interruption itself.
					this.runner.interrupt();
				}
			}
		}
		return cancelled;
	}

	@Override
	public Void get() throws InterruptedException, ExecutionException {
		// Never blocks. start runs in the calling thread, so there is no pending result to wait
		// for.
		return null;
	}

	@Override
	public Void get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return null;
	}

	@Override
	public synchronized boolean isCancelled() {
		return this.cancelled;
	}

	@Override
	public synchronized boolean isDone() {
		return (this.runner == null);
	}

	/**
	 * Export image data to the destination.
	 *
	 * @param listener the listener to update during export.
	 * @param destination the destination to export the data to.
	 * @throws IOException if the export could not be performed.
	 */
	protected abstract void export(ExportListener listener, File destination) throws IOException;

}
