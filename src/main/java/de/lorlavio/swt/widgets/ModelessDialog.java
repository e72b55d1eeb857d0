package de.lorlavio.swt.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Class for managing modeless dialogs.
 */
public abstract class ModelessDialog {

	/**
	 * Key under which the per-parent dialog list is stored in the parent's widget data.
	 */
	private static final String DIALOGS_DATA_KEY = ModelessDialog.class.getName();

	/**
	 * Returns the list shared by all dialogs of one parent, creating and attaching it on first
	 * use, so callers never get null.
	 */
	static List<Shell> getDialogs(Composite parent) {
		@SuppressWarnings("unchecked")
		List<Shell> dialogs = (List<Shell>) parent.getData(DIALOGS_DATA_KEY);

		if (dialogs == null) {
			dialogs = new ArrayList<Shell>();
			parent.setData(DIALOGS_DATA_KEY, dialogs);
		}
		return dialogs;
	}

	private Shell dialog;

	/**
	 * Constructs {@link ModelessDialog}.
	 *
	 * @param dialog the modeless dialog's base shell.
	 */
	public ModelessDialog(Shell dialog) {
		assert dialog != null;

		this.dialog = dialog;
		registerDialog();
	}

	/**
	 * Get the dialog's base shell.
	 *
	 * @return the dialog's base shell.
	 */
	public Shell dialog() {
		return this.dialog;
	}

	private void registerDialog() {
		// Registration happens in the constructor, so every instance stays listed until its shell
		// is disposed.
		getDialogs(this.dialog.getParent()).add(this.dialog);
		this.dialog.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The shell removes itself on disposal, which is why disposeAll has to iterate
				// over a copy.
				getDialogs(((Shell) e.widget).getParent()).remove(e.widget);
			}

		});
	}

	/**
	 * Dispose all open dialogs bound to the given parent widget.
	 *
	 * @param parent the parent widget to dispose dialogs for.
	 */
	public static void disposeAll(Composite parent) {
		// Get a copy of the list to remove elements while iterating over them
		for (Shell dialog : new ArrayList<Shell>(getDialogs(parent))) {
			dialog.dispose();
		}
	}

}
