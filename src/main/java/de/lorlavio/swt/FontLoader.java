package de.lorlavio.swt;

import de.lorlavio.util.resource.ResourceLoader;
import de.lorlavio.util.resource.ResourceUnavailableException;

import java.util.Locale;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Widget;

/**
 * Resource loader for loading {@code Font} resources.
 */
public class FontLoader implements ResourceLoader<Font> {

	private static final ResourceCache<Font> CACHE = new ResourceCache<>();
	private Widget owner;

	/**
	 * Construct {@code FontLoader}.
	 * 
	 * @param owner the {@code Widget} the loaded font should be attached to.
	 */
	public FontLoader(Widget owner) {
		assert (owner != null);

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * @see de.lorlavio.util.resource.ResourceLoader#loadResource(java.lang.String[], java.util.Locale, java.lang.String)
	 */
	@Override
	public Font loadResource(String[] basenames, Locale locale, String value) throws ResourceUnavailableException {
		// Keyed by owner and font description string; a hit avoids creating another native Font.
		Font loadedFont = CACHE.get(this.owner, value);

		if (loadedFont == null) {
			// A value FontData cannot parse surfaces as the FontData constructor's runtime
			// exception, not as ResourceUnavailableException.
			FontData fontData = new FontData(value);

			loadedFont = new Font(this.owner.getDisplay(), fontData);
			// The cache disposes the font once the owner widget is disposed.
			CACHE.put(this.owner, value, loadedFont);
		}
		return loadedFont;
	}

}
