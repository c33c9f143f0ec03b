package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.MFilePathUtil;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.command.MWCommandAdapter;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.undo.UndoEvent;
import com.mathworks.mwt.undo.UndoManager;
import com.mathworks.mwt.undo.UndoManagerListener;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ResourceBundle;

// EditorDocument does most of the work for the Editor: file I/O, undo, etc.
// There's one EditorDocument for each open MATLAB Text File or (to-be-saved)
// Untitled File.

public class EditorDocument extends MWCommandAdapter {
    private static ResourceBundle sRes;

    // Chunk size for writing
    private static final int BUFSIZE = 1024*16;

    // For untitled files, keep a counter so we can name them uniquely
    private static int sUntitledNum = 1;

    /**
     * The casing is chosen once, when the class loads, and every untitled name is built from it.
     */
    private static final String UNTITLED_STRING =
                        (PlatformInfo.getAppearance() == 1) ?
                         "Untitled" : "untitled" ;
    // Containment references
    private EditorView fEditorView;
    
    // The file on disk; null for untitled documents
    private File fFile;

    // Cached base file name and full path
    private String fFilename;
    private String fFullPathname;

    // Back reference to the viewContainer that this document has been deposited in
    private EditorViewContainer fViewContainer;
    
    // Tracks undo history and dirty state; fUndoHandler listens for its changes
    private UndoManager fUndoManager;
    private UndoEventHandler fUndoHandler;
    
    // Interface to MATLAB, used for function table updates, running and source control
    private Matlab fMatlab;
    
    // Modification time of the file as last seen by this document
    private long fLastModified;
    
   /**
     * For untitled files, no filename needs to be supplied.
     */
    public EditorDocument(EditorViewContainer viewContainer, Matlab matlabInterface, MWCommandCenter commandCenter) {
	    this(viewContainer, matlabInterface, commandCenter, null);
	}
	
    public EditorDocument(EditorViewContainer viewContainer, Matlab matlabInterface, MWCommandCenter commandCenter, String fullPathname) {
        // sRes is static, so each new document reassigns the bundle that every document shares.
        sRes = EditorApplication.getSRes();
        
        fViewContainer = viewContainer; 
        if (fullPathname==null) {
	        // A new untitled file
	        if (sUntitledNum==1) {
	            // The first untitled document gets the bare name and later ones get a number, e.g.
	            // "untitled", "untitled2", "untitled3". The counter is static, is shared by every
	            // document and is never decremented, so a name is not handed out again after its
	            // document closes.
	            setFilename(UNTITLED_STRING);
	        } else {
	            setFilename(UNTITLED_STRING+sUntitledNum);
             }
	        // An untitled document has fFile left null and the base name as its path. saveFile
	        // relies on the null fFile to send the first save to saveFileAs.
	        fFullPathname = fFilename;
	        sUntitledNum++;
        } else {
	        // An existing file
	        fFile = new File(fullPathname);
	        setFilename(fFile.getName());
	        setPathname(fullPathname);
	        setTimeLastModified();
        }
        setCommandCenter(commandCenter);

        // Set up undo tracking
        fUndoManager = new UndoManager();
        fUndoHandler = new UndoEventHandler();
        addUndoManagerListener(fUndoHandler); 
        clearUndoHistory(); 

        // The view is created after the undo manager so that it can be registered as an undo
        // source just below.
        fEditorView = new EditorView(this, matlabInterface); 
        // Commands the view does not handle are passed on to this document.
        fEditorView.setNextTarget(this);
        fEditorView.addUndoListener(fUndoManager);
        fMatlab = matlabInterface;
        
        // This needs both the command center and the undo manager set up above, because it asks
        // them for the undo and redo states.
        setInitialCommandStates();
    } 
    
    public void dispose() { 
        if (fEditorView!=null) 
            fEditorView.dispose(); 
    }

