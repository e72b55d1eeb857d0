package de.lorlavio.util;

/**
 * Utility class for limiting runtime.
 */
public class RuntimeLimiter extends ResourceLimiter {

	private long max;
	private long start;

	/**
	 * Constructs {@code RuntimeLimiter}.
	 *
	 * @param max the maximum runtime in ms.
	 */
	public RuntimeLimiter(long max) {
		this.max = max;
		// Timing starts at construction, not at the first limit check.
		this.start = System.currentTimeMillis();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.lorlavio.util.ResourceLimiter#reset()
	 */
	@Override
	public void reset() {
		// The clock restarts before the reached flag is cleared.
		this.start = System.currentTimeMillis();
		super.reset();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.lorlavio.util.ResourceLimiter#checkLimit()
	 */
	@Override
	protected boolean checkLimit() {
		long now = System.currentTimeMillis();
		long runtime;

		if (this.start <= now) {
			runtime = now - this.start;
		}
		else {
			runtime = now + (Long.MAX_VALUE - this.start);
		}
		// A max of zero or less is reached on the first check.
		return runtime >= this.max;
	}

}
