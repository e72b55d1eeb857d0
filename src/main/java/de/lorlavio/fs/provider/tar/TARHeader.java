/*
 * Describes the 512-byte TAR header record, with octal numeric fields for mode, size, time and
 * checksum. validate accepts a record with a ustar or GNUtar magic and a nonblank name, or an old
 * style record that is zero-filled in the magic area. decodeBuffer adds the header node and, for a
 * positive size, a data node padded to whole records that holds the file content as an input.
 */
package de.lorlavio.fs.provider.tar;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.CharAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntStringAttribute;
import de.lorlavio.fs.core.format.LongStringAttribute;
import de.lorlavio.fs.core.format.ShortStringAttribute;
import de.lorlavio.fs.core.format.StringAttribute;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.fs.core.util.LongBytesFormatter;
import de.lorlavio.fs.provider.util.UnixDateTimeFormatter;
import de.lorlavio.io.Files;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * TAR header record format struct.
 */
class TARHeader extends FormatStruct {

	public static final StringAttribute NAME = new StringAttribute("NAME", 0, 100);

	public static final ShortStringAttribute MODE = new ShortStringAttribute("MODE", 100, 8, false, 8);

	public static final StringAttribute UID = new StringAttribute("UID", 108, 8);

	public static final StringAttribute GID = new StringAttribute("GID", 116, 8);

	public static final LongStringAttribute FSIZE = new LongStringAttribute("FSIZE", 124, 12, false, 8);

	public static final IntStringAttribute MTIME = new IntStringAttribute("MTIME", 136, 12, false, 8);

	public static final StringAttribute CHKSUM = new ShortStringAttribute("CHKSUM", 148, 8, false, 8);

	public static final CharAttribute TYPEFLAG = new CharAttribute("TYPEFLAG", 156);

	public static final StringAttribute LINKNAME = new StringAttribute("LINKNAME", 157, 100);

	public static final StringAttribute MAGIC = new StringAttribute("MAGIC", 257, 6);

	public static final StringAttribute VERSION = new StringAttribute("VERSION", 263, 2);

	public static final StringAttribute UNAME = new StringAttribute("UNAME", 265, 32);

	public static final StringAttribute GNAME = new StringAttribute("GNAME", 297, 32);

	public static final StringAttribute DEVMAJOR = new StringAttribute("DEVMAJOR", 329, 8);

	public static final StringAttribute DEVMINOR = new StringAttribute("DEVMINOR", 337, 8);

	public static final StringAttribute PREFIX = new StringAttribute("PREFIX", 345, 155);

	public static final StringAttribute UNUSED = new StringAttribute("UNUSED", 500, 12);

	static {
		MODE.setFlagSymbols(TAR.SYM_MODE);
		FSIZE.setSecondaryFormatter(LongBytesFormatter.THIS);
		MTIME.setSecondaryFormatter(UnixDateTimeFormatter.THIS);
		TYPEFLAG.setValueSymbols(TAR.SYM_TYPEFLAG);
	}

	public static final TARHeader THIS = new TARHeader();

	private TARHeader() {
		super(TAR.NAME_HEADER, ByteOrder.LITTLE_ENDIAN, NAME, MODE, UID, GID, FSIZE, MTIME, CHKSUM, TYPEFLAG,
				LINKNAME, MAGIC, VERSION, UNAME, GNAME, DEVMAJOR, DEVMINOR, PREFIX, UNUSED);
	}

	@Override
	public boolean validate(ByteBuffer buffer) {
		boolean validate = super.validate(buffer);

		if (validate) {
			// trim() strips NUL and space padding, so a magic padded with either still matches.
			String magic = CharData.print(MAGIC.value(buffer), true).trim();
			String name = CharData.print(NAME.value(buffer), true).trim();

			if (magic.equals(TAR.MAGIC_USTAR) || magic.equals(TAR.MAGIC_GNUTAR)) {
				// With a known magic, an empty or blank name makes the record invalid.
				validate = name.length() > 0;
			} else {
				// Old style headers must be zero filled from the magic field up to the device
				// numbers, which GNU tar writes in old style headers too
				for (int i = MAGIC.start(); validate && i < DEVMAJOR.start(); i++) {
					validate = (buffer.get(i) == 0);
				}
			}
		}
		return validate;
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long offset, ByteBuffer buffer)
			throws IOException {
		String name = CharData.print(NAME.value(buffer), true);
		FileScannerResultNode result = parent.addFormat(String.format(name(), name), offset, offset + size());

		result.addDataHandler(new FormatStructTransferHandler(result, this));

		// The size is clamped to the bytes left after the parent's current end, so a truncated
		// archive still gives a data node that ends within the input.
		long remaining = parent.input().size() - parent.end();
		long fileSize = Math.min(FSIZE.stringValue(buffer).longValue(), remaining);

		// A size of zero or less adds no data node, and the header node is returned.
		if (fileSize > 0) {
			// For example, size 1000 gives (1000 + 511) & ~511 = 1024, two records; that padded
			// span is also clamped to remaining.
			long start = result.end();

			// Data is padded to the next 512 byte record boundary
			result = parent.addFormat(TAR.NAME_DATA, start, start + Math.min((fileSize + 511L) & ~0x1FFL, remaining));
			// The input covers only the file size, without the padding, and takes its name from
			// index 1 of what Files.splitFileName fills when splitting at '/' or '\\'.
			result.addInput(Files.splitFileName(new String[2], name, '/', '\\')[1], start, start + fileSize);
		}
		// Returns the data node when one was added, otherwise the header node.
		return result;
	}

}
