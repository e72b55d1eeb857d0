/*
 * Checks that a file export whose export method throws an unchecked exception still reports its
 * end to the listener, as aborted with the exception. The same handler can then run a second
 * export that finishes normally.
 */
package de.lorlavio.fs.core.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractExportHandlerTest {

	@TempDir
	Path dir;

	@Test
	void anExportThatThrowsAnUncheckedExceptionEndsAsFailedAndTheNextOneRuns() {
		List<String> finished = new ArrayList<>();
		ExportListener listener = new ExportListener() {

			@Override
			public void exportStarted() {
				// Not followed
			}

			@Override
			public void exportProgress(int percent) {
				// Not followed
			}

			@Override
			public void exportFinished(boolean aborted, Throwable thrown) {
				finished.add(aborted + " " + thrown);
			}
		};
		FileExportHandler handler = new FileExportHandler(new String[] { "export", "handler" }, "export.bin") {

			@Override
			protected void export(ExportListener exportListener, File destination) {
				// Only the first call throws: by the second call the listener has already recorded
				// the first end.
				if (finished.isEmpty()) {
					throw new IllegalStateException("broken");
				}
			}
		};
		File destination = this.dir.resolve("export.bin").toFile();

		handler.start(listener, destination);
		// This is asserted right after start, so the failed export must be done by the time start
		// returns.
		assertTrue(handler.isDone());
		handler.start(listener, destination);
		assertEquals(List.of("true java.lang.IllegalStateException: broken", "false null"), finished);
	}

}
