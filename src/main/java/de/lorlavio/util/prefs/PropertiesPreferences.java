package de.lorlavio.util.prefs;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * Abstract base class for properties based {@code Preferences} implementation.
 */
abstract class PropertiesPreferences extends AbstractPreferences {

	/**
	 * Shared by every node of one tree, because children take it from their parent.
	 */
	private Factory factory;

	/**
	 * Constructs a new {@code PropertiesPreferences} instance. When this call returns, the preferences instance will be
	 * initialized and ready for use.
	 *
	 * @param factory The factory this node belongs to.
	 */
	public PropertiesPreferences(Factory factory) {
		// A null parent with an empty name marks the root node, as AbstractPreferences requires.
		super(null, "");
		this.factory = factory;
	}

	/**
	 * Constructs a new PropertiesPreferences instance with a given parent and a given name, and an initially empty
	 * preferences collection.
	 *
	 * @param parent The parent node.
	 * @param name The name node.
	 */
	public PropertiesPreferences(PropertiesPreferences parent, String name) {
		super(parent, name);
		this.factory = parent.factory;
	}

	/**
	 * Get the factory this preference node belongs to.
	 *
	 * @return The factory this preference node belongs to.
	 */
	protected Factory factory() {
		return this.factory;
	}

	/**
	 * Get the {@code Properties} instance backing this preference node.
	 *
	 * @return The {@code Properties} instance used to load/store this preference node.
	 */
	protected abstract Properties getProperties();

	/**
	 * Flush the {@code Properties} instance backing this preference node.
	 *
	 * @throws BackingStoreException Thrown if the flush failed.
	 */
	protected abstract void flushProperties() throws BackingStoreException;

	/**
	 * Sync the {@code Properties} instance backing this preference node.
	 *
	 * @throws BackingStoreException Thrown if the sync failed.
	 */
	protected abstract void syncProperties() throws BackingStoreException;

	/**
	 * Sync all properties that belong to this preference node.
	 *
	 * @param properties The properties instance where to store the synced properties.
	 * @param syncProperties The properties instance to sync with.
	 */
	void syncProperties(Properties properties, Properties syncProperties) {
		// Copies this node's keys from the freshly read file into the shared properties.
		String keyPrefix = absolutePath() + '/';
		Set<Object> keySet = syncProperties.keySet();

		for (Object key : keySet) {
			String keyStr = key.toString();

			// A key counts as this node's when it starts with the node path and a '/' and has no
			// further '/'.
			if (keyStr.startsWith(keyPrefix) && keyStr.indexOf('/', keyPrefix.length()) == -1) {
				properties.setProperty(keyStr, syncProperties.getProperty(keyStr));
			}
		}
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		LinkedList<String> childNames = new LinkedList<>();
		// A child's path is this node's path, a '/' (the root's path is one already) and its name.
		String keyPrefix = absolutePath() + (parent() != null ? "/" : "");
		Set<Object> keySet = getProperties().keySet();

		for (Object key : keySet) {
			String keyStr = key.toString();

			if (keyStr.startsWith(keyPrefix)) {
				// A '/' after a name following the node path marks the key as belonging to a
				// descendant, and that name is the child's.
				int keySep = keyStr.indexOf('/', keyPrefix.length());

				if (keySep > keyPrefix.length()) {
					String childName = keyStr.substring(keyPrefix.length(), keySep);

					if (!childNames.contains(childName)) {
						childNames.add(childName);
					}
				}
			}
		}
		return childNames.toArray(new String[childNames.size()]);
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
		// The factory writes the whole backing file, not just this node's keys.
		flushProperties();
	}

	@Override
	protected String getSpi(String key) {
		// Entries are stored flat under absolutePath + '/' + key, e.g. node /de/lorlavio with key
		// size gives /de/lorlavio/size.
		return getProperties().getProperty(absolutePath() + '/' + key);
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		LinkedList<String> childKeys = new LinkedList<>();
		String keyPrefix = absolutePath() + '/';
		Set<Object> keySet = getProperties().keySet();

		for (Object key : keySet) {
			String keyStr = key.toString();

			if (keyStr.startsWith(keyPrefix) && keyStr.indexOf('/', keyPrefix.length()) == -1) {
				childKeys.add(keyStr.substring(keyPrefix.length()));
			}
		}
		return childKeys.toArray(new String[childKeys.size()]);
	}

	@Override
	protected void putSpi(String key, String value) {
		// Same flat key layout as getSpi; the change stays in memory until a flush.
		getProperties().setProperty(absolutePath() + '/' + key, value);
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		String keyPrefix = absolutePath() + '/';
		// Remove through the iterator to avoid concurrent modification of the key set
		Iterator<Object> keys = getProperties().keySet().iterator();

		while (keys.hasNext()) {
			// Prefix match on the absolute path and a '/', so this node's keys and all descendant
			// keys are dropped together, and those of a sibling whose name merely starts alike stay.
			if (keys.next().toString().startsWith(keyPrefix)) {
				keys.remove();
			}
		}
	}

	@Override
	protected void removeSpi(String key) {
		getProperties().remove(absolutePath() + '/' + key);
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
		// The factory re-reads the file and lets this node take over its own keys.
		syncProperties();
	}

}
