/*
 * Serves as the entry point for the format. It adds an empty node at the header position and binds
 * a fresh NSISFormatContext to this thread. It then decodes the first header, which goes on to
 * decode everything beneath it. An InvalidDataException is recorded as an ExceptionTransferHandler
 * on the node instead of being thrown. The finally block always unbinds the context, so later
 * decodes on the thread start clean.
 */
package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * NSIS archive format.
 */
public class NSISFormat extends Format {

	private static final Pattern[] NAME_PATTERNS = new Pattern[] {};

	private static final FormatStruct[] HEADERS = new FormatStruct[] { NSISFirstHeader.THIS };

	private static final FormatStruct[] TRAILERS = new FormatStruct[] {};

	/**
	 * Constructs {@linkplain NSISFormat}.
	 */
	public NSISFormat() {
		super(NSIS.NAME, ByteOrder.LITTLE_ENDIAN, NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode container, long headerPosition) throws IOException {
		FileScannerResultNode thisNode = container.addFormat(name(), headerPosition, headerPosition);
		// Constructing the context binds it to the current thread, which is how the struct
		// decoders find it through NSISFormatContext.get().
		NSISFormatContext formatContext = new NSISFormatContext();

		try {
			HEADERS[0].decode(thisNode, thisNode.end());
		} catch (InvalidDataException e) {
			thisNode.addDataHandler(new ExceptionTransferHandler(thisNode, e));
		} finally {
			formatContext.dispose();
		}
		// The result is whatever purgeDecodedNode returns for this node.
		return FileScannerResultNode.purgeDecodedNode(thisNode);
	}

}
