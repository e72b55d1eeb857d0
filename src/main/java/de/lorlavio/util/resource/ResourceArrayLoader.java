/*
 * Loads an array of resources from one name that may hold a brace list. Each list element gives
 * its own name, the wrapped loader loads each one, and the results are stored in expansion order.
 */
package de.lorlavio.util.resource;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Resource loader for arrays of resources.
 *
 * @param <T> The resource type.
 */
public class ResourceArrayLoader<T> implements ResourceLoader<T[]> {

	private final ResourceLoader<T> loader;

	/**
	 * Construct {@code ResourceArrayLoader}.
	 *
	 * @param loader The base resource loader.
	 */
	public ResourceArrayLoader(ResourceLoader<T> loader) {
		this.loader = loader;
	}

	@Override
	public T[] loadResource(String[] key, Locale locale, String name) throws ResourceUnavailableException {
		Collection<String> names = expandString(name);
		T[] resources = null;
		int i = 0;

		for (String expandedName : names) {
			T resource = this.loader.loadResource(key, locale, expandedName);

			if (resources == null) {
				// The component type is the first resource's runtime class and the length is the
				// name count, so later resources must fit that class. An expansion with no names
				// leaves the result null.
				@SuppressWarnings("unchecked")
				T[] newResources = (T[]) Array.newInstance(resource.getClass(), names.size());

				resources = newResources;
			}
			resources[i++] = resource;
		}
		return resources;
	}

	private static final Collection<String> expandString(String string) {
		ArrayList<String> result = new ArrayList<String>();
		int listBegin = string.indexOf('{');
		int listEnd = string.indexOf('}');

		// Only the first '{' and first '}' count, e.g. "a{x, y}b" gives "axb" and "ayb", while
		// "a{}b" stays as it is.
		if (-1 < listBegin && listBegin + 1 < listEnd) {
			String prefix = string.substring(0, listBegin);
			String postfix = string.substring(listEnd + 1);
			StringTokenizer elements = new StringTokenizer(string.substring(listBegin + 1, listEnd), ",");

			while (elements.hasMoreElements()) {
				String element = elements.nextToken().trim();

				result.add(prefix + element + postfix);
			}
		} else {
			result.add(string);
		}
		return result;
	}

}
