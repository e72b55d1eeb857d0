/*
 * Matches the 8-byte PNG signature at the start of the data. It is PNGFormat's only header struct
 * and is decoded first, so the signature node becomes the image node's first child.
 */
package de.lorlavio.fs.provider.png;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PNG file signature.
 */
class PNGSignature extends FormatStruct {

	/**
	 * Byte Array: PNG signature.
	 */
	public static final ByteAttribute SIGNATURE = new ByteAttribute("Signature", 0, 8, false, 16);

	/**
	 * Singleton instance.
	 */
	public static final PNGSignature THIS = new PNGSignature();

	private PNGSignature() {
		super(PNG.NAME_SIGNATURE, ByteOrder.BIG_ENDIAN, SIGNATURE);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		// Besides the base checks, every byte must equal PNG.SIGNATURE_BYTES, so any other leading
		// bytes are rejected.
		return super.validate(buffer) && SIGNATURE.validate(buffer, PNG.SIGNATURE_BYTES);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long offset, ByteBuffer buffer)
			throws IOException {
		// The node spans the 8 signature bytes from offset, and the node end it sets is where the
		// first chunk header is read.
		FileScannerResultNode thisNode = parent.addFormat(name(), offset, offset + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));
		return thisNode;
	}

}
