/*
 * Walks a JPEG file marker by marker, starting just after the two-byte start marker, and adds
 * nodes for markers, segment heads, segment payloads and scan data under one JPEG node. That node
 * is created on the first recognised marker, so when bytes offset+2 and offset+3 are not a known
 * marker the result is null. The walk ends at EOI, at an SOI, at an unknown marker, on a short
 * read or on invalid data; only EOI attaches the image data handler.
 */
package de.lorlavio.fs.provider.jfif;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.transfer.ChunkedImageDataHandler;
import de.lorlavio.fs.core.transfer.ExceptionTransferHandler;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * {@link Format} implementation for JPEG image files.
 */
public class JFIFFormat extends Format {

	/**
	 * Case-insensitive, and only names ending in .jpg match; .jpeg does not.
	 */
	private static final Pattern[] NAME_PATTERNS = { Pattern.compile("(?i).*\\.jpg") };
	private static final FormatStruct[] HEADERS = { JFIFSOIMarker.THIS };
	private static final FormatStruct[] TRAILERS = { };

	/**
	 * Constructs a new {@code JFIFFormat} instance.
	 */
	public JFIFFormat() {
		super(JFIF.NAME, ByteOrder.BIG_ENDIAN, NAME_PATTERNS, HEADERS, TRAILERS);
	}

	@Override
	public FileScannerResultNode decode(FileScannerResultNode node, long offset) throws IOException {
		FileScannerResultNode jfif = null;

		try {
			// Up to four bytes are read: the marker and, for segments, the length.
			long markerOffset = offset + 2;
			ByteBuffer buffer = allocateAndReadBuffer(node.input(), markerOffset, 4, false);
			boolean decodeMarker = buffer != null && 2 <= buffer.limit();

			while (decodeMarker) {
				assert buffer != null;

				short marker = buffer.getShort(0);

				if (JFIF.SYM_MARKER.containsKey(marker)) {
					if (jfif == null) {
						// The JPEG node starts with zero length at offset, and its SOI marker is
						// decoded at its end, which is still offset.
						jfif = node.addFormat(name(), offset, offset);
						JFIFSOIMarker.THIS.decode(jfif, jfif.end());
					}

					long headOffset = markerOffset;

					switch (marker) {
					case JFIF.MARKER_FILLER:
						// Fill bytes advance one byte at a time, so ff ff d9 is reread one byte on
						// and seen as ffd9.
						markerOffset++;
						break;
					case JFIF.MARKER_SOS:
						JFIFMarker.THIS.decode(jfif, headOffset);
						markerOffset = jfif.end();
						ByteBuffer scanBuffer = ByteBuffer.allocate(2).order(order());
						short scanMarker;

						// Scan forward until a marker other than a restart marker is found
						do {
							// If the read fails, the walk ends and no scan data node is added.
							if (rewindAndReadBuffer(scanBuffer, node.input(), markerOffset, true) == null) {
								decodeMarker = false;
								break;
							}

							scanMarker = scanBuffer.getShort();
							// Stops at any known marker outside RST0 to RST7, while stuffed bytes
							// such as ff 00 are stepped over. The signed short range test works
							// because RST0 through RST7 stay in ascending order as negative
							// shorts.
							if (JFIF.SYM_MARKER.containsKey(scanMarker)
									&& (scanMarker < JFIF.MARKER_RST0 || JFIF.MARKER_RST7 < scanMarker)) {
								break;
							}
							markerOffset++;
						} while (decodeMarker);
						if (decodeMarker) {
							// Scan data runs from just after the SOS marker to the marker that
							// stopped the search.
							jfif.addFormat(JFIF.NAME_SCAN_DATA, headOffset + 2, markerOffset);
						}
						break;
					case JFIF.MARKER_EOI:
						decodeMarker = false;
						JFIFMarker.THIS.decode(jfif, headOffset);

						ChunkedImageDataHandler dataHandler = new ChunkedImageDataHandler();

						dataHandler.appendNode(jfif);
						jfif.addDataHandler(dataHandler);
						break;
					case JFIF.MARKER_SOI:
						decodeMarker = false;
						break;
					default:
						int markerSize;

						// The & 0xffff reads the length unsigned, so 0x8000 gives 32768; a length
						// below 2 cannot even cover its own bytes and ends the walk.
						if (buffer.limit() < 4 || (markerSize = buffer.getShort(2) & 0xffff) < 2) {
							decodeMarker = false;
							break;
						}
						// For example, a head at 20 with length 16 puts the next marker at 38 and
						// the payload at 24 to 38.
						markerOffset = headOffset + 2 + markerSize;

						FileScannerResultNode dataSegment = JFIFDataSegment.THIS.decode(jfif, headOffset);

						// The walk continues only if the head was decoded and the next marker
						// offset is valid in the input.
						decodeMarker = dataSegment != null && validateOffset(node.input(), markerOffset);
						if (decodeMarker) {
							jfif.addFormat(JFIF.NAME_SEGMENT_DATA, headOffset + 4, markerOffset);
						}
					}
					if (decodeMarker) {
						// The same buffer is refilled at the next marker; fewer than two bytes
						// ends the walk.
						rewindAndReadBuffer(buffer, node.input(), markerOffset, false);
						decodeMarker = 2 <= buffer.limit();
					}

				} else {
					decodeMarker = false;
				}
			}
		} catch (InvalidDataException e) {
			// Without a JPEG node, nothing is recorded and null is returned.
			if (jfif != null) {
				jfif.addDataHandler(new ExceptionTransferHandler(jfif, e));
			}
		}
		return jfif;
	}

}
