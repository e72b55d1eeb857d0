/*
 * Draws the lines of a TextDataHandler as styled text through one SWT TextLayout that holds only a
 * window of lines around the scroll position. Lines are read through a TextDataCache, and each
 * TextData piece gets one of seven styles chosen by its type. On each paint, updateText rebuilds
 * the window when the visible lines fall outside it, and it grows the scroll size as more lines
 * become known. Clipboard copies write plain text and RTF from the shared cache, up to a 1 MiB
 * memory limit. File exports open a fresh cache each time. dispose releases the layout and the
 * cache.
 */
package de.lorlavio.fs.swt.widgets;

import de.lorlavio.fs.core.transfer.ExportHandler;
import de.lorlavio.fs.core.transfer.ExportListener;
import de.lorlavio.fs.core.transfer.FileExportHandler;
import de.lorlavio.fs.core.transfer.TextData;
import de.lorlavio.fs.core.transfer.TextDataHandler;
import de.lorlavio.fs.core.transfer.TextDataType;
import de.lorlavio.fs.resource.RB;
import de.lorlavio.fs.util.TextDataCache;
import de.lorlavio.io.Closeables;
import de.lorlavio.swt.Resources;
import de.lorlavio.swt.events.ScrollAdapter;
import de.lorlavio.swt.io.RTFWriter;
import de.lorlavio.util.MemoryLimiter;
import de.lorlavio.util.Strings;
import de.lorlavio.util.logging.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Stack;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Canvas;

class TextDataRenderer extends DataRenderer {

	private static final Log LOG = new Log(TextDataRenderer.class);

	/**
	 * Holds the lines from textLineStart up to, but not including, textLineEnd, each ended by a
	 * line separator.
	 */
	private TextLayout text;
	private final TextStyle[] styles;
	/**
	 * x is the widest layout width seen so far in character units and only grows; y is the cache's
	 * line count at the last window rebuild.
	 */
	private final Point textExtent = new Point(0, 0);
	private int textLineStart = 0;
	private int textLineEnd = 0;
	private TextDataCache textDataCache;
	/**
	 * The exports read through caches of their own, since the view's cache closes when another
	 * result is selected.
	 */
	private final TextDataHandler textDataHandler;

	public TextDataRenderer(Device device, TextStyle[] styles, TextDataHandler textDataHandler) {
		assert device != null;
		assert styles != null;
		assert textDataHandler != null;

		this.text = new TextLayout(device);

		GC gc = new GC(device);

		// Tab stops fall every four average character widths of the device's default GC font, not
		// of the style fonts.
		this.text.setTabs(new int[] { 4 * gc.getFontMetrics().getAverageCharWidth() });
		gc.dispose();
		this.styles = styles;
		this.textDataCache = new TextDataCache(textDataHandler);
		this.textDataHandler = textDataHandler;
	}

	@Override
	public boolean needsCaret() {
		return true;
	}

	@Override
	public boolean needsTransparency() {
		return false;
	}

	@Override
	public void updateScrollAdapter(ScrollAdapter scrollAdapter) {
		// Width is always passed with true; the height flag is true only once the cache reports a
		// max line count of zero or more, while a negative value means the total is still unknown.
		scrollAdapter.setSize(this.textExtent.x, true, this.textExtent.y, this.textDataCache.getMaxLineCount() >= 0);
	}

	@Override
	public void paint(PaintEvent e, ScrollAdapter scrollAdapter) {
		updateText((Canvas) e.widget, e.gc, scrollAdapter);

		Point origin = scrollAdapter.origin();
		Point unit = scrollAdapter.unit();
		int x = origin.x - (scrollAdapter.getHorizontalPosition() * unit.x);
		int y = origin.y - ((scrollAdapter.getVerticalPosition() - this.textLineStart) * unit.y);

		this.text.draw(e.gc, x, y);
	}

