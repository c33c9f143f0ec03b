package com.mathworks.ide.editor;

import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.ide.widgets.SyntaxColorPair;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * Hold on to all of the editors preferences.
 * Store in static variables so available outside the instanced code.
 */
public class EditorOptions {
    static final String INDENT_MODE = "IndentMode";

    public static final String TAB_TO_SPACE = "TabToSpaces";

    public static final String EMACS_STYLE_TAB = "EmacsTab";

    public static final String SPACES_PER_INDENT = "SpacesPerIndent";

	// ****** PREF KEYS for MATLAB PREFERENCES *************
    static final String MOSTRECENTLYUSED = "MRU";    
	static final String UNREGISTERED_EDITOR = "Unregistered";
    /**
     * Stored pref keys are "Editor" followed by these values, so "Editor" plus "MRUSize" gives
     * "EditorMRUSize". The accessors below spell the keys as literals, so changing a constant here
     * does not change what is read or written.
     */
    static final String MRU_SIZE = "MRUSize";
    static final String NAMED_BUFFER_OPTION = "NamedBufferOption";
    static final String DELIMITER_MATCHING = "DelimMatching"; 

    static final String PRINT_HEADER = "PrintHeader";
    static final String PRINT_LINE_NUMBERS = "PrintLineNumbers";
    static final String PRINT_STYLE = "PrintStyle";
	static final String PRINT_USEEDITORFONT = "PrintUseEditorFont";
    static final String PRINT_FONT = "PrintFont"; 
    
    static final String REGISTERED_EDITOR = "RegisteredEditor";
    static final String OTHER_EDITOR = "OtherEditor";
    static final String REG_COMBOBOX_ENTRY = "RegEditorComboboxEntry";
    static final String REG_TEXTFIELD_ENTRY = "OtherEditorTextFieldEntry";
    static final String REG_EDITOR_OPTIONSPANEL_NAME = "RegEditorOptionsPanel";
    static final String REG_EDITOR_IMPLEMENTING_CLASS = "RegEditorImplementingClass";

    static final String WINDOWMINMAXSTATE = "MinMaxState";
    /**
     * Values for sWindowMinMaxState; WINDOW_RESTORED is used when nothing is stored.
     */
    static final int WINDOW_RESTORED = 0;
    static final int WINDOW_MAX = 1;
    static final String EXTERNAL = "External";
    static final String DOCKPATH = "DockPath";
    /**
     * Used when no dock path is stored and whenever setDockPath gets null or an empty string.
     */
    private static final String DEFAULT_PATH = "EN";

    // AutoSave options.
    static final String AUTO_SAVE_ON = "AutoSaveOn";    
    private static final String AUTO_SAVE_INT = "AutoSaveInt";
    private static final String AUTO_SAVE_UNTITLED = "AutoSaveUntitled";
    private static final String AUTO_SAVE_SAME_DIRECTORY = "AutoSaveSameDirectory";
    private static final String AUTO_SAVE_DIRECTORY = "AutoSaveDirectory";
    private static final String AUTO_SAVE_REPLACE_EXT = "AutoSaveReplaceExt";
    private static final String AUTO_SAVE_APPEND_EXT = "AutoSaveAppendExt";
    private static final String AUTO_SAVE_REPLACE_EXTENSION = "AutoSaveReplaceExtension";

    // Maximum width of a comment.
    private static final String MAX_COMMENT_WIDTH = "MaxCommentWidth";
    
    private static final String AUT0_WRAP_COMMENTS = "AutoWrapComments";

    // Indent modes.
    static final String NO_INDENT = "NoIndent";
    static final String AUTO_INDENT = "BlockIndent";
    static final String SMART_INDENT = "SmartIndent";
    
//***********************************************
// ***************** Data Values *****************
//***********************************************
    
    
    // Editor tab pane mode.
    private static boolean sTabMode;
   
    
    // If false, the matlab editor is the built in editor.
    // If true it is the editor provided via GUI registration.  
    private static boolean sRegisteredEditorBoolean;
    
    // If true, the built-in editor is used.
    private static boolean sBuiltinEditor;
    
    // The user-specified other editor.
    private static String sOtherEditor;
    
    // The combo box entry of the desired registered editor.
    private static String sRegEditorComboboxEntry;
    
    // Input of the user if "browse" is selected (maybe not a registered editor)  
    // But remember in case user goes back to "browse" with it intact
    private static String sOtherEditorTextFieldEntry;
    
    // String defining the options panel name for this editor if it exists.
    private static String sRegEditorOptionsPanelName;

    // String defining the implementing class for this editor to be used by MATLAB.
    private static String sRegEditorImplementingClassName;
    
