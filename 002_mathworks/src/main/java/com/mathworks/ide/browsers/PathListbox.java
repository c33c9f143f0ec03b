/*
 * Shows the live MATLAB search path as rows with folder icons, and turns list actions into
 * asynchronous MatlabPath requests. Each edit method sets one intent flag or fMovingTo and passes
 * a ChangeCallback. When MatlabPath later sends PATH_CHANGE, actionPerformed reloads fCurrentPath
 * and updateListbox rebuilds the rows, chooses the selection from whichever flag is set, then
 * clears that flag. Listeners added through addActionListener receive string commands such as
 * BUSY_CURSOR, PATH_CHANGED, ENABLE_REVERSION and PATH_SAVED. Saving calls path2rc through
 * Matlab.feval, and SaveCallback hands the returned code to evaluateSaveResults.
 */
package com.mathworks.ide.browsers;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ResourceBundle;

public class PathListbox extends MWListbox
        implements KeyListener, ActionListener {
    private ResLoader resources;
    private Image fIcon;
    private Matlab fMatlab;
    private SaveCallback fCallback;
    /**
     * Latest path from MatlabPath; the rows mirror it index for index, which moveTo relies on.
     */
    private String[] fCurrentPath;
    /**
     * Path restored by revertAllChanges. It is set from the first PATH_CHANGE and replaced after
     * each successful save.
     */
    private String[] fOrigPath;
    private static final int INTEREST_REPLY = 1;


    /**
     * Expects a double[] holding the status code in its first element. An empty result, a result
     * of another type or any exception ends the callback without a dialog.
     */
    class SaveCallback implements CompletionObserver {
	public void completed(int reply, Object result) {
	    try {
		double[] success = (double[])result;
		
		if ((success != null) && (success.length > 0)) {
		    evaluateSaveResults(success[0]);
		}
	    } catch (Exception ex) {
		return;
	    }
	}
    }


    /**
     * Only frees the cursor; the rows are refreshed by the PATH_CHANGE event instead.
     */
    class ChangeCallback implements CompletionObserver {
	public void completed(int reply, Object result) {
	    setBusyCursor(false);
	}
    }


    private static final String SEPARATOR = System.getProperty("path.separator");
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");

    
    /**
     * Marker meaning that no move is pending, distinct from -2 (no selection) and from every real
     * row index.
     */
    private static final int NOT_MOVING = -3;

    
    private boolean fPrepending = false;
    private boolean fAppending = false;
    private boolean fRemoving = false;
    private boolean fUndoingAllChanges = false;

    
    private boolean fShowConfirmations = true;

    
    /**
     * While false, the next updateListbox only sets it to true instead of firing ENABLE_REVERSION.
     */
    private volatile boolean fRevertEventsRequired = false;
    /**
     * Suppresses PATH_CHANGED for the first fill after construction.
     */
    private volatile boolean fFirstPathChangeDone = false;

    
    private int fMovingTo = NOT_MOVING;
    private ActionListener fLocalActionListener;

    private static final int SAVE_PATH_REPLY = 200;

    

    private static ResourceBundle fRes =
        ResourceBundle.getBundle("com.mathworks.ide.browsers.resources.RES_PathBrowser");


    public PathListbox() {
	addKeyListener(this);
	resources = new ResLoader(this);
	
	if (PlatformInfo.isMacintosh()) {
	    fIcon = resources.loadImage("/com/mathworks/mwt/resources/folder.gif");
	} else {
	    fIcon = resources.loadImage("/com/mathworks/mwt/resources/folderwin.gif");
	}

	// The list stays empty until MatlabPath sends its first PATH_CHANGE.
	MatlabPath.addActionListener(this);
    }

    
    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals("PATH_CHANGE")) {
	    fCurrentPath = MatlabPath.getPath();

	    // Only the first snapshot is kept, so reverting returns to the path shown when the list
	    // first filled.
	    if (fOrigPath == null) {
		fOrigPath = fCurrentPath;
	    }

	    updateListbox();
	}
    }


    public void setFont(Font font) {
	super.setFont(font);
	repaint();
    }

    
    public static PathListbox test() {
	PathListbox pl = new PathListbox();
	MWFrame f = new MWFrame("PathListbox test");
	
	f.setSize(400,600);
	pl.setSize(400,600);
	f.add(pl);
	f.setVisible(true);
	
	return pl;
    }
	
    public void remove() {
	setBusyCursor(true);
	fRemoving = true;
	// The text of the selected row is the entry removed.
	MatlabPath.remove(this.getSelectedItem(), new ChangeCallback());
    }

    
    public void removeWithConfirmation() {
	remove();
    }

    public void prepend() {
	prepend(this.getSelectedItem());
    }


    public void prepend(String aPath) {
	// An invalid entry never reaches MATLAB and sets no flag; an alert is shown unless
	// confirmations are off.
	if (MatlabPath.isValidPathEntry(aPath)) {
	    setBusyCursor(true);
	    fPrepending = true;
	    MatlabPath.prepend(aPath, new ChangeCallback());
	} else {
	    displayChangeNotPossibleDialog();
	}
    }

    
    public void prependRecursively(String aDir) {
	if (MatlabPath.isValidPathEntry(aDir)) {
            setBusyCursor(true);
	    fPrepending = true;
	    MatlabPath.prependRecursively(aDir, new ChangeCallback());
	} else {
	    displayChangeNotPossibleDialog();
	}
    }


    public void append() {
	append(this.getSelectedItem());
    }

    
    public void append(String aPath) {
	if (MatlabPath.isValidPathEntry(aPath)) {
	    setBusyCursor(true);
	    fAppending = true;
	    MatlabPath.append(aPath, new ChangeCallback());
	} else {
	    displayChangeNotPossibleDialog();
	}
    }

    public void promote() {
	int sel = this.getSelectedIndex();
	
	// -2 means no selection
	if (sel != -2) {
	    if (sel > 0) {
		moveTo(sel - 1);
	    }
	}
    }
	
    public void demote() {
	int sel = this.getSelectedIndex();
	
	if (sel != -2) {
	    if (sel < getItemCount()-1) {
		moveTo(sel + 1);
	    }
	}
    }

    /**
     * Builds a reordered copy of fCurrentPath and sends it whole through MatlabPath.setPath.
     * Entries outside min..max keep their index, the moved entry lands at newSel, and the entries
     * between shift one place toward sel. For example, [a,b,c,d] with sel 1 and newSel 3 gives
     * [a,c,d,b], while sel 3 and newSel 1 gives [a,d,b,c].
     */
    public void moveTo(int newSel) {
	setBusyCursor(true);
	int sel = this.getSelectedIndex();
	int itemCount = this.getItemCount();
	
	if ((sel != newSel) &&
	    (newSel != -2)) {
	    if (newSel < itemCount) {
		String[] newPath = new String[fCurrentPath.length];
		int min = (sel < newSel)?sel:newSel;
		int max = (sel < newSel)?newSel:sel;
		
		// Build the reordered path array, shifting the entries
		// between the old and the new position by one
		
		for (int i = 0; i < min; i++) {
		    newPath[i] = (String)fCurrentPath[i];
		}
		
		for (int i = max+1; i < itemCount; i++) {
		    newPath[i] = (String)fCurrentPath[i];
		}
		
		newPath[newSel] = (String)fCurrentPath[sel];

		if (newSel > sel) {
		    for (int i = min; i < max; i++) {
			newPath[i] = (String)fCurrentPath[i+1];
		    }
		} else {
		    for (int i = min; i < max; i++) {
			newPath[i+1] = (String)fCurrentPath[i];
		    }
		}

		// Remembered so that updateListbox can select the moved entry once the change arrives.
		fMovingTo = newSel;
		MatlabPath.setPath(newPath, new ChangeCallback());
	    } 
	}
    }


    public void revertAllChanges() {
	// Cleared so that the update caused by this revert only re-arms the flag and fires no
	// ENABLE_REVERSION.
	fRevertEventsRequired = false;
	setBusyCursor(true);
	fUndoingAllChanges = true;
	MatlabPath.setPath(fOrigPath, new ChangeCallback());
    }


    public void save() {
	saveAs(null);
    }


    public void saveAs(String name) {
	Object[] params;

	// Without a name, path2rc is called with no arguments; with a name, the name is its single
	// argument.
	if (name != null) {
	    params = new Object[1];
	    params[0] = name;
	} else {
	    params = new Object[0];
	}

	if (fMatlab == null) {
	    fMatlab = new Matlab();
	}
	
	fMatlab.feval("path2rc", params, new SaveCallback());
    }

    private void displayChangeNotPossibleDialog() {
	if (fShowConfirmations) {
	    new MWAlert(getFrame(),
			fRes.getString("listbox.dialog.generic.title"), 
			fRes.getString("listbox.dialog.method.message"), 
			1); 
	}
    }

    
    public void restoreDefaultPath() {
	// 3 is both the yes/no alert type and the yes reply
	int response = 3;

	// With confirmations off, response stays 3, so the restore runs without asking.
	if (fShowConfirmations) {
	    response = new MWAlert(getFrame(),
				 fRes.getString("listbox.dialog.restore.title"), 
				 fRes.getString("listbox.dialog.restore.message"), 
				 3).getReply(); 
	}

	if (response == 3) {
	    MatlabPath.restoreDefaultPath(new ChangeCallback());
	}	
    }


    public void setShowConfirm(boolean set) {
	fShowConfirmations = set;
    }


    /**
     * Each listener is kept both by the superclass and in fLocalActionListener; processActionEvent
     * dispatches only through the local chain.
     */
    public synchronized void addActionListener(ActionListener l) {
	super.addActionListener(l);
	fLocalActionListener = AWTEventMulticaster.add(fLocalActionListener, l);
    }


    public synchronized void removeActionListener(ActionListener l) {
	super.removeActionListener(l);
	fLocalActionListener = AWTEventMulticaster.remove(fLocalActionListener, l);
    }


    /**
     * Events from fireAction reach only the listeners collected in fLocalActionListener.
     */
    public void processActionEvent(ActionEvent e) {
	if (fLocalActionListener != null) {
	    fLocalActionListener.actionPerformed(e);
	}
    }


    void fireAction(String id) {
	processActionEvent(new ActionEvent(this, 0, id));
    }


    public void keyTyped(final KeyEvent e) {
    }


    public void keyPressed(final KeyEvent e) {
    }


    /**
     * Releasing Delete removes the selected entry; keyTyped and keyPressed ignore all keys.
     */
    public void keyReleased(final KeyEvent e) {
	switch (e.getKeyCode()) {
	  case KeyEvent.VK_DELETE:
	    removeWithConfirmation();
	    break;
	}
    }


    /**
     * Besides setting this component's cursor, tells listeners through BUSY_CURSOR or FREE_CURSOR.
     */
    private void setBusyCursor(boolean busy) {
	Cursor cursor;

	if (busy) {
	    cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	} else {
	    cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	}

	setCursor(cursor);

	if (busy) {
	    fireAction("BUSY_CURSOR");
	} else {
	    fireAction("FREE_CURSOR");
	}
    }


    private void updateListbox() {
	// The selection is read before the rows are cleared, so that after a removal the nearby row
	// can be reselected.
	int sel = getSelectedIndex();

	removeAllItems();

	for (int i = 0; i < fCurrentPath.length; i++) {
	    addItem(new LabeledImageResource(fIcon, fCurrentPath[i]));
	}

	if (fPrepending) {
	    setSelectedIndex(0);
	    fPrepending = false;
	} else if (fAppending) {
	    setSelectedIndex(getItemCount()-1);
	    scrollToCell(getItemCount()-1, 0);
	    fAppending = false;
	} else if (fUndoingAllChanges) {
	    fUndoingAllChanges = false;
	} else if (fRemoving) {
	    // Clamps to the new last row. For example, removing row 4 of 5 leaves 4 rows, so sel
	    // becomes 3.
	    if (sel >= getItemCount()) {
		sel = getItemCount()-1;
	    }

	    setSelectedIndex(sel);
	    scrollToCell(sel, 0);
	    fRemoving = false;
	} else if (fMovingTo != NOT_MOVING) {
	    setSelectedIndex(fMovingTo);
	    scrollToCell(fMovingTo, 0);
	    fMovingTo = NOT_MOVING;
	}

	setBusyCursor(false);

	// Every update after the first fires PATH_CHANGED.
	if (!fFirstPathChangeDone) {
	    fFirstPathChangeDone = true;
	} else {
	    fireAction("PATH_CHANGED");
	}

	// After construction or a revert, the first update only arms the flag. Later updates
	// enable reversion.
	if (fRevertEventsRequired) {
	    fireAction("ENABLE_REVERSION");
	} else {
	    fRevertEventsRequired = true;
	}
    }

    private void evaluateSaveResults(double code) {

        // Code 0 means saved: the current path becomes the new revert target, and reversion stays
        // enabled for later changes.
        if (code == 0.0) {
	    fRevertEventsRequired = true;
	    fOrigPath = fCurrentPath;
	    fireAction("PATH_SAVED");
	} else if (code == 1.0) {
	    MWAlert notWritable = new MWAlert(getFrame(),
		    fRes.getString("listbox.dialog.generic.title"),
		    fRes.getString("listbox.dialog.save.alternate.message"),
		    3);
           
	    int options = notWritable.getReply();

            if (options == 3) {
                MWFileDialog choosePath = new MWFileDialog(getFrame(), 
                      fRes.getString("listbox.dialog.select.title"),
                      FileDialog.SAVE, new MWFileFilter()); 
                choosePath.setFile("pathdef.m");
                choosePath.show();
                String file = choosePath.getFile();
		File pathdefDir = new File(choosePath.getDirectory());
		File pathdefFile;
		
		if ((file != null) && (!file.equals(""))) {
		    pathdefFile = new File(pathdefDir, file);
		} else {
		    // A blank file name falls back to pathdef.m in the chosen directory.
		    pathdefFile = new File(pathdefDir, "pathdef.m");
		}
		
                // saveAs runs path2rc again with this file, and its result returns through a new
                // SaveCallback, so another code 1 prompts again.
                saveAs(StringUtils.fromJavaPath(pathdefFile.getAbsolutePath()));
            }
        } else {
	    // Any other code shows only a save-failed alert.
	    new MWAlert(getFrame(),
			fRes.getString("listbox.dialog.generic.title"),
			fRes.getString("listbox.dialog.save.failed.message"),
			1);
	}
    }

}
