package de.lorlavio.fs.core;

import de.lorlavio.fs.core.transfer.DataHandler;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.fs.core.transfer.ExportHandler;
import de.lorlavio.nio.compression.Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of the result tree built by a {@linkplain FileScanner}.
 * <p>
 * A node's end grows with the children added on its own input, up through its ancestors on the same input.
 * </p>
 */
public class FileScannerResultNode implements FileScannerResult {

	private static final String DEFAULT_INPUT_NAME = "<unnamed>";

	private final FileScannerResultNode parent;
	private final FileScannerResultType type;
	private final String name;
	private final FileScannerInput input;
	private final long start;
	private volatile long end;
	private final List<FileScannerResultNode> children = new CopyOnWriteArrayList<>();
	private final List<DataHandler> dataHandlers = new CopyOnWriteArrayList<>();

	/**
	 * Construct {@linkplain FileScannerResultNode}.
	 *
	 * @param parent the parent node or {@code null} for the root node.
	 * @param type the node's type.
	 * @param name the node's name.
	 * @param input the input the node's data is located in.
	 * @param start the start position of the node's data.
	 * @param end the end position (exclusive) of the node's data.
	 */
	FileScannerResultNode(FileScannerResultNode parent, FileScannerResultType type, String name,
			FileScannerInput input, long start, long end) {
		this.parent = parent;
		this.type = type;
		this.name = name;
		this.input = input;
		this.start = start;
		this.end = Math.max(start, Math.min(end, input.size()));
	}

	@Override
	public FileScannerResultType type() {
		return this.type;
	}

	@Override
	public String name() {
		return this.name;
	}

	@Override
	public FileScannerInput input() {
		return this.input;
	}

	@Override
	public long start() {
		return this.start;
	}

	@Override
	public long end() {
		return this.end;
	}

	@Override
	public FileScannerResultNode parent() {
		return this.parent;
	}

	@Override
	public FileScannerResultNode[] children() {
		return this.children.toArray(new FileScannerResultNode[0]);
	}

	@Override
	public DataHandler[] queryDataHandlers() {
		return this.dataHandlers.toArray(new DataHandler[0]);
	}

	@Override
	public ExportHandler[] queryExportHandlers() {
		return new ExportHandler[] { new RawExportHandler(this) };
	}

	/**
	 * Get a stream reading this node's data.
	 *
	 * @return the stream.
	 */
	public InputStream inputStream() {
		return this.input.inputStream(this.start, this.end);
	}

	/**
	 * Add a {@linkplain DataHandler} providing this node's data.
	 *
	 * @param dataHandler the {@linkplain DataHandler} to add.
	 */
	public void addDataHandler(DataHandler dataHandler) {
		assert dataHandler != null;

		this.dataHandlers.add(dataHandler);
	}

	/**
	 * Extend this node's end (and the end of its ancestors on the same input).
	 *
	 * @param newEnd the new end position.
	 */
	public void updateExtent(long newEnd) {
		long clampedEnd = Math.min(newEnd, this.input.size());

		for (FileScannerResultNode node = this; node != null && node.input == this.input
				&& node.end < clampedEnd; node = node.parent) {
			node.end = clampedEnd;
		}
	}

	/**
	 * Add a format node.
	 *
	 * @param formatName the name of the format node.
	 * @param formatStart the start position of the format data within this node's input.
	 * @param formatEnd the end position (exclusive) of the format data within this node's input.
	 * @return the added node.
	 */
	public FileScannerResultNode addFormat(String formatName, long formatStart, long formatEnd) {
		return addChild(new FileScannerResultNode(this, FileScannerResultType.FORMAT, formatName, this.input,
				formatStart, formatEnd));
	}

	/**
	 * Add this node's data as a new input.
	 *
	 * @param inputName the name of the new input.
	 * @return the added input node.
	 */
	public FileScannerResultNode addInput(String inputName) {
		return addInput(inputName, this.start, this.end);
	}

	/**
	 * Add a range of this node's input as a new input. This node is extended over the range.
	 *
	 * @param inputName the name of the new input.
	 * @param inputStart the start position of the range.
	 * @param inputEnd the end position (exclusive) of the range.
	 * @return the added input node.
	 */
	public FileScannerResultNode addInput(String inputName, long inputStart, long inputEnd) {
		updateExtent(inputEnd);
		return addInputNode(new RangeFileScannerInput(this.input, inputName(inputName), inputStart, inputEnd));
	}

