package de.lorlavio.util.prefs;

import java.util.Properties;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * System properties based {@code Preferences} implementation.
 */
class SystemPropertiesPreferences extends PropertiesPreferences {

	/**
	 * Constructs a new {@code SystemPropertiesPreferences} instance. When this call returns, the preferences instance
	 * will be initialized and ready for use.
	 *
	 * @param factory The factory this node belongs to.
	 */
	SystemPropertiesPreferences(Factory factory) {
		super(factory);
	}

	/**
	 * Constructs a new SystemPropertiesPreferences instance with a given parent and a given name, and an initially
	 * empty preferences collection.
	 *
	 * @param parent The parent node.
	 * @param name The name node.
	 */
	SystemPropertiesPreferences(SystemPropertiesPreferences parent, String name) {
		super(parent, name);
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		// Children are of the same kind, so the whole tree stays backed by the system properties.
		return new SystemPropertiesPreferences(this, name);
	}

	@Override
	protected Properties getProperties() {
		// The factory re-reads the file from disk on each call.
		return factory().getSystemProperties();
	}

	@Override
	protected void flushProperties() throws BackingStoreException {
		// Writes the whole system properties file, not just this node.
		factory().flushSystemProperties();
	}

	@Override
	protected void syncProperties() throws BackingStoreException {
		factory().syncSystemProperties(this);
	}

}
