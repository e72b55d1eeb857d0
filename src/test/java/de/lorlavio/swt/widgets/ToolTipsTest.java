/*
 * Places a label inside a composite with offsets on an open shell and checks that
 * ToolTips.location with LEFT and BOTTOM gives the label's display position moved down by its
 * height of 15 pixels.
 */
package de.lorlavio.swt.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ToolTipsTest {

	@Test
	void locationIsTheBottomLeftCornerOfTheControl() {
		Display display = new Display();

		try {
			Shell shell = new Shell(display);
			Composite parent = new Composite(shell, SWT.NONE);
			Label label = new Label(parent, SWT.NONE);

			// The two offsets, (30, 20) and (40, 10), make the result depend on converting through
			// both parents, not only on the label's own bounds.
			parent.setBounds(30, 20, 200, 100);
			label.setBounds(40, 10, 50, 15);
			shell.open();

			Point corner = label.toDisplay(0, 0);

			assertEquals(new Point(corner.x, corner.y + 15), ToolTips.location(label, SWT.LEFT, SWT.BOTTOM));
		} finally {
			display.dispose();
		}
	}

}