    // If true, a toolbar will appear on the top of the Editor Window. 
    private static boolean sShowToolbar;

    // If true, the line numbers will be shown in the editor.  
    private static boolean sShowLineNumbers;
     
    // Debugger data tips. 
    private static boolean sDataTips;
 
    // Whether to reload files. 
    private static boolean sReloadFiles;

    // Enable/disable the syntax highlighting
    private static boolean sSyntaxHighlightingEnabled;
    
    // Keyboard binding scheme
    private static int sKeyBindingScheme;
    
    /**
     * Holds both the text and the background style. It is built in the static block from
     * EditorTextColor and EditorBackgroundColor, with a white background as the default.
     */
    private static SyntaxColorPair sColorSaver;
    
    // Global Font for the EditorFont.
    private static Font sFont = new Font("Monospaced", Font.PLAIN, 12); 
    
    // Global.  Use the desktop font instead of sFont.
    private static boolean sUseDesktopFont;
    
    // Global.  
    private static boolean sGraphicalDebugging;
    
    // Global.  
    private static int sSpacesPerTab;
    
    // Global.   Number of spaces per indent
    private static int sSpacesPerIndent; 

    // Global.
    private static boolean sChangeTabsToSpaces;
    
    // Global.  String indication for indent scheme.
    private static String sIndentMode;
 
    // Global. defining tab type.
    private static boolean sEmacsStyleTab; 
    
    // Global. defining delimiter matching.
    private static int sDelimiterMatching; 

    // Global.  MRU editor files to display (9 MAX)
    private static int sMRUSize;
    
    // Printing.
    private static boolean sPrintHeader;
    private static boolean sPrintLineNumbers;    
    private static int sPrintStyleType;
    /**
     * Values kept in sPrintStyleType, with PRINTSTYLE_BW as the default. setPrintStyleType stores
     * any int without checking that it is one of them.
     */
    static final int PRINTSTYLE_BW = 1;
    static final int PRINTSTYLE_COLOR = 2;
    static final int PRINTSTYLE_STYLED = 3; 
     
    // Global.
    private static Font sPrintFont = new Font("Monospaced", Font.PLAIN, 12); 
      
    private static boolean sPrintUseEditorFont; 
    
    /**
     * After static initialization this holds a rectangle with positive width and height.
     * setEditorWindowBounds can later replace it with any value.
     */
    private static Rectangle sEditorBounds;

    // Docking state of the window.
    private static boolean sExternal;
    
    // Global string for the location of the panel when docked.
    private static String sDockPath;

    private static int sWindowMinMaxState;
    
    private static int sNamedBufferOption;
    /**
     * Values for sNamedBufferOption, with NAMEDBUFFER_PROMPT as the default. setNamedBufferOption
     * does not check the range.
     */
    static final int NAMEDBUFFER_PROMPT = 0;
    static final int NAMEDBUFFER_CREATE = 1;
    static final int NAMEDBUFFER_DONTCREATE = 2;

    private static boolean sInlineDebugger;
   
    /**
     * Not loaded from or written to Prefs, so it starts false in each session and only setJitZones
     * changes it.
     */
    private static boolean sJitZones;

