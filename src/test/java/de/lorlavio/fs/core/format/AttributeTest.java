/*
 * Checks the struct attribute types against small buffers. Each test builds data in a chosen byte
 * order, reads values and validates them against an exact value, a range, a symbol map or known
 * flags. It then renders the attribute through text() into compact strings of typed pieces. The
 * same bytes are often read in both byte orders to show which results depend on order.
 */
package de.lorlavio.fs.core.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorlavio.fs.core.transfer.ByteFlagFormatter;
import de.lorlavio.fs.core.transfer.ShortFlagFormatter;
import de.lorlavio.fs.core.transfer.StaticByteFlagFormatter;
import de.lorlavio.fs.core.transfer.StaticShortFlagFormatter;
import de.lorlavio.fs.core.transfer.TextData;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.LongBytesFormatter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AttributeTest {

	/**
	 * Each line as "TYPE-INITIAL[text]..." pieces, so both text and type are checked.
	 */
	private static List<String> text(FormatStructAttribute attribute, ByteBuffer data) {
		TextDataBuffer buffer = new TextDataBuffer();
		List<String> lines = new ArrayList<>();

		attribute.toTextData(buffer, data);
		// Ends the line still being written so that lineCount counts it and the loop below reads
		// it.
		buffer.appendLine();
		for (int lineIndex = 0; lineIndex < buffer.lineCount(); lineIndex++) {
			StringBuilder line = new StringBuilder();

			for (TextData textData : buffer.getLine(lineIndex)) {
				// Keeps only the first letter of the type name, so a SYMBOL piece with the text
				// Size becomes S[Size].
				line.append(textData.type().name().charAt(0)).append('[').append(textData.text()).append(']');
			}
			lines.add(line.toString());
		}
		return lines;
	}

	private static ByteBuffer buffer(ByteOrder order, int... bytes) {
		ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 2).order(order);

		// Two leading bytes put the struct at position 2, as offsets are relative to it.
		buffer.position(2);
		for (int b : bytes) {
			buffer.put((byte) b);
		}
		// Rewinding to 2 makes offset 0 the first given byte; the two bytes before it stay zero.
		buffer.position(2);
		return buffer;
	}

	@Test
	void intAttributeReadsValidatesAndPrints() {
		IntAttribute size = new IntAttribute("Size", 4, 1, false, 16);
		IntAttribute pair = new IntAttribute("Pair", 0, 2, false, 16);
		// Size at offset 4 reads the bytes 00 08 00 00: little endian gives 0x800 (2048), big
		// endian gives 0x80000.
		ByteBuffer le = buffer(ByteOrder.LITTLE_ENDIAN, 1, 0, 0, 0, 0, 8, 0, 0);
		ByteBuffer be = buffer(ByteOrder.BIG_ENDIAN, 1, 0, 0, 0, 0, 8, 0, 0);

		size.setValueSymbols(Map.of(0x800, "two KiB"));
		assertEquals(0x800, size.value(le));
		assertEquals(0x80000, size.value(be));
		// 0x800 matches both the exact value and the range 0 to 0x1000, while 0x80000 fails both.
		assertTrue(size.validate(le, 0x800) && size.validate(le, 0, 0x1000));
		assertFalse(size.validate(be, 0x800) || size.validate(be, 0, 0x1000));
		assertEquals(List.of("S[Size]O[ = ]V[00000800h]C[ // two KiB]"), text(size, le));
		// A count of 2 prints as a brace list: from offset 0, big endian reads 01000000h and then
		// 00080000h.
		assertEquals(List.of("S[Pair]O[ = ]O[{ ]V[01000000h]O[, ]V[00080000h]O[ }]"), text(pair, be));
	}

	@Test
	void shortAttributeReadsValidatesAndPrintsFlags() {
		ShortAttribute flags = new ShortAttribute("Flags", 0, 1, false, 16);
		ByteBuffer le = buffer(ByteOrder.LITTLE_ENDIAN, 0x01, 0x81);
		ByteBuffer be = buffer(ByteOrder.BIG_ENDIAN, 0x01, 0x81);

		flags.setFlagFormatters(new ShortFlagFormatter[] { new StaticShortFlagFormatter((short) 0x0001, "FIRST"),
				new StaticShortFlagFormatter((short) 0x0100, "NINTH") });
		assertEquals((short) 0x8101, flags.value(le));
		assertTrue(flags.validate(be, (short) 0x0181) && flags.validate(be, (short) 1, (short) 0x200));
		// The bytes 01 81 read as 0x0181 big endian, which passes, and as 0x8101 little endian,
		// which fails the exact value, the range and the symbol map.
		assertFalse(flags.validate(le, (short) 0x0181) || flags.validate(le, (short) 1, (short) 0x200));
		assertTrue(flags.validate(be, Map.of((short) 0x0181, "known")));
		assertFalse(flags.validate(le, Map.of((short) 0x0181, "known")));
		// 0x0181 sets bits 0, 7 and 8. FIRST and NINTH each get a line, and the leftover bit 7
		// gets a line with a ? comment in which known flag bits show as dots.
		assertEquals(List.of("S[Flags]O[ = ]V[0181h]", "V[ ...............1]C[ // FIRST]",
				"V[ .......1........]C[ // NINTH]", "V[ 0000000.1000000.]C[ // ?]"), text(flags, be));
	}

	@Test
	void byteAttributeAcceptsOnlyKnownFlags() {
		ByteAttribute flags = new ByteAttribute("FLG", 0, 1, false, 2);
		ByteFlagFormatter[] known = { new StaticByteFlagFormatter((byte) 0x08, "FNAME"),
				new StaticByteFlagFormatter((byte) 0x01, "FTEXT") };

		// 0x09 is FNAME plus FTEXT; 0x19 also sets 0x10, which no formatter covers, so it fails.
		assertTrue(flags.validate(buffer(ByteOrder.BIG_ENDIAN, 0x09), known));
		assertFalse(flags.validate(buffer(ByteOrder.BIG_ENDIAN, 0x19), known));
	}

	@Test
	void longStringAttributeParsesOctalText() {
		LongStringAttribute fileSize = new LongStringAttribute("FSIZE", 0, 12, false, 8);

		fileSize.setSecondaryFormatter(LongBytesFormatter.THIS);
		for (ByteOrder order : new ByteOrder[] { ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN }) {
			ByteBuffer valid = ByteBuffer.wrap("00000001750\0".getBytes(StandardCharsets.ISO_8859_1)).order(order);
			ByteBuffer invalid = ByteBuffer.wrap("0000000175x\0".getBytes(StandardCharsets.ISO_8859_1)).order(order);

			// Octal 1750 is 1*512 + 7*64 + 5*8 = 1000; the 11 digits plus a NUL fill the 12-byte
			// field, and byte order does not matter for text.
			assertEquals(1000L, fileSize.stringValue(valid).longValue());
			assertTrue(fileSize.validate(valid));
			assertFalse(fileSize.validate(invalid));
			// The secondary formatter adds the byte count as a comment; the x makes the text
			// unparsable, so an error piece follows it instead.
			assertEquals(List.of("S[FSIZE]O[ = ]V[\"00000001750\"]C[ // 1000 byte]"), text(fileSize, valid));
			assertEquals(List.of("S[FSIZE]O[ = ]V[\"0000000175x\"]E[ invalid data]"), text(fileSize, invalid));
		}
	}

}