	@Override
	public void copyToClipboard(Clipboard clipboard, ScrollAdapter scrollAdapter) {
		StringWriter textBuffer = null;
		StringWriter rtfBuffer = null;
		RTFWriter rtfWriter = null;

		try {
			textBuffer = new StringWriter();
			rtfBuffer = new StringWriter();
			rtfWriter = new RTFWriter(rtfBuffer);
			for (TextStyle style : this.styles) {
				rtfWriter.addStyle(style);
			}

			// Copying stops once the limiter reports the 1 MiB limit; the lines read so far are
			// still put on the clipboard, and a warning is logged.
			MemoryLimiter limiter = new MemoryLimiter(1024 * 1024);

			for (int line = 0; this.textDataCache.canGetLine(line) && !limiter.limit(); line++) {
				for (TextData data : this.textDataCache.getLine(line)) {
					textBuffer.write(data.text());
					rtfWriter.selectStyle(getStyle(data.type()));
					rtfWriter.write(data.text());
				}
				textBuffer.write(Strings.LINE_SEPARATOR);
				rtfWriter.writePar();
			}
			// The writer is closed before rtfBuffer is read so the RTF output is complete.
			rtfWriter = Closeables.safeClose(rtfWriter);

			TextTransfer textTransfer = TextTransfer.getInstance();
			RTFTransfer rtfTransfer = RTFTransfer.getInstance();

			clipboard.setContents(new Object[] { textBuffer.toString(), rtfBuffer.toString() }, new Transfer[] {
					textTransfer, rtfTransfer });
			if (limiter.limitReached()) {
				LOG.warning("Operation interrupted due to low memory conditions");
			}
		}
		catch (IOException e) {
			LOG.warning(e, "Copying text data failed");
		}
		finally {
			textBuffer = Closeables.safeClose(textBuffer);
			rtfBuffer = Closeables.safeClose(rtfBuffer);
			rtfWriter = Closeables.safeClose(rtfWriter);
		}
		// Walking every line may let the cache report a max line count, so the scroll size is
		// refreshed. Before the view's first paint there is no scroll adapter yet; its setup sets
		// the size then.
		if (scrollAdapter != null) {
			updateScrollAdapter(scrollAdapter);
		}
	}

	@Override
	public ExportHandler[] queryExportHandler() {
		return new ExportHandler[] { new PlainTextExportHandler(), new RichTextExportHandler() };
	}

	@Override
	public void dispose() {
		this.text = Resources.safeDispose(this.text);
		this.textDataCache = Closeables.safeClose(this.textDataCache);
	}

	private void updateText(Canvas widget, GC gc, ScrollAdapter scrollAdapter) {
		Point unit = scrollAdapter.unit();
		int startLine = scrollAdapter.getVerticalPosition();
		// Rounds up so a partly visible last line counts: a height of 100 with 15-pixel lines
		// needs 7 lines.
		int linesRequired = (widget.getBounds().height + unit.y - 1) / unit.y;
		int maxLineCount = this.textDataCache.getMaxLineCount();
		int numberOfLines;

		if (maxLineCount >= 0) {
			// Counted from textLineStart: the number of lines the layout must hold to reach the
			// bottom of the view, capped by the max line count when it is known.
			numberOfLines = (Math.min(maxLineCount, startLine + linesRequired) - this.textLineStart);
		}
		else {
			numberOfLines = startLine + linesRequired - this.textLineStart;
		}

		if (startLine < this.textLineStart || (this.textLineEnd - this.textLineStart) < numberOfLines) {
			Device device = gc.getDevice();
			int linesPerPage = (device.getBounds().height + unit.y - 1) / unit.y;

			this.textLineStart = Math.max(0, startLine - (3 * linesPerPage));
			this.textLineEnd = this.textLineStart;

			int lineMax = this.textLineStart + (8 * linesPerPage);
			StringBuilder textBuffer = new StringBuilder();
			Stack<Integer> startStack = new Stack<>();
			Stack<TextStyle> styleStack = new Stack<>();

			while (this.textLineEnd < lineMax && this.textDataCache.canGetLine(this.textLineEnd)) {
				for (TextData data : this.textDataCache.getLine(this.textLineEnd)) {
					// Records each piece's start offset and style so styles can be applied after
					// the whole text is set.
					startStack.push(textBuffer.length());
					textBuffer.append(data.text());
					styleStack.push(getStyle(data.type()));
				}
				textBuffer.append(Strings.LINE_SEPARATOR);
				this.textLineEnd++;
			}
			this.text.setText(textBuffer.toString());

			int endIndex = textBuffer.length() - 1;

			// Works backwards so each style runs from its piece's start to just before the next
			// piece, making the line separators take the style of the piece before them.
			while (!startStack.empty()) {
				int startIndex = startStack.pop();

				this.text.setStyle(styleStack.pop(), startIndex, endIndex);
				endIndex = startIndex - 1;
			}

			// Layout width rounded up to whole character units, as the scroll adapter expects.
			int newTextExtentX = (this.text.getBounds().width + unit.x - 1) / unit.x;
			int newTextExtentY = this.textDataCache.getLineCount();

			if (this.textExtent.x < newTextExtentX || this.textExtent.y < newTextExtentY) {
				this.textExtent.x = Math.max(this.textExtent.x, newTextExtentX);
				this.textExtent.y = newTextExtentY;
				updateScrollAdapter(scrollAdapter);
			}
			else if (maxLineCount < 0 && this.textDataCache.getMaxLineCount() >= 0) {
				// The cache has just reported its max line count, which makes the height final.
				updateScrollAdapter(scrollAdapter);
			}
		}
	}

