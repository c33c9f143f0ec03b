/*
 * Keeps a static registry of open editor windows and sends new, open, close, save and reload
 * requests either to a pluggable external editor, when preferences select one, or to built-in
 * EditorViewContainer windows docked into the desktop. Loading the class builds the single
 * instance sMe, whose constructor reads preferences, loads any external editor and registers three
 * interest callbacks with the Matlab engine. Replies to those callbacks arrive in
 * InterestCallback.completed and drive the shared debug-mode flag. Each change of that flag goes
 * either to the external editor or to the listeners added through addDebugStateListener. Every
 * built-in window gets sMe as its next command target, so commands it does not handle fall through
 * to doCommand.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.browsers.PathBrowser;
import com.mathworks.ide.desktop.DTDockPath;
import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.widgets.MFilePathUtil;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandAdapter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * One instance serves as the command target for every editor window and as the ActionListener for
 * the Windows open-file dialog.
 */
public class EditorApplication extends MWCommandAdapter implements ActionListener {
  /**
   * Loaded when the class loads; intlString and getSRes read every localized message from this
   * bundle.
   */
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.editor.resources.RES_Editor");
  private static final int DEBUG_INTEREST = 1;
  private static final int WORKSPACE_INTEREST = 2;
  private static final int STACK_MESSAGE = 3;
  protected static final String DEBUGSTATECHANGED = "DebugStateChanged";
  /**
   * Holds EditorViewContainer objects in the order addDocument registered them; every method that
   * reads or changes it is synchronized on the class.
   */
  private static Vector sDocuments = new Vector();
  private static boolean sIsStandalone = false;
  /**
   * The constructor does its setup only while this is still null, which holds only for the call
   * made by the static initializer, so preferences and interests are registered once.
   */
  private static EditorApplication sMe = null;
  /**
   * Stays null when isMatlabAvailable is false; the constructor and initializeInDebugMode then
   * skip every engine call.
   */
  private static Matlab sMatlab;
  /**
   * Set by handleDebugInterest; once true, debugStopFromCCode no longer opens files itself.
   */
  private static boolean sDBStopRegistered = false;
  /**
   * Changed only through setInDebugMode, which notifies only when the value actually changes.
   */
  private static boolean sWeDebugging = false;
  private static boolean sPrefInlineDebugging;
  private static boolean sPrefTabbedMode;
  private static boolean sPrefGraphicalDebugging;
  /**
   * Decides whether the next debug stop shows its file and line; it falls back to the
   * graphical-debugging preference after any stop that did not show them.
   */
  private static boolean sActivateDebugger;
  private static ActionListener sActionListener = null;
  /**
   * Created only when the engine exists; initializeInDebugMode passes it to eval so the dbstack
   * reply reaches handleStackReply.
   */
  private static InterestCallback sStackInterest = null;
  /**
   * When non-null, open, new, line and function requests are delegated to it and the built-in
   * registry is bypassed.
   */
  private static ExternalEditorInterface sExternalEditor = null;
  /**
   * Class name of the loaded external editor, compared in loadExternalEditor so a preference
   * change that keeps the same name does not create a new instance.
   */
  private static String sExternalEditorName = null;
  /**
   * Kept in a field so actionPerformed can recognise its events and read the chosen file.
   */
  private static MWFileDialog sDlog;
  /**
   * Last cascade position used for undocked windows; each further window moves it 15 pixels right
   * and down.
   */
  private static Rectangle sWindowRect = null;
  /**
   * Captured once in the constructor; addDocumentToDesktop wraps cascaded windows against it.
   */
  private static Dimension sScreenSize;
  
  /**
   * Registered for both editor-choice preferences, so changing either one reloads or clears the
   * external editor.
   */
  private class ExtEditorPrefListener implements PrefListener  {
    public void prefChanged(PrefEvent e)  {
      loadExternalEditor();
    }
  }
  
