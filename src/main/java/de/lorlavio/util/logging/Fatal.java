package de.lorlavio.util.logging;

/**
 * Last resort error reporting which works even if the logging system or the UI is not available.
 */
public final class Fatal {

	private Fatal() {
		// Prevent instantiation
	}

	/**
	 * Report a fatal error.
	 *
	 * @param thrown The {@link Throwable} to report (may be {@code null}).
	 */
	public static void log(Throwable thrown) {
		try {
			System.err.println("Fatal error");
			if (thrown != null) {
				thrown.printStackTrace();
			}
		} catch (Throwable e) {
			// Nothing left to report to
		}
	}

}
