package de.lorlavio.io;

import de.lorlavio.util.Classes;

/**
 * Helper class for filesystem operations.
 */
public abstract class FS {

	private static FS instance = null;

	/**
	 * Get the operating system specific {@link FS} implementation.
	 *
	 * @return the operating system specific {@link FS} implementation.
	 */
	public synchronized static FS getFS() {
		if (instance == null) {
			try {
				instance = Classes.osClassForName(FS.class).newInstance();
			} catch (Exception ex) {
				throw new RuntimeException(
						"Cannot instantiate OS implementation for class " + FS.class + ".", ex);
			}
		}
		return instance;
	}

	/**
	 * Test whether a character may be part of a file name.
	 *
	 * @param c the character to test.
	 * @return {@code true} if a character may be part of a file name, otherwise {@code false}.
	 */
	public abstract boolean isValidFileNameCharacter(char c);

	/**
	 * Convert a given file name into a valid one by removing illegal characters.
	 *
	 * @param name the file name to convert.
	 * @return the resulting (safe) file name.
	 * @see FS#isValidFileNameCharacter(char)
	 */
	public String safeName(String name) {
		return safeName(name, (char) 0);
	}

	/**
	 * Convert a given file name into a valid one by replacing illegal characters.
	 *
	 * @param name the file name to convert.
	 * @param replaceChar the character to replace any illegal character with (pass <code>\u0000</code> to remove).
	 * @return the resulting (safe) file name.
	 * @see FS#isValidFileNameCharacter(char)
	 */
	public String safeName(String name, char replaceChar) {
		assert name != null;

		StringBuilder safeNameBuilder = new StringBuilder();

		for (int i = 0; i < name.length(); ++i) {
			char c = name.charAt(i);

			if (isValidFileNameCharacter(c)) {
				safeNameBuilder.append(c);
			} else if (isValidFileNameCharacter(replaceChar)) {
				safeNameBuilder.append(replaceChar);
			}
		}

		return safeNameBuilder.toString();
	}

}
