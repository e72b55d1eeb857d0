package de.lorlavio.util.cmdline;

/**
 * Command line option without a value, which may be given any number of times.
 */
public class FlagCmdLineArg extends CmdLineArg {

	private int count = 0;

	/**
	 * Construct a flag option.
	 *
	 * @param longName The option's long name (without the leading dashes).
	 */
	public FlagCmdLineArg(String longName) {
		super(longName);
	}

	/**
	 * Get the number of times the option has been given.
	 *
	 * @return The number of times the option has been given.
	 */
	public int count() {
		return this.count;
	}

	@Override
	protected void eval() {
		this.count++;
	}

	@Override
	public String toString() {
		return "--" + longName() + "=" + this.count;
	}

}
