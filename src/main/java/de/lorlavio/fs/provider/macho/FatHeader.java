/*
 * Describes the big-endian fat binary header: a magic value and the number of architecture
 * entries. validate accepts only the 0xcafebabe magic and an entry count that passes the bounds
 * check with 0 and 10. decodeBuffer adds the header node. It then decodes the FatArch entries that
 * follow it, one after another, until the count is reached or an entry would pass the end of the
 * input.
 */
package de.lorlavio.fs.provider.macho;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fat binary header.
 */
class FatHeader extends FormatStruct {

	public static final IntAttribute MAGIC;
	public static final IntAttribute NFAT_ARCH;

	static {
		MAGIC = new IntAttribute("magic", 0, 1, false, 16);
		NFAT_ARCH = new IntAttribute("nfat_arch", 4, 1, false, 10);
	}

	/**
	 * {@linkplain FatHeader} instance.
	 */
	public static final FatHeader THIS = new FatHeader();

	private FatHeader() {
		super("Header", ByteOrder.BIG_ENDIAN, MAGIC, NFAT_ARCH);
	}

	@Override
	public boolean validate(final ByteBuffer byteBuffer) {
		return super.validate(byteBuffer) && MAGIC.validate(byteBuffer, 0xcafebabe)
				&& NFAT_ARCH.validate(byteBuffer, 0, 10);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long start, ByteBuffer buffer)
			throws IOException {
		FileScannerResultNode headerNode = parent.addFormat(name(), start, start + size());

		headerNode.addDataHandler(new FormatStructTransferHandler(headerNode, this));

		FileScannerInput input = parent.input();
		// The arch entries follow the header directly, packed back to back.
		long offset = headerNode.end();

		for (int archCount = NFAT_ARCH.value(buffer), archIndex = 0; archIndex < archCount; archIndex++) {
			// Decoding stops at the first entry that does not fit in the input, so a truncated
			// table yields only the complete entries.
			if (!validateOffset(input, offset, FatArch.THIS.size())) {
				break;
			}
			// Entries are decoded into parent, so they are siblings of the header node.
			FatArch.THIS.decode(parent, offset);
			offset += FatArch.THIS.size();
		}
		return headerNode;
	}
}
