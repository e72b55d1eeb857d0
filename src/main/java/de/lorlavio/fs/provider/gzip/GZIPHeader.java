/*
 * Decodes the fixed GZIP header and then the optional fields that FLG announces, in the order
 * FEXTRA, FNAME, FCOMMENT, FHCRC. Each field is read at the header node's end, and the chain stops
 * at the first field that cannot be decoded. When every field succeeds, a data node backed by a
 * deflate decoder and a trailer node are added to the enclosing format node. The entry name comes
 * from FNAME if present, otherwise from the input file name.
 */
package de.lorlavio.fs.provider.gzip;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.ByteAttribute;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.ShortAttribute;
import de.lorlavio.fs.core.transfer.CharDataHandler;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.fs.provider.util.UnixDateTimeFormatter;
import de.lorlavio.io.Files;
import de.lorlavio.nio.compression.DeflateDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GZIP specification header structure.
 */
class GZIPHeader extends FormatStruct {

	// Fields

	public static final ShortAttribute ID = new ShortAttribute("ID", 0, 1, false, 16);

	public static final ByteAttribute CM = new ByteAttribute("CM", 2, 1, false, 16);

	static {
		CM.setValueSymbols(GZIP.SYM_CM);
	}

	public static final ByteAttribute FLG = new ByteAttribute("FLG", 3, 1, false, 16);

	static {
		FLG.setFlagFormatters(GZIP.SYM_FLG);
	}

	public static final IntAttribute MTIME = new IntAttribute("MTIME", 4, 1, false, 16);

	static {
		MTIME.setSecondaryFormatter(UnixDateTimeFormatter.THIS);
	}

	public static final ByteAttribute XFL = new ByteAttribute("XFL", 8, 1, false, 16);

	static {
		XFL.setFlagFormatters(GZIP.SYM_XFL);
	}

	public static final ByteAttribute OS = new ByteAttribute("OS", 9, 1, false, 16);

	static {
		OS.setValueSymbols(GZIP.SYM_OS);
	}

	public static final GZIPHeader THIS = new GZIPHeader();

	private GZIPHeader() {
		// From the attribute offsets, the fixed part covers bytes 0 to 9: ID at 0, CM at 2, FLG at
		// 3, MTIME at 4, XFL at 8 and OS at 9.
		super(GZIP.NAME_HEADER, ByteOrder.LITTLE_ENDIAN, ID, CM, FLG, MTIME, XFL, OS);
	}

	@Override
	public boolean validate(ByteBuffer currentBuffer) {
		return super.validate(currentBuffer) && ID.validate(currentBuffer, GZIP.SIGNATURE_HEADER)
				&& CM.validate(currentBuffer, GZIP.SYM_CM) && FLG.validate(currentBuffer, GZIP.SYM_FLG)
				&& XFL.validate(currentBuffer, GZIP.SYM_XFL) && OS.validate(currentBuffer, GZIP.SYM_OS);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parentNode, long start, ByteBuffer currentBuffer)
			throws IOException {
		FileScannerResultNode thisNode = parentNode.addFormat(name(), start, start + size());

		thisNode.addDataHandler(new FormatStructTransferHandler(thisNode, this));

		// The flag byte comes from the already buffered fixed header, so no extra read is needed
		// here.
		byte flags = FLG.value(currentBuffer);
		boolean optionalFieldsDecoded = true;

		if ((flags & 0x04) == 0x04) {
			// Each optional field starts at the header node's current end, so the decode order must
			// follow the on-disk order.
			optionalFieldsDecoded = (decodeFEXTRA(thisNode, thisNode.end())) != null;
		}

		StringBuilder entryName = new StringBuilder();

		// Once a field fails, optionalFieldsDecoded stays false and every later field, the data
		// and the trailer are skipped.
		if (optionalFieldsDecoded && ((flags & 0x08) == 0x08)) {
			optionalFieldsDecoded = (decodeFNAME(entryName, thisNode, thisNode.end())) != null;
		}
		// Without a stored name derive the entry name from the input file name
		if (entryName.length() == 0) {
			// Element 2 holds the extension including its dot. The comparison is case-sensitive,
			// so "dir/x.tgz" becomes "x" joined with ".tar", while "X.GZ" falls through to
			// "unnamed".
			String[] nameComponents = Files.splitFileName(new String[3], parentNode.input().name(), '/', '\\');

			if (".gz".equals(nameComponents[2])) {
				entryName.append(Files.joinFileName(null, nameComponents[1]));
			} else if (".tgz".equals(nameComponents[2])) {
				entryName.append(Files.joinFileName(null, nameComponents[1], ".tar"));
			} else {
				entryName.append("unnamed");
			}
		}
		if (optionalFieldsDecoded && ((flags & 0x10) == 0x10)) {
			optionalFieldsDecoded = (decodeFCOMMENT(thisNode, thisNode.end())) != null;
		}
		if (optionalFieldsDecoded && ((flags & 0x02) == 0x02)) {
			optionalFieldsDecoded = (decodeFHCRC(thisNode, thisNode.end())) != null;
		}
		if (optionalFieldsDecoded) {
			// Decode actual data
			FileScannerResultNode dataNode = parentNode.addFormat(GZIP.NAME_DATA, parentNode.end(), parentNode.end());

			// The compressed entry is registered as a nested input under the derived entry name
			// and is read through a DeflateDecoder.
			dataNode.addInput(entryName.toString(), new DeflateDecoder(0));

			// Decode trailer
			GZIPTrailer.THIS.decode(parentNode, parentNode.end());
		}
		return thisNode;
	}

