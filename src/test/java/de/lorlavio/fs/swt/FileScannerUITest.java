/*
 * Checks the window's own commands through its menus, its toolbar and its drop target. Each test
 * opens a FileScannerUI on a display shared by the class. The tests cover scanning a dropped file,
 * opening and closing a second window, toggling the log window and showing VM info. Events are
 * pumped until the expected state appears, and every shell is disposed after each test.
 */
package de.lorlavio.fs.swt;

import static de.lorlavio.fs.swt.Windows.choose;
import static de.lorlavio.fs.swt.Windows.find;
import static de.lorlavio.fs.swt.Windows.menuItem;
import static de.lorlavio.fs.swt.Windows.pump;
import static de.lorlavio.fs.swt.Windows.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorlavio.swt.dnd.FileDropTargetAdapter;
import de.lorlavio.util.logging.Config;
import de.lorlavio.util.logging.Log;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's own commands, through its menus.
 */
class FileScannerUITest {

	private static Display display;

	@TempDir
	Path dir;

	private Shell shell;

	@BeforeAll
	static void createDisplay() {
		Config.init();
		display = new Display();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@BeforeEach
	void openWindow() throws Exception {
		FileScannerUI ui = new FileScannerUI(display);

		ui.open();
		this.shell = ui.shell();
	}

	@AfterEach
	void closeWindow() {
		// Disposes every shell of the display, including windows from File > New > Window and the
		// log window, so none is left over for the next test.
		for (Shell open : display.getShells()) {
			open.dispose();
		}
	}

	@Test
	void theWindowHasItsMenusToolBarAndAnEmptyStatusLine() {
		// Strips the & mnemonic markers, so the menu bar reads as the four plain names.
		assertEquals("File Edit Goto Help", Arrays.stream(this.shell.getMenuBar().getItems())
				.map(item -> item.getText().replace("&", "")).collect(Collectors.joining(" ")));
		assertEquals(10, find(this.shell, ToolBar.class).getItemCount());
		assertEquals("", status(this.shell));
	}

	@Test
	void aDroppedFileIsScanned() throws Exception {
		Path file = Files.write(this.dir.resolve("dropped.bin"), new byte[100]);
		// SWT keeps a control's DropTarget under DND.DROP_TARGET_KEY. The test calls the first
		// drop listener's drop method directly, in place of a native drag.
		DropTarget dropTarget = (DropTarget) this.shell.getData(DND.DROP_TARGET_KEY);

		((FileDropTargetAdapter) dropTarget.getDropListeners()[0]).drop(new String[] { file.toString() });
		pump(display, () -> "Finished".equals(status(this.shell)));
		assertEquals("dropped.bin", find(this.shell, Tree.class).getItem(0).getText());
	}

	@Test
	void newWindowOpensASecondWindowAndExitClosesOnlyIt() throws Exception {
		choose(this.shell, "File", "New", "Window");

		// The window opened by New is taken as the display's last shell.
		Shell second = display.getShells()[display.getShells().length - 1];

		assertEquals(this.shell.getText(), second.getText());
		choose(second, "File", "Exit");
		pump(display, second::isDisposed);
		// Exit closed only the second window, so the UI still counts as running with the first one
		// open.
		assertTrue(FileScannerUI.running());
		assertFalse(this.shell.isDisposed());
	}

	@Test
	void showLogTogglesTheLogAndAnErrorNotAnAuditOpensIt() throws Exception {
		MenuItem showLog = menuItem(this.shell, "Help", "Show Log");

		// Show Log is a check item: the first choice opens the log as a child shell of the window,
		// and the second closes it.
		choose(this.shell, "Help", "Show Log");
		assertEquals(1, this.shell.getShells().length);
		assertTrue(showLog.getSelection());
		choose(this.shell, "Help", "Show Log");
		assertEquals(0, this.shell.getShells().length);
		assertFalse(showLog.getSelection());

		new Log(FileScannerUITest.class).audit("audited");
		// Runs whatever the audit record queued, so a log window it might open would exist before
		// the check below.
		while (display.readAndDispatch()) {
			// Runs the queued trigger
		}
		assertEquals(0, this.shell.getShells().length);
		new Log(FileScannerUITest.class).error(null, "failed");
		pump(display, () -> this.shell.getShells().length == 1);
		assertTrue(showLog.getSelection());
	}

	@Test
	void vmInfoShowsTheProcessors() throws Exception {
		// A one-element array so the runnable can hand its result back.
		String[] shown = new String[1];

		// Runs inside the modal dialog's event loop and closes it.
		display.asyncExec(() -> {
			Shell vmInfo = this.shell.getShells()[0];

			shown[0] = Arrays.stream(vmInfo.getChildren()).map(Object::toString).collect(Collectors.joining(" "));
			vmInfo.dispose();
		});
		// choose opens the modal dialog and returns only after the queued runnable has read and
		// disposed it.
		choose(this.shell, "Help", "Show VM Info");
		assertTrue(shown[0].contains("Processors: " + Runtime.getRuntime().availableProcessors()), shown[0]);
	}

}
