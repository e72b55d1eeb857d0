package de.lorlavio.swt;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.MenuItem;

/**
 * {@code UICommand} sub-class implementing a command that controls a {@code MenuItem}.
 */
public class UICommandMenuItem extends UICommand {

	/**
	 * All state lives in the menu item; this wrapper keeps none of its own.
	 */
	private final MenuItem menuItem;

	/**
	 * Construct {@code UICommandMenuItem}.
	 * 
	 * @param menuItem the {@code MenuItem} to control.
	 */
	public UICommandMenuItem(MenuItem menuItem) {
		assert (menuItem != null);

		this.menuItem = menuItem;
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#addSelectionListener(org.eclipse.swt.events.SelectionListener)
	 */
	@Override
	public void addSelectionListener(SelectionListener listener) {
		// Events are delivered by the MenuItem, so the event's widget is the item, not this
		// command.
		this.menuItem.addSelectionListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#getEnabled()
	 */
	@Override
	public boolean getEnabled() {
		return this.menuItem.getEnabled();
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#getSelection()
	 */
	@Override
	public boolean getSelection() {
		return this.menuItem.getSelection();
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#removeSelectionListener(org.eclipse.swt.events.SelectionListener)
	 */
	@Override
	public void removeSelectionListener(SelectionListener listener) {
		this.menuItem.removeSelectionListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.menuItem.setEnabled(enabled);
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#setSelection(boolean)
	 */
	@Override
	public void setSelection(boolean selected) {
		// SWT applies this only to CHECK and RADIO menu items.
		this.menuItem.setSelection(selected);
	}

}
