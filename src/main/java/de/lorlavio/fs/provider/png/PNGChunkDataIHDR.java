/*
 * Describes the IHDR chunk data as one big-endian struct: width and height as 4-byte integers at
 * offsets 0 and 4, then five single bytes at offsets 8 through 12. PNGFormat uses this struct's
 * size to recognise a standard IHDR chunk, and decodes the struct in place whenever an IHDR chunk
 * appears.
 */
package de.lorlavio.fs.provider.png;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PNG image chunk IHDR data block.
 */
class PNGChunkDataIHDR extends FormatStruct {

	/**
	 * Field: Width.
	 */
	public static final IntAttribute WIDTH = new IntAttribute("Width", 0, 1, false, 10);

	/**
	 * Field: Height.
	 */
	public static final IntAttribute HEIGHT = new IntAttribute("Height", 4, 1, false, 10);

	/**
	 * Field: Bit depth.
	 */
	public static final ByteAttribute BIT_DEPTH = new ByteAttribute("Bit depth", 8, 1, false, 10);

	/**
	 * Field: Color type.
	 */
	public static final ByteAttribute COLOR_TYPE = new ByteAttribute("Color type", 9, 1, false, 10);

	/**
	 * Field: Compression method.
	 */
	public static final ByteAttribute COMPRESSION_METHOD = new ByteAttribute("Compression method", 10, 1, false, 10);

	/**
	 * Field: Filter method.
	 */
	public static final ByteAttribute FILTER_METHOD = new ByteAttribute("Filter method", 11, 1, false, 10);

	/**
	 * Field: Interlace method.
	 */
	public static final ByteAttribute INTERLACE_METHOD = new ByteAttribute("Interlace method", 12, 1, false, 10);

	static {
		// Color type is shown as flag bits, so 6 lists "alpha channel used" and "color used". The
		// three method bytes are shown through value-to-name maps.
		COLOR_TYPE.setFlagFormatters(PNG.SYM_COLOR_TYPE);
		COMPRESSION_METHOD.setValueSymbols(PNG.SYM_COMPRESSION_METHOD);
		FILTER_METHOD.setValueSymbols(PNG.SYM_FILTER_METHOD);
		INTERLACE_METHOD.setValueSymbols(PNG.SYM_INTERLACE_METHOD);
	}

	/**
	 * Singleton instance.
	 */
	public static final PNGChunkDataIHDR THIS = new PNGChunkDataIHDR();

	/**
	 * The attributes must be passed in file order, because the struct's layout and size follow
	 * from them.
	 */
	private PNGChunkDataIHDR() {
		super(PNG.NAME_CHUNK_DATA, ByteOrder.BIG_ENDIAN, WIDTH, HEIGHT, BIT_DEPTH, COLOR_TYPE, COMPRESSION_METHOD,
				FILTER_METHOD, INTERLACE_METHOD);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long offset, ByteBuffer buffer)
			throws IOException {
		// The node covers exactly the struct bytes from offset, and display is left to the
		// transfer handler.
		FileScannerResultNode thisNode = parent.addFormat(name(), offset, offset + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));
		return thisNode;
	}

}
