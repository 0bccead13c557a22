/*
 * Holds the fixed user-interface text as public string constants, grouped by the window, menu bar,
 * splash screen, panels, save progress dialog and symbol import dialog.
 */
package res;

public class StringVars
{
    /**
     * WINDOW_NAME matches the base name of the properties file in Settings, but the two strings
     * are written separately, so changing one leaves the other as it is.
     */
    public static final String WINDOW_NAME = "THQBEditor";
	
	// MenuBar
    public static final String MENU_FILE = "File";
    public static final String MENU_HELP = "Help";
	public static final String MENU_HELP_ABOUT = "About...";
	/**
	 * Menu entries that open a further step end in three dots, while Exit does not.
	 */
	public static final String MENU_FILE_OPEN = "Open File...";
	public static final String MENU_FILE_SAVE = "Save File...";
	public static final String MENU_FILE_IMPORT_SYMBOLS = "Import Symbols...";
	public static final String MENU_FILE_EXIT = "Exit";
	
	// Splash Screen
	public static final String SPLASH_VERSION = "Version 1.0 (RC1)";
	public static final String SPLASH_WRITTEN_BY = "written by Author";
	public static final String SPLASH_HELP_OF = "with help of Helper";
	public static final String SPLASH_DESCRIPTION = "for Tony Hawk's Pro Skater 3";
	
	// Panels
	public static final String LOCAL_SYMBOLS_TITLE = " Local Symbols";
	/**
	 * Both panel titles start with a space, which leaves a gap before the title text.
	 */
	public static final String IMPORTED_SYMBOLS_TITLE = " Imported Symbols";
	
	// Save Progress Dialog
	public static final String SAVE_PROGRESS_DIALOG_TITLE = "Saving File";
	public static final String SAVE_PROGRESS_DIALOG_TEXT = "Please wait while the file gets saved...";
	public static final String SAVE_PROGRESS_DIALOG_CANCEL = "Cancel";
	
	// Symbol Import Dialog
	public static final String IMPORT_SYMBOL_DIALOG_TITLE = "Import Symbols";
	public static final String IMPORT_SYMBOL_DIALOG_CHOOSE_FILE_BUTTON = "Choose File...";
	public static final String IMPORT_SYMBOL_DIALOG_IMPORT_BUTTON = "Import";
	/**
	 * This and SAVE_PROGRESS_DIALOG_CANCEL share the text Cancel but are separate constants, so
	 * either can change alone.
	 */
	public static final String IMPORT_SYMBOL_DIALOG_CANCEL_BUTTON = "Cancel";
}
