package de.lorlavio.fs.provider.png;

import de.lorlavio.fs.core.transfer.IntFormatter;

/**
 * {@linkplain IntFormatter} implementation printing a PNG chunk type as its four letters.
 */
class PNGChunkTypeFormatter implements IntFormatter {

	/**
	 * Format a chunk type as its four letters.
	 *
	 * @param type the chunk type (the four letters in big-endian order).
	 * @return the formatted chunk type.
	 */
	public static String formatChunkType(int type) {
		return appendChunkType(new StringBuilder(), type).toString();
	}

	private static StringBuilder appendChunkType(StringBuilder target, int type) {
		// The first letter is in the top byte.
		for (int shift = 24; shift >= 0; shift -= 8) {
			target.append((char) ((type >>> shift) & 0xff));
		}
		return target;
	}

	@Override
	public StringBuilder formatInt(StringBuilder target, int value, boolean signed, int radix) {
		return appendChunkType(target, value);
	}

}
