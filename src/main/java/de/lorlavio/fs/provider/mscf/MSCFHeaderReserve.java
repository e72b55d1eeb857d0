/*
 * Decodes the optional 4-byte reserve-size block that follows the cabinet header and copies its
 * three sizes into the shared MSCFFormatContext, where later decoding steps read them. The node it
 * adds covers only this block; the reserve areas these sizes describe are added by other code.
 */
package de.lorlavio.fs.provider.mscf;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.ShortAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Header reserve section.
 */
class MSCFHeaderReserve extends FormatStruct {

	/**
	 * CFHEADER reserve size.
	 */
	public static final ShortAttribute CB_CFHEADER = new ShortAttribute("cbCFHeader", 0, 1, false, 10);
	/**
	 * CFFOLDER reserve size.
	 */
	public static final ByteAttribute CB_CFFOLDER = new ByteAttribute("cbCFFolder", 2, 1, false, 10);
	/**
	 * CFDATA reserve size.
	 */
	public static final ByteAttribute CB_CFDATA = new ByteAttribute("cbCFData", 3, 1, false, 10);
	/**
	 * {@link MSCFHeaderReserve} instance reference.
	 */
	public static final MSCFHeaderReserve THIS = new MSCFHeaderReserve();

	private MSCFHeaderReserve() {
		super("Reserve Present", ByteOrder.LITTLE_ENDIAN, CB_CFHEADER, CB_CFFOLDER, CB_CFDATA);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		return super.validate(buffer);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parentNode, long offset, ByteBuffer buffer)
			throws IOException {
		FileScannerResultNode structNode = parentNode.addFormat(name(), offset, offset + size());

		structNode.addDataHandler(new FormatStructTransferHandler(structNode, this));

		MSCFFormatContext context = MSCFFormatContext.get();

		// The masks turn signed reads into unsigned sizes: a byte of 0xC8 reads as -56 and is
		// stored as 200, and a header reserve of 0xFFFF is stored as 65535.
		context.cbCFHeader = CB_CFHEADER.value(buffer) & 0xffff;
		context.cbCFFolder = CB_CFFOLDER.value(buffer) & 0xff;
		context.cbCFData = CB_CFDATA.value(buffer) & 0xff;
		return structNode;
	}

}
