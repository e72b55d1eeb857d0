package de.lorlavio.util.prefs;

import java.util.prefs.Preferences;

/**
 * This classes wraps basic user preferences access.
 */
public final class UserPrefs extends Prefs {

	/**
	 * Construct {@code UserPrefs}.
	 */
	public UserPrefs() {
		// Resolved through whichever PreferencesFactory the JVM is configured to use.
		super(Preferences.userRoot());
	}

	/**
	 * Construct a class specific {@code UserPrefs}.
	 *
	 * @param clazz The class to create the preference node for.
	 */
	public UserPrefs(Class<?> clazz) {
		super(Prefs.classNode(Preferences.userRoot(), clazz));
	}

}
