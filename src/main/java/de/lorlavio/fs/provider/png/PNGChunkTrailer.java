/*
 * Describes the 4-byte big-endian CRC that closes every chunk and shows it in hex; the value is
 * only displayed here.
 */
package de.lorlavio.fs.provider.png;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A PNG chunk trailer.
 */
class PNGChunkTrailer extends FormatStruct {

	/**
	 * Field: CRC.
	 */
	public static final IntAttribute CRC = new IntAttribute("CRC", 0, 1, false, 16);

	/**
	 * Singleton instance.
	 */
	public static final PNGChunkTrailer THIS = new PNGChunkTrailer();

	private PNGChunkTrailer() {
		super(PNG.NAME_CHUNK_TRAILER, ByteOrder.BIG_ENDIAN, CRC);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long offset, ByteBuffer buffer)
			throws IOException {
		// PNGFormat calls this at parent.end(), right after the chunk data, so the node follows
		// the data node.
		FileScannerResultNode thisNode = parent.addFormat(name(), offset, offset + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));
		return thisNode;
	}

}
