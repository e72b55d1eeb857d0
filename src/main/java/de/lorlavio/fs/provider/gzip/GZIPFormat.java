/*
 * Detects GZIP streams by file name or by header, and decodes one stream as a format node. The
 * node is created zero-length and handed to the header struct, which adds the header, data and
 * trailer children to it. Invalid data is recorded on the node as an exception handler instead of
 * being propagated.
 */
package de.lorlavio.fs.provider.gzip;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * {@link Format} implementation for GZIP files.
 */
public class GZIPFormat extends Format {

	/**
	 * The "(?i)" prefix makes matching case-insensitive, so "ARCHIVE.TGZ" matches the second
	 * pattern.
	 */
	private static final Pattern[] NAME_PATTERNS = new Pattern[] { Pattern.compile("(?i).*\\.gz"),
			Pattern.compile("(?i).*\\.tgz") };
	private static final FormatStruct[] HEADERS = new FormatStruct[] { GZIPHeader.THIS };
	private static final FormatStruct[] TRAILERS = new FormatStruct[] {};

	/**
	 * Constructs {@code GZIPFormat}.
	 */
	public GZIPFormat() {
		super(GZIP.NAME, ByteOrder.LITTLE_ENDIAN, NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode parentNode, long start) throws IOException {
		// The node starts empty (start equals end), so the header below is decoded at exactly
		// start.
		FileScannerResultNode thisNode = parentNode.addFormat(name(), start, start);

		try {
			HEADERS[0].decode(thisNode, thisNode.end());
		} catch (InvalidDataException e) {
			thisNode.addDataHandler(new ExceptionTransferHandler(thisNode, e));
		}
		return FileScannerResultNode.purgeDecodedNode(thisNode);
	}

}
