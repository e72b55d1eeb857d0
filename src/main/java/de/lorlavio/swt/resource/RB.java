package de.lorlavio.swt.resource;

/**
 * Properties resources of the SWT widgets.
 */
public final class RB {

	private static final String RB1 = RB.class.getPackage().getName() + ".Resources";

	/**
	 * Application error dialog resource ID
	 */
	public static final String APPLICATION_ERROR[] = new String[] { RB1, "1" };

	/**
	 * Control: OK
	 */
	public static final String CONTROL_OK[] = new String[] { RB1, "2" };

	/**
	 * About dialog resource ID
	 */
	public static final String ABOUT_DIALOG[] = new String[] { RB1, "3" };

	/**
	 * VM info dialog resource ID
	 */
	public static final String VMINFO_DIALOG[] = new String[] { RB1, "4" };

	/**
	 * VM info dialog: logo
	 */
	public static final String VMINFO_DIALOG_LOGO[] = new String[] { RB1, "4.1" };

	/**
	 * VM info dialog: memory
	 */
	public static final String VMINFO_DIALOG_MEMORY[] = new String[] { RB1, "4.2" };

	/**
	 * VM info dialog: processors
	 */
	public static final String VMINFO_DIALOG_PROCESSORS[] = new String[] { RB1, "4.3" };

	/**
	 * VM info dialog: system properties
	 */
	public static final String VMINFO_DIALOG_SYSTEMPROPERTIES[] = new String[] { RB1, "4.4" };

	/**
	 * Log view dialog resource ID
	 */
	public static final String LOG_VIEW_DIALOG[] = new String[] { RB1, "5" };

	/**
	 * Log view dialog: time
	 */
	public static final String LOG_VIEW_DIALOG_TIME[] = new String[] { RB1, "5.1" };

	/**
	 * Log view dialog: thread
	 */
	public static final String LOG_VIEW_DIALOG_THREAD[] = new String[] { RB1, "5.2" };

	/**
	 * Log view dialog: source
	 */
	public static final String LOG_VIEW_DIALOG_SOURCE[] = new String[] { RB1, "5.3" };

	/**
	 * Log view dialog: message
	 */
	public static final String LOG_VIEW_DIALOG_MESSAGE[] = new String[] { RB1, "5.4" };

	/**
	 * Log view dialog: exception
	 */
	public static final String LOG_VIEW_DIALOG_EXCEPTION[] = new String[] { RB1, "5.5" };

	/**
	 * Icon: debug (16x16)
	 */
	public static final String ICON_DEBUG_16[] = new String[] { RB1, "6.1" };

	/**
	 * Icon: info (16x16)
	 */
	public static final String ICON_INFO_16[] = new String[] { RB1, "6.2" };

	/**
	 * Icon: warning (16x16)
	 */
	public static final String ICON_WARNING_16[] = new String[] { RB1, "6.3" };

	/**
	 * Icon: error (16x16)
	 */
	public static final String ICON_ERROR_16[] = new String[] { RB1, "6.4" };

	/**
	 * Icon: audit (16x16)
	 */
	public static final String ICON_AUDIT_16[] = new String[] { RB1, "6.5" };

}
