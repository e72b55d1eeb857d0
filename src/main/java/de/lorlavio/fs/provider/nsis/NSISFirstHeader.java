/*
 * Decodes the installer's first header and locates the main headers that follow it, storing shared
 * state in the thread's NSISFormatContext. After the header's fields pass validation, decodeBuffer
 * reads the int right after this struct to pick one of three layouts: uncompressed,
 * block-compressed, or solid-compressed. It records the header length, the data node, the data
 * base position and a DataHandler in the context. It then hands the located headers to each struct
 * in HEADERS. An NSISFormatContext must already be bound to the calling thread, as
 * NSISFormat.decode does before decoding this struct.
 */
package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.CannotDecodeFormatException;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.transfer.DecodedTextDataHandler;
import de.lorlavio.fs.core.util.IntBytesFormatter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class NSISFirstHeader extends FormatStruct {

	public static final IntAttribute FLAGS = new IntAttribute("flags", 0, 1, false, 16);

	public static final IntAttribute SIGINFO = new IntAttribute("siginfo", 4, 1, false, 16);

	/**
	 * Three ints at bytes 8 through 19, checked as a group against NSIS.FIRST_HEADER_INTS.
	 */
	public static final IntAttribute NSINST = new IntAttribute("nsinst", 8, 3, false, 16);

	/**
	 * The header length; it is stored as headersSize and later compared with the first int after
	 * this struct.
	 */
	public static final IntAttribute LENGTH_OF_HEADER = new IntAttribute("length_of_header", 20, 1, false, 10);

	public static final IntAttribute LENGTH_OF_ALL_FOLLOWING_DATA = new IntAttribute("length_of_all_following_data", 24,
			1, false, 10);

	public static final NSISFirstHeader THIS = new NSISFirstHeader();

	/**
	 * Candidate layouts for the main header, tried in order until one decodes.
	 */
	private static final FormatStruct[] HEADERS = new FormatStruct[] { NSISHeaderA.THIS };

	private NSISFirstHeader() {
		super(NSIS.NAME_FIRST_HEADER, ByteOrder.LITTLE_ENDIAN, FLAGS, SIGINFO, NSINST, LENGTH_OF_HEADER,
				LENGTH_OF_ALL_FOLLOWING_DATA);
		// Formatters are set on the shared static attributes, so they affect every user of these
		// attributes; the constructor runs once, through THIS.
		FLAGS.setFlagFormatters(NSIS.SYM_FIRST_HEADER_FLAGS);
		LENGTH_OF_HEADER.setSecondaryFormatter(IntBytesFormatter.THIS);
		LENGTH_OF_ALL_FOLLOWING_DATA.setSecondaryFormatter(IntBytesFormatter.THIS);
	}

	@Override
	public boolean validate(ByteBuffer struct) {
		// The base validation must pass before the signature and the three ints are compared with
		// their expected constants.
		return super.validate(struct) && SIGINFO.validate(struct, NSIS.FIRST_HEADER_SIG)
				&& NSINST.validate(struct, NSIS.FIRST_HEADER_INTS);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode container, long structPosition, ByteBuffer struct)
			throws IOException {
		FileScannerResultNode thisNode = container.addFormat(name(), structPosition, structPosition + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));

		// The first byte after this 28-byte struct, where the headers or their length prefix
		// begin.
		long lastStructPosition = thisNode.end();

		// A null buffer means fewer than four bytes remain, so no layout can be chosen and
		// decoding fails.
		ByteBuffer nextInt = allocateAndReadBuffer(container.input(), lastStructPosition, Integer.BYTES, true);

		if (nextInt == null) {
			throw new CannotDecodeFormatException(container.input(), lastStructPosition);
		}

		int firstInt = nextInt.getInt();
		NSISFormatContext formatContext = NSISFormatContext.get();

		// Stored before any branch, because NSISHeaderA and NSISUtil.determineBlockSizes need it
		// to bound the header blocks.
		formatContext.headersSize = LENGTH_OF_HEADER.value(struct);

		FileScannerResultNode nextTarget = null;
		long nextPosition = -1;

		// The uncompressed case, where the int equals the header length. For example, with the
		// struct at 0, headers span 28 to 28+0x100, the header struct is read at 32 after the int,
		// and the data node starts at 288.
		if (formatContext.headersSize == firstInt) {
			if (validateOffset(container.input(), lastStructPosition, formatContext.headersSize)) {
				nextTarget = container.addFormat(NSIS.NAME_HEADERS, lastStructPosition,
						lastStructPosition + formatContext.headersSize);
				nextPosition = lastStructPosition + Integer.BYTES;

				long lastHeaderPosition = nextTarget.end() + Integer.BYTES;

				formatContext.dataNode = container.addFormat(NSIS.NAME_DATA, lastHeaderPosition, lastHeaderPosition);
				formatContext.dataBasePosition = structPosition;
				formatContext.dataHandler = new DirectDataHandler();
			}
		} else {
			// A set top bit marks block-compressed headers, and the low 31 bits give the
			// compressed size; 0x80000200 means 0x200 bytes.
			if (firstInt < 0 && validateOffset(container.input(), lastStructPosition, (firstInt & 0x7fffffff))) {
				long compressedHeadersPosition = lastStructPosition + Integer.BYTES;
				BlockDataHandler blockDataHandler = BlockDataHandler.trySetup(container.input(), compressedHeadersPosition,
						formatContext.headersSize);

				if (blockDataHandler != null) {
					int compressedHeadersSize = firstInt & 0x7fffffff;
					FileScannerResultNode compressionNode = container.addFormat(NSIS.NAME_COMPRESSED_HEADERS,
							lastStructPosition, lastStructPosition + compressedHeadersSize);

					nextTarget = compressionNode.addDecoded(NSIS.NAME_HEADERS, compressedHeadersPosition,
							blockDataHandler.headerDecoder());
					compressionNode.addDataHandler(new DecodedTextDataHandler(compressionNode,
							blockDataHandler.headerDecoder()));
					// The header struct is read from offset 0 of the decoded stream, not from a
					// file position.
					nextPosition = 0;

					// File data follows the length int and the compressed header bytes.
					long dataNodePosition = lastStructPosition + Integer.BYTES + compressedHeadersSize;

					formatContext.dataNode = container.addFormat(NSIS.NAME_DATA, dataNodePosition, dataNodePosition);
					formatContext.dataBasePosition = structPosition;
					formatContext.dataHandler = blockDataHandler;
				}
			}
			// Also reached when the top bit was set but BlockDataHandler setup failed, so the
			// solid layout is tried as the last option.
			if (nextTarget == null) {
				SolidDataHandler solidDataHandler = SolidDataHandler.trySetup(container.input(), lastStructPosition);

				if (solidDataHandler != null) {
					FileScannerResultNode compressionNode = container.addFormat(NSIS.NAME_COMPRESSED_ARCHIVE,
							lastStructPosition, lastStructPosition);
					FileScannerResultNode nextTargetParent = compressionNode.addDecoded(NSIS.NAME_ARCHIVE,
							solidDataHandler.archiveDecoder());

					compressionNode.addDataHandler(new DecodedTextDataHandler(compressionNode,
							solidDataHandler.archiveDecoder()));
					// In the decoded archive, the headers occupy bytes 0 to headersSize; the
					// struct is read at 4, past the leading length int, and the data begins at
					// headersSize+4. The base is 0 because positions are relative to the decoded
					// stream.
					nextTarget = nextTargetParent.addFormat(NSIS.NAME_HEADERS, 0L, formatContext.headersSize);
					nextPosition = 4;

					long lastHeaderPosition = formatContext.headersSize + 4;

					formatContext.dataNode = nextTargetParent.addFormat(NSIS.NAME_DATA, lastHeaderPosition,
							lastHeaderPosition);
					formatContext.dataBasePosition = 0L;
					formatContext.dataHandler = solidDataHandler;
				}
			}
		}
		// If no layout matched, only the first-header node is returned, with no headers beneath
		// it.
		if (nextTarget != null) {
			// Try each header layout until one decodes
			for (FormatStruct header : HEADERS) {
				if (header.decode(nextTarget, nextPosition) != null) {
					break;
				}
			}
		}
		return thisNode;
	}

}
