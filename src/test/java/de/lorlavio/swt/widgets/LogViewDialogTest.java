/*
 * Logs two warnings, then opens LogViewDialog, subscribes it to the same logger and checks that
 * the records logged before subscribing are the last two table rows, with their message in column
 * 3. The table is read right after subscribeTo with no event loop run, so the rows must already be
 * filled. The first record's {0} is filled with its parameter; the second, logged on the plain
 * Logger without parameters, keeps its text unchanged.
 */
package de.lorlavio.swt.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorlavio.util.logging.Config;
import de.lorlavio.util.logging.Log;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class LogViewDialogTest {

	@Test
	void theLogViewShowsTheBufferedRecords() throws Exception {
		Config.init();
		new Log(LogViewDialogTest.class).warning("record {0}", "shown");
		// A record without parameters is shown as it is
		new Log(LogViewDialogTest.class).logger().warning("it's {0} as typed");

		Display display = new Display();

		try {
			LogViewDialog dialog = new LogViewDialog(new Shell(display));

			dialog.subscribeTo(new Log(LogViewDialogTest.class).logger());

			Table records = (Table) dialog.dialog().getChildren()[0];

			assertEquals("Time", records.getColumn(0).getText());
			// The two records are the newest rows only as long as nothing else logs to this logger
			// in between.
			assertEquals("record shown", records.getItem(records.getItemCount() - 2).getText(3));
			// Through MessageFormat the apostrophe would open a quoted section and the text would
			// come out as its {0} as typed, without the apostrophe.
			assertEquals("it's {0} as typed", records.getItem(records.getItemCount() - 1).getText(3));
		} finally {
			display.dispose();
		}
	}

}
