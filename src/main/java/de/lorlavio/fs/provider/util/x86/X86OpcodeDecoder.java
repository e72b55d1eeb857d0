/*
 * Decodes one x86 instruction form, built as an ordered list of decode steps and followed by a
 * list of assembler tokens. The steps cover an opcode byte, an opcode-plus-register byte, ModR/M
 * with optional SIB and displacement, an immediate and a relative offset. register() works out
 * every concrete leading byte sequence the steps can match and files this decoder in an
 * X86OpcodeDecoderTable under each one. While decoding, each step consumes its bytes in turn and,
 * when output is wanted, writes operand text into a shared token map; the tokens are then looked
 * up in that map. Addressing choices and address width follow the table's static current mode,
 * which is read on every call.
 */
package de.lorlavio.fs.provider.util.x86;

import de.lorlavio.fs.core.transfer.DecodeTextDataDecoder;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.util.IntData;
import de.lorlavio.fs.core.util.LongData;
import de.lorlavio.fs.core.util.ShortData;
import de.lorlavio.nio.Data;
import de.lorlavio.util.Text;
import de.lorlavio.util.logging.Log;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class implements the X86 opcode decoding logic.
 */
class X86OpcodeDecoder implements DecodeTextDataDecoder {

	private static final Log LOG = new Log(X86OpcodeDecoder.class);

	///////////////////////////////
	// ASM tokens
	///////////////////////////////

	// @formatter:off
	static final String ASM_IMM8 = "imm8";
	static final String ASM_IMM16 = "imm16";
	static final String ASM_IMM32 = "imm32";
	static final String ASM_IMM64 = "imm64";
	/**
	 * The rel tokens receive the absolute target address, not the raw offset bytes.
	 */
	static final String ASM_REL8 = "rel8";
	static final String ASM_REL16 = "rel16";
	static final String ASM_REL32 = "rel32";
	static final String ASM_R8 = "r8";
	static final String ASM_R16 = "r16";
	static final String ASM_R32 = "r32";
	static final String ASM_MM = "mm";
	static final String ASM_XMM = "xmm";
	/**
	 * The r/m tokens receive either a register name (mod 3) or memory operand text. The m token
	 * receives the r/m16 text in 16-bit mode and the r/m32 text in 32-bit mode.
	 */
	static final String ASM_RM8 = "r/m8";
	static final String ASM_RM16 = "r/m16";
	static final String ASM_RM32 = "r/m32";
	static final String ASM_M = "m";
	// @formatter:on

	///////////////////////////////
	// Register
	///////////////////////////////

	// @formatter:off
	static final String[] REG_R8 = {"AL", "CL", "DL", "BL", "AH", "CH", "DH", "BH"};
	/**
	 * Each register table is indexed by a 3-bit number taken from the low opcode bits or from a
	 * ModR/M reg or rm field. The same index names the same register slot at each width.
	 */
	static final String[] REG_R16 = {"AX", "CX", "DX", "BX", "SP", "BP", "SI", "DI"};
	static final String[] REG_R32 = {"EAX", "ECX", "EDX", "EBX", "ESP", "EBP", "ESI", "EDI"};
	static final String[] REG_MM = {"MM0", "MM1", "MM2", "MM3", "MM4", "MM5", "MM6", "MM7"};
	static final String[] REG_XMM = {"XMM0", "XMM1", "XMM2", "XMM3", "XMM4", "XMM5", "XMM6", "XMM7"};
	// @formatter:on

	///////////////////////////////
	// ModR/M
	///////////////////////////////

	// @formatter:off
	static final String[] RM_16_0 = { "[BX+SI]", "[BX+DI]", "[BP+SI]", "[BP+DI]", "[SI]", "[DI]", "%s", "[BX]" };
	/**
	 * The %s receives signed displacement text such as "+10h". In RM_16_0 only index 6 has a %s,
	 * and there it receives the direct 16-bit address.
	 */
	static final String[] RM_16_1 = { "[BX+SI%s]", "[BX+DI%s]", "[BP+SI%s]", "[BP+DI%s]", "[SI%s]", "[DI%s]", "[BP%s]", "[BX%s]" };
	/**
	 * The same table serves mod 2, because the 8-bit and 16-bit displacements are both formatted
	 * into the same placeholder.
	 */
	static final String[] RM_16_2 = RM_16_1;
	/**
	 * Index 5 takes a direct 32-bit address. Index 4 is empty because in 32-bit mode rm 4 with a
	 * memory operand goes through the SIB path.
	 */
	static final String[] RM_32_0 = { "[EAX]", "[ECX]", "[EDX]", "[EBX]", "", "%s", "[ESI]", "[EDI]" };
	static final String[] RM_32_1 = { "[EAX%s]", "[ECX%s]", "[EDX%s]", "[EBX%s]", "%s", "[EBP%s]", "[ESI%s]", "[EDI%s]" };
	static final String[] RM_32_2 = RM_32_1;
	/**
	 * The placeholders take the base, the index and the displacement, in that order. Scale 0
	 * prints no factor.
	 */
	static final String[] SIB_32_SCALE = { "[%s%s%s]", "[%s%s*2%s]", "[%s%s*4%s]", "[%s%s*8%s]" };
	/**
	 * Index 4 is empty, so the SIB operand then has a base but no index register.
	 */
	static final String[] SIB_32_INDEX = { "+EAX", "+ECX", "+EDX", "+EBX", "", "+EBP", "+ESI", "+EDI" };
	// @formatter:on

