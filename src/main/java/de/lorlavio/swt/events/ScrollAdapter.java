package de.lorlavio.swt.events;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Scroll container for very large data structures exceeding the integer data width.
 * 
 * This class handles all scroll actions internally adjusting the scroll bars and the visible canvas content.
 */
public class ScrollAdapter extends ControlAdapter implements SelectionListener, Listener {

	private Canvas canvas;
	private Point origin;
	private Point unit;
	/**
	 * Package-private and read on every selection event, so changing it affects later drags.
	 */
	boolean dragUpdate;
	private long width = 0;
	private long height = 0;
	private boolean widthFinal = true;
	private boolean heightFinal = true;
	/**
	 * Scroll bars take int values; larger sizes are halved until they fit under this limit, and
	 * the shift count is kept in widthScale or heightScale.
	 */
	private static final long SCROLL_BAR_LIMIT = 1073741823L;
	private int widthScale = 0;
	private int heightScale = 0;
	private long horizontalPosition = 0;
	private long verticalPosition = 0;
	/**
	 * Guards update() against re-entry, since showing or hiding a bar resizes the client area and
	 * can fire controlResized again.
	 */
	private boolean inUpdate = false;

	/**
	 * Create the scroll container class.
	 * 
	 * @param canvas The canvas display using this container.
	 * @param origin Top left corner offset for content to display using this container.
	 * @param unit Sets the width and height of a single line to scroll.
	 * @param dragUpdate Update the display if the scroll knob is dragged.
	 * @see ScrollBar#setIncrement(int)
	 */
	public ScrollAdapter(Canvas canvas, Point origin, Point unit, boolean dragUpdate) {
		assert (canvas != null);
		assert (origin != null);
		assert (unit != null);
		assert (unit.x > 0);
		assert (unit.y > 0);

		this.canvas = canvas;
		// Point has public mutable fields, so origin and unit are copied here and in the getters.
		this.origin = new Point(origin.x, origin.y);
		this.unit = new Point(unit.x, unit.y);
		this.dragUpdate = dragUpdate;
	}

	/**
	 * Get the top left corner offset for content to display using this container.
	 * 
	 * @return a new copy of the origin point.
	 * @see #origin()
	 */
	public Point origin() {
		return new Point(this.origin.x, this.origin.y);
	}

	/**
	 * Gets the width and height of a single line to scroll.
	 * 
	 * @return a new copy of the line width and height.
	 * @see #unit()
	 */
	public Point unit() {
		return new Point(this.unit.x, this.unit.y);
	}

	/**
	 * Defines the total scroll size (width and height).
	 * 
	 * This method defines the maximum size which can be scrolled to.
	 * The given width and height are considered final.
	 * 
	 * The method triggers a redraw of the canvas.
	 * 
	 * @param width The scroll width.
	 * @param height The scroll height.
	 */
	public void setSize(long width, long height) {
		setSize(width, true, height, true);
	}

	/**
	 * Defines the total scroll size (width and height) with definiton whether the given dimension are final or not.
	 * 
	 * This method defines the maximum size which can be scrolled to.
	 * If the given width/height information are final is specified with the widthFinal/heightFinal parameters.
	 * 
	 * The method triggers a redraw of the canvas.
	 * 
	 * @param width The scroll width.
	 * @param widthFinal true if the width is final, false otherwise.
	 * @param height The scroll height.
	 * @param heightFinal true if the height is final, false otherwise.
	 */
	public void setSize(long width, boolean widthFinal, long height, boolean heightFinal) {
		this.width = width;
		this.widthFinal = widthFinal;
		this.widthScale = 0;
		// Example: width 3,000,000,000 is halved twice to 750,000,000, so widthScale is 2 and one
		// bar step covers 4 units.
		while (width > SCROLL_BAR_LIMIT) {
			width >>= 1;
			this.widthScale++;
		}
		this.height = height;
		this.heightFinal = heightFinal;
		this.heightScale = 0;
		while (height > SCROLL_BAR_LIMIT) {
			height >>= 1;
			this.heightScale++;
		}
		// update() runs first so positions are clamped to the new size before the canvas repaints.
		update();
		this.canvas.redraw();
	}

