/*
 * Builds a TextStyle from a string of three ';'-separated parts: a font description for
 * FontLoader, then foreground and background color strings for ColorLoader. The font and colors
 * come from those loaders' caches, so they are owned and disposed through the loaders' widgets,
 * not by this class.
 */
package de.lorlavio.swt;

import de.lorlavio.util.resource.ResourceLoader;
import de.lorlavio.util.resource.ResourceUnavailableException;

import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Resource loader for loading {@code TextStyle} resources.
 */
public class TextStyleLoader implements ResourceLoader<TextStyle> {

	/**
	 * The injected loaders decide which widget owns the loaded font and colors.
	 */
	private FontLoader fontLoader;
	private ColorLoader colorLoader;

	/**
	 * Construct {@code TextStyleLoader}.
	 * 
	 * @param fontLoader the {@code FontLoader} to use for loading fonts.
	 * @param colorLoader the {@code ColorLoader} to use for loading colors.
	 */
	public TextStyleLoader(FontLoader fontLoader, ColorLoader colorLoader) {
		assert (fontLoader != null);
		assert (colorLoader != null);

		this.fontLoader = fontLoader;
		this.colorLoader = colorLoader;
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.util.resource.ResourceLoader#loadResource(java.lang.String[], java.util.Locale, java.lang.String)
	 */
	@Override
	public TextStyle loadResource(String[] basenames, Locale locale, String value) throws ResourceUnavailableException {
		String fontValue;
		String foregroundValue;
		String backgroundValue;

		try {
			// For example, "F;0|0|0;255|255|255" gives the font "F", foreground "0|0|0" and
			// background "255|255|255". Empty parts are skipped, so "F;;0|0|0" has only two tokens
			// and fails. Parts beyond the third are ignored.
			StringTokenizer valueTokenizer = new StringTokenizer(value, ";");

			fontValue = valueTokenizer.nextToken();
			foregroundValue = valueTokenizer.nextToken();
			backgroundValue = valueTokenizer.nextToken();
		} catch (Exception e) {
			throw new ResourceUnavailableException(basenames, locale, "Cannot decode a text style from '" + value
					+ "'.", e);
		}

		// A failure in any of these three loads propagates as the loader's own
		// ResourceUnavailableException, and a font already loaded stays cached.
		Font font = this.fontLoader.loadResource(basenames, locale, fontValue);
		Color foreground = this.colorLoader.loadResource(basenames, locale, foregroundValue);
		Color background = this.colorLoader.loadResource(basenames, locale, backgroundValue);

		// The style only references the cached resources, so disposing it is not needed and they
		// live until their owner widget is disposed.
		return new TextStyle(font, foreground, background);
	}

}
