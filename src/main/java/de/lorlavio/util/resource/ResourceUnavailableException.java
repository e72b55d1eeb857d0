package de.lorlavio.util.resource;

import de.lorlavio.util.Exceptions;

import java.util.Locale;

/**
 * This exception is used to indicate unavailable resources.
 */
public class ResourceUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;
	private String[] key;
	private Locale locale;

	/**
	 * @param message The exception message which should provide more information on the unavailable resource.
	 * @param key The key used to query the resource
	 * @param locale The locale used to query the resource.
	 */
	public ResourceUnavailableException(String[] key, Locale locale, String message) {
		this(key, locale, message, null);
	}

	/**
	 * Construct a {@code ResourceUnavailableException} including a specific reason for the resource failure.
	 *
	 * @param key The key used to query the resource.
	 * @param locale The locale used to query the resource.
	 * @param cause The reason for the resource failure.
	 */
	public ResourceUnavailableException(String[] key, Locale locale, Throwable cause) {
		// The message is derived from the cause when one is given, and is otherwise null.
		this(key, locale, ((cause != null) ? Exceptions.getMessage(cause) : null), cause);
	}

	/**
	 * Construct a {@code ResourceUnavailableException} with a customize message and including a specific reason for the
	 * resource failure.
	 *
	 * @param message The exception message which should provide more information about the unavailable resource.
	 * @param key The key used to query the resource
	 * @param locale The locale used to query the resource.
	 * @param cause The reason for the resource failure.
	 */
	public ResourceUnavailableException(String[] key, Locale locale, String message, Throwable cause) {
		super(message, cause);
		// Checked only with assertions enabled; otherwise key and locale are stored exactly as
		// passed.
		assert key != null;
		assert locale != null;
		// The array is kept by reference, not copied, so later changes by the caller show through
		// key().
		this.key = key;
		this.locale = locale;
	}

	/**
	 * Get the key which was used to query the resource.
	 *
	 * @return The key which was used to query the resource.
	 */
	public String[] key() {
		// Returns the internal array itself, so callers can change the stored key.
		return this.key;
	}

	/**
	 * Get the locale which was used to query the resource.
	 *
	 * @return The locale which was used to query the resource.
	 */
	public Locale locale() {
		return this.locale;
	}

}
