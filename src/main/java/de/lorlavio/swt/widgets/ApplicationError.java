package de.lorlavio.swt.widgets;

import de.lorlavio.swt.resource.RB;
import de.lorlavio.util.logging.Fatal;
import de.lorlavio.util.resource.ResourceUnavailableException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * This final class is used to display fatal applications errors using a standard error dialog.
 */
public final class ApplicationError {

	/**
	 * Open application error dialog.
	 * 
	 * @param shell The parent shell.
	 */
	public static void open(Shell shell) {
		open(shell, null);
	}

	/**
	 * Open application error dialog.
	 * 
	 * @param shell The parent shell.
	 * @param e A throwable indicating the error cause.
	 */
	public static void open(Shell shell, Throwable e) {
		assert shell != null;

		boolean quit = false;

		try {
			int messageBoxResult = Dialogs.messageBox(shell,
					SWT.ICON_ERROR | SWT.APPLICATION_MODAL | SWT.YES | SWT.NO, e, RB.APPLICATION_ERROR, ".1");

			// Any answer other than NO ends the process with exit status -1.
			quit = messageBoxResult != SWT.NO;
		} catch (ResourceUnavailableException ex) {
			// If the error dialog itself cannot be built, quit stays false and the process keeps
			// running; both the error and the dialog's failure are logged.
			Fatal.log(e);
			Fatal.log(ex);
		}
		if (quit) {
			System.exit(-1);
		}
	}

}
