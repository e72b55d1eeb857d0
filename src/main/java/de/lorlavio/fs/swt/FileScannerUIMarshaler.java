package de.lorlavio.fs.swt;

import de.lorlavio.util.logging.LevelTrigger;
import de.lorlavio.util.logging.LogBuffer;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;

/**
 * This trigger hands the log records of a level and above over to the display thread, from the time it is created
 * until the widget it listens to is disposed.
 */
abstract class FileScannerUIMarshaler extends LevelTrigger implements DisposeListener {

	private final Display display;
	private final LogBuffer buffer;
	/**
	 * Set on the display thread, where the handed over records arrive too; records still queued then are dropped.
	 */
	private boolean disposed = false;

	/**
	 * Construct {@code FileScannerUIMarshaler} and add it to the logger's {@linkplain LogBuffer}.
	 *
	 * @param display the display to hand the records over to.
	 * @param logger the logger whose {@linkplain LogBuffer} to watch.
	 * @param level the lowest level to hand over.
	 */
	FileScannerUIMarshaler(Display display, Logger logger, Level level) {
		super(level);

		assert display != null;
		assert logger != null;

		this.display = display;
		this.buffer = LogBuffer.getLogBuffer(logger);
		// Without a LogBuffer no record is ever handed over.
		if (this.buffer != null) {
			this.buffer.addTrigger(this);
		}
	}

	/**
	 * Called on the display thread for each record handed over.
	 *
	 * @param logRecord the record.
	 */
	public abstract void fireUI(LogRecord logRecord);

	@Override
	public void fire(final LogRecord logRecord) {
		// This runs on the logging thread while the LogBuffer holds its lock, so the record is always queued.
		if (!this.display.isDisposed()) {
			this.display.asyncExec(new Runnable() {

				@Override
				public void run() {
					if (!FileScannerUIMarshaler.this.disposed) {
						fireUI(logRecord);
					}
				}

			});
		}
	}

	@Override
	public void widgetDisposed(DisposeEvent disposeEvent) {
		this.disposed = true;
		if (this.buffer != null) {
			this.buffer.removeTrigger(this);
		}
	}

}