  private class GrDebuggingPrefListener implements PrefListener  {
    public void prefChanged(PrefEvent e)  {
      sPrefGraphicalDebugging = EditorOptions.getGraphicalDebugging();
      if (!getInDebugMode()) {sActivateDebugger = sPrefGraphicalDebugging;} // keep the current activation while debugging
    }
  }
  
  /**
   * Carries a file name onto the AWT event queue so that myOpenDocument runs on the event thread
   * when openDocument is called from another thread.
   */
  private static class EditorOpenEvent extends QueueEvent {
    String fFilename;
    
    public EditorOpenEvent(String name) {
      super();
      fFilename = new String(name);
    }
    public void dispatch() {
      myOpenDocument(fFilename);
    }
  }
  
  /**
   * One callback class serves all three reply kinds; fReplyType picks the handler and any other
   * value is ignored.
   */
  class InterestCallback implements CompletionObserver
  {
    int fReplyType;
    public InterestCallback(int replyType)
    {
      super();
      
      fReplyType = replyType;
    }
    
    public void completed(int completionStatus, Object replyData)
    {
      if (fReplyType == DEBUG_INTEREST) {
        handleDebugInterest(replyData);
      } else if (fReplyType == WORKSPACE_INTEREST) {  
        handleWorkspaceInterest(replyData);
      } else if (fReplyType == STACK_MESSAGE) {
        handleStackReply((String) replyData);
      }
    }
  }
  
  static {
    if (Matlab.isMatlabAvailable()) {
      sMatlab = new Matlab(new MWLooper("EditorApplication"));
    }
    // sMe is still null while this constructor runs, so the one-time registration happens here.
    sMe = new EditorApplication();
  }
  
  public EditorApplication() {
    if (sMe==null) {
      sScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Register preference listeners
      sPrefGraphicalDebugging = EditorOptions.getGraphicalDebugging();
      sActivateDebugger = sPrefGraphicalDebugging;
      Prefs.addListener(new GrDebuggingPrefListener(), "EditorGraphicalDebugging");
      
      if (sMatlab != null) {
        ExtEditorPrefListener extEditorPrefListener = new ExtEditorPrefListener();
        Prefs.addListener(extEditorPrefListener, "EditorBuiltinEditor");
        Prefs.addListener(extEditorPrefListener, "EditorOtherEditor");
        // Runs after the preference listeners are added, so a later change to either editor
        // preference reloads the choice made here.
        loadExternalEditor();
        
        // debug stop, debug continue and workspace status events
        sMatlab.registerInterest(1, 67108864, new InterestCallback(DEBUG_INTEREST));
        sMatlab.registerInterest(1, 268435456, new InterestCallback(DEBUG_INTEREST));
        // Workspace status replies go to handleWorkspaceInterest, which can also report a debug
        // stop.
        sMatlab.registerInterest(3, Integer.MIN_VALUE, new InterestCallback(WORKSPACE_INTEREST));
        sStackInterest = new InterestCallback(STACK_MESSAGE);
      }
    }
  }
  
  /**
   * Repeating the current state does nothing, so two calls with true produce one notification;
   * otherwise the external editor is told, or else the listeners, never both.
   */
  private static void setInDebugMode(boolean state) {
    if (state != sWeDebugging) {
      sWeDebugging = state;
      
      if (sExternalEditor != null) {
        sExternalEditor.debugMode(state);
      } else {
        processActionEvent();
      }
    }
  }
  
  static boolean getInDebugMode() {
    return sWeDebugging;
  }
  
  /**
   * With no engine the state is forced to false, which notifies only if it was true.
   */
  static void initializeInDebugMode() {
    // Ask for the call stack to find out whether MATLAB is already debugging
    if (sMatlab != null) {
      sMatlab.eval("dbstack", sStackInterest, 512);
    } else {
      setInDebugMode(false);
    }
  }
  
  public static boolean hasExternalEditor()
  {
    if (sExternalEditor == null) {
      return false;
    } else {
      return true;
    }  
  }
  
