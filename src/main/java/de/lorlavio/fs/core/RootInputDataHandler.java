/*
 * Builds a text view of the root input: its file path, its size as a decimal number with a
 * byte-size comment, and any I/O error the input recorded. Each reader call builds a fresh reader
 * from the current file and error state.
 */
package de.lorlavio.fs.core;

import de.lorlavio.fs.core.transfer.StaticTextDataReader;
import de.lorlavio.fs.core.transfer.TextDataHandler;
import de.lorlavio.fs.core.transfer.TextDataReader;
import de.lorlavio.fs.core.util.LongBytesFormatter;
import de.lorlavio.fs.core.util.LongData;
import de.lorlavio.fs.provider.util.ExceptionHandler;

import java.io.File;
import java.io.IOException;

/**
 * {@linkplain TextDataHandler} implementation representing the root file scanner input data.
 */
class RootInputDataHandler implements TextDataHandler {

	private final RootFileScannerInput rootInput;

	/**
	 * Construct {@linkplain RootInputDataHandler}.
	 *
	 * @param rootInput the current root file scanner input.
	 */
	public RootInputDataHandler(RootFileScannerInput rootInput) {
		assert rootInput != null;

		this.rootInput = rootInput;
	}

	@Override
	public TextDataReader reader() {
		File file = new File(this.rootInput.fileName());
		StaticTextDataReader reader = new StaticTextDataReader();

		reader.appendSymbol("Name");
		reader.appendOperator(" = ");
		reader.appendValue(file.toString());
		reader.appendLine();
		reader.appendSymbol("Size");
		reader.appendOperator(" = ");

		// File.length() reads the size anew from the file system. It can therefore differ from the
		// size captured when the input was opened, and it is 0 if the file no longer exists.
		long length = file.length();

		reader.appendValue(LongData.print(length, false, 10));
		{
			StringBuilder sizeComment = new StringBuilder();

			sizeComment.append(" // ");
			LongBytesFormatter.THIS.formatLong(sizeComment, length, false, 10);
			reader.appendComment(sizeComment.toString());
		}

		// This is the error that readAt recorded before rethrowing. When present, it is printed on
		// a new line after the size.
		IOException ioError = this.rootInput.lastIOError();

		if (ioError != null) {
			reader.appendLine();
			ExceptionHandler.printException(reader, ioError, "An exception occured while scanning the data");
		}
		return reader;
	}

}
