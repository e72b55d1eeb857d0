/*
 * Shows log records in a modeless, resizable tool window whose table has five columns: time with a
 * level icon, thread, logger, message and exception. The constructor builds its own shell and
 * disposes it again if any resource fails to load. subscribeTo attaches a LogViewDialogMarshaler
 * that passes records to publishRecord on the UI thread and unsubscribes when the shell is
 * disposed. The table keeps at most MAX_RECORDS rows by dropping the oldest, and it follows new
 * rows only while the last row is selected or the table is empty.
 */
package de.lorlavio.swt.widgets;

import de.lorlavio.swt.UIBuilderContext;
import de.lorlavio.swt.events.ShellAlphaAdapter;
import de.lorlavio.swt.resource.RB;
import de.lorlavio.util.Exceptions;
import de.lorlavio.util.Strings;
import de.lorlavio.util.resource.ResourceUnavailableException;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Dialog to display Logger.
 */
public class LogViewDialog extends ModelessDialog {

	private Table recordsTable;
	/**
	 * Upper bound on the table's row count, enforced each time a row is added.
	 */
	private static final int MAX_RECORDS = 1000;
	private Image imageDebug;
	private Image imageInfo;
	private Image imageWarning;
	private Image imageError;
	private Image imageAudit;

	/**
	 * Construct LogViewDialog.
	 * 
	 * @param parent The parent shell.
	 * @throws ResourceUnavailableException if any required resource is not available or cannot be
	 *         loaded.
	 */
	public LogViewDialog(Shell parent) throws ResourceUnavailableException {
		super(new Shell(parent, SWT.TOOL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE));
		setupDialog();
	}

