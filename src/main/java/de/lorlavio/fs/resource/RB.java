package de.lorlavio.fs.resource;

/**
 * Properties resources.
 */
public final class RB {

	private static final String RB1 = RB.class.getPackage().getName() + ".Resources1";

	/**
	 * Base name of the second bundle, built the same way. Only the Hex View and Native View
	 * resource IDs and the Native View styles point at it, under keys "1", "2" and "2.1". These
	 * repeat keys of the first bundle without clashing, because each array names its own bundle.
	 */
	private static final String RB2 = RB.class.getPackage().getName() + ".Resources2";

	/**
	 * Messages resource ID. The MESSAGE_* keys below begin with a dot and are passed together with
	 * this pair in message box calls, not on their own.
	 */
	public static final String MESSAGES[] = new String[] { RB1, "1" };

	/**
	 * Message: file not found
	 */
	public static final String MESSAGE_FILE_NOT_FOUND = ".1";

	/**
	 * Message: multiple files submitted
	 */
	public static final String MESSAGE_MULTIPLE_FILES_SUBMITTED = ".2";

	/**
	 * Message: multiple files dropped
	 */
	public static final String MESSAGE_MULTIPLE_FILES_DROPPED = ".3";

	/**
	 * Message: file is a directory
	 */
	public static final String MESSAGE_FILE_IS_DIRECTORY = ".4";

	/**
	 * Message: scan exception
	 */
	public static final String MESSAGE_SCAN_EXCEPTION = ".5";

	/**
	 * Confirm: Overwrite existing file?
	 */
	public static final String MESSAGE_CONFIRM_EXPORT_OVERWRITE = ".6";

	/**
	 * Message: export exception
	 */
	public static final String MESSAGE_EXPORT_EXCEPTION = ".7";

	/**
	 * Message: update host unknown
	 */
	public static final String MESSAGE_CHECK_FOR_UPDATE_HOST_UNKNOWN = ".8";

	/**
	 * Message: update check failed
	 */
	public static final String MESSAGE_CHECK_FOR_UPDATE_FAILED = ".9";

	/**
	 * Message: update available
	 */
	public static final String MESSAGE_UPDATE_AVAILABLE = ".10";

	/**
	 * Message: No updates available!
	 */
	public static final String MESSAGE_NO_UPDATE_AVAILABLE = ".11";

	/**
	 * File scanner UI resource ID
	 */
	public static final String FILE_SCANNER_UI[] = new String[] { RB1, "2" };

	/**
	 * File scanner UI: File
	 */
	public static final String FILE_SCANNER_UI_FILE[] = new String[] { RB1, "2.1" };

	/**
	 * File scanner UI: Menu File
	 */
	public static final String FILE_SCANNER_UI_MENU_FILE[] = new String[] { RB1, "2.2" };

	/**
	 * File scanner UI: New
	 */
	public static final String FILE_SCANNER_UI_MENU_FILE_NEW[] = new String[] { RB1, "2.2.1" };

	/**
	 * File scanner UI: Window
	 */
	public static final String FILE_SCANNER_UI_MENU_FILE_NEW_WINDOW[] = new String[] { RB1, "2.2.1.1" };

	/**
	 * File scanner UI: Open
	 */
	public static final String FILE_SCANNER_UI_MENU_FILE_OPEN[] = new String[] { RB1, "2.2.2" };

	/**
	 * File scanner UI: Exit
	 */
	public static final String FILE_SCANNER_UI_MENU_FILE_EXIT[] = new String[] { RB1, "2.2.3" };

	/**
	 * File scanner UI: Menu Edit
	 */
	public static final String FILE_SCANNER_UI_MENU_EDIT[] = new String[] { RB1, "2.3" };

	/**
	 * File scanner UI: Copy
	 */
	public static final String FILE_SCANNER_UI_MENU_EDIT_COPY[] = new String[] { RB1, "2.3.1" };