    static {
        // Default key binding scheme depends on the platform.
        if (PlatformInfo.isWindows()) {
            // Platform default only; the stored pref read further down takes precedence when
            // present.
            sKeyBindingScheme = 1;
        } else if (PlatformInfo.isMacintosh()) {
            sKeyBindingScheme = 3;
        } else {
            sKeyBindingScheme = 2;
        }
        sEditorBounds = Prefs.getRectanglePref("EditorSaveWindowPos");
        // Falls back when the stored bounds are missing or have a zero or negative width or
        // height. X Windows gets 685 by 480 and other platforms 657 by 470, both placed at the
        // origin.
        if ((sEditorBounds == null) || !(sEditorBounds instanceof Rectangle) || (sEditorBounds.width <= 0)
                || (sEditorBounds.height <= 0)) {
            if (PlatformInfo.isXWindows()) {
                sEditorBounds = new Rectangle(0, 0, 685, 480);
            } else {
                sEditorBounds = new Rectangle(0, 0, 657, 470);
            }
        }
        sWindowMinMaxState = Prefs.getIntegerPref("EditorMinMaxState", WINDOW_RESTORED);
        sExternal = Prefs.getBooleanPref("EditorExternal", true);
        sDockPath = Prefs.getStringPref("EditorDockPath", DEFAULT_PATH);
        // These default styles are turned into color strings and passed as Prefs defaults, then
        // parsed back by getStyleFromString. A stored string and a default therefore go through
        // the same parsing path.
        final MWStyle defaultBackground = new MWStyle(Color.white);
        final MWStyle defaultText = new MWStyle(true);
        // With no stored prefs, sBuiltinEditor starts true and sRegisteredEditorBoolean false.
        sBuiltinEditor = Prefs.getBooleanPref("EditorBuiltinEditor", true);
        sRegisteredEditorBoolean = Prefs.getBooleanPref("EditorRegisteredEditor", false);
        sOtherEditor = Prefs.getStringPref("EditorOtherEditor", "");
        sRegEditorComboboxEntry = Prefs.getStringPref("EditorRegEditorComboboxEntry", "");
        sOtherEditorTextFieldEntry = Prefs.getStringPref("EditorOtherEditorTextFieldEntry", "");
        sRegEditorOptionsPanelName = Prefs.getStringPref("EditorRegEditorOptionsPanel", "");
        sRegEditorImplementingClassName = Prefs.getStringPref("EditorRegEditorImplementingClass", "");
        sTabMode = Prefs.getBooleanPref("EditorTabMode", true);
        sInlineDebugger = Prefs.getBooleanPref("EditorInlineDebugger", true);
        sShowToolbar = Prefs.getBooleanPref("EditorShowToolbar", true);
        sShowLineNumbers = Prefs.getBooleanPref("EditorShowLineNumbers", true);
        sGraphicalDebugging = Prefs.getBooleanPref("EditorGraphicalDebugging", true);
        sDataTips = Prefs.getBooleanPref("EditorEnableDataTips", true);
        sReloadFiles = Prefs.getBooleanPref("EditorReloadFiles", true);
        sSyntaxHighlightingEnabled = Prefs.getBooleanPref("EditorSyntaxHighlighting", true);
        // Must stay after the platform branch above. The platform choice is only the fallback
        // default, and a stored EditorKeyBindingScheme overrides it.
        sKeyBindingScheme = Prefs.getIntegerPref("EditorKeyBindingScheme", sKeyBindingScheme);
        sSpacesPerTab = Prefs.getIntegerPref("EditorSpacesPerTab", 4);
        sSpacesPerIndent = Prefs.getIntegerPref("EditorSpacesPerIndent", 4);
        sChangeTabsToSpaces = Prefs.getBooleanPref("EditorTabToSpaces", true);
        sIndentMode = Prefs.getStringPref("EditorIndentMode", SMART_INDENT);
        sEmacsStyleTab = Prefs.getBooleanPref("EditorEmacsTab", false);
        sDelimiterMatching = Prefs.getIntegerPref("EditorDelimMatching", 3);
        sUseDesktopFont = Prefs.getBooleanPref("EditorUseDesktopFont", true);
        sPrintUseEditorFont = Prefs.getBooleanPref("EditorPrintUseEditorFont", true);
        // sFont and sPrintFont already hold their 12-point Monospaced field initializer values
        // here, because static field initializers and this block run in textual order. Those fonts
        // are the defaults when no font pref is stored.
        sFont = Prefs.getFontPref("EditorFont", sFont);
        sPrintFont = Prefs.getFontPref("EditorPrintFont", sPrintFont);
        final MWStyle backgroundStyle = GeneralPrefsColorPanel.getStyleFromString(Prefs.getStringPref("EditorBackgroundColor",
                GeneralPrefsColorPanel.getColorString(defaultBackground)));
        final MWStyle textStyle = GeneralPrefsColorPanel.getStyleFromString(Prefs.getStringPref("EditorTextColor",
                GeneralPrefsColorPanel.getColorString(defaultText)));
        // Created once here. The style setters below change this object in place rather than
        // replacing it.
        sColorSaver = new SyntaxColorPair(textStyle, backgroundStyle);
        // Default 4 lies within the 0 to 9 range that setMRUSize accepts.
        sMRUSize = Prefs.getIntegerPref("EditorMRUSize", 4);
        sPrintHeader = Prefs.getBooleanPref("EditorPrintHeader", true);
        sPrintLineNumbers = Prefs.getBooleanPref("EditorPrintLineNumbers", false);
        sPrintStyleType = Prefs.getIntegerPref("EditorPrintStyle", PRINTSTYLE_BW);
        sNamedBufferOption = Prefs.getIntegerPref("EditorNamedBufferOption", NAMEDBUFFER_PROMPT);
    }

    /**
     * Accessor for the setting.
     */
    public static boolean getJitZones() {
        return sJitZones;
    }
    
