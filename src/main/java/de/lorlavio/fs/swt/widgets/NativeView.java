/*
 * A canvas that displays one FileScannerResult by handing painting, clipboard copies and extra
 * exports to a DataRenderer picked from the result's data handlers. The scroll adapter and caret
 * are created lazily on the first paint, because the character unit they use comes from the paint
 * GC's font metrics. Until then, changing the result only swaps the renderer, and the setup reads
 * the current renderer once it runs. On each result change the old renderer is disposed, the
 * scroll position returns to the top and the caret and background image follow the new renderer's
 * needs. The clipboard is created on first copy, and the dispose listener releases the renderer,
 * clipboard and background image.
 */
package de.lorlavio.fs.swt.widgets;

import de.lorlavio.fs.core.FileScannerResult;
import de.lorlavio.fs.core.transfer.DataHandler;
import de.lorlavio.fs.core.transfer.ExportHandler;
import de.lorlavio.fs.core.transfer.ImageDataHandler;
import de.lorlavio.fs.core.transfer.TextDataHandler;
import de.lorlavio.fs.resource.RB;
import de.lorlavio.swt.Resources;
import de.lorlavio.swt.UIBuilderContext;
import de.lorlavio.swt.events.ScrollAdapter;
import de.lorlavio.util.resource.ResourceUnavailableException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Viewer for files contents composed of a set of native SWT styles and allowing native copy operations.
 *
 */
public class NativeView extends Canvas {

	/**
	 * Pixel offset of the content's top-left corner; it is passed to the scroll adapter as its
	 * origin and is the caret's starting location.
	 */
	private static final Point ORIGIN = new Point(3, 3);

	private ScrollAdapter scrollAdapter = null;
	/**
	 * Loaded in the constructor from keys suffixed ".1" to ".7"; index 0 also supplies the widget
	 * font, and TextDataRenderer maps each text data type to one index.
	 */
	private final TextStyle[] styles = new TextStyle[7];
	/**
	 * Set as the background image only while the renderer asks for transparency; disposed with the
	 * widget.
	 */
	private Image renderBG;
	private Clipboard clipboard = null;
	private FileScannerResult result = null;
	/**
	 * Stays null while there is no result or the result offers neither an image nor a text
	 * handler.
	 */
	private DataRenderer renderer = null;

