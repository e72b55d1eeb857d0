/*
 * Describes the fixed header of an LZMA compressed kernel image, with all fields little-endian.
 * Only data with the expected magic and compression id passes validate. decodeBuffer adds a header
 * node and a data node fed by an LZMADecoder. It then decodes the trailer at the parent's end, so
 * the nodes appear in file order: header, data, trailer.
 */
package de.lorlavio.fs.provider.lzmakernel;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.nio.compression.LZMADecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class LZMAKernelHeader extends FormatStruct {

	/**
	 * Fields run from offset 0 to 35, with a 3-byte alignment at 33, so the struct is 36 bytes.
	 */
	public static final IntAttribute MAGIC = new IntAttribute("magic", 0, 1, false, 16);
	public static final IntAttribute LENGTH = new IntAttribute("length", 4, 1, false, 10);
	public static final IntAttribute LOADADDRESS = new IntAttribute("loadaddress", 8, 1, false, 16);
	public static final IntAttribute COMPRESSION = new IntAttribute("compression", 12, 1, false, 16);
	public static final IntAttribute COMPRESSED_LENGTH = new IntAttribute("compressed length", 16, 1, false, 10);
	public static final IntAttribute UNCOMPRESSED_LENGTH = new IntAttribute("uncompressed length", 20, 1, false, 10);
	public static final IntAttribute CHECKSUM = new IntAttribute("checksum", 24, 1, false, 16);
	public static final ByteAttribute LZMA_PROPERTIES = new ByteAttribute("lzma properties", 28, 1, false, 16);
	public static final IntAttribute LZMA_DICTIONARY_SIZE = new IntAttribute("lzma dictionary size", 29, 1, false, 10);
	public static final ByteAttribute ALIGNMENT = new ByteAttribute("alignment", 33, 3, false, 16);

	public static final LZMAKernelHeader THIS = new LZMAKernelHeader();

	private LZMAKernelHeader() {
		super(LZMAKernel.NAME_HEADER, ByteOrder.LITTLE_ENDIAN, MAGIC, LENGTH, LOADADDRESS, COMPRESSION,
				COMPRESSED_LENGTH, UNCOMPRESSED_LENGTH, CHECKSUM, LZMA_PROPERTIES, LZMA_DICTIONARY_SIZE, ALIGNMENT);
	}

	@Override
	public boolean validate(final ByteBuffer input) {
		// The checks short-circuit, so a short buffer is never read for magic or compression.
		return super.validate(input) && MAGIC.validate(input, LZMAKernel.MAGIC)
				&& COMPRESSION.validate(input, LZMAKernel.COMPRESSION_LZMA);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long start, ByteBuffer data)
			throws IOException {
		FileScannerResultNode headerNode = parent.addFormat(name(), start, start + size());

		headerNode.addDataHandler(new FormatStructTransferHandler(headerNode, this));

		FileScannerResultNode dataNode = parent.addFormat(LZMAKernel.NAME_DATA, parent.end(), parent.end());

		// Only the properties and dictionary size are passed to the decoder. The uncompressed
		// length field is not used here.
		dataNode.addInput(LZMAKernel.NAME_IMAGE, new LZMADecoder(LZMA_PROPERTIES.value(data),
				LZMA_DICTIONARY_SIZE.value(data)));
		// This runs after the data node is added, so the trailer goes at the parent's end as it
		// stands at this point.
		LZMAKernelTrailer.THIS.decode(parent, parent.end());
		return headerNode;
	}
}
