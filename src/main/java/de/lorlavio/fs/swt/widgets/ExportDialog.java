/*
 * Modeless dialog that runs an export through one of a given set of ExportHandlers. The user picks
 * a handler in the combo, whose index maps directly onto the types array, edits or browses a
 * destination, and presses Start, which submits an ExportHandlerSession to the supplied
 * ExecutorService. Progress and completion return through an ExportDialogMarshaler, which calls
 * this dialog's ExportListener methods on the UI thread. runningHandler is non-null while an
 * export is in flight: it blocks closing the window and makes Cancel cancel instead of close.
 * After a successful export, the destination's parent directory is stored in user preferences and
 * used to prefill later destinations.
 */
package de.lorlavio.fs.swt.widgets;

import de.lorlavio.fs.core.FileScannerResult;
import de.lorlavio.fs.core.transfer.ExportHandler;
import de.lorlavio.fs.core.transfer.ExportHandlerSession;
import de.lorlavio.fs.core.transfer.ExportListener;
import de.lorlavio.fs.resource.RB;
import de.lorlavio.io.Files;
import de.lorlavio.swt.UIBuilderContext;
import de.lorlavio.swt.widgets.ApplicationError;
import de.lorlavio.swt.widgets.Dialogs;
import de.lorlavio.swt.widgets.ModelessDialog;
import de.lorlavio.util.Exceptions;
import de.lorlavio.util.prefs.Prefs;
import de.lorlavio.util.prefs.UserPrefs;
import de.lorlavio.util.resource.ResourceUnavailableException;

import java.io.File;
import java.util.concurrent.ExecutorService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Export dialog.
 */
public class ExportDialog extends ModelessDialog implements ExportListener {

	/**
	 * Shared by all instances, so the remembered export directory carries over between dialogs and
	 * sessions.
	 */
	private static final Prefs PREFS = new UserPrefs(ExportDialog.class);

	private static final String PREF_LAST_EXPORT_DIR = "lastExportDir";

	private final ExecutorService threads;
	/**
	 * Combo items are added in this array's order, so combo index i always selects types[i].
	 */
	private final ExportHandler[] types;
	private Combo type;
	private Text destination;
	private Button browse;
	private ProgressBar progress;
	private Button start;
	private Button cancel;
	/**
	 * Non-null from Start until the export finishes or Cancel is pressed; handleDialogClosed and
	 * cmdCancel decide from it.
	 */
	private ExportHandlerSession runningHandler = null;

	/**
	 * Construct the {@linkplain ExportDialog}.
	 *
	 * @param parent the parent shell.
	 * @param threads the thread service to perform the export.
	 * @param result the {@linkplain FileScannerResult} for which to show the export dialog.
	 * @throws ResourceUnavailableException if the export dialog construction failed.
	 */
	public ExportDialog(Shell parent, ExecutorService threads, FileScannerResult result)
			throws ResourceUnavailableException {
		this(parent, threads, result.queryExportHandlers());
	}

	/**
	 * Construct the {@linkplain ExportDialog}.
	 *
	 * @param parent the parent shell.
	 * @param threads the thread service to perform the export.
	 * @param view the {@linkplain NativeView} for which to show the export dialog.
	 * @throws ResourceUnavailableException if the export dialog construction failed.
	 */
	public ExportDialog(Shell parent, ExecutorService threads, NativeView view)
			throws ResourceUnavailableException {
		this(parent, threads, view.queryExportHandlers());
	}

	private ExportDialog(Shell parent, ExecutorService threads, ExportHandler[] types)
			throws ResourceUnavailableException {
		// The dialog gets its own shell with title, close and resize decorations.
		super(new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.RESIZE));
		assert threads != null;
		assert types != null;

		this.threads = threads;
		this.types = types;

