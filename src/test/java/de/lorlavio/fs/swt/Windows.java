/*
 * Static helpers that let the GUI tests act on a window from the thread that owns its display.
 * pump runs the event loop until a condition holds. The lookup helpers find menu items, widgets
 * and tree items by text or type, and menu texts are compared with the mnemonic '&' removed.
 * choose and select send Selection events with notifyListeners, so listeners run at once instead
 * of through platform input.
 */
package de.lorlavio.fs.swt;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drives a FileScanner window in the tests as a user would: its menus, its widgets and the event loop.
 */
final class Windows {

	private Windows() {
	}

	/**
	 * Run the event loop until a condition holds (at most 30 s).
	 */
	static void pump(Display display, BooleanSupplier done) throws InterruptedException {
		// The deadline is 30000 ms from the call; the assertion below fails the test once it has
		// passed.
		long end = System.currentTimeMillis() + 30000;

		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// false means the event queue was empty; the 5 ms sleep avoids a busy spin before the
			// condition is checked again.
			if (!display.readAndDispatch()) {
				Thread.sleep(5);
			}
		}
	}

	/**
	 * Choose a menu item, given by its texts without mnemonics, e.g. "File", "Open...".
	 */
	static void choose(Shell shell, String... path) {
		Menu menu = shell.getMenuBar();
		MenuItem found = null;

		for (String text : path) {
			// Reset on each level, so a text that is missing at that level fails the assertion
			// with that text as its message.
			found = null;
			for (MenuItem item : menu.getItems()) {
				// A later item with the same text overwrites an earlier one, so the last match
				// wins.
				if (item.getText().replace("&", "").equals(text)) {
					found = item;
				}
			}
			assertNotNull(found, text);
			menu = found.getMenu();
		}
		// The Event has no fields set; listeners that read its item or detail see defaults.
		found.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Returns the last item named text in the menu-bar menu named menu, or null when either is
	 * absent; unlike choose it does not assert.
	 */
	static MenuItem menuItem(Shell shell, String menu, String text) {
		MenuItem found = null;

		for (MenuItem menuBarItem : shell.getMenuBar().getItems()) {
			if (menuBarItem.getText().replace("&", "").equals(menu)) {
				for (MenuItem item : menuBarItem.getMenu().getItems()) {
					found = (item.getText().replace("&", "").equals(text) ? item : found);
				}
			}
		}
		return found;
	}

	/**
	 * Find the first widget of a type, depth first.
	 */
	static <T> T find(Composite parent, Class<T> type) {
		T found = null;

		for (Control child : parent.getChildren()) {
			// Only the first match in child order is kept; a Composite that matches the type
			// itself is returned without searching inside it.
			if (found == null && type.isInstance(child)) {
				found = type.cast(child);
			} else if (found == null && child instanceof Composite) {
				found = find((Composite) child, type);
			}
		}
		return found;
	}

	static String status(Shell shell) {
		// Uses the first Label found depth first and throws NullPointerException when the shell
		// has none.
		return find(shell, Label.class).getText();
	}

	static TreeItem item(TreeItem[] items, String text) {
		TreeItem found = null;

		for (TreeItem item : items) {
			// Pre-order search: an item is compared before its children, and once found is set,
			// the remaining items are passed over.
			found = (found != null ? found : (item.getText().equals(text) ? item : item(item.getItems(), text)));
		}
		return found;
	}

	static void select(Tree tree, TreeItem item) {
		Event event = new Event();

		event.item = item;
		// setSelection alone sends no Selection event in SWT, so the event is sent explicitly with
		// its item set.
		tree.setSelection(item);
		tree.notifyListeners(SWT.Selection, event);
	}

	static String selected(Tree tree) {
		// Throws ArrayIndexOutOfBoundsException when nothing is selected.
		return tree.getSelection()[0].getText();
	}

}
