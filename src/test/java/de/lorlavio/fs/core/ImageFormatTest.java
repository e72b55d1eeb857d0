/*
 * Checks that PNG and JPEG data is located inside a file, split into its chunks or markers, and
 * offered both as text and as a decodable image. The samples are 5 by 3 RGB images written by
 * ImageIO. The handler helper picks a data handler of a given type from a result, text renders a
 * text handler's lines, and imageSize decodes an image handler's stream back into its dimensions.
 */
package de.lorlavio.fs.core;

import static de.lorlavio.fs.core.FileScannerTest.scan;
import static de.lorlavio.fs.core.FileScannerTest.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorlavio.fs.core.FileScannerTest.Recorder;
import de.lorlavio.fs.core.transfer.DataHandler;
import de.lorlavio.fs.core.transfer.ImageDataHandler;
import de.lorlavio.fs.core.transfer.TextData;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.transfer.TextDataHandler;
import de.lorlavio.fs.core.transfer.TextDataReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageFormatTest {

	@TempDir
	Path dir;

	static byte[] image(String format) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// A new BufferedImage is all black, so the bytes depend only on the format's encoder.
		ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), format, bytes);
		return bytes.toByteArray();
	}

	static <T extends DataHandler> T handler(FileScannerResult result, Class<T> type) {
		// Takes the first handler of the requested class; orElseThrow raises
		// NoSuchElementException when the result offers none.
		return type.cast(Arrays.stream(result.queryDataHandlers()).filter(type::isInstance).findFirst().orElseThrow());
	}

	static String text(FileScannerResult result) throws IOException {
		TextDataBuffer buffer = new TextDataBuffer();
		StringBuilder text = new StringBuilder();

		// All lines are read into the buffer before any is rendered; each line's text pieces are
		// then joined and ended with a newline.
		TextDataReader reader = handler(result, TextDataHandler.class).reader();

		while (reader.hasMoreLines()) {
			reader.readLines(buffer);
		}
		buffer.appendLine();
		for (int lineIndex = 0; lineIndex < buffer.lineCount(); lineIndex++) {
			for (TextData textData : buffer.getLine(lineIndex)) {
				text.append(textData.text());
			}
			text.append('\n');
		}
		return text.toString();
	}

	static String imageSize(FileScannerResult result) throws IOException {
		// The stream is closed after decoding; ImageIO.read returns null for data it cannot
		// decode, which makes this fail with a NullPointerException.
		try (InputStream in = handler(result, ImageDataHandler.class).inputStream()) {
			BufferedImage image = ImageIO.read(in);

			return image.getWidth() + "x" + image.getHeight();
		}
	}

	@Test
	void pngAppendedToOtherBytesIsFoundAndReadable() throws IOException {
		byte[] png = image("png");
		// The three leading zero bytes put the PNG at offset 3, so every expected range is shifted
		// by 3.
		byte[] data = new byte[3 + png.length];

		System.arraycopy(png, 0, data, 3, png.length);

		Path file = Files.write(this.dir.resolve("data.bin"), data);

		try (FileScanner scanner = scan(file, new Recorder())) {
			FileScannerResult result = scanner.root().children()[0];

			// Each chunk shows as an 8-byte header with length and type, its data and a 4-byte
			// trailer; IEND has no data, and 72 - 3 gives a 69-byte PNG.
			assertEquals("INPUT data.bin [0,72)\n"
					+ "  FORMAT PNG Image Data [RFC 2083] [3,72)\n"
					+ "    FORMAT Signature [3,11)\n"
					+ "    FORMAT Chunk Header [IHDR] [11,19)\n"
					+ "    FORMAT Chunk Data [19,32)\n"
					+ "    FORMAT Chunk Trailer [32,36)\n"
					+ "    FORMAT Chunk Header [IDAT] [36,44)\n"
					+ "    FORMAT Chunk Data [44,56)\n"
					+ "    FORMAT Chunk Trailer [56,60)\n"
					+ "    FORMAT Chunk Header [IEND] [60,68)\n"
					+ "    FORMAT Chunk Trailer [68,72)\n", tree(scanner.root(), ""));
			// children()[0] is the signature, so [1] is the IHDR header and [2] its 13 data bytes,
			// which begin with width 5 and height 3.
			assertEquals("Length = 13 // 13 byte\nType = 49484452h // IHDR\n", text(result.children()[1]));
			assertTrue(text(result.children()[2]).startsWith("Width = 5\nHeight = 3\n"));
			assertEquals("5x3", imageSize(result));
		}
	}

	@Test
	void jpegIsFoundAndReadable() throws IOException {
		byte[] jpeg = image("jpg");
		Path file = Files.write(this.dir.resolve("image.jpg"), jpeg);

		try (FileScanner scanner = scan(file, new Recorder())) {
			FileScannerResult result = scanner.root().children()[0];
			String tree = tree(result, "");

			// Only the start and the end of the tree are fixed, so the markers in between may
			// differ with the encoder's output.
			assertTrue(tree.startsWith("FORMAT JPEG Image Data [0," + jpeg.length + ")\n"
					+ "  FORMAT Marker [Start of image] [0,2)\n"
					+ "  FORMAT Marker [Application segment] [2,6)\n"
					+ "  FORMAT Segment Data [6,20)\n"
					+ "  FORMAT Marker [Define quantization table(s)] [20,24)\n"), tree);
			assertTrue(tree.endsWith("  FORMAT Marker [End of image] [" + (jpeg.length - 2) + "," + jpeg.length
					+ ")\n"), tree);
			// The segment size 16 includes its own two size bytes, which leaves 14 data bytes:
			// [6,20).
			assertEquals("Marker = ffe0h // Application segment\nSize = 0010h // 16 byte\n",
					text(result.children()[1]));
			assertEquals("5x3", imageSize(result));
		}
	}

	@Test
	void jpegCutTwoBytesAfterAMarkerShowsWhatWasRead() throws IOException {
		// The input ends right after the marker of the first DQT segment, before its length.
		Path file = Files.write(this.dir.resolve("cut.jpg"), Arrays.copyOf(image("jpg"), 22));

		// Cutting at 22 keeps the DQT marker at 20 but drops its length, so the format ends at 20
		// and only the complete parts before it remain.
		try (FileScanner scanner = scan(file, new Recorder())) {
			assertEquals("INPUT cut.jpg [0,22)\n"
					+ "  FORMAT JPEG Image Data [0,20)\n"
					+ "    FORMAT Marker [Start of image] [0,2)\n"
					+ "    FORMAT Marker [Application segment] [2,6)\n"
					+ "    FORMAT Segment Data [6,20)\n", tree(scanner.root(), ""));
		}
	}

}
