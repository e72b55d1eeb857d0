package de.lorlavio.util.prefs;

import java.util.prefs.Preferences;

/**
 * This classes wraps basic system preferences access.
 */
public final class SystemPrefs extends Prefs {

	/**
	 * Construct {@code SystemPrefs}.
	 */
	public SystemPrefs() {
		// Resolved through whichever PreferencesFactory the JVM is configured to use.
		super(Preferences.systemRoot());
	}

	/**
	 * Construct a class specific {@code SystemPrefs}.
	 *
	 * @param clazz The class to create the preference node for.
	 */
	public SystemPrefs(Class<?> clazz) {
		super(Prefs.classNode(Preferences.systemRoot(), clazz));
	}

}