	//	Return the file contents as a CharBuffer (array of chars with auto-resize)
	CharBuffer readFileContents(CharBuffer fileBuf) {
	    int bytesRead;
	    InputStreamReader fileReader = null;
	    
		try {
		    // An untitled or missing file leaves fileBuf exactly as it was passed in. A read error
		    // is only printed, and the buffer is returned in whatever state it reached.
		    if ((fFile!=null) && (fFile.exists())) {
			    fileReader = new FileReader(fFullPathname);
		        // The capacity is taken from the file length in bytes, cast to int.
		        fileBuf.ensureCapacity((int)fFile.length());
			    char[]charBuffer=fileBuf.getRawBuf();
			    bytesRead = fileReader.read (charBuffer,0, charBuffer.length);
				// read returns -1 at end of stream, so the clamp keeps setSize from ever getting a
				// negative size.
				bytesRead = java.lang.Math.max(0,bytesRead);
		        fileBuf.setSize(bytesRead, false);
		    }
		} catch (Exception ex){
		    ex.printStackTrace();
		} finally {
		    try {
			    if (fileReader!=null)
	                fileReader.close();
			} catch (Exception ex){
	 	       ex.printStackTrace();
	  	  	} finally {
	            fileReader = null; 
	        }
		}
	    return fileBuf;
	}

	void addReplaceListener() {
	    fEditorView.addReplaceListener();    
	}

    public String getFilename() { return fFilename; }
    
    /**
     * Returns the full pathname of the file that this EditorDocument either loaded
     * or saved as.  If it hasn't been saved yet, the pathname is the same as the 
     * filename.
     */
    String getPathname() { return fFullPathname; }
    
    // Maps a P-file to its M-file and returns the absolute path, or the mapped
    // path if it can't be made absolute
    static String getFullPathname(String aFilename) {
    	// A P-file name is first mapped to its M-file. If the native conversion gives null or an
    	// empty string, the mapped, possibly relative path is returned instead.
    	String mappedPath = StringUtils.toJavaPath(MFilePathUtil.mapPFileToMFile(aFilename));
    	String absolutePath = NativeJava.toAbsolutePath(mappedPath);
      String returnMe = absolutePath;

      if ((absolutePath == null) || (absolutePath.length() == 0)) {
          returnMe = mappedPath;
      }
      return returnMe;
    }
    
    static boolean fileExists(String aFilename) {
    	aFilename = getFullPathname(aFilename);
    	// The path is trimmed only after mapping, so surrounding spaces in the name do not affect
    	// the existence check.
    	aFilename = aFilename.trim();
    	
    	File aFile = new File(aFilename);
    	boolean returnMe = false;
    	if (aFile.exists()) returnMe = true;
    	
    	return returnMe;
	}

    // Saves to the current file; asks for a name if untitled and handles
    // read-only files.
    boolean saveFile(boolean  modifiedOnDisk) {
        if (fFile==null) {
            return saveFileAs();
        } else {
            if (isFileReadOnly())
                return saveReadOnly();
            else
                return writeFile(modifiedOnDisk);
        }
    }
    
