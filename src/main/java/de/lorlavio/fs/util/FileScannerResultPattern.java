package de.lorlavio.fs.util;

import de.lorlavio.fs.core.FileScannerResult;
import de.lorlavio.fs.core.FileScannerResultType;

/**
 * {@code FileScannerResult} pattern matcher class.
 */
public class FileScannerResultPattern {

	private static final char SEPARATOR_CHAR = ':';
	private FileScannerResultType typePattern;
	private String namePattern;

	/**
	 * Construct {@code FileScannerResultPattern}.
	 *
	 * @param pattern the pattern which should be matched by this {@code FileScannerResultPattern}. A pattern with separator
	 *        ':' (<code>[&lt;type&gt;{@value #SEPARATOR_CHAR}]&lt;name-part&gt;</code>) expects a type match (via
	 *        {@link FileScannerResultType#valueOf(String)}) and '&lt;name-part&gt;' as part of the matched result name. A
	 *        pattern without separator or with an illegal type pattern matches any type and expects '&lt;name-part&gt;'
	 *        as part of the matched result name.
	 */
	public FileScannerResultPattern(String pattern) {
		assert pattern != null;

		// Only the first ':' separates type from name, so later colons stay in the name part:
		// "a:b:c" yields the name part "B:C".
		int separatorIndex = pattern.indexOf(SEPARATOR_CHAR);

		if (separatorIndex >= 0) {
			try {
				// The type lookup ignores case because of the uppercasing. An unknown type leaves
				// typePattern null, so any type then matches.
				this.typePattern = FileScannerResultType.valueOf(pattern.substring(0, separatorIndex).toUpperCase());
			} catch (IllegalArgumentException ex) {
				this.typePattern = null;
			}
			this.namePattern = pattern.substring(separatorIndex + 1).toUpperCase();
		} else {
			this.typePattern = null;
			this.namePattern = pattern.toUpperCase();
		}
	}

	/**
	 * Match a {@code FileScannerResult} result.
	 *
	 * @param result the result to match.
	 * @return {@code true} if the result matches the pattern passed to this {@code FileScannerResultPattern}'s
	 *         constructor, {@code false} if the result does not match.
	 */
	public boolean match(FileScannerResult result) {
		assert result != null;

		// Both sides are uppercased, so name matching ignores case. An empty name part matches
		// every result name.
		return (this.typePattern == null || result.type().equals(this.typePattern))
				&& result.name().toUpperCase().contains(this.namePattern);
	}
}
