package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.nio.compression.Decoder;
import de.lorlavio.util.Debug;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base class for factories to decode data to structured data.
 */
public abstract class FormatDecoder {

	private final String name;
	private final ByteOrder order;

	/**
	 * Construct {@linkplain FormatDecoder}.
	 *
	 * @param name the name of the {@linkplain Format} decoder.
	 * @param order the byte order to use by default while decoding.
	 */
	public FormatDecoder(String name, ByteOrder order) {
		assert order != null;

		// A null name falls back to the class name, so error messages always have one.
		this.name = (name != null ? name : getClass().getName());
		this.order = order;
	}

	/**
	 * Get the name of this {@linkplain FormatDecoder}. The name is typically only meaningful in the context if an error
	 * message.
	 *
	 * @return the name of this {@linkplain FormatDecoder}.
	 */
	public final String name() {
		return this.name;
	}

	/**
	 * Get the byte order to use by default while decoding.
	 *
	 * @return the byte order to use by default while decoding.
	 */
	public final ByteOrder order() {
		return this.order;
	}

	/**
	 * Tries to detect data of its format in the data provided by the given {@linkplain FileScannerInput}.
	 * <p>
	 * The {@linkplain FormatDecoder} may use the following {@linkplain FileScannerInput} interface methods:
	 * </p>
	 * <ul>
	 * <li>{@linkplain FileScannerInput#readAt(long, ByteBuffer)}</li>
	 * <li>{@linkplain FileScannerInput#size()}</li>
	 * </ul>
	 *
	 * @param result the result node to attach decoded data to.
	 * @param start the input offset at which to start detection.
	 * @return the attached result or {@code null} if detection failed.
	 * @throws IOException if an error occurs during the detection.
	 */
	public abstract FileScannerResultNode decode(FileScannerResultNode result, long start) throws IOException;

	/**
	 * Safely decodes data of its format in the data provided by the given {@linkplain FileScannerInput}.
	 * <p>
	 * This method calls {@linkplain #decode(FileScannerResultNode, long)} and throws a
	 * {@linkplain CannotDecodeFormatException} if the data could not be decoded.
	 * </p>
	 *
	 * @param result the result node to attach decoded data to.
	 * @param start the input offset at which to start decoding.
	 * @return the attached result.
	 * @throws IOException if an error occurs during the detection or if the provided data could not be decoded.
	 */
	public FileScannerResultNode safeDecode(FileScannerResultNode result, long start) throws IOException {
		FileScannerResultNode decodedNode = decode(result, start);

		if (decodedNode == null) {
			// A null result from decode() is turned into an exception naming the input and the
			// start offset.
			throw new CannotDecodeFormatException(result.input(), start);
		}
		return decodedNode;
	}

	/**
	 * Allocate a {@linkplain ByteBuffer} and initialized it with data from the given input.
	 * <p>
	 * The buffer's position will be at the buffer's beginning.
	 * </p>
	 * <p>
	 * The {@linkplain ByteBuffer} will be of the given {@code size} using the {@linkplain #order()}. The buffer's
	 * position will be the buffer's beginning.
	 * </p>
	 *
	 * @param input the {@linkplain FileScannerInput} to initialize the buffer from.
	 * @param start the start position in the input from which to read.
	 * @param size the size of the buffer to create.
	 * @param exact if the buffer has to be filled exactly.
	 * @return the {@linkplain ByteBuffer} which has been initialized with data from the given input or {@code null} if
	 * {@code exact} is requested and the input does not provide enough data.
	 * @throws IOException if an I/O error occur.
	 */
	protected ByteBuffer allocateAndReadBuffer(FileScannerInput input, long start, int size, boolean exact)
			throws IOException {
		return allocateAndReadBuffer(input, start, size, this.order, exact);
	}

	/**
	 * Allocate a {@linkplain ByteBuffer} and initialized it with data from the given input.
	 * <p>
	 * The buffer's position will be at the buffer's beginning.
	 * </p>
	 * <p>
	 * The {@linkplain ByteBuffer} will be of the given {@code size} using the given {@code order}. The buffer's
	 * position will be the buffer's beginning.
	 * </p>
	 *
	 * @param input the {@linkplain FileScannerInput} to initialize the buffer from.
	 * @param start the start position in the input from which to read.
	 * @param size the size of the buffer to create.
	 * @param order the byte order to set to the created buffer.
	 * @param exact if the buffer has to be filled exactly.
	 * @return the {@linkplain ByteBuffer} which has been initialized with data from the given input or {@code null} if
	 * {@code exact} is requested and the input does not provide enough data.
	 * @throws IOException if an I/O error occur.
	 */
	public static ByteBuffer allocateAndReadBuffer(FileScannerInput input, long start, int size, ByteOrder order,
			boolean exact) throws IOException {
		assert input != null;
		assert 0 <= start;

		ByteBuffer buffer = ByteBuffer.allocate(size).order(order);

		// This is a single readAt call, and the input may fill fewer bytes than size; exact then
		// rejects the buffer.
		input.readAt(start, buffer);
		if (exact && buffer.hasRemaining()) {
			buffer = null;
		} else {
			// Flipping makes the bytes read the readable content. For example, size 64 with 40
			// bytes read gives position 0 and limit 40.
			buffer.flip();
		}
		return buffer;
	}

