package com.mathworks.ide.editorexternal.emacs;

import com.mathworks.ide.editor.ExternalEditorInterface;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

/** Class implementing the EditorInterface for use by Emacs */
public class Emacs implements ExternalEditorInterface {

    // Global preferences and their defaults.
    public static final int     PREF_PORT_DEFAULT_VALUE = 5600;
    public static final String  PREF_PORT_KEY           = "EmacsLinkPort";
    public static final int     PREF_TIMEOUT_DEFAULT_VALUE = 30;
    public static final String  PREF_TIMEOUT_KEY        = "EmacsLinkTimeout";

    // Default Emacs program: "runemacs" on Windows, "emacs" elsewhere.
    public static final String PREF_PATH_DEFAULT_VALUE = 
        PlatformInfo.isWindows() ? "runemacs" : "emacs";

    public static final String  PREF_PATH_KEY           = "EmacsLinkPath";


    // Singleton, connect Emacs to Matlab.
         private static Emacs       sTheEditor;
         private static ResourceBundle sRStrings = ResourceBundle.getBundle("com.mathworks.ide.editorexternal.emacs.resources.RES_emacs");
         private MEITransceiver     fMEITransceiver;
         private Process            fEmacsProcess;
         private Debugger           fDebugger;
         private MCommandProcessor  fCommandProcessor;
         

    // Emacs constructor
    public Emacs() {
        // Each construction replaces the singleton. It is set before the Debugger is built, so
        // that Debugger's event handler finds this instance.
        sTheEditor = this;
        fDebugger = new Debugger();
    }

    //
    // Interface Implementation.
    //

    // Opens a new document.
    public void newDocument(String filename) {
        // The argument may be null or code text rather than a path, so it is not normalized; each \
        // is doubled so that it stays itself inside the Lisp string.
        String command = "(matlab-eei-new-document \""
            + (filename == null ? null : filename.replace("\\", "\\\\")) + "\")";
        sendMessage(command);
    }

    // Opens an existing document.
    public void openDocument(String filename) {
        String command = "(matlab-eei-open-document \"" 
            + normalizePath(filename)
            + "\")";
        sendMessage(command);
    }

    // Resolves bare file names against the current directory and uses / instead of \.
    // On Windows the path is also lower-cased.
    public static String normalizePath(String filename) {
        String resolvedName = null;
        // A name with no separator is resolved against MATLAB's current directory. On Windows,
        // "foo.m" in C:\Work becomes "c:/work/foo.m".
        if (filename.indexOf("/") == -1 && filename.indexOf("\\" ) == -1) {
            resolvedName = new File(MatlabPath.getCWD(), filename).getPath();
        } else {
            resolvedName = filename;
        }

        String newName = resolvedName.replace('\\', '/');
        if (PlatformInfo.isWindows()) {
            newName = newName.toLowerCase();
        }
        return newName;
    }

    // Opens a document at a specify cursor position.
    public void openDocumentToLine(String filename, int lineno, boolean selectLine, boolean toTop) {
        String command = "(matlab-eei-open-document-to-line \"" 
            + normalizePath(filename) 
            + "\" " 
            + lineno 
            + (selectLine ? " t " : " nil ")
            + (toTop      ? " t" : " nil")
            + ")";
        sendMessage(command);
    }

    // Opens a document at a specify cursor position.
    public void openDocumentToLine(String filename, int lineno, boolean selectLine, int first, int last) {
        // first and last are not used, and the to-top flag is always nil.
        String command = "(matlab-eei-open-document-to-line \"" 
            + normalizePath(filename) 
            + "\" " 
            + lineno 
            + (selectLine ? " t " : " nil ")
            + " nil"
            + ")";
        sendMessage(command);
    }
    

    // Opens a document at a specify cursor position for debug MATLAB mode.
    public void openDocumentForDebug(String filename, int lineno) {
        // The line is highlighted and the view is not scrolled to the top.
        openDocumentToLine(filename, lineno, true /*highlight*/, false /*set cursor to TOP*/);
    }


    // Opens a document to a specific function. Not implemented.
    public void openDocumentToFunction(String filename, String pathToFile, String functionName) {
    }


    // Closes a document. Not implemented.
    public void closeDocument(String filename) {
    }


    // Reloads a document that has changed on the disk.
    public int reloadDocument(String filename, boolean reload) {
        return 0; // Needed by the interface.
    }


    // Saves a document in this Editor/Debugger.
    public int saveDocument(String filename, boolean save) {
        return 0; // Needed by the interface.
    }


    // Returns the state of the save flag.
    public boolean isDocumentDirty(String filename) {
        return false;
    }


