package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.MFilePathUtil;
import com.mathworks.ide.widgets.MatlabCommandWidget;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.command.MWCommandAdapter;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.undo.UndoEvent;
import com.mathworks.mwt.undo.UndoManager;
import com.mathworks.mwt.undo.UndoManagerListener;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Holds the state for one document: its editor view, its file and
 * its undo history.
 *
 */
public class EditorDocument extends MWCommandAdapter
{
    private static ResourceBundle sRes;
    private static final int BUFSIZE = 16*1024;  // 16K
    /**
     * Shared by all documents and only ever incremented, so untitled numbers are never reused. The
     * first untitled buffer gets no number; later ones get "Untitled2", "Untitled3" and so on.
     */
    private static int sUntitledNum = 1;
    
    /**
     * saveFileAs recognises untitled buffers by this prefix, so it must match what the constructor
     * assigns.
     */
    private static final String UNTITLED_STRING = 
        ((PlatformInfo.getAppearance() == 1) ?
         "Untitled" : "untitled");
   
    // The editor view being displayed.  
    private EditorView fEditorView;
  
    private File fFile;
    private String fFilename;
    private String fFullPathname;

    private EditorViewContainer fViewContainer;
    private UndoManager fUndoManager;
    private UndoEventHandler fUndoHandler;
    private Matlab fMatlab;
    private long fLastModified;

    /**
     * Create a new, empty document, go into the undo listener list to detect 
     * dirty state, and setup the command center currently used for all editor
     * docs.
     *
     * @param viewContainer Owner of this document.
     * @param matlab The Matlab object to use for callbacks (eg, debugging)
     * @param commandCenter The editor's command center.
     */
    public EditorDocument(EditorViewContainer viewContainer,
                          Matlab matlab,
                          MWCommandCenter commandCenter)
    {
        this (viewContainer, matlab, commandCenter, null);
    }
    
    
    /**
     * Create a new document from a file.
     *
     * @param matlab The Matlab object to use for callbacks (eg, debugging)
     * @param commandCenter The editor's command center.
     */
    public EditorDocument(EditorViewContainer viewContainer,
                          Matlab matlab,
                          MWCommandCenter commandCenter, 
                          String pathname)
    {
        super();

        // sRes is static and is reassigned by every new document; the alerts and the inner classes
        // all read it.
        sRes = EditorApplication.getSRes();
        fViewContainer = viewContainer;
        
        if (pathname == null) {
            if (sUntitledNum == 1) {
                setFilename(UNTITLED_STRING);
            } else {
                setFilename(UNTITLED_STRING + sUntitledNum);
            }
            // Overrides whatever setFilename stored, so an untitled buffer's full pathname is just
            // its name. saveFileAs relies on this to recognise the untitled case.
            fFullPathname = fFilename;
            
            sUntitledNum++;
        } else {
            fFile = new File(pathname);
            setFilename(fFile.getName());
            // Runs after setFilename so that this normalized pathname replaces any
            // working-directory path setFilename may have stored.
            setPathname(pathname);
            // Needs fFile set first; the recorded time is the baseline reloadFileIfChanged
            // compares against.
            setTimeLastModified();
        }
        
        setCommandCenter(commandCenter);
        
        // The undo manager must exist before the handler is registered and before the view is
        // hooked to it. The history is cleared before the view exists, so the new document starts
        // clean.
        fUndoManager = new UndoManager();    
        fUndoHandler = new UndoEventHandler();

        addUndoManagerListener(fUndoHandler);
        clearUndoHistory();
        
        fEditorView = new EditorView(this, matlab);
        fEditorView.setNextTarget(this);
        fEditorView.addUndoListener(fUndoManager);
        
        fMatlab = matlab;
        // Needs the command center from setCommandCenter and the undo manager, because it reads
        // canUndo and canRedo.
        setInitialCommandStates();

    }

    public void dispose()
    {
        if (fEditorView != null) {
            fEditorView.dispose();
        }
    }

