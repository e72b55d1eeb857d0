/*
 * Turns one line of the x86 opcode table into an X86OpcodeDecoder, or returns null when the line
 * does not fit. parse reads the fields strictly left to right: a three-character mode mask, one or
 * more hex opcode bytes, an optional ModR/M symbol, any immediate sizes, an optional relative
 * size, then assembler tokens up to the line end. Each helper looks at the current token and
 * discards it only when it matches, so a field that does not match is left for the next helper.
 */
package de.lorlavio.fs.provider.util.x86;

import de.lorlavio.util.Text;
import de.lorlavio.util.parser.StringParserInput;
import de.lorlavio.util.parser.StringParserRule;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Rule to parse x86 opcode description lines.
 */
class X86OpcodeDecoderRule extends StringParserRule<X86OpcodeDecoder> {

	private static final Hashtable<String, Integer> SYM_IMMEDIATE_MAP;
	private static final Hashtable<String, Integer> SYM_RELATIVE_MAP;
	private static final Hashtable<String, Byte> SYM_MODRM_MAP;

	static {
		SYM_IMMEDIATE_MAP = new Hashtable<>();

		SYM_IMMEDIATE_MAP.put("ib", 1);
		SYM_IMMEDIATE_MAP.put("iw", 2);
		SYM_IMMEDIATE_MAP.put("id", 4);
		SYM_IMMEDIATE_MAP.put("io", 8);

		SYM_RELATIVE_MAP = new Hashtable<>();

		SYM_RELATIVE_MAP.put("cb", 1);
		SYM_RELATIVE_MAP.put("cw", 2);
		SYM_RELATIVE_MAP.put("cd", 4);

		SYM_MODRM_MAP = new Hashtable<>();

		// /r maps to -1, which no /digit entry can produce, because those put the digit into bits
		// 3 to 5 (the ModR/M reg field) and give multiples of 8 from 0 to 56; for example /5
		// becomes 5 << 3 = 40.
		SYM_MODRM_MAP.put("/r", (byte) -1);
		SYM_MODRM_MAP.put("/0", (byte) 0);
		SYM_MODRM_MAP.put("/1", (byte) (1 << 3));
		SYM_MODRM_MAP.put("/2", (byte) (2 << 3));
		SYM_MODRM_MAP.put("/3", (byte) (3 << 3));
		SYM_MODRM_MAP.put("/4", (byte) (4 << 3));
		SYM_MODRM_MAP.put("/5", (byte) (5 << 3));
		SYM_MODRM_MAP.put("/6", (byte) (6 << 3));
		SYM_MODRM_MAP.put("/7", (byte) (7 << 3));
	}

	@Override
	public X86OpcodeDecoder parse(StringParserInput input) throws IOException {
		X86OpcodeDecoder decoder = null;

		int modeMask = parseModeMask(input);
		// A zero mask selects no mode, so the line is rejected before anything else is read.
		boolean parsed = (modeMask != 0);

		if (parsed) {
			decoder = new X86OpcodeDecoder(modeMask);
			// The chain stops at the first false step; ModR/M, immediate, relative and line-end
			// steps always succeed, so only a missing opcode byte or missing assembler token
			// rejects the line. For example the tokens 111, C3, RET, newline give mask 7, opcode
			// 0xC3 and one assembler token.
			parsed = (parseOpcodeBytes(decoder, input) && parseModRM(decoder, input) && parseImmediate(decoder, input)
					&& parseRelative(decoder, input) && parseAsmTokens(decoder, input) && parseEOL(input));
		}
		return (parsed ? decoder : null);
	}

	private static int parseModeMask(StringParserInput input) throws IOException {
		int modeMask = 0;
		String modeMaskToken = input.getToken();

		if (modeMaskToken.length() == 3) {
			// Each '1' sets one bit, the first character being the lowest: "101" gives 0x01 | 0x04
			// = 5.
			modeMask |= (modeMaskToken.charAt(0) == '1' ? 0x01 : 0) | (modeMaskToken.charAt(1) == '1' ? 0x02 : 0)
					| (modeMaskToken.charAt(2) == '1' ? 0x04 : 0);
			// Any three-character token is consumed, even when the mask comes out as zero.
			input.discardToken();
		}
		return modeMask;
	}

