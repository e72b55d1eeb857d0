package de.lorlavio.fs.resource;

/**
 * Resource bundle class for message resources.
 */
public final class RB {

	/**
	 * Bundle names are built from this class's package, so both bundles must sit in the same
	 * package. Each String[] constant below is a {bundle, key} pair.
	 */
	private static final String RB1 = RB.class.getPackage().getName() + ".Resources1";
	private static final String RB2 = RB.class.getPackage().getName() + ".Resources2";

	/**
	 * Message box texts. The MESSAGE_* keys below begin with a dot and are passed together with
	 * this pair in message box calls, not on their own.
	 */
	public static final String[] MESSAGES = new String[] { RB1, "1" };

	public static final String MESSAGE_FILE_NOT_FOUND = ".1";
	public static final String MESSAGE_MULTIPLE_FILES_SUBMITTED = ".2";
	public static final String MESSAGE_MULTIPLE_FILES_DROPPED = ".3";
	public static final String MESSAGE_FILE_IS_DIRECTORY = ".4";
	public static final String MESSAGE_SCAN_EXCEPTION = ".5";
	public static final String MESSAGE_CONFIRM_EXPORT_OVERWRITE = ".6";
	public static final String MESSAGE_EXPORT_EXCEPTION = ".7";
	public static final String MESSAGE_CHECK_FOR_UPDATE_HOST_UNKNOWN = ".8";
	public static final String MESSAGE_CHECK_FOR_UPDATE_FAILED = ".9";
	public static final String MESSAGE_UPDATE_AVAILABLE = ".10";
	public static final String MESSAGE_NO_UPDATE_AVAILABLE = ".11";

	public static final String[] FILE_SCANNER_UI = new String[] { RB1, "2" };
	public static final String[] FILE_SCANNER_UI_FILE = new String[] { RB1, "2.1" };
	public static final String[] FILE_SCANNER_UI_MENU_FILE = new String[] { RB1, "2.2" };
	public static final String[] FILE_SCANNER_UI_MENU_FILE_NEW = new String[] { RB1, "2.2.1" };
	public static final String[] FILE_SCANNER_UI_MENU_FILE_NEW_WINDOW = new String[] { RB1, "2.2.1.1" };
	public static final String[] FILE_SCANNER_UI_MENU_FILE_OPEN = new String[] { RB1, "2.2.2" };
	public static final String[] FILE_SCANNER_UI_MENU_FILE_EXIT = new String[] { RB1, "2.2.3" };
	public static final String[] FILE_SCANNER_UI_MENU_EDIT = new String[] { RB1, "2.3" };
	public static final String[] FILE_SCANNER_UI_MENU_EDIT_COPY = new String[] { RB1, "2.3.1" };
	public static final String[] FILE_SCANNER_UI_MENU_EDIT_EXPORT = new String[] { RB1, "2.3.2" };
	public static final String[] FILE_SCANNER_UI_MENU_GOTO = new String[] { RB1, "2.4" };
	public static final String[] FILE_SCANNER_UI_MENU_GOTO_SEARCH_HELP = new String[] { RB1, "2.4.1" };
	public static final String[] FILE_SCANNER_UI_MENU_GOTO_SEARCH_NEXT = new String[] { RB1, "2.4.2" };
	public static final String[] FILE_SCANNER_UI_MENU_GOTO_SEARCH_PREVIOUS = new String[] { RB1, "2.4.3" };
	public static final String[] FILE_SCANNER_UI_MENU_GOTO_FORMAT_START = new String[] { RB1, "2.4.4" };
	public static final String[] FILE_SCANNER_UI_MENU_GOTO_FORMAT_END = new String[] { RB1, "2.4.5" };
	public static final String[] FILE_SCANNER_UI_MENU_HELP = new String[] { RB1, "2.5" };
	public static final String[] FILE_SCANNER_UI_MENU_HELP_LOG = new String[] { RB1, "2.5.1" };
	public static final String[] FILE_SCANNER_UI_MENU_HELP_VMINFO = new String[] { RB1, "2.5.2" };
	public static final String[] FILE_SCANNER_UI_MENU_HELP_CHECK_FOR_UPDATE = new String[] { RB1, "2.5.3" };
	public static final String[] FILE_SCANNER_UI_MENU_HELP_ABOUT = new String[] { RB1, "2.5.4" };
	public static final String[] FILE_SCANNER_UI_NAV_INPUT = new String[] { RB1, "2.6" };
	public static final String[] FILE_SCANNER_UI_NAV_FORMAT = new String[] { RB1, "2.7" };
	public static final String[] FILE_SCANNER_UI_NAV_DECODED = new String[] { RB1, "2.8" };
	public static final String[] FILE_SCANNER_UI_STOP_TASK = new String[] { RB1, "2.9" };
	public static final String[] FILE_SCANNER_UI_STATUS_STARTED = new String[] { RB1, "2.10" };
	public static final String[] FILE_SCANNER_UI_STATUS_SCAN_INPUT = new String[] { RB1, "2.11" };
	public static final String[] FILE_SCANNER_UI_STATUS_FINISHED = new String[] { RB1, "2.12" };
	public static final String[] FILE_SCANNER_UI_STATUS_STOPPED = new String[] { RB1, "2.13" };
	public static final String[] FILE_SCANNER_UI_TOOLTIP_SEARCH_HELP = new String[] { RB1, "2.14" };
	public static final String[] FILE_SCANNER_UI_TOOLTIP_SEARCH_FAILED = new String[] { RB1, "2.15" };

