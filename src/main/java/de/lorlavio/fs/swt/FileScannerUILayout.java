package de.lorlavio.fs.swt;

import de.lorlavio.fs.swt.widgets.NativeView;
import de.lorlavio.swt.UICommand;
import de.lorlavio.swt.UILayout;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Base class of the FileScanner window layouts. A layout builds the window and offers its commands and widgets; a
 * command the layout does not offer is an empty {@code UICommandCollection}, which is not available.
 */
abstract class FileScannerUILayout extends UILayout {

	/**
	 * Construct {@code FileScannerUILayout}.
	 *
	 * @param name the layout name.
	 */
	protected FileScannerUILayout(String name) {
		super(name);
	}

	/**
	 * Get the command File &gt; New &gt; Window.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdNewWindow();

	/**
	 * Get the command File &gt; Open.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdOpenFile();

	/**
	 * Get the command File &gt; Exit.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdExit();

	/**
	 * Get the command Edit &gt; Copy.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdEditCopy();

	/**
	 * Get the command Edit &gt; Export.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdEditExport();

	/**
	 * Get the command Goto &gt; Find Input.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdSearchHelp();

	/**
	 * Get the command Goto &gt; Find Next Match.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdSearchNext();

	/**
	 * Get the command Goto &gt; Find Previous Match.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdSearchPrevious();

	/**
	 * Get the command Goto &gt; First Format.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdGotoFormatStart();

	/**
	 * Get the command Goto &gt; Last Format.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdGotoFormatEnd();

	/**
	 * Get the (check) command Help &gt; Show Log.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdToggleLog();

	/**
	 * Get the command Help &gt; Show VM Info.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdVMInfo();

	/**
	 * Get the command Help &gt; Check for Update.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdCheckForUpdate();

	/**
	 * Get the command Help &gt; About.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdAbout();

	/**
	 * Get the command Stop Task.
	 *
	 * @return the command.
	 */
	public abstract UICommand cmdStopScan();

	/**
	 * Get the search field.
	 *
	 * @return the search field.
	 */
	public abstract Text searchText();

	/**
	 * Get the tree of scan results.
	 *
	 * @return the tree of scan results.
	 */
	public abstract Tree resultTree();

	/**
	 * Get the view showing the selected scan result.
	 *
	 * @return the view showing the selected scan result.
	 */
	public abstract NativeView nativeView();

	/**
	 * Get the status line.
	 *
	 * @return the status line.
	 */
	public abstract Label statusLabel();

}
