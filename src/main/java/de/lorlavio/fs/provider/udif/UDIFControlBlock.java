/*
 * Describes the fixed big-endian trailer layout as ordered attributes and decodes it into result
 * nodes. validate accepts a buffer only if the base checks pass and the signature matches.
 * decodeBuffer adds a node for the block itself, then locates the XML property list through the
 * plist offset and length fields. It parses that list with PropertyListHandler and, for every blkx
 * entry whose data yields a DecodeMap, registers a new named input on the parent. Parse failures
 * are attached to the plist node instead of propagating.
 */
package de.lorlavio.fs.provider.udif;

import de.lorlavio.fs.core.DecodeMap;
import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.LongAttribute;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.fs.core.transfer.InputTextDataHandler;
import de.lorlavio.fs.core.util.CharData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * UDIF trailer control block.
 */
class UDIFControlBlock extends FormatStruct {

	/**
	 * Control block "Signature" field.
	 */
	public static final IntAttribute SIGNATURE = new IntAttribute("Signature", 0, 1, false, 16);

	/**
	 * Control block "Version" field.
	 */
	public static final IntAttribute VERSION = new IntAttribute("Version", 4, 1, false, 16);

	/**
	 * Control block "Header Size" field.
	 */
	public static final IntAttribute HEADER_SIZE = new IntAttribute("Header Size", 8, 1, false, 16);

	/**
	 * Control block "Flags" field.
	 */
	public static final IntAttribute FLAGS = new IntAttribute("Flags", 12, 1, false, 16);

	/**
	 * Control block "Running Data Fork Offset" field.
	 */
	public static final LongAttribute RUNNING_DATA_FORK_OFFSET = new LongAttribute("Running Data Fork Offset", 16, 1,
			false, 16);

	/**
	 * Control block "DATA Fork Offset" field.
	 */
	public static final LongAttribute DATA_FORK_OFFSET = new LongAttribute("Data Fork Offset", 24, 1, false, 16);

	/**
	 * Control block "DATA Fork Length" field.
	 */
	public static final LongAttribute DATA_FORK_LENGTH = new LongAttribute("Data Fork Length", 32, 1, false, 16);

	/**
	 * Control block "RSRC Fork Offset" field.
	 */
	public static final LongAttribute RSRC_FORK_OFFSET = new LongAttribute("Resource Fork Offset", 40, 1, false, 16);

	/**
	 * Control block "RSRC Fork Length" field.
	 */
	public static final LongAttribute RSRC_FORK_LENGTH = new LongAttribute("Resource Fork Length", 48, 1, false, 16);

	/**
	 * Control block "Segment Number" field.
	 */
	public static final IntAttribute SEGMENT_NUMBER = new IntAttribute("Segment Number", 56, 1, false, 16);

	/**
	 * Control block "Segment Count" field.
	 */
	public static final IntAttribute SEGMENT_COUNT = new IntAttribute("Segment Count", 60, 1, false, 16);

	/**
	 * Control block "Segment ID" field.
	 */
	public static final IntAttribute SEGMENT_ID = new IntAttribute("Segment ID", 64, 4, false, 16);

	/**
	 * Control block "Data Fork Checksum" field.
	 */
	public static final IntAttribute DATA_FORK_CHECKSUM = new IntAttribute("Data Fork Checksum", 80, 34, false, 16);

	/**
	 * Control block "PList Offset" field.
	 */
	public static final LongAttribute PLIST_OFFSET = new LongAttribute("plist Offset", 216, 1, false, 16);

	/**
	 * Control block "PList Length" field.
	 */
	public static final LongAttribute PLIST_LENGTH = new LongAttribute("plist Length", 224, 1, false, 16);

	/**
	 * Control block "Reserved" field 1.
	 */
	public static final ByteAttribute RESERVED1 = new ByteAttribute("Reserved", 232, 120, false, 16);

	/**
	 * Control block "Master Checksum" field.
	 */
	public static final IntAttribute MASTER_CHECKSUM = new IntAttribute("Master Checksum", 352, 34, false, 16);

	/**
	 * Control block "Image Variant" field.
	 */
	public static final IntAttribute IMAGE_VARIANT = new IntAttribute("Image Variant", 488, 1, false, 16);

