/*
 * Turns a string of three '|'-separated integers into an SWT Color on the owner widget's display.
 * A cache shared by every ColorLoader returns the earlier Color for the same owner and string, and
 * disposes the cached colors when the owner widget is disposed.
 */
package de.lorlavio.swt;

import de.lorlavio.util.resource.ResourceLoader;
import de.lorlavio.util.resource.ResourceUnavailableException;

import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Widget;

/**
 * Resource loader for loading {@code Color} resources.
 */
public class ColorLoader implements ResourceLoader<Color> {

	/**
	 * Static, so loaders created for the same widget share entries.
	 */
	private static final ResourceCache<Color> CACHE = new ResourceCache<>();
	private Widget owner;

	/**
	 * Construct {@code ColorLoader}.
	 * 
	 * @param owner the {@code Widget} the loaded color should be attached to.
	 */
	public ColorLoader(Widget owner) {
		assert (owner != null);

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.util.resource.ResourceLoader#loadResource(java.lang.String[], java.util.Locale, java.lang.String)
	 */
	@Override
	public Color loadResource(String[] basenames, Locale locale, String value) throws ResourceUnavailableException {
		// The key is the raw string, so two spellings of one color create two Color objects.
		Color loadedColor = CACHE.get(this.owner, value);

		if (loadedColor == null) {
			int red;
			int green;
			int blue;

			try {
				// For example, "255|128|0" yields 255, 128 and 0, and tokens after the third are
				// ignored. Empty parts are skipped, so "255||0" has only two tokens, and the third
				// nextToken then throws.
				StringTokenizer valueTokenizer = new StringTokenizer(value, "|");

				red = Integer.parseInt(valueTokenizer.nextToken());
				green = Integer.parseInt(valueTokenizer.nextToken());
				blue = Integer.parseInt(valueTokenizer.nextToken());
			} catch (Exception e) {
				throw new ResourceUnavailableException(basenames, locale, "Cannot decode a RGV value from '" + value
						+ "'.", e);
			}

			// This lies outside the try, so SWT's IllegalArgumentException for a component outside
			// 0..255 is not wrapped.
			loadedColor = new Color(this.owner.getDisplay(), red, green, blue);
			CACHE.put(this.owner, value, loadedColor);
		}
		return loadedColor;
	}

}