	/**
	 * Rewind and read a new version of a {@linkplain ByteBuffer} with new data from the given input.
	 * <p>
	 * The buffer's position will be at the buffer's beginning.
	 * </p>
	 *
	 * @param buffer the {@linkplain ByteBuffer} to initialize.
	 * @param input the {@linkplain FileScannerInput} to initialize the buffer from.
	 * @param start the start position in the input from which to read.
	 * @param exact if the buffer has to be filled exactly.
	 * @return the {@linkplain ByteBuffer} which has be been re-initialized with data from the given input or
	 * {@code null} if {@code exact} is requested and the input does not provide enough data.
	 * @throws IOException if an I/O error occur.
	 */
	public static ByteBuffer rewindAndReadBuffer(ByteBuffer buffer, FileScannerInput input, long start, boolean exact)
			throws IOException {
		assert buffer != null;
		assert input != null;
		assert 0 <= start;

		// rewind resets only the position, so the read fills up to the buffer's current limit, not
		// necessarily its capacity.
		buffer.rewind();
		input.readAt(start, buffer);

		ByteBuffer result = null;

		// When exact fails, null is returned and the buffer is left as the read left it, not
		// flipped.
		if (!exact || !buffer.hasRemaining()) {
			buffer.flip();
			result = buffer;
		}
		return result;
	}

	/**
	 * Allocate and validate a {@linkplain ByteBuffer} from the given input using a specific {@linkplain FormatStruct}.
	 *
	 * @param input the {@linkplain FileScannerInput} to read from.
	 * @param start the start position in the input from which to read.
	 * @param struct the {@linkplain FormatStruct} to use while validating the source data.
	 * @return the validated {@linkplain ByteBuffer} or {@code null} if no valid data could be read using the given
	 * {@linkplain FormatStruct}.
	 * @throws IOException if an I/O error occur.
	 */
	public static ByteBuffer readAndValidateStruct(FileScannerInput input, long start, FormatStruct struct)
			throws IOException {
		assert struct != null;

		// The struct's own byte order is used, and exact reading means a short input yields null
		// before validation.
		ByteBuffer buffer = allocateAndReadBuffer(input, start, struct.size(), struct.order(), true);

		if (buffer == null || !struct.validate(buffer)) {
			buffer = null;
		}
		return buffer;
	}

	/**
	 * Validate a given input offset so that no reading will run beyond the input read end offset.
	 *
	 * @param input the {@linkplain FileScannerInput} to use.
	 * @param offset the current input offset.
	 * @param count the maximum number of bytes to read starting at the given input offset.
	 * @return {@code true} if the given offset is valid.
	 */
	public static boolean validateOffset(FileScannerInput input, long offset, long count) {
		// Negative counts are rejected, and the end of the read may equal size(). For example,
		// size 100 with offset 90 accepts count 10 but not 11.
		return 0 <= count && offset + count <= input.size();
	}

	/**
	 * Validate a given input position, such as the end of a read, so that it does not lie beyond the input's end.
	 *
	 * @param input the {@linkplain FileScannerInput} to use.
	 * @param offset the current input offset.
	 * @return {@code true} if the given input offset is at most the input's size.
	 */
	public static boolean validateOffset(FileScannerInput input, long offset) {
		// With count 0 this accepts every offset up to and including size().
		return validateOffset(input, offset, 0L);
	}

	/**
	 * Test whether the input data can be decoded by the given {@linkplain Decoder}.
	 *
	 * @param input the {@linkplain FileScannerInput} containing the data to be decoded.
	 * @param start the start position in the input from which to read.
	 * @param decoder the {@linkplain Decoder} to test the input against.
	 * @return {@code true} if the given input can be decoded without error.
	 */
	public static boolean tryDecode(FileScannerInput input, long start, Decoder decoder) {
		boolean decodable = false;

		try {
			// Decodable means the decoder produced at least one byte into a 32767-byte buffer. An
			// IOException counts as not decodable, while other exceptions propagate.
			decodable = (decoder.decode(ByteBuffer.allocate(Short.MAX_VALUE), input.readableByteChannel(start)) > 0);
		} catch (IOException e) {
			Debug.exception(e);
		} finally {
			// Reset in every case so the decoder can be reused after the probe.
			decoder.reset();
		}
		return decodable;
	}

	/**
	 * Scan a given {@linkplain FileScannerInput} for the first occurrence of a given byte pattern and return it's
	 * offset.
	 *
	 * @param input the {@linkplain FileScannerInput} to scan.
	 * @param start the start of the scan.
	 * @param pattern the pattern to scan for.
	 * @return the offset right behind the first occurrence of the given pattern or -1 if no pattern occurred in the
	 * limited scan space (32K).
	 * @throws IOException if an I/O error occur.
	 */
	public static long scanInput(FileScannerInput input, long start, byte[] pattern) throws IOException {
		assert pattern != null;

		// Short.MAX_VALUE gives a default scan limit of 32767 bytes.
		return scanInput(input, start, pattern, 0, pattern.length, Short.MAX_VALUE);
	}

