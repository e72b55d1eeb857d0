package de.lorlavio.fs.provider.mzimage;

/**
 * MZ executable image constants.
 */
@SuppressWarnings("squid:S1192")
final class MZImage {

	/**
	 * File format name.
	 */
	public static String NAME = "DOS Executable Image";
	/**
	 * DOS section name.
	 */
	public static String NAME_DOS_HEADER = "DOS Header";
	/**
	 * Unknown OEM section name.
	 */
	public static String NAME_UNKNOWN_OEM_HEADER = "Unknown OEM Header";
	/**
	 * MS OEM section name.
	 */
	public static String NAME_MS_OEM_HEADER = "Microsoft OEM Header";
	/**
	 * Relocations section name.
	 */
	public static String NAME_RELOCATIONS = "Relocations";
	/**
	 * Program image section name.
	 */
	public static String NAME_IMAGE = "Image Data";

	/**
	 * mz image magic value ('MZ').
	 */
	public static short MAGIC = (short) 0x5a4d;

}