	/**
	 * Control block "Sector Count" field.
	 */
	public static final LongAttribute SECTOR_COUNT = new LongAttribute("Sector Count", 492, 1, false, 16);

	/**
	 * Control block "Reserved" field 2.
	 */
	public static final IntAttribute RESERVED2 = new IntAttribute("Reserved", 500, 3, false, 16);

	/**
	 * UDIFControlBlock singleton.
	 */
	public static final UDIFControlBlock THIS = new UDIFControlBlock();

	/**
	 * Private so THIS stays the only instance; the attributes are passed in layout order with
	 * big-endian byte order.
	 */
	private UDIFControlBlock() {
		super(UDIF.NAME_CONTROL_BLOCK, ByteOrder.BIG_ENDIAN, SIGNATURE, VERSION, HEADER_SIZE, FLAGS,
				RUNNING_DATA_FORK_OFFSET, DATA_FORK_OFFSET, DATA_FORK_LENGTH, RSRC_FORK_OFFSET, RSRC_FORK_LENGTH,
				SEGMENT_NUMBER, SEGMENT_COUNT, SEGMENT_ID, DATA_FORK_CHECKSUM, PLIST_OFFSET, PLIST_LENGTH, RESERVED1,
				MASTER_CHECKSUM, IMAGE_VARIANT, SECTOR_COUNT, RESERVED2);
	}

	@Override
	public boolean validate(ByteBuffer data) {
		// The signature is checked only after the base validation passes, and it must equal
		// UDIF.SIGNATURE_CONTROL_BLOCK.
		return super.validate(data) && SIGNATURE.validate(data, UDIF.SIGNATURE_CONTROL_BLOCK);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long start, ByteBuffer data)
			throws IOException {
		// The control block node spans exactly the struct's size from start and is what
		// decodeBuffer returns.
		FileScannerResultNode controlBlockNode = parent.addFormat(name(), start, start + size());

		controlBlockNode.addDataHandler(new FormatStructTransferHandler(controlBlockNode, this));

		// The plist offset and length are used as positions in the parent input, not relative to
		// the control block.
		long xmlOffset = UDIFControlBlock.PLIST_OFFSET.value(data);
		long xmlLength = UDIFControlBlock.PLIST_LENGTH.value(data);

		// A zero or negative length means no plist; otherwise the range must pass validateOffset
		// before any node is added.
		if (xmlLength > 0L && validateOffset(parent.input(), xmlOffset, xmlLength)) {
			FileScannerResultNode xmlNode = parent.addFormat(UDIF.NAME_PLIST, xmlOffset, xmlOffset + xmlLength);

			// The UTF-8 text handler lets the plist be viewed as text.
			xmlNode.addDataHandler(new InputTextDataHandler(xmlNode, CharData.UTF8_CHARSET));
			// Any failure while parsing or decoding is attached to the plist node rather than
			// thrown, so the control block node is still returned; inputs added before the failure
			// stay.
			try {
				PropertyListHandler blockHandler = decodePList(xmlNode);

				for (PropertyListBlk block : blockHandler.getBlkx()) {
					// Entries without data, or whose data gives no map, are skipped.
					DecodeMap blockMap = PropertyListHandler.decodeBlockData(block.data);

					if (blockMap != null) {
						// Each decodable entry becomes a further input of the parent, named after
						// its Name string.
						parent.addInput(block.name, blockMap);
					}
				}
			} catch (Exception e) {
				xmlNode.addDataHandler(new ExceptionTransferHandler(xmlNode, e));
			}
		}
		return controlBlockNode;
	}

	/**
	 * A new SAX parser reads the plist node's stream, and PropertyListHandler, passed as the
	 * handler, also serves DTD lookups through resolveEntity. The stream is closed even when
	 * parsing throws, and the handler is returned holding the gathered blkx entries.
	 */
	private static PropertyListHandler decodePList(FileScannerResultNode node) throws Exception {
		PropertyListHandler blockHandler = new PropertyListHandler();
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		SAXParser parser = parserFactory.newSAXParser();
		InputStream input = node.inputStream();

		try {
			parser.parse(input, blockHandler);
		} finally {
			input.close();
		}
		return blockHandler;
	}

}
