/*
 * Decodes an LZMA compressed kernel image at any offset, with no file-name check. A zero-length
 * format node is added at the start. The kernel header is decoded at that node's end. A failure in
 * the header is recorded on the node instead of being thrown. The result is passed through the
 * purge step before it is returned.
 */
package de.lorlavio.fs.provider.lzmakernel;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * LZMA compressed kernel image format.
 */
public class LZMAKernelFormat extends Format {

	/**
	 * With no name patterns, recognition rests on the header's magic and compression checks.
	 */
	private static final Pattern[] NAME_PATTERNS = new Pattern[] {};

	private static final FormatStruct[] HEADERS = new FormatStruct[] { LZMAKernelHeader.THIS };

	private static final FormatStruct[] TRAILERS = new FormatStruct[] {};

	/**
	 * Constructs {@linkplain LZMAKernelFormat}
	 */
	public LZMAKernelFormat() {
		super(LZMAKernel.NAME, ByteOrder.LITTLE_ENDIAN, NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode parent, long start) throws IOException {
		FileScannerResultNode formatNode = parent.addFormat(name(), start, start);

		try {
			// formatNode.end() equals start here, because the node was just created with zero
			// length.
			HEADERS[0].decode(formatNode, formatNode.end());
		} catch (InvalidDataException e) {
			formatNode.addDataHandler(new ExceptionTransferHandler(formatNode, e));
		}
		return FileScannerResultNode.purgeDecodedNode(formatNode);
	}

}
