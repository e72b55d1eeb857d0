/*
 * Decodes a TAR archive as a run of header records, each possibly followed by its data records,
 * and then any zero records. All of them go under one archive node that starts empty at the given
 * offset. A data error stops decoding and attaches the exception to the archive node.
 */
package de.lorlavio.fs.provider.tar;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * {@link Format} implementation for the TAR archive format.
 */
public class TARFormat extends Format {

	private static final Pattern[] NAME_PATTERNS = { Pattern.compile("(?i).*\\.tar") };

	private static final FormatStruct[] HEADERS = { TARHeader.THIS };

	private static final FormatStruct[] TRAILERS = {};

	/**
	 * Construct {@code TARFormat}.
	 */
	public TARFormat() {
		super(TAR.NAME, ByteOrder.LITTLE_ENDIAN, NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode parent, long offset) throws IOException {
		FileScannerResultNode result = parent.addFormat(TAR.NAME, offset, offset);

		try {
			// Each decode starts at the archive node's current end, so the loops rely on every
			// added child moving that end forward; a loop stops when a struct does not decode.
			while (TARHeader.THIS.decode(result, result.end()) != null) {
				// Decode header
			}
			while (TARTerminator.THIS.decode(result, result.end()) != null) {
				// Decode terminator
			}
		} catch (InvalidDataException e) {
			result.addDataHandler(new ExceptionTransferHandler(result, e));
		}
		return FileScannerResultNode.purgeDecodedNode(result);
	}

}
