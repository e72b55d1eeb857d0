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
	 * Every character is accepted, so safeName never replaces or removes anything.
	 */
	@Override
	public boolean isValidFileNameCharacter(char c) {
		return true;
	}

}
