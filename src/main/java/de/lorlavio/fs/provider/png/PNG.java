package de.lorlavio.fs.provider.png;

import de.lorlavio.fs.core.transfer.ByteFlagFormatter;
import de.lorlavio.fs.core.transfer.StaticByteFlagFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * General data type definitions.
 */
final class PNG {

	/**
	 * File scanner result node name.
	 */
	public static final String NAME = "PNG Image Data [%s]";

	/**
	 * File scanner result node variant name: RFC 2083.
	 */
	public static final String NAME_PNG_RFC2083 = "RFC 2083";

	/**
	 * File scanner result node variant name: IOS resource.
	 */
	public static final String NAME_PNG_IOS = "iOS resource";

	/**
	 * File scanner result node name: Signature.
	 */
	public static final String NAME_SIGNATURE = "Signature";

	/**
	 * File scanner result node name: Chunk Header.
	 */
	public static final String NAME_CHUNK_HEADER = "Chunk Header [%s]";

	/**
	 * File scanner result node name: Chunk Data.
	 */
	public static final String NAME_CHUNK_DATA = "Chunk Data";

	/**
	 * File scanner result node name: Chunk Trailer.
	 */
	public static final String NAME_CHUNK_TRAILER = "Chunk Trailer";

	/**
	 * PNG file signature bytes.
	 */
	public static final byte[] SIGNATURE_BYTES = { -119, 80, 78, 71, 13, 10, 26, 10 };

	/**
	 * IHDR chunk type.
	 */
	public static final int CHUNK_TYPE_IHDR = ('I' << 24) | ('H' << 16) | ('D' << 8) | 'R';

	/**
	 * CgBI chunk type (iOS custom resource chunk data).
	 */
	public static final int CHUNK_TYPE_CGBI = (('C' << 24) | ('g' << 16) | ('B' << 8) | 'I');

	/**
	 * IEND chunk type.
	 */
	public static final int CHUNK_TYPE_IEND = (('I' << 24) | ('E' << 16) | ('N' << 8) | 'D');

	/**
	 * Color type symbols.
	 */
	public static final ByteFlagFormatter[] SYM_COLOR_TYPE = {
			new StaticByteFlagFormatter((byte) 0x04, "alpha channel used"),
			new StaticByteFlagFormatter((byte) 0x02, "color used"), new StaticByteFlagFormatter((byte) 0x01,
					"palette used") };

	/**
	 * Compression method symbols.
	 */
	public static final Map<Byte, String> SYM_COMPRESSION_METHOD;

	/**
	 * Filter method symbols.
	 */
	public static final Map<Byte, String> SYM_FILTER_METHOD;

	/**
	 * Interlace method symbols.
	 */
	public static final Map<Byte, String> SYM_INTERLACE_METHOD;

	static {
		// Keys are boxed Byte values, so each key needs the (byte) cast to match the map type. A
		// byte value with no entry here has no symbol.
		SYM_COMPRESSION_METHOD = new HashMap<>();

		// Compression and filter method each get a symbol only for value 0.
		SYM_COMPRESSION_METHOD.put((byte) 0, "deflate/inflate compression");

		SYM_FILTER_METHOD = new HashMap<>();

		SYM_FILTER_METHOD.put((byte) 0, "adaptive filtering");

		SYM_INTERLACE_METHOD = new HashMap<>();

		// Only interlace values 0 and 1 get a symbol.
		SYM_INTERLACE_METHOD.put((byte) 0, "no interlace");
		SYM_INTERLACE_METHOD.put((byte) 1, "Adam7 interlace");
	}

}
