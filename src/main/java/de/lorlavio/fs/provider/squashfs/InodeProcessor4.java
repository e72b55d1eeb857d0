/*
 * Supplies the version-4 byte layouts for inodes, directory headers, directory entries and
 * fragment entries as shared, stateless accessor objects, while the construction and reading logic
 * is inherited from InodeProcessor3. The inherited code asks for a layout through the overridden
 * hook methods and then reads fields through it. The directory and file hooks pick a layout from
 * the inode type code. Each accessor reads at a fixed byte offset from the buffer's current
 * position using absolute gets, so the position is never moved and byte order comes from the
 * buffer.
 */
package de.lorlavio.fs.provider.squashfs;

import java.nio.ByteBuffer;

/**
 * Inode processing for format version 4.
 */
class InodeProcessor4 extends InodeProcessor3 {

	/**
	 * The type is the first 16 bits of the inode, masked to unsigned, so a raw 0xFFFF yields 65535
	 * rather than -1.
	 */
	protected static final Inode INODE_ACCESS_4 = new Inode() {

		@Override
		public int type(ByteBuffer buffer) {
			return buffer.getShort(buffer.position()) & 0xffff;
		}

	};

	/**
	 * Basic directory layout: 32-bit start block at +16, unsigned 16-bit file size at +24 and
	 * unsigned 16-bit offset at +26.
	 */
	protected static final DirInode DIR_INODE_ACCESS_4 = new DirInode() {

		@Override
		public int dirFileSize(ByteBuffer buffer) {
			return buffer.getShort(buffer.position() + 24) & 0xffff;
		}

		@Override
		public int dirOffset(ByteBuffer buffer) {
			return buffer.getShort(buffer.position() + 26) & 0xffff;
		}

		@Override
		public int dirStartBlock(ByteBuffer buffer) {
			return buffer.getInt(buffer.position() + 16);
		}

	};

	/**
	 * Extended directory layout: file size grows to 32 bits at +20, start block sits at +24 and
	 * offset at +34.
	 */
	protected static final DirInode LDIR_INODE_ACCESS_4 = new DirInode() {

		@Override
		public int dirFileSize(ByteBuffer buffer) {
			// Unlike the basic layout's masked 16-bit size, this 32-bit size is returned as a
			// signed int.
			return buffer.getInt(buffer.position() + 20);
		}

		@Override
		public int dirOffset(ByteBuffer buffer) {
			return buffer.getShort(buffer.position() + 34) & 0xffff;
		}

		@Override
		public int dirStartBlock(ByteBuffer buffer) {
			return buffer.getInt(buffer.position() + 24);
		}

	};

	/**
	 * Basic regular file layout: start block at +16, fragment at +20, offset at +24, size at +28,
	 * and the block list from +32. Start block and size are masked into a long, so 0xFFFFFFFF
	 * reads as 4294967295, not -1.
	 */
	protected static final FileInode REG_INODE_ACCESS_4 = new FileInode() {

		@Override
		public long fileStartBlock(ByteBuffer buffer) {
			return buffer.getInt(buffer.position() + 16) & 0xffffffffL;
		}

		@Override
		public int fileFragment(ByteBuffer buffer) {
			return buffer.getInt(buffer.position() + 20);
		}

		@Override
		public int fileOffset(ByteBuffer buffer) {
			return buffer.getInt(buffer.position() + 24);
		}

		@Override
		public long fileFileSize(ByteBuffer buffer) {
			return buffer.getInt(buffer.position() + 28) & 0xffffffffL;
		}

		@Override
		public int fileBlock(ByteBuffer buffer, int index) {
			// Each block entry is 4 bytes after the 32-byte fixed part, so index 2 reads +40; the
			// index is not checked here.
			return buffer.getInt(buffer.position() + 32 + (index * 4));
		}

	};

	/**
	 * Extended regular file layout: 64-bit start block at +16, 64-bit size at +24, fragment at
	 * +44, offset at +48 and the block list from +56.
	 */
	protected static final FileInode LREG_INODE_ACCESS_4 = new FileInode() {

		@Override
		public long fileStartBlock(ByteBuffer buffer) {
			return buffer.getLong(buffer.position() + 16);
		}

		@Override
		public int fileFragment(ByteBuffer buffer) {
			return buffer.getInt(buffer.position() + 44);
		}

		@Override
		public int fileOffset(ByteBuffer buffer) {
			return buffer.getInt(buffer.position() + 48);
		}

		@Override
		public long fileFileSize(ByteBuffer buffer) {
			return buffer.getLong(buffer.position() + 24);
		}

		@Override
		public int fileBlock(ByteBuffer buffer, int index) {
			// Index 0 reads +56 and index 3 reads +68.
			return buffer.getInt(buffer.position() + 56 + (index * 4));
		}

	};

