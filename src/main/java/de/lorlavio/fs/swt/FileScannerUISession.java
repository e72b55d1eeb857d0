package de.lorlavio.fs.swt;

import de.lorlavio.fs.core.FileScanner;
import de.lorlavio.fs.core.FileScannerListener;
import de.lorlavio.fs.core.FileScannerResult;
import de.lorlavio.fs.core.FileScannerResultType;
import de.lorlavio.fs.resource.RB;
import de.lorlavio.fs.swt.widgets.ExportDialog;
import de.lorlavio.fs.util.FileScannerResultPattern;
import de.lorlavio.swt.UIBuilderContext;
import de.lorlavio.swt.widgets.ApplicationError;
import de.lorlavio.swt.widgets.Dialogs;
import de.lorlavio.swt.widgets.ToolTips;
import de.lorlavio.util.logging.Log;
import de.lorlavio.util.resource.ResourceUnavailableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The scan of one file in a FileScanner window: runs the scan, fills the result tree while it runs and serves the
 * window's Edit and Goto commands on the results.
 * <p>
 * The scan runs on the session's own executor, which also runs the exports. Everything else, including the
 * listener calls of the scan, runs on the UI thread.
 * </p>
 */
final class FileScannerUISession {

	private static final Log LOG = new Log(FileScannerUISession.class);

	private final FileScannerUILayout layout;
	private final Display display;
	private final FileScanner scanner;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * The tree item of each result shown; results without equals, so identity.
	 */
	private final Map<FileScannerResult, TreeItem> items = new IdentityHashMap<>();
	private final List<ExportDialog> exportDialogs = new ArrayList<>();
	private final Image[] typeImages = new Image[FileScannerResultType.values().length];
	/**
	 * Set by close() on the UI thread; listener calls still queued then are dropped.
	 */
	private boolean closed = false;

