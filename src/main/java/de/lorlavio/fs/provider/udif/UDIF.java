package de.lorlavio.fs.provider.udif;

/**
 * UDIF format and input name definition.
 */
final class UDIF {

	/**
	 * UDIF format name.
	 */
	public static final String NAME = "Universal Disk Image";

	/**
	 * UDIF control block name.
	 */
	public static final String NAME_CONTROL_BLOCK = "Control Block";

	/**
	 * UDIF XML data fork name.
	 */
	public static final String NAME_PLIST = "Property List";

	/**
	 * UDIF trailer signature value.
	 */
	public static final int SIGNATURE_CONTROL_BLOCK = 0x6b6f6c79;

}
