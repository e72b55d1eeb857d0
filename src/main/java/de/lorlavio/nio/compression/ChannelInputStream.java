package de.lorlavio.nio.compression;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * {@linkplain InputStream} handing a decoding library the bytes of the channel submitted with the current decode call.
 * <p>
 * The channel is read ahead into a buffer, but only the bytes actually handed out are counted. The buffered bytes are
 * kept across channels, as each channel continues where the previous one stopped.
 * </p>
 */
final class ChannelInputStream extends InputStream {

	private static final int BUFFER_SIZE = 8192;

	private final ByteBuffer buffer;
	private ReadableByteChannel channel = null;
	private boolean channelEnd = false;
	private long count;

	/**
	 * Construct {@linkplain ChannelInputStream}.
	 *
	 * @param prefix the bytes to hand out before the channel bytes; they are not counted.
	 */
	ChannelInputStream(byte... prefix) {
		this.buffer = ByteBuffer.allocate(BUFFER_SIZE);
		this.buffer.put(prefix).flip();
		this.count = -prefix.length;
	}

	/**
	 * Set the channel to read from.
	 *
	 * @param channel the channel submitted with the current decode call.
	 */
	void setChannel(ReadableByteChannel channel) {
		this.channel = channel;
		this.channelEnd = false;
	}

	/**
	 * Get the number of channel bytes handed out.
	 *
	 * @return The number of channel bytes handed out.
	 */
	long count() {
		return this.count;
	}

	/**
	 * Read ahead from the channel if the buffer is less than half full.
	 *
	 * @return The number of buffered bytes, or -1 if there are none and the channel has reached its end.
	 * @throws IOException if an I/O error occurs.
	 */
	int fill() throws IOException {
		if (!this.channelEnd && this.buffer.remaining() < this.buffer.capacity() / 2) {
			this.buffer.compact();
			this.channelEnd = this.channel.read(this.buffer) < 0;
			this.buffer.flip();
		}
		return (this.buffer.hasRemaining() || !this.channelEnd ? this.buffer.remaining() : -1);
	}

	@Override
	public int read() throws IOException {
		int result = -1;

		if (this.buffer.hasRemaining() || fill() > 0) {
			this.count++;
			result = this.buffer.get() & 0xff;
		}
		return result;
	}

}
