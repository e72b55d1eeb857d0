package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.transfer.TextDataBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class is used to decode raw data as a structured byte sequence.
 */
public abstract class FormatStruct extends FormatDecoder {

	private final FormatStructAttribute[] attributes;
	private int size = 0;

	/**
	 * Construct {@linkplain FormatStruct}.
	 *
	 * @param name the name of the {@linkplain Format} decoder.
	 * @param order the byte order to use while decoding.
	 * @param attributes the format structure's attributes.
	 */
	public FormatStruct(String name, ByteOrder order, FormatStructAttribute... attributes) {
		super(name, order);
		// The varargs array is kept as passed.
		this.attributes = attributes;
		for (FormatStructAttribute attribute : this.attributes) {
			// Size is the largest attribute end, so gaps between attributes count. For example,
			// attributes ending at 4 and 12 give size 12, and no attributes give 0.
			this.size = Math.max(this.size, attribute.end());
		}
	}

	/**
	 * Get this {@linkplain FormatStruct} 's magic byte sequence.
	 *
	 * @return this {@linkplain FormatStruct} 's magic byte sequence or {@code null} if none is used.
	 */
	public byte[] magic() {
		// The default is no magic; subclasses may override this.
		return null;
	}

	/**
	 * Get the size of the format structure in bytes.
	 * <p>
	 * The size of the structure is determined by the highest used offset of it's attributes.
	 * </p>
	 *
	 * @return the size of the format structure in bytes.
	 */
	public final int size() {
		return this.size;
	}

	/**
	 * Converts given source data into a text data representation.
	 *
	 * @param buffer the buffer to add the representation to.
	 * @param data the source data to convert.
	 * @return the specified {@linkplain TextDataBuffer}.
	 */
	public TextDataBuffer toTextData(TextDataBuffer buffer, ByteBuffer data) {
		assert buffer != null;
		assert data != null;

		for (FormatStructAttribute attribute : this.attributes) {
			attribute.toTextData(buffer, data);
			buffer.appendLine();
		}
		return buffer;
	}

	/**
	 * Validates if given data is acceptable for the format structure's format.
	 *
	 * @param data the data to validate.
	 * @return {@code true} if the given data is acceptable for the format structure's format.
	 */
	public boolean validate(ByteBuffer data) {
		boolean valid = false;

		// Needs at least size() bytes remaining. As a side effect the buffer's byte order is
		// switched to this struct's order, and attributes are checked in order until the first
		// failure.
		if (data != null && (0 <= data.remaining() - this.size)) {
			valid = true;
			data.order(order());
			for (int i = 0; valid && i < this.attributes.length; i++) {
				valid = this.attributes[i].validate(data);
			}
		}
		return valid;
	}

	/**
	 * Validates if given data is acceptable for the format's trailer.
	 * <p>
	 * This method shifts the position for the validation to the end of the buffer ({@linkplain #size()} bytes).
	 * </p>
	 *
	 * @param data the data to validate.
	 * @return {@code true} if the given data is acceptable for the format structure's format.
	 */
	public boolean validateTrailing(ByteBuffer data) {
		boolean valid = false;

		if (data != null && (0 <= data.remaining() - this.size)) {
			data.order(order());
			// mark and reset restore the caller's position, replacing any earlier mark, but the
			// byte order change stays. For example, 100 bytes remaining and size 16 validate from
			// position + 84.
			data.mark();
			data.position(data.position() + data.remaining() - this.size);
			valid = validate(data);
			data.reset();
		}
		return valid;
	}

	/**
	 * Allocate and validate a {@linkplain ByteBuffer} from a given input using this {@linkplain FormatStruct}.
	 *
	 * @param input the {@linkplain FileScannerInput} to read from.
	 * @param start the start position in the input from which to read.
	 * @return the validated {@linkplain ByteBuffer} or {@code null} if no valid data could be read.
	 * @throws IOException if an I/O error occur.
	 */
	public ByteBuffer readAndValidate(FileScannerInput input, long start) throws IOException {
		return readAndValidateStruct(input, start, this);
	}

	/**
	 * Decodes given validated source data.
	 *
	 * @param result the {@linkplain FileScannerResultNode} for the given input.
	 * @param start the start position of the data to decode.
	 * @param data the validated source data to use while decoding.
	 * @return the decoded result or {@code null} if no data was given.
	 * @throws IOException if an I/O error occur.
	 */
	public final FileScannerResultNode decode(FileScannerResultNode result, long start, ByteBuffer data)
			throws IOException {
		// This re-validation happens only with assertions enabled.
		assert data == null || validate(data);

		return (data != null ? decodeBuffer(result, start, data) : null);
	}

	/**
	 * Perform the decoding of a validated {@linkplain ByteBuffer}.
	 *
	 * @param result the {@linkplain FileScannerResultNode} for the given input.
	 * @param start the start position of the data to decode.
	 * @param data the data to decode.
	 * @return the result containing the decoded data.
	 * @throws IOException If an I/O error occur.
	 */
	protected abstract FileScannerResultNode decodeBuffer(FileScannerResultNode result, long start, ByteBuffer data)
			throws IOException;

	@Override
	public FileScannerResultNode decode(FileScannerResultNode result, long start) throws IOException {
		// Reads exactly size() bytes at start. A short input or failed validation yields null,
		// which safeDecode turns into an exception.
		ByteBuffer data = readAndValidate(result.input(), start);

		return (data != null ? decode(result, start, data) : null);
	}

}