	/**
	 * File scanner UI: Export...
	 */
	public static final String FILE_SCANNER_UI_MENU_EDIT_EXPORT[] = new String[] { RB1, "2.3.2" };

	/**
	 * File scanner UI: Menu Goto
	 */
	public static final String FILE_SCANNER_UI_MENU_GOTO[] = new String[] { RB1, "2.4" };

	/**
	 * File scanner UI: Find Input...
	 */
	public static final String FILE_SCANNER_UI_MENU_GOTO_SEARCH_HELP[] = new String[] { RB1, "2.4.1" };

	/**
	 * File scanner UI: Find Next Match
	 */
	public static final String FILE_SCANNER_UI_MENU_GOTO_SEARCH_NEXT[] = new String[] { RB1, "2.4.2" };

	/**
	 * File scanner UI: Find Previous Match
	 */
	public static final String FILE_SCANNER_UI_MENU_GOTO_SEARCH_PREVIOUS[] = new String[] { RB1, "2.4.3" };

	/**
	 * File scanner UI: First Format
	 */
	public static final String FILE_SCANNER_UI_MENU_GOTO_FORMAT_START[] = new String[] { RB1, "2.4.4" };

	/**
	 * File scanner UI: Last Format
	 */
	public static final String FILE_SCANNER_UI_MENU_GOTO_FORMAT_END[] = new String[] { RB1, "2.4.5" };

	/**
	 * File scanner UI: Menu Help
	 */
	public static final String FILE_SCANNER_UI_MENU_HELP[] = new String[] { RB1, "2.5" };

	/**
	 * File scanner UI: Show Log
	 */
	public static final String FILE_SCANNER_UI_MENU_HELP_LOG[] = new String[] { RB1, "2.5.1" };

	/**
	 * File scanner UI: Show VM Info
	 */
	public static final String FILE_SCANNER_UI_MENU_HELP_VMINFO[] = new String[] { RB1, "2.5.2" };

	/**
	 * File scanner UI: Check for Update
	 */
	public static final String FILE_SCANNER_UI_MENU_HELP_CHECK_FOR_UPDATE[] = new String[] { RB1, "2.5.3" };

	/**
	 * File scanner UI: About
	 */
	public static final String FILE_SCANNER_UI_MENU_HELP_ABOUT[] = new String[] { RB1, "2.5.4" };

	/**
	 * File scanner UI: Input
	 */
	public static final String FILE_SCANNER_UI_NAV_INPUT[] = new String[] { RB1, "2.6" };

	/**
	 * File scanner UI: Formatted
	 */
	public static final String FILE_SCANNER_UI_NAV_FORMAT[] = new String[] { RB1, "2.7" };

	/**
	 * File scanner UI: Decoded
	 */
	public static final String FILE_SCANNER_UI_NAV_DECODED[] = new String[] { RB1, "2.8" };

	/**
	 * File scanner UI: Stop Task
	 */
	public static final String FILE_SCANNER_UI_STOP_TASK[] = new String[] { RB1, "2.9" };

	/**
	 * File scanner UI: Started
	 */
	public static final String FILE_SCANNER_UI_STATUS_STARTED[] = new String[] { RB1, "2.10" };

	/**
	 * File scanner UI: Scanning Input
	 */
	public static final String FILE_SCANNER_UI_STATUS_SCAN_INPUT[] = new String[] { RB1, "2.11" };

	/**
	 * File scanner UI: Finished
	 */
	public static final String FILE_SCANNER_UI_STATUS_FINISHED[] = new String[] { RB1, "2.12" };

	/**
	 * File scanner UI: Stopped
	 */
	public static final String FILE_SCANNER_UI_STATUS_STOPPED[] = new String[] { RB1, "2.13" };

	/**
	 * File scanner UI: Search for input data
	 */
	public static final String FILE_SCANNER_UI_TOOLTIP_SEARCH_HELP[] = new String[] { RB1, "2.14" };

	/**
	 * File scanner UI: Search string was not found
	 */
	public static final String FILE_SCANNER_UI_TOOLTIP_SEARCH_FAILED[] = new String[] { RB1, "2.15" };

