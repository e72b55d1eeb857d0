package de.lorlavio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for working with {@link InputStream} objects.
 */
public final class InputStreams {

	/**
	 * Create {@link InputStream} for a resource accessible through the current thread context {@link ClassLoader}.
	 *
	 * @param resourceName then name of the resource to access.
	 * @return the {@link InputStream} for the resource.
	 * @throws IOException if the resource cannot be accessed for any reason.
	 */
	public static InputStream createISFromResource(String resourceName) throws IOException {
		// The name resolves against the calling thread's context class loader, so the result can
		// differ between threads.
		return createISFromResource(resourceName, Thread.currentThread().getContextClassLoader());
	}

	/**
	 * Create {@link InputStream} for a resource accessible through a given {@link ClassLoader}.
	 *
	 * @param resourceName then name of the resource to access.
	 * @param classLoader The {@link ClassLoader} that can access the given resource.
	 * @return the {@link InputStream} for the resource.
	 * @throws IOException if the resource cannot be accessed for any reason.
	 */
	public static InputStream createISFromResource(String resourceName, ClassLoader classLoader) throws IOException {
		assert resourceName != null;
		assert classLoader != null;

		// getResourceAsStream signals a missing resource with null. That is turned into an
		// IOException, so callers never receive null.
		InputStream res = classLoader.getResourceAsStream(resourceName);

		if (res == null) {
			throw new IOException("Accessing resource '" + resourceName + "' failed.");
		}
		return res;
	}

	/**
	 * Reads up to {@code len} bytes of data from an {@link InputStream}. The main difference between this method and
	 * {@link InputStream#read(byte[], int, int)} is that this method tries to read a maximum of {@code len} bytes from
	 * the stream (unless the stream end is reached). So the bytes read from the stream while this method is active
	 * depend on the given length {@code len}.
	 *
	 * @param inputStream the input stream to read the bytes from
	 * @param b the buffer into which the data is read.
	 * @param off the start offset in array {@code b} at which the data is written.
	 * @param len the maximum number of bytes to read.
	 * @return the number of bytes read into the buffer (could be less than {@code len}) or {@code -1} if the end of the
	 *         stream has been reached.
	 * @throws IOException if any error occurs trying to read from the stream.
	 * @see InputStream#read(byte[], int, int)
	 */
	public static int readMax(InputStream inputStream, byte[] b, int off, int len) throws IOException {
		int read = 0;
		int data = 0;

		// This loops because one read may return fewer bytes than asked. It stops once len bytes
		// are in or the stream reports -1.
		while (data >= 0 && read < len) {
			// Offset and remaining length advance with each chunk: with len 10, after 4 bytes up
			// to 6 more are read at off + 4.
			data = inputStream.read(b, off + read, len - read);
			if (data >= 0) {
				read += data;
			}
		}
		// If the stream ends before any byte arrives, -1 is reported like InputStream.read does. A
		// len of 0 returns 0 without reading.
		if (read <= 0 && len != 0) {
			read = -1;
		}
		return read;
	}

	/**
	 * Reads up to {@code len} bytes of data from an {@link InputStream}. The main difference between this method and
	 * {@link InputStream#read(byte[], int, int)} is that this method tries to read a maximum of {@code len} bytes from
	 * the stream (unless the stream end is reached). So the bytes read from the stream while this method is active
	 * depend on the given length {@code len}.
	 *
	 * @param inputStream the input stream to read the bytes from
	 * @param b the buffer into which the data is read.
	 * @return the number of bytes read into the buffer (could be less than {@code len}) or {@code -1} if the end of the
	 *         stream has been reached.
	 * @throws IOException if any error occurs trying to read from the stream.
	 * @see InputStream#read(byte[], int, int)
	 */
	public static int readMax(InputStream inputStream, byte[] b) throws IOException {
		return readMax(inputStream, b, 0, b.length);
	}

}
