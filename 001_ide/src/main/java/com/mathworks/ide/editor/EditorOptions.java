/*
 * Holds the editor's settings in static fields that a static initializer loads once from Prefs,
 * with platform-dependent defaults for fonts, key binding scheme and window bounds. Most setters
 * compare the new value with the cached field and, only when it differs, update the field and
 * write the same key back through Prefs. The matching getters then answer from the fields without
 * reading Prefs again. The auto-save options are the exception: they have no cached fields, so
 * their getters and the combined setter read and write Prefs directly on every call. Several
 * getters return a new String or Rectangle instead of the stored instance.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * Editor Options read from preferences that applies to the editor application.
 */

public class EditorOptions{

    /**
     * These short names differ from the keys this class passes to Prefs, which are separate
     * literals with an Editor prefix such as EditorIndentMode.
     */
    final static String INDENT_MODE = "IndentMode"; //$NON-NLS-1$
    final static String TAB_TO_SPACE = "TabToSpaces"; //$NON-NLS-1$
    final static String EMACS_STYLE_TAB = "EmacsTab"; //$NON-NLS-1$
    final static String SPACES_PER_INDENT = "SpacesPerIndent";//$NON-NLS-1$
    
    final static String MOSTRECENTLYUSED = "MRU"; //$NON-NLS-1$
    final static String MRU_SIZE = "MRUSize"; //$NON-NLS-1$
    final static String PRINT_HEADER = "PrintHeader";//$NON-NLS-1$
    final static String PRINT_STYLE = "PrintStyle";//$NON-NLS-1$
    final static String PRINT_USEEDITORFONT = "PrintUseEditorFont";//$NON-NLS-1$
    final static String PRINT_FONT = "PrintFont";
    final static String WINDOWMINMAXSTATE = "MinMaxState";//$NON-NLS-1$
    /**
     * Values stored under EditorMinMaxState; WINDOW_RESTORED is the default used when that
     * preference is absent.
     */
    final static int WINDOW_RESTORED = 0;
    final static int WINDOW_MAX = 1;
    
    final static String EXTERNAL = "External"; //$NON-NLS-1$
    final static String DOCKPATH = "DockPath"; //$NON-NLS-1$
    /**
     * Fallback dock path, used as the default when loading and by setDockPath whenever it gets
     * null or empty input.
     */
    private final static String DEFAULT_PATH = "EN"; //$NON-NLS-1$
    
    
    /**
     * Indent mode values; SMART_INDENT is the default loaded into sIndentMode when
     * EditorIndentMode is not stored.
     */
    final static String NO_INDENT = "NoIndent"; //$NON-NLS-1$
    final static String AUTO_INDENT = "BlockIndent"; //$NON-NLS-1$
    final static String SMART_INDENT = "SmartIndent"; //$NON-NLS-1$

    private static boolean sTabMode;

    private static boolean sBuiltinEditor;
    private static String sOtherEditor;

    private static boolean sShowToolbar;
    private static boolean sShowLineNumbers;

    private static boolean sDataTips;

    private static boolean sReloadFiles;
    
    private static boolean sSyntaxHighlightingEnabled;

    private static int sKeyBindingScheme;
    
    private static MWStyle sBackgroundColor;
    private static MWStyle sTextColor;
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
    private static int sPrintStyleType;
    /**
     * Print style codes stored under EditorPrintStyle; PRINTSTYLE_BW is the default when nothing
     * is stored.
     */
    static int PRINTSTYLE_BW = 1;
    static int PRINTSTYLE_COLOR = 2;
    static int PRINTSTYLE_STYLED = 3;
    private static Font sPrintFont;
    private static boolean sPrintUseEditorFont;

    private static Rectangle sEditorBounds;
    
    private static boolean sExternal;
    private static String sDockPath;
    private static int sWindowMinMaxState;

    private static boolean sInlineDebugger;
    private static String sSourceControlSystem;
    
