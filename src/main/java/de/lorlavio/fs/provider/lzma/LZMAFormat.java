/*
 * Recognises a plain LZMA stream by file name, and only at offset zero of its input. A zero-length
 * format node is added at the start. The single header struct is then decoded into it, and that
 * struct also sets up the decompressed data node. Any invalid-data error is kept on the format
 * node as a transfer handler. The node is then passed through the purge step before it is
 * returned.
 */
package de.lorlavio.fs.provider.lzma;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * LZMA stream format.
 */
public class LZMAFormat extends Format {

	private static final Pattern[] NAME_PATTERNS = new Pattern[] { Pattern.compile("(?i).*\\.lzma"),
			Pattern.compile("(?i).*\\.tlz") };

	private static final FormatStruct[] HEADERS = new FormatStruct[] { LZMAHeader.THIS };

	private static final FormatStruct[] TRAILERS = new FormatStruct[] {};

	/**
	 * Constructs {@linkplain LZMAFormat}.
	 */
	public LZMAFormat() {
		super(LZMA.NAME, ByteOrder.LITTLE_ENDIAN, NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode parent, long start) throws IOException {
		FileScannerResultNode formatNode = null;

		try {
			// Both .lzma and .tlz match case-insensitively. At any other offset, or for any other
			// name, formatNode stays null and no decoding happens.
			if (start == 0 && matchNamePattern(parent.input().name()) >= 0) {
				formatNode = parent.addFormat(name(), start, start);

				HEADERS[0].decode(formatNode, start);
			}
		} catch (InvalidDataException e) {
			// formatNode is set before the header decode runs, so it is never null here.
			formatNode.addDataHandler(new ExceptionTransferHandler(formatNode, e));
		}
		return FileScannerResultNode.purgeDecodedNode(formatNode);
	}
}
