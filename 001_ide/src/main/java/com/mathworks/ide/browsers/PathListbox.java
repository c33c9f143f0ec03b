package com.mathworks.ide.browsers;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.util.ResLoader;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Vector;

/**
 * PathListbox - a listbox showing the MATLAB path, with operations
 * to add, remove, reorder, revert and save path entries.
 *
 */
public class PathListbox extends MWListbox implements KeyListener
{
    private ResLoader resources;
    private java.awt.Image fIcon;
    private com.mathworks.jmi.Matlab fMatlab;
    private PathCallback fCallback;
    private String fCurrentPath;
    private String fOrigPath;

    private static final int INTEREST_REPLY = 1;

    /**
     * This is a single character on common platforms. The hand-made split in updateListbox relies
     * on a one-character separator.
     */
    private static final String SEPARATOR =
        System.getProperty("path.separator");
    private static final String FILE_SEPARATOR =
        System.getProperty("file.separator");

    /**
     * Each of these flags is set by the call that changes the path and cleared by the listbox
     * update that follows. updateListbox acts on only the first one set, in the order prepend,
     * append, revert, remove, move.
     */
    private boolean fPrepending = false;
    private boolean fAppending = false;
    private boolean fRemoving = false;
    private boolean fUndoingAllChanges = false;
    private boolean fShowConfirmations = true;   /* whether to show alerts */

    /**
     * While false, the next path update sets this to true instead of firing ENABLE_REVERSION. So
     * the update caused by loading or reverting does not enable reversion.
     */
    private volatile boolean fRevertEventsRequired = false;
    /**
     * The first update carries the initial path, so it fires no PATH_CHANGED.
     */
    private volatile boolean fFirstPathChangeDone = false;

    /* index to select once the moved path arrives, or NOT_MOVING */
    private static final int NOT_MOVING = -3;
    /**
     * The value -3 differs from every valid index and from -2, which marks a multiple selection.
     */
    private int fMovingTo = NOT_MOVING;

    /* used for prependRecursively */
    private StringBuffer fRecursiveBuffer;

    /*
     * local multicaster for the action events fired by this listbox
     * (cursor, path change, reversion and save notifications).
     */
    private ActionListener fLocalActionListener;      

    private static final int SAVE_PATH_REPLY = 200;

    private static java.util.ResourceBundle fRes = java.util.ResourceBundle
            .getBundle("com.mathworks.ide.browsers.resources.RES_PathBrowser");

    /**
     * Constructor.  Simply set up the listbox mechanics and the
     * callbacks.
     */
    public PathListbox()
    {
        super();

        this.addKeyListener(this);

        resources = new ResLoader(this);

        if (com.mathworks.util.PlatformInfo.isMacintosh())
         {
            fIcon = resources.loadImage(
                "/com/mathworks/mwt/resources/folder.gif");
        }
        else
        {
            fIcon = resources.loadImage(
                "/com/mathworks/mwt/resources/folderwin.gif");
        }

        // This creates fMatlab, so it must run before the eval below.
        registerPathInterests();

        /* fetch the initial path */
        if (com.mathworks.jmi.Matlab.isMatlabAvailable())
        {
            fMatlab.eval("disp(matlabpath)",
                new FullPathCallback());
        }
    }

    /**
     * Setup things that have to do with recieving messages from MATLAB.
     */
    private void registerPathInterests()
    {
        /* info on path */
        fMatlab = new com.mathworks.jmi.Matlab(
                new com.mathworks.mwt.message.MWLooper("PathListbox"));

        fCallback = new PathCallback(INTEREST_REPLY);
        if (com.mathworks.jmi.Matlab.isMatlabAvailable())
        {
            // PathCallback treats an event ID of Integer.MIN_VALUE as this notification and
            // re-reads the whole path.
            fMatlab.registerInterest(2,
                Integer.MIN_VALUE, fCallback);
        }
    }

    /**
     * Tester method.
     */
    public static PathListbox test()
    {
        PathListbox testProject = new PathListbox();
        MWFrame testFrame = new MWFrame("PathListbox test");

        testFrame.setSize(400, 600);
        testProject.setSize(400, 600);
        testFrame.add(testProject);
        testFrame.setVisible(true);

        return testProject;
    }

    /**
     * Removes the currently selected item from both the
     * listbox and the path.
     */
    public void remove()
    {
        if (this.getSelectedItem() == null)
        {
            return;
        }

        setBusyCursor(true);

        /* ick.  More flags. */
        fRemoving = true;
        
        // fRemoving tells the coming update to keep the selection near the removed entry.
        String path = this.getSelectedItem();

        if (com.mathworks.jmi.Matlab.isMatlabAvailable())
        {
            fMatlab.evalNoOutput(
                new StringBuffer("rmpath('").append(com.mathworks.ide.browsers
                        .PathBrowser.quoteQuotes(path)).append("');").toString());
        }
    }