    static {
	// The fonts are set before the Prefs reads below because they become the defaults passed to
	// getFontPref. On the Microsoft VM a Courier face is used instead of the logical Monospaced
	// font, both at 12 points plain.
	if (PlatformInfo.isMicrosoftVM()){
	    sFont = new Font("Courier",Font.PLAIN,12);//$NON-NLS-1$
	    sPrintFont = new Font("Courier",Font.PLAIN,12);//$NON-NLS-1$
	}
	else{
	    sFont = new Font("Monospaced",Font.PLAIN,12);//$NON-NLS-1$
	    sPrintFont = new Font("Monospaced",Font.PLAIN,12);//$NON-NLS-1$
	}
        
        
        // default key binding scheme depends on the platform
        if ( PlatformInfo.isUnix() ){
            // The platform choice is only a default; the EditorKeyBindingScheme read further down
            // replaces it when that preference exists.
            sKeyBindingScheme = 2;
        }
        else if ( PlatformInfo.isWindows() ){
            sKeyBindingScheme = 1;
        }
        else {
            sKeyBindingScheme = 3;
        }
        
        sEditorBounds = Prefs.getRectanglePref(
                "EditorSaveWindowPos");
        // A missing stored rectangle, or one with zero or negative width or height, is replaced by
        // a fixed size at the origin. That size is 685x480 on Unix and 657x470 on every other
        // platform.
        if (sEditorBounds == null || !(sEditorBounds instanceof Rectangle)
                || sEditorBounds.width <= 0 || sEditorBounds.height <= 0) {
            if ( PlatformInfo.isUnix() )
                sEditorBounds = new Rectangle(0,0,685,480);
            else if ( PlatformInfo.isWindows() )
                sEditorBounds = new Rectangle(0,0,657,470);
            else
                sEditorBounds = new Rectangle(0,0,657,470);
        }
        sWindowMinMaxState = Prefs.getIntegerPref(
                "EditorMinMaxState",WINDOW_RESTORED);
        sExternal = Prefs.getBooleanPref("EditorExternal",true);
        sDockPath = Prefs.getStringPref("EditorDockPath",DEFAULT_PATH);
        
        // These initial styles only supply the default strings for the color preferences; both
        // fields are replaced later in this block by the parsed stored values.
        sBackgroundColor = new MWStyle(Color.white);
        sTextColor = new MWStyle(true);
        
        sBuiltinEditor = Prefs.getBooleanPref(
                "EditorBuiltinEditor",true);
        sOtherEditor = Prefs.getStringPref("EditorOtherEditor","");
        sTabMode = Prefs.getBooleanPref("EditorTabMode",true);
        sInlineDebugger = Prefs.getBooleanPref("EditorInlineDebugger",true);
        sSourceControlSystem = Prefs.getStringPref(
                "EditorSourceControlSystem","None");
                                               
        sShowToolbar = Prefs.getBooleanPref("EditorShowToolbar",true);
        sShowLineNumbers = Prefs.getBooleanPref(
                "EditorShowLineNumbers",true);
        sGraphicalDebugging = Prefs.getBooleanPref(
                "EditorGraphicalDebugging",true);

        sDataTips = Prefs.getBooleanPref("EditorEnableDataTips",true);

        sReloadFiles = Prefs.getBooleanPref(
                "EditorReloadFiles",true);               
        sSyntaxHighlightingEnabled = Prefs.getBooleanPref(
                "EditorSyntaxHighlighting", true);
        // Passing the platform value chosen above as the default means it survives only when no
        // scheme has been saved.
        sKeyBindingScheme = Prefs.getIntegerPref(
                "EditorKeyBindingScheme",sKeyBindingScheme);
        
        sSpacesPerTab = Prefs.getIntegerPref(
                "EditorSpacesPerTab",4);
        sSpacesPerIndent = Prefs.getIntegerPref(
                "EditorSpacesPerIndent",4);
        sChangeTabsToSpaces = Prefs.getBooleanPref(
                "EditorTabToSpaces",true);
        sIndentMode=Prefs.getStringPref("EditorIndentMode",SMART_INDENT);
        sEmacsStyleTab=Prefs.getBooleanPref("EditorEmacsTab",false);
	sUseDesktopFont = Prefs.getBooleanPref("EditorUseDesktopFont",true);
	sPrintUseEditorFont = Prefs.getBooleanPref("EditorPrintUseEditorFont",true);
        // The platform font chosen above is the default, so a missing EditorFont leaves Monospaced
        // or Courier at 12 points.
        sFont = Prefs.getFontPref("EditorFont",sFont);
	sPrintFont = Prefs.getFontPref("EditorPrintFont",sPrintFont);
        
	// Colors are persisted as strings. The current style is turned into its string form to serve
	// as the default, and whatever string is stored is parsed back into an MWStyle.
	sBackgroundColor = GeneralPrefsColorPanel.getStyleFromString(
                Prefs.getStringPref("EditorBackgroundColor",
                GeneralPrefsColorPanel.getColorString(sBackgroundColor)));
	sTextColor =GeneralPrefsColorPanel.getStyleFromString(
                Prefs.getStringPref("EditorTextColor",
                GeneralPrefsColorPanel.getColorString(sTextColor)));
                
	sMRUSize = Prefs.getIntegerPref("EditorMRUSize",4);
        
        sPrintHeader = Prefs.getBooleanPref("EditorPrintHeader",true);
	sPrintStyleType = Prefs.getIntegerPref(
                "EditorPrintStyle",PRINTSTYLE_BW);
    }
    
    
    public static boolean isPrintHeader()
    {
        return sPrintHeader;
    }
    
