/*
 * Defines a bare two-byte big-endian marker with no length field, which JFIFFormat uses for SOS
 * and EOI, and decodes it into a node labelled with the marker's name from JFIF.SYM_MARKER.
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
 * JFIF marker.
 */
class JFIFMarker extends FormatStruct {

	/**
	 * @formatter:off
	 *
	 * struct JFIFMarker : public FormatStruct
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
	public static final JFIFMarker THIS;

	static {
		MARKER.setValueSymbols(JFIF.SYM_MARKER);
		THIS = new JFIFMarker();
	}

	private JFIFMarker() {
		super(JFIF.NAME_MARKER, ByteOrder.BIG_ENDIAN, MARKER);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		// Any marker that is a key of JFIF.SYM_MARKER passes, unlike the SOI struct, which accepts
		// SOI only.
		return super.validate(buffer) && MARKER.validate(buffer, JFIF.SYM_MARKER);
	}

	@Override
	protected FileScannerResultNode decodeBuffer(FileScannerResultNode node, long offset, ByteBuffer buffer)
			throws IOException {
		String markerName = JFIF.SYM_MARKER.get(MARKER.value(buffer));
		// The node covers only the two marker bytes, for example "Marker [End of image]" for
		// 0xffd9.
		FileScannerResultNode newNode = node.addFormat(String.format(name(), markerName), offset, offset + size());

		// The transfer handler is bound to the new node, not to the parent it was added under.
		newNode.addDataHandler(new FormatStructTransferHandler(newNode, this));
		return newNode;
	}

}
