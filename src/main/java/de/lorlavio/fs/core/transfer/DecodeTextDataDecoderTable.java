package de.lorlavio.fs.core.transfer;

import java.util.TreeMap;

/**
 * Table supporting entries of escape sequences and associated decoders.
 */
public abstract class DecodeTextDataDecoderTable {

	/**
	 * Ordered by EntryKey.compareTo, which compares only the common prefix. A lookup therefore
	 * matches any registered sequence sharing that prefix.
	 */
	private final TreeMap<EntryKey, Entry> map;

	/**
	 * Constructs a new {@linkplain DecodeTextDataDecoderTable}.
	 */
	protected DecodeTextDataDecoderTable() {
		this.map = new TreeMap<>();
	}

	/**
	 * Constructs a new {@linkplain DecodeTextDataDecoderTable} based on an existing instance.
	 *
	 * @param other the {@linkplain DecodeTextDataDecoderTable} instance to base this one on.
	 */
	protected DecodeTextDataDecoderTable(DecodeTextDataDecoderTable other) {
		// The map is shared, not copied, so registrations on either table are visible in both.
		this.map = other.map;
	}

	/**
	 * Register a decoder for handling a specific escape sequence.
	 *
	 * @param escape the escape sequence to handle.
	 * @param offset escape start offset.
	 * @param size escape sequence size.
	 * @param decoder the decoder to register.
	 * @return the registered {@linkplain DecodeTextDataDecoder} associated with the escape sequence before. Returns
	 *         null if not decoder was set before.
	 */
	public final DecodeTextDataDecoder registerDecoder(byte[] escape, int offset, int size,
			DecodeTextDataDecoder decoder) {
		Entry newEntry = new Entry(escape, offset, size, decoder);
		// The Entry serves as both key and value. On a prefix match TreeMap keeps the old key
		// object but stores the new entry as the value, so the old decoder is returned and
		// replaced.
		Entry replacedEntry = this.map.put(newEntry, newEntry);

		return (replacedEntry != null ? replacedEntry.decoder() : null);
	}

	/**
	 * Register a decoder for handling a specific escape sequence.
	 *
	 * @param escape the escape sequence to handle.
	 * @param decoder the decoder to register.
	 * @return the registered {@linkplain DecodeTextDataDecoder} associated with the escape sequence before. Returns
	 *         null if not decoder was set before.
	 */
	public final DecodeTextDataDecoder registerDecoder(byte[] escape, DecodeTextDataDecoder decoder) {
		return registerDecoder(escape, 0, escape.length, decoder);
	}

	/**
	 * Resolve the decoder associated with an escape sequence.
	 * <p>
	 * Sequences are matched by their common prefix. Therefore a single decoder can be associated with several escape
	 * sequences.
	 *
	 * @param escape the escape sequence to resolve.
	 * @param offset the escape sequence's start offset.
	 * @param size the escape sequence's size.
	 * @return the decoder associated with the escape sequence. Returns {@code null} if not decoder has been registered
	 *         for the given escape sequence.
	 */
	public final DecodeTextDataDecoder resolve(byte[] escape, int offset, int size) {
		// Copies size bytes from offset, so escape must hold offset + size bytes.
		EntryKey lookup = new EntryKey(escape, offset, size);
		Entry found = this.map.get(lookup);

		return (found != null ? found.decoder() : null);
	}

	/**
	 * Resolve the decoder associated with an escape sequence.
	 * <p>
	 * Sequences are matched by their common prefix. Therefore a single decoder can be associated with several escape
	 * sequences.
	 *
	 * @param escape the escape sequence to resolve.
	 * @return the decoder associated with the escape sequence. Returns {@code null} if not decoder has been registered
	 *         for the given escape sequence.
	 */
	public final DecodeTextDataDecoder resolve(byte[] escape) {
		return resolve(escape, 0, escape.length);
	}

	/**
	 * Get the maximum length a decoded data segment will have.
	 * <p>
	 * The sufficient amount a data buffer has to provide to return the data decoded via a
	 * {@linkplain DecodeTextDataDecoder} is given. The length given here has to be more than 0. If the buffer size
	 * specified here exceeds the end of the data array provided to
	 * {@linkplain DecodeTextDataHandler#DecodeTextDataHandler(de.lorlavio.fs.core.FileScannerInput, long, long, DecodeTextDataDecoderTable)}
	 * the buffer provided to the decoder may be smaller than the maximum length given here.
	 *
	 * @return the maximum length a decoded data segment will have (always greater than 0).
	 */
	public abstract int getMaxDecode();

	/**
	 * Decode the data of this table.
	 *
	 * @param data the raw buffer to decode.
	 * @param offset the decode start offset.
	 * @param escapeSize the size of the escape sequence the data starts with.
	 * @param dataOffset the data's offset within the scanner input.
	 * @return the number of bytes processed by this decoder.
	 */
	public int decode(byte[] data, int offset, int escapeSize, long dataOffset) {
		DecodeTextDataDecoder decoder = resolve(data, offset, escapeSize);

		// Returns 0 bytes processed when no registered sequence matches.
		return (decoder != null ? decoder.decode(data, offset, escapeSize, dataOffset) : 0);
	}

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
	public int decode(TextDataBuffer buffer, byte[] data, int offset, int escapeSize, long dataOffset) {
		DecodeTextDataDecoder decoder = resolve(data, offset, escapeSize);

		return (decoder != null ? decoder.decode(buffer, data, offset, escapeSize, dataOffset) : 0);
	}

	/**
	 * Map entry consisting of escape sequence and associated decoder
	 */
	private static class Entry extends EntryKey {

		/**
		 * Extends EntryKey so the same object can be the map key and also carry the decoder.
		 */
		private final DecodeTextDataDecoder decoder;

		public Entry(byte[] escape, int offset, int size, DecodeTextDataDecoder decoder) {
			super(escape, offset, size);
			this.decoder = decoder;
		}

		public DecodeTextDataDecoder decoder() {
			return this.decoder;
		}

	}

	/**
	 * Map key based on an escape sequence.
	 */
	private static class EntryKey implements Comparable<EntryKey> {

		private final byte[] key;

		public EntryKey(byte[] escape, int offset, int size) {
			this.key = new byte[size];
			// The copy keeps later changes to the caller's array from altering an existing key.
			System.arraycopy(escape, offset, this.key, 0, size);
		}

		@Override
		public int hashCode() {
			// Uses only the first byte, which agrees with the prefix-based equals. This requires a
			// non-empty key.
			return this.key[0];
		}

		@Override
		public boolean equals(Object obj) {
			return (obj instanceof EntryKey && compareTo((EntryKey) obj) == 0);
		}

		@Override
		public int compareTo(EntryKey o) {
			// Bytes compare unsigned, so 0x80 sorts after 0x7f. Keys where one is a prefix of the
			// other compare equal, for example {0x1b} and {0x1b, 0x5b} give 0.
			int result = 0;
			int keyLength = Math.min(this.key.length, o.key.length);

			for (int i = 0; result == 0 && i < keyLength; ++i) {
				result = (this.key[i] & 0xff) - (o.key[i] & 0xff);
			}
			return result;
		}

	}

}
