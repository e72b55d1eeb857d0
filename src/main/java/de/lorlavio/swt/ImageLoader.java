/*
 * Loads an SWT Image from a named resource stream on the owner widget's display. It reuses the
 * image cached for the same owner and name unless that image has been disposed. Errors while
 * opening or decoding are wrapped in ResourceUnavailableException.
 */
package de.lorlavio.swt;

import de.lorlavio.io.Closeables;
import de.lorlavio.io.InputStreams;
import de.lorlavio.util.resource.ResourceLoader;
import de.lorlavio.util.resource.ResourceUnavailableException;

import java.io.InputStream;
import java.util.Locale;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;

/**
 * Resource loader for loading {@code Image} resources.
 */
public class ImageLoader implements ResourceLoader<Image> {

	private static final ResourceCache<Image> CACHE = new ResourceCache<>();
	private Widget owner;

	/**
	 * Construct {@code ImageLoader}.
	 * 
	 * @param owner the {@code Widget} the loaded image should be attached to.
	 */
	public ImageLoader(Widget owner) {
		assert (owner != null);

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.util.resource.ResourceLoader#loadResource(java.lang.String[], java.util.Locale, java.lang.String)
	 */
	@Override
	public Image loadResource(String[] basenames, Locale locale, String value) throws ResourceUnavailableException {
		Image loadedImage = CACHE.get(this.owner, value);

		// A disposed image counts as a miss, so an image disposed elsewhere is reloaded and its
		// entry overwritten by put.
		if (loadedImage == null || loadedImage.isDisposed()) {
			InputStream imageStream = null;

			try {
				imageStream = InputStreams.createISFromResource(value);
				loadedImage = new Image(owner.getDisplay(), imageStream);
				// Caching happens only after the Image is built, so a failed load leaves no entry
				// behind.
				CACHE.put(this.owner, value, loadedImage);
			} catch (Exception e) {
				throw new ResourceUnavailableException(basenames, locale, "Loading image resource '" + value
						+ "' failed.", e);
			} finally {
				// This runs on success and on failure. It is safe to close here because the Image
				// constructor has already consumed the stream.
				imageStream = Closeables.safeClose(imageStream);
			}
		}
		return loadedImage;
	}

}
