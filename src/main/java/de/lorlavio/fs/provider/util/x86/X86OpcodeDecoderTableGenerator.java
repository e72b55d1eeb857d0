/*
 * Converts a text listing of x86 instruction table rows into one line per row in an output file,
 * and logs mode-step failures to a side file. main opens the input as a token stream, registers a
 * single EntryRule with a StringParser and writes each string the parser returns until it gets
 * null. EntryRule.parse reads one row in a fixed order: prefix, VEX, opcode, mnemonic, operand and
 * mode steps. Each step peeks a token through filterToken and consumes it through parseToken. The
 * mode step then puts three flag characters in front of the row, built from the mode columns and
 * the operand sizes.
 */
package de.lorlavio.fs.provider.util.x86;

import de.lorlavio.util.Text;
import de.lorlavio.util.parser.SimpleStringParserInput;
import de.lorlavio.util.parser.StringParseException;
import de.lorlavio.util.parser.StringParser;
import de.lorlavio.util.parser.StringParserInput;
import de.lorlavio.util.parser.StringParserRule;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The X86 Opcode decode table generator.
 */
public final class X86OpcodeDecoderTableGenerator {

	/**
	 * Fully qualified class name, shown as the command name in the start banner and in the usage
	 * message.
	 */
	private static final String CMD = X86OpcodeDecoderTableGenerator.class.getName();

	/**
	 * The X86 opcode decoder table generator main function.
	 *
	 * @param args the arguments passed to the generator.
	 */
	public static void main(String args[]) {
		int status = 0;

		try {
			System.out.println(String.format("Running: %s %s", CMD, Arrays.toString(args)));

			// Exactly two arguments are accepted: the input listing and the output path. The log
			// path is the output path with .log appended, and any other count prints the usage and
			// sets status 1.
			if (args.length == 2) {
				SimpleStringParserInput input = new SimpleStringParserInput(new FileReader(args[0]));

				// Newlines are set to count as spaces, so the rule sees the tokens of a row with
				// no line boundary between them.
				input.setNewlineMode(SimpleStringParserInput.NewlineMode.CONSIDER_NEWLINE_AS_SPACE);
				// These characters cover the punctuation inside the table tokens below, such as
				// r/m8, V/N.E., ptr16:16, m16&32, ST(0) and <XMM0>, plus the asterisk that
				// filterToken strips.
				input.setExtraSymbols("./:&()<>*");

				StringParser<String> parser = new StringParser<>(true);
				// Opened with append false, so an earlier log is truncated; EntryRule writes its
				// mode-step failures here.
				PrintWriter logWriter = new PrintWriter(new FileWriter(args[1] + ".log", false));

				parser.addRule(new EntryRule(logWriter));
				{
					// The output file is also truncated, and each non-null result of parser.parse
					// becomes one line.
					PrintWriter outWriter = new PrintWriter(new FileWriter(args[1], false));
					boolean eof = false;

					while (!eof) {
						// A null result ends the loop; EntryRule.parse returns null whenever a row
						// fails any step, including when no opcode token is found.
						String entry = parser.parse(input);

						if (entry != null) {
							outWriter.println(entry);
						} else {
							eof = true;
						}
					}
					// Closed before the log and the input, which flushes every written row.
					outWriter.close();
				}
				logWriter.close();
				input.close();
			} else {
				System.err.println("Error: Unexpected number of arguments.");
				System.err.println(String.format("Usage: %s <input> <output>", CMD));
				status = 1;
			}
		} catch (Exception e) {
			// Any exception, including a failure to open one of the files, is reported with its
			// stack trace and sets the status to 1.
			System.err.println("Error: An unhandled exception occured.");
			e.printStackTrace(System.err);
			status = 1;
		}
		(status == 0 ? System.out : System.err).println(String.format("Status = %d", status));
		System.exit(status);
	}

	/**
	 * Parses one table row from the current token position into one output string. The token
	 * tables are static and shared, and only the log writer belongs to each instance.
	 */
	private static class EntryRule extends StringParserRule<String> {

		/**
		 * Shared with main, which closes it after parsing ends.
		 */
		private final PrintWriter log;

		/**
		 * Prefix tokens accepted before the opcode bytes; lookups only test for the key.
		 */
		private static final HashMap<String, String> REX_TOKENS = new HashMap<String, String>();

		static {
			REX_TOKENS.put("REX", null);
			REX_TOKENS.put("REX.W", null);
		}

		private static final HashMap<String, String> OPCODE_TOKENS = new HashMap<String, String>();