    public static void setJitZones(boolean jitZones) {
        sJitZones = jitZones;
    }
    /**
     * Accessor for the setting.
     */
    public static int getNamedBufferOption() {
        return sNamedBufferOption;
    }

    /**
     * 
     * @return delimiter matching option
     */
    static int getDelimiterMatchingOption() {
        return sDelimiterMatching;
    }
    /**
     * Setter for the delimiter matching option
     * @param opt
     */
    static void setDelimiterMatchingOption(final int opt) {
        // As in the other setters, the pref is written only when the value changes, so passing the
        // current value again costs no Prefs write.
        if (sDelimiterMatching != opt) {
            sDelimiterMatching = opt;
            Prefs.setIntegerPref("EditorDelimMatching", sDelimiterMatching);
        }
    }

    /**
     * Setter for the named buffer option.
     * @param opt
     */
    static void setNamedBufferOption(final int opt) {
        if (sNamedBufferOption != opt) {
            sNamedBufferOption = opt;
            Prefs.setIntegerPref("EditorNamedBufferOption", sNamedBufferOption);
        }
    }

    /**
     * Accessor for the setting.
     */
    static boolean isPrintHeader() {
        return sPrintHeader;
    }

    static void setPrintHeader(final boolean ph) {
        if (sPrintHeader != ph) {
            sPrintHeader = ph;
            Prefs.setBooleanPref("EditorPrintHeader", sPrintHeader);
        }
    }

    /**
     * Accessor for the setting.
     */
    static boolean isPrintLineNumbers() {
        return sPrintLineNumbers;
    }

    static void setPrintLineNumbers(final boolean pln) {
        if (sPrintLineNumbers != pln) {
            sPrintLineNumbers = pln;
            Prefs.setBooleanPref("EditorPrintLineNumbers", sPrintLineNumbers);
        }
    }

    /**
     * Accessor for the setting.
     */
    static int getPrintStyleType() {
        return sPrintStyleType;
    }

    static void setPrintStyleType(final int pst) {
        if (sPrintStyleType != pst) {
            sPrintStyleType = pst;
            Prefs.setIntegerPref("EditorPrintStyle", sPrintStyleType);
        }
    }

    /**
     * Accessor for the setting.
     */
    static int getMRUSize() {
        return sMRUSize;
    }

    static void setMRUSize(final int size) {
        // Values outside 0 to 9 are dropped silently, and neither the field nor the pref changes.
        // The value loaded at startup is not range-checked.
        if ((sMRUSize != size) && (size >= 0) && (size <= 9)) {
            sMRUSize = size;
            Prefs.setIntegerPref("EditorMRUSize", sMRUSize);
        }
    }

    /**
     * Accessor for the setting.
     */
    static boolean isTabMode() {
        return sTabMode;
    }

    static void setTabMode(final boolean tm) {
        if (sTabMode != tm) {
            sTabMode = tm;
            Prefs.setBooleanPref("EditorTabMode", sTabMode);
        }
    }

    /**
     * Accessor for the setting.
     */
    static boolean getShowToolbar() {
        return sShowToolbar;
    }

    static void setShowToolbar(final boolean stb) {
        if (sShowToolbar != stb) {
            sShowToolbar = stb;
            Prefs.setBooleanPref("EditorShowToolbar", sShowToolbar);
        }
    }

    /**
     * Accessor for the setting.
     */
    static boolean getShowLineNumbers() {
        return sShowLineNumbers;
    }

    static void setShowLineNumbers(final boolean sln) {
        if (sShowLineNumbers != sln) {
            sShowLineNumbers = sln;
            Prefs.setBooleanPref("EditorShowLineNumbers", sShowLineNumbers);
        }
    }

    /**
     * Accessor for the other editor string.
     */
    public static String getOtherEditor() {
        // Returns a new String rather than the stored reference.
        final String other = new String(sOtherEditor);
        return other;
    }

    /**
     * Setter for the other editor string.
     */
    static void setOtherEditor(final String editor) {
        if (sOtherEditor != editor) {
            sOtherEditor = editor;
            Prefs.setStringPref("EditorOtherEditor", sOtherEditor);
        }
    }

	 /**
	  * Accessor for the registered editor combo box entry string
	  */
	 public static String getRegEditorComboboxEntry()
	 {
		 String other = new String(sRegEditorComboboxEntry);
		 return other;
	 }
 
	  /**
	   * static method for the registered editor combo box entry string.
	   */
	  static void setRegEditorComboboxEntry(String editor)
	  {
		  if ( sRegEditorComboboxEntry != editor) {
			  sRegEditorComboboxEntry = editor;
			  Prefs.setStringPref("EditorRegEditorComboboxEntry", sRegEditorComboboxEntry);
		  }
	  }
	  
