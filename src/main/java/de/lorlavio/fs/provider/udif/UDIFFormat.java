package de.lorlavio.fs.provider.udif;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * UDIF format decoder class for DMG/UDIF images.
 */
public class UDIFFormat extends Format {

	/**
	 * Matches names ending in .dmg, ignoring case.
	 */
	private static final Pattern[] NAME_PATTERNS = new Pattern[] { Pattern.compile("(?i).*\\.dmg") };
	private static final FormatStruct[] HEADERS = new FormatStruct[0];
	private static final FormatStruct[] TRAILERS = new FormatStruct[] { UDIFControlBlock.THIS };

	/**
	 * Create UDIFFormat.
	 */
	public UDIFFormat() {
		super(UDIF.NAME, ByteOrder.BIG_ENDIAN, NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode parent, long start) throws IOException {
		FileScannerResultNode formatNode = null;
		// The control block is the last bytes of the input, whatever the start. For example, with
		// input size 10000 and a 512-byte block, it begins at 9488.
		long trailerOffset = parent.input().size() - UDIFControlBlock.THIS.size();
		ByteBuffer buffer = allocateAndReadBuffer(parent.input(), trailerOffset, UDIFControlBlock.THIS.size(), true);

		if (buffer != null && UDIFControlBlock.THIS.validate(buffer)) {
			// The format node is zero-length; its children carry the actual ranges.
			formatNode = parent.addFormat(name(), start, start);
			try {
				TRAILERS[0].decode(formatNode, trailerOffset);
			} catch (InvalidDataException e) {
				formatNode.addDataHandler(new ExceptionTransferHandler(formatNode, e));
			}
		}
		return FileScannerResultNode.purgeDecodedNode(formatNode);
	}

}
