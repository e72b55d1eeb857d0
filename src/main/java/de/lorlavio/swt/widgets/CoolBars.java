package de.lorlavio.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.ToolBar;

/**
 * This final class contains utility methods for CoolBar and CoolItem usage.
 */
public final class CoolBars {

	/**
	 * Set a control for a cool item.
	 * <p>
	 * This method computes the control's preferred size and sets it to both the cool item's
	 * preferred size and minimum size.
	 * </p>
	 * 
	 * @param coolItem The cool item to place the control on.
	 * @param control The control to place.
	 * @return The cool item passed in.
	 */
	public static CoolItem setItemControl(CoolItem coolItem, Control control) {
		assert coolItem != null;
		assert control != null;

		coolItem.setControl(control);

		Point controlSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The item size is derived from the control's preferred size, so the cool item's own trim
		// is added on top.
		Point coolItemSize = coolItem.computeSize(controlSize.x, controlSize.y);

		coolItem.setPreferredSize(coolItemSize);
		coolItem.setSize(coolItemSize);
		// Minimum, preferred and current size are all equal, so the item cannot be dragged smaller
		// than the full control.
		coolItem.setMinimumSize(coolItemSize);

		return coolItem;
	}

	/**
	 * Set a tool bar as control for a cool item.
	 * <p>
	 * This method computes the tool bar's preferred size and sets it to both the cool item's
	 * preferred size and size.
	 * </p>
	 * <p>
	 * In case an index to a tool bar item is given the tool bar item's bounds are used as the
	 * cool item's minimum size. This way the cool item is able to show at least the tool bar
	 * item whose index is given.
	 * </p>
	 * 
	 * @param coolItem The cool item to place the tool bar on.
	 * @param toolBar The tool bar to place.
	 * @param toolBarItemIndex The index of a tool bar item to show or -1 to leave the minimum size
	 *        unchanged.
	 * @return The cool item passed in.
	 */
	public static CoolItem setItemToolBarControl(CoolItem coolItem, ToolBar toolBar, int toolBarItemIndex) {
		assert coolItem != null;
		assert toolBar != null;

		coolItem.setControl(toolBar);

		Point controlSize = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point coolItemSize = coolItem.computeSize(controlSize.x, controlSize.y);

		coolItem.setPreferredSize(coolItemSize);
		coolItem.setSize(coolItemSize);
		// A negative index leaves the minimum size unchanged. An index beyond the tool bar's items
		// makes getItem throw.
		if (toolBarItemIndex >= 0) {
			Rectangle toolBarItemBounds = toolBar.getItem(toolBarItemIndex).getBounds();
			// Only the item's width and height are used; its position within the tool bar is not.
			coolItem.setMinimumSize(toolBarItemBounds.width, toolBarItemBounds.height);
		}

		return coolItem;
	}

}