	  /**
	   * Accessor for the other editor text field entry string
	   */
	  public static String getOtherEditorTextFieldEntry()
	  {
		  String other = new String(sOtherEditorTextFieldEntry);
		  return other;
	  }
  
	   /**
	    * static method for the other editor text field entry string.
	    */
	   static void setOtherEditorTextFieldEntry(String editor)
	   {
		   if ( sOtherEditorTextFieldEntry != editor) {
			   sOtherEditorTextFieldEntry = editor;
			   Prefs.setStringPref("EditorOtherEditorTextFieldEntry", sOtherEditorTextFieldEntry);
		   }
	   }
	   
	   /**
	    * static method for the options panel name
	    */
	   static void setRegEditorOptionsPanelName(String editor)
	   {
		   if ( sRegEditorOptionsPanelName != editor) {
			   sRegEditorOptionsPanelName = editor;
			   Prefs.setStringPref("EditorRegEditorOptionsPanel", sRegEditorOptionsPanelName);
		   }
	   }
	   
	   /**
	    * Accessor for the options panel name string
	    */
	   public static String getRegEditorOptionsPanelName()
	   {
		   String other = new String(sRegEditorOptionsPanelName);
		   return other;
	   }   
	    
	    /**
	     * Accessor for the implementing class name string
	     */
	    public static String getRegEditorImplementingClassName()
	    {
	        String other = new String(sRegEditorImplementingClassName);
	        return other;
	    }
	     
	     /**
	      * static method for the implementing class name string.
	      */
	     static void setRegEditorImplementingClassName(String editor)
	     {
	         if ( sRegEditorImplementingClassName != editor) {
	             sRegEditorImplementingClassName = editor;
	             Prefs.setStringPref("EditorRegEditorImplementingClass", sRegEditorImplementingClassName);
	         }
	     }
	     
    /**
     * Accessor for the setting.
     */
    static boolean getGraphicalDebugging() {
        return sGraphicalDebugging;
    }

    /**
     * Setter for the setting.
     */
    static void setGraphicalDebugging(final boolean gd) {
        if (sGraphicalDebugging != gd) {
            sGraphicalDebugging = gd;
            Prefs.setBooleanPref("EditorGraphicalDebugging", sGraphicalDebugging);
        }
    }

    /**
     * Accessor for the setting.
     */
    static boolean getDataTips() {
        return sDataTips;
    }

    /**
     * static method for enable data tips
     */
    static void setDataTips(final boolean dt) {
        if (sDataTips != dt) {
            sDataTips = dt;
            Prefs.setBooleanPref("EditorEnableDataTips", sDataTips);
        }
    }

    /**
     * Accessor for the setting.
     */
    static boolean getReloadFiles() {
        return sReloadFiles;
    }

    /**
     * static method for enable file reloading
     */
    static void setReloadFiles(final boolean rf) {
        if (sReloadFiles != rf) {
            sReloadFiles = rf;
            Prefs.setBooleanPref("EditorReloadFiles", sReloadFiles);
        }
    }
    
    /**
     * Accessor for the setting.
     */
    public static boolean getBuiltinEditor() {
        return sBuiltinEditor;
    }

    /**
     * Setter for the setting.
     */
    static void setBuiltinEditor(final boolean editor) {
        if (sBuiltinEditor != editor) {
            sBuiltinEditor = editor;
            Prefs.setBooleanPref("EditorBuiltinEditor", sBuiltinEditor);
        }
    }

    /**
     * Accessor for the setting.
     */
    public static boolean getRegisteredEditorBoolean() {
        return sRegisteredEditorBoolean;
    }

    /**
     * Setter for the setting.
     */
    static void setRegisteredEditorBoolean(final boolean editor) {
        if (sRegisteredEditorBoolean != editor) {
            sRegisteredEditorBoolean = editor;
            Prefs.setBooleanPref("EditorRegisteredEditor", sRegisteredEditorBoolean);
        }
    }

    /**
     * Accessor for the setting.
     */
    public static int getSpacesPerTab() {
        return sSpacesPerTab;
    }

    static void setSpacesPerTab(final int spt) {
        if (sSpacesPerTab != spt) {
            sSpacesPerTab = spt;
            Prefs.setIntegerPref("EditorSpacesPerTab", sSpacesPerTab);
        }
    }

    /**
     * Accessor for the setting.
     */
    public static int getSpacesPerIndent() {
        return sSpacesPerIndent;
    }

