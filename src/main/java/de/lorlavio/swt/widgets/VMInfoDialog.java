/*
 * Shows an application-modal dialog with heap usage, processor count and the sorted system
 * properties. open builds the shell through setupDialog, then runs its own event loop until the
 * shell is disposed. setupDialog fills the two fields, then registers this object with the display
 * timer, so run updates the heap line once, half a second later. A dispose listener cancels that
 * pending timer.
 */
package de.lorlavio.swt.widgets;

import de.lorlavio.swt.UIBuilderContext;
import de.lorlavio.swt.resource.RB;
import de.lorlavio.util.Strings;
import de.lorlavio.util.resource.ResourceUnavailableException;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog class for displaying the current JVM information.
 */
public class VMInfoDialog extends Dialog implements Runnable {

	/**
	 * Both stay null until setupDialog sets them, so calling updateMemoryInfo or run before setup
	 * throws a NullPointerException.
	 */
	private Label memoryLabel = null;
	private String memoryLabelPattern = null;

	/**
	 * Constructs {@code VMInfoDialog}.
	 *
	 * @param parent the dialog parent shell.
	 */
	public VMInfoDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
	}

	/**
	 * Opens the dialog.
	 *
	 * @throws ResourceUnavailableException if a resource failure occurs.
	 */
	public void open() throws ResourceUnavailableException {
		Shell dialog = new Shell(getParent(), getStyle());

		try {
			setupDialog(dialog);
			dialog.open();

			Display dialogDisplay = getParent().getDisplay();

			while (!dialog.isDisposed()) {
				if (!dialogDisplay.readAndDispatch()) {
					dialogDisplay.sleep();
				}
			}
			// Clearing the reference tells the finally block that the shell is already disposed;
			// it stays non-null only if setupDialog or the loop throws, and then the half-built
			// shell is disposed.
			dialog = null;
		}
		finally {
			if (dialog != null) {
				dialog.dispose();
			}
		}
	}

	private void setupDialog(Shell dialog) throws ResourceUnavailableException {
		dialog.setLayout(new GridLayout(2, false));

		UIBuilderContext context = new UIBuilderContext(dialog);

		dialog.setText(context.loadWidgetText(RB.VMINFO_DIALOG));
		dialog.setImage(getParent().getImage());
		dialog.setImages(getParent().getImages());

		Label logo = new Label(dialog, SWT.NONE);

		logo.setImage(context.loadWidgetImage(RB.VMINFO_DIALOG_LOGO));
		// The logo spans one column and four rows, so the memory, processor and property labels
		// and the list stack beside it in the second column.
		logo.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 4));

		this.memoryLabel = new Label(dialog, SWT.NONE);
		this.memoryLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		// The pattern must be loaded before updateMemoryInfo, which formats it with used, total
		// and max heap sizes.
		this.memoryLabelPattern = context.loadWidgetText(RB.VMINFO_DIALOG_MEMORY);
		updateMemoryInfo();

		Runtime runtime = Runtime.getRuntime();
		Label processors = new Label(dialog, SWT.NONE);

		processors.setText(context.loadWidgetText(RB.VMINFO_DIALOG_PROCESSORS, runtime.availableProcessors()));
		processors.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		Label propLabel = new Label(dialog, SWT.NONE);

		propLabel.setText(context.loadWidgetText(RB.VMINFO_DIALOG_SYSTEMPROPERTIES));
		propLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		List properties = new List(dialog, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

		properties.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label separator = new Label(dialog, SWT.SEPARATOR | SWT.HORIZONTAL);

		separator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		Button ok = new Button(dialog, SWT.PUSH);

		ok.setText(context.loadWidgetText(RB.CONTROL_OK));
		{
			GridData okLData = new GridData(SWT.CENTER, SWT.TOP, true, false, 2, 1);

			okLData.minimumWidth = 80;
			ok.setLayoutData(okLData);
		}
		ok.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				((Button) e.widget).getParent().dispose();
			}

		});

		dialog.setDefaultButton(ok);
		ok.setFocus();
		dialog.pack();
		dialog.layout();
		// Packing first gives the natural size, which becomes the minimum so a resize can't shrink
		// the dialog below its content.
		dialog.setMinimumSize(dialog.getSize());

		Dialogs.alignDialog(dialog, SWT.CENTER, SWT.CENTER);
		readSystemProperties(properties);

		// Runs run once on the UI thread after 500 ms; the dispose listener passes -1 to cancel it
		// if the dialog closes first, so run can't reach a disposed label.
		dialog.getDisplay().timerExec(500, this);
		dialog.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				e.display.timerExec(-1, VMInfoDialog.this);
			}

		});
	}

	private static void readSystemProperties(List properties) {
		Properties systemProperties = System.getProperties();

		// The TreeSet sorts keys alphabetically; values go through Strings.encode, so a newline
		// inside a value shows as a backslash followed by n rather than breaking the list line.
		for (String key : new TreeSet<String>(systemProperties.stringPropertyNames())) {
			StringBuilder property = new StringBuilder();

			property.append(key).append(" = ");

			String value = systemProperties.getProperty(key);

			if (value != null) {
				property.append(Strings.encode(value));
			}
			properties.add(property.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		updateMemoryInfo();
	}

	private void updateMemoryInfo() {
		Runtime runtime = Runtime.getRuntime();
		long freeMemory = runtime.freeMemory();
		long totalMemory = runtime.totalMemory();
		long maxMemory = runtime.maxMemory();

		// Shifting right by 20 divides by 1,048,576, giving whole mebibytes; for example,
		// 300,000,000 used bytes shows as 286.
		this.memoryLabel.setText(MessageFormat.format(this.memoryLabelPattern, (totalMemory - freeMemory) >> 20,
				totalMemory >> 20, maxMemory >> 20));
	}

}
