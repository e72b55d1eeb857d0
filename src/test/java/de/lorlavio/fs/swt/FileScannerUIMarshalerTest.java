/*
 * Checks FileScannerUIMarshaler as a dispose listener of a shell. Log records at SEVERE, even when
 * logged on another thread, reach fireUI on the display thread. Once the shell is disposed,
 * nothing more arrives.
 */
package de.lorlavio.fs.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorlavio.util.logging.Config;
import de.lorlavio.util.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class FileScannerUIMarshalerTest {

	@Test
	void severeRecordsReachTheDisplayThreadUntilTheShellIsDisposed() throws Exception {
		Config.init();

		Log log = new Log(FileScannerUIMarshalerTest.class);
		Display display = new Display();

		try {
			Shell shell = new Shell(display);
			List<String> fired = new ArrayList<>();

			shell.addDisposeListener(new FileScannerUIMarshaler(display, log.logger(), Level.SEVERE) {

				@Override
				public void fireUI(LogRecord logRecord) {
					// Records which thread runs fireUI, so a call made off the display thread
					// shows up as an unexpected entry.
					fired.add(Thread.currentThread() == display.getThread() ? logRecord.getMessage() : "other thread");
				}

			});

			Thread worker = new Thread(() -> {
				log.warning("warning");
				log.error(null, "error");
			});

			worker.start();
			// Joining first means both records are logged before the display queue runs; the
			// warning is below SEVERE and never arrives.
			worker.join();
			dispatch(display);
			assertEquals(List.of("error"), fired);

			// This record is logged before the dispose, yet the expected list shows that it is
			// dropped too.
			log.error(null, "queued");
			shell.dispose();
			log.error(null, "after");
			dispatch(display);
			assertEquals(List.of("error"), fired);
		} finally {
			display.dispose();
		}
	}

	private static void dispatch(Display display) {
		while (display.readAndDispatch()) {
			// Runs the queued records
		}
	}

}
