/*
 * Decodes an SWF tag in short form, where one 16-bit field holds both the tag code and a body
 * length of up to 63 bytes, into a node with a plain field view.
 */
package de.lorlavio.fs.provider.swf;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.ShortAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * {@code SWF} short tag format.
 */
class SWFShortTag extends FormatStruct {

	/**
	 * SWF tag code and length.
	 */
	public static final ShortAttribute TAG_CODE_AND_LENGTH = new ShortAttribute("TagCodeAndLength", 0, 1, false, 16);

	static {
		TAG_CODE_AND_LENGTH.setSecondaryFormatter(TagCodeAndLengthFormatter.THIS);
	}

	/**
	 * Singleton instance of this format struct.
	 */
	public static final SWFShortTag THIS = new SWFShortTag();

	private SWFShortTag() {
		super("Short tag [%s]", ByteOrder.LITTLE_ENDIAN, TAG_CODE_AND_LENGTH);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long offset, ByteBuffer buffer)
			throws IOException {
		short tagCodeAndLength = TAG_CODE_AND_LENGTH.value(buffer);
		String tagName = SWF.SYM_TAG_CODE.get((short) (tagCodeAndLength >>> 6));
		// The body length is the low six bits; e.g. 0x0043 gives code 1 and length 3, so with the
		// two-byte field the node ends five bytes past offset.
		FileScannerResultNode result = parent.addFormat(String.format(name(), tagName != null ? tagName : "?"), offset,
				offset + size() + (tagCodeAndLength & 0x3F));

		result.addDataHandler(new FormatStructTransferHandler(result, this));
		return result;
	}

}
