/*
 * Compresses a fixed 100000-byte sample with the JDK Deflater, the XZ library's LZMA encoder and
 * Commons Compress's BZip2 encoder, then decodes it with the matching Decoder. Each stream is
 * followed by eight trailer bytes, and decode checks that totalIn stops at the stream's own
 * length, so no decoder may count input beyond its end. decode wraps the same input stream in a
 * new channel on every call, so bytes already read cannot be read again through the next channel.
 * Corrupt and truncated streams must raise IOException.
 */
package de.lorlavio.nio.compression;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.lorlavio.fs.provider.util.decoder.BZIP2BlockDecoder;
import de.lorlavio.fs.provider.util.decoder.LZMABlockDecoder;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

class DecoderTest {

	/**
	 * Built once and shared by every test; the seeded Random makes it the same on each run.
	 */
	private static final byte[] DATA = data();

	private static final byte[] TRAILER = { 1, 2, 3, 4, 5, 6, 7, 8 };

	private static byte[] data() {
		byte[] data = new byte[100000];
		Random random = new Random(1);

		// Each 1000-byte slot is chosen by i % 3000: 0 takes the first 1000 of 25 × 45 = 1125
		// sentence bytes, 1000 random bytes, 2000 zeros.
		for (int i = 0; i < data.length; i += 1000) {
			// Runs of text, random bytes and zeros
			byte[] part = (i % 3000 == 0 ? "The quick brown fox jumps over the lazy dog. ".repeat(25).getBytes()
					: new byte[1000]);

			if (i % 3000 == 1000) {
				random.nextBytes(part);
			}
			System.arraycopy(part, 0, data, i, 1000);
		}
		return data;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = Arrays.copyOf(a, a.length + b.length);

		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * Decode all of the input, with a new channel on each call, and check the consumed input count.
	 */
	private static byte[] decode(Decoder decoder, byte[] input, long expectedTotalIn) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(input);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteBuffer buffer = ByteBuffer.allocate(4096);
		int decoded;

		// A negative result ends the stream; every other result must equal the number of bytes put
		// into the buffer.
		while ((decoded = decoder.decode(buffer, Channels.newChannel(in))) >= 0) {
			assertEquals(buffer.position(), decoded);
			out.write(buffer.array(), 0, decoded);
			// clear sets the position back to 0, so the next call fills the buffer from its start.
			buffer.clear();
		}
		assertEquals(expectedTotalIn, decoder.totalIn());
		assertEquals(out.size(), decoder.totalOut());
		return out.toByteArray();
	}

	private static byte[] deflate(boolean nowrap) {
		// nowrap true gives raw deflate without the zlib header and Adler-32 trailer, the form
		// DeflateDecoder.RAW reads.
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, nowrap);
		byte[] buffer = new byte[DATA.length * 2];

