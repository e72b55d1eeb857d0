package de.lorlavio.util;

import de.lorlavio.io.Closeables;
import de.lorlavio.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Mixin class for loading a native library contained as resource into the JVM.
 */
public abstract class Library {

	/**
	 * Load native library from resource.
	 *
	 * @param classloader the classloader which should be used to find the resources
	 * @param resources Contains the data about all resources which should be loaded, as triples of resource name,
	 *        target file name and a marker which causes the file to be loaded if not {@code null}.
	 * @throws IOException if a resource cannot be copied.
	 */
	protected Library(ClassLoader classloader, String[] resources) throws IOException {
		assert (classloader != null);
		assert (resources != null);
		assert (resources.length > 0);
		assert (resources.length % 3) == 0;

		// A directory of its own, which only this user can write, so no other user can put a library in its place.
		File tempDir = java.nio.file.Files.createTempDirectory("lib").toFile();

		tempDir.deleteOnExit();
		// Triples are handled in array order, and a library loaded by triple i can only rely on
		// files from triples up to i being copied already.
		for (int i = 0; i < resources.length; i += 3) {
			File resourceFile = Files.joinFileName(tempDir.getAbsolutePath(), resources[i + 1]);
			String resourcePath = resourceFile.getAbsolutePath();

			copyResourceToFile(classloader, resources[i], resourcePath);
			// A null marker only copies the file without loading it.
			if (resources[i + 2] != null) {
				System.load(resourcePath);
			}
		}
	}

	private static void copyResourceToFile(ClassLoader classloader, String resourceName, String fname) throws IOException {
		File destFile = new File(fname);

		// Deleting first replaces an old copy; if the delete fails, the existing file is kept and
		// nothing is copied.
		destFile.delete();
		if (!destFile.exists()) {
			OutputStream dest = null;
			InputStream source = null;

			try {
				source = classloader.getResourceAsStream(resourceName);
				if (source == null) {
					throw new FileNotFoundException(resourceName);
				}
				dest = new FileOutputStream(destFile);
				// Registered once the file exists, so the copy is removed when the JVM exits.
				destFile.deleteOnExit();

				byte[] buffer = new byte[4096];
				int bytesRead = 0;

				// read returns -1 at the end of the stream.
				while ((bytesRead = source.read(buffer)) >= 0) {
					dest.write(buffer, 0, bytesRead);
				}
			}
			finally {
				// Both streams are closed whether copying succeeded or failed.
				Closeables.safeClose(source);
				Closeables.safeClose(dest);
			}
		}
	}

}
