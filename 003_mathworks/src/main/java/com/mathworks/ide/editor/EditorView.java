/*
 * Hosts one editor document's text area inside a command panel, and turns command ids coming from
 * menus, keys, the context menu and the Find dialog into edits on the text model and view. The
 * constructor reads the document's file into the model's CharBuffer and builds the center and west
 * panels with their gutters, scrollbar filler and context menu. It then applies EditorOptions and
 * subscribes to preference changes, debug-state changes and, off Unix, clipboard changes.
 * doCommand sends each id to a do* method, while isCommandEnabled and the enable* helpers keep the
 * shared MWCommandCenter's flags in step with the selection, file type, bookmarks and clipboard.
 * Function lines are found by scanning each line's text for the function keyword, and the outline
 * popup, open-selection, goToFunction and getCurrentFunction all rely on that scan.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.desktop.MenuUtils;
import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.ide.widgets.CmdManager;
import com.mathworks.ide.widgets.FindClientInterface;
import com.mathworks.ide.widgets.FindDialog;
import com.mathworks.ide.widgets.FindEvent;
import com.mathworks.ide.widgets.FindParentListener;
import com.mathworks.ide.widgets.MCommentWrapper;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.MLServices;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWPopupList;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandAdapter;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.dialog.MWGotoDialog;
import com.mathworks.mwt.text.MWKeyMap;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.mwt.undo.UndoManager;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.DDQSortAlgorithm;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.Range;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

class EditorView extends MWCommandPanel implements MWClipboardListener, FindClientInterface
{                    
    /**
     * Reassigned by every constructor from EditorApplication.getSRes() and shared by all
     * instances, so the static helpers and inner classes read whatever bundle the latest view
     * installed.
     */
    static ResourceBundle sRes;
    /**
     * Label that getCurrentFunction returns for an M document that contains no function line; it
     * is loaded from the resource key statusBar.Script in each constructor.
     */
    private static String sScriptName;  

    private EditorDocument fEditorDoc;
    private Matlab fMatlab;

    private MWPanel fWestPanel;
    private MWPanel fCenterPanel;

    private MWCommandCenter fCenter;

    private EditorSyntaxTextArea fText;
    private LineNumberDisplay    fLineNumberDisplay;
    private BreakpointDisplay    fBreakpoints;
  private    ExecutionArrowDisplay fExecutionArrowDisplay;

    /**
     * These three flags record what is currently in the panels, so the show/setup methods add or
     * remove a gutter only when the requested state differs from the current one.
     */
    private boolean fShowingLineNumbers = false;
    private boolean fShowingBreakpoints = false;
    private boolean fShowingExecutionArrowAndBookmarkAlley = false;

    /**
     * True when the clipboard offers DataFlavor.stringFlavor; on Unix it is fixed at true. Paste
     * is enabled only through areClipboardCommandsEnabled, which also requires the inline debugger
     * option.
     */
    private boolean fClipboardHasString = false;

    private MWMenu  fContextMenu;
    /**
     * Zero-based indexes of lines that pass isFunctionLine, rebuilt by populateFunctionLines.
     * doFunctionMenu reorders the entries after the first to match the sorted popup, so popup
     * index i maps to entry i here.
     */
    private IntBuffer   fFunctionLines;

    private GoFunction      fGoFunc;
    private TextViewEventHandler fViewHandler;

    /**
     * The search text and options are static, so every open view shares the last search; null or
     * "" means there is no search to repeat, and dispose resets it to "".
     */
    private static String fFindString = "";
    private static int fFindOptions;

    private int fPrinterLineCounter;
    private char[] fPrintBuffer;
    /**
     * SansSerif plain font for the line number and breakpoint gutters, at the editor font's size;
     * setupFont replaces it only when that size changes.
     */
    private Font fFont;
    private DataTip fDataTip;
    private PrefListener fPrefListener;
    private DebugStateListener fDebugStateListener;
    private FindParentListener fFindListener;
    private FindDialogListener fFindDialogListener;
    private CmdManager fCmdManager;
    private MWPopupList fPopup;

    /**
     * Wraps an existing document; with a non-null Matlab the view later gets data tips,
     * breakpoints and the execution arrow role.
     */
    EditorView(EditorDocument doc, Matlab matlab) {
        this(doc, null, matlab);
    }

    /**
     * Builds its own document from the file name with no Matlab connection, so no DataTip is
     * created and setFileType gives the arrow alley only its non-execution role.
     */
    EditorView(String filename) {
        this(null, filename, null);
    }

    /**
     * The line number is one-based; goToLine clamps it into the document and puts the caret at the
     * start of that line.
     */
    EditorView(String filename, int lineNum) {
        this(null, filename, null);
        goToLine(lineNum);
    }

    /**
     * Order matters here: resources first, then the text area, then the file contents, then
     * panels, the command center, fonts and gutters, and only then the listeners.
     */
    EditorView(EditorDocument doc, String filename, Matlab matlab) {
        super();
        
        // sRes must be set before createContextMenu and the status bar label read resource
        // strings.
        sRes = EditorApplication.getSRes();
        sScriptName = sRes.getString("statusBar.Script");

        fMatlab = matlab;

        // The text area must exist before the document is read, since readFileContents fills the
        // model's own CharBuffer.
        fText = new EditorSyntaxTextArea(this);
        setName("EditorView");

        // When no document is passed, one is created with a fresh MWCommandCenter whose target is
        // this view.
        if (doc == null)
            doc = new EditorDocument(null, matlab, new MWCommandCenter(this), filename);
        if (doc != null) {
            fEditorDoc = doc;
            CharBuffer buffer = fEditorDoc.readFileContents
                (fText.getModel().getCharBuffer());

            setupView(buffer, 0);
        }

        setLayout(new BorderLayout());
        setOpaque(false);

        fCenterPanel = new MWPanel(new BorderLayout());
        fCenterPanel.setOpaque(false);
        add(fCenterPanel, BorderLayout.CENTER);

        fWestPanel = new MWPanel(new BorderLayout());
        fWestPanel.setOpaque(false);
        add(fWestPanel, BorderLayout.WEST);

        fCenterPanel.add(fText, BorderLayout.CENTER);
        fText.setGutterWidth(6);
        fText.setVisible(true);
        fText.setBevelOn(false);

        fText.getView().setMiniBufferParent(fCenterPanel);

        // The document is cast to MWCommandAdapter to get its command center; the view adopts that
        // center and becomes its current target, so commands from the document's menus reach
        // doCommand here.
        fCenter = ((MWCommandAdapter)doc).getCommandCenter();
        setCommandCenter(fCenter);
        fCenter.setCurrentTarget(this);
        // setFileType sets the file type and indenter and creates the execution arrow and bookmark
        // alley; with Matlab it also adds the breakpoint alley for M documents.
        setFileType();

        setupFont(EditorOptions.getEditorFont());

        // Only a live Matlab connection gets a DataTip; setDataTips does nothing while fDataTip is
        // null.
        if (fMatlab != null) {
            fDataTip = new DataTip(this, fMatlab);
        }

        if (EditorOptions.getShowLineNumbers()) {
            showLineNumbers(true);
        }

        // By now setFileType has already created the alley, so this call only chooses its
        // execution role: on for M-code or untitled documents inside the full application, off
        // when standalone or for plain text.
        if (!EditorApplication.isStandalone() && fEditorDoc.isMFileOrUntitled()) {
            setupExecutionArrowAndBookmarkAlley(true);
        } else {
            setupExecutionArrowAndBookmarkAlley(false);
        }


        // hscroll is handed to the view as its remote horizontal scrollbar; the filler to its
        // right takes the preferred width of an MWScrollbar(0) and the height of hscroll.
        MWScrollbar hscroll = new MWScrollbar(1);
        int scrollbarWidth = new MWScrollbar(0).getPreferredSize().width;
        MWCanvas filler;

        // For appearance 0 a one-pixel canvas is added at the east of the center panel, black if
        // hscroll is an MWCanvas and light gray otherwise, and the filler is made one pixel
        // narrower to make room for it; EditMWCanvas.paint draws its top edge with the same color
        // rule.
        if (PlatformInfo.getAppearance() == 0) {
            MWCanvas thinFiller = new MWCanvas(1, 16);
            // The cast to Object lets the instanceof test compile whatever MWScrollbar's declared
            // type hierarchy is.
            if ((Object) hscroll instanceof MWCanvas) {
                thinFiller.setBackground(Color.black);
            } else {
                thinFiller.setBackground(Color.lightGray);
            }
            fCenterPanel.add(thinFiller, BorderLayout.EAST);
            filler = new EditMWCanvas(this, scrollbarWidth-1,
                                      hscroll.getPreferredSize().height);
        } else {
            filler = new EditMWCanvas(this, scrollbarWidth,
                                      hscroll.getPreferredSize().height);
        }



        MWPanel hscrollPanel = new MWPanel(new BorderLayout());
        hscrollPanel.add(hscroll, BorderLayout.CENTER);
        hscrollPanel.add(filler, BorderLayout.EAST);

        fCenterPanel.add(hscrollPanel, BorderLayout.SOUTH);

        // The view drives this external scrollbar instead of one inside the text component.
        fText.getView().setRemoteHScroll(hscroll);

        // Selection changes re-run enableSelectionDependentCommands, the key filter handles
        // autowrap and the scheme 2 Ctrl+X prefix, and the mouse listener opens the context menu
        // on a popup trigger.
        fViewHandler = new TextViewEventHandler(this);
        fText.getView().addTextViewListener(fViewHandler);

        fText.getView().addKeyFilter(new KeyEventFilter(this));

        createContextMenu();
        fText.getView().addMouseListener(new ContextListener(this));

        // Runs after createContextMenu so the context menu items pick up the initial enabled
        // states.
        setInitialCommandStates();

        fText.setEmacsStyleTabEnabled
            (EditorOptions.isEmacsStyleTab());
        fText.setTabUsingSpaces
            (EditorOptions.isTabChangedToSpaces());
        fText.setSpacesPerIndent
            (EditorOptions.getSpacesPerIndent());
        fText.setSpacesPerTab
            (EditorOptions.getSpacesPerTab());

        // M-code and untitled documents use the preferred indent mode, any other text uses
        // BlockIndent; setFileType and the EditorIndentMode preference branch keep the same rule.
        boolean isMCode = false;
        if (fEditorDoc != null)  
          isMCode = fEditorDoc.isMFileOrUntitled();
        
        if (isMCode) { 
          fText.setIndenterType(EditorOptions.getIndentMode());
        } else {  
          fText.setIndenterType("BlockIndent");  
        }  


        fText.setSyntaxHighlightingEnabled
            (EditorOptions.isSyntaxHighlightingEnabled());
        fText.setKeyBindingScheme
            (EditorOptions.getKeyBindingScheme());
        setHighlightColors();

        fText.setFont(EditorOptions.getEditorFont());

        setDataTips();
        fDebugStateListener = new DebugStateListener();
        EditorApplication.addDebugStateListener(fDebugStateListener);

        // The alley shares the text's background style; the flag is true because setFileType has
        // created the alley.
        MWStyle bg = EditorOptions.getBackgroundStyle();
        fText.setBackgroundStyle(bg);
        if (fShowingExecutionArrowAndBookmarkAlley) {
            fExecutionArrowDisplay.setBackgroundStyle(bg);
        }

        fText.setTextStyle(EditorOptions.getTextStyle());
        fText.setDelimiterMatchingOptions
            (EditorOptions.getDelimiterMatchingOption());

        adjustKeyMap();

        // One listener serves all these keys and branches on the key in prefChanged; dispose
        // removes it from Prefs with a single call.
        fPrefListener = new EditorPrefListener();
        Prefs.addListener(fPrefListener, "EditorSyntaxHighlighting");
        Prefs.addListener(fPrefListener, "EditorInlineDebugger");
        Prefs.addListener(fPrefListener, "EditorKeyBindingScheme");
        Prefs.addListener(fPrefListener, "EditorShowLineNumbers");
        Prefs.addListener(fPrefListener, "EditorSpacesPerTab");
        Prefs.addListener(fPrefListener, "EditorSpacesPerIndent");
        Prefs.addListener(fPrefListener, "EditorFont");
        Prefs.addListener(fPrefListener, "EditorUseDesktopFont");
        Prefs.addListener(fPrefListener, "EditorBackgroundColor");
        Prefs.addListener(fPrefListener, "EditorEnableDataTips");
        Prefs.addListener(fPrefListener, "EditorTextColor");
        Prefs.addListener(fPrefListener, "GeneralFont");
        Prefs.addListener(fPrefListener, "Syncolor");
        Prefs.addListener(fPrefListener, "EditorIndentMode");
        Prefs.addListener(fPrefListener, "EditorTabToSpaces");
        Prefs.addListener(fPrefListener, "EditorEmacsTab");
        Prefs.addListener(fPrefListener, "EditorPrintHeader");
        Prefs.addListener(fPrefListener, "EditorPrintStyle");
        Prefs.addListener(fPrefListener, "EditorDelimMatching");
    
        if (PlatformInfo.isUnix()) {
            /* Assume true, don't listen for changes */
            fClipboardHasString = true;
        } else {
            /* Use cover by MWClipboardMonitor to support Win NativeJava */
            MWClipboardMonitor.addListener(this);
            fClipboardHasString = NativeJava.winClipboardHasText();
        }
        // The command id that doCommand routes to doPaste starts enabled only if the inline
        // debugger option is on and the clipboard holds a string.
        fCenter.setCommandEnabled(
            920, areClipboardCommandsEnabled());
    }

    /**
     * Reloads the document's file into the same model. Breakpoints stop listening to Matlab and
     * the command manager is paused while the text is replaced; reloadFinished must be called
     * afterwards to resume breakpoint listening.
     */
    void reloadFile(EditorDocument doc){
      if (fBreakpoints != null)  
        fBreakpoints.listenToMatlab(false);      

      if (fCmdManager != null)  
        fCmdManager.pause();     
      
      // The top line is taken before the model is emptied so setupView can restore the scroll
      // position, clamped to the new last line if the file got shorter.
      int topLine = fText.getView().getTopLine();      
      CharBuffer buffer = fText.getModel().getCharBuffer();
      // Deleting 0..length empties the buffer that readFileContents then refills and returns.
      fText.getModel().delete(0, buffer.length());
      buffer = doc.readFileContents(buffer);
      setupView(buffer, topLine);

      if (fCmdManager != null)  
        fCmdManager.restart();     
      if (fExecutionArrowDisplay != null)  
        fExecutionArrowDisplay.clearBookmarks();      
    }

    /**
     * Counterpart of reloadFile: breakpoint listening is turned back on only here.
     */
    void reloadFinished(){
      if (fBreakpoints != null)  
        fBreakpoints.listenToMatlab(true);      
    }

    /**
     * While a Save As runs, the breakpoint display is told so; after a successful one the file
     * type is recomputed, since the new name can switch between M-code and text, and both gutters
     * get the new File.
     */
    void saveAsInProgress(boolean progress, boolean success){
      if (fBreakpoints != null)                               
        fBreakpoints.saveAsInProgress(progress);

      if ((!progress) && success) {
        setFileType();        
        if (fBreakpoints != null)  
          fBreakpoints.setFile(fEditorDoc.getFile());
        if (fExecutionArrowDisplay != null)  
          fExecutionArrowDisplay.setFile(fEditorDoc.getFile());
      }      
    }

    /**
     * When the document becomes clean the command manager is paused and restarted to resync with
     * the saved text; breakpoints listen to Matlab only while the document is clean.
     */
    void fileDirtied(boolean dirty){

      if ((fCmdManager != null) && (!dirty)) {
        fCmdManager.pause();
        fCmdManager.restart();
      }
      if (fBreakpoints != null) {  
        fBreakpoints.listenToMatlab(!dirty);
      } 
    }

    /**
     * For key binding scheme 2, the one isEmacsMode tests for, Alt+F, Alt+B and Alt+V are taken
     * out of the text area's key map; it runs at construction and whenever the scheme preference
     * changes.
     */
    private void adjustKeyMap()
    {
        if (EditorOptions.getKeyBindingScheme() == 2) {
            MWKeyMap keymap = fText.getKeyMap();
            keymap.removeKeyBinding(KeyEvent.ALT_MASK, KeyEvent.VK_F);
            keymap.removeKeyBinding(KeyEvent.ALT_MASK, KeyEvent.VK_B);
            keymap.removeKeyBinding(KeyEvent.ALT_MASK, KeyEvent.VK_V);
        }
    }

    /**
     * Applies the preferred editor font to the text, then derives the gutter font and passes it to
     * whichever gutters exist; validate re-lays out the panels for the new widths.
     */
    private void setEditorFont()
    {
        Font fnt = EditorOptions.getEditorFont();
        fText.setFont (fnt);
        setupFont(fnt);
        if (fLineNumberDisplay != null) {
            fLineNumberDisplay.setFont(fFont);
        }
        if (fBreakpoints != null) {
            fBreakpoints.setFont(fFont);
        }
        validate();
    }

    /**
     * For M-code and untitled documents data tips are forced on during debug mode and otherwise
     * follow the preference; for any other file they are off. Called on construction, file type
     * change, preference change and debug state change.
     */
    private void setDataTips()
    {
        if (fDataTip != null) {
            if (fEditorDoc.isMFileOrUntitled()) {
                if (EditorApplication.getInDebugMode()) {    
                    fDataTip.setDataTipEnabled(true);
                } else { 
                    fDataTip.setDataTipEnabled(EditorOptions.getDataTips());
                }    
            } else {
                fDataTip.setDataTipEnabled(false);
            }
        }
    }

    /**
     * Installs the syntax highlighting styles from the general color preferences under the M-code
     * file type.
     */
    private void setHighlightColors()
    {
        MWStyle[] styles = GeneralPrefsColorPanel.getSyntaxHighlightingStyles();
        fText.setHighlightStyles("M-code", styles);
    }

    /**
     * A null old font counts as size 0, so the first call always creates the font. Example: editor
     * font at 12 with no gutter font yields SansSerif plain 12; a later change to 12 bold leaves
     * it untouched because only the size is compared.
     */
    private void setupFont(Font fnt)
    {
        int oldSize = (fFont == null) ? 0 : fFont.getSize();
        int newSize = fnt.getSize();
        if (oldSize != newSize) {
            fFont = new Font("SansSerif", Font.PLAIN, newSize);
        }
    }

    /**
     * Hiding the breakpoint alley disposes the command manager; listeners are removed in the same
     * way they were added, the clipboard one only off Unix. Clearing the static search string
     * affects every open view.
     */
    public void dispose()
    {
        showBreakpointAlley(false);
        setupExecutionArrowAndBookmarkAlley(false);
        Prefs.removeListener(fPrefListener);
        if (fDebugStateListener != null) {
            EditorApplication.removeDebugStateListener(fDebugStateListener);
        }
        fContextMenu.removeAll();
        if (!PlatformInfo.isUnix()) {
            MWClipboardMonitor.removeListener(this);
        }
        fMatlab = null;
        removeFindListener();
        fFindString = "";
    }

    /**
     * Tells the Find dialog's parent that this view is closing; once no editor documents are open
     * the dynamic component registered as EditorView is removed from FindDialog.
     */
    public void removeFindListener()
    {
        if (fFindListener != null) {
            fFindListener.closing(this);
        }
        if (IDEEditor.getNumOpenDocuments() == 0) {
            FindDialog.unregisterDynamicComponent("EditorView");
        }
    }

    /**
     * Focus goes to the text view, and only while this panel is showing.
     */
    public void requestFocus()
    {
        if (fText != null) {
            if (isShowing()) {
                fText.getView().requestFocus();
            }
        }
    }

    EditorSyntaxTextArea getSyntaxArea()
    {
      return fText;
    }

    /**
     * True when the line holds "..." that is not after the first %. Example: "a = b ... % c" has
     * dots at 6 and % at 10, so true; "% x ..." has % at 0, before the dots, so false. A % inside
     * a quoted string counts too.
     */
    private boolean lineHasContChar(int line)
    {
        String s = fText.getModel().getLineText(line);
        int dots = s.indexOf("...");
        if (dots == -1) 
          return false;
        int percent = s.indexOf("%");
        if (percent == -1)
          return true;
        if (percent < dots)
          return false;
        return true;
    }

    // Must strip out any continuation chars (...) or comment
    // characters (%) otherwise a function argument that is commented
    // out will be found by the getFunctionName() call.
    private String stripContinuesAndComments(String str)
    {
        // With both markers the cut is at the earlier one; with only one, Math.max picks it
        // because the missing one is -1. Example: "f(a, ... % b" becomes "f(a, ".
        int dots = str.indexOf("...");        
        int percent = str.indexOf("%");

        if ((dots == -1) && (percent == -1)) 
          return new String(str);

        int x;
        if ( (dots != -1) && (percent != -1) ) {
            x = Math.min(dots, percent);
        } else {
            x = Math.max(dots, percent);
        }

        return new String(str.substring(0, x));
    }

    /**
     * Joins a function line with its continuation lines, each stripped of "..." and comments,
     * until a line without a continuation or the end of the buffer; a line with no continuation is
     * returned as it is, comments included.
     */
    private String getFuncDefinition(int funcLine)
    {

        String s = fText.getModel().getLineText(funcLine);

        StringBuffer buf = null;

        if (lineHasContChar(funcLine)) {

            buf = new StringBuffer
                (stripContinuesAndComments(s));

            boolean searching = true;

            int numLines = fText.getModel().getNumLines();
            int curLine = funcLine;
            while (searching) {
                curLine++;
                if (curLine >= numLines) {
                    searching = false;
                    break;
                }
                buf.append
                    (stripContinuesAndComments(fText.getModel().getLineText(curLine)));

                searching = lineHasContChar(curLine);
            }
            return new String(buf);
        } else {
            return new String(s);
        }
    }

    /**
     * Returns null when the line has no "function" substring. The name is read from the joined
     * definition: after the first "=" if there is one, else after "function", skipping whitespace
     * and taking letters, digits and underscores. Example: "function [a,b] = foo(x)" gives "foo",
     * "function bar" gives "bar", and "function (x)" gives "".
     */
    public String getFunctionName(int lineNum) {
        final String funcStr = "function";
        if (fText.getModel().getLineText(lineNum).indexOf(funcStr) == -1)
            return null;

        String s = getFuncDefinition(lineNum);

        int i = 0;

        int equalsIndex = s.indexOf("=");
        if (equalsIndex != -1) {
            i = equalsIndex + 1;
        } else {
            i = s.indexOf(funcStr) + funcStr.length();
        }

        int length = s.length();

        while ((i < length) && Character.isWhitespace(s.charAt(i))) {
            i++;
        }

        int strLength = 0;
        int start = i;
        while ((i < length) &&
            (Character.isLetterOrDigit(s.charAt(i)) ||
             (s.charAt(i) == '_'))) {
            i++;
            strLength++;
        }

        return s.substring(start, start + strLength);
    }

    void addUndoListener(UndoManager undoMgr) {
        fText.getModel().addUndoListener(undoMgr);
    }

    void beginDeferUpdates() {
        fText.getView().beginDeferUpdates();
    }

    void endDeferUpdates() {
        fText.getView().endDeferUpdates();
    }

    /**
     * Each item is bound through fCenter to a command id, so clicks go to doCommand and the items
     * follow the same enabled states as the menus; separators use id -1.
     */
    private void createContextMenu()
    {
        fContextMenu = new MWMenu(sRes.getString("contextmenu.Editor"));

        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.EvaluateSelection"), 1300, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.OpenSelection"), 132, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.HelponSelection"), 123, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, "SEPARATOR", -1, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.Cut"), 900, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.Copy"), 910, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.Paste"), 920, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, "SEPARATOR", -1, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.MergeComments"), 1400, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.Comment"), 1401, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.Uncomment"), 1402, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.SmartIndent"), 1621, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, "SEPARATOR", -1, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.SetClearBreakpoint"), 1700, -1);
        MenuUtils.addMenuItem(fCenter, fContextMenu, sRes.getString("contextmenuitem.GoUntilHere"), 1600, -1);

        fContextMenu.attachTo(this);
    }

    /**
     * A negative result from selectionPosFromPoint moves the caret to its negation and repaints at
     * once, so the caret shows before the menu opens; a non-negative result keeps the selection.
     * The menu x is shifted by the gutter width.
     */
    private void doContextMenu(MouseEvent evt)
    {
        int off;
        Graphics g;

        MWTextView view = fText.getView();
        Point pt = evt.getPoint();
        off = view.selectionPosFromPoint(pt);
        if (off < 0) {
            view.setSel(-off);
            g = view.getGraphics();
            if (g != null) {
                view.paint(g);
                g.dispose();
            }
        }
        fContextMenu.show(view, pt.x + view.getGutterWidth(), pt.y);
    }

    /**
     * Ids not handled here fall through to MWCommandPanel; ids 1100 and 1101 both open the Find
     * dialog.
     */
    public void doCommand(int comm)
    {

        switch(comm) {

            case 1104:
                doFindSel();
                break;

            case 1105:
                doFindSelBack();
                break;

            case 1102:
                doFindAgain();
                break;

            case 1103:
                doFindAgainBack();
                break;

            case 1100:
            case 1101:
                invokeFind();
                break;

            case 1200:
                doGoto();
                break;

            case 1201:
                doToggleBookmark();
                break;

            case 1202:
                doNextBookmark();
                break;

            case 1203:
                doPrevBookmark();
                break;

            case 1621:
                doIndent();
                break;

            case 1300:
                doEvalSel();
                break;

            case 1620:
                doBalance();
                break;

            case 1501:
                doShiftRight();
                break;

            case 1500:
                doShiftLeft();
                break;

            case 1401:
                doComment();
                break;

            case 1402:
                doUncomment();
                break;

            case 1400:
                doMergeComments();
                break;

            case 1700:
                doSetClearBreakpoint();
                break;

            case 1600:
                doGoUntil();
                break;

            case 115:
                doFunctionMenu();
                break;

            case 132:
                doOpenSel();
                break;

            case 123:
                doHelpSel();
                break;

            case 551:
                doPrint(null);
                break;

            case 560:
                doPrintSel();
                break;

            case 550:
                doPageSetup();
                break;

            case 900:
                doCut();
                break;

            case 910:
                doCopy();
                break;

            case 1070:
                doClear();
                break;

            case 920:
                doPaste();
                break;

            case 1060:
                doSelectAll();
                break;

            default:
                super.doCommand(comm);
        }
    }

    /**
     * Answers for the ids this view handles; setInitialCommandStates and
     * enableSelectionDependentCommands also set many of these ids directly on fCenter, so a rule
     * changed here may need changing there too.
     */
    public boolean isCommandEnabled (int comm) {
        boolean selEmpty = fText.getView().isSelEmpty();

        switch(comm) {

            // Needed for any open editor
            case 225:
            case 115:
            case 1070:
            case 1060:
            case 1200:
            case 1100:
            case 1101:
            case 1621:
            case 1501:
            case 1500:
            case 1620:
            case 550:
            case 551:
                return true;

            // Repeat-search ids need a non-empty shared search string, which invokeFind sets to
            // null on an empty selection.
            case 1102:
            case 1103:
                if (fFindString != null && ! fFindString.equals("") ) {
                    return true;
                } else {
                    return false;
                }

            case 560:
            case 900:
            case 910:
            case 1104:
            case 1105:
                return ! selEmpty;

            case 920:
                return areClipboardCommandsEnabled();

            case 1300:
                if (EditorApplication.isStandalone()) {
                    return false;
                } else {
                    return ! selEmpty;
                }

            case 132:
            case 123:
                if (EditorApplication.isStandalone()) {
                    return false;
                } else {
                    return ! selEmpty;
                }
            case 1201:
                if (fExecutionArrowDisplay != null) {
                    return true;
                } else {
                    return false;
                }
            case 1202:
            case 1203:
                return haveBookmarks();

            case 1400:
                // Restrict MergeComments command to mcode files
                if (fEditorDoc.isMFileOrUntitled()) {
                    return ! selEmpty;
                } else {
                    return false;
                }

            case 1401:
            case 1402:
                if (fEditorDoc.isMFileOrUntitled()) {
                    return true;
                } else {
                    return false;
                }
            // Needs the full application, an M file rather than untitled, and a File object.
            case 1700:
                // Breakpoints can only be set in m-files, so restrict breakpoint menu item
                if (EditorApplication.isStandalone()) {
                    return false;
                } else {
                    if ((fEditorDoc.isMFile()) && (fEditorDoc.getFile() != null)) {
                        return true;
                    } 
                    return false; 
                }    
            default:
                return super.isCommandEnabled (comm);
        }

    }

    /**
     * Mixes direct setCommandEnabled calls with updateCommand calls on fCenter; the repeat-search
     * and search-selection ids start disabled until a search or a selection exists.
     */
    private void setInitialCommandStates()
    {
        fCenter.setCommandEnabled(560, true);
        fCenter.updateCommand(1101);
        fCenter.updateCommand(1100);

        fCenter.setCommandEnabled(1102, false);
        fCenter.setCommandEnabled(1104, false);
        fCenter.setCommandEnabled(1103, false);
        fCenter.setCommandEnabled(1105, false);

        fCenter.updateCommand(1200);
        fCenter.updateCommand(1401);
        fCenter.updateCommand(1402);
        fCenter.updateCommand(1500);
        fCenter.updateCommand(1501);
        fCenter.updateCommand(1620);
        fCenter.updateCommand(1621);
        fCenter.updateCommand(1700);
        fCenter.updateCommand(1300);
        fCenter.updateCommand(132);
        fCenter.updateCommand(1400);
        fCenter.updateCommand(560);
        fCenter.updateCommand(123);
        fCenter.updateCommand(115);
        fCenter.setCommandEnabled(1201, true);
        fCenter.updateCommand(1201);

        // Next/previous bookmark commands are enabled only once a
        // bookmark is present in the editor document.

        fCenter.setCommandEnabled(1202, false);
        fCenter.setCommandEnabled(1203, false);

        fCenter.updateCommand(900);
        fCenter.updateCommand(910);
        fCenter.updateCommand(920);
        fCenter.updateCommand(1070);
        fCenter.setCommandEnabled(1070, true);
        fCenter.updateCommand(1060);
    }

    private boolean haveBookmarks() {
        boolean haveBookmarks = false;
        if ((fExecutionArrowDisplay != null) &&
            (fExecutionArrowDisplay.nextBookmark(0) !=  -1)) {
            haveBookmarks = true;
        }
        return haveBookmarks;
    }

    private void enableBookmarkDependentCommands() {
        boolean haveBookmarks = haveBookmarks();
        fCenter.setCommandEnabled(1202,haveBookmarks);
        fCenter.setCommandEnabled(1203,haveBookmarks);
    }

    /**
     * The id routed to doCut also needs the inline debugger option, while copy, search-selection
     * and print-selection need only a selection; merge comments is limited to M-code, and
     * evaluate, open and help are always off when standalone.
     */
    private void enableSelectionDependentCommands(boolean selExists)
    {
        if (!EditorOptions.isInlineDebugger()) {    
          fCenter.setCommandEnabled(900, false);    
        } else {                                                   
              fCenter.setCommandEnabled(900, selExists);  
          }                                                                

        fCenter.setCommandEnabled(910, selExists);
        fCenter.setCommandEnabled(1104, selExists);

        fCenter.setCommandEnabled(1105, selExists);

        fCenter.setCommandEnabled(560, selExists);

        // Restrict Merge Comments command to mcode files
        if (fEditorDoc.isMFileOrUntitled()) {
            fCenter.setCommandEnabled(1400, selExists);
        } else {
            fCenter.setCommandEnabled(1400, false);
        }

        if (EditorApplication.isStandalone()) {
            fCenter.setCommandEnabled(1300, false);
            fCenter.setCommandEnabled(132, false);
            fCenter.setCommandEnabled(123, false);
        } else {
            fCenter.setCommandEnabled(1300, selExists);
            fCenter.setCommandEnabled(132, selExists);
            fCenter.setCommandEnabled(123, selExists);
        }
    }

    /**
     * Both the inline debugger option and a string on the clipboard are needed.
     */
    private boolean areClipboardCommandsEnabled() {
        boolean isEnabled = false;

        if (EditorOptions.isInlineDebugger()) {
            if (fClipboardHasString) {
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    /**
     * A null array leaves the flag false; once a string flavor is found the remaining entries are
     * no longer compared.
     */
    public void clipboardContentTypeChanged(DataFlavor[] contents) {
        fClipboardHasString = false;
        if (contents != null) {
            for(int i=0; i < contents.length; i++) {
                if(!fClipboardHasString) {
                    boolean hasString = false;
                    hasString =
                        contents[i].equals(DataFlavor.stringFlavor);
                    fClipboardHasString |= hasString;
                }
            }
        }
        fCenter.setCommandEnabled(
            920,
            areClipboardCommandsEnabled());
    }

    /**
     * Does nothing without a search string. The selection start is saved first so
     * scrollTextFromBehindFindDialog scrolls only when the search moved the selection.
     */
    private void doFindAgain()
    {
        MWTextView view = fText.getView();
        if (fFindString == null) {
            return;
        }
        if (fFindString.equals("")) { 
            return;
        }
        int minOffs = view.getSelMin();
        view.findString(fFindString, fFindOptions, false);
        scrollTextFromBehindFindDialog(minOffs);
    }

    /**
     * Same as doFindAgain except that 8 is added to the stored options.
     */
    private void doFindAgainBack() {
        MWTextView view = fText.getView();
        if (fFindString == null) {
            return;
        }
        if (fFindString.equals("")) {
            return;
        }
        int minOffs = view.getSelMin();
        view.findString(fFindString, fFindOptions + 8, false);
        scrollTextFromBehindFindDialog(minOffs);
    }

    /**
     * The selection becomes the shared search string. An empty selection disables the
     * repeat-search ids, and the Find dialog is told only when the string actually changed.
     */
    private void doFindSel() {
        MWTextView view = fText.getView();
        String previousSearchString = fFindString;
        // Forward search was made from selection
        fFindString = view.getSelText();
        if ((fFindString != null) && !fFindString.equals("")) {
            int minOffs = view.getSelMin();
            view.findString(fFindString, fFindOptions, false);
            scrollTextFromBehindFindDialog(minOffs);
            fCenter.setCommandEnabled(1102, true);
            fCenter.setCommandEnabled(1103, true);
        } else {
            fCenter.setCommandEnabled(1102, false);
            fCenter.setCommandEnabled(1103, false);
        }
        if ((fFindListener != null) &&
            (previousSearchString == null || !previousSearchString.equals(fFindString))) {
            fFindListener.setSearchString(fFindString);
        }
    }

    private void doFindSelBack() {
        MWTextView view = fText.getView();
        String previousSearchString = fFindString;
        // Backwards search was made from selection
        fFindString = view.getSelText();
        if ((fFindString != null) && !fFindString.equals("")) {
            int minOffs = view.getSelMin();
            view.findString(fFindString, fFindOptions + 8, false);
            scrollTextFromBehindFindDialog(minOffs);
            fCenter.setCommandEnabled(1102, true);
            fCenter.setCommandEnabled(1103, true);
        } else {
            fCenter.setCommandEnabled(1102, false);
            fCenter.setCommandEnabled(1103, false);
        }
        if ((fFindListener != null) &&
            (previousSearchString == null || !previousSearchString.equals(fFindString))) {
            fFindListener.setSearchString(fFindString);
        }
    }

    // Scroll the new selection out from behind the Find dialog, but only
    // if the selection has moved.
    private void scrollTextFromBehindFindDialog(int minOffs) {
        // Nothing happens unless the selection start moved and the find listener is a Component;
        // the view is then scrolled against the bounds of that component's top-level window.
        MWTextView view = fText.getView();
        if ((view.getSelMin() == minOffs) ||
            (fFindListener == null)) {
            return;
        }
        if (!(fFindListener instanceof Component)) {
            return;
        }
        Component findParentRoot = MWUtils.getTopLevelWindow((Component)fFindListener);
        if (findParentRoot != null) {
            view.scrollSelToView(findParentRoot.getBounds());
        }
    }

    // Find has been selected in this document, register this document
    void addFindListener() {
        // Registers this view with FindDialog under the name EditorView, with the file's path and
        // a search label formatted from the resource pattern and the file name.
        FindDialog.setEditorFilename(fEditorDoc.getPathname());
        Object[] messageArgs = {fEditorDoc.getFilename()};
        MessageFormat formatter = new MessageFormat(sRes.getString("find.editorcurrentfile"));
        String searchIn = formatter.format(messageArgs);
        FindDialog.registerDynamicComponent("EditorView", this, new String[] { searchIn }, 1, EditorApplication.intlString("find.title"));
    }


    // Find and all Replace implemented for the document has been initiated by client
    //
    public void replaceAllRequested(FindEvent event)
    {
        // successCount counts passes through the loop, not replacements; otherStart becomes true
        // once the selection lands before the previous pass's start, which the loop treats as a
        // wrap to the top.
        boolean found = true, otherStart = false, firstHitWrapped = false;
        int min, lengthChange, beginPos, successCount = 0;
        MWTextView view = fText.getView();

        // The selection is collapsed to its start so the first doReplace searches from the caret.
        view.setSel(view.getSel().getMin(), view.getSel().getMin());
        min = view.getSel().getMin();
        beginPos = min;

        // Each replacement changes the text length by this amount; after a wrap, min, the original
        // start, is moved by it on every pass. Example: finding "ab" and replacing with "xyz"
        // gives 1, so min moves right by 1 per pass.
        lengthChange = event.getReplaceString().length() - event.getFindString().length();
        ((MWTextComponent)fText).getModel().startCommand("Replace all started");
        try {
            do {
                successCount++;
                found = doReplace(event);

                int max = view.getSel().getMax();

                // Once wrapped, a hit whose end reaches min means the search has come back to the
                // starting point, so the loop stops; the firstHitWrapped case steps min back by
                // one and continues once more when the end equals min exactly.
                if (view.getSel().getMin() < beginPos) {
                    otherStart = true;
                }
                if (otherStart) {
                    min += lengthChange;
                }

                // If found the string past the first occurrence, stop
                if (otherStart && (max >= min)) {
                    found = false;
                    if (firstHitWrapped && (max == min)) {
                        min--;
                        found = true;
                    }
                }
                // If the very first hit wrapped around, remember it and stop searching backwards
                if (otherStart && (successCount == 1)){
                    firstHitWrapped = true;
                    int newOpt = event.getOptions() & (~2);
                    event = new FindEvent
                        (event.getDialog(), event.getFindString(), event.getReplaceString(), newOpt);
                }
                // The next pass compares its selection against where this pass left it.
                beginPos = view.getSel().getMin();

            } while (found);
        }
        finally {
            ((MWTextComponent)fText).getModel().endCommand();
        }
        return;
    }

    /**
     * Stores the event's search string and options in the shared fields so the repeat-search
     * commands reuse them. It returns the result of the last search.
     */
    private boolean doReplace(FindEvent event) {
        fFindString = event.getFindString();
        fFindOptions = event.getOptions();
        String replaceString = event.getReplaceString();
        MWTextView view = fText.getView();

        Range currentSel = view.getSel();

        boolean foundString = view.findString(fFindString, fFindOptions, true);

        // If find string selects,  replace with replace string
        if (foundString && view.compareSel(currentSel)) {
            // The replacement happens only when the search succeeded and the selection still
            // compares equal to the one taken before it; the following search moves to the next
            // match and its result is returned.
            view.replaceSel(replaceString);
            int minOffset = view.getSelMin();
            foundString = view.findString(fFindString, fFindOptions, false);
            scrollTextFromBehindFindDialog(minOffset);
        }
        return foundString;
    }

    /**
     * An empty selection sets the shared search string to null, which also disables repeat search
     * in isCommandEnabled until the dialog reports a new search.
     */
    private void invokeFind()
    {
        fFindString = fText.getView().getSelText();
        if (fFindString.length() == 0) {
            fFindString = null;
        }
        FindDialog.invoke(this, fFindString, fFindOptions);
        return;
    }

    // Store on behalf of Find dialog that the most recent DynamicFind 
    // event initiated on this document comes from the following component
    public void addFindParentListener(FindParentListener findParent)
    {
        // One FindDialogListener is created per view and added to the dialog's top-level window;
        // if that window is an MWDialog whose frame is already active, the active-dialog selection
        // settings are applied at once.
        fFindListener = findParent;

        if (findParent instanceof Component) {
            Window findParentRoot = MWUtils.getTopLevelWindow((Component)findParent);
            if (findParentRoot != null) {
                if (fFindDialogListener == null) {
                    fFindDialogListener = new FindDialogListener(this);
                }
                // The same listener object is added on each call, so removeFindParentListener can
                // detach it with the same reference.
                findParentRoot.addWindowListener(fFindDialogListener);
                if ((findParentRoot instanceof MWDialog) &&
                    (((MWDialog)findParentRoot).isFrameActive())) {
                    fFindDialogListener.windowActivated(null);
                }
            }
        }
    }

    /**
     * Detaches the listener and applies the deactivated settings directly, so the selection is
     * visible again while the text lacks focus.
     */
    public void removeFindParentListener(FindParentListener findParent) {
        if (findParent instanceof Component) {
            final Window findParentRoot = MWUtils.getTopLevelWindow((Component)findParent);
            if (findParentRoot != null) {
                if (fFindDialogListener != null) {
                    findParentRoot.removeWindowListener(fFindDialogListener);
                    fFindDialogListener.windowDeactivated(null);
                }
            }
        }
        fFindListener = null;
    }

    // Find in forwards direction
    public void findForward (FindEvent event)
    {
        // The event's search text and options become the shared search, and the repeat-search ids
        // are enabled afterwards.
        fFindString = event.getFindString();
        fFindOptions = event.getOptions();
        doFindAgain();
        fCenter.setCommandEnabled(1102, true);
        fCenter.setCommandEnabled(1103, true);
    }

    // Find backwards
    public void findBack (FindEvent event) {
        fFindString = event.getFindString();
        fFindOptions = event.getOptions();
        doFindAgainBack();
        fCenter.setCommandEnabled(1102, true);
        fCenter.setCommandEnabled(1103, true);
    }

    // Find and replace implemented for the document has been initiated by client
    public void replace (FindEvent event)
    {
        doReplace(event);
    }

    // All matching instances of a string are to be replaced
    public void replaceAll (FindEvent event)
    {
        replaceAllRequested(event);
    }

    // Return current window as the parent of the Find dialog
    public Frame getParentFrame()
    {
        return getFrame();
    }

    // Return the finder in use by the most recent Find Dynamic dialog
    FindParentListener getFindListener(){
        return fFindListener;
    }

    // Give editor focus
    public void bringForward()
    {
        // Without a desktop, an invisible containing frame is made visible
        if ((MLDesktop.getMLDesktop() == null) && !getParentFrame().isVisible()) {
            // When there is a desktop, or the frame is visible, this branch is skipped and the
            // document's frame proxy is brought to front only if this view is not showing.
            getFrame().setVisible(true);
            return;
        }
        if (!isShowing()) {
            fEditorDoc.getFrameProxy().toFront();
        }
    }


    /**
     * An empty selection passes a null range, which doPrint hands on as is; reversed endpoints are
     * swapped before the range is built.
     */
    private void doPrintSel()
    {
        Range range = fText.getView().getSel();
        int start = range.getMin();
        int end = range.getMax();

        if (start == end) {
            range = null;
        } else {
            if (start > end) {
                int t = start;
                start = end;
                end = t;
            }
            range = new Range(start, end);
        }
        doPrint(range);
    }

    /**
     * Builds three fonts for printing, text, header and line number, from preferences, and may
     * override them from option bits. When EditorPrintOptions does not exist the older options are
     * migrated first.
     */
    private void doPrint(Range sel)
    {
        Font[] fonts = null;
        MWStyle[] styles = null;

        fonts = new Font[3];

        if (!Prefs.exists("EditorPrintOptions")) {
            EditorPrefsPrintPanel.migrateOptions();
        }

        int options = Prefs.getIntegerPref("EditorPrintOptions");

        if (Prefs.exists("EditorTextFont")) {
            fonts[0] = Prefs.getFontPref("EditorTextFont");
        }
        if (Prefs.exists("EditorHeaderFont")) {
            fonts[1] = Prefs.getFontPref("EditorHeaderFont");
        }
        if (Prefs.exists("EditorLineNumberFont")) {
            fonts[2] = Prefs.getFontPref("EditorLineNumberFont");
        }
        // Default font is two points smaller than the current setting (if larger than 8)
        Font defaultFont = fText.getModel().getDefaultFont();
        // Example: a 12 point editor font gives a 10 point default, while 8 stays 8 and 9 becomes
        // 7.
        int defaultSize = defaultFont.getSize();
        if (defaultSize > 8) {
            defaultSize -= 2;
        }
        defaultFont = new Font(defaultFont.getName(), defaultFont.getStyle(), defaultSize);

        // Use the editor's own font for the text if requested
        if ((options & 0x8000) != 0) {
            // With bit 0x8000 the text font is always the shrunken editor font, replacing any
            // EditorTextFont preference.
            fonts[0] = defaultFont;
        }
        // Default header font
        if (((options & 1) != 0) &&
            ((options & 0x4000) != 0)) {
            // With bits 1 and 0x4000 both set, the header uses the text font, or else the default
            // font.
            Font hdrFont = null;
            if (fonts[0] != null) {
                hdrFont = fonts[0];
            } else if (defaultFont != null) {
                hdrFont = defaultFont;
            } else {
                hdrFont = new Font("Dialog", Font.PLAIN, 10);
            }
            fonts[1] = hdrFont;
        }
        // Default line number font
        if (((options & 4) != 0) &&
            ((options & 0x2000) != 0)) {
            // With bits 4 and 0x2000 both set, the line number font is italic and two points below
            // the text or default font; a 10 point default gives 8 point italic.
            Font lineFont = null;
            if (fonts[0] != null) {
                lineFont = fonts[0];
            } else if (defaultFont != null) {
                lineFont = defaultFont;
            } else {
                lineFont = new Font("Dialog", Font.PLAIN, 10);
            }
            // Italic style font two points smaller
            fonts[2] = new Font(lineFont.getName(), Font.ITALIC, lineFont.getSize() - 2);
        }
        // Pick the print styles from the syntax highlighting styles if necessary
        if ((options & 0x1800) == 0x1800) {
            // Only when both bits of 0x1800 are set are styles passed, taken from indexes 1 and 2
            // of the syntax highlighting styles; otherwise styles stays null.
            MWStyle[] allStyles = GeneralPrefsColorPanel.getSyntaxHighlightingStyles();
            styles = new MWStyle[2];
            styles[0] = allStyles[1];
            styles[1] = allStyles[2];
        } else if ((options & 0x1800) == 0x800) {
            // With only 0x800 of that pair set, bit 2 is added to the options instead.
            options |= 2;
        }

        // The pathname is passed along with the options, styles, optional range and fonts.
        fText.printDocument(fEditorDoc.getPathname(), options, styles, sel, fonts);
    }

    /**
     * The dialog holds the print preferences panel; reply 1 commits its changes, and any other
     * reply leaves the preferences uncommitted.
     */
    private void doPageSetup() {
        MWAlert alert = new MWAlert(getFrame(), sRes.getString("pagesetup.title"), null, 2, null, null, EditorPrefsPrintPanel.createPrefsPanel());
        alert.setVisible(true);
        alert.setName("EditorPageSetupDialog");
        if (alert.getReply() == 1) {
            EditorPrefsPrintPanel.commitPrefsChanges(true);
        }
    }

    // Callback for the Goto Line menu item
    private void doGoto()
    {
        // The current line comes from the selection end and is made one-based for the dialog.
        MWTextModel tm = fText.getModel();
        int editorLine = tm.lineFromPos(fText.getSelEnd()) + 1; // Account for 0 base

        MWGotoDialog gotodlg = new MWGotoDialog(getFrame(), editorLine );
        int lineNumber = gotodlg.getLineNumber();

        if (lineNumber != -1)    // Did not hit cancel
        {
            goToLine(lineNumber);

            MWTextView fView = fText.getView();
            // Centered even when already visible, unlike goToLine, which centers only a line below
            // the last fully visible one.
            fView.scrollLineToCenter(lineNumber-1);

            fText.requestFocus();

        }
    }

    /**
     * Clamps the one-based line into 1..numLines and makes it zero-based. With lineOnly the whole
     * line without its end-of-line is selected; otherwise the caret goes to the given column, with
     * tabs advancing to the next multiple of spacesPerTab.
     */
    void goToLine(int lineNumber, int column, int spacesPerTab, boolean lineOnly)
    {
        if (lineNumber <= 0) {
          lineNumber = 1;
        } else if (lineNumber > fText.getModel().getNumLines()) {
            lineNumber = fText.getModel().getNumLines();
        }

        lineNumber -= 1;

        // Keeps the modulo below from dividing by zero.
        if (spacesPerTab <= 0) { 
            spacesPerTab = 1;
        }

        // Center the line if it is below the last fully visible line
        if (lineNumber > fText.getView().getBottomCompleteLine()) {
            fText.getView().scrollLineToCenter(lineNumber);
        }

        /*
         * Adjust selEnd based on tab stops
         */
        int selStart = fText.getModel().getLineStart(lineNumber);
        // Example: line "\tab", spacesPerTab 4, column 5: the tab takes col from 0 to 4, 'a' takes
        // it to 5, so i is 2 and the caret lands between 'a' and 'b'; a column past the line end
        // stops at the line end.
        int selEnd = fText.getModel().getLineEndNoEOL(lineNumber);
        int selLimit = selEnd;

        if (!lineOnly) {
            String line = fText.getModel().getText(selStart, selEnd);
            int i = 0;
            int col = 0;
            while ((i < selLimit - selStart) && (col < column)) {
                if (line.charAt(i) == '\t') {
                    col += spacesPerTab - (col % spacesPerTab);
                } else {
                    col++;
                }
                i++;
            }
            selEnd = selStart + i;
            if (selEnd > selLimit) {
              selEnd = selLimit;
            }
            selStart = selEnd;
        }
        fText.getView().setSel(selStart, selEnd);
    }

    void goToLine(int lineNumber)
    {
      goToLine(lineNumber, 0, 0, false);

    }

    /**
     * The first token of funcName, split on spaces and parentheses, is compared with each function
     * line's name, and the first match gets the caret. Example: "foo(a, b)" is looked up as "foo".
     */
    void goToFunction(String funcName, String defaultComment)
    {
        MWTextComponent tc = fText;
        int numLines = tc.getModel().getNumLines();
        int i=0;
        for (; i < numLines; i++) {
            if (isFunctionLine(i)) {
                String name = getFunctionName(i);
                StringTokenizer st = new StringTokenizer(funcName, " ()");
                if ((st.hasMoreTokens()) && (st.nextToken().equals(name))) {
                    goToLine(i + 1);
                    break;
                }
            }
        }

        // Function not found: append a new function definition
        // at the end of the buffer.

        if (i >= numLines) {
            // No match: a blank line, the default comment or a dashed line, and "function " plus
            // the full funcName are appended as one undo command, with the caret at the end of the
            // buffer.
            String lineSep = System.getProperty("line.separator");
            int pos = tc.getModel().length();

            tc.getModel().startCommand("New Function");
            try {
                // Compose insertion string which will always go at tail of buffer
                if (defaultComment != null) {
                    tc.getModel().insert(pos, lineSep + lineSep + defaultComment + lineSep);
                } else {
                    tc.getModel().insert(pos, lineSep + lineSep + "%------------------------------------------------------" + lineSep);
                }
                tc.getModel().insert(tc.getModel().length(), "function " + funcName + lineSep);
                tc.getView().setSel(tc.getModel().length());
            }
            finally {
                tc.getModel().endCommand();
            }
        }
    }

    /**
     * Wrapping setText in one command makes the replacement a single undo step.
     */
    void setContents(String text)
    {
        fText.getModel().startCommand("Insert Text");
        try {
            fText.setText(text);
        } finally {
            fText.getModel().endCommand();
        }
    }

    /**
     * Line numbers go to the WEST of the west panel, left of the breakpoints at its CENTER; hiding
     * drops the instance, so the next show builds a new one.
     */
    private void showLineNumbers(boolean showLineNumbers)
    {
        if (showLineNumbers && !fShowingLineNumbers) {
            if (fLineNumberDisplay == null) {
                fLineNumberDisplay = new LineNumberDisplay(fText);
            }
            fWestPanel.add(fLineNumberDisplay, BorderLayout.WEST);
            fLineNumberDisplay.setFont(fFont);
            validate();
        } else if (!showLineNumbers && fShowingLineNumbers) {
            if (fLineNumberDisplay != null) {
                fWestPanel.remove(fLineNumberDisplay);
            }
            fLineNumberDisplay = null;
            validate();
        }
        fShowingLineNumbers = showLineNumbers;
    }

    /**
     * Showing builds a new BreakpointDisplay each time, reusing the command manager or creating
     * one from the text model and view; hiding removes the display and disposes the command
     * manager.
     */
    private void showBreakpointAlley(boolean showBreakpointAlley)
    {
        if (showBreakpointAlley && !fShowingBreakpoints) {
            if (fBreakpoints != null) {
                fBreakpoints.removeNotify();
            }
            if (fCmdManager == null) {
                fCmdManager = new CmdManager(fText.getModel(), fText.getView());
            }
            fBreakpoints = new BreakpointDisplay(this, fMatlab, fCmdManager, fEditorDoc.getFile());
            fWestPanel.add(fBreakpoints, BorderLayout.CENTER);
            fBreakpoints.setFont(fFont);
            validate();
        } else if (!showBreakpointAlley && fShowingBreakpoints) {
            if (fBreakpoints != null) {
                fWestPanel.remove(fBreakpoints);
                if (fCmdManager != null) {
                    fCmdManager.dispose();
                }
                fCmdManager = null;
            }
            fBreakpoints = null;
            validate();
        }
        fShowingBreakpoints = showBreakpointAlley;
    }

    /**
     * The first call creates the alley left of the text in the center panel and sets the text's
     * own gutter to 0, marking it shown whatever the argument; later calls only switch its
     * execution role, and no code in this class removes it.
     */
    private void setupExecutionArrowAndBookmarkAlley(boolean showExecutionArrowDisplay)
    {
        if (fExecutionArrowDisplay == null) {
            fExecutionArrowDisplay = new ExecutionArrowDisplay
                (fText, fMatlab, showExecutionArrowDisplay);
            fExecutionArrowDisplay.setFile(fEditorDoc.getFile());
            fShowingExecutionArrowAndBookmarkAlley = true;
            fExecutionArrowDisplay.setBackgroundStyle
                (EditorOptions.getBackgroundStyle());
            fText.setGutterWidth(0);
            fCenterPanel.add(fExecutionArrowDisplay, BorderLayout.WEST);
            validate();
        } else {
             if (showExecutionArrowDisplay) {
                 fExecutionArrowDisplay.setAsExecutionDisplay(true);
             } else {
                 fExecutionArrowDisplay.setAsExecutionDisplay(false);
             }
        }
    }

    /**
     * Runs on each typed key when comment autowrap is on. It acts only when the caret is at the
     * end of its line and the tab-expanded width exceeds the limit; after a split the caret goes
     * to the end of the next line.
     */
    private void autoWrapKeyTyped() {
        MWTextModel model = fText.getModel();
        MWTextView view = fText.getView();
        int editorLine = model.lineFromPos(view.getSelEnd());
        int maxCommentWidth = EditorOptions.getMaxCommentWidth();
        // Identify length of line where current cursor is positioned with tab
        // characters expanded.
        int expandedWrapLength = model.expandedWidthInChars(
            model.getLineStart(editorLine),
            model.getLineEndNoEOL(editorLine), 0);
        boolean modifiedContents = false;

        if ((expandedWrapLength > maxCommentWidth) &&
            (view.getSelEnd() == model.getLineEndNoEOL(editorLine))) {

            modifiedContents = MCommentWrapper.fixLongLine(editorLine, true, maxCommentWidth, model);

            if (modifiedContents) {
                // Position cursor at end of the line to save user
                // from having to reposition the cursor
                int repositionIndex = model.getLineEndNoEOL(editorLine + 1);
                view.setSel(repositionIndex, repositionIndex);
                // Notify the command manager of the changed lines
                if (fCmdManager != null) {
                    fCmdManager.updateLinesAndFire(editorLine, editorLine + 1);
                }
            }
        }
    }

    /**
     * Walks the selected lines within one undo command. A line shorter than the limit, other than
     * the last, goes to fixShortLine; on success the same line is revisited and the block counted
     * one line shorter. A line over the limit goes to fixLongLine and the block is counted one
     * longer.
     */
    private void doMergeComments()
    {
        boolean modifiedContents = false;
        MWTextModel model = fText.getModel();
        int selStart = fText.getView().getSelMin();
        int selEnd = fText.getView().getSelMax();
        int startLine = model.lineFromPos(selStart);
        int endLine = model.lineFromPos(selEnd);

        if (startLine < 0) {
            startLine = 0;
        }
        // A selection ending at the start of a line does not include that line
        if ((selStart != selEnd) &&
            (selEnd == model.getLineStart(endLine))) {
            endLine = Math.max((endLine - 1), 0);
        }

        int maxCommentWidth = EditorOptions.getMaxCommentWidth();

        model.startCommand("Wrap Comments");
        try {
            for(int i = startLine; i <= endLine; i++) {
                int expandedWrapLength = model.expandedWidthInChars(
                    model.getLineStart(i),
                    model.getLineEndNoEOL(i), 0);

                // A line exactly at the limit matches neither branch and is left alone.
                if ((expandedWrapLength  < maxCommentWidth) &&
                    (i < endLine)){
                    // i < endLine test prevents wrapping a small expanded
                    // line past end of selection block
                    modifiedContents = MCommentWrapper.fixShortLine
                        (i, expandedWrapLength, maxCommentWidth, model);
                    if (modifiedContents) {
                        i --;
                        endLine --;
                    }

                } else if (expandedWrapLength > maxCommentWidth) {

                    modifiedContents = MCommentWrapper.fixLongLine
                        (i, (i == endLine), maxCommentWidth, model);
                    if (modifiedContents) {
                        endLine ++;
                    }
                }
            }
            // Select all the lines in the merged region
            fText.getView().setSel(model.getLineStart(startLine), model.getLineEndNoEOL(endLine));
            // Notify the command manager of the changed lines
            if (fCmdManager != null) {
                fCmdManager.updateLinesAndFire(startLine, endLine);
            }
        }
        finally {
            model.endCommand();
        }
    }
    private void doComment()
    {
        commentCode(true);
    }

    private void doUncomment()
    {
        commentCode(false);
    }

    /**
     * Works on whole lines between the ordered selection ends, as one undo command. Commenting
     * inserts "% " at each line start. Uncommenting removes the first % anywhere on the line, plus
     * one following space if present.
     */
    private void commentCode(boolean setComment)
    {
        int cursorAdjust=0;

        MWTextView view = fText.getView();
        MWTextModel model = fText.getModel();

        int selStart = view.getSelStart();
        int selEnd = view.getSelEnd();
        int tmp;

        // exchange endpoints if necessary
        if(selStart > selEnd)
        {
            tmp = selStart;
            selStart = selEnd;
            selEnd = tmp;
        }

        int startLine = model.lineFromPos(selStart);
        int endLine = model.lineFromPos(selEnd);

        if (startLine < 0) {
            startLine= 0;
        }

        // A selection ending at the start of a line does not include that line
        if ((selStart != selEnd) && (selEnd == model.getLineStart(endLine))) {
          endLine = Math.max((endLine - 1), 0);
        }

        model.startCommand(setComment?"Comment":"Uncomment");
        try {
            String line;
            int i;
            for(i = startLine; i <= endLine; i++)
            {
                int spos = model.getLineStart(i);
                if (setComment) {
                    model.insert(spos, "% ");
                } else {
                    line = model.getLineTextNoEOL(i);
                    if(line != null) {
                        int off;
                        // Example: "% x = 1" has length 7; with the caret at column 7, removing
                        // two characters leaves 5, which is less than 7, so the caret moves two to
                        // the left.
                        if((off = line.indexOf("%")) != -1) {
                            int cursorPos = model.colFromPos(selStart);
                            int pos = spos + off, len;
                            if((model.charAtNoExc(pos + 1)) == ' ') {
                                len = 2;
                            } else {
                                len = 1;
                            }
                            model.delete(pos, pos + len);
                            if((line.length() - len) < cursorPos) {
                              cursorAdjust = -len;
                            }
                        }
                    }
                }
            }

            // Select all the affected lines if more than one line was touched,
            // otherwise just place the cursor
            if (endLine - startLine > 0) {
                // With several lines, the selection runs to the start of the line after the block,
                // or to the end of the last line when the block reaches the buffer end; a single
                // line just gets the caret back, adjusted.
                if (model.getNumLines() - 1 > endLine) {
                    view.setSel(model.getLineStart(startLine), model.getLineStart(endLine + 1));
                } else {
                    view.setSel(model.getLineStart(startLine), model.getLineEnd(endLine));
                }
            }else {
                view.setSel(selStart + cursorAdjust);
            }
        }
        finally {
            model.endCommand();
        }
    }

    private void doShiftLeft()
    {
        doShift(1500);
    }

    private void doShiftRight()
    {
        doShift(1501);
    }

    /**
     * Left removes one leading tab, or else up to spacesPerTab leading spaces; with 4 per tab, "
     * x" loses its two spaces. Right inserts four spaces if the line starts with a space and a tab
     * otherwise, whatever spacesPerTab is.
     */
    private void doShift(int type)
    {
        MWTextView view = fText.getView();
        MWTextModel model = fText.getModel();
        int spaceCount = Math.max(1, EditorOptions.getSpacesPerTab());
        int selStart = view.getSelStart();
        int selEnd = view.getSelEnd();
        int tmp;

        // exchange endpoints if necessary
        if(selStart > selEnd)
        {
            tmp = selStart;
            selStart = selEnd;
            selEnd = tmp;
        }

        int startLine = model.lineFromPos(selStart);
        int endLine = model.lineFromPos(selEnd);

        if (startLine < 0) {
            startLine= 0;
        }

        // A selection ending at the start of a line does not include that line
        if ((selStart != selEnd) && (selEnd == model.getLineStart(endLine))) {
          endLine = Math.max((endLine - 1), 0);
        }

        String typeString;
        switch(type)
        {
            case 1500:
                typeString="Shift Left";
                break;
            case 1501:
            default:
                typeString="Shift Right";
                break;
        }

        model.startCommand(typeString);
        try{
            for(int i = startLine;i <= endLine;i++)
            {
                int lineStart = model.getLineStart(i);

                if(type == 1500){
                    if (model.charAtNoExc(lineStart) == '\t') {
                        model.delete(lineStart, lineStart+1);
                    } else {
                        int charCount=0;
                        int spos = lineStart;
                        int epos = lineStart+spaceCount;
                        do {
                            if (model.charAtNoExc(spos++) != ' ') {
                                break;
                            }
                            charCount++;
                        }while(spos < epos);
                        model.delete(lineStart, lineStart+charCount);
                    }
                } else {
                    // Shift Right case
                    if(model.charAtNoExc(lineStart) == ' '){
                        model.insert(lineStart, "    ");
                    } else {
                        model.insert(lineStart, '\t');
                    }
                }

            }
            // Select all the lines in the shifted region
            if (endLine == model.getNumLines() - 1) {
                // The shifted lines stay selected so the shift can be repeated; the last line of
                // the buffer has no next line start, so the buffer length is used.
                view.setSel(model.getLineStart(startLine), model.length());
            } else {
                view.setSel(model.getLineStart(startLine), model.getLineStart(endLine + 1));
            }
        }
        finally{
            model.endCommand();
        }
    }


    /**
     * M-code is indented with SmartIndent for this call only and the previous indenter is
     * restored; other text uses its current indenter.
     */
    private void doIndent() {
        String oldIndent = null;

        if (fEditorDoc.isMFileOrUntitled()) {
            oldIndent = fText.getIndenterType();
            fText.setIndenterType("SmartIndent");  
        }
        fText.indentSel();
        if (oldIndent != null) {
            fText.setIndenterType(oldIndent);
        }
    }

    /**
     * The breakpoint display receives the caret line as a one-based number.
     */
    private void doGoUntil()
    {
        int pos = fText.getView().getSelEnd();
        int line = fText.getModel().lineFromPos(pos);

        if (fBreakpoints != null) {
            fBreakpoints.goUntil(line + 1);
        }
    }

    /**
     * After the toggle, next and previous bookmark are re-enabled or disabled by whether any
     * bookmark remains.
     */
    private void doToggleBookmark() {
        if (fExecutionArrowDisplay != null) {
            int startingPos = fText.getView().getSelEnd();
            int startingLine = fText.getModel().lineFromPos(startingPos);
            fExecutionArrowDisplay.toggleBookmark(startingLine);
        }
        enableBookmarkDependentCommands();
    }

    /**
     * Scrolls only when the matched line is outside the fully visible lines, then puts the caret
     * at its start; -1 means no bookmark, and nothing moves.
     */
    private void doPrevBookmark() {
        if (fExecutionArrowDisplay != null) {
            int startingPos = fText.getView().getSelEnd();
            int startingLine = fText.getModel().lineFromPos(startingPos);
            int matchedLine = fExecutionArrowDisplay.prevBookmark(startingLine);
            if (matchedLine != -1) {
                int topLine = fText.getView().getTopLine();
                int bottomLine = fText.getView().getBottomCompleteLine();
                if ((matchedLine < topLine) || (matchedLine > bottomLine)) {
                    fText.getView().scrollLineToCenter(matchedLine);
                }
                int selStart = fText.getModel().getLineStart(matchedLine);
                fText.getView().setSel(selStart);
            }
        }
    }

    private void doNextBookmark() {
        if (fExecutionArrowDisplay != null) {
            int startingPos = fText.getView().getSelEnd();
            int startingLine = fText.getModel().lineFromPos(startingPos);
            int matchedLine = fExecutionArrowDisplay.nextBookmark(startingLine);
            if (matchedLine != -1) {
                int topLine = fText.getView().getTopLine();
                int bottomLine = fText.getView().getBottomCompleteLine();
                if ((matchedLine < topLine) || (matchedLine > bottomLine)) {
                    fText.getView().scrollLineToCenter(matchedLine);
                }
                int selStart = fText.getModel().getLineStart(matchedLine);
                fText.getView().setSel(selStart);
            }
        }
    }

    /**
     * Uses the selection start's zero-based line, unlike doGoUntil which adds 1.
     */
    private void doSetClearBreakpoint()
    {
        if (fBreakpoints != null) {
            int pos = fText.getView().getSelStart();
            int line = fText.getModel().lineFromPos(pos);
            if (fBreakpoints.breakpointAt(line)) {
                fBreakpoints. clearBreakpoint(line);
            } else {
                fBreakpoints.setBreakpoint(line);
            }
        }
    }

    void doClearAllBreakpoints() {
        if (fBreakpoints != null) {
            fBreakpoints.clearAllBreakpoints();
        }
    }

    private void doBalance() {
        fText.doBalance();
    }

    /**
     * On OutOfMemoryError memory is reclaimed first so the error alert can still be built.
     */
    private void doEvalSel()
    {
        try {
            MLServices.executeCommand(fText.getSelText());
        } catch(OutOfMemoryError ex) {
            System.gc();
            System.runFinalization();
            MWAlert.errorAlert (getFrame(), sRes.getString("MATLABEditor"), sRes.getString("error.OutOfMemory"), 1);
        }
    }

    /**
     * curSelection indexes fFunctionLines, which matches the popup order once doFunctionMenu has
     * reordered it.
     */
    private void scrollToFunction(int curSelection)
    {
        int selStart = fText.getModel().getLineStart(fFunctionLines.getAt(curSelection));
        fText.getView().setSel(selStart, selStart);
        fText.getView().scrollLineToCenter(fText.getModel().lineFromPos(selStart));
    }

    /**
     * A function in this file whose name equals the selection is jumped to first; getFunctionName
     * cannot return null here because every stored line contains "function".
     */
    private void doOpenSel()
    {
        populateFunctionLines();

        for(int i = 0; i != fFunctionLines.length(); ++i)
        {
            if(getFunctionName(fFunctionLines.getAt(i)).equals(fText.getSelText()))
            {
                scrollToFunction(i);
                return;
            }
        }

        if(fMatlab != null)
        {
            String filename = StringUtils.quoteSingleQuotes(fText.getSelText());
            String curFilePath = new File(fEditorDoc.getPathname()).getParent();
            // Without a parent directory only open then edit is tried; otherwise a private folder
            // beside the document, with ".m" appended, is tried between them.
            if(curFilePath == null || curFilePath.length() == 0)
                fMatlab.eval("try open('" + filename + "'); catch edit('" + filename + "'); end", new DisplayErrors());
            else
            {
                // Example: a document in /a/b and a selection of "g" gives /a/b/private/g.m. The
                // names are passed through StringUtils.quoteSingleQuotes before going inside
                // single-quoted MATLAB strings.
                String privateFilePath = StringUtils.quoteSingleQuotes(curFilePath) + File.separator + "private" + File.separator + filename;
                if(!privateFilePath.endsWith(".m"))
                    privateFilePath += ".m";
                fMatlab.eval("try, open('" + filename + "'); catch, try, open('" + privateFilePath + "'); catch, edit('" + filename + "'); end, end", new DisplayErrors());
            }
        }
    }

    /**
     * The selection is quoted the same way and errors reach DisplayErrors.
     */
    private void doHelpSel()
    {
        if(fMatlab != null)
            fMatlab.eval("doc ('" +StringUtils.quoteSingleQuotes( fText.getSelText() ) + "')", new DisplayErrors());
    }

    private void doCut()
    {
        fText.getView().cut();
    }

    private void doCopy()
    {
        fText.getView().copy();
    }

    private void doPaste()
    {
        fText.getView().paste();
    }

    /**
     * With no selection it deletes to the right of the caret through charRightDelete; otherwise it
     * calls charLeftDelete.
     */
    private void doClear()
    {
        if (fText.getView().isSelEmpty()) {
          fText.getView().charRightDelete();
        } else {
          fText.getView().charLeftDelete();
        }
    }

    private void doSelectAll()
    {
        fText.getView().bufferSelect();
    }

    /**
     * Rebuilt from scratch on each call, in file order, so it reflects the text as it is now.
     */
    private void populateFunctionLines()
    {
        fFunctionLines = new IntBuffer();
        int numLines = fText.getModel().getNumLines();

        for(int i = 0; i < numLines; i++)
        {
            if(isFunctionLine(i))
                fFunctionLines.append(i);
        }
    }


    /**
     * The popup and its GoFunction listener are created once and later cleared and refilled. The
     * first function stays on top; the others are sorted by DDQSortAlgorithm, and fFunctionLines
     * is rewritten in the sorted row order so each popup index still maps to its line.
     */
    private void doFunctionMenu()
    {
        populateFunctionLines();

        if(fGoFunc == null)
        {
            fGoFunc = new GoFunction();
            fPopup = new MWPopupList();
            fPopup.addItemListener(fGoFunc);
        }
        else
            fPopup.removeAllItems();

        // With one function it is listed alone; with none the placeholder resource string is
        // listed, which GoFunction ignores.
        if(fFunctionLines.length() > 1)
        {
            int len = fFunctionLines.length();
            Object items[][] = new Object[len - 1][2];
            for(int k = 0; k < len - 1; k++)
            {
                items[k][0] = getFunctionName(fFunctionLines.getAt(k + 1));
                items[k][1] = new Integer(fFunctionLines.getAt(k + 1));
            }

            DDQSortAlgorithm sorter = new DDQSortAlgorithm();
            sorter.sort(items, 2, 0);

            fPopup.addItem(getFunctionName(fFunctionLines.getAt(0)));

            for(int k = 0; k < len - 1; k++)
            {
                fFunctionLines.setAt(k + 1, ((Integer)items[k][1]).intValue());
                fPopup.addItem((String)items[k][0]);
            }
        }
        else if(fFunctionLines.length() == 1)
            fPopup.addItem(getFunctionName(fFunctionLines.getAt(0)));
        else
            fPopup.addItem(sRes.getString("menuitem.Nofunctionsfound"));



        // The popup opens under the tool for id 115, with no entry selected.
        Point pt = fEditorDoc.getToolLocation(115);

        fPopup.setSelectedIndex(-1);
        fPopup.show(this, pt.x, 0, 100, 2);
    }

    /**
     * Skips leading whitespace and needs more than eight remaining characters starting with
     * "function", so a bare "function" line gives false; "  function f" gives true. Lines past the
     * end give false.
     */
    boolean startsWithFunction(int i)
    {

      final String funcStr = "function";

      if (i < fText.getModel().getNumLines()) {

        int startInd = fText.getModel().getLineStart(i);
        int length = fText.getModel().getLineLengthNoEOL(i);
        while (length > 0 && Character.isWhitespace(fText.getModel().charAt(startInd))) {
          startInd++;
          length--;
        }
        if ((length > funcStr.length()) && fText.getModel().getText(startInd, startInd+funcStr.length()).equals(funcStr)) {
            return true;
        }
      }
      return false;
    }

    /**
     * After the keyword there must be a space, '.' or '['; "function[a]=f" passes, while
     * "functionality" and a tab after the keyword do not.
     */
    private boolean isFunctionLine(int i)
    {

      final String funcStr = "function";


        if (startsWithFunction(i)) {
            int startInd = fText.getModel().getLineText(i).indexOf(funcStr) + fText.getModel().getLineStart(i);
            // startsWithFunction guarantees a character after the keyword, so this one-character
            // read stays inside the line.
            String funcTerminator =  fText.getModel().getText(startInd + funcStr.length(), startInd+funcStr.length()+1);

            // The keyword must be followed by a space, '.' or '['
            if (funcTerminator.equals(" ") ||
                funcTerminator.equals(".") ||
                funcTerminator.equals("[")) {
                return true;
            }
        }
        return false;
    }

    /*
     * Stuff a CharBuffer into the edit view.  If firstLine is > 0
     * the buffer is scrolled so that the specified line is at the top,
     * otherwise the first line is at the top.
     */
    private void setupView(CharBuffer buf, int firstLine)
    {
        if(buf != null) {
            fText.getModel().setCharBuffer(buf);
            int endLine = fText.getModel().getNumLines();
            if(firstLine >= endLine) {
                firstLine = endLine -1; 
            }
            fText.getView().setTopLine(firstLine);
            int selStart = fText.getModel().getLineStart(firstLine);            
            fText.getView().setSel(selStart);
        }
    }

    /**
     * Called at construction and after a successful Save As. M and untitled documents get M-code
     * and the preferred indenter, others get Text and BlockIndent; with Matlab the breakpoint
     * alley and execution role follow the type, without it the execution role is off.
     */
    private void setFileType() {
        boolean isM = fEditorDoc.isMFileOrUntitled();
        String fileType;
      
        if (isM) {
            fileType = "M-code";
        } else {
            fileType = "Text";
        }
      
        fText.setFileType(fileType);
      
        if (isM) {
            fText.setIndenterType(EditorOptions.getIndentMode());
        } else {
            fText.setIndenterType("BlockIndent");
        }

      
        /*
         * Update menu and optionally display breakpoint alley and data tips
         */
        fCenter.updateCommand(1700);
        fCenter.updateCommand(1401);
        fCenter.updateCommand(1402);
        fCenter.updateCommand(113);
        if (fMatlab != null) {
            showBreakpointAlley(isM);
            setupExecutionArrowAndBookmarkAlley(isM);
            setDataTips();
        } else {
            setupExecutionArrowAndBookmarkAlley(false);
        }
        fCenter.updateCommand(1201);
        fCenter.updateCommand(1203);
        fCenter.updateCommand(1202);
    }

    /**
     * Returns "" for non-M files and the script label when no function line exists. Otherwise the
     * first function's name, plus " / " and the nearest function at or above editLine when that is
     * a different one: "main / helper". A line above every function gives only the first name.
     */
    String getCurrentFunction(int editLine)
    {
        if(!fEditorDoc.isMFileOrUntitled())
            return "";
      
        String funcStr = null;      
        int numLines = fText.getModel().getNumLines();
        for (int i=0; i < numLines; i++) {
            if (isFunctionLine(i)) {
                funcStr = getFunctionName(i);
                break;
            }
        }
        if (funcStr == null) {
            return sScriptName;
        }

        int actualEditLine = editLine;
        while (actualEditLine >= 0) {
            if (isFunctionLine(actualEditLine)) {
                String endFuncStr = getFunctionName(actualEditLine);
                if (!endFuncStr.equals(funcStr)) {
                    funcStr += " / " + endFuncStr;
                }
                break;
            }
            actualEditLine--;
        }
        return funcStr;
    }


    /**
     * Test entry point: builds a view for a fixed file name with no Matlab and shows it in a 900
     * by 700 frame.
     */
    public static void main(String [] args)
    {

        String filename = "g:\\v5\\toolbox\\matlab\\general\\ls.m";
        EditorView view;

        view = new EditorView(filename);

        MWFrame frame = new MWFrame("EditorView");
        frame.add(view, BorderLayout.CENTER);
        frame.setLocation(20,40);
        frame.setSize(900, 700);
        frame.setVisible(true);
        frame.addWindowListener(new MWWindowActivater (frame));
    }

    /**
     * Each branch re-reads its setting from EditorOptions and applies it to the text or gutters;
     * keys without a branch are ignored.
     */
    class EditorPrefListener implements com.mathworks.services.PrefListener
    {
        public void prefChanged(PrefEvent evt)
        {
            String pref = evt.getPrefKey();

            if (pref.equals("EditorSyntaxHighlighting")) {
                fText.setSyntaxHighlightingEnabled(EditorOptions.isSyntaxHighlightingEnabled());
            }
            else if (pref.equals("EditorBackgroundColor")) {
                MWStyle bg = EditorOptions.getBackgroundStyle();
                if (fShowingExecutionArrowAndBookmarkAlley) {
                    fExecutionArrowDisplay.setBackgroundStyle(bg);
                    fExecutionArrowDisplay.repaint();
                }
                fText.setBackgroundStyle(bg);
                fText.repaint();
            }
            else if (pref.equals("EditorTextColor")) {
                fText.setTextStyle(EditorOptions.getTextStyle());
                setHighlightColors();
            } 
            else if (pref.equals("EditorInlineDebugger")) {
                setupExecutionArrowAndBookmarkAlley(EditorOptions.isInlineDebugger());
            }
            else if (pref.equals("EditorKeyBindingScheme")) {
                fText.setKeyBindingScheme(EditorOptions.getKeyBindingScheme());
                adjustKeyMap();
            }
            else if (pref.equals("EditorShowLineNumbers")) {
                showLineNumbers(EditorOptions.getShowLineNumbers());
            }
            else if (pref.equals("Syncolor")) {
                setHighlightColors();
            }
            else if (pref.equals("EditorEnableDataTips")) {
                setDataTips();
            }
            else if (pref.equals("EditorSpacesPerTab")) {
                fText.setSpacesPerTab
                    (EditorOptions.getSpacesPerTab());
            }
            else if (pref.equals("EditorSpacesPerIndent")) {
                fText.setSpacesPerIndent
                    (EditorOptions.getSpacesPerIndent());
            }
            else if (pref.equals("EditorFont") ||
                pref.equals("EditorUseDesktopFont")) {
                setEditorFont();
            }
            else if (pref.equals("GeneralFont")) {
                // A general font change matters only while the editor follows the desktop font.
                if (EditorOptions.getUseDesktopFont()) {
                    setEditorFont();
                }
            }
            else if(pref.equals("EditorIndentMode")) {  
                if (fEditorDoc.isMFileOrUntitled())
                    fText.setIndenterType(EditorOptions.getIndentMode());  
            }  
            else if(pref.equals("EditorTabToSpaces")) {  
                fText.setTabUsingSpaces(EditorOptions.isTabChangedToSpaces());  
            }  
            else if(pref.equals("EditorEmacsTab")) {  
                fText.setEmacsStyleTabEnabled(EditorOptions.isEmacsStyleTab());  
            }  
            else if (pref.equals("EditorDelimMatching")) {
                fText.setDelimiterMatchingOptions
                    (EditorOptions.getDelimiterMatchingOption());
            }
        }
    }

    /**
     * Adds comment autowrap on typed keys and, for key binding scheme 2, a Ctrl+X prefix: Ctrl+X
     * is consumed and the next key press is read as the second key of a two-key command.
     */
    static class KeyEventFilter extends KeyAdapter
    {
        private EditorView editor;

        private final int KEY_MASK
            = KeyEvent.CTRL_MASK
            | KeyEvent.ALT_MASK
            | KeyEvent.META_MASK;
        private boolean fCtrlXMode;
        private boolean fSaveAllState, fSaveAsState;


        KeyEventFilter(EditorView ed)
        {
            super(); 
            editor = ed;
        }
            

        /**
         * Runs the command only if the command center reports it enabled, so a disabled command
         * does nothing.
         */
        private void deCommand(int deCmd) {
            if(editor.getCommandCenter().getCommandEnabled(deCmd)) {
                editor.doCommand(deCmd);
            }
        }

        private boolean isEmacsMode() {
            if(EditorOptions.getKeyBindingScheme() != 2) {
                return false;
            } else { 
                return true;
            }    
        }    

        public void keyTyped(KeyEvent e)
        {
            if(EditorOptions.isAutowrapComments()) {
                editor.autoWrapKeyTyped();
            }
        }
        /**
         * delayN 0 leaves the event alone, 1 consumes it, and -1 consumes it and beeps; modifiers
         * must equal CTRL_MASK exactly, so Ctrl+Shift does not count as Ctrl.
         */
        public void keyPressed(KeyEvent e)
        {
            int delayN = 0;

            int modifiers = e.getModifiers();
            int keyCode = e.getKeyCode();

            if (isEmacsMode()) {
                if (fCtrlXMode) {
                    fCtrlXMode = false;
                    delayN = 1;
                    // The S and W bindings taken away when the prefix started are put back before
                    // the second key is handled.
                    editor.getCommandCenter().addKey(KeyEvent.VK_S, 1101);
                    editor.getCommandCenter().addKey(KeyEvent.VK_S, 1100);
                            editor.getCommandCenter().addKey(KeyEvent.VK_W, 900);
                    if (modifiers == KeyEvent.CTRL_MASK) {
                            switch (keyCode) {
                                case KeyEvent.VK_C:
                                    deCommand(-111);
                                    break;
                                case KeyEvent.VK_F:
                                    deCommand(130);
                                    break;
                                case KeyEvent.VK_S:
                                    deCommand(350);
                                    break;
                                case KeyEvent.VK_W:
                                    deCommand(351);
                                    break;                                    
                                default:
                                    delayN = -1;
                                    break;
                            }
                    } else if ((modifiers & KEY_MASK) == 0) {
                            switch (keyCode) {
                                case KeyEvent.VK_K:
                                    deCommand(135);
                                    break;
                                case KeyEvent.VK_S:
                                    deCommand(352);
                                    break;
                                case KeyEvent.VK_U:
                                    deCommand(800);
                                    break;
                                default:
                                    delayN = -1;
                                    break;
                            }
                    } else {
                            delayN = -1;
                    }
                } else {
                    // Outside the prefix only Ctrl+X matters; other keys pass through to the text
                    // unconsumed.
                    if (modifiers == KeyEvent.CTRL_MASK) {
                        if (keyCode == KeyEvent.VK_X) {
                            fCtrlXMode = true;

                            // removeKey() are for modifying the KeyMap in menus 
                            editor.getCommandCenter().removeKey(KeyEvent.VK_S);
                            editor.getCommandCenter().removeKey(KeyEvent.VK_W);
                            
                            delayN = 1;
                        }
                    }
                }

                if (delayN != 0) {
                    e.consume();
                    if (delayN == -1) {
                        editor.getToolkit().beep();
                    }
                }
            }    
        }
    }


    // ContextListener
    //
    static class ContextListener extends MouseAdapter
    {
        /**
         * Both press and release are checked because AWT reports the popup trigger on either one
         * depending on the platform.
         */
        private EditorView editor;

        ContextListener(EditorView ed) {
            super(); 
            editor = ed;
        }

        public void mousePressed(MouseEvent evt) {
            if (evt.isPopupTrigger()) 
                editor.doContextMenu(evt);
        }

        public void mouseReleased(MouseEvent evt) {
            if (evt.isPopupTrigger()) 
                editor.doContextMenu(evt);
        }
    }

    /*
     * Activate/deactivate Dialog will make
     * text selection always visible otherwise
     * it is only visible when its text area has (MWT) focus
     */
    static class FindDialogListener extends WindowAdapter 
    {
        /**
         * windowActivated and windowDeactivated are also called directly with a null event by
         * addFindParentListener and removeFindParentListener, so neither may use its argument.
         */
        private EditorView editor;

        FindDialogListener(EditorView ed) {
            super(); 
            editor = ed;
        }
            

        public void windowActivated(WindowEvent e) {
            editor.fText.getView().setSelFocusOverride(1);
            editor.fText.getView().setSelVisibleWhenNoFocus(false);
        }
        public void windowDeactivated(WindowEvent e) {
            editor.fText.getView().setSelFocusOverride(0);
            editor.fText.getView().setSelVisibleWhenNoFocus(true);
        }

    }

    // EditMWCanvas
    //
    static class EditMWCanvas extends MWCanvas
    {
        /**
         * Filler right of the horizontal scrollbar; for appearance 0 it draws a top line in the
         * same color the constructor gives the thin filler.
         */
        private EditorView editor;

        public EditMWCanvas(EditorView ed, int width, int height) {
            super(width, height);
            editor = ed;
        }

        public void paint(Graphics g)
        {
        
            super.paint(g);
        
            if (PlatformInfo.getAppearance() == 0) {
                if ((Object) editor.fText.getView().getHScroll() instanceof MWCanvas) {
                    g.setColor(Color.black);
                } else {
                    g.setColor(Color.lightGray);
                }
                g.drawLine(0, 0, getSize().width - 1, 0);
            }
        }
    }

    // GoFunction
    //
    class GoFunction implements ItemListener
    {
        /**
         * Index -1 is ignored; the placeholder entry does not scroll, but focus still returns to
         * the text view.
         */
        public void itemStateChanged(ItemEvent evt)
        {
            if(fPopup.getSelectedIndex() != -1)
            {
                if(!fPopup.getSelectedItem().equals(sRes.getString("menuitem.Nofunctionsfound")))
                    scrollToFunction(fPopup.getSelectedIndex());
                fText.getView().requestFocus();
            }
        }
    }

    // DebugStateListener
    //
    class DebugStateListener implements ActionListener {
        /**
         * Re-evaluates data tips, which are forced on in debug mode for M code.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("DebugStateChanged")) {
                setDataTips();
            }
        }
    }

    // DisplayErrors
    //
    class DisplayErrors implements CompletionObserver {
        /**
         * Receives the result of fMatlab.eval; a null or empty string means there is nothing to
         * show. The alert is built directly on the AWT event thread, or posted there with a
         * QueueEvent from any other thread.
         */
        public void completed(int code, Object userobj) {
            final String sErrorString;

            if(userobj == null)
                return;
            if(((String)userobj).length() == 0)
                return;

            sErrorString = (String)userobj;

            if(MWUtils.isAWTEventQueueThread())
            {
                MWAlert alert = new MWAlert (getFrame(), sRes.getString("MATLABEditor"), sErrorString, 1);
            }
            else
            {
                QueueEvent event = new QueueEvent() {
                    private String errString = sErrorString;
                    public void dispatchEvent() {
                        MWAlert alert = new MWAlert (getFrame(), sRes.getString("MATLABEditor"), errString, 1);
                  
                    }
                };
                QueueEvent.postQueueEvent(event);
            }
        }
    }

    // TextViewEventHandler
    //
    static class TextViewEventHandler extends MWTextViewAdapter
    {
        /**
         * Keeps the selection-dependent commands in step with the selection after every change.
         */
        private EditorView editor;

        TextViewEventHandler(EditorView ed)
        {
            super();
            editor = ed;
        }

        public void selectionChanged(MWTextViewEvent ev)
        {
            boolean selExists = !ev.getSelAfter().isEmpty();
            editor.enableSelectionDependentCommands(selExists);
        }
    }
} // class EditorView
