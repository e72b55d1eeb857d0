package de.lorlavio.fs.provider.peimage;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.provider.util.x86.X86OpcodeDecoderTable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PE image Win32 header.
 */
class PEWin32Header extends FormatStruct {

	/** Win32 header magic attribute. */
	public static final ShortAttribute MAGIC = new ShortAttribute("Magic", 0x0, 1, false, 16);

	/** Win32 header linker major version attribute. */
	public static final ByteAttribute MAJOR_LINKER_VERSION = new ByteAttribute("MajorLinkerVersion", 0x2, 1, false,
			16);

	/** Win32 header linker minor version attribute. */
	public static final ByteAttribute MINOR_LINKER_VERSION = new ByteAttribute("MinorLinkerVersion", 0x3, 1, false,
			16);

	/** Win32 header complete code size attribute. */
	public static final IntAttribute SIZE_OF_CODE = new IntAttribute("SizeOfCode", 0x4, 1, false, 16);

	/** Win32 header complete size of initialized data attribute. */
	public static final IntAttribute SIZE_OF_INITIALIZED_DATA = new IntAttribute("SizeOfInitializedData", 0x8, 1, false,
			16);

	/** Win32 header complete size of uninitialized data attribute. */
	public static final IntAttribute SIZE_OF_UNINITIALIZED_DATA = new IntAttribute("SizeOfUninitializedData", 0xC, 1,
			false, 16);

	/** Win32 header entry point address attribute. */
	public static final IntAttribute ADDRESS_OF_ENTRY_POINT = new IntAttribute("AddressOfEntryPoint", 0x10, 1, false,
			16);

	/** Win32 header base address of code attribute. */
	public static final IntAttribute BASE_OF_CODE = new IntAttribute("BaseOfCode", 0x14, 1, false, 16);

	/** Win32 header base address of data attribute. */
	public static final IntAttribute BASE_OF_DATA = new IntAttribute("BaseOfData", 0x18, 1, false, 16);

	/** Win32 header image base address attribute. */
	public static final IntAttribute IMAGE_BASE = new IntAttribute("ImageBase", 0x1C, 1, false, 16);

	/** Win32 header section alignment attribute. */
	public static final IntAttribute SECTION_ALIGNMENT = new IntAttribute("SectionAlignment", 0x20, 1, false,
			16);

	/** Win32 header file alignment attribute. */
	public static final IntAttribute FILE_ALIGNMENT = new IntAttribute("FileAlignment", 0x24, 1, false,
			16);

	/** Win32 header operating system major version attribute. */
	public static final ShortAttribute MAJOR_OS_VERSION = new ShortAttribute("MajorOperatingSystemVersion", 0x28, 1,
			false, 16);

	/** Win32 header operating system minor version attribute. */
	public static final ShortAttribute MINOR_OS_VERSION = new ShortAttribute("MinorOperatingSystemVersion", 0x2A, 1,
			false, 16);

	/** Win32 header image major version attribute. */
	public static final ShortAttribute MAJOR_IMAGE_VERSION = new ShortAttribute("MajorImageVersion", 0x2C, 1, false,
			16);

	/** Win32 header image minor version attribute. */
	public static final ShortAttribute MINOR_IMAGE_VERSION = new ShortAttribute("MinorImageVersion", 0x2E, 1, false,
			16);

	/** Win32 header subsystem major version attribute. */
	public static final ShortAttribute MAJOR_SUBSYSTEM_VERSION = new ShortAttribute("MajorSubsystemVersion", 0x30, 1,
			false, 16);

	/** Win32 header subsystem minor version attribute. */
	public static final ShortAttribute MINOR_SUBSYSTEM_VERSION = new ShortAttribute("MinorSubsystemVersion", 0x32, 1,
			false, 16);

	/** Win32 version value attribute. */
	public static final IntAttribute WIN32_VERSION_VALUE = new IntAttribute("Win32VersionValue", 0x34, 1, false,
			16);

	/** Win32 image size attribute. */
	public static final IntAttribute SIZE_OF_IMAGE = new IntAttribute("SizeOfImage", 0x38, 1, false, 16);