    /**
     * Writes to Prefs only when the value changes, so calling again with the same value does
     * nothing; the boolean and int setters below follow the same pattern.
     */
    public static void setPrintHeader(boolean aPrintHeader){
        if (sPrintHeader!=aPrintHeader){
            sPrintHeader = aPrintHeader;
            Prefs.setBooleanPref("EditorPrintHeader",sPrintHeader);
        }
    }
    
    public static int getPrintStyleType()
    {
        return sPrintStyleType;
    }
    
    public static void setPrintStyleType(int aStyleType){
        if (sPrintStyleType!=aStyleType){
            sPrintStyleType = aStyleType;
            Prefs.setIntegerPref("EditorPrintStyle",sPrintStyleType);
        }
    }
    
    public static int getMRUSize(){
        return sMRUSize;
    }
    
    public static void setMRUSize(int mruSize){
        // Values outside 0 through 9 are ignored, as is a value equal to the current one. For
        // example, setMRUSize(12) leaves both sMRUSize and the stored preference unchanged.
        if (sMRUSize!=mruSize && mruSize >=0 && mruSize <= 9){
            sMRUSize = mruSize;
            Prefs.setIntegerPref("EditorMRUSize",sMRUSize);
        }
    }
    
    
    /**
     * Gets the option for tab mode.
     * true indicates tab mode.
     * false indicates one document per window.
     */
    public static boolean isTabMode()
    {
        return sTabMode;
    }
    
    public static void setTabMode(boolean tabFlag)
    {
        if (sTabMode!=tabFlag){
            sTabMode = tabFlag;
            Prefs.setBooleanPref( "EditorTabMode", sTabMode);
        }
    }
    
    
    
    public static boolean getShowToolbar()
    {
        return sShowToolbar;
    }
    
    public static void setShowToolbar(boolean showToolbar)
    {
        if (sShowToolbar!=showToolbar){
            sShowToolbar = showToolbar;
            Prefs.setBooleanPref( "EditorShowToolbar", sShowToolbar);
        }
    }
    
    public static boolean getShowLineNumbers()
    {
        return sShowLineNumbers;
    }
    
    public static void setShowLineNumbers(boolean showLineNumbers)
    {
        if (sShowLineNumbers!=showLineNumbers){
            sShowLineNumbers = showLineNumbers;
            Prefs.setBooleanPref( "EditorShowLineNumbers",
                    sShowLineNumbers);
        }
    }
    
    public static String getOtherEditor(){
        // Returns a new String with the same characters, so callers never receive the cached
        // instance itself.
        return new String (sOtherEditor);
    }
    
    public static void setOtherEditor(String otherEditor){
        if (sOtherEditor!=otherEditor){
            sOtherEditor = otherEditor;
            Prefs.setStringPref( "EditorOtherEditor",
                    sOtherEditor);
        }
    }
  
