/*
 * Checks that ScrollAdapter handles a content height of 1500000001 lines, more than its bar can
 * count one unit per line, by scaling lines to bar units. A move by one line stays exact, a
 * position past the end is clamped to the last full page, and dragging the bar to its maximum
 * reaches at least that page.
 */
package de.lorlavio.swt.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ScrollAdapterTest {

	@Test
	void contentAboveTheBarLimitMovesByOneLineAndReachesItsLastPage() {
		Display display = new Display();

		try {
			Shell shell = new Shell(display);
			Canvas canvas = new Canvas(shell, SWT.V_SCROLL);
			ScrollAdapter adapter = new ScrollAdapter(canvas, new Point(0, 0), new Point(10, 10), true);
			ScrollBar bar = canvas.getVerticalBar();
			// Above the limit of 2^30 - 1 bar units, so one bar unit is two lines
			long height = 1_500_000_001L;

			// Fixed bounds give a known client height and so a known page size.
			canvas.setBounds(0, 0, 100, 200);
			bar.addSelectionListener(adapter);
			shell.open();
			adapter.setSize(1, height);

			// With a client area 200 pixels high, 20 lines of 10 pixels fit, so lastPage is
			// 1500000001 - 20 = 1499999981.
			long lastPage = height - canvas.getClientArea().height / 10;

			adapter.moveVerticalPosition(1, false);
			assertEquals(1, adapter.getVerticalPosition());
			// A position beyond the content is clamped to the start of the last full page.
			adapter.setVerticalPosition(height);
			assertEquals(lastPage, adapter.getVerticalPosition());
			adapter.setVerticalPosition(0);
			// The bar dragged to its end
			bar.setSelection(bar.getMaximum());
			// Setting the selection sends no event, so the listener is notified directly, as a
			// drag would do.
			bar.notifyListeners(SWT.Selection, new Event());
			// Compared with >= because, with two lines per bar unit, the bar's maximum maps to
			// lines only in steps of two.
			assertTrue(adapter.getVerticalPosition() >= lastPage, Integer.toString(adapter.getVerticalPosition()));
		} finally {
			display.dispose();
		}
	}

}