	/** Win32 header size attribute. */
	public static final IntAttribute SIZE_OF_HEADERS = new IntAttribute("SizeOfHeaders", 0x3C, 1, false,
			16);

	/** Win32 header check sum attribute. */
	public static final IntAttribute CHECK_SUM = new IntAttribute("CheckSum", 0x40, 1, false, 16);

	/** Win32 subsystem attribute. */
	public static final ShortAttribute SUBSYSTEM = new ShortAttribute("Subsystem", 0x44, 1, false, 16);

	/** Win32 DLL characteristics attribute. */
	public static final ShortAttribute DLL_CHARACTERISTICS = new ShortAttribute("DllCharacteristics", 0x46, 1, false,
			16);

	/** Win32 size of stack reserve attribute. */
	public static final IntAttribute SIZE_OF_STACK_RESERVE = new IntAttribute("SizeOfStackReserve", 0x48, 1, false,
			16);

	/** Win32 size of stack commit attribute. */
	public static final IntAttribute SIZE_OF_STACK_COMMIT = new IntAttribute("SizeOfStackCommit", 0x4C, 1, false,
			16);

	/** Win32 size of heap reserve attribute. */
	public static final IntAttribute SIZE_OF_HEAP_RESERVE = new IntAttribute("SizeOfHeapReserve", 0x50, 1, false,
			16);

	/** Win32 size of heap commit attribute. */
	public static final IntAttribute SIZE_OF_HEAP_COMMIT = new IntAttribute("SizeOfHeapCommit", 0x54, 1, false,
			16);

	/** Win32 loader flags attribute. */
	public static final IntAttribute LOADER_FLAGS = new IntAttribute("LoaderFlags", 0x58, 1, false, 16);

	/** Win32 number of RVA and sizes attribute. */
	public static final IntAttribute NUMBER_OF_RVA_AND_SIZES = new IntAttribute("NumberOfRvaAndSizes", 0x5C, 1, false,
			16);

