package de.lorlavio.fs.provider.squashfs;

import de.lorlavio.fs.core.transfer.ByteFlagFormatter;
import de.lorlavio.fs.core.transfer.ShortFlagFormatter;
import de.lorlavio.fs.core.transfer.StaticByteFlagFormatter;
import de.lorlavio.fs.core.transfer.StaticShortFlagFormatter;

import java.util.HashMap;

/**
 * SquashFS related definitions.
 */
final class SquashFS {

	/**
	 * Decoder name (little endian version 3).
	 */
	public static final String NAME_V3LE = "SquashFS file system image (V3 little endian)";

	/**
	 * Decoder name (big endian version 3).
	 */
	public static final String NAME_V3BE = "SquashFS file system image (V3 big endian)";

	/**
	 * Decoder name (little endian version 4).
	 */
	public static final String NAME_V4LE = "SquashFS file system image (V4 little endian)";

	/**
	 * Decoder name (big endian version 4).
	 */
	public static final String NAME_V4BE = "SquashFS file system image (V4 big endian)";

	/**
	 * Node name for super block node.
	 */
	public static final String NAME_SUPER_BLOCK = "super block";

	/**
	 * Node name for data blocks node.
	 */
	public static final String NAME_DATA_BLOCKS = "data blocks";

	/**
	 * Node name for inode table node.
	 */
	public static final String NAME_INODE_TABLE = "inode table";

	/**
	 * Node name for directory table node.
	 */
	public static final String NAME_DIRECTORY_TABLE = "directory table";

	/**
	 * Node name for fragment table node.
	 */
	public static final String NAME_FRAGMENT_TABLE = "fragment table";

	/**
	 * Node name for lookup table node.
	 */
	public static final String NAME_LOOKUP_TABLE = "lookup table";

	/**
	 * Node name for uid table node.
	 */
	public static final String NAME_UID_TABLE = "uid table";

	/**
	 * Node name for guid table node.
	 */
	public static final String NAME_GUID_TABLE = "guid table";

	/**
	 * Node name for id table node.
	 */
	public static final String NAME_ID_TABLE = "id table";

	/**
	 * Super block signature.
	 */
	public static final int SIGNATURE_SUPER_BLOCK = 0x73717368;

	/**
	 * Super block signature (LZMA variant).
	 */
	public static final int SIGNATURE_SUPER_BLOCK_LZMA = 0x71736873;

	/**
	 * Compression id ZLIB.
	 */
	public static final short COMPRESSION_ZLIB = 1;

	/**
	 * Compression id LZMA.
	 */
	public static final short COMPRESSION_LZMA = 2;

	/**
	 * Compression id LZO.
	 */
	public static final short COMPRESSION_LZO = 3;

	/**
	 * Compression id XZ.
	 */
	public static final short COMPRESSION_XZ = 4;

	/**
	 * Symbolic compression names.
	 */
	public static final HashMap<Short, String> SYM_COMPRESSION = new HashMap<>();

	static {
		// The keys are boxed Short values. A lookup must pass a short, because an int argument
		// autoboxes to Integer and never matches. For example, get(1) returns null, but
		// get((short) 1) returns "ZLIB". Ids not listed here also return null. These puts run
		// during class initialization, so any thread that later reads the map sees all four
		// entries. Writes made after initialization would carry no such guarantee, because HashMap
		// is not synchronized.
		SYM_COMPRESSION.put(SquashFS.COMPRESSION_ZLIB, "ZLIB");
		SYM_COMPRESSION.put(SquashFS.COMPRESSION_LZMA, "LZMA");
		SYM_COMPRESSION.put(SquashFS.COMPRESSION_LZO, "LZO");
		SYM_COMPRESSION.put(SquashFS.COMPRESSION_XZ, "XZ");
	}

	/**
	 * Flags8 flag NOI.
	 */
	public static final byte FLAG8_NOI = 0x01;

	/**
	 * Flags8 flag NOD.
	 */
	public static final byte FLAG8_NOD = 0x02;

	/**
	 * Flags8 flag CHECK.
	 */
	public static final byte FLAG8_CHECK = 0x04;

	/**
	 * Flags8 flag NOF.
	 */
	public static final byte FLAG8_NOF = 0x08;

