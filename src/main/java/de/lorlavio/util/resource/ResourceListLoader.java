/*
 * Loads a list of resources from one name. A brace list in the name gives one name per element,
 * and each is loaded by the wrapped loader and added in that order.
 */
package de.lorlavio.util.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Resource loader for {@linkplain List}-based resources.
 *
 * @param <T> The resource type.
 */
public class ResourceListLoader<T> implements ResourceLoader<List<T>> {

	private final ResourceLoader<T> loader;

	/**
	 * Construct {@code ResourceListLoader}.
	 *
	 * @param loader The base resource loader.
	 */
	public ResourceListLoader(ResourceLoader<T> loader) {
		this.loader = loader;
	}

	@Override
	public List<T> loadResource(String[] key, Locale locale, String name) throws ResourceUnavailableException {
		Collection<String> names = expandString(name);
		List<T> resourceList = null;

		for (String expandedName : names) {
			T resource = this.loader.loadResource(key, locale, expandedName);

			if (resourceList == null) {
				// Created with the name count as capacity. When the expansion yields no names,
				// null is returned rather than an empty list.
				resourceList = new ArrayList<T>(names.size());
			}
			resourceList.add(resource);
		}
		return resourceList;
	}

	private static final Collection<String> expandString(String string) {
		ArrayList<String> result = new ArrayList<String>();
		int listBegin = string.indexOf('{');
		int listEnd = string.indexOf('}');

		if (-1 < listBegin && listBegin + 1 < listEnd) {
			String prefix = string.substring(0, listBegin);
			String postfix = string.substring(listEnd + 1);
			// The tokenizer skips empty elements between commas and each element is trimmed, e.g.
			// "f{ a ,,b}" gives "fa" and "fb".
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
