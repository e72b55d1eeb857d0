/*
 * Describes the big-endian HFS+ volume header as one shared structure definition and decodes it
 * into the scanner result tree. decodeBuffer adds a node for the header and stores the volume
 * start and block size in the shared HFSPlusFormatContext. It then creates the data-block node and
 * decodes the five fork-data records that follow the header. Finally it walks context.fileList,
 * builds each file's path from context.folderMap, and registers the file's data and resource maps
 * as inputs of the data-block node.
 */
package de.lorlavio.fs.provider.hfsplus;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.LongAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.core.util.IntBytesFormatter;
import de.lorlavio.fs.provider.util.MACOSDateTimeFormatter;
import de.lorlavio.io.InvalidDataException;
import de.lorlavio.nio.Data;
import de.lorlavio.util.Debug;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * HFS+ volume header.
 */
class HFSPlusVolumeHeader extends FormatStruct {

	/**
	 * @formatter:off
	 *
	 * struct HFSPlusVolumeHeader : public FormatStruct
	 * {
	 * 		{Field}																	offs size
	 * 		volatile UInt16_t														signature;					//      0    2
	 * 		volatile UInt16_t														version;					//      2    2
	 * 		volatile UInt_t															attributes;					//      4    4
	 * 		volatile UInt_t															lastMountedVersion;			//      8    4
	 * 		volatile UInt_t															journalInfoBlock;			//     12    4
	 * 		volatile MACOSDateTime_t												createDate;					//     16    4
	 * 		volatile MACOSDateTime_t												modifyDate;					//     20    4
	 * 		volatile MACOSDateTime_t												backupDate;					//     24    4
	 * 		volatile MACOSDateTime_t												checkedDate;				//     28    4
	 * 		volatile UInt_t															fileCount;					//     32    4
	 * 		volatile UInt_t															folderCount;				//     36    4
	 * 		volatile UInt_t															blockSize;					//     40    4
	 * 		volatile UInt_t															totalBlocks;				//     44    4
	 * 		volatile UInt_t															freeBlocks;					//     48    4
	 * 		volatile UInt_t															nextAllocation;				//     52    4
	 * 		volatile UInt_t															rsrcClumpSize;				//     56    4
	 * 		volatile UInt_t															dataClumpSize;				//     60    4
	 * 		volatile CNID_t															nextCatalogID;				//     64    4
	 * 		volatile UInt_t															writeCount;					//     68    4
	 * 		volatile EncodingsBitmap_t												encodingsBitmap;			//     72    8
	 * 		ARRAY<volatile UInt_t, 8>												finderInfo;					//     80   32
	 * }																				//          112
	 *
	 * @formatter:on
	 */