	private FileScannerResultNode decodeFEXTRA(FileScannerResultNode parentNode, long start) throws IOException {
		FileScannerResultNode thisNode = null;
		// A null buffer means the two length bytes could not be read, and the method then returns
		// null.
		ByteBuffer buffer = allocateAndReadBuffer(parentNode.input(), start, 2, true);

		if (buffer != null) {
			// The mask makes XLEN unsigned, 0 to 65535. For example, XLEN 6 gives a node spanning
			// start to start + 8.
			int xlen = buffer.getShort() & 0xffff;

			// If the XLEN payload runs past the input, no node is added and the null result stops
			// the remaining fields.
			if (validateOffset(parentNode.input(), start + 2, xlen)) {
				thisNode = parentNode.addFormat(GZIP.NAME_FEXTRA, start, start + 2 + xlen);
			}
		}
		return thisNode;
	}

	private FileScannerResultNode decodeFNAME(StringBuilder entryName, FileScannerResultNode parentNode, long start)
			throws IOException {
		// Only a result beyond start counts as a terminator; any other result yields null.
		long nullBytePos = scanInput(parentNode.input(), start, new byte[] { 0 });
		FileScannerResultNode thisNode = null;

		if (nullBytePos > start) {
			// This reads nullBytePos - start - 1 bytes, one fewer than the node span, so the last
			// byte of the span is left out of the name.
			CharData.decode(entryName,
					allocateAndReadBuffer(parentNode.input(), start, (int) (nullBytePos - start - 1), true),
					CharData.BYTE_CHARSET);
			thisNode = parentNode.addFormat(String.format(GZIP.NAME_FNAME, entryName.toString()), start, nullBytePos);
			thisNode.addDataHandler(new CharDataHandler(thisNode, CharData.BYTE_CHARSET));
		}
		return thisNode;
	}

	private FileScannerResultNode decodeFCOMMENT(FileScannerResultNode parentNode, long start) throws IOException {
		long nullBytePos = scanInput(parentNode.input(), start, new byte[] { 0 });
		FileScannerResultNode thisNode = null;

		// The comment uses the same span rule as FNAME. Its text is exposed only through the
		// character data handler and is never copied into a string.
		if (nullBytePos > start) {
			thisNode = parentNode.addFormat(GZIP.NAME_FCOMMENT, start, nullBytePos);
			thisNode.addDataHandler(new CharDataHandler(thisNode, CharData.BYTE_CHARSET));
		}
		return thisNode;
	}

	private FileScannerResultNode decodeFHCRC(FileScannerResultNode parentNode, long start) {
		FileScannerResultNode thisNode = null;

		// Only checks that the two CRC bytes exist in the input and records them as a node.
		if (validateOffset(parentNode.input(), start, 2L)) {
			thisNode = parentNode.addFormat(GZIP.NAME_FHCRC, start, start + 2);
		}
		return thisNode;
	}

}
