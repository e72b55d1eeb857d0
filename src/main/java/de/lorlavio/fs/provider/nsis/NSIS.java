/*
 * Holds the NSIS format's display names, signature values and symbol tables for naming the parts
 * and codes of an archive. The display names label the archive's parts, the signature ints belong
 * to the first header, the flag formatter arrays render flag words bit by bit, and the maps turn
 * entry opcodes and variable indices into readable names. The maps are filled by static
 * initializers when the class loads and are plain HashMaps, so a code with no entry yields null
 * from get.
 */
package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.transfer.IntFlagFormatter;
import de.lorlavio.fs.core.transfer.StaticIntFlagFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Format constants, layouts, ...
 */
final class NSIS {

	public static final String NAME = "NSIS Archive";

	/**
	 * Display names for the parsed parts; NAME_HEADER_DATA and NAME_DATA share the text "Data", so
	 * the string alone does not tell the two apart.
	 */
	public static final String NAME_FIRST_HEADER = "First Header";
	public static final String NAME_HEADERS = "Headers";
	public static final String NAME_COMPRESSED_HEADERS = "Compressed Headers";
	public static final String NAME_COMPRESSED_ARCHIVE = "Compressed Archive";
	public static final String NAME_ARCHIVE = "Archive";
	public static final String NAME_HEADER = "Header";
	public static final String NAME_HEADER_PAGES = "Pages";
	public static final String NAME_HEADER_SECTIONS = "Sections";
	public static final String NAME_HEADER_ENTRIES = "Entries";
	public static final String NAME_HEADER_ENTRY = "Entry";
	public static final String NAME_HEADER_STRINGS = "Strings";
	public static final String NAME_HEADER_LANGTABLES = "Language Tables";
	public static final String NAME_HEADER_CTLCOLORS = "Control Colors";
	public static final String NAME_HEADER_BGFONT = "Background Font";
	public static final String NAME_HEADER_DATA = "Data";
	public static final String NAME_DATA = "Data";

	/**
	 * Signature value of the first header; FIRST_HEADER_INTS holds the three ints kept with it.
	 */
	public static int FIRST_HEADER_SIG = 0xDEADBEEF;
	public static int[] FIRST_HEADER_INTS = { 0x6C6C754E, 0x74666F73, 0x74736E49 };

	/**
	 * Each formatter pairs one single-bit mask with its symbol, listed from 0x08 down to 0x01, so
	 * a flags word of 0x0A carries FH_FLAGS_FORCE_CRC (0x08) and FH_FLAGS_SILENT (0x02).
	 */
	public static final IntFlagFormatter[] SYM_FIRST_HEADER_FLAGS = {
			new StaticIntFlagFormatter(0x08, "FH_FLAGS_FORCE_CRC"), new StaticIntFlagFormatter(0x04, "FH_FLAGS_NO_CRC"),
			new StaticIntFlagFormatter(0x02, "FH_FLAGS_SILENT"), new StaticIntFlagFormatter(0x01, "FH_FLAGS_UNINSTALL") };

	/**
	 * Same scheme for the header flag word with ten masks from 0x200 down to 0x01; for example
	 * 0x0C sets CH_FLAGS_SILENT (0x08) and CH_FLAGS_PROGRESS_COLORED (0x04).
	 */
	public static final IntFlagFormatter[] SYM_HEADER_FLAGS = {
			new StaticIntFlagFormatter(0x200, "CH_FLAGS_NO_CUSTOM"),
			new StaticIntFlagFormatter(0x100, "CH_FLAGS_COMP_ONLY_ON_CUSTOM"),
			new StaticIntFlagFormatter(0x80, "CH_FLAGS_NO_ROOT_DIR"),
			new StaticIntFlagFormatter(0x40, "CH_FLAGS_DIR_NO_SHOW"),
			new StaticIntFlagFormatter(0x20, "CH_FLAGS_AUTO_CLOSE"),
			new StaticIntFlagFormatter(0x10, "CH_FLAGS_SILENT_LOG"),
			new StaticIntFlagFormatter(0x08, "CH_FLAGS_SILENT"),
			new StaticIntFlagFormatter(0x04, "CH_FLAGS_PROGRESS_COLORED"),
			new StaticIntFlagFormatter(0x02, "CH_FLAGS_DETAILS_NEVERSHOW"),
			new StaticIntFlagFormatter(0x01, "CH_FLAGS_DETAILS_SHOWDETAILS") };