	/**
	 * Flags8 flag NO_FRAG.
	 */
	public static final byte FLAG8_NO_FRAG = 0x10;

	/**
	 * Flags8 flag ALWAYS_FRAG.
	 */
	public static final byte FLAG8_ALWAYS_FRAG = 0x20;

	/**
	 * Flags8 flag DUPLICATE.
	 */
	public static final byte FLAG8_DUPLICATE = 0x40;

	/**
	 * Flags8 flag EXPORT.
	 */
	public static final byte FLAG8_EXPORT = (byte) 0x80;

	/**
	 * Symbolic names of flags8.
	 */
	public static final ByteFlagFormatter[] SYM_FLAGS8 = new ByteFlagFormatter[] {
			new StaticByteFlagFormatter(SquashFS.FLAG8_EXPORT, "EXPORT"),
			new StaticByteFlagFormatter(SquashFS.FLAG8_DUPLICATE, "DUPLICATE"),
			new StaticByteFlagFormatter(SquashFS.FLAG8_ALWAYS_FRAG, "ALWAYS FRAG"),
			new StaticByteFlagFormatter(SquashFS.FLAG8_NO_FRAG, "NO FRAG"),
			new StaticByteFlagFormatter(SquashFS.FLAG8_NOF, "NOF"),
			new StaticByteFlagFormatter(SquashFS.FLAG8_CHECK, "CHECK"),
			new StaticByteFlagFormatter(SquashFS.FLAG8_NOD, "NOD"),
			new StaticByteFlagFormatter(SquashFS.FLAG8_NOI, "NOI") };

	/**
	 * Flags16 flag NOI.
	 */
	public static final short FLAG16_NOI = 0x0001;

	/**
	 * Flags16 flag NOD.
	 */
	public static final short FLAG16_NOD = 0x0002;

	/**
	 * Flags16 flag CHECK.
	 */
	public static final short FLAG16_CHECK = 0x0004;

	/**
	 * Flags16 flag NOF.
	 */
	public static final short FLAG16_NOF = 0x0008;

	/**
	 * Flags16 flag NO_FRAG.
	 */
	public static final short FLAG16_NO_FRAG = 0x0010;

	/**
	 * Flags16 flag ALWAYS_FRAG.
	 */
	public static final short FLAG16_ALWAYS_FRAG = 0x0020;

	/**
	 * Flags16 flag DUPLICATE.
	 */
	public static final short FLAG16_DUPLICATE = 0x0040;

	/**
	 * Flags16 flag EXPORT.
	 */
	public static final short FLAG16_EXPORT = (short) 0x0080;

	/**
	 * Flags16 flag NOX.
	 */
	public static final short FLAG16_NOX = (short) 0x0100;

	/**
	 * Flags16 flag NO_XATTR.
	 */
	public static final short FLAG16_NO_XATTR = (short) 0x0200;

	/**
	 * Flags16 flag COMP_OPT.
	 */
	public static final short FLAG16_COMP_OPT = (short) 0x0400;

	/**
	 * Symbolic names of flags16.
	 */
	public static final ShortFlagFormatter[] SYM_FLAGS16 = new ShortFlagFormatter[] {
			new StaticShortFlagFormatter(SquashFS.FLAG16_COMP_OPT, "COMP OPT"),
			new StaticShortFlagFormatter(SquashFS.FLAG16_NO_XATTR, "NO XATTR"),
			new StaticShortFlagFormatter(SquashFS.FLAG16_NOX, "NOX"),
			new StaticShortFlagFormatter(SquashFS.FLAG16_EXPORT, "EXPORT"),
			new StaticShortFlagFormatter(SquashFS.FLAG16_DUPLICATE, "DUPLICATE"),
			new StaticShortFlagFormatter(SquashFS.FLAG16_ALWAYS_FRAG, "ALWAYS FRAG"),
			new StaticShortFlagFormatter(SquashFS.FLAG16_NO_FRAG, "NO FRAG"),
			new StaticShortFlagFormatter(SquashFS.FLAG16_NOF, "NOF"),
			new StaticShortFlagFormatter(SquashFS.FLAG16_CHECK, "CHECK"),
			new StaticShortFlagFormatter(SquashFS.FLAG16_NOD, "NOD"),
			new StaticShortFlagFormatter(SquashFS.FLAG16_NOI, "NOI") };

}