	/**
	 * Add the data decoded from this node's start as a new input. This node is extended over the encoded data.
	 *
	 * @param inputName the name of the new input.
	 * @param decoder the {@linkplain Decoder} to use.
	 * @return the added input node.
	 * @throws IOException if the decoded data cannot be stored.
	 */
	public FileScannerResultNode addInput(String inputName, Decoder decoder) throws IOException {
		return addInput(inputName, decoder, this.start);
	}

	/**
	 * Add the data decoded from a position of this node's input as a new input. This node is extended over the
	 * encoded data.
	 *
	 * @param inputName the name of the new input.
	 * @param decoder the {@linkplain Decoder} to use.
	 * @param decodeStart the position to decode from.
	 * @return the added input node.
	 * @throws IOException if the decoded data cannot be stored.
	 */
	public FileScannerResultNode addInput(String inputName, Decoder decoder, long decodeStart) throws IOException {
		return addInputNode(decode(inputName(inputName), decoder, decodeStart));
	}

	/**
	 * Add the data described by a {@linkplain DecodeMap} as a new input. This node is extended over the mapped data.
	 *
	 * @param inputName the name of the new input.
	 * @param map the {@linkplain DecodeMap} describing the data.
	 * @return the added input node.
	 * @throws IOException if the decoded data cannot be stored.
	 */
	public FileScannerResultNode addInput(String inputName, DecodeMap map) throws IOException {
		DecodedFileScannerInput decoded = new DecodedFileScannerInput(this.input.scanner(), inputName(inputName));

		map.decode(this.input, decoded);
		updateExtent(map.extentEnd());
		return addInputNode(decoded);
	}

	/**
	 * Add the data decoded from a position of this node's input as a decoded node, which is not scanned. This node is
	 * extended over the encoded data.
	 *
	 * @param decodedName the name of the decoded node.
	 * @param decodeStart the position to decode from.
	 * @param decoder the {@linkplain Decoder} to use.
	 * @return the added decoded node (its positions are relative to the decoded data).
	 * @throws IOException if the decoded data cannot be stored.
	 */
	public FileScannerResultNode addDecoded(String decodedName, long decodeStart, Decoder decoder)
			throws IOException {
		DecodedFileScannerInput decoded = decode(decodedName, decoder, decodeStart);

		return addChild(new FileScannerResultNode(this, FileScannerResultType.DECODED, decodedName, decoded, 0,
				decoded.size()));
	}

	/**
	 * Add the data decoded from this node's start as a decoded node, which is not scanned. This node is extended over
	 * the encoded data.
	 *
	 * @param decodedName the name of the decoded node.
	 * @param decoder the {@linkplain Decoder} to use.
	 * @return the added decoded node (its positions are relative to the decoded data).
	 * @throws IOException if the decoded data cannot be stored.
	 */
	public FileScannerResultNode addDecoded(String decodedName, Decoder decoder) throws IOException {
		return addDecoded(decodedName, this.start, decoder);
	}

	/**
	 * Drop a node that has no children.
	 *
	 * @param node the node to check (may be {@code null}).
	 * @return the node or {@code null} if it has been dropped.
	 */
	public static FileScannerResultNode purgeDecodedNode(FileScannerResultNode node) {
		FileScannerResultNode purged = node;

		if (node != null && node.children.isEmpty()) {
			node.detach();
			purged = null;
		}
		return purged;
	}

	/**
	 * Remove this node from its parent.
	 */
	void detach() {
		if (this.parent != null) {
			this.parent.children.remove(this);
		}
	}

	private DecodedFileScannerInput decode(String decodedName, Decoder decoder, long decodeStart) throws IOException {
		DecodedFileScannerInput decoded = new DecodedFileScannerInput(this.input.scanner(), decodedName);

		decoded.decode(decoder, this.input.readableByteChannel(decodeStart));
		updateExtent(decodeStart + decoder.totalIn());
		return decoded;
	}

	private FileScannerResultNode addInputNode(FileScannerInput newInput) {
		return addChild(new FileScannerResultNode(this, FileScannerResultType.INPUT, newInput.name(), newInput, 0,
				newInput.size()));
	}

	private FileScannerResultNode addChild(FileScannerResultNode child) {
		this.children.add(child);
		if (child.input == this.input) {
			updateExtent(child.end);
		} else if (child.input.lastIOError() != null) {
			// Shows why decoded data ends early.
			child.addDataHandler(new ExceptionTransferHandler(child, child.input.lastIOError()));
		}
		return child;
	}

	private static String inputName(String name) {
		return (name != null ? name : DEFAULT_INPUT_NAME);
	}

	@Override
	public String toString() {
		return this.type + ":" + this.name;
	}

}
