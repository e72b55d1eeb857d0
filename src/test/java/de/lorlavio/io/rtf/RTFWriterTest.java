/*
 * Writes one color and euro-sign text through RTFWriter into a string, then checks the written
 * color table and the text escapes.
 */
package de.lorlavio.io.rtf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class RTFWriterTest {

	@Test
	void aSingleBlackColorAndUnicodeCharactersAreWritten() throws IOException {
		StringWriter out = new StringWriter();
		RTFWriter writer = new RTFWriter(out);

		writer.addColor(0);
		writer.selectForegroundColor(0);
		writer.write("\u20ac1 \u20acx");
		writer.write('\u20ac');
		writer.write('2');
		writer.close();

		String rtf = out.toString();

		assertTrue(rtf.contains("{\\colortbl\\red0\\green0\\blue0;}"), rtf);
		assertTrue(rtf.contains("\\cf0 \\u8364?1 \\u8364?x\\u8364?2}"), rtf);
	}

}