	/**
	 * Maps an entry's opcode to its symbolic name; keys run without gaps from 0x00 to 0x44, 69
	 * codes in all, so any larger opcode leaves the caller a null from get.
	 */
	public static final Map<Integer, String> SYM_ENTRY_WHICH = new HashMap<>();
	static {
		// Opcode zero is named as invalid, so a zero word still gets a name instead of null.
		SYM_ENTRY_WHICH.put(0x00, "EW_INVALID_OPCODE");
		SYM_ENTRY_WHICH.put(0x01, "EW_RET");
		SYM_ENTRY_WHICH.put(0x02, "EW_NOP");
		SYM_ENTRY_WHICH.put(0x03, "EW_ABORT");
		SYM_ENTRY_WHICH.put(0x04, "EW_QUIT");
		SYM_ENTRY_WHICH.put(0x05, "EW_CALL");
		SYM_ENTRY_WHICH.put(0x06, "EW_UPDATETEXT");
		SYM_ENTRY_WHICH.put(0x07, "EW_SLEEP");
		SYM_ENTRY_WHICH.put(0x08, "EW_BRINGTOFRONT");
		SYM_ENTRY_WHICH.put(0x09, "EW_CHDETAILSVIEW");
		SYM_ENTRY_WHICH.put(0x0A, "EW_SETFILEATTRIBUTES");
		SYM_ENTRY_WHICH.put(0x0B, "EW_CREATEDIR");
		SYM_ENTRY_WHICH.put(0x0C, "EW_IFFILEEXISTS");
		SYM_ENTRY_WHICH.put(0x0D, "EW_SETFLAG");
		SYM_ENTRY_WHICH.put(0x0E, "EW_IFFLAG");
		SYM_ENTRY_WHICH.put(0x0F, "EW_GETFLAG");
		SYM_ENTRY_WHICH.put(0x10, "EW_RENAME");
		SYM_ENTRY_WHICH.put(0x11, "EW_GETFULLPATHNAME");
		SYM_ENTRY_WHICH.put(0x12, "EW_SEARCHPATH");
		SYM_ENTRY_WHICH.put(0x13, "EW_GETTEMPFILENAME");
		SYM_ENTRY_WHICH.put(0x14, "EW_EXTRACTFILE");
		SYM_ENTRY_WHICH.put(0x15, "EW_DELETEFILE");
		SYM_ENTRY_WHICH.put(0x16, "EW_MESSAGEBOX");
		SYM_ENTRY_WHICH.put(0x17, "EW_RMDIR");
		SYM_ENTRY_WHICH.put(0x18, "EW_STRLEN");
		SYM_ENTRY_WHICH.put(0x19, "EW_ASSIGNVAR");
		SYM_ENTRY_WHICH.put(0x1A, "EW_STRCMP");
		SYM_ENTRY_WHICH.put(0x1B, "EW_READENVSTR");
		SYM_ENTRY_WHICH.put(0x1C, "EW_INTCMP");
		SYM_ENTRY_WHICH.put(0x1D, "EW_INTOP");
		SYM_ENTRY_WHICH.put(0x1E, "EW_INTFMT");
		SYM_ENTRY_WHICH.put(0x1F, "EW_PUSHPOP");
		SYM_ENTRY_WHICH.put(0x20, "EW_FINDWINDOW");
		SYM_ENTRY_WHICH.put(0x21, "EW_SENDMESSAGE");
		SYM_ENTRY_WHICH.put(0x22, "EW_ISWINDOW");
		SYM_ENTRY_WHICH.put(0x23, "EW_GETDLGITEM");
		SYM_ENTRY_WHICH.put(0x24, "EW_SETCTLCOLORS");
		SYM_ENTRY_WHICH.put(0x25, "EW_SETBRANDINGIMAGE");
		SYM_ENTRY_WHICH.put(0x26, "EW_CREATEFONT");
		SYM_ENTRY_WHICH.put(0x27, "EW_SHOWWINDOW");
		SYM_ENTRY_WHICH.put(0x28, "EW_SHELLEXEC");
		SYM_ENTRY_WHICH.put(0x29, "EW_EXECUTE");
		SYM_ENTRY_WHICH.put(0x2A, "EW_GETFILETIME");
		SYM_ENTRY_WHICH.put(0x2B, "EW_GETDLLVERSION");
		SYM_ENTRY_WHICH.put(0x2C, "EW_REGISTERDLL");
		SYM_ENTRY_WHICH.put(0x2D, "EW_CREATESHORTCUT");
		SYM_ENTRY_WHICH.put(0x2E, "EW_COPYFILES");
		SYM_ENTRY_WHICH.put(0x2F, "EW_REBOOT");
		SYM_ENTRY_WHICH.put(0x30, "EW_WRITEINI");
		SYM_ENTRY_WHICH.put(0x31, "EW_READINISTR");
		SYM_ENTRY_WHICH.put(0x32, "EW_DELREG");
		SYM_ENTRY_WHICH.put(0x33, "EW_WRITEREG");
		SYM_ENTRY_WHICH.put(0x34, "EW_READREGSTR");
		SYM_ENTRY_WHICH.put(0x35, "EW_REGENUM");
		SYM_ENTRY_WHICH.put(0x36, "EW_FCLOSE");
		SYM_ENTRY_WHICH.put(0x37, "EW_FOPEN");
		SYM_ENTRY_WHICH.put(0x38, "EW_FPUTS");
		SYM_ENTRY_WHICH.put(0x39, "EW_FGETS");
		SYM_ENTRY_WHICH.put(0x3A, "EW_FSEEK");
		SYM_ENTRY_WHICH.put(0x3B, "EW_FINDCLOSE");
		SYM_ENTRY_WHICH.put(0x3C, "EW_FINDNEXT");
		SYM_ENTRY_WHICH.put(0x3D, "EW_FINDFIRST");
		SYM_ENTRY_WHICH.put(0x3E, "EW_WRITEUNINSTALLER");
		SYM_ENTRY_WHICH.put(0x3F, "EW_LOG");
		SYM_ENTRY_WHICH.put(0x40, "EW_SECTIONSET");
		SYM_ENTRY_WHICH.put(0x41, "EW_INSTTYPESET");
		SYM_ENTRY_WHICH.put(0x42, "EW_GETLABELADDR");
		SYM_ENTRY_WHICH.put(0x43, "EW_GETFUNCTIONADDR");
		// 0x44 is the highest key; another opcode would need its own put with the next code, 0x45.
		SYM_ENTRY_WHICH.put(0x44, "EW_LOCKWINDOW");
	}