  /**
   * An external editor gets null contents; otherwise an empty container is docked and then routed
   * to sMe.
   */
  public static void newDocument() {
    if (sExternalEditor != null) {
      sExternalEditor.newDocument(null);
    } else {
      EditorViewContainer d = new EditorViewContainer();
      addDocumentToDesktop(d);
      d.setNextTarget(sMe);
    }
  }
  
  /**
   * The text is set only after the container has been docked.
   */
  public static void newDocumentWithString(String text) {
    
    if (sExternalEditor != null) {
      sExternalEditor.newDocument(text);
    } else {
      EditorViewContainer d = new EditorViewContainer();
      addDocumentToDesktop(d);
      d.setNextTarget(sMe);
      d.setContents(text);
    }
  }
  
  /**
   *  Finds an open document editor with the given (absolute) path name.
   * 
   * @param name the absolute path name
   * @return the document editor or <code>null</code> if nonexistent
   */
  private static synchronized EditorViewContainer getOpenDocument(String name) {
    // Linear scan returning the first container whose long name matches, or null; callers pass the
    // result of EditorDocument.getFullPathname, so a relative name and its absolute path find the
    // same window.
    boolean match;
    int l = sDocuments.size(); 
    for (int i=0; i < l; i++) {
      String n = ((EditorViewContainer)sDocuments.elementAt(i)).getLongName();
      
      if (PlatformInfo.getPlatform() != 2) {
        match = name.equalsIgnoreCase(n); // case insensitive except on platform 2
      } else {
        match = name.equals(n);
      }
      
      if (match) {
        return (EditorViewContainer)sDocuments.elementAt(i);
      }
    }
    return null;
  }
  
  /**
   * Stores the activation flag even when it opens nothing; it opens the file only when no interest
   * registration has been confirmed and the graphical-debugging preference is on.
   */
  private static void debugStopFromCCode(String name, int line, boolean activateDebugger) {
    EditorApplication.sActivateDebugger = activateDebugger;
    if (sDBStopRegistered==false && EditorOptions.getGraphicalDebugging() == true) {
      openDocumentToLine(name, line);
    }
  }
  
  /**
   * The file is shown before debug mode is entered, so listeners reacting to the change find the
   * line already displayed.
   */
  private static void showDebugger(String filename, int lineno) {
    openDocumentToLine(filename, lineno);
    setInDebugMode(true);
  }
  
  /**
   * A null or empty array does nothing; each name is closed independently.
   */
  public static void closeDocument(String[] names) {
    if (names == null || names.length < 1) {
      return;
    }
    for (int i = 0; i < names.length; i++) {
      EditorApplication.closeDocument(names[i]);
    }
  }
  
  /**
   * Acts only on built-in windows; with an external editor, or for a name with no open window,
   * nothing happens.
   */
  public static void closeDocument(String name) {
    if (sExternalEditor == null) {
      EditorViewContainer vc = getOpenDocument(com.mathworks.ide.editor.EditorDocument.getFullPathname(name));
      if (vc != null) {
        vc.closeWindow();
      }
    }
  }
  
  public static void openDocument(String[] names) {
    if (names == null || names.length < 1) {
      return;
    }
    for (int i = 0; i < names.length; i++) {
      EditorApplication.openDocument(names[i]);
    }
  }
  
  /**
   * Callers on other threads only queue the request, so the window may not exist yet when this
   * returns.
   */
  public static void openDocument(String name) {
    if (MWUtils.isAWTEventQueueThread()) {
      myOpenDocument(name);
    } else {
      QueueEvent.postQueueEvent(new EditorOpenEvent(name));
    }
  }
  
