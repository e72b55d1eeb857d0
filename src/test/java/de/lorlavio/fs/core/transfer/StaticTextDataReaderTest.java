/*
 * Checks how a printed exception is read back. ExceptionHandler writes a message and an exception
 * with its stack trace into a StaticTextDataReader, and a single readLines call moves all of it
 * into a TextDataBuffer, line by line.
 */
package de.lorlavio.fs.core.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorlavio.fs.provider.util.ExceptionHandler;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class StaticTextDataReaderTest {

	@Test
	void printedExceptionIsReadAsMessageAndErrorLines() {
		StaticTextDataReader reader = new StaticTextDataReader();
		TextDataBuffer buffer = new TextDataBuffer();

		ExceptionHandler.printException(reader, new IOException("broken"), "Failed");
		assertTrue(reader.hasMoreLines());
		reader.readLines(buffer);
		assertFalse(reader.hasMoreLines());

		TextData[] message = buffer.getLine(0);
		TextData[] exception = buffer.getLine(1);

		assertEquals(1, message.length);
		assertEquals(TextDataType.SYMBOL, message[0].type());
		assertEquals("Failed", message[0].text());
		assertEquals(TextDataType.ERROR, exception[0].type());
		// The exception line holds the throwable's toString: the class name, then the message.
		assertEquals("java.io.IOException: broken", exception[0].text());
		// Every stack trace line is a line of its own, the last one left open for the caller.
		assertTrue(buffer.getLine(2)[0].text().startsWith("\tat "));
		assertTrue(buffer.lineDataCount() > 0);
	}

}