		static {
			// Adds 256 two-character keys, one for each pair of values 0 to 15, joined from
			// Text.hexCharU of the high and the low value. The entries after the loop add the
			// slash, plus and suffix markers accepted among the opcode tokens.
			for (int i = 0; i < 16; i++) {
				for (int j = 0; j < 16; j++) {
					StringBuilder builder = new StringBuilder();

					builder.append(Text.hexCharU(i));
					builder.append(Text.hexCharU(j));
					OPCODE_TOKENS.put(builder.toString(), null);
				}
			}
			OPCODE_TOKENS.put("/r", null);
			OPCODE_TOKENS.put("/0", null);
			OPCODE_TOKENS.put("/1", null);
			OPCODE_TOKENS.put("/2", null);
			OPCODE_TOKENS.put("/3", null);
			OPCODE_TOKENS.put("/4", null);
			OPCODE_TOKENS.put("/5", null);
			OPCODE_TOKENS.put("/6", null);
			OPCODE_TOKENS.put("/7", null);
			OPCODE_TOKENS.put("/is4", null);
			OPCODE_TOKENS.put("+", null);
			OPCODE_TOKENS.put("i", null);
			OPCODE_TOKENS.put("3", null);
			OPCODE_TOKENS.put("rb", null);
			OPCODE_TOKENS.put("rw", null);
			OPCODE_TOKENS.put("rd", null);
			OPCODE_TOKENS.put("ib", null);
			OPCODE_TOKENS.put("iw", null);
			OPCODE_TOKENS.put("id", null);
			OPCODE_TOKENS.put("iq", null);
			OPCODE_TOKENS.put("cb", null);
			OPCODE_TOKENS.put("cw", null);
			OPCODE_TOKENS.put("cd", null);
		}

		/**
		 * Operand tokens accepted after the mnemonic, including the comma separator. The first
		 * token outside this table ends the operand list and is read as the start of the mode
		 * columns.
		 */
		private static final HashMap<String, String> ASM_TOKENS = new HashMap<String, String>();

