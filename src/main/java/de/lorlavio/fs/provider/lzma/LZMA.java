/*
 * Holds the display names given to LZMA stream nodes in the scan result.
 */
package de.lorlavio.fs.provider.lzma;

final class LZMA {

	public static final String NAME = "LZMA data stream";
	public static final String NAME_HEADER = "Header";
	public static final String NAME_DATA = "Data";
}
