package de.lorlavio.fs.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scans of NSIS installers. The files under /nsis are makensis 3.08 output from the first header on (the exe stub
 * before it is cut off, the format does not read it), made by this script with each compressor setting:
 *
 * <pre>
 * Unicode false
 * SetCompressor zlib
 * OutFile "zlib.exe"
 * Section
 * SetOutPath "C:\t"
 * File "hello.txt"
 * SetOutPath "C:\t\sub"
 * File "data.txt"
 * SectionEnd
 * </pre>
 *
 * hello.txt is too small to compress and is stored raw, data.txt is compressed.
 */
class NSISScanTest {

	private static final byte[] HELLO = "hello\n".getBytes(StandardCharsets.US_ASCII);

	private static final byte[] DATA = "data in sub\n".repeat(20).getBytes(StandardCharsets.US_ASCII);

	@TempDir
	Path dir;

	private static Path resource(String name) throws Exception {
		return Path.of(NSISScanTest.class.getResource("/nsis/" + name).toURI());
	}

	private static byte[] content(FileScannerResult root, String name) throws IOException {
		FileScannerResult input = FileScannerTest.find(root, FileScannerResultType.INPUT, name);

		assertNotNull(input, name);
		try (InputStream in = input.input().inputStream(input.start(), input.end())) {
			return in.readAllBytes();
		}
	}

	private static void assertInstaller(Path file, String layout) throws IOException {
		try (FileScanner scanner = new FileScanner(file.toString())) {
			scanner.scan(new FileScannerTest.Recorder());

			FileScannerResult archive = FileScannerTest.find(scanner.root(), FileScannerResultType.FORMAT,
					"NSIS Archive");

			assertNotNull(FileScannerTest.find(archive, FileScannerResultType.FORMAT, "First Header"));
			assertNotNull(FileScannerTest.find(FileScannerTest.find(archive, FileScannerResultType.FORMAT, layout),
					FileScannerResultType.FORMAT, "Header"));
			assertArrayEquals(HELLO, content(archive, "C:\\t\\hello.txt"));
			assertArrayEquals(DATA, content(archive, "C:\\t\\sub\\data.txt"));
		}
	}

	@Test
	void zlibInstallerListsItsFiles() throws Exception {
		assertInstaller(resource("zlib.nsis"), "Compressed Headers");
	}

	@Test
	void lzmaInstallerListsItsFiles() throws Exception {
		assertInstaller(resource("lzma.nsis"), "Compressed Headers");
	}

	@Test
	void solidLzmaInstallerListsItsFiles() throws Exception {
		assertInstaller(resource("solidlzma.nsis"), "Compressed Archive");
	}

	@Test
	void uncompressedInstallerListsItsFiles() throws Exception {
		assertInstaller(resource("off.nsis"), "Headers");
	}

	@Test
	void truncatedInstallerShowsWhatCouldBeRead() throws Exception {
		// Cut right before the length of data.txt's compressed block
		byte[] bytes = Files.readAllBytes(resource("zlib.nsis"));
		Path file = Files.write(this.dir.resolve("cut.nsis"), Arrays.copyOf(bytes, 667));

		try (FileScanner scanner = new FileScanner(file.toString())) {
			scanner.scan(new FileScannerTest.Recorder());

			FileScannerResult archive = FileScannerTest.find(scanner.root(), FileScannerResultType.FORMAT,
					"NSIS Archive");

			assertInstanceOf(ExceptionTransferHandler.class, archive.queryDataHandlers()[0]);
			assertNotNull(FileScannerTest.find(archive, FileScannerResultType.FORMAT, "Header"));
			assertArrayEquals(HELLO, content(archive, "C:\\t\\hello.txt"));
			assertNull(FileScannerTest.find(archive, FileScannerResultType.INPUT, "C:\\t\\sub\\data.txt"));
		}
	}

}