  /**
   * An already open file is brought to front; a file missing from disk triggers a Yes/No question,
   * and answering No opens nothing and leaves the recent-files list unchanged.
   */
  private static void myOpenDocument(String name) {
    
    if (sExternalEditor != null) {
      sExternalEditor.openDocument(name);
    } else {
      String n = com.mathworks.ide.editor.EditorDocument.getFullPathname(name);
      EditorViewContainer vc = getOpenDocument(n);
      if (vc != null) {
        vc.toFront();
      } else {
        try {
          boolean openFile = true;
          if (!com.mathworks.ide.editor.EditorDocument.fileExists(n)) {
            Object[] args = {n};
            String q = MessageFormat.format(intlString("question.DoesnotexistCreate"),args);
            // A temporary frame owns the alert and is disposed once the reply has been read.
            Frame owner = new Frame();
            owner.setLocation(300,200);
            // 3 = Yes/No alert
            MWAlert okCancelDialog = new MWAlert(owner, intlString("MATLABEditor"), q, MWAlert.BUTTONS_YESNO);
            int answer= okCancelDialog.getReply();
            // No cancels, so a missing file is neither created nor added to the recent-files list.
            if (answer == MWAlert.NO) {
              openFile = false;
            }
            owner.dispose();
          }
          if (openFile) {
            EditorMRUFiles.addItem(n);
            vc = new EditorViewContainer(n);
            addDocumentToDesktop(vc);
            vc.setNextTarget(sMe);
            System.gc();
          }
        } catch (OutOfMemoryError e) {
          System.out.println(EditorApplication.intlString("msg.Notenoughmemorytoeditfile"));
          System.gc();
          return;
        }
      }
    }
  }
  
  static String intlString(String key) {
    return sRes.getString(key);
  }
  
  static ResourceBundle getSRes() {
    return sRes;
  }
  
  /**
   * Never passes the debug flag, so this overload always calls showLine with false.
   */
  public static void openDocumentToLine(String name, int line, boolean hasFocus) {
    openDocumentToLine(name, line, hasFocus, false);
    
  }
  
  
  /**
   * Unlike myOpenDocument, a missing file brings no prompt and nothing is opened; when hasFocus is
   * false an open window is not raised but is still moved to the line.
   */
  public static void openDocumentToLine(String name, int line, boolean hasFocus,
      boolean dbTrue) {
    
    if (sExternalEditor != null) {
      sExternalEditor.openDocumentToLine(name, line, hasFocus , dbTrue);
    } else {
      String n = com.mathworks.ide.editor.EditorDocument.getFullPathname(name);
      EditorViewContainer vc = getOpenDocument(n);
      if (vc != null) {
        if (hasFocus) {
          vc.toFront();
        }
      } else if (com.mathworks.ide.editor.EditorDocument.fileExists(n)) {
        EditorMRUFiles.addItem(n);
        vc = new EditorViewContainer(n);
        addDocumentToDesktop(vc);
        vc.setNextTarget(sMe);
      }  
      // Reached with null only when the file was neither open nor on disk, so no line is shown
      // then.
      if (vc != null) vc.showLine(line, dbTrue);
    }
  }
  
  public static void openDocumentToLine(String name, int line) {
    openDocumentToLine(name, line, true);
  }
  
  
  /**
   * An open window is raised and moved to the function; otherwise a new container is created,
   * listed in recent files and docked before the function is shown.
   */
  public static void openDocumentToFunction(String name, String function_name,
      String function_type) {
    
    if (sExternalEditor != null) {
      sExternalEditor.openDocumentToFunction(name, function_name, function_type);
    } else {
      String n = com.mathworks.ide.editor.EditorDocument.getFullPathname(name);
      EditorViewContainer vc = getOpenDocument(n);
      if (vc != null) {
        vc.toFront();
        vc.showFunction(function_name, function_type);
      }
      else {
        EditorMRUFiles.addItem(n);
        vc = new EditorViewContainer(n);
        addDocumentToDesktop(vc);
        vc.setNextTarget(sMe);
        vc.showFunction(function_name, function_type);
      }  
    }
  }
  
  public static void openDocumentToFunction(String name, String function_name) {
    openDocumentToFunction(name, function_name, null);
  }
  
