/*
 * Describes the eight-byte GZIP trailer: CRC32 at offset 0 and ISIZE at offset 4, both
 * little-endian. Decoding records it as a node with a transfer handler, and validation is left to
 * the base struct, so these values are not checked against the data.
 */
package de.lorlavio.fs.provider.gzip;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.util.IntBytesFormatter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GZIP specification trailer structure.
 */
class GZIPTrailer extends FormatStruct {

	// Fields

	public static final IntAttribute CRC32 = new IntAttribute("CRC32", 0, 1, false, 16);

	public static final IntAttribute ISIZE = new IntAttribute("ISIZE", 4, 1, false, 16);

	static {
		// ISIZE is also shown through a byte-size formatter alongside its raw value.
		ISIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
	}

	public static final GZIPTrailer THIS = new GZIPTrailer();

	private GZIPTrailer() {
		super(GZIP.NAME_TRAILER, ByteOrder.LITTLE_ENDIAN, CRC32, ISIZE);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parentNode, long start, ByteBuffer currentBuffer)
			throws IOException {
		FileScannerResultNode thisNode = parentNode.addFormat(name(), start, start + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));
		return thisNode;
	}

}
