/*
 * Matches a 512-byte record of zeros, which TARFormat decodes repeatedly after the last header,
 * and adds it as a node with a field view.
 */
package de.lorlavio.fs.provider.tar;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * {@code TARFormat} terminator structure.
 */
class TARTerminator extends FormatStruct {

	public static final ByteAttribute ZEROS = new ByteAttribute("ZEROS", 0, 512, false, 16);

	public static final TARTerminator THIS = new TARTerminator();

	private TARTerminator() {
		super(TAR.NAME_TERMINATOR, ByteOrder.LITTLE_ENDIAN, ZEROS);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		boolean validate = super.validate(buffer);

		// Any nonzero byte rejects the record; the loop runs for size() bytes and reads each as
		// one ZEROS entry.
		for (int i = 0; validate && i < size(); i++) {
			validate = (ZEROS.value(buffer, i) == 0);
		}
		return validate;
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long offset, ByteBuffer buffer)
			throws IOException {
		FileScannerResultNode result = parent.addFormat(name(), offset, offset + size());

		result.addDataHandler(new FormatStructTransferHandler(result, this));
		return result;
	}

}
