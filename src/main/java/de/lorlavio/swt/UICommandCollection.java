package de.lorlavio.swt;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionListener;

/**
 * {@code UICommand} sub-class implementing a command that controls multiple commands at once.
 */
public class UICommandCollection extends UICommand {

	/**
	 * Members in insertion order; the first member supplies the values reported by the getters.
	 */
	private final ArrayList<UICommand> cmds = new ArrayList<>();

	/**
	 * Construct {@code UICommandCollection}.
	 * 
	 * @param expectedCmds the expected number of commands to collect (currently unused).
	 */
	public UICommandCollection(int expectedCmds) {
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#available()
	 */
	@Override
	public boolean available() {
		// An empty collection reports unavailable; otherwise the first member stands for all.
		return (this.cmds.size() > 0 ? this.cmds.get(0).available() : false);
	}

	/**
	 * Add a new {@code UICommand} to the collection.
	 * 
	 * @param cmd the command to add.
	 */
	public void addCommand(UICommand cmd) {
		// A command added later does not receive listeners or enabled and selection state applied
		// to the collection earlier.
		this.cmds.add(cmd);
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#addSelectionListener(org.eclipse.swt.events.SelectionListener)
	 */
	@Override
	public void addSelectionListener(SelectionListener listener) {
		// The same listener goes to every member, so it fires for whichever member is selected.
		for (UICommand cmd : this.cmds) {
			cmd.addSelectionListener(listener);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#getEnabled()
	 */
	@Override
	public boolean getEnabled() {
		// An empty collection reports false.
		return (this.cmds.size() > 0 ? this.cmds.get(0).getEnabled() : false);
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#getSelection()
	 */
	@Override
	public boolean getSelection() {
		return (this.cmds.size() > 0 ? this.cmds.get(0).getSelection() : false);
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#removeSelectionListener(org.eclipse.swt.events.SelectionListener)
	 */
	@Override
	public void removeSelectionListener(SelectionListener listener) {
		for (UICommand cmd : this.cmds) {
			cmd.removeSelectionListener(listener);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Setters fan out to every member to keep them in step.
		for (UICommand cmd : this.cmds) {
			cmd.setEnabled(enabled);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.swt.UICommand#setSelection(boolean)
	 */
	@Override
	public void setSelection(boolean selected) {
		for (UICommand cmd : this.cmds) {
			cmd.setSelection(selected);
		}
	}

}
