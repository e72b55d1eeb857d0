package de.lorlavio.util;

/**
 * Utility class for limiting heap memory usage.
 */
public class MemoryLimiter extends ResourceLimiter {

	private long min;

	/**
	 * Constructs {@code MemoryLimiter}.
	 *
	 * @param min the minimum free heap space in byte which will cause the limit reached flag to get set.
	 */
	public MemoryLimiter(long min) {
		this.min = min;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.lorlavio.util.ResourceLimiter#checkLimit()
	 */
	@Override
	protected boolean checkLimit() {
		// freeMemory counts only the currently allocated heap, so the limit can trigger while the
		// heap could still grow toward maxMemory.
		return Runtime.getRuntime().freeMemory() <= this.min;
	}

}
