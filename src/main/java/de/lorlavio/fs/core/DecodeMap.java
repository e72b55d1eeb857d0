package de.lorlavio.fs.core;

import de.lorlavio.nio.compression.Decoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a data stream assembled from a sequence of input ranges, each of which is either copied or decoded.
 */
public class DecodeMap {

	private final List<Entry> entries = new ArrayList<>();

	private static final class Entry {

		final long start;
		final long end;
		final long slack;
		final Decoder decoder;

		Entry(long start, long end, long slack, Decoder decoder) {
			this.start = start;
			this.end = end;
			this.slack = slack;
			this.decoder = decoder;
		}

	}

	/**
	 * Add an entry to be decoded.
	 *
	 * @param start the start position of the entry's input range.
	 * @param end the end position (exclusive) of the entry's input range.
	 * @param decoder the {@linkplain Decoder} to use or {@code null} if the range is copied as is.
	 */
	public void addEntry(long start, long end, Decoder decoder) {
		this.entries.add(new Entry(start, end, 0, decoder));
	}

	/**
	 * Add an entry to be copied.
	 *
	 * @param start the start position of the entry's input range.
	 * @param end the end position (exclusive) of the entry's input range.
	 * @param slack the number of unused bytes following the range, which belong to the map's input extent.
	 */
	public void addEntry(long start, long end, long slack) {
		this.entries.add(new Entry(start, end, slack, null));
	}

	/**
	 * Get the number of entries.
	 *
	 * @return the number of entries.
	 */
	public int getEntryCount() {
		return this.entries.size();
	}

	/**
	 * Get the end of the input extent covered by the entries (including their slack).
	 *
	 * @return the end of the input extent covered by the entries.
	 */
	long extentEnd() {
		long extentEnd = 0;

		for (Entry entry : this.entries) {
			extentEnd = Math.max(extentEnd, entry.end + entry.slack);
		}
		return extentEnd;
	}

	/**
	 * Assemble the mapped data stream from an input into a decoded input. A decode error ends the stream and is
	 * recorded as the decoded input's last I/O error.
	 *
	 * @param input the input to read the entries from.
	 * @param decoded the input to append the stream to.
	 */
	void decode(FileScannerInput input, DecodedFileScannerInput decoded) {
		for (Entry entry : this.entries) {
			if (entry.decoder != null) {
				if (!decoded.decode(entry.decoder, input.readableByteChannel(entry.start, entry.end))) {
					break;
				}
			} else {
				try {
					input.transferTo(entry.start, entry.end - entry.start, decoded.channel());
				} catch (IOException e) {
					decoded.recordIOError(e);
					break;
				}
			}
		}
	}

}
