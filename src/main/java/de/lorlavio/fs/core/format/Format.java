package de.lorlavio.fs.core.format;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * Abstract base class for file format implementations.
 */
public abstract class Format extends FormatDecoder {

	private final Pattern[] namePatterns;
	private final FormatStruct[] headers;
	private final FormatStruct[] trailers;

	/**
	 * Construct {@linkplain Format}.
	 *
	 * @param name the name of the {@linkplain Format} decoder.
	 * @param order the byte order to use by default while decoding.
	 * @param namePatterns the file name patterns the format is searched by or {@code null} if none.
	 * @param headers the structs to match the format header with or {@code null} if none.
	 * @param trailers the structs to match the format trailer with or {@code null} if none.
	 */
	public Format(String name, ByteOrder order, Pattern[] namePatterns, FormatStruct[] headers, FormatStruct[] trailers) {
		super(name, order);
		// Null arguments become empty arrays, so the has and match methods never see null.
		this.namePatterns = (namePatterns != null ? namePatterns : new Pattern[0]);
		this.headers = (headers != null ? headers : new FormatStruct[0]);
		this.trailers = (trailers != null ? trailers : new FormatStruct[0]);
	}

	/**
	 * Get the file name patterns the format is searched by.
	 *
	 * @return the file name patterns the format is searched by.
	 * @see #hasNamePatterns()
	 */
	public final Pattern[] namePatterns() {
		// The internal array itself is returned, so changes to it affect matching.
		return this.namePatterns;
	}

	/**
	 * Test if this {@linkplain Format} has file name patterns to search for.
	 *
	 * @return {@code true} if this {@linkplain Format} has file name patterns to search for.
	 * @see #namePatterns()
	 */
	public boolean hasNamePatterns() {
		return this.namePatterns.length > 0;
	}

	/**
	 * Check wether the given file name matches any of the format's file name patterns.
	 *
	 * @param name the file name to match.
	 * @return the array index of the matching pattern or -1 if none.
	 */
	public final int matchNamePattern(String name) {
		assert name != null;

		// Patterns are tried in order and the first match wins; matches() requires the whole name
		// to match, not a substring.
		int matchingPatternIndex = 0;

		while (matchingPatternIndex < this.namePatterns.length
				&& !this.namePatterns[matchingPatternIndex].matcher(name).matches()) {
			matchingPatternIndex++;
		}
		return (matchingPatternIndex < this.namePatterns.length ? matchingPatternIndex : -1);
	}

	/**
	 * Get this {@linkplain Format} 's header structs.
	 *
	 * @return this {@linkplain Format} 's header structs.
	 * @see #hasHeaders()
	 */
	public final FormatStruct[] headers() {
		return this.headers;
	}

	/**
	 * Test if this {@linkplain Format} has headers to match.
	 *
	 * @return {@code true} if this {@linkplain Format} has headers to match.
	 * @see #headers()
	 */
	public boolean hasHeaders() {
		return this.headers.length > 0;
	}

	/**
	 * Check wether the given data matches any of the format's header structs.
	 *
	 * @param data the data buffer to match the header structs with.
	 * @return the array index of the matching header struct or -1 if none.
	 */
	public final int matchHeader(ByteBuffer data) {
		assert data != null;

		int headerIndex = 0;

		// Headers are tried in order and the first valid one wins. Each attempt sets the buffer's
		// byte order to that header's order, so the buffer keeps the order of the last header
		// tried.
		while (headerIndex < this.headers.length && !this.headers[headerIndex].validate(data)) {
			headerIndex++;
		}
		return (headerIndex < this.headers.length ? headerIndex : -1);
	}

	/**
	 * Get this {@linkplain Format} 's trailer structs.
	 *
	 * @return this {@linkplain Format} 's trailer structs.
	 * @see #hasTrailers()
	 */
	public final FormatStruct[] trailers() {
		return this.trailers;
	}

	/**
	 * Test if this {@linkplain Format} has trailers to match.
	 *
	 * @return {@code true} if this {@linkplain Format} has trailers to match.
	 * @see #trailers()
	 */
	public boolean hasTrailers() {
		return this.trailers.length > 0;
	}

	/**
	 * Check wether the given data matches any of the format's trailer structs.
	 *
	 * @param data the data buffer to match the trailer structs with.
	 * @return the array index of the matching trailer struct or -1 if none.
	 */
	public final int matchTrailer(ByteBuffer data) {
		assert data != null;

		int trailerIndex = 0;

		// Each trailer is checked against the last size() bytes of the remaining data.
		while (trailerIndex < this.trailers.length && !this.trailers[trailerIndex].validateTrailing(data)) {
			trailerIndex++;
		}
		return (trailerIndex < this.trailers.length ? trailerIndex : -1);
	}

}
