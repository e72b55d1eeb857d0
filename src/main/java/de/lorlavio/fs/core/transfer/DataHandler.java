package de.lorlavio.fs.core.transfer;

/**
 * Base interface of all data handling classes.
 */
public interface DataHandler {

	// Just for separation purpose
}
