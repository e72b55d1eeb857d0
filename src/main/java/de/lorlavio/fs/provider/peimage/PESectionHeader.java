/*
 * Decodes one section header into a node named after the section. When the section has raw data
 * inside the input, it also adds a section data node under the image's base node. That data range
 * is registered in the shared section mapper so later RVA lookups can reach it. Code sections get
 * an x86 disassembly view, and if the resource table's RVA maps into this section, the resource
 * directory is decoded there. PEResourceDirectory relies on this mapper to place resource data.
 */
package de.lorlavio.fs.provider.peimage;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.core.format.StringAttribute;
import de.lorlavio.fs.core.transfer.DecodeTextDataHandler;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.fs.provider.util.x86.X86OpcodeDecoderTable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Framework defined PE section header structure.
 */
class PESectionHeader extends FormatStruct {

	public static final StringAttribute NAME = new StringAttribute("Name", 0, 8, CharData.UTF8_CHARSET);
	public static final IntAttribute VIRTUAL_SIZE = new IntAttribute("VirtualSize", 8, 1, false, 16);
	public static final IntAttribute VIRTUAL_ADDRESS = new IntAttribute("VirtualAddress", 12, 1, false, 16);
	public static final IntAttribute SIZE_OF_RAW_DATA = new IntAttribute("SizeOfRawData", 16, 1, false, 16);
	public static final IntAttribute POINTER_TO_RAW_DATA = new IntAttribute("PointerToRawData", 20, 1, false, 16);
	public static final IntAttribute POINTER_TO_RELOCATIONS = new IntAttribute("PointerToRelocations", 24, 1, false, 16);
	public static final IntAttribute POINTER_TO_LINENUMBERS = new IntAttribute("PointerToLinenumbers", 28, 1, false, 16);
	public static final ShortAttribute NUMBER_OF_RELOCATIONS = new ShortAttribute("NumberOfRelocations", 32, 1, false,
			16);
	public static final ShortAttribute NUMBER_OF_LINENUMBERS = new ShortAttribute("NumberOfLinenumbers", 34, 1, false,
			16);
	public static final IntAttribute CHARACTERISTICS = new IntAttribute("Characteristics", 36, 1, false, 16);
	public static final PESectionHeader THIS;

	static {
		CHARACTERISTICS.setFlagFormatters(PEImage.SYM_SECTION_CHARACTERISTICS);
		THIS = new PESectionHeader();
	}

	/**
	 * Constructor.
	 */
	private PESectionHeader() {
		// The name holds a %s that decodeBuffer fills with the section name.
		super("Section Header [%s]", ByteOrder.LITTLE_ENDIAN, NAME, VIRTUAL_SIZE, VIRTUAL_ADDRESS, SIZE_OF_RAW_DATA,
				POINTER_TO_RAW_DATA, POINTER_TO_RELOCATIONS, POINTER_TO_LINENUMBERS, NUMBER_OF_RELOCATIONS,
				NUMBER_OF_LINENUMBERS, CHARACTERISTICS);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long start, ByteBuffer buffer)
			throws IOException {
		// The 8-byte name is decoded as UTF-8 and passed through CharData.print before use in node
		// names.
		String sectionName = CharData.print(NAME.value(buffer), false);
		FileScannerResultNode thisNode = parent.addFormat(String.format(name(), sectionName), start, start + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));

		int sizeOfRawData = SIZE_OF_RAW_DATA.value(buffer);
		int pointerToRawData = POINTER_TO_RAW_DATA.value(buffer);
		int sectionCharacteristics = CHARACTERISTICS.value(buffer);

		// A section with no raw data, or whose range does not fit the input, gets no data node, no
		// mapping and no resource scan.
		if (sizeOfRawData != 0 && validateOffset(parent.input(), pointerToRawData, sizeOfRawData)) {
			PEImageFormatContext fc = PEImageFormatContext.get();
			// Added under fc.baseNode rather than under the header node, so section data sits
			// beside the headers.
			FileScannerResultNode dataNode = fc.baseNode.addFormat(String.format("Section Data [%s]", sectionName),
					pointerToRawData, pointerToRawData + sizeOfRawData);
			int virtualAddress = VIRTUAL_ADDRESS.value(buffer);

			// Registered before mapTable, which needs this section's own mapping to find a table
			// lying inside it.
			fc.sectionMapper.add(virtualAddress, pointerToRawData, pointerToRawData + sizeOfRawData);
			// Section contains executable code
			if ((sectionCharacteristics & 0x00000020) == 0x00000020) {
				// The decoder table gets the context's code base minus this section's file offset.
				dataNode.addDataHandler(new DecodeTextDataHandler(dataNode, new X86OpcodeDecoderTable(fc.codeMode, fc.codeBase
						- pointerToRawData)));
			}
			long resourceDirOffset = mapTable(dataNode, fc, fc.resourceTable);

			if (resourceDirOffset > 0) {
				PEResourceDirectory.THIS.decode(dataNode, resourceDirOffset);
			}
		}
		return thisNode;
	}

	/**
	 * table holds an RVA at index 0 and a size at index 1. Returns the mapped file offset only
	 * when the size is positive and the offset lies in the parent's range, otherwise 0. Example:
	 * for a data node from 0x400 to 0x1400, a table mapping to 0x600 gives 0x600, and one mapping
	 * to 0x1600 gives 0.
	 */
	private static long mapTable(FileScannerResultNode parent, PEImageFormatContext fc, int[] table) {
		long mappedOffset = 0;

		if (table[1] > 0) {
			long tableOffset = fc.sectionMapper.map(table[0], 0);

			if (parent.start() <= tableOffset && tableOffset < parent.end()) {
				mappedOffset = tableOffset;
			}
		}
		return mappedOffset;
	}
}
