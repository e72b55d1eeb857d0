package de.lorlavio.swt.widgets;

import de.lorlavio.util.resource.ResourceUnavailableException;
import de.lorlavio.util.resource.Resources;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Utility methods for SWT tool tips.
 */
public final class ToolTips {

	/**
	 * Create a {@code ToolTip} that displays the tip text. This method will replaces all occurrences of format markers
	 * in the tip message. <br>
	 * <br>
	 * The {@code ToolTip} has to be displayed by manually by calling {@link ToolTip#setVisible(boolean)} or
	 * {@link ToolTip#setLocation(Point)}.
	 *
	 * @param parent Parent shell of this {@code ToolTip}.
	 * @param flags bitwise OR'ing of {@code SWT} styles.
	 * @param rbNames Resource bundle name key array with a length of 2. The first name is the resource bundle to open,
	 *        the second the tip key.
	 * @param arguments the format arguments.
	 * @return A new created {@code ToolTip}.
	 * @throws ResourceUnavailableException if a resource failure occurs.
	 * @see MessageFormat#format(String, Object[])
	 */
	public static ToolTip create(Shell parent, int flags, String[] rbNames, Object... arguments)
			throws ResourceUnavailableException {
		assert parent != null;
		assert rbNames != null;
		assert rbNames.length == 2;
		assert rbNames[0] != null;
		assert rbNames[1] != null;

		// Both texts come from one bundle: key "x" reads "x.text" as the title and "x.message" as
		// the message.
		String title = Resources.getString(new String[] { rbNames[0], rbNames[1] + ".text" });
		String msg = Resources.getString(new String[] { rbNames[0], rbNames[1] + ".message" });

		// Formatting only runs when arguments are given, so a message without arguments keeps
		// apostrophes and braces literally instead of having MessageFormat interpret them.
		if (arguments.length > 0) {
			msg = MessageFormat.format(msg, arguments);
		}

		// The tool tip is created hidden; callers decide on its location and visibility.
		ToolTip toolTip = new ToolTip(parent, flags);

		toolTip.setText(title);
		toolTip.setMessage(msg);

		return toolTip;
	}

	/**
	 * Creates and displays a {@code ToolTip} at the last known mouse location. This method will replaces all occurrences
	 * of format markers in the tip message.
	 *
	 * @param parent Parent shell of this {@code ToolTip}.
	 * @param flags bitwise OR'ing of {@code SWT} styles.
	 * @param rbNames Resource bundle name key array with a length of 2. The first name is the resource bundle to open,
	 *        the second the tip key.
	 * @param arguments the format arguments.
	 * @throws ResourceUnavailableException if a resource failure occurs.
	 * @see MessageFormat#format(String, Object[])
	 */
	public static void display(Shell parent, int flags, final String[] rbNames, Object... arguments)
			throws ResourceUnavailableException {
		create(parent, flags, rbNames, arguments).setVisible(true);
	}

	/**
	 * Creates and displays a {@code ToolTip} at the given location. This method will replaces all occurrences of format
	 * markers in the tip message. <br>
	 *
	 * @param parent Parent shell of this {@code ToolTip}.
	 * @param flags bitwise OR'ing of {@code SWT} styles.
	 * @param rbNames Resource bundle name key array with a length of 2. The first name is the resource bundle to open,
	 *        the second the tip key.
	 * @param x X position where to display the {@code ToolTip}.
	 * @param y Y position where to display the {@code ToolTip}.
	 * @param arguments the format arguments.
	 * @throws ResourceUnavailableException if a resource failure occurs.
	 * @see MessageFormat#format(String, Object[])
	 */
	public static void display(Shell parent, int flags, final String[] rbNames, int x, int y, Object... arguments)
			throws ResourceUnavailableException {
		ToolTip tip = create(parent, flags, rbNames, arguments);

		// The location is set before the tip is shown, so it never appears at a default position
		// first.
		tip.setLocation(x, y);
		tip.setVisible(true);
	}

	/**
	 * Creates and displays a {@code ToolTip} at the given location. This method will replaces all occurrences of format
	 * markers in the tip message. <br>
	 * <br>
	 * For locations of controls use {@link #location(Control, int, int)} to calculate the location.
	 *
	 * @param parent Parent shell of this {@code ToolTip}.
	 * @param flags bitwise OR'ing of {@code SWT} styles.
	 * @param rbNames Resource bundle name key array with a length of 2. The first name is the resource bundle to open,
	 *        the second the tip key.
	 * @param location Position where to display the {@code ToolTip}.
	 * @param arguments the format arguments.
	 * @throws ResourceUnavailableException if a resource failure occurs.
	 * @see MessageFormat#format(String, Object[])
	 * @see #location(Control, int, int)
	 */
	public static void display(Shell parent, int flags, final String[] rbNames, Point location, Object... arguments)
			throws ResourceUnavailableException {
		// Checked before anything is created, so with assertions enabled a null location leaves no
		// hidden tool tip behind.
		assert location != null;

		ToolTip tip = create(parent, flags, rbNames, arguments);

		tip.setLocation(location);
		tip.setVisible(true);
	}

