package de.lorlavio.io;

import de.lorlavio.util.Debug;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Utility class that supports the closing of {@link Closeable} objects.
 */
public final class Closeables {

	/**
	 * Safe close a {@link Closeable} object. This method ignores any exceptions thrown during {@link Closeable#close()}
	 * request. Since the close invocation is already the last action performed onto the passed handler, it is safe to
	 * continue operation also if an exception occurs. This way the calling program part does not need to deal with
	 * exceptions that can be ignored anyway.
	 *
	 * @param <T> the type of the {@link Closeable} object passed.
	 * @param closeable the object to close.
	 * @return always {@code null}.
	 * @see Closeables#safeClose(List)
	 */
	public static <T extends Closeable> T safeClose(T closeable) {
		// Null is accepted and ignored, so callers can pass references that were never opened.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ex) {
				Debug.exception(ex);
			}
		}
		// Returning null lets callers close and clear a field in one step: "x = safeClose(x);".
		return null;
	}

	/**
	 * Safe close a set of {@link Closeable} objects using {@link #safeClose(Closeable)}. The {@code List} passed is
	 * cleared after closing.
	 *
	 * @param closeables the list containing the {@link Closeable} objects to close.
	 */
	public static void safeClose(List<Closeable> closeables) {
		assert closeables != null;

		for (Closeable closeable : closeables) {
			safeClose(closeable);
		}
		// Cleared afterwards, so calling this again with the same list closes nothing twice.
		closeables.clear();
	}
}
