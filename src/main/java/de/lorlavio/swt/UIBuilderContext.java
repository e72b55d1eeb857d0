package de.lorlavio.swt;

import de.lorlavio.util.resource.ResourceArrayLoader;
import de.lorlavio.util.resource.ResourceUnavailableException;
import de.lorlavio.util.resource.Resources;

import java.text.MessageFormat;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Widget;

/**
 * Loads the texts, images and styles a UI is built from. Loaded images, fonts and colors are attached to the
 * context's owner widget and disposed together with it.
 * <p>
 * The widget variants read the key with a suffix: ".text" for texts and ".image" for images, so a widget's text and
 * image can share one key.
 * </p>
 */
public class UIBuilderContext {

	private static final String TEXT_SUFFIX = ".text";
	private static final String IMAGE_SUFFIX = ".image";

	private final ImageLoader imageLoader;
	private final TextStyleLoader styleLoader;

	/**
	 * Construct {@code UIBuilderContext}.
	 *
	 * @param owner the {@code Widget} the loaded resources are attached to.
	 */
	public UIBuilderContext(Widget owner) {
		assert owner != null;

		this.imageLoader = new ImageLoader(owner);
		this.styleLoader = new TextStyleLoader(new FontLoader(owner), new ColorLoader(owner));
	}

	/**
	 * Load a text. If arguments are given, the text is formatted with {@linkplain MessageFormat}.
	 *
	 * @param key the resource key.
	 * @param args the optional format arguments.
	 * @return the loaded text.
	 * @throws ResourceUnavailableException if the resource is not available.
	 */
	public String loadText(String[] key, Object... args) throws ResourceUnavailableException {
		String text = Resources.getString(key);

		return (args.length > 0 ? MessageFormat.format(text, args) : text);
	}

	/**
	 * Load a widget text (key suffix ".text"). If arguments are given, the text is formatted with
	 * {@linkplain MessageFormat}.
	 *
	 * @param key the resource key.
	 * @param args the optional format arguments.
	 * @return the loaded text.
	 * @throws ResourceUnavailableException if the resource is not available.
	 */
	public String loadWidgetText(String[] key, Object... args) throws ResourceUnavailableException {
		return loadText(suffixKey(key, TEXT_SUFFIX), args);
	}

	/**
	 * Load an image.
	 *
	 * @param key the resource key.
	 * @return the loaded image.
	 * @throws ResourceUnavailableException if the resource is not available.
	 */
	public Image loadImage(String[] key) throws ResourceUnavailableException {
		return Resources.getResource(this.imageLoader, key);
	}

	/**
	 * Load a widget image (key suffix ".image").
	 *
	 * @param key the resource key.
	 * @return the loaded image.
	 * @throws ResourceUnavailableException if the resource is not available.
	 */
	public Image loadWidgetImage(String[] key) throws ResourceUnavailableException {
		return loadImage(suffixKey(key, IMAGE_SUFFIX));
	}

	/**
	 * Load a list of widget images (key suffix ".image"), e.g. the sizes of a window icon given as
	 * {@code icon{16,32}.png}.
	 *
	 * @param key the resource key.
	 * @return the loaded images.
	 * @throws ResourceUnavailableException if the resource is not available.
	 */
	public Image[] loadWidgetImages(String[] key) throws ResourceUnavailableException {
		return Resources.getResource(new ResourceArrayLoader<>(this.imageLoader), suffixKey(key, IMAGE_SUFFIX));
	}

	/**
	 * Load a text style.
	 *
	 * @param key the resource key.
	 * @return the loaded text style.
	 * @throws ResourceUnavailableException if the resource is not available.
	 */
	public TextStyle loadStyle(String[] key) throws ResourceUnavailableException {
		return Resources.getResource(this.styleLoader, key);
	}

	private static String[] suffixKey(String[] key, String suffix) {
		assert key != null;
		assert key.length == 2;

		return new String[] { key[0], key[1] + suffix };
	}

}
