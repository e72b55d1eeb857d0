/*
 * Recognises the one-byte GIF trailer by checking that its byte equals 0x3B, and records it as a
 * node of its own. When it decodes, it also attaches an image data handler to the parent node that
 * spans the input from the global start kept in the shared GIF format context up to the end of the
 * trailer.
 */
package de.lorlavio.fs.provider.gif;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.transfer.ChunkedImageDataHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GIF trailer structure.
 */
final class GIFTrailer extends FormatStruct {

	// Fields

	public static final ByteAttribute TRAILER = new ByteAttribute("GIF Trailer", 0, 1, false, 16);

	public static final GIFTrailer THIS = new GIFTrailer();

	private GIFTrailer() {
		super("Trailer", ByteOrder.LITTLE_ENDIAN, TRAILER);
	}

	@Override
	public boolean validate(ByteBuffer currentBuffer) {
		// Both checks must pass, so a correctly sized buffer whose byte is anything other than
		// 0x3B is rejected.
		return super.validate(currentBuffer)
				&& TRAILER.validate(currentBuffer, (byte) 0x3B);
	}

	@Override
	protected FileScannerResultNode decodeBuffer(FileScannerResultNode parentNode, long start, ByteBuffer currentBuffer)
			throws IOException {
		FileScannerResultNode thisNode = parentNode.addFormat(name(), start, start + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));

		ChunkedImageDataHandler dataHandler = new ChunkedImageDataHandler();
		GIFFormatContext context = GIFFormatContext.get();

		// The range ends at the trailer node's end, so the trailer byte is included. The handler
		// goes on the parent node, not on the trailer node.
		dataHandler.appendInput(parentNode.input(), context.globalStart, thisNode.end());
		parentNode.addDataHandler(dataHandler);
		return thisNode;
	}

}
