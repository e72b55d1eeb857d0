package de.lorlavio.swt.widgets;

import org.eclipse.swt.widgets.ToolBar;

/**
 * Utility methods for SWT toolbars.
 */
public final class ToolBars {

	/**
	 * Sets the width of a {@code ToolItem} to the space left over by all other {@code ToolItem}s.
	 *
	 * @param toolbar The parent {@link ToolBar} which should contain the {@code ToolItem}s.
	 * @param maximizedIndex The index of the {@code ToolItem} which width should be maximized.
	 */
	public static void maximizeItemWidth(ToolBar toolbar, int maximizedIndex) {
		assert toolbar != null;
		assert maximizedIndex >= 0;
		assert maximizedIndex < toolbar.getItemCount();

		// Start from the visible width and subtract every other item, e.g. 300 - 40 - 60 leaves
		// 200 for the maximized item.
		int newSize = toolbar.getClientArea().width;

		for (int itemIndex = 0, itemCount = toolbar.getItemCount(); itemIndex < itemCount; ++itemIndex) {
			if (itemIndex != maximizedIndex) {
				newSize -= toolbar.getItem(itemIndex).getWidth();
			}
		}
		// Clamped to zero when the other items already exceed the client width.
		toolbar.getItem(maximizedIndex).setWidth((newSize > 0 ? newSize : 0));
	}

}
