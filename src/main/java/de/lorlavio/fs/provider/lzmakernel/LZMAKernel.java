/*
 * Holds node names and the two header constants that LZMAKernelHeader.validate requires: the magic
 * value and the compression id.
 */
package de.lorlavio.fs.provider.lzmakernel;

final class LZMAKernel {

	public static final String NAME = "LZMA compressed kernel image";
	public static final String NAME_HEADER = "Header";
	public static final String NAME_DATA = "Data";
	public static final String NAME_IMAGE = "Image";
	public static final String NAME_TRAILER = "Trailer";
	public static final int MAGIC = 0xfeed1281;
	public static final int COMPRESSION_LZMA = 0x075a0201;

}