  /**
   * The dialog's parent is the frame of the first open document, or null when none is open.
   */
  public static void openADocument() {
    EditorViewContainer d;
    Frame frame = null;
    
    Vector v = getOpenDocuments();
    if (v.size() >= 1) {
      d = (EditorViewContainer)v.elementAt(0);
      frame = d.getFrame();
    }
    
    MWFileFilter pattern = new MWFileFilter(100, 15);
    // On Windows the choice arrives later through actionPerformed; elsewhere the chosen file is
    // read as soon as show returns.
    if (PlatformInfo.isWindows()) {
      sDlog = new MWFileDialog(frame, intlString("title.OpenFile"), 0, pattern, sMe);
      sDlog.show();
    } else {
      MWFileDialog dlog = new MWFileDialog(frame, intlString("title.OpenFile"), 0, pattern);
      dlog.show();
      
      String file = dlog.getFile();
      if(file != null) {
        // A null or empty mapped name abandons the open without a message.
        file = MFilePathUtil.mapPFileToMFile(file);
        if (file == null || file.length() == 0) return;
        
        file = PathBrowser.toJavaPath(new File(dlog.getDirectory(), file).getAbsolutePath());
        openDocument(file);
      }
    }
  }
  
  /**
   * Events from other sources are ignored; the dialog is disposed whether or not a file was
   * chosen.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == sDlog) {
      if(sDlog.getFile() != null) {
        String file = MFilePathUtil.mapPFileToMFile(sDlog.getFile());
        if (file != null && file.length() > 0) {
          file = PathBrowser.toJavaPath(new File(sDlog.getDirectory(),file).getAbsolutePath());
          openDocument(file);
        }
      }
      sDlog.dispose();
    }
  }
  
  /**
   * True only for a built-in window that is open, whose file still exists on disk and that has
   * unsaved changes; always false with an external editor.
   */
  public static boolean isDirty(String name) {
    if (sExternalEditor == null) {
      String n = com.mathworks.ide.editor.EditorDocument.getFullPathname(name);
      EditorViewContainer vc = getOpenDocument(n);
      if (vc!=null && com.mathworks.ide.editor.EditorDocument.fileExists(n) && vc.isDirty()) return true;
    }
    return false;
  }
  
  /**
   * Returns 0 with an external editor or when no window has the file; it returns 1 otherwise, even
   * when the file is gone from disk and nothing was reloaded.
   */
  public static int reloadFileNoPrompt(String name) {
    int retval = 1;
    
    if (sExternalEditor != null) {
      retval = 0;
    } else {
      
      String n = com.mathworks.ide.editor.EditorDocument.getFullPathname(name);
      EditorViewContainer vc = getOpenDocument(n);
      if (vc == null) {
        retval = 0;
      } else if (com.mathworks.ide.editor.EditorDocument.fileExists(n)) {
        vc.reloadFileNoPrompt();
      }
    }
    
    return retval;
  }
  
  /**
   * Returns 0 only when no built-in window has the file; with an external editor, or when the file
   * is gone, it returns 1 without saving.
   */
  public static int saveExistingFileNoPrompt(String name) {
    int retval = 1;
    
    if (sExternalEditor == null) {
      
      String n = com.mathworks.ide.editor.EditorDocument.getFullPathname(name);
      EditorViewContainer vc = getOpenDocument(n);
      if (vc == null) {
        retval = 0;
      } else if (com.mathworks.ide.editor.EditorDocument.fileExists(n)) {
        vc.save();
      }
    }
    
    return retval;
  }
  
