/*
 * A logging Handler that subscribes itself to the LogBuffer of a given logger and hands each
 * record to publishUI on the display's UI thread. It also acts as a dispose listener and
 * unsubscribes from the buffer when the widget it is attached to is disposed. Records from other
 * threads are queued with asyncExec, and records that arrive once the display is disposed are
 * dropped.
 */
package de.lorlavio.swt.widgets;

import de.lorlavio.util.logging.Log;
import de.lorlavio.util.logging.LogBuffer;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;

abstract class LogViewDialogMarshaler extends Handler implements DisposeListener {

	private static final Log LOG = new Log(LogViewDialogMarshaler.class);

	private Display display;
	private LogBuffer buffer;

	public LogViewDialogMarshaler(Display display, Logger logger) {
		assert display != null;
		assert logger != null;

		this.display = display;
		this.buffer = LogBuffer.getLogBuffer(logger);
		// With no buffer, this handler is never subscribed and receives no records.
		if (this.buffer != null) {
			this.buffer.subscribe(this);
		} else {
			LOG.warning("Cannot subscribe to LogBuffer (none available for Logger ''{0}'')", logger.getName());
		}
	}

	@Override
	public void close() throws SecurityException {
		// Nothing to close
	}

	@Override
	public void flush() {
		// Since all logging handled in UI thread nothing to flush
	}

	/**
	 * Always invoked on the display's thread.
	 */
	abstract void publishUI(final LogRecord record);

	@Override
	public void publish(final LogRecord record) {
		if (!this.display.isDisposed()) {
			// On the UI thread the record is handled at once, without going through the queue.
			if (Thread.currentThread().equals(this.display.getThread())) {
				publishUI(record);
			} else {
				// Returns at once; publishUI runs later, possibly after the receiving widget has
				// been disposed.
				this.display.asyncExec(new Runnable() {

					@Override
					public void run() {
						publishUI(record);
					}
				});
			}
		}
	}

	@Override
	public void widgetDisposed(DisposeEvent disposeEvent) {
		if (this.buffer != null) {
			this.buffer.unsubscribe(this);
		}
	}

}