    // Close all files.
    public int closeAll() {
        sendMessage("(matlab-eei-close-all)");
        return 1;
    }


    // This method allows Matlab to shut down the Editor/Debugger.
    public void dispose() {
        quit();
    }


    // This method switches Emacs into debugger mode.
    public void debugMode(boolean mode) {
    }

    // Launch EEI channel.
    public synchronized boolean launch() {

        // Prevent starting Emacs twice.
        if (isRunning()) return true;

        // Initialize communication channel.
        fMEITransceiver = new MEITransceiver();
        // The transceiver starts listening before Emacs starts, so Emacs can connect when it runs
        // matlab-eei-connect.
        if (! fMEITransceiver.startConnect()) return false;

        // Thread waiting for Emacs to connect.
        Thread connectThread = fMEITransceiver.getConnectThread();
        if (connectThread == null) {
            System.err.println(getRStr("s001"));
            return false;
        }

        // Start Emacs process.
        try {
            String startUpCommand = getEmacsPath() + " -f matlab-eei-connect"; 
            fEmacsProcess = Runtime.getRuntime().exec(startUpCommand);
        } catch (IOException e) {
            System.err.println(getRStr("s010"));
            System.err.println(getRStr("s011"));
            return false;
        }

        if (fEmacsProcess == null) {
            System.err.println(getRStr("s020"));
            return false;
        }

        // Wait for Emacs to connect.
        try {
            // Waits up to the timeout preference in seconds plus 5 seconds; the default 30 gives
            // 35000 ms. The connection is checked next, because join also returns on timeout.
            connectThread.join(getConnectTimeout() * 1000 + 5000);
        } catch (InterruptedException e) {
            System.err.println(getRStr("s030"));
            fEmacsProcess.destroy();
            fEmacsProcess = null;
            return false;
        }

        // On failure the process is destroyed and cleared so isRunning reports false.
        if (! fMEITransceiver.isConnectedToEmacs()) {
            System.out.println(getRStr("s030"));
            fEmacsProcess.destroy();
            fEmacsProcess = null;
            return false;
        }

        // Create message handler, for lisp command communication.
        // Ready for business-- communication channel is established.
        fCommandProcessor = new MCommandProcessor(this);
        fCommandProcessor.start();

        return true;
    }


    // Shuts down the command processor and the connection to Emacs.
    public void quit() {
        // Afterwards isRunning is false, so the next sendMessage launches Emacs again.
        if (fCommandProcessor != null) fCommandProcessor.quit();
        fCommandProcessor = null;
        if (fMEITransceiver != null) fMEITransceiver.disconnect();
        fMEITransceiver = null;
        fEmacsProcess = null;
    }


    // Verify Emacs is running and started.
    public boolean isRunning() {
        if (fEmacsProcess == null) return false;
        return true;
    }


    // Get the global singleton Emacs object.
    public static Emacs getTheEditor() {
        return sTheEditor;
    }


    // Get the Transceiver object from the Emacs Interface.
    public MEITransceiver getTheTransceiver() {
        return fMEITransceiver;
    }


    // Send a general message from Matlab to Emacs.
    public void sendMessage(String command) {
        // Launches on demand. If the launch fails, the message is dropped without notice.
        if (! isRunning()) launch();
        if (isRunning()) fMEITransceiver.send(command);
    }


    // Receive a general message from Emacs to Matlab.
    private String receiveMessage() {
        if (! isRunning()) launch();
        // Returns null when no connection could be made.
        if (isRunning()) return fMEITransceiver.receive();
        return null;
    }


    // Get the Debugger object.
    public Debugger getTheDebugger() {
        return fDebugger;
    }


    // String resource retrieval.
    public static String getRStr(String key) {
        if (sRStrings == null) {
            System.err.println("Fatal error: missing string resource file.");
            return null;
        } else {
            return sRStrings.getString(key);
        }
    }


    // Global EEI preferences.
    public int getConnectTimeout() {
        // Seconds; launch multiplies this by 1000 for the join timeout.
        return Prefs.getIntegerPref(PREF_TIMEOUT_KEY, PREF_TIMEOUT_DEFAULT_VALUE);
    }

    // Global EEI preferences.
    public int getConnectPort() {
        return Prefs.getIntegerPref(PREF_PORT_KEY, PREF_PORT_DEFAULT_VALUE);
    }

    // Global EEI preferences.
    public String getEmacsPath() {
        return Prefs.getStringPref(PREF_PATH_KEY, PREF_PATH_DEFAULT_VALUE);
    }
}
