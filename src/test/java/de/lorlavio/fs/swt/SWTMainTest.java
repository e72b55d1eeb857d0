/*
 * Runs the program with --list-formats on the test thread, which owns the SWT display, while a
 * helper thread waits for that display to appear and then queues work onto it. That work polls
 * every 100 ms for a shell whose first child is a table. It then copies each row's message column
 * into a shared list and disposes every shell, so run can return. The test expects exit code 0 and
 * log lines naming the TAR format and the total from Formats.
 */
package de.lorlavio.fs.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorlavio.fs.core.format.Formats;
import de.lorlavio.util.logging.Config;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

class SWTMainTest {

	@Test
	void listFormatsLogsEveryFormatAndShowsTheLog() throws Exception {
		Config.init();

		Thread main = Thread.currentThread();
		List<String> logged = new ArrayList<>();
		// The helper must be started before run blocks this thread in its event loop; it touches
		// widgets only through asyncExec and timerExec, whose runnables run on the display thread.
		Thread user = new Thread(() -> {
			Display display = null;

			try {
				while (display == null) {
					Thread.sleep(500);
					// The display is listed before its constructor has finished
					display = Display.findDisplay(main);
				}
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					Display current = Display.getCurrent();
					Table log = null;

					for (Shell shell : current.getShells()) {
						// Shells whose first child is not a Table leave log unchanged, so when
						// several shells qualify the last one wins.
						log = (shell.getChildren().length > 0 && shell.getChildren()[0] instanceof Table
								? (Table) shell.getChildren()[0]
								: log);
					}
					if (log == null) {
						// Queues this same runnable again after 100 ms while no log table is open
						// yet.
						current.timerExec(100, this);
					} else {
						for (TableItem item : log.getItems()) {
							// Column 3 holds the message text, the same column LogViewDialogTest
							// reads.
							logged.add(item.getText(3));
						}
						// Closes the log, the window and the About dialog of a first start
						for (Shell shell : current.getShells()) {
							shell.dispose();
						}
					}
				}

			});
		});

		user.start();
		// The runnable fills logged on this thread during run, so the list is complete once run
		// returns and needs no locking.
		assertEquals(0, new SWTMain().run(new String[] { "--list-formats" }));
		assertTrue(logged.contains("Format: TAR Archive"), logged.toString());
		assertTrue(logged.contains("Total number of formats: " + Formats.getFormats().length), logged.toString());
	}

}
