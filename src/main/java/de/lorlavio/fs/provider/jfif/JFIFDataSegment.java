/*
 * Defines the four-byte head of a JFIF marker segment, a big-endian marker followed by a length,
 * and decodes it into a node labelled with the marker's name.
 */
package de.lorlavio.fs.provider.jfif;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.core.util.ShortBytesFormatter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * JFIF data segment.
 */
class JFIFDataSegment extends FormatStruct {

	/**
	 * @formatter:off
	 *
	 * struct JFIFDataSegment : public FormatStruct
	 * {
	 * 		{Field}											offs size
	 * 		UInt16_t										marker;			//      0    2
	 * 		UInt16_t										size;			//      2    2
	 * }													//           04
	 *
	 * @formatter:on
	 */

	public static final ShortAttribute MARKER = new ShortAttribute("Marker", 0, 1, false, 16);
	/**
	 * JFIFFormat reads this unsigned; it counts its own two bytes but not the marker, so the
	 * payload ends at head offset + 2 + size.
	 */
	public static final ShortAttribute SIZE = new ShortAttribute("Size", 2, 1, false, 16);

	/**
	 * The shared struct instance.
	 */
	public static final JFIFDataSegment THIS;

	static {
		MARKER.setValueSymbols(JFIF.SYM_MARKER);
		SIZE.setSecondaryFormatter(ShortBytesFormatter.THIS);
		THIS = new JFIFDataSegment();
	}

	private JFIFDataSegment() {
		super(JFIF.NAME_SEGMENT, ByteOrder.BIG_ENDIAN, MARKER, SIZE);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		// Only markers that are keys of JFIF.SYM_MARKER pass.
		return super.validate(buffer) && MARKER.validate(buffer, JFIF.SYM_MARKER);
	}

	@Override
	protected FileScannerResultNode decodeBuffer(FileScannerResultNode node, long offset, ByteBuffer buffer)
			throws IOException {
		// The marker name fills the %s of the label, so 0xffdb gives "Marker [Define quantization
		// table(s)]".
		String markerName = JFIF.SYM_MARKER.get(MARKER.value(buffer));
		// The node covers only the four head bytes; JFIFFormat adds the payload as a separate
		// node.
		FileScannerResultNode newNode = node.addFormat(String.format(name(), markerName), offset, offset + size());

		newNode.addDataHandler(new FormatStructTransferHandler(newNode, this));
		return newNode;
	}

}
