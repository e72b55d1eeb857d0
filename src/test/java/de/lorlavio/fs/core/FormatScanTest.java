/*
 * Writes hand-built samples of several formats to a temporary directory, scans each one and
 * compares the rendered result tree with an exact expectation, including what stays reported when
 * an input is cut short. gzipWithAllFields and lzma build the compressed samples, and scan writes
 * one sample and returns its tree. The fat binary test also reads the text that an Arch result
 * shows.
 */
package de.lorlavio.fs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorlavio.fs.core.transfer.TextData;
import de.lorlavio.fs.core.transfer.TextDataHandler;
import de.lorlavio.fs.util.TextDataCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

/**
 * Scans of the GZIP, TAR, LZMA, LZMA kernel image and fat binary formats through the format registry.
 */
class FormatScanTest {

	private static final byte[] HELLO = "hello world\n".getBytes(StandardCharsets.US_ASCII);

	@TempDir
	Path dir;

	/**
	 * The file name becomes the name of the root input in the returned tree.
	 */
	private String scan(String name, byte[] data) throws IOException {
		try (FileScanner scanner = new FileScanner(Files.write(this.dir.resolve(name), data).toString())) {
			scanner.scan(new FileScannerTest.Recorder());
			return FileScannerTest.tree(scanner.root(), "");
		}
	}

	/**
	 * Builds a gzip member whose header carries extra, name, comment and header CRC fields after
	 * the fixed ten bytes; the expected tree places them at 10, 20, 30 and 40.
	 */
	private static byte[] gzipWithAllFields() {
		// A raw deflater without the zlib wrapper at level 9, since gzip data holds a bare deflate
		// stream.
		Deflater deflater = new Deflater(9, true);
		byte[] body = new byte[64];
		CRC32 crc = new CRC32();

		deflater.setInput(HELLO);
		deflater.finish();
		// deflate fills at most 64 bytes, and the body is cut to what was written: 14 bytes here,
		// as the expected Data range [42,56) shows.
		body = Arrays.copyOf(body, deflater.deflate(body));
		crc.update(HELLO);

		// The 42 header bytes are 10 fixed, 2 for the extra length plus 8 extra bytes, 10 for the
		// name with its NUL, 10 for the comment with its NUL and 2 for the header CRC.
		ByteBuffer gzip = ByteBuffer.allocate(42 + body.length + 8).order(ByteOrder.LITTLE_ENDIAN);

		gzip.put(new byte[] { 0x1f, (byte) 0x8b, 8, 0x1e, 0, 0, 0, 0, 0, 3 }).putShort((short) 8).put("ABxyzwuv"
				.getBytes(StandardCharsets.US_ASCII)).put("hello.txt\0a comment\0".getBytes(StandardCharsets.US_ASCII));
		// The trailer holds the CRC-32 of the text and its length, both little endian as the
		// buffer's order sets.
		gzip.putShort((short) 0).put(body).putInt((int) crc.getValue()).putInt(HELLO.length);
		return gzip.array();
	}