  /**
   * Picks a dock path for d; the tab-mode branch skips d when choosing a sibling, so d is already
   * counted in the registry and a size of one or less means d is the first document.
   */
  static void addDocumentToDesktop(EditorViewContainer d) {
    Desktop desktop = MLDesktop.getMLDesktop();
    DTDockPath dockPath;
    boolean hasOtherDocs = false;
    MWFrameProxy f = (MWFrameProxy)(((Component)d).getParent());
    
    Vector v = getOpenDocuments();
    if (v.size() <= 1) {
      String mruFile = EditorOptions.getDockPath();
      // With an external layout or no saved dock path, the document gets a dock path built from
      // its own frame.
      if(EditorOptions.isExternal() || mruFile == null || mruFile.length() <= 0) {
        dockPath = new DTDockPath(f);
      } else {
        // Set the editor window size
        Rectangle rectAllXYWH = EditorOptions.getEditorWindowBounds();
        ((Component)f).setSize(rectAllXYWH.width, rectAllXYWH.height);
        
        dockPath = new DTDockPath(mruFile);
      }
      
    } else if (! EditorOptions.isTabMode()) {
      dockPath = new DTDockPath(f);
    } else {
      // In tab mode the new document reuses the dock path of the first other open container, so it
      // lands where that one is docked.
      EditorViewContainer container;
      hasOtherDocs = true;
      container = (EditorViewContainer)v.elementAt(0);
      if (container == d) {
        container = (EditorViewContainer)v.elementAt(1);
      }
      dockPath = ((DTClient)((MWFrameProxy)container.getParent()).getDTClient()).getDockPath();
    }
    
    // Without a desktop instance the static addClient is used.
    if (desktop == null) {
      Desktop.addClient(d, dockPath, d.getLongName());
    } else {
      desktop.addClient(d, dockPath, d.getLongName(), true);
    }
    
    // Decide where to position the new document's window
    if (!d.isDockedInDesktop() && hasOtherDocs == false) {
      // The first document resets the cascade to the saved editor bounds.
      if (v.size() == 1) {
        sWindowRect = EditorOptions.getEditorWindowBounds();
      } else {
        if (sWindowRect == null) {
          sWindowRect = EditorOptions.getEditorWindowBounds();
        }
        
        // Bring new editor window a "notch" down and to the right.
        sWindowRect.setLocation(sWindowRect.x + 15, sWindowRect.y + 15);
        
        if ((sWindowRect.y + sWindowRect.height) >= sScreenSize.height) {
          sWindowRect.y = 0;
        }
        
        if ((sWindowRect.x + sWindowRect.width) >= sScreenSize.width) {
          // Create new editor window at far left of screen
          sWindowRect.x = 0;
        }
      }
      
      // Apply the window bounds and the saved maximized state
      int state = EditorOptions.getEditorWindowMinMaxState();
      
      // A saved state of 1 also maximizes the frame.
      MWFrame mwFrame = d.getExternalFrame();
      if (mwFrame != null) {
        mwFrame.setBounds(sWindowRect);
        if (state == 1) {
          mwFrame.setMaximized(true);
        }
      }
    }
  }
  
  /**
   * Closes dirty documents first, newest to oldest, then the clean ones from oldest to newest,
   * because v collects them newest first and is walked from its end; the first close that returns
   * false stops everything and that false is returned.
   */
  public static synchronized boolean orderedCloseAll() {
    EditorViewContainer container;
    boolean result = true;
    Vector v = new Vector(sDocuments.size());
    // Walking from the end keeps the indices of unvisited entries valid if close removes its
    // container from sDocuments.
    for (int i = sDocuments.size()-1; i >= 0; i--) {
      container = (EditorViewContainer)sDocuments.elementAt(i);
      if (container.isDirty()) {
        result  = container.close();
        if (result == false) break;
      } else v.addElement(container);
    }
    
    if (result == false) return result;
    for (int i = v.size()-1; i >= 0; i--) {
      result = ((EditorViewContainer)v.elementAt(i)).close();
      if (result == false) break;
    }
    
    return result;
  }
  
  /**
   * Closes from newest to oldest and stops at the first container whose close returns false,
   * leaving the older ones open.
   */
  public static synchronized boolean closeAll() {
    boolean result = true;
    EditorViewContainer container;
    
    for (int i = sDocuments.size()-1; i >= 0; i--) {
      container = (EditorViewContainer)sDocuments.elementAt(i);
      result = container.close();
      if (result == false) break;
    }
    
    return result;
  }
  