		static {
			ASM_TOKENS.put(",", null);
			ASM_TOKENS.put("AL", null);
			ASM_TOKENS.put("CL", null);
			ASM_TOKENS.put("DL", null);
			ASM_TOKENS.put("BL", null);
			ASM_TOKENS.put("AH", null);
			ASM_TOKENS.put("CH", null);
			ASM_TOKENS.put("DH", null);
			ASM_TOKENS.put("BH", null);
			ASM_TOKENS.put("AX", null);
			ASM_TOKENS.put("CX", null);
			ASM_TOKENS.put("DX", null);
			ASM_TOKENS.put("BX", null);
			ASM_TOKENS.put("SP", null);
			ASM_TOKENS.put("BP", null);
			ASM_TOKENS.put("SI", null);
			ASM_TOKENS.put("DI", null);
			ASM_TOKENS.put("EAX", null);
			ASM_TOKENS.put("ECX", null);
			ASM_TOKENS.put("EDX", null);
			ASM_TOKENS.put("EBX", null);
			ASM_TOKENS.put("ESP", null);
			ASM_TOKENS.put("EBP", null);
			ASM_TOKENS.put("ESI", null);
			ASM_TOKENS.put("EDI", null);
			ASM_TOKENS.put("CS", null);
			ASM_TOKENS.put("DS", null);
			ASM_TOKENS.put("ES", null);
			ASM_TOKENS.put("SS", null);
			ASM_TOKENS.put("FS", null);
			ASM_TOKENS.put("GS", null);
			ASM_TOKENS.put("RAX", null);
			ASM_TOKENS.put("MM0", null);
			ASM_TOKENS.put("MM1", null);
			ASM_TOKENS.put("MM2", null);
			ASM_TOKENS.put("MM3", null);
			ASM_TOKENS.put("MM4", null);
			ASM_TOKENS.put("MM5", null);
			ASM_TOKENS.put("MM6", null);
			ASM_TOKENS.put("MM7", null);
			ASM_TOKENS.put("XMM0", null);
			ASM_TOKENS.put("XMM1", null);
			ASM_TOKENS.put("XMM2", null);
			ASM_TOKENS.put("XMM3", null);
			ASM_TOKENS.put("XMM4", null);
			ASM_TOKENS.put("XMM5", null);
			ASM_TOKENS.put("XMM6", null);
			ASM_TOKENS.put("XMM7", null);
			ASM_TOKENS.put("CR0", null);
			ASM_TOKENS.put("CR8", null);
			ASM_TOKENS.put("DR0", null);
			ASM_TOKENS.put("ymm0", null);
			ASM_TOKENS.put("ymm1", null);
			ASM_TOKENS.put("ymm2", null);
			ASM_TOKENS.put("ymm3", null);
			ASM_TOKENS.put("ymm4", null);
			ASM_TOKENS.put("ymm5", null);
			ASM_TOKENS.put("ymm6", null);
			ASM_TOKENS.put("ymm7", null);
			ASM_TOKENS.put("rel8", null);
			ASM_TOKENS.put("rel16", null);
			ASM_TOKENS.put("rel32", null);
			ASM_TOKENS.put("ptr16:16", null);
			ASM_TOKENS.put("ptr16:32", null);
			ASM_TOKENS.put("r8", null);
			ASM_TOKENS.put("r16", null);
			ASM_TOKENS.put("r32", null);
			ASM_TOKENS.put("r64", null);
			ASM_TOKENS.put("imm8", null);
			ASM_TOKENS.put("imm16", null);
			ASM_TOKENS.put("imm32", null);
			ASM_TOKENS.put("imm64", null);
			ASM_TOKENS.put("r/m8", null);
			ASM_TOKENS.put("reg/m8", null);
			ASM_TOKENS.put("r/m16", null);
			ASM_TOKENS.put("reg/m16", null);
			ASM_TOKENS.put("r/m32", null);
			ASM_TOKENS.put("reg/m32", null);
			ASM_TOKENS.put("r/m64", null);
			ASM_TOKENS.put("r16/m16", null);
			ASM_TOKENS.put("r32/m8", null);
			ASM_TOKENS.put("r32/m16", null);
			ASM_TOKENS.put("r32/m32", null);
			ASM_TOKENS.put("r64/m16", null);
			ASM_TOKENS.put("r64/m64", null);
			ASM_TOKENS.put("m", null);
			ASM_TOKENS.put("m8", null);
			ASM_TOKENS.put("m16", null);
			ASM_TOKENS.put("m32", null);
			ASM_TOKENS.put("m64", null);
			ASM_TOKENS.put("m80", null);
			ASM_TOKENS.put("m80bcd", null);
			ASM_TOKENS.put("m2byte", null);
			ASM_TOKENS.put("m14/28byte", null);
			ASM_TOKENS.put("m94/108byte", null);
			ASM_TOKENS.put("m512byte", null);
			ASM_TOKENS.put("m128", null);
			ASM_TOKENS.put("m256", null);
			ASM_TOKENS.put("m16:16", null);
			ASM_TOKENS.put("m16:32", null);
			ASM_TOKENS.put("m16:64", null);
			ASM_TOKENS.put("m16&32", null);
			ASM_TOKENS.put("m16&16", null);
			ASM_TOKENS.put("m32&32", null);
			ASM_TOKENS.put("m16&64", null);
			ASM_TOKENS.put("moffs8", null);
			ASM_TOKENS.put("moffs16", null);
			ASM_TOKENS.put("moffs32", null);
			ASM_TOKENS.put("moffs64", null);
			ASM_TOKENS.put("Sreg", null);
			ASM_TOKENS.put("mm", null);
			ASM_TOKENS.put("mm1", null);
			ASM_TOKENS.put("mm2", null);
			ASM_TOKENS.put("mm/m32", null);
			ASM_TOKENS.put("mm/m64", null);
			ASM_TOKENS.put("mm2/m64", null);
			ASM_TOKENS.put("<XMM0>", null);
			ASM_TOKENS.put("xmm", null);
			ASM_TOKENS.put("xmm1", null);
			ASM_TOKENS.put("xmm2", null);
			ASM_TOKENS.put("xmm3", null);
			ASM_TOKENS.put("xmm4", null);
			ASM_TOKENS.put("xmm/m32", null);
			ASM_TOKENS.put("xmm1/m32", null);
			ASM_TOKENS.put("xmm2/m32", null);
			ASM_TOKENS.put("xmm3/m32", null);
			ASM_TOKENS.put("xmm/m64", null);
			ASM_TOKENS.put("xmm1/m64", null);
			ASM_TOKENS.put("xmm2/m16", null);
			ASM_TOKENS.put("xmm2/m64", null);
			ASM_TOKENS.put("xmm3/m64", null);
			ASM_TOKENS.put("xmm/m128", null);
			ASM_TOKENS.put("xmm1/m128", null);
			ASM_TOKENS.put("xmm2/m128", null);
			ASM_TOKENS.put("xmm3/m128", null);
			ASM_TOKENS.put("ymm/m256", null);
			ASM_TOKENS.put("ymm2/m256", null);
			ASM_TOKENS.put("ymm3/m256", null);
			ASM_TOKENS.put("m32fp", null);
			ASM_TOKENS.put("m64fp", null);
			ASM_TOKENS.put("m80fp", null);
			ASM_TOKENS.put("m16int", null);
			ASM_TOKENS.put("m32int", null);
			ASM_TOKENS.put("m64int", null);
			ASM_TOKENS.put("mem", null);
			ASM_TOKENS.put("reg", null);
			ASM_TOKENS.put("ST", null);
			ASM_TOKENS.put("ST(0)", null);
			ASM_TOKENS.put("ST(i)", null);
			ASM_TOKENS.put("1", null);
		}