	/**
	 * Writes each line's pieces with no styling. Progress is reported only as 0 and then 100 once
	 * every line is written.
	 */
	void txtExport(ExportListener listener, File path) throws IOException {
		FileWriter fileWriter = null;
		TextDataCache exportCache = null;

		try {
			fileWriter = new FileWriter(path);
			exportCache = new TextDataCache(this.textDataHandler);
			listener.exportProgress(0);
			for (int line = 0; exportCache.canGetLine(line); line++) {
				for (TextData data : exportCache.getLine(line)) {
					fileWriter.write(data.text());
				}
				fileWriter.write(Strings.LINE_SEPARATOR);
			}
			listener.exportProgress(100);
		}
		finally {
			fileWriter = Closeables.safeClose(fileWriter);
			exportCache = Closeables.safeClose(exportCache);
		}
	}

	/**
	 * Registers all seven styles before writing, so each piece can select its style by type.
	 */
	void rtfExport(ExportListener listener, File path) throws IOException {
		RTFWriter rtfWriter = null;
		TextDataCache exportCache = null;

		try {
			rtfWriter = new RTFWriter(new FileWriter(path));
			exportCache = new TextDataCache(this.textDataHandler);
			for (TextStyle style : this.styles) {
				rtfWriter.addStyle(style);
			}
			listener.exportProgress(0);
			for (int line = 0; exportCache.canGetLine(line); line++) {
				for (TextData data : exportCache.getLine(line)) {
					rtfWriter.selectStyle(getStyle(data.type()));
					rtfWriter.write(data.text());
				}
				rtfWriter.writePar();
			}
			listener.exportProgress(100);
		}
		finally {
			rtfWriter = Closeables.safeClose(rtfWriter);
			exportCache = Closeables.safeClose(exportCache);
		}
	}

	/**
	 * Maps each text data type to its index in the styles array; any type not listed yields null.
	 */
	private TextStyle getStyle(TextDataType type) {
		TextStyle style = null;

		switch (type) {
		case VALUE:
			style = this.styles[0];
			break;
		case SYMBOL:
			style = this.styles[1];
			break;
		case KEYWORD:
			style = this.styles[2];
			break;
		case OPERATOR:
			style = this.styles[3];
			break;
		case LABEL:
			style = this.styles[4];
			break;
		case COMMENT:
			style = this.styles[5];
			break;
		case ERROR:
			style = this.styles[6];
			break;
		}
		return style;
	}

	/**
	 * Plain text export with default file name "text.txt"; it runs txtExport on the enclosing
	 * renderer.
	 */
	private class PlainTextExportHandler extends FileExportHandler {

		public PlainTextExportHandler() {
			super(RB.TXT_EXPORT_HANDLER, "text.txt");
		}

		@Override
		protected void export(ExportListener listener, File path) throws IOException {
			txtExport(listener, path);
		}

	}

	/**
	 * RTF export with default file name "text.rtf"; it runs rtfExport on the enclosing renderer.
	 */
	private class RichTextExportHandler extends FileExportHandler {

		public RichTextExportHandler() {
			super(RB.RTF_EXPORT_HANDLER, "text.rtf");
		}

		@Override
		protected void export(ExportListener listener, File path) throws IOException {
			rtfExport(listener, path);
		}

	}

}
