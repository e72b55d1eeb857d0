package de.lorlavio.util.resource;

import de.lorlavio.util.Debug;
import de.lorlavio.util.logging.L;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to load resource values.
 */
public final class Resources {
	/**
	 * Load a {@link String} resource directly.
	 *
	 * @param key The key to identify the resource.
	 * @param locale The locale used to specify the resource value to load.
	 * @return The resource {@link String} value.
	 * @throws ResourceUnavailableException Thrown if the value cannot be loaded.
	 */
	public static String getString(String[] key, Locale locale) throws ResourceUnavailableException {
		// key[0] names the resource bundle and key[1] the entry in it, e.g. {"my.Messages",
		// "title"}.
		assert key != null;
		assert key.length == 2;
		assert key[0] != null;
		assert key[1] != null;
		assert locale != null;
		try {
			// The bundle lookup and the entry lookup both throw MissingResourceException, and both
			// are mapped here.
			return ResourceBundle.getBundle(key[0], locale).getString(key[1]);
		} catch (MissingResourceException e) {
			throw new ResourceUnavailableException(key, locale,
					"String resource " + new L(key) + " for locale " + locale + " not found.", e);
		}
	}

	/**
	 * Load a {@link String} resource directly.
	 *
	 * @param key The key to identify the resource.
	 * @param locale The locale used to specify the resource value to load.
	 * @param defaultValue The default value to return in case the value cannot be loaded.
	 * @return The resource {@link String} value.
	 */
	public static String getString(String[] key, Locale locale, String defaultValue) {
		String result;

		try {
			result = getString(key, locale);
		} catch (ResourceUnavailableException e) {
			// The failure is reported only through Debug, and the default, which may be null, is
			// returned.
			Debug.exception(e);
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Load a {@link String} resources.
	 *
	 * @param key The key to identify the resource.
	 * @return The resource {@link String} value.
	 * @throws ResourceUnavailableException Thrown if the value cannot be loaded.
	 */
	public static String getString(String[] key) throws ResourceUnavailableException {
		// Uses the JVM default locale as it is at call time.
		return getString(key, Locale.getDefault());
	}

	/**
	 * Load a {@link String} resource.
	 *
	 * @param key The key to identify the resource.
	 * @param defaultValue The default value to return in case the value cannot be loaded.
	 * @return The resource {@link String} value.
	 */
	public static String getString(String[] key, String defaultValue) {
		return getString(key, Locale.getDefault(), defaultValue);
	}

	/**
	 * Load a resource.
	 * <p>
	 * Before passing to {@link ResourceLoader#loadResource(String[], Locale, String)} the associated string resource
	 * value is load first.
	 * </p>
	 *
	 * @param <T> The type of the resource to load.
	 * @param loader The resource loader.
	 * @param key The key to identify the resource.
	 * @param locale The locale used to specify the resource value to load.
	 * @return The resource value.
	 * @throws ResourceUnavailableException Thrown if the value cannot be loaded.
	 */
	public static <T> T getResource(ResourceLoader<T> loader, String[] key, Locale locale)
			throws ResourceUnavailableException {
		assert loader != null;
		// The string value becomes the resource name. For example, an entry icon{16,32}.png handed
		// to ResourceArrayLoader loads two resources, and a missing string fails before the loader
		// runs.
		return loader.loadResource(key, locale, getString(key, locale));
	}

	/**
	 * Load a resource.
	 * <p>
	 * Before passing to {@link ResourceLoader#loadResource(String[], Locale, String)} the associated string resource
	 * value is load first.
	 * </p>
	 *
	 * @param <T> The type of the resource to load.
	 * @param loader The resource loader.
	 * @param key The key to identify the resource.
	 * @param locale The locale used to specify the resource value to load.
	 * @param defaultValue The default value to return in case the value cannot be loaded.
	 * @return The resource value.
	 */
	public static <T> T getResource(ResourceLoader<T> loader, String[] key, Locale locale, T defaultValue) {
		T result;

		try {
			result = getResource(loader, key, locale);
		} catch (ResourceUnavailableException e) {
			// As with getString, the failure is reported only through Debug, and the default is
			// returned.
			Debug.exception(e);
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Load a resource.
	 * <p>
	 * Before passing to {@link ResourceLoader#loadResource(String[], Locale, String)} the associated string resource
	 * value is load first.
	 * </p>
	 *
	 * @param <T> The type of the resource to load.
	 * @param loader The resource loader.
	 * @param key The key to identify the resource.
	 * @return The resource value.
	 * @throws ResourceUnavailableException Thrown if the value cannot be loaded.
	 */
	public static <T> T getResource(ResourceLoader<T> loader, String[] key) throws ResourceUnavailableException {
		return getResource(loader, key, Locale.getDefault());
	}

	/**
	 * Load a resource.
	 * <p>
	 * Before passing to {@link ResourceLoader#loadResource(String[], Locale, String)} the associated string resource
	 * value is load first.
	 * </p>
	 *
	 * @param <T> The type of the resource to load.
	 * @param loader The resource loader.
	 * @param key The key to identify the resource.
	 * @param defaultValue The default value to return in case the value cannot be loaded.
	 * @return The resource value.
	 */
	public static <T> T getResource(ResourceLoader<T> loader, String[] key, T defaultValue) {
		return getResource(loader, key, Locale.getDefault(), defaultValue);
	}
}