		/**
		 * Mode tokens that hold both columns in one token. The part before the slash sets valid16
		 * and the part after it sets valid64, and only V counts as valid, so I/V gives false and
		 * true.
		 */
		private static final HashMap<String, String> MODE1_TOKENS = new HashMap<String, String>();

		static {
			MODE1_TOKENS.put("V/V", null);
			MODE1_TOKENS.put("V/I", null);
			MODE1_TOKENS.put("V/N.E.", null);
			MODE1_TOKENS.put("I/V", null);
			MODE1_TOKENS.put("N.E./V", null);
		}

		/**
		 * Mode tokens used as two separate columns; only Valid counts as valid, so Invalid, Inv.,
		 * N.E. and N.S. all read as false.
		 */
		private static final HashMap<String, String> MODE2_TOKENS = new HashMap<String, String>();

		static {
			MODE2_TOKENS.put("Valid", null);
			MODE2_TOKENS.put("Invalid", null);
			MODE2_TOKENS.put("Inv.", null);
			MODE2_TOKENS.put("N.E.", null);
			MODE2_TOKENS.put("N.S.", null);
		}

		public EntryRule(PrintWriter log) {
			this.log = log;
		}

		@Override
		public String parse(StringParserInput input) throws IOException {
			String result = null;
			StringBuilder builder = new StringBuilder();

			try {
				parseREXPrefix(builder, input);
				parseVEXPrefix(builder, input);
				parseOPCODETokens(builder, input);

				// Operand sizes are looked for behind the opcode bytes only
				int instructionStart = builder.length();

				parseINSTRUCTION(builder, input);
				parseASMTokens(builder, input);
				try {
					parseMODETokens(builder, input, instructionStart);
				} catch (StringParseException e) {
					String message = e.getMessage() + "\t'" + builder.toString() + "' ";

					this.log.println(message);
					System.err.println(message);
					throw e;
				}
				result = builder.toString();
			} catch (StringParseException e) {
				// Ignore
			}
			return result;
		}

		/**
		 * Peeks the current token without consuming it, as parseToken relies on, and strips all
		 * trailing asterisks, so 0F* and 0F** both compare as 0F. A null token passes through
		 * unchanged, and each table lookup treats it as not found.
		 */
		private static String filterToken(StringParserInput input) throws IOException {
			String token = input.getToken();

			while (token != null && token.endsWith("*")) {
				token = token.substring(0, token.length() - 1);
			}
			return token;
		}

		/**
		 * The current filtered token must equal token, or this throws; if it matches, the token is
		 * consumed. A space goes before it unless the builder is empty or the token starts with a
		 * comma, so AL , imm8 is written as AL, imm8. A non-null map value for the token is
		 * appended in place of the token.
		 */
		private static void parseToken(StringBuilder builder, StringParserInput input, String token,
				HashMap<String, String> mapTokens) throws IOException {
			if (!token.equals(filterToken(input))) {
				throw new StringParseException(input, "Unexpected token: " + token);
			}
			input.discardToken();
			if (builder.length() > 0 && !token.startsWith(",")) {
				builder.append(' ');
			}
			String tokenMapping = (mapTokens != null ? mapTokens.get(token) : null);

			builder.append(tokenMapping != null ? tokenMapping : token);
		}

		private static void parseToken(StringBuilder builder, StringParserInput input, String token)
				throws IOException {
			parseToken(builder, input, token, null);
		}

		/**
		 * Handles two optional forms: F2, optionally followed by REX or REX.W, and REX or REX.W,
		 * which must be followed by a plus token, else parseToken throws. REX.W + B8 writes REX.W
		 * + here. F2 is taken before the opcode step runs, so that step must still find at least
		 * one opcode token after it.
		 */
		private static void parseREXPrefix(StringBuilder builder, StringParserInput input) throws IOException {
			String token = filterToken(input);

			if (token != null && token.equals("F2")) {
				parseToken(builder, input, token);
				token = filterToken(input);
				if (REX_TOKENS.containsKey(token)) {
					parseToken(builder, input, token);
				}
			} else if (REX_TOKENS.containsKey(token)) {
				parseToken(builder, input, token);
				parseToken(builder, input, "+");
			}
		}

