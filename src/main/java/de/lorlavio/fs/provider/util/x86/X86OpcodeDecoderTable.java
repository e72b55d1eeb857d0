/*
 * Decodes x86 machine code one instruction per call, using decoder tables that are built once per
 * mode from the X86OpcodeDecoderTable.txt class resource. The static block parses that resource
 * with X86OpcodeDecoderRule, registers each decoder in the 16, 32 and 64 bit template tables it
 * supports, then stores them in MODE_TABLES. Instances take the template for their mode, and every
 * decode call publishes that mode through a thread-local so that getCurrentMode can read it while
 * decoding.
 */
package de.lorlavio.fs.provider.util.x86;

import de.lorlavio.fs.core.transfer.DecodeTextDataDecoder;
import de.lorlavio.fs.core.transfer.DecodeTextDataDecoderTable;
import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.io.Closeables;
import de.lorlavio.util.Classes;
import de.lorlavio.util.parser.SimpleStringParserInput;
import de.lorlavio.util.parser.StringParser;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * x86 opcode decoding table.
 */
public class X86OpcodeDecoderTable extends DecodeTextDataDecoderTable {

	/**
	 * x86 decoding modes.
	 */
	public enum Mode {

		/**
		 * 16 bit decoding.
		 */
		MODE16,

		/**
		 * 32 bit decoding.
		 */
		MODE32,

		/**
		 * 64 bit decoding.
		 */
		MODE64

	}

	private static final Hashtable<Mode, X86OpcodeDecoderTable> MODE_TABLES = new Hashtable<>(3);
	/**
	 * Set only for the span of a decode call on this thread and reset to null in finally.
	 */
	private static final ThreadLocal<Mode> CURRENT_MODE = new ThreadLocal<>();

	private final Mode mode;
	private final long base;

	/**
	 * Used only by the static block to build the per-mode template tables.
	 */
	private X86OpcodeDecoderTable(Mode mode) {
		super();
		this.mode = mode;
		this.base = 0;
	}

	/**
	 * Construct {@linkplain X86OpcodeDecoderTable}.
	 *
	 * @param mode the x86 mode to use by the decoder (16, 32 or 64 bit).
	 * @param base the start address of the assembler code to decode.
	 */
	public X86OpcodeDecoderTable(Mode mode, long base) {
		// The static block fills MODE_TABLES during class initialization, which completes before
		// this constructor can run.
		super(MODE_TABLES.get(mode));
		this.mode = mode;
		this.base = base;
	}

	static Mode getCurrentMode() {
		Mode mode = CURRENT_MODE.get();

		if (mode == null) {
			throw new IllegalStateException("Function called outside decoding context.");
		}
		return mode;
	}

	@Override
	public int getMaxDecode() {
		// 15 bytes is the longest instruction x86 allows.
		return 15;
	}

	@Override
	public int decode(byte[] data, int dataOffset, int dataCount, long currentAddress) {
		DecodeTextDataDecoder decoder = resolve(data, dataOffset, dataCount);
		int decoded = 0;

		if (decoder != null) {
			try {
				CURRENT_MODE.set(this.mode);
				// Decoders see the absolute address, so base 0x1000 and currentAddress 0x10 give
				// 0x1010.
				decoded = decoder.decode(data, dataOffset, dataCount, this.base + currentAddress);
			} finally {
				CURRENT_MODE.set(null);
			}
		}
		// Returning at least 1 means the caller always moves forward, even over bytes that no
		// decoder matches.
		if (decoded == 0) {
			decoded = 1;
		}
		return decoded;
	}

	@Override
	public int decode(TextDataBuffer textDataBuffer, byte[] data, int dataOffset, int dataCount, long currentAddress) {
		int decoded = 0;

		try {
			CURRENT_MODE.set(this.mode);

			DecodeTextDataDecoder decoder = resolve(data, dataOffset, dataCount);

			textDataBuffer.appendLabel(X86OpcodeDecoder.printAddress(this.base + currentAddress));
			if (decoder != null) {
				decoded = decoder.decode(textDataBuffer, data, dataOffset, dataCount, this.base + currentAddress);
			}
			if (decoded == 0) {
				// Bytes that no decoder handles are written by decodeDefault, and the length it
				// returns also sizes the byte dump comment.
				decoded = X86OpcodeDecoder.decodeDefault(textDataBuffer, data, dataOffset);
			}
			textDataBuffer.appendComment(X86OpcodeDecoder.printDecoded(data, dataOffset, decoded));
		} finally {
			CURRENT_MODE.set(null);
		}
		return decoded;
	}

	static {
		X86OpcodeDecoderTable x86ModeTable16 = new X86OpcodeDecoderTable(Mode.MODE16);
		X86OpcodeDecoderTable x86ModeTable32 = new X86OpcodeDecoderTable(Mode.MODE32);
		X86OpcodeDecoderTable x86ModeTable64 = new X86OpcodeDecoderTable(Mode.MODE64);

		Reader tableResourceReader = null;
		SimpleStringParserInput parserInput = null;

		try {
			StringParser<X86OpcodeDecoder> parser = new StringParser<>(true);

			parser.addRule(new X86OpcodeDecoderRule());
			tableResourceReader = Classes.getClassResourceAsReader(X86OpcodeDecoderTable.class,
					"X86OpcodeDecoderTable.txt");
			parserInput = new SimpleStringParserInput(tableResourceReader);
			parserInput.setNormalizeMode(SimpleStringParserInput.NormalizeMode.NORMALIZE_NONE);
			parserInput.setNewlineMode(SimpleStringParserInput.NewlineMode.CONSIDER_NEWLINE_AS_TOKEN);
			parserInput.setExtraSymbols("./:&()<>");
			while (parserInput.getToken() != null) {
				X86OpcodeDecoder decoder = parser.parse(parserInput);

				if (decoder != null) {
					if (decoder.mode(Mode.MODE16)) {
						decoder.register(x86ModeTable16);
					}
					if (decoder.mode(Mode.MODE32)) {
						decoder.register(x86ModeTable32);
					}
					if (decoder.mode(Mode.MODE64)) {
						decoder.register(x86ModeTable64);
					}
				}
			}
		} catch (IOException e) {
			// A table resource that fails to load aborts class initialization, so the class cannot
			// be used without its table.
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			parserInput = Closeables.safeClose(parserInput);
			tableResourceReader = Closeables.safeClose(tableResourceReader);
		}

		MODE_TABLES.put(Mode.MODE16, x86ModeTable16);
		MODE_TABLES.put(Mode.MODE32, x86ModeTable32);
		MODE_TABLES.put(Mode.MODE64, x86ModeTable64);
	}

}
