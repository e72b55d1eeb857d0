package de.lorlavio.fs.core.format;

import java.nio.charset.Charset;

/**
 * Base class for formatted integer string attributes.
 */
public abstract class ValueStringAttribute extends StringAttribute {

	/**
	 * These mirror ValueAttribute's state because this class derives from StringAttribute, not
	 * from ValueAttribute.
	 */
	private boolean signed;
	private int radix;

	/**
	 * Constructs a new {@linkplain ValueStringAttribute}.
	 * <p>
	 * The attribute uses the default byte character set.
	 *
	 * @param name the attribute's name.
	 * @param start the attribute's start offset.
	 * @param size the attribute's size.
	 * @param signed whether the attribute data is signed or not.
	 * @param radix the used radix for number formatting.
	 */
	public ValueStringAttribute(String name, int start, int size, boolean signed, int radix) {
		// The three-argument super constructor selects the default byte character set.
		super(name, start, size);
		this.signed = signed;
		this.radix = radix;
	}

	/**
	 * Constructs a new {@linkplain ValueStringAttribute}.
	 *
	 * @param name the attribute's name.
	 * @param start the attribute's start offset.
	 * @param size the attribute's size.
	 * @param signed whether the attribute data is signed or not.
	 * @param radix the used radix for number formatting.
	 * @param charset the character set used to represent the contained value as string.
	 */
	public ValueStringAttribute(String name, int start, int size, boolean signed, int radix, Charset charset) {
		super(name, start, size, charset);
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
