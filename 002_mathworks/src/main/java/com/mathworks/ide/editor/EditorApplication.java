package com.mathworks.ide.editor;

import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.DTDockPath;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.widgets.MFilePathUtil;
import com.mathworks.ide.widgets.MWReplaceDialog;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandAdapter;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Application class that manages the Editor
 */
public class EditorApplication extends MWCommandAdapter 
implements java.awt.event.ActionListener {
    
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.editor.resources.RES_Editor");

    /**
     * Interest for a debug-specific message.
     */
    private static final int DEBUG_INTEREST = 1;

    /**
     * Interest in the workspace.
     */
    private static final int WORKSPACE_INTEREST = 2;

    /**
     * Interest in the debug stack
     */
    private static final int STACK_MESSAGE = 3;

    protected static final String DEBUGSTATECHANGED = "DebugStateChanged";

    /**
     * Open containers in the order they were added. Every access goes through the class lock.
     */
    private static Vector sDocuments = new Vector();

    //set to true if we launched this editor from the command line, thus
    //"standalone"
    private static boolean sIsStandalone = false;

    /**
     * The one and only editor application.
     */
    private static EditorApplication sMe;

    /**
     * The Matlab connection.
     */
    private static Matlab sMatlab;

    /**
     * Flag telling if the debugger has registered interest in dbstops and
     * dbstop error.
     */
    private static boolean sDBStopRegistered = false;

    /**
     * Flag to indicate if we expect a DEBUG STOP.
     */
    private static boolean sWeDebugging = false;

    /**
     * Flag to indicate the Inline Debugging preference.
     */
    private static boolean sPrefInlineDebugging = false;

    /**
     * Flag to indicate the Tabbed Windows Mode preference has been set.
     */
    private static boolean sPrefTabbedMode = false;

    private static ActionListener sActionListener = null;

    private static InterestCallback sStackInterest = null;

    private static ExternalEditorInterface sExternalEditor = null;
    private static String sExternalEditorName = null;

    private static MWFileDialog sDlog;

    /**
     * Position of the last cascaded window, shared by all later windows.
     */
    private static Rectangle sWindowRect = null;
    private static Dimension sScreenSize;

    /**
     * Constructor.
     */
    public EditorApplication() {
        // The static initializer builds sMe, so any later construction returns here and listeners
        // and interests are registered only once.
        if (sMe != null) {
            return;
        }

        // Read once; addDocumentToDesktop uses it to wrap the cascade.
        sScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        //Initialize the Debugging.
        EditorOptions.getGraphicalDebugging();

        if (sMatlab != null) {
            PrefListener extEditorListener = new ExtEditorPrefListener();
            Prefs.addListener(extEditorListener, "EditorBuiltinEditor");
            Prefs.addListener(extEditorListener, "EditorOtherEditor");
            loadExternalEditor();

            //Debug events: a debug stop and leaving debug mode.
            sMatlab.registerInterest(DEBUG_INTEREST, 67108864, new InterestCallback(DEBUG_INTEREST));
            // Each event id is registered on its own. handleDebugInterest compares against the
            // same literal values, so the two places must change together.
            sMatlab.registerInterest(DEBUG_INTEREST, 268435456, new InterestCallback(DEBUG_INTEREST));

            //Workspace events, used to detect a stop in the debugger.
            sMatlab.registerInterest(3, Integer.MIN_VALUE, new InterestCallback(WORKSPACE_INTEREST));

            //Receives the reply of the dbstack evaluation.
            sStackInterest = new InterestCallback(STACK_MESSAGE);
        }
    }

    static {
        // sMatlab must be assigned before sMe is built, because the constructor only registers the
        // MATLAB interests when sMatlab is non-null. This block must stay below the field
        // initializers: they run in textual order, so an initializer placed after it, such as
        // sExternalEditor = null, would undo what the constructor set.
        if (Matlab.isMatlabAvailable()) {
            sMatlab = new Matlab(new MWLooper("EditorApplication"));
        }

        sMe = new EditorApplication();
    }

    /**
     * Fires only on a change, so one event is sent per transition. An external editor is told
     * instead of the listeners, never both.
     */
    private static void setInDebugMode(boolean bFlag) {
        //If there was a state change, alert
        // the listeners for debug state changes.
        if (bFlag != sWeDebugging) {
            sWeDebugging = bFlag;
            if (sExternalEditor != null) {
                sExternalEditor.debugMode(bFlag);
            } else {
                processActionEvent();
            }
        }
    }

    static boolean getInDebugMode() {
        return sWeDebugging;
    }

    /**
     * The reply arrives later through sStackInterest in handleStackReply. Without MATLAB, debug
     * mode is cleared at once.
     */
    static void initializeInDebugMode() {
        //Ask MATLAB for the current stack to find out whether we are debugging.
        if (sMatlab != null) {
            sMatlab.eval("dbstack", sStackInterest, 512);
        } else //Otherwise, we are not debugging.
        {
            setInDebugMode(false);
        }
    }
    

    public static boolean hasExternalEditor() {
        if (sExternalEditor == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates a new, unnamed document in the editor.
     * @see #newDocumentWithString
     */
    public static void newDocument() {
        if (sExternalEditor != null) {
            sExternalEditor.newDocument(null);
        } else {
            EditorViewContainer editorDocument = new EditorViewContainer();
            addDocumentToDesktop(editorDocument);
            editorDocument.setNextTarget(sMe);
        }
    }

    /**
     * Creates a new, unnamed document in the editor containing
     * the given initial text.
     * @see #newDocument
     */
    public static void newDocumentWithString(String string) {
        if (sExternalEditor != null) {
            sExternalEditor.newDocument(string);
        } else {
            EditorViewContainer editorDocument = new EditorViewContainer();
            addDocumentToDesktop(editorDocument);
            editorDocument.setNextTarget(sMe);
            editorDocument.setContents(string);
        }
    }

    /**
     * Returns an open documents that matches the given filename. Returns null
     * if no such open documents exists.
     * @param fullPathname The full pathname of the file name of the requested open document.
     * @return The EditorViewContainer for the first document matching the requested filename,
     * or null if this document is not open.
     */
    private static synchronized EditorViewContainer getOpenDocument(String fullPathname) {
        // Linear scan that returns the first match. fullPathname must not be null.
        int count = sDocuments.size();
        for (int i = 0; i < count; i++) {
            EditorViewContainer tmpDocument = (EditorViewContainer) sDocuments.elementAt(i);
            String docFullPathname = tmpDocument.getLongName();

            //Only platform 2 compares file names case-sensitively.
            boolean match;
            // Elsewhere, "C:/A.m" and "c:/a.m" name the same open document.
            if (PlatformInfo.getPlatform() != 2) {
                match = fullPathname.equalsIgnoreCase(docFullPathname);
            } else {
                match = fullPathname.equals(docFullPathname);
            }

            if (match) {
                return (EditorViewContainer) sDocuments.elementAt(i);
            }
        }
        return null;
    }

    //This method is called from Matlab
    private static void debugStopFromCCode(String filename, int lineno, boolean isError) {
        // Once handleDebugInterest has set sDBStopRegistered, this does nothing and stops are left
        // to the interest callbacks.
        if (!sDBStopRegistered && EditorOptions.getGraphicalDebugging()) {
            openDocumentToLine(filename, lineno);
        }
    }

    /**
     * The document is opened before debug mode is set.
     */
    private static void showDebugger(String filename, int lineno) {
        openDocumentToLine(filename, lineno);
        setInDebugMode(true);
    }

    /**
     * A null or empty array does nothing; each name is closed on its own.
     */
    public static void closeDocument(String[] filenames) {
        if (filenames == null || filenames.length < 1) {
            return;
        }
        for (int i = 0; i < filenames.length; i++) {
            closeDocument(filenames[i]);
        }
    }

    /**
     * Close the open documents that matches the given filename. 
     * If no such open documents exists, this method does nothing
     * @param filename The name of the file name of the requested open document.
     */
    public static void closeDocument(String filename) {
        // A name that is not open is ignored.
        if (sExternalEditor != null) {
            sExternalEditor.closeDocument(filename);
        } else {
            //First, see if this filename is already open.
            EditorViewContainer tmpDocument = getOpenDocument(EditorDocument.getFullPathname(filename));
            if (tmpDocument != null) {
                tmpDocument.closeWindow();
            }
        }
    }

    public static void openDocument(String[] filenames) {
        if (filenames == null || filenames.length < 1) {
            return;
        }
        for (int i = 0; i < filenames.length; i++) {
            openDocument(filenames[i]);
        }
    }

    /**
     * Open a file in the editor. If the file is already open, the window is
     * brought to the front. Otherwise, a new document is created.
     * @param filename The name of the file name of the requested open document.
     */
    public static void openDocument(String filename) {
        // Blocking here on the event thread would never finish, because the queued event that sets
        // isDone could not be dispatched while this thread waits for it, so the event thread opens
        // the file directly.
        if (MWUtils.isAWTEventQueueThread() == true) {
            myOpenDocument(filename);
        } else {
            //We want to block from the calling thread yet perform the 
            //editor stuff in the EventQueue thread, syncronously.
            Thread thread = Thread.currentThread();
            EditorOpenEvent oEvent = new EditorOpenEvent(filename);
            QueueEvent.postQueueEvent(oEvent);
            // Polls every 100 ms with no timeout, yielding so MATLAB keeps handling system events
            // while it waits. An exception from the sleep is printed and the wait continues until
            // dispatch has run.
            while (!oEvent.isDone()) {
                try {
                    NativeMatlab.yieldForSystemEvents();
                    Thread.sleep((long) 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class EditorOpenEvent extends QueueEvent {
        
        String fFilename;

        volatile boolean fDone;

        public EditorOpenEvent(String filename) {
            // Copies the name, so filename must not be null here.
            fFilename = new String(filename);
        }

        public void dispatch() {
            try {
                myOpenDocument(fFilename);
            } finally {
                // Set in finally so the waiting caller is released even when myOpenDocument
                // throws.
                fDone = true;
            }
        }

        boolean isDone() {
            return fDone;
        }
    }

    private static void myOpenDocument(String filename) {
        if (sExternalEditor != null) {
            sExternalEditor.openDocument(filename);
        } else {
            //First, see if this filename is already open.
            String fullPathname = EditorDocument.getFullPathname(filename);
            EditorViewContainer tmpDocument = getOpenDocument(fullPathname);
            if (tmpDocument != null) {
                tmpDocument.toFront();
            } else {
                try {
                    //If it is not open, check if it already exists.  If so, add it to the MRU
                    //and open the document.
                    if (FileUtils.fileExists(fullPathname)) {
                        EditorMRUFiles.addItem(fullPathname);

                        //open the file
                        tmpDocument = new EditorViewContainer(fullPathname);
                        addDocumentToDesktop(tmpDocument);
                        tmpDocument.setNextTarget(sMe);

                        //Force a garbage collection -- this may be the
                        //opening of a large file.
                        System.gc();
                    } else {
                        //3 is the "yes" reply, 4 the "no" reply.
                        int userpref = 3;

                        Object[] fileArray = new Object[] { filename };

                        String str = MessageFormat.format(intlString("question.DoesnotexistCreate"), fileArray);

                        boolean bGetOK = false;
                        // Asks only when the option is NAMEDBUFFER_PROMPT.
                        if (EditorOptions.getNamedBufferOption() != EditorOptions.NAMEDBUFFER_PROMPT) {
                            bGetOK = false;
                        } else {
                            bGetOK = true;
                        }

                        if (EditorOptions.getNamedBufferOption() == EditorOptions.NAMEDBUFFER_CREATE) {
                            userpref = 3;
                        } else if (EditorOptions.getNamedBufferOption() == EditorOptions.NAMEDBUFFER_DONTCREATE) {
                            userpref = 4;
                        }

                        if (bGetOK) {
                            boolean initedFrame = false;
                            Frame firstFrame = null;
                            Vector docs = EditorApplication.getOpenDocuments();
                            // The alert needs a parent frame. With no documents open, a temporary
                            // frame is made and disposed once the alert is answered.
                            if (docs.size() >= 1) {
                                firstFrame = ((EditorViewContainer) docs.elementAt(0)).getFrame();
                            } else {
                                //Need to create a new frame for the dialogs we put up...
                                firstFrame = new MWFrame();
                                initedFrame = true;
                                if (PlatformInfo.isWindows()) {
                                    //Put the frame far off to the left so that
                                    //it is not seen.
                                    firstFrame.setTitle(intlString("MATLABEditor"));
                                    firstFrame.setLocation(-900, 400);
                                    firstFrame.setVisible(true);
                                } else {
                                    firstFrame.setLocation(300, 200);
                                }
                            }

                            MWCheckbox checkbox = new MWCheckbox(intlString("msg.Prompt"), false);

                            MWPanel panel = new MWPanel(new FlowLayout(FlowLayout.LEFT));

                            panel.setInsets(new Insets(5, 0, 0, 0));
                            panel.add(checkbox);

                            MWAlert alertdlg = new MWAlert(
                                firstFrame, 
                                intlString("MATLABEditor"), 
                                str, 
                                3, 
                                null, 
                                "resources/alerticon.gif", 
                                panel);

                            alertdlg.setVisible(true);
                            userpref = alertdlg.getReply();

                            // A checked box stores the answer, so later missing files skip the
                            // prompt. Any reply other than 3 is stored as don't-create.
                            if (checkbox.getState()) {
                                if (userpref == 3) {
                                    EditorOptions.setNamedBufferOption(EditorOptions.NAMEDBUFFER_CREATE);
                                } else {
                                    EditorOptions.setNamedBufferOption(EditorOptions.NAMEDBUFFER_DONTCREATE);
                                }
                            }
                            
                            if (initedFrame)
                                firstFrame.dispose();
                        }

                        if (userpref == 3) {
                            EditorViewContainer container = new EditorViewContainer();
                            // A null or empty name leaves the new buffer unnamed.
                            if (filename != null && filename.length() > 0) {
                                container.setFilename(filename);
                            }
                            EditorApplication.addDocumentToDesktop(container);
                            container.setNextTarget(sMe);
                        }
                    }
                } catch (OutOfMemoryError errOOM) {
                    System.out.println(intlString("msg.Notenoughmemorytoeditfile"));
                    System.gc();
                }
            }
        }
    }

    //Package-private to be available to other editor windows.
    static String intlString(String key) {
        // A missing key raises MissingResourceException.
        return sRes.getString(key);
    }
    
    static ResourceBundle getSRes() {
        return sRes;
    }
    
    //INTERFACE TO MATLAB

    /**
     * Open a file and scroll to the specified line.
     * @param filename The name of the file name of the requested open document.
     * @param lineno The specified line number to show.
     */
    public static void openDocumentToLine(String filename, int lineno) {
        // Defaults: staff 1, column 1, bring the window to the front, no selection.
        openDocumentToLine(filename, lineno, 1, 1, true, false);
    }

    /**
     * The parameter order here differs from the private overload: scrollDown comes before the
     * staff values and is moved to the end when forwarded.
     */
    public static void openDocumentToLine(String filename, int lineno,
        boolean scrollDown, int staffNumber, int staffColumn) {
        openDocumentToLine(filename, lineno, staffNumber, staffColumn, scrollDown, false);
    }
    
    public static void openDocumentToLine(String filename, int lineno,
		boolean scrollDown, boolean select) {
		openDocumentToLine(filename, lineno, 1, 1, scrollDown, select);
	}
	
    /**
     * staffNumber arrives 1-based and is passed on 0-based; staffColumn is passed through
     * unchanged. A file that is neither open nor on disk shows nothing. An open file that is not
     * scrolled to is left where it is, but its line is still shown.
     */
    private static void openDocumentToLine(String filename, int lineno, int staffNumber,
		int staffColumn, boolean scrollDown, boolean select) {
        if (sExternalEditor != null) {
            sExternalEditor.openDocumentToLine(filename, lineno, scrollDown, select);
		} else {
			//First, see if this filename is already open.
            String fullPathname = EditorDocument.getFullPathname(filename);
			EditorViewContainer tmpDocument = getOpenDocument(fullPathname);
			if (tmpDocument != null) {
                if (scrollDown) {
    				tmpDocument.toFront();
                }
			} else {
				//If it is not open but exists, add it to the MRU and open the document.
                if (FileUtils.fileExists(fullPathname)) {
                    EditorMRUFiles.addItem(fullPathname);
                    tmpDocument = new EditorViewContainer(fullPathname);
                    addDocumentToDesktop(tmpDocument);
			        tmpDocument.setNextTarget(sMe);
                }
			}
            // For example, 3 becomes 2, and 0 or -5 becomes 0.
            if (staffNumber >= 1) {
                staffNumber--;
            } else {
                staffNumber = 0;
            }
            
            if (tmpDocument != null) {
                tmpDocument.showLine(lineno, staffNumber, staffColumn, select);
            }
		}
    }

    /*
     * Open an MATLAB M-file and scroll to the speficied function
     * If a subfunction name is given and the subfunction is not found,
     * the main function is shown. If the main function does not exist,
     * no action is taken.
     * @param filename The name of the file to load
     */
    public static void openDocumentToFunction(String filename, String funcName, String subfuncName) {
        // Unlike openDocumentToLine, a file that is not open is added to the MRU and opened
        // without checking that it exists on disk.
        if (sExternalEditor != null) {
            sExternalEditor.openDocumentToFunction(filename, funcName, subfuncName);
		} else {
			//First, see if this filename is already open.
            String fullPathname = EditorDocument.getFullPathname(filename);
			EditorViewContainer tmpDocument = getOpenDocument(fullPathname);
			if (tmpDocument != null) {
				tmpDocument.toFront();
                tmpDocument.showFunction(funcName, subfuncName);
			} else {
				//If it is not open, add it to the MRU and open the document.
                EditorMRUFiles.addItem(fullPathname);
                tmpDocument = new EditorViewContainer(fullPathname);
                addDocumentToDesktop(tmpDocument);
                tmpDocument.setNextTarget(sMe);
                tmpDocument.showFunction(funcName, subfuncName);
            }
		}
	}

    public static void openDocumentToFunction(String filename, String funcName) {
        openDocumentToFunction(filename, funcName, null);
    }
    
    /**
     * Open a file chosen from a file selector
     */
    public static void openADocument() {
        // The parent frame stays null when no documents are open.
        Frame firstFrame = null;
        Vector docs = getOpenDocuments();
        if (docs.size() >= 1) {
            firstFrame = ((EditorViewContainer) docs.elementAt(0)).getFrame();
        }

        MWFileFilter fileFilters = new MWFileFilter(100, 15);

        // On Windows the dialog reports to sMe, and sDlog keeps it so actionPerformed can
        // recognise its event.
        if (PlatformInfo.isWindows()) {
            //The chosen file is handled in actionPerformed.
            sDlog = new MWFileDialog(firstFrame, intlString("title.OpenFile"), 0, fileFilters, sMe);
            sDlog.show();
        } else {            
            //Other platforms: read the chosen file once the dialog returns.
            MWFileDialog dlog = new MWFileDialog(firstFrame, intlString("title.OpenFile"), 0, fileFilters);
            dlog.show();
            if (dlog.getFile() != null) {
                String mFile = MFilePathUtil.mapPFileToMFile(dlog.getFile());

                // A chosen file that maps to no M-file name opens nothing.
                if (mFile == null || mFile.length() == 0) {
                    return;
                }
                File userFile = new File(dlog.getDirectory(), mFile);
                openDocument(StringUtils.toJavaPath(userFile.getAbsolutePath()));
            }
        }
    }

    //Windows ActionEvent
    public void actionPerformed(ActionEvent event) {
        // Handles only the current Windows open dialog. It is disposed whether or not a file was
        // chosen.
        if (event.getSource() == sDlog) {
            if (sDlog.getFile() != null) {
            	File userFile = new File(sDlog.getDirectory(), MFilePathUtil.mapPFileToMFile(sDlog.getFile()));
                
                // If the file does not already exist, make an attempt to
                // append .m to the filename and open it.
                if (!userFile.exists()) {
                	// But only if the filename contains no '.',
                	// 'foo.v' + '.m' is not ok.
                    int index = sDlog.getFile().indexOf('.');
                    if (index == -1) {
                    	// The retried ".m" name is not checked. If it is also missing,
                    	// openDocument applies the named-buffer option.
                    	userFile = new File(sDlog.getDirectory(), MFilePathUtil.mapPFileToMFile(sDlog.getFile() + ".m"));
                    }
                }
                
                openDocument(StringUtils.toJavaPath(userFile.getAbsolutePath()));

            }
            sDlog.dispose();
        }
    }
    
    /**
     * True only for a built-in document that is open, dirty and present on disk. An unsaved new
     * buffer reports false.
     */
    public static boolean isDocumentDirty(String filename) {

        boolean isDirty = false;
        if (sExternalEditor != null) {
            isDirty = sExternalEditor.isDocumentDirty(filename);
        } else {

            //Find out if this document is open
            String fullPathname = EditorDocument.getFullPathname(filename);
                
            EditorViewContainer tmpDocument = getOpenDocument(fullPathname);
            if (FileUtils.fileExists(fullPathname) && tmpDocument != null) {
                // The document is open and dirty
                if (tmpDocument.isDirty())
                    isDirty = true;
            }
        }
        return isDirty;

    }

    
    /**
     * Returns 0 when the document is not open, otherwise 1, even when the file is missing and
     * nothing was reloaded. An external editor supplies its own value.
     */
    public static int reloadDocument(String filename, boolean fromFile) {

        int reloaded = 1;
        if (sExternalEditor != null) {
            reloaded = sExternalEditor.reloadDocument(filename, fromFile);
        } else {

            //Find out if thie document is open
            String fullPathname = EditorDocument.getFullPathname(filename);
                
            EditorViewContainer tmpDocument = getOpenDocument(fullPathname);
            if (tmpDocument == null) 
                reloaded = 0;
            else {
                if (FileUtils.fileExists(fullPathname)) {
                    // The document is open, reload it from file.
                    tmpDocument.reloadFile(fromFile);
                } 
            }
        }
        return reloaded;

    }

    /**
     * Same rule as reloadDocument: 0 when not open, otherwise 1 whether or not anything was saved.
     */
    public static int saveDocument(String filename, boolean fromFile) {

        int saved = 1;
        if (sExternalEditor != null) {
            saved = sExternalEditor.saveDocument(filename, fromFile);
        } else {

            //Find out if thie document is open
            String fullPathname = EditorDocument.getFullPathname(filename);
                
            EditorViewContainer tmpDocument = getOpenDocument(fullPathname);
            if (tmpDocument == null) 
                saved = 0;
            else {
                if (FileUtils.fileExists(fullPathname)) {
                    // The document is open, save it.
                    tmpDocument.saveFile(fromFile);
                } 
            }
        }
        return saved;

    }
    
    
    /**
     * Adds a window for a specified document.  If it is currently
     * positioned over the top of the canonical window location, it steps 
     * it down.
     * @param tmpDocument The EditorViewContainer to position.
     */
    static void addDocumentToDesktop(EditorViewContainer tmpDocument) {
        Desktop desk = MLDesktop.getMLDesktop();
        
        Component tmpFrame = null;
        DTDockPath dockPath = null;
        
        MWFrameProxy proxy = (MWFrameProxy) tmpDocument.getParent();
        
        int startPath = 0;
        Vector docs = EditorApplication.getOpenDocuments();
        // The snapshot can already contain tmpDocument, as the check below allows, so a size of 0
        // or 1 is treated as the first window.
        if (docs.size() <= 1) {
            String layout = EditorOptions.getDockPath();
            // A saved dock layout is used only for a non-external editor with a non-empty path.
            // The proxy is then sized to the saved bounds.
            if (!EditorOptions.isExternal() && layout != null && layout.length() > 0) {
                Rectangle bounds = EditorOptions.getEditorWindowBounds();
                ((Component) proxy).setSize(bounds.width, bounds.height);
                dockPath = new DTDockPath(layout);
            } else {
                dockPath = new DTDockPath(proxy);
            }
        } else if (!EditorOptions.isTabMode()) {
            //Add this as a standalone window.
            dockPath = new DTDockPath(proxy);
        } else {
            //Otherwise, add as a tab to the first container
            Component firstFrame = null;
            // This branch has at least two entries, so elementAt(1) is valid when the first entry
            // is the new document itself. startPath 1 marks a tab, which skips the bounds step
            // below.
            EditorViewContainer tmp = (EditorViewContainer) docs.elementAt(0);
            if (tmp == tmpDocument) {
                tmp = (EditorViewContainer) docs.elementAt(1);
            }
            
            MWFrameProxy proxy2 = (MWFrameProxy) tmp.getParent();
            DTClient client = (DTClient) proxy2.getDTClient();
            dockPath = client.getDockPath();
            startPath = 1;
        }
        
        // With no desktop yet, the client is added through the static MLDesktop entry point
        // instead.
        if (desk == null) {
            //No desktop yet, so add the client through MLDesktop.
            MLDesktop.addClient(tmpDocument, dockPath, tmpDocument.getLongName());
        } else { 
	        desk.addClient(tmpDocument, dockPath, tmpDocument.getLongName(), true);
        }
        
        //Only set bounds for undocked windows that were not added as a tab.
	    if (!tmpDocument.isDockedInDesktop() && startPath == 0) {
	        //If this is the first document, run out to the saved
	        //location.
	        if (docs.size() == 1) {
                sWindowRect = EditorOptions.getEditorWindowBounds();
            } else {
                //Otherwise, increment the window position and add this
				//document to the new window location.
				if (sWindowRect == null) {
                    sWindowRect = EditorOptions.getEditorWindowBounds();
                }
                // Each further window cascades 15 pixels right and down from the last one. An edge
                // that reaches the screen edge wraps that coordinate to 0: on a 768-pixel-high
                // screen, y 415 with height 360 gives 775, so y becomes 0.
                sWindowRect.setLocation(sWindowRect.x + 15, sWindowRect.y + 15);
                
				if ((sWindowRect.y + sWindowRect.height) >= sScreenSize.height) {
                    sWindowRect.y = 0;
                }
				
				if ((sWindowRect.x + sWindowRect.width) >= sScreenSize.width) {
                    sWindowRect.x = 0;
                }
	        }
            
            //Reset the size/maximization
            int state = EditorOptions.getEditorWindowMinMaxState();
            MWFrame frame = tmpDocument.getExternalFrame();
            if (frame != null) {
                ((Component) frame).setBounds(sWindowRect);
                // Only state 1 maximizes; the bounds are applied either way.
                if (state == 1) {
                    frame.setMaximized(true);
                }
            }
		}
    }
    
    /**
     * Closes all open document windows.
     * @returns true as long as no document cancelled the close.
     */
    public static synchronized boolean orderedCloseAll() {
        boolean isOK = true;
        EditorViewContainer tmpDocument;

        int count = sDocuments.size();
        int i = count - 1;
        //Close the dirty ones first.
        Vector cleanVec = new Vector(sDocuments.size());
        // Walking from the end keeps the remaining indices valid if a close removes its document
        // from sDocuments.
        while (i >= 0 && isOK) {
            tmpDocument = (EditorViewContainer) sDocuments.elementAt(i);
            //Close the window if this document is dirty.
            //
            if (tmpDocument.isDirty()) {
                isOK = tmpDocument.close();
            } else {
                cleanVec.addElement(tmpDocument);
            }
            i--;
        }

        if (isOK) {
            i = cleanVec.size() - 1;
            while (i >= 0 && isOK) {
                isOK = ((EditorViewContainer) cleanVec.elementAt(i)).close();
                i--;
            }
        }

        return isOK;
    }
    

    /**
     * Closes all open document windows.
     * @returns true as long as no document cancelled the close.
     */
    public static synchronized boolean closeAll() {
        boolean isOK = true;
        EditorViewContainer tmpDocument;
        //Close in reverse order in which they were created.
        int i = sDocuments.size() - 1;
        while (i >= 0 && isOK) {
            tmpDocument = (EditorViewContainer) sDocuments.elementAt(i);
            //Stop if a document cancels the close.
            isOK = tmpDocument.close();
            i--;
        }
        return isOK;
    }

    /**
     * Saves all open document windows.
     */
    public static synchronized void saveAll() {
        // The count is taken once, under the class lock shared by addDocument and removeDocument.
        int count = sDocuments.size();

        for (int i = 0; i < count; i++) {
            EditorViewContainer tmpDocument = (EditorViewContainer) sDocuments.elementAt(i);
            //Save only the documents with unsaved changes.
            if (tmpDocument.isDirty()) {
                tmpDocument.saveFile(false);
            }
        }
    }

    /**
     * Closes all open document windows, and exits when standalone.
     * @returns true as long as no document cancelled the close.
     */
    public static boolean quit() {
        // Exits only when every document closed and the editor is standalone. Inside MATLAB the
        // result is just returned.
        boolean result = closeAll();
        if (result && sIsStandalone) {
            System.exit(0);
        }
        return result;
    }

    public static boolean isStandalone() {
        return sIsStandalone;
    }

    static void setStandalone(boolean isStandalone) {
        sIsStandalone = isStandalone;
    }

    /**
     * The replace dialog's search filters follow the document count: added for the first document,
     * removed with the last.
     */
    static synchronized void addDocument(EditorViewContainer tmpDocument) {
        sDocuments.addElement(tmpDocument);
        tmpDocument.setNextTarget(sMe);
        
        if (sDocuments.size() == 1) {
            MWReplaceDialog dlg = MWReplaceDialog.getReplaceDialog();
            if (dlg != null) {
                dlg.addSearchFilters(1);
                tmpDocument.addReplaceListener();
            }
        }
    }

    static synchronized void removeDocument(EditorViewContainer tmpDocument) {
        sDocuments.removeElement(tmpDocument);
        if (sDocuments.size() == 0) {
            MWReplaceDialog dlg = MWReplaceDialog.getReplaceDialog();
            if (dlg != null) {
                dlg.removeSearchFilters(1);
            }
        }
    }

    static Matlab getMatlab() {
        return sMatlab;
    }

    /**
     * Callers get a snapshot to iterate without the class lock; the documents themselves are
     * shared.
     */
    public static synchronized Vector getOpenDocuments() {
        return (Vector) sDocuments.clone();
    }    

    /**
     * Commands not listed here go to the superclass.
     */
    public void doCommand(int command) {
        switch (command) {

        case 100:
            newDocument();
            break;
        case -111:
            quit();
            break;
        case 118:
            closeAll();
            break;
        case 352:
            saveAll();
            break;
        case 130:
        	openADocument();
        	break;
        default:
            super.doCommand(command);
            break;
        }
    }

    public boolean isCommandEnabled(int command) {
        boolean result = true; //everything is enabled for now

        return result;
    }
    
    /**
     * Handles the interest response to DBSTACK
     */
    private void handleStackReply(String replyVal) {
        //A reply longer than 5 characters means there is a stack, so we are debugging.
        if (replyVal != null && replyVal.length() > 5) {
            setInDebugMode(true);
        }
    }
    
    /**
     * Handle the behavior for when a Matlab debugger-specific interest update is found.
     */
    private void handleDebugInterest(Object obj) {
        MWMessage msg = (MWMessage) obj;
        int what = ((Integer) msg.findData("eventid", Integer.class)).intValue();
		
        if (what == 67108864) {
            //Stopped in the debugger.
            interestDebugStop(msg);
        } else if (what == 268435456) {
            //Reset the in-debug mode components.
            setInDebugMode(false);
        } else if (what == -8) {
            // familyid 0 sets sDBStopRegistered, which from then on disables debugStopFromCCode.
            int eventId = ((Integer) msg.findData("familyid", Integer.class)).intValue();
            if (eventId == 0) {
                sDBStopRegistered = true;
            }
        }
    }

    private void handleWorkspaceInterest(Object obj) {
        MWMessage msg = (MWMessage) obj;
        // A message without a level, or with level 0, is ignored.
        Integer replyStatus = ((Integer) msg.findData("level", Integer.class));

        if (replyStatus == null) {
            return;
        }

        int status = replyStatus.intValue();
        if (status != 0) {
            replyStatus = ((Integer) msg.findData("status", Integer.class));
            //Input requester 1 means the debugger is waiting for input.
            if (replyStatus != null && Matlab.getInputRequester(replyStatus.intValue()) == 1) {
                interestDebugStop(msg);
            }
        }
    }
    
    /**
     * Checks to see if the file is already opened by the editor.
     * @param fn name of the file
     */
    public static boolean isDocumentOpened(String fn) {
        if (fn == null) {
            return false;
        }   
        
        String fullPathname = EditorDocument.getFullPathname(fn);
        EditorViewContainer tmpDocument = getOpenDocument(fullPathname);
        return tmpDocument != null;
    }
    
    
    /**
     * Requires a lineno entry whenever a non-empty file name is present. For an open file, the
     * window comes forward without activation and debug mode is set. With graphical debugging off,
     * only the mode is set. Otherwise the file is opened at the line.
     */
    private void interestDebugStop(MWMessage mwMsg) {
        String btFilename = null;
        Integer btLineNum  = null;
        
        if(mwMsg == null) return;
        
        //Get the file name and line number where the debugger stopped
        btFilename = (String) mwMsg.findData("string", String.class);
                    
        if (btFilename == null || btFilename.length() <= 0) {
            return;
        }     
            
        // P-file names map to their M-file, so the source text is found and shown.
        btFilename = MFilePathUtil.mapPFileToMFile(btFilename);
        btLineNum = (Integer) mwMsg.findData("lineno", Integer.class);    
        
        //If the file is open, then show the debug mode to the user.
        if (isDocumentOpened(btFilename)) {
            //If the file is active, get the frame proxy
            //and bring it to the front.
            MWFrameProxy proxy = null;                                
            
            // isDocumentOpened has already matched; this lookup fetches the container itself.
            EditorViewContainer tmpDocument = getOpenDocument(EditorDocument.getFullPathname(btFilename));
                
            if (tmpDocument != null) {
                proxy = (MWFrameProxy) tmpDocument.getFrameProxy();
            }
            if (proxy != null) {
                proxy.toFrontNoActivate();
                tmpDocument.requestFocus();
                tmpDocument.showLine(btLineNum.intValue());
            }
            setInDebugMode(true);
            return;
        }    
   
        //If not, we should show the debug file here
        if (!EditorOptions.getGraphicalDebugging()) {
            setInDebugMode(true);
            return;                    
        }
    
        if (!sPrefInlineDebugging) {
            showDebugger(btFilename, btLineNum.intValue());
        } else {
            //Open without bringing the window to the front.
            openDocumentToLine(btFilename, btLineNum.intValue(), false, false);
        }
    }
    
    static void addDebugStateListener(ActionListener listener) {
        // AWTEventMulticaster treats a null chain as empty and returns null once the last listener
        // is removed, which the null test in processActionEvent relies on.
        sActionListener = (ActionListener) AWTEventMulticaster.add(sActionListener, listener);
    }
    
    static void removeDebugStateListener(ActionListener listener) {
        sActionListener = (ActionListener) AWTEventMulticaster.remove(sActionListener, listener);
    }
    
    private static void processActionEvent() {
        if (sActionListener != null) {
            // The event carries no state; listeners read getInDebugMode for the new value.
            sActionListener.actionPerformed(new ActionEvent(EditorApplication.sMe, ActionEvent.ACTION_PERFORMED, DEBUGSTATECHANGED));
        }
    }

    private class ExtEditorPrefListener implements PrefListener {
        public void prefChanged(PrefEvent event) {
            // Runs for either preference; the editor is reloaded only when the class name changed.
            loadExternalEditor();
        }
    }
    
    /**
     * The other-editor preference selects an external editor only when it starts with "-eei". The
     * rest, trimmed, is a class name, so "-eei MyEditor" loads MyEditor. Any failure leaves
     * sExternalEditor null, and the built-in editor is used.
     */
    private static void loadExternalEditor() {
        if (EditorOptions.getBuiltinEditor()) {
            sExternalEditor = null;
        } else {
            // Check the Other Editor to see if it is an
            // external editor interface (EEI) descendent.
            String editorName = EditorOptions.getOtherEditor();
            if (editorName != null && editorName.startsWith("-eei")) {
                String className = editorName.substring(4).trim();
                // A class already loaded under the same name is kept as is. After a failed load
                // the name is null, so the next preference change retries.
                if (!className.equals(sExternalEditorName)) {
                    try {
                        Class eeiClass = Class.forName(className);
                        if (eeiClass != null) {
                            // getInterfaces lists only the interfaces the class declares itself,
                            // so a class that gets ExternalEditorInterface only through a
                            // superclass is rejected.
                            Class[] interfaces = eeiClass.getInterfaces();
                            int i = 0;
                            while (i < interfaces.length) {
                                if (interfaces[i].equals(ExternalEditorInterface.class)) {
                                    // Pushing i past the length marks a match. With 2 interfaces,
                                    // a match leaves i at 12, while no match leaves it at 2 and
                                    // raises ClassCastException below.
                                    i = interfaces.length + 10;
                                } else {
                                    i++;
                                }
                            }
                            
                            if (i == interfaces.length) {
                                throw new ClassCastException();
                            }
                            // Needs an accessible no-argument constructor. Instantiation
                            // exceptions fall into the generic EEIError message below.
                            sExternalEditor = (ExternalEditorInterface) eeiClass.newInstance();
                            sExternalEditorName = className;
                        }
                    } catch (Error eErr) {
                        Object[] fileArray = new Object[] { eErr };
                        String str = MessageFormat.format(intlString("error.EEIError"), fileArray);
                        System.out.println(str);
                        sExternalEditor = null;
                    } catch (Exception e) {
                        if (e instanceof ClassCastException) {
                            Object[] fileArray = new Object[] { className };
                            String str = MessageFormat.format(intlString("error.EEIClassException"), fileArray);
                            System.out.println(str);
                        } else if (e instanceof ClassNotFoundException) {
                            Object[] fileArray = new Object[] { className };
                            String str = MessageFormat.format(intlString("error.EEIClassNotFound"), fileArray);
                            System.out.println(str);
                        } else {
                            Object[] fileArray = new Object[] { e };
                            String str = MessageFormat.format(intlString("error.EEIError"), fileArray);
                            System.out.println(str);
                        }
                        sExternalEditor = null;
                    }
                }
            } else {
                sExternalEditor = null;
            }
        }
        
        // The name is cleared whenever no external editor is active, so choosing the same class
        // again later loads it afresh.
        if (sExternalEditor == null) {
            sExternalEditorName = null;
        }
    }    
    
    /**
     * Main for standalone running
     */
    public static void main(String[] args) {
        try {
            sIsStandalone = true;
            if (args == null || args.length == 0) {
                newDocument();
            } else if (args.length == 1) {
                openDocument(args[0]);
            } else {
                System.out.println(intlString("error.Onlyoneargumentallowed"));
                System.exit(-1);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Each instance handles one reply type. Its handlers run on the enclosing instance, which is
     * sMe.
     */
    class InterestCallback implements CompletionObserver {
        
        int fReplyType;
           
        public InterestCallback(int whatType) {
            fReplyType = whatType;
        }
           
        public void completed(int id, Object result) {
            if (fReplyType == DEBUG_INTEREST) {                   
                handleDebugInterest(result);
            } else if (fReplyType == WORKSPACE_INTEREST) {
                handleWorkspaceInterest(result);
            } else if (fReplyType == STACK_MESSAGE) {
                // Stack replies arrive as a String; the other types arrive as MWMessage.
                handleStackReply((String) result);
            }
        }
    }
}
