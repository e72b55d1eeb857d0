/*
 * Describes one resource directory entry as a little-endian struct, with a name-or-ID word at
 * offset 0 and an entry word at offset 4. PEResourceDirectory reads it through THIS while walking
 * the tree, and decodeBuffer adds a node spanning the struct with a field view.
 */
package de.lorlavio.fs.provider.peimage;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Framework defined PE resource directory entry structure.
 */
class PEResourceDirectoryEntry extends FormatStruct {

	/**
	 * The high bit chooses between a name string offset and an integer ID in the low 16 bits.
	 */
	public static final IntAttribute NAME_RVA = new IntAttribute("Name RVA/Integer ID", 0, 1, false, 16);
	public static final IntAttribute ENTRY_RVA = new IntAttribute("Entry RVA", 4, 1, false, 16);
	public static final PEResourceDirectoryEntry THIS = new PEResourceDirectoryEntry();

	/**
	 * Constructor.
	 */
	private PEResourceDirectoryEntry() {
		super("Resource Directory Entry", ByteOrder.LITTLE_ENDIAN, NAME_RVA, ENTRY_RVA);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long start, ByteBuffer buffer)
			throws IOException {
		FileScannerResultNode thisNode = parent.addFormat(name(), start, start + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));
		return thisNode;
	}
}
