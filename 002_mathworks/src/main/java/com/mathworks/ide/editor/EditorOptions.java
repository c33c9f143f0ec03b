/*
 * Keeps the editor's preferences in static fields and mirrors each one to a persistent Prefs key.
 * The static block runs once, when the class is first used. It picks platform- and VM-dependent
 * defaults for fonts, key binding scheme and window bounds, then reads every stored value from
 * Prefs, using those defaults as fallbacks. After that, getters only return the cached fields, and
 * most setters write both the field and the Prefs key only when the new value differs. Text and
 * background colors live together in one SyntaxColorPair, because the stored background depends on
 * whether the text style is auto-colored.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.ide.widgets.SyntaxColorPair;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

// Static class.
public class EditorOptions
{
    /**
     * Most of these option names, with an "Editor" prefix, match the Prefs keys that the static
     * block and setters spell out literally, for example "EditorIndentMode" or
     * "EditorTabToSpaces"; changing a name here does not change the key that is read or written.
     */
    static final String INDENT_MODE = "IndentMode";
    static final String TAB_TO_SPACE = "TabToSpaces";
    static final String EMACS_STYLE_TAB = "EmacsTab";

    static final String SPACES_PER_INDENT = "SpacesPerIndent";
    static final String MOSTRECENTLYUSED = "MRU";
    static final String MRU_SIZE = "MRUSize";

    static final String NAMED_BUFFER_OPTION = "NamedBufferOption";

    static final String PRINT_HEADER = "PrintHeader";
    static final String PRINT_LINE_NUMBERS = "PrintLineNumbers";
    static final String PRINT_STYLE = "PrintStyle";

    static final String PRINT_USEEDITORFONT = "PrintUseEditorFont";
    static final String PRINT_FONT = "PrintFont";

    static final String WINDOWMINMAXSTATE = "MinMaxState";
    /**
     * WINDOW_RESTORED is the fallback min/max state when no "EditorMinMaxState" value is stored;
     * WINDOW_MAX is the other state value.
     */
    static final int WINDOW_RESTORED = 0;
    static final int WINDOW_MAX = 1;

    static final String EXTERNAL = "External";
    static final String DOCKPATH = "DockPath";
    /**
     * Fallback dock path, used both when loading with no stored value and when setDockPath
     * receives null or an empty string.
     */
    private static final String DEFAULT_PATH = "EN";

    // Indent modes
    static final String NO_INDENT = "NoIndent";
    /**
     * Indent mode values stored under "EditorIndentMode"; SMART_INDENT is the default when nothing
     * is saved, and setIndentMode persists whatever string it is given.
     */
    static final String AUTO_INDENT = "BlockIndent";
    static final String SMART_INDENT = "SmartIndent";

    /**
     * Each field caches one Prefs value: the static block fills it and the matching setter writes
     * it back.
     */
    private static boolean sTabMode;
    private static boolean sBuiltinEditor;
    private static String sOtherEditor;
    private static boolean sShowToolbar;
    private static boolean sShowLineNumbers;
    private static boolean sDataTips;
    private static boolean sReloadFiles;
    private static boolean sSyntaxHighlightingEnabled;
    private static int sKeyBindingScheme;

    /**
     * Holds the text and background styles as a pair, so setTextStyle can ask it for the true
     * background after the text style changes.
     */
    private static SyntaxColorPair sColorSaver;
    private static Font sFont;
    private static boolean sUseDesktopFont;
    private static boolean sGraphicalDebugging;
    private static int sSpacesPerTab;
    private static int sSpacesPerIndent;
    private static boolean sChangeTabsToSpaces;
    private static String sIndentMode;
    private static boolean sEmacsStyleTab;

    private static int sMRUSize;
    private static boolean sPrintHeader;
    private static boolean sPrintLineNumbers;
    private static int sPrintStyleType;
    /**
     * Print style codes; PRINTSTYLE_BW is the default loaded for "EditorPrintStyle".
     */
    static int PRINTSTYLE_BW = 1;
    static int PRINTSTYLE_COLOR = 2;
    static int PRINTSTYLE_STYLED = 3;

    private static Font sPrintFont;
    private static boolean sPrintUseEditorFont;

    /**
     * Both the static block and setEditorWindowBounds accept only rectangles with positive width
     * and height, and getEditorWindowBounds returns a copy of this field.
     */
    private static Rectangle sEditorBounds;
    private static boolean sExternal;
    private static String sDockPath;
    private static int sWindowMinMaxState;

    private static int sNamedBufferOption;
    /**
     * NAMEDBUFFER_PROMPT has no initializer, so by Java default it is 0, distinct from CREATE (1)
     * and DONTCREATE (2); it is the fallback for "EditorNamedBufferOption".
     */
    static int NAMEDBUFFER_PROMPT;
    static int NAMEDBUFFER_CREATE = 1;
    static int NAMEDBUFFER_DONTCREATE = 2;

    //
    // Debugger settings
    //
    private static boolean sInlineDebugger;

    /**
     * The source-control setters call equals on these current values, so each one must be non-null
     * before a setter runs.
     */
    private static String sSourceControlSystem;
    private static String ssUserName;
    private static String ssPassword;
    private static String ssDatabase;


    static {
        // These fonts are only fallbacks: the Prefs font lookups further down replace them with
        // any stored fonts, so this branch must run before those lookups.
        if (PlatformInfo.isMicrosoftVM()) {
            // Microsoft VM uses "Courier" for the font.
            sFont = new Font("Courier", java.awt.Font.PLAIN, 12);
            sPrintFont = new Font("Courier", java.awt.Font.PLAIN, 12);
        } else {
            // Other VMs use Monospaced.
            sFont = new Font("Monospaced", java.awt.Font.PLAIN, 12);
            sPrintFont = new Font("Monospaced", java.awt.Font.PLAIN, 12);
        }

        // The platform-chosen scheme number is only the default passed to the
        // "EditorKeyBindingScheme" lookup below; a stored value replaces it.
        if (PlatformInfo.isUnix()) {
            sKeyBindingScheme = 2;
        } else if (PlatformInfo.isWindows()) {
            sKeyBindingScheme = 1;
        } else {
            sKeyBindingScheme = 3;
        }

        // A missing or degenerate saved rectangle falls back to a fixed size at the origin; for
        // example, a stored width of 0 on Unix yields a 685 by 480 rectangle at (0, 0).
        sEditorBounds = Prefs.getRectanglePref("EditorSaveWindowPos");
        if (sEditorBounds == null ||
            !(sEditorBounds instanceof Rectangle)
            || sEditorBounds.width <= 0 || sEditorBounds.height <= 0) {
            if (PlatformInfo.isUnix()) {
                sEditorBounds = new Rectangle(0, 0, 685, 480);
            } else if (PlatformInfo.isWindows()) {
                sEditorBounds = new Rectangle(0, 0, 657, 470);
            } else {
                sEditorBounds = new Rectangle(0, 0, 657, 470);
            }
        }
        // The min/max state is restored as stored, defaulting to WINDOW_RESTORED.
        sWindowMinMaxState = Prefs.getIntegerPref("EditorMinMaxState",
                                                  EditorOptions.WINDOW_RESTORED);

        // The external flag defaults to true, and the dock path to DEFAULT_PATH.
        sExternal = Prefs.getBooleanPref("EditorExternal", true);
        sDockPath = Prefs.getStringPref("EditorDockPath", EditorOptions.DEFAULT_PATH);

        // These two styles serve only as defaults: their color strings become the fallback values
        // for the color lookups below, after which the parsed stored styles replace them.
        MWStyle bkground = new MWStyle(Color.WHITE);
        MWStyle black = new MWStyle(true);

        // Each remaining preference is read with a literal default that applies when no value is
        // stored.
        sBuiltinEditor = Prefs.getBooleanPref("EditorBuiltinEditor", true);
        sOtherEditor = Prefs.getStringPref("EditorOtherEditor", "");
        sTabMode = Prefs.getBooleanPref("EditorTabMode", true);
        sInlineDebugger = Prefs.getBooleanPref("EditorInlineDebugger", true);
        sSourceControlSystem = Prefs.getStringPref("EditorSourceControlSystem", "None");
        // With no stored value, the user name falls back to the JVM's "user.name" system property.
        ssUserName = Prefs.getStringPref("EditorSourceControlSystemSourceSafe.UserName", System.getProperty("user.name"));
        ssPassword = Prefs.getStringPref("EditorSourceControlSystemSourceSafe.Password", "");
        ssDatabase = Prefs.getStringPref("EditorSourceControlSystemSourceSafe.Database", "");
        sShowToolbar = Prefs.getBooleanPref("EditorShowToolbar", true);
        sShowLineNumbers = Prefs.getBooleanPref("EditorShowLineNumbers", true);
        sGraphicalDebugging = Prefs.getBooleanPref("EditorGraphicalDebugging", true);
        sDataTips = Prefs.getBooleanPref("EditorEnableDataTips", true);
        sReloadFiles = Prefs.getBooleanPref("EditorReloadFiles", true);
        sSyntaxHighlightingEnabled = Prefs.getBooleanPref("EditorSyntaxHighlighting", true);
        // The platform default chosen above is the fallback here, so that assignment must come
        // before this line.
        sKeyBindingScheme = Prefs.getIntegerPref("EditorKeyBindingScheme", sKeyBindingScheme);
        sSpacesPerTab =  Prefs.getIntegerPref("EditorSpacesPerTab", 4);
        sSpacesPerIndent =  Prefs.getIntegerPref("EditorSpacesPerIndent", 4);
        sChangeTabsToSpaces = Prefs.getBooleanPref("EditorTabToSpaces", true);
        sIndentMode = Prefs.getStringPref("EditorIndentMode", SMART_INDENT);
        sEmacsStyleTab = Prefs.getBooleanPref("EditorEmacsTab", false);
        sUseDesktopFont = Prefs.getBooleanPref("EditorUseDesktopFont", true);
        sPrintUseEditorFont = Prefs.getBooleanPref("EditorPrintUseEditorFont", true);
        sFont = Prefs.getFontPref("EditorFont", sFont);
        sPrintFont = Prefs.getFontPref("EditorPrintFont", sPrintFont);
        // Colors are stored as strings: getColorString turns a style into text and
        // getStyleFromString parses it back, so a saved background round-trips through the same
        // pair of calls.
        bkground = GeneralPrefsColorPanel.getStyleFromString(
                Prefs.getStringPref(
                        "EditorBackgroundColor",
                        GeneralPrefsColorPanel.getColorString(bkground)));
        black = GeneralPrefsColorPanel.getStyleFromString(
                Prefs.getStringPref(
                        "EditorTextColor",
                        GeneralPrefsColorPanel.getColorString(black)));
        // The pair is built with the text style first and the background second.
        sColorSaver = new SyntaxColorPair(black, bkground);
        sMRUSize = Prefs.getIntegerPref("EditorMRUSize", 4);
        sPrintHeader = Prefs.getBooleanPref("EditorPrintHeader", true);
        sPrintLineNumbers = Prefs.getBooleanPref("EditorPrintLineNumbers", false);
        sPrintStyleType = Prefs.getIntegerPref("EditorPrintStyle", PRINTSTYLE_BW);
        // Defaults to 0, the value of NAMEDBUFFER_PROMPT.
        sNamedBufferOption = Prefs.getIntegerPref("EditorNamedBufferOption", NAMEDBUFFER_PROMPT);
    }

    public static int getNamedBufferOption()
    {
        return sNamedBufferOption;
    }
    
    static void setNamedBufferOption(int option)
    {
        // Like most setters here, this writes to Prefs only when the value changes, so setting the
        // current value again does not touch the stored preference.
        if (sNamedBufferOption != option) {
            sNamedBufferOption = option;
            Prefs.setIntegerPref("EditorNamedBufferOption", option);
        }
    }

    static boolean isPrintHeader()
    {
        return sPrintHeader;
    }
    
    static void setPrintHeader(boolean printHeader)
    {
        if (sPrintHeader != printHeader) {
            sPrintHeader = printHeader;
            Prefs.setBooleanPref("EditorPrintHeader", printHeader);
        }
    }

    static boolean isPrintLineNumbers()
    {
        return sPrintLineNumbers;
    }
    
    static void setPrintLineNumbers(boolean printLineNumbers)
    {
        if (sPrintLineNumbers != printLineNumbers) {
            sPrintLineNumbers = printLineNumbers;
            Prefs.setBooleanPref("EditorPrintLineNumbers",printLineNumbers);
        }
    }

    static int getPrintStyleType()
    {
        return sPrintStyleType;
    }
    
    static void setPrintStyleType(int style)
    {
        if (sPrintStyleType != style) {
            sPrintStyleType = style;
            Prefs.setIntegerPref("EditorPrintStyle", style);
        }
    }

    static int getMRUSize()
    {
        return sMRUSize;
    }
    
    static void setMRUSize(int size)
    {
        // Only sizes from 0 to 9 are accepted; for example, setMRUSize(12) is silently ignored and
        // the size stays at its current value, 4 by default.
        if (sMRUSize != size && size >= 0 && size <= 9) {
            sMRUSize = size;
            Prefs.setIntegerPref("EditorMRUSize",size);
        }
    }

    static boolean isTabMode()
    {
        return sTabMode;
    }

    static void setTabMode(boolean tabMode)
    {
        if (sTabMode != tabMode) {
            sTabMode = tabMode;
            Prefs.setBooleanPref("EditorTabMode", sTabMode);
        }
    }

    static boolean getShowToolbar()
    {
        return sShowToolbar;
    }

    static void setShowToolbar(boolean showToolbar)
    {
        if (sShowToolbar != showToolbar) {
            sShowToolbar = showToolbar;
            Prefs.setBooleanPref("EditorShowToolbar", sShowToolbar);
        }
    }

    static boolean getShowLineNumbers()
    {
        return sShowLineNumbers;
    }

    static void setShowLineNumbers(boolean showLineNumbers)
    {
        if (sShowLineNumbers != showLineNumbers) {
            sShowLineNumbers = showLineNumbers;
            Prefs.setBooleanPref("EditorShowLineNumbers", sShowLineNumbers);
        }
    }

    public static String getOtherEditor()
    {
        // Returns a fresh String with the same characters rather than the cached field itself.
        return new String(sOtherEditor);
    }

    static void setOtherEditor(String os)
    {
        if (sOtherEditor != os) { 
            sOtherEditor = os;
            Prefs.setStringPref("EditorOtherEditor", sOtherEditor);
        }
    }

    static boolean getGraphicalDebugging()
    {
        return sGraphicalDebugging;
    }

    static void setGraphicalDebugging(boolean graphicalDebugging)
    {
        if (sGraphicalDebugging != graphicalDebugging) {
            sGraphicalDebugging = graphicalDebugging;
            Prefs.setBooleanPref("EditorGraphicalDebugging", sGraphicalDebugging);
        }
    }

    static boolean getDataTips()
    {
        return sDataTips;
    }

    static void setDataTips(boolean dataTips)
    {
        if (sDataTips != dataTips) {
            sDataTips = dataTips;
            Prefs.setBooleanPref("EditorEnableDataTips", sDataTips);
        }
    }

    static boolean getReloadFiles()
    {
        return sReloadFiles;
    }

    static void setReloadFiles(boolean autoReload)
    {
        if (sReloadFiles != autoReload) {
            sReloadFiles = autoReload;
            Prefs.setBooleanPref("EditorReloadFiles", sReloadFiles);
        }
    }

    public static boolean getBuiltinEditor()
    {
        return sBuiltinEditor;
    }

    static void setBuiltinEditor(boolean builtinEditor)
    {
        if (sBuiltinEditor != builtinEditor) {
            sBuiltinEditor = builtinEditor;
            Prefs.setBooleanPref("EditorBuiltinEditor", sBuiltinEditor);
        }
    }

    static String getSourceControlSystem()
    {
        // Like the other source-control getters, this returns a new String copy of the cached
        // value.
        return new String(sSourceControlSystem);
    }

    static String getSourceSafeUserName()
    {
        return new String(ssUserName);
    }

    static String getSourceSafePassword()
    {
        return new String(ssPassword);
    }

    static String getSourceSafeDatabase()
    {
        return new String(ssDatabase);
    }

    static void setSourceControlSystem(String scs)
    {
        // Compares by content, calling equals on the current value, so the stored value is
        // rewritten only when the text actually differs.
        if (!sSourceControlSystem.equals(scs)) {
            sSourceControlSystem = scs;
            Prefs.setStringPref("EditorSourceControlSystem" ,sSourceControlSystem);
        }
    }

    static void setSourceSafeUserName(String userName)
    {
        // Same content comparison and persistence as setSourceControlSystem, but for the stored
        // user name key.
        if (!ssUserName.equals(userName)) {
            ssUserName = userName;
            Prefs.setStringPref("EditorSourceControlSystemSourceSafe.UserName", userName);
        }
    }

    static void setSourceSafePassword(String password)
    {
        if (!ssPassword.equals(password)) {
            ssPassword = password;   
            Prefs.setStringPref("EditorSourceControlSystemSourceSafe.Password", password);
        }
    }

    static void setSourceSafeDatabase(String database)
    {
        if (!ssDatabase.equals(database)) {
            ssDatabase = database;
            Prefs.setStringPref("EditorSourceControlSystemSourceSafe.Database", database);
        }
    }

    static int getSpacesPerTab()
    {
        return sSpacesPerTab;
    }

    static void setSpacesPerTab(int number)
    {
        // The tab width is stored as given; this method does no range check.
        if (sSpacesPerTab != number) {
            sSpacesPerTab = number;
            Prefs.setIntegerPref("EditorSpacesPerTab", sSpacesPerTab);
        }
    }

    static int getSpacesPerIndent()
    {
        return sSpacesPerIndent;
    }

    static void setSpacesPerIndent(int number)
    {
        if (sSpacesPerIndent != number) {
            sSpacesPerIndent = number;
            Prefs.setIntegerPref("EditorSpacesPerIndent", sSpacesPerIndent);
        }
    }

    static String getIndentMode()
    {
        // Returns a copy, so callers compare the mode by content, for example with
        // SMART_INDENT.equals.
        return new String(sIndentMode);
    }

    static void setIndentMode(String mode)
    {
        if (sIndentMode != mode) {
            sIndentMode = mode;
            Prefs.setStringPref("EditorIndentMode", sIndentMode);
        }
    }

    static boolean isTabChangedToSpaces()
    {
        return sChangeTabsToSpaces;
    }

    static void setTabChangedToSpaces(boolean changeTabsToSpaces)
    {
        if (sChangeTabsToSpaces != changeTabsToSpaces) {
            sChangeTabsToSpaces = changeTabsToSpaces;
            Prefs.setBooleanPref("EditorTabToSpaces", sChangeTabsToSpaces);
        }
    }

    static boolean isEmacsStyleTab()
    {
        return sEmacsStyleTab;
    }

    static void setEmacsStyleTab(boolean useEmacsTab)
    {
        if (sEmacsStyleTab != useEmacsTab) {
          sEmacsStyleTab = useEmacsTab;
          Prefs.setBooleanPref("EditorEmacsTab", sEmacsStyleTab);
        }
    }

    /**
     * Returns the stored editor font even when the desktop font is in use; getEditorFont applies
     * that choice.
     */
    static Font getFont()
    {
        return sFont;
    }

    static Font getEditorFont()
    {
        // With the desktop font option on, the font comes from GeneralPrefsColorPanel and the
        // stored sFont is ignored, though it is still kept and persisted.
        if (sUseDesktopFont) {
            return GeneralPrefsColorPanel.getDesktopFont();
        } else {
            return sFont;
        }
    }

    static void setFont(Font font)
    {
        // Compares with equals on the current font, and persists only a font that differs from it.
        if (!(sFont.equals(font))) {
            sFont = font;
            Prefs.setFontPref("EditorFont", font);
        }
    }

    /**
     * Returns the stored print font whether or not printing uses the editor font; getPrintFont
     * makes that choice.
     */
    static Font getDefaultPrintFont()
    {
        return sPrintFont;
    }

    static Font getPrintFont()
    {
        // When printing uses the editor font, this returns sFont directly, not getEditorFont, so
        // the desktop-font option does not affect the print font.
        if (sPrintUseEditorFont) {
            return sFont;
        } else {
            return sPrintFont;
        }
    }

    static void setPrintFont(Font font)
    {
        if (!(sPrintFont.equals(font))) {
            sPrintFont = font;
            Prefs.setFontPref("EditorPrintFont", font);
        }
    }

    static MWStyle getBackgroundStyle()
    {
        // Returns the visible background style, which may differ from the true background when
        // automatic colors are in use; getTrueBackgroundStyle gives the underlying one.
        return sColorSaver.getBackgroundStyle();
    }

    /**  Use this function to get the true color of the background, regardless
     * of whether the background color is set to automatically match the system's color
     * or not.
     */
    static MWStyle getTrueBackgroundStyle()
    {
        return sColorSaver.getTrueBackgroundStyle();
    }

    static void setBackgroundStyle(MWStyle style)
    {
        // The comparison uses the visible background style, and the stored string is built from
        // the style passed in.
        if (!(sColorSaver.getBackgroundStyle().equals(style))) {
            sColorSaver.setBackgroundStyle(style);
            Prefs.setStringPref("EditorBackgroundColor", 
                                GeneralPrefsColorPanel.getColorString(style));
        }
    }

    static MWStyle getTextStyle()
    {
        return sColorSaver.getTextStyle();
    }

    static void setTextStyle(MWStyle style)
    {
        if (!(sColorSaver.getTextStyle().equals(style))) {
            // The previous style is captured before it is replaced, so the auto-color test below
            // can see whether the old style or the new one was auto-colored.
            MWStyle oldTextStyle = sColorSaver.getTextStyle();
            sColorSaver.setTextStyle(style);
            Prefs.setStringPref("EditorTextColor", 
                                GeneralPrefsColorPanel.getColorString(style));
            // Checking both styles means that switching into or out of auto color rewrites the
            // stored background.
            if (oldTextStyle.isAutoColor() || style.isAutoColor())
            {
                // An auto-color text style is involved, so the true background
                // may differ from the visible one; persist the true background too.
                Prefs.setStringPref ("EditorBackgroundColor", 
                        GeneralPrefsColorPanel.getColorString(sColorSaver.getTrueBackgroundStyle()));
            }
        }
    }

    static boolean getUseDesktopFont()
    {
        return sUseDesktopFont;
    }

    /**
     * This only switches between the desktop font and sFont inside getEditorFont; sFont itself is
     * unchanged.
     */
    static void setUseDesktopFont(boolean useDesktopFont)
    {
        if (sUseDesktopFont != useDesktopFont) {
            sUseDesktopFont = useDesktopFont;
            Prefs.setBooleanPref("EditorUseDesktopFont", sUseDesktopFont);
        }
    }

    static boolean getUseEditorFont()
    {
        return sPrintUseEditorFont;
    }

    /**
     * This flag decides whether getPrintFont returns sFont or sPrintFont.
     */
    static void setUseEditorFont(boolean useEditorFont)
    {
        if (sPrintUseEditorFont != useEditorFont) {
            sPrintUseEditorFont = useEditorFont;
            Prefs.setBooleanPref("EditorPrintUseEditorFont", sPrintUseEditorFont);
        }
    }

    static boolean isInlineDebugger()
    {
        // Returns true without reading sInlineDebugger.
        return true;
    }

    static void setInlineDebugger(boolean isInline)
    {
        // Traced: if the field is true and false is passed, the field is set to false, then to
        // true, and true is persisted; if the field is true and true is passed, nothing happens.
        if (sInlineDebugger != isInline) {
            sInlineDebugger = isInline;
            // The inline debugger is always enabled.
            sInlineDebugger = true;
            Prefs.setBooleanPref("EditorInlineDebugger", sInlineDebugger);
        }
    }

    static boolean isSyntaxHighlightingEnabled()
    {
        return sSyntaxHighlightingEnabled;
    }

    static void setSyntaxHighlightingEnabled(boolean enabled)
    {
        // Stores the flag only; this method does not refresh any open editor.
        if (sSyntaxHighlightingEnabled != enabled) {
            sSyntaxHighlightingEnabled = enabled;
            Prefs.setBooleanPref("EditorSyntaxHighlighting", sSyntaxHighlightingEnabled);
        }
    }

    static void setKeyBindingScheme(int scheme)
    {
        // The scheme number is stored as given; this method does no range check.
        if (sKeyBindingScheme != scheme) {
            sKeyBindingScheme = scheme;
            Prefs.setIntegerPref("EditorKeyBindingScheme", sKeyBindingScheme);
        }
    }

    static int getKeyBindingScheme()
    {
        return sKeyBindingScheme;
    }

    static void setEditorWindowBounds(Rectangle r)
    {
        // Only a rectangle with positive width and height is stored and persisted, so the field
        // and the saved pref keep the last valid bounds.
        if (r == null) {
            return;
        }

        if (r.width <= 0 || r.height <= 0) {
            return;
        }

        // The caller's rectangle object is kept as is, while getEditorWindowBounds always hands
        // out a copy.
        sEditorBounds = r;
        Prefs.setRectanglePref("EditorSaveWindowPos", sEditorBounds);
    }

    static Rectangle getEditorWindowBounds()
    {
        // Returns a new Rectangle so that callers changing the result cannot change the cached
        // bounds.
        return new Rectangle(sEditorBounds);
    }

    static void setEditorWindowMinMaxState(int state)
    {
        // The state is stored as given, so any integer, not only WINDOW_RESTORED or WINDOW_MAX, is
        // persisted.
        if (sWindowMinMaxState != state) {
            sWindowMinMaxState = state;
            Prefs.setIntegerPref("EditorMinMaxState", state);
        }
    }

    static int getEditorWindowMinMaxState()
    {
        return sWindowMinMaxState;
    }

    static String getDockPath()
    {
        // Returns a copy of the cached path; after loading or setDockPath the path is either the
        // stored string or DEFAULT_PATH.
        return new String(sDockPath);
    }

    static void setDockPath(String path)
    {
        // A null or empty path is replaced by DEFAULT_PATH; unlike most setters, both the Prefs
        // key and the field are written on every call, even when the value is unchanged.
        if (path == null || path.length() <= 0) {
            Prefs.setStringPref("EditorDockPath", EditorOptions.DEFAULT_PATH);
            sDockPath = DEFAULT_PATH;
        } else {
            Prefs.setStringPref("EditorDockPath", path);
            sDockPath = path;
        }     
    }

    static boolean isExternal()
    {
        return sExternal;
    }

    static void setExternal(boolean external)
    {
        // Persists the flag on every call with no change check, writing the Prefs value before
        // updating the cached field.
        Prefs.setBooleanPref("EditorExternal", external);
        sExternal = external;
    }
}
