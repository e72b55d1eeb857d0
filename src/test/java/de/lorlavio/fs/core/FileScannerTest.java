/*
 * Drives FileScanner over gzip-compressed tar archives built in memory, and checks the reported
 * result tree, the order of listener events, stopping a scan, and raw export of a nested member.
 * Recorder collects the events as strings, tree renders results with their type, name and
 * half-open byte range, and find locates a result by type and name; the package's other test
 * classes reuse these helpers. The tar and gzip helpers build the inputs, and scan leaves closing
 * the scanner to the caller.
 */
package de.lorlavio.fs.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorlavio.fs.core.transfer.ExportHandler;
import de.lorlavio.fs.core.transfer.ExportListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileScannerTest {

	@TempDir
	Path dir;

	/**
	 * Records the scan's events and lets a test stop the scan at its first input.
	 */
	static class Recorder implements FileScannerListener {

		final List<String> events = new ArrayList<>();
		/**
		 * When set, every scanInput call stops this scanner, so the scan ends at the first input
		 * reported.
		 */
		FileScanner stopAtFirstInput;

		@Override
		public void scanStarted() {
			this.events.add("started");
		}

		@Override
		public void scanInput(FileScannerResult input) {
			this.events.add("input " + input.name());
			if (this.stopAtFirstInput != null) {
				this.stopAtFirstInput.stop();
			}
		}

		@Override
		public void resultAdded(FileScannerResult result) {
			this.events.add("result " + result.name());
		}

		@Override
		public void scanFinished(boolean stopped) {
			this.events.add("finished " + stopped);
		}

	}

	/**
	 * Each line shows the type, the name and the [start,end) range, with children in pre-order and
	 * indented two spaces further.
	 */
	static String tree(FileScannerResult result, String indent) {
		StringBuilder text = new StringBuilder();

		text.append(indent).append(result.type()).append(' ').append(result.name()).append(" [")
				.append(result.start()).append(',').append(result.end()).append(")\n");
		for (FileScannerResult child : result.children()) {
			text.append(tree(child, indent + "  "));
		}
		return text.toString();
	}

	/**
	 * Returns the first match in pre-order: once found is set, the remaining children are no
	 * longer searched; null if nothing matches.
	 */
	static FileScannerResult find(FileScannerResult result, FileScannerResultType type, String name) {
		FileScannerResult found = (result.type() == type && result.name().equals(name) ? result : null);

		for (FileScannerResult child : result.children()) {
			found = (found != null ? found : find(child, type, name));
		}
		return found;
	}

	/**
	 * Writes a single entry holding data; closing the stream finishes the archive, so the bytes
	 * are taken only after the try block.
	 */
	static byte[] tar(String name, byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(bytes)) {
			TarArchiveEntry entry = new TarArchiveEntry(name);

			entry.setSize(data.length);
			tar.putArchiveEntry(entry);
			tar.write(data);
			tar.closeArchiveEntry();
		}
		return bytes.toByteArray();
	}

	/**
	 * Closing the stream writes the gzip trailer, so the array is taken only after the try block.
	 */
	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(data);
		}
		return bytes.toByteArray();
	}

	/**
	 * The caller owns the returned scanner and must close it.
	 */
	static FileScanner scan(Path file, Recorder recorder) throws IOException {
		FileScanner scanner = new FileScanner(file.toString());

		scanner.scan(recorder);
		return scanner;
	}

	@Test
	void scanFindsTheMemberOfATarInsideAGzip() throws IOException {
		byte[] hello = "hello world\n".getBytes(StandardCharsets.US_ASCII);
		byte[] gzip = gzip(tar("sub/hello.txt", hello));
		Path file = Files.write(this.dir.resolve("hello.tar.gz"), gzip);
		Recorder recorder = new Recorder();

		try (FileScanner scanner = scan(file, recorder)) {
			// The gzip result spans the whole file; its header takes bytes 0 to 10 and its trailer
			// the last 8, leaving the compressed data between.
			int end = gzip.length;

			// Inside the tar, the 12-byte member fills one 512-byte data record and is followed by
			// two zero records, so the tar input is 2048 bytes.
			assertEquals("INPUT hello.tar.gz [0," + end + ")\n"
					+ "  FORMAT GZIP data stream [0," + end + ")\n"
					+ "    FORMAT Header [0,10)\n"
					+ "    FORMAT Data [10," + (end - 8) + ")\n"
					+ "      INPUT hello.tar [0,2048)\n"
					+ "        FORMAT TAR Archive [0,2048)\n"
					+ "          FORMAT Header Record [sub/hello.txt] [0,512)\n"
					+ "          FORMAT Data Records [512,1024)\n"
					+ "            INPUT hello.txt [0,12)\n"
					+ "          FORMAT Zero Record [1024,1536)\n"
					+ "          FORMAT Zero Record [1536,2048)\n"
					+ "    FORMAT Trailer [" + (end - 8) + "," + end + ")\n", tree(scanner.root(), ""));
			// Each input is announced before the format found in it, and the scan ends without
			// being stopped.
			assertEquals(List.of("started", "input hello.tar.gz", "result GZIP data stream", "input hello.tar",
					"result TAR Archive", "input hello.txt", "finished false"), recorder.events);
		}
	}

	@Test
	void stoppedScanEndsEarly() throws IOException {
		// Ten zero bytes are enough content here, because the scan never gets past the outer file.
		Path file = Files.write(this.dir.resolve("hello.tar.gz"), gzip(tar("hello.txt", new byte[10])));
		Recorder recorder = new Recorder();

		try (FileScanner scanner = new FileScanner(file.toString())) {
			// Stopping inside the callback for the root input means no format is reported: the
			// events end with "finished true" and the root has no children.
			recorder.stopAtFirstInput = scanner;
			scanner.scan(recorder);
			assertEquals(List.of("started", "input hello.tar.gz", "finished true"), recorder.events);
			assertEquals(0, scanner.root().children().length);
		}
	}

	@Test
	void rawExportWritesExactlyTheMemberBytes() throws Exception {
		// The 3000 bytes of the pattern 0, 1, ..., 255, 0, ... span several data records, so the
		// exact comparison below also proves the tar padding is left out.
		byte[] data = new byte[3000];

		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}

		Path file = Files.write(this.dir.resolve("data.tar.gz"), gzip(tar("data.bin", data)));
		File destination = this.dir.resolve("out.bin").toFile();
		List<String> events = new ArrayList<>();

		try (FileScanner scanner = scan(file, new Recorder())) {
			ExportHandler[] handlers = find(scanner.root(), FileScannerResultType.INPUT, "data.bin")
					.queryExportHandlers();

			// The first handler proposes the member's own name as its destination.
			assertEquals("data.bin", handlers[0].defaultDestination());
			handlers[0].start(new ExportListener() {

				@Override
				public void exportStarted() {
					events.add("started");
				}

				@Override
				public void exportProgress(int percent) {
					// Not recorded
				}

				@Override
				public void exportFinished(boolean aborted, Throwable thrown) {
					events.add("finished " + aborted);
				}

			}, destination);
		}
		// Checked after the scanner is closed: the export has reported its start and a finish that
		// was not aborted, and the file holds exactly the 3000 member bytes.
		assertEquals(List.of("started", "finished false"), events);
		assertArrayEquals(data, Files.readAllBytes(destination.toPath()));
	}

}
