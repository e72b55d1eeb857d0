package de.lorlavio.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link OutputStream} implementation for Base64 decoding.
 */
public final class Base64Decoder extends FilterOutputStream {

	/**
	 * reg collects 6 bits per Base64 digit. After four digits (24 bits) it holds three bytes,
	 * highest byte first.
	 */
	private int reg = 0;
	private int regbits = 0;
	private int filler = 0;

	/**
	 * Construct decoder around an {@link OutputStream}.
	 *
	 * @param out the OutputStream to write the decoded data to.
	 */
	public Base64Decoder(OutputStream out) {
		super(out);
	}

	/**
	 * Decode and write an array of characters to the underlying stream.
	 *
	 * Be aware,  compared to other stream implementations this method returns the number of resulting decodes bytes rather
	 * than the number of processed bytes. The reason for this is, that Base64 data is a string based format that can contain
	 * line breaks and other meaningless characters. So it is hard to say which data portions actually belongs to the
	 * encoding.
	 *
	 * @param b a character array containing the data to write.
	 * @param off the offset within the array to get the bytes to write.
	 * @param len the number of bytes to write.
	 * @return the number of bytes written.
	 * @throws IOException if the data cannot be written for any reason.
	 */
	public int write(char[] b, int off, int len) throws IOException {
		int written = 0;

		for (int i = 0; i < len; ++i) {
			char c = b[off + i];

			if ('A' <= c && c <= 'Z') {
				this.reg <<= 6;
				this.reg |= (c - 'A');
			} else if ('a' <= c && c <= 'z') {
				this.reg <<= 6;
				this.reg |= (c - 'a' + 26);
			} else if ('0' <= c && c <= '9') {
				this.reg <<= 6;
				this.reg |= (c - '0' + 52);
			} else if (c == '+') {
				this.reg <<= 6;
				this.reg |= 62;
			} else if (c == '/') {
				this.reg <<= 6;
				this.reg |= 63;
			} else if (c == '=') {
				// Padding shifts in zero bits and still counts toward the four-digit group, so the
				// group completes.
				this.reg <<= 6;
				++this.filler;
			} else {
				// Line breaks and any other characters are skipped without touching reg or
				// regbits.
				continue;
			}
			this.regbits += 6;
			if (this.regbits == 24) {
				this.out.write((this.reg >> 16) & 0xff);
				++written;
				// One '=' drops the last byte and two drop the last two. For example, "QQ=="
				// builds 0x410000 and writes only 0x41.
				if (this.filler < 2) {
					this.out.write((this.reg >> 8) & 0xff);
					++written;
					if (this.filler < 1) {
						this.out.write(this.reg & 0xff);
						++written;
					}
				}
				this.regbits = 0;
				this.filler = 0;
			}
		}
		return written;
	}

}
