package de.lorlavio.fs.core.format;

/**
 * Utility functions for {@linkplain FormatStruct}s.
 */
public final class FormatStructs {

	private FormatStructs() {
		// Prevent instantiation
	}

	/**
	 * Get the maximum size of a set of {@linkplain FormatStruct}s.
	 *
	 * @param structs the {@linkplain FormatStruct}s to evaluate.
	 * @return the maximum size of the given {@linkplain FormatStruct}s or 0 if none is given.
	 */
	public static int maxSize(FormatStruct... structs) {
		int maxSize = 0;

		for (FormatStruct struct : structs) {
			maxSize = Math.max(maxSize, struct.size());
		}
		return maxSize;
	}

}
