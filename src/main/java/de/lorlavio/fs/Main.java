package de.lorlavio.fs;

import de.lorlavio.util.logging.Config;
import de.lorlavio.util.logging.Fatal;
import de.lorlavio.util.prefs.Factory;

/**
 * Base class of the FileScanner main classes and the program's entry point.
 */
public abstract class Main {

	private static final String PREFERENCES_FACTORY = "java.util.prefs.PreferencesFactory";

	/**
	 * The main class is loaded by name, so this package does not depend on the UI package.
	 */
	private static final String MAIN_CLASS = "de.lorlavio.fs.swt.SWTMain";

	/**
	 * Run the program.
	 *
	 * @param args The command line arguments.
	 * @return The exit status.
	 */
	public abstract int run(String[] args);

	/**
	 * Program entry point: installs the preferences factory (unless one is set) and the logging, runs the main class
	 * and exits with its status.
	 *
	 * @param args The command line arguments.
	 */
	public static void main(String[] args) {
		if (System.getProperty(PREFERENCES_FACTORY) == null) {
			System.setProperty(PREFERENCES_FACTORY, Factory.class.getName());
		}
		Config.init();

		int status;

		try {
			status = ((Main) Class.forName(MAIN_CLASS).getDeclaredConstructor().newInstance()).run(args);
		} catch (Throwable e) {
			Fatal.log(e);
			status = 1;
		}
		// Exits explicitly, since threads such as the About dialog's sequencer may keep the VM alive.
		System.exit(status);
	}

}