    static void setSpacesPerIndent(final int ind) {
        if (sSpacesPerIndent != ind) {
            sSpacesPerIndent = ind;
            Prefs.setIntegerPref("EditorSpacesPerIndent", sSpacesPerIndent);
        }
    }

    /**
     * Returns a copy of the indent mode.
     */
    static String getIndentMode() {
        final String mode = new String(sIndentMode);
        return mode;
    }

    /**
     * Setter for the mode.
     */
    static void setIndentMode(final String m) {
        if (sIndentMode != m) {
            sIndentMode = m;
            Prefs.setStringPref("EditorIndentMode", sIndentMode);
        }
    }

    /**
     * Accessor for the mode.
     */
    public static boolean isTabChangedToSpaces() {
        return sChangeTabsToSpaces;
    }

    /**
     * Setter for the mode.
     */
    static void setTabChangedToSpaces(final boolean ts) {
        if (sChangeTabsToSpaces != ts) {
            sChangeTabsToSpaces = ts;
            Prefs.setBooleanPref("EditorTabToSpaces", sChangeTabsToSpaces);
        }
    }

    /**
     * Accessor for the mode.
     */
    public static boolean isEmacsStyleTab() {
        return sEmacsStyleTab;
    }

    /**
     * Setter for the mode.
     */
    static void setEmacsStyleTab(final boolean ets) {
        if (sEmacsStyleTab != ets) {
            sEmacsStyleTab = ets;
            Prefs.setBooleanPref("EditorEmacsTab", sEmacsStyleTab);
        }
    }

    /**
     * Accessor for the Font, does NOT return a copy.
     */
    static Font getFont() {
        return sFont; 
    }

    /**
     * Accessor for the Font appropriate for use by the Editor. 
     * If the user has requested the desktop font, this method returns that, otherwise it returns the stored font.
     * 
     * @return  the editor font
     */
    public static Font getEditorFont() {
        // query the sUseDesktopFont pref to figure out what the font should be...
        if (sUseDesktopFont) {
            // While sUseDesktopFont is set, sFont is ignored for display but is still kept and
            // saved by setFont.
            return GeneralPrefsColorPanel.getDesktopFont();    
        } else {
            return sFont;
        }
    }

    /**
     * Setter for the Font.
     */
    static void setFont( Font f ) {
        // equals decides whether anything changed, so passing a different Font instance that is
        // equal to the current one causes no write.
        if( !sFont.equals( f )) {
            sFont = f;
            Prefs.setFontPref("EditorFont", sFont);
        }
    }

    /**
     * Accessor for the print font, does NOT return a copy.
     */
    static Font getDefaultPrintFont() {
        return sPrintFont;
    }

    /**
     * Accessor for the print font; the editor font if the print setting says so.
     */
    static Font getPrintFont() {
        // Returns the stored editor font even when getEditorFont would return the desktop font,
        // because sUseDesktopFont is not consulted here.
        if (sPrintUseEditorFont) {
            return sFont;
        } else {
            return sPrintFont;
        }
    }

    /**
     * Setter for the print font.
     */
    static void setPrintFont( Font f ) {
        if( !sPrintFont.equals( f )) {
            sPrintFont = f;
            Prefs.setFontPref("EditorPrintFont", sPrintFont);
        }
    }

    /**
     * Returns the background style.
     */
    static MWStyle getBackgroundStyle() {
        return sColorSaver.getBackgroundStyle();
    }

    /**
     * Returns the background style, without resolving auto-Colors. 
     */
    static MWStyle getTrueBackgroundStyle() {
        return sColorSaver.getTrueBackgroundStyle();
    } 
    /**
     * Change the background color.
     */
    static void setBackgroundStyle(final MWStyle style) {
        // Compares against the resolved background style, while the pref stores the color string
        // of the style passed in.
        if (!sColorSaver.getBackgroundStyle().equals(style)) {
            sColorSaver.setBackgroundStyle(style);
            Prefs.setStringPref("EditorBackgroundColor", GeneralPrefsColorPanel.getColorString(style));
        }
    }

    /**
     * Returns the text style.
     */
    static MWStyle getTextStyle() {
        return sColorSaver.getTextStyle();
    }

