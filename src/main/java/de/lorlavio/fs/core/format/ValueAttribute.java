package de.lorlavio.fs.core.format;

/**
 * Base class for attributes holding a numeric value.
 */
public abstract class ValueAttribute extends FormatStructAttribute {

	/**
	 * Assigned only in the constructor. They are kept for subclasses' number formatting.
	 */
	private boolean signed;
	private int radix;

	/**
	 * Construct a new {@linkplain ValueAttribute}.
	 * 
	 * @param name the attribute's name.
	 * @param start the attribute's start offset.
	 * @param end the attribute's end offset (exclusive).
	 * @param signed whether the attribute data is signed or not.
	 * @param radix the used radix for number formatting.
	 */
	public ValueAttribute(String name, int start, int end, boolean signed, int radix) {
		// The end is passed on unchanged.
		super(name, start, end);
		this.signed = signed;
		this.radix = radix;
	}

	/**
	 * Get whether the attribute data is signed or not.
	 * 
	 * @return {@code true} if the attribute data is signed.
	 */
	public final boolean signed() {
		return this.signed;
	}

	/**
	 * Get the used radix for number formatting.
	 * 
	 * @return the used radix for number formatting.
	 */
	public final int radix() {
		return this.radix;
	}

}
