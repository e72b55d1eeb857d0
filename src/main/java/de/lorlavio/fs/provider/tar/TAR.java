package de.lorlavio.fs.provider.tar;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for decoding TAR format archives.
 */
final class TAR {

	/**
	 * Format name.
	 */
	public static final String NAME = "TAR Archive";

	/**
	 * Node name for header record nodes.
	 */
	public static final String NAME_HEADER = "Header Record [%s]";

	/**
	 * Node name for data record nodes.
	 */
	public static final String NAME_DATA = "Data Records";

	/**
	 * Node name for terminator record nodes.
	 */
	public static final String NAME_TERMINATOR = "Zero Record";

	/**
	 * Magic value of old TAR Archives.
	 */
	public static final String MAGIC_NULL = "";

	/**
	 * Magic value of USTAR TAR Archives.
	 */
	public static final String MAGIC_USTAR = "ustar";

	/**
	 * Magic value of GNU TAR Archives.
	 */
	public static final String MAGIC_GNUTAR = "GNUtar";

	/**
	 * File mode flag symbols.
	 */
	public static final String[] SYM_MODE = { "TOEXEC  execute/search by other", "TOWRITE write by other",
			"TOREAD  read by other", "TGEXEC  execute/search by group", "TGWRITE write by group",
			"TGREAD  read by group", "TUEXEC  execute/search by owner", "TUWRITE write by owner",
			"TUREAD  read by owner", "TSVTX   Save text (sticky bit)", "TSGID   Set GID on execution",
			"TSUID   Set UID on execution" };

	/**
	 * Type flag symbols.
	 */
	public static final Map<Character, String> SYM_TYPEFLAG;

	static {
		// Keys are Character values, so the TYPEFLAG byte of a header is looked up directly by its
		// character.
		Map<Character, String> typeflags = new HashMap<>();

		// A NUL type flag appears in old headers and means a normal file.
		typeflags.put(Character.valueOf('\0'), "LF_OLDNORMAL Normal disk file, Unix compatible");
		typeflags.put(Character.valueOf('0'), "LF_NORMAL Normal disk file");
		typeflags.put(Character.valueOf('1'), "LF_LINK Link to previously dumped file");
		typeflags.put(Character.valueOf('2'), "LF_SYMLINK Symbolic link");
		typeflags.put(Character.valueOf('3'), "LF_CHR Character special file");
		typeflags.put(Character.valueOf('4'), "LF_BLK Block special file");
		typeflags.put(Character.valueOf('5'), "LF_DIR Directory");
		typeflags.put(Character.valueOf('6'), "LF_FIFO FIFO special file");
		typeflags.put(Character.valueOf('7'), "LF_CONTIG Contiguous file");
		// Letter flags are listed alongside the digit flags, so headers using either style get a
		// symbol.
		typeflags.put(Character.valueOf('-'), "Normal File");
		typeflags.put(Character.valueOf('D'), "Directory");
		typeflags.put(Character.valueOf('L'), "Name Link");
		typeflags.put(Character.valueOf('S'), "Symbolic Link");
		typeflags.put(Character.valueOf('C'), "Character Device");
		typeflags.put(Character.valueOf('B'), "Block Device");
		typeflags.put(Character.valueOf('F'), "FIFO");
		// The map is assigned as built. Changes to it affect every later lookup.
		SYM_TYPEFLAG = typeflags;
	}

}
