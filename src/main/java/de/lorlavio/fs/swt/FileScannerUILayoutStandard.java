/*
 * Builds the standard scanner window in setupShell and hands out its commands and widgets through
 * getters. The menu bar is built first and keeps some of its commands in locals. Then the tool bar
 * is built, and each command that has both a menu item and a tool item is joined into a
 * two-element UICommandCollection, so one handle drives both widgets. Below the tool bar a sash
 * holds the result tree and the native view, and a status label fills the last row. Each getter
 * returns null until setupShell has run.
 */
package de.lorlavio.fs.swt;

import de.lorlavio.fs.resource.RB;
import de.lorlavio.fs.swt.widgets.NativeView;
import de.lorlavio.swt.UIBuilderContext;
import de.lorlavio.swt.UICommand;
import de.lorlavio.swt.UICommandCollection;
import de.lorlavio.swt.UICommandMenuItem;
import de.lorlavio.swt.UICommandToolItem;
import de.lorlavio.swt.UIMenuBuilder;
import de.lorlavio.swt.widgets.Dialogs;
import de.lorlavio.swt.widgets.ToolBars;
import de.lorlavio.util.resource.ResourceUnavailableException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

/**
 * The standard FileScanner window layout: a menu bar, a tool bar ending in the search field, the result tree beside
 * the native view, and a status line.
 */
public class FileScannerUILayoutStandard extends FileScannerUILayout {

	/**
	 * Both stay null until setupShell runs; the widget helpers below read them, and so do the
	 * shell and context getters.
	 */
	private Shell shell = null;
	private UIBuilderContext ctx = null;
	/**
	 * Filled by setupShell; a command offered in both the menu and the tool bar is stored as a
	 * joined collection.
	 */
	private UICommand cmdNewWindow;
	private UICommand cmdOpenFile;
	private UICommand cmdExit;
	private UICommand cmdEditCopy;
	private UICommand cmdEditExport;
	private UICommand cmdSearchHelp;
	private UICommand cmdSearchNext;
	private UICommand cmdSearchPrevious;
	private UICommand cmdGotoFormatStart;
	private UICommand cmdGotoFormatEnd;
	private UICommand cmdToggleLog;
	private UICommand cmdVMInfo;
	private UICommand cmdCheckForUpdate;
	private UICommand cmdAbout;
	private UICommand cmdStopScan;
	private Text searchText;
	private Tree resultTree;
	private NativeView nativeView;
	private Label statusLabel;

	/**
	 * Construct {@code FileScannerUILayoutStandard}.
	 */
	public FileScannerUILayoutStandard() {
		super("Standard");
	}