    /**
     * Sets the text style.
     */
    static void setTextStyle(final MWStyle style) {
        if (!sColorSaver.getTextStyle().equals(style)) {
            // Captured before setTextStyle, since afterwards getTextStyle returns the new style
            // and the auto-color test below would see only that one.
            final MWStyle oldStyle = sColorSaver.getTextStyle();
            sColorSaver.setTextStyle(style);
            Prefs.setStringPref("EditorTextColor", GeneralPrefsColorPanel.getColorString(style));

            // auto-color avoiding logic...
            if (oldStyle.isAutoColor() || style.isAutoColor()) {
                // If either the old color or the new color was autocolor, we have to do almost as much work as if they had
                // changed the background color themselves.
                final MWStyle trueBackgroundColor = sColorSaver.getTrueBackgroundStyle();
                // Saves the background from getTrueBackgroundStyle, not getBackgroundStyle, so any
                // auto-color in it is stored unresolved.
                Prefs.setStringPref("EditorBackgroundColor", GeneralPrefsColorPanel.getColorString(trueBackgroundColor));
            }
        }
    }

    /**
     * Accessor for the setting.
     */
    public static boolean getUseDesktopFont() {
        return sUseDesktopFont;
    }

    /**
     * Setter for the setting.
     */
    static void setUseDesktopFont(final boolean font) {
        if (sUseDesktopFont != font) {
            sUseDesktopFont = font;
            Prefs.setBooleanPref("EditorUseDesktopFont", sUseDesktopFont);
        }
    }

    /**
     * Accessor for the setting.
     */
    static boolean getUseEditorFont() {
        return sPrintUseEditorFont;
    }

    /**
     * Setter for the setting.
     */
    static void setUseEditorFont(final boolean font) {
        if (sPrintUseEditorFont != font) {
            sPrintUseEditorFont = font;
            Prefs.setBooleanPref("EditorPrintUseEditorFont", sPrintUseEditorFont);
        }
    }

    /**
     * Accessor for the setting.
     */
    static boolean isInlineDebugger() {
        return true;
    }

    /**
     * Setter for the setting.
     */
    static void setInlineDebugger(final boolean inlineDebugger) {
        if (sInlineDebugger != inlineDebugger) {
            sInlineDebugger = inlineDebugger;
            sInlineDebugger = true; // FORCED TO BE TRUE ALWAYS.
            Prefs.setBooleanPref("EditorInlineDebugger", sInlineDebugger);
        }
    }

    /**
     * Accessor for the setting.
     * @return if the syntax highlighting feature is enabled
     */
    static boolean isSyntaxHighlightingEnabled() {
        return sSyntaxHighlightingEnabled;
    }

    /**
     * Setter for the setting.
     */
    static void setSyntaxHighlightingEnabled(final boolean syntaxHighlightingEnabled) {
        if (sSyntaxHighlightingEnabled != syntaxHighlightingEnabled) {
            sSyntaxHighlightingEnabled = syntaxHighlightingEnabled;
            Prefs.setBooleanPref("EditorSyntaxHighlighting", sSyntaxHighlightingEnabled);
        }
    }

    /**
     * Setter for the key binding scheme.
     */
    static void setKeyBindingScheme(int schemeNum) {
        if (sKeyBindingScheme != schemeNum) {
            sKeyBindingScheme = schemeNum;
            Prefs.setIntegerPref("EditorKeyBindingScheme", sKeyBindingScheme);
        }
    }
    /**
     * 
     * @return the numeric value for the keybinding scheme
     */
    static int getKeyBindingScheme() {
        return sKeyBindingScheme;
    }
    
    /**
     * Setter for the editor bounds.  The bounds are saved only when width and height are positive.
     */
    static void setEditorWindowBounds(Rectangle r) {
        // A null rectangle is ignored. One with zero or negative size still replaces the
        // in-memory bounds for this session; only the stored pref is left alone.
        if (r == null) {
            return;
        }
        sEditorBounds = r;
        if ((sEditorBounds.width <= 0) || (sEditorBounds.height <= 0)) {
            return;
        }
        Prefs.setRectanglePref("EditorSaveWindowPos", sEditorBounds);
    }

    /**
     * Accessor for the saved window bounds.
     * Returns ONLY a copy, so other parties can't change our sEditorBounds.
     */
    static Rectangle getEditorWindowBounds() {
        return new Rectangle(sEditorBounds);
    }

    /**
     * Setter for the state of window min/max.
     */
    static void setEditorWindowMinMaxState(final int state) {
        if (sWindowMinMaxState != state) {
            sWindowMinMaxState = state;
            Prefs.setIntegerPref("EditorMinMaxState", sWindowMinMaxState);
        }
    }

    /**
     * Accessor for window min/max state.
     */
    static int getEditorWindowMinMaxState() {
        return sWindowMinMaxState;
    }

    /**
     * Accessor for the docked path.
     */
    static String getDockPath() {
        final String dockPath = new String(sDockPath);
        return dockPath;
    }

