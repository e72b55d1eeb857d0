package de.lorlavio.fs.core.format;

import de.lorlavio.fs.provider.gzip.GZIPFormat;
import de.lorlavio.fs.provider.hfsplus.HFSPlusFormat;
import de.lorlavio.fs.provider.jfif.JFIFFormat;
import de.lorlavio.fs.provider.lzma.LZMAFormat;
import de.lorlavio.fs.provider.lzmakernel.LZMAKernelFormat;
import de.lorlavio.fs.provider.macho.FatFormat;
import de.lorlavio.fs.provider.nsis.NSISFormat;
import de.lorlavio.fs.provider.png.PNGFormat;
import de.lorlavio.fs.provider.tar.TARFormat;
import de.lorlavio.fs.provider.udif.UDIFFormat;

/**
 * Registry of all known {@linkplain Format}s.
 */
public final class Formats {

	private Formats() {
		// Prevent instantiation
	}

	/**
	 * Get all known {@linkplain Format}s, the ones with the strongest headers first.
	 *
	 * @return all known {@linkplain Format}s.
	 */
	public static Format[] getFormats() {
		return new Format[] { new HFSPlusFormat(), new UDIFFormat(), new NSISFormat(), new GZIPFormat(),
				new LZMAKernelFormat(), new FatFormat(), new PNGFormat(), new JFIFFormat(), new TARFormat(),
				new LZMAFormat() };
	}

}
