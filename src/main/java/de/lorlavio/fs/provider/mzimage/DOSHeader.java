/*
 * Decodes the DOS MZ header and uses its fields to lay out the regions after it. These are the gap
 * up to the relocation table, shown either as a recognised Microsoft OEM header or as an unknown
 * one, then the relocation table, then the program image, which gets a 16-bit x86 disassembly
 * handler. The image end comes from the page fields and may be shortened by the OEM header's
 * new-header offset. These regions are added only when both the relocation offset and the image
 * size pass the input check.
 */
package de.lorlavio.fs.provider.mzimage;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.core.transfer.DecodeTextDataHandler;
import de.lorlavio.fs.provider.util.x86.X86OpcodeDecoderTable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * DOS header structure.
 */
class DOSHeader extends FormatStruct {

	/**
	 * Magic value ('MZ' {@link MZImage#MAGIC}).
	 */
	public static final ShortAttribute MAGIC = new ShortAttribute("MAGIC", 0, 1, false, 16);
	/**
	 * Bytes on last page of file.
	 */
	public static final ShortAttribute CBLP = new ShortAttribute("CBLP", 2, 1, false, 16);
	/**
	 * Pages in file.
	 */
	public static final ShortAttribute CP = new ShortAttribute("CP", 4, 1, false, 16);
	/**
	 * Relocations in file.
	 */
	public static final ShortAttribute CRLC = new ShortAttribute("CRLC", 6, 1, false, 16);
	/**
	 * Size of header in paragraphs.
	 */
	public static final ShortAttribute CPARHDR = new ShortAttribute("CPARHDR", 8, 1, false, 16);
	/**
	 * Minimum extra paragraphs needed.
	 */
	public static final ShortAttribute MINALLOC = new ShortAttribute("MINALLOC", 10, 1, false, 16);
	/**
	 * Maximum extra paragraphs needed.
	 */
	public static final ShortAttribute MAXALLOC = new ShortAttribute("MAXALLOC", 12, 1, false, 16);
	/**
	 * Initial (relative) SS value.
	 */
	public static final ShortAttribute SS = new ShortAttribute("SS", 14, 1, false, 16);
	/**
	 * Initial SP value.
	 */
	public static final ShortAttribute SP = new ShortAttribute("SP", 16, 1, false, 16);
	/**
	 * Checksum.
	 */
	public static final ShortAttribute CSUM = new ShortAttribute("CSUM", 18, 1, false, 16);
	/**
	 * Initial IP value.
	 */
	public static final ShortAttribute IP = new ShortAttribute("IP", 20, 1, false, 16);
	/**
	 * Initial (relative) CS value.
	 */
	public static final ShortAttribute CS = new ShortAttribute("CS", 22, 1, false, 16);
	/**
	 * File address of relocation table.
	 */
	public static final ShortAttribute LFARLC = new ShortAttribute("LFARLC", 24, 1, false, 16);
	/**
	 * Overlay number.
	 */
	public static final ShortAttribute OVNO = new ShortAttribute("OVNO", 26, 1, false, 16);
	/**
	 * {@link DOSHeader} instance reference.
	 */
	public static final DOSHeader THIS = new DOSHeader();

	private DOSHeader() {
		super(MZImage.NAME_DOS_HEADER, ByteOrder.LITTLE_ENDIAN, MAGIC, CBLP, CP, CRLC, CPARHDR, MINALLOC, MAXALLOC, SS,
				SP, CSUM, IP, CS, LFARLC, OVNO);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		// Besides the magic value, the page count, last-page byte count, relocation count and
		// relocation offset must lie within fixed ranges, and the relocation table may not start
		// before the end of this header.
		return super.validate(buffer) && MAGIC.validate(buffer, MZImage.MAGIC) && CBLP.validate(buffer, (short) 1, (short) 0x200)
				&& CP.validate(buffer, (short) 1, (short) 0x7fff) && CRLC.validate(buffer, (short) 0, (short) 0x7fff)
				&& LFARLC.validate(buffer, (short) size(), (short) 0x7fff);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parentNode, long offset, ByteBuffer buffer) throws IOException {
		FileScannerResultNode headerNode = parentNode.addFormat(name(), offset, offset + size());

		headerNode.addDataHandler(new FormatStructTransferHandler(headerNode, this));

		short relocationsOffset = LFARLC.value(buffer);
		// The OEM gap is whatever lies between this header and the relocation table; with LFARLC
		// 0x40 and a 28-byte header it is 36 bytes.
		int oemSize = relocationsOffset - size();
		int imageBase = relocationsOffset + CRLC.value(buffer);
		// Full 512-byte pages before the last one, plus the bytes used on the last page: CP 3 and
		// CBLP 0x100 give 2 * 512 + 256 = 1280.
		int imageSize = (CP.value(buffer) - 1) * 0x200 + CBLP.value(buffer);

		// Both values are checked relative to the header's offset; if either fails, no region
		// after the header is added.
		if (validateOffset(parentNode.input(), offset, relocationsOffset) && validateOffset(parentNode.input(), offset, imageSize)) {
			ByteBuffer compare = allocateAndReadBuffer(parentNode.input(), headerNode.end(), oemSize, true);
			FileScannerResultNode oemHeaderNode = null;

			// The gap counts as a Microsoft OEM header only when it is exactly that structure's
			// size and the bytes already read validate.
			if (oemSize == MSOEMHeader.THIS.size() && MSOEMHeader.THIS.validate(compare)) {
				oemHeaderNode = MSOEMHeader.THIS.decode(parentNode, headerNode.end());
				if (oemHeaderNode != null) {
					// A recognised OEM header caps the image at its LFANEW value, so the image
					// region never runs past the offset it names.
					imageSize = Math.min(imageSize, MSOEMHeader.LFANEW.value(compare));
				}
			}
			if (oemHeaderNode == null) {
				parentNode.addFormat(MZImage.NAME_UNKNOWN_OEM_HEADER, headerNode.end(), headerNode.end() + oemSize);
			}
			// The relocation and image regions are each added only when non-empty, so equal bounds
			// or reversed bounds produce no node.
			if (relocationsOffset < imageBase) {
				parentNode.addFormat(MZImage.NAME_RELOCATIONS, offset + relocationsOffset, offset + imageBase);
			}
			if (imageBase < imageSize) {
				FileScannerResultNode imageNode = parentNode.addFormat(MZImage.NAME_IMAGE, offset + imageBase, offset + imageSize);

				// Disassembly runs in 16-bit mode starting at address 0.
				imageNode.addDataHandler(new DecodeTextDataHandler(imageNode,
						new X86OpcodeDecoderTable(X86OpcodeDecoderTable.Mode.MODE16, 0L)));
			}
		}
		return headerNode;
	}

}
