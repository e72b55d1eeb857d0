/*
 * Provides static helpers for the NSIS decoders. determineBlockSizes turns the header's block
 * offsets into byte sizes and checks them against headersSize. decodeAsciiFileName builds a path
 * by walking the FileInfo parent links and decoding each name with decodeAsciiString.
 * decodeAsciiString expands the marker bytes 0xFC to 0xFF into readable placeholders or escaped
 * characters.
 */
package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.io.InvalidDataException;

import java.io.IOException;
import java.nio.ByteBuffer;

final class NSISUtil {

	/**
	 * A block's size is the next nonzero offset after it minus its own offset, or headersSize
	 * minus its offset if none follows. With offsets 0x12C, 0, 0x300 and headersSize 0x400, the
	 * sizes are 0x1D4, 0 and 0x100. A negative offset throws. Sizes that are not positive are
	 * returned as they are, and callers use only sizes above zero.
	 */
	public static int[] determineBlockSizes(ByteBuffer struct, int headersSize, IntAttribute... blockAttributes)
			throws IOException {
		int[] blockSizes = new int[blockAttributes.length];

		for (int i = 0; i < blockAttributes.length; i++) {
			int offset = blockAttributes[i].value(struct, 0);

			if (offset > 0) {
				int size = 0;

				for (int j = i + 1; j < blockAttributes.length && size == 0; j++) {
					size = blockAttributes[j].value(struct, 0);
				}
				if (size == 0) {
					size = headersSize;
				}
				size -= offset;
				// The long cast keeps offset+size from overflowing int before the comparison.
				if (size > 0 && (long) offset + size > headersSize) {
					throw new InvalidDataException(Integer.valueOf(i), Integer.valueOf(offset), Integer.valueOf(size));
				}
				blockSizes[i] = size;
			} else if (offset == 0) {
				blockSizes[i] = 0;
			} else {
				throw new InvalidDataException(Integer.valueOf(i), Integer.valueOf(offset));
			}
		}
		return blockSizes;
	}

	/**
	 * Parents are decoded first, so the names come out root-first, and entries with dataPosition
	 * -1 get a trailing backslash; directory "a" with file "b" yields "a\b".
	 */
	public static StringBuilder decodeAsciiFileName(StringBuilder fileName, ByteBuffer stringsBuffer, FileInfo fileInfo)
			throws IOException {
		if (fileInfo.parent != null) {
			decodeAsciiFileName(fileName, stringsBuffer, fileInfo.parent);
		}

		decodeAsciiString(fileName, stringsBuffer, fileInfo.nameString);
		if (fileInfo.dataPosition == -1L) {
			fileName.append('\\');
		}
		return fileName;
	}

	public static StringBuilder decodeAsciiString(StringBuilder string, ByteBuffer stringsBuffer, int startPosition)
			throws IOException {
		int pos = startPosition;
		int limit = stringsBuffer.limit();
		boolean running;

		// The start must lie inside the buffer; otherwise InvalidDataException is thrown before
		// anything is appended.
		if (pos >= 0 && limit > pos) {
			running = true;
		} else {
			throw new InvalidDataException(Integer.valueOf(startPosition), Integer.valueOf(limit));
		}
		// Decoding stops at a NUL byte or at the buffer limit, whichever comes first.
		while (running && pos < limit) {
			char chr = (char) (stringsBuffer.get(pos) & 0xff);

			switch (chr) {
			case '\0':
				running = false;
				break;
			// A shell code uses three bytes: the marker, a code byte that names the folder, and
			// one more byte that is skipped. If fewer remain, the marker is dropped and the next
			// byte is read as plain text.
			case '\u00fc': // shell code
				pos++;
				if (pos + 1 < limit) {
					string.append(decodeShellString((char) (stringsBuffer.get(pos) & 0xff)));
					pos += 2;
				}
				break;
			case '\u00fd': // variable code
				pos++;
				if (pos + 1 < limit) {
					string.append(decodeVarString((char) (stringsBuffer.get(pos) & 0xff),
							(char) (stringsBuffer.get(pos + 1) & 0xff)));
					pos += 2;
				}
				break;
			case '\u00fe': // language code
				string.append("{Lang}");
				pos++;
				break;
			// The 0xFF marker escapes the next byte, which is appended literally even if it is
			// itself a marker.
			case 0xff:
				pos++;
				if (pos < limit) {
					string.append((char) (stringsBuffer.get(pos) & 0xff));
					pos++;
				}
				break;
			default:
				string.append(chr);
				pos++;
				break;
			}
		}
		return string;
	}

	private static String decodeShellString(char code) {
		String shellString = NSIS.SYM_SHELL_STRING.get((int) code);

		if (shellString == null) {
			// Codes that have no symbol are shown in hex, such as {Shell:0x2a}.
			shellString = "0x" + Integer.toHexString(code);
		}
		return "{Shell:" + shellString + "}";
	}

	private static String decodeVarString(char codeLo, char codeHi) {
		// Two 7-bit halves are combined; with lo 0x05 and hi 0x01 the code is 5 | 128 = 133.
		int code = (codeLo & 0x7f) | ((codeHi & 0x7f) << 7);
		String varString = NSIS.SYM_VAR_STRING.get(code);

		if (varString == null) {
			varString = "var" + Integer.toString(code);
		}
		return "{Var:$" + varString + "}";
	}

}
