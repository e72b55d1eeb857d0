package de.lorlavio.util.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * String parser implementation.
 * <p>
 * The {@link StringParser} supports basic token based parsing logic. To parse a {@link StringParserInput} a
 * {@link StringParserRule} can be added guarded by a specific leading token. If the {@link StringParserInput} to parse
 * returns such a leading token, the {@link StringParser} will call all corresponding {@link StringParserRule}s in the
 * order of their registration to do the actual parsing. If there is no specific rule for a token, the general purpose
 * rules are used instead. Only if none of the available rules, general purpose or not, are able to parse the
 * {@link StringParserInput}, the parser fails. To ignore such errors and just skip not parsed tokens, the string parser
 * can be configured accordingly.
 * </p>
 * <p>
 * A {@link StringParserRule} provides support for parsing nested data structures by getting called using a
 * {@link StringParserInput}. So a {@link StringParserRule} can get called multiple times if the leading token is not
 * unique for the expected structure.
 * </p>
 * 
 * @param <T> The parser output type.
 */
public final class StringParser<T> {

	/**
	 * Guard tokens are matched by exact string equality against the input's token, after any
	 * normalization the input applies.
	 */
	private final Hashtable<String, ArrayList<StringParserRule<T>>> tokenRules = new Hashtable<String, ArrayList<StringParserRule<T>>>();
	private final ArrayList<StringParserRule<T>> anonymousRules = new ArrayList<StringParserRule<T>>();
	private boolean ignoreUnparsedTokens;

	/**
	 * Construct a {@link StringParser}.
	 * <p>
	 * The default parser does not ignore unparsed tokens.
	 * </p>
	 */
	public StringParser() {
		this(false);
	}

	/**
	 * Construct a {@link StringParser} with unparsed tokens ignored (skipped or not).
	 * 
	 * @param ignoreUnparsedTokens {@code true} if unparsed tokens should be skipped, {@code false} if a
	 *        {@link StringParseException} should be thrown.
	 */
	public StringParser(boolean ignoreUnparsedTokens) {
		this.ignoreUnparsedTokens = ignoreUnparsedTokens;
	}

	/**
	 * Parses the provided {@link StringParserInput} data.
	 * 
	 * @param input The {@link StringParserInput} to parse.
	 * @return The parse result or {@code null} if no result could be determined.
	 * @throws IOException if an error occurred during parsing or reading from the input.
	 */
	public T parse(StringParserInput input) throws IOException {
		T result = null;
		String token = input.getToken();

		// Ends on the first non-null result or when the input runs out, in which case null is
		// returned.
		while (token != null && result == null) {
			ArrayList<StringParserRule<T>> parseRules = this.tokenRules.get(token);

			// If there is no specific parse rule just use the general purpose ones
			if (parseRules == null) {
				parseRules = this.anonymousRules;
			}

			Iterator<StringParserRule<T>> iter = parseRules.iterator();

			// Rules run in registration order and see the current token still undiscarded. The
			// first non-null result wins.
			while (iter.hasNext() && (result = iter.next().parse(input)) == null) {
				;
			}
			if (result == null) {
				// Skipping discards only the current token and retries with the next one.
				if (this.ignoreUnparsedTokens) {
					// Just skip token and continue
					input.discardToken();
					token = input.getToken();
				} else {
					// No parsing rule produced any result -> error
					throw new StringParseException(input, "Parsing failed due to unknown token '" + token + "'");
				}
			}
		}
		return result;
	}

	/**
	 * Add a new {@link StringParserRule} to the parser.
	 * 
	 * @param rule The {@link StringParserRule} to add.
	 */
	public void addRule(StringParserRule<T> rule) {
		// A rule added twice is also called twice.
		String ruleToken = rule.getToken();
		if (ruleToken != null) {
			ArrayList<StringParserRule<T>> parseRules = this.tokenRules.get(ruleToken);
			if (parseRules == null) {
				parseRules = new ArrayList<StringParserRule<T>>();
			}
			parseRules.add(rule);
			this.tokenRules.put(ruleToken, parseRules);
		} else {
			this.anonymousRules.add(rule);
		}
	}

}