	/**
	 * File scanner UI open dialog resource ID
	 */
	public static final String FILE_SCANNER_UI_OPEN_FILE[] = new String[] { RB1, "3" };

	/**
	 * File scanner UI about dialog resource ID
	 */
	public static final String FILE_SCANNER_ABOUT[] = new String[] { RB1, "4" };

	/**
	 * File scanner about dialog: version
	 */
	public static final String FILE_SCANNER_ABOUT_VERSION[] = new String[] { RB1, "4.1" };

	/**
	 * File scanner about dialog: logo
	 */
	public static final String FILE_SCANNER_ABOUT_LOGO[] = new String[] { RB1, "4.2" };

	/**
	 * File scanner about dialog: tune
	 */
	public static final String FILE_SCANNER_ABOUT_TUNE[] = new String[] { RB1, "4.3" };

	/**
	 * Hex View resource ID
	 */
	public static final String HEX_VIEW[] = new String[] { RB2, "1" };

	/**
	 * Native View resource ID
	 */
	public static final String NATIVE_VIEW[] = new String[] { RB2, "2" };

	/**
	 * Native View styles
	 */
	public static final String NATIVE_VIEW_STYLES[] = new String[] { RB2, "2.1" };

	/**
	 * Native View: Background. This entry is read from the first bundle under key 7.1, not from
	 * the second bundle like the other native view entries.
	 */
	public static final String NATIVE_VIEW_BACKGROUND[] = new String[] { RB1, "7.1" };

	/**
	 * Export dialog resource ID
	 */
	public static final String EXPORT_DIALOG[] = new String[] { RB1, "5" };

	/**
	 * Export dialog: banner
	 */
	public static final String EXPORT_DIALOG_BANNER[] = new String[] { RB1, "5.1" };

	/**
	 * Export dialog: File Type:
	 */
	public static final String EXPORT_DIALOG_TYPE[] = new String[] { RB1, "5.2" };

	/**
	 * Export dialog: Destination:
	 */
	public static final String EXPORT_DIALOG_DESTINATION[] = new String[] { RB1, "5.3" };

	/**
	 * Export dialog: Browse...
	 */
	public static final String EXPORT_DIALOG_BROWSE[] = new String[] { RB1, "5.4" };

	/**
	 * Export dialog: Progress:
	 */
	public static final String EXPORT_DIALOG_PROGRESS[] = new String[] { RB1, "5.5" };

	/**
	 * Export dialog: Start
	 */
	public static final String EXPORT_DIALOG_START[] = new String[] { RB1, "5.6" };

	/**
	 * Export dialog: Cancel
	 */
	public static final String EXPORT_DIALOG_CANCEL[] = new String[] { RB1, "5.7" };

	/**
	 * Export dialog: browse for the export directory
	 */
	public static final String EXPORT_DIALOG_BROWSE_DIRECTORY[] = new String[] { RB1, "5.8" };

	/**
	 * Raw file format
	 */
	public static final String RAW_EXPORT_HANDLER[] = new String[] { RB1, "6.1" };

	/**
	 * BMP file format
	 */
	public static final String BMP_EXPORT_HANDLER[] = new String[] { RB1, "6.2" };

	/**
	 * JPEG file format
	 */
	public static final String JPEG_EXPORT_HANDLER[] = new String[] { RB1, "6.3" };

	/**
	 * PNG file format
	 */
	public static final String PNG_EXPORT_HANDLER[] = new String[] { RB1, "6.4" };

	/**
	 * TIFF file format
	 */
	public static final String TIFF_EXPORT_HANDLER[] = new String[] { RB1, "6.5" };

	/**
	 * Text file format
	 */
	public static final String TXT_EXPORT_HANDLER[] = new String[] { RB1, "6.6" };

	/**
	 * Rich text file format
	 */
	public static final String RTF_EXPORT_HANDLER[] = new String[] { RB1, "6.7" };

}