	private static boolean parseOpcodeBytes(X86OpcodeDecoder decoder, StringParserInput input) throws IOException {
		Byte opcodeByte = parseOpcodeByteRaw(input);
		boolean parsed = (opcodeByte != null);

		if (parsed) {
			assert opcodeByte != null;
			do {
				// A "+" marks the byte as register-encoded, so it goes to addOpcodeRegByte; the
				// token after the "+" is consumed whatever it is.
				if ("+".equals(input.getToken())) {
					input.discardToken();

					String opcodeReg = input.getToken();

					if (opcodeReg != null && "rb rw rd ro".indexOf(opcodeReg) < 0) {
						// Unknown register suffixes are accepted as well
					}
					input.discardToken();
					decoder.addOpcodeRegByte(opcodeByte.byteValue());
				} else {
					decoder.addOpcodeByte(opcodeByte.byteValue());
				}
				opcodeByte = parseOpcodeByteRaw(input);
			} while (opcodeByte != null);
		}
		return parsed;
	}

	private static Byte parseOpcodeByteRaw(StringParserInput input) throws IOException {
		String opcodeByteToken = input.getToken();
		Byte opcodeByte = null;

		// Only two hex digits count as an opcode byte; "0F" gives (0 << 4) | 15 = 0x0F, and any
		// other token stays unconsumed for the next field.
		if (opcodeByteToken.length() == 2) {
			int highNibble = Text.hexValueU(opcodeByteToken.charAt(0));
			int lowNibble = Text.hexValueU(opcodeByteToken.charAt(1));

			if (highNibble != -1 && lowNibble != -1) {
				opcodeByte = Byte.valueOf((byte) (((highNibble << 4) | lowNibble) & 0xFF));
				input.discardToken();
			}
		}
		return opcodeByte;
	}

	private static boolean parseModRM(X86OpcodeDecoder decoder, StringParserInput input) throws IOException {
		String modRMToken = input.getToken();

		if (modRMToken != null) {
			Byte modRMByte = SYM_MODRM_MAP.get(modRMToken);

			if (modRMByte != null) {
				decoder.addModRM(modRMByte.byteValue());
				input.discardToken();
			}
		}
		return true;
	}

	private static boolean parseImmediate(X86OpcodeDecoder decoder, StringParserInput input) throws IOException {
		String immediateToken;

		// A line may list several immediates, such as "iw ib", each added in order; the first
		// token that does not match ends the loop unconsumed.
		while ((immediateToken = input.getToken()) != null) {
			Integer immediateBytes = SYM_IMMEDIATE_MAP.get(immediateToken);

			if (immediateBytes != null) {
				decoder.addImmediate(immediateBytes.intValue());
				input.discardToken();
			} else {
				break;
			}
		}
		return true;
	}

	private static boolean parseRelative(X86OpcodeDecoder decoder, StringParserInput input) throws IOException {
		String relativeToken = input.getToken();

		if (relativeToken != null) {
			Integer relativeBytes = SYM_RELATIVE_MAP.get(relativeToken);

			if (relativeBytes != null) {
				decoder.addRelative(relativeBytes.intValue());
				input.discardToken();
			}
		}
		return true;
	}

	private static boolean parseAsmTokens(X86OpcodeDecoder decoder, StringParserInput input) throws IOException {
		String asmToken = parseAsmToken(input);
		boolean parsed = (asmToken != null);

		if (parsed) {
			assert asmToken != null;
			do {
				decoder.addAsmToken(asmToken);
				asmToken = parseAsmToken(input);
			} while (asmToken != null);
		}
		return parsed;
	}

	private static String parseAsmToken(StringParserInput input) throws IOException {
		String asmToken = input.getToken();
		String asmTokenRet = null;

		// Every token before the line end is taken verbatim as assembler text; at end of input
		// this yields null, which ends the loop in parseAsmTokens.
		if (!isEOL(asmToken)) {
			asmTokenRet = asmToken;
			input.discardToken();
		}
		return asmTokenRet;
	}

	private static boolean parseEOL(StringParserInput input) throws IOException {
		String eolToken = input.getToken();
		boolean eol = false;

		if (isEOL(eolToken)) {
			eol = true;
			input.discardToken();
		} else if (eolToken == null) {
			eol = true;
		}
		return eol;
	}

	private static boolean isEOL(String token) {
		return ("\n".equals(token) || "\r\n".equals(token) || "\r".equals(token));
	}

}