  /**
   * Saves only dirty documents, from oldest to newest.
   */
  public static synchronized void saveAll() {
    EditorViewContainer container;
    for (int i = 0, n = sDocuments.size(); i < n; i++) {
      container = (EditorViewContainer)sDocuments.elementAt(i);
      if (container.isDirty())
        container.save();
    }
  }
  
  /**
   * Exits the process only in standalone mode and only after every document closed.
   */
  public static boolean quit() {
    boolean result = closeAll();
    if (result && sIsStandalone) System.exit(0);
    return result;
  }
  
  public static boolean isStandalone() {
    return sIsStandalone;
  }
  static void setStandalone(boolean isStandalone) {
    sIsStandalone = isStandalone;
  }
  
  /**
   * Only the first document registered while the registry is empty hooks the replace dialog's
   * search filters and its replace listener here.
   */
  static synchronized void addDocument(EditorViewContainer doc) {
    sDocuments.addElement(doc);
    doc.setNextTarget(sMe);
    
    if (sDocuments.size() == 1) {
      MWReplaceDialog dlog = MWReplaceDialog.getReplaceDialog();
      if (dlog != null) {
        dlog.addSearchFilters(1);
        doc.addReplaceListener();
      }
    }
  }
  
  /**
   * Removing the last document removes the replace dialog's search filters again.
   */
  static synchronized void removeDocument(EditorViewContainer doc) {
    sDocuments.removeElement(doc);
    
    if (sDocuments.size() == 0) {
      MWReplaceDialog dlog = MWReplaceDialog.getReplaceDialog();
      if (dlog != null) {
        dlog.removeSearchFilters(1);
      }
    }
    
  }
  
  static Matlab getMatlab() {
    return sMatlab;
  }
  
  /**
   * Callers get a copy they can walk without holding the class lock; the containers themselves are
   * shared.
   */
  public static synchronized Vector getOpenDocuments() {
    return (Vector)sDocuments.clone();
  }
  
  public static synchronized int getNumOpenDocuments() {
    return sDocuments.size();
  }
  
  /**
   * The full path names of the open documents, in the order they were opened.
   */
  public static synchronized String[] getOpenDocumentNames() {
    String[] names = new String[sDocuments.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = ((EditorViewContainer)sDocuments.elementAt(i)).getLongName();
    }
    return names;
  }
  
  /**
   * Any command not listed is passed to the superclass.
   */
  public void doCommand(int commandID) {
    switch (commandID) {
      case 100:     newDocument(); break;    // new
      case 130:    openADocument(); break;   // open
      case EditorCommand.SAVEALL: saveAll(); break;
      case EditorCommand.CLOSE_ALL:    closeAll(); break;
      case -111:    quit(); break;           // exit
      default:
        super.doCommand(commandID);
    }
  }
  
  public boolean isCommandEnabled(int commandID) {
    return true;
  }
  
  /**
   * A reply of more than five characters switches into debug mode; null or shorter replies leave
   * the state unchanged.
   */
  private void handleStackReply(String stack) {
    if(stack != null && stack.length() > 5) {
      setInDebugMode(true);
    }
  }
  
  /**
   * The debug-stop event shows the stop, debug-continue leaves debug mode, and the remaining case
   * marks the stop interest as registered when its family is 0.
   */
  private void handleDebugInterest(Object reply) {
    MWMessage msg = (MWMessage) reply;
    
    int eid = ((Integer) msg.findData("eventid", Integer.class)).intValue();
    
    if (eid == 67108864) {
      // debug stop
      interestDebugStop(msg);
    } else if (eid == 268435456) {
      // debug continue
      setInDebugMode(false);
    } else if (eid == -8) {
      Integer fam = (Integer) msg.findData("familyid", Integer.class);

      if (fam.intValue() == 0) {
        sDBStopRegistered = true;
      }
    }
  }
  
