/*
 * Drives a real FileScannerUI window through scan sessions on one shared display. Each test opens
 * a fresh window, mostly builds sample.tar.gz in a temporary directory and scans it until the
 * status line reads Finished. It then works the window as a user would: selecting tree items,
 * choosing menu commands, filling the export dialog and reading the clipboard. The Windows helpers
 * find widgets, choose menu entries and pump the event loop until a condition holds.
 */
package de.lorlavio.fs.swt;

import static de.lorlavio.fs.swt.Windows.choose;
import static de.lorlavio.fs.swt.Windows.find;
import static de.lorlavio.fs.swt.Windows.item;
import static de.lorlavio.fs.swt.Windows.menuItem;
import static de.lorlavio.fs.swt.Windows.pump;
import static de.lorlavio.fs.swt.Windows.select;
import static de.lorlavio.fs.swt.Windows.selected;
import static de.lorlavio.fs.swt.Windows.status;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorlavio.fs.core.FileScannerResult;
import de.lorlavio.fs.swt.widgets.NativeView;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scan session as the window runs it: a TAR with a text and a JPEG inside a GZIP.
 */
class FileScannerUISessionTest {

	private static final byte[] HELLO = "hello world\n".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Shared by all tests of the class: it is created once before the first test and disposed
	 * after the last, while each test gets its own window.
	 */
	private static Display display;

	@TempDir
	Path dir;

	/**
	 * Both are set by sample(). readBack compares exported files with the JPEG and with the first
	 * 512 bytes of the TAR, which are the header record of sub/hello.txt.
	 */
	private byte[] jpeg;
	private byte[] tar;
	private FileScannerUI ui;
	private Shell shell;
	private Tree tree;

