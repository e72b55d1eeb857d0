package de.lorlavio.util.logging;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Base class for triggers to be added to a {@link LogBuffer}. A trigger fires for every {@link LogRecord} whose level
 * is greater or equal to the trigger's level.
 */
public abstract class LevelTrigger implements Comparable<LevelTrigger> {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final Level level;

	/**
	 * Distinguishes triggers of the same level, so each of them is kept by the {@link LogBuffer}.
	 */
	private final long sequence = SEQUENCE.getAndIncrement();

	/**
	 * Construct a {@link LevelTrigger}.
	 *
	 * @param level The {@link Level} to fire at.
	 */
	protected LevelTrigger(Level level) {
		assert level != null;

		this.level = level;
	}

	/**
	 * Get the trigger's {@link Level}.
	 *
	 * @return The trigger's {@link Level}.
	 */
	public Level level() {
		return this.level;
	}

	@Override
	public int compareTo(LevelTrigger o) {
		int result = compareTo(o.level);

		return (result != 0 ? result : Long.compare(this.sequence, o.sequence));
	}

	/**
	 * Compare the trigger's {@link Level} to another {@link Level}.
	 *
	 * @param other The {@link Level} to compare to.
	 * @return A negative, zero or positive value if the trigger's level is less, equal or greater than the submitted
	 *         one.
	 */
	public int compareTo(Level other) {
		return Integer.compare(this.level.intValue(), other.intValue());
	}

	/**
	 * Fire the trigger.
	 *
	 * @param logRecord The {@link LogRecord} causing the trigger to fire.
	 */
	public abstract void fire(LogRecord logRecord);

}