    /**
     * Read in the file contents, repeating reads until the whole file is in.
     */
    CharBuffer readFileContents(CharBuffer patBuf)
    {
        InputStreamReader reader = null;
        
        // With no file, or a file missing on disk, patBuf is returned untouched. A read exception
        // is printed and the buffer is returned as far as it was filled.
        if ((fFile != null) && fFile.exists()) {
            try {
                int readRet;
                int offset = 0;
                
                // Use the file length as the expected number of characters.
                int size = (int)fFile.length();
                char[] rawBuf = null;
                    
                patBuf.ensureCapacity(size);
                rawBuf = patBuf.getRawBuf();
                reader = new FileReader(fFullPathname);
                
                // An empty file skips the loop and leaves size 0. Otherwise reading stops at the
                // expected size or at end of file, and the buffer size is set to the characters
                // actually read.
                if (size > 0) {
                    for (; offset < size; offset += readRet) {
                        readRet = reader.read(rawBuf, offset, rawBuf.length - offset);
                        
                        // Quit reading when we reach the end of file.
                        if(readRet < 0)
                            break;
                    }
                }
                
                patBuf.setSize(offset, false);
                
            } catch (java.lang.Exception excep) {
                excep.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        try {
                            // Ensure the file lock is released.
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable t) {
                }
            }
        }
        return patBuf;
    }

    void addReplaceListener()
    {
        fEditorView.addReplaceListener();
    }

    public String getFilename()
    {
        return fFilename;
    }

    String getPathname()
    {
        return fFullPathname;
    }
    
    
    /**
     * get full absolute pathname: eliminate a.p or a.P
     * AND change from backslash to slash on IBMPC
     */
    static String getFullPathname(String fileArg)
    {
        return FileUtils.absolutePathname(MFilePathUtil.mapPFileToMFile(fileArg));
    }
    

    boolean saveFile(boolean renamed)
    {
        boolean returnVal;

        // An untitled document goes to Save As, and a read-only file goes to the read-only prompt;
        // otherwise the file is overwritten in place.
        if (fFile == null) {
            returnVal = saveFileAs();
        } else  {
            if (isFileReadOnly()) {
                returnVal = saveReadOnly();
            } else {
                returnVal = writeFile(renamed);
            }
        }
        return returnVal;
    }


