package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatDecoder;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Data handler used for archives whose file data is stored uncompressed (also within a decoded solid archive).
 */
class DirectDataHandler extends DataHandler {

	@Override
	public void processFileInfo(FileInfo fileInfo, FileScannerResultNode dataNode, ByteBuffer stringsBuffer)
			throws IOException {
		long fileDataPosition = dataNode.start() + fileInfo.dataPosition;
		ByteBuffer fileDataBuffer = FormatDecoder.allocateAndReadBuffer(dataNode.input(), fileDataPosition, 4,
				ByteOrder.LITTLE_ENDIAN, true);

		if (fileDataBuffer == null) {
			throw new InvalidDataException(fileInfo.dataPosition);
		}

		String fileName = NSISUtil.decodeAsciiFileName(new StringBuilder(), stringsBuffer, fileInfo).toString();
		// The 4-byte little-endian length prefix; the top bit is masked off.
		int fileSize = fileDataBuffer.getInt() & 0x7fffffff;

		dataNode.addInput(fileName, fileDataPosition + 4L, fileDataPosition + 4L + fileSize);
	}

}
