/*
 * Backs java.util.prefs with a user properties file and a system properties file. Each file is
 * mirrored by one Properties object that every node built by this factory shares. The first get
 * call for a side creates its file under user.home or user.dir, and every get call reloads that
 * file under the factory lock. Flush writes the whole object back, and sync reads the file afresh
 * so the node can merge its own keys. While a file field is null, flush and sync do nothing.
 */
package de.lorlavio.util.prefs;

import de.lorlavio.io.Closeables;
import de.lorlavio.util.Debug;
import de.lorlavio.util.logging.Log;
import de.lorlavio.util.version.Version;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * {@code Preferences} factory based on {@link File} properties.
 */
public class Factory implements PreferencesFactory {

	private static final Log LOG = new Log(Factory.class);

	/**
	 * Stays null until getUserProperties resolves it, and stays null after a failed creation so
	 * the next call retries.
	 */
	private File userPropertiesFile = null;

	/**
	 * One object serves every user node, with keys stored as flat node paths. Loading adds or
	 * replaces entries but never drops ones already held.
	 */
	private final Properties userProperties = new Properties();

	private File systemPropertiesFile = null;

	private final Properties systemProperties = new Properties();

	/**
	 * Construct {@code Factory}.
	 */
	public Factory() {
		// Empty
	}

	/**
	 * Get the user properties.
	 *
	 * @return The user properties.
	 */
	Properties getUserProperties() {
		// Locks on the factory so the lazy file setup and the load into the shared object run for
		// one caller at a time.
		synchronized (this) {
			FileReader propertiesReader = null;

			try {
				if (this.userPropertiesFile == null) {
					this.userPropertiesFile = createPropertiesFile(System.getProperty("user.home"), "user.properties");
				}
				propertiesReader = new FileReader(this.userPropertiesFile);
				this.userProperties.load(propertiesReader);
			} catch (IOException e) {
				// On failure the object is returned as it was, possibly empty.
				LOG.warning(e, "Preferences could not be read.");
			} finally {
				Closeables.safeClose(propertiesReader);
			}
		}
		return this.userProperties;
	}

	/**
	 * Get the system properties.
	 *
	 * @return The system properties.
	 */
	Properties getSystemProperties() {
		synchronized (this) {
			FileReader propertiesReader = null;

			try {
				if (this.systemPropertiesFile == null) {
					this.systemPropertiesFile = createPropertiesFile(System.getProperty("user.dir"),
							"system.properties");
				}
				propertiesReader = new FileReader(this.systemPropertiesFile);
				this.systemProperties.load(propertiesReader);
			} catch (IOException e) {
				// Failures here only go to Debug, not to the warning log used for the user file.
				Debug.exception(e);
			} finally {
				Closeables.safeClose(propertiesReader);
			}
		}
		return this.systemProperties;
	}

	/**
	 * Builds baseDir/.project/version/fileName, so project p and version v give
	 * <user.home>/.p/v/user.properties. Without a project the package name is the directory, and
	 * without a version that level is left out.
	 */
	private static File createPropertiesFile(String baseDir, String fileName) throws IOException {
		String project = Version.THIS.project();
		String version = Version.THIS.version();
		File path;

		if (project != null) {
			path = new File(baseDir, "." + project);
		} else {
			path = new File(baseDir, Factory.class.getPackage().getName());
		}
		if (version != null) {
			path = new File(path, version);
		}
		try {
			path.mkdirs();
			path = new File(path, fileName);
			// The boolean results of mkdirs and createNewFile are ignored, so an existing file
			// keeps its content. A missing directory shows up as the IOException from
			// createNewFile.
			path.createNewFile();
		} catch (IOException e) {
			LOG.warning(e, "Cannot create preferences directory/file ''{0}''; preferences will not persist.", path);
			// Rethrown so the caller skips its load and its file field stays null.
			throw e;
		}
		return path;
	}

	/**
	 * Flush all user properties.
	 *
	 * @throws BackingStoreException Thrown if the flush failed.
	 */
	void flushUserProperties() throws BackingStoreException {
		flushProperties(this.userPropertiesFile, this.userProperties);
	}

	/**
	 * Flush all system properties.
	 *
	 * @throws BackingStoreException Thrown if the flush failed.
	 */
	void flushSystemProperties() throws BackingStoreException {
		flushProperties(this.systemPropertiesFile, this.systemProperties);
	}

	private static void flushProperties(File propertiesFile, Properties properties) throws BackingStoreException {
		if (propertiesFile != null) {
			FileWriter propertiesWriter = null;

			try {
				// Append is off, so each flush replaces the whole file with the in-memory entries.
				propertiesWriter = new FileWriter(propertiesFile, false);
				properties.store(propertiesWriter, null);
				propertiesWriter.flush();
			} catch (IOException e) {
				throw new BackingStoreException(e);
			} finally {
				Closeables.safeClose(propertiesWriter);
			}
		}
	}

	/**
	 * Sync all user properties.
	 *
	 * @param preferences The preferences to store the synced properties to.
	 * @throws BackingStoreException Thrown if the sync failed.
	 */
	void syncUserProperties(PropertiesPreferences preferences) throws BackingStoreException {
		syncProperties(preferences, this.userPropertiesFile, this.userProperties);
	}

	/**
	 * Sync all system properties.
	 *
	 * @param preferences The preferences to store the synced properties to.
	 * @throws BackingStoreException Thrown if the sync failed.
	 */
	void syncSystemProperties(PropertiesPreferences preferences) throws BackingStoreException {
		syncProperties(preferences, this.systemPropertiesFile, this.systemProperties);
	}

	private static void syncProperties(PropertiesPreferences preferences, File propertiesFile, Properties properties)
			throws BackingStoreException {
		if (propertiesFile != null) {
			FileReader propertiesReader = null;

			try {
				propertiesReader = new FileReader(propertiesFile);

				Properties syncProperties = new Properties();

				syncProperties.load(propertiesReader);
				preferences.syncProperties(properties, syncProperties);
			} catch (IOException e) {
				throw new BackingStoreException(e);
			} finally {
				Closeables.safeClose(propertiesReader);
			}
		}
	}

	@Override
	public Preferences systemRoot() {
		// Each call makes a new root node bound to this factory, so all roots share its two
		// Properties objects.
		return new SystemPropertiesPreferences(this);
	}

	@Override
	public Preferences userRoot() {
		return new UserPropertiesPreferences(this);
	}

}
