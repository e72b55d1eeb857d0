/*
 * Describes the fixed LZMA stream header. The header holds a properties byte, a 32-bit dictionary
 * size and a 64-bit uncompressed size, all little-endian. validate rejects buffers whose
 * properties or dictionary size fall outside what the stream accepts. decodeBuffer adds a header
 * node for the struct and a zero-length data node after it. The data node is fed by an LZMADecoder
 * built from the three header values.
 */
package de.lorlavio.fs.provider.lzma;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.LongAttribute;
import de.lorlavio.fs.core.util.IntBytesFormatter;
import de.lorlavio.fs.core.util.LongBytesFormatter;
import de.lorlavio.io.Files;
import de.lorlavio.nio.compression.LZMADecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class LZMAHeader extends FormatStruct {

	/**
	 * The offsets 0, 1 and 5 make the header 13 bytes: 1 byte, then 4 bytes, then 8 bytes.
	 */
	public static final ByteAttribute PROPERTIES = new ByteAttribute("Properties", 0, 1, false, 16);
	public static final IntAttribute DICTIONARY_SIZE = new IntAttribute("Dictionary Size", 1, 1, false, 10);
	public static final LongAttribute UNCOMPRESSED_SIZE = new LongAttribute("Uncompressed Size", 5, 1, false, 10);

	public static final LZMAHeader THIS = new LZMAHeader();

	private LZMAHeader() {
		super(LZMA.NAME_HEADER, ByteOrder.LITTLE_ENDIAN, PROPERTIES, DICTIONARY_SIZE, UNCOMPRESSED_SIZE);

		DICTIONARY_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
		UNCOMPRESSED_SIZE.setSecondaryFormatter(LongBytesFormatter.THIS);
	}

	@Override
	public boolean validate(final ByteBuffer input) {
		boolean isValid = super.validate(input);

		if (isValid) {
			int properties = PROPERTIES.value(input);

			// Any properties byte above 0xe0 makes the header invalid.
			isValid = properties <= 0xe0;
		}
		if (isValid) {
			int dictionarySize = DICTIONARY_SIZE.value(input);
			int d = dictionarySize;

			// Strip trailing zero bits; the remaining odd part must be 1 or 3
			while (d != 0 && (d & 1) == 0) {
				d >>>= 1;
			}
			// 0x800000 shifts down to 1 and 0x300000 shifts down to 3, so both pass. 0x500000
			// leaves 5 and fails. A size of 0 skips the loop and fails on 0 < d.
			isValid = 0 < d && d < 4;
		}
		return isValid;
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long start, ByteBuffer data)
			throws IOException {
		FileScannerResultNode headerNode = parent.addFormat(name(), start, start + size());

		headerNode.addDataHandler(new FormatStructTransferHandler(headerNode, this));

		// The data node starts with zero length at the parent's current end.
		FileScannerResultNode dataNode = parent.addFormat(LZMA.NAME_DATA, parent.end(), parent.end());
		String[] fileNameParts = Files.splitFileName(new String[3], parent.input().name(), '/', '\\');
		String dataName;

		// The comparison is case-sensitive. A name ending in ".LZMA" matches the format pattern
		// but still falls to "unnamed". For "kernel.tlz", index 1 with ".tar" joined on is used as
		// the name.
		if (".lzma".equals(fileNameParts[2])) {
			dataName = Files.joinFileName(null, fileNameParts[1]).toString();
		} else if (".tlz".equals(fileNameParts[2])) {
			dataName = Files.joinFileName(null, fileNameParts[1], ".tar").toString();
		} else {
			dataName = "unnamed";
		}
		// All three decoder parameters come from the same header buffer that was just validated.
		dataNode.addInput(dataName, new LZMADecoder(PROPERTIES.value(data), DICTIONARY_SIZE.value(data),
				UNCOMPRESSED_SIZE.value(data)));
		return headerNode;
	}
}
