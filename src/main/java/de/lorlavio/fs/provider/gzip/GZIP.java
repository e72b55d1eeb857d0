/*
 * Holds the node names, signature, and symbol and flag tables that the GZIP header and trailer
 * structs use to label and validate decoded fields.
 */
package de.lorlavio.fs.provider.gzip;

import de.lorlavio.fs.core.transfer.ByteFlagFormatter;
import de.lorlavio.fs.core.transfer.StaticByteFlagFormatter;

import java.util.HashMap;

/**
 * Symbolic constants for GZIP decoding.
 */
final class GZIP {

	// Information nodes
	public static final String NAME = "GZIP data stream";
	public static final String NAME_HEADER = "Header";
	public static final String NAME_DATA = "Data";
	public static final String NAME_TRAILER = "Trailer";
	public static final String NAME_FHCRC = "fhcrc";
	public static final String NAME_FEXTRA = "fextra";
	/**
	 * Format pattern filled with the decoded stored name, e.g. "a.txt" gives "fname [a.txt]".
	 */
	public static final String NAME_FNAME = "fname [%s]";
	public static final String NAME_FCOMMENT = "fcomment";

	/**
	 * Read in little-endian order, this value corresponds to the bytes 1F 8B at offsets 0 and 1 of
	 * the stream.
	 */
	public static final short SIGNATURE_HEADER = (short) 0x8B1F;

	public static final byte COMPRESSION_DEFLATE = 8;

	/**
	 * GZIPHeader attaches this map to CM as its value symbols and also passes it to CM's
	 * validation, so only method 8 is listed.
	 */
	public static final HashMap<Byte, String> SYM_CM = new HashMap<>();

	static {
		SYM_CM.put(GZIP.COMPRESSION_DEFLATE, "deflate");
	}

	// @formatter:off
	
	public static final ByteFlagFormatter[] SYM_FLG = new ByteFlagFormatter[] {
		new StaticByteFlagFormatter((byte) 0x10, "FCOMMENT"),
		new StaticByteFlagFormatter((byte) 0x08, "FNAME"),
		new StaticByteFlagFormatter((byte) 0x04, "FEXTRA"),
		new StaticByteFlagFormatter((byte) 0x02, "FHCRC"),
		new StaticByteFlagFormatter((byte) 0x01, "FTEXT")
	};
	
	// @formatter:on

	public static final ByteFlagFormatter[] SYM_XFL = new ByteFlagFormatter[] {
			new StaticByteFlagFormatter((byte) 4, "fastest algorithm"),
			new StaticByteFlagFormatter((byte) 2, "maximum compression") };

	/**
	 * Keys are raw OS byte values 0 to 13 and 255 (unknown). The header validates OS against this
	 * map, so an unlisted value makes validation fail.
	 */
	public static final HashMap<Byte, String> SYM_OS = new HashMap<>();

	static {
		SYM_OS.put((byte) 0, "FAT filesystem (MS-DOS, OS/2, NT/Win32)");
		SYM_OS.put((byte) 1, "Amiga");
		SYM_OS.put((byte) 2, "VMS (or OpenVMS)");
		SYM_OS.put((byte) 3, "Unix");
		SYM_OS.put((byte) 4, "VM/CMS");
		SYM_OS.put((byte) 5, "Atari TOS");
		SYM_OS.put((byte) 6, "HPFS filesystem (OS/2, NT)");
		SYM_OS.put((byte) 7, "Macintosh");
		SYM_OS.put((byte) 8, "Z-System");
		SYM_OS.put((byte) 9, "CP/M");
		SYM_OS.put((byte) 10, "TOPS-20");
		SYM_OS.put((byte) 11, "NTFS filesystem (NT)");
		SYM_OS.put((byte) 12, "QDOS");
		SYM_OS.put((byte) 13, "Acorn RISCOS");
		SYM_OS.put((byte) 255, "unknown");
	}

}
