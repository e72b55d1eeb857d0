/*
 * Describes the PE32+ optional header as a little-endian FormatStruct whose static attributes give
 * each field's name, byte offset and element count, spanning 240 bytes in all, and decodes it into
 * the scan result tree. The attribute constants are built and configured in static initializer
 * order, then handed to the single instance THIS. validate accepts a buffer only when the base
 * check, the magic and the directory count all pass. decodeBuffer adds a result node spanning the
 * header, attaches a transfer handler, and copies the code mode, code base and most data directory
 * pairs into the context returned by PEImageFormatContext.get().
 */
package de.lorlavio.fs.provider.peimage;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.LongAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.provider.util.x86.X86OpcodeDecoderTable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Format definition for the Win64 image header.
 */
class PEWin64Header extends FormatStruct {

	/**
	 * The format's 'Magic' attribute.
	 */
	public static final ShortAttribute MAGIC = new ShortAttribute("Magic", 0, 1, false, 16);

	/**
	 * The format's 'MajorLinkerVersion' attribute.
	 */
	public static final ByteAttribute MAJOR_LINKER_VERSION = new ByteAttribute("MajorLinkerVersion", 2, 1, false,
			16);

	/**
	 * The format's 'MinorLinkerVersion' attribute.
	 */
	public static final ByteAttribute MINOR_LINKER_VERSION = new ByteAttribute("MinorLinkerVersion", 3, 1, false,
			16);

	/**
	 * The format's 'SizeOfCode' attribute.
	 */
	public static final IntAttribute SIZE_OF_CODE = new IntAttribute("SizeOfCode", 4, 1, false, 16);

	/**
	 * The format's 'SizeOfInitializedData' attribute.
	 */
	public static final IntAttribute SIZE_OF_INITIALIZED_DATA = new IntAttribute("SizeOfInitializedData", 8, 1, false,
			16);

	/**
	 * The format's 'SizeOfUninitializedData' attribute.
	 */
	public static final IntAttribute SIZE_OF_UNINITIALIZED_DATA = new IntAttribute("SizeOfUninitializedData", 12, 1,
			false, 16);

	/**
	 * The format's 'AddressOfEntryPoint' attribute.
	 */
	public static final IntAttribute ADDRESS_OF_ENTRY_POINT = new IntAttribute("AddressOfEntryPoint", 16, 1, false,
			16);

	/**
	 * The format's 'BaseOfCode' attribute.
	 */
	public static final IntAttribute BASE_OF_CODE = new IntAttribute("BaseOfCode", 20, 1, false, 16);

	/**
	 * The format's 'ImageBase' attribute.
	 */
	public static final LongAttribute IMAGE_BASE = new LongAttribute("ImageBase", 24, 1, false, 16);

	/**
	 * The format's 'SectionAlignment' attribute.
	 */
	public static final IntAttribute SECTION_ALIGNMENT = new IntAttribute("SectionAlignment", 32, 1, false,
			16);

	/**
	 * The format's 'FileAlignment' attribute.
	 */
	public static final IntAttribute FILE_ALIGNMENT = new IntAttribute("FileAlignment", 36, 1, false,
			16);

	/**
	 * The format's 'MajorOperatingSystemVersion' attribute.
	 */
	public static final ShortAttribute MAJOR_OS_VERSION = new ShortAttribute("MajorOperatingSystemVersion", 40, 1,
			false, 16);

	/**
	 * The format's 'MinorOperatingSystemVersion' attribute.
	 */
	public static final ShortAttribute MINOR_OS_VERSION = new ShortAttribute("MinorOperatingSystemVersion", 42, 1,
			false, 16);

	/**
	 * The format's 'MajorImageVersion' attribute.
	 */
	public static final ShortAttribute MAJOR_IMAGE_VERSION = new ShortAttribute("MajorImageVersion", 44, 1, false,
			16);

	/**
	 * The format's 'MinorImageVersion' attribute.
	 */
	public static final ShortAttribute MINOR_IMAGE_VERSION = new ShortAttribute("MinorImageVersion", 46, 1, false,
			16);

	/**
	 * The format's 'MajorSubsystemVersion' attribute.
	 */
	public static final ShortAttribute MAJOR_SUBSYSTEM_VERSION = new ShortAttribute("MajorSubsystemVersion", 48, 1,
			false, 16);