    /**
     * Removes the currently selected item from both the
     * listbox and the path.
     */
    public void removeWithConfirmation()
    {
        this.remove();
    }

    /**
     * does what you expect
     */
    public void prepend()
    {   
        prepend(this.getSelectedItem());
    }

    /**
     * do a prepend on a specific path.
     */
    public void prepend(String path)
    {
        if (!methodPrivateCheck(path))
        {
            return;
        }
        
        setBusyCursor(true);
        
        /* more ick.  More flags. */
        fPrepending = true;

        if (com.mathworks.jmi.Matlab.isMatlabAvailable())
        {
            fMatlab.evalNoOutput(
                new StringBuffer("addpath('")
                                        .append(com.mathworks.ide.browsers.PathBrowser.quoteQuotes(path))
                                        .append("', '-begin');").toString());
        }
    }

    /**
     * Recursively add all directories under the given path
     * to the user path.
     */
    public void prependRecursively(String path)
    {
        if (!methodPrivateCheck(path))
        {
            return;
        }

        File dir = new File(path);

        if (dir.isDirectory())
        {
            fRecursiveBuffer = new StringBuffer("");
            // Each directory is followed by SEPARATOR, so the whole tree goes to MATLAB in one
            // addpath call.
            recurse(dir);

            /* finally */
            prepend(fRecursiveBuffer.toString());

            /* don't need buffer anymore */
            fRecursiveBuffer = null;
        }
    }

    /**
     * recursion subroutine for prependRecursively.
     * Recurse through the directory, finding all the subdirectories,
     * skipping method and private directories.
     */
    private void recurse(File dir)
    {
        String name = dir.getName();

        // Skipping here also skips everything below a method or private directory.
        if ((name.indexOf('@') == 0) || name.equals("private"))
        {
            return;
        }
        
        fRecursiveBuffer.append(dir.getAbsolutePath());
        fRecursiveBuffer.append(SEPARATOR);
        
        /* recursively add all subdirectories' paths */
        String files[] = dir.list();
        if (files == null)
        {
            return;
        }
        File f = null;
        for (int i = 0; i < files.length; i++)
        {
            f = new File(dir, files[i]);
            if (f.isDirectory())
            {
                recurse(f);
            }
        }
    }

    /**
     * does what you expect
     */
    public void append()
    {
        append(this.getSelectedItem());
    }

    /**
     * append a specific path.
     */
    public void append(String path)
    {
        setBusyCursor(true);

        /* guess what.  More flags. */
        fAppending = true;

        if (com.mathworks.jmi.Matlab.isMatlabAvailable())
        {
            fMatlab.evalNoOutput(
                new StringBuffer("addpath('")
                            .append(com.mathworks.ide.browsers.PathBrowser.quoteQuotes(path))
                            .append("', '-end');").toString());
        }
    }

    /**
     * does what you expect
     */
    public void promote()
    {
        int currentIndex = this.getSelectedIndex();

        if (currentIndex == -2)
        {
            /* multiselect! */
            return;
        }

        // The first entry cannot move up.
        if (currentIndex > 0)
        {
            moveTo(currentIndex - 1);
        }
    }

    /**
     * does what you expect
     */
    public void demote()
    {
        int currentIndex = this.getSelectedIndex();

        if (currentIndex == -2)
        {
            /* multiselect! */
            return;
        }

        // The last entry cannot move down.
        if ((currentIndex >= 0) && (currentIndex < (this.getItemCount() - 1)))
        {
            moveTo(currentIndex + 1);
        }
    }

