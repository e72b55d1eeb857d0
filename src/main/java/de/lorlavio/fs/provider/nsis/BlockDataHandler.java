/*
 * Picks the compression method of an NSIS data block by probing it, then registers each file entry
 * either as a plain byte range or as a stream decoded from a given offset. trySetup tests bzip2,
 * deflate and LZMA at the block position in that order and keeps the first decoder that
 * FormatDecoder.tryDecode accepts. That decoder's type then fixes which kind of decoder
 * newBlockDecoder hands out, and processFileInfo reads each entry's size field to choose between
 * the two input forms.
 */
package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatDecoder;
import de.lorlavio.fs.provider.util.decoder.BZIP2BlockDecoder;
import de.lorlavio.fs.provider.util.decoder.LZMABlockDecoder;
import de.lorlavio.io.InvalidDataException;
import de.lorlavio.nio.compression.Decoder;
import de.lorlavio.nio.compression.DeflateDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Data handler used for compressed NSIS archives.
 */
class BlockDataHandler extends DataHandler {

	/**
	 * Decoder that passed the probe; only its class is used afterwards, to pick the decoder kind
	 * for file entries.
	 */
	private final Decoder headerDecoder;
	/**
	 * Last decoder handed out; bzip2 and deflate reuse it through reset(), so their entries share
	 * one instance.
	 */
	private Decoder blockDecoder = null;

	private BlockDataHandler(Decoder headerDecoder) {
		this.headerDecoder = headerDecoder;
	}

	/**
	 * Returns null when no probe succeeds; only the LZMA decoder is given headersSize.
	 */
	public static BlockDataHandler trySetup(FileScannerInput input, long blockPosition, int headersSize) {
		BlockDataHandler handler = null;
		BZIP2BlockDecoder bzip2Decoder = new BZIP2BlockDecoder();

		if (FormatDecoder.tryDecode(input, blockPosition, bzip2Decoder)) {
			handler = new BlockDataHandler(bzip2Decoder);
		} else {
			DeflateDecoder deflateDecoder = new DeflateDecoder(0);

			if (FormatDecoder.tryDecode(input, blockPosition, deflateDecoder)) {
				handler = new BlockDataHandler(deflateDecoder);
			} else {
				LZMABlockDecoder lzmaDecoder = new LZMABlockDecoder(headersSize);

				if (FormatDecoder.tryDecode(input, blockPosition, lzmaDecoder)) {
					handler = new BlockDataHandler(lzmaDecoder);
				}
			}
		}
		return handler;
	}

	public Decoder headerDecoder() {
		return this.headerDecoder;
	}

	/**
	 * The else branch cannot be reached through trySetup, which stores only the three decoder
	 * types tested here.
	 */
	private Decoder newBlockDecoder(long size) {
		if (this.headerDecoder instanceof LZMABlockDecoder) {
			// LZMA gets a fresh decoder sized by each call rather than a reset one.
			this.blockDecoder = new LZMABlockDecoder(size);
		} else if (this.headerDecoder instanceof BZIP2BlockDecoder) {
			this.blockDecoder = (this.blockDecoder != null ? this.blockDecoder.reset() : new BZIP2BlockDecoder());
		} else if (this.headerDecoder instanceof DeflateDecoder) {
			this.blockDecoder = (this.blockDecoder != null ? this.blockDecoder.reset() : new DeflateDecoder(0));
		} else {
			throw new IllegalStateException();
		}
		return this.blockDecoder;
	}

	@Override
	public void processFileInfo(FileInfo fileInfo, FileScannerResultNode dataNode, ByteBuffer stringsBuffer)
			throws IOException {
		// dataPosition is relative to the node start, e.g. start 100 and dataPosition 16 put the
		// size field at 116.
		long fileDataPosition = dataNode.start() + fileInfo.dataPosition;
		ByteBuffer fileDataBuffer = FormatDecoder.allocateAndReadBuffer(dataNode.input(), fileDataPosition, 4,
				ByteOrder.LITTLE_ENDIAN, true);

		if (fileDataBuffer == null) {
			throw new InvalidDataException(fileInfo.dataPosition);
		}

		String fileName = NSISUtil.decodeAsciiFileName(new StringBuilder(), stringsBuffer, fileInfo).toString();
		int fileSize = fileDataBuffer.getInt();

		// A negative size (top bit set) passes input from 120 in that example to a block decoder
		// with size -1 and no end; otherwise size 50 gives the plain range 120 to 170.
		if (fileSize < 0) {
			dataNode.addInput(fileName, newBlockDecoder(-1), fileDataPosition + 4L);
		} else {
			dataNode.addInput(fileName, fileDataPosition + 4L, fileDataPosition + 4L + fileSize);
		}
	}

}
