/*
 * Decodes a fat binary archive at any offset, with no file-name check. A zero-length format node
 * is added at the start. The fat header is decoded into that node, and the header in turn decodes
 * the arch entries. An invalid-data error is recorded on the node instead of being thrown. The
 * node is then passed through the purge step.
 */
package de.lorlavio.fs.provider.macho;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * Mach Object file fat binary archive format.
 */
public class FatFormat extends Format {

	private static final Pattern[] NAME_PATTERNS = new Pattern[] {};

	private static final FormatStruct[] HEADERS = new FormatStruct[] { FatHeader.THIS };

	private static final FormatStruct[] TRAILERS = new FormatStruct[] {};

	/**
	 * Constructs {@linkplain FatFormat}.
	 */
	public FatFormat() {
		super("Fat Binary Image", ByteOrder.BIG_ENDIAN, NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode parent, long start) throws IOException {
		FileScannerResultNode formatNode = parent.addFormat(name(), start, start);

		try {
			// formatNode.end() equals start, since the node was created with zero length.
			HEADERS[0].decode(formatNode, formatNode.end());
		} catch (InvalidDataException e) {
			formatNode.addDataHandler(new ExceptionTransferHandler(formatNode, e));
		}
		return FileScannerResultNode.purgeDecodedNode(formatNode);
	}
}
