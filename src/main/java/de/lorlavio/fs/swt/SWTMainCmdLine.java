package de.lorlavio.fs.swt;

import de.lorlavio.util.cmdline.CmdLine;
import de.lorlavio.util.cmdline.FlagCmdLineArg;

/**
 * Command line argument/option strings supported by the SWT based FileScanner.
 */
public class SWTMainCmdLine extends CmdLine {

	/** --list-formats */
	public final FlagCmdLineArg cmdListFormats = new FlagCmdLineArg("list-formats");

	/**
	 * Construct the command line
	 *
	 * @param args the raw arguments.
	 */
	SWTMainCmdLine(String[] args) {
		super(args);

		// Registers --list-formats, so its occurrence count can be read through cmdListFormats.
		evalCommandLine(this.cmdListFormats);
	}

}
