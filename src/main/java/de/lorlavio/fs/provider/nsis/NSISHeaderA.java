/*
 * Decodes the main installer header. It validates its fixed fields, then derives the size of each
 * of its eight blocks from their offsets and headersSize. It adds a node for each non-empty block
 * beside this header, under the same container. The entries block is decoded as an array of
 * NSISHeaderEntry records, which fill the context's fileInfos. The strings block is read into the
 * context. Finally, each collected FileInfo is passed to the context's DataHandler together with
 * the strings buffer.
 */
package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructArray;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class NSISHeaderA extends FormatStruct {

	public static final IntAttribute FLAGS = new IntAttribute("flags", 0, 1, false, 16);

	/**
	 * Each block attribute holds two ints: index 0 is the block offset from the header start, and
	 * index 1 is read only for entries, as the count of records. The eight pairs fill bytes 4
	 * through 67.
	 */
	public static final IntAttribute B_PAGES = new IntAttribute("blocks[NB_PAGES]     ", 1 * Integer.BYTES, 2, false, 16);

	public static final IntAttribute B_SECTIONS = new IntAttribute("blocks[NB_SECTIONS]  ", 3 * Integer.BYTES, 2, false,
			16);

	public static final IntAttribute B_ENTRIES = new IntAttribute("blocks[NB_ENTRIES]   ", 5 * Integer.BYTES, 2, false,
			16);

	public static final IntAttribute B_STRINGS = new IntAttribute("blocks[NB_STRINGS]   ", 7 * Integer.BYTES, 2, false,
			16);

	public static final IntAttribute B_LANGTABLES = new IntAttribute("blocks[NB_LANGTABLES]", 9 * Integer.BYTES, 2,
			false, 16);

	public static final IntAttribute B_CTLCOLORS = new IntAttribute("blocks[NB_CTLCOLORS] ", 11 * Integer.BYTES, 2,
			false, 16);

	public static final IntAttribute B_BGFONT = new IntAttribute("blocks[NB_BGFONT]    ", 13 * Integer.BYTES, 2, false,
			16);

	public static final IntAttribute B_DATA = new IntAttribute("blocks[NB_DATA]      ", 15 * Integer.BYTES, 2, false,
			16);

	public static final IntAttribute INST_REG_ROOTKEY = new IntAttribute("install_reg_rootkey", 17 * Integer.BYTES, 1,
			false, 16);

	public static final IntAttribute INST_REG_KEY_PTR = new IntAttribute("install_reg_key_ptr", 18 * Integer.BYTES, 1,
			false, 16);

	public static final IntAttribute INST_REG_VALUE_PTR = new IntAttribute("install_reg_value_ptr", 19 * Integer.BYTES,
			1, false, 16);

	public static final IntAttribute BG_COLOR1 = new IntAttribute("bg_color1", 20 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute BG_COLOR2 = new IntAttribute("bg_color2", 21 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute BG_TEXTCOLOR = new IntAttribute("bg_textcolor", 22 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute LB_BG = new IntAttribute("lb_bg", 23 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute LB_FG = new IntAttribute("lb_fg", 24 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute LANGTABLE_SIZE = new IntAttribute("langtable_size", 25 * Integer.BYTES, 1, false,
			10);

	public static final IntAttribute LICENSE_BG = new IntAttribute("license_bg", 26 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute CODE_ONINIT = new IntAttribute("code_onInit", 27 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute CODE_ONINSTSUCCESS = new IntAttribute("code_onInstSuccess", 28 * Integer.BYTES, 1,
			false, 16);

	public static final IntAttribute CODE_ONINSTFAILED = new IntAttribute("code_onInstFailed", 29 * Integer.BYTES, 1,
			false, 16);

	public static final IntAttribute CODE_ONUSERABORT = new IntAttribute("code_onUserAbort", 30 * Integer.BYTES, 1,
			false, 16);

	public static final IntAttribute CODE_ONGUIINIT = new IntAttribute("code_onGUIInit", 31 * Integer.BYTES, 1, false,
			16);

	public static final IntAttribute CODE_ONGUIEND = new IntAttribute("code_onGUIEnd", 32 * Integer.BYTES, 1, false,
			16);

	public static final IntAttribute CODE_ONMOUSEOVERSECTION = new IntAttribute("code_onMouseOverSection",
			33 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute CODE_ONVERIFYINSTDIR = new IntAttribute("code_onVerifyInstDir",
			34 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute CODE_ONSELCHANGE = new IntAttribute("code_onSelChange", 35 * Integer.BYTES, 1,
			false, 16);

	public static final IntAttribute CODE_ONREBOOTFAILED = new IntAttribute("code_onRebootFailed", 36 * Integer.BYTES, 1,
			false, 16);

	/**
	 * Thirty-three ints at bytes 148 through 279; the last field ends at byte 300.
	 */
	public static final IntAttribute INST_TYPES = new IntAttribute("install_types", 37 * Integer.BYTES, 33, false, 16);

	public static final IntAttribute INST_DIR_PTR = new IntAttribute("install_directory_ptr", 70 * Integer.BYTES, 1,
			false, 16);

	public static final IntAttribute INST_DIR_AUTO_APPEND = new IntAttribute("install_directory_auto_append",
			71 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute STR_UNINSTCHILD = new IntAttribute("str_uninstchild", 72 * Integer.BYTES, 1, false,
			16);

	public static final IntAttribute STR_UNINSTCMD = new IntAttribute("str_uninstcmd", 73 * Integer.BYTES, 1, false, 16);

	public static final IntAttribute STR_WININIT = new IntAttribute("str_wininit", 74 * Integer.BYTES, 1, false, 16);

	public static final NSISHeaderA THIS = new NSISHeaderA();

	private NSISHeaderA() {
		super(NSIS.NAME_HEADER, ByteOrder.LITTLE_ENDIAN, FLAGS, B_PAGES, B_SECTIONS, B_ENTRIES, B_STRINGS, B_LANGTABLES,
				B_CTLCOLORS, B_BGFONT, B_DATA, INST_REG_ROOTKEY, INST_REG_KEY_PTR, INST_REG_VALUE_PTR, BG_COLOR1,
				BG_COLOR2, BG_TEXTCOLOR, LB_BG, LB_FG, LANGTABLE_SIZE, LICENSE_BG, CODE_ONINIT, CODE_ONINSTSUCCESS,
				CODE_ONINSTFAILED, CODE_ONUSERABORT, CODE_ONGUIINIT, CODE_ONGUIEND, CODE_ONMOUSEOVERSECTION,
				CODE_ONVERIFYINSTDIR, CODE_ONSELCHANGE, CODE_ONREBOOTFAILED, INST_TYPES, INST_DIR_PTR,
				INST_DIR_AUTO_APPEND, STR_UNINSTCHILD, STR_UNINSTCMD, STR_WININIT);
		FLAGS.setFlagFormatters(NSIS.SYM_HEADER_FLAGS);
	}

	@Override
	public boolean validate(ByteBuffer struct) {
		// Also validates the pages offset attribute against this struct's size.
		return super.validate(struct) && B_PAGES.validate(struct, size());
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode container, long structPosition, ByteBuffer struct)
			throws IOException {
		FileScannerResultNode thisNode = container.addFormat(name(), structPosition, structPosition + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));

		NSISFormatContext formatContext = NSISFormatContext.get();
		// The attribute order must follow the block order in the file, because each block's size
		// is measured up to the next nonzero offset; the array indices 0 to 7 follow this argument
		// order.
		int[] blockSizes = NSISUtil.determineBlockSizes(struct, formatContext.headersSize, B_PAGES, B_SECTIONS,
				B_ENTRIES, B_STRINGS, B_LANGTABLES, B_CTLCOLORS, B_BGFONT, B_DATA);

		if (blockSizes[0] > 0) {
			// Offsets are relative to thisNode.start(), the position where the header struct was
			// decoded.
			long blockPosition = thisNode.start() + B_PAGES.value(struct, 0);

			container.addFormat(NSIS.NAME_HEADER_PAGES, blockPosition, blockPosition + blockSizes[0]);
		}
		if (blockSizes[1] > 0) {
			long blockPosition = thisNode.start() + B_SECTIONS.value(struct, 0);

			container.addFormat(NSIS.NAME_HEADER_SECTIONS, blockPosition, blockPosition + blockSizes[1]);
		}
		if (blockSizes[2] > 0) {
			long blockPosition = thisNode.start() + B_ENTRIES.value(struct, 0);
			// The record count comes from the second int of the entries pair, not from the
			// computed block size.
			FormatStructArray entries = new FormatStructArray(NSIS.NAME_HEADER_ENTRIES, NSISHeaderEntry.THIS,
					B_ENTRIES.value(struct, 1));

			// The entries are decoded before the strings are read and before the loop at the end,
			// so fileInfos is complete when it is processed.
			entries.decode(container, blockPosition);
		}
		if (blockSizes[3] > 0) {
			long blockPosition = thisNode.start() + B_STRINGS.value(struct, 0);

			container.addFormat(NSIS.NAME_HEADER_STRINGS, blockPosition, blockPosition + blockSizes[3]);
			// May stay null if the bytes cannot be read, which skips the file processing below.
			formatContext.stringsBuffer = allocateAndReadBuffer(container.input(), blockPosition, blockSizes[3], true);
		}
		if (blockSizes[4] > 0) {
			long blockPosition = thisNode.start() + B_LANGTABLES.value(struct, 0);

			container.addFormat(NSIS.NAME_HEADER_LANGTABLES, blockPosition, blockPosition + blockSizes[4]);
		}
		if (blockSizes[5] > 0) {
			long blockPosition = thisNode.start() + B_CTLCOLORS.value(struct, 0);

			container.addFormat(NSIS.NAME_HEADER_CTLCOLORS, blockPosition, blockPosition + blockSizes[5]);
		}
		if (blockSizes[6] > 0) {
			long blockPosition = thisNode.start() + B_BGFONT.value(struct, 0);

			container.addFormat(NSIS.NAME_HEADER_BGFONT, blockPosition, blockPosition + blockSizes[6]);
		}
		if (blockSizes[7] > 0) {
			long blockPosition = thisNode.start() + B_DATA.value(struct, 0);

			container.addFormat(NSIS.NAME_HEADER_DATA, blockPosition, blockPosition + blockSizes[7]);
		}

		// This relies on dataHandler and dataNode having been set by NSISFirstHeader; the
		// iteration order follows the HashMap and is unspecified.
		if (formatContext.stringsBuffer != null) {
			for (FileInfo fileInfo : formatContext.fileInfos.values()) {
				formatContext.dataHandler.processFileInfo(fileInfo, formatContext.dataNode, formatContext.stringsBuffer);
			}
		}
		return thisNode;
	}

}