		/**
		 * Consumes at most one token, any token starting with VEX., and keeps it whole in the
		 * output.
		 */
		private static void parseVEXPrefix(StringBuilder builder, StringParserInput input) throws IOException {
			String token = filterToken(input);

			if (token != null && token.startsWith("VEX.")) {
				parseToken(builder, input, token);
			}
		}

		/**
		 * Consumes the whole run of opcode-table tokens and needs at least one. The first token
		 * outside the table is left for parseINSTRUCTION.
		 */
		private static void parseOPCODETokens(StringBuilder builder, StringParserInput input) throws IOException {
			String token = filterToken(input);
			int count = 0;

			while (OPCODE_TOKENS.containsKey(token)) {
				parseToken(builder, input, token);
				token = filterToken(input);
				count++;
			}
			if (count == 0) {
				throw new StringParseException(input, "Unexpected token '" + token + "'");
			}
		}

		private static void parseINSTRUCTION(StringBuilder builder, StringParserInput input) throws IOException {
			// A token that starts with REP is consumed first as a prefix. The next token must then
			// hold only uppercase letters and digits: MOVSB or CVTSI2SD pass, while movq or r/m8
			// throw.
			String token = filterToken(input);

			if (token == null) {
				throw new StringParseException(input, "Unexpected token: " + token);
			}
			if (token.startsWith("REP")) {
				parseToken(builder, input, token);
				token = filterToken(input);
			}
			for (int i = 0; i < token.length(); i++) {
				char c = token.charAt(i);

				if (!(Character.isUpperCase(c) && Character.isLetter(c)) && !Character.isDigit(c)) {
					throw new StringParseException(input, "Unexpected token '" + token + "'");
				}
			}
			parseToken(builder, input, token);
		}

		private static void parseASMTokens(StringBuilder builder, StringParserInput input) throws IOException {
			// Zero operands are allowed, because the loop stops at the first token outside
			// ASM_TOKENS.
			String token = filterToken(input);

			while (ASM_TOKENS.containsKey(token)) {
				parseToken(builder, input, token, ASM_TOKENS);
				token = filterToken(input);
			}
		}

		private static void parseMODETokens(StringBuilder builder, StringParserInput input, int instructionStart)
				throws IOException {
			String token = filterToken(input);

			if (token == null) {
				throw new StringParseException(input, "Unexpected token: " + token);
			}
			// A single capital letter from A to W before the mode columns is consumed and not
			// written to the output.
			if (token.length() == 1 && "ABCDEFGHIJKLMNOPQRSTUVW".indexOf(token.charAt(0)) >= 0) {
				input.discardToken();
				token = filterToken(input);
			}

			boolean valid16;
			boolean valid64;

			if (MODE1_TOKENS.containsKey(token)) {
				valid16 = token.startsWith("V/");
				valid64 = token.endsWith("/V");
				input.discardToken();
			} else if (MODE2_TOKENS.containsKey(token)) {
				valid16 = token.equals("Valid");
				input.discardToken();
				token = filterToken(input);
				if (!MODE2_TOKENS.containsKey(token)) {
					throw new StringParseException(input, "Unexpected token '" + token + "'");
				}
				valid64 = token.equals("Valid");
			} else {
				throw new StringParseException(input, "Unexpected token '" + token + "'");
			}

			builder.insert(0, valid16 ? "1 " : "0 ");
			// With valid64 true, the code is 10, 01 or 11 as the search finds 16, only 32, or
			// neither. For example, 88 /r MOV r/m8, r8 with Valid Valid becomes 111 88 /r MOV
			// r/m8, r8, and 89 /r MOV r/m32, r32 becomes 011 89 /r MOV r/m32, r32.
			if (valid64) {
				String mode = builder.toString();

				// The search covers the mnemonic and the operands, which the two-character "1 " or
				// "0 " prefix moved by 2, so "16" or "32" inside any of their tokens counts (imm16,
				// r/m32) and an opcode byte 16 or 32 does not. "16" is tested first, so a line
				// holding both gets "10".
				if (mode.indexOf("16", instructionStart + 2) >= 0) {
					builder.insert(0, "10");
				} else if (mode.indexOf("32", instructionStart + 2) >= 0) {
					builder.insert(0, "01");
				} else {
					builder.insert(0, "11");
				}
			} else {
				// With valid64 false, the code is 00 whatever the operand sizes are.
				builder.insert(0, "00");
			}
		}

	}

}
