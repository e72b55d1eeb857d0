/*
 * Runs one FileScanner main window and keeps a static registry of every window opened, so callers
 * can ask whether any is still open and which exit status to report. The constructor builds the
 * layout, creates the shell and wires each menu command to a handler method; some commands are
 * wired only when the layout reports them available. A file picked in the dialog or dropped on the
 * window becomes a FileScannerUISession, which replaces any earlier session of that window.
 * Disposing the shell closes modeless dialogs, the drop target and the session, then records the
 * window's exit status.
 */
package de.lorlavio.fs.swt;

import de.lorlavio.fs.resource.RB;
import de.lorlavio.swt.UILayout;
import de.lorlavio.swt.dnd.FileDropTargetAdapter;
import de.lorlavio.swt.widgets.AboutDialog;
import de.lorlavio.swt.widgets.ApplicationError;
import de.lorlavio.swt.widgets.Dialogs;
import de.lorlavio.swt.widgets.LogViewDialog;
import de.lorlavio.swt.widgets.ModelessDialog;
import de.lorlavio.swt.widgets.ToolTips;
import de.lorlavio.swt.widgets.VMInfoDialog;
import de.lorlavio.util.Debug;
import de.lorlavio.util.Exceptions;
import de.lorlavio.util.logging.Log;
import de.lorlavio.util.resource.ResourceUnavailableException;
import de.lorlavio.util.version.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Main FileScanner application window.
 */
final class FileScannerUI {

	private static final Log LOG = new Log(FileScannerUI.class);

	/**
	 * Every window registered so far, compacted on each registration; stays null until the first
	 * window is constructed.
	 */
	private static Shell[] shells = null;

	private static final int STATUS_SUCCESS = 0;

	/**
	 * Process-wide result shared by all windows; exitShell lets only the first non-success status
	 * stick.
	 */
	private static int exitStatus = STATUS_SUCCESS;

	private final int shellExitStatus = STATUS_SUCCESS;
	private final FileScannerUILayout layout;
	private DropTarget fileDropTarget = null;
	private LogViewDialog logViewDialog = null;
	/**
	 * Scan of the file currently opened in this window; at most one exists, replaced by
	 * startNewScan and closed on dispose.
	 */
	private FileScannerUISession session = null;

	/**
	 * Rebuilds the array on each call, dropping disposed shells and appending the new one at the
	 * end. Example: shells [a (disposed), b] plus new c gives newLength 3 - 1 = 2 and the array
	 * [b, c].
	 */
	private static synchronized void registerShell(Shell shell) {
		if (FileScannerUI.shells == null) {
			FileScannerUI.shells = new Shell[] { shell };
		} else {
			int newLength = FileScannerUI.shells.length + 1;

			for (Shell oldShell : FileScannerUI.shells) {
				if (shell == null || oldShell.isDisposed()) {
					--newLength;
				}
			}

			Shell[] newShells = new Shell[newLength];
			int s = 0;

			for (Shell oldShell : FileScannerUI.shells) {
				if (shell != null && !oldShell.isDisposed()) {
					newShells[s++] = oldShell;
				}
			}
			newShells[s] = shell;
			FileScannerUI.shells = newShells;
		}
	}

