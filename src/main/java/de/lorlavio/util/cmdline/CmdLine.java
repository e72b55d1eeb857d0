package de.lorlavio.util.cmdline;

import de.lorlavio.util.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for command line evaluation.
 * <p>
 * Options are given as {@code --name}; {@code --} ends the options. All other arguments are collected as positional
 * arguments in {@link #DEFAULT_ARGS}. Unknown options are logged and ignored.
 * </p>
 */
public abstract class CmdLine {

	private static final Log LOG = new Log(CmdLine.class);

	/**
	 * The positional arguments.
	 */
	public final DefaultArgs DEFAULT_ARGS = new DefaultArgs();

	private final String[] args;

	private CmdLineArg[] options = new CmdLineArg[0];

	/**
	 * Holder of the positional command line arguments.
	 */
	public static final class DefaultArgs {

		private String[] arguments = new String[0];

		DefaultArgs() {
			// Created by CmdLine only
		}

		/**
		 * Get the positional arguments.
		 *
		 * @return The positional arguments.
		 */
		public String[] argument() {
			return this.arguments.clone();
		}

	}

	/**
	 * Construct a command line.
	 *
	 * @param args The raw arguments.
	 */
	protected CmdLine(String[] args) {
		assert args != null;

		this.args = args.clone();
	}

	/**
	 * Evaluate the command line against the supported options.
	 *
	 * @param supportedArgs The supported options.
	 */
	protected void evalCommandLine(CmdLineArg... supportedArgs) {
		this.options = supportedArgs.clone();

		List<String> arguments = new ArrayList<>();
		boolean optionsDone = false;

		for (String arg : this.args) {
			if (!optionsDone && "--".equals(arg)) {
				optionsDone = true;
			} else if (!optionsDone && arg.startsWith("--")) {
				CmdLineArg option = findOption(arg.substring(2));

				if (option != null) {
					option.eval();
				} else {
					LOG.warning("Ignoring unknown option: ''{0}''", arg);
				}
			} else {
				arguments.add(arg);
			}
		}
		this.DEFAULT_ARGS.arguments = arguments.toArray(new String[arguments.size()]);
	}

	private CmdLineArg findOption(String longName) {
		CmdLineArg found = null;

		for (CmdLineArg option : this.options) {
			if (option.longName().equals(longName)) {
				found = option;
				break;
			}
		}
		return found;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(getClass().getSimpleName());

		buffer.append('{');
		for (CmdLineArg option : this.options) {
			buffer.append(option).append(", ");
		}
		buffer.append("args=").append(Arrays.toString(this.DEFAULT_ARGS.arguments)).append('}');
		return buffer.toString();
	}

}