	/**
	 * With the header, the size -1 makes the stream an .lzma file with a 13-byte header and an end
	 * marker for an unknown size; without it, only the raw compressed data ending in an end marker
	 * is written.
	 */
	private static byte[] lzma(boolean withHeader) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try (LZMAOutputStream lzma = (withHeader ? new LZMAOutputStream(bytes, new LZMA2Options(0), -1)
				: new LZMAOutputStream(bytes, new LZMA2Options(0), true))) {
			lzma.write(HELLO);
		}
		return bytes.toByteArray();
	}

	@Test
	void gzipFieldsFollowTheExtraField() throws IOException {
		byte[] gzip = gzipWithAllFields();

		assertEquals("INPUT hello.gz [0,64)\n"
				+ "  FORMAT GZIP data stream [0,64)\n"
				+ "    FORMAT Header [0,42)\n"
				+ "      FORMAT fextra [10,20)\n"
				+ "      FORMAT fname [hello.txt] [20,30)\n"
				+ "      FORMAT fcomment [30,40)\n"
				+ "      FORMAT fhcrc [40,42)\n"
				+ "    FORMAT Data [42,56)\n"
				+ "      INPUT hello.txt [0,12)\n"
				+ "    FORMAT Trailer [56,64)\n", scan("hello.gz", gzip));
		// Cut within the name: the fields read so far stay, the data and the trailer are skipped
		assertEquals("INPUT cut.gz [0,25)\n"
				+ "  FORMAT GZIP data stream [0,20)\n"
				+ "    FORMAT Header [0,20)\n"
				+ "      FORMAT fextra [10,20)\n", scan("cut.gz", Arrays.copyOf(gzip, 25)));
	}

	@Test
	void oldStyleTarMembersAreInputs() throws IOException {
		byte[] tar = new byte[2048];
		// A bare 157-byte header: the padded name, the octal mode, ids, size 12, time and
		// checksum, each ended by NUL, then the type; replacing spaces with NUL also turns the
		// name's padding into NULs.
		byte[] header = String.format("%-100s%07o\0%07o\0%07o\0%011o\0%011o\0%06o\0 0", "hello.txt", 0644, 0, 0,
				HELLO.length, 0, 0).replace(' ', '\0').getBytes(StandardCharsets.US_ASCII);

		System.arraycopy(header, 0, tar, 0, header.length);
		// Device numbers as GNU tar writes them in old style headers
		System.arraycopy("0000000 0000000".replace(' ', '\0').getBytes(StandardCharsets.US_ASCII), 0, tar, 329, 15);
		// The member data starts at the second 512-byte record.
		System.arraycopy(HELLO, 0, tar, 512, HELLO.length);
		assertEquals("INPUT old.tar [0,2048)\n"
				+ "  FORMAT TAR Archive [0,2048)\n"
				+ "    FORMAT Header Record [hello.txt] [0,512)\n"
				+ "    FORMAT Data Records [512,1024)\n"
				+ "      INPUT hello.txt [0,12)\n"
				+ "    FORMAT Zero Record [1024,1536)\n"
				+ "    FORMAT Zero Record [1536,2048)\n", scan("old.tar", tar));
	}

	@Test
	void lzmaStreamIsDecoded() throws IOException {
		byte[] lzma = lzma(true);

		// The 13 header bytes are followed by the compressed data, which runs to the end of the
		// file.
		assertEquals("INPUT hello.txt.lzma [0," + lzma.length + ")\n"
				+ "  FORMAT LZMA data stream [0," + lzma.length + ")\n"
				+ "    FORMAT Header [0,13)\n"
				+ "    FORMAT Data [13," + lzma.length + ")\n"
				+ "      INPUT hello.txt [0,12)\n", scan("hello.txt.lzma", lzma));
	}

	@Test
	void lzmaKernelImageIsDecodedUpToItsTrailer() throws IOException {
		byte[] raw = lzma(false);
		// The first five header bytes, the properties and the dictionary size, are reused for the
		// kernel header, since the raw stream carries none.
		byte[] props = Arrays.copyOf(lzma(true), 5);
		// The 36 header bytes are seven ints, the five property bytes and three padding bytes; the
		// data follows, then a 4-byte trailer and 4 spare zero bytes.
		ByteBuffer kernel = ByteBuffer.allocate(36 + raw.length + 8).order(ByteOrder.LITTLE_ENDIAN);

		// The second int, 40 + raw.length, covers header, data and trailer, which is where the
		// expected format ends; the fifth holds raw.length and the sixth the 12 text bytes,
		// matching the expected Data range and Image size.
		kernel.putInt(0xfeed1281).putInt(40 + raw.length).putInt(0x80008000).putInt(0x075a0201).putInt(raw.length)
				.putInt(HELLO.length).putInt(0).put(props).put(new byte[3]).put(raw).putInt(0x12345678);

		// Offset where the compressed data ends and the trailer starts.
		int end = 36 + raw.length;

		// The four spare bytes after the trailer stay inside the input but outside the format.
		assertEquals("INPUT kernel.img [0," + (end + 8) + ")\n"
				+ "  FORMAT LZMA compressed kernel image [0," + (end + 4) + ")\n"
				+ "    FORMAT Header [0,36)\n"
				+ "    FORMAT Data [36," + end + ")\n"
				+ "      INPUT Image [0,12)\n"
				+ "    FORMAT Trailer [" + end + "," + (end + 4) + ")\n", scan("kernel.img", kernel.array()));
	}

	@Test
	void fatBinaryImagesAreInputsRelativeToTheHeader() throws IOException {
		// ByteBuffer writes big endian by default; the 16 leading zero bytes check that the header
		// is found away from offset 0.
		ByteBuffer fat = ByteBuffer.allocate(80);

		fat.position(16);
		// The header at 16 holds the magic and the count 2, followed by 20-byte entries of five
		// ints; the offsets 48 and 56 are relative to the header, so the 8-byte images lie at 64
		// and 72.
		fat.putInt(0xcafebabe).putInt(2).putInt(0x01000007).putInt(3).putInt(48).putInt(8).putInt(0);
		fat.putInt(0x0100000c).putInt(0).putInt(56).putInt(8).putInt(0);
		// These 16 bytes fill the two 8-byte images up to the end of the buffer at 80.
		fat.put("x86_64\0\0arm64\0\0\0".getBytes(StandardCharsets.US_ASCII));

		try (FileScanner scanner = new FileScanner(Files.write(this.dir.resolve("fat"), fat.array()).toString())) {
			scanner.scan(new FileScannerTest.Recorder());
			// Each Arch entry is followed in the tree by its Image, and each image's own input
			// starts at 0.
			assertEquals("INPUT fat [0,80)\n"
					+ "  FORMAT Fat Binary Image [16,80)\n"
					+ "    FORMAT Header [16,24)\n"
					+ "    FORMAT Arch [x86_64] [24,44)\n"
					+ "    FORMAT Image [x86_64] [64,72)\n"
					+ "      INPUT Image [0,8)\n"
					+ "    FORMAT Arch [arm64] [44,64)\n"
					+ "    FORMAT Image [arm64] [72,80)\n"
					+ "      INPUT Image [0,8)\n", FileScannerTest.tree(scanner.root(), ""));

			FileScannerResult arch = FileScannerTest.find(scanner.root(), FileScannerResultType.FORMAT,
					"Arch [x86_64]");
			StringBuilder text = new StringBuilder();

			// Reads the first data handler of the Arch result as text, one line after another
			// until canGetLine reports no more, joining each line's pieces.
			try (TextDataCache lines = new TextDataCache((TextDataHandler) arch.queryDataHandlers()[0])) {
				for (int line = 0; lines.canGetLine(line); line++) {
					for (TextData data : lines.getLine(line)) {
						text.append(data.text());
					}
					text.append('\n');
				}
			}
			// Only the first two lines are fixed; the supplier builds the failure message only
			// when the check fails.
			assertTrue(text.toString().startsWith("cputype = 01000007h // x86_64\ncpusubtype = 00000003h\n"),
					text::toString);
		}
	}

}