    /**
     * Save a buffer to a file. 
     *
     */
    boolean saveFileAs()
    {
        boolean returnVal = false;
        boolean renamed = false;
        // Captured before any renaming; it is compared with the chosen path and passed to the view
        // container as the old name.
        String pathnameSaved = getPathOrUntitledName();

        // Setup initial save filename.
        String saveDialogInitFilename;       // Default filename in dialog
        MWFileDialog fileDlg;

        fileDlg = new MWFileDialog(MWComponent.getComponentFrame(fEditorView),
                                   sRes.getString("title.Savefileas"),
                                   1, 1);

        // If this is the first time for this view, then 
        if (fFile == null) {
            String functionName = fEditorView.getFunctionName(0);
            if (fFilename.indexOf('.') == -1) {
                // No extension in filename yet
                if (functionName != null  && functionName.length() != 0) {
                    saveDialogInitFilename = functionName + ".m";
                } else {
                    saveDialogInitFilename = fFilename + ".m";
                }
            } else {
                if (fFilename.endsWith(".m")) {
                    // MATLAB file we'll put the function name there but don't
                    // muck with the filename if it's not a function
                    if (functionName != null  && functionName.length() != 0) {
                        saveDialogInitFilename = functionName + ".m";
                    } else {
                        saveDialogInitFilename = fFilename;
                    }
                } else {
                    // Unusual filename, go ahead and save as it is.
                    saveDialogInitFilename = fFilename;
                }
            }
        } else {
            // Once the file has been named, just reuse the existing filename.
            saveDialogInitFilename = fFilename;
        }

        // Start the dialog in the file's directory, or in the MATLAB current
        // directory for untitled buffers.
        if (fFile != null) {
            // Cuts the filename off the end of the full path: "/work/foo.m" with "foo.m" gives
            // "/work/".
            int lastDirIndex = fFullPathname.lastIndexOf(fFilename);
            String initDirectory = fFullPathname.substring(0, lastDirIndex);
            
            if ((initDirectory != null) && (initDirectory.length() > 0)) {
                MWFileDialog.setCurrentDirectory(initDirectory);
            }
        } else {
            String initDirectory = fFullPathname;
            int startLastFile = initDirectory.lastIndexOf(fFilename);
            // Uses > 0, not >= 0, so a pathname that is only the name, as for untitled buffers, is
            // kept whole and then replaced by the current directory.
            if (startLastFile > 0) {
                initDirectory = initDirectory.substring(0, startLastFile);
            }

            // If filename is Untitled..., then set to CWD, else leave the path alone.
            if ((fFilename != null) && (fFilename.length() > 0) &&
                fFilename.startsWith(UNTITLED_STRING))
            {
                initDirectory = MatlabPath.getCWD();
            }
            
            if ((initDirectory != null) && (initDirectory.length() > 0)) {
                MWFileDialog.setCurrentDirectory(initDirectory);
            }
        }

        fileDlg.setFile(saveDialogInitFilename);
        fileDlg.show();

        if ((fileDlg.getFile() != null) && (fileDlg.getFile().length() != 0)) {
            String alrtMsg = "";
            String filename = fileDlg.getFile();
            boolean addedDotM = false;

            // Paths are normalized by getFullPathname before comparing. Only a new path counts as
            // renamed, and only a renamed file gets the .m check.
            if (!(getFullPathname(new File(fileDlg.getDirectory(), filename).getPath()).equals(pathnameSaved))) {
                renamed = true;
            
                // Warn if this isn't a .m file
                if (!filename.endsWith(".m")) {
                    if (filename.indexOf(".") == -1) {
                        // No extension found in the name, add one if user wants.
                        if (PlatformInfo.getPlatform() == 1) {
                            filename = filename + ".m";
                            addedDotM = true;
                        } else {
                            alrtMsg = sRes.getString("question.Addmtothefilename");
                            
                            MWAlert addmAlert = new MWAlert(
                                ((MWContainer)fEditorView).getFrame(), 
                                sRes.getString("MATLABEditor"),
                                alrtMsg, 3);
                            int reply = addmAlert.getReply();
                            if (reply == 3) {
                                filename = filename + ".m";
                                addedDotM = true;
                            }
                        }
                    }
                }
            }
 
            // Try to save, if file already exists, ask to overwrite
            File oldFile = fFile;
            File outFile = new File(fileDlg.getDirectory(), filename);

            int reply = 3;
            // On platform 1 the overwrite question is asked only when .m was appended here; on
            // platform 2 it is asked whenever the target exists. On any other platform reply stays
            // 3 and the save goes ahead.
            if (((PlatformInfo.getPlatform() == 1) && addedDotM
                 && outFile.exists())
                || ((PlatformInfo.getPlatform() == 2) && outFile.exists()) )
            {
                Object [] args = new Object[1];
                args[0] = filename;
            
                alrtMsg = MessageFormat.format(sRes.getString("question.OverwriteFile"),
                                               args);
              
                MWAlert saveAlrt = new MWAlert(((MWContainer)fEditorView).getFrame(),
                                               sRes.getString("MATLABEditor"),
                                               alrtMsg, 3); 
                reply = saveAlrt.getReply();
            }

            if (reply == 3) {
                // fFile is switched before saving so the write goes to the new file. saveFile may
                // route through saveReadOnly and back into saveFileAs. On failure the old file is
                // restored below.
                fFile = outFile;
                returnVal = saveFile(renamed);
            } 
        
            if (returnVal) {
                // If a successful save as, then record the new file name.
                EditorMRUFiles.addItem(getFullPathname(fFile.getPath()));

                // The names are updated first, because the view and the container read the new
                // pathname.
                setFilename(fFile.getName());
                setPathname(fFile.getPath());

                // Tell the view and the view container about the new name.
                fEditorView.setFilename(getPathname(), fFile);
                fViewContainer.fileNameChange(pathnameSaved, getPathname());
                enableMDependentCommands(isMFileOrUntitled());
            } else {
                // If no successful save as, reset the file pointer.
                fFile = oldFile;
            }
        } else {
            returnVal = false;
     
            // An empty name shows an alert; a null name returns false without one.
            if (fileDlg.getFile() != null) {
                String alrtMsg = sRes.getString("msg.InvalidFilename");
                
                MWAlert fileAlrt = new MWAlert(((MWContainer)fEditorView).getFrame(),
                                               sRes.getString("MATLABEditor"),
                                               alrtMsg, 1);
            }
        }
        return returnVal;
    }