	/**
	 * Gets the currently set scroll width.
	 * 
	 * @return The scroll width.
	 */
	public long getWidth() {
		return this.width;
	}

	/**
	 * Gets the currently set scroll height.
	 * 
	 * @return The scroll height.
	 */
	public long getHeight() {
		return this.height;
	}

	/**
	 * Sets the horizontal position to scroll to.
	 * 
	 * @param x Horizontal scroll position.
	 */
	public void setHorizontalPosition(long x) {
		ScrollBar scrollBar = canvas.getHorizontalBar();

		if (scrollBar != null && scrollBar.isEnabled()) {
			// This gives the visible extent in units, not pixels: the client width minus the
			// origin, divided by the unit width.
			int width = (canvas.getClientArea().width - this.origin.x) / this.unit.x;

			// The position is clamped so the last page stays full, then shifted down to bar units;
			// reading it back in applyHorizontalSelection rounds it down to a multiple of
			// 2^widthScale.
			scrollBar.setSelection((int) (clampPosition(x, this.width, width) >> this.widthScale));
			applyHorizontalSelection(scrollBar, width);
		}
	}

	/**
	 * Moves the horizontal scroll position.
	 * 
	 * @param offset Offset to move.
	 * @param page Use this value either as line increments or page increments, depending on what it is intended to be
	 *        moved.
	 */
	public void moveHorizontalPosition(long offset, boolean page) {
		ScrollBar scrollBar = canvas.getHorizontalBar();

		if (scrollBar != null) {
			int width = (canvas.getClientArea().width - this.origin.x) / this.unit.x;

			// A page move steps by the visible width in units times offset.
			scrollBar
					.setSelection((int) (clampPosition(this.horizontalPosition + (page ? width * offset : offset),
							this.width, width) >> this.widthScale));
			applyHorizontalSelection(scrollBar, width);
		}
	}

	/**
	 * Gets the current horizontal scroll position.
	 * 
	 * @return The horizontal scroll position.
	 */
	public int getHorizontalPosition() {
		return (int) this.horizontalPosition;
	}

	/**
	 * Sets the vertical position to scroll to.
	 * 
	 * @param y Vertical scroll position.
	 */
	public void setVerticalPosition(long y) {
		ScrollBar scrollBar = canvas.getVerticalBar();

		if (scrollBar != null && scrollBar.isEnabled()) {
			int height = (canvas.getClientArea().height - this.origin.y) / this.unit.y;
			long pos = clampPosition(y, this.height, height);

			// The bar shows the position shifted down to bar units, while the content takes it
			// unrounded.
			scrollBar.setSelection((int) (pos >> this.heightScale));
			applyVerticalSelection(pos, height);
		}
	}

	/**
	 * Moves the vertical scroll position.
	 * 
	 * @param offset Offset to move.
	 * @param page Use this value either as line increments or page increments, depending on what it is intended to be
	 *        moved.
	 */
	public void moveVerticalPosition(int offset, boolean page) {
		ScrollBar scrollBar = canvas.getVerticalBar();

		if (scrollBar != null && scrollBar.isEnabled()) {
			int height = (canvas.getClientArea().height - this.origin.y) / this.unit.y;
			long pos = clampPosition(this.verticalPosition + (page ? height * offset : offset), this.height, height);

			scrollBar.setSelection((int) (pos >> this.heightScale));
			applyVerticalSelection(pos, height);
		}
	}

	/**
	 * Gets the current vertical scroll position.
	 * 
	 * @return The vertical scroll position.
	 */
	public int getVerticalPosition() {
		return (int) this.verticalPosition;
	}

