package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.FileScannerResultNode;

import java.io.IOException;

/**
 * {@linkplain FormatDecoder} decoding a sequence of {@linkplain FormatStruct}s of the same kind.
 */
public class FormatStructArray extends FormatDecoder {

	private final FormatStruct element;
	private final int count;

	/**
	 * Construct {@linkplain FormatStructArray}.
	 *
	 * @param name the name of the array.
	 * @param element the struct of the array elements.
	 * @param count the number of array elements.
	 */
	public FormatStructArray(String name, FormatStruct element, int count) {
		super(name, element.order());
		this.element = element;
		this.count = count;
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode result, long start) throws IOException {
		long elementSize = this.element.size();
		FileScannerResultNode arrayNode = result.addFormat(name(), start, start + elementSize * Math.max(0, this.count));

		// An element that decodes to null does not stop the array, but an element beyond the input does.
		for (int i = 0; i < this.count && validateOffset(result.input(), start + i * elementSize, elementSize); i++) {
			this.element.decode(arrayNode, start + i * elementSize);
		}
		return arrayNode;
	}

}