	public static final ShortAttribute SIGNATURE = new ShortAttribute("signature", 0, 1, false,
			16);
	/**
	 * Each attribute gives its field name, its byte offset within the header (matching the table
	 * above) and an element count; FINDER_INFO is the only one with a count above 1, eight ints
	 * from offset 80.
	 */
	public static final ShortAttribute VERSION = new ShortAttribute("version", 2, 1, false, 16);
	public static final IntAttribute ATTRIBUTES = new IntAttribute("attributes", 4, 1, false, 16);
	public static final IntAttribute LAST_MOUNTED_VERSION = new IntAttribute("lastMountedVersion", 8, 1, false,
			16);
	public static final IntAttribute JOURNAL_INFO_BLOCK = new IntAttribute("journalInfoBlock", 12, 1, false,
			16);
	public static final IntAttribute CREATE_DATE = new IntAttribute("createDate", 16, 1, false,
			16);
	public static final IntAttribute MODIFY_DATE = new IntAttribute("modifyDate", 20, 1, false,
			16);
	public static final IntAttribute BACKUP_DATE = new IntAttribute("backupDate", 24, 1, false,
			16);
	public static final IntAttribute CHECKED_DATE = new IntAttribute("checkedDate", 28, 1, false,
			16);
	public static final IntAttribute FILE_COUNT = new IntAttribute("fileCount", 32, 1, false, 10);
	public static final IntAttribute FOLDER_COUNT = new IntAttribute("folderCount", 36, 1, false, 10);
	public static final IntAttribute BLOCK_SIZE = new IntAttribute("blockSize", 40, 1, false, 10);
	public static final IntAttribute TOTAL_BLOCKS = new IntAttribute("totalBlocks", 44, 1, false, 10);
	public static final IntAttribute FREE_BLOCKS = new IntAttribute("freeBlocks", 48, 1, false, 10);
	public static final IntAttribute NEXT_ALLOCATION = new IntAttribute("nextAllocation", 52, 1, false,
			16);
	public static final IntAttribute RSRC_CLUMP_SIZE = new IntAttribute("rsrcClumpSize", 56, 1, false,
			10);
	public static final IntAttribute DATA_CLUMP_SIZE = new IntAttribute("dataClumpSize", 60, 1, false,
			10);
	public static final IntAttribute NEXT_CATALOG_ID = new IntAttribute("nextCatalogID", 64, 1, false,
			16);
	public static final IntAttribute WRITE_COUNT = new IntAttribute("writeCount", 68, 1, false, 10);
	public static final LongAttribute ENCODINGS_BITMAP = new LongAttribute("encodingsBitmap", 72, 1, false,
			16);
	public static final IntAttribute FINDER_INFO = new IntAttribute("finderInfo", 80, 8, false,
			16);

	/**
	 * The shared structure instance.
	 */
	public static final HFSPlusVolumeHeader THIS;

	static {
		// Formatters are attached to the shared attribute objects before THIS is built, so the
		// instance is created with them already configured: flag names for the attributes field,
		// Mac date rendering for the four dates, and byte sizes for the block and clump sizes.
		ATTRIBUTES.setFlagFormatters(HFSPlus.SYM_ATTRIBUTES);
		CREATE_DATE.setSecondaryFormatter(MACOSDateTimeFormatter.THIS);
		MODIFY_DATE.setSecondaryFormatter(MACOSDateTimeFormatter.THIS);
		BACKUP_DATE.setSecondaryFormatter(MACOSDateTimeFormatter.THIS);
		CHECKED_DATE.setSecondaryFormatter(MACOSDateTimeFormatter.THIS);
		BLOCK_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
		RSRC_CLUMP_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
		DATA_CLUMP_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
		THIS = new HFSPlusVolumeHeader();
	}