    //  Open the File Browser for the user to name a filename
    //  Do the appropriate thing (an Alert can be brought-up) if file exists. 
    //  Return true if the file got saved.
    boolean saveFileAs() {
        boolean returnValue=false;
        boolean modifiedOnDisk=false;
		// The old path is captured before fFile can change. It is used for the same-file check
		// below and for fileNameChange once the save succeeds.
		String oldPathname =  getPathOrUntitledName();
        
        // Open up the File Dialog
    	MWFileDialog fileDialogBox = new MWFileDialog(MWComponent.getComponentFrame(fEditorView), sRes.getString("title.Savefileas"), 1, 1);
    	String saveDefaultName;
    	 
    	if (fFile == null) {
			// The default name comes from the function name at index 0 when it is non-empty. For
			// example, "foo" gives "foo.m", while a script or an empty view gives "untitled.m".
			String anyFunctionName = fEditorView.getFunctionName(0);
    	    if (anyFunctionName==null) {
    	        saveDefaultName = fFilename + ".m";
	    	} else if (anyFunctionName.length() == 0) { // Check if it is a script
	    		saveDefaultName = fFilename + ".m";
			} else { // It's probably a function
			    saveDefaultName = anyFunctionName + ".m";
			} 
        } else { 
        	saveDefaultName = fFilename;
		}
 
        // Set the directory
        if (fFile != null) {
            // Everything before the file name is the directory.
            int slashIndex = fFullPathname.lastIndexOf(fFilename);
            String dirString = fFullPathname.substring(0, slashIndex);

            // Set default directory
            if (dirString != null && dirString.length() > 0)
                MWFileDialog.setCurrentDirectory(dirString);
        }

        fileDialogBox.setFile(saveDefaultName);
        fileDialogBox.show();
		
        // Do a sanity check
		if (fileDialogBox.getFile()==null
	        || fileDialogBox.getFile().length()==0) {
		    // A null file means the dialog was dismissed, so no alert is shown. An empty name gets
		    // the invalid-filename alert.
		    if (fileDialogBox.getFile()!=null) {
                String msg = sRes.getString("msg.InvalidFilename");
                new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("MATLABEditor"), msg, MWAlert.BUTTONS_OK);                   
            }
		    returnValue=false;
		} else {

            // Set when the .m extension was appended to the chosen name.
            boolean addButton = false;
	        
            // The file name the user chose
	        String newFilename = fileDialogBox.getFile();
	        
            // When the chosen path resolves to the current one, modifiedOnDisk stays false and the
            // extension handling is skipped.
            if(getFullPathname((new File(fileDialogBox.getDirectory(), newFilename)).getPath()).equals(oldPathname)) {
                // Do nothing, we're just going to resave the same document
            } else {
                modifiedOnDisk=true;
                // ".m" is considered only when the name has no dot at all. "foo" becomes "foo.m",
                // while "foo.txt" is kept as typed. On platform 1 the extension is appended
                // without asking; elsewhere the user is asked first.
                if (!newFilename.endsWith("."+"m") && (newFilename.indexOf(".") == -1)) {         
                    if (PlatformInfo.getPlatform() == 1) {
                        newFilename = newFilename + "."+"m";
                        addButton = true; 
                    } else {
                        String msg = sRes.getString("question.Addmtothefilename");
                        if (new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("MATLABEditor"), msg, MWAlert.BUTTONS_YESNO).getReply() == MWAlert.YES) {
                            newFilename = newFilename + "."+"m";
                            addButton = true;
                        }
                    }
                }
            }
            
