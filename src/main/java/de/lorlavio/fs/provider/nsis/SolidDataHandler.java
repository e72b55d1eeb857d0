/*
 * Detects which compression covers the installer data after the first header by trial-decoding it
 * with bzip2, then deflate, then LZMA, and keeping the first decoder that succeeds. trySetup
 * returns null if none succeeds. The chosen decoder is exposed through archiveDecoder(), which
 * NSISFirstHeader uses to build the decoded archive node. Other behaviour is inherited from
 * DirectDataHandler.
 */
package de.lorlavio.fs.provider.nsis;

import de.lorlavio.fs.core.FileScannerInput;
import de.lorlavio.fs.core.format.FormatDecoder;
import de.lorlavio.fs.provider.util.decoder.BZIP2BlockDecoder;
import de.lorlavio.fs.provider.util.decoder.LZMABlockDecoder;
import de.lorlavio.nio.compression.Decoder;
import de.lorlavio.nio.compression.DeflateDecoder;

class SolidDataHandler extends DirectDataHandler {

	private final Decoder archiveDecoder;

	private SolidDataHandler(Decoder archiveDecoder) {
		this.archiveDecoder = archiveDecoder;
	}

	public static SolidDataHandler trySetup(FileScannerInput input, long firstHeaderPosition) {
		SolidDataHandler result = null;
		BZIP2BlockDecoder bzip2Decoder = new BZIP2BlockDecoder();

		// Each attempt uses a fresh decoder, so the decoder that is kept carries no state from a
		// failed attempt.
		if (FormatDecoder.tryDecode(input, firstHeaderPosition, bzip2Decoder)) {
			result = new SolidDataHandler(bzip2Decoder);
		} else {
			DeflateDecoder deflateDecoder = new DeflateDecoder(2);

			if (FormatDecoder.tryDecode(input, firstHeaderPosition, deflateDecoder)) {
				result = new SolidDataHandler(deflateDecoder);
			} else {
				LZMABlockDecoder lzmaDecoder = new LZMABlockDecoder(-1L);

				if (FormatDecoder.tryDecode(input, firstHeaderPosition, lzmaDecoder)) {
					result = new SolidDataHandler(lzmaDecoder);
				}
			}
		}
		return result;
	}

	public Decoder archiveDecoder() {
		return this.archiveDecoder;
	}

}