	/**
	 * Header is 12 bytes, with the count at the given offset and the start block 4 bytes later;
	 * bytes 8 to 11 are not read here. The offset is relative to the buffer position, so callers
	 * step through headers by adding sizeof().
	 */
	protected static final DirHeader DIR_HEADER_ACCESS_4 = new DirHeader() {

		@Override
		public int sizeof() {
			return 12;
		}

		@Override
		public int count(ByteBuffer buffer, int offset) {
			return buffer.getInt(buffer.position() + offset);
		}

		@Override
		public int startBlock(ByteBuffer buffer, int offset) {
			return buffer.getInt(buffer.position() + offset + 4);
		}

	};

	/**
	 * An entry has an 8-byte fixed part followed by its name; the offset field is at +0 and the
	 * size field at +6, both unsigned 16-bit.
	 */
	protected static final DirEntry DIR_ENTRY_ACCESS_4 = new DirEntry() {

		@Override
		public int sizeof() {
			return 8;
		}

		@Override
		public int offset(ByteBuffer buffer, int offset) {
			return buffer.getShort(buffer.position() + offset) & 0xffff;
		}

		@Override
		public int size(ByteBuffer buffer, int offset) {
			return buffer.getShort(buffer.position() + offset + 6) & 0xffff;
		}

		@Override
		public String name(ByteBuffer buffer, int offset, int length) {
			// Each of the length bytes starting at +8 becomes the char with the same value 0 to
			// 255, so byte 0xE9 becomes U+00E9. A length of zero gives an empty string.
			StringBuilder builder = new StringBuilder();

			for (int pos = buffer.position() + offset + 8, end = pos + length; pos < end; pos++) {
				builder.append((char) (buffer.get(pos) & 0xff));
			}
			return builder.toString();
		}

	};

	/**
	 * A fragment entry is 16 bytes: a 64-bit start block at +0 and a 32-bit size at +8; bytes 12
	 * to 15 are not read.
	 */
	protected static final FragmentEntry FRAGMENT_ENTRY_ACCESS_4 = new FragmentEntry() {

		@Override
		public int sizeof() {
			return 16;
		}

		@Override
		public long startBlock(ByteBuffer buffer) {
			return buffer.getLong(buffer.position());
		}

		@Override
		public int size(ByteBuffer buffer) {
			return buffer.getInt(buffer.position() + 8);
		}

	};

	/**
	 * Construct InodeProcessor4.
	 *
	 * @param inodeTable File system inode table.
	 * @param dirTable File system directory table.
	 * @param fragmentTable File system fragment table.
	 * @param inodeTableOffset File system inode table offset.
	 * @param decoderFactory File system compression decoder factory.
	 * @param blockSize File system data block size.
	 * @param blockLog File system data block's size base 2 logarithm.
	 */
	public InodeProcessor4(Table inodeTable, Table dirTable, Table fragmentTable, long inodeTableOffset,
			DecoderFactory decoderFactory, int blockSize, int blockLog) {
		// All tables and block parameters are handled by the version-3 constructor; only the
		// layout hooks below differ.
		super(inodeTable, dirTable, fragmentTable, inodeTableOffset, decoderFactory, blockSize, blockLog);
	}

	@Override
	protected Inode inodeAccess() {
		return INODE_ACCESS_4;
	}

	@Override
	protected DirInode dirInodeAccess(int type) {
		DirInode inode;

		// Only type codes 1 and 8 are mapped; any other code throws a RuntimeException without a
		// message.
		switch (type) {
		case 1: // basic directory
			inode = DIR_INODE_ACCESS_4;
			break;
		case 8: // extended directory
			inode = LDIR_INODE_ACCESS_4;
			break;
		default:
			throw new RuntimeException();
		}
		return inode;
	}

	@Override
	protected FileInode fileInodeAccess(int type) {
		FileInode inode;

		// Only type codes 2 and 9 are mapped; any other code throws a RuntimeException without a
		// message.
		switch (type) {
		case 2: // basic regular file
			inode = REG_INODE_ACCESS_4;
			break;
		case 9: // extended regular file
			inode = LREG_INODE_ACCESS_4;
			break;
		default:
			throw new RuntimeException();
		}
		return inode;
	}

	@Override
	protected DirHeader dirHeaderAccess() {
		return DIR_HEADER_ACCESS_4;
	}

	@Override
	protected DirEntry dirEntryAccess() {
		return DIR_ENTRY_ACCESS_4;
	}

	@Override
	protected FragmentEntry fragmentEntryAccess() {
		return FRAGMENT_ENTRY_ACCESS_4;
	}

}