	///////////////////////////////
	// X86 mode masks
	///////////////////////////////

	static final int MASK_MODE16 = 0x1;
	/**
	 * The mode masks are bits and may be combined. For example, 0x3 makes a decoder valid in both
	 * 16-bit and 32-bit mode.
	 */
	static final int MASK_MODE32 = 0x2;
	static final int MASK_MODE64 = 0x4;

	///////////////////////////////
	// Decoder members
	///////////////////////////////

	private final int mask;
	/**
	 * The steps run in list order when decoding. The leading run of steps that report prefix bytes
	 * forms the table key.
	 */
	private final ArrayList<DecodeStep> decodeSteps = new ArrayList<>();
	/**
	 * Each token is either a key into the operand map filled by the steps or, when the map has no
	 * entry for it, literal text such as a mnemonic or a comma.
	 */
	private final ArrayList<String> asmTokens = new ArrayList<>();

	/**
	 * Construct {@linkplain X86OpcodeDecoder}.
	 *
	 * @param mask the X86 mode mask for this decoder.
	 */
	public X86OpcodeDecoder(int mask) {
		this.mask = mask;
	}

	/**
	 * The order of the add calls is the byte order of the instruction. register() must only be
	 * called after all steps have been added.
	 */
	void addOpcodeByte(byte opcodeByte) {
		this.decodeSteps.add(new OpcodeDecodeStep(opcodeByte));
	}

	void addOpcodeRegByte(byte opcodeByte) {
		this.decodeSteps.add(new OpcodeRegDecodeStep(opcodeByte));
	}

	/**
	 * 0xff means the reg field names a register operand; in that case the step contributes no key
	 * bytes. Any other value is the fixed reg field already shifted into place, e.g. 0x10 for /2.
	 */
	void addModRM(byte opcodeMask) {
		this.decodeSteps.add(new ModRMDecodeStep(opcodeMask));
	}

	/**
	 * Only 1, 2, 4 or 8 are formatted. Other counts throw once operand text is requested.
	 */
	void addImmediate(int byteCount) {
		this.decodeSteps.add(new ImmediateDecodeStep(byteCount));
	}

	/**
	 * Only 1, 2 or 4 are formatted. Other counts throw once operand text is requested.
	 */
	void addRelative(int byteCount) {
		this.decodeSteps.add(new RelativeDecodeStep(byteCount));
	}

	void addAsmToken(String asmToken) {
		this.asmTokens.add(asmToken);
	}

	/**
	 * Counts the leading steps that can list their possible bytes and stops at the first one that
	 * cannot. Only those steps become part of the table key.
	 */
	void register(X86OpcodeDecoderTable table) {
		int prefixCount = 0;

		for (DecodeStep decodeStep : this.decodeSteps) {
			if (decodeStep.hasPrefixBytes()) {
				prefixCount++;
			} else {
				break;
			}
		}

		registerHelper(table, new byte[prefixCount], 0);
	}

	/**
	 * Builds the key byte by byte, fixing index with each byte the step at that position can match
	 * and recursing for the next position. The number of keys registered is the product of the
	 * list lengths. For example, an opcode byte followed by a /2 ModR/M step gives 1 × 32 = 32
	 * keys.
	 */
	private void registerHelper(X86OpcodeDecoderTable table, byte[] prefixBytesBuffer, int index) {
		if (index < prefixBytesBuffer.length) {
			DecodeStep decodeStep = this.decodeSteps.get(index);
			byte[] prefixBytes = decodeStep.getPrefixBytes();
			int prefixBytesLength = prefixBytes.length;

			for (int prefixBytesIndex = 0; prefixBytesIndex < prefixBytesLength; ++prefixBytesIndex) {
				prefixBytesBuffer[index] = prefixBytes[prefixBytesIndex];
				registerHelper(table, prefixBytesBuffer, index + 1);
			}
		} else {
			// A non-null result is taken as a clash with a decoder already registered under these
			// bytes. It is only logged at debug level, and the enumeration goes on.
			X86OpcodeDecoder duplicateDecoder = table.registerDecoder(prefixBytesBuffer, this);

			if (duplicateDecoder != null) {
				StringBuilder message = new StringBuilder();

				message.append("Duplicate X86 opcode decoder: '");
				message.append(X86OpcodeDecoder.this);
				message.append("' for prefix bytes: '");
				for (byte prefixByte : prefixBytesBuffer) {
					message.append(' ');
					message.append(Text.hexCharU((prefixByte >> 4) & 0xf));
					message.append(Text.hexCharU(prefixByte & 0xf));
				}
				message.append('\'');

				LOG.debug(message.toString());
			}
		}
	}

