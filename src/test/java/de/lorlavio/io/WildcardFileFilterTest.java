/*
 * Checks a pattern list separated by semicolons: only * and ? act as wildcards, while ( ) [ ] + $
 * and . must match literally, and .TXT matching .txt shows that case is ignored.
 */
package de.lorlavio.io;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class WildcardFileFilterTest {

	@Test
	void patternCharactersOtherThanWildcardsMatchThemselves() {
		WildcardFileFilter filter = new WildcardFileFilter("*(1)[a+b].TXT;$?.bin");

		assertTrue(filter.accept(new File("dir/copy (1)[a+b].txt")));
		assertFalse(filter.accept(new File("dir/copy 1[a+b].txt")));
		assertTrue(filter.accept(new File("$x.bin")));
		assertFalse(filter.accept(new File("x.bin")));
	}

}
