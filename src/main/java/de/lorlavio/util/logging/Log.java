package de.lorlavio.util.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Thin wrapper around a {@link Logger} providing {@link java.text.MessageFormat} style logging functions.
 * <p>
 * The records' messages are kept unformatted together with their (never {@code null}) parameter array.
 * </p>
 */
public final class Log {

	/**
	 * The audit level: records of this level are always logged.
	 */
	public static final Level AUDIT = new AuditLevel();

	private static final Object[] NO_ARGS = new Object[0];

	private final Logger logger;

	private final String sourceClassName;

	/**
	 * Construct a {@link Log} instance for a specific class.
	 *
	 * @param clazz The class to log for.
	 */
	public Log(Class<?> clazz) {
		assert clazz != null;

		this.sourceClassName = clazz.getName();
		this.logger = Logger.getLogger(this.sourceClassName);
	}

	/**
	 * Get the wrapped {@link Logger}.
	 *
	 * @return The wrapped {@link Logger}.
	 */
	public Logger logger() {
		return this.logger;
	}

	/**
	 * Get the short name of a {@link Level}.
	 *
	 * @param level The {@link Level} to get the name for.
	 * @return The short name of the {@link Level}.
	 */
	public static String nameFromLevel(Level level) {
		int levelValue = level.intValue();
		String name;

		if (Level.OFF.intValue() <= levelValue) {
			name = "AUDIT";
		} else if (Level.SEVERE.intValue() <= levelValue) {
			name = "ERROR";
		} else if (Level.WARNING.intValue() <= levelValue) {
			name = "WARNING";
		} else if (Level.INFO.intValue() <= levelValue) {
			name = "INFO";
		} else {
			name = "DEBUG";
		}
		return name;
	}

	/**
	 * Log an audit message.
	 *
	 * @param pattern The message pattern.
	 * @param args The message arguments.
	 */
	public void audit(String pattern, Object... args) {
		log(AUDIT, null, pattern, args);
	}

	/**
	 * Log an error message.
	 *
	 * @param thrown The {@link Throwable} causing the message.
	 * @param pattern The message pattern.
	 * @param args The message arguments.
	 */
	public void error(Throwable thrown, String pattern, Object... args) {
		log(Level.SEVERE, thrown, pattern, args);
	}

	/**
	 * Log a warning message.
	 *
	 * @param pattern The message pattern.
	 * @param args The message arguments.
	 */
	public void warning(String pattern, Object... args) {
		log(Level.WARNING, null, pattern, args);
	}

	/**
	 * Log a warning message.
	 *
	 * @param thrown The {@link Throwable} causing the message.
	 * @param pattern The message pattern.
	 * @param args The message arguments.
	 */
	public void warning(Throwable thrown, String pattern, Object... args) {
		log(Level.WARNING, thrown, pattern, args);
	}

	/**
	 * Log an info message.
	 *
	 * @param pattern The message pattern.
	 * @param args The message arguments.
	 */
	public void info(String pattern, Object... args) {
		log(Level.INFO, null, pattern, args);
	}

	/**
	 * Log a debug message.
	 *
	 * @param pattern The message pattern.
	 * @param args The message arguments.
	 */
	public void debug(String pattern, Object... args) {
		log(Level.FINE, null, pattern, args);
	}

	/**
	 * Log a debug message.
	 *
	 * @param thrown The {@link Throwable} causing the message.
	 * @param pattern The message pattern.
	 * @param args The message arguments.
	 */
	public void debug(Throwable thrown, String pattern, Object... args) {
		log(Level.FINE, thrown, pattern, args);
	}

	private void log(Level level, Throwable thrown, String pattern, Object[] args) {
		if (this.logger.isLoggable(level)) {
			LogRecord record = new LogRecord(level, pattern);

			record.setLoggerName(this.logger.getName());
			record.setSourceClassName(this.sourceClassName);
			record.setParameters(args != null ? args : NO_ARGS);
			record.setThrown(thrown);
			this.logger.log(record);
		}
	}

	private static class AuditLevel extends Level {

		private static final long serialVersionUID = 1L;

		AuditLevel() {
			super("AUDIT", Level.OFF.intValue());
		}

	}

}
