/*
 * Recognises PNG data by its signature, then uses the first chunk header to choose the variant:
 * IHDR with a length equal to the IHDR struct size means a standard image, CgBI with length 4
 * means an iOS resource, and anything else yields no node. decode adds the signature, then calls
 * decodeChunk repeatedly. Each call appends header, data and trailer nodes, relying on
 * parent.end() moving past every child added. The loop stops at IEND or at the first chunk that
 * fails.
 */
package de.lorlavio.fs.provider.png;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.transfer.ChunkedImageDataHandler;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * File scanner implementation for PNG image data.
 */
public class PNGFormat extends Format {

	private static final Pattern[] NAME_PATTERNS = { Pattern.compile("(?i).*\\.png") };
	private static final FormatStruct[] HEADERS = { PNGSignature.THIS };
	private static final FormatStruct[] TRAILERS = {};

	/**
	 * Construct {@code PNGFormat}.
	 */
	public PNGFormat() {
		// The name lists both variants; each result node names the one it found.
		super(String.format(PNG.NAME, PNG.NAME_PNG_RFC2083 + "/" + PNG.NAME_PNG_IOS), ByteOrder.BIG_ENDIAN,
				NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode parent, long offset) throws IOException {
		FileScannerResultNode thisNode = null;
		long firstChunkOffset = offset + PNGSignature.THIS.size();
		// Reads the first chunk header, which follows the signature, so that the variant can be
		// chosen before any node is created.
		ByteBuffer chunkHeader = allocateAndReadBuffer(parent.input(), firstChunkOffset, 8, true);

		if (chunkHeader != null) {
			int length = chunkHeader.getInt();
			int type = chunkHeader.getInt();

			if (type == PNG.CHUNK_TYPE_IHDR
					&& length == PNGChunkDataIHDR.THIS.size()) {
				// The node starts with zero length at offset and grows as child nodes are added.
				thisNode = parent.addFormat(String.format(PNG.NAME, PNG.NAME_PNG_RFC2083), offset, offset);
			} else if (type == PNG.CHUNK_TYPE_CGBI
					&& length == 4) {
				thisNode = parent.addFormat(String.format(PNG.NAME, PNG.NAME_PNG_IOS), offset, offset);
			}
			if (thisNode != null) {
				try {
					PNGSignature.THIS.decode(thisNode, offset);

					int chunkType;

					// decodeChunk returns 0 for any failed chunk, so the loop ends at the first
					// broken chunk or at IEND.
					do {
						chunkType = decodeChunk(thisNode);
					}
					while (chunkType != 0 && chunkType != PNG.CHUNK_TYPE_IEND);
					// Only a standard image that reached IEND gets an image data handler; CgBI
					// resources and truncated files do not.
					if (type == PNG.CHUNK_TYPE_IHDR && chunkType == PNG.CHUNK_TYPE_IEND) {
						ChunkedImageDataHandler imageDataHandler = new ChunkedImageDataHandler();

						imageDataHandler.appendNode(thisNode);
						thisNode.addDataHandler(imageDataHandler);
					}
				} catch (InvalidDataException e) {
					// Decoding errors are recorded on the node instead of propagating, which keeps
					// the chunks decoded so far.
					thisNode.addDataHandler(new ExceptionTransferHandler(thisNode, e));
				}
			}
		}
		return FileScannerResultNode.purgeDecodedNode(thisNode);
	}

	private int decodeChunk(FileScannerResultNode parent) throws IOException {
		boolean decodeSuccess = false;
		// The header is read at the parent's current end, which is where the previous chunk's
		// trailer finished.
		ByteBuffer chunkHeaderBuffer = readAndValidateStruct(parent.input(), parent.end(), PNGChunkHeader.THIS);
		int chunkType = 0;

		if (chunkHeaderBuffer != null
				&& PNGChunkHeader.THIS.decode(parent, parent.end(), chunkHeaderBuffer) != null) {
			int chunkDataLength = PNGChunkHeader.LENGTH.value(chunkHeaderBuffer);

			// Checks that chunkDataLength bytes are present after the header before any data or
			// trailer node is added.
			if (validateOffset(parent.input(), parent.end(), chunkDataLength)) {
				chunkType = PNGChunkHeader.TYPE.value(chunkHeaderBuffer);

				long chunkDataOffset = parent.end();

				// Only IHDR data is decoded field by field; every other chunk type becomes an
				// opaque data node of its stated length.
				switch (chunkType) {
				case PNG.CHUNK_TYPE_IHDR:
					decodeSuccess = PNGChunkDataIHDR.THIS.decode(parent, chunkDataOffset) != null;
					break;
				default:
					// Chunks without data (e.g. IEND) succeed without a data node
					decodeSuccess = true;
					if (chunkDataLength > 0) {
						decodeSuccess = parent.addFormat(PNG.NAME_CHUNK_DATA, chunkDataOffset, chunkDataOffset
								+ chunkDataLength) != null;
					}
					break;
				}
				if (decodeSuccess) {
					decodeSuccess = PNGChunkTrailer.THIS.decode(parent, parent.end()) != null;
				}
			}
		}
		// A type of 0 signals failure. For example, a valid IEND chunk with length 0 gets no data
		// node, has its trailer decoded, and returns CHUNK_TYPE_IEND.
		return decodeSuccess ? chunkType : 0;
	}

}