	private void setupDialog() throws ResourceUnavailableException {
		Shell shell = dialog();
		// Set only after the last step succeeds, so any exception on the way leaves the shell
		// disposed and is passed on to the constructor's caller.
		boolean complete = false;

		try {
			UIBuilderContext context = new UIBuilderContext(shell);

			shell.setText(context.loadWidgetText(RB.LOG_VIEW_DIALOG));
			shell.setLayout(new FillLayout());
			this.recordsTable = new Table(shell,
					SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

			TableColumn[] columns = new TableColumn[] { new TableColumn(this.recordsTable, SWT.NONE),
					new TableColumn(this.recordsTable, SWT.NONE), new TableColumn(this.recordsTable, SWT.NONE),
					new TableColumn(this.recordsTable, SWT.NONE), new TableColumn(this.recordsTable, SWT.NONE) };

			columns[0].setText(context.loadWidgetText(RB.LOG_VIEW_DIALOG_TIME));
			columns[1].setText(context.loadWidgetText(RB.LOG_VIEW_DIALOG_THREAD));
			columns[2].setText(context.loadWidgetText(RB.LOG_VIEW_DIALOG_SOURCE));
			columns[3].setText(context.loadWidgetText(RB.LOG_VIEW_DIALOG_MESSAGE));
			columns[4].setText(context.loadWidgetText(RB.LOG_VIEW_DIALOG_EXCEPTION));
			this.recordsTable.setSortColumn(columns[0]);
			this.recordsTable.setHeaderVisible(true);
			// At this point the columns are sized to their header texts alone.
			Tables.packColumns(this.recordsTable);
			this.imageDebug = context.loadWidgetImage(RB.ICON_DEBUG_16);
			this.imageInfo = context.loadWidgetImage(RB.ICON_INFO_16);
			this.imageWarning = context.loadWidgetImage(RB.ICON_WARNING_16);
			this.imageError = context.loadWidgetImage(RB.ICON_ERROR_16);
			this.imageAudit = context.loadWidgetImage(RB.ICON_AUDIT_16);
			shell.layout();
			shell.addShellListener(new ShellAlphaAdapter(255, 192));
			complete = true;
		} finally {
			if (!complete) {
				shell.dispose();
			}
		}
	}

	/**
	 * Subscribe this dialog to a given Logger.
	 * 
	 * @param logger The logger to subscribe to.
	 */
	public void subscribeTo(Logger logger) {
		assert logger != null;

		// The marshaler subscribes to the logger's buffer in its constructor and, as a dispose
		// listener on this shell, unsubscribes when the dialog closes.
		dialog().addDisposeListener(new LogViewDialogMarshaler(dialog().getDisplay(), logger) {

			@Override
			public void publishUI(LogRecord record) {
				LogViewDialog.this.publishRecord(record);
			}
		});
		// Packed again so column widths match whatever rows the table holds after subscribing.
		Tables.packColumns(this.recordsTable);
	}

	void publishRecord(LogRecord record) {
		// Records queued with asyncExec can arrive after the dialog was closed; they are dropped
		// here.
		if (!dialog().isDisposed()) {
			int recordsCount = this.recordsTable.getItemCount();
			boolean scrollToMostRecent = false;

			// With 5 rows and row 4 selected the view follows the new row; with row 2 selected, or
			// no selection (index -1), it stays put.
			if (recordsCount == 0 || this.recordsTable.getSelectionIndex() == recordsCount - 1) {
				scrollToMostRecent = true;
			}
			// Drop the oldest records to stay within the limit
			for (; recordsCount >= MAX_RECORDS; --recordsCount) {
				this.recordsTable.remove(0);
			}
			{
				TableItem item = new TableItem(this.recordsTable, SWT.NONE, recordsCount);

				item.setImage(0, getLevelImage(record.getLevel().intValue()));
				item.setText(0, formatDate(record.getMillis()));
				item.setText(1, formatThreadID(record.getThreadID()));
				item.setText(2, formatLoggerName(record.getLoggerName()));
				item.setText(3, formatMessage(record.getMessage(), record.getParameters()));
				item.setText(4, formatThrown(record.getThrown()));

				if (scrollToMostRecent) {
					// Selecting the new row also scrolls it into view.
					this.recordsTable.setSelection(recordsCount);
				}
			}
		}
	}

	/**
	 * Thresholds are checked from high to low: OFF (Integer.MAX_VALUE) gives the audit icon, at
	 * least SEVERE (1000) error, at least WARNING (900) warning, at least INFO (800) info. For
	 * example 950 maps to warning, and CONFIG (700) or FINE (500) maps to debug.
	 */
	private Image getLevelImage(int levelValue) {
		Image levelImage = null;

		if (Level.OFF.intValue() <= levelValue) {
			levelImage = this.imageAudit;
		} else if (Level.SEVERE.intValue() <= levelValue) {
			levelImage = this.imageError;
		} else if (Level.WARNING.intValue() <= levelValue) {
			levelImage = this.imageWarning;
		} else if (Level.INFO.intValue() <= levelValue) {
			levelImage = this.imageInfo;
		} else {
			levelImage = this.imageDebug;
		}
		return levelImage;
	}

	private static String formatDate(long millis) {
		// A new formatter per call, using the default locale's medium date and time styles.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(millis));
	}

	private static String formatThreadID(int threadId) {
		return Integer.toString(threadId);
	}

	private static String formatLoggerName(String loggerName) {
		return Strings.safe(loggerName);
	}

	private static String formatMessage(String message, Object... params) {
		String result;

		// An empty or null message gives "" even when parameters exist; otherwise "Loaded {0}"
		// with the parameter "a.txt" becomes "Loaded a.txt".
		if (message == null || message.length() == 0) {
			result = "";
		} else if (params != null && params.length > 0) {
			result = MessageFormat.format(message, params);
		} else {
			result = message;
		}
		return result;
	}

	private static String formatThrown(Throwable thrown) {
		StringBuilder thrownString = new StringBuilder();

		// No throwable yields an empty cell.
		if (thrown != null) {
			Strings.encode(thrownString, Exceptions.getLocalizedMessage(thrown));
		}
		return thrownString.toString();
	}
}
