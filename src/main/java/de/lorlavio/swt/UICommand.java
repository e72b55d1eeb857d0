package de.lorlavio.swt;

import org.eclipse.swt.events.SelectionListener;

/**
 * Abstract base class for all UI commands.
 */
public abstract class UICommand {

	/**
	 * Check whether a {@code UICommand} is available or not. Unavailable commands are disabled permanently.
	 * 
	 * @return true if the UI command is available.
	 */
	public boolean available() {
		// The base implementation reports every command as available. The menu and tool item
		// wrappers keep this default, while UICommandCollection overrides it to follow its first
		// member.
		return true;
	}

	/**
	 * Adds the listener to the collection of listeners that will be notified when the receiver's selection changes, by
	 * sending it one of the messages defined in the SelectionListener interface.
	 * <p>
	 * {@code widgetSelected} is called when the receiver's selection changes.
	 * </p>
	 * 
	 * @param listener the listener which should be notified.
	 * 
	 * @see SelectionListener
	 * @see #removeSelectionListener(SelectionListener)
	 */
	public abstract void addSelectionListener(SelectionListener listener);

	/**
	 * Removes the listener from the collection of listeners that will be notified when the receiver's selection
	 * changes.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see SelectionListener
	 * @see #addSelectionListener(SelectionListener)
	 */
	public abstract void removeSelectionListener(SelectionListener listener);

	/**
	 * Returns {@code true} if the receiver is enabled, and {@code false} otherwise. A disabled command is
	 * typically not selectable from the user interface and drawn with a grayed out appearance.
	 * 
	 * @return the enabled state.
	 * 
	 * @see #setEnabled
	 */
	public abstract boolean getEnabled();

	/**
	 * Enables the command if the argument is {@code true}, and disables it otherwise. A disabled command is typically
	 * not selectable from the user interface and drawn with a grayed out appearance.
	 * 
	 * @param enabled the new enabled state.
	 * 
	 * @see #getEnabled
	 */
	public abstract void setEnabled(boolean enabled);

	/**
	 * Returns the selection state of the command. When the receiver has style CASCADE, this method returns the cascade
	 * arrow indicator. Otherwise, the selection state specifies whether the check box is checked or not. The selection
	 * state for a radio button specifies whether it is selected or not.
	 * 
	 * @return the toggle or arrow state of the command.
	 * 
	 * @see #setSelection
	 */
	public abstract boolean getSelection();

	/**
	 * Sets the selection state of the command.
	 * 
	 * @param selected the new selection state.
	 * 
	 * @see #getSelection
	 */
	public abstract void setSelection(boolean selected);

}
