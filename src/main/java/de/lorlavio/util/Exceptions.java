package de.lorlavio.util;

/**
 * Utility methods for exception handling.
 */
public final class Exceptions {

	/**
	 * Get a message from a throwable. If the throwable does not return a message the class name is used.
	 *
	 * @param t The throwable to use.
	 * @return The message from the throwable as returned by {@code getMessage()} or the class name.
	 */
	public static String getMessage(Throwable t) {
		assert t != null;

		String message = t.getMessage();

		// Falls back to the class name, so the result is never null.
		return (message != null ? message : t.getClass().getName());
	}

	/**
	 * Get a localized message from a throwable. If the throwable does not return a message the class name is used.
	 *
	 * @param t The throwable to use.
	 * @return The message from the throwable as returned by {@code getLocalizedMessage()} or the the class name.
	 */
	public static String getLocalizedMessage(Throwable t) {
		assert t != null;

		String localizedMessage = t.getLocalizedMessage();

		// Throwable's default getLocalizedMessage returns getMessage, so without any message this
		// chain ends in the class name.
		return (localizedMessage != null ? localizedMessage : getMessage(t));
	}

}