    public static boolean getGraphicalDebugging(){
        return sGraphicalDebugging;
    }
    
    public static void setGraphicalDebugging(boolean graphicalDebugging){
        if (sGraphicalDebugging!=graphicalDebugging){
            sGraphicalDebugging = graphicalDebugging;
            Prefs.setBooleanPref( "EditorGraphicalDebugging",
                    sGraphicalDebugging);
        }
    }
    
    public static boolean getDataTips()
    {
        return sDataTips;
    }

    public static void setDataTips(boolean dataTips)
    {
        if (sDataTips!=dataTips){
            sDataTips = dataTips;
            Prefs.setBooleanPref( "EditorEnableDataTips", sDataTips);
        }
    }
    
    public static boolean getReloadFiles()
    {
        return sReloadFiles;
    }
    
    public static void setReloadFiles(boolean reloadFiles)
    {
        if (sReloadFiles!=reloadFiles){
            sReloadFiles = reloadFiles;
            Prefs.setBooleanPref("EditorReloadFiles", sReloadFiles);
        }
    }
    
    public static boolean getBuiltinEditor()
    {
        return sBuiltinEditor;
    }
    
    public static void setBuiltinEditor(boolean builtinEditor)
    {
        if (sBuiltinEditor!=builtinEditor){
            sBuiltinEditor = builtinEditor;
            Prefs.setBooleanPref( "EditorBuiltinEditor",
                    sBuiltinEditor);
        }
    }

    public static int getSpacesPerTab()
    {
        return sSpacesPerTab;
    }
    
    public static void setSpacesPerTab(int spacesPerTab)
    {
        if (sSpacesPerTab!=spacesPerTab){
            sSpacesPerTab = spacesPerTab;
            Prefs.setIntegerPref( "EditorSpacesPerTab",
                    sSpacesPerTab);
        }
    }
    
    public static int getSpacesPerIndent()
    {
        return sSpacesPerIndent;
    }
    
    public static void setSpacesPerIndent(int spacesPerIndent)
    {
        if (sSpacesPerIndent!=spacesPerIndent){
            sSpacesPerIndent = spacesPerIndent;
            Prefs.setIntegerPref( "EditorSpacesPerIndent",
                    sSpacesPerIndent);
        }
    }
    
    public static String getIndentMode(){
        return new String(sIndentMode);
    }
    
    public static void setIndentMode(String indentMode){
        if (sIndentMode!=indentMode){
            sIndentMode = indentMode;
            Prefs.setStringPref( "EditorIndentMode",
                    sIndentMode);
        }
    }
    
    public static boolean isTabChangedToSpaces()
    {
        return sChangeTabsToSpaces;
    }
    
    public static void setTabChangedToSpaces(boolean changeTabsToSpaces)
    {
        if (sChangeTabsToSpaces!=changeTabsToSpaces){
            sChangeTabsToSpaces = changeTabsToSpaces;
            Prefs.setBooleanPref( "EditorTabToSpaces",
                    sChangeTabsToSpaces);
        }
    }
    
    public static boolean isEmacsStyleTab()
    {
        return sEmacsStyleTab;
    }
    
    public static void setEmacsStyleTab(boolean emacsStyleTab)
    {
        if (sEmacsStyleTab!=emacsStyleTab){
            sEmacsStyleTab = emacsStyleTab;
            Prefs.setBooleanPref( "EditorEmacsTab",
                    sEmacsStyleTab);
        }
    }
    
    public static Font getFont()
    {
        return sFont;
    }
    
    /**
     * Chooses between the desktop font from GeneralPrefsColorPanel and the editor's own font.
     * getFont, by contrast, returns sFont whatever sUseDesktopFont says.
     */
    public static Font getEditorFont()
    {
        if (sUseDesktopFont)
            return GeneralPrefsColorPanel.getDesktopFont();
        else
            return sFont;
    }
    
    public static void setFont(Font font){
        // Compares with equals, so passing an equal Font held in a different object causes no
        // write.
        if (!(sFont.equals(font))) {
            sFont = font;
            Prefs.setFontPref("EditorFont", sFont);
        }
    }
    