	/**
	 * The format's 'MinorSubsystemVersion' attribute.
	 */
	public static final ShortAttribute MINOR_SUBSYSTEM_VERSION = new ShortAttribute("MinorSubsystemVersion", 50, 1,
			false, 16);

	/**
	 * The format's 'Win32VersionValue' attribute.
	 */
	public static final IntAttribute WIN32_VERSION_VALUE = new IntAttribute("Win32VersionValue", 52, 1, false,
			16);

	/**
	 * The format's 'SizeOfImage' attribute.
	 */
	public static final IntAttribute SIZE_OF_IMAGE = new IntAttribute("SizeOfImage", 56, 1, false, 16);

	/**
	 * The format's 'SizeOfHeaders' attribute.
	 */
	public static final IntAttribute SIZE_OF_HEADERS = new IntAttribute("SizeOfHeaders", 60, 1, false,
			16);

	/**
	 * The format's 'CheckSum' attribute.
	 */
	public static final IntAttribute CHECK_SUM = new IntAttribute("CheckSum", 64, 1, false, 16);

	/**
	 * The format's 'Subsystem' attribute.
	 */
	public static final ShortAttribute SUBSYSTEM = new ShortAttribute("Subsystem", 68, 1, false, 16);

	static {
		// Static initializers run in textual order, so this block must stay after the SUBSYSTEM
		// declaration and before THIS is built, so that the attribute already carries
		// PEImage.SYM_SUBSYSTEM when the struct receives it. Reading that field also triggers
		// PEImage's own static initialization.
		SUBSYSTEM.setValueSymbols(PEImage.SYM_SUBSYSTEM);
	}

	/**
	 * The format's 'DllCharacteristics' attribute.
	 */
	public static final ShortAttribute DLL_CHARACTERISTICS = new ShortAttribute("DllCharacteristics", 70, 1, false,
			16);

	static {
		// DllCharacteristics is a bit set in the PE format, so it gets flag formatters rather than
		// value symbols; like the block above, this must run before THIS is constructed.
		DLL_CHARACTERISTICS.setFlagFormatters(PEImage.SYM_DLL_CHARACTERISTIC);
	}

	/**
	 * The format's 'SizeOfStackReserve' attribute.
	 */
	public static final LongAttribute SIZE_OF_STACK_RESERVE = new LongAttribute("SizeOfStackReserve", 72, 1, false,
			16);

	/**
	 * The format's 'SizeOfStackCommit' attribute.
	 */
	public static final LongAttribute SIZE_OF_STACK_COMMIT = new LongAttribute("SizeOfStackCommit", 80, 1, false,
			16);

	/**
	 * The format's 'SizeOfHeapReserve' attribute.
	 */
	public static final LongAttribute SIZE_OF_HEAP_RESERVE = new LongAttribute("SizeOfHeapReserve", 88, 1, false,
			16);

	/**
	 * The format's 'SizeOfHeapCommit' attribute.
	 */
	public static final LongAttribute SIZE_OF_HEAP_COMMIT = new LongAttribute("SizeOfHeapCommit", 96, 1, false,
			16);

	/**
	 * The format's 'LoaderFlags' attribute.
	 */
	public static final IntAttribute LOADER_FLAGS = new IntAttribute("LoaderFlags", 104, 1, false, 16);

	/**
	 * The format's 'NumberOfRvaAndSizes' attribute.
	 */
	public static final IntAttribute NUMBER_OF_RVA_AND_SIZES = new IntAttribute("NumberOfRvaAndSizes", 108, 1, false,
			16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_EXPORT' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_0 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_EXPORT]", 112, 2,
			false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_IMPORT' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_1 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_IMPORT]", 120, 2,
			false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_RESOURCE' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_2 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_RESOURCE]", 128, 2,
			false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_EXCEPTION' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_3 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_EXCEPTION]", 136, 2,
			false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_SECURITY' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_4 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_SECURITY]", 144, 2,
			false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_BASERELOC' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_5 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_BASERELOC]", 152, 2,
			false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_DEBUG' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_6 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_DEBUG]", 160, 2,
			false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_ARCHITECTURE' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_7 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_ARCHITECTURE]",
			168, 2, false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_GLOBALPTR' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_8 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_GLOBALPTR]", 176, 2,
			false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_TLS' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_9 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_TLS]", 184, 2,
			false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_LOAD_CONFIG' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_10 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_LOAD_CONFIG]",
			192, 2, false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_BOUND_IMPORT' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_11 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_BOUND_IMPORT]",
			200, 2, false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_IAT' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_12 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_IAT]", 208, 2,
			false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_DELAY_IMPORT' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_13 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_DELAY_IMPORT]",
			216, 2, false, 16);

