/*
 * Describes the resource directory header as a little-endian struct of six fields at offsets 0
 * through 14. PEResourceDirectory reads it at each directory offset and sums the two entry counts
 * to know how many entry structs follow. decodeBuffer adds a node covering the struct, with a
 * handler that shows its fields.
 */
package de.lorlavio.fs.provider.peimage;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.provider.util.UnixDateTimeFormatter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Framework defined PE resource directory header structure.
 */
class PEResourceDirectoryHeader extends FormatStruct {

	public static final IntAttribute CHARACTERISTICS = new IntAttribute("Characteristics", 0, 1, false, 16);
	public static final IntAttribute TIME_DATE_STAMP = new IntAttribute("Time/Date Stamp", 4, 1, false, 16);
	public static final ShortAttribute MAJOR_VERSION = new ShortAttribute("Major Version", 8, 1, false, 16);
	public static final ShortAttribute MINOR_VERSION = new ShortAttribute("Minor Version", 10, 1, false, 16);
	/**
	 * The directory walk adds this to NUMBER_OF_ID_ENTRIES and decides per entry by its high bit,
	 * so it does not treat the two groups differently.
	 */
	public static final ShortAttribute NUMBER_OF_NAME_ENTRIES = new ShortAttribute("Number of Name Entries", 12, 1,
			false, 10);
	public static final ShortAttribute NUMBER_OF_ID_ENTRIES = new ShortAttribute("Number of ID Entries", 14, 1, false,
			10);
	public static final PEResourceDirectoryHeader THIS;

	static {
		// Static fields initialise in source order, so the attributes already exist here. The time
		// stamp gets UnixDateTimeFormatter as a secondary view before the singleton that lists the
		// attributes is built.
		TIME_DATE_STAMP.setSecondaryFormatter(UnixDateTimeFormatter.THIS);
		THIS = new PEResourceDirectoryHeader();
	}

	/**
	 * Constructor.
	 */
	private PEResourceDirectoryHeader() {
		super("Resource Directory Header", ByteOrder.LITTLE_ENDIAN, CHARACTERISTICS, TIME_DATE_STAMP, MAJOR_VERSION,
				MINOR_VERSION, NUMBER_OF_NAME_ENTRIES, NUMBER_OF_ID_ENTRIES);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long start, ByteBuffer buffer)
			throws IOException {
		FileScannerResultNode thisNode = parent.addFormat(name(), start, start + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));
		return thisNode;
	}
}
