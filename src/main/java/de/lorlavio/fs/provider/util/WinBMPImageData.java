package de.lorlavio.fs.provider.util;

import de.lorlavio.io.InvalidDataException;
import de.lorlavio.nio.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Helper class for Windows BMP header encoding.
 */
public final class WinBMPImageData {

	/**
	 * Calculate the bitmap header for the given sizes.
	 *
	 * @param width the image's width.
	 * @param height the image's height (negative number indicates a top down bitmap).
	 * @param bitCount the number of bits per pixel.
	 * @param colorCount the number of palette colors (useful for indexed colors).
	 * @return the calculated bitmap header.
	 * @throws InvalidDataException if an unsupported bit count has been specified.
	 */
	public static byte[] header(int width, int height, short bitCount, int colorCount) throws InvalidDataException {
		int colorSize;
		int imageSize;

		switch (bitCount) {
		case 1:
		case 4:
		case 8:
			// Palette entries take 4 bytes each; a colorCount of 0 means a full 1 << bitCount
			// palette, which is 1024 bytes for 8 bits.
			colorSize = 4 * (colorCount > 0 ? colorCount : 1 << bitCount);
			// Packed pixels round up to whole bytes, so width 10 at 4 bits gives 5. The height
			// sign is dropped for the size but kept in the header.
			imageSize = Data.alignTo((width * bitCount + 7) / 8, 32) * Math.abs(height);
			break;
		case 16:
		case 24:
		case 32:
			colorSize = 0;
			imageSize = Data.alignTo(width * bitCount / 8, 32) * Math.abs(height);
			break;
		default:
			throw new InvalidDataException(bitCount);
		}

		// 54 bytes are the 14-byte file header followed by the 40-byte info header, all
		// little-endian.
		ByteBuffer header = ByteBuffer.wrap(new byte[54]).order(ByteOrder.LITTLE_ENDIAN);

		header.putShort((short) 0x4D42);
		header.putInt(header.capacity() + colorSize + imageSize);
		header.putInt(0);
		// Pixel data starts after both headers and the palette.
		header.putInt(header.capacity() + colorSize);
		header.putInt(40);
		header.putInt(width);
		header.putInt(height);
		header.putShort((short) 1);
		header.putShort(bitCount);
		header.putInt(0);
		header.putInt(0);
		header.putInt(0);
		header.putInt(0);
		header.putInt(colorCount);
		header.putInt(0);
		return header.array();
	}

}