	/**
	 * Scan a given {@linkplain FileScannerInput} for the first occurrence of a given byte pattern and return it's
	 * offset.
	 *
	 * @param input the {@linkplain FileScannerInput} to scan.
	 * @param start the start of the scan.
	 * @param pattern the pattern to scan for.
	 * @param limit the maximum number of bytes to scan before aborting.
	 * @return the offset right behind the first occurrence of the given pattern or -1 if no pattern occurred in the
	 * limited scan space.
	 * @throws IOException if an I/O error occur.
	 */
	public static long scanInput(FileScannerInput input, long start, byte[] pattern, short limit) throws IOException {
		assert pattern != null;

		return scanInput(input, start, pattern, 0, pattern.length, limit);
	}

	/**
	 * Scan a given {@linkplain FileScannerInput} for the first occurrence of a given byte pattern and return it's
	 * offset.
	 *
	 * @param input the {@linkplain FileScannerInput} to scan.
	 * @param start the start of the scan.
	 * @param pattern the pattern to scan for.
	 * @param patternOffset the pattern offset to start the scan from.
	 * @param patternSize the size of the pattern to scan for.
	 * @return the offset right behind the first occurrence of the given pattern or -1 if no pattern occurred in the
	 * limited scan space (32K).
	 * @throws IOException if an I/O error occur.
	 */
	public static long scanInput(FileScannerInput input, long start, byte[] pattern, int patternOffset, int patternSize)
			throws IOException {
		assert pattern != null;

		return scanInput(input, start, pattern, patternOffset, patternSize, Short.MAX_VALUE);
	}

	/**
	 * Scan a given {@linkplain FileScannerInput} for the first occurrence of a given byte pattern and return it's
	 * offset.
	 *
	 * @param input the {@linkplain FileScannerInput} to scan.
	 * @param start the start of the scan.
	 * @param pattern the pattern to scan for.
	 * @param patternOffset the pattern offset to start the scan from.
	 * @param patternSize the size of the pattern to scan for.
	 * @param limit the maximum number of bytes to scan before aborting.
	 * @return the offset right behind the first occurrence of the given pattern or -1 if no pattern occurred in the
	 * limited scan space.
	 * @throws IOException if an I/O error occur.
	 */
	public static long scanInput(FileScannerInput input, long start, byte[] pattern, int patternOffset, int patternSize,
			short limit) throws IOException {
		assert input != null;
		assert 0 <= start;
		assert pattern != null;
		assert 0 <= patternOffset;
		assert 0 < patternSize;
		assert patternOffset + patternSize <= pattern.length;

		long offset = start;
		// The window is at least 256 bytes and at least twice the pattern size; for example, a
		// 200-byte pattern gives 400.
		ByteBuffer data = ByteBuffer.allocate(Math.max(256, 2 * patternSize));
		// Windows advance by capacity - patternSize + 1, so consecutive windows overlap by
		// patternSize - 1 bytes and a match across a window boundary is still found. For example,
		// 256 bytes and a 4-byte pattern advance 253 bytes.
		int scanSize = data.capacity() - patternSize + 1;
		boolean finished;

		do {
			data.rewind();

			int bytesRead = input.readAt(offset, data);

			data.flip();
			// With fewer bytes than the pattern, including at end of input, no match is possible.
			if (bytesRead < patternSize) {
				finished = true;
				offset = -1;
			} else {
				int matchIndex;

				if ((matchIndex = matchScanBuffer(data, pattern, patternOffset, patternSize)) >= 0) {
					finished = true;
					// The result points just past the match. For example, start 100, a match at
					// window index 10 and a 4-byte pattern give 114.
					offset += matchIndex + patternSize;
				} else {
					offset += scanSize;
					// The limit is checked only between windows, so the last window may scan past
					// it. With limit 32767 and an advance of 253, 130 windows are scanned.
					finished = (offset - start >= limit);
					if (finished) {
						offset = -1;
					}
				}
			}
		} while (!finished);
		return offset;
	}

	/**
	 * Searches byte by byte from position to limit and returns the match index within the buffer,
	 * or -1.
	 */
	private static int matchScanBuffer(ByteBuffer data, byte[] pattern, int patternOffset, int patternSize) {
		boolean found = false;
		int scanPosition = data.position();

		while (!found && scanPosition + patternSize <= data.limit()) {
			int patternPosition = 0;

			while (patternPosition < patternSize
					&& pattern[patternOffset + patternPosition] == data.get(scanPosition + patternPosition)) {
				patternPosition++;
			}
			if (patternPosition < patternSize) {
				scanPosition++;
			} else {
				found = true;
			}
		}
		return (found ? scanPosition : -1);
	}

}
