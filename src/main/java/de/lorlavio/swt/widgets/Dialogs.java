package de.lorlavio.swt.widgets;

import de.lorlavio.util.Exceptions;
import de.lorlavio.util.Strings;
import de.lorlavio.util.StringsDecoder;
import de.lorlavio.util.resource.ResourceUnavailableException;
import de.lorlavio.util.resource.Resources;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * This class provides a few commonly used dialogs.
 */
public final class Dialogs {

	/**
	 * Display a message box using a message string composed out of the keys given.
	 * <p>
	 * The title is loaded from the given key and the suffix ".text", the message from the given
	 * key and the given suffix. If optional message arguments are passed this method applies
	 * {@linkplain MessageFormat} to the message and uses the result as displayed message.
	 * </p>
	 * <p>
	 * Optionally an associated throwable may be given. If some throwable is passed in this method
	 * also displays the localized error message.
	 * </p>
	 * 
	 * @param parent The parent shell.
	 * @param style The message box style.
	 * @param e The throwable to retrieve the message from.
	 * @param key The key prefix.
	 * @param messageSuffix The message key suffix.
	 * @param messageArgs Optional array of arguments for {@linkplain MessageFormat}.
	 * @return The result passed back by the message box dialog.
	 * @throws ResourceUnavailableException if the resource representing the message is not
	 *         available.
	 */
	public static int messageBox(Shell parent, int style, Throwable e, String[] key, String messageSuffix,
			Object... messageArgs) throws ResourceUnavailableException {
		assert parent != null;
		assert key != null;
		// Only key[1] receives suffixes; key[0] is passed through unchanged for every lookup.
		assert key.length == 2;
		assert key[0] != null;
		assert key[1] != null;
		assert messageSuffix != null;

		// The title always comes from key[1] + ".text", whatever the suffix. For {"b", "x.open"}
		// and ".1", it reads "x.open.text" and "x.open.1".
		String title = Resources.getString(new String[] { key[0], key[1] + ".text" });
		String messageTemplate = Resources.getString(new String[] { key[0], key[1] + messageSuffix });
		String message = null;

		// Without arguments the template is shown verbatim, so quotes and braces stay as written.
		// With arguments, MessageFormat rules apply, for example '' becomes '.
		if (messageArgs != null && messageArgs.length > 0) {
			message = MessageFormat.format(messageTemplate, messageArgs);
		} else {
			message = messageTemplate;
		}
		if (e != null) {
			// The throwable's localized message follows on its own line.
			message = message + Strings.LINE_SEPARATOR + Exceptions.getLocalizedMessage(e);
		}

		MessageBox messageBox = new MessageBox(parent, style);

		messageBox.setText(title);
		messageBox.setMessage(message);
		// This blocks until the box closes and returns the SWT id of the chosen button, for
		// example SWT.YES.
		return messageBox.open();
	}

	/**
	 * Display a message box using a message string composed out of the keys given.
	 * <p>
	 * The title is loaded from the given key and the suffix ".text", the message from the given
	 * key and the given suffix. If optional message arguments are passed this method applies
	 * {@linkplain MessageFormat} to the message and uses the result as displayed message.
	 * </p>
	 * <p>
	 * This method is equivalent to calling {@link #messageBox(Shell, int, Throwable, String[], String, Object...)
	 * messageBox(parent, style, null, key, messageSuffix, messageArgs)}.
	 * </p>
	 * 
	 * @param parent The parent shell.
	 * @param style The message box style.
	 * @param key The key prefix.
	 * @param messageSuffix The message key suffix.
	 * @param messageArgs Optional array of arguments for {@linkplain MessageFormat}.
	 * @return The result passed back by the message box dialog.
	 * @throws ResourceUnavailableException if the resource representing the message is not
	 *         available.
	 * @see #messageBox(Shell, int, Throwable, String[], String, Object...)
	 */
	public static int messageBox(Shell parent, int style, String[] key, String messageSuffix, Object... messageArgs)
			throws ResourceUnavailableException {
		return messageBox(parent, style, null, key, messageSuffix, messageArgs);
	}

	/**
	 * Display a message box using a message string composed out of the keys given without
	 * throwing any exception.
	 * <p>
	 * Any exception that may occur while composing the title or message string is processed as
	 * fatal application error using an ApplicationError dialog.
	 * </p>
	 * 
	 * @param parent The parent shell.
	 * @param style The message box style.
	 * @param e The throwable to retrieve the message from.
	 * @param key The key prefix.
	 * @param messageSuffix The message key suffix.
	 * @param messageArgs Optional array of arguments for {@linkplain MessageFormat}.
	 * @return The result passed back by the message box dialog, 0 if an error occurred.
	 * @see #messageBox(Shell, int, Throwable, String[], String, Object...)
	 */
	public static int safeMessageBox(Shell parent, int style, Throwable e, String[] key, String messageSuffix,
			Object... messageArgs) {
		// The result stays 0 when a resource is missing. In that case the application error dialog
		// is shown instead of the message box.
		int result = 0;

		try {
			result = messageBox(parent, style, e, key, messageSuffix, messageArgs);
		} catch (ResourceUnavailableException e1) {
			// ApplicationError may end the process here. If the user declines, 0 is returned.
			ApplicationError.open(parent, e1);
		}
		return result;
	}

