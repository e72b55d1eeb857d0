/*
 * Holds the lookup tables that turn raw Mach-O header values into symbolic names: a CPU type map,
 * a pair of flag formatters that split the CPU subtype, and a load command map. The three flag
 * constants are ORed into base codes while the tables are built, so each key carries the flag bits
 * exactly as the raw header field holds them. The maps are public HashMaps filled once in static
 * initializers and shared by every caller that looks up a name.
 */
package de.lorlavio.fs.provider.macho;

import de.lorlavio.fs.core.transfer.IntFlagFormatter;
import de.lorlavio.fs.core.transfer.StaticIntFlagFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Symbolic constants for Mach Object decoding.
 */
final class MachO {

	/**
	 * CPU type flag marking a 64 bit ABI.
	 */
	public static final int CPU_ARCH_ABI64 = 0x01000000;

	/**
	 * CPU type flag marking a 64 bit ABI with 32 bit pointers.
	 */
	public static final int CPU_ARCH_ABI64_32 = 0x02000000;

	/**
	 * Load command flag marking a command dyld must understand.
	 */
	public static final int LC_REQ_DYLD = 0x80000000;

	/**
	 * CPU type symbols (also used as node names).
	 */
	public static final Map<Integer, String> SYM_CPU_TYPE = new HashMap<>();

	static {
		// The key -1 is the all-ones pattern 0xffffffff, so it matches a raw field read as a
		// signed int.
		SYM_CPU_TYPE.put(-1, "any");
		SYM_CPU_TYPE.put(1, "vax");
		SYM_CPU_TYPE.put(6, "mc680x0");
		SYM_CPU_TYPE.put(7, "x86");
		// With the 64 bit ABI flag this key becomes 0x01000007, an entry separate from plain 7, so
		// lookups must use the full raw value with the flag included.
		SYM_CPU_TYPE.put(7 | CPU_ARCH_ABI64, "x86_64");
		SYM_CPU_TYPE.put(10, "mc98000");
		SYM_CPU_TYPE.put(11, "hppa");
		SYM_CPU_TYPE.put(12, "arm");
		SYM_CPU_TYPE.put(12 | CPU_ARCH_ABI64, "arm64");
		// The 32 bit pointer variant uses the other flag bit: 12 | 0x02000000 gives 0x0200000c,
		// which differs from the arm64 key 0x0100000c.
		SYM_CPU_TYPE.put(12 | CPU_ARCH_ABI64_32, "arm64_32");
		SYM_CPU_TYPE.put(13, "mc88000");
		SYM_CPU_TYPE.put(14, "sparc");
		SYM_CPU_TYPE.put(15, "i860");
		SYM_CPU_TYPE.put(18, "ppc");
		SYM_CPU_TYPE.put(18 | CPU_ARCH_ABI64, "ppc64");
	}

	/**
	 * CPU subtype flags: the capability bits in the high byte and the machine specific subtype below.
	 */
	public static final IntFlagFormatter[] SYM_CPU_SUBTYPE = {
			new StaticIntFlagFormatter(0x80000000, "CPU_SUBTYPE_LIB64 64 bit libraries"),
			new StaticIntFlagFormatter(0x00ffffff, "machine specific subtype") };

	/**
	 * Load command symbols.
	 */
	public static final Map<Integer, String> SYM_LC = new HashMap<>();