	/**
	 * The format's 'IMAGE_DIRECTORY_ENTRY_COM_DESCRIPTOR' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_14 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_COM_DESCRIPTOR]",
			224, 2, false, 16);

	/**
	 * The format's reserved '15' attribute.
	 */
	public static final IntAttribute DATA_DIRECTORY_15 = new IntAttribute("DataDirectory[15]", 232, 2, false,
			16);

	/**
	 * Placed after every attribute field because static fields initialize top to bottom; moving
	 * this line above any of them would pass a still-null attribute to the constructor. The
	 * private constructor makes THIS the only instance.
	 */
	public static final PEWin64Header THIS = new PEWin64Header();

	private PEWin64Header() {
		// Attributes are listed in ascending offset order, from Magic at 0 to DataDirectory[15] at
		// 232, and multi-byte fields are read little-endian. Data directories use count 2, two
		// 4-byte ints per entry, which is why their offsets step by 8 (112, 120, ..., 232), so the
		// header ends at 232 + 8 = 240.
		super("Win64 Header", ByteOrder.LITTLE_ENDIAN, MAGIC, MAJOR_LINKER_VERSION, MINOR_LINKER_VERSION, SIZE_OF_CODE,
				SIZE_OF_INITIALIZED_DATA, SIZE_OF_UNINITIALIZED_DATA, ADDRESS_OF_ENTRY_POINT, BASE_OF_CODE, IMAGE_BASE,
				SECTION_ALIGNMENT, FILE_ALIGNMENT, MAJOR_OS_VERSION, MINOR_OS_VERSION, MAJOR_IMAGE_VERSION,
				MINOR_IMAGE_VERSION, MAJOR_SUBSYSTEM_VERSION, MINOR_SUBSYSTEM_VERSION, WIN32_VERSION_VALUE,
				SIZE_OF_IMAGE, SIZE_OF_HEADERS, CHECK_SUM, SUBSYSTEM, DLL_CHARACTERISTICS, SIZE_OF_STACK_RESERVE,
				SIZE_OF_STACK_COMMIT, SIZE_OF_HEAP_RESERVE, SIZE_OF_HEAP_COMMIT, LOADER_FLAGS, NUMBER_OF_RVA_AND_SIZES,
				DATA_DIRECTORY_0, DATA_DIRECTORY_1, DATA_DIRECTORY_2, DATA_DIRECTORY_3, DATA_DIRECTORY_4,
				DATA_DIRECTORY_5, DATA_DIRECTORY_6, DATA_DIRECTORY_7, DATA_DIRECTORY_8, DATA_DIRECTORY_9,
				DATA_DIRECTORY_10, DATA_DIRECTORY_11, DATA_DIRECTORY_12, DATA_DIRECTORY_13, DATA_DIRECTORY_14,
				DATA_DIRECTORY_15);
	}

	/**
	 * Evaluation short-circuits: the magic and the count are read only after super.validate
	 * passes. The int literal is cast to short to match the 2-byte Magic attribute. A
	 * NumberOfRvaAndSizes other than exactly 16, smaller or larger, rejects the header even when
	 * the magic matches.
	 */
	@Override
	public boolean validate(ByteBuffer buffer) {
		// 0x20B is the PE32+ optional header magic; a full header has 16 data directories
		return super.validate(buffer) && MAGIC.validate(buffer, (short) 523)
				&& NUMBER_OF_RVA_AND_SIZES.validate(buffer, 16);
	}