		deflater.setInput(DATA);
		deflater.finish();
		// One deflate call fills at most this buffer, so the whole stream has to fit into twice
		// the input size.
		return Arrays.copyOf(buffer, deflater.deflate(buffer));
	}

	private static byte[] lzma(boolean endMarker) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// This constructor writes raw LZMA without the .lzma header, which is why lzmaDecoder is
		// given the properties and dictionary size separately.
		try (OutputStream lzma = new LZMAOutputStream(out, new LZMA2Options(), endMarker)) {
			lzma.write(DATA);
		}
		return out.toByteArray();
	}

	private static byte[] bzip2() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// 1 selects the smallest BZip2 block size, 100 kB.
		try (OutputStream bzip2 = new BZip2CompressorOutputStream(out, 1)) {
			bzip2.write(DATA);
		}
		return out.toByteArray();
	}

	private static Decoder lzmaDecoder(long uncompressedSize) {
		// 0x5d = 93 = (pb × 5 + lp) × 9 + lc with lc = 3, lp = 0, pb = 2; uncompressedSize -1
		// stands for an unknown size.
		return new LZMADecoder((byte) 0x5d, LZMA2Options.DICT_SIZE_DEFAULT, uncompressedSize);
	}

	@Test
	void deflateDecodesUpToTheTrailer() throws IOException {
		byte[] raw = deflate(true);
		byte[] zlib = deflate(false);

		assertArrayEquals(DATA, decode(new DeflateDecoder(DeflateDecoder.RAW), concat(raw, TRAILER), raw.length));
		assertArrayEquals(DATA, decode(new DeflateDecoder(DeflateDecoder.ZLIB), concat(zlib, TRAILER), zlib.length));
	}

	@Test
	void lzmaDecodesUpToTheTrailer() throws IOException {
		byte[] withoutEndMarker = lzma(false);
		byte[] withEndMarker = lzma(true);
		// NSIS style: properties and dictionary size ahead of the stream
		byte[] block = concat(ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x5d)
				.putInt(LZMA2Options.DICT_SIZE_DEFAULT).array(), withEndMarker);

		// With the size known and no end marker, the decoder must stop after exactly DATA.length
		// bytes rather than read into the trailer.
		assertArrayEquals(DATA,
				decode(lzmaDecoder(DATA.length), concat(withoutEndMarker, TRAILER), withoutEndMarker.length));
		// NSIS writes the end marker also where the size is known
		assertArrayEquals(DATA, decode(lzmaDecoder(DATA.length), concat(withEndMarker, TRAILER), withEndMarker.length));
		// -1L gives an unknown size, so the end marker ends the block; the counted input includes
		// the 5-byte header.
		assertArrayEquals(DATA, decode(new LZMABlockDecoder(-1L), concat(block, TRAILER), block.length));
	}

	@Test
	void lzmaOfUnknownSizeEndsAtTheEndOfInput() throws IOException {
		byte[] withoutEndMarker = lzma(false);

		// No trailer here: with an unknown size and no end marker, only the end of input can end
		// the stream.
		assertArrayEquals(DATA, decode(lzmaDecoder(-1), withoutEndMarker, withoutEndMarker.length));
	}

	@Test
	void lzmaRejectsImpossibleProperties() {
		// 225 is beyond the largest valid properties byte, 224 = (4 × 5 + 4) × 9 + 8; -1 and 1 <<
		// 30 as dictionary sizes are rejected too.
		assertThrows(IllegalArgumentException.class, () -> new LZMADecoder((byte) 225, 1 << 16));
		assertThrows(IllegalArgumentException.class, () -> new LZMADecoder((byte) 0x5d, -1));
		assertThrows(IllegalArgumentException.class, () -> new LZMADecoder((byte) 0x5d, 1 << 30));
	}

	@Test
	void bzip2DecodesUpToTheTrailer() throws IOException {
		byte[] bzip2 = bzip2();

		assertArrayEquals(DATA, decode(new BZIP2BlockDecoder(), concat(bzip2, TRAILER), bzip2.length));
	}

	@Test
	void corruptDataFails() throws IOException {
		byte[] zlib = deflate(false);
		byte[] lzma = lzma(true);
		byte[] bzip2 = bzip2();

		// A wrong Adler-32, a truncated stream and a damaged block
		zlib[zlib.length - 1]++;
		// Incrementing the last byte changes the Adler-32 checksum that ends a zlib stream.
		assertThrows(IOException.class, () -> decode(new DeflateDecoder(DeflateDecoder.ZLIB), zlib, 0));
		// Half the stream runs out of input long before the known size of 100000 bytes has been
		// decoded.
		assertThrows(IOException.class,
				() -> decode(lzmaDecoder(DATA.length), Arrays.copyOf(lzma, lzma.length / 2), 0));
		// XOR with 0x55 flips four bits of the middle byte.
		bzip2[bzip2.length / 2] ^= 0x55;
		assertThrows(IOException.class, () -> decode(new BZIP2BlockDecoder(), bzip2, 0));
	}

}
