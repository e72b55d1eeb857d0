package de.lorlavio.swt;

import org.eclipse.swt.graphics.Resource;

/**
 * Utility class containing helper methods for handling {@code org.eclipse.swt.graphics.Resource} resources.
 */
public final class Resources {

	/**
	 * Calls the {@code dispose} method of the specified {@code Resource} if it is not null and returns null.
	 * 
	 * @param resource the {@code Resource} to dispose.
	 * @param <T> the {@code Resource} type.
	 * @return always null.
	 */
	public static <T extends Resource> T safeDispose(T resource) {
		// A null argument is a no-op.
		if (resource != null) {
			resource.dispose();
		}
		// Returning null lets callers clear the reference in one statement, e.g. image =
		// Resources.safeDispose(image).
		return null;
	}

}
