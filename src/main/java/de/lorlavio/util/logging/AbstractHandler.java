package de.lorlavio.util.logging;

import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

/**
 * Base class for {@link Handler} implementations providing access to the handler's {@link LogManager} properties.
 * <p>
 * The properties are named after the handler's class name followed by the submitted suffix.
 * </p>
 */
public abstract class AbstractHandler extends Handler {

	/**
	 * Get a {@link Level} property.
	 *
	 * @param manager The {@link LogManager} to read the property from.
	 * @param suffix The property name suffix.
	 * @param defaultValue The value to return if the property is missing or invalid.
	 * @return The property value.
	 */
	protected Level getLevelProperty(LogManager manager, String suffix, Level defaultValue) {
		String property = manager.getProperty(getClass().getName() + suffix);
		Level value = defaultValue;

		if (property != null) {
			try {
				value = Level.parse(property.trim());
			} catch (IllegalArgumentException e) {
				reportError("Invalid level: " + property, e, 0);
			}
		}
		return value;
	}

	/**
	 * Get a {@link Filter} property.
	 *
	 * @param manager The {@link LogManager} to read the property from.
	 * @param suffix The property name suffix.
	 * @param defaultValue The value to return if the property is missing or invalid.
	 * @return The property value.
	 */
	protected Filter getFilterProperty(LogManager manager, String suffix, Filter defaultValue) {
		String property = manager.getProperty(getClass().getName() + suffix);
		Filter value = defaultValue;

		if (property != null) {
			try {
				value = (Filter) Class.forName(property.trim()).getConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				reportError("Invalid filter: " + property, e, 0);
			}
		}
		return value;
	}

	/**
	 * Get an int property.
	 *
	 * @param manager The {@link LogManager} to read the property from.
	 * @param suffix The property name suffix.
	 * @param defaultValue The value to return if the property is missing or invalid.
	 * @return The property value.
	 */
	protected int getIntProperty(LogManager manager, String suffix, int defaultValue) {
		String property = manager.getProperty(getClass().getName() + suffix);
		int value = defaultValue;

		if (property != null) {
			try {
				value = Integer.parseInt(property.trim());
			} catch (NumberFormatException e) {
				reportError("Invalid int: " + property, e, 0);
			}
		}
		return value;
	}

}
