package de.lorlavio.fs.core.transfer;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.util.LongBytesFormatter;
import de.lorlavio.fs.core.util.LongData;
import de.lorlavio.nio.compression.Decoder;

import java.util.Properties;

/**
 * {@linkplain TextDataHandler} implementation presenting the properties of the {@linkplain Decoder} that decoded a
 * node's data. The properties are taken when the handler is constructed.
 */
public class DecodedTextDataHandler implements TextDataHandler {

	private final String[] keys;
	private final Properties properties = new Properties();
	private final long totalIn;
	private final long totalOut;

	/**
	 * Construct {@linkplain DecodedTextDataHandler}.
	 *
	 * @param node the node whose data has been decoded.
	 * @param decoder the {@linkplain Decoder} that decoded the data.
	 */
	public DecodedTextDataHandler(FileScannerResultNode node, Decoder decoder) {
		assert node != null;
		assert decoder != null;

		this.keys = decoder.queryPropertyKeys();
		decoder.queryProperties(this.properties);
		this.totalIn = decoder.totalIn();
		this.totalOut = decoder.totalOut();
	}

	@Override
	public TextDataReader reader() {
		StaticTextDataReader reader = new StaticTextDataReader();

		for (String key : this.keys) {
			reader.appendSymbol(key);
			reader.appendOperator(" = ");
			reader.appendValue(this.properties.getProperty(key, ""));
			reader.appendLine();
		}
		printSize(reader, "Encoded size", this.totalIn);
		printSize(reader, "Decoded size", this.totalOut);
		return reader;
	}

	private static void printSize(StaticTextDataReader reader, String name, long size) {
		StringBuilder comment = new StringBuilder(" // ");

		LongBytesFormatter.THIS.formatLong(comment, size, false, 10);
		reader.appendSymbol(name);
		reader.appendOperator(" = ");
		reader.appendValue(LongData.print(size, false, 10));
		reader.appendComment(comment.toString());
		reader.appendLine();
	}

}