    /**
     * move to given index.
     */
    public void moveTo(int move)
    {
        setBusyCursor(true);

        int current = this.getSelectedIndex();
        int last = this.getItemCount();

        /* couple quick error checks */
        if ((current == move) || (move == -2) || (move >= last))
        {
            return;
        }

        /* get smaller/bigger directionality */
        int small = ((current < move) ? current : move);
        int large = ((current < move) ? move : current);

        // The selected entry ends up at index move and the entries between shift by one. With
        // items A,B,C,D, current 1 and move 3 give "A;C;D;B;". Current 3 and move 1 give
        // "A;D;B;C;". For adjacent indexes this is a swap.
        StringBuffer change = new StringBuffer("");
        // track holds the large entry, then the small one. It is placed after the middle entries
        // when moving down, and before them when moving up.
        StringBuffer track = new StringBuffer(this.getItem(large));
        track.append(SEPARATOR);
        track.append(this.getItem(small));
        track.append(SEPARATOR);

        /* append path logic */

        /* step 1: the beginning */
        for (int i = 0; i < small; i++)
        {
            change.append(this.getItem(i));
            change.append(SEPARATOR);
        }

        /* step 2: the first */
        if (move < current)
        {
            change.append(track);
        }

        /* step 3: the middle */
        for (int i = (small + 1); i < large; i++)
        {
            change.append(this.getItem(i));
            change.append(SEPARATOR);
        }

        /* step 4: the last */
        if (move > current)
        {
            change.append(track);
        }

        /* step 5: the end */
        for (int i = (large + 1); i < last; i++)
        {
            change.append(this.getItem(i));
            change.append(SEPARATOR);
        }

        /* remember where to select once the listbox is updated */
        fMovingTo = move;

        if (com.mathworks.jmi.Matlab.isMatlabAvailable())
        {
            fMatlab.evalNoOutput(
                new StringBuffer("matlabpath('")
                    .append(PathBrowser.quoteQuotes(change.toString()))
                     .append("');").toString());
        }
    }

    /**
     * change the whole path back to the way it was when we
     * started or last saved
     */
    public void revertAllChanges()
    {
        // This keeps the update that brings back fOrigPath from enabling reversion again.
        fRevertEventsRequired = false;

        setBusyCursor(true);

        /* flag for the listbox update */
        fUndoingAllChanges = true;

        if (com.mathworks.jmi.Matlab.isMatlabAvailable())
        {
            fMatlab.evalNoOutput(
                new StringBuffer("matlabpath('")
                                .append(com.mathworks.ide.browsers.PathBrowser.quoteQuotes(fOrigPath))
                                .append("');").toString());
        }
    }

    /**
     * Save the path.
     */
    public void save()
    {
        saveAs(null);
    }

    /**
     * Save the path with a given path file name.
     */
    public void saveAs(String file)
    {
        Object args[] = null;
        if (file != null)
        {
            args = new Object[1];
            args[0] = file;
        }
        else
        {
            args = new Object[0];
        }

        // A null file sends path2rc no arguments. The first double of the reply is passed to
        // evaluateSaveResults.
        fMatlab.feval("path2rc", args, new PathCallback(SAVE_PATH_REPLY));
    }

    /**
     * check for private and method directories.
     * Display an alert if private or method.
     */
    private boolean methodPrivateCheck(String path)
    {
        File file = new File(path);

        // This rejects any path with a component starting with '@', and any path containing or
        // ending in a "private" component. It returns false whether or not the alert is shown.
        if ((path.indexOf(FILE_SEPARATOR + "@") != -1) ||
            (path.indexOf(FILE_SEPARATOR + "private" +
                            FILE_SEPARATOR) != -1) ||
            (path.endsWith(FILE_SEPARATOR + "private")))
        {
            /* NOTE: only warn if requested to */
            if (fShowConfirmations)
            {
                MWAlert alert = new MWAlert(getFrame(),
                    fRes.getString("listbox.dialog.generic.title"),
                    fRes.getString("listbox.dialog.method.message"),
                    MWAlert.BUTTONS_OK);
            }
            
            return false;
        }

        return true;
    }

    /** 
     * restore default path
     */    
    public void restoreDefaultPath()
    {
        // Starts at Yes so that the default path is restored without asking when confirmations are
        // off.
        int reply = MWAlert.YES;

        if (fShowConfirmations)
        {
            MWAlert alert = new MWAlert(getFrame(),
                fRes.getString("listbox.dialog.restore.title"),
                fRes.getString("listbox.dialog.restore.message"),
                MWAlert.BUTTONS_YESNO);

            reply = alert.getReply();
        }
                
        if (reply == MWAlert.YES)
        {
            com.mathworks.ide.browsers.PathHandler.restoreDefaultPath();
        } 
    }
    
    /**
     * dis/enable listbox's warning messages, mostly for testing
     */
    public void setShowConfirm(boolean showConfirm)
    {
        fShowConfirmations = showConfirm;
    }  
 
    /**
     * Add the specified action listener to receive action events from
     * this listbox.
     */
    public synchronized void addActionListener(ActionListener l)
    {
        // The listener is also kept locally, because processActionEvent dispatches only through
        // fLocalActionListener.
        super.addActionListener(l);
        fLocalActionListener = AWTEventMulticaster.add(fLocalActionListener, l);
    }

