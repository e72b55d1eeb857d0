package de.lorlavio.fs.core.transfer;

import de.lorlavio.fs.core.FileScannerResultNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * {@linkplain TextDataHandler} implementation presenting a node's whole data as text, read line by line.
 */
public class InputTextDataHandler implements TextDataHandler {

	private static final int LINES_PER_READ = 100;

	private final FileScannerResultNode node;
	private final Charset charset;

	/**
	 * Construct {@linkplain InputTextDataHandler}.
	 *
	 * @param node the node whose data to present.
	 * @param charset the character set of the data.
	 */
	public InputTextDataHandler(FileScannerResultNode node, Charset charset) {
		assert node != null;
		assert charset != null;

		this.node = node;
		this.charset = charset;
	}

	@Override
	public TextDataReader reader() {
		BufferedReader lineReader = new BufferedReader(new InputStreamReader(this.node.inputStream(), this.charset));

		return new TextDataReader() {

			private String nextLine = "";

			@Override
			public boolean hasMoreLines() {
				return this.nextLine != null;
			}

			@Override
			public void readLines(TextDataBuffer buffer) throws IOException {
				try {
					for (int i = 0; i < LINES_PER_READ && (this.nextLine = lineReader.readLine()) != null; i++) {
						buffer.appendValue(this.nextLine).appendLine();
					}
				} catch (IOException e) {
					this.nextLine = null;
					throw e;
				}
			}

		};
	}

}