    /**
     * Package-private access to the separately stored print font, ignoring sPrintUseEditorFont.
     */
    static Font getDefaultPrintFont()
    {
	return sPrintFont;
    }
    
    public static Font getPrintFont()
    {
	// When sPrintUseEditorFont is set, printing follows sFont even if getEditorFont would return
	// the desktop font.
	if (sPrintUseEditorFont)
	    return sFont;
        else
	    return sPrintFont;
    }
    
    public static void setPrintFont(Font font){
        if (!(sPrintFont.equals(font))) {
            sPrintFont = font;
            Prefs.setFontPref("EditorPrintFont", sPrintFont);
        }
    }

    public static MWStyle getBackgroundColor(){
        return sBackgroundColor;
    }
    
    public static void setBackgroundColor(MWStyle color){
        // MWStyle equality decides whether to persist. The style is saved in its string form so
        // the static initializer can parse it back with getStyleFromString.
        if (!(sBackgroundColor.equals(color))){
            sBackgroundColor = color;
            Prefs.setStringPref("EditorBackgroundColor",
                       GeneralPrefsColorPanel.getColorString(sBackgroundColor));
        }
    }
    
    public static MWStyle getTextColor(){
        return sTextColor;
    }
    
    public static void setTextColor(MWStyle color){
        if (!(sTextColor.equals(color))){
            sTextColor = color;
            Prefs.setStringPref("EditorTextColor",
                GeneralPrefsColorPanel.getColorString(sTextColor));
        }
    }
    
    public static boolean getUseDesktopFont()
    {
	return sUseDesktopFont;
    }
    
    public static void setUseDesktopFont(boolean useDesktopFont)
    {
	if (sUseDesktopFont != useDesktopFont){
	    sUseDesktopFont = useDesktopFont;
	    Prefs.setBooleanPref("EditorUseDesktopFont",
                    sUseDesktopFont);
	}
    }
    
    /**
     * Reports the print setting sPrintUseEditorFont, which getPrintFont consults to choose between
     * sFont and sPrintFont.
     */
    public static boolean getUseEditorFont()
    {
	return sPrintUseEditorFont;
    }
    
    public static void setUseEditorFont(boolean printUseEditorFont)
    {
	if (sPrintUseEditorFont != printUseEditorFont){
	    sPrintUseEditorFont = printUseEditorFont;
	    Prefs.setBooleanPref("EditorPrintUseEditorFont",
                    sPrintUseEditorFont);
	}
    }
    
    public static boolean isInlineDebugger()
    {
        // this value is no longer settable.
        return true;
    }
    
    public static void setInlineDebugger(boolean inlineDebugger)
    {
        if (sInlineDebugger!=inlineDebugger){
            sInlineDebugger = true;
            Prefs.setBooleanPref( "EditorInlineDebugger", sInlineDebugger);
        }
    }
    
    public static boolean isSyntaxHighlightingEnabled()
    {
        return sSyntaxHighlightingEnabled;
    }

    public static void setSyntaxHighlightingEnabled(boolean highlightEnabled)
    {
        if (sSyntaxHighlightingEnabled != highlightEnabled){
            sSyntaxHighlightingEnabled = highlightEnabled;
            Prefs.setBooleanPref("EditorSyntaxHighlighting",
                    sSyntaxHighlightingEnabled);
        }
    }
    
    public static void setKeyBindingScheme(int bindingOption){
        if (sKeyBindingScheme!=bindingOption){
            sKeyBindingScheme = bindingOption;
            Prefs.setIntegerPref("EditorKeyBindingScheme",
                    sKeyBindingScheme);
        }
    }
    
    public static int getKeyBindingScheme(){
        return sKeyBindingScheme;
    }
    
    public static void setSourceControlSystem(String newSourceControlSystem)
    {
        // Compares content with equals, so an equal string held in a different object causes no
        // write.
        if (!sSourceControlSystem.equals(newSourceControlSystem)){
            sSourceControlSystem = newSourceControlSystem;
            Prefs.setStringPref("EditorSourceControlSystem",
                    sSourceControlSystem );
        }
    }