	private HFSPlusVolumeHeader() {
		super(HFSPlus.NAME_VOLUME_HEADER, ByteOrder.BIG_ENDIAN, SIGNATURE, VERSION, ATTRIBUTES, LAST_MOUNTED_VERSION,
				JOURNAL_INFO_BLOCK, CREATE_DATE, MODIFY_DATE, BACKUP_DATE, CHECKED_DATE, FILE_COUNT, FOLDER_COUNT,
				BLOCK_SIZE, TOTAL_BLOCKS, FREE_BLOCKS, NEXT_ALLOCATION, RSRC_CLUMP_SIZE, DATA_CLUMP_SIZE,
				NEXT_CATALOG_ID, WRITE_COUNT, ENCODINGS_BITMAP, FINDER_INFO);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		// A buffer passes only when the base check succeeds and both signature and version equal
		// the HFS+ constants; the && chain skips the field checks once the base check fails.
		return super.validate(buffer) && SIGNATURE.validate(buffer, HFSPlus.SIGNATURE_HFSPLUS)
				&& VERSION.validate(buffer, HFSPlus.VERSION_HFSPLUS);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode node, long offset, ByteBuffer buffer)
			throws IOException {
		// The header node spans offset to offset + size(), so end() below is the first byte after
		// the header.
		FileScannerResultNode volumeNode = node.addFormat(name(), offset, offset + size());

		volumeNode.addDataHandler(new FormatStructTransferHandler(node, this));
		try {
			HFSPlusFormatContext context = HFSPlusFormatContext.get();

			// The header lies 1024 bytes into the volume, so this is the volume start, and the
			// data-block alignment below is measured from it.
			context.basePosition = offset - 1024;
			context.blockSize = BLOCK_SIZE.value(buffer);

			long end = volumeNode.end();
			int forkDataSize = HFSPlusForkData.THIS.size();
			// Five fork data records follow the header directly, and data blocks start at the
			// blockSize alignment of their end within the volume; with end 1136 and a fork size
			// of 80, the sum before alignment is 1536.
			long dataBlocksOffset = context.basePosition
					+ Data.alignTo(end + 5 * forkDataSize - context.basePosition, context.blockSize);

			// The data-block node starts empty at the aligned offset and is placed in the context
			// before any fork record is decoded; the loop below adds file maps to it as inputs.
			context.dataNode = node.addFormat(HFSPlus.NAME_DATA_BLOCKS, dataBlocksOffset, dataBlocksOffset);
			// The record at end + forkDataSize is decoded before the one at end, so anything its
			// decode stores in the shared context is already there when the record at end is
			// decoded.
			HFSPlusForkData.THIS.safeDecode(volumeNode, end + forkDataSize);
			HFSPlusForkData.THIS.safeDecode(volumeNode, end);
			HFSPlusForkData.THIS.safeDecode(volumeNode, end + 2 * forkDataSize);
			HFSPlusForkData.THIS.safeDecode(volumeNode, end + 3 * forkDataSize);
			HFSPlusForkData.THIS.safeDecode(volumeNode, end + 4 * forkDataSize);
			// The data map is registered under the file's path and the resource map under the same
			// path prefixed with '*', for example ./a/b.txt and *./a/b.txt; a null map is skipped
			// for that fork only.
			for (FileEntry entry : context.fileList) {
				String filePath = resolveFilePath(context, entry);

				if (entry.dataMap != null) {
					context.dataNode.addInput(filePath, entry.dataMap);
				}
				if (entry.resourceMap != null) {
					context.dataNode.addInput("*" + filePath, entry.resourceMap);
				}
			}
		} catch (InvalidDataException e) {
			// Invalid data is only logged, and the header node built so far is still returned;
			// other IOExceptions propagate.
			Debug.exception(e);
		}
		return volumeNode;
	}

	/**
	 * The result is "./" plus the folder chain above entry.parentCNID plus the entry name; if the
	 * parent ID is not in folderMap, the result is just ./name.
	 */
	private String resolveFilePath(HFSPlusFormatContext context, FileEntry entry) {
		StringBuilder builder = new StringBuilder();

		builder.append("./");
		resolveFilePathHelper(context, builder, entry.parentCNID);
		builder.append(entry.name);
		return builder.toString();
	}

	/**
	 * Walks parent links up from folderId until an ID is missing from folderMap or repeats, and
	 * pushes each folder so that iteration yields the top-most folder first. For example, 20 → {b,
	 * parent 16} and 16 → {a, parent 1} with 1 missing appends a/b/. With 5 → parent 6 and 6 →
	 * parent 5, the visited set stops the walk after two folders.
	 */
	private StringBuilder resolveFilePathHelper(HFSPlusFormatContext context, StringBuilder builder, int folderId) {
		Deque<FolderEntry> entries = new ArrayDeque<>();
		Set<Integer> visited = new HashSet<>();
		int currentId = folderId;
		FolderEntry entry;

		while (visited.add(currentId) && (entry = context.folderMap.get(currentId)) != null) {
			entries.push(entry);
			currentId = entry.parentCNID;
		}
		for (FolderEntry pathEntry : entries) {
			builder.append(pathEntry.name);
			builder.append('/');
		}
		return builder;
	}

}