	/** Win32 data directory export table attribute. */
	public static final IntAttribute DATA_DIRECTORY_0 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_EXPORT]", 0x60, 2, false, 16);

	/** Win32 data directory import table attribute. */
	public static final IntAttribute DATA_DIRECTORY_1 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_IMPORT]", 0x68, 2, false, 16);

	/** Win32 data directory resources attribute. */
	public static final IntAttribute DATA_DIRECTORY_2 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_RESOURCE]", 0x70, 2, false, 16);

	/** Win32 data directory exception table attribute. */
	public static final IntAttribute DATA_DIRECTORY_3 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_EXCEPTION]", 0x78, 2, false, 16);

	/** Win32 data directory certificate table attribute. */
	public static final IntAttribute DATA_DIRECTORY_4 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_SECURITY]", 0x80, 2, false, 16);

	/** Win32 data directory base relocation table attribute. */
	public static final IntAttribute DATA_DIRECTORY_5 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_BASERELOC]", 0x88, 2, false, 16);

	/** Win32 data directory debug data attribute. */
	public static final IntAttribute DATA_DIRECTORY_6 = new IntAttribute("DataDirectory[IMAGE_DIRECTORY_ENTRY_DEBUG]",
			0x90, 2, false, 16);

	/** Win32 data directory architecture specific data attribute. */
	public static final IntAttribute DATA_DIRECTORY_7 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_ARCHITECTURE]", 0x98, 2, false, 16);

	/** Win32 data directory global pointer attribute. */
	public static final IntAttribute DATA_DIRECTORY_8 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_GLOBALPTR]", 0xA0, 2, false, 16);

	/** Win32 data directory TLS table attribute. */
	public static final IntAttribute DATA_DIRECTORY_9 = new IntAttribute("DataDirectory[IMAGE_DIRECTORY_ENTRY_TLS]",
			0xA8, 2, false, 16);

	/** Win32 data directory load configuration table attribute. */
	public static final IntAttribute DATA_DIRECTORY_10 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_LOAD_CONFIG]", 0xB0, 2, false, 16);

	/** Win32 data directory bound import attribute. */
	public static final IntAttribute DATA_DIRECTORY_11 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_BOUND_IMPORT]", 0xB8, 2, false, 16);

	/** Win32 data directory import address table attribute. */
	public static final IntAttribute DATA_DIRECTORY_12 = new IntAttribute("DataDirectory[IMAGE_DIRECTORY_ENTRY_IAT]",
			0xC0, 2, false, 16);

	/** Win32 data directory delay import attribute. */
	public static final IntAttribute DATA_DIRECTORY_13 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_DELAY_IMPORT]", 0xC8, 2, false, 16);

	/** Win32 data directory com descriptor attribute. */
	public static final IntAttribute DATA_DIRECTORY_14 = new IntAttribute(
			"DataDirectory[IMAGE_DIRECTORY_ENTRY_COM_DESCRIPTOR]", 0xD0, 2, false, 16);

	/** Win32 data directory last (unnamed) entry attribute. */
	public static final IntAttribute DATA_DIRECTORY_15 = new IntAttribute("DataDirectory[15]", 0xD8, 2, false, 16);

	static {
		// Java runs static initializers in textual order, so symbols and flag formatters are
		// attached before THIS is constructed below.
		SUBSYSTEM.setValueSymbols(PEImage.SYM_SUBSYSTEM);
		DLL_CHARACTERISTICS.setFlagFormatters(PEImage.SYM_DLL_CHARACTERISTIC);
	}

	/**
	 * Singleton instance.
	 */
	public static final PEWin32Header THIS;

	static {
		// The constructor is private, so this is the only instance.
		THIS = new PEWin32Header();
	}

	/**
	 * Every multi-byte field of this header is stored little-endian. Attributes are passed in
	 * ascending offset order. The last one, DataDirectory[15] at 0xD8 with two 4-byte values, ends
	 * at 0xE0 (224 bytes).
	 */
	private PEWin32Header() {
		// @formatter:off
		super("Win32 Header",
				ByteOrder.LITTLE_ENDIAN,
				MAGIC,
				MAJOR_LINKER_VERSION,
				MINOR_LINKER_VERSION,
				SIZE_OF_CODE,
				SIZE_OF_INITIALIZED_DATA,
				SIZE_OF_UNINITIALIZED_DATA,
				ADDRESS_OF_ENTRY_POINT,
				BASE_OF_CODE,
				BASE_OF_DATA,
				IMAGE_BASE,
				SECTION_ALIGNMENT,
				FILE_ALIGNMENT,
				MAJOR_OS_VERSION,
				MINOR_OS_VERSION,
				MAJOR_IMAGE_VERSION,
				MINOR_IMAGE_VERSION,
				MAJOR_SUBSYSTEM_VERSION,
				MINOR_SUBSYSTEM_VERSION,
				WIN32_VERSION_VALUE,
				SIZE_OF_IMAGE,
				SIZE_OF_HEADERS,
				CHECK_SUM,
				SUBSYSTEM,
				DLL_CHARACTERISTICS,
				SIZE_OF_STACK_RESERVE,
				SIZE_OF_STACK_COMMIT,
				SIZE_OF_HEAP_RESERVE,
				SIZE_OF_HEAP_COMMIT,
				LOADER_FLAGS,
				NUMBER_OF_RVA_AND_SIZES,
				DATA_DIRECTORY_0,
				DATA_DIRECTORY_1,
				DATA_DIRECTORY_2,
				DATA_DIRECTORY_3,
				DATA_DIRECTORY_4,
				DATA_DIRECTORY_5,
				DATA_DIRECTORY_6,
				DATA_DIRECTORY_7,
				DATA_DIRECTORY_8,
				DATA_DIRECTORY_9,
				DATA_DIRECTORY_10,
				DATA_DIRECTORY_11,
				DATA_DIRECTORY_12,
				DATA_DIRECTORY_13,
				DATA_DIRECTORY_14,
				DATA_DIRECTORY_15);
	}