	/**
	 * The mode is supported when its bit is set in the mask given at construction.
	 */
	public boolean mode(X86OpcodeDecoderTable.Mode mode) {
		boolean supported = false;

		switch (mode) {
		case MODE16:
			supported = (this.mask & MASK_MODE16) != 0;
			break;
		case MODE32:
			supported = (this.mask & MASK_MODE32) != 0;
			break;
		case MODE64:
			supported = (this.mask & MASK_MODE64) != 0;
			break;
		default:
			break;
		}
		return supported;
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.fs.core.transfer.DecodeTextDataDecoder#decode(byte[], int, int, long)
	 */
	@Override
	public int decode(byte[] buffer, int i, int length, long address) {
		// The steps get no token map here, so each one only checks and measures its bytes.
		int decodedLength = 0;

		for (DecodeStep decodeStep : this.decodeSteps) {
			int consumedLength = decodeStep.decode(null, buffer, i + decodedLength, length - decodedLength, address,
					decodedLength);

			if (consumedLength != 0) {
				decodedLength += consumedLength;
			} else {
				// A step returning 0 did not match, so the whole form is rejected with length 0,
				// even if earlier steps matched.
				decodedLength = 0;
				break;
			}
		}
		return decodedLength;
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.fs.core.transfer.DecodeTextDataDecoder#decode(de.lorlavio.fs.core.transfer.TextDataBuffer, byte[], int,
	 * int, long)
	 */
	@Override
	public int decode(TextDataBuffer output, byte[] buffer, int i, int length, long address) {
		// All steps share this map. A later step overwrites any key an earlier one set.
		Hashtable<String, String> args = new Hashtable<>();
		int decodedLength = 0;

		for (DecodeStep decodeStep : this.decodeSteps) {
			int consumedLength = decodeStep.decode(args, buffer, i + decodedLength, length - decodedLength, address,
					decodedLength);

			if (consumedLength != 0) {
				decodedLength += consumedLength;
			} else {
				decodedLength = 0;
				break;
			}
		}
		if (decodedLength > 0) {
			// Tokens are emitted only after every step has matched, so a failed match leaves the
			// output untouched.
			for (String asmToken : this.asmTokens) {
				String asmArg = args.get(asmToken);

				// A missing or empty entry means the token is literal text and is printed as it
				// stands.
				if (asmArg == null || asmArg.length() == 0) {
					asmArg = asmToken;
				}

				char firstChar = asmArg.charAt(0);

				// The first character is taken before any space is added. A space separates items
				// on a line, except before an item that starts with a comma.
				if ((output.lineDataCount() > 0) && (firstChar != ',')) {
					asmArg = " " + asmArg;
				}
				// Text starting with a digit is sent as a value and everything else as a symbol.
				// This is why the hex formatters put a leading 0 before a letter digit.
				if (Character.isDigit(firstChar)) {
					output.appendValue(asmArg);
				} else {
					output.appendSymbol(asmArg);
				}
			}
		}
		return decodedLength;
	}

	/**
	 * This method is used as fall-back for unknown opcodes to output the corresponding opcode in a DB sequence.
	 *
	 * @param output the data {@linkplain TextDataBuffer} to append the result to.
	 * @param buffer the data buffer to output.
	 * @param i the buffer offset of the decode operation.
	 * @return the number of consumed input buffer bytes.
	 */
	public static int decodeDefault(TextDataBuffer output, byte[] buffer, int i) {
		// Consumes exactly one byte, so the caller can resume decoding at the next byte.
		output.appendSymbol(" DB ");
		output.appendValue(printValue8(buffer, i));
		return 1;
	}

	/**
	 * Returns true while still inside leading zeros. In filler context a zero nibble is dropped.
	 * The first non-zero nibble above 9 gets a 0 in front, so the number starts with a digit.
	 */
	private static boolean printNibble(StringBuilder buffer, int nibble, boolean fillerContext) {
		boolean fillerComplete = false;
		if (!fillerContext || nibble > 0) {
			if (fillerContext && nibble > 9) {
				buffer.append('0');
			}
			buffer.append(Text.hexCharU(nibble));
			fillerComplete = false;
		} else {
			fillerComplete = true;
		}
		return fillerComplete;
	}

	/**
	 * The low nibble is always printed, so zero gives "0h". Examples: 0xAB gives "0ABh" and 0x05
	 * gives "5h".
	 */
	static StringBuilder printValue8(StringBuilder buffer, byte[] value, int valueOffset) {
		byte value8 = value[valueOffset];

		printNibble(buffer, (value8 >>> 4) & 0xf, true);
		printNibble(buffer, value8 & 0xf, false);
		buffer.append('h');
		return buffer;
	}

	static String printValue8(byte[] value, int valueOffset) {
		return printValue8(new StringBuilder(), value, valueOffset).toString();
	}

	/**
	 * The two little-endian bytes are read from the high byte down, dropping leading zero nibbles.
	 * Examples: bytes 34 12 give "1234h", and bytes F0 00 give "0F0h".
	 */
	static StringBuilder printValue16(StringBuilder buffer, byte[] value, int valueOffset) {
		boolean fillerContext = true;

		for (int valueIndex = 1; valueIndex >= 0; --valueIndex) {
			byte value8 = value[valueOffset + valueIndex];

			fillerContext = printNibble(buffer, (value8 >>> 4) & 0xf, fillerContext);
			fillerContext = printNibble(buffer, value8 & 0xf, fillerContext);
		}
		// Still in filler context after the last nibble means every nibble was zero, so a single 0
		// is written.
		if (fillerContext) {
			buffer.append('0');
		}
		buffer.append('h');
		return buffer;
	}

	static String printValue16(byte[] value, int valueOffset) {
		return printValue16(new StringBuilder(), value, valueOffset).toString();
	}

	/**
	 * Works like printValue16, over four little-endian bytes.
	 */
	static StringBuilder printValue32(StringBuilder buffer, byte[] value, int valueOffset) {
		boolean fillerContext = true;

		for (int valueIndex = 3; valueIndex >= 0; --valueIndex) {
			byte value8 = value[valueOffset + valueIndex];

			fillerContext = printNibble(buffer, (value8 >>> 4) & 0xf, fillerContext);
			fillerContext = printNibble(buffer, value8 & 0xf, fillerContext);
		}
		if (fillerContext) {
			buffer.append('0');
		}
		buffer.append('h');
		return buffer;
	}

	static String printValue32(byte[] value, int valueOffset) {
		return printValue32(new StringBuilder(), value, valueOffset).toString();
	}

	/**
	 * Works like printValue16, over eight little-endian bytes.
	 */
	static StringBuilder printValue64(StringBuilder buffer, byte[] value, int valueOffset) {
		boolean fillerContext = true;

		for (int valueIndex = 7; valueIndex >= 0; --valueIndex) {
			byte value8 = value[valueOffset + valueIndex];

			fillerContext = printNibble(buffer, (value8 >>> 4) & 0xf, fillerContext);
			fillerContext = printNibble(buffer, value8 & 0xf, fillerContext);
		}
		if (fillerContext) {
			buffer.append('0');
		}
		buffer.append('h');
		return buffer;
	}

	static String printValue64(byte[] value, int valueOffset) {
		return printValue64(new StringBuilder(), value, valueOffset).toString();
	}

	/**
	 * The sign is always printed, so the result can be pasted straight into a memory operand
	 * format.
	 */
	static StringBuilder printDisp8(StringBuilder buffer, byte[] value, int valueOffset) {
		if (value[valueOffset] >= 0) {
			buffer.append('+');
			printValue8(buffer, value, valueOffset);
		} else {
			buffer.append('-');
			byte[] negated = new byte[1];
			// Two's complement negation. For example, 0xF0 (-16) becomes 0x10, printed as "-10h",
			// and 0x80 stays 0x80, printed as "-80h".
			negated[0] = (byte) (~(value[valueOffset] & 0xff) + 1);
			printValue8(buffer, negated, 0);
		}
		return buffer;
	}

	static String printDisp8(byte[] value, int valueOffset) {
		return printDisp8(new StringBuilder(), value, valueOffset).toString();
	}

	/**
	 * The sign is held by the high byte at offset + 1. For example, bytes F0 FF (-16) are printed
	 * as "-10h".
	 */
	static StringBuilder printDisp16(StringBuilder buffer, byte[] value, int valueOffset) {
		if (value[valueOffset + 1] >= 0) {
			buffer.append('+');
			printValue16(buffer, value, valueOffset);
		} else {
			buffer.append('-');
			byte[] negated = new byte[2];
			Data.fromShort(ByteOrder.LITTLE_ENDIAN, (short) (~(Data.toShort(ByteOrder.LITTLE_ENDIAN, value, valueOffset)
					& 0xffff) + 1), negated);
			printValue16(buffer, negated, 0);
		}
		return buffer;
	}

	static String printDisp16(byte[] value, int valueOffset) {
		return printDisp16(new StringBuilder(), value, valueOffset).toString();
	}

	static StringBuilder printDisp32(StringBuilder buffer, byte[] value, int valueOffset) {
		// The sign is held by the most significant (last) byte of the little endian value
		if (value[valueOffset + 3] >= 0) {
			buffer.append('+');
			printValue32(buffer, value, valueOffset);
		} else {
			// Negates the whole 32-bit value and writes it back in little-endian order, so that
			// printValue32 can print the magnitude.
			buffer.append('-');
			byte[] negated = new byte[4];
			Data.fromInt(ByteOrder.LITTLE_ENDIAN,
					~Data.toInt(ByteOrder.LITTLE_ENDIAN, value, valueOffset) + 1, negated);
			printValue32(buffer, negated, 0);
		}
		return buffer;
	}

	static String printDisp32(byte[] value, int valueOffset) {
		return printDisp32(new StringBuilder(), value, valueOffset).toString();
	}

	/**
	 * The width comes from the table's static current mode rather than from a parameter, so the
	 * same address prints at different widths in different modes. An unknown mode appends nothing.
	 */
	static StringBuilder printAddress(StringBuilder buffer, long address) {
		switch (X86OpcodeDecoderTable.getCurrentMode()) {
		case MODE16:
			ShortData.print(buffer, (short) (address & 0xffff), false, 16);
			break;
		case MODE32:
			IntData.print(buffer, (int) (address & 0xffffffff), false, 16);
			break;
		case MODE64:
			LongData.print(buffer, address, false, 16);
			break;
		default:
			break;
		}
		return buffer;
	}

	static String printAddress(long address) {
		return printAddress(new StringBuilder(), address).toString();
	}

	/**
	 * Appends " ;" followed by each byte as two upper-case hex digits, each preceded by a space.
	 * For example, bytes 0F 05 give " ; 0F 05".
	 */
	static StringBuilder printDecoded(StringBuilder buffer, byte[] value, int valueIndex, int valueLength) {
		buffer.append(" ;");
		for (int i = 0; i < valueLength; ++i, ++valueIndex) {
			buffer.append(" ");
			byte value8 = value[valueIndex];
			buffer.append(Text.hexCharU((value8 >> 4) & 0xf));
			buffer.append(Text.hexCharU(value8 & 0xf));
		}
		return buffer;
	}

	static String printDecoded(byte[] value, int valueIndex, int valueLength) {
		return printDecoded(new StringBuilder(), value, valueIndex, valueLength).toString();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Describes the form, for use in log messages. For example, an opcode 0x90 step with the
		// token "NOP" gives "90 NOP".
		StringBuilder decoded = new StringBuilder();

		for (DecodeStep decodeStep : this.decodeSteps) {
			String decodeStepText = decodeStep.toString();
			if (decoded.length() > 0 && decodeStepText.length() > 0) {
				decoded.append(' ');
			}
			decoded.append(decodeStepText);
		}
		for (String asmToken : this.asmTokens) {
			if (decoded.length() > 0) {
				decoded.append(' ');
			}
			decoded.append(asmToken);
		}
		return decoded.toString();
	}

	/**
	 * The steps are inner classes, so each one can reach the enclosing decoder and its static
	 * tables.
	 */
	abstract class DecodeStep {

		DecodeStep() {
			// Nothing to do
		}

		/**
		 * Returns the number of bytes consumed starting at i, where 0 means no match. length is
		 * the number of bytes left. args is null when only measuring. decodedLength is the number
		 * of bytes consumed by earlier steps.
		 */
		public abstract int decode(Hashtable<String, String> args, byte[] buffer, int i, int length, long address,
				int decodedLength);

		public boolean hasPrefixBytes() {
			return false;
		}

		/**
		 * Callers must check hasPrefixBytes first. Steps without fixed bytes throw here.
		 */
		public byte[] getPrefixBytes() {
			throw new IllegalStateException();
		}

	}

	class OpcodeDecodeStep extends DecodeStep {

		private final byte opcodeByte;

		public OpcodeDecodeStep(byte opcodeByte) {
			this.opcodeByte = opcodeByte;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#decode(java.util.Hashtable, byte[], int, int,
		 * long, int)
		 */
		@Override
		public int decode(Hashtable<String, String> args, byte[] buffer, int i, int length, long address,
				int decodedLength) {
			// Matches exactly one fixed byte and sets no operands.
			return (length >= 1 && buffer[i] == this.opcodeByte) ? 1 : 0;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#hasPrefixBytes()
		 */
		@Override
		public boolean hasPrefixBytes() {
			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#getPrefixBytes()
		 */
		@Override
		public byte[] getPrefixBytes() {
			return new byte[] { this.opcodeByte };
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			StringBuilder decoded = new StringBuilder();

			decoded.append(Text.hexCharU((this.opcodeByte >> 4) & 0xf));
			decoded.append(Text.hexCharU(this.opcodeByte & 0xf));
			return decoded.toString();
		}

	}

	/**
	 * Matches eight consecutive opcodes, where the low three bits select the register operand.
	 */
	class OpcodeRegDecodeStep extends DecodeStep {

		private final int opcodeByteBase;

		public OpcodeRegDecodeStep(byte opcodeByte) {
			this.opcodeByteBase = opcodeByte & 0xff;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#decode(java.util.Hashtable, byte[], int, int,
		 * long, int)
		 */
		@Override
		public int decode(Hashtable<String, String> args, byte[] buffer, int i, int length, long address,
				int decodedLength) {
			int consumedLength = 0;

			if (length >= 1) {
				// For example, with base 0x50 the byte 0x53 gives index 3: BL, BX, EBX, MM3 and
				// XMM3. Bytes below the base give a negative index and are rejected.
				int regIndex = (buffer[i] & 0xff) - this.opcodeByteBase;

				if (0 <= regIndex && regIndex <= 7) {
					consumedLength++;
					if (args != null) {
						args.put(ASM_R8, REG_R8[regIndex]);
						args.put(ASM_R16, REG_R16[regIndex]);
						args.put(ASM_R32, REG_R32[regIndex]);
						args.put(ASM_MM, REG_MM[regIndex]);
						args.put(ASM_XMM, REG_XMM[regIndex]);
					}
				}
			}
			return consumedLength;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#hasPrefixBytes()
		 */
		@Override
		public boolean hasPrefixBytes() {
			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#getPrefixBytes()
		 */
		@Override
		public byte[] getPrefixBytes() {
			// All eight opcodes are listed, so the table maps each of them to this decoder.
			return new byte[] { (byte) this.opcodeByteBase, (byte) (this.opcodeByteBase + 1),
					(byte) (this.opcodeByteBase + 2), (byte) (this.opcodeByteBase + 3), (byte) (this.opcodeByteBase + 4),
					(byte) (this.opcodeByteBase + 5), (byte) (this.opcodeByteBase + 6),
					(byte) (this.opcodeByteBase + 7) };
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			StringBuilder decoded = new StringBuilder();

			decoded.append(Text.hexCharU((this.opcodeByteBase >> 4) & 0xf));
			decoded.append(Text.hexCharU(this.opcodeByteBase & 0xf));
			decoded.append("+r");
			return decoded.toString();
		}

	}

	/**
	 * Matches a ModR/M byte and any SIB byte and displacement that follow it, and sets the r/m and
	 * m operands.
	 */
	class ModRMDecodeStep extends DecodeStep {

		private final byte opcodeMask;

		public ModRMDecodeStep(byte opcodeMask) {
			this.opcodeMask = opcodeMask;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#decode(java.util.Hashtable, byte[], int, int,
		 * long, int)
		 */
		@Override
		public int decode(Hashtable<String, String> args, byte[] buffer, int i, int length, long address,
				int decodedLength) {
			int consumedLength = 0;

			// With 0xff any byte is accepted. Otherwise every bit set in the mask must also be set
			// in the byte. For example, mask 0x10 accepts 0xD1.
			if (length >= 1 && (this.opcodeMask == (byte) 0xff || (buffer[i] & this.opcodeMask) == this.opcodeMask)) {
				byte modRM = buffer[i];
				int mod = (modRM >> 6) & 0x3;
				int rm = modRM & 0x7;

				// Any mode other than 16-bit or 32-bit leaves consumedLength at 0, so the step
				// fails.
				switch (X86OpcodeDecoderTable.getCurrentMode()) {
				case MODE16:
					consumedLength = decodeModRM16(args, buffer, i, length, mod, rm);
					break;
				case MODE32:
					// In 32-bit addressing rm 4 with a memory operand (mod 0 to 2) means a SIB byte
					// follows the ModR/M byte; with mod 3 it is the register ESP, SP or AH.
					if (rm == 4 && mod != 3) {
						consumedLength = decodeModRM32SIB(args, buffer, i, length, mod);
					} else {
						consumedLength = decodeModRM32(args, buffer, i, length, mod, rm);
					}
					break;
				default:
					break;
				}
				// Only the /r form names a register from the reg field. It overwrites any register
				// that an earlier opcode-plus-register step stored.
				if (consumedLength > 0 && args != null && this.opcodeMask == (byte) 0xff) {
					int reg = (modRM >> 3) & 0x7;

					args.put(ASM_R8, REG_R8[reg]);
					args.put(ASM_R16, REG_R16[reg]);
					args.put(ASM_R32, REG_R32[reg]);
					args.put(ASM_MM, REG_MM[reg]);
					args.put(ASM_XMM, REG_XMM[reg]);
				}
			}
			return consumedLength;
		}

		/**
		 * Returns the ModR/M byte plus its displacement bytes (1, 2 or 3), or 0 when the buffer is
		 * too short.
		 */
		private int decodeModRM16(Hashtable<String, String> args, byte[] buffer, int i, int length, int mod, int rm) {
			String modRMDisp = null;
			String[] modRMArg8Formats = null;
			String[] modRMArg16Formats = null;
			int consumedLength = 0;

			switch (mod) {
			case 0:
				// Mod 0 with rm 6 is no [BP] but a direct 16-bit address in the next two bytes.
				if (rm == 6) {
					if (length >= 3) {
						modRMDisp = printAddress(
								Data.toShort(ByteOrder.LITTLE_ENDIAN, buffer, i + 1) & 0xffff);
						modRMArg8Formats = RM_16_0;
						modRMArg16Formats = RM_16_0;
						consumedLength = 3;
					}
				} else {
					modRMDisp = "";
					modRMArg8Formats = RM_16_0;
					modRMArg16Formats = RM_16_0;
					consumedLength = 1;
				}
				break;
			case 1:
				if (length >= 2) {
					modRMDisp = printDisp8(buffer, i + 1);
					modRMArg8Formats = RM_16_1;
					modRMArg16Formats = RM_16_1;
					consumedLength = 2;
				}
				break;
			case 2:
				if (length >= 3) {
					modRMDisp = printDisp16(buffer, i + 1);
					modRMArg8Formats = RM_16_2;
					modRMArg16Formats = RM_16_2;
					consumedLength = 3;
				}
				break;
			case 3:
				modRMDisp = "";
				modRMArg8Formats = REG_R8;
				modRMArg16Formats = REG_R16;
				consumedLength = 1;
				break;
			default:
				break;
			}
			if (consumedLength > 0 && args != null) {
				// The register tables have no %s, so for mod 3 String.format ignores the empty
				// displacement argument. For example, mod 1, rm 0 and disp 10h give "[BX+SI+10h]".
				args.put(ASM_RM8, String.format(modRMArg8Formats[rm], modRMDisp));
				args.put(ASM_RM16, String.format(modRMArg16Formats[rm], modRMDisp));
				args.put(ASM_M, args.get(ASM_RM16));
			}
			return consumedLength;
		}

		private int decodeModRM32(Hashtable<String, String> args, byte[] buffer, int i, int length, int mod, int rm) {
			String modRMDisp = null;
			String[] modRMArg8Formats = null;
			String[] modRMArg16Formats = null;
			String[] modRMArg32Formats = null;
			int consumedLength = 0;

			switch (mod) {
			case 0:
				// Mod 0 with rm 5 is no [EBP] but a direct 32-bit address in the next four bytes.
				// It consumes 5 bytes in total.
				if (rm == 5) {
					if (length >= 5) {
						modRMDisp = printAddress(Data.toInt(ByteOrder.LITTLE_ENDIAN, buffer, i + 1) & 0xffffffff);
						modRMArg8Formats = RM_32_0;
						modRMArg16Formats = RM_32_0;
						modRMArg32Formats = RM_32_0;
						consumedLength = 5;
					}
				} else {
					modRMDisp = "";
					modRMArg8Formats = RM_32_0;
					modRMArg16Formats = RM_32_0;
					modRMArg32Formats = RM_32_0;
					consumedLength = 1;
				}
				break;
			case 1:
				if (length >= 2) {
					modRMDisp = printDisp8(buffer, i + 1);
					modRMArg8Formats = RM_32_1;
					modRMArg16Formats = RM_32_1;
					modRMArg32Formats = RM_32_1;
					consumedLength = 2;
				}
				break;
			case 2:
				if (length >= 5) {
					modRMDisp = printDisp32(buffer, i + 1);
					modRMArg8Formats = RM_32_2;
					modRMArg16Formats = RM_32_2;
					modRMArg32Formats = RM_32_2;
					consumedLength = 5;
				}
				break;
			case 3:
				modRMDisp = "";
				modRMArg8Formats = REG_R8;
				modRMArg16Formats = REG_R16;
				modRMArg32Formats = REG_R32;
				consumedLength = 1;
				break;
			default:
				break;
			}
			if (consumedLength > 0 && args != null) {
				args.put(ASM_RM8, String.format(modRMArg8Formats[rm], modRMDisp));
				args.put(ASM_RM16, String.format(modRMArg16Formats[rm], modRMDisp));
				args.put(ASM_RM32, String.format(modRMArg32Formats[rm], modRMDisp));
				args.put(ASM_M, args.get(ASM_RM32));
			}
			return consumedLength;
		}

		/**
		 * Here i points at the ModR/M byte and i + 1 at the SIB byte, so displacements start at i
		 * + 2.
		 */
		private int decodeModRM32SIB(Hashtable<String, String> args, byte[] buffer, int i, int length, int mod) {
			String modRMDisp = null;
			int consumedLength = 0;

			if (length >= 2) {
				switch (mod) {
				case 0:
					// Base 5 under mod 0 is no register but a 32-bit address behind the SIB byte.
					if ((buffer[i + 1] & 0x7) != 5) {
						modRMDisp = "";
						consumedLength = 2;
					} else if (length >= 6) {
						modRMDisp = "";
						consumedLength = 6;
					}
					break;
				case 1:
					if (length >= 3) {
						modRMDisp = printDisp8(buffer, i + 2);
						consumedLength = 3;
					}
					break;
				case 2:
					if (length >= 6) {
						modRMDisp = printDisp32(buffer, i + 2);
						consumedLength = 6;
					}
					break;
				case 3:
					modRMDisp = "";
					consumedLength = 2;
					break;
				default:
					break;
				}
				if (consumedLength > 0 && args != null) {
					// For example, SIB 0x88 with mod 1 and disp 08 gives scale 2, index 1 and base
					// 0, printed as "[EAX+ECX*4+8h]".
					byte sib = buffer[i + 1];
					int scale = (sib >> 6) & 0x3;
					int index = (sib >> 3) & 0x7;
					int base = sib & 0x7;
					String baseArg = (mod == 0 && base == 5
							? printAddress(Data.toInt(ByteOrder.LITTLE_ENDIAN, buffer, i + 2) & 0xffffffff)
							: REG_R32[base]);

					args.put(ASM_RM8,
							String.format(SIB_32_SCALE[scale], baseArg, SIB_32_INDEX[index], modRMDisp));
					args.put(ASM_RM16,
							String.format(SIB_32_SCALE[scale], baseArg, SIB_32_INDEX[index], modRMDisp));
					args.put(ASM_RM32,
							String.format(SIB_32_SCALE[scale], baseArg, SIB_32_INDEX[index], modRMDisp));
					args.put(ASM_M, args.get(ASM_RM32));
				}
			}
			return consumedLength;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#hasPrefixBytes()
		 */
		@Override
		public boolean hasPrefixBytes() {
			// Only fixed-reg forms can take part in the table key, because their 32 possible bytes
			// are known in advance.
			return this.opcodeMask != (byte) 0xff;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#getPrefixBytes()
		 */
		@Override
		public byte[] getPrefixBytes() {
			byte[] prefixBytes = null;

			if (this.opcodeMask != (byte) 0xff) {
				prefixBytes = new byte[32];

				int index = 0;

				for (int mod = 0; mod < 4; ++mod) {
					for (int rm = 0; rm < 8; ++rm) {
						// Every mod and rm combination is paired with the fixed reg bits. For
						// example, mask 0x10 with mod 3 and rm 1 gives 0xD1.
						prefixBytes[index] = (byte) ((mod << 6) | this.opcodeMask | rm);
						index++;
					}
				}
			} else {
				prefixBytes = super.getPrefixBytes();
			}
			return prefixBytes;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			String decoded = null;

			// The /n notation is used for the known reg masks. Any other mask, including 0xff,
			// prints as /r.
			switch (this.opcodeMask) {
			case (byte) 0x00:
				decoded = "/0";
				break;
			case (byte) 0x08:
				decoded = "/1";
				break;
			case (byte) 0x10:
				decoded = "/2";
				break;
			case (byte) 0x18:
				decoded = "/3";
				break;
			case (byte) 0x20:
				decoded = "/4";
				break;
			case (byte) 0x28:
				decoded = "/5";
				break;
			case (byte) 0x30:
				decoded = "/6";
				break;
			case (byte) 0x38:
				decoded = "/7";
				break;
			default:
				decoded = "/r";
				break;
			}
			return decoded;
		}

	}

	/**
	 * Reads a fixed-size immediate and stores it in hex under the imm token that matches its
	 * width.
	 */
	class ImmediateDecodeStep extends DecodeStep {

		private final int byteCount;

		public ImmediateDecodeStep(int byteCount) {
			this.byteCount = byteCount;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#decode(java.util.Hashtable, byte[], int, int,
		 * long, int)
		 */
		@Override
		public int decode(Hashtable<String, String> args, byte[] buffer, int i, int length, long address,
				int decodedLength) {
			// A buffer that is too short gives 0, so the whole form fails instead of reading past
			// the end.
			int consumedLength = (this.byteCount <= length) ? this.byteCount : 0;

			if (consumedLength > 0 && args != null) {
				String argKey;
				String argValue;

				switch (this.byteCount) {
				case 1:
					argKey = ASM_IMM8;
					argValue = printValue8(buffer, i);
					break;
				case 2:
					argKey = ASM_IMM16;
					argValue = printValue16(buffer, i);
					break;
				case 4:
					argKey = ASM_IMM32;
					argValue = printValue32(buffer, i);
					break;
				case 8:
					argKey = ASM_IMM64;
					argValue = printValue64(buffer, i);
					break;
				default:
					// Thrown only when operand text is requested. A measuring pass with a null map
					// accepts any count that fits.
					throw new RuntimeException("Unexpected decode byte count '" + this.byteCount + "'");
				}
				args.put(argKey, argValue);
			}
			return consumedLength;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "imm" + this.byteCount * 8;
		}

	}

	/**
	 * Turns a signed offset into an absolute target address, measured from the end of the
	 * instruction.
	 */
	class RelativeDecodeStep extends DecodeStep {

		private final int byteCount;

		public RelativeDecodeStep(int byteCount) {
			this.byteCount = byteCount;
		}

		/*
		 * (non-Javadoc)
		 * @see de.lorlavio.fs.provider.util.x86.X86OpcodeDecoder.DecodeStep#decode(java.util.Hashtable, byte[], int, int,
		 * long, int)
		 */
		@Override
		public int decode(Hashtable<String, String> args, byte[] buffer, int i, int length, long address,
				int decodedLength) {
			int consumedLength = (this.byteCount <= length) ? this.byteCount : 0;

			if (consumedLength > 0 && args != null) {
				String argKey;
				long argValue;

				// Relative offsets are signed
				switch (this.byteCount) {
				case 1:
					argKey = ASM_REL8;
					// Widening the byte, short or int to long sign-extends the offset.
					argValue = buffer[i];
					break;
				case 2:
					argKey = ASM_REL16;
					argValue = Data.toShort(ByteOrder.LITTLE_ENDIAN, buffer, i);
					break;
				case 4:
					argKey = ASM_REL32;
					argValue = Data.toInt(ByteOrder.LITTLE_ENDIAN, buffer, i);
					break;
				default:
					throw new RuntimeException("Unexpected decode byte count '" + this.byteCount + "'.");
				}
				// The target is relative to the end of the instruction
				argValue += decodedLength + consumedLength;
				// address is where the instruction starts. For example, at 0x1000 the bytes EB FE
				// give -2 + 1 + 1 = 0, so the target is 0x1000.
				args.put(argKey, printAddress(argValue + address));
			}
			return consumedLength;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "rel" + this.byteCount * 8;
		}

	}

}
