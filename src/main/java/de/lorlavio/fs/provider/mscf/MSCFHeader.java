/*
 * Decodes the fixed cabinet header into the result tree, then walks the structures it points to in
 * order: the optional reserve-size block, the header reserve area, the folder table, the file
 * table and finally each folder's data blocks. Steps share state through the object returned by
 * MSCFFormatContext.get(): the reserve decoder stores the reserve sizes there, this header stores
 * the cabinet's start offset, and the data walk reads the folder list, data position and per-block
 * reserve size from it. Each table entry starts where the previous entry's node ends. MSZIP
 * folders get a decode map of their compressed block ranges, and other folders only widen the data
 * node over their blocks.
 */
package de.lorlavio.fs.provider.mscf;

import de.lorlavio.fs.core.DecodeMap;
import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.core.util.IntBytesFormatter;
import de.lorlavio.nio.compression.DeflateDecoder;
import de.lorlavio.util.logging.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Microsoft Cabinet header structure.
 */
class MSCFHeader extends FormatStruct {

	private static final Log LOG = new Log(MSCFHeader.class);

	/**
	 * Cabinet signature.
	 */
	public static final IntAttribute SIGNATURE = new IntAttribute("signature", 0, 1, false, 16);
	/**
	 * Reserved1.
	 */
	public static final IntAttribute RESERVED1 = new IntAttribute("reserved1", 4, 1, false, 16);
	/**
	 * Size of this cabinet file in bytes.
	 */
	public static final IntAttribute CB_CABINET = new IntAttribute("cbCabinet", 8, 1, false, 10);
	/**
	 * Reserved2.
	 */
	public static final IntAttribute RESERVED2 = new IntAttribute("reserved2", 12, 1, false, 16);
	/**
	 * Offset of first CFFILE entry.
	 */
	public static final IntAttribute COFF_FILES = new IntAttribute("coffFiles", 16, 1, false, 16);
	/**
	 * Reserved3.
	 */
	public static final IntAttribute RESERVED3 = new IntAttribute("reserved3", 20, 1, false, 16);
	/**
	 * Cabinet file format version, minor.
	 */
	public static final ByteAttribute VERSION_MINOR = new ByteAttribute("versionMinor", 24, 1, false, 16);
	/**
	 * Cabinet file format version, major.
	 */
	public static final ByteAttribute VERSION_MAJOR = new ByteAttribute("versionMajor", 25, 1, false, 16);
	/**
	 * Number of CFFOLDER entries in this cabinet.
	 */
	public static final ShortAttribute C_FOLDERS = new ShortAttribute("cFolders", 26, 1, false, 10);
	/**
	 * Number of CFFILE entries in this cabinet.
	 */
	public static final ShortAttribute C_FILES = new ShortAttribute("cFiles", 28, 1, false, 10);
	/**
	 * Cabinet file option indicators.
	 */
	public static final ShortAttribute FLAGS = new ShortAttribute("flags", 30, 1, false, 16);
	/**
	Must be the same for all cabinets in a set.
	*/
	public static final ShortAttribute SET_ID = new ShortAttribute("setID", 32, 1, false, 16);
	/**
	Number of this cabinet file in a set.
	*/
	public static final ShortAttribute I_CABINET = new ShortAttribute("iCabinet", 34, 1, false, 16);
	/**
	 * {@link MSCFHeader} instance reference.
	 */
	public static final MSCFHeader THIS;

	static {
		// Static fields initialise in textual order, so every attribute above already exists here,
		// and the formatters are attached before THIS is built from those attributes.
		CB_CABINET.setSecondaryFormatter(IntBytesFormatter.THIS);
		FLAGS.setFlagFormatters(MSCF.SYM_FLAGS);
		THIS = new MSCFHeader();
	}

