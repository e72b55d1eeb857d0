package de.lorlavio.fs.core.transfer;

/**
 * The kinds of text data, each shown in its own style.
 * <p>
 * The order is the style index used by the text renderer, so it must not change.
 * </p>
 */
public enum TextDataType {

	/**
	 * A value.
	 */
	VALUE,

	/**
	 * A symbol, e.g. an attribute name.
	 */
	SYMBOL,

	/**
	 * A keyword.
	 */
	KEYWORD,

	/**
	 * An operator, e.g. {@code " = "}.
	 */
	OPERATOR,

	/**
	 * A label, e.g. an address.
	 */
	LABEL,

	/**
	 * A comment.
	 */
	COMMENT,

	/**
	 * An error message.
	 */
	ERROR

}
