package de.lorlavio.fs.swt.widgets;

import de.lorlavio.fs.core.transfer.ExportHandler;
import de.lorlavio.swt.events.ScrollAdapter;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.PaintEvent;

/**
 * {@link NativeView} control part that renders domain specific data.
 */
abstract class DataRenderer {

	/**
	 * Check whether the renderer needs a caret.
	 *
	 * @return {@code true} if the renderer needs a caret.
	 */
	public abstract boolean needsCaret();

	/**
	 * Check whether the renderer needs a transparency (alpha-channel capable) colors.
	 *
	 * @return {@code true} if the renderer needs transparency capable colors.
	 */
	public abstract boolean needsTransparency();

	/**
	 * Update the scroll adapter configuration.
	 *
	 * @param scrollAdapter the scroll adapter to update.
	 */
	public abstract void updateScrollAdapter(ScrollAdapter scrollAdapter);

	/**
	 * Paint the rendered data.
	 *
	 * @param e the paint event
	 * @param scrollAdapter the scroll adapter
	 */
	public abstract void paint(PaintEvent e, ScrollAdapter scrollAdapter);

	/**
	 * Copy selected data to clipboard.
	 *
	 * @param clipboard the clipboard to copy to
	 * @param scrollAdapter the scroll adapter, or {@code null} before the view's first paint
	 */
	public abstract void copyToClipboard(Clipboard clipboard, ScrollAdapter scrollAdapter);

	/**
	 * Query this renderer's {@link ExportHandler}.
	 *
	 * @return the renderer's {@link ExportHandler}.
	 */
	public abstract ExportHandler[] queryExportHandler();

	/**
	 * Dispose any resources allocated by this renderer.
	 */
	public abstract void dispose();

}
