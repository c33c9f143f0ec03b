/*
 * Links MATLAB to an external Emacs process. A single static instance is used by the debugger,
 * command and transport classes. launch starts a loopback listener through MEITransceiver, runs
 * Emacs so that it connects back, waits for the connection and then starts an MCommandProcessor
 * thread that reads Emacs requests. Outgoing editor calls are built as Lisp forms and sent through
 * sendMessage, which launches Emacs on demand. isRunning depends only on whether a process
 * reference is held, and quit clears it.
 */
package com.mathworks.ide.editorexternal.emacs;

import com.mathworks.ide.editor.ExternalEditorInterface;
import com.mathworks.util.PlatformInfo;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Emacs implements ExternalEditorInterface
{
    private MEITransceiver fMEITransceiver;
               
    private MCommandProcessor fCommandProcessor;
        
    private Debugger fDebugger;
    
    private Process fEmacsProcess;
         
    /**
     * Set by the constructor and read through getTheEditor by DebugEventHandler, MCommand,
     * MCommandProcessor and MEITransceiver, so the most recently built Emacs receives all their
     * traffic.
     */
    private static Emacs sTheEditor;
   
    /**
     * Seconds MEITransceiver waits for Emacs to connect, and the port it listens on. Both come
     * from the preferences bundle.
     */
    private int fConnectTimeout;
    private int fConnectPort;
        
    private static ResourceBundle sRStrings = 
        ResourceBundle.getBundle("com.mathworks.ide.editorexternal.emacs.resources.RES_emacs");
        
    /**
     * Unlike sRStrings, a missing preferences bundle leaves this null instead of failing class
     * loading, and getRPref then reports it.
     */
    private static ResourceBundle sRPrefs = 
        loadPrefsBundle("com.mathworks.ide.editorexternal.emacs.resources.RES_emacs_prefs");    

    private static ResourceBundle loadPrefsBundle(String name) {
        try {
            return ResourceBundle.getBundle(name);
        } catch (MissingResourceException e) {
            return null;
        }
    }
 
    public Emacs() { 
        // This must come before new Debugger(), because that creates a DebugEventHandler whose
        // field initializer calls getTheEditor and would otherwise get a null or earlier editor.
        Emacs.sTheEditor = this;
        
        fDebugger = new Debugger();
    
        String time = getRPref("connect_timeout");
        if (time == null) {
            System.err.println(Emacs.getRStr("s005"));
            time = "30"; // The default in case resource load fails.
        }
        // parseInt throws NumberFormatException if the preference value is not a plain integer;
        // only an absent value falls back to the default.
        fConnectTimeout = Integer.parseInt(time);

        String port = getRPref("connect_port");
        if (port == null) {
            System.err.println(Emacs.getRStr("s006"));
            port = "5600"; // The default in case resource load fails.
        }
        fConnectPort = Integer.parseInt(port);
    }
          
    //////////////////////////////////////////////////////////////////
    // ExternalEditorInterface methods.

    public void newDocument(String file)
    {
        // Backslashes are doubled instead of converted, so the path survives as an Emacs Lisp
        // string literal. A null file becomes the text null inside the quotes.
        String msg = "(matlab-eei-new-document \""
            + (file == null ? null : file.replace("\\", "\\\\")) + "\")";
        sendMessage(msg);
    }
    
    public void openDocument(String file)
    {
        // normalizePath calls path.replace, so a null file throws NullPointerException here.
        file = normalizePath(file);
        String msg = "(matlab-eei-open-document \"" + file + "\")";
        sendMessage(msg);
    }
    
    /**
     * normalizePath
     *   Convert \\ to / and make the path lowercase if on a
     * case insensitive platform.
     *
     * @param String path - path to normalize.
     * @return String - normalized path.
     */
    public static String normalizePath(String path) {
        // For example, on Windows C:\Work\Foo.m becomes c:/work/foo.m. On other platforms only the
        // slashes change.
        String newPath = path.replace('\\', '/');
        // Make it lowercase for case insensitive platforms.
        if (PlatformInfo.isWindows())
            newPath = newPath.toLowerCase();
            
        return newPath;
    }
    
    public void openDocumentToLine(String file,  
                                        int lineNumber,
                                        boolean lineNumberVisible,
                                        boolean makeVisible)
    {
        file = normalizePath(file);
        
        String msg = "(matlab-eei-open-document-to-line " +
            "\"" + file + "\"" +
            lineNumber + 
            (lineNumberVisible ? " t " : " nil ") + 
            (makeVisible ? " t" : " nil") +
            ")";
        
        sendMessage(msg);
    }
    
    public void openDocumentToLine(String file,
                                        int lineNumber, 
                                        boolean lineNumberVisible, 
                                        int startColumn,
                                        int endColumn) 
    {
        file = normalizePath(file);
        
        // The column range is not used; make-visible is always sent as nil.
        String msg = "(matlab-eei-open-document-to-line " +
            "\"" + file + "\"" +
            lineNumber + 
            (lineNumberVisible ? " t " : " nil ") + 
            " nil" + // make visible
            ")";
        
        sendMessage(msg);
    }
   
    public void openDocumentToFunction(String file, 
                                           String className,
                                           String functionName) 
    {
        // Not completely implemented for emacs.
    }
    
    public void closeDocument(String file) {
        // Not completely implemented for emacs.
    }
    
    public int reloadDocument(String file, boolean promptIfModified) 
    {
        int ret = 0;
        // Not completely implemented for emacs.
        return ret;
    }
    
    public int saveDocument(String file, boolean saveAs) 
    {
        int ret  = 0;
        // Not completely implemented for emacs.
        return ret;
    }
    
    public boolean isDocumentDirty(String file) 
    {
        // Not completely implemented for emacs.
        return false;
    }
    
    public void debugMode(boolean flag) 
    {
        // Not completely implemented for emacs.
    }
    
    /**
     * Synchronized so that concurrent sendMessage calls cannot start two listeners and two Emacs
     * processes.
     */
    public synchronized boolean launch() 
    {
        if (isRunning()) {
            return true;
        }
        
        // The listener must be bound before Emacs starts, because the -f matlab-eei-connect
        // argument makes Emacs connect back at once.
        fMEITransceiver = new MEITransceiver();
        boolean success = fMEITransceiver.startConnect();
        
        if (!success) {
            return false;
        }
            
        Thread t = fMEITransceiver.getConnectThread();
        if (t == null) {
            System.err.println(getRStr("s001"));
            return false;
        }
            
        try {
            Runtime runtime = Runtime.getRuntime();
                
            String emacsExec = "emacs";
            if (PlatformInfo.isWindows())
                emacsExec = "runemacs";
                    
            // On Windows runemacs is started instead of emacs. An IOException means the executable
            // could not be run.
            fEmacsProcess = runtime.exec(emacsExec + " -f matlab-eei-connect");
                
        } catch (IOException e) {
            System.err.println(getRStr("s010"));
            System.err.println(getRStr("s011"));
            return false;
        }
            
        if (fEmacsProcess == null) {
            System.err.println(getRStr("s020"));
            return false;
        }
            
        try {
            // The accept itself gives up after the connect timeout, so an extra five seconds is
            // allowed. With the default of 30 that is 35000 ms.
            t.join(getConnectTimeout() * 1000 + 5000);
        } catch (InterruptedException e) {
            System.err.println(getRStr("s030"));
            fEmacsProcess.destroy();
            fEmacsProcess = null;
            return false;
        }
            
        // The connect thread sets the flag only after the socket streams are set up. join gives
        // visibility of that write, and a false value means a timeout or I/O failure, so the
        // started Emacs is destroyed.
        if (fMEITransceiver.isConnectedToEmacs() == false) {
            System.out.println(getRStr("s030"));
            fEmacsProcess.destroy();
            fEmacsProcess = null;
            return false;
        }
            
        // Reading of Emacs requests begins only after the connection exists, because the processor
        // thread fetches the transceiver once at start.
        fCommandProcessor = new MCommandProcessor(this);
        fCommandProcessor.start();
        return true;
    }
    
    public void quit()
    {
        // The processor is stopped first, so that when its pending receive returns null after
        // disconnect, it sees fShouldContinue false and does not call quit again.
        fCommandProcessor.quit();
        fCommandProcessor = null;
        fMEITransceiver.disconnect();
        fMEITransceiver = null;
        fEmacsProcess = null;
    }
    
    public boolean isRunning()
    {
        // Running means only that a process reference is held. quit and the failure paths in
        // launch clear it, and the process itself is not polled.
        if (fEmacsProcess == null) {
            return false;
        } else {
            return true;
        }
    }
    
    //////////////////////////////////////////////////////////////////
    // General accessors.

    //////////////////////////////////////////////////////////////////
    // Returns the most recently created Emacs editor.
    public static Emacs getTheEditor()
    {
        return sTheEditor;
    }
    
    // Provides access to the connection with Emacs.
    public MEITransceiver getTheTransceiver()
    {
        return fMEITransceiver;
    }
    
    public void sendMessage(String msg) {
        // When launch fails, isRunning stays false and the message is dropped without notice.
        if (!isRunning())
            launch();
        
        if (isRunning())
            fMEITransceiver.send(msg);
    }
    
    private String receiveMessage() {
        if (!isRunning())
            launch();
        
        if (isRunning())
            return fMEITransceiver.receive();
        else
            return null;
    }
    
    public Debugger getTheDebugger()
    {
        return fDebugger;
    }
    
    //////////////////////////////////////////////////////////////////
    // Get a string from a resource bundle.  
    public static String getRStr(String key)
    {
        // getString throws MissingResourceException for an unknown key, unlike getRPref, which
        // returns null.
        if (sRStrings == null) {
            System.err.println("Fatal error: missing string resource file.");
            return null;
        }
            
        return sRStrings.getString(key);
    }
    
    //////////////////////////////////////////////////////////////////
    // Get a preference from a resource bundle.  
    public static String getRPref(String key)
    {
        if (sRPrefs == null) {
            System.err.println("Fatal error: missing preferences resource file.");
            return null;
        }

        // A missing key returns null, which the constructor replaces with its built-in defaults.
        try {
            return sRPrefs.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
    
    public int getConnectTimeout() {
        return fConnectTimeout;
    }
    
    public int getConnectPort() {
        return fConnectPort;
    }
}
