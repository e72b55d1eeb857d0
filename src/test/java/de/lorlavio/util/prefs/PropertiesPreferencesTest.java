/*
 * Creates the user root of Factory with user.home pointing at a temporary directory, then builds a
 * small node tree. It checks that keys and childrenNames list only a node's direct entries and
 * that removeNode takes away a node's subtree but not a sibling whose name shares its prefix.
 */
package de.lorlavio.util.prefs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesPreferencesTest {

	@Test
	void nodesListTheirKeysAndChildrenAndRemoveOnlyTheirOwn(@TempDir Path home) throws BackingStoreException {
		String userHome = System.getProperty("user.home");
		Preferences root;

		// Restored in finally, so a failure in Factory does not leave user.home changed for later
		// tests.
		System.setProperty("user.home", home.toString());
		try {
			root = new Factory().userRoot();
			root.put("top", "0");
		} finally {
			System.setProperty("user.home", userHome);
		}

		Preferences node = root.node("de/lorlavio");
		// de/lorlavio2 starts with the text of de/lorlavio, so the removal must not match node
		// names by string prefix.
		Preferences sibling = root.node("de/lorlavio2");

		node.put("size", "1");
		node.node("sub").put("a", "2");
		node.node("sub").put("b", "3");
		sibling.put("keep", "4");

		assertArrayEquals(new String[] { "top" }, root.keys());
		// de is the only direct child, although two nodes lie under it.
		assertArrayEquals(new String[] { "de" }, root.childrenNames());
		assertArrayEquals(new String[] { "size" }, node.keys());
		assertArrayEquals(new String[] { "sub" }, node.childrenNames());

		node.removeNode();

		// root.node creates the removed path again as an empty node, so the lookup returns the
		// null default.
		assertNull(root.node("de/lorlavio").get("size", null));
		assertEquals("4", sibling.get("keep", null));
	}

}
