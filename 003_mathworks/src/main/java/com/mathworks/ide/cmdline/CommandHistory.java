/*
 * Keeps a list of the command lines that have been run and shows it as a selectable panel, either
 * docked in the desktop or in its own frame. One instance lives in sTheHistory, and the static
 * entry points create it on first use. Lines arrive through addLine, which filters them and saves
 * them to a history file in the preference directory, either as batched appends or as a full
 * rewrite after lines were removed. Menu, key and context-menu commands pass through the command
 * center into doCommand. doCommand runs copy, delete, evaluate, print or Find on the list. Find
 * works through the desktop Find dialog and the findForward and findBack callbacks.
 */
package com.mathworks.ide.cmdline;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.ide.widgets.FindClientInterface;
import com.mathworks.ide.widgets.FindDialog;
import com.mathworks.ide.widgets.FindEvent;
import com.mathworks.ide.widgets.FindParentListener;
import com.mathworks.ide.widgets.Highlighter;
import com.mathworks.ide.widgets.SyntaxAreaPrintPanel;
import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.dnd.StringsSelection;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.window.MWWindowHider;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;
import com.mathworks.util.StringUtils;
import com.mathworks.util.XSelection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

//=============================================================================
// The main MathWorks Desktop Manager Command History window class.
// CommandHistory extends MWPanel.
//=============================================================================
public class CommandHistory extends MWPanel implements ComponentListener, MWCommandCenterOwner, MWCommandTarget, MWWindowOwner, DTApplication, FindClientInterface{

  /**
   * Localized strings for the menu labels, dialogs and the window name, loaded once when the class
   * is initialized.
   */
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.cmdline.resources.RES_CommandHistory");

  /**
   * Default print option bits, used whenever the CommandHistoryPrintOptions preference is absent.
   */
  static private final int PRINT_OPTIONS = 286298121;
	
  /**
   * Item id that the list methods return for "no item". It is also the start value that asks the
   * match helpers to begin at the end of the list.
   */
  static public final int NO_ITEM = -1;

  /**
   * Bits of fOptions. SAVE_ON_QUIT and SAVE_ON_NLINES (together SAVE_ON_MASK) choose when the file
   * is written. If neither is set, saveHistory writes nothing.
   */
  static final int SAVE_ON_QUIT = 1;
  static final int SAVE_ON_NLINES = 2;
  static final int SAVE_ON_MASK = SAVE_ON_QUIT | SAVE_ON_NLINES;
  /**
   * When set, addLine keeps a line that equals the line just before it. Otherwise consecutive
   * duplicates are dropped.
   */
  static final int SAVE_DUPLICATES = 4;
  /**
   * When set, addLine keeps the bare words exit and quit. Otherwise those lines are skipped.
   */
  static final int SAVE_EXITQUIT = 8;
  static final int SAVE_INPUT = 16;
  /**
   * Enables dragging selected lines out of the list in HistoryList.clickItem.
   */
  static final int ALLOW_DRAG_N_DROP = 32;
  static final int SYNTAX_HIGHLIGHT = 64;
  static final int VIEW_AS_TREE = 128;
  static final int KEY_NAV_SEARCH = 256;
  
  /**
   * Combines to 1|16|32|64 = 113: save on quit, save input, drag enabled and syntax highlight.
   * Duplicates and exit/quit lines are not kept by default.
   */
  static final int DEFAULT_OPTIONS = SAVE_ON_QUIT | SAVE_INPUT | ALLOW_DRAG_N_DROP | SYNTAX_HIGHLIGHT;
  
  // Material needed for menu, keyboard, etc. support
  //-------------------------------------------------
  private static final int CREATE_MFILE      = 100;
  /**
   * Local command ids for context-menu and key commands. They are positive, so mapDTCommandID
   * passes them through unchanged. OPEN_SEL is only enabled and disabled; doCommand has no case
   * for it.
   */
  private static final int DELETE_TO_HERE    = 102;
  private static final int DELETE_ALL        = 103;
  private static final int EVAL_SEL          = 104;
  private static final int OPEN_SEL          = 105;
  private static final int FIND              = 110;
  private static final int FIND_NEXT         = 111;
  private static final int FIND_PREVIOUS     = 112;

  /**
   * Most bytes read from the end of the history file at startup. Anything older is skipped by
   * loadHistory.
   */
  private static final int HISTORY_SIZE = 20000;
  private static final String HISTORY_FILE_NAME = "history.m";
  /**
   * Line separator used when writing the file and when building the text for a new M-file. Copy
   * uses plain "\n" instead.
   */
  private static final String NEWLINE = System.getProperty("line.separator");
  private static final String MY_NAME = sRes.getString("CommandHistory");
  
  /**
   * The single history that every static method works on. A constructor assigns it as its last
   * step, so the lazy-creation paths can recurse once.
   */
  private static CommandHistory sTheHistory = null;
  /**
   * Find state is static, so it is shared by every instance. closeWindow resets the string, which
   * disables Find Next and Find Previous until a new search is made.
   */
  private static String fFindString = "";
  private static int fFindOptions = 0;
  
  private FindParentListener fFindListener;                                   // Find module itf.
  private String []fFindRegistration;
  
  private MWFrame fFrame;                                       // Admin stuff, etc.
  private HistoryList fHistoryList;                             //    "        "
  private MWCommandCenter fCenter;                              //    "        "
  /**
   * True until the first paint, which scrolls to the bottom and removes the blank placeholder line
   * that loadHistory adds.
   */
  private boolean fFirstPaint;
  /**
   * Set by evalHistoryItems so the next addLine call leaves the scroll position alone. That call
   * then clears the flag.
   */
  private boolean fSelfExecuting;
  private MWMenu fContextMenu;
  /**
   * Hidden text area used only as a buffer for printing. Its view also supplies the beep.
   */
  private HighlightArea fSyntaxArea;                            // Needed to print lines
  private int fOptions;                                         // History option flags.
  private int fPrintOptions;                                    // Print options.
  private Font[] fPrintFonts;                                   // Fonts used for printing.
  /**
   * fSaveLines is the batch size for appends. fSaveCount counts lines added since the last write.
   * fDirtyLines marks removals, which only a full rewrite by saveHistory can save.
   */
  private int fSaveLines;                                       // How many lines buffered before write?
  private int fSaveCount;                                       // How many lines added but not yet saved?
  private boolean fDirtyLines;                                  // Were lines removed since the last save?
  /**
   * Append-mode writer kept open between calls to appendHistory. saveHistory closes it and sets it
   * to null before it rewrites the file.
   */
  private FileWriter fWriter;                                   // Write history.
  private int fSearchPos;
  private int fSearchIndex;
  private String fSearchStr;
  /**
   * When true, the next forward Find may restart from the top if the last row is selected.
   * addLine, invokeFind and addFindParentListener set it; findForward clears it.
   */
  private boolean fFirstFind;
  /**
   * True when preference CommandWindowKeyBindingScheme is 1. It decides whether the merged Save
   * menu item gets a key binding.
   */
  private boolean fKeyMap;                                      // Which keymap is selected ?
  private MWMenuItem fSaveItem;                                 // Save menu item.
  private FindDialogListener fFindDialogListener;
    
  /**
   * Returns null until a constructor or one of the lazy static helpers has created the history.
   */
  static public CommandHistory getInstance() {
          
    return sTheHistory;
    
  } // end of getInstance()
  
    
  // Prefix matching backward and forward through the history list.
  //----------------------------------------------------------------
  static public int getPriorHistoryMatch(String s, int item) {

    // Searches backward for the nearest earlier line that starts with s, case-sensitively. The
    // search begins before item, or at the last line when item is NO_ITEM. Example: with lines
    // plot(x), pwd, plot(y) and s = "plot", NO_ITEM returns plot(y), and passing that id back
    // returns plot(x). It returns NO_ITEM when nothing matches.
    int match = NO_ITEM;

    // The constructor assigns sTheHistory, so the recursive call runs exactly once more, with the
    // list already loaded from the file.
    if (sTheHistory == null) {
      new CommandHistory();
      return getPriorHistoryMatch(s, item);  
    }
    
    if (item == NO_ITEM) {
      item = sTheHistory.fHistoryList.getLastItem();
    }
    else {
      item = sTheHistory.fHistoryList.getPreviousItem(item);
    }
    
    // Iterate backward through the history file...
    //---------------------------------------------
    while (item != NO_ITEM) {
      String line = sTheHistory.fHistoryList.getItemString(item);

      // regionMatches with ignoreCase false compares the first s.length() characters. A line
      // shorter than s never matches, and an empty s matches every line.
      if ( line.regionMatches(false, 0, s, 0, s.length()) ) {
        match = item;
        break;
      }  

      item = sTheHistory.fHistoryList.getPreviousItem(item);
    }
    
    return match;
    
  } // end of getPriorHistoryMatch()
  
  static public int getNextHistoryMatch(String s, int item) {

    // Forward counterpart of getPriorHistoryMatch. It starts after item and returns the first
    // later line that starts with s, or NO_ITEM.
    int match = NO_ITEM;

    if (sTheHistory == null) {
      new CommandHistory();
      return getNextHistoryMatch(s, item);  
    }
    
    // Return immediately if item == NO_ITEM...
    //-----------------------------------------
    if (item == NO_ITEM) {
      return match;
    }  
    
    item = sTheHistory.fHistoryList.getNextItem(item);
    
    // Iterate forward through the history file...
    //---------------------------------------------
    while (item != NO_ITEM) {
      String line = sTheHistory.fHistoryList.getItemString(item);

      if ( line.regionMatches(false, 0, s, 0, s.length()) ) {
        match = item;
        break;
      }  

      item = sTheHistory.fHistoryList.getNextItem(item);
    }
    
    return match;
    
  } // end of getNextHistoryMatch()
  