            // Now that the newFilename is settled, see if we should overwrite an existing file? 
    		File oldFile = fFile;
            int reply = MWAlert.YES;
            // The overwrite question is asked only when ".m" was added after the dialog closed,
            // because the dialog saw the name without it.
            if (addButton && (new File(fileDialogBox.getDirectory(), newFilename)).exists()) {
                Object[] objs = {newFilename};
                String msg = MessageFormat.format(sRes.getString("question.OverwriteFile"), objs);
                reply = new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("MATLABEditor"), msg, MWAlert.BUTTONS_YESNO).getReply();                   
            }
            
            if (reply == MWAlert.YES) {
                // We can set fFile without worrying about safely saving our old fFile because 
                // we already grabbed oldPathname.
	            fFile =  new File(fileDialogBox.getDirectory(), newFilename);
				// fFile is non-null at this point, so saveFile goes to writeFile or saveReadOnly
				// rather than straight back here.
				returnValue = saveFile(modifiedOnDisk);
            }
            
            // Change the filename if the file was saved
            if (returnValue) {
            	EditorMRUFiles.addItem(getFullPathname(fFile.getPath()));
                setFilename(fFile.getName());
                setPathname(fFile.getPath());
                // Update the view's filename
                fEditorView.setFilename(getPathname(), fFile);
                fViewContainer.fileNameChange(oldPathname, getPathname());
                enableMDependentCommands(isMFileOrUntitled());
            } else {
                // Not saved; restore the old file
                fFile = oldFile;
            }
        }
        return returnValue;
    }
       
    // Asks whether to save under another name or make the file writable
    boolean saveReadOnly() {
        int returnValue;
        // fFile is non-null here, because saveFile only reaches this method after its null check.
        Object[] objs = {fFile.getPath()};
        String msg = MessageFormat.format(sRes.getString("msg.Thisisreadonly"), objs);
        MWAlert readOnlyAlert = new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("MATLABEditor"), msg, MWAlert.BUTTONS_SAVEASOVERWRITECANCEL);
        returnValue = readOnlyAlert.getReply();
    
        if (returnValue == MWAlert.OK) {
            return saveFileAs();
        } else if (returnValue == MWAlert.NO) {
            // Try to make the file writable
            NativeJava.changeFileAttribute(getPathname());
            // Writability is checked again after the attribute change. If it still fails, the user
            // is alerted and nothing is written.
            if (fFile.canWrite())
                return saveFile(false);
            else {
                new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("MATLABEditor"), sRes.getString("msg.Nowriteaccess"), MWAlert.BUTTONS_OK);
                return false;
            }
        } else {
            return false;
        }
    }

   private void doReload() {
       // Reload the file into the view
       fEditorView.reloadFile(this);
       /** Force a refresh of the function tables for this file **/
       if (fMatlab!=null) 
           MatlabPath.forceFcnTableUpdate(fFile, true);
   }
                    
   // Reloads the file from disk without asking, if it exists.
   void reloadFileIfChangedNoPrompt() {
	   // This reloads whenever the file exists, whatever its timestamp.
	   if ((fFile!=null) && (fFile.exists()))  {
	       setTimeLastModified();
	       doReload();
	   }
   }
   
    // If the file has changed on disk, start a thread that asks the user whether to reload it.
    void reloadFileIfChanged() {
	    if ((fFile!=null) && (fFile.exists()))  {
		    // Only a newer timestamp prompts. The time is recorded before the prompt, so repeated
		    // calls while the alert is open do not prompt again for the same change. The alert
		    // runs on its own thread, so this call returns without waiting for the reply.
		    if (fFile.lastModified()>fLastModified) {
		        setTimeLastModified();
		        Object[] objs = {fFile.getPath()};
		        String msg = MessageFormat.format(sRes.getString("question.ReloadModifiedFile"), objs);
		        Thread thr= new Thread(new Alertable(msg, ((MWContainer) fEditorView).getFrame()));
		        thr.start();
		    }
		}
   }
   
   	private void setTimeLastModified() {
	        // This requires fFile to be non-null.
	        fLastModified = fFile.lastModified(); 
    }

    // Encode the text to the default file encoding.
    private boolean writeFile(boolean exists) { 
        FileWriter fileWriter=null;
        boolean success=true;
        // true if the file already existed before this write
		boolean modifiedOnDisk=false;
        // Write directly from the model's raw char buffer
		char[] rawCharBuf = getEditorView().getSyntaxArea().getModel().getRawCharBuf();

        try {
			// This is read before the FileWriter creates the file. It records whether the file
			// existed before this write, which is separate from the exists parameter.
			modifiedOnDisk = fFile.exists();
            fileWriter = new FileWriter(fFile);
            int remaining = getEditorView().getSyntaxArea().getModel().length();
            int offset = 0;
            int len = BUFSIZE;
    
            while (remaining>0) {
                if (remaining < len)
                    len = remaining;
		        fileWriter.write(rawCharBuf, offset, len);
        		remaining-=len;
		        offset+=len;            
            }
            // The clean marker is set only after every chunk is written. Any exception leaves the
            // document dirty.
            setCleanMarkerHere();
        } catch (Exception ex) {
            success=false;
            // Only FileNotFoundException is shown to the user, and only while a view exists. Other
            // exceptions are printed.
            if (ex instanceof FileNotFoundException)
				if (fEditorView!=null) {
					Object[] objs = { ex.getMessage() };
	                String msg = MessageFormat.format(sRes.getString("error.writingfile"), objs);
	                new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("MATLABEditor"), msg,
	                    MWAlert.BUTTONS_OK);
				} else {
	             	ex.printStackTrace();
				}
            else 
            	ex.printStackTrace();
        } finally {
            try {
                if (fileWriter!=null)
	                fileWriter.close();  
            } catch (Exception ex){
                ex.printStackTrace();   
            } finally {
                fileWriter = null;
            }
        }
        
        if (success) {
	         // Record the file's new modification time
	         setTimeLastModified();

            if (fMatlab!=null) {
                MatlabPath.forceFcnTableUpdate(fFile, modifiedOnDisk);
                // fileSaved is called only when the caller passed false for exists.
                if (!exists) {
		            fEditorView.fileSaved();
                }
                // A newly created file needs the path rehashed
                if (!modifiedOnDisk && PlatformInfo.getVendor() == 6)
			 		fMatlab.evalConsoleOutput("rehash('path')");
            }
        }
        return success;
    }
     
    public UndoManager getUndoManager() { 
        return fUndoManager;
    }    
       
    // Asks whether to save a dirty document before closing.
    // true means you're allowed to destroy this document, false means the
    // close was cancelled.
    boolean closeFile() {
        boolean returnValue = true;

        if (isDirty ()) {
            // The prompt shows the base name, not the full path.
            Object[] objs = {fFilename};
            String msg = MessageFormat.format(sRes.getString("question.Savechangestofile"), objs);
			// The button set depends on the appearance.
			int buttonType = 4;
			if (PlatformInfo.getAppearance() == 0)
				buttonType = 5;

            int reply = new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("MATLABEditor"), msg, buttonType).getReply();
            // Cancel cancels the close, and Yes (Save) saves first, with a failed save also
            // cancelling. Any other reply closes without saving.
            if (reply == MWAlert.CANCEL) {
                returnValue = false;
            } else {
                if (reply == MWAlert.YES)
                    if (!saveFile(false))
                        returnValue = false;
            }
        }
        return returnValue;
    }
    
    boolean isDirty() {
        return fUndoManager.isDirty();
    }
    
    boolean isFileReadOnly() {
	    // An untitled or not-yet-existing file counts as writable, so saving it goes through
	    // writeFile and creates the file.
	    boolean readOnly = false;
	    if (fFile != null) {
	        if (fFile.exists() && !fFile.canWrite())
	            readOnly = true;
	    }
        return readOnly;
    }

    public void doCommand(int whatToDo) {
        boolean didIt = true;
        
        switch(whatToDo) {
            case EditorCommand.SAVE:
                saveFile(false);
                break;
            case EditorCommand.SAVEAS:
                saveFileAs();
                break;
            case 800:
                undo();
                break;
            case 810:
                redo();
                break;
            case EditorCommand.SC_CHECKIN:
                SourceControlCheckIn();
                break;
            case EditorCommand.SC_CHECKOUT:
                SourceControlCheckOut();
                break;
            case EditorCommand.SC_UNDOCHECKOUT:
                SourceControlUndoCheckout();
                break;
            case EditorCommand.SC_CONFIGURE:
                SourceControlConfigure();
                break;
            default:
                didIt = false;
        }
        
        // Commands not handled in the switch are passed to the superclass.
        if (!didIt) { 
            super.doCommand( whatToDo);
        }
    }
    
    public boolean isCommandEnabled(int cmd) {
        switch (cmd) {
            case EditorCommand.SAVE:
            case EditorCommand.SAVEAS:
                return true;
            case 800:
                return canUndo();
            case 810:
                return canRedo();
            default:
                return super.isCommandEnabled(cmd);
        }
    }
    
    /** 
      * Returns true if the file name ends in '.m' or '.cdr'; the check
      * ignores case except on Unix.
      */
    boolean isMFile() {
	    if (fFile==null)	
	        return false;
	    String lowerFilename;
	    // Unix compares case-sensitively, so "foo.M" is an M-file elsewhere but not on Unix.
	    if (PlatformInfo.isUnix()) {
	    	lowerFilename = fFilename;
		} else {
	    	lowerFilename = fFilename.toLowerCase();
		}
	    if (!(lowerFilename.endsWith (".m") ||
	          lowerFilename.endsWith (".cdr"))) {
	        return false;
	    } else {
	        return true;
	    }
	}
	
	boolean isMFileOrUntitled() {
	    if (fFile==null)	
	        return true;
		return isMFile();
	}

    protected Point getToolLocation(int toolCode) {
        return fViewContainer.getToolLocation(toolCode);
    }
    
    // Caches the base file name, dropping a trailing '.', and passes the name
    // on to the view container.
    private void setFilename(String filename){
	    if (filename != null) {
	        // Remove a . at the end, if necessary.
	        int len = filename.length();
	        // A single trailing dot is dropped, e.g. "foo." becomes "foo" and "foo" is unchanged.
	        // The view container still receives the name as given.
	        if (filename.lastIndexOf('.') + 1 == len)
	            len--;
	        // Cache the base filename
	        fFilename = filename.substring(0, len);
	    } else {
	        fFilename = null;
	    }
	    if (fViewContainer != null)
	        fViewContainer.setFilename(filename);
    }
    
    // Stores the absolute form of the given path
    private void setPathname(String filename) {
    	filename = getFullPathname(filename);
        fFullPathname = filename;
    }
    
    String getPathOrUntitledName() {
        if (fFile!=null) 
            return getPathname();
        else
            return fFilename;
    }

    public EditorView getEditorView() {
        return fEditorView;
    }

    public File getFile() {
        return fFile;
    }
    
    /** Saves the file if it is dirty, then changes MATLAB's current directory
    to the file's directory and runs the M-file. **/
    void saveAndExecute() {
        boolean success = true;
        // The file is saved only when dirty. A failed save stops the run.
        if (isDirty()) {
		success = saveFile(false);
		}
        if(success && fMatlab!=null && isMFile()) {
	         // Leave debug mode first if it is active
	         if (isCommandEnabled(1600)) {
		         fMatlab.evalConsoleOutput("dbquit");
		    }

	        // This drops the extension, e.g. "foo.m" becomes "foo" and "foo.cdr" becomes "foo".
	        String functionName = fFilename.substring (0, fFilename.lastIndexOf('.'));
	        String dir = fFile.getParent();
	        Object[] objs = { dir };
	        // Double single quotes so the path stays inside the MATLAB string literal
	        String quotedDir = (dir == null) ? dir : dir.replace("'", "''");
		    fMatlab.evalConsoleOutput("cd ('" + quotedDir +"')");
	
	        // Names without spaces are evaluated directly as a command.
	        if (functionName.indexOf(' ')==-1) {
			     fMatlab.evalConsoleOutput(functionName);
			   } else {
			     // Names with spaces can't be typed as a command, so call through feval
			     fMatlab.fevalConsoleOutput(functionName, null, 0, null);
		    }
            }
    }
    

