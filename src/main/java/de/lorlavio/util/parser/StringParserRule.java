package de.lorlavio.util.parser;

import java.io.IOException;

/**
 * String parser rule base class.
 * <p>
 * A {@link StringParserRule} provides a guard token and a parsing implementation. The guard token instructs a
 * {@link StringParser} when to call this {@link StringParserRule}. A guard token shall be returned whenever the
 * provided {@link StringParserInput} implementation is able to provide an "identifying" sub-chunk of the input, e.g.
 * tokens or special keywords. If there is no such distinct token available or if a rule needs to cover all remaining
 * tokens, it should return {@code null} making it a general purpose rule used for any token without a specific rule.
 * </p>
 * 
 * @param <T> The parse result type.
 */
public abstract class StringParserRule<T> {

	/**
	 * A null token makes this a general purpose rule. The token is fixed at construction, and the
	 * parser files the rule under it once, in addRule.
	 */
	private final String token;

	/**
	 * Construct a {@link StringParserRule} without guard token (general purpose).
	 */
	protected StringParserRule() {
		this(null);
	}

	/**
	 * Construct a {@link StringParserRule}.
	 * 
	 * @param token The guard token to use. String equivalence is used to compare the token obtained from the
	 *        {@link StringParserInput}.
	 */
	protected StringParserRule(String token) {
		// The token is compared by exact string equality, so with a normalizing input it must be
		// given in the normalized case.
		this.token = token;
	}

	/**
	 * Get the token this rule is guarded with.
	 * 
	 * @return The guard token or {@code null} if this rule is a general purpose one.
	 */
	public final String getToken() {
		return this.token;
	}

	/**
	 * Actual parse logic implementation.
	 * 
	 * @param input The {@link StringParserInput} providing tokens to parse.
	 * @return The parse result or {@code null} if this rule was unable to parse anything.
	 * @throws IOException if there was an error during parsing or while acquiring the next token.
	 */
	public abstract T parse(StringParserInput input) throws IOException;

}