	static {
		// Keys are the raw command values, so a value that is missing from the map has no name.
		SYM_LC.put(0x01, "LC_SEGMENT");
		SYM_LC.put(0x02, "LC_SYMTAB");
		SYM_LC.put(0x03, "LC_SYMSEG");
		SYM_LC.put(0x04, "LC_THREAD");
		SYM_LC.put(0x05, "LC_UNIXTHREAD");
		SYM_LC.put(0x06, "LC_LOADFVMLIB");
		SYM_LC.put(0x07, "LC_IDFVMLIB");
		SYM_LC.put(0x08, "LC_IDENT");
		SYM_LC.put(0x09, "LC_FVMFILE");
		SYM_LC.put(0x0a, "LC_PREPAGE");
		SYM_LC.put(0x0b, "LC_DYSYMTAB");
		SYM_LC.put(0x0c, "LC_LOAD_DYLIB");
		SYM_LC.put(0x0d, "LC_ID_DYLIB");
		SYM_LC.put(0x0e, "LC_LOAD_DYLINKER");
		SYM_LC.put(0x0f, "LC_ID_DYLINKER");
		SYM_LC.put(0x10, "LC_PREBOUND_DYLIB");
		SYM_LC.put(0x11, "LC_ROUTINES");
		SYM_LC.put(0x12, "LC_SUB_FRAMEWORK");
		SYM_LC.put(0x13, "LC_SUB_UMBRELLA");
		SYM_LC.put(0x14, "LC_SUB_CLIENT");
		SYM_LC.put(0x15, "LC_SUB_LIBRARY");
		SYM_LC.put(0x16, "LC_TWOLEVEL_HINTS");
		SYM_LC.put(0x17, "LC_PREBIND_CKSUM");
		// LC_REQ_DYLD sets the sign bit, so this key is 0x80000018, a negative int, and plain 0x18
		// has no entry.
		SYM_LC.put(0x18 | LC_REQ_DYLD, "LC_LOAD_WEAK_DYLIB");
		SYM_LC.put(0x19, "LC_SEGMENT_64");
		SYM_LC.put(0x1a, "LC_ROUTINES_64");
		SYM_LC.put(0x1b, "LC_UUID");
		SYM_LC.put(0x1c | LC_REQ_DYLD, "LC_RPATH");
		SYM_LC.put(0x1d, "LC_CODE_SIGNATURE");
		SYM_LC.put(0x1e, "LC_SEGMENT_SPLIT_INFO");
		SYM_LC.put(0x1f | LC_REQ_DYLD, "LC_REEXPORT_DYLIB");
		SYM_LC.put(0x20, "LC_LAZY_LOAD_DYLIB");
		SYM_LC.put(0x21, "LC_ENCRYPTION_INFO");
		SYM_LC.put(0x22, "LC_DYLD_INFO");
		// 0x22 appears twice: plain for LC_DYLD_INFO and as 0x80000022 with the flag bit for
		// LC_DYLD_INFO_ONLY, so the flag bit alone tells the two apart.
		SYM_LC.put(0x22 | LC_REQ_DYLD, "LC_DYLD_INFO_ONLY");
		SYM_LC.put(0x23 | LC_REQ_DYLD, "LC_LOAD_UPWARD_DYLIB");
		SYM_LC.put(0x24, "LC_VERSION_MIN_MACOSX");
		SYM_LC.put(0x25, "LC_VERSION_MIN_IPHONEOS");
		SYM_LC.put(0x26, "LC_FUNCTION_STARTS");
		SYM_LC.put(0x27, "LC_DYLD_ENVIRONMENT");
		SYM_LC.put(0x28 | LC_REQ_DYLD, "LC_MAIN");
		SYM_LC.put(0x29, "LC_DATA_IN_CODE");
		SYM_LC.put(0x2a, "LC_SOURCE_VERSION");
		SYM_LC.put(0x2b, "LC_DYLIB_CODE_SIGN_DRS");
		SYM_LC.put(0x2c, "LC_ENCRYPTION_INFO_64");
		SYM_LC.put(0x2d, "LC_LINKER_OPTION");
		SYM_LC.put(0x2e, "LC_LINKER_OPTIMIZATION_HINT");
		SYM_LC.put(0x2f, "LC_VERSION_MIN_TVOS");
		SYM_LC.put(0x30, "LC_VERSION_MIN_WATCHOS");
		SYM_LC.put(0x31, "LC_NOTE");
		SYM_LC.put(0x32, "LC_BUILD_VERSION");
		SYM_LC.put(0x33 | LC_REQ_DYLD, "LC_DYLD_EXPORTS_TRIE");
		SYM_LC.put(0x34 | LC_REQ_DYLD, "LC_DYLD_CHAINED_FIXUPS");
		SYM_LC.put(0x35 | LC_REQ_DYLD, "LC_FILESET_ENTRY");
	}

}