	public static final Map<Integer, String> SYM_SHELL_STRING = new HashMap<>();

	/**
	 * Maps a variable index to its name, written without any prefix sign; indices 0x00 to 0x1F, 32
	 * in all, are covered and any other index gets null.
	 */
	public static final Map<Integer, String> SYM_VAR_STRING = new HashMap<>();
	static {
		// Indices 0 to 9 map to the digit variables, so index 0x07 yields "7".
		SYM_VAR_STRING.put(0x00, "0");
		SYM_VAR_STRING.put(0x01, "1");
		SYM_VAR_STRING.put(0x02, "2");
		SYM_VAR_STRING.put(0x03, "3");
		SYM_VAR_STRING.put(0x04, "4");
		SYM_VAR_STRING.put(0x05, "5");
		SYM_VAR_STRING.put(0x06, "6");
		SYM_VAR_STRING.put(0x07, "7");
		SYM_VAR_STRING.put(0x08, "8");
		SYM_VAR_STRING.put(0x09, "9");
		// Indices 0x0A to 0x13 are the R registers, named R plus the index minus ten: 0x0D gives
		// 13 - 10 = 3, so "R3".
		SYM_VAR_STRING.put(0x0A, "R0");
		SYM_VAR_STRING.put(0x0B, "R1");
		SYM_VAR_STRING.put(0x0C, "R2");
		SYM_VAR_STRING.put(0x0D, "R3");
		SYM_VAR_STRING.put(0x0E, "R4");
		SYM_VAR_STRING.put(0x0F, "R5");
		SYM_VAR_STRING.put(0x10, "R6");
		SYM_VAR_STRING.put(0x11, "R7");
		SYM_VAR_STRING.put(0x12, "R8");
		SYM_VAR_STRING.put(0x13, "R9");
		// From 0x14 on each index has its own named variable, ending with the two
		// underscore-prefixed names at 0x1E and 0x1F.
		SYM_VAR_STRING.put(0x14, "CMDLINE");
		SYM_VAR_STRING.put(0x15, "INSTDIR");
		SYM_VAR_STRING.put(0x16, "OUTDIR");
		SYM_VAR_STRING.put(0x17, "EXEDIR");
		SYM_VAR_STRING.put(0x18, "LANGUAGE");
		SYM_VAR_STRING.put(0x19, "TEMP");
		SYM_VAR_STRING.put(0x1A, "PLUGINSDIR");
		SYM_VAR_STRING.put(0x1B, "EXEPATH");
		SYM_VAR_STRING.put(0x1C, "EXEFILE");
		SYM_VAR_STRING.put(0x1D, "HWNDPARENT");
		SYM_VAR_STRING.put(0x1E, "_CLICK");
		SYM_VAR_STRING.put(0x1F, "_OUTDIR");
	}

}