	/**
	 * Stops at the first registered shell that is non-null and not disposed. Expects at least one
	 * window to have been constructed, since the array starts as null.
	 */
	public static synchronized boolean running() {
		boolean result = false;

		for (int s = 0; !result && s < FileScannerUI.shells.length; s++) {
			Shell shell = FileScannerUI.shells[s];

			if (shell != null && !shell.isDisposed()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Example: windows ending with statuses 0, 2 and then 3 leave exitStatus at 2, because only a
	 * still-successful status is overwritten.
	 */
	private static synchronized void exitShell(int status) {
		if (FileScannerUI.exitStatus == STATUS_SUCCESS) {
			FileScannerUI.exitStatus = status;
		}
	}

	public static synchronized int exitStatus() {
		return FileScannerUI.exitStatus;
	}

	/**
	 * Constructor.
	 *
	 * @param display The application display.
	 * @throws ResourceUnavailableException Thrown if a required resource is not available.
	 */
	public FileScannerUI(Display display) throws ResourceUnavailableException {
		this.layout = UILayout.createUILayout(FileScannerUILayout.class, "Standard");

		// setupShell hands the new shell to the layout, so registration has to come after it.
		setupShell(display);
		registerShell(this.layout.shell());
	}

	/**
	 * Get the main application window shell.
	 *
	 * @return The application window shell.
	 */
	public Shell shell() {
		return this.layout.shell();
	}

	/**
	 * Opens the application window.
	 */
	public void open() {
		Shell shell = this.layout.shell();

		shell.open();
		LOG.info("opened ''{0}''", shell.getText());
		Debug.heapStatus();
	}

	private void setupShell(Display display) throws ResourceUnavailableException {
		Shell shell = new Shell(display);

		this.layout.setupShell(shell);
		// Routes disposal from any source (cmdExit, window close, display shutdown) through the
		// same cleanup.
		shell.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				handleShellDisposed();
			}

		});

		this.layout.cmdNewWindow().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				cmdNewWindow();
			}

		});
		// The drop target is created only together with the open-file command, so fileDropTarget
		// can stay null and handleShellDisposed checks for that.
		if (this.layout.cmdOpenFile().available()) {
			this.layout.cmdOpenFile().addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					cmdOpenFile();
				}

			});

			this.fileDropTarget = new DropTarget(shell, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
			this.fileDropTarget.setTransfer(FileDropTargetAdapter.TRANSFER_AGENTS);
			this.fileDropTarget.addDropListener(new FileDropTargetAdapter() {

				@Override
				public void drop(String[] files) {
					cmdOpenFile(files);
				}
			});
		}
		this.layout.cmdExit().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				cmdExit();
			}

		});
		if (this.layout.cmdToggleLog().available()) {
			this.layout.cmdToggleLog().addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					cmdToggleLog();
				}

			});
			// Listener built with the display, this class's logger and Level.SEVERE; its fireUI
			// opens the log dialog for any record whose level is below OFF.
			shell.addDisposeListener(new FileScannerUIMarshaler(display, LOG.logger(), Level.SEVERE) {

				@Override
				public void fireUI(LogRecord loggedRecord) {
					if (loggedRecord.getLevel().intValue() < Level.OFF.intValue()) {
						cmdShowLog();
					}
				}

			});
		}
		this.layout.cmdVMInfo().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				cmdVMInfo();
			}

		});
		this.layout.cmdCheckForUpdate().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				cmdCheckForUpdate();
			}

		});
		this.layout.cmdAbout().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				cmdAbout();
			}

		});
		this.layout.cmdSearchHelp().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				cmdSearchHelp();
			}
		});

		this.layout.cmdStopScan().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				stopCurrentScan();
			}
		});

		// Commands that act on scan results start disabled because a new window has no session.
		this.layout.cmdEditCopy().setEnabled(false);
		this.layout.cmdEditExport().setEnabled(false);
		this.layout.searchText().setEnabled(false);
		this.layout.cmdSearchNext().setEnabled(false);
		this.layout.cmdSearchPrevious().setEnabled(false);
		this.layout.cmdGotoFormatStart().setEnabled(false);
		this.layout.cmdGotoFormatEnd().setEnabled(false);
		this.layout.cmdStopScan().setEnabled(false);
	}

	/**
	 * Child dialogs and the drop target are released before the session is closed, and the exit
	 * status is recorded last.
	 */
	void handleShellDisposed() {
		ModelessDialog.disposeAll(this.layout.shell());

		if (this.fileDropTarget != null) {
			this.fileDropTarget.dispose();
			this.fileDropTarget = null;
		}
		if (this.session != null) {
			this.session.close();
			this.session = null;
		}
		exitShell(this.shellExitStatus);

		Debug.heapStatus();
		LOG.info("disposed (status = {0})", this.shellExitStatus);
	}

	void cmdNewWindow() {
		try {
			// The new window shares this display and registers its own shell, so running() counts
			// it too.
			new FileScannerUI(this.layout.shell().getDisplay()).open();
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(this.layout.shell(), e);
		}
	}

	void cmdOpenFile() {
		Shell shell = this.layout.shell();

		try {
			String file = Dialogs.fileDialog(shell, SWT.OPEN, RB.FILE_SCANNER_UI_OPEN_FILE);

			// A null result skips the scan, so cancelling the dialog changes nothing.
			if (file != null) {
				cmdOpenFile(file);
			}
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(shell, e);
		}
	}

	void cmdOpenFile(String file) {
		// Only directories are refused here; a path that does not exist passes this check and is
		// reported through the FileNotFoundException handler in startNewScan.
		if (!(new File(file).isDirectory())) {
			startNewScan(file);
		} else {
			Dialogs.safeMessageBox(this.layout.shell(), SWT.ICON_ERROR | SWT.OK, RB.MESSAGES,
					RB.MESSAGE_FILE_IS_DIRECTORY, file);
		}
	}

	/**
	 * An empty array is ignored. With several files only the first is scanned, then a warning says
	 * the others were skipped.
	 */
	void cmdOpenFile(String[] files) {
		if (files.length > 0) {
			cmdOpenFile(files[0]);
			if (files.length > 1) {
				Dialogs.safeMessageBox(this.layout.shell(), SWT.ICON_WARNING | SWT.OK, RB.MESSAGES,
						RB.MESSAGE_MULTIPLE_FILES_DROPPED);
			}
		}
	}

	void cmdExit() {
		this.layout.shell().close();
	}

	/**
	 * Does nothing while a dialog is open. The dispose listener clears the field, so closing the
	 * dialog by any means lets the next call create a fresh one.
	 */
	void cmdShowLog() {
		if (this.logViewDialog == null) {
			try {
				this.logViewDialog = new LogViewDialog(this.layout.shell());
				this.logViewDialog.dialog().addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent e) {
						cmdHideLog(true);
					}

				});
				this.logViewDialog.subscribeTo(LOG.logger());
				Dialogs.alignDialog(this.logViewDialog.dialog(), SWT.RIGHT, SWT.BOTTOM, 80, 40);
				this.logViewDialog.dialog().open();
				this.layout.cmdToggleLog().setSelection(true);
			} catch (ResourceUnavailableException e) {
				ApplicationError.open(this.layout.shell(), e);
			}
		}
	}

	/**
	 * With closed set to false the dialog is disposed, which fires its dispose listener and calls
	 * back here with true; only that call clears the field and unchecks the toggle.
	 */
	void cmdHideLog(boolean closed) {
		if (this.logViewDialog != null) {
			if (closed) {
				this.logViewDialog = null;
				this.layout.cmdToggleLog().setSelection(false);
			} else {
				this.logViewDialog.dialog().dispose();
			}
		}
	}

	/**
	 * The field alone decides the direction, so the toggle's checked state follows the dialog and
	 * not the other way round.
	 */
	void cmdToggleLog() {
		if (this.logViewDialog == null) {
			cmdShowLog();
		} else {
			cmdHideLog(false);
		}
	}

	void cmdVMInfo() {
		showVMInfo();
	}

	void cmdCheckForUpdate() {
		checkForUpdate();
	}

	void cmdAbout() {
		showVersion();
	}

	void cmdSearchHelp() {
		// Only a balloon is shown at the given location; on GTK a plain tip shows at the mouse, on hover.
		ToolTips.safeDisplay(this.layout.shell(), SWT.BALLOON | SWT.ICON_INFORMATION,
				RB.FILE_SCANNER_UI_TOOLTIP_SEARCH_HELP,
				ToolTips.location(this.layout.searchText(), SWT.LEFT, SWT.BOTTOM));
	}

	public void showVMInfo() {
		VMInfoDialog dialog = new VMInfoDialog(this.layout.shell());

		try {
			dialog.open();
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(this.layout.shell(), e);
		}
	}

	/**
	 * A null version means no update; answering YES launches the version's update URL.
	 * UnknownHostException is caught before IOException because it is a subclass and gets its own
	 * message.
	 */
	public void checkForUpdate() {
		try {
			Version newVersion = Version.checkForUpdate();

			if (newVersion != null) {
				if (Dialogs.safeMessageBox(this.layout.shell(), SWT.ICON_INFORMATION | SWT.YES | SWT.NO, RB.MESSAGES,
						RB.MESSAGE_UPDATE_AVAILABLE, newVersion.version(), newVersion.extra(), newVersion.build(),
						newVersion.date()) == SWT.YES) {
					Program.launch(newVersion.updateURL().toString());
				}
			} else {
				Dialogs.safeMessageBox(this.layout.shell(), SWT.ICON_INFORMATION | SWT.OK, RB.MESSAGES,
						RB.MESSAGE_NO_UPDATE_AVAILABLE);
			}
		} catch (UnknownHostException ehost) {
			Debug.exception(ehost);
			Dialogs.safeMessageBox(this.layout.shell(), SWT.ICON_ERROR | SWT.OK, RB.MESSAGES,
					RB.MESSAGE_CHECK_FOR_UPDATE_HOST_UNKNOWN);
		} catch (IOException efailed) {
			Debug.exception(efailed);
			Dialogs.safeMessageBox(this.layout.shell(), SWT.ICON_ERROR | SWT.OK, RB.MESSAGES,
					RB.MESSAGE_CHECK_FOR_UPDATE_FAILED, Exceptions.getLocalizedMessage(efailed));
		}
	}

	public void showVersion() {
		AboutDialog dialog = new AboutDialog(this.layout.shell(), RB.FILE_SCANNER_ABOUT, RB.FILE_SCANNER_ABOUT_VERSION,
				RB.FILE_SCANNER_ABOUT_LOGO);

		try {
			dialog.setTune(RB.FILE_SCANNER_ABOUT_TUNE);
			dialog.open();
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(this.layout.shell(), e);
		}
	}

	/**
	 * The old session is closed before the new one is built, so if construction fails the window
	 * is left with no session and only shows an error box.
	 */
	public void startNewScan(String inputFile) {
		if (this.session != null) {
			this.session.close();
			this.session = null;
		}
		try {
			this.session = new FileScannerUISession(this.layout, inputFile);
		} catch (FileNotFoundException e) {
			Dialogs.safeMessageBox(this.layout.shell(), SWT.ICON_ERROR | SWT.OK, RB.MESSAGES,
					RB.MESSAGE_FILE_NOT_FOUND, inputFile, Exceptions.getLocalizedMessage(e));
		} catch (IOException e) {
			Dialogs.safeMessageBox(this.layout.shell(), SWT.ICON_ERROR | SWT.OK, RB.MESSAGES,
					RB.MESSAGE_SCAN_EXCEPTION, inputFile, Exceptions.getLocalizedMessage(e));
		}
	}

	/**
	 * Only stops the running scan; the session object stays in place until a new scan or disposal
	 * closes it.
	 */
	public void stopCurrentScan() {
		if (this.session != null) {
			this.session.stop();
		}
	}
}