	private final SelectionListener copyListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			cmdCopy();
		}

	};
	private final SelectionListener exportListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			cmdExport();
		}

	};
	private final SelectionListener searchNextListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			cmdSearch(true);
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// Enter in the search field
			cmdSearch(true);
		}

	};
	private final SelectionListener searchPreviousListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			cmdSearch(false);
		}

	};
	private final SelectionListener gotoFormatStartListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			cmdGotoFormat(true);
		}

	};
	private final SelectionListener gotoFormatEndListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			cmdGotoFormat(false);
		}

	};
	private final SelectionListener treeListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			showResult((TreeItem) e.item);
		}

	};

	/**
	 * Construct {@code FileScannerUISession}: open the file and start its scan. Must be called on the UI thread.
	 *
	 * @param layout the layout of the window showing the scan.
	 * @param inputFile the file to scan.
	 * @throws IOException if the file cannot be opened.
	 */
	FileScannerUISession(FileScannerUILayout layout, String inputFile) throws IOException {
		assert layout != null;
		assert inputFile != null;

		this.layout = layout;
		this.display = layout.shell().getDisplay();
		this.scanner = new FileScanner(inputFile);
		loadResources();

		TreeItem rootItem = new TreeItem(layout.resultTree(), SWT.NONE);

		setupItem(rootItem, this.scanner.root());
		layout.resultTree().addSelectionListener(this.treeListener);
		layout.cmdEditCopy().addSelectionListener(this.copyListener);
		layout.cmdEditExport().addSelectionListener(this.exportListener);
		layout.searchText().addSelectionListener(this.searchNextListener);
		layout.cmdSearchNext().addSelectionListener(this.searchNextListener);
		layout.cmdSearchPrevious().addSelectionListener(this.searchPreviousListener);
		layout.cmdGotoFormatStart().addSelectionListener(this.gotoFormatStartListener);
		layout.cmdGotoFormatEnd().addSelectionListener(this.gotoFormatEndListener);
		// The root result can be searched for from the start.
		layout.searchText().setEnabled(true);
		layout.cmdSearchNext().setEnabled(true);
		layout.cmdSearchPrevious().setEnabled(true);
		layout.cmdStopScan().setEnabled(true);
		this.scanner.start(this.executor, new FileScannerListener() {

			@Override
			public void scanStarted() {
				asyncExec(() -> setStatus(RB.FILE_SCANNER_UI_STATUS_STARTED));
			}

			@Override
			public void scanInput(FileScannerResult input) {
				asyncExec(() -> setStatus(RB.FILE_SCANNER_UI_STATUS_SCAN_INPUT));
			}

			@Override
			public void resultAdded(FileScannerResult result) {
				// The nodes are listed here, on the scan thread, before the scan adds to the inputs within.
				List<FileScannerResult> nodes = new ArrayList<>();

				listNodes(result, nodes);
				asyncExec(() -> addItems(nodes));
			}

			@Override
			public void scanFinished(boolean stopped) {
				asyncExec(() -> {
					setStatus(stopped ? RB.FILE_SCANNER_UI_STATUS_STOPPED : RB.FILE_SCANNER_UI_STATUS_FINISHED);
					FileScannerUISession.this.layout.cmdStopScan().setEnabled(false);
				});
			}

		});
		LOG.info("scan of ''{0}'' started", inputFile);
	}

	private void loadResources() {
		UIBuilderContext ctx = this.layout.ctx();

		try {
			this.layout.shell().setText(ctx.loadWidgetText(RB.FILE_SCANNER_UI_FILE, this.scanner.root().name()));
			this.typeImages[FileScannerResultType.INPUT.ordinal()] = ctx.loadWidgetImage(RB.FILE_SCANNER_UI_NAV_INPUT);
			this.typeImages[FileScannerResultType.FORMAT.ordinal()] = ctx
					.loadWidgetImage(RB.FILE_SCANNER_UI_NAV_FORMAT);
			this.typeImages[FileScannerResultType.DECODED.ordinal()] = ctx
					.loadWidgetImage(RB.FILE_SCANNER_UI_NAV_DECODED);
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(this.layout.shell(), e);
		}
	}

	/**
	 * Run a listener call on the UI thread, unless the display is gone or the session closed meanwhile.
	 */
	private void asyncExec(Runnable runnable) {
		if (!this.display.isDisposed()) {
			this.display.asyncExec(() -> {
				if (!this.closed) {
					runnable.run();
				}
			});
		}
	}

	private void setStatus(String[] statusKey) {
		try {
			this.layout.statusLabel().setText(this.layout.ctx().loadWidgetText(statusKey));
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(this.layout.shell(), e);
		}
	}

	private static void listNodes(FileScannerResult result, List<FileScannerResult> nodes) {
		nodes.add(result);
		for (FileScannerResult child : result.children()) {
			listNodes(child, nodes);
		}
	}

	/**
	 * Add the items of a result and its nodes; each node's parent comes before it.
	 */
	private void addItems(List<FileScannerResult> nodes) {
		for (FileScannerResult node : nodes) {
			TreeItem parentItem = this.items.get(node.parent());

			if (parentItem != null) {
				TreeItem item = new TreeItem(parentItem, SWT.NONE);

				setupItem(item, node);
				// The path to each input is opened, so the nesting shows.
				if (node == nodes.get(0) || node.type() == FileScannerResultType.INPUT) {
					expandPath(parentItem);
				}
				if (node.type() == FileScannerResultType.FORMAT) {
					this.layout.cmdGotoFormatStart().setEnabled(true);
					this.layout.cmdGotoFormatEnd().setEnabled(true);
				}
			}
		}
	}

	/**
	 * Expand an item and its parents, top down: an item below a collapsed one does not expand.
	 */
	private static void expandPath(TreeItem item) {
		if (item != null) {
			expandPath(item.getParentItem());
			item.setExpanded(true);
		}
	}

	private void setupItem(TreeItem item, FileScannerResult result) {
		item.setText(result.name());
		item.setImage(this.typeImages[result.type().ordinal()]);
		item.setData(result);
		this.items.put(result, item);
	}

	/**
	 * Get all items in tree order (each item before its children).
	 */
	private List<TreeItem> listItems() {
		List<TreeItem> list = new ArrayList<>();

		listItems(this.layout.resultTree().getItems(), list);
		return list;
	}

	private static void listItems(TreeItem[] treeItems, List<TreeItem> list) {
		for (TreeItem item : treeItems) {
			list.add(item);
			listItems(item.getItems(), list);
		}
	}

	private void selectResult(TreeItem item) {
		this.layout.resultTree().setSelection(item);
		showResult(item);
	}

	private void showResult(TreeItem item) {
		boolean selected = (item != null);

		this.layout.nativeView().setFileScannerResult(selected ? (FileScannerResult) item.getData() : null);
		this.layout.cmdEditCopy().setEnabled(selected);
		this.layout.cmdEditExport().setEnabled(selected);
	}

	void cmdCopy() {
		this.layout.nativeView().copyToClipboard();
	}

	void cmdExport() {
		Shell shell = this.layout.shell();

		try {
			ExportDialog dialog = new ExportDialog(shell, this.executor, this.layout.nativeView());

			this.exportDialogs.add(dialog);
			Dialogs.alignDialog(dialog.dialog(), SWT.CENTER, SWT.CENTER);
			dialog.dialog().open();
		} catch (ResourceUnavailableException e) {
			ApplicationError.open(shell, e);
		}
	}

	/**
	 * Select the next (or previous) result matching the search text, going round at the end; the search starts
	 * behind (or before) the selected result.
	 */
	void cmdSearch(boolean forward) {
		String searchText = this.layout.searchText().getText();
		FileScannerResultPattern pattern = new FileScannerResultPattern(searchText);
		List<TreeItem> list = listItems();
		TreeItem[] selection = this.layout.resultTree().getSelection();
		int size = list.size();
		int start = (selection.length > 0 ? list.indexOf(selection[0]) : (forward ? -1 : size));
		TreeItem found = null;

		for (int i = 1; found == null && i <= size; i++) {
			TreeItem item = list.get(Math.floorMod(start + (forward ? i : -i), size));

			if (pattern.match((FileScannerResult) item.getData())) {
				found = item;
			}
		}
		if (found != null) {
			selectResult(found);
		} else {
			// A balloon, which shows at the search field (see FileScannerUI.cmdSearchHelp).
			ToolTips.safeDisplay(this.layout.shell(), SWT.BALLOON | SWT.ICON_WARNING,
					RB.FILE_SCANNER_UI_TOOLTIP_SEARCH_FAILED,
					ToolTips.location(this.layout.searchText(), SWT.LEFT, SWT.BOTTOM), searchText);
		}
	}

	/**
	 * Select the first (or last) format result.
	 */
	void cmdGotoFormat(boolean first) {
		TreeItem found = null;

		for (TreeItem item : listItems()) {
			if (((FileScannerResult) item.getData()).type() == FileScannerResultType.FORMAT
					&& (found == null || !first)) {
				found = item;
			}
		}
		if (found != null) {
			selectResult(found);
		}
	}

	/**
	 * Request the scan to stop.
	 */
	void stop() {
		this.scanner.stop();
	}

	/**
	 * Stop the scan, wait for it and release the session: its export dialogs, the commands it serves and the tree.
	 * The layout is left as before the session, for the next one.
	 */
	void close() {
		this.closed = true;
		this.scanner.close();
		this.executor.shutdownNow();
		for (ExportDialog dialog : this.exportDialogs) {
			if (!dialog.dialog().isDisposed()) {
				dialog.dialog().dispose();
			}
		}
		this.layout.cmdEditCopy().removeSelectionListener(this.copyListener);
		this.layout.cmdEditExport().removeSelectionListener(this.exportListener);
		this.layout.cmdSearchNext().removeSelectionListener(this.searchNextListener);
		this.layout.cmdSearchPrevious().removeSelectionListener(this.searchPreviousListener);
		this.layout.cmdGotoFormatStart().removeSelectionListener(this.gotoFormatStartListener);
		this.layout.cmdGotoFormatEnd().removeSelectionListener(this.gotoFormatEndListener);
		this.layout.cmdEditCopy().setEnabled(false);
		this.layout.cmdEditExport().setEnabled(false);
		this.layout.cmdSearchNext().setEnabled(false);
		this.layout.cmdSearchPrevious().setEnabled(false);
		this.layout.cmdGotoFormatStart().setEnabled(false);
		this.layout.cmdGotoFormatEnd().setEnabled(false);
		this.layout.cmdStopScan().setEnabled(false);
		// The widgets are gone when the window itself is being closed.
		if (!this.layout.resultTree().isDisposed()) {
			this.layout.searchText().removeSelectionListener(this.searchNextListener);
			this.layout.searchText().setEnabled(false);
			this.layout.resultTree().removeSelectionListener(this.treeListener);
			this.layout.resultTree().removeAll();
			this.layout.nativeView().setFileScannerResult(null);
			this.layout.statusLabel().setText("");
			try {
				this.layout.shell().setText(this.layout.ctx().loadWidgetText(RB.FILE_SCANNER_UI));
			} catch (ResourceUnavailableException e) {
				ApplicationError.open(this.layout.shell(), e);
			}
		}
		this.items.clear();
		LOG.info("scan session closed");
	}

}
