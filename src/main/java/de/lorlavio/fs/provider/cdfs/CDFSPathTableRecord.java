/*
 * Decodes one path table record: it reads the identifier length, reads the identifier bytes that
 * follow the fixed fields, and adds a result node whose span is padded to an even length. It then
 * follows the record's extent, relative to the shared CDFSFormatContext base position, and decodes
 * a directory record there under the context's base node. decode caches result nodes by position
 * in that same context, so a position seen before reuses its node. The four singletons pair a byte
 * order with either the byte charset or UTF-16BE.
 */
package de.lorlavio.fs.provider.cdfs;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.core.util.ByteBytesFormatter;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.util.Strings;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Format: Path Table Record
 */
class CDFSPathTableRecord extends FormatStruct {

	/**
	 * <code>Length of Directory Identifier (LEN_DI)</code> - 1 byte, unsigned
	 */
	public static final ByteAttribute LENGTH_OF_DIRECTORY_IDENTIFIER = new ByteAttribute(
			"Length of Directory Identifier", 0, 1, false, 0x10);

	static {
		LENGTH_OF_DIRECTORY_IDENTIFIER.setSecondaryFormatter(ByteBytesFormatter.THIS);
	}

	/**
	 * <code>Extended Attribute Record Length (XAR_length)</code> - 1 byte, unsigned
	 */
	public static final ByteAttribute EXTENDED_ATTRIBUTE_RECORD_LENGTH = new ByteAttribute(
			"Extended Attribute Record Length", 1, 1, false, 0x10);

	static {
		EXTENDED_ATTRIBUTE_RECORD_LENGTH.setSecondaryFormatter(ByteBytesFormatter.THIS);
	}

	/**
	 * <code>Location of Extent (LOC_EX)</code> - 4 bytes
	 */
	public static final IntAttribute LOCATION_OF_EXTENT = new IntAttribute("Location of Extent", 2, 1, false, 0x10);

	/**
	 * <code>Parent Directory Number (PN)</code> - 2 bytes
	 */
	public static final ShortAttribute PARENT_DIRECTORY_NUMBER = new ShortAttribute("Parent Directory Number", 6, 1,
			false, 0x10);

	/**
	 * Used both to decode the identifier and to choose between the 8-bit and 16-bit directory
	 * record decoders.
	 */
	private final Charset nameCharset;

	private CDFSPathTableRecord(ByteOrder byteOrder, Charset nameCharset) {
		super(CDFS.NAME_PATH_TABLE_RECORD, byteOrder, LENGTH_OF_DIRECTORY_IDENTIFIER, EXTENDED_ATTRIBUTE_RECORD_LENGTH,
				LOCATION_OF_EXTENT, PARENT_DIRECTORY_NUMBER);
		this.nameCharset = nameCharset;
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode baseNode, long basePosition, ByteBuffer buffer)
			throws IOException {
		// Masking reads the length as unsigned, so a byte of 0xC8 gives 200 rather than -56.
		int nameLength = LENGTH_OF_DIRECTORY_IDENTIFIER.value(buffer) & 0xff;
		String name = "";

		if (nameLength > 0) {
			// The identifier starts right after the fixed fields, at basePosition + size().
			ByteBuffer nameBuffer = allocateAndReadBuffer(baseNode.input(), basePosition + size(), nameLength, true);

			if (nameBuffer != null) {
				// A one-byte identifier of 0 or 1 is shown as "." or ".."; any other single byte
				// is decoded as text.
				if (nameLength == 1) {
					switch (nameBuffer.get(0)) {
					case 0:
						name = ".";
						break;
					case 1:
						name = "..";
						break;
					default:
						name = Strings.encode(this.nameCharset.decode(nameBuffer).toString());
						break;
					}
				} else {
					name = Strings.encode(this.nameCharset.decode(nameBuffer).toString());
				}
			}
		}

		// (x + 1) >> 1 << 1 rounds the total length up to even, e.g. 11 gives 12 and 12 stays 12,
		// so the descriptor loops that step by end() land on the next record.
		FileScannerResultNode resultNode = baseNode.addFormat(String.format(name(), name), basePosition,
				basePosition + (size() + nameLength + 1 >> 1 << 1));

		resultNode.addDataHandler(new FormatStructTransferHandler(resultNode, this));

		CDFSFormatContext context = CDFSFormatContext.get();
		// The block number is masked to unsigned and shifted by 11, i.e. multiplied by 2048, so
		// block 18 becomes byte offset 36864.
		long location = (LOCATION_OF_EXTENT.value(buffer) & 0xffffffffL) << 11;

		if (location > 0) {
			long recordBasePosition = location + context.basePosition;
			FileScannerResultNode fileBaseNode = context.baseNode;

			// Only the charset decides the variant; both branches use the LSB directory record
			// decoder whatever this record's byte order.
			if (this.nameCharset.compareTo(CharData.BYTE_CHARSET) == 0) {
				CDFSFileAndDirectoryRecord.THIS_LSB8.decode(fileBaseNode, recordBasePosition);
			} else {
				CDFSFileAndDirectoryRecord.THIS_LSB16.decode(fileBaseNode, recordBasePosition);
			}
		}
		return resultNode;
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode baseNode, long basePosition) throws IOException {
		// Decoded path table records are cached by position
		CDFSFormatContext context = CDFSFormatContext.get();
		// On a hit, super.decode is skipped, so no second node is added and the extent is not
		// decoded again.
		FileScannerResultNode resultNode = context.pathTableRecordCache.get(basePosition);

		if (resultNode == null) {
			resultNode = super.decode(baseNode, basePosition);
			// A null result is not cached, so a failed position is retried on the next call.
			if (resultNode != null) {
				context.pathTableRecordCache.put(basePosition, resultNode);
			}
		}
		return resultNode;
	}

	/**
	 * <code>Path Table Record (LSB8)</code> Singleton
	 */
	public static final CDFSPathTableRecord THIS_LSB8 = new CDFSPathTableRecord(ByteOrder.LITTLE_ENDIAN,
			CharData.BYTE_CHARSET);

	/**
	 * <code>Path Table Record (MSB8)</code> Singleton
	 */
	public static final CDFSPathTableRecord THIS_MSB8 = new CDFSPathTableRecord(ByteOrder.BIG_ENDIAN,
			CharData.BYTE_CHARSET);

	/**
	 * <code>Path Table Record (LSB16)</code> Singleton
	 */
	public static final CDFSPathTableRecord THIS_LSB16 = new CDFSPathTableRecord(ByteOrder.LITTLE_ENDIAN,
			CharData.UTF16BE_CHARSET);

	/**
	 * <code>Path Table Record (MSB16)</code> Singleton
	 */
	public static final CDFSPathTableRecord THIS_MSB16 = new CDFSPathTableRecord(ByteOrder.BIG_ENDIAN,
			CharData.UTF16BE_CHARSET);

}
