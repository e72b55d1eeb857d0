package de.lorlavio.util.logging;

import java.util.Arrays;

/**
 * Wrapper for a list of values to be formatted lazily within log messages.
 */
public final class L {

	private final Object[] values;

	/**
	 * Construct a wrapper for a list of values.
	 *
	 * @param values The values to wrap (may be {@code null}).
	 */
	public L(Object[] values) {
		this.values = values;
	}

	@Override
	public String toString() {
		return Arrays.toString(this.values);
	}

}
