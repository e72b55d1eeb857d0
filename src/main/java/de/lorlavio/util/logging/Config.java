package de.lorlavio.util.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Logging set up.
 * <p>
 * Unless the logging system is configured by the standard system properties {@code java.util.logging.config.file} or
 * {@code java.util.logging.config.class}, a {@link LogBuffer} and a console {@link Handler} using
 * {@link SimpleFormatter} are installed on the root logger.
 * </p>
 */
public final class Config {

	private static String source = null;

	private Config() {
		// Prevent instantiation
	}

	/**
	 * Set up the logging system (once).
	 */
	public static synchronized void init() {
		if (source == null) {
			source = System.getProperty("java.util.logging.config.class");
			if (source == null) {
				source = System.getProperty("java.util.logging.config.file");
			}
			if (source == null) {
				Logger root = Logger.getLogger("");

				for (Handler handler : root.getHandlers()) {
					root.removeHandler(handler);
				}
				root.addHandler(new LogBuffer());

				Handler console = new ConsoleHandler();

				console.setFormatter(new SimpleFormatter());
				root.addHandler(console);
				source = Config.class.getName();
			}
		}
	}

	/**
	 * Get the source of the logging configuration.
	 *
	 * @return The source of the logging configuration.
	 */
	public static synchronized String source() {
		init();
		return source;
	}

}