  /**
   * Replies with no level or with level 0 are ignored; otherwise the status goes through
   * Matlab.getInputRequester, and a result of 1 is handled as a debug stop.
   */
  private void handleWorkspaceInterest(Object reply) {
    MWMessage msg = (MWMessage) reply;
    
    Integer level = (Integer) msg.findData("level", Integer.class);
    if (level == null)  {
      return;
    } else if (level.intValue() == 0) {
      return;
    }
    
    Integer idx = (Integer) msg.findData("status", Integer.class);
    if (idx != null) {
      int i = Matlab.getInputRequester(idx.intValue());
      if (i == 1) {
        interestDebugStop(msg);
      }
    }
  }
  
  // Shows the stopped file and line, or just enters debug mode when the debugger is not to be activated
  private void interestDebugStop(MWMessage eventData) {
    
    if (eventData == null)
      return;
    
    // Without both graphical debugging and activation, activation is reset from the preference and
    // debug mode is entered without showing anything.
    if (sPrefGraphicalDebugging && sActivateDebugger) {
      String n = (String) eventData.findData("string", String.class);
      if (n != null && n.length() > 0) {
        // The reported name is mapped from a P-file to its M-file before it is opened.
        String name = MFilePathUtil.mapPFileToMFile(n);
        int line = ((Integer) eventData.findData("lineno", Integer.class)).intValue();
        // The non-inline path also enters debug mode through showDebugger; the inline path only
        // opens the line without raising the window.
        if (!sPrefInlineDebugging) {
          showDebugger(name, line);
        } else {
          openDocumentToLine(name, line, false);
        }
      }
    } else {
      sActivateDebugger = sPrefGraphicalDebugging;
      setInDebugMode(true);
    }
  }
  
  /**
   * AWTEventMulticaster chains listeners and accepts a null chain, so the first add needs no
   * special case.
   */
  static void addDebugStateListener(ActionListener listener) {
    sActionListener = AWTEventMulticaster.add(sActionListener, listener);
  }
  
  static void removeDebugStateListener(ActionListener listener) {
    sActionListener = AWTEventMulticaster.remove(sActionListener, listener);
  }
  
  /**
   * Each listener receives sMe as the source and DEBUGSTATECHANGED as the command.
   */
  private static void processActionEvent() {
    if (sActionListener != null) {
      sActionListener.actionPerformed(new ActionEvent(sMe, ActionEvent.ACTION_PERFORMED, DEBUGSTATECHANGED));
    }
  }
  
  /**
   * Uses the built-in editor when that preference is set; otherwise the other-editor preference
   * must start with "-eei", and the rest, trimmed, is a class name, so "-eei pkg.MyEditor" loads
   * pkg.MyEditor through its no-argument constructor.
   */
  private static void loadExternalEditor() {
    if (EditorOptions.getBuiltinEditor()) {
      sExternalEditor = null;
    } else {
      String editorName = EditorOptions.getOtherEditor();
      if (editorName != null && editorName.startsWith("-eei")) {
        editorName = editorName.substring(4).trim();
        if (!editorName.equals(sExternalEditorName)) {
          try {
            Class cls = Class.forName(editorName);
            if (cls != null) {
              sExternalEditor = (com.mathworks.ide.editor.ExternalEditorInterface)cls.newInstance();
              sExternalEditorName = editorName;
            }
          } catch (Exception e) {
            sExternalEditor = null;
          }
        }
      } else {
        sExternalEditor = null;
      }
    }
    // Clearing the name here means a later preference naming the same class tries to load it
    // again.
    if (sExternalEditor == null) {
      sExternalEditorName = null;
    }
  }
  
  /**
   * Marks the run as standalone so quit can exit; no arguments open an empty document, one
   * argument opens that file, and more than one prints an error and exits with status -1.
   */
  public static void main(String [] argv) {
    try {
      setStandalone(true);
      if (argv == null || argv.length == 0) {
        newDocument();
      } else if (argv.length == 1) {
        openDocument(argv[0]);
      } else {
        System.out.println(EditorApplication.intlString("error.Onlyoneargumentallowed"));
        System.exit(-1);
        return;
      }
      
    } catch (Exception ex) {
      ex.printStackTrace();
      return;
    }
  }
}
