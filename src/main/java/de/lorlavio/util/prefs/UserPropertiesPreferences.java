package de.lorlavio.util.prefs;

import java.util.Properties;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * User properties based {@code Preferences} implementation.
 */
class UserPropertiesPreferences extends PropertiesPreferences {

	/**
	 * Constructs a new {@code UserPropertiesPreferences} instance. When this call returns, the preferences instance will
	 * be initialized and ready for use.
	 *
	 * @param factory The factory this node belongs to.
	 */
	UserPropertiesPreferences(Factory factory) {
		super(factory);
	}

	/**
	 * Constructs a new UserPropertiesPreferences instance with a given parent and a given name, and an initially empty
	 * preferences collection.
	 *
	 * @param parent The parent node.
	 * @param name The name node.
	 */
	UserPropertiesPreferences(UserPropertiesPreferences parent, String name) {
		super(parent, name);
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		// Children are of the same kind, so the whole tree stays backed by the user properties.
		return new UserPropertiesPreferences(this, name);
	}

	@Override
	protected Properties getProperties() {
		// The factory re-reads the file from disk on each call.
		return factory().getUserProperties();
	}

	@Override
	protected void flushProperties() throws BackingStoreException {
		// Writes the whole user properties file, not just this node.
		factory().flushUserProperties();
	}

	@Override
	protected void syncProperties() throws BackingStoreException {
		factory().syncUserProperties(this);
	}

}
