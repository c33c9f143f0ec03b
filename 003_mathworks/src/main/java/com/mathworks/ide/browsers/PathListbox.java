package com.mathworks.ide.browsers;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ResourceBundle;

/**
 * This class is a listbox containing all entries from the MATLAB
 * path that can be modified by the user.
 *
 */
public class PathListbox
		 extends MWListbox implements KeyListener, ActionListener {
		 	
	private Image fIcon;
	private Matlab fMatlab;
	private SaveCallback fCallback;
	
	//the stored contents of the path
	private String [] fCurrentPath;
	private String [] fOrigPath;
	
	//used to specify actions completed
	private static final int INTEREST_REPLY = 1;
	
	//observer to deal with Save as.. method
	class SaveCallback implements CompletionObserver {
		public void completed(int replyType, Object data) {
			try {
				double [] results = (double []) data;
				// Only the first returned number is used as the save status. A missing result or a
				// cast failure is ignored.
				if (results == null || results.length <= 0) return;
				evaluateSaveResults(results[0]);
				
			} catch (Exception e) {
				// ignore unexpected results
			}
		}
	}
	
	//observer to deal with path changes
	class ChangeCallback implements CompletionObserver {
		/**
		 * MATLAB finished the change; updateListbox also frees the cursor when the resulting
		 * PATH_CHANGE arrives.
		 */
		public void completed(int replyType, Object data) {
			setBusyCursor(false);
		}
	}
	
	// some constants to use throughout the class
	private static final String SEPARATOR = System.getProperty("path.separator");
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	private static final int UNKNOWN_NUMBER = -1;
	private static final int UNKNOWN_NUMBER_SUBDIRS = -2;

	//booleans to help update listbox after events
	private boolean fPrepending = false;
	private boolean fAppending = false;
	private boolean fRemoving = false;
	private boolean fPromoting = false;
	private boolean fDemoting = false;
    private boolean fUndoingAllChanges = false;

	//booleans to determine when to
	//fire certain events
	private boolean fShowConfirmations = true;
	private volatile boolean fRevertEventsRequired = false;
	private volatile boolean fFirstPathChangeDone = false;

	private int [] fMovingToArray;

	//record how many paths were added
	private int fNumberPrepended = UNKNOWN_NUMBER;
	private int fNumberAppended = UNKNOWN_NUMBER;

	private ActionListener fLocalActionListener;

	//constant for replies to save path
	private static final int SAVE_PATH_REPLY = 200;

	private static ResourceBundle fRes =
		ResourceBundle.getBundle("com.mathworks.ide.browsers.resources.RES_PathBrowser");

	/**
	 * Constructor.
	 */
	public PathListbox()
	{
		// get notified about key events
		addKeyListener(this);
		if (PlatformInfo.isMacintosh())
			fIcon = (new MWImageResource("/com/mathworks/mwt/resources/folder.gif")).getImage();
		else
			fIcon = (new MWImageResource("/com/mathworks/mwt/resources/folderwin.gif")).getImage();

		// The listbox stays empty until MATLAB reports the first PATH_CHANGE.
		MatlabPath.addActionListener(this);

		// set it to be multiple selection
		setMultiSelection(true);
	}

	public void actionPerformed(ActionEvent e) {
	    String actionCommand = e.getActionCommand();
	    if (actionCommand.equals("PATH_CHANGE")) {
	        fCurrentPath = MatlabPath.getPath();
			// The first path seen becomes the baseline for revertAllChanges. Only a successful
			// save replaces it.
			if (fOrigPath == null)
				fOrigPath = fCurrentPath;
			
		    updateListbox();
	    }
	}
	
	/**
	 *  Sets the font for this listbox.  Uses Table's version of setFont,
	 *  and also calls repaint so that it can then call the function in the
	 *  superclass and this repaint will repaint the font in the table's
	 *  cell area.
	 *
	 *  @param font  font to use for this table
	 */
	public void setFont(Font font) 
	{
		super.setFont(font);
		repaint();
	}
	
	/**
	 * For test purposes only
	 */
	public static PathListbox test()
	{
		PathListbox ResRegistry = new PathListbox();

		MWFrame frame = new MWFrame("PathListbox test");
		frame.setSize(400,600);
		ResRegistry.setSize(400,600);
		frame.add(ResRegistry);
		frame.setVisible(true);

		return ResRegistry;
	}

	/**
	 * Removes the selected items in the listbox (which should correspond to the paths
	 * to be removed in the MATLABPATH).
	 */
	public void remove()
	{
		// set cursor to busy
		setBusyCursor(true);
		fRemoving = true;
		MatlabPath.remove(getSelectedItems(), new ChangeCallback());
	}

	/**
	 * Removes the selected items in the listbox
	 * (which should correspond to the paths to be removed in the MATLABPATH).
	 */
	public void removeWithConfirmation()
	{
        remove();
	}

	/**
	 * Prepends the selection to the MATLABPATH.
	 */
	public void prepend()
	{
		prepend(getSelectedItems());
	}

	/**
	 * Prepends the given String array to the MATLABPATH.
	 */
	public void prepend(String[] files)
	{
		// A single invalid entry rejects the whole batch, and nothing is sent to MATLAB.
		boolean validEntry = true;
		// check if user decides to change a directory - not possible
		for (int i = 0 ; i < files.length ; i++) {
			if (!MatlabPath.isValidPathEntry(files[i]))
					validEntry = false;
		}
		if (validEntry) {
			setBusyCursor(true);
			fPrepending = true;
			fNumberPrepended = files.length;
			MatlabPath.prepend(files, new ChangeCallback());
		}
		else
			displayChangeNotPossibleDialog();
	}
	
	/**
	 * Prepends the given String array and its subdirectories to the MATLABPATH.
	 */
	public void prependRecursively(String[] files)
	{
		boolean validEntry = true;
		// check if user decides to change a directory - not possible
		for (int i = 0 ; i < files.length ; i++) {
			if (!MatlabPath.isValidPathEntry(files[i]))
					validEntry = false;
		}
		if (validEntry) {
			setBusyCursor(true);
			fPrepending = true;
			fNumberPrepended = UNKNOWN_NUMBER_SUBDIRS;
			MatlabPath.prependRecursively(files, new ChangeCallback());
		}
		else
			displayChangeNotPossibleDialog();
	}

	/**
	 * Appends the selection to the MATLABPATH.
	 */
	public void append()
	{
		fNumberAppended = getSelectedItems().length;
		append(getSelectedItems());
	}

	/**
	 * Append the given String array to the MATLABPATH.
	 */
	public void append(String[] files)
	{
		boolean validEntry = true;
		// check if user decides to change a directory - not possible
		for (int i = 0 ; i < files.length ; i++) {
			if (!MatlabPath.isValidPathEntry(files[i]))
					validEntry = false;
		}
		if (validEntry) {
			setBusyCursor(true);
			fAppending = true;
			fNumberAppended = files.length;
			MatlabPath.append(files, new ChangeCallback());
		}
		else
			displayChangeNotPossibleDialog();
	}
	
	/**
	 * Sets the path using a rearranged ordering.
	 */
	private void setPath(final String[] paths, final int[] newIds, final CompletionObserver observer) 
	{
		setBusyCursor(true);
		// newIds must be a permutation with one entry per path. indexSwitcher is sized from the
		// item count, so the listbox and the MATLAB path must have the same length here.
		String[] reorderedPath = new String[paths.length];
		for (int i = 0 ; i < paths.length ; i++) {
			reorderedPath[i] = paths[newIds[i]];
		}	
		MatlabPath.setPath(reorderedPath, observer);
	}

	/**
	 * Swap selected elements so that they shift up one position.
	 */
	public void promote()
	{
		// Returning when item 0 is selected keeps every selected index minus one at 0 or above.
		if (isSelected(0, 0))
			return;

		fPromoting = true;
		int[] selectedIndexes = getSelectedIndexes();
		int[] indexSwitcher = new int[getItemCount()];
		
		fMovingToArray = new int[selectedIndexes.length];
		
		for (int i = 0 ; i < getItemCount(); i++)
			indexSwitcher[i] = i;

		for (int i = 0 ; i < selectedIndexes.length ; i++) {
			// For a selection in ascending order, earlier swaps only touch lower slots, so index
			// equals the selected slot. Selecting 2 and 3 of 5 items gives [0,2,3,1,4], and the
			// moved items end at 1 and 2.
			int index = indexSwitcher[selectedIndexes[i]];
			indexSwitcher[selectedIndexes[i]] = indexSwitcher[selectedIndexes[i] - 1];
			indexSwitcher[selectedIndexes[i] - 1] = index;
			fMovingToArray[i] = index - 1;
		}	
		setPath(MatlabPath.getPath(), indexSwitcher, new ChangeCallback());
	}

	/**
	 * Swap selected elements so that they shift down one position.
	 */
	public void demote()
	{
		// Returning when the last item is selected keeps every selected index plus one inside the
		// list.
		if (isSelected(getItemCount() - 1, 0))
			return;

		fDemoting = true;
		int[] selectedIndexes = getSelectedIndexes();
		int[] indexSwitcher = new int[getItemCount()];
		
		fMovingToArray = new int[selectedIndexes.length];
		
		for (int i = 0 ; i < getItemCount(); i++)
			indexSwitcher[i] = i;

		// Walking from the end lets a contiguous block move down as a unit. Selecting 1 and 2 of 5
		// items gives [0,3,1,2,4], and the moved items end at 2 and 3.
		for (int i = selectedIndexes.length - 1 ; i >= 0; i--) {
			int index = indexSwitcher[selectedIndexes[i]];
			indexSwitcher[selectedIndexes[i]] = indexSwitcher[selectedIndexes[i] + 1];
			indexSwitcher[selectedIndexes[i] + 1] = index;
			fMovingToArray[i] = index + 1;
		}
		setPath(MatlabPath.getPath(), indexSwitcher, new ChangeCallback());
	}

	/**
	 * Reverts to the original path items.
	 */
	public void revertAllChanges()
	{
		// Cleared first so the update caused by this revert does not fire ENABLE_REVERSION.
		fRevertEventsRequired = false;
		setBusyCursor(true);
		fUndoingAllChanges = true;
		MatlabPath.setPath(fOrigPath, new ChangeCallback());
	}

	/**
	 * Saves the current path to an existing saved path configuration.
	 */
	public void save()
	{
		saveAs(null);
	}


	/**
	 * Saves the current path to a chosen saved path configuration.
	 *
	 * @param name  The name to save the path configuration as.
	 */
	public void saveAs(String name)
	{
		Object rhs[];
		// Without a name, path2rc is called with no arguments.
		if (name != null) {
			rhs = new Object[1];
			rhs[0] = name;
		} else
			rhs = new Object[0];

		if (fMatlab == null)
			fMatlab = new Matlab();
		
		fMatlab.feval("path2rc", rhs, new SaveCallback());

	}


	/**
	 * Displays a dialog stating that the action attempted is not possible.
	 */
	private void displayChangeNotPossibleDialog()
	{
		if (fShowConfirmations) {
			new MWAlert(getFrame(),
			 			fRes.getString("listbox.dialog.generic.title"),
			 			fRes.getString("listbox.dialog.method.message"),
			 			1);
		}
	}

	/**
	 * Restores the default path.
	 * Asks the user for confirmation first when confirmations are shown.
	 */
	public void restoreDefaultPath()
	{
		// This starts equal to the reply that confirms the restore, so with confirmations off the
		// default path is restored without asking.
		int alertResponse = 3;
		if (fShowConfirmations) {
			MWAlert alert = new MWAlert(getFrame(),
			 							fRes.getString("listbox.dialog.restore.title"),
			 							fRes.getString("listbox.dialog.restore.message"),
			 							3);
			alertResponse = alert.getReply();
		}
		if (alertResponse == 3)
			MatlabPath.restoreDefaultPath(new ChangeCallback());
	}
	
	/**
	 * Sets whether to display confirmation dialogs or not.
	 */
	public void setShowConfirm (boolean showConfirm)
	{
		fShowConfirmations = showConfirm;
	}

	public synchronized void addActionListener(ActionListener alo)
	{
		super.addActionListener(alo);
		fLocalActionListener = AWTEventMulticaster.add(fLocalActionListener, alo);
	}

	public synchronized void removeActionListener(ActionListener alo)
	{
		super.removeActionListener(alo);
		fLocalActionListener = AWTEventMulticaster.remove(fLocalActionListener, alo);
	}

	public void processActionEvent(ActionEvent alo)
	{
		// Only listeners added through addActionListener here receive these events.
		if (fLocalActionListener != null)
			fLocalActionListener.actionPerformed(alo);
	}

	/**
	 * Helper method to fire action events
	 */
	void fireAction(String actionCommand)
	{
	    processActionEvent(new ActionEvent(this, 0, actionCommand));
	}

	/**
	 * Specific method for Key Interface
	 */
	public void keyTyped (KeyEvent e)
	{
		// do nothing
	}

	public void keyPressed (KeyEvent e)
	{
		// do nothing
	}

	public void keyReleased (KeyEvent e)
	{
		// The Delete key removes every selected entry.
		if (e.getKeyCode() == KeyEvent.VK_DELETE)
			removeWithConfirmation();
	}
	
	/**
	 * Sets the cursor for the path listbox.
	 *
	 * @param setCursorBusy   true if the cursor should be set to WAIT
	 *                        and false if the cursor should be set to DEFAULT
	 */
	private void setBusyCursor(boolean setCursorBusy){
		Cursor cursor = null;
		if (setCursorBusy)
			cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		else 
			cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		setCursor(cursor);
		
		if (setCursorBusy)
			fireAction("BUSY_CURSOR");
		else
			fireAction("FREE_CURSOR");
	}
	
	/**
	 * Updates the listbox to contain the current selection.
	 * Selection is based on the event that occurred, ie., if the items were appended,
	 * the new appended items are selected, and if, for example, items were removed,
	 * then the selection is updated to stay roughly in the same vicinity of where the item
	 * was removed.
	 */
	private void updateListbox () {
		int iLastItemCount = getItemCount();
		int iSelectedStart = -1;
		int iSelectedEnd = -1;

		// gather previous selection to merge after
		// ie. after the listbox has been updated
		int[] previousSelection = getSelectedIndexes();
		if (previousSelection != null && previousSelection.length > 0) {
			iSelectedStart = previousSelection[0];
			iSelectedEnd = previousSelection[previousSelection.length - 1];
		}
		
		String [] previousItems = getSelectedItems();
		
		removeAllItems();
		for (int i = 0 ; i<fCurrentPath.length ; i++) {
			LabeledImageResource imageResource = new LabeledImageResource(fIcon, fCurrentPath[i]);
			addItem(imageResource);
		}
		
		// Each action sets one flag before changing the path, and only one branch runs per update.
		// Each branch clears its flag so a later outside change does not reuse it.
		if (fPrepending) { 
			//if paths were prepended recursively, fNumberPrepended is still UNKNOWN_NUMBER_SUBDIRS
			if (fNumberPrepended == UNKNOWN_NUMBER_SUBDIRS) {
				 fNumberPrepended = 1;
				// need to see how many items were
				// added to over all path
				if (fCurrentPath.length > 0) {
					String subPath = fCurrentPath[0] + FILE_SEPARATOR;
					for (int i = 1 ; i < fCurrentPath.length ; i++) {
						if (fCurrentPath[i].startsWith(subPath))
							fNumberPrepended++;
					}
				}
			}
			int [] indexesAppended = new int[fNumberPrepended];
	    	for (int i = 0; i < fNumberPrepended; i++) {
	    	    indexesAppended[i] = i;
	    	}

	    	setSelectedIndexes(indexesAppended);
		    fNumberPrepended = UNKNOWN_NUMBER;
			fPrepending = false;
		} else if (fAppending) {
			if (fNumberAppended == UNKNOWN_NUMBER)
				fNumberAppended = Math.max (fCurrentPath.length - iLastItemCount, 1);
			int [] indexesAppended = new int[fNumberAppended];
	    	for (int i = 0; i < fNumberAppended; i++) {
	    	    indexesAppended[i] = getItemCount() - 1 - i;
	    	}

	    	setSelectedIndexes(indexesAppended);
			scrollToCell(indexesAppended[indexesAppended.length - 1], 0);
		    fNumberAppended = UNKNOWN_NUMBER;
			fAppending = false;
		} else if (fUndoingAllChanges) 
	    	fUndoingAllChanges = false;
		else if (fRemoving) {
			// Keeps the selection at the first removed slot, or on the new last item when the tail
			// was removed. Removing index 9 of 10 selects index 8.
			int endOfSelection = Math.min (iSelectedStart, getItemCount() - 1);
			setSelectedIndex(endOfSelection);
			scrollToCell(endOfSelection, 0);
			fRemoving = false;
		} else if (fPromoting) {
			setSelectedIndexes(fMovingToArray);
			if (fMovingToArray.length > 0)
				scrollToCell(fMovingToArray[0], 0);
			fPromoting = false;
		} else if (fDemoting) {
			setSelectedIndexes(fMovingToArray);
			if (fMovingToArray.length > 0)
				scrollToCell(fMovingToArray[0], 0);
			fDemoting = false;
		}
		        
		//set cursor back to free
		setBusyCursor(false);
		
		// The first PATH_CHANGE only loads the initial path, so PATH_CHANGED is fired from the
		// second update onwards.
		if (!fFirstPathChangeDone)
			fFirstPathChangeDone = true;
		else
			fireAction("PATH_CHANGED");
			
		// The update right after construction or a revert only arms this flag.
		// Later updates fire ENABLE_REVERSION, so undoing changes does not itself offer another
		// revert.
		if (fRevertEventsRequired)
			fireAction("ENABLE_REVERSION");
		else
			fRevertEventsRequired = true;
	}

		private void evaluateSaveResults(double status){
			// A status of 0 means the save succeeded. The saved path becomes the new revert
			// baseline. A save brings no path update, so the next change enables reverting.
			if (status == 0) {
				fRevertEventsRequired = true;
				fOrigPath = fCurrentPath;
				fireAction("PATH_SAVED");
				return;
	
			} else if (status == 1) {
				MWAlert alert = new MWAlert(getFrame(),
				    fRes.getString("listbox.dialog.generic.title"),
				    fRes.getString("listbox.dialog.save.alternate.message"),
				    3);
				int okay = alert.getReply();
	
				if (okay == 3) {
					MWFileDialog dialog = new MWFileDialog(getFrame(),
						fRes.getString("listbox.dialog.select.title"),
						1, new MWFileFilter());
					dialog.setFile ("pathdef.m");
	
					dialog.show();
					String filename = dialog.getFile();
					if (dialog.getDirectory() == null)
						return;
					File directory = new File(dialog.getDirectory());
					
					File savename;
					// An empty or cancelled file name falls back to pathdef.m in the chosen
					// directory.
					if (filename == null || filename.equals(""))
						savename = new File(directory, "pathdef.m");
					else
						savename = new File(directory, filename);
						
					saveAs(StringUtils.fromJavaPath(savename.getAbsolutePath()));
				}
	
			} else {
				new MWAlert(getFrame(),
				    fRes.getString("listbox.dialog.generic.title"),
				    fRes.getString("listbox.dialog.save.failed.message"),
				    1);
			}
		}

}
