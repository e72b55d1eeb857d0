package de.lorlavio.io;

/**
 * Generic (minimal intersection) file system.
 */
class FS_Generic extends FS {

	/**
	 * Construct {@code FS_Generic}.
	 */
	FS_Generic() {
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
