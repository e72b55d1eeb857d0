package de.lorlavio.util;

import java.util.Properties;

/**
 * Interface for classes providing one or more additional properties for the use by the {@code PropertyResolver} class.
 */
public interface PropertiesProvider {

	/**
	 * Query all property keys provided by this instance.
	 *
	 * @return A list of all property keys provided.
	 */
	String[] queryPropertyKeys();

	/**
	 * Put all provided property values into the given {@code Properties} instance.
	 *
	 * @param properties The {@code Properties} instance to put the property values into.
	 */
	void queryProperties(Properties properties);

}
