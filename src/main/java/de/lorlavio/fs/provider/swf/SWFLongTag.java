/*
 * Decodes an SWF tag in long form, with a 32-bit body length at byte 2, into a node that spans the
 * header and the body. Codes 35, 36 and 90 go to image decoders, which read small buffers at fixed
 * offsets from the node start and add children within the node's end. All other codes get a plain
 * field view.
 */
package de.lorlavio.fs.provider.swf;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.core.transfer.ChunkedImageDataHandler;
import de.lorlavio.fs.core.util.IntBytesFormatter;
import de.lorlavio.fs.provider.util.WinBMPImageData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * {@code SWF} long tag format.
 */
class SWFLongTag extends FormatStruct {

	/**
	 * SWF tag code and length.
	 */
	public static final ShortAttribute TAG_CODE_AND_LENGTH = new ShortAttribute("TagCodeAndLength", 0, 1, false, 16);

	/**
	 * SWF tag data length.
	 */
	public static final IntAttribute LENGTH = new IntAttribute("Length", 2, 1, true, 10);

	static {
		TAG_CODE_AND_LENGTH.setSecondaryFormatter(TagCodeAndLengthFormatter.THIS);
		LENGTH.setSecondaryFormatter(IntBytesFormatter.THIS);
	}

	/**
	 * Singleton instance of this format struct.
	 */
	public static final SWFLongTag THIS = new SWFLongTag();

	private SWFLongTag() {
		super("Long tag [%s]", ByteOrder.LITTLE_ENDIAN, TAG_CODE_AND_LENGTH, LENGTH);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		// LENGTH must also lie between 0 and Integer.MAX_VALUE, so a length read as negative
		// rejects the tag.
		return super.validate(buffer) && LENGTH.validate(buffer, 0, Integer.MAX_VALUE);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long offset, ByteBuffer buffer)
			throws IOException {
		// The low six bits hold the short-form length, so shifting by six leaves the code; e.g.
		// 0x08FF gives code 35 with 63 in the low bits.
		short tagCode = (short) (TAG_CODE_AND_LENGTH.value(buffer) >>> 6);
		String tagName = SWF.SYM_TAG_CODE.get(tagCode);
		String nodeName = String.format(name(), tagName != null ? tagName : "?");
		// The header fields cover bytes 0 to 5, so a tag at offset 100 with LENGTH 50 ends at 156.
		// If that end lies past the input, no node is added and null is returned.
		long end = offset + size() + LENGTH.value(buffer);
		FileScannerResultNode result = null;

		if (validateOffset(parent.input(), end)) {
			result = parent.addFormat(nodeName, offset, end);
			switch (tagCode) {
			case 35:
				decodeJPEGA(result);
				break;
			case 36:
				decodeARGB(result);
				break;
			case 90:
				decodeJPEGAF(result);
				break;
			default:
				result.addDataHandler(new FormatStructTransferHandler(result, this));
				break;
			}
		}
		return result;
	}

	/**
	 * Reads an unsigned 32-bit image length at byte 8, and the image follows at byte 12. For
	 * example, start 1000 and length 500 give ImageData from 1012 to 1512, and the rest up to the
	 * tag end becomes the alpha node. A length past the tag end adds nothing.
	 */
	private void decodeJPEGA(FileScannerResultNode parent) throws IOException {
		ByteBuffer buffer = allocateAndReadBuffer(parent.input(), parent.start() + 8, 4, true);

		if (buffer != null) {
			long dataStart = parent.start() + 12;
			long dataEnd = dataStart + (buffer.getInt() & 0xFFFFFFFFL);

			if (dataEnd <= parent.end()) {
				parent.addInput("ImageData", dataStart, dataEnd);
				if (dataEnd < parent.end()) {
					parent.addFormat("BitmapAlphaData", dataEnd, parent.end());
				}
			}
		}
	}

	/**
	 * Works like decodeJPEGA, but the image starts at byte 14, two bytes after the length field.
	 */
	private void decodeJPEGAF(FileScannerResultNode parent) throws IOException {
		ByteBuffer buffer = allocateAndReadBuffer(parent.input(), parent.start() + 8, 4, true);

		if (buffer != null) {
			long dataStart = parent.start() + 14;
			long dataEnd = dataStart + (buffer.getInt() & 0xFFFFFFFFL);

			if (dataEnd <= parent.end()) {
				parent.addInput("ImageData", dataStart, dataEnd);
				if (dataEnd < parent.end()) {
					parent.addFormat("BitmapAlphaData", dataEnd, parent.end());
				}
			}
		}
	}

	/**
	 * The byte at offset 8 selects the layout; values other than 3 and 5 leave the node without a
	 * data handler.
	 */
	private void decodeARGB(FileScannerResultNode parent) throws IOException {
		ByteBuffer buffer = allocateAndReadBuffer(parent.input(), parent.start() + 8, 1, true);

		if (buffer != null) {
			switch (buffer.get() & 0xFF) {
			case 3:
				decodeARGB3(parent);
				break;
			case 5:
				decodeARGB5(parent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Width, height and a color count stored minus one sit at bytes 9 to 13, so 255 means 256
	 * colors. An 8-bit header goes before the pixel data, which runs from byte 14 to the tag end.
	 */
	private void decodeARGB3(FileScannerResultNode parent) throws IOException {
		FileScannerInput input = parent.input();
		long dataStart = parent.start() + 9;
		ByteBuffer buffer = allocateAndReadBuffer(input, dataStart, 5, true);

		if (buffer != null) {
			int width = buffer.getShort() & 0xFFFF;
			int height = buffer.getShort() & 0xFFFF;
			int colorCount = (buffer.get() & 0xFF) + 1;
			byte[] ddbHeader = WinBMPImageData.header(width, height, (short) 8, colorCount);
			ChunkedImageDataHandler imageData = new ChunkedImageDataHandler();

			imageData.appendBytes(ddbHeader);
			imageData.append(new ARGB3ImageDataHandler(input, dataStart + 5, parent.end(), colorCount));
			parent.addDataHandler(imageData);
		}
	}

	/**
	 * Like decodeARGB3 but without a color count: width and height sit at bytes 9 to 12, the
	 * header is 32-bit without colors, and the pixel data starts at byte 13.
	 */
	private void decodeARGB5(FileScannerResultNode parent) throws IOException {
		FileScannerInput input = parent.input();
		long dataStart = parent.start() + 9;
		ByteBuffer buffer = allocateAndReadBuffer(input, dataStart, 4, true);

		if (buffer != null) {
			int width = buffer.getShort() & 0xFFFF;
			int height = buffer.getShort() & 0xFFFF;
			byte[] ddbHeader = WinBMPImageData.header(width, height, (short) 32, 0);
			ChunkedImageDataHandler imageData = new ChunkedImageDataHandler();

			imageData.appendBytes(ddbHeader);
			imageData.append(new ARGB5ImageDataHandler(input, dataStart + 4, parent.end()));
			parent.addDataHandler(imageData);
		}
	}

}