	/**
	 * Handler method for {@link ControlAdapter#controlResized(ControlEvent)}.
	 * 
	 * @param event ControlEvent
	 * @see org.eclipse.swt.events.ControlAdapter#controlResized(ControlEvent)
	 */
	@Override
	public void controlResized(ControlEvent event) {
		update();
	}

	/**
	 * Handler method for {@link SelectionListener#widgetDefaultSelected(SelectionEvent)}.
	 * 
	 * @param event SelectionEvent
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(SelectionEvent)
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		// Nothing to do
	}

	/**
	 * Handler method for {@link SelectionListener#widgetSelected(SelectionEvent)}.
	 * 
	 * @param event SelectionEvent
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		if ((event.widget.getStyle() & SWT.HORIZONTAL) != 0) {
			if (event.detail != SWT.DRAG || this.dragUpdate) {
				// While the knob is dragged, content follows only if dragUpdate is set; the final
				// non-drag event always applies the position.
				applyHorizontalSelection((ScrollBar) event.widget, (canvas.getClientArea().width - this.origin.x)
						/ this.unit.x);
			}
		} else {
			if (event.detail != SWT.DRAG || this.dragUpdate) {
				// The value is widened to long before shifting so that scaling back to content
				// units cannot overflow int.
				applyVerticalSelection((long) ((ScrollBar) event.widget).getSelection() << this.heightScale,
						(canvas.getClientArea().height - this.origin.y) / this.unit.y);
			}
		}
	}

	/**
	 * Handler method for {@link Listener#handleEvent(Event)}.
	 * 
	 * @param event Scroll event.
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(Event)
	 */
	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
			case SWT.KeyDown:
				switch (event.keyCode) {
					case SWT.ARROW_UP:
						moveVerticalPosition(-1, false);
						break;
					case SWT.ARROW_DOWN:
						moveVerticalPosition(1, false);
						break;
					case SWT.ARROW_LEFT:
						moveHorizontalPosition(-1, false);
						break;
					case SWT.ARROW_RIGHT:
						moveHorizontalPosition(1, false);
						break;
					case SWT.PAGE_UP:
						moveVerticalPosition(-1, true);
						break;
					case SWT.PAGE_DOWN:
						moveVerticalPosition(1, true);
						break;
					case SWT.HOME:
						setHorizontalPosition(0);
						setVerticalPosition(0);
						break;
					case SWT.END:
						// End asks for the full size, and clampPosition reduces that to the start
						// of the last full page.
						setHorizontalPosition(this.width);
						setVerticalPosition(this.height);
						break;
				}
				break;
			case SWT.MouseWheel:
				// The wheel count is negated so that a positive count moves toward lower lines.
				moveVerticalPosition(-event.count, false);
				// This removes any other scroll action for the event to process
				event.doit = false;
				break;
		}
	}

	private void update() {
		if (!this.inUpdate) {
			try {
				this.inUpdate = true;

				boolean redraw = false;
				boolean restart = false;
				ScrollBar horizontalBar = this.canvas.getHorizontalBar();
				ScrollBar verticalBar = this.canvas.getVerticalBar();

				// Showing or hiding a bar changes the client area, so the pass restarts and
				// recomputes both bars until neither bar changes visibility.
				do {
					restart = false;

					Rectangle clientArea = this.canvas.getClientArea();

					if (horizontalBar != null) {
						int width = (clientArea.width - this.origin.x) / this.unit.x;

						// A bar is hidden only when the content fits and its size is final; a
						// non-final size keeps the bar so further content stays reachable.
						if (this.width <= width && this.widthFinal) {
							if (!horizontalBar.isVisible()) {
								this.horizontalPosition = 0;
							} else {
								horizontalBar.setVisible(false);
								horizontalBar.setEnabled(false);
								restart = true;
							}
						} else if (horizontalBar.isVisible()) {
							long position = clampPosition(this.horizontalPosition, this.width, width);

							redraw = (redraw || position != this.horizontalPosition);
							this.horizontalPosition = position;
							if (this.widthFinal) {
								horizontalBar.setMaximum((int) (this.width >> this.widthScale));
							} else {
								// With a non-final size the maximum is extended by one page, so
								// scrolling can go past the currently known end.
								horizontalBar.setMaximum((int) (this.width >> this.widthScale) + width);
							}
							horizontalBar.setPageIncrement(width);
							// The thumb is one page wide, so maximum minus thumb is the last
							// selectable position.
							horizontalBar.setThumb(width);
							horizontalBar.setSelection((int) (this.horizontalPosition >> this.widthScale));
						} else {
							horizontalBar.setEnabled(true);
							horizontalBar.setVisible(true);
							restart = true;
						}
					}
					if (!restart && verticalBar != null) {
						int height = (clientArea.height - this.origin.y) / this.unit.y;

						if (this.height <= height && this.heightFinal) {
							if (!verticalBar.isVisible()) {
								this.verticalPosition = 0;
							} else {
								verticalBar.setVisible(false);
								verticalBar.setEnabled(false);
								restart = true;
							}
						} else if (verticalBar.isVisible()) {
							long position = clampPosition(this.verticalPosition, this.height, height);

							redraw = (redraw || position != this.verticalPosition);
							this.verticalPosition = position;
							if (this.heightFinal) {
								// The thumb is one page in lines, not in bar units, so the maximum is
								// the last page's start in bar units, rounded up, plus that page.
								verticalBar.setMaximum((int) ((this.height - height + (1L << this.heightScale) - 1)
										>> this.heightScale) + height);
							} else {
								verticalBar.setMaximum((int) (this.height >> this.heightScale) + height);
							}
							verticalBar.setPageIncrement(height);
							verticalBar.setThumb(height);
							verticalBar.setSelection((int) (this.verticalPosition >> this.heightScale));
						} else {
							verticalBar.setEnabled(true);
							verticalBar.setVisible(true);
							restart = true;
						}
					}
				} while (restart);
				if (redraw) {
					this.canvas.redraw();
				}
			} finally {
				this.inUpdate = false;
			}
		}
	}

	/**
	 * Clamps pos into [0, size - page], and returns 0 when the content fits. Example: size 100,
	 * page 30 gives pos 90 -> 70 and pos -5 -> 0.
	 */
	private static long clampPosition(long pos, long size, int page) {
		size -= page;
		if (size <= 0) {
			pos = 0;
		} else if (size < pos) {
			pos = size;
		} else if (pos < 0) {
			pos = 0;
		}
		return pos;
	}

	private void applyHorizontalSelection(ScrollBar scrollBar, int width) {
		// The value is widened to long before shifting so that scaling back to content units
		// cannot overflow int.
		long pos = (long) scrollBar.getSelection() << this.widthScale;

		if (pos != this.horizontalPosition) {
			long offset = (pos - this.horizontalPosition) * this.unit.x;

			this.horizontalPosition = pos;
			// Large jumps repaint the whole canvas; small ones shift the existing pixels and
			// repaint only the exposed strip.
			if (Math.abs(offset) > width) {
				this.canvas.redraw();
			} else {
				Rectangle clientArea = this.canvas.getClientArea();

				this.canvas.scroll(0, 0, (int) offset, 0, clientArea.width, clientArea.height, true);
			}
		}
	}

	private void applyVerticalSelection(long pos, int height) {
		if (pos != this.verticalPosition) {
			long offset = (pos - this.verticalPosition) * this.unit.y;

			this.verticalPosition = pos;
			if (Math.abs(offset) > height) {
				this.canvas.redraw();
			} else {
				Rectangle clientArea = this.canvas.getClientArea();

				this.canvas.scroll(0, 0, 0, (int) offset, clientArea.width, clientArea.height, true);
			}
		}
	}
}
