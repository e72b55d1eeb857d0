/*
 * Checks that splitFileName splits at the last of either separator into directory and name, that a
 * three-slot array also takes off the last extension, and that a name without a separator gets an
 * empty directory.
 */
package de.lorlavio.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class FilesTest {

	@Test
	void theLastOfSeveralSeparatorsEndsTheDirectory() {
		assertArrayEquals(new String[] { "a\\b/c", "file.tar", ".gz" },
				Files.splitFileName(new String[3], "a\\b/c/file.tar.gz", '/', '\\'));
		assertArrayEquals(new String[] { "a/b\\c", "file.tar.gz" },
				Files.splitFileName(new String[2], "a/b\\c\\file.tar.gz", '/', '\\'));
		assertArrayEquals(new String[] { "", "file.tar.gz" }, Files.splitFileName(new String[2], "file.tar.gz", '/', '\\'));
	}

}
