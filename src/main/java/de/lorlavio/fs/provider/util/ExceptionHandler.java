/*
 * Writes a decoding failure into a TextDataBuffer: the message as a symbol on its own line, then
 * the exception's stack trace sent through a TextDataBufferWriter that tags it as ERROR text. The
 * two-argument form supplies a fixed default message.
 */
package de.lorlavio.fs.provider.util;

import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.transfer.TextDataBufferWriter;
import de.lorlavio.fs.core.transfer.TextDataType;

import java.io.PrintWriter;

/**
 * Helper functions for exception handling in decoders.
 */
public final class ExceptionHandler {

	public static TextDataBuffer printException(TextDataBuffer output, Exception exception, String message) {
		output.appendSymbol(message);
		output.appendLine();

		PrintWriter exceptionWriter = new PrintWriter(new TextDataBufferWriter(output, TextDataType.ERROR));

		exception.printStackTrace(exceptionWriter);
		// Closing the PrintWriter flushes the trace into output before output is returned.
		exceptionWriter.close();
		return output;
	}

	public static TextDataBuffer printException(TextDataBuffer output, Exception exception) {
		return printException(output, exception, "An exception occured while decoding the data");
	}

}
