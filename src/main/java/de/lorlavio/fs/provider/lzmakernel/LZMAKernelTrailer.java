/*
 * Describes the 4-byte little-endian checksum that follows the kernel image data. Decoding it adds
 * one node covering the struct, with a handler that shows its field.
 */
package de.lorlavio.fs.provider.lzmakernel;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class LZMAKernelTrailer extends FormatStruct {

	public static final IntAttribute CHECKSUM = new IntAttribute("checksum", 0, 1, false, 16);

	public static final LZMAKernelTrailer THIS = new LZMAKernelTrailer();

	private LZMAKernelTrailer() {
		super(LZMAKernel.NAME_TRAILER, ByteOrder.LITTLE_ENDIAN, CHECKSUM);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long start, ByteBuffer data)
			throws IOException {
		// The node spans exactly the struct size, which is 4 bytes from start.
		FileScannerResultNode trailerNode = parent.addFormat(name(), start, start + size());

		trailerNode.addDataHandler(new FormatStructTransferHandler(trailerNode, this));
		return trailerNode;
	}

}
