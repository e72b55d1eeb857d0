/*
 * Describes the fixed little-endian ZIP local file header, whose fields end at byte 30, and
 * decodes one entry into result nodes. validate accepts a buffer only when the signature matches
 * and the sizes and lengths are not negative. decodeBuffer then reads the name and extra bytes
 * that follow the fixed part. It adds a header node, an optional extra node, a data stream node
 * with a named input and, when flag bit 3 is set, a data descriptor node. The shared singleton
 * THIS is built only after the static block has set up the attribute formatters.
 */
package de.lorlavio.fs.provider.zip;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.FormatStructs;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.core.transfer.DecodedTextDataHandler;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.fs.core.util.IntBytesFormatter;
import de.lorlavio.fs.provider.util.DOSDateFormatter;
import de.lorlavio.fs.provider.util.DOSTimeFormatter;
import de.lorlavio.io.Files;
import de.lorlavio.nio.compression.DeflateDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ZIPLocalFileHeader extends FormatStruct {

	public static final IntAttribute SIGNATURE = new IntAttribute("local file header signature", 0, 1, false, 16);

	public static final ShortAttribute VERSION = new ShortAttribute("version needed to extract", 4, 1, false, 16);

	public static final ShortAttribute FLAGS = new ShortAttribute("general purpose bit flag", 6, 1, false, 16);

	public static final ShortAttribute COMPRESSION = new ShortAttribute("compression method", 8, 1, false, 10);

	public static final ShortAttribute MOD_TIME = new ShortAttribute("last mod file time", 10, 1, false, 16);

	public static final ShortAttribute MOD_DATE = new ShortAttribute("last mod file date", 12, 1, false, 16);

	public static final IntAttribute CRC = new IntAttribute("crc-32", 14, 1, false, 16);

	public static final IntAttribute COMPRESSED_SIZE = new IntAttribute("compressed size", 18, 1, false, 10);

	public static final IntAttribute UNCOMPRESSED_SIZE = new IntAttribute("uncompressed size", 22, 1, false, 10);

	public static final ShortAttribute NAME_LENGTH = new ShortAttribute("file name length", 26, 1, false, 10);

	public static final ShortAttribute EXTRA_LENGTH = new ShortAttribute("extra field length", 28, 1, false, 10);

	/**
	 * Assigned last in the static block, so the attributes already carry their formatters when the
	 * struct is built.
	 */
	public static final ZIPLocalFileHeader THIS;

	static {
		VERSION.setSecondaryFormatter(new ZIPVersionFormatter());
		FLAGS.setFlagFormatters(ZIP.SYM_FLAGS);
		COMPRESSION.setValueSymbols(ZIP.SYM_COMPRESSION);
		MOD_TIME.setSecondaryFormatter(DOSTimeFormatter.THIS);
		MOD_DATE.setSecondaryFormatter(DOSDateFormatter.THIS);
		COMPRESSED_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
		UNCOMPRESSED_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
		THIS = new ZIPLocalFileHeader();
	}

	private ZIPLocalFileHeader() {
		super("Local file header [%s]", ByteOrder.LITTLE_ENDIAN, SIGNATURE, VERSION, FLAGS, COMPRESSION, MOD_TIME,
				MOD_DATE, CRC, COMPRESSED_SIZE, UNCOMPRESSED_SIZE, NAME_LENGTH, EXTRA_LENGTH);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		// Values above the signed maxima read as negative and fail the range checks; for example,
		// a name length of 0x8000 reads as -32768 and is rejected.
		return super.validate(buffer) && SIGNATURE.validate(buffer, 0x04034B50) && COMPRESSED_SIZE.validate(buffer, 0,
				Integer.MAX_VALUE) && UNCOMPRESSED_SIZE.validate(buffer, 0,
						Integer.MAX_VALUE) && NAME_LENGTH.validate(buffer, (short) 0,
								Short.MAX_VALUE) && EXTRA_LENGTH.validate(buffer, (short) 0, Short.MAX_VALUE);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode node, long offset, ByteBuffer buffer)
			throws IOException {
		short nameLength = NAME_LENGTH.value(buffer);
		short extraLength = EXTRA_LENGTH.value(buffer);
		// After validate both lengths are non-negative, so the sum fits in an int and is at most
		// 65534.
		int totalSize = nameLength + extraLength;
		ByteBuffer nameExtraBuffer = null;
		FileScannerResultNode current = null;

		if (totalSize > 0) {
			// The name and extra bytes begin right after the fixed fields; when this yields null,
			// nothing below runs and the method returns null.
			nameExtraBuffer = allocateAndReadBuffer(node.input(), offset + size(), totalSize, true);
		}
		if (totalSize == 0 || nameExtraBuffer != null) {
			String name;

			if (nameLength > 0) {
				assert nameExtraBuffer != null;
				// Capping the limit at nameLength keeps the extra bytes out of the decoded name.
				nameExtraBuffer.limit(nameLength);
				name = CharData.decode(nameExtraBuffer, CharData.BYTE_CHARSET).toString();
			} else {
				name = "";
			}
			// The header node spans the fixed fields plus the name; for example, offset 100 with a
			// 30-byte fixed part and an 8-byte name gives 100..138.
			current = node.addFormat(String.format(name(), name), offset, offset + size() + nameLength);
			current.addDataHandler(new FormatStructTransferHandler(current, this));
			if (extraLength > 0) {
				// The extra node is added under the header node, and current moves to it so the
				// data stream starts after the extra bytes.
				current = current.addFormat("Extra", current.end(), current.end() + extraLength);
			}

			long compressedSize = COMPRESSED_SIZE.value(buffer);

			switch (COMPRESSION.value(buffer)) {
			case 0x0008:
				DeflateDecoder decoder = new DeflateDecoder(0);

				// For method 8 the node opens with zero length and the compressed size is not
				// used; the content is read through the DeflateDecoder.
				current = node.addFormat("Data stream", current.end(), current.end());
				current.addInput(simpleName(name), decoder);
				current.addDataHandler(new DecodedTextDataHandler(current, decoder));
				break;
			default:
				// Other methods expose the stored bytes directly; with a compressed size of 0 no
				// data node is added and current stays where it was.
				if (compressedSize > 0L) {
					current = node.addFormat("Data stream", current.end(), current.end() + compressedSize);
					current.addInput(simpleName(name));
				}
				break;
			}
			if ((FLAGS.value(buffer) & 0x0008) == 0x0008) {
				// Sized to the larger descriptor form so that either form can be tested from the
				// same bytes.
				ByteBuffer descriptorBuffer = ByteBuffer.allocate(
						FormatStructs.maxSize(ZIPDataDescriptor1.THIS, ZIPDataDescriptor2.THIS)).order(order());

				rewindAndReadBuffer(descriptorBuffer, node.input(), current.end(), false);

				FormatStruct struct = null;

				// The second form is tried first; if neither form validates, no descriptor node is
				// added.
				if (ZIPDataDescriptor2.THIS.validate(descriptorBuffer)) {
					struct = ZIPDataDescriptor2.THIS;
				} else if (ZIPDataDescriptor1.THIS.validate(descriptorBuffer)) {
					struct = ZIPDataDescriptor1.THIS;
				}
				if (struct != null) {
					FileScannerResultNode descriptorNode = struct.decode(node, current.end());

					if (descriptorNode != null) {
						descriptorNode.addDataHandler(new FormatStructTransferHandler(descriptorNode, struct));
						// The descriptor becomes the returned node, so the caller gets the last
						// node of this entry.
						current = descriptorNode;
					}
				}
			}
		}
		return current;
	}

	private static String simpleName(String name) {
		// Passes both '/' and '\\' as separators and takes slot 1 of the two-slot result as the
		// input's name.
		return Files.splitFileName(new String[2], name, '/', '\\')[1];
	}

}