// @formatter:on

	@Override
	public boolean validate(ByteBuffer buffer) {
		// Short-circuit order matters: the magic and the directory count are read only after the
		// base check passes. Only magic 0x10b (the PE32 layout) with exactly 0x10 (16) data
		// directory entries is accepted, which matches the sixteen DATA_DIRECTORY attributes laid
		// out from 0x60 to 0xE0.
		return super.validate(buffer) && MAGIC.validate(buffer, (short) 0x10b) && NUMBER_OF_RVA_AND_SIZES.validate(buffer, 0x10);
	}

	/**
	 * Adds this header as a child of node and records derived addresses and directory entries in
	 * the PE format context. The new struct node is returned, not the passed-in parent.
	 */
	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode node, long offset, ByteBuffer buffer)
			throws IOException {
		// The node spans this header's bytes from offset to offset plus size().
		FileScannerResultNode structNode = node.addFormat(name(), offset, offset + size());

		// The handler is built from both the new node and this struct definition.
		structNode.addDataHandler(new FormatStructTransferHandler(structNode, this));

		// These assignments overwrite whatever values the context held for these fields before
		// this header was decoded.
		PEImageFormatContext context = PEImageFormatContext.get();

		// validate only accepts the PE32 magic, so code referenced by this header is decoded in
		// 32-bit mode.
		context.codeMode = X86OpcodeDecoderTable.Mode.MODE32;
		// The code base is ImageBase plus BaseOfCode. For example, 0x400000 + 0x1000 = 0x401000.
		context.codeBase = IMAGE_BASE.value(buffer) + BASE_OF_CODE.value(buffer);
		// Each data directory attribute holds two consecutive 4-byte values. Per the PE layout,
		// index 0 is the virtual address and index 1 is the size. For example, DATA_DIRECTORY_0 at
		// 0x60 yields the address from 0x60 and the size from 0x64.
		context.exportTable[0] = DATA_DIRECTORY_0.value(buffer, 0);
		context.exportTable[1] = DATA_DIRECTORY_0.value(buffer, 1);
		context.importTable[0] = DATA_DIRECTORY_1.value(buffer, 0);
		context.importTable[1] = DATA_DIRECTORY_1.value(buffer, 1);
		context.resourceTable[0] = DATA_DIRECTORY_2.value(buffer, 0);
		context.resourceTable[1] = DATA_DIRECTORY_2.value(buffer, 1);
		context.exceptionTable[0] = DATA_DIRECTORY_3.value(buffer, 0);
		context.exceptionTable[1] = DATA_DIRECTORY_3.value(buffer, 1);
		context.certificateTable[0] = DATA_DIRECTORY_4.value(buffer, 0);
		context.certificateTable[1] = DATA_DIRECTORY_4.value(buffer, 1);
		context.baseRelocationTable[0] = DATA_DIRECTORY_5.value(buffer, 0);
		context.baseRelocationTable[1] = DATA_DIRECTORY_5.value(buffer, 1);
		context.debugTable[0] = DATA_DIRECTORY_6.value(buffer, 0);
		context.debugTable[1] = DATA_DIRECTORY_6.value(buffer, 1);
		// Directories 7 and 8 are not copied into the context. Directory 15 is also left out
		// below; these entries are only shown as attributes.
		context.tlsTable[0] = DATA_DIRECTORY_9.value(buffer, 0);
		context.tlsTable[1] = DATA_DIRECTORY_9.value(buffer, 1);
		context.loadConfigTable[0] = DATA_DIRECTORY_10.value(buffer, 0);
		context.loadConfigTable[1] = DATA_DIRECTORY_10.value(buffer, 1);
		context.boundImportTable[0] = DATA_DIRECTORY_11.value(buffer, 0);
		context.boundImportTable[1] = DATA_DIRECTORY_11.value(buffer, 1);
		context.importAddressTable[0] = DATA_DIRECTORY_12.value(buffer, 0);
		context.importAddressTable[1] = DATA_DIRECTORY_12.value(buffer, 1);
		context.delayImportDescriptor[0] = DATA_DIRECTORY_13.value(buffer, 0);
		context.delayImportDescriptor[1] = DATA_DIRECTORY_13.value(buffer, 1);
		context.clrRuntimeHeader[0] = DATA_DIRECTORY_14.value(buffer, 0);
		context.clrRuntimeHeader[1] = DATA_DIRECTORY_14.value(buffer, 1);
		return structNode;
	}

}
