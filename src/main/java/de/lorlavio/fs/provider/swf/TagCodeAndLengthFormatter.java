/*
 * Renders the packed tag field as its length, its code and, when one is mapped, the code's name
 * from SWF.SYM_TAG_CODE, always in decimal whatever radix is passed.
 */
package de.lorlavio.fs.provider.swf;

import de.lorlavio.fs.core.transfer.ShortFormatter;
import de.lorlavio.fs.core.util.ByteData;
import de.lorlavio.fs.core.util.ShortData;

/**
 * Formatter for the {@code SWF} tag code and length encoding.
 */
class TagCodeAndLengthFormatter implements ShortFormatter {

	/**
	 * Singleton instance of this formatter.
	 */
	public static final TagCodeAndLengthFormatter THIS = new TagCodeAndLengthFormatter();

	private TagCodeAndLengthFormatter() {
		// Prevent instantiation
	}

	@Override
	public StringBuilder formatShort(StringBuilder dst, short value, boolean signed, int radix) {
		byte length = (byte) (value & 0x3F);
		short code = (short) (value >>> 6);

		dst.append("length: ");
		// A length of 63 prints as a dash, because the real length is not held in this field; e.g.
		// 0x08FF prints as "length: - code: 35".
		if (length < 63) {
			ByteData.print(dst, length, signed, 10);
		} else {
			dst.append("-");
		}
		dst.append(" code: ");
		ShortData.print(dst, code, signed, 10);

		String codeName = SWF.SYM_TAG_CODE.get(code);

		if (codeName != null) {
			dst.append(" (");
			dst.append(codeName);
			dst.append(")");
		}
		return dst;
	}

}
