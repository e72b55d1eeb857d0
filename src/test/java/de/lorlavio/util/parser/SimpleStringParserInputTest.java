/*
 * Tokenizes a line that starts with and contains tabs, and checks that tabs separate tokens like
 * spaces, that the comma is a token of its own and that the line end adds none. Each pass reads
 * getToken and then discardToken, and null ends the loop.
 */
package de.lorlavio.util.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SimpleStringParserInputTest {

	@Test
	void tabsSeparateTokensLikeSpaces() throws IOException {
		SimpleStringParserInput input = new SimpleStringParserInput(new StringReader("\tmov\teax, 1\n"));
		List<String> tokens = new ArrayList<>();

		for (String token = input.getToken(); token != null; token = input.getToken()) {
			tokens.add(token);
			input.discardToken();
		}
		assertEquals(List.of("mov", "eax", ",", "1"), tokens);
	}

}
