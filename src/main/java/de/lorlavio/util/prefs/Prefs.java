package de.lorlavio.util.prefs;

import de.lorlavio.util.logging.Log;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Preferences wrapper.
 */
public abstract class Prefs {

	private static final Log LOG = new Log(Prefs.class);

	private Preferences node;

	/**
	 * Construct {@code Prefs}.
	 *
	 * @param node The preference node to use.
	 */
	public Prefs(Preferences node) {
		// Checked only when assertions are enabled.
		assert node != null;
		this.node = node;
	}

	/**
	 * Get the preference node.
	 *
	 * @return The preference node.
	 */
	public Preferences node() {
		return this.node;
	}

	/**
	 * Flush the preference node.
	 */
	public void flush() {
		// Failures are only logged, never passed to the caller.
		try {
			this.node.flush();
		} catch (BackingStoreException e) {
			LOG.warning(e, "Flushing the preference node ''{0}'' failed", this.node.absolutePath());
		}
	}

	/**
	 * Get a preference node for a class.
	 * <p>
	 * The preference node name corresponds to the name of the given class with '.' exchanged with '/'.
	 * </p>
	 *
	 * @param baseNode The base preference node.
	 * @param clazz The class to get a preference node for.
	 * @return The class preference node.
	 */
	protected static Preferences classNode(Preferences baseNode, Class<?> clazz) {
		assert clazz != null;
		// Array class names such as [Ljava.lang.String; do not follow the dotted package form.
		assert !clazz.isArray();

		// The absolute path resolves from the root of baseNode's tree, e.g. de.lorlavio.Foo becomes
		// /de/lorlavio/Foo.
		return baseNode.node('/' + clazz.getName().replace('.', '/'));
	}

}
