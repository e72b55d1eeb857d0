/*
 * Describes version-3 little-endian SquashFS images to the format framework: a name, little-endian
 * order, no name patterns, the version-3 little-endian super block as the only header, and no
 * trailers. decode attaches a format node and lets the super block struct fill it in.
 */
package de.lorlavio.fs.provider.squashfs;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * Decoder for little endian order SquashFS file system version 3.
 */
public class SquashFS3LEFormat extends Format {

	private static final Pattern[] NAME_PATTERNS = new Pattern[0];

	private static final FormatStruct[] HEADERS = new FormatStruct[] { SquashFSSuperBlock3.THIS_LE };

	private static final FormatStruct[] TRAILERS = new FormatStruct[0];

	/**
	 * Constructs {@linkplain SquashFS3LEFormat}.
	 */
	public SquashFS3LEFormat() {
		super(SquashFS.NAME_V3LE, ByteOrder.LITTLE_ENDIAN, NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode data, long offset) throws IOException {
		FileScannerResultNode returnNode = data.addFormat(name(), offset, offset);

		try {
			// The super block is decoded from the node's end() position. An InvalidDataException
			// becomes an exception handler on the node, so the purged node is still returned.
			HEADERS[0].decode(returnNode, returnNode.end());
		} catch (InvalidDataException e) {
			returnNode.addDataHandler(new ExceptionTransferHandler(returnNode, e));
		}
		return FileScannerResultNode.purgeDecodedNode(returnNode);
	}

}
