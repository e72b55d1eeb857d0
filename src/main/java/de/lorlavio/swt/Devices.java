package de.lorlavio.swt;

import org.eclipse.swt.graphics.Device;

/**
 * Utility class containing helper methods for handling {@code org.eclipse.swt.graphics.Device} resources.
 */
public final class Devices {

	/**
	 * Calls the {@code dispose} method of the specified {@code Device} if it is not null and returns null.
	 * 
	 * @param device the {@code Device} to dispose.
	 * @param <T> the {@code Device} type.
	 * @return always null.
	 */
	public static <T extends Device> T safeDispose(T device) {
		if (device != null) {
			device.dispose();
		}
		// Returning null lets callers clear their reference in one statement, e.g. device =
		// Devices.safeDispose(device).
		return null;
	}

}
