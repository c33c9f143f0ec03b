package com.mathworks.ide.editor;

import com.mathworks.ide.desktop.MenuUtils;
import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.ide.widgets.MatlabCommandWidget;
import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWPopupList;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.command.MWCommandAdapter;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWGotoDialog;
import com.mathworks.mwt.floater.Floater;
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
import com.mathworks.util.IntBuffer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/** EditorView is the part of the Editor window that has all the gui.
 */
class EditorView
    extends MWCommandPanel
    implements MWClipboardListener {

  /** resource string bundle */
    static ResourceBundle sRes;

    private EditorDocument fEditorDoc;
    private Matlab fMatlab;

    private boolean fShowingLineNumbers = false;
    private boolean fShowingBreakpoints = false;
    private boolean fShowingExecutionArrow = false;
    private boolean fClipboardHasString = false;

    private MWMenu fContextMenu;

    private EditorMenubar fMenubar;
    private MWPanel fWestPanel;
    private MWPanel fCenterPanel;
    private MWCommandCenter fCenter;

    private SyntaxTextArea fText;
    private LineNumberDisplay fLineNumberDisplay;
    private BreakpointDisplay fBreakpoints;
    private ExecutionArrowDisplay fExecutionArrowDisplay;

    /**
     * Moves the caret to the start of the chosen function line and centres it. Focus always
     * returns to the text, even for the placeholder entry.
     */
    class GoFunction implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
	if(fPopup.getSelectedIndex() != -1) {
	  if(!fPopup.getSelectedItem().equals(sRes.getString("menuitem.Nofunctionsfound"))) {
	    // Hilite the function by setting the text selection to
	    // the start of the line where the function is.
	    int selectedIndex = fPopup.getSelectedIndex();
	    // The popup index is used directly as an index into fFunctionLines.
	    int lineStart = ((MWTextComponent)fText).getModel().getLineStart(fFunctionLines.getAt(selectedIndex));
	    ((MWTextComponent)fText).getView().setSel(lineStart,lineStart);
	    ((MWTextComponent)fText).getView().scrollLineToCenter(((MWTextComponent)fText).getModel().lineFromPos(lineStart));
	  }
	  ((MWTextComponent)fText).getView().requestFocus();
	}
      }
    }
    private IntBuffer fFunctionLines;
    private GoFunction fGoFunc;
    private TextViewEventHandler fViewHandler;
    /**
     * These two are static, so every editor view shares one find string and option set. Find Again
     * in one window repeats the last search made in any window.
     */
    private static String fFindString = "";
    private static int fFindOptions = 0;
    private int fPrinterLineCounter;
    private char[] fPrintBuffer;
    private Font fFont;
    private DataTip fDataTip;
    private PrefListener fPrefListener;
    private MWPopupList fPopup;

    // Constructors from a file name alone; the document for the file is made below.
    EditorView(String filename) {
        this(null, filename, null);
    }

    EditorView(String filename, int linenumber) {
        this(null, filename, null);
        goToLine(linenumber);
    }
    // The normal constructor wants a document.
    EditorView(EditorDocument ed, Matlab matlab) {
        this(ed, null, matlab);
    }

    /**
     * sRes is set first because createContextMenu and later steps read strings from it. fText is
     * created before the file is read into its model.
     */
    EditorView(EditorDocument ed, String filename, Matlab m) {
      sRes = EditorApplication.getSRes();

        fMatlab = m;
        fText = new SyntaxTextArea();
        if (ed == null)
            ed = new EditorDocument(null, m, new MWCommandCenter(this), filename);
        if (ed != null) {
            fEditorDoc = ed;
            // ed must be a command adapter as well. Its command center is taken below and shared
            // by this view.
            setupView(ed.readFileContents(((MWTextComponent)fText).getModel().getCharBuffer()));
        }
        setLayout( new BorderLayout() );
        setOpaque( false );

        fCenterPanel = new MWPanel( new BorderLayout() );
        fCenterPanel.setOpaque( false );
        add( fCenterPanel, BorderLayout.CENTER );

        fWestPanel = new MWPanel( new BorderLayout() );
        fWestPanel.setOpaque( false );
        add( fWestPanel, BorderLayout.WEST );

        fCenterPanel.add((Component)fText, BorderLayout.CENTER);

        ((MWTextComponent)fText).setGutterWidth(6);
        fText.setVisible(true);
        ((MWTextComponent)fText).setBevelOn(false);

	// The command center has to be set before setFileType, which updates commands through fCenter.
	fCenter = ((MWCommandAdapter)fEditorDoc).getCommandCenter();
        setCommandCenter(fCenter);
	fCenter.setCurrentTarget(this);
        // fDataTip does not exist yet, so data tip enablement from the file type is skipped here.
        // setDataTips applies the preference later.
        setFileType();
	
        // Set up the edit area font.
	setupFont(EditorOptions.getEditorFont());

        // make the datatip
        if (fMatlab != null) {
            fDataTip = new DataTip(this, fMatlab);
        }

        // setupFont has already run, so the gutter displays get a non-null fFont.
        if (EditorOptions.getShowLineNumbers())
	  showLineNumbers(true);

	// setFileType may already have shown the alleys. The show methods are idempotent through their
	// flags, so this only hides them in standalone mode or for non-M documents.
	if (EditorApplication.isStandalone() || !fEditorDoc.isMFileOrUntitled()) {
            showBreakpointAlley(false);
            showCurrentStatementAlley(false);
        } else {
            showBreakpointAlley(true);
            showCurrentStatementAlley(true);
        }

        //set up scrollbar and bottom corner
        MWScrollbar vscroll = new MWScrollbar( Scrollbar.VERTICAL );
        MWScrollbar hscroll = new MWScrollbar( Scrollbar.HORIZONTAL );

        EditMWCanvas corner=new EditMWCanvas(this,hscroll.getPreferredSize().width,vscroll.getPreferredSize().height);
        MWPanel bottom=new MWPanel( new BorderLayout() );
        bottom.add(vscroll,BorderLayout.CENTER);
        bottom.add(corner,BorderLayout.EAST);

        fCenterPanel.add(bottom,BorderLayout.SOUTH);

        // hook up horizontal scrollbar
        ( (MWTextComponent) fText ).getView().setRemoteHScroll(vscroll);

        // Register for text events in the view.
        fViewHandler = new TextViewEventHandler(this);
        ((MWTextComponent)fText).getView().addTextViewListener(fViewHandler);

        // Register for key events in the view
        ((MWTextComponent)fText).getView().addKeyFilter(new KeyEventFilter(this));

        // register a mouse listener for the context menu
        createContextMenu();
	((MWTextComponent)fText).getView().addMouseListener(new ContextListener(this));

        setInitialCommandStates();

	fText.setEmacsStyleTabEnabled(EditorOptions.isEmacsStyleTab());
	fText.setTabUsingSpaces(EditorOptions.isTabChangedToSpaces());
	fText.setSpacesPerIndent(EditorOptions.getSpacesPerIndent());
	fText.setSpacesPerTab(EditorOptions.getSpacesPerTab());
	boolean IsMFileOrUntitled = false;
	if (fEditorDoc != null)
	  IsMFileOrUntitled = fEditorDoc.isMFileOrUntitled();
	if (IsMFileOrUntitled)
	  fText.setIndenterType(EditorOptions.getIndentMode());
	else
	  fText.setIndenterType("BlockIndent");
	
	fText.setSyntaxHighlightingEnabled(EditorOptions.isSyntaxHighlightingEnabled());
	fText.setKeyBindingScheme(EditorOptions.getKeyBindingScheme());

	setHighlightColors();

	((MWTextArea)fText).setFont(EditorOptions.getEditorFont());
	// Data tips exist only with a Matlab connection. This applies the preference after
	// setFileType.
	setDataTips();
        EditorApplication.addDebugStateListener(new DebugStateListener());
	MWStyle backgroundColor = EditorOptions.getBackgroundColor();
	fText.setBackgroundStyle(backgroundColor);
	if (fShowingExecutionArrow)
	  fExecutionArrowDisplay.setBackgroundStyle(backgroundColor);

	fText.setTextStyle(EditorOptions.getTextColor());
	adjustKeyMap();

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

	// On Unix there is no clipboard monitor. The clipboard is assumed to hold a string, so paste
	// depends only on the inline-debugger option.
	if(PlatformInfo.isUnix()) {
	  fClipboardHasString = true;
	} else {
	  // Elsewhere the monitor reports later changes, and the current contents are read at once to
	  // set the starting state.
	  MWClipboardMonitor.addListener(this);
	  Clipboard systemClipboard = getToolkit().getSystemClipboard();
	  clipboardContentTypeChanged(systemClipboard.getContents(this));
	}

	// Paste enablement is re-evaluated now that fClipboardHasString is known.
	fCenter.setCommandEnabled(920, areClipboardCommandsEnabled());

    }

    public void floaterAutoCollapsed(Floater self) {
        // A floater has told me that we need a repaint event.
        repaint();
    }

    /** Re-read the document's file and put its contents into the text buffer.
      */
    void reloadFile(EditorDocument ed) {
        // Find all the text in the text area and remove it.
        CharBuffer cb = ((MWTextComponent)fText).getModel().getCharBuffer();
        ((MWTextComponent)fText).getModel().delete(0, cb.length());
        // Read the file contents back in.
        setupView(ed.readFileContents(cb));
    }
  /** Keep the breakpoints in sync with the file on disk: while the
    document is dirty, the breakpoint display stops listening to Matlab.
  */
  void fileDirtied(boolean dirty) {
    // only do something if we're showing breakpoints
    if (fBreakpoints != null) {
      fBreakpoints.listenToMatlab(!dirty);
    }
  }
  /** We have just been saved. Listen to Matlab's breakpoints again.
  */
  void fileSaved() {
    if (fBreakpoints != null) {
      fBreakpoints.listenToMatlab(true);
    }
  }
  /**
   * Only scheme 2, the one KeyEventFilter treats as Emacs, removes these three bindings, all with
   * modifier value 8.
   */
  private void adjustKeyMap() {
    if (EditorOptions.getKeyBindingScheme() == 2){
      // Remove bindings that conflict with the Emacs key scheme
      MWKeyMap map = ((MWTextComponent)fText).getKeyMap();
      map.removeKeyBinding(8,KeyEvent.VK_F);
      map.removeKeyBinding(8,KeyEvent.VK_B);
      map.removeKeyBinding(8,KeyEvent.VK_V);
    }
  }
  /**
   * Both the text and the gutter displays take the new font, then the layout is validated because
   * their sizes change.
   */
  private void setEditorFont() {
      Font font = EditorOptions.getEditorFont();
      ((MWTextArea)fText).setFont(font);
      setupFont(font);
      if (fLineNumberDisplay != null)
	fLineNumberDisplay.setFont(fFont);
      if (fBreakpoints != null)
	fBreakpoints.setFont(fFont);

      // We have to revalidate, since font changes alter size and location.
      validate();
  }
  private void setDataTips() {
    if (fDataTip != null) fDataTip.setDataTipEnabled(EditorOptions.getDataTips());
  }
  private void setHighlightColors() {
    MWStyle[] styles = GeneralPrefsColorPanel.getSyntaxHighlightingStyles();
    fText.setHighlightStyles("M-code", styles);
  }
  /**
   * The gutter font keeps only the editor font's size, always in plain SansSerif. Example: a
   * Monospaced 12 editor font gives SansSerif 12. It is rebuilt only when the size changes.
   */
  private void setupFont(Font font) {
      // A null fFont counts as size 0, so the first call builds it.
      int currentFontSize = (fFont == null) ? 0 : fFont.getSize();
      int editorFontSize = font.getSize();
      if (currentFontSize != editorFontSize) {
	fFont = new Font("SansSerif", Font.PLAIN, editorFontSize);
      }
  }
    /**
     * Hides both alleys, removes the pref and clipboard listeners, empties the context menu and
     * drops the Matlab reference.
     */
    public void dispose() {
        showBreakpointAlley(false);
        showCurrentStatementAlley(false);
      Prefs.removeListener(fPrefListener);
	fContextMenu.removeAll();
	if (!PlatformInfo.isUnix())
	  MWClipboardMonitor.removeListener(this);
        fMatlab = null;
    }
    /**
     * Focus goes to the text view only while this panel is on screen.
     */
    public void requestFocus() {
        if (fText!=null && isShowing()) {
	  MWTextView view = ((MWTextComponent)fText).getView();
	  view.requestFocus();
	}
    }
    SyntaxTextArea getSyntaxArea() {
        return fText;
    }
    public void setFilename(String fullpathname, File file) {
        // Reset the filetype, which will show the breakpoints
        // if this is a m-file.
        setFileType();
        if (fBreakpoints != null)
            fBreakpoints.setFile(file);
        if (fExecutionArrowDisplay != null)
            fExecutionArrowDisplay.setFile(file);
    }

    /** Return the function name for a function if this is a function
      line. Otherwise null is returned
      */
    public String getFunctionName(int layoutLine) {

        // Examples: "function [a,b] = foo(x)" gives "foo". "function bar(x)" gives "bar". A name
        // made only of other characters gives an empty string.
        MWTextComponent t = this.fText;
        // First do a quick check for the word function
        if (t.getModel().getLineText(layoutLine).indexOf("function")==-1){
            return null;
        }
        // The function name is the word after the equals sign if the line
        // has one, otherwise the word after "function".

        int line_start = t.getModel().getLineStart(layoutLine);
        int position = line_start;
        boolean equals_found = false; // was an equals symbol found?
        int line_length = line_start + t.getModel().getLineLengthNoEOL(layoutLine);
        // Search the line for an equals sign.
        while((position < line_length) && !equals_found) {
            if(t.getModel().charAt(position) == '=') {
                equals_found = true;
                break;
            }
            position++;
        }

        // The scan restarts from the line start, and the equals search above is bounded by this
        // line.
        position = t.getModel().getLineStart(layoutLine);
        // Make this the last position where we need to search for the function name.
        int end_of_line = t.getModel().length();

        // If an equals was found, then move the position to one beyond the equals,
        // otherwise skip the word 'function'.
        if(equals_found) {
            // The name follows the first '=' on the line.
            while((position < end_of_line)
                && (t.getModel().charAt(position) != '=')) {
                position++;
            }
            // Move to char beyond the equals
            position++;
        } else {
            // With no '=', the first run of non-blank characters, normally the keyword, is
            // skipped.
            while (position < end_of_line
                 && !Character.isWhitespace(t.getModel().charAt(position))) {
                position++;
            }
        }
        // Move to the first non-whitespace char
        while ((position < end_of_line)
             && Character.isWhitespace(t.getModel().charAt(position))) {
            position++;
        }
        // A line like
        // function [ profile, dt, frequency ] = ...
        //      f(a,b)
        // needs special attention

        // If the current position is '.', check if the next 3 chars are all '.'.
        // If yes, it's a line continuation. Skip these 3 "..." chars
        if (position<end_of_line - 3 &&
            t.getModel().charAt(position)=='.' && t.getModel().charAt(position+1)=='.' &&
            t.getModel().charAt(position+2)=='.') {
                // Output lists that end in "..." continue on the next line. Skipping the dots and
                // the whitespace, which includes the line break, reads the name from the following
                // line.
                position += 3;
                // Consume whitespace before the word
                while ((position < end_of_line)
                     && Character.isWhitespace(t.getModel().charAt(position))) {
                    position++;
                }
        }

        // The name is letters, digits and underscores, ending at the first other character, such
        // as '('.
        int current_word_length = 0;
        int current_word_start = position;
        // Advance to the first non alpha-numeric char
        while (position < end_of_line
            && (Character.isLetterOrDigit(t.getModel().charAt(position))
             || t.getModel().charAt(position) == '_')) {
            current_word_length++;
            position++;
        }
        return t.getModel().getText(current_word_start,
                                           current_word_start + current_word_length);
    }
    String readViewContents() {
        return ((MWTextComponent)fText).getText();
    }
    void addUndoListener(UndoManager u) {
        ((MWTextComponent)fText).getModel().addUndoListener(u);
    }
    void beginDeferUpdates() {
	((MWTextComponent)fText).getView().beginDeferUpdates();
    }
    void endDeferUpdates() {
	((MWTextComponent)fText).getView().endDeferUpdates();
    }

    /**
     * Each item's command id must match a case in doCommand and isCommandEnabled.
     */
    private void createContextMenu() {
      fContextMenu = new MWMenu(sRes.getString("contextmenu.Editor"));

      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.EvaluateSelection"),
			    1502,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.OpenSelection"),
			    132,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.HelponSelection"),
			    123,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,"SEPARATOR",-1,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.Cut"),
			    900,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.Copy"),
			    910,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.Paste"),
			    920,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,"SEPARATOR",-1,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.SmartIndent"),
			    1501,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.Comment"),
			    1300,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.Uncomment"),
			    1301,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,"SEPARATOR",-1,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.SetClearBreakpoint"),
			    1700,-1);
      MenuUtils.addMenuItem(fCenter, fContextMenu,sRes.getString("contextmenuitem.GoUntilHere"),
			    1650,-1);

      // Attach it to this panel
      fContextMenu.attachTo(this);
    }

   /**
    * A negative position from selectionPosFromPoint is negated and used as the new caret. A
    * non-negative one keeps the current selection, so the menu commands act on it.
    */
   private void doContextMenu(MouseEvent e) {

        MWTextView view = ((MWTextComponent)fText).getView();
        Point p = e.getPoint();
        int pos_pushed = view.selectionPosFromPoint(p);
        if (pos_pushed < 0) {
	  view.setSel(-pos_pushed);
	  Graphics g = view.getGraphics();
	  if (g != null) {
	    view.paint(g); // force selection to show right away
	    g.dispose();
	  }
        }
	// The menu is placed at the click point shifted right by the gutter width.
	fContextMenu.show(view,p.x+view.getGutterWidth(),p.y);
     }

    /** doCommand is called when a menuitem is selected.
       It is what lets you turn the menu selection into
       actual user work.
    */
    public void doCommand(int command) {
	// Ids not handled here go to the superclass.
	switch(command) {
	case 1101:
            doFind();
            break;
	case 1102:
            doFindAgain();
            break;
	case 1103:
            doFindSel();
            break;
	case 1104:
            doFindAgainBack();
            break;
	case 1105:
            doFindSelBack();
            break;
	case 1100:
            doReplace();
            break;
	case 1200:
            doGoto();
            break;
	case 560:
            doPrintSel();
            break;
	case 550:
	  doPrint(null);
            break;
      case 1300:
            doComment();
            break;
        case 1301:
            doUncomment();
            break;
        case 1500:
            doBalance();
            break;
      case 1502:
            doEvalSel();
            break;
      case 132:
            doOpenSel();
            break;
      case 123:
            doHelpSel();
            break;
      case 115:
            doFunctionMenu();
            break;
      case 900:
	    doCut();
            break;
      case 910:
	    doCopy();
            break;
      case 920:
	    doPaste();
            break;
        case 1060:
          doSelectAll();
          break;
        case 1050:
            doClear();
            break;
        case 1501:
          doIndent();
          break;
      case 1400:
            doShiftLeft();
            break;
        case 1401:
            doShiftRight();
            break;
      case 1650:
            doGoUntil();
            break;
      case 1700:
            doSetClearBreakpoint();
            break;
      default:
          super.doCommand(command);
	}
    }
    /** isCommandEnabled asks if a command should be enabled in a menu.
     */
    public boolean isCommandEnabled(int command) {
	// Commands not listed here fall through to the superclass.
	switch(command) {
	case 1101:  // find
        case 1100:  // replace
	case 1200:  // go to line
	case 115:   // function menu
	case 225:
	case 550:   // print
	case 1060:  // select all
        case 1501:  // smart indent
	case 1400:  // shift left
	case 1401:  // shift right
	case 1500:  // balance
	    return true;
	case 900:   // cut
	case 910:   // copy
	case 1050:  // clear
	case 1103:  // find selection
            case 1105:  // find selection backwards
	case 560:   // print selection
	    if(((MWTextComponent)fText).getSelText().equals(""))
	      return false;
	    else
	      return true;
	  // Set/clear breakpoint needs an M-file that exists on disk and a non-standalone editor.
	  case 1700:  // set/clear breakpoint
	      if ((EditorApplication.isStandalone()) || (fEditorDoc.isMFile() == false) || (fEditorDoc.getFile() == null))
		  return false;
	      else
		  return true;
        case 920:   // paste
	  return areClipboardCommandsEnabled();

        case 1300:  // comment
        case 1301:  // uncomment
        {
            if(fEditorDoc.isMFileOrUntitled()) // must be m file
                return true;
            else
                return false;
        }
	case 1502:  // evaluate selection
	case 132:   // open selection
	case 123:   // help on selection
	  if (EditorApplication.isStandalone()) {
	    return false;
	  }
	  if(((MWTextComponent)fText).getSelText().equals(""))
            return false;
	  return true;
	// Find Again stays disabled until a find string exists. Because that string is shared, a
	// search in another view enables it here.
	case 1102:  // find again
	  case 1104: {  // find again backwards
            if (fFindString.equals(""))
                return false;
            else
                return true;
        }
	default:
            return super.isCommandEnabled(command);
	}
    }
    /**
     * Refreshes each command this view handles so menus start in a consistent state.
     */
    private void setInitialCommandStates() {

      fCenter.setCommandEnabled(560, true);

      fCenter.updateCommand(1101);
      fCenter.updateCommand(1102);
      fCenter.updateCommand(1103);
      fCenter.updateCommand(1104);
      fCenter.updateCommand(1105);
      fCenter.updateCommand(1100);
      fCenter.updateCommand(1200);
      fCenter.updateCommand(1300);
      fCenter.updateCommand(1301);
      fCenter.updateCommand(1400);
      fCenter.updateCommand(1401);
      fCenter.updateCommand(1500);
      fCenter.updateCommand(1501);
      fCenter.updateCommand(1700);
      fCenter.updateCommand(1502);
      fCenter.updateCommand(132);
      fCenter.updateCommand(560);
      fCenter.updateCommand(123);
      fCenter.updateCommand(115);
      fCenter.updateCommand(900);
      fCenter.updateCommand(910);
      fCenter.updateCommand(920);
      fCenter.updateCommand(1050);
      fCenter.updateCommand(1060);
    }
    // These are enabled if the selection is not empty.
    private void enableSelectionDependentCommands(boolean en) {
      // Cut and Clear stay disabled whenever the inline-debugger option is off, whatever is
      // selected. The same option gates Paste.
      if (!EditorOptions.isInlineDebugger()) {
	fCenter.setCommandEnabled(900, false);
	fCenter.setCommandEnabled(1050, false);
      } else {
	fCenter.setCommandEnabled(900, en);
	fCenter.setCommandEnabled(1050, en);
      }
      
      fCenter.setCommandEnabled(910, en);
      fCenter.setCommandEnabled(1103, en);
      fCenter.setCommandEnabled(1105, en);
      fCenter.setCommandEnabled(560, en);
      // Evaluate, open and help on selection need MATLAB, so standalone mode always disables them.
      if (EditorApplication.isStandalone()) {
	fCenter.setCommandEnabled(1502, false);
	fCenter.setCommandEnabled(132, false);
	fCenter.setCommandEnabled(123, false);
      } else {
	fCenter.setCommandEnabled(1502, en);
	fCenter.setCommandEnabled(132, en);
	fCenter.setCommandEnabled(123, en);
      }
    }
    /**
     * Paste needs the inline-debugger option and a string on the clipboard.
     */
    private boolean areClipboardCommandsEnabled() {
      if(EditorOptions.isInlineDebugger() && fClipboardHasString) {
	return true;
      } else {
	return false;
      }
    }

    /** This is called by MWClipboardMonitor when clipboard content changes.
      Paste is enabled only if the clipboard holds a string.
    */
    public void clipboardContentTypeChanged(Transferable content) {
      // A null transferable counts as "no string".
      fClipboardHasString = (content != null &&
			     content.isDataFlavorSupported(DataFlavor.stringFlavor));
      fCenter.setCommandEnabled(920,
				areClipboardCommandsEnabled());
    }

    /** The form MWClipboardListener declares: flavors is null when the clipboard holds no text. */
    public void clipboardContentTypeChanged(DataFlavor[] flavors) {
      fClipboardHasString = false;
      for (int i = 0; flavors != null && i < flavors.length; i++) {
        if (DataFlavor.stringFlavor.equals(flavors[i]))
          fClipboardHasString = true;
      }
      fCenter.setCommandEnabled(920, areClipboardCommandsEnabled());
    }

    /**
     * Find opens the same dialog as Replace.
     */
    private void doFind() {
	doReplace();
    }
    private void doFindAgain() {
        if (fFindString.equals(""))
            return;
        ((MWTextComponent)fText).getView().findString(fFindString, fFindOptions, false);
    }
    private void doFindAgainBack() {
        if (fFindString.equals(""))
            return;
        // 8 searches backwards
        ((MWTextComponent)fText).getView().findString(fFindString, fFindOptions+8, false);
    }
    private void doFindSel(){
           ((MWContainer)this).getFrame().toFront();
	    // A selection replaces the shared find string. An empty selection leaves it empty and
	    // disables Find Again in both directions.
	    fFindString = ((MWTextComponent)fText).getView().getSelText();
	    if (!fFindString.equals("")) {
		((MWTextComponent)fText).getView().findString(fFindString, fFindOptions, false);
		fCenter.setCommandEnabled(1102, true);
		fCenter.setCommandEnabled(1104, true);
	    } else {
		fCenter.setCommandEnabled(1102, false);
		fCenter.setCommandEnabled(1104, false);
	    }
    }
    /**
     * This mirrors doFindSel but searches backwards and leaves the frame where it is.
     */
    private void doFindSelBack(){
	    fFindString = ((MWTextComponent)fText).getView().getSelText();
	    if (!fFindString.equals("")) {
		((MWTextComponent)fText).getView().findString(fFindString, fFindOptions+8, false);
		fCenter.setCommandEnabled(1102, true);
		fCenter.setCommandEnabled(1104, true);
	    } else {
		fCenter.setCommandEnabled(1102, false);
		fCenter.setCommandEnabled(1104, false);
	    }
    }
    private void replaceAll(String findString,String replaceString) {
        MWTextView vv =((MWTextComponent)fText).getView();
        // Do the view operation silently
        boolean isbeep=vv.isBeepOn();
        vv.setBeepOn(false);
        Range saveMwSel=vv.getSel();
        vv.setSel(0,0);  // Move caret to start of data
        boolean didIt = vv.findString(findString, 5,true);
        while(didIt) // Got it
        {
            vv.replaceSel(replaceString);
             didIt = vv.findString(findString, 5,false);
        }
        vv.setSel(saveMwSel);  // restore the selection
        vv.setBeepOn(isbeep); // restore the beep state
    }
    /**
     * Attaches a listener to the replace dialog only if one already exists.
     */
    void addReplaceListener() {
	MWReplaceDialog wd = MWReplaceDialog.getReplaceDialog();
	if (wd != null) {
          wd.addReplaceListener(new DoReplaceContinued());
          wd.setEditorFilename(fEditorDoc.getPathname());
     }
    }
    /**
     * A selection becomes the new find string. Otherwise the last string used in any view fills
     * the dialog.
     */
    private void doReplace() {
        // Pick up the selected text if any, otherwise use the last find string used.
        String findString = ((MWTextComponent)fText).getView().getSelText();
        if (!findString.equals(""))
            fFindString = findString;
        // make a listener for the replace dialog
        DoReplaceContinued listener = new DoReplaceContinued();
        // make the replace dlg, passing the listener
        // and get a handle on it
        MWReplaceDialog wd = MWReplaceDialog.invoke(((MWContainer)this).getFrame(),
						    1,
						    listener,
						    fFindString,fFindOptions);
        // and hook the listener to it
        wd.addReplaceListener(listener);
        // Tell the replace dialog which file we are editing
        wd.setEditorFilename(fEditorDoc.getPathname());
   }

    private class DoReplaceContinued implements MWReplaceListener {
        public void findRequested(MWReplaceEvent event) {
            fFindString = event.getFindString();
            fFindOptions = event.getOptions();
            ((MWTextComponent)fText).getView().findString(fFindString,fFindOptions,false);
	    fCenter.setCommandEnabled(1102, true);
	    fCenter.setCommandEnabled(1104, true);
        }
        public void replaceRequested(MWReplaceEvent event) {
            doReplace(event);
        }

        /**
         * Replace All loops until the replacements have wrapped past the starting point. Example:
         * the selection ends at 50 and matches end at 80, 120, then 10. The drop from 120 to 10
         * marks the wrap, and the next end past 50 stops the loop.
         */
        public void replaceAllRequested(MWReplaceEvent event) {
	  // Get the view and get a handle on the selection
          MWTextView view = ((MWTextComponent)fText).getView();
          int end = view.getSel().getEnd();
          int currentend = end;
          // Assume we haven't wrapped the selection
          boolean wrapped = false;
          boolean result;
          do {
            result= doReplace(event);
	    // Stop once the search has wrapped around past the starting point
            int End=view.getSel().getEnd();
            // A selection end smaller than the previous one means the search wrapped to the top of
            // the buffer.
            if (End < currentend) {  wrapped = true; }
            // After a wrap, passing the original end means every occurrence has been visited once.
            if((wrapped) && (End > end)) {  result = false; }
            currentend=view.getSel().getEnd();
          } while(result);
        }
        /**
         * The match is replaced only when the search lands on the range that was selected before
         * it. So the first Replace just selects a match, and the next Replace swaps it and moves
         * on. The result says whether a further match was found.
         */
        private boolean doReplace(MWReplaceEvent event) {
            fFindString = event.getFindString();
            fFindOptions = event.getOptions();
            String replaceString = event.getReplaceString();
            MWTextView vv =((MWTextComponent)fText).getView();
            Range r  = vv.getSel();
            boolean res = vv.findString(fFindString, fFindOptions, true);
            if (res && vv.compareSel(r)) {
                vv.replaceSel(replaceString);
                res = vv.findString(fFindString, fFindOptions, false);
            }
            return res;
        }
    }

    /**
     * An empty selection passes null, which prints the whole document.
     */
    private void doPrintSel() {
      Range MWSel = ((MWTextComponent)fText).getView().getSel();
      int start = MWSel.getMin();
      int end = MWSel.getMax();
      Range SelRange=null;
      if(start==end)
	SelRange=null;
      else {
	if(start>end) {
	  int temp=start;
	  start=end;
	  end=temp;
	}
	SelRange=new Range(start,end);
      }
      doPrint(SelRange);
    }

  /**
   * brightness starts at 8, adds 1 for a header and 2 for colour printing. For example, a header
   * with colour gives 11.
   */
  private void doPrint(Range printRange) {
    MWStyle[] styles = null;
    int brightness = 8;
    int printStyleType = EditorOptions.getPrintStyleType();
    boolean printHeader = EditorOptions.isPrintHeader();
    Font font = null;


    // Styled printing takes only syntax-highlighting styles 1 and 2.
    if(printStyleType==EditorOptions.PRINTSTYLE_STYLED) {
      MWStyle[] syncolors = GeneralPrefsColorPanel.getSyntaxHighlightingStyles();
      styles = new MWStyle[2];
      styles[0] = syncolors[1];
      styles[1] = syncolors[2];
    }

    if(printHeader)
      brightness++;

    if(printStyleType==EditorOptions.PRINTSTYLE_COLOR)
      brightness+=2;


    // A null font prints with the editor font.
    if(!EditorOptions.getUseEditorFont())
      font = EditorOptions.getPrintFont();

    ((MWTextComponent)fText).printDocument(fEditorDoc.getPathname(),brightness,styles,printRange,font);
  }


    private void doGoto() {
        // Put the current line number in by default.
        int currentLine = (((MWTextComponent)fText).getModel().lineFromPos(((MWTextComponent)fText).getSelEnd()) + 1);
        MWGotoDialog dlg = new MWGotoDialog(((MWContainer)this).getFrame(), currentLine);
        // -1 means the dialog was cancelled. The default offered is the caret's 1-based line.
        int lineNum = dlg.getLineNumber();
        if (lineNum != -1) {
	  goToLine(lineNum);
	  ((MWTextComponent)fText).getView().scrollLineToCenter(lineNum-1);
            //Now ensure that the view gets focus
            ((MWTextComponent)fText).requestFocus();
        }
    }

  /**
   * Lines are 1-based here and 0-based in the model. Out-of-range values are clamped. For example,
   * 0 becomes 1, and 500 in a 120-line buffer becomes 120.
   */
  void goToLine(int l, boolean hilite) {
      if (l <= 0) {
	l = 1;
      } else if (l > ((MWTextComponent)fText).getModel().getNumLines()) {
	l = ((MWTextComponent)fText).getModel().getNumLines();
      }
      // Compute the pos at the beginning of the line.
      int lineStartPosition = ((MWTextComponent)fText).getModel().getLineStart(l - 1);
      // The view scrolls only when the target is below the last fully visible line. A target above
      // the view is not scrolled here.
      if( (l - 1) > ((MWTextComponent)fText).getView().getBottomCompleteLine() ) {
	((MWTextComponent)fText).getView().scrollLineToCenter(l - 1);
      }
      int lineEndPosition = lineStartPosition;
      // With hilite, the selection covers the line text without its end-of-line. Otherwise the
      // caret sits at the line start.
      if(hilite)
	lineEndPosition = ((MWTextComponent)fText).getModel().getLineEndNoEOL(l - 1);
      // Set the selection to the line of interest.
      ((MWTextComponent)fText).getView().setSel(lineStartPosition, lineEndPosition);

  }

   void goToLine(int l) {
     goToLine(l, false);
   }


    /** Return the function name for a function if this is a function
      line. Otherwise null is returned
  */
  private String gimmeFunctionName(int layoutLine) {
        // This is the same scan as getFunctionName. goToFunction uses it to compare names.
        MWTextComponent t = this.fText;
        // First do a quick check for the word function
        if (t.getModel().getLineText(layoutLine).indexOf("function")==-1){
            return null;
        }
        // The function name is the word after the equals sign if the line
        // has one, otherwise the word after "function".

        int line_start = t.getModel().getLineStart(layoutLine);
        int position = line_start;
        boolean equals_found = false; // was an equals symbol found?
        int line_length = line_start + t.getModel().getLineLengthNoEOL(layoutLine);
        // Search the line for an equals sign.
        while((position < line_length) && !equals_found) {
            if(t.getModel().charAt(position) == '=') {
                equals_found = true;
                break;
            }
            position++;
        }

        position = t.getModel().getLineStart(layoutLine);
        // Make this the last position where we need to search for the function name.
        int end_of_line = t.getModel().length();

        // If an equals was found, then move the position to one beyond the equals,
        // otherwise skip the word 'function'.
        if(equals_found) {
            while((position < end_of_line)
                && (t.getModel().charAt(position) != '=')) {
                position++;
            }
            // Move to char beyond the equals
            position++;
        } else {
            while (position < end_of_line
                 && !Character.isWhitespace(t.getModel().charAt(position))) {
                position++;
            }
        }
        // Move to the first non-whitespace char
        while ((position < end_of_line)
             && Character.isWhitespace(t.getModel().charAt(position)))
          position++;

	// A line like
	// function [ profile, dt, frequency ] = ...
	//      f(a,b)
	// needs special attention

	// If the current position is '.', check if the next 3 chars are all '.'.
	// If yes, it's a line continuation. Skip these 3 "..." chars
	if (position<end_of_line - 3 &&
	    t.getModel().charAt(position)=='.' && t.getModel().charAt(position+1)=='.' &&
	    t.getModel().charAt(position+2)=='.') {
	  position += 3;
	  // Consume whitespace before the word
	  while ((position < end_of_line)
		 && Character.isWhitespace(t.getModel().charAt(position)))
	    position++;
	}

        int current_word_length = 0;
        int current_word_start = position;
        // Advance to the first non alpha-numeric char
        while (position < end_of_line
            && (Character.isLetterOrDigit(t.getModel().charAt(position))
             || t.getModel().charAt(position) == '_')) {
            current_word_length++;
            position++;
        }

        return t.getModel().getText(current_word_start,
                                           current_word_start + current_word_length);
    }

  /**
   * Goes to the first function whose name equals the first token of sig. If none matches, it
   * appends a new function at the end of the buffer. h is an optional header placed before it.
   */
  void goToFunction(String sig, String h) {
    String name;

    MWTextComponent t = this.fText;
    int length = t.getModel().getNumLines();
    int i;
    for(i=0;i<length;i++) {
      if(isFunctionLine(i)) {
	name = gimmeFunctionName(i);
	// Splitting on space and parentheses takes the name from a signature. For example, "foo(a,b)"
	// gives "foo".
	StringTokenizer str = new StringTokenizer(sig," ()");
	if (str.hasMoreTokens() && str.nextToken().equals(name)) {
	  goToLine(i + 1);
	  break;
	}
      }
    }

    // i only reaches length when the loop ended without a match.
    if (i >= length) {
      // not found: append a new function at the end
      String CR = System.getProperty("line.separator");
      int lastPos = t.getModel().length();

      // The separator lines, header and function line form one undo step. endCommand runs in the
      // finally block so the step is always closed.
      t.getModel().startCommand("New Function");

      try {
        if(h!=null) {
          t.getModel().insert(lastPos, new StringBuffer(String.valueOf(CR)).append(CR).append(h).append(CR).toString());
        } else {
          t.getModel().insert(lastPos, new StringBuffer(String.valueOf(CR)).append(CR).append(
              "%------------------------------------------------------").append(
              CR).toString());
        }
	// The appended text is two line separators, then the header (or a dashed comment line), then
	// "function " plus sig. The platform line separator is used.
	t.getModel().insert(t.getModel().length(),
			    new StringBuffer("function ").append(sig).append(CR).toString());
	t.getView().setSel(t.getModel().length()); // make sure it's on screen
      } finally {
        t.getModel().endCommand();
      }
    }
  }

    /** Set the contents of the view, with undo support. */
    void setContents(String contents) {
        ((MWTextComponent)fText).getModel().startCommand("Insert Text");
        // Replacing all text is one undo step. endCommand runs even if setText throws.
        try {
            ((MWTextComponent)fText).setText(contents);
        } finally {
            ((MWTextComponent)fText).getModel().endCommand();
        }
    }

    /**
     * Flags keep the display from being added twice. Hiding drops it, so showing again builds a
     * new one.
     */
    private void showLineNumbers(boolean showIt) {
	if (showIt && !fShowingLineNumbers) {
	    if(fLineNumberDisplay==null)
	      fLineNumberDisplay = new LineNumberDisplay(fText);
	    fWestPanel.add(fLineNumberDisplay, BorderLayout.WEST);
	    fLineNumberDisplay.setFont(fFont);
	    validate();
        } else if (!showIt && fShowingLineNumbers) {
	    if(fLineNumberDisplay!=null)
		  fWestPanel.remove(fLineNumberDisplay);
	    fLineNumberDisplay = null;
	    // Revalidate...
	    validate();
        }
        fShowingLineNumbers = showIt;
    }

    private void showBreakpointAlley(boolean showBreakpointAlley) {
        if (showBreakpointAlley && !fShowingBreakpoints) {
            // A new breakpoint display is made on every show. It reads the document's file, so
            // fEditorDoc must be set.
            fBreakpoints = new BreakpointDisplay(fText, fMatlab);
            fBreakpoints.setFile(fEditorDoc.getFile());
            fWestPanel.add(fBreakpoints, BorderLayout.CENTER);
            fBreakpoints.setFont(fFont);
            // We have to revalidate since the display size changing moves the
            // edit area around.
            validate();
        } else if (!showBreakpointAlley && fShowingBreakpoints) {
            if (fBreakpoints != null) {
                fWestPanel.remove(fBreakpoints);
            }
            fBreakpoints = null;
            validate();
        }
        fShowingBreakpoints = showBreakpointAlley;
    }

    private void showCurrentStatementAlley(boolean showCurrentStatementAlley) {
        if (showCurrentStatementAlley && !fShowingExecutionArrow) {
            fExecutionArrowDisplay = new ExecutionArrowDisplay(fText,
                                                    fMatlab);
            fExecutionArrowDisplay.setFile(fEditorDoc.getFile());
            fCenterPanel.add(fExecutionArrowDisplay, BorderLayout.WEST);
            validate();
        } else if (!showCurrentStatementAlley && fShowingExecutionArrow) {
            if (fExecutionArrowDisplay != null) {
                fCenterPanel.remove(fExecutionArrowDisplay);
            }
            fExecutionArrowDisplay = null;
            validate();
        }
        fShowingExecutionArrow = showCurrentStatementAlley;
    }

    private void doComment() {
        commentCode(true);
    }
    private void doUncomment() {
        commentCode(false);
    }
    /**
     * The Comment and Uncomment actions work on whole lines. Every line touched by the selection
     * is changed as one undo step, and the changed lines are reselected.
     */
    private void commentCode(boolean comment) {
        MWTextView view = ((MWTextComponent)fText).getView();
        MWTextModel model = ((MWTextComponent)fText).getModel();

        // find the selection
        int selStart = view.getSelStart();
        int selEnd = view.getSelEnd();
        if( selStart > selEnd ) { // Swap
            selStart = selStart + selEnd;
            selEnd = selStart - selEnd;
            selStart = selStart - selEnd;
        }
        int firstLine = model.lineFromPos(selStart);
        int lastLine = model.lineFromPos(selEnd);
        if( firstLine < 0 ) {
            firstLine = 0 ;
        }
        // If a non-empty selection ends at the start of a line, leave that line out
        if(selStart != selEnd && selEnd == model.getLineStart(lastLine)) {
            // Example: dragging lines 3 and 4 down to the very start of line 5 ends the selection
            // on line 5. Line 5 is left unchanged.
            lastLine = Math.max(lastLine-1, 0);
        }
        model.startCommand((comment ? "Comment": "Uncomment"));

        try {
            // getLineStart is asked again on every pass, so edits on earlier lines do not shift
            // later positions.
            for(int i = firstLine; i <= lastLine; i++) {
                int lnStart = model.getLineStart(i);
                if(comment) {
                    model.insert(lnStart,"% ");
                } else {
                    // Uncomment removes "% " or a lone "%" only in the first column. Indented
                    // comments and lines without "%" are untouched.
                    int charCount = 1;
                    if(model.charAtNoExc(lnStart) == '%') {
                        if(model.charAtNoExc(lnStart + 1) == ' ') {
                            charCount = 2;
                        }
                        model.delete(lnStart, lnStart + charCount);
                    }
                }
            }
            // The new selection runs to the start of the next line, or to the end of the last line
            // when there is no next line.
            if (model.getNumLines() -1 > lastLine) // select to the next line's start if we're not the last line in the buffer.
                view.setSel(model.getLineStart(firstLine), model.getLineStart(lastLine+1));
            else
                view.setSel(model.getLineStart(firstLine), model.getLineEnd(lastLine));
        } finally {
            model.endCommand();
        }
    }

    private void doShiftLeft() {
        doShift(1400);
    }

    private void doShiftRight() {
        doShift(1401);
    }
    /**
     * The Shift Left and Shift Right actions work on the selected whole lines as one undo step.
     * dir is the shift-left or shift-right command id.
     */
    private void doShift(int dir) {

        MWTextView view = ((MWTextComponent)fText).getView();
        MWTextModel model = ((MWTextComponent)fText).getModel();

        int spacesPerTab = EditorOptions.getSpacesPerTab();
        //guarantee we always shift by at least one space
        spacesPerTab = Math.max(1, spacesPerTab);

        // find the selection
        int selStart = view.getSelStart();
        int selEnd = view.getSelEnd();
        if( selStart > selEnd ) { // Swap
            selStart = selStart + selEnd;
            selEnd = selStart - selEnd;
            selStart = selStart - selEnd;
        }
        int firstLine = model.lineFromPos(selStart);
        int lastLine = model.lineFromPos(selEnd);
        if( firstLine < 0 ) {
            firstLine = 0 ;
        }
        // If a non-empty selection ends at the start of a line, leave that line out
        if(selStart != selEnd && selEnd == model.getLineStart(lastLine)) {
            lastLine = Math.max(lastLine-1, 0);
        }
        model.startCommand("Shift "+(dir == 1400 ? "Left" : "Right"));

        try {
            for(int i = firstLine; i <= lastLine; i++) {
                int lnStart = model.getLineStart(i);
                if(dir == 1400) {
                    // remove a whole tab if the line starts with one
                    if(model.charAtNoExc(lnStart) == '\t') {
                        model.delete(lnStart,lnStart + 1);
                    } else {
                        // Without a leading tab, up to spacesPerTab leading spaces are removed.
                        // With spacesPerTab 4, six leading spaces become two, and "  x" becomes
                        // "x".
                        int charCount = 0;
                        for(int j = lnStart; j < lnStart + spacesPerTab &&
                            model.charAtNoExc(j) == ' '; j++) {
                            charCount++;
                        }

                        model.delete(lnStart, lnStart + charCount);
                    }
                } else {
                    // four spaces if the line starts with a space, otherwise a tab
                    if(model.charAtNoExc(lnStart) == ' ') {
                        // Shift Right adds four spaces when the line already starts with a space
                        // and a tab otherwise, whatever spacesPerTab is. Empty lines are shifted
                        // too.
                        model.insert(lnStart, "    ");
                    } else {
                        model.insert(lnStart,'\t');
                    }

                }
            }
            // The last buffer line has no following line start, so the selection ends at the
            // buffer length.
            if (lastLine == model.getNumLines()-1) {
                view.setSel(model.getLineStart(firstLine), model.length());
            } else {
                view.setSel(model.getLineStart(firstLine), model.getLineStart(lastLine+1));
            }
        } finally {
            model.endCommand();
        }
    }

    /**
     * M-files use SmartIndent just for this action, and the user's indenter is restored
     * afterwards. Other files use the current indenter.
     */
    private void doIndent() {
      String oldIndentType = null;
      if (fEditorDoc.isMFileOrUntitled()) {
	oldIndentType = fText.getIndenterType();
	fText.setIndenterType("SmartIndent");
      }

      fText.indentSel();

      if (oldIndentType != null) {
	fText.setIndenterType(oldIndentType);
      }
    }

    /**
     * goUntil takes a 1-based line and setBreakpoint a 0-based one. With the caret on the third
     * line, these are 3 and 2.
     */
    private void doGoUntil() {
      int cursorPosn = ((MWTextComponent)fText).getView().getSelEnd();
      int line = ( (MWTextComponent)fText ).getModel().lineFromPos( cursorPosn );
      fBreakpoints.goUntil(line + 1);
    }

    /**
     * The selection start decides the line, so the breakpoint toggles on the first selected line.
     */
    private void doSetClearBreakpoint() {
      int cursorPosn = ((MWTextComponent)fText).getView().getSelStart();
      int line = ( (MWTextComponent)fText ).getModel().lineFromPos( cursorPosn );
      if(fBreakpoints.breakpointAt(line))
	fBreakpoints.clearBreakpoint(line);
      else
	fBreakpoints.setBreakpoint(line);
    }

    void doClearAllBreakpoints() {
      fBreakpoints.clearAllBreakpoints();
    }

    private void doBalance() {
      fText.doBalance();
    }
    private void doEvalSel() {
      // Run the selected text in the command window.
      MatlabCommandWidget.executeCommand(((MWTextComponent)fText).getSelText());
    }
    /**
     * Runs "edit" on the selected text. Errors come back through DisplayErrors. Nothing happens
     * without a Matlab connection.
     */
    private void doOpenSel() {
      if (fMatlab != null) {
	fMatlab.eval(new StringBuffer("edit ").append(((MWTextComponent)fText).getSelText()).toString(), new DisplayErrors());
      }
    }
    /**
     * Runs "doc" on the selected text and discards any output.
     */
    private void doHelpSel() {
      if (fMatlab != null) {
	String helpcall = new StringBuffer("doc ").append(((MWTextComponent)fText).getSelText()).toString();
	fMatlab.evalNoOutput(helpcall);
      }
    }

    /**
     * fFunctionLines and the popup items are parallel lists. GoFunction turns the chosen index
     * back into a line number, so both must be rebuilt together.
     */
    private void doFunctionMenu() {
        // Show a popup listing the functions in this document; selecting
        // one moves the caret to its line.

        fFunctionLines = new IntBuffer();

        int numLines = ((MWTextComponent)fText).getModel().getNumLines();

        for(int i = 0;i<numLines;i++) {
            if(isFunctionLine(i)) {
                fFunctionLines.append(i);
            }
        }
        // The popup and its listener are created once and reused. Later calls only replace the
        // items.
        if(fGoFunc==null) {
            fGoFunc = new GoFunction();
            fPopup = new MWPopupList();
            fPopup.addItemListener(fGoFunc);
        } else {
	  fPopup.removeAllItems();
        }

	for(int i = 0;i<fFunctionLines.length();i++) {
            String s = getFunctionName(fFunctionLines.getAt(i));
            fPopup.addItem(s);
        }
        // This placeholder is the only item when no function lines exist. GoFunction recognises it
        // by its text and just returns focus.
        if(fFunctionLines.length()==0) {
          fPopup.addItem(sRes.getString("menuitem.Nofunctionsfound"));
        }

	Point p = fEditorDoc.getToolLocation(115);
	// No entry is preselected. GoFunction ignores index -1.
	fPopup.setSelectedIndex(-1);
	fPopup.show(this,p.x,0, 100, 2);
    }

    /**
     * A function line is one whose first non-blank text begins with "function" and has at least
     * one more character after it. A line past the end of the buffer is never a function line.
     */
    private boolean isFunctionLine(int layoutLine) {
        String s = "function";
        if(layoutLine < ((MWTextComponent)fText).getModel().getNumLines()) {
            int lineStart = ((MWTextComponent)fText).getModel().getLineStart(layoutLine);
            int lineLength= ((MWTextComponent)fText).getModel().getLineLengthNoEOL(layoutLine);
            // Skip leading whitespace
            while((lineLength > 0)
               && Character.isWhitespace(((MWTextComponent)fText).getModel().charAt(lineStart))) {
                lineStart++;
                lineLength--;
            }
            // The test is strictly longer, so a line holding only "function" does not count.
            if(lineLength > s.length()) {
                if(((MWTextComponent)fText).getModel().getText(lineStart,lineStart + s.length()).equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }
  private void gotoFunction(String item) {
  }

    private void doSelectAll() {
        ((MWTextComponent)fText).getView().bufferSelect();
    }
    private void doCut() {
        ((MWTextComponent)fText).getView().cut();
    }
    private void doCopy() {
        ((MWTextComponent)fText).getView().copy();
    }
    private void doPaste() {
        ((MWTextComponent)fText).getView().paste();
    }
    /**
     * Fills the corner beside the bottom scrollbar, sized from the scrollbars' preferred sizes.
     */
    private static class EditMWCanvas extends MWCanvas {
        private EditorView editorView;
        public EditMWCanvas(EditorView theEditorView,int x,int y) {
            super(x,y);
            editorView=theEditorView;
        }
    }
    private void doClear() {
        ((MWTextComponent)fText).getView().charLeftDelete();
    }
    /**
     * readFileContents may return null. The text is then left as it is, which is empty after
     * reloadFile.
     */
    private void setupView(CharBuffer cb) {
        if (cb != null) {
            // Set the text in the buffer, which sends the update events
            // that the view picks up off the buffer.
            ((MWTextComponent)fText).getModel().setCharBuffer(cb);
            // Set the insertion point to the beginning of the file.
            ((MWTextComponent)fText).getView().setSel(0);
        }
    }

    /**
     * Called again on rename, since the name decides M-code versus plain text. That choice sets
     * the highlighting, the indenter, the breakpoint and arrow alleys, and data tips.
     */
    private void setFileType() {
        boolean isMFile = fEditorDoc.isMFileOrUntitled();
        String type;
        if(isMFile)
            type = "M-code";
        else
            type = "Text";
        fText.setFileType(type);
	if (isMFile)
	  fText.setIndenterType(EditorOptions.getIndentMode());
	else
	  fText.setIndenterType("BlockIndent");

        fCenter.updateCommand(1700);
        fCenter.updateCommand(1300);
        fCenter.updateCommand(1301);

        fCenter.updateCommand(113);

        showBreakpointAlley(isMFile && !EditorApplication.isStandalone());
        showCurrentStatementAlley(isMFile && !EditorApplication.isStandalone());

      if (fDataTip != null) {
        fDataTip.setDataTipEnabled(isMFile
            && (EditorOptions.getDataTips() || EditorApplication.getInDebugMode()));
	}
    }

    /** Shows the error text returned by an evaluation in an alert. */
    private class DisplayErrors implements CompletionObserver {
        /**
         * A null or empty result means there was no error, so no alert is shown.
         */
        public void completed(int Id, Object result){
	  if(result==null)
	    return;
	  if(((String)result).length()==0)
	    return;
	  new MWAlert(((MWContainer)EditorView.this).getFrame(), sRes.getString("MATLABEditor"),(String)result,MWAlert.BUTTONS_OK);
	}
    }
    private class EditorPrefListener implements PrefListener {

      public void prefChanged(PrefEvent event) {
	String changedPref = event.getPrefKey();

	if (changedPref.equals("EditorSyntaxHighlighting")) {
	  fText.setSyntaxHighlightingEnabled( EditorOptions.isSyntaxHighlightingEnabled());
	} else if (changedPref.equals("EditorBackgroundColor")) {
	    MWStyle backgroundColor = EditorOptions.getBackgroundColor();
	    if (fShowingExecutionArrow) {
	      fExecutionArrowDisplay.setBackgroundStyle(backgroundColor);
	      fExecutionArrowDisplay.repaint();
	    }
	  fText.setBackgroundStyle(backgroundColor);
	  fText.repaint();
	} else if (changedPref.equals("EditorTextColor")) {
	  fText.setTextStyle(EditorOptions.getTextColor());
	  setHighlightColors();
	} else if (changedPref.equals("EditorInlineDebugger")) {
	  showCurrentStatementAlley(EditorOptions.isInlineDebugger());
	} else if (changedPref.equals("EditorKeyBindingScheme")) {
	  fText.setKeyBindingScheme(EditorOptions.getKeyBindingScheme());
	  adjustKeyMap();
	} else if( changedPref.equals("EditorShowLineNumbers")) {
	  showLineNumbers(EditorOptions.getShowLineNumbers());
	} else if (changedPref.equals("Syncolor")) {
	  setHighlightColors();
	} else if (changedPref.equals("EditorEnableDataTips")) {
	  setDataTips();
	} else if (changedPref.equals("EditorSpacesPerTab")) {
	  fText.setSpacesPerTab(EditorOptions.getSpacesPerTab());
	} else if (changedPref.equals("EditorSpacesPerIndent")) {
	  fText.setSpacesPerIndent(EditorOptions.getSpacesPerIndent());
	} else if (changedPref.equals("EditorFont") || changedPref.equals("EditorUseDesktopFont")) {
	  setEditorFont();
	} else if (changedPref.equals("GeneralFont")) {
	    // The desktop font matters only when the editor follows it.
	    if (EditorOptions.getUseDesktopFont())
		setEditorFont();
	} else if (changedPref.equals("EditorIndentMode")) {
	  if (fEditorDoc.isMFileOrUntitled())
	    fText.setIndenterType(EditorOptions.getIndentMode());
	} else if (changedPref.equals("EditorTabToSpaces")) {
	  fText.setTabUsingSpaces(EditorOptions.isTabChangedToSpaces());
	} else if (changedPref.equals("EditorEmacsTab")) {
	  fText.setEmacsStyleTabEnabled(EditorOptions.isEmacsStyleTab());
	}
      }
    }

    private class DebugStateListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals("DebugStateChanged")) {
	  if (fDataTip != null) {
	    // Data tips are forced on in debug mode. Leaving debug mode restores the preference.
	    if (EditorApplication.getInDebugMode()) {
	      // always enabled in debug state
	      fDataTip.setDataTipEnabled(true);
	    } else {
	      fDataTip.setDataTipEnabled(EditorOptions.getDataTips());
	    }
	  }
	}
      }
    }

    /** Shows the context menu on a popup trigger in the text view. */
    static class ContextListener extends MouseAdapter {

      private EditorView editorView;

      ContextListener(EditorView panel) {
	editorView = panel;
      }

        /**
         * Popup triggers arrive on press on some platforms and on release on others, so both are
         * checked.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                editorView.doContextMenu(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                editorView.doContextMenu(e);
            }
        }
    }

    /** Decide which command states should be enabled when the
     * selection is changed.
     */
    private static class TextViewEventHandler
        extends MWTextViewAdapter {

      private EditorView editorView;

      TextViewEventHandler(EditorView panel) {
	editorView = panel;
      }

        /**
         * Runs on every selection change, so selection-dependent commands track whether anything
         * is selected.
         */
        public void selectionChanged(MWTextViewEvent e) {
            boolean isSelected = !e.getSelAfter().isEmpty();
            editorView.enableSelectionDependentCommands(isSelected);
        }
    }

    private static class KeyEventFilter extends KeyAdapter {

      private EditorView editorView;

      KeyEventFilter(EditorView panel) {
	editorView = panel;
      }

        /**
         * Shift is left out on purpose, so the plain-key branch also accepts shifted keys.
         */
        private final int KEY_MASK = KeyEvent.META_MASK |
            KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK;

      /**
       * A command fires only if the command center reports it enabled. The key is still consumed
       * when it is disabled.
       */
      private void deCommand(int commandID) {
	if(editorView.getCommandCenter().getCommandEnabled(commandID)) {
	  editorView.doCommand(commandID);
	}
      }
        private boolean isEmacsMode() {
	  if(EditorOptions.getKeyBindingScheme()!=2)
	    return false;
	  else
	    return true;
        }
        private boolean fCtrlXMode;

        /**
         * Emacs handling is a two-key state machine. Ctrl-X arms fCtrlXMode, and the next key
         * press completes the sequence. Every key in the sequence is consumed. commandPerformed
         * stays 0 only for keys outside a sequence, and those go on to the view's normal handling.
         */
        public void keyPressed(KeyEvent e) {
            int modifiers = e.getModifiers();
            int code = e.getKeyCode();
            // 0: not handled, 1: handled, -1: unknown Ctrl-X sequence
            int commandPerformed = 0;

            if (isEmacsMode()) {
                if(fCtrlXMode) {
		  // Clear the mode before decoding, so any key after the prefix ends the sequence, even an
		  // unrecognised one.
		  fCtrlXMode = false;
		  commandPerformed = 1;

		  // After Ctrl-X the next key completes the command.
		  // Restore the bindings removed when Ctrl-X was pressed.
		  editorView.getCommandCenter().addKey(KeyEvent.VK_S, 1101);
		  editorView.getCommandCenter().addKey(KeyEvent.VK_S, 1100);
		  editorView.getCommandCenter().addKey(KeyEvent.VK_W, 900);

		  // The Ctrl branch needs exactly the Ctrl modifier, so Ctrl+Shift+S falls through to the
		  // beep.
		  if(modifiers == KeyEvent.CTRL_MASK) {
		    switch(code) {
		    case KeyEvent.VK_S:
		      this.deCommand(350);
		      break;
		    case KeyEvent.VK_W:
		      this.deCommand(351);
		      break;
		    case KeyEvent.VK_C:
		      this.deCommand(-111);
		      break;
		    case KeyEvent.VK_F:
		      this.deCommand(130);
		      break;
		    default:
		      commandPerformed = -1;
		    }
		  } else if((modifiers & KEY_MASK) == 0) {
		    // Shift is not in KEY_MASK, so Shift+K is handled here the same as K.
		    switch(code) {
		    case KeyEvent.VK_K:
		      this.deCommand(135);
		      break;
		    case KeyEvent.VK_U:
		      this.deCommand(800);
		      break;
		    case KeyEvent.VK_S:
		      this.deCommand(352);
		      break;
		    default:
		      commandPerformed = -1;
		    }
		  } else {
		    commandPerformed = -1;
		  }
                }
                else if(modifiers == KeyEvent.CTRL_MASK && code == KeyEvent.VK_X) {
		  fCtrlXMode = true;
		  // While Ctrl-X is pending, the S and W command-center bindings are removed so the second
		  // key reaches this filter instead of firing those commands. The next key press adds them
		  // back.
		  editorView.getCommandCenter().removeKey(KeyEvent.VK_S);
		  editorView.getCommandCenter().removeKey(KeyEvent.VK_W);
		  commandPerformed = 1;
                }

		// A non-zero result swallows the key. -1 also beeps for an unknown Ctrl-X sequence.
		if(commandPerformed != 0) {
		  e.consume();
		  if(commandPerformed == -1) {
		    editorView.getToolkit().beep();
		  }
		}
	    }
        }

    }

    /** convenience main() just for testing a standalone view frame */
    public static void main(String[] args) {
        EditorView ev = new EditorView("g:\\v5\\toolbox\\matlab\\general\\ls.m");
        MWFrame frame = new MWFrame("EditorView");

        frame.add(ev,BorderLayout.CENTER);
        frame.setLocation(20,40);
        frame.setSize(900,700);
        frame.setVisible(true);

        frame.addWindowListener(new MWWindowActivater(frame));
    }
}
