package de.lorlavio.swt;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.ToolItem;

/**
 * {@code UICommand} sub-class implementing a command that controls a {@code ToolItem}.
 */
public class UICommandToolItem extends UICommand {

	/**
	 * All state lives in the tool item; this wrapper keeps none of its own.
	 */
	private final ToolItem toolItem;

	/**
	 * Construct {@code UICommandToolItem}.
	 * 
	 * @param toolItem the {@code ToolItem} to control.
	 */
	public UICommandToolItem(ToolItem toolItem) {
		assert (toolItem != null);

		this.toolItem = toolItem;
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#addSelectionListener(org.eclipse.swt.events.SelectionListener)
	 */
	@Override
	public void addSelectionListener(SelectionListener listener) {
		// Events are delivered by the ToolItem, so the event's widget is the item, not this
		// command.
		this.toolItem.addSelectionListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#getEnabled()
	 */
	@Override
	public boolean getEnabled() {
		return this.toolItem.getEnabled();
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#getSelection()
	 */
	@Override
	public boolean getSelection() {
		return this.toolItem.getSelection();
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#removeSelectionListener(org.eclipse.swt.events.SelectionListener)
	 */
	@Override
	public void removeSelectionListener(SelectionListener listener) {
		this.toolItem.removeSelectionListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.toolItem.setEnabled(enabled);
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#setSelection(boolean)
	 */
	@Override
	public void setSelection(boolean selected) {
		// SWT applies this only to CHECK and RADIO tool items.
		this.toolItem.setSelection(selected);
	}

}
