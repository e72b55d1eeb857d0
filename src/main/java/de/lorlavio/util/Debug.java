package de.lorlavio.util;

import de.lorlavio.util.logging.Log;

/**
 * This class contains debug utility methods. Most of them are based on {@link Log#debug(String, Object[] arguments)}
 * but allow a quick use of frequently used debug messages.
 */
public final class Debug {

	private static final Log LOG = new Log(Debug.class);

	/**
	 * Writes the current heap status' to the standard log stream.
	 *
	 * @see Runtime
	 * @see Runtime#maxMemory()
	 * @see Runtime#totalMemory()
	 * @see Runtime#freeMemory()
	 * @see Log#debug(String, Object[] arguments)
	 */
	public static void heapStatus() {
		Runtime rt = Runtime.getRuntime();
		// Shifting by 10 turns bytes into kB, e.g. 1048576 becomes 1024; the used value is
		// computed from these rounded numbers.
		long max = rt.maxMemory() >> 10;
		long total = rt.totalMemory() >> 10;
		long free = rt.freeMemory() >> 10;

		LOG.debug("Heap: {0} kB used, {1} kB total, {2} kB max", total - free, total, max);
	}

	/**
	 * Writes the given {@code Throwable} and its stack trace to the standard log stream.
	 *
	 * @param t the {@code Throwable} to log.
	 * @see Log#debug(String, Object[] arguments)
	 */
	public static void exception(Throwable t) {
		// The throwable is passed to the logger so its stack trace can be written along with the
		// message.
		LOG.debug(t, "Exception");
	}

}
