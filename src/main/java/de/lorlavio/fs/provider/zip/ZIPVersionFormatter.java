/*
 * Renders the version short as major.minor from its low byte, followed by the host symbol for its
 * high byte when one is known.
 */
package de.lorlavio.fs.provider.zip;

import de.lorlavio.fs.core.transfer.ShortFormatter;

class ZIPVersionFormatter implements ShortFormatter {

	@Override
	public StringBuilder formatShort(StringBuilder builder, short value, boolean signed, int radix) {
		byte version = (byte) (value & 0xFF);
		String host = ZIP.SYM_HOSTS.get((byte) (value >>> 8));

		// For example, a low byte of 20 prints as "2.0".
		builder.append(version / 10).append('.').append(version % 10);
		if (host != null) {
			builder.append(' ').append(host);
		}
		return builder;
	}

}