		setupDialog();
	}

	/**
	 * Builds a three-column grid with these rows: a banner spanning all columns, the type label
	 * and combo, the destination label, text and Browse button, the progress label and bar, and
	 * the Start/Cancel row. If any step throws, the finally block disposes the half-built shell,
	 * because disposeShell is cleared only after the last step.
	 */
	private void setupDialog() throws ResourceUnavailableException {
		boolean disposeShell = true;
		Shell shell = dialog();

		try {
			shell.setLayout(new GridLayout(3, false));

			UIBuilderContext context = new UIBuilderContext(shell);

			shell.setText(context.loadWidgetText(RB.EXPORT_DIALOG));
			shell.setImages(context.loadWidgetImages(RB.EXPORT_DIALOG));

			Composite bannerComposite = new Composite(shell, SWT.NONE);
			GridLayout bannerLayout = new GridLayout(2, false);

			bannerLayout.marginHeight = 0;
			bannerLayout.marginWidth = 0;
			bannerLayout.verticalSpacing = 0;
			bannerLayout.horizontalSpacing = 0;
			bannerComposite.setLayout(bannerLayout);

			// A system colour from the display, so it is not allocated here and must not be
			// disposed.
			Color white = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);

			bannerComposite.setBackground(white);

			Label bannerText = new Label(bannerComposite, SWT.NONE);

			bannerText.setText(context.loadWidgetText(RB.EXPORT_DIALOG_BANNER));
			bannerText.setBackground(white);
			bannerText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

			Label bannerImage = new Label(bannerComposite, SWT.NONE);

			bannerImage.setImage(context.loadWidgetImage(RB.EXPORT_DIALOG_BANNER));
			bannerImage.setBackground(white);
			bannerImage.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));

			Label bannerSeparator = new Label(bannerComposite, SWT.SEPARATOR | SWT.HORIZONTAL);

			bannerSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
			bannerComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

			Label typeLabel = new Label(shell, SWT.NONE);

			typeLabel.setText(context.loadWidgetText(RB.EXPORT_DIALOG_TYPE));
			typeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			this.type = new Combo(shell, SWT.READ_ONLY);
			this.type.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false, 2, 1));
			this.type.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					handleTypeSelection();
				}
			});

			Label destinationLabel = new Label(shell, SWT.NONE);

			destinationLabel.setText(context.loadWidgetText(RB.EXPORT_DIALOG_DESTINATION));
			destinationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			this.destination = new Text(shell, SWT.BORDER);
			this.destination.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			this.browse = new Button(shell, SWT.PUSH);
			this.browse.setText(context.loadWidgetText(RB.EXPORT_DIALOG_BROWSE));
			this.browse.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			this.browse.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					cmdBrowse();
				}
			});

			Label progressLabel = new Label(shell, SWT.NONE);

			progressLabel.setText(context.loadWidgetText(RB.EXPORT_DIALOG_PROGRESS));
			progressLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			this.progress = new ProgressBar(shell, SWT.SMOOTH);
			this.progress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

			Composite buttonComposite = new Composite(shell, SWT.NONE);
			RowLayout buttonLayout = new RowLayout();

			buttonLayout.marginBottom = 0;
			buttonLayout.marginRight = 0;
			buttonLayout.marginTop = 0;
			buttonLayout.marginLeft = 0;
			buttonLayout.pack = false;
			buttonComposite.setLayout(buttonLayout);
			this.start = new Button(buttonComposite, SWT.PUSH);
			this.start.setText(context.loadWidgetText(RB.EXPORT_DIALOG_START));
			this.start.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
			this.start.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					cmdStart();
				}
			});
			this.cancel = new Button(buttonComposite, SWT.PUSH);
			this.cancel.setText(context.loadWidgetText(RB.EXPORT_DIALOG_CANCEL));
			this.cancel.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
			buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 3, 1));
			this.cancel.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					cmdCancel();
				}
			});
			shell.addShellListener(new ShellAdapter() {

				@Override
				public void shellClosed(ShellEvent event) {
					handleDialogClosed(event);
				}
			});

			// Each handler's resource key supplies the visible combo text.
			for (ExportHandler handler : this.types) {
				this.type.add(context.loadWidgetText(handler.resourceKey()));
			}

			// With no handlers, the combo stays empty and the destination blank, so cmdStart finds
			// empty text and does nothing.
			if (this.types.length > 0) {
				this.type.select(0);
				handleTypeSelection();
			}
			shell.setDefaultButton(this.start);
			shell.pack();
			// Using the packed size as the minimum keeps resizing from shrinking the dialog below
			// its natural layout.
			shell.setMinimumSize(shell.getSize());
			disposeShell = false;
		} finally {
			if (disposeShell) {
				shell.dispose();
			}
		}
	}

	/**
	 * Vetoes the window close while an export runs; cmdCancel and exportFinished clear
	 * runningHandler, which makes closing possible again.
	 */
	void handleDialogClosed(ShellEvent event) {
		event.doit = (this.runningHandler == null);
	}

	/**
	 * Replaces the destination with the handler's default name combined with the remembered
	 * directory (or user.home) by Files.joinFileName, made absolute; switching types therefore
	 * discards any destination the user typed.
	 */
	void handleTypeSelection() {
		int selectionIndex = this.type.getSelectionIndex();

		if (selectionIndex >= 0) {
			ExportHandler selectedHandler = this.types[selectionIndex];
			String lastExportDir = getLastExportDir();

			this.destination.setText(Files.joinFileName(lastExportDir, selectedHandler.defaultDestination())
					.getAbsolutePath());
		}
	}

	/**
	 * Opens a directory chooser or a save-file chooser depending on the selected handler's type.
	 */
	void cmdBrowse() {
		int selectionIndex = this.type.getSelectionIndex();

		if (selectionIndex >= 0) {
			ExportHandler selectedHandler = this.types[selectionIndex];

			switch (selectedHandler.type()) {
			case DIRECTORY:
				cmdBrowseDirectory();
				break;
			case FILE:
				cmdBrowseFile(selectedHandler);
				break;
			}
		}
	}

	/**
	 * A cancelled chooser returns null and leaves the destination unchanged; a resource failure
	 * opens an error dialog instead.
	 */
	private void cmdBrowseDirectory() {
		try {
			String currentDir = this.destination.getText();
			String browseDir = Dialogs.directoryDialog(dialog(), RB.EXPORT_DIALOG_BROWSE_DIRECTORY, currentDir);

			if (browseDir != null) {
				this.destination.setText(browseDir);
			}
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(dialog(), e);
		}
	}

	private void cmdBrowseFile(ExportHandler selectedHandler) {
		try {
			String browsedFile = Dialogs.fileDialog(dialog(), SWT.SAVE, selectedHandler.resourceKey(),
					this.destination.getText());

			if (browsedFile != null) {
				this.destination.setText(browsedFile);
			}
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(dialog(), e);
		}
	}

	/**
	 * An empty destination is ignored, and an existing file needs confirmation. The input controls
	 * and Start are disabled but Cancel stays enabled, and the session then runs on the thread
	 * service while callbacks arrive through the marshaler.
	 */
	void cmdStart() {
		String destinationText = this.destination.getText();

		if (destinationText.length() > 0) {
			File destinationFile = new File(destinationText);

			if (!destinationFile.exists() || confirmOverwrite(destinationFile)) {
				int selectionIndex = this.type.getSelectionIndex();

				if (selectionIndex >= 0) {
					ExportHandler selectedHandler = this.types[selectionIndex];
					ExportDialogMarshaler marshaler = new ExportDialogMarshaler(dialog().getDisplay(), this);

					this.type.setEnabled(false);
					this.destination.setEnabled(false);
					this.browse.setEnabled(false);
					this.start.setEnabled(false);

					this.runningHandler = new ExportHandlerSession(selectedHandler, marshaler, destinationFile);

					this.threads.execute(this.runningHandler);
				}
			}
		}
	}

	/**
	 * When nothing is running, or the session is already done or cancelled, Cancel closes the
	 * dialog. Otherwise it requests cancellation without interrupting (cancel(false)), disables
	 * itself and clears runningHandler so the window may close; exportFinished re-enables Cancel
	 * if the export reports an abort.
	 */
	void cmdCancel() {
		if (this.runningHandler == null || this.runningHandler.isDone() || this.runningHandler.isCancelled()) {
			dialog().close();
		} else {
			this.cancel.setEnabled(false);
			this.runningHandler.cancel(false);
			this.runningHandler = null;
		}
	}

	/**
	 * Only an explicit Yes confirms; if the message box resources are unavailable, an error is
	 * shown and the overwrite is treated as refused.
	 */
	private boolean confirmOverwrite(File destinationFile) {
		boolean confirm = false;

		try {
			confirm = Dialogs.messageBox(dialog(), SWT.ICON_QUESTION | SWT.YES | SWT.NO, RB.MESSAGES,
					RB.MESSAGE_CONFIRM_EXPORT_OVERWRITE, destinationFile) == SWT.YES;
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(dialog(), e);
		}
		return confirm;
	}

	/**
	 * Falls back to the user.home system property when no directory has been stored yet.
	 */
	private static String getLastExportDir() {
		String lastExportDir = PREFS.node().get(PREF_LAST_EXPORT_DIR, null);

		return (lastExportDir != null ? lastExportDir : System.getProperty("user.home"));
	}

	/**
	 * Called only after a successful export, so a failed or cancelled export never changes the
	 * remembered directory.
	 */
	private void updateAndFlushPrefs() {
		String lastExportDir = new File(this.destination.getText()).getParent();

		// A destination without a parent directory leaves the remembered directory as is
		if (lastExportDir != null) {
			PREFS.node().put(PREF_LAST_EXPORT_DIR, lastExportDir);
		}
		PREFS.flush();
	}

	@Override
	public void exportStarted() {
		// The dialog is disposed when its window closes or a new file is opened while the export runs.
		if (!dialog().isDisposed()) {
			this.progress.setSelection(0);
		}
	}

	@Override
	public void exportProgress(int percent) {
		// Percent values go straight to the bar, whose default SWT range is 0 to 100; the image
		// export reports 0 and 100.
		if (!dialog().isDisposed()) {
			this.progress.setSelection(percent);
		}
	}

	/**
	 * runningHandler is cleared before anything else so that closing is allowed again. On an
	 * abort, any exception is reported, and every control is re-enabled, including Cancel if
	 * cmdCancel disabled it. On success, the directory is remembered and the dialog closes.
	 */
	@Override
	public void exportFinished(boolean aborted, Throwable thrown) {
		this.runningHandler = null;
		if (dialog().isDisposed()) {
			// Nothing left to show, see exportStarted.
		} else if (aborted) {
			if (thrown != null) {
				Dialogs.safeMessageBox(dialog(), SWT.ICON_ERROR | SWT.OK, RB.MESSAGES, RB.MESSAGE_EXPORT_EXCEPTION,
						Exceptions.getLocalizedMessage(thrown));
			}
			this.type.setEnabled(true);
			this.destination.setEnabled(true);
			this.browse.setEnabled(true);
			this.start.setEnabled(true);
			this.cancel.setEnabled(true);
		} else {
			updateAndFlushPrefs();
			dialog().close();
		}
	}

}
