package de.lorlavio.io;

/**
 * Windows file system.
 */
class FS_Windows extends FS {

	/**
	 * Construct {@code FS_Windows}.
	 */
	FS_Windows() {
		// nothing to do
	}

	@Override
	public boolean isValidFileNameCharacter(char c) {
		// Control characters 0 to 31 and the listed reserved characters are rejected, so safeName
		// drops or replaces them.
		return 31 < c && c != '<' && c != '>' && c != ':' && c != '"' && c != '/' && c != '\\' && c != '|' && c != '?'
				&& c != '*';
	}

}
