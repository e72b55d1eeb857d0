package de.lorlavio.fs.core;

/**
 * The types of {@linkplain FileScannerResult}s.
 */
public enum FileScannerResultType {

	/**
	 * A result representing an input (the scanned file or data found within it).
	 */
	INPUT,

	/**
	 * A result representing formatted data found within an input.
	 */
	FORMAT,

	/**
	 * A result representing decoded data which is not scanned itself.
	 */
	DECODED

}
