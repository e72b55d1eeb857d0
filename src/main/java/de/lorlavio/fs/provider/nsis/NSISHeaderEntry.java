/*
 * Decodes one record of the entries array and records only side effects in NSISFormatContext; it
 * adds no result node. Opcode 11 sets a new current parent directory. Opcode 20 registers a file
 * under that parent, keyed by its data position. Other opcodes are ignored, so the order of the
 * records decides which directory each file belongs to.
 */
package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.IntAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class NSISHeaderEntry extends FormatStruct {

	public static final IntAttribute WHICH = new IntAttribute("which", 0, 1, false, 16);

	/**
	 * Six ints following the opcode, starting at byte 4.
	 */
	public static final IntAttribute OFFSETS = new IntAttribute("offsets", Integer.BYTES, 6, false, 16);

	public static final NSISHeaderEntry THIS = new NSISHeaderEntry();

	private NSISHeaderEntry() {
		super(NSIS.NAME_HEADER_ENTRY, ByteOrder.LITTLE_ENDIAN, WHICH, OFFSETS);
		WHICH.setValueSymbols(NSIS.SYM_ENTRY_WHICH);
	}

	@Override
	public boolean validate(ByteBuffer struct) {
		return super.validate(struct);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode container, long structPosition, ByteBuffer struct)
			throws IOException {
		switch (WHICH.value(struct)) {
		case 11: // create directory
			handleCreateDir(struct);
			break;
		case 20: // extract file
			handleExtractFile(struct);
			break;
		default:
			break;
		}
		// No node is added per entry; the effect of decoding is the update to the context.
		return null;
	}

	private void handleCreateDir(ByteBuffer struct) {
		NSISFormatContext formatContext = NSISFormatContext.get();
		FileInfo fileInfo = new FileInfo();

		fileInfo.nameString = OFFSETS.value(struct, 0);
		// The directory replaces the previous parent and is not put into fileInfos; it is
		// reachable only through the parent links of the files that follow it.
		formatContext.currentFileInfoParent = fileInfo;
	}

	private void handleExtractFile(ByteBuffer struct) {
		NSISFormatContext formatContext = NSISFormatContext.get();
		FileInfo fileInfo = new FileInfo();

		fileInfo.parent = formatContext.currentFileInfoParent;
		// For file records, the second int is the name offset and the third is the data position.
		fileInfo.nameString = OFFSETS.value(struct, 1);
		// The mask reads the position as unsigned, so 0xFFFFFFF0 becomes 4294967280 instead of a
		// negative key.
		fileInfo.dataPosition = OFFSETS.value(struct, 2) & 0xffffffffL;
		formatContext.fileInfos.put(fileInfo.dataPosition, fileInfo);
	}

}
