package de.lorlavio.io;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Class implementing a wildcard file filter.
 * 
 */
public class WildcardFileFilter implements FileFilter {

	private final List<Pattern> filters = new ArrayList<>();

	/**
	 * Creates and initializes a WildcardFileFilter instance.
	 * 
	 * @param filter The filter pattern as a semicolon (;) separated list of
	 *        patterns. The patterns are (case-insensitive) matched against the
	 *        complete path (see {@link File#getPath()}). '*' matches none or any
	 *        length characters and '?' matches any single character.
	 */
	public WildcardFileFilter(String filter) {
		// StringTokenizer skips empty tokens, so ";;" adds no pattern. An empty filter string
		// yields no patterns at all, and accept then always returns false.
		StringTokenizer tokenizer = new StringTokenizer(filter, ";");

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			StringBuilder pattern = new StringBuilder();

			// The (?i) flag makes every translated pattern case-insensitive.
			pattern.append("(?i)");
			for (int i = 0; i < token.length(); i++) {
				char c = token.charAt(i);

				switch (c) {
				// Backslash is escaped so path separators match literally instead of escaping the
				// next character.
				case '\\':
					pattern.append("\\\\");
					break;
				case '.':
					pattern.append("\\.");
					break;
				case '*':
					pattern.append(".*");
					break;
				case '?':
					pattern.append('.');
					break;
				// Any other character matches itself, even one that means something in a regular
				// expression, such as '(', '[' or '+'.
				default:
					pattern.append(Pattern.quote(String.valueOf(c)));
				}
			}
			this.filters.add(Pattern.compile(pattern.toString()));
		}
	}

	/**
	 * Checks a file path against the filter.
	 * 
	 * @param path The file path to check.
	 * @return true if the files path matches the filter.
	 */
	@Override
	public boolean accept(File path) {
		String pathname = path.getPath();
		boolean result = false;

		for (Pattern filter : this.filters) {
			// matches() requires the whole path to match, so "*.txt" needs the leading '*' to
			// cover the directories in front.
			if (filter.matcher(pathname).matches()) {
				result = true;
				break;
			}
		}
		return result;
	}

}
