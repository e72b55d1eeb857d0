/*
 * Decodes one fork-data record placed after the volume header as a fixed big-endian struct and
 * adds it as a result node. Its position tells which special file it describes. For a non-empty
 * fork it collects the extents covering the logical size and widens the shared data-blocks node to
 * their furthest end. For the extents and catalog files it then streams the fork node by node
 * through a ForkDataChannel, and the catalog pass fills the context's folder map and file list.
 * The thread-local context must be active, as HFSPlusFormat.decode arranges, before decodeBuffer
 * runs.
 */
package de.lorlavio.fs.provider.hfsplus;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.CannotDecodeFormatException;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.LongAttribute;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.fs.core.util.IntBytesFormatter;
import de.lorlavio.fs.core.util.LongBytesFormatter;
import de.lorlavio.io.InvalidDataException;
import de.lorlavio.nio.Buffers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * HFS Plus fork data.
 */
class HFSPlusForkData extends FormatStruct {

	public static final LongAttribute LOGICAL_SIZE = new LongAttribute("logicalSize", 0, 1, false, 10);
	public static final IntAttribute CLUMP_SIZE = new IntAttribute("clumpSize", 8, 1, false, 10);
	public static final IntAttribute TOTAL_BLOCKS = new IntAttribute("totalBlocks", 12, 1, false, 10);
	/**
	 * Sixteen 32-bit values, that is eight start-block and block-count pairs, which decodeBuffer
	 * reads back as a 64-byte slice from EXTENTS.start().
	 */
	public static final IntAttribute EXTENTS = new IntAttribute("extents", 16, 16, false, 10);

	static {
		LOGICAL_SIZE.setSecondaryFormatter(LongBytesFormatter.THIS);
		CLUMP_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
	}

	/**
	 * Singleton instance.
	 */
	public static final HFSPlusForkData THIS = new HFSPlusForkData();

	private HFSPlusForkData() {
		super(HFSPlus.NAME_FORK_DATA, ByteOrder.BIG_ENDIAN, LOGICAL_SIZE, CLUMP_SIZE, TOTAL_BLOCKS, EXTENTS);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		return super.validate(buffer);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long offset, ByteBuffer buffer) throws IOException {
		int forkDataIndex = determineForkDataIndex(offset);
		// The node spans exactly one struct, offset to offset + size(); a position outside the
		// five known forks is named "?".
		FileScannerResultNode node = parent.addFormat(String.format(name(), forkDataIndex >= 0 ? HFSPlus.FORK_DATA_NAMES[forkDataIndex] : "?"), offset,
				offset + size());

		node.addDataHandler(new FormatStructTransferHandler(node, this));
		{
			long logicalSize = LOGICAL_SIZE.value(buffer);

			// An empty fork, or a size that reads as negative, gets only the node, with no extent
			// or content processing.
			if (logicalSize > 0) {
				FileScannerInput input = parent.input();
				HFSPlusFormatContext context = HFSPlusFormatContext.get();
				// getExtents stops once the pairs read cover logicalSize, so unused trailing pairs
				// are dropped; with blockSize 4096 and logicalSize 10000, pairs (100, 2) and (300,
				// 1) reach 8192 and then 12288, and only these two are returned.
				int[] extents = Extents.getExtents(context, logicalSize, Buffers.select(buffer, EXTENTS.start(), Integer.BYTES * 16));
				// The furthest end among the pairs, here basePosition + (300 + 1) * 4096, which
				// need not be the last pair's end.
				long totalExtent = Extents.totalExtent(context, extents);

				if (validateOffset(input, totalExtent)) {
					context.dataNode.updateExtent(totalExtent);
					// Index 1 is extentsFile and 2 is catalogFile in FORK_DATA_NAMES; the other
					// forks are only sized, not read.
					switch (forkDataIndex) {
					case 1:
						processExtentsFile(context, input, new ForkDataChannel(input, logicalSize, extents));
						break;
					case 2:
						processCatalogFile(context, input, new ForkDataChannel(input, logicalSize, extents));
						break;
					default:
						break;
					}
				}
			}
		}
		return node;
	}

