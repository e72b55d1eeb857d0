/*
 * Walks a PE resource tree from its root offset and records each leaf's path and data entry offset
 * in the resourcePathTable of the shared PEImageFormatContext. It then decodes the resource data
 * those entries point to. decode runs processDirectory first, which visits directories breadth
 * first through two parallel queues and returns the furthest byte the tree touches. The format
 * node is added only after that, ending at that byte. Each data entry is then read and its data
 * RVA mapped through the context's section mapper, and the mapped bytes become a child node that
 * is decoded by resource type where a decoder exists.
 */
package de.lorlavio.fs.provider.peimage;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.CannotDecodeFormatException;
import de.lorlavio.fs.core.format.FormatDecoder;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.fs.provider.bmp.BMPInfoHeaderBitmap;
import de.lorlavio.fs.provider.bmp.BMPInfoHeaderIcon;
import de.lorlavio.util.Debug;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Framework defined PE resource directory structure.
 */
final class PEResourceDirectory extends FormatDecoder {

	/**
	 * Shared singleton; the constructor is private.
	 */
	public static final PEResourceDirectory THIS = new PEResourceDirectory();

	/**
	 * Constructor.
	 */
	private PEResourceDirectory() {
		super("Resource Directory", ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * A CannotDecodeFormatException from the walk or from the data entry loop is logged and makes
	 * the result null, while an IOException propagates.
	 */
	@Override
	public FileScannerResultNode decode(FileScannerResultNode parent, long start) throws IOException {
		FileScannerResultNode thisNode = null;

		try {
			long end = processDirectory(parent, start, start, null);

			// The node spans start through the largest end the walk found, which covers entry
			// tables, name strings and data entry structs but not the resource data itself.
			thisNode = parent.addFormat(name(), start, end);

			PEImageFormatContext fc = PEImageFormatContext.get();

			// The handler copies and sorts the path keys present at this point.
			thisNode.addDataHandler(new PEResourceDirectoryTextDataHandler(fc.resourcePathTable));

			for (PEResourcePath path : fc.resourcePathTable.keySet()) {
				long dataEntryOffset = fc.resourcePathTable.get(path).longValue();
				// A data entry that cannot be read fails the whole directory, not just this
				// resource.
				ByteBuffer dataEntryBuffer = readAndValidateStruct(parent.input(), dataEntryOffset,
						PEResourceDataEntry.THIS);

				if (dataEntryBuffer == null) {
					throw new CannotDecodeFormatException(parent.input(), dataEntryOffset);
				}

				int dataRva = PEResourceDataEntry.DATA_RVA.value(dataEntryBuffer);
				// Only a positive mapped offset is decoded, so a resource whose RVA does not map
				// is skipped silently.
				long dataOffset = fc.sectionMapper.map(dataRva, 0);

				if (dataOffset > 0) {
					int dataSize = PEResourceDataEntry.SIZE.value(dataEntryBuffer);

					if (validateOffset(parent.input(), dataOffset, dataSize)) {
						// Resource nodes hang off the parent section node, beside the directory
						// node, and span exactly the size the data entry declares.
						FileScannerResultNode resourceNode = parent.addFormat(path.toString(), dataOffset, dataOffset
								+ dataSize);

						// The type comes from the root of the path, and a root named by a string
						// has id 0, so it falls to the default case. For example, a path with type
						// 2, ID 7 and language 1033 goes to the bitmap decoder.
						switch (path.getResourceTypeID()) {
						case 2:
							// If the bitmap decoder returns null, the bytes are exposed as an
							// input named after the resource, for example "7".
							if (BMPInfoHeaderBitmap.THIS.decode(resourceNode, dataOffset) == null) {
								resourceNode.addInput(path.getResourceName());
							}
							break;
						case 1:
							// The cursor decoder's result is not checked, so a cursor that fails
							// to decode gets no input.
							PECursorResource.THIS.decode(resourceNode, dataOffset);
							break;
						case 3:
							if (BMPInfoHeaderIcon.THIS.decode(resourceNode, dataOffset) == null) {
								resourceNode.addInput(path.getResourceName());
							}
							break;
						// Resource types that are neither decoded nor exposed as input
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 11:
						case 12:
						case 14:
						case 16:
						case 17:
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
							break;
						default:
							// Any type not listed, including a named type, is exposed as raw
							// input.
							resourceNode.addInput(path.getResourceName());
							break;
						}
					}
				}
			}
		} catch (CannotDecodeFormatException e) {
			Debug.exception(e);
			thisNode = null;
		}
		return thisNode;
	}

	/**
	 * Works breadth first. pendingOffsets and pendingPaths are parallel queues that must be pushed
	 * and popped together, so each offset stays paired with the path of the entry that led to it.
	 * visitedDirectories keeps a directory reached twice, even through a loop of subdirectory
	 * pointers, from being processed again, so a malformed tree cannot loop forever.
	 */
	private long processDirectory(FileScannerResultNode parent, long resourceRootOffset, long start, PEResourcePath path)
			throws IOException {
		long end = start;
		Set<Long> visitedDirectories = new HashSet<Long>();
		LinkedList<Long> pendingOffsets = new LinkedList<Long>();
		LinkedList<PEResourcePath> pendingPaths = new LinkedList<PEResourcePath>();

		pendingOffsets.add(Long.valueOf(start));
		pendingPaths.add(path);
		while (!pendingOffsets.isEmpty()) {
			long directoryOffset = pendingOffsets.removeFirst().longValue();
			PEResourcePath directoryPath = pendingPaths.removeFirst();

			// Set.add returns false for an offset already seen.
			if (!visitedDirectories.add(Long.valueOf(directoryOffset))) {
				continue;
			}
			end = Math.max(end, processDirectoryEntries(parent, resourceRootOffset, directoryOffset, directoryPath,
					pendingOffsets, pendingPaths));
		}
		return end;
	}

	/**
	 * Reads one directory header at start and then its entries, which follow the header back to
	 * back. Subdirectories are queued rather than recursed into. Returns the largest end among the
	 * entry table, the name strings and the data entry structs it touched.
	 */
	private long processDirectoryEntries(FileScannerResultNode parent, long resourceRootOffset, long start,
			PEResourcePath path, LinkedList<Long> pendingOffsets, LinkedList<PEResourcePath> pendingPaths)
			throws IOException {
		ByteBuffer directoryBuffer = readAndValidateStruct(parent.input(), start, PEResourceDirectoryHeader.THIS);

		if (directoryBuffer == null) {
			throw new CannotDecodeFormatException(parent.input(), start);
		}

		long end = start;
		long entryOffset = start + PEResourceDirectoryHeader.THIS.size();
		// Named and ID entries share one array, so the two counts are summed. With zero entries
		// the result is the end of the header.
		int entriesCount = PEResourceDirectoryHeader.NUMBER_OF_NAME_ENTRIES.value(directoryBuffer)
				+ PEResourceDirectoryHeader.NUMBER_OF_ID_ENTRIES.value(directoryBuffer);

		for (int i = 0; i < entriesCount; i++) {
			ByteBuffer entryBuffer = readAndValidateStruct(parent.input(), entryOffset, PEResourceDirectoryEntry.THIS);

			if (entryBuffer == null) {
				throw new CannotDecodeFormatException(parent.input(), entryOffset);
			}

			entryOffset += PEResourceDirectoryEntry.THIS.size();

			int nameRva = PEResourceDirectoryEntry.NAME_RVA.value(entryBuffer);
			PEResourcePath currentPath;

			// High bit set: entry is named by a length prefixed UTF-16LE string
			if ((nameRva & 0x80000000) == 0x80000000) {
				// Name and subdirectory offsets are relative to the resource root, not to the
				// current directory.
				long nameRootOffset = resourceRootOffset + (nameRva & 0x7fffffff);
				ByteBuffer nameLengthBuffer = allocateAndReadBuffer(parent.input(), nameRootOffset, 2, true);

				if (nameLengthBuffer == null) {
					throw new CannotDecodeFormatException(parent.input(), nameRootOffset);
				}

				// The prefix counts UTF-16 units, so a 5-character name reads 10 bytes from
				// nameRootOffset + 2, ending at nameRootOffset + 12.
				int nameLength = nameLengthBuffer.getShort() * 2;
				ByteBuffer nameBuffer = allocateAndReadBuffer(parent.input(), nameRootOffset + 2, nameLength, true);

				if (nameBuffer == null) {
					throw new CannotDecodeFormatException(parent.input(), nameRootOffset);
				}

				currentPath = new PEResourcePath(path, CharData.print(CharData.decode(nameBuffer,
						CharData.UTF16LE_CHARSET), false));
				end = Math.max(end, nameRootOffset + 2 + nameLength);
			} else {
				// Only the low 16 bits carry the integer ID.
				currentPath = new PEResourcePath(path, (short) (nameRva & 0xffff));
			}
			int entryRva = PEResourceDirectoryEntry.ENTRY_RVA.value(entryBuffer);
			// High bit set: entry points to a subdirectory, otherwise to a data entry
			if ((entryRva & 0x80000000) == 0x80000000) {
				long currentOffset = resourceRootOffset + (entryRva & 0x7fffffff);

				pendingOffsets.add(Long.valueOf(currentOffset));
				pendingPaths.add(currentPath);
			} else {
				// A data entry RVA is used unmasked, relative to the resource root.
				long currentOffset = resourceRootOffset + entryRva;

				// Stored in the shared table under the full path; an equal path seen again
				// replaces the earlier offset.
				PEImageFormatContext.get().resourcePathTable.put(currentPath, currentOffset);
				end = Math.max(end, currentOffset + PEResourceDataEntry.THIS.size());
			}
		}
		// entryOffset now points past the last entry, so the entry table is always covered.
		return Math.max(end, entryOffset);
	}
}
