/*
 * Describes the block after the DOS header that holds reserved words, the OEM fields and the
 * new-header offset; its attribute layout spans 36 bytes. Decoding adds a node of that size with a
 * field transfer handler and reads nothing further. Validation is inherited unchanged, and
 * DOSHeader also requires the gap before the relocation table to match this size, then reads
 * LFANEW to cap the image size.
 */
package de.lorlavio.fs.provider.mzimage;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Microsoft OEM header structure.
 */
class MSOEMHeader extends FormatStruct {

	/**
	 * Four reserved words.
	 */
	public static final ShortAttribute RES = new ShortAttribute("RES", 0, 4, false, 16);
	/**
	 * OEM identifier (for e_oeminfo).
	 */
	public static final ShortAttribute OEMID = new ShortAttribute("OEMID", 8, 1, false, 16);
	/**
	 * OEM information; e_oemid-specific.
	 */
	public static final ShortAttribute OEMINFO = new ShortAttribute("OEMINFO", 10, 1, false, 16);
	/**
	 * Reserved words.
	 */
	public static final ShortAttribute RES2 = new ShortAttribute("RES2", 12, 10, false, 16);
	/**
	 * File address of new exe header.
	 */
	public static final IntAttribute LFANEW = new IntAttribute("LFANEW", 32, 1, false, 16);
	/**
	 * {@link MSOEMHeader} instance reference.
	 */
	public static final MSOEMHeader THIS = new MSOEMHeader();

	private MSOEMHeader() {
		super(MZImage.NAME_MS_OEM_HEADER, ByteOrder.LITTLE_ENDIAN, RES, OEMID, OEMINFO, RES2, LFANEW);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parentNode, long offset, ByteBuffer buffer) throws IOException {
		// No field is checked here, so a caller is expected to validate first, as DOSHeader does
		// before calling decode.
		FileScannerResultNode headerNode = parentNode.addFormat(name(), offset, offset + size());

		headerNode.addDataHandler(new FormatStructTransferHandler(headerNode, this));
		return headerNode;
	}

}