  /**
   * Returns the text of a list item id, creating the history first if needed.
   */
  static public String getHistoryLine(int item) {
    
    if (sTheHistory == null) {
      new CommandHistory();
      return getHistoryLine(item);
    }
    
    return sTheHistory.fHistoryList.getItemString(item);
    
  }

  //------------------------------------------------
  // Implementation of the ComponentListener methods.
  //------------------------------------------------
  public void componentShown(ComponentEvent e) {

    // Each time the panel is shown, it scrolls to the newest line.
    fHistoryList.showBottom();
    
  }

  public void componentResized(ComponentEvent e) {
    
    // After a resize, it keeps the last selected line in view, or the newest line when nothing is
    // selected.
    if(fHistoryList.hasSelection())
      fHistoryList.showLastSelectedItem();
    else
      fHistoryList.showBottom();
    
  }
  
  public void componentMoved(ComponentEvent e) {
  }
  
  public void componentHidden(ComponentEvent e) {
  }
      
  // Propagate the enabled state to the history list.
  //-------------------------------------------------
  public void setEnabled(boolean enable) {

    // The list is a separate child component, so it must be enabled and disabled explicitly as
    // well.
    super.setEnabled(enable);
    fHistoryList.setEnabled(enable);
	
  } // end of setEnabled

  // Paint directly without clearing the background first.
  //------------------------------------------------------
  public void update(Graphics g) {
    // Skips the default background clear that update would do before painting.
    paint(g);
  }
  
  public void paint(Graphics g) {
    
    if (fFirstPaint) {
      fFirstPaint = false;
      // On the first paint only, it scrolls to the end and removes the two-space placeholder line
      // that loadHistory appended. The scan goes backward and removes only the newest item that
      // equals exactly two spaces.
      fHistoryList.showBottom();
      
      // Remove the blank line buffer but check to make sure the entry in the list is not blank.
      //---------------------------------------------------------------------------------------
      for (int currentPos = fHistoryList.getLastItem(); currentPos != NO_ITEM; currentPos = fHistoryList.getPreviousItem(currentPos)) {
        if (fHistoryList.getItemString(currentPos).equals("  ")) {
          fHistoryList.remove(currentPos);
          break;
        }
      }
    }
    
    super.paint(g);

  } // end of paint()
  
  /**
   * Saves the history if it exists. Without an instance there is nothing to save.
   */
  static public void quit() {
    
    if (sTheHistory != null) {
      sTheHistory.saveHistory();
    }
  
  } // end of quit()

  //----------------------------------
  // MWWindowOwner implementation.
  //----------------------------------
  public int closeWindow() {

    // Tells the Find dialog this client is closing, then unregisters it. Clearing
    // fFindRegistration lets registerWithFind register again later.
    if (fFindListener != null) {
      fFindListener.closing(this);
    }
    
    FindDialog.unregister(this);
    fFindRegistration = null;
    fFindString = "";
    return 0;
    
  }

  public void setActive(boolean active) {
    if (active) {
      // Gives keyboard focus to the list when the window becomes active, so the list's key
      // handling applies at once.
      fHistoryList.requestFocus();
    }
  }
  
  //----------------------------------
  // MWCommandTarget implementation
  //----------------------------------
  public String getShortName() {
      return MY_NAME;
  }

  public String getLongName() {
      return MY_NAME;
  }

  //-----------------------------------
  // MWCommandCenterOwner implementation
  //-----------------------------------
   public MWCommandCenter getCommandCenter() {
      return fCenter;
   }
   
  //-----------------------------------------------------
  // DTApplication support to allow moving to a tabbed IDE.
  //-----------------------------------------------------

  /**
   * Tells the desktop how to handle this client's state when it is closed.
   */
  public int desktopSaveAction(){
      // Returns the fixed value 1 to the desktop. saveState and restoreState keep no state and
      // report success.
      return 1;
  }
        
  /**
   * Save the client state into the given stream.
   * @return true if state saved successfully.
   */
  public boolean saveState(DataOutputStream dos){
      return true;
  }
        
  /**
   * Restore the client state from the given stream.
   * @return true if state restored successfully.
   */
  public boolean restoreState(DataInputStream dis){
      return true;
  }
        
  //-----------------------------------------------------
  // Implementation of the DTApplication interface methods.
  //-----------------------------------------------------
  public int getApplicationType() {
    return 0;
  }
  