/************************************************************************************
  *
  *				S O U R C E   C O N T R O L   I N T E G R A T I O N
  *
  *************************************************************************************/

    private void SourceControlCheckIn() {
        // Check-in proceeds only after a successful save. An untitled document goes through Save
        // As first.
        if (saveFile(false)) {
            Object[] args = { fFile.getAbsolutePath(),  new Boolean(false) }; 
            fMatlab.feval("checkinwin", args, new Vtrl_CmpObsr());
       }
    }

    private void SourceControlCheckOut() {   
	    if (fFile == null) {
            new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("SourceControl"), sRes.getString("error.Filedoesnotexist"), MWAlert.BUTTONS_OK);
            return;
	    }
	    
	    if (isDirty()) {
		    String msg = sRes.getString("question.FileChangedProceed");
		    MWAlert alrt = new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("SourceControl"), msg, MWAlert.BUTTONS_YESNO);
		    // No cancels. Any other reply continues even though the unsaved changes are
		    // not written first.
		    if (alrt.getReply() == MWAlert.NO)
		        return;
        }
        Object[] args = { fFile.getAbsolutePath(),
	                      new Boolean(false) }; 
   
        fMatlab.feval("checkoutwin", args, new Vtrl_CmpObsr());
    }

    private void SourceControlConfigure() {
        fMatlab.eval ("cmoptsdialog", new Vtrl_CmpObsr());
    }
    
    private void SourceControlUndoCheckout() {    			
	    if (fFile == null) {
            new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("SourceControl"), sRes.getString("error.Filedoesnotexist"), MWAlert.BUTTONS_OK);
            return;
	    }
	    
	    if (isDirty()) {
		    String msg = sRes.getString("question.FileChangedProceed");
		    MWAlert alrt = new MWAlert(((MWContainer) fEditorView).getFrame(), sRes.getString("SourceControl"), msg, MWAlert.BUTTONS_YESNO);
		    if (alrt.getReply() == MWAlert.NO)
		        return;
        }
        Object[] args = { fFile.getAbsolutePath()}; 
   
        fMatlab.feval("undocheckout", args, new Vtrl_CmpObsr());
    }
    
    // Intentionally empty: no commands currently depend on the file being an M-file.
    private void enableMDependentCommands(boolean enable) {
    }  

    
    private void setInitialCommandStates() {
        // Set the initial states of some of the buttons, etc.
       ((MWCommandAdapter) this).getCommandCenter().setCommandEnabled(800, canUndo());
       ((MWCommandAdapter) this).getCommandCenter().setCommandEnabled(810, canRedo());
        
        if (EditorApplication.isStandalone()) {
            // Disable source control items
            ((MWCommandAdapter) this).getCommandCenter().setCommandEnabled(400, false);
            ((MWCommandAdapter) this).getCommandCenter().setCommandEnabled(401, false);
            ((MWCommandAdapter) this).getCommandCenter().setCommandEnabled(403, false);
            ((MWCommandAdapter) this).getCommandCenter().setCommandEnabled(402, false);
        }        
    } 
    
    private void clearUndoHistory() {
        fUndoManager.clearUndoHistory();
    }
        
    private boolean canUndo() {
        return fUndoManager.canUndo();
    }
            
    private void undo() {
        if (fUndoManager.canUndo()) {
            // Updates are deferred during the undo. The finally block keeps begin and end balanced
            // even if the undo throws.
            fEditorView.beginDeferUpdates();
            try {
                fUndoManager.undo();
            } finally {
                 fEditorView.endDeferUpdates();
            }
       } else {
            // The beep is the only feedback when there is nothing to undo.
            Toolkit.getDefaultToolkit().beep();
        }
    }

    private boolean canRedo() {
        return fUndoManager.canRedo();
    }
            
    private void redo() {
        if (fUndoManager.canRedo()) {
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

    private void addUndoManagerListener(
        UndoManagerListener aUndoListener) {
        fUndoManager.addUndoManagerListener(aUndoListener);
    }


    private void removeUndoManagerListener(
        UndoManagerListener aUndoListener) {
        fUndoManager.removeUndoManagerListener(aUndoListener);
    }

    // Marks the current undo state as clean (called after a successful write)
    private void setCleanMarkerHere() {
        fUndoManager.setCleanMarkerHere();
   }

    public static void main(String[] args) { 
    }

	// Asks the user whether to reload the modified file
	private class Alertable implements Runnable {	
		private Frame fFrame;
		private String fString;
		
		Alertable(String string, Frame frame) {
		    fFrame = frame;
		    fString = string;
		}

		public void run() {
			    MWAlert alrt = new MWAlert(fFrame, sRes.getString("MATLABEditor"), fString, MWAlert.BUTTONS_YESNO);
			    if ((alrt.getReply() == MWAlert.YES)) {
			        doReload();
                }
		}
	} 

    private class UndoEventHandler implements UndoManagerListener {
        /**
         * The container's and the view's dirty indicators are updated together, from the manager's
         * current state.
         */
        public void dirtyStateChanged(UndoEvent dirtChanged) {
            fViewContainer.dirtyStatusChanged();
            fEditorView.fileDirtied(isDirty());
        }

        public void undoabilityChanged(UndoEvent undoabilityChanged) {
            ((MWCommandAdapter) EditorDocument.this).getCommandCenter().setCommandEnabled(800, canUndo());
        }
        
        public void redoabilityChanged(UndoEvent redoabilityChanged) {
            ((MWCommandAdapter) EditorDocument.this).getCommandCenter().setCommandEnabled(810, canRedo());
        }
    }
    
    class CompletionCallback implements CompletionObserver {
        public void CompletionCallback() {
	    }
	    
	    public void completed(int status, java.lang.Object result) {
	    }
    }
    
    // Shows MATLAB's last error if a source control command failed
    class Vtrl_CmpObsr implements CompletionObserver {
        public void completed(int status, java.lang.Object result) {
            // A failed command fetches MATLAB's last error. If that fetch also fails, a generic
            // version-control message is shown instead. The frame is captured here so that the
            // anonymous observer can use it.
            if (Matlab.getExecutionStatus(status) != 0) {
                final java.awt.Frame frame = ((MWContainer) fEditorView).getFrame();
                fMatlab.feval("lasterr", null, new CompletionObserver() {
                    public void completed(int status, Object result) {
                        if (Matlab.getExecutionStatus(status) == 0)
                            new MWAlert(frame, sRes.getString("title.Error"), (String) result, MWAlert.BUTTONS_OK);
                        else
                            new MWAlert(frame, sRes.getString("title.Error"), sRes.getString("error.versioncontrol"), MWAlert.BUTTONS_OK);
                    }
                });
	        }
        }
    }
}
