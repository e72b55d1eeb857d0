/*
 * Decodes a 32-bit Mach-O segment load command in either byte order. It adds a command node for
 * the fixed fields. If the segment's file range is non-empty and fits the input, a Segment node is
 * added under the shared context's base node. The node is stored as currentSegmentNode while the
 * command's Section32 array is decoded inside cmdsize. It is cleared before the method returns.
 * The context is the shared state between this command and the rest of the Mach-O decoding.
 */
package de.lorlavio.fs.provider.macho;

import de.lorlavio.fs.core.FileScannerResultNode;
import de.lorlavio.fs.core.format.FormatStruct;
import de.lorlavio.fs.core.format.FormatStructArray;
import de.lorlavio.fs.core.format.FormatStructTransferHandler;
import de.lorlavio.fs.core.format.IntAttribute;
import de.lorlavio.fs.core.format.StringAttribute;
import de.lorlavio.fs.core.util.CharData;
import de.lorlavio.fs.core.util.IntBytesFormatter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 32bit Mach Object segment load command.
 */
class LCSegment32 extends FormatStruct {

	public static final IntAttribute CMD;
	public static final IntAttribute CMD_SIZE;
	public static final StringAttribute SEG_NAME;
	public static final IntAttribute VM_ADDR;
	public static final IntAttribute VM_SIZE;
	public static final IntAttribute FILE_OFF;
	public static final IntAttribute FILE_SIZE;
	public static final IntAttribute MAX_PROT;
	public static final IntAttribute INIT_PROT;
	public static final IntAttribute N_SECTS;
	public static final IntAttribute FLAGS;

	static {
		// The last field, flags, sits at offset 52, so the fixed part is 56 bytes.
		CMD = new IntAttribute("cmd", 0, 1, false, 16);
		CMD_SIZE = new IntAttribute("cmdsize", 4, 1, false, 10);
		SEG_NAME = new StringAttribute("segname", 8, 16);
		VM_ADDR = new IntAttribute("vmaddr", 24, 1, false, 16);
		VM_SIZE = new IntAttribute("vmsize", 28, 1, false, 10);
		FILE_OFF = new IntAttribute("fileoff", 32, 1, false, 16);
		FILE_SIZE = new IntAttribute("filesize", 36, 1, false, 10);
		MAX_PROT = new IntAttribute("maxprot", 40, 1, false, 16);
		INIT_PROT = new IntAttribute("initprot", 44, 1, false, 16);
		N_SECTS = new IntAttribute("nsects", 48, 1, false, 10);
		FLAGS = new IntAttribute("flags", 52, 1, false, 16);
	}

	/**
	 * Little-endian {@linkplain LCSegment32} instance.
	 */
	public static final LCSegment32 THIS_LE = new LCSegment32(ByteOrder.LITTLE_ENDIAN);

	/**
	 * Big-endian {@linkplain LCSegment32} instance.
	 */
	public static final LCSegment32 THIS_BE = new LCSegment32(ByteOrder.BIG_ENDIAN);

	private LCSegment32(ByteOrder byteOrder) {
		super("Load Command [%s]", byteOrder, CMD, CMD_SIZE, SEG_NAME, VM_ADDR, VM_SIZE, FILE_OFF, FILE_SIZE, MAX_PROT,
				INIT_PROT, N_SECTS, FLAGS);

		CMD_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
		VM_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
		FILE_SIZE.setSecondaryFormatter(IntBytesFormatter.THIS);
		MAX_PROT.setValueSymbols(MachO.SYM_PROT);
		INIT_PROT.setValueSymbols(MachO.SYM_PROT);
		FLAGS.setFlagFormatters(MachO.SYM_SEGMENT_FLAGS);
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
		FileScannerResultNode cmdNode = parent.addFormat(String.format(name(), cmdName), start, start + size());

		cmdNode.addDataHandler(new FormatStructTransferHandler(cmdNode, this));

		// fileoff and filesize are read unsigned, so their sum cannot go negative.
		long fileStart = FILE_OFF.value(buffer) & 0xffff_ffffL;
		long fileEnd = fileStart + (FILE_SIZE.value(buffer) & 0xffff_ffffL);
		MachOFormatContext context = MachOFormatContext.get();

		// The range is clamped so that no segment starts before dataStart. For example, with
		// fileoff 0, filesize 4096 and dataStart 28, the segment covers 28 to 4096.
		if (fileStart < context.dataStart) {
			fileStart = context.dataStart;
		}

		// A zero-size segment, or one clamped to nothing, gets no node. So does one that ends past
		// the input.
		if (fileStart < fileEnd && validateOffset(parent.input(), fileEnd)) {
			String segmentName = String.format("Segment [%s]", CharData.print(SEG_NAME.value(buffer), false));

			// The segment node hangs off the context's base node, not off the load command.
			context.currentSegmentNode = context.baseNode.addFormat(segmentName, fileStart, fileEnd);
		}

		long sectNodeEnd = start + (CMD_SIZE.value(buffer) & 0xffff_ffffL);

		if (validateOffset(parent.input(), sectNodeEnd)) {
			// Sections begin right after the 56 fixed bytes, at the command node's end before it
			// is widened.
			long sectNodeStart = cmdNode.end();

			cmdNode.updateExtent(sectNodeEnd);

			// The section struct is chosen to match this instance's byte order.
			FormatStruct section = (ByteOrder.LITTLE_ENDIAN.equals(order())) ? Section32.THIS_LE : Section32.THIS_BE;
			int nSects = N_SECTS.value(buffer);
			// The count is limited by both nsects and the room left inside cmdsize. For example,
			// nsects 5 with room for only 2 decodes 2. A negative nsects gives a negative count,
			// which is skipped below.
			int decodeSectsCount = Math.min(nSects, (int) (sectNodeEnd - sectNodeStart) / section.size());

			if (decodeSectsCount > 0) {
				new FormatStructArray("Sections", section, decodeSectsCount).decode(cmdNode, sectNodeStart);
			}
		}
		// The reset happens whether or not a segment node was created, so a later command never
		// sees this segment.
		context.currentSegmentNode = null;
		return cmdNode;
	}
}