	/**
	 * Display a message box using a message string composed out of the keys given without
	 * throwing any exception.
	 * <p>
	 * Any exception that may occur while composing the title or message string is processed as
	 * fatal application error using an ApplicationError dialog.
	 * </p>
	 * 
	 * @param parent The parent shell.
	 * @param style The message box style.
	 * @param key The key prefix.
	 * @param messageSuffix The message key suffix.
	 * @param messageArgs Optional array of arguments for {@linkplain MessageFormat}.
	 * @return The result passed back by the message box dialog, 0 if an error occurred.
	 * @see #messageBox(Shell, int, String[], String, Object...)
	 */
	public static int safeMessageBox(Shell parent, int style, String[] key, String messageSuffix,
			Object... messageArgs) {
		int result = 0;

		try {
			result = messageBox(parent, style, key, messageSuffix, messageArgs);
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(parent, e);
		}
		return result;
	}

	/**
	 * Display a file dialog.
	 * <p>
	 * The dialog's title is loaded from the resource key [key] ".text". The supported file types
	 * are loaded from the resource key [key] ".filter" (see {@linkplain FileDialog#setFilterNames}
	 * for detail format description).
	 * <p>
	 * 
	 * @param parent The parent shell.
	 * @param style The dialog style.
	 * @param key The dialog resource key
	 * @param initialFileName The initial file name to be displayed in the dialog.
	 * @return The name of the selected file or null if the dialog was cancelled.
	 * @throws ResourceUnavailableException if the resource key is not available.
	 * @see FileDialog
	 */
	public static String fileDialog(Shell parent, int style, String[] key, String initialFileName)
			throws ResourceUnavailableException {
		assert parent != null;
		assert key != null;
		assert key.length == 2;
		assert key[0] != null;
		assert key[1] != null;

		String title = Resources.getString(new String[] { key[0], key[1] + ".text" });
		String[] filterResourceKey = { key[0], key[1] + ".filter" };
		StringsDecoder filterResourceValue = new StringsDecoder(Resources.getString(filterResourceKey));
		ArrayList<String> filterNames = new ArrayList<>();
		ArrayList<String> filterExtensions = new ArrayList<>();

		// The filter resource alternates between filter names and filter extensions
		while (filterResourceValue.hasMoreElements()) {
			// Elements alternate between the two lists. An element goes to names unless names
			// already outnumber extensions, so A, B, C, D gives names [A, C] and extensions [B,
			// D]. An odd count leaves one more name than extensions.
			if (filterNames.size() <= filterExtensions.size()) {
				filterNames.add(filterResourceValue.nextElement());
			} else {
				filterExtensions.add(filterResourceValue.nextElement());
			}
		}

		String[] names = filterNames.toArray(new String[filterNames.size()]);
		String[] extensions = filterExtensions.toArray(new String[filterExtensions.size()]);
		FileDialog fileDialog = new FileDialog(parent, style);

		fileDialog.setText(title);
		// Both arrays keep resource order, so name i labels extension i.
		fileDialog.setFilterExtensions(extensions);
		fileDialog.setFilterNames(names);
		// A null name from the shorter overload is passed straight to the dialog.
		fileDialog.setFileName(initialFileName);
		return fileDialog.open();
	}

	/**
	 * Display a file dialog.
	 * <p>
	 * The dialog's title is loaded from the resource key [key] ".text". The supported file types
	 * are loaded from the resource key [key] ".filter" (see {@linkplain FileDialog#setFilterNames}
	 * for detail format description).
	 * <p>
	 * This method is equivalent to calling {@link #fileDialog(Shell, int, String[], String)
	 * fileDialog(parent, style, key, null)}.
	 * 
	 * @param parent The parent shell.
	 * @param style The dialog style.
	 * @param key The dialog resource key
	 * @return The name of the selected file or null if the dialog was cancelled.
	 * @throws ResourceUnavailableException if the resource key is not available.
	 * @see #fileDialog(Shell, int, String[], String)
	 * @see FileDialog
	 */
	public static String fileDialog(Shell parent, int style, String[] key) throws ResourceUnavailableException {
		return fileDialog(parent, style, key, null);
	}

