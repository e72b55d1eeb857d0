package de.lorlavio.util.logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Log buffer {@link Handler} implementation used to buffer the most recent {@link LogRecord}s.
 * <p>
 * The {@link LogBuffer} itself publishes every incoming {@link LogRecord} to all its subscribed {@link Handler}s. This
 * allows a {@link LogBuffer} to be used just like any other {@link Handler} implementation.
 * </p>
 * <p>
 * {@link LevelTrigger} instances may be added to a log buffer, allowing an application to detect {@link LogRecord}s of
 * special interest. The number of {@link LogRecord}s handed over to a newly subscribed {@link Handler} depends on the
 * {@link LogBuffer}'s configured size.
 * </p>
 */
public class LogBuffer extends AbstractHandler {

	/**
	 * Ring of recent records from bufferStart up to, but excluding, bufferEnd; start == end means
	 * empty. One slot always stays free, so a size of 1000 replays at most 999 records and a size
	 * of 1 replays none.
	 */
	private LogRecord[] buffer;
	private int bufferStart = 0;
	private int bufferEnd = 0;
	/**
	 * Besides holding the subscribers, this list's monitor guards buffer, bufferStart and
	 * bufferEnd.
	 */
	private ArrayList<Handler> handlers = new ArrayList<Handler>();
	/**
	 * The TreeSet ordering comes from LevelTrigger's compareTo, which keeps triggers of the same
	 * level apart.
	 */
	private TreeSet<LevelTrigger> triggers = new TreeSet<LevelTrigger>();

	/**
	 * Obtain the first {@link LogBuffer} of a {@link Logger}'s handler chain.
	 * 
	 * @param logger The {@link Logger} to retrieve the {@link LogBuffer} of.
	 * @return The corresponding {@link LogBuffer} or {@code null} if the {@link Logger} does not make use of a
	 *         {@link LogBuffer}.
	 */
	public static LogBuffer getLogBuffer(Logger logger) {
		assert logger != null;

		LogBuffer buffer = null;

		// Walks from the logger up through its parents and takes the first LogBuffer found, in
		// getHandlers order.
		for (Logger i = logger; i != null && buffer == null; i = i.getParent()) {
			for (Handler handler : i.getHandlers()) {
				if (handler instanceof LogBuffer) {
					buffer = (LogBuffer) handler;
					break;
				}
			}
		}
		return buffer;
	}

	/**
	 * Creates and initialize a new {@link LogBuffer}.
	 */
	public LogBuffer() {
		LogManager logManager = LogManager.getLogManager();

		setLevel(getLevelProperty(logManager, ".level", Level.ALL));
		setFilter(getFilterProperty(logManager, ".filter", null));

		// Keeps at least one slot, so the modulo arithmetic on buffer.length never divides by
		// zero.
		this.buffer = new LogRecord[Math.max(1, getIntProperty(logManager, ".size", 1000))];
	}

	/**
	 * Get the {@link LogBuffer}'s size.
	 * 
	 * @return The {@link LogBuffer}'s size.
	 */
	public int size() {
		return this.buffer.length;
	}

	/**
	 * Subscribes a new {@link Handler} that will receive the buffered log records immediately. During this operation no
	 * other {@link LogRecord} is handed over to the {@link LogBuffer}'s previously subscribed {@link Handler}s.
	 * 
	 * @param handler The {@link Handler} to subscribe.
	 */
	public void subscribe(Handler handler) {
		assert handler != null;

		// Publish holds the same lock, so no new record enters the buffer or reaches any
		// subscriber until this replay, oldest first, is done.
		synchronized (this.handlers) {
			this.handlers.add(handler);
			for (int i = this.bufferStart; i != this.bufferEnd; i = (i + 1) % this.buffer.length) {
				handler.publish(this.buffer[i]);
			}
		}
	}

	/**
	 * Remove a {@link Handler} previously added using {@link #subscribe(Handler)}.
	 * 
	 * @param handler The {@link Handler} to remove.
	 */
	public void unsubscribe(Handler handler) {
		assert handler != null;

		synchronized (this.handlers) {
			this.handlers.remove(handler);
		}
	}

	/**
	 * Adds a {@link LevelTrigger} to the {@link LogBuffer}. Each incoming {@link LogRecord} is tested against this
	 * {@link LevelTrigger} and it will be fired if the {@link LogRecord}'s {@link Level} is greater or equal to the
	 * {@link LevelTrigger}'s level.
	 * 
	 * @param trigger The {@link LevelTrigger} to add.
	 */
	public void addTrigger(LevelTrigger trigger) {
		assert trigger != null;

		synchronized (this.triggers) {
			this.triggers.add(trigger);
		}
	}

	/**
	 * Removes a previously added {@link LevelTrigger}.
	 * 
	 * @param trigger The {@link LevelTrigger} to remove.
	 */
	public void removeTrigger(LevelTrigger trigger) {
		assert trigger != null;

		synchronized (this.triggers) {
			this.triggers.remove(trigger);
		}
	}

	@Override
	public void close() throws SecurityException {
		// Every subscriber is closed even after a failure. Each failure goes to the ErrorManager,
		// and only the first one is rethrown.
		SecurityException firstFailure = null;

		synchronized (this.handlers) {
			for (Handler handler : this.handlers) {
				try {
					handler.close();
				} catch (SecurityException ex) {
					getErrorManager().error("Close failure.", ex, ErrorManager.CLOSE_FAILURE);
					if (firstFailure == null) {
						firstFailure = ex;
					}
				}
			}

		}
		if (firstFailure != null) {
			throw firstFailure;
		}
	}

	@Override
	public void flush() {
		synchronized (this.handlers) {
			for (Handler handler : this.handlers) {
				handler.flush();
			}
		}
	}

	/**
	 * Publishes a {@link LogRecord} to the {@link LogBuffer}.
	 */
	@Override
	public void publish(LogRecord logRecord) {
		if (isLoggable(logRecord)) {
			synchronized (this.handlers) {
				this.buffer[this.bufferEnd] = logRecord;
				this.bufferEnd = (this.bufferEnd + 1) % this.buffer.length;
				// When end catches up with start the ring is full, so the oldest record is
				// dropped.
				if (this.bufferEnd == this.bufferStart) {
					this.bufferStart = (this.bufferStart + 1) % this.buffer.length;
				}
				for (Handler handler : this.handlers) {
					handler.publish(logRecord);
				}
			}
			synchronized (this.triggers) {
				// Triggers are visited from the least up, and the walk stops at the first one that
				// compares greater than the record's level.
				Iterator<LevelTrigger> iter = this.triggers.iterator();
				Level logRecordLevel = logRecord.getLevel();
				boolean done = false;

				while (!done) {
					if (iter.hasNext()) {
						LevelTrigger trigger = iter.next();
						if (trigger.compareTo(logRecordLevel) > 0) {
							done = true;
						} else {
							trigger.fire(logRecord);
						}
					} else {
						done = true;
					}
				}
			}
		}
	}

}
