package de.lorlavio.fs.provider.hfsplus;

import de.lorlavio.fs.core.transfer.IntFlagFormatter;
import de.lorlavio.fs.core.transfer.StaticIntFlagFormatter;

/**
 * Collection of HFS Plus related constant and utility methods.
 */
final class HFSPlus {

	/**
	 * HFS Plus format name.
	 */
	public static final String NAME = "HFS Plus Volume";

	/**
	 * Node name: Volume Header.
	 */
	public static final String NAME_VOLUME_HEADER = "Volume Header";

	/**
	 * Node name: Fork Data.
	 */
	public static final String NAME_FORK_DATA = "Fork Data [%s]";

	/**
	 * Node name: Data Blocks.
	 */
	public static final String NAME_DATA_BLOCKS = "Data Blocks";

	/**
	 * Fork data names.
	 */
	public static final String[] FORK_DATA_NAMES = {
		"allocationFile",
		"extentsFile",
		"catalogFile",
		"attributesFile",
		"startupFile"
		};

	/**
	 * HFS Plus signature (i.e. the string "H+").
	 */
	public static short SIGNATURE_HFSPLUS = 'H' << 8 | '+';

	/**
	 * HFS Plus version.
	 */
	public static short VERSION_HFSPLUS = 4;

	/**
	 * HFS Plus volume attributes.
	 */
	public static final IntFlagFormatter[] SYM_ATTRIBUTES = {
		new StaticIntFlagFormatter(0x8000, "kHFSVolumeSoftwareLockBit"),
		new StaticIntFlagFormatter(0x2000, "kHFSVolumeJournaledBit"),
		new StaticIntFlagFormatter(0x1000, "kHFSCatalogNodeIDsReusedBit"),
		new StaticIntFlagFormatter(0x0800, "kHFSBootVolumeInconsistentBit"),
		new StaticIntFlagFormatter(0x0400, "kHFSVolumeNoCacheRequiredBit"),
		new StaticIntFlagFormatter(0x0200, "kHFSVolumeSparedBlocksBit"),
		new StaticIntFlagFormatter(0x0100, "kHFSVolumeUnmountedBit"),
		new StaticIntFlagFormatter(0x0080, "kHFSVolumeHardwareLockBit"),
	};

}
