package de.lorlavio.util;

import de.lorlavio.io.InputStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Utility methods for classes.
 */
public final class Classes {

	/**
	 * Pairs of OS name prefix and class name suffix; order matters, since the first matching
	 * prefix wins.
	 */
	private static final String[] OS_NAME_PREFIX_TO_PACKAGE = { //
			"Linux", "Linux", //
			"Windows", "Windows", //
			"", "Generic" }; // Last name mapped to "Generic" should be a fallback

	private static String mapOSName() {
		String mappedOSName = null;
		String osName = System.getProperty("os.name");

		// The loop stops at the first match, e.g. "Windows 10" maps to "Windows".
		for (int i = 0; i < OS_NAME_PREFIX_TO_PACKAGE.length && mappedOSName == null; i += 2) {
			if (osName.startsWith(OS_NAME_PREFIX_TO_PACKAGE[i])) {
				mappedOSName = OS_NAME_PREFIX_TO_PACKAGE[i + 1];
			}
		}
		return mappedOSName;
	}

	/**
	 * Get the OS specific class to given class.
	 *
	 * @param <T> the class' type.
	 * @param forClass the class Object to get the OS specific class to.
	 * @return The os specific class of the given class.
	 * @throws ClassNotFoundException will be thrown if the os specific class can not be found.
	 */
	public static <T> Class<? extends T> osClassForName(Class<T> forClass) throws ClassNotFoundException {
		assert forClass != null;

		// For de.x.Foo on Linux this loads "de.x.Foo_Linux"; asSubclass throws ClassCastException
		// if that class is not a subtype of forClass.
		return Class
				.forName(forClass.getPackage().getName() + "." + forClass.getSimpleName() + "_" + mapOSName())
				.asSubclass(
						forClass);
	}

	/**
	 * Get class resource as {@code InputStream}.
	 *
	 * @param <T> the class' type.
	 * @param forClass the class Object to get the resource.
	 * @param resourceName Name of the class resource to load.
	 * @return the resource's InputStream or {@code null} if not available.
	 * @throws IOException if an error occurs.
	 */
	public static <T> InputStream getClassResourceAsStream(Class<T> forClass, String resourceName)
			throws IOException {
		assert forClass != null;
		assert resourceName != null;

		// The package becomes a resource path, e.g. de.lorlavio.util and "a.txt" give
		// "de/lorlavio/util/a.txt".
		return InputStreams
				.createISFromResource(forClass.getPackage().getName().replace('.', '/') + "/" + resourceName);
	}

	/**
	 * Get class resource as {@code Reader}.
	 *
	 * @param <T> the class' type.
	 * @param forClass the class Object to get the resource.
	 * @param resourceName Name of the class resource to load.
	 * @return the resource's Reader or {@code null} if not available.
	 * @throws IOException if an error occurs.
	 */
	public static <T> Reader getClassResourceAsReader(Class<T> forClass, String resourceName)
			throws IOException {
		InputStream classResource = getClassResourceAsStream(forClass, resourceName);

		// The reader uses the platform default charset; a missing resource still yields null.
		return (classResource != null ? new InputStreamReader(classResource) : null);
	}

}