	/**
	 * Create and display a {@code ToolTip} that display the tip text. This method will replaces all occurrences of
	 * format markers in the tip message. All occurring {@code ResourceUnavailableException}s are catched and a
	 * application error message box will be displayed.
	 *
	 * @param parent The shell which owns the new message box.
	 * @param flags bitwise OR'ing of {@code SWT} styles.
	 * @param rbNames Resource bundle name key array with a length of 2. The first name is the resource bundle to open,
	 *        the second the tip key.
	 * @param arguments the format arguments.
	 * @see MessageFormat#format(String, Object[])
	 */
	public static void safeDisplay(Shell parent, int flags, final String[] rbNames, Object... arguments) {
		// Only resource failures are reported through the error box; any other exception still
		// reaches the caller.
		try {
			display(parent, flags, rbNames, arguments);
		}
		catch (ResourceUnavailableException e) {
			ApplicationError.open(parent, e);
		}
	}

	/**
	 * Creates and displays a {@code ToolTip} at the given location. This method will replaces all occurrences of format
	 * markers in the tip message. All occurring {@code ResourceUnavailableException}s are catched and a application
	 * error message box will be displayed. <br>
	 *
	 * @param parent Parent shell of this {@code ToolTip}.
	 * @param flags bitwise OR'ing of {@code SWT} styles.
	 * @param rbNames Resource bundle name key array with a length of 2. The first name is the resource bundle to open,
	 *        the second the tip key.
	 * @param x X position where to display the {@code ToolTip}.
	 * @param y Y position where to display the {@code ToolTip}.
	 * @param arguments the format arguments.
	 * @see MessageFormat#format(String, Object[])
	 */
	public static void safeDisplay(Shell parent, int flags, final String[] rbNames, int x, int y, Object... arguments) {
		// Same handling as the variant without a location.
		try {
			display(parent, flags, rbNames, x, y, arguments);
		}
		catch (ResourceUnavailableException e) {
			ApplicationError.open(parent, e);
		}
	}

	/**
	 * Creates and displays a {@code ToolTip} at the given location. This method will replaces all occurrences of format
	 * markers in the tip message. All occurring {@code ResourceUnavailableException}s are catched and a application
	 * error message box will be displayed.<br>
	 * <br>
	 * For locations of controls use {@link #location(Control, int, int)} to calculate the location.
	 *
	 * @param parent Parent shell of this {@code ToolTip}.
	 * @param flags bitwise OR'ing of {@code SWT} styles.
	 * @param rbNames Resource bundle name key array with a length of 2. The first name is the resource bundle to open,
	 *        the second the tip key.
	 * @param location the position where to display the {@code ToolTip}.
	 * @param arguments the format arguments.
	 * @see MessageFormat#format(String, Object[])
	 * @see #location(Control, int, int)
	 */
	public static void safeDisplay(Shell parent, int flags, final String[] rbNames, Point location, Object... arguments) {
		// Same handling as the variant without a location.
		try {
			display(parent, flags, rbNames, location, arguments);
		}
		catch (ResourceUnavailableException e) {
			ApplicationError.open(parent, e);
		}
	}

	/**
	 * This method is a helper to determine the location according to a widget. The {@code ToolTip} display location can
	 * be corrected with horizontal and vertical alignment descriptors. This applies also to the horizontal and vertical
	 * orientation properties.
	 *
	 * @param widget the widget which position should be used for the ToolTip location
	 * @param hAlign horizontal alignment descriptors (LEFT, RIGHT or CENTER)
	 * @param vAlign vertical alignment descriptors (TOP, BOTTOM or CENTER)
	 * @return {@code Point} containing the X and Y location for the {@code ToolTip}.
	 */
	public static Point location(final Control widget, final int hAlign, final int vAlign) {
		assert widget != null;

		Rectangle widgetBounds = widget.getBounds();
		// Relative to the widget itself, as toDisplay below expects.
		Point location = new Point(0, 0);

		// CENTER is tested first, so it wins when combined with RIGHT; any other value keeps the
		// left edge. A width of 101 gives an offset of 50 because of integer division.
		if ((hAlign & SWT.CENTER) == SWT.CENTER) {
			location.x += widgetBounds.width / 2;
		}
		else if ((hAlign & SWT.RIGHT) == SWT.RIGHT) {
			location.x += widgetBounds.width;
		}

		// Same rule vertically: CENTER before BOTTOM, otherwise the top edge is kept.
		if ((vAlign & SWT.CENTER) == SWT.CENTER) {
			location.y += widgetBounds.height / 2;
		}
		else if ((vAlign & SWT.BOTTOM) == SWT.BOTTOM) {
			location.y += widgetBounds.height;
		}

		// The result is in display coordinates, the form ToolTip.setLocation expects.
		return widget.toDisplay(location);
	}

}