	/**
	 * With H the volume header size and offset = basePosition + 1024 + H + 2 * size(), the
	 * division yields 2, the catalog file.
	 */
	private int determineForkDataIndex(long offset) {
		HFSPlusFormatContext context = HFSPlusFormatContext.get();
		// The fork data records follow the volume header, which starts 1024 bytes into the volume
		long index = (offset - context.basePosition - 1024L - HFSPlusVolumeHeader.THIS.size()) / size();

		// Any result outside 0 to 4 gives -1, which decodeBuffer shows as "?" and which matches no
		// case in its switch.
		return 0 <= index && index < HFSPlus.FORK_DATA_NAMES.length ? (int) index : -1;
	}

	private void processExtentsFile(HFSPlusFormatContext context, FileScannerInput input, ForkDataChannel channel) throws IOException {
		// 106 bytes reach past offsets 32 and 36, where the node size and node count are read; a
		// shorter fork leaves room in the buffer and fails the check below.
		ByteBuffer b = ByteBuffer.allocate(106).order(order());
		int nodeChunkSize;
		int nodeCount;

		channel.read(b);
		if (b.hasRemaining()) {
			throw new CannotDecodeFormatException(input, channel.position(context));
		}
		b.flip();
		// Node size and total node count from the B-tree header record
		nodeChunkSize = b.getShort(32) & 0xffff;
		// Node sizes outside 512 to 32768 stop decoding before a buffer of that size is allocated.
		if (nodeChunkSize < 512 || 32768 < nodeChunkSize) {
			throw new InvalidDataException(nodeChunkSize);
		}
		// A count that reads as zero or negative makes the loop below run no iterations.
		nodeCount = b.getInt(36);
		// The bytes read so far stay at the start of node 0; the first read below completes it.
		b = ByteBuffer.allocate(nodeChunkSize).order(order()).put(b);
		// Each iteration reads exactly one whole node, so the channel stays aligned on node
		// boundaries.
		for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
			channel.read(b);
			if (b.hasRemaining()) {
				throw new CannotDecodeFormatException(input, channel.position(context));
			}
			b.flip();
			// Node 0 is the header node and has no records to scan.
			if (nodeIndex > 0) {
				int numRecs = b.getShort(10) & 0xffff;

				// Makes sure the offset table fits in the node; with nodeChunkSize 4096 and
				// numRecs 3 the table occupies bytes 4090 to 4095.
				checkRange(b, nodeChunkSize - numRecs * 2, numRecs * 2);
				for (int recIndex = 0; recIndex < numRecs; recIndex++) {
					// Record offsets are stored in reverse order at the end of the node
					int recOffset = b.getShort(nodeChunkSize - (recIndex + 1) * 2) & 0xffff;

					// Record contents are not evaluated yet
				}
			}
			// Resets position and limit so the next read fills the whole buffer with the following
			// node.
			b.clear();
		}
	}

	/**
	 * Reads the B-tree header and the nodes the same way as processExtentsFile, but inspects every
	 * node's kind and decodes the records of leaf nodes into the context.
	 */
	private void processCatalogFile(HFSPlusFormatContext context, FileScannerInput input, ForkDataChannel channel) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(106).order(order());
		int nodeChunkSize;
		int nodeCount;

		channel.read(b);
		if (b.hasRemaining()) {
			throw new CannotDecodeFormatException(input, channel.position(context));
		}
		b.flip();
		// Node size and total node count from the B-tree header record
		nodeChunkSize = b.getShort(32) & 0xffff;
		if (nodeChunkSize < 512 || 32768 < nodeChunkSize) {
			throw new InvalidDataException(nodeChunkSize);
		}
		nodeCount = b.getInt(36);
		// The bytes read so far stay at the start of node 0; the first read below completes it.
		b = ByteBuffer.allocate(nodeChunkSize).order(order()).put(b);
		for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
			channel.read(b);
			if (b.hasRemaining()) {
				throw new CannotDecodeFormatException(input, channel.position(context));
			}
			b.flip();

			// The kind byte at offset 8 of the node descriptor is signed, so the leaf kind reads
			// as -1.
			byte kind = b.get(8);

			// Only leaf nodes (kind -1) carry catalog records
			if (kind == -1) {
				int numRecs = b.getShort(10) & 0xffff;

				checkRange(b, nodeChunkSize - numRecs * 2, numRecs * 2);
				for (int recIndex = 0; recIndex < numRecs; recIndex++) {
					// Record offsets are stored in reverse order at the end of the node
					int recOffset = b.getShort(nodeChunkSize - (recIndex + 1) * 2) & 0xffff;

					// The fixed key part covers its key length, the parent ID at +2 and the name
					// length at +6.
					checkRange(b, recOffset, 8);

					int parentCNID = b.getInt(recOffset + 2);
					// The name length counts UTF-16 units, so 5 characters become 10 bytes.
					int nameLength = 2 * (b.getShort(recOffset + 6) & 0xffff);
					String name = null;
					int data = recOffset + 8;

					// An empty name leaves name null in the entry built below.
					if (nameLength > 0) {
						checkRange(b, data, nameLength);
						name = CharData.decode(Buffers.select(b, data, nameLength), CharData.UTF16BE_CHARSET).toString();
						data += nameLength;
					}

					// The record type sits directly after the name bytes, where the record data
					// starts.
					checkRange(b, data, 2);

					int type = b.getShort(data) & 0xffff;

					switch (type) {
					case 1: {
						// Folder record
						checkRange(b, data, 12);

						// The 12-byte check guarantees the folder ID at data + 8 is in range; a
						// repeated ID replaces the earlier entry in folderMap.
						FolderEntry folderEntry = new FolderEntry();

						folderEntry.entryCNID = b.getInt(data + 8);
						folderEntry.name = name;
						folderEntry.parentCNID = parentCNID;
						context.folderMap.put(folderEntry.entryCNID, folderEntry);
						break;
					}
					case 2: {
						// File record
						checkRange(b, data, 184 + Integer.BYTES * 16);

						FileEntry fileEntry = new FileEntry();

						fileEntry.entryCNID = b.getInt(data + 8);
						fileEntry.name = name;
						fileEntry.parentCNID = parentCNID;
						fileEntry.dataSize = b.getLong(data + 88);
						// Only non-empty forks get a byte map; otherwise dataMap stays null, and
						// resourceMap likewise below.
						if (fileEntry.dataSize > 0) {
							ByteBuffer extentBuffer = Buffers.select(b, data + 104, Integer.BYTES * 16);

							// Overflow extents are looked up by this file's ID; without an entry
							// the map covers only the eight inline pairs.
							fileEntry.dataMap = Extents.decodeMapDataExtents(context, fileEntry.entryCNID, fileEntry.dataSize, extentBuffer);
						}
						fileEntry.resourceSize = b.getLong(data + 168);
						if (fileEntry.resourceSize > 0) {
							ByteBuffer extentBuffer = Buffers.select(b, data + 184, Integer.BYTES * 16);

							fileEntry.resourceMap = Extents.decodeMapResourceExtents(context, fileEntry.entryCNID, fileEntry.resourceSize, extentBuffer);
						}
						// Files are appended in scan order, and repeated IDs are kept as separate
						// entries.
						context.fileList.add(fileEntry);
						break;
					}
					case 3:
					case 4:
						// Folder and file thread records are ignored
						break;
					// Any other record type throws and ends the whole catalog scan.
					default:
						throw new InvalidDataException(type);
					}
				}
			}
			b.clear();
		}
	}

	private static void checkRange(ByteBuffer buffer, int start, int length) throws IOException {
		// Comparing limit - start with length avoids the overflow start + length could cause; with
		// limit 4096, start 4090 and length 8, 6 < 8 throws.
		if (start < 0 || length < 0 || buffer.limit() - start < length) {
			throw new InvalidDataException(start);
		}
	}

}
