package de.lorlavio.fs.core.transfer;

import java.io.File;

/**
 * Runs an export of an {@linkplain ExportHandler} as a task, which can be cancelled before and while it runs.
 */
public class ExportHandlerSession implements Runnable {

	private final ExportHandler handler;
	private final ExportListener listener;
	private final File destination;
	private boolean started = false;
	private boolean done = false;
	private boolean cancelled = false;

	/**
	 * Construct {@linkplain ExportHandlerSession}.
	 *
	 * @param handler the {@linkplain ExportHandler} to run.
	 * @param listener the {@linkplain ExportListener} to report to.
	 * @param destination the export destination.
	 */
	public ExportHandlerSession(ExportHandler handler, ExportListener listener, File destination) {
		assert handler != null;
		assert listener != null;
		assert destination != null;

		this.handler = handler;
		this.listener = listener;
		this.destination = destination;
	}

	@Override
	public void run() {
		boolean run;

		synchronized (this) {
			run = !this.cancelled;
			this.started = run;
		}
		try {
			if (run) {
				this.handler.start(this.listener, this.destination);
			} else {
				this.listener.exportFinished(true, null);
			}
		} finally {
			synchronized (this) {
				this.done = true;
			}
		}
	}

	/**
	 * Check whether the export has ended.
	 *
	 * @return {@code true} if the export has ended.
	 */
	public synchronized boolean isDone() {
		return this.done;
	}

	/**
	 * Check whether the export has been cancelled.
	 *
	 * @return {@code true} if the export has been cancelled.
	 */
	public synchronized boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Cancel the export.
	 *
	 * @param mayInterruptIfRunning whether a running export may be interrupted.
	 * @return {@code true} if the export has been cancelled.
	 */
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		if (!this.done) {
			this.cancelled = (this.started ? this.handler.cancel(mayInterruptIfRunning) : true);
		}
		return this.cancelled;
	}

}