  /**
   * Adds this client's commands to the desktop menu bar. Edit menus get cut, copy, select all and
   * find. File menus get Save, page setup, print and print selection. Labels are matched with and
   * without the ampersand variant of the resource string.
   */
  public MWMenuBar mergeMenus(MWMenuBar menuBar) {
    
    for (int i = 0; i < menuBar.getMenuCount(); i++) {
      if (menuBar.getMenu(i) instanceof DTMenu) {
        DTMenu menu = (DTMenu)menuBar.getMenu(i);
        
        // Merge edit menu commands if menubar is visible.
        //------------------------------------------------
        if (menu.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit")) || menu.getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand"))) {
          menu.addMenuItem(fCenter, 900);
          menu.addMenuItem(fCenter, 910);   // copy
          menu.addMenuItem(fCenter, 1060);  // select all
          menu.addMenuItem(fCenter, 1100);  // find
        }
        else if (menu.getLabel().equals(DTMenuBar.sRes.getString("menu.File")) || menu.getLabel().equals(DTMenuBar.sRes.getString("menu.FileNoAmpersand"))) {
          // Save is bound to the menu's own command center. It gets its default key only when
          // fKeyMap is set; otherwise the key is NO_ITEM. The item is kept so that a key-binding
          // preference change can rebind it later.
          if(fKeyMap)
            fSaveItem = menu.addMenuItem(menu.getCommandCenter(), 460);
          else
            fSaveItem = menu.addMenuItem(menu.getCommandCenter(), 460, NO_ITEM);
          menu.addMenuItem(fCenter, 550);   // page setup
          menu.addMenuItem(fCenter, 551);   // print
          menu.addMenuItem(fCenter, 560);   // print selection
        }
      }
    }
    return menuBar;
  } // end of mergeMenus()
  
  //-----------------------------------
  // Private stuff to handle menu commands.
  //-----------------------------------
  private void doCut() {
    
    // Cut copies first, then deletes the selected lines. The order matters because doClear removes
    // the very items that doCopy reads.
    doCopy();
    doClear();
    
  } // end of doCut()
  
  private void doCopy() {  
        
    String copy = "";
    // Joins the selected lines with "\n", with no trailing newline. An empty selection leaves the
    // clipboard untouched.
    String []s = (String [])fHistoryList.getSelectedObjects();
    
    for (int i = 0; i < s.length; ++i) {
      copy += s[i];
        if (i < (s.length - 1)) {
            copy += "\n";
        }
    }
    
    if (copy.length() > 0) {
        // Non-Mac Unix uses XSelection. Every other platform uses the AWT system clipboard.
        if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh()) {
            XSelection.setSelection(copy);
        }
        else {
            StringSelection stringSelection = new StringSelection(copy);
            this.getToolkit().getSystemClipboard().setContents(stringSelection, null);
        }
    }
    
  } // end of doCopy()
  
  private void doClear() {

    // Removes every selected item. Any removal marks the list dirty, so the next save has to
    // rewrite the whole file instead of appending.
    int []selectedItems = fHistoryList.getSelectedIds();
    int i;
  
    for (i = 0; i < selectedItems.length; i++) {
      fHistoryList.remove(selectedItems[i]);
    }
   
    if(i > 0)
      fDirtyLines = true;
    
  } // end of doClear()
  
  private void doCreateMFile() {
    // Joins the selected lines with the platform line separator and opens them in the editor as a
    // new unsaved document.
    String tmp = "";
    
    String []s = (String []) fHistoryList.getSelectedObjects();
    for (int i = 0; i < s.length; ++i) {
      tmp += s[i];  	
      if (i < (s.length - 1)) {
        tmp += NEWLINE;
      }
    }

    EditorApplication.newDocumentWithString(tmp);

  }


  // Delete from here (the selected line) to the top of the history list.
  //---------------------------------------------------------------------
  private void doDeleteToHere() {
    
    // Walks the top-level items from the oldest and removes each one until it reaches the first
    // selected item, which is kept. If nothing is selected, no item equals selItem and the whole
    // list is removed.
    int selItem = fHistoryList.getFirstSelectedItem();
    int []kids = fHistoryList.getChildren(NO_ITEM);
    
    for (int i = 0; i < kids.length; i++) {
      if (kids[i] != selItem) {
        fHistoryList.remove(kids[i]);
        fDirtyLines = true;
      }
      else {
        break;
      }
    }
    
  } // end of doDeleteToHere()

  // Delete the entire history, creating the history first if needed.
  //------------------------------------------------------------------
  static public void deleteAllHistoryForDesktop() {

    // Creates the history first if needed. This path still shows the confirmation dialog before
    // anything is deleted.
    if (sTheHistory == null) {
      new CommandHistory();
    }
    
    sTheHistory.doDeleteAll();
                
  } // end of deleteAllHistoryForDesktop()
  
  private void doDeleteAll() {

    // The list is cleared only when the alert returns 3. A new date tag line then starts the empty
    // history, and the dirty flag makes the next save rewrite the file.
    MWAlert delDialog = MWAlert.warningAlert ( ((MWContainer) this).getFrame(),
      MY_NAME,  sRes.getString("AreYouSureDeleteEntireHistory"), 3  
    );

    if (delDialog.getReply() == 3) {
      fHistoryList.removeAll();
      fDirtyLines = true;
      addStartingTagLine();
    }
  } // end of doDeleteAll()

  // Select all the lines in the history list.
  //------------------------------------------
  private void doSelectAll() {

    // getNextItem() with no argument continues from the list's internal position, which
    // getFirstItem sets. The loop therefore depends on nothing else moving that position while it
    // runs.
    for (int currentPos = fHistoryList.getFirstItem(); currentPos != NO_ITEM; currentPos = fHistoryList.getNextItem()) {
      fHistoryList.selectItem(currentPos);
    }
  }

  private void doPageSetup() {
    int reply;
    SyntaxAreaPrintPanel printPanel;
    MWAlert pageSetup;
    Font [] fonts;
    String dialogTitle = sRes.getString("pagesetup.pagesetup");
    dialogTitle += getLongName();
    
    String fragmentTitle = sRes.getString("pagesetup.fontlabel");
    // Fills the dialog with the saved print options and fonts. The text font stays null when it
    // has no preference, and the header and line-number fonts fall back to fixed defaults.
    int options = Prefs.getIntegerPref("CommandHistoryPrintOptions", PRINT_OPTIONS);
    
    fonts = new Font[3];
    
    if(Prefs.exists("CommandHistoryTextFont"))
      fonts[0] = Prefs.getFontPref("CommandHistoryTextFont");
    if(Prefs.exists("CommandHistoryHeaderFont"))
      fonts[1] = Prefs.getFontPref("CommandHistoryHeaderFont");
    else
      fonts[1] = new Font("SansSerif", Font.BOLD, 10);
    if(Prefs.exists("CommandHistoryLineNumberFont"))
      fonts[2] = Prefs.getFontPref("CommandHistoryLineNumberFont");
    else
      fonts[2] = new Font("Serif", Font.ITALIC, 10);
    
    printPanel = new SyntaxAreaPrintPanel(options, false, fragmentTitle, fonts, getLongName());
    
    pageSetup = new MWAlert((Frame) MWUtils.getTopLevelWindow(this), dialogTitle, "", 2, null, null, printPanel);
    
    pageSetup.setVisible(true);
    reply = pageSetup.getReply();
        
    // Reply 1 is the only reply that saves anything. Storing the options preference also reaches
    // PrefsChangeListener, which updates fPrintOptions for the next print.
    if (reply == 1) {
            
      options = printPanel.getValue();
        
      // Save the options.
      //------------------
      Prefs.setIntegerPref( "CommandHistoryPrintOptions", options);
      
      fonts = printPanel.getFonts();
      
      // Fonts are saved only where the command window font is not used.
      //----------------------------------------------------------------
      if ( (options & 0x8000) == 0 ) {
                
        Prefs.setFontPref(  "CommandHistoryTextFont", fonts[0]);
      }
      
      if ( (options & 0x4000) == 0 ) {
                
        Prefs.setFontPref(  "CommandHistoryHeaderFont", fonts[1]);
      }
      
      if ( (options & 0x2000) == 0 ) {
                
        Prefs.setFontPref(  "CommandHistoryLineNumberFont", fonts[2]);
      }
      
    } // end of if (reply == 1)
    
  } // end of doPageSetup()
  
  private void doPrint(boolean fromSelection) {
  
  // Copies the history text into the hidden syntax area, resolves fonts and colour styles from
  // fPrintOptions, and hands everything to printDocument. PrintDoneProc empties the area
  // afterwards, so the next print starts from an empty model.
  Range selection = null;
  MWStyle []styles = null;  
  int options = fPrintOptions;
  int index;
  
  // Insert all the text.
  //---------------------
  MWTextModel model = ((MWTextComponent) fSyntaxArea).getModel();
  
  // In selection mode, the selected lines are joined with '\n'. The Range then spans the whole
  // inserted text, so only that text is printed.
  if (fromSelection) {
  
    int []selectedItems = fHistoryList.getSelectedIds();
    
    if (selectedItems.length > 0)
      model.insert(0, fHistoryList.getItemString(selectedItems[0]));
    
    for (int i = 1; i < selectedItems.length; i++) {
      model.insert (model.length(), '\n');
      model.insert (model.length(), fHistoryList.getItemString(selectedItems[i]));
    }
    
    // Configure the selection Range.
    //-------------------------------
    selection = new Range(0, model.length());
  }
  else {  
    // In full mode, every line is appended in list order. A separator is added only before the
    // second and later lines, so the text has no trailing newline.
    index = fHistoryList.getFirstItem ();
    if (index != CommandHistory.NO_ITEM) {
      model.insert (model.length(), fHistoryList.getItemString(index));
      index = fHistoryList.getNextItem ();
    }
    for (; index != CommandHistory.NO_ITEM; index = fHistoryList.getNextItem ()) {
      model.insert (model.length(), '\n');
      model.insert (model.length(), fHistoryList.getItemString(index));
    } // end of for ()
  }
  
  // 0x8000: use the command window font.
  //-------------------------------------
  Font printTextFont;
  // On non-Mac systems with bit 0x8000 set, printing uses the panel font two points smaller when
  // it is larger than 8. For example, 12 becomes 10, while 8 stays 8.
  if (!PlatformInfo.isMacintosh() && ((fPrintOptions & 0x8000) != 0)) {
    Font f = ((MWContainer)this).getFont();
    int fonsize = f.getSize();
    if (fonsize > 8) {
      fonsize -= 2;
    }
    printTextFont = new Font(f.getName(), f.getStyle(), fonsize);
  }
  else {
    printTextFont = null;
  }

  // The fonts.
  //-----------
  if (fPrintFonts == null) {
    // The first print builds the font cache from the option bits, the preferences and fixed
    // defaults. The line-number font is set only when bit 4 is on. With bit 0x2000 it is the text
    // font in italics, two points smaller.
    fPrintFonts = new Font[3];

    if ( (fPrintOptions & 0x8000) != 0 ) {
      fPrintFonts[0] = printTextFont;
    }
    else if(Prefs.exists("CommandHistoryTextFont")) {
      fPrintFonts[0] = Prefs.getFontPref("CommandHistoryTextFont");
    }

    if ( (fPrintOptions & 0x4000) != 0 ) {
      fPrintFonts[1] = fPrintFonts[0];
    }
    else if(Prefs.exists("CommandHistoryHeaderFont")) {
      fPrintFonts[1] = Prefs.getFontPref("CommandHistoryHeaderFont");
    }
    else {
      fPrintFonts[1] = new Font("SansSerif", Font.BOLD, 10);
    }

    if ( (fPrintOptions & 4) != 0) {
      if ( (fPrintOptions & 0x2000) != 0) {
        if (fPrintFonts[0] != null) {
          fPrintFonts[2] = new Font(fPrintFonts[0].getName(), 
                                    Font.ITALIC, 
                                    fPrintFonts[0].getSize () - 2);
        }
      }
      else if(Prefs.exists("CommandHistoryLineNumberFont")) {
        fPrintFonts[2] = Prefs.getFontPref("CommandHistoryLineNumberFont");
      }
      else {
        fPrintFonts[2] = new Font("Serif", Font.ITALIC, 10);
      }
    }
  }
  else {
    // Later prints recompute only the fonts derived from option bits. Fonts taken from preferences
    // stay as cached, and PrefsChangeListener keeps them current.
    if ( (fPrintOptions & 0x8000) != 0 ) {
      fPrintFonts[0] = printTextFont;
    }

    if ( (fPrintOptions & 0x4000) != 0 ) {
      fPrintFonts[1] = fPrintFonts[0];
    }

    if ( (fPrintOptions & 4) != 0) {
      if ( (fPrintOptions & 0x2000) != 0) {
        if (fPrintFonts[0] != null) {
          fPrintFonts[2] = new Font(fPrintFonts[0].getName(), 
                                    Font.ITALIC, 
                                    fPrintFonts[0].getSize () - 2);
        }
      }
    }
  }

  // Styles and colors.
  //-------------------
  
  if ((fPrintOptions & 0x1800) == 6144) {
    // When both bits of 0x1800 are set (6144), the second and third syntax-highlighting styles are
    // passed as print styles. With only 2048, option bit 2 is added for black-and-white output.
    MWStyle []GeneralStyles = GeneralPrefsColorPanel.getSyntaxHighlightingStyles();
    styles = new MWStyle[2];
    styles[0] = GeneralStyles[1];
    styles[1] = GeneralStyles[2];
  }

  // Black-and-white printing.
  //--------------------------
  else if ((fPrintOptions & 0x1800) == 2048) {
    options |= 2;
  }
  
  ((MWTextComponent) fSyntaxArea).printDocument ( getLongName(),
                                                  (options | 0x10), 
                                                  styles, 
                                                  selection, 
                                                  fPrintFonts, 
                                                  new PrintDoneProc());

  } // end of doPrint()
  
  /**
   * Translate the external Desktop Command ID into the local command ID.
   * @param cmd DTMenu command.
   * @return local command.
   */
  private int mapDTCommandID(int cmd){
    // Turns desktop menu ids into the negative local ids that doCommand switches on. Zero,
    // negative and unknown positive ids are returned unchanged.
    if (cmd > 0) {
      if (cmd == 900) {
        cmd = -203;   // cut
      }
      else if (cmd == 910) {
        cmd = -204;   // copy
      }
      else if (cmd == 1060) {
        cmd = -207;   // select all
      }
      else if (cmd == 551) {
        cmd = -109;   // print
      }
      else if (cmd == 560) {
        cmd = -110;   // print selection
      }
      else if (cmd == 550) {
        cmd = -107;   // page setup
      }
			else if (cmd == 1100) {
				cmd = FIND;
			}
    }
    
    return cmd;
  } 
  
  public void doCommand(int cmd) {

    // The enabled check uses the id as received, before mapping, so desktop ids must be registered
    // in the command center to work. After any command runs, the selection-dependent commands are
    // enabled or disabled again.
    if (fCenter.getCommandEnabled(cmd)) {
      switch(mapDTCommandID(cmd)) {
        case -204:    // copy
          doCopy();
          break;
        case -203:    // cut
          doCut();
          break;
        case -206:    // clear
          doClear();
          break;
        case -109:    // print
          doPrint(false);
          break;
        case -110:    // print selection
          doPrint(true);
          break;
        case -107:    // page setup
          doPageSetup();
          break;

        case -207:    // select all
          doSelectAll();
          break;

        // Material needed for menu, keyboard, etc. support
        //-------------------------------------------------
        case EVAL_SEL:
          evalHistoryItems();
          break;
        case CREATE_MFILE:
          doCreateMFile();
          break;
        case DELETE_TO_HERE:
          doDeleteToHere();
          break;
        case DELETE_ALL:
          doDeleteAll();
          break;
				case FIND:
					invokeFind();
					break;
				case FIND_NEXT:
					// Find Next and Find Previous do nothing until a search string has been set
					// through the Find dialog.
					if (fFindString.length() > 0) {
 		     		doFindAgain(false);
					}
					break;
				case FIND_PREVIOUS:
					if (fFindString.length() > 0) {
						doFindAgainBack();
					}
					break;
     } // end of switch()
	
    enableSelectionDependentCommands();
	    
    } // end of if (fCenter.getCommandEnabled(cmd))
     
  } // end of doCommand()

  /**
   * Adds command text to the history. The text is split at every run of CR or LF characters, and
   * each piece is trimmed. Empty pieces are dropped. exit and quit are dropped unless
   * SAVE_EXITQUIT is set, and a piece equal to the previous line is dropped unless SAVE_DUPLICATES
   * is set. Example: with the defaults, "a\r\n\r\n b \nexit" adds a and b only.
   */
  static public void addLine(String s) {
    
    if (sTheHistory == null) {
      new CommandHistory();  
      // The recursive call does the work with the new instance, so this call must return without
      // adding the line a second time.
      addLine(s);
      
      // The second time through the command history
      // will be initialized.
      //-------------------------------------------
      return;
    }
  
    MWTList list = sTheHistory.fHistoryList;
    String lastRow = "";
    int pos = 0;
    int options = sTheHistory.fOptions;
    
    if ((s == null) || (s.length() == 0)) {
      return;
    }

    // lastRow starts as the current newest line, so the duplicate check also works across separate
    // calls.
    if (list.getRows() > 0) {
      lastRow = list.getItemString(list.getLastItem());
    }

    while (pos < s.length()) {
      int startPos = pos;

      while (pos < s.length()) {
        if ( (s.charAt(pos) == '\n') || (s.charAt(pos) == '\r') ) {
          break;
        }

        pos++;
      }
      
      String sub = s.substring(startPos, pos).trim();
      
      while (pos < s.length()) {
        if ((s.charAt(pos) != '\n') && (s.charAt(pos) != '\r')) {
          break;
        }

        pos++;
      }

      if ((sub.length() > 0) &&
          ((options & SAVE_EXITQUIT) != 0 ||
           ((!sub.equals("exit")) && (!sub.equals("quit")))) &&
          ((options & SAVE_DUPLICATES) != 0 || (!sub.equals(lastRow)))) {
        // If lines were removed since the last write, the file is rewritten before the new line is
        // added. Appending alone could not record the removals.
        if (sTheHistory.fDirtyLines && ((options & SAVE_ON_NLINES) != 0)) {
          sTheHistory.saveHistory ();
        }

        sTheHistory.fDirtyLines = false;
        list.add(sub);
        sTheHistory.fSaveCount++;
        lastRow = sub;
      }
    } // end of while (pos < s.length())
    
		sTheHistory.fFirstFind = true;
    
    // Scrolls to the new line unless the lines came from evaluating history items. In that case
    // the flag is consumed instead.
    if(!sTheHistory.fSelfExecuting) {
      list.showBottom();
    } else {
      sTheHistory.fSelfExecuting = false;
    }
    
    if ((options & SAVE_ON_NLINES) != 0) {
      // Once fSaveCount reaches fSaveLines, the last fSaveCount lines are appended. With
      // fSaveLines = 3, the third accepted line writes three lines and resets the counter.
      if (sTheHistory.fSaveCount >= sTheHistory.fSaveLines && sTheHistory.fSaveCount > 0) {
        sTheHistory.appendHistory(sTheHistory.fSaveCount);
        sTheHistory.fSaveCount = 0;
      }
    }
  }

  // Handles double-click and "Eval Mode" case.
  //-------------------------------------------
  private void evalHistoryItems() {
    
    // Each selected line is followed by "\n" and the whole block is run as one command. Setting
    // fSelfExecuting first keeps the list scrolled where it was when the lines come back through
    // addLine.
    String selection = "";
    
    String []selectedItems = (String []) fHistoryList.getSelectedObjects();

    for (int i = 0; i < selectedItems.length; ++i) {
      selection += (selectedItems[i] + "\n");
    }
    
    fSelfExecuting = true;
    MatlabCommandWidget.executeCommand(selection);
    
  }

  //------------------------------------------------
  // Stuff needed to save and restore history file.
  //--------------------------------------------------

  private File getHistoryFile() {
    // The current history file lives in the preference directory. getOldHistoryFile points to the
    // same name in the previous preference directory and is used only when the current file does
    // not exist.
    return new File(Prefs.getPropertyDirectory(), HISTORY_FILE_NAME);
  } // end of getHistoryFile()
  
  private File getOldHistoryFile() {
    return new File(Prefs.getPreviousPropertyDirectory(), HISTORY_FILE_NAME);
  }

  /**
   * Reads at most the last HISTORY_SIZE bytes of the history file. Each run of CR or LF ends a
   * line. The bytes are decoded with the default charset, and each line becomes one list item. Any
   * failure to open or read is ignored, so the list then starts empty. A date tag line and a
   * two-space placeholder are always appended at the end.
   */
  private void loadHistory () {
    long fileLen;
    int startPos, endPos;
    boolean trimLength = false;
    File historyFile;
    
    historyFile = getHistoryFile();
    
    if(!historyFile.exists())
        historyFile = getOldHistoryFile();
    
    if (historyFile.exists ()) {
      try {
        RandomAccessFile inFile = new RandomAccessFile(historyFile, "r");
        byte []buffer;
        try {
        fileLen = inFile.length();

        // For example, a 25000-byte file is read from offset 5000, so only the last 20000 bytes
        // are loaded.
        if (fileLen > HISTORY_SIZE) {
          inFile.seek(fileLen - HISTORY_SIZE);
          fileLen = HISTORY_SIZE;
          trimLength = true;
        }

        buffer = new byte[(int) fileLen];

        inFile.read(buffer);
        } finally {
          inFile.close();
        }

        startPos = 0;

        // Scan to the end of a line if necessary.
        //----------------------------------------
        if (trimLength) {
          while (startPos < buffer.length && buffer[startPos] != '\n' && buffer[startPos] != '\r') {
            ++startPos;
          }

          while (startPos < buffer.length && (buffer[startPos] == '\n' || buffer[startPos] == '\r')) {
            ++startPos;
          }
        }

        endPos = startPos;

        while (endPos < buffer.length) {
          while (endPos < buffer.length) {
            if (buffer[endPos] == '\n' || buffer[endPos] == '\r') {
              break;
            }

            ++endPos;
          }

          // Blank lines in the middle of the file disappear because whole runs of line breaks are
          // skipped. A file that begins with a line break yields one empty first item.
          fHistoryList.add(new String(buffer, startPos, endPos - startPos));

          while (endPos < buffer.length) {
            if (buffer[endPos] != '\n' && buffer[endPos] != '\r') {
              break;
            }

            ++endPos;
          }

          startPos = endPos;
        }
      }
      catch (Exception ex) { // FileNotFound, IO
        // Purposely ignore. Thrown by either the RandomAccessFile constructor
        // or the byte buffer read statements above.
        //-----------------------------------------------------------------------
      }
    }
    
    addStartingTagLine ();
    // The placeholder is removed again on the first paint.
    fHistoryList.add("  ");
  
  }  // end of loadHistory()
  
  /**
   * Rewrites the whole file from the list. It does so only when a SAVE_ON bit is set and something
   * changed: lines were added since the last write, or lines were removed. The open append writer
   * is closed first, so the two writers never hold the file at the same time. Errors are dropped
   * silently.
   */
  private void saveHistory() {
    int cur;
 
    try {
      
      if (fWriter != null) {
	fWriter.close();
	fWriter = null;
      }

      if (((fOptions & SAVE_ON_MASK) == 0) || (fSaveCount == 0 && !fDirtyLines)) {
	return;
      }

      File historyFile = getHistoryFile();
 
      // The whole list is rewritten from scratch. This is what makes removals (fDirtyLines)
      // persist, which appending cannot do. It goes to a temporary file first, which replaces
      // the old file only once it is written in full.
      File tmpFile = File.createTempFile("history", ".tmp", historyFile.getParentFile());
      FileWriter outFile = new FileWriter(tmpFile);

      try {
      for (cur = fHistoryList.getFirstItem () ; cur != NO_ITEM ; cur = fHistoryList.getNextItem()) {
        String s = fHistoryList.getItemString(cur);
    
        outFile.write(s, 0, s.length());
        outFile.write(NEWLINE);
      }
      } catch (java.io.IOException e) {
        outFile.close();
        tmpFile.delete();
        throw e;
      }

      outFile.close();
      // The old file is deleted and the temporary file is renamed into its place only after every
      // line has been written. A failed write throws before this point and leaves the old file as
      // it was.
      historyFile.delete();
      tmpFile.renameTo(historyFile);
    }
    catch (Exception ex) { // FileNotFound, IO
    }

    // Only the add counter is reset here. fDirtyLines stays set until addLine next clears it.
    fSaveCount = 0;
  }
    
  /**
   * Appends the newest count lines to the file through a writer that stays open. For count 3, the
   * loop steps back twice from the last item and then writes the last three lines in order. A
   * count of 0 or 1 writes just the last line.
   */
  private void appendHistory(int count) {

    int cur;

    try {
      if (fWriter == null) {
	File historyFile = getHistoryFile();
	fWriter = new FileWriter(historyFile.getPath(), true);
      }

      for (cur = fHistoryList.getLastItem(); --count > 0; ) {
	cur = fHistoryList.getPreviousItem(cur);
      }

      while (cur != NO_ITEM) {
        String s = fHistoryList.getItemString(cur);
        
        fWriter.write(s);
        fWriter.write(NEWLINE);
        
        cur = fHistoryList.getNextItem(cur);
      }

      // Flushing after each batch puts the lines on disk even though the writer stays open. Errors
      // are ignored, and the writer then stays as it was.
      fWriter.flush();
    } catch (Exception ex) { }
  }

  //-----------------------------------------------------------------
  // Add the current date and time as a beginning line for this page.
  //-----------------------------------------------------------------
  private void addStartingTagLine() {

    // Uses the date string from the native side when it has one. Otherwise it builds "%-- date
    // time --%" from the short local formats. A 7-character time such as "9:05 AM" is padded to "
    // 9:05 AM" so the tags line up.
    String startingTagLine = NativeMatlab.getHistoryDate();
    
    if(startingTagLine == null || startingTagLine.equals(""))
    {
        Date today = new Date();
        DateFormat yearFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        yearFormat.setTimeZone(TimeZone.getDefault());
        String part1 = yearFormat.format(today);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(TimeZone.getDefault());
        String part2 = timeFormat.format(today);
        
        if(part2.length() == 7)
            part2 = " " + part2;
        
        startingTagLine = "%-- " + part1 + " " + part2 + " --%";
    }
    
    fHistoryList.add (startingTagLine);

    // When saving after N lines, a tag line is written at once if N is 1. Otherwise it becomes the
    // first pending line in fSaveCount; the counter is set rather than increased.
    if ((fOptions & SAVE_ON_NLINES) != 0) {
      if (fSaveLines == 1) {
        appendHistory(1);
      }
      else {
        fSaveCount = 1;
      }
    }
  } // end of addStartingTagLine()

  //-----------------------------------
  // MWComponent (text object) interface.
  //-----------------------------------
  public void setFont(Font f) {

    // The font is passed to the list, which draws the lines itself, and the panel is repainted.
    super.setFont(f);

    fHistoryList.setFont(f);
    repaint();
  }

  //-----------------------------------
  // Context menu support.
  //-----------------------------------
  private void createContextMenu() {

    MWMenuItem menuItem;
    
    // Each item is registered with the command center under its command id. That way, doCommand
    // runs it, and enableSelectionDependentCommands enables or disables it along with the menus
    // and keys.
    fContextMenu = new MWMenu(sRes.getString("CommandHistory"));
    
    menuItem = new MWMenuItem(sRes.getString("Copy"));
    this.getCommandCenter().addCommandSource(menuItem, -204);
    fContextMenu.add(menuItem);
    
    menuItem = new MWMenuItem(sRes.getString("EvaluateSelection"));
    this.getCommandCenter().addCommandSource(menuItem, EVAL_SEL);
    fContextMenu.add(menuItem);
    
    menuItem = new MWMenuItem(sRes.getString("CreateMFile"));
    this.getCommandCenter().addCommandSource(menuItem, CREATE_MFILE);
    fContextMenu.add(menuItem);

    fContextMenu.addSeparator();
      
    menuItem = new MWMenuItem(sRes.getString("DeleteSelection"));
    this.getCommandCenter().addCommandSource(menuItem, -206);
    fContextMenu.add(menuItem);
      
    menuItem = new MWMenuItem(sRes.getString("DeletetoSelection"));
    this.getCommandCenter().addCommandSource(menuItem, DELETE_TO_HERE);
    fContextMenu.add(menuItem);
      
    menuItem = new MWMenuItem(sRes.getString("DeleteEntireHistory"));
    this.getCommandCenter().addCommandSource(menuItem, DELETE_ALL);
    fContextMenu.add(menuItem);
        
    fContextMenu.attachTo(this);
      
  } // end of createContextMenu()
  
  /**
   * Shows the context menu at the mouse position, relative to this panel.
   */
  private void doContextMenu(MouseEvent evt) {
  //-----------------------------------------------

      fContextMenu.show(this, evt.getX(), evt.getY());
    
  } // end of doContextMenu()

  /**
   * Enables or disables every selection-dependent command in both id sets: the local ones and the
   * desktop ones (900, 910 and 560). The menu items in either place then follow the selection.
   */
  private void enableSelectionDependentCommands() {
  //-----------------------------------------------

    if (fHistoryList.hasSelection()) {
      getCommandCenter().setCommandEnabled(-203, true);
      getCommandCenter().setCommandEnabled(-204, true);
      getCommandCenter().setCommandEnabled(-206, true);
      getCommandCenter().setCommandEnabled(-110, true);
      getCommandCenter().setCommandEnabled(EVAL_SEL, true);
      getCommandCenter().setCommandEnabled(OPEN_SEL, true);
      getCommandCenter().setCommandEnabled(CREATE_MFILE, true);
      getCommandCenter().setCommandEnabled(DELETE_TO_HERE, true);
      getCommandCenter().setCommandEnabled(910, true);
      getCommandCenter().setCommandEnabled(900, true);
      getCommandCenter().setCommandEnabled(560, true);
    }
    else {			
      getCommandCenter().setCommandEnabled(-203, false);
      getCommandCenter().setCommandEnabled(-204, false);
      getCommandCenter().setCommandEnabled(-206, false);
      getCommandCenter().setCommandEnabled(-110, false);
      getCommandCenter().setCommandEnabled(EVAL_SEL, false);
      getCommandCenter().setCommandEnabled(OPEN_SEL, false);
      getCommandCenter().setCommandEnabled(CREATE_MFILE, false);
      getCommandCenter().setCommandEnabled(DELETE_TO_HERE, false);
      getCommandCenter().setCommandEnabled(910, false);
      getCommandCenter().setCommandEnabled(900, false);
      getCommandCenter().setCommandEnabled(560, false);
    }

  } // end of enableSelectionDependentCommands()  
  
  //-----------------------------------------
  // Set up GUI, M_Menu, Keyboard, and CmdCtr.
  //-----------------------------------------
  public CommandHistory() {

    // Builds the desktop version of the panel. Options must be read from the preferences before
    // loadHistory, because addStartingTagLine already checks fOptions and fSaveLines and may
    // append. sTheHistory is assigned near the end, after the list has been loaded.
    this.setLayout(new BorderLayout());
    this.setOpaque(false);
    this.setName("CommandHistory");
    
    fHistoryList = new HistoryList(this);
    add(fHistoryList, BorderLayout.CENTER);
    fHistoryList.addMouseListener(new HistoryListMouseAdapter(this));
    fHistoryList.setWholeItemSelect(true);
    fHistoryList.setWholeItemHilite(true);
    fHistoryList.setMultiSelection(true);
    fHistoryList.setImmediateClick(true);
    fHistoryList.setFont(Prefs.getFontPref("GeneralFont", new Font("Monospaced", Font.PLAIN, 10)));
    fHistoryList.addItemListener(new SelChangeListener());
    fHistoryList.addComponentListener(this);
    
    fCenter = new MWCommandCenter(this);
    
    // Basic edit commands.
    fCenter.addCommand(-203, true, KeyEvent.VK_X);        // cut
    fCenter.addCommand(-204, true, KeyEvent.VK_C);        // copy
    fCenter.addCommand(-206, true, KeyEvent.VK_CLEAR);    // clear
    
    fCenter.addCommand(-109, true, 0);                    // print
    fCenter.addCommand(-110, true, 0);                    // print selection
    fCenter.addCommand(-107, true, 0);                    // page setup
    
    fCenter.addCommand(-207, true, KeyEvent.VK_A);        // select all
    fCenter.addCommand(FIND, true, KeyEvent.VK_F);
    // Find Next and Find Previous get F3 with extra flag bits. G and shift-G (the 0x01000000 flag)
    // are added as second keys. On Windows, Insert also copies and shifted Delete also cuts.
    fCenter.addCommand(FIND_NEXT, true, KeyEvent.VK_F3 | 0x80000000);
    fCenter.addCommand(FIND_PREVIOUS, true, KeyEvent.VK_F3 | 0x81000000);
    
    fCenter.addKey(KeyEvent.VK_G, FIND_NEXT);
    fCenter.addKey(KeyEvent.VK_G | 0x01000000, FIND_PREVIOUS);
    if (PlatformInfo.isWindows()) {
      fCenter.addKey(KeyEvent.VK_INSERT, -204);
      fCenter.addKey(KeyEvent.VK_DELETE | 0x01000000, -203);
    }
    
    // Initialize the syntax highlight text area.
    //------------------------------------------
    fSyntaxArea = new HighlightArea(this);
    ((SyntaxTextArea) fSyntaxArea).setFileType("M-code");
    ((SyntaxTextArea) fSyntaxArea).setAutoIndentEnabled(false);
    ((SyntaxTextArea) fSyntaxArea).setSmartIndentEnabled(false);
    // The print buffer is added at the top of the panel. Its preferred size of zero keeps it from
    // taking any visible space.
    this.add(fSyntaxArea, BorderLayout.NORTH);
    
    fPrintOptions = Prefs.getIntegerPref("CommandHistoryPrintOptions", PRINT_OPTIONS);
    fOptions = Prefs.getIntegerPref("CommandWindowHistoryOptions", DEFAULT_OPTIONS);
    fKeyMap = (Prefs.getIntegerPref("CommandWindowKeyBindingScheme", 0) == 1);
    fSaveLines = Prefs.getIntegerPref("CommandHistorySaveLines", 1);
    
    createContextMenu();
    loadHistory();
    
    Matlab.addListener(new QuitListener ());

    // A single listener handles every preference that the panel tracks, and its prefChanged method
    // dispatches on the key.
    PrefsChangeListener prefsChangeListener = new PrefsChangeListener();

    Prefs.addListener(prefsChangeListener, "GeneralFont");
    Prefs.addListener(prefsChangeListener, "CommandWindowHistoryOptions");
    Prefs.addListener(prefsChangeListener, "CommandWindowKeyBindingScheme");
    Prefs.addListener(prefsChangeListener, "CommandHistorySaveLines");
    Prefs.addListener(prefsChangeListener, "CommandHistoryPrintOptions");
    Prefs.addListener(prefsChangeListener, "CommandHistoryTextFont");
    Prefs.addListener(prefsChangeListener, "CommandHistoryHeaderFont");
    Prefs.addListener(prefsChangeListener, "CommandHistoryLineNumberFont");
    
    sTheHistory = this;
    // The first paint removes the blank placeholder line.
    //----------------------------------------------------
    fFirstPaint = true;
    fSelfExecuting = false;
    enableSelectionDependentCommands();	

  } // end of default command history constructor

  // Constructor to handle command history standalone. e.g when run from main().
  //----------------------------------------------------------------------------
  public CommandHistory(MWFrame frame) {

    // Standalone version. It sets up only the list, the cut, copy and clear commands and the font
    // listener. fOptions is not read from the preferences and stays 0, so no SAVE_ON bit is set
    // and saveHistory never writes the file.
    this.setLayout(new BorderLayout());
    this.setOpaque(false);

    fFrame = frame;
    fFrame.addComponentListener(this);
    fHistoryList = new HistoryList(this);
    add(fHistoryList, BorderLayout.CENTER);
    fHistoryList.addMouseListener(new HistoryListMouseAdapter(this));
    fHistoryList.setWholeItemSelect(true);
    fHistoryList.setWholeItemHilite(true);
    fHistoryList.setMultiSelection(true);
    fHistoryList.setFont(Prefs.getFontPref("GeneralFont", new Font("Monospaced", Font.PLAIN, 10)));
    fHistoryList.addItemListener(new SelChangeListener());
    
    fCenter = new MWCommandCenter(this);
    
    // Basic edit commands.
    fCenter.addCommand(-203, true, KeyEvent.VK_X);        // cut
    fCenter.addCommand(-204, true, KeyEvent.VK_C);        // copy
    fCenter.addCommand(-206, true, KeyEvent.VK_CLEAR);    // clear
    
    createContextMenu();
    loadHistory();
    
    Matlab.addListener( new QuitListener() );

    Prefs.addListener(new PrefsChangeListener(), "GeneralFont");

    if (fFrame != null) {
      
      // Registers with the window registry only when a frame was supplied.
      WindowRegistry.getRegistry().register(this);
    }
    
    sTheHistory = this;
  
    enableSelectionDependentCommands();	

  } // end of standalone command history constructor
  
  //------------------------------------------------------------
  // The following methods support "Find" in MW Mgr desktops.
  //------------------------------------------------------------
  
	/**
	 * Is the text of length wordLength at offset a whole word?
	 */
  private boolean isWholeWord(String fullString, int offset, int wordLength) {
    
    // Check for letter-digit to the left of offset.
    //----------------------------------------------
    if (offset > 0) {
      // A word character is a letter, a digit or '_'. The match counts as a whole word only if the
      // character before it is not a word character, its first and last characters are, and the
      // character after it is not. Example: in "x = foo_bar(1)", "foo" at offset 4 fails because
      // '_' follows it.
      char starter = fullString.charAt(offset - 1);
      
      if ( Character.isLetterOrDigit(starter) || (starter == '_')) {
        return(false);
      }  
    }  
    
    // Check the current character.
    //-----------------------------
    char starter = fullString.charAt(offset);
    
    if ( !Character.isLetterOrDigit(starter) && (starter != '_')) {
      return(false);
    }  
    
    // Check the last character in the search string.
    //-----------------------------------------------
    starter = fullString.charAt(offset + wordLength - 1);
    
    if ( !Character.isLetterOrDigit(starter) && (starter != '_')) {
      return(false);
    } 
    
    // Check for letter-digit to the right of offset.
    //-----------------------------------------------
    if ((offset + wordLength) < fullString.length()) {
      starter = fullString.charAt(offset + wordLength);
      
      if ( Character.isLetterOrDigit(starter) || (starter == '_')) {
        return(false);
      }  
    }  
    
    return(true);
    
  } // end of isWholeWord() 
  
	// Based on fFindOptions and fFindString, continue a search and select any
	// matches found in the history list starting from the 'starttm' specified.
  //--------------------------------------------------------------------------
	private void doFindAgain(boolean starttm) {
    
    // Option bit 1 means match case, bit 2 means wrap around and bit 4 means whole word, as the
    // flags below show.
    boolean caseSense = (fFindOptions & 1) != 0;    // match case
    boolean whole     = (fFindOptions & 4) != 0;    // whole word
    boolean wrap      = (fFindOptions & 2) != 0;    // wrap around
    
		int index = -1;
    int fLastRow = fHistoryList.getLastItem();
    
		// A first search restarts from the top only when the newest line is selected. Otherwise it
		// continues from the current selection.
		if (starttm) {
			if (fHistoryList.isSelected(fLastRow)) {
				index = fHistoryList.getFirstItem();
			}
			else {
				starttm = false;
			}
		}
		
		if (!starttm) {
			// The search starts at the last selected line. If that line contains the text, it is
			// skipped; at the last row, this means wrapping to the top, or stopping when wrap is
			// off, with a beep either way. This check ignores the whole-word option. With no
			// selection, the search starts at the first line.
			int []sel = fHistoryList.getSelectedIds();
			boolean matchSelection;
		
			if (sel.length > 0) {
				index = sel[sel.length - 1];
				matchSelection = StringUtils.indexOf(fHistoryList.getItemString(index), fFindString, 0, caseSense) != -1;

				if (matchSelection && index != fLastRow) {
					index = fHistoryList.getNextItem(index);
				}
				else if (matchSelection && index == fLastRow) {
					index = (wrap ? fHistoryList.getFirstItem() : -1);
					fHistoryList.beep();
				}
			}
			else {
				index = fHistoryList.getFirstItem();
			}
		}
		
		boolean found = false;
    boolean wrapdone = false;
    int offset = 0;
		int checked = 0;
		int rows = fHistoryList.getRows();
    
		// Finds the first line containing the text. In whole-word mode, it moves to later matches
		// in the same line. A match becomes the only selection and is scrolled into view, with a
		// beep if the search wrapped. The checked counter stops the loop after every row has been
		// examined once, with a beep.
		while (index != -1 && !found) {
			String s = fHistoryList.getItemString(index);
		
			offset = StringUtils.indexOf(s, fFindString, 0, caseSense);
			found = (offset != -1);
      
      while (found && whole && !isWholeWord(s, offset, fFindString.length())) {
        offset = StringUtils.indexOf(s, fFindString, offset + 1, caseSense);
        found = (offset != -1);
      }
      
			if (found) {
				fHistoryList.unselectAll();
				fHistoryList.selectItem(index);
				if (wrapdone)
					fHistoryList.beep();
				fHistoryList.showFirstSelectedItem(false);
			}
			if (++checked == rows) {
				found = true;
				fHistoryList.beep();
			}

			index = fHistoryList.getNextItem(index);

			// At the end of the list, the search wraps to the first line when wrap is on.
			// Otherwise it stops, and beeps if nothing matched.
			if (index == -1) {
				if (wrap) {
					index = fHistoryList.getFirstItem();
					wrapdone = true;
				}
				else if (!found) {
					fHistoryList.beep();
				}
			}
		}
	}

	// Based on fFindOptions and fFindString, continue a search backward and
	// select any match found in the history list.
  //--------------------------------------------------------------------------
	private void doFindAgainBack() {
    
		// Works like doFindAgain, but steps backward. It starts at the last selected line or at
		// the newest line, and wraps to the newest line when wrap is on.
		int index = -1;
    boolean caseSense = (fFindOptions & 1) != 0;    // match case
    boolean whole = (fFindOptions & 4) != 0;        // whole word
    boolean wrap = (fFindOptions & 2) != 0;         // wrap around

    int fFirstRow = fHistoryList.getFirstItem();
		int[] sel = fHistoryList.getSelectedIds();
		boolean matchSelection;
		
		if (sel.length == 0) {
      index = fHistoryList.getLastItem();
    }
		else {
			index = sel[sel.length - 1];
			matchSelection = StringUtils.indexOf(fHistoryList.getItemString(index), fFindString, 0, caseSense) != -1;

			if (matchSelection && index != fFirstRow) {
				index = fHistoryList.getPreviousItem(index);
			}
			else if (matchSelection && index == fFirstRow) {
				index = (wrap ? fHistoryList.getLastItem() : -1);
				fHistoryList.beep();
			}
		}
		
		boolean found = false;
    boolean wrapdone = false;
    int offset = 0;
		int checked = 0;
		int rows = fHistoryList.getRows();
    
		while (index != -1 && !found) {
			String s = fHistoryList.getItemString(index);

			offset = StringUtils.indexOf(s, fFindString, 0, caseSense);
			found = (offset != -1);
      
      while (found && whole && !isWholeWord(s, offset, fFindString.length())) {
        offset = StringUtils.indexOf(s, fFindString, offset + 1, caseSense);
        found = (offset != -1);
      }
      
			if (found) {
				fHistoryList.unselectAll();
				fHistoryList.selectItem(index);
				if (wrapdone)
					fHistoryList.beep();
				fHistoryList.showFirstSelectedItem(false);
			}
			if (++checked == rows) {
				found = true;
				fHistoryList.beep();
			}

			index = fHistoryList.getPreviousItem(index);

			if (index == -1) {
				if (wrap) {
					index = fHistoryList.getLastItem();
					wrapdone = true;
				}
				else if (!found) {
					fHistoryList.beep();
				}
			}
		}
	}

	// Invoke the Desktop Find dialog to search the history list.
	//-----------------------------------------------------------
	private void invokeFind() {

		// Opens the shared Find dialog with the last options. The next forward search counts as a
		// first search.
		fFirstFind = true;
		FindDialog.invoke(this, null, fFindOptions);
	}
	
  /**
   * Registers only once. closeWindow clears fFindRegistration, which allows registration again
   * after the window is closed.
   */
  private void registerWithFind() {
    if (fFindRegistration == null) {
      fFindRegistration = new String[1];
      fFindRegistration[0] = getShortName();
      
      FindDialog.registerComponent(this, fFindRegistration, 2, getShortName());
    }
  }
  
  /**
   * When docked or undocked, the state change is passed to an existing Find listener. Without a
   * listener, it registers with Find instead.
   */
  public void docked() {
    if (fFindListener != null) {
      fFindListener.docked(this);
    }
    else {
      registerWithFind();
    }
  }
  
  public void undocked() {
    if (fFindListener != null) {
      fFindListener.undocked(this);
    }
    else {
      registerWithFind();
    }
  }
  
	/**
	 * Stores the Find dialog's listener and watches the dialog's top-level window. While that
	 * window is active, the list keeps its selection highlighted even without focus, so found
	 * lines stay visible. If the dialog is already active, that state is applied immediately.
	 */
	public void addFindParentListener(FindParentListener l) {
		fFindListener = l;
		fFirstFind = true;
    if (l instanceof Component) {
      Window frame = MWUtils.getTopLevelWindow((Component)l);
      if (frame != null) {
        if (fFindDialogListener == null) {
          fFindDialogListener = new FindDialogListener(this);
        }
        frame.addWindowListener(fFindDialogListener);
        
        // Initial activation state
        if (frame instanceof MWDialog && ((MWDialog) frame).isFrameActive()) {
          fFindDialogListener.windowActivated(null);
        }
      }
    }
	}

  /**
   * Detaches the window listener and turns the highlight-without-focus mode off before dropping
   * the Find listener.
   */
  public void removeFindParentListener(FindParentListener l) {
    if (l instanceof Component) {
      Window frame = MWUtils.getTopLevelWindow((Component)l);
      if (frame != null && fFindDialogListener != null) {
        frame.removeWindowListener(fFindDialogListener);
        fFindDialogListener.windowDeactivated(null);
      }
    }
    fFindListener = null;
  }

	/**
	 * Copies the search text and options into the shared static fields. It passes fFirstFind once
	 * and then clears it, so later searches continue from the current selection.
	 */
	public void findForward(FindEvent evt) {

    fFindString = evt.getFindString();
    fFindOptions = evt.getOptions();
    
		doFindAgain(fFirstFind);
		fFirstFind = false;
	}

	/**
	 * Backward searches never use the restart-from-top rule. They always continue from the
	 * selection.
	 */
	public void findBack(FindEvent evt) {

    fFindString = evt.getFindString();
    fFindOptions = evt.getOptions();
		
		doFindAgainBack();
	}

	/**
	 * Replace and replace-all do nothing, because history lines are read-only here.
	 */
	public void replace(FindEvent evt) {
		
		// Replace is not supported in the history.
	}

	public void replaceAll(FindEvent evt) {

		// Replace is not supported in the history.
	}

	public Frame getParentFrame() {
		
		// Casts the top-level window to Frame, so this panel must sit inside a Frame.
		return (Frame)MWUtils.getTopLevelWindow(this);
	}

  public void bringForward() {
    // Without a desktop, it shows the panel's own frame if that frame is hidden. Otherwise, it
    // asks the desktop to show the client by its name when the panel is not on screen.
    Desktop d = MLDesktop.getMLDesktop();
    if (d == null && !getParentFrame().isVisible()){
      getParentFrame().setVisible(true);
    }
    else if (!isShowing()){
      d.showClient(MY_NAME);
    }
  }
  
  //-----------------------------------
  // Main for Command History standalone window.
  //-----------------------------------
  public static void main (String argv[]) {

    // Runs the history alone in a small frame that is sent to the back, but only when no history
    // exists yet. Any failure is printed, not thrown.
    if (sTheHistory == null) {  
      try {
        MWFrame mainFrame = new MWFrame(MY_NAME);
      
        mainFrame.setSize(200, 300);
        sTheHistory = new CommandHistory(mainFrame);
        mainFrame.add(sTheHistory, BorderLayout.CENTER);
        mainFrame.addWindowListener(new MWWindowHider(sTheHistory));
        mainFrame.addComponentListener(new MWWindowResizer(100, 100, true));
        mainFrame.setVisible(true);
        mainFrame.toBack();
      } catch (Throwable e) {
        e.printStackTrace();
      }
      
    } // end of if (sTheHistory == null)
    
  } // end of main()
    
  //------------------------------------------------
  // This class is necessary so we can use a 
  // SyntaxTextArea to hold the text to be printed.
  //------------------------------------------------
  static class HighlightArea extends SyntaxTextArea {

    /**
     * Back-reference to the owning history. The class exists to hold print text in a syntax-aware
     * area.
     */
    CommandHistory history; 
  HighlightArea(CommandHistory h) {

    history = h;
  
  } // end of HighlightArea()

    /**
     * A zero preferred size lets the area sit at the top of the panel without taking any visible
     * space.
     */
    public Dimension getPreferredSize() {
        return new Dimension(0,0);
    }
  
  } // end of HighlightArea class  

  /**
   * The popup trigger is checked on both press and release because platforms report it on
   * different events. A double-click with button 1 and no other modifier evaluates the selected
   * lines.
   */
  static class HistoryListMouseAdapter extends MouseAdapter {
//-----------------------------------------------------------
    CommandHistory history; 
  
  public void mousePressed(MouseEvent evt) {
  //-----------------------------------------

    if (evt.isPopupTrigger()) {
      history.doContextMenu(evt);
    }
    
  } // end of mousePressed()
  
  public void mouseReleased(MouseEvent evt) {
  //-----------------------------------------

    if (evt.isPopupTrigger()) {
      history.doContextMenu(evt);
    }
    else if (evt.getClickCount() == 2 && evt.getModifiers() == MouseEvent.BUTTON1_MASK) {
      history.evalHistoryItems();
    }
    
  } // end of mouseReleased()
  
    HistoryListMouseAdapter(CommandHistory h) {
      history = h;
    } // end of HistoryListMouseAdapter()

  }

  /**
   * Keeps the list's selection highlighted while the Find dialog's window is active, and turns
   * that off when it deactivates. It is also called directly with a null event to set the initial
   * state.
   */
  static class FindDialogListener extends WindowAdapter {

    CommandHistory history;

  public void windowActivated(WindowEvent evt) {

    history.fHistoryList.setSelActiveWhenNoFocus(true);
  }

  public void windowDeactivated(WindowEvent evt) {
		
		history.fHistoryList.setSelActiveWhenNoFocus(false);
  }

    FindDialogListener(CommandHistory t) {
      history = t;
    }
  }

  //------------------------------------------------
  // This class enables the CH to respond to changes
  // in the Prefs.
  //------------------------------------------------
  class PrefsChangeListener implements PrefListener {

  /**
   * Only events of type 1 are handled. Each key updates the field it feeds, so later saves, prints
   * and menu keys pick up the new values.
   */
  public void prefChanged(PrefEvent pe) {

    if(pe.getEventType() == 1) {
      String name = pe.getPrefKey();

      if(name.equals("GeneralFont")) {
        setFont(Prefs.getFontPref("GeneralFont"));
      }
      else if(name.equals("CommandWindowHistoryOptions")) {
        fOptions = Prefs.getIntegerPref("CommandWindowHistoryOptions");
      }
      else if(name.equals("CommandWindowKeyBindingScheme")) {
        // The Save menu item's key is changed only when the scheme actually switched and the item
        // exists, meaning mergeMenus has run.
        boolean tmpKeyMap = fKeyMap;
        fKeyMap = (Prefs.getIntegerPref("CommandWindowKeyBindingScheme") == 1);
        if(fSaveItem != null && tmpKeyMap != fKeyMap) {
          if(fKeyMap)
            fSaveItem.setKey(KeyEvent.VK_S);
          else
            fSaveItem.setKey(NO_ITEM);
        }
      }
      else if(name.equals("CommandHistorySaveLines")) {
        fSaveLines = Prefs.getIntegerPref("CommandHistorySaveLines");
      }
      else if(name.equals("CommandHistoryPrintOptions")) {
        fPrintOptions = Prefs.getIntegerPref("CommandHistoryPrintOptions");
      }
      else if(name.equals("CommandHistoryTextFont")) {
        // Print font changes affect the cache only after the first print has created it. Before
        // that, doPrint reads the preferences directly.
        if(fPrintFonts != null)
          fPrintFonts[0] = Prefs.getFontPref("CommandHistoryTextFont");
      }
      else if(name.equals("CommandHistoryHeaderFont")) {
        if(fPrintFonts != null)
          fPrintFonts[1] = Prefs.getFontPref("CommandHistoryHeaderFont");
      }
      else if(name.equals("CommandHistoryLineNumberFont")) {
        if(fPrintFonts != null)
          fPrintFonts[2] = Prefs.getFontPref("CommandHistoryLineNumberFont");
      }
    } // end of if (pe.getEventType() == 1)

  } // end of prefChanged() 
  } // end of PrefsChangeListener class      

  //-------------------------------------------
  // This class handles enabling or disabling
  // commands dependent on selections.
  //-------------------------------------------
  class SelChangeListener implements ItemListener {

    /**
     * Any selection change enables or disables the commands that need a selection.
     */
    public void itemStateChanged(ItemEvent evt) {

      enableSelectionDependentCommands();

    }
  }

  //-----------------------------------------------------------------------
  // Recipient of the notification for when the print request is completed.
  // Remove all text from the SyntaxTextArea.
  //-----------------------------------------------------------------------
  class PrintDoneProc implements Runnable {
  //--------------------------------------

    public void run() {

      ((MWTextComponent) fSyntaxArea).setText("");

    } // end of run()

  } // end of PrintDoneProc() 

  //-----------------------------------------------------------
  // Saves the history when MATLAB shuts down.
  //-----------------------------------------------------------
  class QuitListener implements MatlabShutdownListener {
  //----------------------------------------------------

    public void matlabShutdown () {
      // Writes the history when the shutdown notification arrives.
      saveHistory();
    }
  }

  /**
   * The list view for the history lines. It draws lines that start with % in the comment colour.
   * Delete, Backspace, Enter and Ctrl-F are routed to the owning history. It also starts drag and
   * drop of the selected lines.
   */
  static class HistoryList extends MWTList implements PrefListener {
  //----------------------------------------------------------------  

    CommandHistory history;
    private Color fCommentColor;

    // Beep through the view of the print text area.
    //----------------------------------------------
    public void beep() {

      ( (MWTextComponent) history.fSyntaxArea).getView().beep();
    }
  
    /**
     * Reads the comment colour once and listens for changes to the comment colour preference. That
     * preference key is "Syncolor" followed by the third highlighting category.
     */
    public HistoryList(CommandHistory h) {

      history = h;
      
      fCommentColor = getCommentColorPref();
      Prefs.addListener(this, "Syncolor"+Highlighter.CATEGORIES[2]);
      
    } // end of HistoryList()
  
    private Color getCommentColorPref() {

      // The default is the RGB value of the third syntax style as a decimal string. "Automatic"
      // and values that cannot be decoded fall back to the system text colour.
      Color defaultCommentColor = GeneralPrefsColorPanel.getSyntaxHighlightingStyles()[2].getColor();
      Color commentColor;
      String colString = Prefs.getStringPref("Syncolor" + Highlighter.CATEGORIES[2], new Integer(defaultCommentColor.getRGB()).toString());
      commentColor = SystemColor.textText;
      
      if ((colString != null) && !colString.equals("Automatic")) {
        try {
          commentColor = Color.decode(colString);
        } catch (NumberFormatException e) {
          commentColor = SystemColor.textText;      
        }
      }
      
      return(commentColor);
      
    } // end of getCommentColorPref()
           
    public void prefChanged(PrefEvent pe) {

      Color newCommentColor = getCommentColorPref();
      
      // The list is repainted only when the comment colour actually changed. repaint(5) asks for a
      // repaint within 5 ms.
      if (!fCommentColor.equals(newCommentColor)) {
      
        fCommentColor = new Color(newCommentColor.getRGB());
        repaint(5);
      }
    } // end of prefChanged()  
    
    public void keyPressed(KeyEvent e) {
    
      int code = e.getKeyCode();
      int mods = e.getModifiers();
    
      // Delete and Backspace go through doCommand, so they work only while clear is enabled. When
      // Control is the only modifier, every key except F is consumed without effect.
      if (code == KeyEvent.VK_DELETE || code == KeyEvent.VK_BACK_SPACE) {
      
        history.doCommand(-206);
      }
      else if(code ==  KeyEvent.VK_ENTER) {

        history.evalHistoryItems();
      }
      // Ctrl-F brings up the "Find" dialog.
      // -----------------------------------
      else if(mods == InputEvent.CTRL_MASK) {
      
        if (code == KeyEvent.VK_F)
					history.invokeFind();
      }
      // Other keys.
      //------------
      else {
      
        super.keyPressed(e);
      }
      
    } 
  
    public boolean clickItem(MouseEvent e, int itmIndx, int ownerIndx, Rectangle rect) {

      Rectangle dragRect;      
      
      // A popup trigger returns false on Unix and true elsewhere. That return value changes how
      // the list itself handles the click.
      if (e.isPopupTrigger()) { 
        if (PlatformInfo.isUnix()) {
          return false; 
        }
        else {
          return true;
        }
      } else if (isSelected(itmIndx) && ((history.fOptions & ALLOW_DRAG_N_DROP) != 0)) {

	// Start dragging the selected lines.
	int[] ids = getSelectedIds();
	// For a multi-line drag, the rectangle starts as the first item's bounds and grows vertically
	// to cover every selected item. Its width stays that of the first item, limited to the list
	// width.
	if (ids.length > 0) {
	    if (ids.length > 1) {
		dragRect = new Rectangle(0, 0, 0, 0);
		String[] strings = new String[ids.length];
		for (int i = 0; i < ids.length; ++i) {
		    strings[i] = getItemString(ids[i]);
		    Rectangle r = getItemRect(ids[i], 0);
		    if (dragRect.width == 0) {
			dragRect.x = r.x;
			dragRect.y = r.y;
			dragRect.width = r.width;
			dragRect.height = r.height;
		    }
		    else {
			if (r.y < dragRect.y) {
			    dragRect.y = r.y;
			}
			if (r.y + r.height > dragRect.y + dragRect.height) {
			    dragRect.height = r.y + r.height - dragRect.y;
			}
		    }
		}
		if (dragRect.width > getBounds().width) {
		    dragRect.width = getBounds().width;
		}
		StringsSelection ss = new StringsSelection(strings);
		new DragItem(this, dragRect, e.getPoint(), ss);
	    }
	    else {
		dragRect = new Rectangle(rect);
		if (dragRect.width > getBounds().width) {
		  dragRect.width = getBounds().width;
		}
		StringSelection ss = new StringSelection(getItemString(itmIndx));
		new DragItem(this, dragRect, e.getPoint(), ss);
	    }
	}
      }
      else if (PlatformInfo.getAppearance() != 0
               && !((history.fOptions & ALLOW_DRAG_N_DROP) != 0) && isSelected(itmIndx) && 
               (getFirstSelectedItem() != itmIndx || getLastSelectedItem() != itmIndx)	&& 
               !e.isShiftDown() && !e.isControlDown() && 
               (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
        // When drag is disabled and the appearance setting is non-zero, a plain button-1 click on
        // one line of a multi-line selection makes that line the only selection.
        unselectAll ();
        selectItem(itmIndx);
      }
      
      return false;

    } // end of clickItem()
      
    public void drawItem(Graphics g, int  item, int  col, Rectangle  bounds, boolean  hasFocus) {
  
        // Selected lines use the selection text colour, and lines starting with % use the comment
        // colour. Other lines keep the colour already set on the graphics.
        String rowVal = getItemString(item, col);
        
        if (isSelected(item)) {
              g.setColor(Decorations.getColor(5, hasFocus, getListBGColor()));
        }
        else if(rowVal.charAt(0) == '%') {
            g.setColor(fCommentColor);
        }
        
        int x = bounds.x;
        FontMetrics fm = getFontMetrics(((MWContainer)this).getFont());
        // Centers the text vertically in the cell. For example, with a cell height of 16, ascent
        // 11 and descent 3, the baseline is 16−14 = 2, halved to 1, plus 1 + 11 = 13 pixels below
        // the cell top.
        int y = bounds.y + (getCellHeight() - fm.getAscent() - fm.getDescent()) / 2 + 1 + fm.getAscent();
        g.drawString(rowVal, x, y);
  
    } // end of drawItem() 
    
  } // end of HistoryList class

} // end of CommandHistory class
