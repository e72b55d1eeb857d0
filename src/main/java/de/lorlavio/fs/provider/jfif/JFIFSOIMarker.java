/*
 * Defines the two-byte big-endian start-of-image marker that JFIFFormat lists as its header
 * struct, and decodes it into a node labelled from JFIF.SYM_MARKER.
 */
package de.lorlavio.fs.provider.jfif;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.ShortAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * JFIF SOI marker.
 */
class JFIFSOIMarker extends FormatStruct {

	/**
	 * @formatter:off
	 *
	 * struct JFIFSOIMarker : public FormatStruct
	 * {
	 * 		{Field}											offs size
	 * 		UInt16_t										marker;			//      0    2
	 * }													//           2
	 *
	 * @formatter:on
	 */

	public static final ShortAttribute MARKER = new ShortAttribute("Marker", 0, 1, false, 16);

	/**
	 * The shared struct instance.
	 */
	public static final JFIFSOIMarker THIS;

	static {
		MARKER.setValueSymbols(JFIF.SYM_MARKER);
		THIS = new JFIFSOIMarker();
	}

	private JFIFSOIMarker() {
		// Shares the label pattern of JFIFMarker, so both produce labels of the form "Marker
		// [...]".
		super(JFIF.NAME_MARKER, ByteOrder.BIG_ENDIAN, MARKER);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		// Only the SOI marker value passes, so this check separates JPEG data from other input.
		return super.validate(buffer) && MARKER.validate(buffer, JFIF.MARKER_SOI);
	}

	@Override
	protected FileScannerResultNode decodeBuffer(FileScannerResultNode node, long offset, ByteBuffer buffer)
			throws IOException {
		// With the only value that validates, the label becomes "Marker [Start of image]".
		String markerName = JFIF.SYM_MARKER.get(MARKER.value(buffer));
		FileScannerResultNode newNode = node.addFormat(String.format(name(), markerName), offset, offset + size());

		newNode.addDataHandler(new FormatStructTransferHandler(newNode, this));
		return newNode;
	}

}
