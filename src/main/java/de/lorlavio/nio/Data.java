package de.lorlavio.nio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Utility class providing byte order aware conversion between primitive values and byte arrays.
 */
public final class Data {

	private Data() {
		// Prevent instantiation
	}

	/**
	 * Convert the first bytes of a byte array to a short value.
	 *
	 * @param order The byte order to use.
	 * @param bytes The bytes to convert.
	 * @return The converted value.
	 */
	public static short toShort(ByteOrder order, byte[] bytes) {
		return toShort(order, bytes, 0);
	}

	/**
	 * Convert bytes of a byte array to a short value.
	 *
	 * @param order The byte order to use.
	 * @param bytes The bytes to convert.
	 * @param offset The offset of the first byte to convert.
	 * @return The converted value.
	 */
	public static short toShort(ByteOrder order, byte[] bytes, int offset) {
		return ByteBuffer.wrap(bytes).order(order).getShort(offset);
	}

	/**
	 * Convert the first bytes of a byte array to an int value.
	 *
	 * @param order The byte order to use.
	 * @param bytes The bytes to convert.
	 * @return The converted value.
	 */
	public static int toInt(ByteOrder order, byte[] bytes) {
		return toInt(order, bytes, 0);
	}

	/**
	 * Convert bytes of a byte array to an int value.
	 *
	 * @param order The byte order to use.
	 * @param bytes The bytes to convert.
	 * @param offset The offset of the first byte to convert.
	 * @return The converted value.
	 */
	public static int toInt(ByteOrder order, byte[] bytes, int offset) {
		return ByteBuffer.wrap(bytes).order(order).getInt(offset);
	}

	/**
	 * Convert the first bytes of a byte array to a long value.
	 *
	 * @param order The byte order to use.
	 * @param bytes The bytes to convert.
	 * @return The converted value.
	 */
	public static long toLong(ByteOrder order, byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(order).getLong(0);
	}

	/**
	 * Convert a short value into the first bytes of a byte array.
	 *
	 * @param order The byte order to use.
	 * @param value The value to convert.
	 * @param bytes The byte array to store the bytes into.
	 * @return The submitted byte array.
	 */
	public static byte[] fromShort(ByteOrder order, short value, byte[] bytes) {
		ByteBuffer.wrap(bytes).order(order).putShort(0, value);
		return bytes;
	}

	/**
	 * Convert an int value into the first bytes of a byte array.
	 *
	 * @param order The byte order to use.
	 * @param value The value to convert.
	 * @param bytes The byte array to store the bytes into.
	 * @return The submitted byte array.
	 */
	public static byte[] fromInt(ByteOrder order, int value, byte[] bytes) {
		ByteBuffer.wrap(bytes).order(order).putInt(0, value);
		return bytes;
	}

	/**
	 * Convert a long value into the first bytes of a byte array.
	 *
	 * @param order The byte order to use.
	 * @param value The value to convert.
	 * @param bytes The byte array to store the bytes into.
	 * @return The submitted byte array.
	 */
	public static byte[] fromLong(ByteOrder order, long value, byte[] bytes) {
		ByteBuffer.wrap(bytes).order(order).putLong(0, value);
		return bytes;
	}

	/**
	 * Swap the bytes of an int value.
	 *
	 * @param value The value to swap.
	 * @return The swapped value.
	 */
	public static int swapInt(int value) {
		return Integer.reverseBytes(value);
	}

	/**
	 * Round a value up to the next multiple of an alignment.
	 *
	 * @param value The value to align.
	 * @param alignment The alignment to use (values less or equal 0 leave the value as it is).
	 * @return The aligned value.
	 */
	public static int alignTo(int value, int alignment) {
		return (int) alignTo((long) value, alignment);
	}

	/**
	 * Round a value up to the next multiple of an alignment.
	 *
	 * @param value The value to align.
	 * @param alignment The alignment to use (values less or equal 0 leave the value as it is).
	 * @return The aligned value.
	 */
	public static long alignTo(long value, long alignment) {
		return (alignment > 0 ? ((value + alignment - 1) / alignment) * alignment : value);
	}

}
