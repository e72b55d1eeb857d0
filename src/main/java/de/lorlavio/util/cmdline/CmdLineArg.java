package de.lorlavio.util.cmdline;

/**
 * Base class for command line options.
 */
public abstract class CmdLineArg {

	private final String longName;

	/**
	 * Construct a command line option.
	 *
	 * @param longName The option's long name (without the leading dashes).
	 */
	protected CmdLineArg(String longName) {
		assert longName != null;

		this.longName = longName;
	}

	/**
	 * Get the option's long name.
	 *
	 * @return The option's long name (without the leading dashes).
	 */
	public String longName() {
		return this.longName;
	}

	/**
	 * Evaluate an occurrence of the option.
	 */
	protected abstract void eval();

}
