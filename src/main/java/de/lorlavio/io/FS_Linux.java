package de.lorlavio.io;

/**
 * Linux file system.
 */
class FS_Linux extends FS {

	/**
	 * Construct {@code FS_Linux}.
	 */
	FS_Linux() {
		// nothing to do
	}

	/**
	 * Every character but the path separator and NUL is accepted.
	 */
	@Override
	public boolean isValidFileNameCharacter(char c) {
		return c != '/' && c != '\0';
	}

}