	private MSCFHeader() {
		super("Cabinet Header", ByteOrder.LITTLE_ENDIAN, SIGNATURE, RESERVED1, CB_CABINET, RESERVED2, COFF_FILES,
				RESERVED3, VERSION_MINOR, VERSION_MAJOR, C_FOLDERS, C_FILES, FLAGS, SET_ID, I_CABINET);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		// Besides the inherited check, the signature must equal one fixed constant and the three
		// reserved fields must be zero; the && chain stops at the first failing test.
		return super.validate(buffer) && SIGNATURE.validate(buffer, 1178817357) && RESERVED1.validate(buffer, 0)
				&& RESERVED2.validate(buffer, 0) && RESERVED3.validate(buffer, 0);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parentNode, long offset, ByteBuffer buffer)
			throws IOException {
		// The header node covers exactly the fixed structure size; its end() then serves as the
		// running position for the structures that follow.
		FileScannerResultNode headerNode = parentNode.addFormat(name(), offset, offset + size());

		headerNode.addDataHandler(new FormatStructTransferHandler(headerNode, this));
		// Reserve fields present flag
		if ((FLAGS.value(buffer) & 4) == 4) {
			// The reserve block is decoded at the header's current end and fills the reserve sizes
			// in the shared context, so it must run before the reserve-area check below and before
			// any data block is walked.
			MSCFHeaderReserve.THIS.decode(headerNode, headerNode.end());

		}

		MSCFFormatContext context = MSCFFormatContext.get();

		// Recorded before the folder and file tables are decoded, so the cabinet's start offset is
		// already in the context while they are read.
		context.basePosition = offset;

		long fileOffset = headerNode.end();

		// A zero cbCFHeader in the context adds no node; for example, with the header and reserve
		// block ending at 40 and cbCFHeader 20, a Reserve node spans 40 to 60. The position is
		// then re-read from headerNode.end() rather than computed.
		if (context.cbCFHeader > 0) {
			headerNode.addFormat("Reserve", fileOffset, fileOffset + context.cbCFHeader);
			fileOffset = headerNode.end();
		}

		// The folder table node starts empty at the current position, and each folder entry is
		// decoded beneath it.
		FileScannerResultNode foldersParentNode = parentNode.addFormat("Folder table", fileOffset, fileOffset);
		// The count is a signed short, so a stored value above 32767 reads as negative and the
		// loop below runs zero times.
		short cFolders = C_FOLDERS.value(buffer);

		for (int i = 0; i < cFolders; i++) {
			fileOffset = MSCFFolder.THIS.decode(foldersParentNode, fileOffset).end();
		}

		FileScannerResultNode filesParentNode = parentNode.addFormat("File table", fileOffset, fileOffset);
		short cFiles = C_FILES.value(buffer);

		for (int i = 0; i < cFiles; i++) {
			// File entries go through safeDecode while folders go through decode; in both loops
			// the returned node's end is the next entry's offset.
			fileOffset = MSCFFile.THIS.safeDecode(filesParentNode, fileOffset).end();
		}

		// Data records are listed only when the context's folder list is non-empty; the node
		// starts empty at the context's data position.
		if (context.folders.size() > 0) {
			FileScannerResultNode dataParentNode = parentNode.addFormat("Data records", context.dataPosition,
					context.dataPosition);

			for (FolderInfo folder : context.folders) {
				// Only the low four bits choose the method, so higher bits of the compression type
				// never change the branch; a value of 1 takes the MSZIP case.
				int typeCompress = folder.getTypeCompress() & 0xf;

				switch (typeCompress) {
				// MSZIP compression
				case 1: {
					DecodeMap folderDecodeMap = new DecodeMap();

					// A fresh map per folder keeps each folder's ranges separate before the map is
					// registered together with the folder's input map.
					buildMSZipDecodeMap(dataParentNode, folder, folderDecodeMap);
					dataParentNode.addInputs(folder.getInputMap(), folderDecodeMap);
				}
					break;
				default:
					// Every other value, including 0, only extends the data node over the folder's
					// blocks and attaches no decoder.
					markFolder(dataParentNode, folder);
					break;
				}
			}
		}
		return headerNode;
	}

	/**
	 * Each block of the folder adds one map entry over its compressed bytes, and all entries share
	 * the one decoder created here per folder.
	 */
	private void buildMSZipDecodeMap(FileScannerResultNode dataNode, FolderInfo folder, DecodeMap folderMap)
			throws IOException {
		DeflateDecoder decoder = new DeflateDecoder(24);

		processFolder(dataNode.input(), folder, new FolderProcessor() {

			@Override
			public void processBlock(long blockStart, long dataStart, long blockEnd)
					throws IOException {
				// Skip the 2 byte block prefix preceding the compressed data
				folderMap.addEntry(dataStart + 2L, blockEnd, decoder);
			}
		});
	}

	/**
	 * The node is widened to each valid block's end in turn, so it finally ends at the last block
	 * the walk accepts.
	 */
	private void markFolder(FileScannerResultNode dataNode, FolderInfo folder) throws IOException {
		processFolder(dataNode.input(), folder, new FolderProcessor() {

			@Override
			public void processBlock(long blockStart, long dataStart, long blockEnd)
					throws IOException {
				dataNode.updateExtent(blockEnd);
			}
		});
	}

	/**
	 * Walks a folder's data blocks one after another from its cabinet offset, reading each block's
	 * 8-byte header to find where the next block starts, and passes each accepted block's start,
	 * data start and end to the processor. The walk stops at the first block whose header cannot
	 * be fully read or whose end fails validateOffset, so later blocks are never reported.
	 */
	private void processFolder(FileScannerInput data, FolderInfo folder, FolderProcessor processor) throws IOException {
		MSCFFormatContext context = MSCFFormatContext.get();
		long blockOffset = folder.getCoffCabStart();
		// CFDATA block header size
		ByteBuffer blockBuffer = ByteBuffer.allocate(8).order(order());
		short blocks = folder.getCCFData();
		boolean folderValid = true;

		for (int blockIndex = 0; blockIndex < blocks && folderValid; blockIndex++) {
			blockBuffer.rewind();
			// The buffer is rewound each pass so it is refilled from position 0; fewer than 8
			// bytes read ends the walk.
			folderValid = data.readAt(blockOffset, blockBuffer) == blockBuffer.capacity();
			if (folderValid) {
				long blockStart = blockOffset;
				// The 16-bit field at byte 4 of the block header gives the data length that
				// locates the next block.
				short blockCData = blockBuffer.getShort(4);

				// The mask makes the length unsigned: a block at 1000 with cbCFData 4 and a length
				// field of 0x8000, which reads as -32768, gives 1000 + 8 + 4 + 32768 = 33780.
				blockOffset = blockStart + 8L + context.cbCFData + (blockCData & 0xffffL);
				// blockOffset is both this block's end and the next block's start, and it must
				// pass the input check before the processor sees the block.
				folderValid = validateOffset(data, blockOffset);
				if (folderValid) {
					// The data start passed on is the byte right after the 8-byte block header and
					// its cbCFData reserve bytes.
					processor.processBlock(blockStart, blockStart + 8L + context.cbCFData, blockOffset);
				} else {
					LOG.warning("Data block size exceeds input size.");
				}
			} else {
				LOG.warning("Cannot read expected data block.");
			}
		}
	}

}
