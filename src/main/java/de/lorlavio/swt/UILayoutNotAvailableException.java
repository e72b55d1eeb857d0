package de.lorlavio.swt;

/**
 * Exception thrown when a UI layout could not be loaded.
 */
public class UILayoutNotAvailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * Construct {@code UILayoutNotAvailableException}.
	 * 
	 * @param name the layout name.
	 * @param message the exception message.
	 */
	public UILayoutNotAvailableException(String name, String message) {
		this(name, message, null);
	}

	/**
	 * Construct {@code UILayoutNotAvailableException}.
	 * 
	 * @param name the layout name.
	 * @param cause the exception cause.
	 */
	public UILayoutNotAvailableException(String name, Throwable cause) {
		// Reuses the cause's message; a null cause gives a null message.
		this(name, (cause != null ? cause.getMessage() : null), cause);
	}

	/**
	 * Construct {@code UILayoutNotAvailableException}.
	 * 
	 * @param name the layout name.
	 * @param message the exception message.
	 * @param cause the exception cause.
	 */
	public UILayoutNotAvailableException(String name, String message, Throwable cause) {
		super(message, cause);

		// The check follows super because no statement may come before the super call.
		assert (name != null);

		this.name = name;
	}

	/**
	 * Gets the layout name.
	 * 
	 * @return the layout name.
	 */
	public String name() {
		return this.name;
	}

}