	@Override
	public void setupShell(Shell shell, UIBuilderContext uiContext) throws ResourceUnavailableException {
		// The shell and the context are stored before any widget is built, because beginMenu needs
		// this.shell as the parent of each drop-down menu, and menuItem and toolItem load their
		// texts and images through this.ctx.
		this.shell = shell;
		this.ctx = uiContext;
		shell.setText(uiContext.loadWidgetText(RB.FILE_SCANNER_UI));
		shell.setImages(uiContext.loadWidgetImages(RB.FILE_SCANNER_UI));
		shell.setLayout(new GridLayout(1, false));

		// The menu items are created first; the tool items are joined with them below.
		UIMenuBuilder menu = new UIMenuBuilder();

		// The bar menu opened here is the outermost level; each beginMenu below pushes a drop-down
		// under a cascade item and each endMenu returns one level, so the begins and ends must
		// stay paired.
		shell.setMenuBar(menu.beginMenu(new Menu(shell, SWT.BAR)));
		beginMenu(menu, RB.FILE_SCANNER_UI_MENU_FILE);
		beginMenu(menu, RB.FILE_SCANNER_UI_MENU_FILE_NEW);
		this.cmdNewWindow = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_FILE_NEW_WINDOW);
		menu.endMenu();
		// Open, Copy, Export and the two search steps stay in locals until their tool items exist,
		// and are then joined into the matching fields.
		UICommand menuOpenFile = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_FILE_OPEN);
		new MenuItem(menu.currentMenu(), SWT.SEPARATOR);
		this.cmdExit = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_FILE_EXIT);
		menu.endMenu();
		beginMenu(menu, RB.FILE_SCANNER_UI_MENU_EDIT);
		UICommand menuEditCopy = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_EDIT_COPY);
		UICommand menuEditExport = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_EDIT_EXPORT);
		menu.endMenu();
		beginMenu(menu, RB.FILE_SCANNER_UI_MENU_GOTO);
		this.cmdSearchHelp = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_GOTO_SEARCH_HELP);
		UICommand menuSearchNext = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_GOTO_SEARCH_NEXT);
		UICommand menuSearchPrevious = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_GOTO_SEARCH_PREVIOUS);
		new MenuItem(menu.currentMenu(), SWT.SEPARATOR);
		this.cmdGotoFormatStart = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_GOTO_FORMAT_START);
		this.cmdGotoFormatEnd = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_GOTO_FORMAT_END);
		menu.endMenu();
		beginMenu(menu, RB.FILE_SCANNER_UI_MENU_HELP);
		// A check item, so this command carries a toggled state, unlike the push items.
		this.cmdToggleLog = menuItem(menu, SWT.CHECK, RB.FILE_SCANNER_UI_MENU_HELP_LOG);
		this.cmdVMInfo = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_HELP_VMINFO);
		new MenuItem(menu.currentMenu(), SWT.SEPARATOR);
		this.cmdCheckForUpdate = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_HELP_CHECK_FOR_UPDATE);
		this.cmdAbout = menuItem(menu, SWT.PUSH, RB.FILE_SCANNER_UI_MENU_HELP_ABOUT);
		menu.endMenu();
		// The first endMenu closes Help and the second closes the bar menu itself.
		menu.endMenu();

		ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.HORIZONTAL);

		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.cmdOpenFile = join(menuOpenFile, toolItem(toolBar, RB.FILE_SCANNER_UI_MENU_FILE_OPEN));
		new ToolItem(toolBar, SWT.SEPARATOR);
		this.cmdEditCopy = join(menuEditCopy, toolItem(toolBar, RB.FILE_SCANNER_UI_MENU_EDIT_COPY));
		this.cmdEditExport = join(menuEditExport, toolItem(toolBar, RB.FILE_SCANNER_UI_MENU_EDIT_EXPORT));
		new ToolItem(toolBar, SWT.SEPARATOR);
		// Stop Task has no menu item, so its command is the tool item alone.
		this.cmdStopScan = toolItem(toolBar, RB.FILE_SCANNER_UI_STOP_TASK);
		new ToolItem(toolBar, SWT.SEPARATOR);
		this.cmdSearchPrevious = join(menuSearchPrevious,
				toolItem(toolBar, RB.FILE_SCANNER_UI_MENU_GOTO_SEARCH_PREVIOUS));
		this.cmdSearchNext = join(menuSearchNext, toolItem(toolBar, RB.FILE_SCANNER_UI_MENU_GOTO_SEARCH_NEXT));

		// The search field sits in the last tool item and takes the width the other items leave.
		final ToolItem searchItem = new ToolItem(toolBar, SWT.SEPARATOR);

		this.searchText = new Text(toolBar, SWT.SINGLE | SWT.BORDER | SWT.SEARCH);
		searchItem.setControl(this.searchText);
		// Registered after the search item is added, so every later resize of the tool bar widens
		// that item.
		toolBar.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				ToolBar resizedToolBar = (ToolBar) e.widget;

				// The index of the search item is looked up on each resize and then passed to
				// ToolBars.maximizeItemWidth.
				ToolBars.maximizeItemWidth(resizedToolBar, resizedToolBar.indexOf(searchItem));
			}

		});

		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);

		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The tree and the view share the sash, and the order in which they are created sets their
		// order from left to right.
		this.resultTree = new Tree(sash, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// The scroll bars are needed, the view's scroll adapter works through them.
		this.nativeView = new NativeView(sash, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// Weights of 1 and 3 give the tree a quarter of the sash width and the view three
		// quarters.
		sash.setWeights(new int[] { 1, 3 });

		// Created last, so it takes the bottom row of the one-column grid.
		this.statusLabel = new Label(shell, SWT.NONE);
		this.statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Dialogs.alignDialog(shell, SWT.CENTER, SWT.CENTER, 60, 60);
	}

	/**
	 * Opens a submenu: a cascade item is added to the current menu, then a drop-down menu becomes
	 * current until the matching endMenu.
	 */
	private void beginMenu(UIMenuBuilder menu, String[] key) throws ResourceUnavailableException {
		menuItem(menu, SWT.CASCADE, key);
		menu.beginMenu(new Menu(this.shell, SWT.DROP_DOWN));
	}

	/**
	 * Adds an item of the given style to the current menu, labels it from the resource key and
	 * wraps it as a command; separators skip this helper and are added directly.
	 */
	private UICommand menuItem(UIMenuBuilder menu, int style, String[] key) throws ResourceUnavailableException {
		MenuItem item = menu.addMenuItem(new MenuItem(menu.currentMenu(), style));

		item.setText(this.ctx.loadWidgetText(key));
		return new UICommandMenuItem(item);
	}

	/**
	 * Tool items get only an image and a tool tip from the key, with no text label.
	 */
	private UICommand toolItem(ToolBar toolBar, String[] key) throws ResourceUnavailableException {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);

		item.setImage(this.ctx.loadWidgetImage(key));
		// The menu texts double as tool tips, without their mnemonic marks.
		item.setToolTipText(this.ctx.loadWidgetText(key).replace("&", ""));
		return new UICommandToolItem(item);
	}

	/**
	 * Makes one command handle two widgets, with the menu command added first.
	 */
	private static UICommand join(UICommand menuCmd, UICommand toolCmd) {
		UICommandCollection cmd = new UICommandCollection(2);

		cmd.addCommand(menuCmd);
		cmd.addCommand(toolCmd);
		return cmd;
	}

	/**
	 * This getter and those below return the fields as setupShell left them, so each returns null
	 * before setupShell has run.
	 */
	@Override
	public Shell shell() {
		return this.shell;
	}

	@Override
	public UIBuilderContext ctx() {
		return this.ctx;
	}

	@Override
	public UICommand cmdNewWindow() {
		return this.cmdNewWindow;
	}

	@Override
	public UICommand cmdOpenFile() {
		return this.cmdOpenFile;
	}

	@Override
	public UICommand cmdExit() {
		return this.cmdExit;
	}

	@Override
	public UICommand cmdEditCopy() {
		return this.cmdEditCopy;
	}

	@Override
	public UICommand cmdEditExport() {
		return this.cmdEditExport;
	}

	@Override
	public UICommand cmdSearchHelp() {
		return this.cmdSearchHelp;
	}

	@Override
	public UICommand cmdSearchNext() {
		return this.cmdSearchNext;
	}

	@Override
	public UICommand cmdSearchPrevious() {
		return this.cmdSearchPrevious;
	}

	@Override
	public UICommand cmdGotoFormatStart() {
		return this.cmdGotoFormatStart;
	}

	@Override
	public UICommand cmdGotoFormatEnd() {
		return this.cmdGotoFormatEnd;
	}

	@Override
	public UICommand cmdToggleLog() {
		return this.cmdToggleLog;
	}

	@Override
	public UICommand cmdVMInfo() {
		return this.cmdVMInfo;
	}

	@Override
	public UICommand cmdCheckForUpdate() {
		return this.cmdCheckForUpdate;
	}

	@Override
	public UICommand cmdAbout() {
		return this.cmdAbout;
	}

	@Override
	public UICommand cmdStopScan() {
		return this.cmdStopScan;
	}

	@Override
	public Text searchText() {
		return this.searchText;
	}

	@Override
	public Tree resultTree() {
		return this.resultTree;
	}

	@Override
	public NativeView nativeView() {
		return this.nativeView;
	}

	@Override
	public Label statusLabel() {
		return this.statusLabel;
	}

}
