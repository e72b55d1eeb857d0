package de.lorlavio.swt;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Widget;

/**
 * Class contains utility methods for the class {@code Program}.
 */
public class Programs {

	private static final ResourceCache<Image> IMAGE_CACHE = new ResourceCache<>();

	/**
	 * Get the program image associated with the given file name. This is the image assigned
	 * to the executable associated with the given file name.
	 * <p>
	 * Actual image resources are cached per given {@code Widget} and will be disposed automatically when the widget
	 * gets disposed.
	 * </p>
	 * 
	 * @param widget the Widget the image is used with.
	 * @param fileName the file name to query the image for.
	 * 
	 * @return the program image or null if no image could be found.
	 * 
	 * @see Program#findProgram(String)
	 * @see ResourceCache
	 */
	public static Image getProgramImage(Widget widget, String fileName) {
		// lastIndexOf picks the final extension, e.g. "a.tar.gz" gives ".gz"; a name without a dot
		// returns null.
		int extIndex = fileName.lastIndexOf('.');
		Image image = null;

		if (extIndex >= 0) {
			// The extension keeps its dot and serves as both cache key and lookup argument, so
			// files of one type share one Image per widget.
			String fileNameExt = fileName.substring(extIndex);

			image = IMAGE_CACHE.get(widget, fileNameExt);
			if (image == null || image.isDisposed()) {
				Program program = Program.findProgram(fileNameExt);

				// Without a program or image data nothing is cached, so the lookup repeats on the
				// next call.
				if (program != null) {
					ImageData programImageData = program.getImageData();

					if (programImageData != null) {
						image = new Image(widget.getDisplay(), programImageData);
						IMAGE_CACHE.put(widget, fileNameExt, image);
					}
				}
			}
		}
		return image;
	}
}