    /**
     * Removes the specified action listener so it no longer receives
     * action events from this listbox.
     */
    public synchronized void removeActionListener(ActionListener l)
    {
        super.removeActionListener(l);
        fLocalActionListener = AWTEventMulticaster.remove(fLocalActionListener, l);
    }

    /**
     * Processes action events occurring on this listbox,
     * by dispatching them to any registered ActionListener objects.
     *
     * @see addActionListener
     */
    public void processActionEvent(ActionEvent l)
    {
        // This is null until a listener is added. Events fired before then are dropped.
        if (fLocalActionListener != null)
        {
            fLocalActionListener.actionPerformed(l);
        }
    }

    /**
     * Allows for easy, non-MWItem based firing of action events.
     */
    void fireAction(String command)
    {
        // The ID is always 0; listeners tell events apart by the command string.
        processActionEvent(
            new ActionEvent(this, 0, command));
    }

    /**
     * fulfill keylistener abilities.
     */
    public void keyTyped(KeyEvent key)
    {
    }

    /**
     * fulfill keylistener abilities.
     */
    public void keyPressed(KeyEvent key)
    {
    }

    /**
     * what to do when user releases key: if it was a delete key,
     * go ahead and remove.
     */
    public void keyReleased(KeyEvent key)
    {
       if (key.getKeyCode() == KeyEvent.VK_DELETE)
        {
            removeWithConfirmation();
        }
    }

    /**
     * dis/enables busy cursor
     */
    private void setBusyCursor(boolean set)
    {
        java.awt.Cursor cursor = null;

        if (set)
        {
            cursor = java.awt.Cursor.getPredefinedCursor(
                java.awt.Cursor.WAIT_CURSOR);
        }
        else
        {
            cursor = java.awt.Cursor.getPredefinedCursor(
                java.awt.Cursor.DEFAULT_CURSOR);
        }

        this.setCursor(cursor);

        if (set)
        {
            fireAction("BUSY_CURSOR");
        }
        else
        {
            fireAction("FREE_CURSOR");
        }
    }

    /**
     * update whole listbox.
     */
    private void updateListbox(String list)
    {
        /* remember the selection before the items are replaced */
        int selectedItemIndex = getSelectedIndex();

        /*
         * split the path on SEPARATOR by hand; the "X" prefix lets
         * every entry start right after a known index.
         */
        String listCopy = "X" + list;
        // With SEPARATOR ";", "a;b" becomes "Xa;b". Searching from 1 finds ";" at 2 and gives "a";
        // searching from 3 finds none and gives "b". An empty list yields one empty entry.
        Vector newPath = new Vector(32);

        for (int lastIndex = 0, currentIndex = 0;
            currentIndex != -1;
            lastIndex = currentIndex)
        {
            currentIndex = listCopy.indexOf(SEPARATOR, lastIndex + 1);
            if (currentIndex != -1)
            {
                newPath.addElement(listCopy.substring(lastIndex + 1, currentIndex));
            }
            else
            {
                newPath.addElement(listCopy.substring(lastIndex + 1));
            }
        }

        int size = newPath.size();

        this.removeAllItems();
        for (int i = 0; i < size; i++)
        {
            this.addItem(new LabeledImageResource(fIcon, (String)newPath.elementAt(i)));
        }

        if (fPrepending)
        {
            this.setSelectedIndex(0);
            fPrepending = false;
        }
        else if (fAppending)
        {
            this.setSelectedIndex(this.getItemCount() - 1);
            this.scrollToCell(this.getItemCount() - 1, 0);
            fAppending = false;
        }
        else if (fUndoingAllChanges)
        {
            fUndoingAllChanges = false;
        }
        else if (fRemoving)
        {
            // The list has just shrunk, so the old index is clamped to the new last entry.
            int newSelection = selectedItemIndex;
            if (newSelection >= this.getItemCount())
            {
                newSelection = this.getItemCount() - 1;
            }

            this.setSelectedIndex(newSelection);
            this.scrollToCell(newSelection, 0);
            fRemoving = false;
        }
        else if (fMovingTo != NOT_MOVING)
        {
            this.setSelectedIndex(fMovingTo);
            this.scrollToCell(fMovingTo, 0);

            fMovingTo = NOT_MOVING;
        }

        setBusyCursor(false);

        if (!fFirstPathChangeDone)
        {
            /* no notification for the initial path */
            fFirstPathChangeDone = true;
        }
        else
        {
            /* but do if not first change */
            fireAction("PATH_CHANGED");
        }

        // The first update after load or revert only arms the flag. Later updates report
        // that there are changes to revert.
        if (fRevertEventsRequired)
        {
            fireAction("ENABLE_REVERSION");
        }
        else
        {
            fRevertEventsRequired = true;
        }
    }

