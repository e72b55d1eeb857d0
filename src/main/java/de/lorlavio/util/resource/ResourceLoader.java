package de.lorlavio.util.resource;

import java.util.Locale;

/**
 * Interface used to define the loading of resources.
 *
 * @param <T> The resource value type.
 */
public interface ResourceLoader<T> {

	/**
	 * Method used to load a resource based on resource name.
	 *
	 * @param key The key used to load the resource.
	 * @param locale The locale used to load the resource.
	 * @param name The resource name.
	 * @return The loaded resource.
	 * @throws ResourceUnavailableException Thrown if the resource cannot be loaded.
	 */
	T loadResource(String[] key, Locale locale, String name) throws ResourceUnavailableException;

}
