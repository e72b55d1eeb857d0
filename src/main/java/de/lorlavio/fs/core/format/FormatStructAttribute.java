package de.lorlavio.fs.core.format;

import de.lorlavio.fs.core.transfer.TextDataBuffer;

import java.nio.ByteBuffer;

/**
 * Base class of all attributes a {@linkplain FormatStruct} is made of.
 * <p>
 * The attribute's offsets are relative to the data buffer's current position.
 * </p>
 */
public abstract class FormatStructAttribute {

	private final String name;
	private final int start;
	private final int end;

	/**
	 * Construct {@linkplain FormatStructAttribute}.
	 *
	 * @param name the attribute name.
	 * @param start the attribute start offset.
	 * @param end the attribute end offset (exclusive).
	 */
	public FormatStructAttribute(String name, int start, int end) {
		assert name != null;
		assert 0 <= start && start <= end;

		this.name = name;
		this.start = start;
		this.end = end;
	}

	/**
	 * Get the attribute name.
	 *
	 * @return the attribute name.
	 */
	public final String name() {
		return this.name;
	}

	/**
	 * Get the attribute start offset.
	 *
	 * @return the attribute start offset.
	 */
	public final int start() {
		return this.start;
	}

	/**
	 * Get the attribute end offset (exclusive).
	 *
	 * @return the attribute end offset (exclusive).
	 */
	public final int end() {
		return this.end;
	}

	/**
	 * Validate that the given data is acceptable for this attribute.
	 * <p>
	 * This default checks only that the data covers the attribute.
	 * </p>
	 *
	 * @param data the data to validate.
	 * @return {@code true} if valid, {@code false} otherwise.
	 */
	public boolean validate(ByteBuffer data) {
		return data.remaining() >= this.end;
	}

	/**
	 * Convert the attribute's data into a text data representation.
	 *
	 * @param buffer the {@linkplain TextDataBuffer} to add the representation to.
	 * @param data the source data to convert.
	 */
	public abstract void toTextData(TextDataBuffer buffer, ByteBuffer data);

}