	@BeforeAll
	static void createDisplay() {
		display = new Display();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@BeforeEach
	void openWindow() throws Exception {
		this.ui = new FileScannerUI(display);
		this.ui.open();
		this.shell = this.ui.shell();
		this.tree = find(this.shell, Tree.class);
	}

	@AfterEach
	void closeWindow() {
		this.shell.dispose();
	}

	private Path sample() throws IOException {
		// A 16x8 image with 24 bits per pixel and red, green and blue masks; its image exports are
		// expected to load back as 16x8.
		ImageData image = new ImageData(16, 8, 24, new PaletteData(0xff0000, 0xff00, 0xff));
		ImageLoader loader = new ImageLoader();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		image.setPixel(3, 3, 0xff0000);
		loader.data = new ImageData[] { image };
		loader.save(bytes, SWT.IMAGE_JPEG);
		this.jpeg = bytes.toByteArray();
		bytes = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tarStream = new TarArchiveOutputStream(bytes)) {
			for (String name : new String[] { "sub/hello.txt", "pic.jpg" }) {
				byte[] data = (name.endsWith(".jpg") ? this.jpeg : HELLO);
				TarArchiveEntry entry = new TarArchiveEntry(name);

				// The size goes into the entry's header, which putArchiveEntry writes, so it must
				// be set first and must match the bytes written before closeArchiveEntry.
				entry.setSize(data.length);
				tarStream.putArchiveEntry(entry);
				tarStream.write(data);
				tarStream.closeArchiveEntry();
			}
		}
		// The bytes are taken after the try block, since closing the TAR stream writes its
		// end-of-archive records; the GZIP bytes below are likewise taken only after close has
		// written the trailer.
		this.tar = bytes.toByteArray();
		bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(this.tar);
		}
		return Files.write(this.dir.resolve("sample.tar.gz"), bytes.toByteArray());
	}

	/**
	 * Returns only once the status line reads Finished, so the tree is complete before a test
	 * looks at it.
	 */
	private void scan(Path file) throws Exception {
		this.ui.startNewScan(file.toString());
		pump(display, () -> "Finished".equals(status(this.shell)));
	}

	/**
	 * Renders the items depth first, one per line, with each level indented by two more spaces;
	 * the nesting assertions compare against this text.
	 */
	private static String tree(TreeItem[] items, String indent) {
		StringBuilder text = new StringBuilder();

		for (TreeItem item : items) {
			text.append(indent).append(item.getText()).append('\n').append(tree(item.getItems(), indent + "  "));
		}
		return text.toString();
	}

	private FileScannerResult show(String itemText) {
		TreeItem item = item(this.tree.getItems(), itemText);

		// The view is expected to show the result behind the selected item, which the item holds
		// as its data.
		select(this.tree, item);
		return (FileScannerResult) item.getData();
	}

	@Test
	void theScanOfANestedFileFillsTheTreeAndRunsToFinished() throws Exception {
		scan(sample());

		String text = tree(this.tree.getItems(), "");

		// The decoded GZIP data is named after the file without .gz, and the TAR member hello.txt
		// appears without its directory.
		assertTrue(text.startsWith("sample.tar.gz\n  GZIP data stream\n    Header\n    Data\n      sample.tar\n"
				+ "        TAR Archive\n          Header Record [sub/hello.txt]\n          Data Records\n"
				+ "            hello.txt\n"), text);
		assertTrue(text.contains("            pic.jpg\n              JPEG Image Data\n"), text);
		assertEquals("FileScanner - sample.tar.gz", this.shell.getText());
	}

	@Test
	void aSelectedStructIsShownAsTextAndAnImageAsImageAndBothCopy() throws Exception {
		scan(sample());

		NativeView view = find(this.shell, NativeView.class);
		Clipboard clipboard = new Clipboard(display);

		try {
			assertFalse(menuItem(this.shell, "Edit", "Copy").getEnabled());
			assertSame(show("Header Record [sub/hello.txt]"), view.getFileScannerResult());
			choose(this.shell, "Edit", "Copy");
			assertTrue(((String) clipboard.getContents(TextTransfer.getInstance())).startsWith("NAME = \"sub/hello.txt\""));

			show("JPEG Image Data");
			choose(this.shell, "Edit", "Copy");
			// An image result goes to the clipboard as image data rather than text; its width is
			// the sample's 16.
			assertEquals(16, ((ImageData) clipboard.getContents(ImageTransfer.getInstance())).width);

			// A view copies before its first paint too
			NativeView unpainted = new NativeView(new Shell(display), SWT.NONE);

			unpainted.setFileScannerResult(show("Header Record [sub/hello.txt]"));
			unpainted.copyToClipboard();
			assertTrue(((String) clipboard.getContents(TextTransfer.getInstance())).startsWith("NAME = \"sub/hello.txt\""));
			unpainted.getShell().dispose();
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * Export the selected result with each type the export dialog offers and read the file back.
	 */
	private String[] exportEachType(String itemText) throws Exception {
		show(itemText);

		// The count is unknown until the first dialog is open: MAX_VALUE lets the loop start, and
		// each pass resets it to the combo's item count.
		int types = Integer.MAX_VALUE;
		String[] exported = new String[0];

		for (int i = 0; i < types; i++) {
			choose(this.shell, "Edit", "Export...");

			// The export dialog is taken as the window's first child shell.
			Shell dialog = this.shell.getShells()[0];
			Combo type = find(dialog, Combo.class);
			// File names start with the first letter of the item text, as in Hexport0, so the two
			// items' exports get different names.
			Path file = this.dir.resolve(itemText.charAt(0) + "export" + i);

			types = type.getItemCount();
			// The array grows to the real count once it is known; entries not yet reached stay
			// null until their pass.
			exported = Arrays.copyOf(exported, types);
			// The default destination is the raw export's
			exported[i] = type.getItem(i) + (i == 0 ? " " + Path.of(find(dialog, Text.class).getText()).getFileName() : "");
			type.select(i);
			find(dialog, Text.class).setText(file.toString());
			// Start is the dialog's default button
			dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			// Reading starts only after the dialog has gone away, which the test takes as the end
			// of the export.
			pump(display, dialog::isDisposed);
			exported[i] += ": " + readBack(file);
		}
		return exported;
	}

	private String readBack(Path file) throws Exception {
		byte[] bytes = Files.readAllBytes(file);
		String text;

		// Raw copies are checked first, since a raw JPEG would also load as an image in the last
		// branch.
		if (Arrays.equals(bytes, this.jpeg) || Arrays.equals(bytes, Arrays.copyOf(this.tar, 512))) {
			text = "raw";
		} else if (bytes[0] == '{') {
			RTFEditorKit rtf = new RTFEditorKit();
			DefaultStyledDocument document = new DefaultStyledDocument();

			try (FileReader reader = new FileReader(file.toFile())) {
				rtf.read(reader, document, 0);
			}
			text = document.getText(0, document.getLength()).lines().findFirst().get();
		} else if (bytes[0] == 'N') {
			text = Files.readAllLines(file).get(0);
		} else {
			// Anything else is taken as an exported image and reported as width x height.
			ImageData image = new ImageLoader().load(file.toString())[0];

			text = image.width + "x" + image.height;
		}
		return text;
	}

	@Test
	void eachExportTypeWritesItsFile() throws Exception {
		scan(sample());

		// The default raw destination drops the slash from the item text, giving Header Record
		// [subhello.txt].bin.
		assertArrayEquals(new String[] { "Raw file format Header Record [subhello.txt].bin: raw",
				"Text file format: NAME = \"sub/hello.txt\"", "Rich text file format: NAME = \"sub/hello.txt\"" },
				exportEachType("Header Record [sub/hello.txt]"));
		assertArrayEquals(new String[] { "Raw file format JPEG Image Data.bin: raw", "BMP file format: 16x8",
				"JPEG file format: 16x8", "PNG file format: 16x8" }, exportEachType("JPEG Image Data"));
	}

	@Test
	void aTextExportWritesItsResultAfterAnotherResultIsSelected() throws Exception {
		scan(sample());
		show("Header Record [sub/hello.txt]");
		choose(this.shell, "Edit", "Export...");

		Shell dialog = this.shell.getShells()[0];
		Path file = this.dir.resolve("export.txt");

		// Index 1 is the text format, the second entry in the combo as the previous test lists it.
		find(dialog, Combo.class).select(1);
		find(dialog, Text.class).setText(file.toString());
		// Selecting another result after the dialog has opened is expected not to change what the
		// dialog exports.
		show("TAR Archive");
		dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		pump(display, dialog::isDisposed);
		assertEquals("NAME = \"sub/hello.txt\"", readBack(file));
	}

	@Test
	void aLongTextScrolledToItsEndShowsItsLastLines() throws Exception {
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		ByteArrayOutputStream file = new ByteArrayOutputStream();

		try (GZIPOutputStream stream = new GZIPOutputStream(gzip)) {
			stream.write(HELLO);
		}
		// The header gets an FCOMMENT of 3000 lines
		file.write(gzip.toByteArray(), 0, 10);
		// After the fixed 10-byte header come 3000 lines joined by newlines, with none after the
		// last, then the zero byte that ends the comment field; the deflate data and trailer
		// follow unchanged.
		file.write(String.join("\n", Collections.nCopies(3000, "comment")).getBytes(StandardCharsets.US_ASCII));
		file.write(0);
		file.write(gzip.toByteArray(), 10, gzip.size() - 10);

		byte[] bytes = file.toByteArray();

		// Byte 3 is the FLG byte and 0x10 is FCOMMENT; GZIPOutputStream wrote it as 0, so no other
		// optional field is announced.
		bytes[3] = 0x10;
		scan(Files.write(this.dir.resolve("comment.gz"), bytes));
		show("fcomment");

		NativeView view = find(this.shell, NativeView.class);
		ScrollBar bar = view.getVerticalBar();
		int maximum = 0;

		// Dragged to the end until the next paint brings no more lines
		while (maximum != bar.getMaximum()) {
			// Each pass scrolls to the current maximum and waits up to one second for a paint to
			// raise it; the loop ends when a pass leaves the maximum unchanged.
			int shown = bar.getMaximum();
			long end = System.currentTimeMillis() + 1000;

			maximum = shown;
			bar.setSelection(shown);
			bar.notifyListeners(SWT.Selection, new Event());
			pump(display, () -> bar.getMaximum() != shown || System.currentTimeMillis() > end);
		}
		// With every line loaded, the bar's maximum equals the comment's 3000 lines.
		assertEquals(3000, maximum);
	}

	@Test
	void searchSelectsTheNextAndPreviousMatchAndGotoTheFirstAndLastFormat() throws Exception {
		scan(sample());

		Text search = find(this.shell, Text.class);

		search.setText("format:tar");
		search.notifyListeners(SWT.DefaultSelection, new Event());
		// format:tar finds TAR Archive, and plain TAR below also finds sample.tar, so matching
		// ignores case.
		assertEquals("TAR Archive", selected(this.tree));
		search.setText("TAR");
		// From TAR Archive, the previous matches of TAR are sample.tar and then sample.tar.gz,
		// moving up the tree.
		choose(this.shell, "Goto", "Find Previous Match");
		assertEquals("sample.tar", selected(this.tree));
		choose(this.shell, "Goto", "Find Previous Match");
		assertEquals("sample.tar.gz", selected(this.tree));
		choose(this.shell, "Goto", "Find Next Match");
		assertEquals("sample.tar", selected(this.tree));
		search.setText("decoded:tar");
		choose(this.shell, "Goto", "Find Next Match");
		assertEquals("sample.tar", selected(this.tree));

		choose(this.shell, "Goto", "First Format");
		assertEquals("GZIP data stream", selected(this.tree));
		choose(this.shell, "Goto", "Last Format");
		// The GZIP trailer, which comes after all the nested results, is the last format.
		assertEquals("Trailer", selected(this.tree));
	}

	@Test
	void stopTaskStopsTheScan() throws Exception {
		Path file = this.dir.resolve("zeros.bin");

		try (RandomAccessFile zeros = new RandomAccessFile(file.toFile(), "rw")) {
			// At 1 GiB (1 << 30 bytes) the scan is still running when it is stopped.
			zeros.setLength(1 << 30);
		}
		this.ui.startNewScan(file.toString());
		pump(display, () -> status(this.shell).length() > 0);
		this.ui.stopCurrentScan();
		pump(display, () -> "Stopped".equals(status(this.shell)));
	}

	@Test
	void aNewFileWhileAnExportRunsDisposesTheExportDialog() throws Exception {
		Path file = this.dir.resolve("zeros.bin");

		try (RandomAccessFile zeros = new RandomAccessFile(file.toFile(), "rw")) {
			// At 256 MiB the export is still running when the new scan starts.
			zeros.setLength(1 << 28);
		}
		this.ui.startNewScan(file.toString());
		// The scan is stopped right away; only its root item is needed as the result to export.
		this.ui.stopCurrentScan();
		show("zeros.bin");
		choose(this.shell, "Edit", "Export...");

		Shell dialog = this.shell.getShells()[0];

		find(dialog, Text.class).setText(this.dir.resolve("export").toString());
		dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		// Waits until the export has reported some progress, so that it is running when the next
		// scan starts.
		pump(display, () -> find(dialog, ProgressBar.class).getSelection() > 0);
		scan(sample());
		assertTrue(dialog.isDisposed());
		// The export's last reports come after the dialog is gone
		long end = System.currentTimeMillis() + 1000;

		pump(display, () -> System.currentTimeMillis() > end);
	}

	@Test
	void aNewFileClearsTheTreeAndTheView() throws Exception {
		scan(sample());
		show("TAR Archive");
		scan(Files.write(this.dir.resolve("hello.txt"), HELLO));

		assertEquals("hello.txt\n", tree(this.tree.getItems(), ""));
		assertNull(find(this.shell, NativeView.class).getFileScannerResult());
		assertFalse(menuItem(this.shell, "Edit", "Export...").getEnabled());
		// Find Next stays enabled with the new tree, while First Format is off for a plain text
		// file whose tree holds no format.
		assertTrue(menuItem(this.shell, "Goto", "Find Next Match").getEnabled());
		assertFalse(menuItem(this.shell, "Goto", "First Format").getEnabled());
	}

}
