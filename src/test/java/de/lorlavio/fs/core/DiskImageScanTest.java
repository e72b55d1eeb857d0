/*
 * Scans the two sample images and checks the tree of nested inputs the scanner reports for each:
 * the raw HFS+ volume, the UDIF image that wraps it, and a copy of that image whose partition name
 * is rewritten. The inputs helper flattens a result tree into one "name size" line per input, in
 * depth-first order. The bytes helper reads an input's whole content, so the partition taken out
 * of the UDIF image can be compared with the standalone volume.
 */
package de.lorlavio.fs.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scans of disk images. /hfsplus/volume.img is the HFS+ volume cut from what xorriso 1.5.4
 * ({@code -as mkisofs -hfsplus}) writes for a folder holding hello.txt ("hello world\n") and sub/data.txt (3000 times
 * 'x'); /udif/volume.dmg wraps that volume in a UDIF image in chunks of four sectors, each zlib, raw, bzip2 or zero
 * fill.
 */
class DiskImageScanTest {

	@TempDir
	Path dir;

	/**
	 * Resolves a test resource to a file path; the resource must be on the class path, otherwise
	 * getResource yields null and toURI fails.
	 */
	private static Path sample(String name) throws URISyntaxException {
		return Path.of(DiskImageScanTest.class.getResource(name).toURI());
	}

	/**
	 * Walks the tree in pre-order and writes only INPUT results, so format results contribute
	 * nothing but their children's lines.
	 */
	private static String inputs(FileScannerResult result) {
		StringBuilder text = new StringBuilder();

		if (result.type() == FileScannerResultType.INPUT) {
			text.append(result.name()).append(' ').append(result.input().size()).append('\n');
		}
		for (FileScannerResult child : result.children()) {
			text.append(inputs(child));
		}
		return text.toString();
	}

	private static byte[] bytes(FileScannerResult result) throws IOException {
		// The size is cast to int, so this only suits inputs below 2 GiB; the array is returned as
		// is, so the test relies on one readAt from offset 0 filling it.
		ByteBuffer data = ByteBuffer.allocate((int) result.input().size());

		result.input().readAt(0, data);
		return data.array();
	}

	@Test
	void hfsPlusVolumeListsItsFiles() throws Exception {
		try (FileScanner scanner = new FileScanner(sample("/hfsplus/volume.img").toString())) {
			scanner.scan(new FileScannerTest.Recorder());
			assertEquals("volume.img 24576\n./ISOIMAGE/hello.txt 12\n./ISOIMAGE/sub/data.txt 3000\n",
					inputs(scanner.root()));
			assertEquals("hello world\n", new String(bytes(FileScannerTest.find(scanner.root(),
					FileScannerResultType.INPUT, "./ISOIMAGE/hello.txt")), StandardCharsets.US_ASCII));
		}
	}

	@Test
	void diskImageHandsOnTheVolume() throws Exception {
		try (FileScanner scanner = new FileScanner(sample("/udif/volume.dmg").toString())) {
			scanner.scan(new FileScannerTest.Recorder());

			FileScannerResult root = scanner.root();

			assertEquals("volume.dmg 4894\ndisk image (Apple_HFS : 0) 24576\n./ISOIMAGE/hello.txt 12\n"
					+ "./ISOIMAGE/sub/data.txt 3000\n", inputs(root));
			// The control block sits in the last 512 bytes of the file: 4894 - 512 = 4382.
			assertEquals(4382, FileScannerTest.find(root, FileScannerResultType.FORMAT, "Control Block").start());
			assertEquals(2771, FileScannerTest.find(root, FileScannerResultType.FORMAT, "Property List").start());
			// The partition rebuilt from the chunks must match the standalone volume byte for
			// byte, whatever mix of chunk kinds produced it.
			assertArrayEquals(Files.readAllBytes(sample("/hfsplus/volume.img")),
					bytes(FileScannerTest.find(root, FileScannerResultType.INPUT, "disk image (Apple_HFS : 0)")));
		}
	}

	@Test
	void diskImageNameWithAnEntityIsWhole() throws Exception {
		byte[] dmg = Files.readAllBytes(sample("/udif/volume.dmg"));
		// The last 512 bytes are the trailer; its big-endian longs at 216 and 224 give the offset
		// and the length of the property list.
		ByteBuffer trailer = ByteBuffer.wrap(dmg, dmg.length - 512, 512).slice();
		int plistOffset = (int) trailer.getLong(216);
		String plist = new String(dmg, plistOffset, (int) trailer.getLong(224), StandardCharsets.UTF_8);
		// lastIndexOf picks the final occurrence of the name, and 26 below is that name's length,
		// so exactly the name is replaced.
		int nameIndex = plist.lastIndexOf("disk image (Apple_HFS : 0)");
		// The parser hands the text of the name over in three pieces: before, for and after the entity
		byte[] renamed = (plist.substring(0, nameIndex) + "Mac &amp; PC" + plist.substring(nameIndex + 26))
				.getBytes(StandardCharsets.UTF_8);
		// The new image keeps every byte before the property list, so the list's offset stays
		// plistOffset and only its length in the trailer has to change.
		ByteBuffer image = ByteBuffer.allocate(plistOffset + renamed.length + 512);

		// The copied trailer still holds the old length, which the absolute putLong overwrites at
		// offset 224 of the new trailer.
		image.put(dmg, 0, plistOffset).put(renamed).put(trailer).putLong(image.capacity() - 512 + 224, renamed.length);
		try (FileScanner scanner = new FileScanner(Files.write(this.dir.resolve("renamed.dmg"), image.array())
				.toString())) {
			scanner.scan(new FileScannerTest.Recorder());
			// The expected name shows the entity decoded to a single ampersand and the three text
			// pieces joined back into one name.
			assertEquals("renamed.dmg " + image.capacity() + "\nMac & PC 24576\n./ISOIMAGE/hello.txt 12\n"
					+ "./ISOIMAGE/sub/data.txt 3000\n", inputs(scanner.root()));
		}
	}

}
