/*
 * Starts the SWT FileScanner. run logs build, JVM and SWT details, parses the arguments into the
 * static command line, creates the Display and the main UI, applies the command-line requests and
 * shows the version dialog once per user. It then pumps events until the UI reports that it has
 * stopped running. The command line is set by initCmdLine inside run, so cmdLine() and
 * processCmdLine depend on run having reached that point. Whether the loop ends normally or
 * through a caught exception, everything in CLOSEABLES is closed and the display is disposed
 * before the exit status is returned.
 */
package de.lorlavio.fs.swt;

import de.lorlavio.fs.Main;
import de.lorlavio.fs.core.format.Format;
import de.lorlavio.fs.core.format.Formats;
import de.lorlavio.fs.resource.RB;
import de.lorlavio.io.Closeables;
import de.lorlavio.swt.Devices;
import de.lorlavio.swt.widgets.Dialogs;
import de.lorlavio.util.Debug;
import de.lorlavio.util.logging.Config;
import de.lorlavio.util.logging.Fatal;
import de.lorlavio.util.logging.L;
import de.lorlavio.util.logging.Log;
import de.lorlavio.util.prefs.UserPrefs;
import de.lorlavio.util.resource.ResourceUnavailableException;
import de.lorlavio.util.version.Version;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * SWT based FileScanner main command line.
 */
public final class SWTMain extends Main {

	private static final Log LOG = new Log(SWTMain.class);

	private static final String PREF_SHOW_VERSION = "showVersion";

	/**
	 * Stays null until run calls initCmdLine.
	 */
	private static SWTMainCmdLine cmdLine = null;

	/**
	 * List of {@code Closeable} instances that need to be closed on shutdown.
	 */
	public static final List<Closeable> CLOSEABLES = new ArrayList<>();

	/**
	 * The assertion rejects a second initialisation, which would replace the command line seen by
	 * cmdLine().
	 */
	private static SWTMainCmdLine initCmdLine(String[] args) {
		assert cmdLine == null;

		cmdLine = new SWTMainCmdLine(args);
		return cmdLine;
	}

	/**
	 * Get the current command line.
	 *
	 * @return the current command line.
	 */
	public static SWTMainCmdLine cmdLine() {
		assert cmdLine != null;

		return cmdLine;
	}

	@Override
	public int run(String[] args) {
		int exitCode = -1;

		LOG.audit("{0} build: {1} ({2})", Version.THIS.project(), Integer.valueOf(Version.THIS.build()),
				Version.THIS.date());
		LOG.audit("Java Version: {0}", System.getProperty("java.version"));
		LOG.audit("VM name: {0}", System.getProperty("java.vm.name"));
		Runtime runtime = Runtime.getRuntime();
		LOG.audit("VM processors: {0}", Integer.valueOf(runtime.availableProcessors()));
		// Shifting by 20 turns bytes into whole megabytes, truncating the remainder; for example,
		// 536870912 >> 20 gives 512.
		LOG.audit("VM memory(current/max): {0}/{1} MB", Long.valueOf(runtime.totalMemory() >> 20),
				Long.valueOf(runtime.maxMemory() >> 20));
		LOG.audit("SWT platform: {0}", SWT.getPlatform());
		LOG.audit("SWT version: {0}", Integer.valueOf(SWT.getVersion()));
		LOG.audit("Logging config: {0}", Config.source());
		LOG.info("args = {0}", new L(args));
		Debug.heapStatus();
		// This must come before processCmdLine, which reads the static field that this call fills.
		LOG.info("{0}", initCmdLine(args));

		Display display = null;

		try {
			// Name and version are set before the Display is constructed, as SWT expects.
			Display.setAppName("FileScanner");
			Display.setAppVersion(Version.THIS.version());
			display = new Display();

			FileScannerUI ui = new FileScannerUI(display);

			// The UI is opened first because processCmdLine may open a file and show a message box
			// over ui.shell().
			ui.open();
			processCmdLine(ui);
			showVersion(ui);

			// Standard SWT event loop: dispatch pending events, or sleep until one arrives, until
			// FileScannerUI.running() turns false.
			while (FileScannerUI.running()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}

			exitCode = FileScannerUI.exitStatus();
		} catch (ResourceUnavailableException e) {
			LOG.error(e, "UI initialization failed");
			Fatal.log(e);
			exitCode = 1;
		} catch (RuntimeException e) {
			LOG.error(e, "UI runtime error");
			Fatal.log(e);
			exitCode = 1;
		} finally {
			// Runs on success and on caught failures alike, and closes registered closeables
			// before the display they may depend on is disposed.
			Closeables.safeClose(CLOSEABLES);
			Devices.safeDispose(display);
		}

		Debug.heapStatus();
		LOG.audit("Shutdown (exit status = {0})", Integer.valueOf(exitCode));
		return exitCode;
	}

	/**
	 * Applies --list-formats and the positional arguments after the UI is open.
	 */
	private static void processCmdLine(FileScannerUI ui) {
		// Giving --list-formats any number of times logs the formats once and shows the log view
		// so they can be seen.
		if (cmdLine.cmdListFormats.count() > 0) {
			listFormats();
			ui.cmdShowLog();
		}

		// Only the first positional argument is opened; any further ones produce a warning after
		// it has been opened.
		String[] arguments = cmdLine.DEFAULT_ARGS.argument();

		if (arguments.length > 0) {
			ui.cmdOpenFile(arguments[0]);
		}
		if (arguments.length > 1) {
			Dialogs.safeMessageBox(ui.shell(), SWT.ICON_WARNING | SWT.OK, RB.MESSAGES,
					RB.MESSAGE_MULTIPLE_FILES_SUBMITTED);
		}
	}

	/**
	 * Writes every known format name and their count to the audit log.
	 */
	private static void listFormats() {
		LOG.audit("Listing formats:");

		Format[] formats = Formats.getFormats();

		for (Format format : formats) {
			LOG.audit("Format: {0}", format.name());
		}
		LOG.audit("Total number of formats: {0}", Integer.valueOf(formats.length));
	}

	/**
	 * The preference defaults to true, so the version is shown on a user's first start; storing
	 * false and flushing it suppresses the dialog on later starts.
	 */
	private static void showVersion(FileScannerUI ui) {
		UserPrefs prefs = new UserPrefs(SWTMain.class);

		if (prefs.node().getBoolean(PREF_SHOW_VERSION, true)) {
			ui.showVersion();

			prefs.node().putBoolean(PREF_SHOW_VERSION, false);
			prefs.flush();
		}
	}

}
