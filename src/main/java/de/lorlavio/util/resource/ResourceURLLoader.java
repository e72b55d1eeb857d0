package de.lorlavio.util.resource;

import java.net.URL;
import java.util.Locale;

/**
 * Resource loader to return {@code URL} references.
 */
public class ResourceURLLoader implements ResourceLoader<URL> {

	private ClassLoader classLoader;

	/**
	 * Construct {@code ResourceURLLoader} using Thread context {@code ClassLoader}.
	 *
	 * @see Thread#currentThread()
	 * @see Thread#getContextClassLoader()
	 */
	public ResourceURLLoader() {
		// The context class loader is captured once at construction, not looked up on each load.
		this(Thread.currentThread().getContextClassLoader());
	}

	/**
	 * Construct {@code ResourceURLLoader}.
	 *
	 * @param classLoader The {@code ClassLoader} to load the resource by URL.
	 */
	public ResourceURLLoader(ClassLoader classLoader) {
		assert classLoader != null;
		this.classLoader = classLoader;
	}

	@Override
	public URL loadResource(String[] key, Locale locale, String name) throws ResourceUnavailableException {
		// ClassLoader resource names are '/'-separated and take no leading '/'.
		URL resourceURL = this.classLoader.getResource(name);

		if (resourceURL == null) {
			// getResource returns null instead of throwing when nothing is found, hence the
			// explicit check.
			throw new ResourceUnavailableException(key, locale, "Cannot find resource '" + name + "'.");
		}
		return resourceURL;
	}

}
