package de.lorlavio.io;

import de.lorlavio.util.Text;

import java.io.IOException;

/**
 * This checked exception is meant to indicate errors in the input data, e.g. a
 * read magic value that does not match the data format.
 * 
 */
public class InvalidDataException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for direct messages (the message lacks the common prefix).
	 * 
	 * @param message The error message.
	 */
	protected InvalidDataException(String message) {
		// The message is used verbatim, without the common prefix. Where this constructor is
		// accessible, a call with one String argument binds here rather than to the varargs
		// constructor.
		super(message);
	}

	/**
	 * Constructor for direct messages (the message lacks the common prefix).
	 * 
	 * @param message The error message.
	 * @param cause Causing exception.
	 */
	protected InvalidDataException(String message, Exception cause) {
		super(message, cause);
	}

	/**
	 * Constructs an invalid data exception with an "undefined" message.
	 */
	public InvalidDataException() {
		// "<...>" is passed as the single value, so the message is the common prefix followed by
		// "<...>".
		this(invalidDataMessage("<...>"));
	}

	/**
	 * Constructs an invalid data exception with an "undefined" message.
	 * 
	 * @param cause The cause of this exception.
	 */
	public InvalidDataException(Exception cause) {
		this(invalidDataMessage("<...>"), cause);
	}

	/**
	 * Constructs an invalid data exception with a message containing the
	 * string representation of the specified parameters. Parameters holding a
	 * Byte, Short, Integer or Long object are translated to a hex value.
	 * 
	 * @param values the messages values.
	 */
	public InvalidDataException(Object... values) {
		this(invalidDataMessage(values));
	}

	/**
	 * Constructs an invalid data exception with a message containing the
	 * string representation of the specified parameters. Parameters holding a
	 * Byte, Short, Integer or Long object are translated to a hex value.
	 * 
	 * @param cause The cause of this exception.
	 * @param values the messages values.
	 */
	public InvalidDataException(Exception cause, Object... values) {
		this(invalidDataMessage(values), cause);
	}

	/**
	 * Joins the values after a fixed prefix, separated by ", ". An empty array yields the prefix
	 * alone, and a null element is appended as "null".
	 */
	private static String invalidDataMessage(Object... values) {
		StringBuilder builder = new StringBuilder();

		builder.append("Unprocessable data encountered: ");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				builder.append(", ");
			}

			Object value = values[i];

			// Boxed integer types are printed as fixed-width hex: Byte 2 digits, Short 4, Integer
			// 8, Long 16. For example, Integer 255 gives "0x" plus the nibbles 0,0,0,0,0,0,15,15.
			if (value instanceof Byte) {
				hexByte(builder, ((Byte) value).byteValue());
			} else if (value instanceof Short) {
				hexShort(builder, ((Short) value).shortValue());
			} else if (value instanceof Integer) {
				hexInt(builder, ((Integer) value).intValue());
			} else if (value instanceof Long) {
				hexLong(builder, ((Long) value).longValue());
			} else {
				builder.append(value);
			}
		}
		return builder.toString();
	}

	protected static StringBuilder hexByte(StringBuilder builder, byte value) {
		builder.append("0x");
		builder.append(Text.hexCharL(value >>> 4));
		builder.append(Text.hexCharL(value & 0xf));
		return builder;
	}

	protected static StringBuilder hexShort(StringBuilder builder, short value) {
		builder.append("0x");
		builder.append(Text.hexCharL(value >>> 12));
		builder.append(Text.hexCharL((value >>> 8) & 0xf));
		builder.append(Text.hexCharL((value >>> 4) & 0xf));
		builder.append(Text.hexCharL(value & 0xf));
		return builder;
	}

	protected static StringBuilder hexInt(StringBuilder builder, int value) {
		builder.append("0x");
		// The unsigned shift leaves only the top 4 bits, so no mask is needed. Every later nibble
		// is masked to the range 0 to 15.
		builder.append(Text.hexCharL(value >>> 28));
		builder.append(Text.hexCharL((value >>> 24) & 0xf));
		builder.append(Text.hexCharL((value >>> 20) & 0xf));
		builder.append(Text.hexCharL((value >>> 16) & 0xf));
		builder.append(Text.hexCharL((value >>> 12) & 0xf));
		builder.append(Text.hexCharL((value >>> 8) & 0xf));
		builder.append(Text.hexCharL((value >>> 4) & 0xf));
		builder.append(Text.hexCharL(value & 0xf));
		return builder;
	}

	protected static StringBuilder hexLong(StringBuilder builder, long value) {
		builder.append("0x");
		// Masking is done in long arithmetic before the cast to int, so each digit passed on is in
		// the range 0 to 15.
		builder.append(Text.hexCharL((int) (value >>> 60)));
		builder.append(Text.hexCharL((int) ((value >>> 56) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 52) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 48) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 44) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 40) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 36) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 32) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 28) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 24) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 20) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 16) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 12) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 8) & 0xfL)));
		builder.append(Text.hexCharL((int) ((value >>> 4) & 0xfL)));
		builder.append(Text.hexCharL((int) (value & 0xfL)));
		return builder;
	}

}