	/**
	 * Construct <code>NativeView</code>.
	 *
	 * @param parent The parent composite.
	 * @param style The style mask.
	 * @throws ResourceUnavailableException If any required resource could not be loaded.
	 */
	public NativeView(Composite parent, int style) throws ResourceUnavailableException {
		super(parent, style);

		Display display = getDisplay();

		setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));

		UIBuilderContext uiBuilder = new UIBuilderContext(this);
		// The first key part stays fixed and the second is rewritten each pass, so i = 0 loads the
		// style with suffix ".1".
		String[] key = new String[] { RB.NATIVE_VIEW_STYLES[0], null };

		for (int i = 0; i < this.styles.length; i++) {
			key[1] = RB.NATIVE_VIEW_STYLES[1] + "." + (i + 1);
			this.styles[i] = uiBuilder.loadStyle(key);
		}
		setFont(this.styles[0].font);

		this.renderBG = uiBuilder.loadWidgetImage(RB.NATIVE_VIEW_BACKGROUND);

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				handleDispose();
			}

		});
		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent event) {
				paint(event);
			}

		});
		addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent e) {
				// Letting traversal proceed lets keys such as Tab move focus out of the canvas.
				e.doit = true;
			}

		});
	}

	/**
	 * Set the {@linkplain FileScannerResult} to display.
	 *
	 * @param result The result to display.
	 */
	public void setFileScannerResult(FileScannerResult result) {
		// Setting the same result reference again skips everything below, so the renderer and
		// scroll position are kept.
		if ((this.result != result) || ((this.result != null) && (!this.result.equals(result)))) {
			this.result = result;
			if (this.renderer != null) {
				this.renderer.dispose();
				this.renderer = null;
			}
			if (this.result != null) {
				// The first image or text handler in the returned order wins, since both branches
				// require the renderer to still be null; handlers of other types are skipped.
				for (DataHandler handler : this.result.queryDataHandlers()) {
					if (this.renderer == null && handler instanceof ImageDataHandler) {
						this.renderer = new ImageDataRenderer(getDisplay(), (ImageDataHandler) handler);
					}
					else if (this.renderer == null && handler instanceof TextDataHandler) {
						this.renderer = new TextDataRenderer(getDisplay(), this.styles, (TextDataHandler) handler);
					}
				}
			}
			// Before the first paint the scroll adapter does not exist yet and this does nothing;
			// the setup in paint applies the renderer's state later.
			updateScrollAdapterCaretAndBackground();
			redraw();
		}
	}

	/**
	 * Get the {@linkplain FileScannerResult} displayed.
	 *
	 * @return The displayed result.
	 */
	public FileScannerResult getFileScannerResult() {
		return this.result;
	}

	/**
	 * Copy the displayed data to the clipboard.
	 */
	public void copyToClipboard() {
		if (this.renderer != null) {
			if (this.clipboard == null) {
				this.clipboard = new Clipboard(getDisplay());
			}
			// The scroll adapter is still null if the widget has never been painted.
			this.renderer.copyToClipboard(this.clipboard, this.scrollAdapter);
		}
	}

	/**
	 * Get all export handlers available for the displayed result and its renderer.
	 *
	 * @return An array of available export handler.
	 */
	public ExportHandler[] queryExportHandlers() {
		ExportHandler[] handlers;

		// Handlers of the result come first, then those of the renderer; for example 2 and 2 give
		// an array of 4 in that order.
		if (this.result != null) {
			ExportHandler[] fileScannerResultHandlers = this.result.queryExportHandlers();
			ExportHandler[] rendererHandlers = (this.renderer != null ? this.renderer.queryExportHandler()
					: new ExportHandler[0]);

			handlers = new ExportHandler[fileScannerResultHandlers.length + rendererHandlers.length];

			System.arraycopy(fileScannerResultHandlers, 0, handlers, 0, fileScannerResultHandlers.length);
			System.arraycopy(rendererHandlers, 0, handlers, fileScannerResultHandlers.length, rendererHandlers.length);
		}
		else {
			handlers = new ExportHandler[0];
		}
		return handlers;
	}

	void paint(PaintEvent event) {
		// The first paint only builds the scroll adapter and caret and does not call the renderer.
		if (this.scrollAdapter == null) {
			setupScrollAdapterCaretAndBackground(event.gc);
		}
		else if (this.renderer != null) {
			this.renderer.paint(event, this.scrollAdapter);
		}
	}

	void handleDispose() {
		if (this.renderer != null) {
			this.renderer.dispose();
			this.renderer = null;
		}
		if (this.clipboard != null) {
			this.clipboard.dispose();
			this.clipboard = null;
		}
		this.renderBG = Resources.safeDispose(this.renderBG);
		this.result = null;
	}

	private void setupScrollAdapterCaretAndBackground(GC gc) {
		FontMetrics fontMetrics = gc.getFontMetrics();
		// Scroll positions count in these units: one average character wide and one line high, in
		// pixels.
		Point unit = new Point(fontMetrics.getAverageCharWidth(), fontMetrics.getHeight());

		this.scrollAdapter = new ScrollAdapter(this, ORIGIN, unit, true);
		addControlListener(this.scrollAdapter);
		// The adapter reacts to resizes, wheel and key input and the two scroll bars, all of which
		// may be absent depending on the style.
		addListener(SWT.MouseWheel, this.scrollAdapter);
		addListener(SWT.KeyDown, this.scrollAdapter);

		ScrollBar horizontalBar = getHorizontalBar();

		if (horizontalBar != null) {
			horizontalBar.addSelectionListener(this.scrollAdapter);
		}

		ScrollBar verticalBar = getVerticalBar();

		if (verticalBar != null) {
			verticalBar.addSelectionListener(this.scrollAdapter);
		}

		Caret caret = new Caret(this, SWT.NONE);

		caret.setLocation(ORIGIN);
		caret.setSize(unit);
		// This is only the initial state; the update call below sets visibility from the renderer.
		caret.setVisible(this.result != null);

		setCaret(caret);

		updateScrollAdapterCaretAndBackground();
	}

	private void updateScrollAdapterCaretAndBackground() {
		if (this.scrollAdapter != null) {
			// Every new result starts scrolled to the top-left.
			this.scrollAdapter.setHorizontalPosition(0);
			this.scrollAdapter.setVerticalPosition(0);
			if (this.renderer != null) {
				this.renderer.updateScrollAdapter(this.scrollAdapter);
				getCaret().setVisible(this.renderer.needsCaret());
				setBackgroundImage((this.renderer.needsTransparency() ? this.renderBG : null));
			}
			else {
				// With nothing to render there is no scrollable area, no caret and no background
				// image.
				this.scrollAdapter.setSize(0, 0);
				getCaret().setVisible(false);
				setBackgroundImage(null);
			}
		}
	}

}
