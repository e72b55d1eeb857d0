package de.lorlavio.fs.provider.hfsplus;

import de.lorlavio.fs.core.DecodeMap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collection of HFS+ functions to deal with extents.
 */
final class Extents {

	/**
	 * Gets the absolute extent start address for a given block (HFS+ blocks are based on
	 * {@link HFSPlusFormatContext#blockSize}).
	 * 
	 * @param context the format context.
	 * @param startBlock the extent start block.
	 * @return the extent start address.
	 */
	public static long extentStart(HFSPlusFormatContext context, int startBlock) {
		// The start block is masked to treat it as unsigned 32-bit, so startBlock -1 maps to block
		// 4294967295 rather than a position before the volume start.
		return context.basePosition + ((startBlock & 0xffffffffL) * context.blockSize);
	}

	/**
	 * Gets the extent size for a given block count (HFS+ blocks are based on
	 * {@link HFSPlusFormatContext#blockSize}).
	 * 
	 * @param context the format context.
	 * @param blockCount the block count.
	 * @return the extent size.
	 */
	public static long extentSize(HFSPlusFormatContext context, int blockCount) {
		// The count is widened to unsigned long before multiplying, so e.g. 0xffffffff blocks of
		// 4096 bytes do not overflow int.
		return (blockCount & 0xffffffffL) * context.blockSize;
	}

	/**
	 * Gets the absolute extent end address for a given block and block count (HFS+ blocks are based on
	 * {@link HFSPlusFormatContext#blockSize}).
	 * 
	 * @param context the format context.
	 * @param startBlock the extent start block.
	 * @param blockCount the block count.
	 * @return the extent end address.
	 */
	public static long extentEnd(HFSPlusFormatContext context, int startBlock, int blockCount) {
		// Both values are widened before adding, so the sum cannot wrap; e.g. startBlock 10,
		// blockCount 5, blockSize 4096, basePosition 0 gives 61440.
		return context.basePosition + (((startBlock & 0xffffffffL) + (blockCount & 0xffffffffL)) * context.blockSize);
	}

	/**
	 * Gets the maximum absolute extent end address for a collection of blocks and block counts (HFS+ blocks are
	 * based on {@link HFSPlusFormatContext#blockSize}).
	 * 
	 * @param context the format context.
	 * @param ext the collection of blocks and block counts (index {@code 2 * i} for the i-th block and
	 *        {@code 2 * i + 1} for the i-th block count).
	 * @return the total extent's end address.
	 */
	public static long totalExtent(HFSPlusFormatContext context, int[] ext) {
		// Starting at basePosition makes an empty array yield the volume start rather than 0.
		long max = context.basePosition;

		// ext must hold pairs; with an odd length the last access throws
		// ArrayIndexOutOfBoundsException.
		for (int extIndex = 0; extIndex < ext.length; extIndex += 2) {
			max = Math.max(max, extentEnd(context, ext[extIndex], ext[extIndex + 1]));
		}
		return max;
	}

	/**
	 * Collect blocks and block counts needed to cover a given size from a collection of extent information.
	 * 
	 * @param context the format context.
	 * @param size the extent size.
	 * @param extentBuffer the buffer holding the extent information (each extent consists of two 32bit integer values).
	 * @return the collected extent information (index {@code 2 * i} for the i-th block and {@code 2 * i + 1} for the
	 *         i-th block count).
	 */
	public static int[] getExtents(HFSPlusFormatContext context, long size, ByteBuffer extentBuffer) {
		List<Integer> ext = new ArrayList<>();
		int blockCount;

		// Pairs are taken until their summed size reaches size or the buffer is used up, so the
		// last extent may reach past size; a zero blockCount adds nothing and the next pair is
		// read.
		for (long read = 0; read < size && extentBuffer.hasRemaining(); read += extentSize(context, blockCount)) {
			int startBlock = extentBuffer.getInt();

			blockCount = extentBuffer.getInt();
			ext.add(startBlock);
			ext.add(blockCount);
		}
		int[] extents = new int[ext.size()];
		int extIndex = 0;

		for (Integer extItem : ext) {
			extents[extIndex++] = extItem;
		}
		return extents;
	}

	/**
	 * Gets a {@link DecodeMap} describing the data extents.
	 * 
	 * @param context the format context.
	 * @param cnid the file's catalog node ID.
	 * @param size the file size.
	 * @param extentBuffer the buffer holding the extent information.
	 * @return the {@link DecodeMap} describing the data extents.
	 */
	public static DecodeMap decodeMapDataExtents(HFSPlusFormatContext context, int cnid, long size, ByteBuffer extentBuffer) {
		return decodeMapExtents(context, size, extentBuffer, context.dataOverflowExtents.get(cnid));
	}

	/**
	 * Gets a {@link DecodeMap} describing the resource extents.
	 * 
	 * @param context the format context.
	 * @param cnid the file's catalog node ID.
	 * @param size the file size.
	 * @param extentBuffer the buffer holding the extent information.
	 * @return the {@link DecodeMap} describing the resource extents.
	 */
	public static DecodeMap decodeMapResourceExtents(HFSPlusFormatContext context, int cnid, long size, ByteBuffer extentBuffer) {
		return decodeMapExtents(context, size, extentBuffer, context.resourceOverflowExtents.get(cnid));
	}

	/**
	 * Maps the fork's logical bytes onto absolute volume ranges, inline extents first and overflow
	 * extents after them. The third addEntry argument is the slack of an extent beyond size; e.g.
	 * size 5000, blockSize 4096, one 2-block extent: length 8192, mapped 5000, slack 3192.
	 */
	private static DecodeMap decodeMapExtents(HFSPlusFormatContext context, long size, ByteBuffer extentBuffer, List<Integer> overflow) {
		long logicalOffset = 0;
		DecodeMap decodeMap = new DecodeMap();
		long length;

		// logicalOffset counts the logical bytes mapped so far and carries over into the overflow
		// loop.
		for (; logicalOffset < size && extentBuffer.hasRemaining(); logicalOffset += length) {
			int startBlock = extentBuffer.getInt();
			int blockCount = extentBuffer.getInt();
			long startOffset = extentStart(context, startBlock);

			length = extentEnd(context, startBlock, blockCount) - startOffset;

			long actualLength = Math.min(length, size - logicalOffset);

			decodeMap.addEntry(startOffset, startOffset + actualLength, length - actualLength);
		}
		if (overflow != null) {
			Iterator<Integer> overflowIt = overflow.iterator();

			// overflow holds flat (startBlock, blockCount) pairs; an odd count makes the second
			// next() throw NoSuchElementException.
			for (; logicalOffset < size && overflowIt.hasNext(); logicalOffset += length) {
				int startBlock = overflowIt.next();
				int blockCount = overflowIt.next();
				long startOffset = extentStart(context, startBlock);

				length = extentEnd(context, startBlock, blockCount) - startOffset;

				long actualLength = Math.min(length, size - logicalOffset);

				decodeMap.addEntry(startOffset, startOffset + actualLength, length - actualLength);
			}
		}
		return decodeMap;
	}

}