    /**
     * evaluate whether the path2rc result from attempt to save path
     * worked or not, interact with user
     * on failure or just leave on success
     */
    private void evaluateSaveResults(double result)
    {
        int reply;
        MWFileDialog dialog;
        String saveAs;
        File file, dir;

        // 0 means saved. The current path becomes the new revert target. A save brings no path
        // update, so the next change enables reversion.
        if (result ==0 )
        {
            fRevertEventsRequired = true;
            fOrigPath = fCurrentPath;

            fireAction("PATH_SAVED");
        }
        else if (result == 1)
        {
            /* offer to save to an alternate file */
            MWAlert alert = new MWAlert(getFrame(),
                    fRes.getString("listbox.dialog.generic.title"),
                    fRes.getString("listbox.dialog.save.alternate.message"),
                    MWAlert.BUTTONS_YESNO);
            // Only Yes opens the file dialog. Any other reply leaves the path unsaved.
            reply = alert.getReply();

            if (reply == MWAlert.YES)
            {
                dialog = new MWFileDialog(getFrame(),
                        fRes.getString("listbox.dialog.select.title"),
                        1, new MWFileFilter());
                dialog.setFile("pathdef.m");
                dialog.show();

                saveAs = dialog.getFile();
                if (dialog.getDirectory() == null)
                {
                    return;
                }
                dir = new File(dialog.getDirectory());

                /* fall back to pathdef.m when no file name was given */
                file = null;
                if ((saveAs == null) || (saveAs.equals("")))
                {
                    file = new File(dir, "pathdef.m");
                }
                else
                {
                    file = new File(dir, saveAs);
                }

                // This starts a new path2rc call, whose result comes back through
                // evaluateSaveResults again.
                saveAs(com.mathworks.util.StringUtils.fromJavaPath(
                    file.getAbsolutePath()));
            }

            /* else it's okay to do nothing */
        }
        else
        {
            /* any other result is a failure */
            MWAlert alert = new MWAlert(getFrame(),
                fRes.getString("listbox.dialog.generic.title"),
                fRes.getString("listbox.dialog.save.failed.message"),
                MWAlert.BUTTONS_OK);
        }
    }

    /**
     * Implementation of the CompletionObserver interface.  This will allow the
     * MATLAB callbacks to work properly with specific purpose on specific
     * updates.
     */
    class PathCallback implements CompletionObserver
    {
        /**
         * Which kind of reply this callback handles.
         */
        int fReplyType;

        public PathCallback(int type)
        {
            fReplyType = type;
        }

        /**
         * overloading method from implementation of an interface
         */
        public void completed(int numReturns, Object data)
        {
            if (fReplyType == SAVE_PATH_REPLY)
            {
                double[] retval = (double[])data;

                // The result code is read from the first element only.
                evaluateSaveResults(retval[0]);
            }
            else
            {
                // Interest replies carry an MWMessage whose "eventid" entry is an Integer.
                MWMessage m = (MWMessage)data;
                Integer eventID = (Integer)m.findData("eventid", Integer.class);

                /* if we're responding to the interest in the path, do some stuff */
                if (eventID.intValue() == Integer.MIN_VALUE)
                {
                    // The notification is not used for the new path itself. The path is fetched
                    // again and handled by FullPathCallback.
                    fMatlab.eval("disp(matlabpath)",
                        new FullPathCallback());
                }
            }
        }
    }

    /**
     * Implementation of the CompletionObserver interface for when we ask
     * to check what the current path is.
     */
    class FullPathCallback implements CompletionObserver
    {
        public FullPathCallback()
        {}

        /**
         * overloading method from implementation of an interface
         */
        public void completed(int numReturns, Object data)
        {
            String path = (String)data;

            /* keep only the first line of the output */
            int index = path.indexOf('\n');

            // The cut is at whichever of '\n' and '\r' comes first.
            int crIndex = path.indexOf('\r');
            if ((crIndex > -1) && ((index == -1) || (crIndex < index)))
            {
                index = crIndex;
            }

            if (index > -1)
            {
                path = path.substring(0, index);
            }

            // Only the first reply sets the revert target. After that only a successful save
            // replaces it.
            if (fOrigPath == null)
            {
                fOrigPath = path;
            }

            fCurrentPath = path;

            updateListbox(path);
        }
    }

}