    boolean saveReadOnly()
    {
        String alrtMsg;
        boolean returnVal = false;
        
        Object [] args = new Object[1];
        args[0] = fFile.getPath();
        
        alrtMsg = MessageFormat.format(sRes.getString("msg.Thisisreadonly"),
                                       args);
        
        MWAlert readOnlyAlrt = new MWAlert(((MWContainer)fEditorView).getFrame(),
                                           sRes.getString("MATLABEditor"),
                                           alrtMsg, 6);
        int reply = readOnlyAlrt.getReply();
        
        // Reply 1 goes to Save As and reply 4 tries to make the file writable; any other reply
        // returns false without saving.
        if (reply == 1) {
            returnVal = saveFileAs();
        } else if (reply == 4) {
            NativeJava.changeFileAttribute(getPathname());
            
            // See if attempt to change works, if it doesn't, tell user...
            if (fFile.canWrite()) {
                returnVal = saveFile(false);
            } else {
                readOnlyAlrt = new MWAlert(((MWContainer)fEditorView).getFrame(),
                                           sRes.getString("MATLABEditor"),
                                           sRes.getString("msg.Nowriteaccess"),
                                           1);
            }
        }
        return returnVal;
    }

    
    private void doReload()
    {
        fEditorView.reloadFile(this);
        if (fMatlab != null) {
            MatlabPath.forceFcnTableUpdate(fFile, true);
        }

        // Set after the reload so that the reloaded text counts as clean.
        setCleanMarkerHere();
    }


    void reloadFileIfChangedNoPrompt()
    {
        if ((fFile != null) && fFile.exists()) {
            // Updating the timestamp first stops a later reloadFileIfChanged from prompting for
            // the same change.
            setTimeLastModified();
            doReload();
        }
    }

    private class Alertable implements Runnable {
        private Frame fFrame;
        private String fString;

        Alertable(String msg, Frame frame)
        {
            fFrame = frame;
            fString = msg;
        }
        
        public void run() {
            MWAlert alrt;
            int reply;
            
            alrt = new MWAlert(fFrame, sRes.getString("MATLABEditor"),
                               fString, 3);
            reply = alrt.getReply();
            
            if (reply == 3) {
                doReload();
            } else {
                // Poke the editor for now to make the dirty flag go away.
                MWTextComponent tc = fEditorView.getSyntaxArea();
                MWTextModel tm = tc.getModel();
                int cursorPos = tc.getView().getSelStart();
                // The replace needs a character at cursorPos, so a cursor at the end moves back
                // one: length 10 with the cursor at 10 replaces the character at 9. Empty text
                // skips the replace entirely.
                if (cursorPos == tm.length()) {
                    cursorPos--;
                }
                if (tm.length() > 0) {
                    tm.startCommand("Typing");
                    // Replaces the character at the cursor with itself as a "Typing" command, so
                    // an edit enters the undo history while the text stays the same.
                    tm.replace(cursorPos, cursorPos + 1, tm.charAt(cursorPos));
                    tm.endCommand();
                }
            }
        }
    }
    
    void reloadFileIfChanged()
    {
        if ((fFile != null) && fFile.exists()) {
            long cmpTime;
            
            cmpTime = fFile.lastModified();
            if (cmpTime > fLastModified) {
                // The timestamp is updated before the prompt, so a later check for the same change
                // does not start a second alert while this one is open.
                setTimeLastModified();
                
                String alrtMsg;
                
                Object [] args = new Object[1];
                args[0] = fFile.getPath();
                
                alrtMsg = MessageFormat.format(sRes.getString("question.ReloadModifiedFile"),
                                               args);
                // The alert runs on its own thread, so reloadFileIfChanged returns without waiting
                // for the reply; the reload or the edit happens later from that thread.
                Thread alertThread = new Thread(new Alertable(alrtMsg, 
                                                              ((MWContainer)fEditorView).getFrame()));
                alertThread.start();
            }
        }
    }
    
