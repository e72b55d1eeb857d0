/*
 * Checks that DataInputStream builds multi-byte values from reads that each return at most one
 * byte, in both byte orders, and that reading past the end raises IncompleteReadException.
 */
package de.lorlavio.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class DataInputStreamTest {

	@Test
	void valuesAreReadFromAStreamThatDeliversOneByteAtATime() throws IOException {
		byte[] data = { 0x12, 0x34, 0x12, 0x34, 0x56, 0x78, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		DataInputStream in = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(data)) {

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Capping len at 1 makes every read return a single byte, so a reader that assumes
				// full reads gets short values.
				return super.read(b, off, Math.min(len, 1));
			}

		});

		// 0x12, 0x34 read little endian give 0x3412; the next four bytes read big endian give
		// 0x12345678.
		assertEquals((short) 0x3412, in.readShort(ByteOrder.LITTLE_ENDIAN));
		assertEquals(0x12345678, in.readInt(ByteOrder.BIG_ENDIAN));
		assertEquals(0x0102030405060708L, in.readLong(ByteOrder.BIG_ENDIAN));
		// 2 + 4 + 8 of the 15 bytes are used, so only the byte 9 is left, one short of a short.
		assertThrows(IncompleteReadException.class, () -> in.readShort(ByteOrder.BIG_ENDIAN));
	}

}
