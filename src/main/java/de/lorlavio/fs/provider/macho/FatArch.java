/*
 * Decodes one big-endian fat-binary architecture entry of five 32-bit fields. It adds a node named
 * after the CPU type, with a handler that shows its fields. When the entry's offset and size fit
 * the input, it also adds a sibling Image node for that range. The offset is measured from the
 * parent's start. The Image node gets its own input named "Image".
 */
package de.lorlavio.fs.provider.macho;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.util.IntBytesFormatter;
import de.lorlavio.fs.core.util.IntData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fat binary architecture data structure.
 */
class FatArch extends FormatStruct {

	public static final IntAttribute CPU_TYPE;
	public static final IntAttribute CPU_SUBTYPE;
	public static final IntAttribute OFFSET;
	public static final IntAttribute SIZE;
	public static final IntAttribute ALIGN;

	static {
		CPU_TYPE = new IntAttribute("cputype", 0, 1, false, 16);

		// Known CPU type values are shown by symbol name, and the subtype is shown through flag
		// formatters.
		CPU_TYPE.setValueSymbols(MachO.SYM_CPU_TYPE);

		CPU_SUBTYPE = new IntAttribute("cpusubtype", 4, 1, false, 16);

		CPU_SUBTYPE.setFlagFormatters(MachO.SYM_CPU_SUBTYPE);

		OFFSET = new IntAttribute("offset", 8, 1, false, 16);
		SIZE = new IntAttribute("size", 12, 1, false, 10);

		SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);

		ALIGN = new IntAttribute("align", 16, 1, false, 10);
	}

	/**
	 * {@linkplain FatArch} instance.
	 */
	public static final FatArch THIS = new FatArch();

	private FatArch() {
		// The %s in the name is filled with the CPU type name in decodeBuffer.
		super("Arch [%s]", ByteOrder.BIG_ENDIAN, CPU_TYPE, CPU_SUBTYPE, OFFSET, SIZE, ALIGN);
	}

	@Override
	public boolean validate(final ByteBuffer byteBuffer) {
		return super.validate(byteBuffer);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long start, ByteBuffer buffer)
			throws IOException {
		int archValue = CPU_TYPE.value(buffer);
		String archName = MachO.SYM_CPU_TYPE.get(archValue);

		// An unknown CPU type is named by its hex value, so the node label is never "null".
		if (archName == null) {
			archName = IntData.print(archValue, false, 16);
		}

		FileScannerResultNode archNode = parent.addFormat(String.format(name(), archName), start, start + size());

		archNode.addDataHandler(new FormatStructTransferHandler(archNode, this));

		// Masking reads offset and size as unsigned. A raw 0x80000000 becomes 2147483648, not a
		// negative long.
		long offset = parent.start() + (OFFSET.value(buffer) & 0xffff_ffffL);
		long size = SIZE.value(buffer) & 0xffff_ffffL;

		// The offset counts from the fat header (the parent's start). The image node is added only
		// when validateOffset accepts the range offset to offset+size.
		if (validateOffset(parent.input(), offset, size)) {
			// The Image node is added under parent, beside the arch node, not inside it.
			parent.addFormat(String.format("Image [%s]", archName), offset, offset + size).addInput("Image");
		}
		return archNode;
	}

}
