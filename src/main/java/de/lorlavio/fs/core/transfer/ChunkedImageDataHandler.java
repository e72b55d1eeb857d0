package de.lorlavio.fs.core.transfer;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.FileScannerResultNode;

import java.io.InputStream;
import java.util.LinkedList;

/**
 * Class to handle image data consisting of several data parts which are part of the {@linkplain FileScannerResult} or
 * data in memory only.
 */
public class ChunkedImageDataHandler implements ImageDataHandler {

	/**
	 * Chunks are streamed in the order they were appended.
	 */
	private final LinkedList<ImageDataHandler> chunks = new LinkedList<>();

	/**
	 * Construct an empty {@linkplain ChunkedImageDataHandler} instance.
	 */
	public ChunkedImageDataHandler() {
		// Just for better documentation
	}

	/**
	 * Construct a {@linkplain ChunkedImageDataHandler} instance used as a copy of the given instance.
	 *
	 * @param other the instance to copy.
	 */
	public ChunkedImageDataHandler(ChunkedImageDataHandler other) {
		assert (other != null);

		// The copy shares the chunk handlers but not the list, so later appends to either instance
		// do not affect the other.
		this.chunks.addAll(other.chunks);
	}

	/**
	 * Append an image data part.
	 * <p>
	 * The appended data part is not copied. Therefore any change done later on the appended part may have an effect on
	 * the stream represented by this instance.
	 *
	 * @param imageDataPart the data part to append.
	 */
	public void append(ImageDataHandler imageDataPart) {
		this.chunks.add(imageDataPart);
	}

	/**
	 * Append an image data part from an input.
	 *
	 * @param input the input to append.
	 * @param start the part's start position.
	 * @param end the part's end position.
	 */
	public void appendInput(FileScannerInput input, long start, long end) {
		// ChunkedInputData asserts that end lies within the input's size.
		append(new ChunkedInputData(input, start, end));
	}

	/**
	 * Append an image data part from a {@linkplain FileScannerResult}'s node.
	 *
	 * @param node the result node to append.
	 */
	public void appendNode(FileScannerResultNode node) {
		appendInput(node.input(), node.start(), node.end());
	}

	/**
	 * Append an image data part from a memory buffer.
	 * <p>
	 * The appended data is copied. Changes done later on the array have no effect on the stream represented by this
	 * instance.
	 *
	 * @param data the data array to append.
	 */
	public void appendBytes(byte[] data) {
		append(new ChunkedByteData(data));
	}

	@Override
	public InputStream inputStream() {
		// A snapshot is taken here, so chunks appended after this call are not seen by the
		// returned stream.
		return new ChunkedInputStream(this.chunks.toArray(new ImageDataHandler[this.chunks.size()]));
	}

}