	/**
	 * Display a directory selection dialog.
	 * <p>
	 * The dialog's message is loaded from the resource key [key] ".message".
	 * <p>
	 * 
	 * @param parent The parent shell.
	 * @param key The dialog resource key
	 * @param initialPath The initial path to be selected.
	 * @return The selected directory path or null if the dialog was cancelled.
	 * @throws ResourceUnavailableException if the resource key is not available.
	 * @see DirectoryDialog
	 */
	public static String directoryDialog(Shell parent, String[] key, String initialPath)
			throws ResourceUnavailableException {
		assert parent != null;
		assert key != null;
		assert key.length == 2;
		assert key[0] != null;
		assert key[1] != null;

		// Unlike the other dialogs, this text comes from ".message" and is shown as the dialog's
		// message, not as its title.
		String message = Resources.getString(new String[] { key[0], key[1] + ".message" });
		DirectoryDialog directoryDialog = new DirectoryDialog(parent);

		directoryDialog.setMessage(message);
		directoryDialog.setFilterPath(initialPath);
		return directoryDialog.open();
	}

	/**
	 * Align a dialog according to the given alignment and relative size.
	 * <p>
	 * The dialog is aligned to its parent's shell or in case that no parent shell is available
	 * aligned to the primary display.
	 * </p>
	 * 
	 * @param shell The dialog to align.
	 * @param alignX The horizontal alignment (one of SWT.CENTER, SWT.LEFT, or SWT.RIGHT)
	 * @param alignY The vertical alignment (one of SWT.CENTER, SWT.TOP, or SWT.BOTTOM)
	 * @param relWidth The relative width as percentage value or 0 if unchanged.
	 * @param relHeight The relative height as percentage value or 0 if unchanged.
	 */
	public static void alignDialog(Shell shell, int alignX, int alignY, int relWidth, int relHeight) {
		assert shell != null;
		assert relWidth >= 0;
		assert relHeight >= 0;

		Composite parent = shell.getParent();
		// The parent's bounds are used when there is a parent; otherwise the display's bounds are
		// used.
		Rectangle parentBounds = parent != null ? parent.getBounds() : shell.getDisplay().getBounds();
		Rectangle shellBounds = shell.getBounds();

		if (relWidth > 0) {
			// Percentages are taken of the reference size, and integer division truncates. With a
			// width of 1024: 50 gives 512, and 33 gives 337.
			shellBounds.width = (parentBounds.width * relWidth) / 100;
		}
		if (relHeight > 0) {
			shellBounds.height = (parentBounds.height * relHeight) / 100;
		}

		// Flags are tested LEFT, CENTER, RIGHT, and the first match wins. If none of them is set,
		// x keeps its current value. The vertical tests below follow the same rule.
		if ((alignX & SWT.LEFT) == SWT.LEFT) {
			shellBounds.x = parentBounds.x;
		} else if ((alignX & SWT.CENTER) == SWT.CENTER) {
			// Example: reference x 100 and width 800, shell width 300, gives x = 100 + 250 = 350.
			// The offset turns negative when the shell is wider than the reference.
			shellBounds.x = parentBounds.x + (parentBounds.width - shellBounds.width) / 2;
		} else if ((alignX & SWT.RIGHT) == SWT.RIGHT) {
			shellBounds.x = parentBounds.x + (parentBounds.width - shellBounds.width);
		}

		if ((alignY & SWT.TOP) == SWT.TOP) {
			shellBounds.y = parentBounds.y;
		} else if ((alignY & SWT.CENTER) == SWT.CENTER) {
			shellBounds.y = parentBounds.y + (parentBounds.height - shellBounds.height) / 2;
		} else if ((alignY & SWT.BOTTOM) == SWT.BOTTOM) {
			shellBounds.y = parentBounds.y + (parentBounds.height - shellBounds.height);
		}
		// Size and position are applied together in a single call.
		shell.setBounds(shellBounds);
	}

	/**
	 * Align a dialog according to the given alignment.
	 * <p>
	 * The dialog is aligned to its parent's shell or in case that no parent shell is available
	 * aligned to the primary display.
	 * </p>
	 * <p>
	 * This method is equivalent to calling {@link #alignDialog(Shell, int, int, int, int)
	 * alignDialog(shell, alignX, alignY, 0, 0)}.
	 * </p>
	 * 
	 * @param shell The dialog to align.
	 * @param alignX The horizontal alignment (one of SWT.CENTER, SWT.LEFT, or SWT.RIGHT)
	 * @param alignY The vertical alignment (one of SWT.CENTER, SWT.TOP, or SWT.BOTTOM)
	 * @see #alignDialog(Shell, int, int, int, int)
	 */
	public static void alignDialog(Shell shell, int alignX, int alignY) {
		alignDialog(shell, alignX, alignY, 0, 0);
	}

}
