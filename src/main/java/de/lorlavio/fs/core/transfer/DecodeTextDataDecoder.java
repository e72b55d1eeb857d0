package de.lorlavio.fs.core.transfer;

/**
 * Interface to handle detailed decoding part of a {@linkplain DecodeTextDataDecoderTable}.
 */
public interface DecodeTextDataDecoder {

	/**
	 * Decode the data of this first escape sequence found.
	 *
	 * @param data the raw buffer to decode.
	 * @param offset the decode start offset.
	 * @param escapeSize the size of the escape sequence the data starts with.
	 * @param dataOffset the data's offset within the scanner input.
	 * @return the number of bytes processed by this decoder.
	 */
	int decode(byte[] data, int offset, int escapeSize, long dataOffset);

	/**
	 * Decode the data of this first escape sequence found.
	 *
	 * @param buffer the target {@linkplain TextDataBuffer} to fill.
	 * @param data the raw buffer to decode.
	 * @param offset the decode start offset.
	 * @param escapeSize the size of the escape sequence the data starts with.
	 * @param dataOffset the data's offset within the scanner input.
	 * @return the number of bytes processed by this decoder.
	 */
	int decode(TextDataBuffer buffer, byte[] data, int offset, int escapeSize, long dataOffset);

}
