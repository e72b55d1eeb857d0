/*
 * Registers HFS Plus as a big-endian format recognised by its volume header alone, with no name
 * patterns or trailers. decode creates a fresh thread-local context, decodes the volume header at
 * the given offset beneath a new node, and clears the context in a finally block, so code reached
 * from that decode finds the context through HFSPlusFormatContext.get() only during this call.
 */
package de.lorlavio.fs.provider.hfsplus;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * {@link HFSPlusFormat} provides support for the Apple HFS Plus file system.
 */
public class HFSPlusFormat extends Format {

	private static final Pattern[] NAME_PATTERNS = {};

	private static final FormatStruct[] HEADERS = {
		HFSPlusVolumeHeader.THIS
		};

	private static final FormatStruct[] TRAILERS = {};

	/**
	 * Constructs a new {@link HFSPlusFormat} instance
	 */
	public HFSPlusFormat() {
		super(HFSPlus.NAME, ByteOrder.BIG_ENDIAN, NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode parent, long offset) throws IOException {
		FileScannerResultNode node = parent.addFormat(name(), offset, offset);
		HFSPlusFormatContext context = new HFSPlusFormatContext();

		try {
			HFSPlusFormat.HEADERS[0].decode(node, offset);
		} finally {
			context.dispose();
		}
		return FileScannerResultNode.purgeDecodedNode(node);
	}

}