	public static final String[] FILE_SCANNER_UI_OPEN_FILE = new String[] { RB1, "3" };

	public static final String[] FILE_SCANNER_ABOUT = new String[] { RB1, "4" };
	public static final String[] FILE_SCANNER_ABOUT_VERSION = new String[] { RB1, "4.1" };
	public static final String[] FILE_SCANNER_ABOUT_LOGO = new String[] { RB1, "4.2" };
	public static final String[] FILE_SCANNER_ABOUT_TUNE = new String[] { RB1, "4.3" };

	/**
	 * From here the second bundle is used, and its keys start again at 1. A key is only unique
	 * together with its bundle.
	 */
	public static final String[] HEX_VIEW = new String[] { RB2, "1" };

	public static final String[] NATIVE_VIEW = new String[] { RB2, "2" };
	public static final String[] NATIVE_VIEW_STYLES = new String[] { RB2, "2.1" };
	/**
	 * This entry is read from the first bundle under key 7.1, not from the second bundle like the
	 * other native view entries.
	 */
	public static final String[] NATIVE_VIEW_BACKGROUND = new String[] { RB1, "7.1" };

	public static final String[] EXPORT_DIALOG = new String[] { RB1, "5" };
	public static final String[] EXPORT_DIALOG_BANNER = new String[] { RB1, "5.1" };
	public static final String[] EXPORT_DIALOG_TYPE = new String[] { RB1, "5.2" };
	public static final String[] EXPORT_DIALOG_DESTINATION = new String[] { RB1, "5.3" };
	public static final String[] EXPORT_DIALOG_BROWSE = new String[] { RB1, "5.4" };
	public static final String[] EXPORT_DIALOG_PROGRESS = new String[] { RB1, "5.5" };
	public static final String[] EXPORT_DIALOG_START = new String[] { RB1, "5.6" };
	public static final String[] EXPORT_DIALOG_CANCEL = new String[] { RB1, "5.7" };
	public static final String[] EXPORT_DIALOG_BROWSE_DIRECTORY = new String[] { RB1, "5.8" };

	/**
	 * The export handler names share group 6, which has no entry of its own.
	 */
	public static final String[] RAW_EXPORT_HANDLER = new String[] { RB1, "6.1" };
	public static final String[] BMP_EXPORT_HANDLER = new String[] { RB1, "6.2" };
	public static final String[] JPG_EXPORT_HANDLER = new String[] { RB1, "6.3" };
	public static final String[] PNG_EXPORT_HANDLER = new String[] { RB1, "6.4" };
	public static final String[] TXT_EXPORT_HANDLER = new String[] { RB1, "6.5" };
	public static final String[] RTF_EXPORT_HANDLER = new String[] { RB1, "6.6" };

}