    private void setTimeLastModified()
    {
        fLastModified = fFile.lastModified();
    }
    
    
    /**
     * Write out the raw buffer to disk.
     *
     * Returns true if the file is written out without error.  Otherwise
     * displays an error if the file couldn't be opened and returns false.
     *
     * @param newName Does the file have a new name or should we just overwrite
     * the file on disk (choose Save... versus Save as...).
     */
    private boolean writeFile(boolean newName)
    {
        OutputStreamWriter writer = null;
        
        boolean returnVal = true;
        boolean wasDirty = false;
        boolean fileExists = false;
   
        // Taken before writing; it picks between moving the clean marker and only telling the view
        // it is clean.
        wasDirty = isDirty();
        char[] rawCharBuf =
            ((MWTextComponent)fEditorView.getSyntaxArea()).getModel().getRawCharBuf();

        try {
            // Checked before the FileWriter is created, because creating the writer makes the file
            // exist. The value later decides the function table update and the path rehash.
            fileExists = fFile.exists();
            
            writer = new FileWriter(fFile);
            
            // Only the model's length() characters of the raw buffer are written, in chunks of at
            // most BUFSIZE: 40000 characters go out as 16384, 16384 and 7232. Empty text writes
            // nothing and leaves the file empty.
            int len = ((MWTextComponent)fEditorView.getSyntaxArea()).getModel().length();
            int idx = 0;
            int amt = BUFSIZE;
            
            while(len > 0) {
                if(len < amt)
                    amt = len;
                writer.write(rawCharBuf, idx, amt);
                len -= amt;
                idx += amt;
            }
        }
        catch (Exception e) {
            returnVal = false;
            if (e instanceof FileNotFoundException) {
                if (fEditorView != null) {
                    MWAlert alrt;
                    Object [] args = new Object[1];
                    args[0] = e.getMessage();
                    
                    alrt = new MWAlert(((MWContainer)fEditorView).getFrame(),
                                       sRes.getString("MATLABEditor"),
                                       MessageFormat.format(sRes.getString("error.writingfile"),
                                                             args),
                                       1);
                } else {
                    e.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        } finally {
            if (writer != null) {
                try {
                    // Ensure the file lock is released.
                    writer.close();
                } catch (Exception e) {
                    // Closing flushes the writer's buffered characters, so a failed close counts
                    // as a failed save.
                    returnVal = false;
                    e.printStackTrace();
                }
            }
        }
            
        if (returnVal) {
            setTimeLastModified();
            if (fMatlab != null) {
                MatlabPath.forceFcnTableUpdate(fFile, fileExists);
                
                // Newly created files also need a path rehash on this vendor.
                if ((PlatformInfo.getVendor() == 6) &&
                    (!fileExists))
                {
                    fMatlab.evalConsoleOutput("rehash('path')");
                }
            }
            
            // When the buffer was already clean the marker is already in the right place, so only
            // the view is updated.
            if (wasDirty) {
                setCleanMarkerHere();
            } else {
                fEditorView.fileDirtied(false);
            }
        }

        return returnVal;
    }
    
    
    public UndoManager getUndoManager()
    {
        return fUndoManager;
    }

    
    /**
     * Close file...give user a chance to save it if dirty.
     */
    boolean closeFile()
    {
        boolean cancelled = false;
        MWAlert alrt;

        if (isDirty()) {
            String alrtMsg = "";
            int reply;
            
            Object [] args = new Object[1];
            args[0] = fFilename;
            
            alrtMsg = MessageFormat.format(sRes.getString("question.Savechangestofile"),
                                           args);
            // The alert type depends on the platform appearance.
            int alrtType = ( (PlatformInfo.getAppearance() == 0)
                             ? 5
                             : 4 );
            
            alrt = new MWAlert(((MWContainer)fEditorView).getFrame(), 
                               sRes.getString("MATLABEditor"),
                               alrtMsg, alrtType);
            reply = alrt.getReply();
            // Only reply 2 or a failed save cancels the close; any other reply closes without
            // saving.
            if (reply == 2) {
                // Nothing to do but cancel
                cancelled = true;
            } else if (reply == 3) {
                // Do the actual save.
                if (!saveFile(false)) {
                    cancelled = true;
                }
            }
        } 

        if (cancelled) {
            return false;
        }
        return true;
    }
    

    boolean isDirty()
    {
        return fUndoManager.isDirty();
    }


    boolean isFileReadOnly()
    {
        if (fFile != null) {
            if (fFile.exists() && !fFile.canWrite()) {
                return true;
            } 
            return false;
        } 
        return false;
    }
        

    public void doCommand(int command) 
    {
        switch (command) {
        case 350:
            {
                saveFile(false);
                break;
            }
        case 351:
            {
                saveFileAs();
                break;
            }
       case 400:
            {
                SourceControlCheckIn(); 
                break;
            }
        case 401:
            {
                SourceControlCheckOut();
                break;
            }
        case 402:{
            SourceControlUndoCheckout();
            break;
        }
        case 800:
            {
                undo();
                break;
            }
        case 810:
            {
                redo();
                break;
            }

        default:
            {
                super.doCommand(command); 
                break;
            }
        }
    }
    
    
    public boolean isCommandEnabled(int command)
    {
        boolean returnVal = false;
        
        switch (command) {
        case 350:
        case 351:
            {
                // Save and Save As (350 and 351) are always enabled.
                returnVal = true;
                break;
            }

        case 800:
            {
                returnVal = canUndo();
                break;
            }
        
        case 810:
            {
                returnVal = canRedo();
                break;
            }
            
        default:
            {
                returnVal = super.isCommandEnabled(command); 
            }
        }
        
        return returnVal;
    }


    /**
     * Return true if the file is named as a MATLAB file (.m or .cdr).
     *
     */
    boolean isMFile()
    {
        if (fFile == null) {
            return false;
        }
    

        String compareName;

        // On Unix the match is case sensitive, so "foo.M" is not an M file; elsewhere the name is
        // lowercased first. Untitled documents always return false.
        if (PlatformInfo.isUnix()) {
            // Should be .m or .cdr, assume case sensitive.
            compareName = fFilename; 
        } else {
            // No case sensitive file systems
            compareName = fFilename.toLowerCase();
        }

        if (compareName.endsWith(".m") || compareName.endsWith(".cdr")) {
            return true;
        }
        return false;
    }

    /**
     * Return true if the file is a MATLAB file or it doesn't exist on
     * disk yet (untitled).
     *
     */
    boolean isMFileOrUntitled()
    {
        if (fFile == null) {
            return true;
        }
        return isMFile();
    }


    protected Point getToolLocation(int toolType) 
    {
        return fViewContainer.getToolLocation(toolType);
    }

    
    void setFilename(String inFilename)
    {
        if (inFilename != null) {
            int fileLen = inFilename.length();
            // Strips one trailing dot: "foo." becomes "foo", while "foo.m" is unchanged.
            if (inFilename.lastIndexOf('.')+1 == fileLen) {
                fileLen--;
            }
            fFilename = inFilename.substring(0, fileLen);
            File tempFile = new File(inFilename);
            
            // If you can't find it as an absolute pathname, then try appending
            // the filename to the current matlab pathname.
            if (!tempFile.exists()) {
                fFullPathname = MatlabPath.getCWD() +
                    System.getProperty("file.separator") + inFilename;
            }
        } else {
            fFilename = null;
        }
    }

    private void setPathname(String newPathname)
    {
        fFullPathname = getFullPathname(newPathname);
    }
    
    
    /**
     * Return the filename if one hasn't been given.  Otherwise, return the
     * full pathname.
     */
    String getPathOrUntitledName()
    {
        // Untitled documents report just their name, since their pathname is only the name.
        if (fFile == null) {
            return fFilename;
        } 
        return getPathname();
    }


    /**
     * Return the EditorView currently being viewed by this document.
     */
    public EditorView getEditorView()
    {
        return fEditorView;
    }


    public File getFile()
    {
        return fFile;
    }
    

    /**
     * Save the file and eval it if it is a MATLAB file (filename ends
     * in .m).  This is a no-op it isn't.
     */
    void saveAndExecute()
    {
        boolean success = true;
        String activeFileWithoutM;
      
        // A clean buffer is not saved again; it still runs when it is an M file.
        if (isDirty()) {
            success = saveFile(false);
        }
        
        // Save the buffer if dirty and on success, make sure the file's
        // directory is usable and then run it.
        if (success && (fMatlab != null) && isMFile()) {
            // Stop any debugging session so we don't confuse MATLAB.
            if (isCommandEnabled(1600)) {
                fMatlab.evalConsoleOutput("dbquit");
            }
            
            activeFileWithoutM = fFilename.substring(0, fFilename.lastIndexOf('.'));
            RunCompletionObserver obs = new RunCompletionObserver();
            
            // The observer runs the file once the directory change reported through this object
            // completes.
            EditorPathChange pathChange =
                new EditorPathChange(((MWContainer)fEditorView).getFrame(),
                                     sRes.getString("msg.ToRun"),
                                     fFullPathname, fFile, obs);
        }
    }


    /**
     * Function called when the MATLAB prompt is returned after changing to
     * the directory and putting it on the path (if necessary).
     */
    class RunCompletionObserver implements CompletionObserver {
        /**
         * Drops the extension of the filename before evaluating it in the console.
         */
        public void completed(int execStatus, Object value) {
            // Run the file by its name without the .m or .cdr extension.
            MatlabCommandWidget.consoleEval(
                fFilename.substring(0, fFilename.lastIndexOf('.')));
        }
    }

    private void SourceControlCheckIn()
    {
       
        // Check-in happens only after a successful save. A successful saveFile always leaves fFile
        // set, because a failed Save As restores the old value.
        if( saveFile(false))
        {
            //second parameter - to not get user interaction for read-only and local copies 
            Object [] o = new Object[2];
            o[0] = fFile.getAbsolutePath();
            o[1] = new Boolean(false); //true to give user interaction for read-only and local copies 
            fMatlab.feval("checkinwin", o , new Vtrl_CmpObsr());
        }
    }

    
    private void SourceControlCheckOut()
    {
        if(fFile == null)
        {
            new MWAlert(((MWContainer)fEditorView).getFrame(), 
                        sRes.getString("SourceControl"),
                        sRes.getString("error.Filedoesnotexist"),
                        1);
            return;
        }
        else
        {  //if document is dirty ask the user for proceeding
            if(isDirty() )
            {
                MWAlert alrt = new MWAlert(((MWContainer)fEditorView).getFrame(),
                                     sRes.getString("SourceControl"),
                                     sRes.getString("question.FileChangedProceed"),
                                     3);
                // Reply 4 aborts; any other reply goes on with the check-out despite unsaved
                // changes.
                if(alrt.getReply() == 4)
                {
                    return;
                }
            }

            Object [] o = new Object[2];
            o[0] = fFile.getAbsolutePath();
            o[1]= new Boolean(false);
            fMatlab.feval("checkoutwin", o, new Vtrl_CmpObsr()); 
        }
    }

    private void SourceControlConfigure()
    {
        fMatlab.eval("cmoptsdialog", new Vtrl_CmpObsr()); 
    }
    

    private void SourceControlUndoCheckout()
    {
        if(fFile == null)
        {
            new MWAlert(((MWContainer)fEditorView).getFrame(), 
                    sRes.getString("SourceControl"),
                    sRes.getString("error.Filedoesnotexist"),
                    1);
            return;
        }
        else
        {
            //if document is dirty ask the user for proceeding
            if( isDirty() )
            {          
                MWAlert alrt = new MWAlert(((MWContainer)fEditorView).getFrame(),
                                          sRes.getString("SourceControl"),
                                          sRes.getString("question.FileChangedProceed"),
                                          3);
                // Reply 4 aborts; any other reply undoes the check-out despite unsaved changes.
                if(alrt.getReply() == 4)
                {
                    return;
                }
            }
            
            Object [] o = new Object[1];
            o[0] = fFile.getAbsolutePath();
            fMatlab.feval("undocheckout", o, new Vtrl_CmpObsr()); 
            
        }
       
    }

    private void enableMDependentCommands(boolean value)
    {
        // Command 1603 follows isMFileOrUntitled, which is re-evaluated after each successful Save
        // As.
        getCommandCenter().setCommandEnabled(1603, value);
    }

    /**
     * Set the undo/redo command states and, for the MATLAB-less editor,
     * disable the source control commands.
     */
    private void setInitialCommandStates()
    {
        getCommandCenter().setCommandEnabled(800, canUndo());
        getCommandCenter().setCommandEnabled(810, canRedo());
       
        //for MATLAB-less editor
        if(EditorApplication.isStandalone())
        {
           // The source control commands 400 to 402 are disabled in the standalone editor.
           getCommandCenter().setCommandEnabled(400, false);
           getCommandCenter().setCommandEnabled(401, false);
           getCommandCenter().setCommandEnabled(402, false);
        }
    }

    /** 
     * Clear the Undo history.
     */
    private void clearUndoHistory()
    {
        fUndoManager.clearUndoHistory();
    }


    private boolean canUndo()
    {
        return fUndoManager.canUndo();
    }
    
    
    private void undo()
    {
        if (fUndoManager.canUndo()) {
            // Updates are deferred across the undo and restored in finally, even if the undo
            // throws. When nothing can be undone it only beeps.
            fEditorView.beginDeferUpdates();
        
            try {
                fUndoManager.undo();
            } finally {
                fEditorView.endDeferUpdates();
            }
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }


    private boolean canRedo()
    {
        return fUndoManager.canRedo();
    }
    

    private void redo()
    {
        if (fUndoManager.canRedo()) {
            // Same pattern as undo: deferred updates are always ended, and it beeps when nothing
            // can be redone.
            fEditorView.beginDeferUpdates();
        
            try {
                fUndoManager.redo();
            } finally {
                fEditorView.endDeferUpdates();
            }
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
    

    /**
     * Delegates to Undo Manager handles the undoAbilityChanged,
     * redoAbilityChanged messages.
     *
     */
    private void addUndoManagerListener(UndoManagerListener listener)
    {
        fUndoManager.addUndoManagerListener(listener);
    }


    private void removeUndoManagerListener(UndoManagerListener listener)
    {
        fUndoManager.removeUndoManagerListener(listener);
    }


    private void setCleanMarkerHere()
    {
        fUndoManager.setCleanMarkerHere();
    }


    class CompletionCallback implements CompletionObserver {
        public void completed(int execStatus, Object value) {
        }
        public void CompletionCallback() {
        }
    }
    
    /**
     * Keeps the dirty indicator and the undo and redo command states in step with the undo
     * manager.
     */
    private class UndoEventHandler implements UndoManagerListener
    {
        public void dirtyStateChanged(UndoEvent e)
        {
            fViewContainer.dirtyStatusChanged();
            fEditorView.fileDirtied(isDirty());
        }
        
        public void undoabilityChanged(UndoEvent e)
        {
            getCommandCenter().setCommandEnabled(800, canUndo());
        }

        
        public void redoabilityChanged(UndoEvent e)
        {
            getCommandCenter().setCommandEnabled(810, canRedo());
        }
    }
        
               
    class Vtrl_CmpObsr implements CompletionObserver
    {
        public void completed(int execStatus, Object value)
        {
            // Only failed commands are reported. The error text is fetched with lasterr, and if
            // that call fails as well a generic version control error is shown.
            if (Matlab.getExecutionStatus(execStatus) != 0)
            {
                final Frame frame = ((MWContainer)fEditorView).getFrame();
                
                CompletionObserver actualMsg = new CompletionObserver() {
                    public void completed(int execStatus, Object value) {
                        if ((Matlab.getExecutionStatus(execStatus) == 0) )
                        {
                            MWAlert alrt = new MWAlert(frame, sRes.getString("title.Error"),(String) value, 1);
                        }
                        else
                        {
                            MWAlert alrt = new MWAlert(frame, sRes.getString("title.Error"), sRes.getString("error.versioncontrol"), 1);
                        }
                    }
                }; 
               
                //return last error from the command
                fMatlab.feval("lasterr",null,actualMsg);
             }
           
            
        }
    }
    
        
    /** 
     * For testing our Document.  
     */
    public static void main(String[] args)
    {

    }

}
