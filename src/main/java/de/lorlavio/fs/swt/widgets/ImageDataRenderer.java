/*
 * Decodes the handler's image data once, in the constructor, into an SWT Image and uses it for the
 * view: scroll extent in scroll units, painting the visible part, clipboard copy and BMP/JPEG/PNG
 * export handlers. If decoding fails, image stays null and every method falls back: zero scroll
 * size, nothing painted or copied, no export handlers. Exports do not use the decoded Image; they
 * re-read the handler's stream and re-encode it through the inner ImageExportHandler, which calls
 * back into export with its SWT format constant.
 */
package de.lorlavio.fs.swt.widgets;

import de.lorlavio.fs.core.transfer.ExportHandler;
import de.lorlavio.fs.core.transfer.ExportListener;
import de.lorlavio.fs.core.transfer.FileExportHandler;
import de.lorlavio.fs.core.transfer.ImageDataHandler;
import de.lorlavio.fs.resource.RB;
import de.lorlavio.io.Closeables;
import de.lorlavio.swt.Resources;
import de.lorlavio.swt.events.ScrollAdapter;
import de.lorlavio.util.logging.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * {@link DataRenderer} implementation for {@link ImageDataHandler}.
 */
class ImageDataRenderer extends DataRenderer {

	private static final Log LOG = new Log(ImageDataRenderer.class);
	private final ImageDataHandler handler;
	/**
	 * Null when decoding failed or after dispose; every method checks it first.
	 */
	private Image image = null;

	public ImageDataRenderer(Device device, ImageDataHandler dataHandler) {
		assert dataHandler != null;
		this.handler = dataHandler;

		ImageLoader imageLoader = new ImageLoader();
		InputStream content = this.handler.inputStream();

		try {
			// Only the first decoded frame is shown.
			ImageData[] imageDatas = imageLoader.load(content);

			this.image = new Image(device, imageDatas[0]);
		} catch (SWTException e) {
			LOG.warning(e, "Cannot load image");
		} finally {
			// Closes the stream whether decoding succeeded or not.
			Closeables.safeClose(content);
		}
	}

	@Override
	public boolean needsCaret() {
		return false;
	}

	@Override
	public boolean needsTransparency() {
		return true;
	}

	@Override
	public void updateScrollAdapter(ScrollAdapter scrollAdapter) {
		if (this.image != null) {
			Rectangle imageBounds = this.image.getBounds();
			Point unit = scrollAdapter.unit();

			// Rounds up to whole scroll units so a partial last unit stays reachable; for example,
			// a width of 101 with a unit of 10 gives (101 + 9) / 10 = 11.
			scrollAdapter.setSize((imageBounds.width + unit.x - 1) / unit.x, (imageBounds.height + unit.y - 1) / unit.y);
		} else {
			scrollAdapter.setSize(0, 0);
		}
	}

	@Override
	public void paint(PaintEvent e, ScrollAdapter scrollAdapter) {
		if (this.image != null) {
			Rectangle imageBounds = this.image.getBounds();
			Point origin = scrollAdapter.origin();
			Point unit = scrollAdapter.unit();
			// Position of the image's top-left corner in control coordinates after scrolling; for
			// example, origin x 0, horizontal position 3 and unit 10 give currentX = -30.
			int currentX = origin.x - scrollAdapter.getHorizontalPosition() * unit.x;
			int currentY = origin.y - scrollAdapter.getVerticalPosition() * unit.y;
			Rectangle scrolledBounds = new Rectangle(currentX, currentY, imageBounds.width, imageBounds.height);

			// Clips to the area being repainted, and subtracting currentX/currentY maps it back
			// into image coordinates; continuing the example, a repaint from x 0 with width 50
			// copies source x 30 to 80.
			imageBounds = new Rectangle(e.x, e.y, e.width, e.height).intersection(scrolledBounds);
			if (!imageBounds.isEmpty()) {
				e.gc.drawImage(this.image, imageBounds.x - currentX, imageBounds.y - currentY, imageBounds.width,
						imageBounds.height, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
			}
		}
	}

	@Override
	public void copyToClipboard(Clipboard clipboard, ScrollAdapter scrollAdapter) {
		if (this.image != null) {
			// Only the pixel data is placed on the clipboard, through ImageTransfer; the scroll
			// adapter is not used.
			ImageData imageData = this.image.getImageData();
			ImageTransfer imageTransfer = ImageTransfer.getInstance();

			clipboard.setContents(new Object[] { imageData }, new Transfer[] { imageTransfer });
		}
	}

	@Override
	public ExportHandler[] queryExportHandler() {
		ExportHandler[] exportHandler;

		if (this.image != null) {
			// One handler per output format, each with its own resource key, default file name and
			// SWT format constant.
			exportHandler = new ExportHandler[] { new ImageExportHandler(RB.BMP_EXPORT_HANDLER, "image.bmp",
					SWT.IMAGE_BMP), new ImageExportHandler(RB.JPEG_EXPORT_HANDLER, "image.jpg", SWT.IMAGE_JPEG),
					new ImageExportHandler(RB.PNG_EXPORT_HANDLER, "image.png", SWT.IMAGE_PNG) };
		} else {
			exportHandler = new ExportHandler[0];
		}
		return exportHandler;
	}

	@Override
	public void dispose() {
		this.image = Resources.safeDispose(this.image);
	}

	/**
	 * Re-reads the raw data from the handler and writes it to destinationFile in the given SWT
	 * format. Progress is reported only as 0 before and 100 after. SWT decode or encode failures
	 * become an IOException, and the stream is closed in every case.
	 */
	void export(ExportListener listener, File destinationFile, int format) throws IOException {
		ImageLoader imageLoader = new ImageLoader();
		InputStream content = this.handler.inputStream();

		try {
			listener.exportStarted();
			listener.exportProgress(0);
			imageLoader.load(content);
			imageLoader.save(destinationFile.toString(), format);
			listener.exportProgress(100);
		} catch (SWTException e) {
			throw new IOException("Cannot load or save image", e);
		} finally {
			Closeables.safeClose(content);
		}
	}

	private class ImageExportHandler extends FileExportHandler {

		/**
		 * SWT image format constant passed to ImageLoader.save.
		 */
		private final int format;

		public ImageExportHandler(String[] resourceKey, String defaultDestination, int format) {
			super(resourceKey, defaultDestination);
			this.format = format;
		}

		@Override
		protected void export(ExportListener listener, File destinationFile) throws IOException {
			// Delegates to the enclosing renderer, which owns the data handler to read from.
			ImageDataRenderer.this.export(listener, destinationFile, this.format);
		}

	}

}
