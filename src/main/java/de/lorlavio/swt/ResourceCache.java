package de.lorlavio.swt;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Widget;

/**
 * Helper class for caching SWT resources in a global cache. Cached resources are attached to an owning
 * {@code Widget} and will be disposed automatically once the owning widget gets disposed.
 * 
 * @param <T> the resource type to cache.
 */
final class ResourceCache<T extends Resource> {

	/**
	 * Outer key is the owning widget, inner key the value string; an owner's map is created on its
	 * first put.
	 */
	private HashMap<Widget, HashMap<String, T>> cache;

	/**
	 * Construct {@code ResourceCache}.
	 */
	public ResourceCache() {
		this.cache = new HashMap<>();
	}

	/**
	 * Get a cached resource.
	 * 
	 * @param owner the owner used to register the resource.
	 * @param cacheKey the key of the cached resource.
	 * @return the cached resource or {@code null} if not found in cache.
	 */
	public synchronized T get(Widget owner, String cacheKey) {
		assert (owner != null);
		assert (cacheKey != null);

		HashMap<String, T> ownerCache = this.cache.get(owner);
		T resource = null;

		if (ownerCache != null) {
			resource = ownerCache.get(cacheKey);
		}
		return resource;
	}

	/**
	 * Add a resource to the cache.
	 * 
	 * @param owner the owner to attach the resource to.
	 * @param cacheKey the key used to associate the cached resource.
	 * @param resource the resource to cache.
	 */
	public synchronized void put(Widget owner, String cacheKey, T resource) {
		assert (owner != null);
		assert (cacheKey != null);

		HashMap<String, T> ownerCache = this.cache.get(owner);

		// The first resource for an owner also registers its single dispose listener; later puts
		// reuse the existing map.
		if (ownerCache == null) {
			ownerCache = new HashMap<>();
			this.cache.put(owner, ownerCache);
			owner.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent event) {
					onOwnerDisposed(event.widget);
				}

			});
		}
		// An existing entry under the same key is replaced without being disposed.
		ownerCache.put(cacheKey, resource);
	}

	/**
	 * Disposes every resource held for the owner and drops its map; a later put for the widget
	 * starts a new map and listener.
	 */
	synchronized void onOwnerDisposed(Widget owner) {
		assert (owner != null);

		HashMap<String, T> ownerCache = this.cache.get(owner);

		if (ownerCache != null) {
			for (Resource resource : ownerCache.values()) {
				resource.dispose();
			}
			this.cache.remove(owner);
		}
	}

}
