/*
 * Describes the 8-byte header that opens every chunk: a big-endian length at offset 0 and a
 * four-character type code at offset 4. The type is shown in hex and, through
 * PNGChunkTypeFormatter, as text.
 */
package de.lorlavio.fs.provider.png;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.util.IntBytesFormatter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A PNG chunk header.
 */
class PNGChunkHeader extends FormatStruct {

	/**
	 * Field: Length.
	 */
	public static final IntAttribute LENGTH = new IntAttribute("Length", 0, 1, false, 10);

	/**
	 * Field: Type.
	 */
	public static final IntAttribute TYPE = new IntAttribute("Type", 4, 1, false, 16);

	static {
		LENGTH.setSecondaryFormatter(IntBytesFormatter.THIS);
		TYPE.setSecondaryFormatter(new PNGChunkTypeFormatter());
	}

	/**
	 * Singleton instance.
	 */
	public static final PNGChunkHeader THIS = new PNGChunkHeader();

	private PNGChunkHeader() {
		super(PNG.NAME_CHUNK_HEADER, ByteOrder.BIG_ENDIAN, LENGTH, TYPE);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		// The length must also lie between 0 and Integer.MAX_VALUE, so a header whose top bit is
		// set is rejected.
		return super.validate(buffer) && LENGTH.validate(buffer, 0, Integer.MAX_VALUE);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long offset, ByteBuffer buffer)
			throws IOException {
		String chunkName = PNGChunkTypeFormatter.formatChunkType(TYPE.value(buffer));
		// The node name carries the readable chunk type, e.g. "Chunk Header [IHDR]".
		FileScannerResultNode thisNode = parent.addFormat(String.format(name(), chunkName), offset, offset + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));
		return thisNode;
	}

}
