package de.lorlavio.util.version;

import de.lorlavio.io.Closeables;
import de.lorlavio.util.Classes;
import de.lorlavio.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Helper class for application version handling.
 */
public final class Version {

	private static final String THIS_VERSION_NAME = "version.properties"; //$NON-NLS-1$

	private static final String KEY_PROJECT = "version.project"; //$NON-NLS-1$

	private static final String KEY_VERSION = "version.version"; //$NON-NLS-1$

	private static final String KEY_EXTRA = "version.extra"; //$NON-NLS-1$

	private static final String KEY_BUILD = "version.build"; //$NON-NLS-1$

	private static final String KEY_DATE = "version.date"; //$NON-NLS-1$

	private static final String KEY_UPDATEURL = "version.updateurl"; //$NON-NLS-1$

	/**
	 * Must stay declared above THIS, because static fields initialize in textual order and the
	 * constructor of THIS already parses dates with it. The expected text is a year, month, day,
	 * hour, minute and second run together without separators.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss"); //$NON-NLS-1$

	private String project = null;

	private String version = null;

	private String extra = null;

	private URL updateURL = null;

	/**
	 * -1 marks a build that is missing or not a number, so any update reporting a build of 0 or
	 * more counts as newer.
	 */
	private int build = -1;

	private Date date = null;

	/**
	 * Constant containing the version information for this application.
	 */
	public static final Version THIS = new Version();

	/**
	 * Read or parse failures are only logged, leaving fields at their defaults, so creating THIS
	 * never fails on an IOException.
	 */
	private Version() {
		InputStream in = null;

		try {
			in = Classes.getClassResourceAsStream(Version.class, THIS_VERSION_NAME);

			Properties properties = new Properties();

			properties.load(in);
			evalVersionProperties(properties);
		} catch (IOException e) {
			// Ignore
			Debug.exception(e);
		} finally {
			Closeables.safeClose(in);
		}
	}

	private Version(Properties properties) {
		evalVersionProperties(properties);
	}

	/**
	 * Every key is optional, and a bad value only leaves its own field at the default while the
	 * other keys still load.
	 */
	private void evalVersionProperties(Properties properties) {
		this.project = properties.getProperty(KEY_PROJECT);
		this.version = properties.getProperty(KEY_VERSION);
		this.extra = properties.getProperty(KEY_EXTRA);

		String updateURLString = properties.getProperty(KEY_UPDATEURL);

		if (updateURLString != null) {
			try {
				this.updateURL = new URL(updateURLString);
			} catch (MalformedURLException e) {
				// Ignore
				Debug.exception(e);
			}
		}

		String buildString = properties.getProperty(KEY_BUILD);

		if (buildString != null) {
			try {
				this.build = Integer.parseInt(buildString);
			} catch (NumberFormatException e) {
				// Ignore
				Debug.exception(e);
			}
		}

		String dateString = properties.getProperty(KEY_DATE);

		if (dateString != null) {
			try {
				this.date = DATE_FORMAT.parse(dateString);
			} catch (ParseException e) {
				// Ignore
				Debug.exception(e);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		result.append(project());
		result.append(' ');
		result.append(version());
		// Extra is appended with no separator, so version "1.0", extra "b" and build 7 give
		// "1.0b-7"; a missing extra adds nothing.
		result.append(extra() != null ? extra() : "");
		result.append('-');
		result.append(build());
		result.append(' ');
		result.append(date());
		return result.toString();
	}

	/**
	 * Gets the name of the application project.
	 *
	 * @return The name of the application project.
	 */
	public String project() {
		return this.project;
	}

	/**
	 * Gets the version string of the application.
	 *
	 * @return The version string of the application.
	 */
	public String version() {
		return this.version;
	}

	/**
	 * Gets the version extra string of the application.
	 *
	 * @return The extra string of the application.
	 */
	public String extra() {
		return this.extra;
	}

	/**
	 * Gets the update URL of the application.
	 *
	 * @return The update URL of the application.
	 */
	public URL updateURL() {
		return this.updateURL;
	}

	/**
	 * Gets the build number of this application.
	 *
	 * @return The build number of the application.
	 */
	public int build() {
		return this.build;
	}

	/**
	 * Gets the build date and time of the application.
	 *
	 * @return The build date and time of the application.
	 */
	public Date date() {
		return this.date;
	}

	/**
	 * <p>
	 * Checks whether an update is available.
	 * </p>
	 * <p>
	 * A &quot;real&quot; update is only available in case the build number of the update is greater than the build
	 * number of this application and the update URL information is complete.
	 * </p>
	 *
	 * @return If an update is available, a {@linkplain Version} register with the update information. {@code null} if
	 *         no update is available.
	 * @throws IOException if an error occurs while checking for an update.
	 */
	public static Version checkForUpdate() throws IOException {
		URL updateURL = THIS.updateURL();

		if (updateURL == null) {
			// Thrown rather than returning null, so "cannot check" stays distinct from "no newer
			// build".
			throw new IOException();
		}

		// Opened outside the try, so a failed open leaves nothing to close.
		InputStream in = updateURL.openStream();
		Properties properties = new Properties();

		try {
			properties.load(in);
		} finally {
			Closeables.safeClose(in);
		}

		Version update = new Version(properties);

		// The update must also carry its own update URL to count.
		return (update.build() > THIS.build() && update.updateURL() != null ? update : null);
	}

}
