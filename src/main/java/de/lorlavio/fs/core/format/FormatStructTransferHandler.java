package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.transfer.StaticTextDataReader;
import de.lorlavio.fs.core.transfer.TextDataHandler;
import de.lorlavio.fs.core.transfer.TextDataReader;
import de.lorlavio.fs.provider.util.ExceptionHandler;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * {@linkplain TextDataHandler} implementation presenting a node's data as the text of a {@linkplain FormatStruct}.
 */
public class FormatStructTransferHandler implements TextDataHandler {

	private final FileScannerResultNode node;
	private final FormatStruct struct;

	/**
	 * Construct {@linkplain FormatStructTransferHandler}.
	 *
	 * @param node the node whose data to present.
	 * @param struct the struct to present the data with.
	 */
	public FormatStructTransferHandler(FileScannerResultNode node, FormatStruct struct) {
		assert node != null;
		assert struct != null;

		this.node = node;
		this.struct = struct;
	}

	@Override
	public TextDataReader reader() {
		StaticTextDataReader reader = new StaticTextDataReader();

		try {
			ByteBuffer data = FormatDecoder.allocateAndReadBuffer(this.node.input(), this.node.start(),
					this.struct.size(), this.struct.order(), true);

			if (data == null) {
				throw new CannotDecodeFormatException(this.node.input(), this.node.start());
			}
			this.struct.toTextData(reader, data);
		} catch (IOException e) {
			ExceptionHandler.printException(reader, e);
		}
		return reader;
	}

}
