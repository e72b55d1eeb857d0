package de.lorlavio.fs.core.transfer;

/**
 * A piece of text of a single {@linkplain TextDataType}.
 */
public final class TextData {

	private final TextDataType type;
	private final String text;

	/**
	 * Constructs a new {@linkplain TextData} instance.
	 *
	 * @param type the text's type.
	 * @param text the text.
	 */
	public TextData(TextDataType type, String text) {
		assert type != null;
		assert text != null;

		this.type = type;
		this.text = text;
	}

	/**
	 * Get the text's type.
	 *
	 * @return the text's type.
	 */
	public TextDataType type() {
		return this.type;
	}

	/**
	 * Get the text.
	 *
	 * @return the text.
	 */
	public String text() {
		return this.text;
	}

}
