package de.lorlavio.util;

/**
 * Base class for resource usage limiter classes.
 */
public abstract class ResourceLimiter {

	private boolean limitReached = false;

	/**
	 * Reset the limiter state so that it can be used again.
	 */
	public void reset() {
		this.limitReached = false;
	}

	/**
	 * Checks the resource usage against it's limit.
	 *
	 * @return {@code true} if the limit is reached.
	 */
	public boolean limit() {
		// The result is sticky: once reached, checkLimit is no longer called and the flag stays
		// set until reset.
		this.limitReached = this.limitReached || checkLimit();
		return this.limitReached;
	}

	/**
	 * Check if the limit has been reached.
	 *
	 * @return {@code true} if the limit is reached.
	 */
	public boolean limitReached() {
		// Reports the stored state without checking again.
		return this.limitReached;
	}

	/**
	 * Checks the resource usage against it's limit.
	 *
	 * @return {@code true} if the limit is reached.
	 */
	protected abstract boolean checkLimit();

}