    /**
     * Setter for the docking location.
     */
    static void setDockPath(final String path) {
        // Null or empty falls back to DEFAULT_PATH, so this setter never leaves sDockPath null or
        // empty and getDockPath always has a string to copy. The pref is written on every call,
        // even when the path is unchanged.
        if ((path == null) || (path.length() <= 0)) {
            Prefs.setStringPref("EditorDockPath", DEFAULT_PATH);
            sDockPath = DEFAULT_PATH;
        } else {
            Prefs.setStringPref("EditorDockPath", path);
            sDockPath = path;
        }
    }

    /**
     * Accessor for the setting.
     */
    static boolean isExternal() {
        return sExternal;
    }

    /**
     * Setter for the docking state.
     */
    static void setExternal(final boolean external) {
        // Unlike most setters here, this writes the pref on every call, whether or not the value
        // changed.
        Prefs.setBooleanPref("EditorExternal", external);
        sExternal = external;
    }

    /**
     * Setter for AutoSave Options.
     */
    static void setAutoSaveOptions(final boolean saveON, final int saveInt, final boolean saveUntitled, final boolean saveSameDir,
            final String saveDir, final boolean replaceExtension, final String newReplExt, final String newAppendExt) {

        Prefs.setIntegerPref("EditorAutoSaveInt", saveInt);
        Prefs.setBooleanPref("EditorAutoSaveUntitled", saveUntitled);
        Prefs.setBooleanPref("EditorAutoSaveSameDirectory", saveSameDir);
        Prefs.setStringPref("EditorAutoSaveDirectory", saveDir);
        Prefs.setBooleanPref("EditorAutoSaveReplaceExtension", replaceExtension);
        Prefs.setStringPref("EditorAutoSaveReplaceExt", newReplExt);
        Prefs.setStringPref("EditorAutoSaveAppendExt", newAppendExt);
        // The on flag is written last, so whenever it changes, the interval, directory and
        // extension values that go with it are already stored.
        Prefs.setBooleanPref("EditorAutoSaveOn", saveON);
    }

    /**
     * The auto-save values are not cached in fields. Every getter reads Prefs afresh, so a change
     * made through setAutoSaveOptions shows on the next call. With nothing stored the defaults
     * are: on, interval 5, same directory, empty directory, "asv" replacement extension and "~"
     * appended extension.
     */
    static boolean isAutoSaveOn() {
         return Prefs.getBooleanPref("EditorAutoSaveOn", true);
    }

    static int getAutoSaveInt() {
        return Prefs.getIntegerPref("EditorAutoSaveInt", 5);
    }

    static boolean isAutoSaveUntitledOn() {
        final boolean isStandalone = EditorApplication.isStandalone();
        // In standalone mode untitled buffers are never auto-saved, whatever
        // EditorAutoSaveUntitled holds.
        if (isStandalone) {
            return false; // NEVER TURN ON!!!
        } else {
            return Prefs.getBooleanPref("EditorAutoSaveUntitled", false);
        }
    }

    static boolean isAutoSaveSameDirectory() {
        return Prefs.getBooleanPref("EditorAutoSaveSameDirectory", true);
    }

    static String getAutoSaveDirectory() {
        return Prefs.getStringPref("EditorAutoSaveDirectory", "");
    }

    static boolean isAutoSaveExtensionReplaced() {
        // By default, the extension is replaced on non-Unix platforms.
        return Prefs.getBooleanPref("EditorAutoSaveReplaceExtension", !PlatformInfo.isUnix());
    }

    static String getAutoSaveReplaceExt() {
        return Prefs.getStringPref("EditorAutoSaveReplaceExt", "asv");
    }

    static String getAutoSaveAppendExt() {
        return Prefs.getStringPref("EditorAutoSaveAppendExt", "~");
    }

    /**
     * Accessor for maximum number of characters per line
     * of comments in Editor.
     * 
     * @return Maximum width for a comment in the Editor
     */
    public static int getMaxCommentWidth() {
        // Read from Prefs on every call rather than cached, giving 75 when nothing is stored.
        // setMaxCommentWidth stores any int without a range check.
        return Prefs.getIntegerPref("EditorMaxCommentWidth", 75);
    }
    
    /**
     * Setter for maximum number of characters per line
     * of comments in Editor.
     * 
     * @param maxWidth
     */
    static void setMaxCommentWidth(final int maxWidth) {
        Prefs.setIntegerPref("EditorMaxCommentWidth", maxWidth);
    }

    public static boolean isAutowrapComments() {
        return Prefs.getBooleanPref("EditorAutoWrapComments", true);
    }

    static void setAutoWrapComments(final boolean autoWrapComments) {
        Prefs.setBooleanPref("EditorAutoWrapComments", autoWrapComments);
    }
}
