/*
 * Decodes any Mach-O load command as a cmd and cmdsize pair, with no per-command fields. It adds a
 * node labelled with the command's symbol name, or its hex value when the value is unknown. The
 * node is widened to cover cmdsize bytes when that end lies within the input. The little- and
 * big-endian instances differ only in byte order and share the same static attributes.
 */
package de.lorlavio.fs.provider.macho;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.util.IntBytesFormatter;
import de.lorlavio.fs.core.util.IntData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Generic Mach Object load command.
 */
class LCGeneric extends FormatStruct {

	public static final IntAttribute CMD;
	public static final IntAttribute CMD_SIZE;

	static {
		CMD = new IntAttribute("cmd", 0, 1, false, 16);
		CMD_SIZE = new IntAttribute("cmdsize", 4, 1, false, 10);
	}

	/**
	 * Little-endian {@linkplain LCGeneric} instance.
	 */
	public static final LCGeneric THIS_LE = new LCGeneric(ByteOrder.LITTLE_ENDIAN);

	/**
	 * Big-endian {@linkplain LCGeneric} instance.
	 */
	public static final LCGeneric THIS_BE = new LCGeneric(ByteOrder.BIG_ENDIAN);

	private LCGeneric(ByteOrder byteOrder) {
		super("Load Command [%s]", byteOrder, CMD, CMD_SIZE);

		// CMD_SIZE is static, so both constructors set the same formatter on one shared attribute.
		CMD_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
	}

	@Override
	public boolean validate(final ByteBuffer byteBuffer) {
		return super.validate(byteBuffer);
	}

	@Override
	public FileScannerResultNode decodeBuffer(FileScannerResultNode parent, long start, ByteBuffer buffer)
			throws IOException {
		int cmdValue = CMD.value(buffer);
		String cmdName = MachO.SYM_LC.get(cmdValue);

		if (cmdName == null) {
			cmdName = IntData.print(cmdValue, false, 16);
		}

		FileScannerResultNode cmdNode = parent.addFormat(String.format(name(), cmdName), start, start + size());

		cmdNode.addDataHandler(new FormatStructTransferHandler(cmdNode, this));

		// cmdsize is read unsigned and counts from the start of the command, including its 8-byte
		// header.
		long cmdEnd = start + (CMD_SIZE.value(buffer) & 0xffff_ffffL);

		// If the end lies past the input, the node keeps its 8-byte extent.
		if (validateOffset(parent.input(), cmdEnd)) {
			cmdNode.updateExtent(cmdEnd);
		}
		return cmdNode;
	}

}