    public static String getSourceControlSystem()
    {
        return new String(sSourceControlSystem);
    }
    
    /**
     * A null is ignored. Other bounds replace the in-memory ones even when empty, but only bounds
     * with positive width and height are persisted, so the saved preference keeps the last usable size.
     */
    public static void setEditorWindowBounds(Rectangle newBounds)
    {
        if (newBounds == null){
            return;
        }
        sEditorBounds = newBounds;
        if ( sEditorBounds.width > 0 && sEditorBounds.height > 0 ){
            Prefs.setRectanglePref("EditorSaveWindowPos",
                    sEditorBounds);
        }
    }

    public static Rectangle getEditorWindowBounds()
    {
        // Returns a copy so callers can move or resize the rectangle without altering the cached
        // bounds.
        return new Rectangle(sEditorBounds);
    }
    
    /**
     * Stores whatever int is given; WINDOW_RESTORED and WINDOW_MAX are the named values for this
     * setting.
     */
    static void setEditorWindowMinMaxState(int minMaxState){
        if (sWindowMinMaxState != minMaxState) {
            sWindowMinMaxState = minMaxState;
            Prefs.setIntegerPref( "EditorMinMaxState",
                    sWindowMinMaxState );
        }
    }
    
    static int getEditorWindowMinMaxState(){
        return sWindowMinMaxState;
    }
    
    static String getDockPath()
    {
        return new String(sDockPath);
    }
    
    static void setDockPath(String dockPath)
    {
        // Null or empty input resets the path to DEFAULT_PATH instead of being stored. Unlike most
        // setters here, this one writes to Prefs on every call, before updating the field.
        if (dockPath!=null && dockPath.length()>0){
            Prefs.setStringPref( "EditorDockPath",dockPath);
            sDockPath = dockPath;
        }
        else{
            Prefs.setStringPref( "EditorDockPath",DEFAULT_PATH);
            sDockPath = DEFAULT_PATH;
        }
    }
    
    static boolean isExternal() {
        return sExternal;
    }
    
    /**
     * Writes to Prefs on every call, even when the value is unchanged.
     */
    static void setExternal( boolean external ) {
        Prefs.setBooleanPref( "EditorExternal", external);
        sExternal = external;
    }

    /**
     * Setter for AutoSave Options.
     */
    static void setAutoSaveOptions(final boolean saveON, final int saveInt, final boolean saveUntitled, final boolean saveSameDir,
            final String saveDir, final boolean replaceExtension, final String newReplExt, final String newAppendExt) {

        // Each argument goes straight to its own key with no cached copy, so the auto-save getters
        // below see the new values at once; EditorAutoSaveOn is written last.
        Prefs.setIntegerPref("EditorAutoSaveInt", saveInt);
        Prefs.setBooleanPref("EditorAutoSaveUntitled", saveUntitled);
        Prefs.setBooleanPref("EditorAutoSaveSameDirectory", saveSameDir);
        Prefs.setStringPref("EditorAutoSaveDirectory", saveDir);
        Prefs.setBooleanPref("EditorAutoSaveReplaceExtension", replaceExtension);
        Prefs.setStringPref("EditorAutoSaveReplaceExt", newReplExt);
        Prefs.setStringPref("EditorAutoSaveAppendExt", newAppendExt);
        Prefs.setBooleanPref("EditorAutoSaveOn", saveON);
    }

    /**
     * Every auto-save getter reads Prefs on each call and applies its default there. The defaults
     * are on, an interval of 5, the same directory, and the extensions asv to replace or ~ to
     * append.
     */
    static boolean isAutoSaveOn() {
         return Prefs.getBooleanPref("EditorAutoSaveOn", true);
    }

    static int getAutoSaveInt() {
        return Prefs.getIntegerPref("EditorAutoSaveInt", 5);
    }

    static boolean isAutoSaveUntitledOn() {
        // In standalone mode untitled documents are never auto-saved, whatever
        // EditorAutoSaveUntitled holds. Otherwise that preference decides, defaulting to off.
        final boolean isStandalone = EditorApplication.isStandalone();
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
}