	/**
	 * Builds the header's result node and publishes values read from the buffer into the PE
	 * context. Nothing is checked here; the magic and directory-count checks live in validate, and
	 * the node is returned even when every directory is empty.
	 */
	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parentNode, long position, ByteBuffer buffer)
			throws IOException {
		// The node covers the range from position to position + size(); with the 240 bytes the
		// attributes span, a header found at 0x108 occupies 0x108 up to 0x1F8.
		FileScannerResultNode node = parentNode.addFormat(this.name(), position, position + size());

		node.addDataHandler(new FormatStructTransferHandler(node, this));

		// The context is only written here, never read; each assignment below overwrites the field
		// it targets, so a later decode through the same context replaces these values.
		PEImageFormatContext formatContext = PEImageFormatContext.get();

		// Marks the code as 64-bit for x86 opcode decoding, matching the PE32+ magic this struct
		// validates.
		formatContext.codeMode = X86OpcodeDecoderTable.Mode.MODE64;
		// ImageBase is the 8-byte preferred load address and BaseOfCode an offset from it, so
		// their sum is the code's virtual address: ImageBase 0x140000000 plus BaseOfCode 0x1000
		// gives 0x140001000.
		formatContext.codeBase = IMAGE_BASE.value(buffer) + BASE_OF_CODE.value(buffer);

		// Each data directory attribute holds two ints; in the PE format index 0 is the table's
		// RVA and index 1 its size in bytes, and both are copied into the matching two-element
		// context array in that order. A directory the image leaves empty has both values zero and
		// is copied unchanged.
		formatContext.exportTable[0] = DATA_DIRECTORY_0.value(buffer, 0);
		formatContext.exportTable[1] = DATA_DIRECTORY_0.value(buffer, 1);
		formatContext.importTable[0] = DATA_DIRECTORY_1.value(buffer, 0);
		formatContext.importTable[1] = DATA_DIRECTORY_1.value(buffer, 1);
		formatContext.resourceTable[0] = DATA_DIRECTORY_2.value(buffer, 0);
		formatContext.resourceTable[1] = DATA_DIRECTORY_2.value(buffer, 1);
		formatContext.exceptionTable[0] = DATA_DIRECTORY_3.value(buffer, 0);
		formatContext.exceptionTable[1] = DATA_DIRECTORY_3.value(buffer, 1);
		// In the PE format the security directory's first value is a file offset rather than an
		// RVA; it is stored exactly as read, like the others.
		formatContext.certificateTable[0] = DATA_DIRECTORY_4.value(buffer, 0);
		formatContext.certificateTable[1] = DATA_DIRECTORY_4.value(buffer, 1);
		formatContext.baseRelocationTable[0] = DATA_DIRECTORY_5.value(buffer, 0);
		formatContext.baseRelocationTable[1] = DATA_DIRECTORY_5.value(buffer, 1);
		formatContext.debugTable[0] = DATA_DIRECTORY_6.value(buffer, 0);
		formatContext.debugTable[1] = DATA_DIRECTORY_6.value(buffer, 1);
		// Directories 7 and 8 are skipped: they stay visible as attributes of the node, but no
		// context field is written for them, and the same holds for directory 15.
		formatContext.tlsTable[0] = DATA_DIRECTORY_9.value(buffer, 0);
		formatContext.tlsTable[1] = DATA_DIRECTORY_9.value(buffer, 1);
		formatContext.loadConfigTable[0] = DATA_DIRECTORY_10.value(buffer, 0);
		formatContext.loadConfigTable[1] = DATA_DIRECTORY_10.value(buffer, 1);
		formatContext.boundImportTable[0] = DATA_DIRECTORY_11.value(buffer, 0);
		formatContext.boundImportTable[1] = DATA_DIRECTORY_11.value(buffer, 1);
		formatContext.importAddressTable[0] = DATA_DIRECTORY_12.value(buffer, 0);
		formatContext.importAddressTable[1] = DATA_DIRECTORY_12.value(buffer, 1);
		formatContext.delayImportDescriptor[0] = DATA_DIRECTORY_13.value(buffer, 0);
		formatContext.delayImportDescriptor[1] = DATA_DIRECTORY_13.value(buffer, 1);
		// Directory 14 is stored as clrRuntimeHeader; in the PE format a nonzero pair here marks
		// an image that carries a CLR header.
		formatContext.clrRuntimeHeader[0] = DATA_DIRECTORY_14.value(buffer, 0);
		formatContext.clrRuntimeHeader[1] = DATA_DIRECTORY_14.value(buffer, 1);

		// The caller receives only the header node; the context updates above are side effects
		// that persist after the return.
		return node;
	}

}
