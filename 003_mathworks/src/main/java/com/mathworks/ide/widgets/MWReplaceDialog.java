/*
 * Runs a single find/replace window shared across the IDE, held in sReplaceDialog: invoke builds
 * it once, then reattaches it to a new frame after a close or brings it to the front. The Look In
 * combobox is rebuilt from whichever sources are currently available: open editor documents, a
 * visible file browser, non-standalone MATLAB (current directory and path), and the command window
 * and history when the asynchronous feature check has set sFeatureOn. grayOutOptions relabels and
 * enables the buttons and checkboxes for the chosen location and saves checkbox state to Prefs.
 * performAction then sends editor and command requests to the registered MWReplaceListener
 * objects, and sends directory and file searches to a FindInFilesThread that adds a results tab to
 * the bottom of the dialog. Options travel as bit flags summed from the checkboxes.
 */
package com.mathworks.ide.widgets;

import com.mathworks.ide.browsers.FileBrowser;
import com.mathworks.ide.browsers.FindView;
import com.mathworks.ide.CommandHistory;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.editor.MWReplaceEvent;
import com.mathworks.ide.editor.MWReplaceListener;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A find/replace dialog. <P>
 *
 * Depending on the selected search filter, the dialog searches the editor,
 * directories, the MATLAB path, or the command window and history. Replace
 * and replace all are only available when searching the current editor file.
 */
public class MWReplaceDialog extends MWPanel implements MWCommandTarget, MWWindowOwner {

    /**
     * Loaded by the constructor and by main; every label and every Look In entry comes from it,
     * and the filter logic compares combobox text with these localized strings, so a changed
     * resource value changes which branch is taken.
     */
    private static ResourceBundle sRes;
    /**
     * Created by the constructor only when MATLAB is available; checkCommandFeatureEnabled and
     * CommandFeatureCheck both dereference it.
     */
    private static Matlab sMatlab;

    /**
     * Bit flags that are summed or ORed into one int, e.g. match case plus whole word gives 1 + 4
     * = 5; getOptions builds them from the checkboxes, and REVERSE is added only for a backward
     * find.
     */
    public final static int MATCH_CASE = 1;
    public final static int WRAP_AROUND = 2;
    public final static int WHOLE_WORD = 4;
    public final static int REVERSE = 8;

    // Contexts the dialog can be invoked from
    public final static int EDITOR = 1;
    /**
     * Plain context codes, not bits: setSearchFilterText compares them with ==, and both
     * FILEBROWSER and MATLAB select the current-directory entry.
     */
    public final static int FILEBROWSER = 2;
    public final static int MATLAB = 3;
    public final static int COMMANDWINDOW = 4;
    public final static int COMMANDHISTORY = 5;
    
    // Action constants
    public final static int FIND_ACTION = 1;
    /**
     * Values handed to performAction; MyActionListener leaves -1 when the event source is not one
     * of the dialog's buttons.
     */
    public final static int REPLACE_ACTION = 2;
    public final static int REPLACE_ALL_ACTION = 3;
    public final static int STOP_ACTION = 4;
    public final static int CLOSE_ACTION = 5;
    public final static int FIND_BACK_ACTION = 6;
    
    // Filter constants, for addSearchFilters and removeSearchFilters
    public final static int EDITOR_SEARCH_FILTERS = 1;
    /**
     * Powers of two so that fCurrentFilters can record several groups at once; addSearchFilters
     * accepts a combined mask, while removeSearchFilters acts only on a single group value and
     * returns unchanged for MATLAB_SEARCH_FILTERS or for a combined mask.
     */
    public final static int FILEBROWSER_SEARCH_FILTERS = 2;
    public final static int MATLAB_SEARCH_FILTERS = 4;
    public final static int COMMANDWINDOW_SEARCH_FILTERS = 8;
    public final static int COMMANDHISTORY_SEARCH_FILTERS = 16;
    
    // Preferences
    protected final static String PREF_MATCH_CASE = "ReplaceMatchCase";
    /**
     * The same key strings also appear as literals in saveOptions, readOptions and grayOutOptions,
     * so renaming a key means changing those literals too.
     */
    protected final static String PREF_WRAP_AROUND = "ReplaceWordWrap";
    protected final static String PREF_WHOLE_WORD = "ReplaceWholeWord";
    protected final static String PREF_SUBDIRS = "ReplaceSubdirs";

    /**
     * The single instance, assigned in the constructor and never cleared; closeWindow only drops
     * its frame, so invoke can reuse the panel with all its comboboxes and history.
     */
    private static MWReplaceDialog sReplaceDialog = null;
    /**
     * Kept statically so that the filename can be applied even before the dialog exists, and
     * reapplied by addEditorFilters whenever the Look In list is rebuilt.
     */
    private static String sEditorFileFullpathName = null;
    /**
     * One slot per listener: the editor listener receives find, replace and replace-all requests,
     * while the command window and command history listeners only receive findRequested.
     */
    private static MWReplaceListener sReplaceListener = null;
    private static MWReplaceListener sCmdWinFindListener = null;
    private static MWReplaceListener sCmdHistFindListener = null;
    /**
     * Read whenever a filter list is built; CommandFeatureCheck sets it later on MATLAB's
     * readiness callback, so a list built before that uses the previous value, which is false
     * until a check has completed.
     */
    private static boolean sFeatureOn;
    /**
     * Localized Look In strings; sCurrentFileStr acts as a prefix, because setEditorFilenameHelper
     * renames its entry to the string followed by " (filename)", and most tests therefore compare
     * the first sCurrentFileStr.length() characters.
     */
    private static String sCurrentFileStr;
    private static String sCurrentFilesDirStr;
    private static String sCommandWinString;
    private static String sCommandHistString;
    /**
     * MY_NAME is the title when replacing is possible, MY_OTHER_NAME when the dialog acts as find
     * only; grayOutOptions switches between them.
     */
    private static String MY_NAME;
    private static String MY_OTHER_NAME;

    /**
     * Target for the results views: each FindView is created with it, and doCommand only acts when
     * it reports the command as enabled.
     */
    private MWCommandCenter fCenter;
    /**
     * Snapshots taken by performAction from the live fields; getText and getReplaceText return
     * these, not what is typed now.
     */
    private String fFindString;
    private String fReplaceString;
    /**
     * Its action command switches among "Find", "FindBack" and "Stop", and MyActionListener
     * decodes the action from that command rather than from the label.
     */
    private MyButton fFindButton;
    private MyButton fReplaceButton;
    private MyButton fReplaceAllButton;
    private MyButton fCloseButton;
    private MyButton fCancel;
    private MWCheckbox fMatchCase;
    private MWCheckbox fWrapAround;
    /**
     * Shared between two meanings: grayOutOptions labels it Wrap around or Subdirectories, and
     * saveOptions writes its state to the preference that matches the current label.
     */
    private MWCheckbox fWholeWord;
    private MWCheckbox fCommentBlockOnly;
    private MyCombobox fText;
    private MyCombobox fReplaceText;
    /**
     * Editable, so its text may be a typed path; FindInFilesThread treats any text it does not
     * recognize as a file or directory name.
     */
    private MyCombobox fSearchFilter;
    private Label fLabel;
    private MWLabel fReplaceLabel;
    /**
     * Rebuilt from zero on every getOptions call.
     */
    private int fOptions;
    /**
     * Set by TextFieldFocusListener to the button that Enter acts on for the focused field.
     */
    private MyButton fDefaultButton;
    
    // Field for centerPanel
    private FindView findList;
    /**
     * True once a results tab has grown the frame; addDialogToFrame and resetDialogToDefaultSize
     * reset it so the next search grows the frame again.
     */
    private boolean fDialogIsExpanded = false;
    private MWTabPanel fCenterPanel;
    /**
     * Parent directory of the current editor file, null for an unsaved file; the
     * current-file's-directory search reads it.
     */
    private String fEditorDirectoryName;
    private FindInFilesThread fFindThread;
    /**
     * Set at the start of FindInFilesThread.run and cleared on every exit from it; while true,
     * grayOutOptions returns at once and performAction will not start another search.
     */
    private boolean fThreadInProgress = false;
    /**
     * Written by stopSearch and read by the search loop on the worker thread, hence volatile; the
     * thread constructor resets it to false.
     */
    private volatile boolean fInterruptFind = false;
    /**
     * Set in run for the M-files-only filters and passed through to findInFiles.
     */
    private boolean fMFilesOnly = false;
    /**
     * Filled by CwdCallback from MATLAB's reply before a current-directory search starts.
     */
    private String fCurrentMatlabDir;
    
    /**
     * Null after closeWindow; invoke uses that to decide whether to build a new frame.
     */
    private MWFrame fMyFrame;
    /**
     * Bitmask of the filter groups present in the Look In list; the add methods OR bits in,
     * addAllAppropriateSearchFilters does not clear it, so bits leave only through
     * removeSearchFilters.
     */
    private int fCurrentFilters;
    /**
     * Measured at the first pack and reused for every later frame and for shrinking back when the
     * last results tab closes.
     */
    private Dimension fDefaultSize;

    /**
     * Text view that had focus when the dialog was invoked; while set, fEarlyKeyCatcher is
     * installed on it as a key filter.
     */
    private MWTextView fPrevFocusOwner;
    private KeyListener fEarlyKeyCatcher;

    /**
     * Packed frame size, used to centre the frame over its parent.
     */
    private int fWidth;
    private int fHeight;
    

    /**
     * Turns a button press into an action constant; in command window or history mode the Find
     * button carries "FindBack" (Previous) and the Replace button carries "Find" (Next).
     */
    private class MyActionListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            int action = -1;
            if (event.getSource() == fFindButton) {
                // The only other command grayOutOptions and the search thread give this button is
                // "Stop", which falls to STOP_ACTION.
                if (fFindButton.getActionCommand().equals("Find"))
                    action = FIND_ACTION;
                else if (fFindButton.getActionCommand().equals("FindBack"))
                    action = FIND_BACK_ACTION;
                else
                    action = STOP_ACTION;
            }
            else if (event.getSource() == fReplaceButton) {
                // "Replace" in editor mode; in command mode grayOutOptions sets "Find", so the
                // button searches forward.
                if (fReplaceButton.getActionCommand().equals("Replace"))
                    action = REPLACE_ACTION;
                else
                    action = FIND_ACTION;
            }
            else if (event.getSource() == fReplaceAllButton)
                action = REPLACE_ALL_ACTION;
            else if (event.getSource() == fCloseButton)
                action = CLOSE_ACTION;
            // A source that is not one of these buttons reaches performAction with -1.
            performAction(action);
        }
    }
    /**
     * Attached to all three comboboxes, so a choice in any of them recomputes which buttons and
     * options are usable.
     */
    private class SearchFilterListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            grayOutOptions();
        }
    }

    //callback class for EVAL
    class CwdCallback implements CompletionObserver {
        int fReplyType;
        public CwdCallback() {
        }

        /**
         * The result is cast to String and trimmed to remove surrounding whitespace before it is
         * used as the directory to search.
         */
        public void completed(int replyType, Object result) {
	        String s = (String) result;
            fCurrentMatlabDir = s.trim();
            fFindThread = new FindInFilesThread(MWReplaceDialog.this, fFindString);
            fFindThread.start();
        }
    }

    /**
     * Handed to the feature check as its listener; the check's outcome is read through sFeatureOn,
     * so this listener has nothing to do.
     */
    private class FeatureActionListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
	    
        }
    }

    /**
     * Queued by checkCommandFeatureEnabled; it calls MATLAB's feature function with "CommandFind"
     * and expects a one-element double array back.
     */
    private static class CommandFeatureCheck implements Runnable{
        /**
         * Static, so each new check overwrites the listener that any pending check will call.
         */
        static ActionListener sListener;
        public CommandFeatureCheck(ActionListener listener){
            sListener = listener;
        }
        
        public void run() {
            Object[] args= new Object[1];
            args[0] = "CommandFind";
            double[] result = null;
	        
	        try{
		        // On an exception the trace is printed and result stays null, which leaves the
		        // feature off.
		        result = (double[]) sMatlab.mtFeval("feature", args, 1);
	        }catch(Exception e){
		        e.printStackTrace();
	        }

            //if the result is [1.0], the feature is enabled.
            //otherwise the feature is disabled.
            sFeatureOn = (result != null && result.length==1 && result[0]==1.0)? true : false;
            // The listener receives the outcome as the action command string "true" or "false".
            Boolean tmp = new Boolean(sFeatureOn);
            sListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,tmp.toString()));
        }
    }

    /**
     * Requires sMatlab to be set, which the constructor does only when MATLAB is available.
     */
    public static void checkCommandFeatureEnabled(ActionListener listener){
	sMatlab.whenMatlabReady(new MWReplaceDialog.CommandFeatureCheck(listener));
    }

    /**
     * Clears the Look In list and refills it in a fixed order: editor, MATLAB current directory,
     * file browser, MATLAB path, command window, command history. That order decides which entry
     * removeSearchFilters falls back to.
     */
    private void addAllAppropriateSearchFilters() {
        ((MWCombobox)fSearchFilter).removeAllItems();

        // Editor entries appear only while at least one document is open.
        if (EditorApplication.getNumOpenDocuments() > 0)
            addEditorFilters();
        if (!EditorApplication.isStandalone())
            addMatlabFilters();
        
        FileBrowser fileBrowser = FileBrowser.getFileBrowser();
        // The selected-files entry needs a file browser that exists and is visible.
        if (fileBrowser != null && fileBrowser.isVisible())
            addFileBrowserFilters();
        
        if (!EditorApplication.isStandalone())
            addPathFilters();
         
        // Command window and history entries also need the feature flag from CommandFeatureCheck.
        if (MatlabCommandWidget.isCommandWindowVisible() && sFeatureOn) 
	        addCommandWindowFilters();

        if (CommandHistory.getInstance() != null && 
            CommandHistory.getInstance().isVisible() && sFeatureOn) 
            addCommandHistoryFilters();
    }

    /**
     * Builds the three-column layout (labels, fields, buttons) above an options row, registers
     * itself as the singleton and ends by showing its frame. searchString must not be null,
     * because its equals call runs unguarded; lastUsedOptions sets the checkboxes.
     */
    public MWReplaceDialog(Frame frame, int options, MWReplaceListener listener,
        String searchString, int lastUsedOptions) {

        // MATLAB access is created at most once; without MATLAB the command features stay off.
        if (sMatlab == null && Matlab.isMatlabAvailable())
            sMatlab = new Matlab();
        if (sMatlab != null && Matlab.isMatlabAvailable())
	        checkCommandFeatureEnabled(new FeatureActionListener());
        else
            sFeatureOn = false;

        sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");
        
        sCurrentFileStr = sRes.getString("filter.EditorCurrentFile");
        sCurrentFilesDirStr = sRes.getString("filter.EditorCurrentFilesDirectory");
        sCommandWinString = sRes.getString("filter.CommandWindow");
        sCommandHistString = sRes.getString("filter.CommandHistory");
        MY_NAME = sRes.getString("title.FindAndReplace");
        MY_OTHER_NAME = sRes.getString("title.Find");

        //There can only be one Dialog Box open at a time.
        sReplaceDialog = this;

        fFindString = searchString;
        fReplaceString = "";
        // A null listener keeps whatever editor listener was registered before.
        if (listener != null)
            sReplaceListener = listener;
        this.setLayout(new MWBorderLayout());
        setBackground(Decorations.getColor(Decorations.DIALOG_BG));

        //Left hand side of the dialog.
        MWPanel P1 = new MWPanel(new GridLayout(3, 1, 4, 4));
        // Three rows that line up with the three combobox rows in P4 and the three button rows in
        // P2.
        P1.add(new MWLabel(sRes.getString("label.Findwhat")));
        fReplaceLabel = new MWLabel(sRes.getString("label.Replacewith"));
        P1.add(fReplaceLabel);
        P1.add(new MWLabel(sRes.getString("label.Lookin")));
        P1.setName("Label Panel");

        //Right hand side of the dialog.
        MyActionListener buttonListener = new MyActionListener();
        // Starts disabled; grayOutOptions enables it once the find text is not empty.
        fFindButton = new MyButton(this, sRes.getString("button.Find"));
        fFindButton.addActionListener(buttonListener);
        fFindButton.setActionCommand("Find");
        fFindButton.setEnabled(false);
        fFindButton.setName("Find Button");

        //Right hand side of the dialog.
        fReplaceButton = new MyButton(this, sRes.getString("button.Replace"));
        // Replace and Replace All stay enabled only when the Look In entry is the current editor
        // file; grayOutOptions manages that.
        fReplaceButton.addActionListener(buttonListener);
        fReplaceButton.setName("Replace Button");
        fReplaceAllButton = new MyButton(this, sRes.getString("button.ReplaceAll"));
        fReplaceAllButton.addActionListener(buttonListener);
        fReplaceAllButton.setName("ReplaceAll Button");
        
        fCloseButton = new MyButton(this, sRes.getString("button.Close"));
        fCloseButton.setActionCommand("Close");
        fCloseButton.addActionListener(buttonListener);
        fCloseButton.setName("Close Button");
        
        // Each button shares a grid row with a field, and MyButton matches its height to the find
        // combobox.
        MWPanel P2 = new MWPanel(new GridLayout(3, 1, 4, 4));
        P2.add(fFindButton);
        P2.add(fReplaceButton);
        P2.add(fReplaceAllButton);
        P2.setName("Button Panel");

        //Text in the dialog.
        String [] s ={null};
        // A non-empty search string becomes the only initial history entry; otherwise the single
        // entry stays null.
        if (!fFindString.equals(""))
            s[0] = fFindString;

        SearchFilterListener searchListener = new SearchFilterListener();
        // FIND_ACTION makes Enter in this field run a find, and it also attaches a text listener
        // that re-evaluates the buttons on each change.
        fText = new MyCombobox(this, fFindString, s, FIND_ACTION);
        fText.setName("Find Field");
        // Focus in the find field makes Find the default button; the replace field below does the
        // same for Replace.
        fText.addFocusListener(new TextFieldFocusListener(this, fFindButton));
        fText.addActionListener(searchListener);

        String [] r ={null};
        // REPLACE_ACTION makes Enter in this field request a replace; it gets no text listener, so
        // typing here does not refresh the buttons.
        fReplaceText = new MyCombobox(this, "", r, REPLACE_ACTION);
        fReplaceText.setName("Replace Field");
        fReplaceText.addActionListener(searchListener);
        fReplaceText.addFocusListener(new TextFieldFocusListener(this, fReplaceButton));

        // Starts with the current-file entry only; addAllAppropriateSearchFilters below replaces
        // the list with what is actually available.
        String [] t = {sCurrentFileStr};
        fSearchFilter = new MyCombobox(this, "", t, FIND_ACTION);
        fSearchFilter.setName("Look In Field");
        fSearchFilter.addActionListener(searchListener);
        addAllAppropriateSearchFilters();

        //Fourth panel of the dialog.
        MWPanel P4 = new MWPanel(new GridLayout(3, 1, 4, 4));
        P4.add(fText);
        P4.add(fReplaceText);
        P4.add(fSearchFilter);
        P4.setName("Field Panel");

        //All the left, text, and right panels go here.
        MWPanel P5 = new MWPanel(new BorderLayout(5, 5));
        // Transparent, with small insets around the label, field and button columns.
        P5.setOpaque(false);
        P5.setInsets(new Insets(7, 5, 3, 5));
        P5.add(P1, BorderLayout.WEST);
        P5.add(P4, BorderLayout.CENTER);
        P5.add(P2, BorderLayout.EAST);
        P5.setName("Field Button Label Panel");

        //third row on the dialog.
        fMatchCase = new MWCheckbox(sRes.getString("option.Matchcase"));
        // Each checkbox reads its bit, e.g. lastUsedOptions 6 leaves Match case off and turns Wrap
        // and Whole word on.
        fMatchCase.setState((lastUsedOptions & MATCH_CASE) != 0);
        fMatchCase.setName("Match Case Checkbox");

        fWholeWord = new MWCheckbox(sRes.getString("option.Wholeword"));
        fWholeWord.setState((lastUsedOptions & WHOLE_WORD) != 0);
        fWholeWord.setName("Whole Word Checkbox");

        // Created with the Subdirectories label; grayOutOptions relabels it to Wrap around when
        // the Look In entry is the editor file or a command source.
        fWrapAround = new MWCheckbox(sRes.getString("option.Subdirectories"));
        fWrapAround.setState((lastUsedOptions & WRAP_AROUND) != 0);
        fWrapAround.setName("Wrap Subdirs Checkbox");

        MWPanel P7 = new MWPanel(new GridLayout(1, 3));
        P7.add(fMatchCase);
        P7.add(fWholeWord);
        P7.add(fWrapAround);
        P7.setName("Options Panel");

        //Fourth row on the dialog.
        MWPanel P9 = new MWPanel(new BorderLayout(5, 5));
        // Same insets as the field panel, with Close at the right of the options row.
        P9.setInsets(new Insets(7, 5, 3, 5));
        P9.add(P7, BorderLayout.CENTER);
        P9.add(fCloseButton, BorderLayout.EAST);
        P9.setName("Options Close Panel");

        // Holds the fixed controls at the top; the results tab panel is added later in the centre
        // by FindInFilesThread.
        MWPanel P10 = new MWPanel(new BorderLayout());
        P10.add(P5, BorderLayout.NORTH);
        P10.add(P9, BorderLayout.SOUTH);
        this.add(P10, BorderLayout.NORTH);
        P10.setName("Main Panel");
        
        // Not added to the layout here; the first search adds it, and doCommand and closeWindow
        // remove it again.
        fCenterPanel = new MWTabPanel(-1, 0, false);
        fCenterPanel.setOpaque(false);
        fCenterPanel.setInsets(new Insets(5, 0, 0, 0));
        fCenterPanel.setName("Center Panel");

        // Command center for this dialog, passed to each FindView so that doCommand can act on the
        // results tabs.
        fCenter = new MWCommandCenter(this);
        setName("Dialog Panel");

        // Built once and reused; the six-argument invoke installs it on the caller's text view.
        fEarlyKeyCatcher = new EarlyKeyCatcher();

        // Creates the frame and shows it, so the constructor returns with the dialog on screen.
        addDialogToFrame(frame);
	}

    /**
     * Wraps the panel in a new frame, used both at construction and after a close. Only the first
     * call packs and measures; later frames reuse that size, so a frame closed while grown reopens
     * at its original size.
     */
    private void addDialogToFrame(Frame frame) {
        fMyFrame = new MWFrame(MY_NAME);
        fMyFrame.setName("Find_Replace Frame");
        fMyFrame.add(this,java.awt.BorderLayout.CENTER);

        //add handlers to the frame now...
        fMyFrame.addWindowListener(new MWWindowActivater(this));
        fMyFrame.addWindowListener(new WindowEventHandler(this));
        fMyFrame.addKeyListener(new KeyEventHandler(this));
	
	// Not resizable until a results tab appears.
	fMyFrame.setResizable(false);
        fDialogIsExpanded = false;

        if (fDefaultSize == null) {
            fMyFrame.pack();

            fWidth = fMyFrame.getSize().width;
            fHeight = fMyFrame.getSize().height;

            fDefaultSize = new Dimension(fWidth, fHeight);
        }
	
        //Place the dialog centered horizontally over the upper part of the parent frame.
        Rectangle parentBounds = frame.getBounds();
        // Centred horizontally and placed on the upper third of the parent, e.g. parent
        // (0,0,1200,900) with a 500x200 dialog gives x = 600 - 250 = 350 and y = 300 - 100 = 200.
        int x = parentBounds.x + parentBounds.width/2 - fWidth/2;
        int y = parentBounds.y + parentBounds.height/3 - fHeight/2;
        fMyFrame.setBounds(x, y, fWidth, fHeight);

        // Showing the frame is what lets grayOutOptions run, since it returns early while the
        // panel is not showing.
        fMyFrame.show();
    }

    /**
     * Public entry point that opens or reuses the single dialog. sText must not be null: leading
     * newlines are removed and only the first remaining line is kept, e.g. "\n\nfoo\nbar" becomes
     * "foo". The listener and flags only matter when the dialog is first built.
     */
    public static MWReplaceDialog invoke(Frame frame, int options, 
	    MWReplaceListener listener, String sText, int prevOptions) {

        // Non-zero previous options win; otherwise they are read from Prefs.
        int flags = (prevOptions != 0) ? prevOptions : readOptions(options);

	// Counts the leading newline characters.
	int i = 0;
	while(i < sText.length() && sText.charAt(i) == '\n')
	    i++;
	
	sText = sText.substring(i);
        // Position of the first newline that remains, -1 for single-line text.
        int nl = sText.indexOf("\n");

        // Leading line breaks were stripped above, so nl is at least 1 here and the kept text is
        // never empty.
        if (nl != -1)
            sText = sText.substring(0, nl);

        // There are three cases: build the dialog on the first call, put it into a new frame after
        // a close, or bring the open frame to the front.
        if (sReplaceDialog == null)
            sReplaceDialog = new MWReplaceDialog(frame, options, listener, sText, flags);
        else if (sReplaceDialog.fMyFrame == null)
            sReplaceDialog.addDialogToFrame(frame);
        else
            sReplaceDialog.fMyFrame.toFront();

        // Fills the find field, focuses it, moves the current texts to the top of the histories,
        // and selects the text so typing replaces it.
        sReplaceDialog.fText.setText(sText);
        sReplaceDialog.fText.requestFocus();
        sReplaceDialog.updateComboboxes();
        sReplaceDialog.fText.selectAll();

        // Runs last so that the buttons reflect the chosen location and the new find text.
        sReplaceDialog.setSearchFilterText(options);
        return sReplaceDialog;
    }

    /**
     * Also installs the early key catcher on the calling text view, so keys typed before the
     * dialog gets focus go into the find field; WindowEventHandler removes it at the next window
     * event.
     */
    public static MWReplaceDialog invoke(Frame frame, int options, 
            MWReplaceListener listener, String sText, int prevOptions,
            MWTextView component) {
        MWReplaceDialog replaceDialog;
        replaceDialog = invoke(frame, options, listener, sText, prevOptions);

        if (component != null) {
            // sReplaceDialog is the same instance returned by the call above.
            sReplaceDialog.fPrevFocusOwner = component;
            component.addKeyFilter(sReplaceDialog.fEarlyKeyCatcher);
        }

        return replaceDialog;
    }

    /**
     * May return an instance whose frame has been closed, i.e. with fMyFrame null.
     */
    public static MWReplaceDialog getReplaceDialog() {
        return sReplaceDialog;
    }

    public MWCombobox getSearchFilter() {
        return fSearchFilter;
    }

    /**
     * The name is stored even when no dialog exists, so a later rebuild of the Look In list picks
     * it up.
     */
    public static void setEditorFilename(String sFileName) {
        sEditorFileFullpathName = sFileName;
        if (sReplaceDialog != null)
            sReplaceDialog.setEditorFilenameHelper(sFileName);
    }
    
    /**
     * Adjusts the Look In list to a new editor file: the directory entry is dropped for a file
     * without a parent and restored otherwise, and the current-file entry is renamed to show the
     * filename. fullpath must not be null.
     */
    private void setEditorFilenameHelper(String fullpath) {
        File f = new File(fullpath);
        fEditorDirectoryName = f.getParent();
        //If it's unsaved, it's directory is null. 
        //If your using Current File Directory and close your last Editor window, 
        //it's parent directory is null.
        if (fEditorDirectoryName == null) {
            ((MWCombobox)fSearchFilter).removeItem(sCurrentFilesDirStr);
        }
        else
            if (!((MWCombobox)fSearchFilter).contains(sCurrentFilesDirStr)) {
                // Rebuilding calls addEditorFilters when documents are open, which calls this
                // method again with the stored name; by then the directory entry exists, so the
                // nesting goes only one level deep.
                addAllAppropriateSearchFilters();
            }

        String filename = f.getName();

        //Update the Search Filter combobox when the new editor <filename> comes around
        //for the pulldowns that begin with "Current File "
        String items[] = ((MWCombobox)fSearchFilter).getItems();
        for (int i = 0; i < items.length; i++) {
            // Matches entries that start with the current-file string but are not the directory
            // entry, so only the current-file entry is renamed.
            if (items[i].length() >= sCurrentFileStr.length() && 
                    !items[i].equals(sCurrentFilesDirStr) &&
                    items[i].substring(0, sCurrentFileStr.length())
                    .equals(sCurrentFileStr)) {
                // E.g. a path ending in test.m gives sCurrentFileStr + " (test.m)".
                items[i] = new StringBuffer(sCurrentFileStr).append(" (").append(filename).append(")").toString();
                ((MWCombobox)fSearchFilter).setItems(items);
                    
                // If that entry is the one shown, the shown text is updated too and the buttons
                // are re-evaluated.
                if (((MWCombobox)fSearchFilter).getText().length() >= sCurrentFileStr.length() && 
                    !((MWCombobox)fSearchFilter).getText().equals(sCurrentFilesDirStr) &&
                    ((MWCombobox)fSearchFilter).getText()
                    .substring(0,sCurrentFileStr.length()).equals(sCurrentFileStr)) {
                    ((MWCombobox)fSearchFilter).setText(items[i]);
                    grayOutOptions();
                }
                // Only the first matching entry is rewritten.
                return;
            }
        }
    }
    
    /**
     * Adds filter groups by rebuilding the whole list in its fixed order, unless all requested
     * bits are already set. E.g. fCurrentFilters 5 (editor and MATLAB) with filters 2: 5 & 2 = 0,
     * not 2, so the list is rebuilt and fCurrentFilters becomes 7.
     */
    public void addSearchFilters(int filters) {

        // "filters" tells us which types of search filters have to be added
        if ((fCurrentFilters & filters) == filters)
            return;

        ((MWCombobox)fSearchFilter).removeAllItems();
        // ORed before the rebuild so the tests below include the new group.
        fCurrentFilters |= filters;

        if ((fCurrentFilters & EDITOR_SEARCH_FILTERS) == EDITOR_SEARCH_FILTERS)
            addEditorFilters();
        // MATLAB and path entries depend only on standalone mode, not on the mask.
        if (!EditorApplication.isStandalone())
            addMatlabFilters();

        if ((fCurrentFilters & FILEBROWSER_SEARCH_FILTERS) 
            == FILEBROWSER_SEARCH_FILTERS)
            addFileBrowserFilters();
        if (!EditorApplication.isStandalone())
            addPathFilters();
        if ((fCurrentFilters & COMMANDWINDOW_SEARCH_FILTERS) 
            == COMMANDWINDOW_SEARCH_FILTERS && sFeatureOn)
            addCommandWindowFilters();

        if ((fCurrentFilters & COMMANDHISTORY_SEARCH_FILTERS) 
            == COMMANDHISTORY_SEARCH_FILTERS && sFeatureOn)
            addCommandHistoryFilters();
     }

    /**
     * A single slot; a new listener replaces the previous one.
     */
    public static void addReplaceListener(MWReplaceListener listener) {
        sReplaceListener = listener;
    }

    public static void addCommandWindowFindListener(MWReplaceListener listener) {
        sCmdWinFindListener = listener;
    }

    public static void addCommandHistoryFindListener(MWReplaceListener listener) {
        sCmdHistFindListener = listener;
    }

    /**
     * Removes every entry that starts with the prefix for the given group. If the shown text also
     * starts with it, the first remaining entry is shown instead.
     */
    public void removeSearchFilters(int filters) {
        // Find the prefix of the search filters being removed
        String unwantedFilters = null;
        // Only single-group values are handled; any other value returns before the mask or the
        // list changes.
        if (filters == EDITOR_SEARCH_FILTERS)
            unwantedFilters = sRes.getString("filter.Editor");
        else if (filters == FILEBROWSER_SEARCH_FILTERS)
            unwantedFilters = sRes.getString("filter.CurrentDirectorySelectedFiles");
        else if (filters == COMMANDWINDOW_SEARCH_FILTERS)
            unwantedFilters = sRes.getString("filter.CommandWindow");
        else if (filters == COMMANDHISTORY_SEARCH_FILTERS)
            unwantedFilters = sRes.getString("filter.CommandHistory");
        else
            return;	
	
        //Unmark the flags for filters being removed.
        fCurrentFilters &= ~filters;

        //Remove all items in the combobox that begin with the unwantedFilters
        String items[] = ((MWCombobox)fSearchFilter).getItems();
        // Prefix test on the length first, so shorter entries are skipped without an exception.
        for (int i = 0; i < items.length; i++)
            if (items[i].length() >= unwantedFilters.length() && 
                items[i].substring(0, unwantedFilters.length()).
                    equals(unwantedFilters))
                ((MWCombobox)fSearchFilter).removeItem(items[i]);
    
        //check the text in the search box.  
        //If it begins with unwantedFilters, replace it with the first remaining item.
        if (unwantedFilters.length() <= (((MWCombobox)fSearchFilter).getText()).length() && 
            ((MWCombobox)fSearchFilter).getText().substring(0, unwantedFilters.length()).
                equals(unwantedFilters)) {
            // With no entries left, the shown text stays as it was.
            String s []=((MWCombobox)fSearchFilter).getItems();
            if (s !=null && s.length>0)
                ((MWCombobox)fSearchFilter).setText(s[0]);
        }
        // The shown location may have changed, so the buttons are re-evaluated.
        grayOutOptions();
    }

   /**
    * Adds the current file, its directory and all open files, in that order, then reapplies the
    * stored filename so the first entry shows it.
    */
   private void addEditorFilters() {
        String s = null;
        ((MWCombobox)fSearchFilter).addItem(sCurrentFileStr);
        ((MWCombobox)fSearchFilter).addItem(sCurrentFilesDirStr);
        s = sRes.getString("filter.EditorAllOpenFiles");
        ((MWCombobox)fSearchFilter).addItem(s);

        //To solve over-writing if we switch filters in the middle of changing Editors.
        if (sEditorFileFullpathName != null) { 
            setEditorFilenameHelper(sEditorFileFullpathName);
        }
        fCurrentFilters |= EDITOR_SEARCH_FILTERS;
   }
   
   /**
    * The selected-files search reads FileBrowser.getFileBrowser().getSelectedFiles() when it runs.
    */
   private void addFileBrowserFilters() {
       String s = null;
       s = sRes.getString("filter.CurrentDirectorySelectedFiles");
       ((MWCombobox)fSearchFilter).addItem(s);
       fCurrentFilters |= FILEBROWSER_SEARCH_FILTERS;
   }

   /**
    * Both entries make performAction ask MATLAB for its current directory before searching.
    */
   private void addMatlabFilters() {
       String s = null;
       s = sRes.getString("filter.CurrentDirectory");
       ((MWCombobox)fSearchFilter).addItem(s);
       s = sRes.getString("filter.CurrentDirectoryMFiles");
       ((MWCombobox)fSearchFilter).addItem(s);
       fCurrentFilters |= MATLAB_SEARCH_FILTERS;
   }

   /**
    * Sets no bit in fCurrentFilters; these entries are added on every rebuild outside standalone
    * mode.
    */
   private void addPathFilters() {
       String s = null;
       s = sRes.getString("filter.EntireMATLABPath");
       ((MWCombobox)fSearchFilter).addItem(s);
       s = sRes.getString("filter.EntireMATLABPathMFiles");
       ((MWCombobox)fSearchFilter).addItem(s);
   }

    /**
     * Added only when the command window is visible and the feature is on.
     */
    private void addCommandWindowFilters() {
        String s = null;
        s = sRes.getString("filter.CommandWindow");
        ((MWCombobox)fSearchFilter).addItem(s);
        fCurrentFilters |= COMMANDWINDOW_SEARCH_FILTERS;
    }

    /**
     * Added only when the command history is visible and the feature is on.
     */
    private void addCommandHistoryFilters() {
        String s = null;
        s = sRes.getString("filter.CommandHistory");
        ((MWCombobox)fSearchFilter).addItem(s);
        fCurrentFilters |= COMMANDHISTORY_SEARCH_FILTERS;
    }

    /**
     * Setting the bare current-file string still passes the prefix tests elsewhere, even though
     * the list entry shows a filename. A context value not listed here leaves the text as it is.
     */
    private void setSearchFilterText(int options) {
        // Select the search filter matching the context the dialog was invoked from
        if (options == EDITOR)
            ((MWCombobox)fSearchFilter).setText(sCurrentFileStr);
        else if (options == FILEBROWSER || options == MATLAB)
            ((MWCombobox)fSearchFilter).setText(sRes.getString("filter.CurrentDirectory"));
	    else if (options == COMMANDWINDOW) 
            ((MWCombobox)fSearchFilter).setText(sRes.getString("filter.CommandWindow"));
        else if (options == COMMANDHISTORY) 
            ((MWCombobox)fSearchFilter).setText(sRes.getString("filter.CommandHistory"));
        grayOutOptions();
    }
    
    //Sets particular buttons and options to be enabled or disabled based on the
    //contents of the replaceDialog & the state of the comboboxes.
    private void grayOutOptions() {
        // During a search the Find button shows Stop and must keep it, so nothing is changed.
        if (fThreadInProgress)
	        return;

        // Also skipped before the frame is shown, e.g. while the constructor adds listeners.
        if (!isShowing())	 
            return;

        // Saves the checkboxes before anything is relabeled, so the wrap checkbox state is stored
        // under the preference of its old label; further down, its state is reloaded from the
        // preference of the new label.
        saveOptions();
        String curSearchFilter = ((MWCombobox)fSearchFilter).getText();
        fFindButton.setLabel(sRes.getString("button.Find"));
        fFindButton.setActionCommand("Find");

        // The editor and file locations use Find and Replace; the command sources use Previous
        // (sends FindBack) and Next (sends Find) and hide Replace All.
        if (!curSearchFilter.equals(sCommandWinString) && !curSearchFilter.equals(sCommandHistString)) {
            fFindButton.setLabel(sRes.getString("button.Find"));
            fReplaceButton.setLabel(sRes.getString("button.Replace"));
            fFindButton.setActionCommand("Find");
            fReplaceButton.setActionCommand("Replace");
            fReplaceAllButton.setVisible(true);
        }
        else {
            fFindButton.setLabel(sRes.getString("button.Previous"));
            fReplaceButton.setLabel(sRes.getString("button.Next"));
	        fFindButton.setActionCommand("FindBack");
	        fReplaceButton.setActionCommand("Find");
	        fReplaceAllButton.setVisible(false);
      	    fReplaceText.setEnabled(false);
      	    fReplaceLabel.setEnabled(false);
            fMyFrame.setTitle(MY_OTHER_NAME);
        }
	
        // Buttons are only enabled when there is something to find.
        if (fText.getText().equals("")) {
            // With empty find text nothing can be pressed, which also blocks Enter through the
            // disabled default button.
            fFindButton.setEnabled(false);
            fReplaceButton.setEnabled(false);
            fReplaceAllButton.setEnabled(false);
        }
        else { 
            fFindButton.setEnabled(true);
        
            // In command mode the Replace button acts as Next, so it needs find text just like
            // Find.
            if (curSearchFilter.equals(sCommandWinString) || curSearchFilter.equals(sCommandHistString))
                fReplaceButton.setEnabled(true);
        }

        // Replacing is only possible when searching the current editor file.
        if (curSearchFilter.length() >= sCurrentFileStr.length() && 
            curSearchFilter.substring(0, sCurrentFileStr.length()).equals(sCurrentFileStr) && 
            !curSearchFilter.equals(sCurrentFilesDirStr)) {
            // The replace field is usable even while the find text is empty; only the buttons wait
            // for text.
            if  (!fText.getText().equals("")) {
                fReplaceButton.setEnabled(true);
                fReplaceAllButton.setEnabled(true);
            }
            fReplaceText.setEnabled(true);
            fReplaceLabel.setEnabled(true);
            fMyFrame.setTitle(MY_NAME);
        } else if (!curSearchFilter.equals(sCommandWinString) && !curSearchFilter.equals(sCommandHistString)) {
            // Directory, path and file-browser searches are find only.
            fReplaceButton.setEnabled(false);
            fReplaceAllButton.setEnabled(false);
      	    fReplaceText.setEnabled(false);
      	    fReplaceLabel.setEnabled(false);
            fMyFrame.setTitle(MY_OTHER_NAME);
        }
        else if (curSearchFilter.equals(sCommandWinString) && curSearchFilter.equals(sCommandHistString)) {
            fReplaceText.setEnabled(false);
            fReplaceLabel.setEnabled(false);
            fMyFrame.setTitle(MY_OTHER_NAME);
        }

        // The wrap-around checkbox serves as the subdirectories option when
        // searching directories.
        if ((curSearchFilter.length() >= sCurrentFileStr.length() && 
                curSearchFilter.substring(0, sCurrentFileStr.length()).equals(sCurrentFileStr) && 
                !curSearchFilter.equals(sRes.getString("filter.EditorCurrentFilesDirectory"))) || 
                curSearchFilter.equals(sCommandWinString) || curSearchFilter.equals(sCommandHistString)) {
            // Editor and command searches show Wrap around, loaded from the ReplaceWordWrap
            // preference.
            fWrapAround.setLabel(sRes.getString("option.Wraparound"));
            fWrapAround.setEnabled(true);
            fWrapAround.setState(Prefs.getBooleanPref("ReplaceWordWrap"));
        }
        else if (!curSearchFilter.equals(sRes.getString("filter.EditorAllOpenFiles"))) {
            // Directory and path searches show Subdirectories, loaded from the ReplaceSubdirs
            // preference.
            fWrapAround.setLabel(sRes.getString("option.Subdirectories"));
            fWrapAround.setEnabled(true);
            fWrapAround.setState(Prefs.getBooleanPref("ReplaceSubdirs"));
        }
        else {
            // All open files has no use for either meaning, so the checkbox is disabled and keeps
            // its state.
            fWrapAround.setEnabled(false);
        }

        repaint();
    }

    /**
     * Handles command value 5, which closes the selected results tab. When the last tab goes, the
     * tab panel is removed and the frame shrinks back.
     */
    public void doCommand(int command) {
        int numPanels = 0;

        if (fCenter.getCommandEnabled(command)) {
            switch (command) {
                case 5:
                    fCenterPanel.removePanel(fCenterPanel.getSelectedIndex());
                    numPanels = fCenterPanel.getPanelCount();
                    if (numPanels == 0) {
                        this.remove(fCenterPanel);
                        resetDialogToDefaultSize(); 
                    }
                    break;
            }
        }
    }

    /**
     * Invalidates the layout, restores the first packed size and locks the size again until the
     * next search adds a tab.
     */
    private void resetDialogToDefaultSize() {

	    this.invalidate();

        fMyFrame.setSize(fDefaultSize);

        fDialogIsExpanded = false;
	    fMyFrame.setResizable(false);
    }
    
    /**
     * Paints directly, without the default clear of the background.
     */
    public void update(Graphics g) {
        paint(g);
    }
    
    /**
     * Runs only after a search has started, since Stop is only offered then; it sets the cancelled
     * label and the loop flag, and interrupts the FindView's current search.
     */
    private void stopSearch() {
        findList.setSearchLabel(sRes.getString("msg.Findcancelledbyuser"));
        findList.setPathCheckboxEnabled(true);

        fInterruptFind = true;
        findList.interruptFind();
    }

    /**
     * Close and Stop are handled first without reading the fields. Everything else snapshots the
     * texts, builds the options and routes the request by Look In location.
     */
    private void performAction(int action) {
	
        if (action == CLOSE_ACTION) {
            // Closing during a search stops it first.
            if (fFindThread != null && fThreadInProgress)
                stopSearch();
            closeWindow();
            return;
        }

        if (action == STOP_ACTION) {
            stopSearch();
            return;
        }

        fFindString = fText.getText();
        fReplaceString = fReplaceText.getText();
        
        int opt;
        // E.g. Match case and Wrap around give 3, and a backward find sends 3 + 8 = 11.
        if (action == FIND_BACK_ACTION)
            opt = getOptions() + REVERSE;
        else
            opt = getOptions();

        // The event is built before the empty check, so it always carries the snapshots just
        // taken.
        MWReplaceEvent revent = new MWReplaceEvent(this, fFindString, fReplaceString, opt);
        
        // An empty find string ends here; -1 is let through.
        if (fFindString.length() == 0 && action != -1)
            return;
        
        MWPanel dialogPanel = new MWPanel();
        dialogPanel.setLayout(new BorderLayout());
        dialogPanel.setName("Results Panel");
        
        //  if they find twice, then do find "text" the combobox now has "text" in it
        // twice, which is not what we want.  Fix that...
        updateComboboxes();
        // Only the current-file entry, with an editor listener registered, goes to the editor
        // branch at the bottom; any other location, or no listener, goes through the branches
        // here.
        if (fSearchFilter.getText().equals(sCurrentFilesDirStr) || 
                fSearchFilter.getText().length() < sCurrentFileStr.length() || 
                !fSearchFilter.getText().substring(0, sCurrentFileStr.length()).equals(sCurrentFileStr) ||
                sReplaceListener == null) {
            
            // Command sources reuse findRequested, with REVERSE in the options for Previous.
            if (fSearchFilter.getText().equals(sCommandWinString) && sCmdWinFindListener != null) {    
                sCmdWinFindListener.findRequested(revent);
            }
            else if (fSearchFilter.getText().equals(sCommandHistString) && sCmdHistFindListener != null) {
                sCmdHistFindListener.findRequested(revent);
            }
            else if (fSearchFilter.getText().equals(sRes.getString("filter.CurrentDirectory")) || 
                     fSearchFilter.getText().equals(sRes.getString("filter.CurrentDirectoryMFiles"))) {
                // Refuses to queue a second search while one runs; the thread itself is created in
                // CwdCallback after MATLAB answers.
                if (fThreadInProgress)
                    return;
                new Matlab().eval("cd", new CwdCallback());
            }
            else {
                // Covers selected files, the editor file's directory, all open files, the MATLAB
                // path and typed paths; FindInFilesThread sorts them out.
                if (fThreadInProgress)
                    return;
                fFindThread = new FindInFilesThread(MWReplaceDialog.this, 
                                                    fFindString);
                fFindThread.start();
            }
        }
        else {
            // A backward find also calls findRequested; the REVERSE bit in the event's options
            // tells the direction.
            if (action == FIND_ACTION)
                sReplaceListener.findRequested(revent);  //react to this in the editor
            else if (action == REPLACE_ACTION)
                sReplaceListener.replaceRequested(revent);
            else if (action == REPLACE_ALL_ACTION)
                sReplaceListener.replaceAllRequested(revent);
            else if (action == FIND_BACK_ACTION) 
                sReplaceListener.findRequested(revent);
        }
    }

    /**
     * Moves the find and replace texts to the top of their histories, and puts a typed Look In
     * location first if it is not already listed.
     */
    private void updateComboboxes() {
        updateCombobox(fText);
        updateCombobox(fReplaceText);

        //Add the current search location to the Look In list if it is missing.
        String search = fSearchFilter.getText();
        if (!search.equals("") && !fSearchFilter.contains(search))
            fSearchFilter.insertItem(search,0);
    }

    /**
     * Empty text leaves the history unchanged. Otherwise the list is rebuilt with the text at
     * index 0 followed by the remaining items, so the latest entry is offered first.
     */
    private void updateCombobox(MWCombobox combobox) {
        String text = combobox.getText();
        if (text.equals(""))
            return;
        
        if (!combobox.contains(text)) {
            combobox.addItem(text);
        }

        if (combobox.contains(text, true)) {
            combobox.removeItem(text, true);
        }

        //insert back at beginning of list.
        String [] items = combobox.getItems();
        // One slot larger, to hold the text in front of the existing items.
        String [] newitems = new String[items.length+1];
        newitems[0] = text;
        for (int i = 0; i < items.length; i++)
            newitems[i+1] = items[i];
        combobox.setItems(newitems);
    }
    
    /**
     * Returns the find text as of the last performAction, or the constructor's search string
     * before any action.
     */
    public String getText() {
        return fFindString;
    }

    public String getReplaceText() {
        return fReplaceString;
    }

    /**
     * Sums the checked bits; the ++ for Match case equals MATCH_CASE. All three checked gives 1 +
     * 2 + 4 = 7, and REVERSE is never included here.
     */
    public int getOptions() {        
        fOptions = 0;
        if (fMatchCase.getState() == true)
            fOptions++;

        if (fWrapAround.getState() == true)
            fOptions += WRAP_AROUND;
        if (fWholeWord.getState() == true)
            fOptions += WHOLE_WORD;
    
        return fOptions;
    }
    
    /**
     * The wrap checkbox is saved only while enabled, and only to the preference named by its
     * current label, e.g. an enabled Subdirectories checkbox writes ReplaceSubdirs.
     */
    private void saveOptions() {
        Prefs.setBooleanPref("ReplaceMatchCase", fMatchCase.getState());
        Prefs.setBooleanPref("ReplaceWholeWord", fWholeWord.getState());
        
        if (fWrapAround.isEnabled()) {
            if (fWrapAround.getLabel().equals(sRes.getString("option.Wraparound")))
                Prefs.setBooleanPref("ReplaceWordWrap", fWrapAround.getState());
        }

        if (fWrapAround.isEnabled()) {
            if (fWrapAround.getLabel().equals(sRes.getString("option.Subdirectories")))
                Prefs.setBooleanPref("ReplaceSubdirs",fWrapAround.getState());
        }
    }

    /**
     * Builds the default flags from Prefs. The subdirectories preference, not ReplaceWordWrap,
     * feeds the WRAP_AROUND bit, e.g. match case and subdirectories set give 1 + 2 = 3.
     */
    private static int readOptions(int options) {

        int opt = 0;
        if (Prefs.getBooleanPref("ReplaceMatchCase") == true)
            opt++;
        if (Prefs.getBooleanPref("ReplaceWholeWord") == true)
            opt += WHOLE_WORD;
        if (Prefs.getBooleanPref("ReplaceSubdirs") == true)
            opt += WRAP_AROUND;
        return opt;
    }

    /**
     * Saves the options, disposes the frame and drops every results tab. The panel itself survives
     * in sReplaceDialog so the next invoke can reattach it. Returns 0 in every case.
     */
    public int closeWindow() {
        saveOptions();
        fMyFrame.remove(sReplaceDialog);
        fMyFrame.dispose();
        fMyFrame = null;
        int numPanels = fCenterPanel.getPanelCount();
        // Removes from the last index down, so each removal leaves the indices still to be removed
        // unchanged.
        for (int i = numPanels - 1; i >= 0; i--)
            fCenterPanel.removePanel(i);
        this.remove(fCenterPanel);
	
        return 0;
    }

    public void setActive(boolean b) {}

    /**
     * The long and short names are both the Find and Replace title.
     */
    public String getShortName() {
        return MY_NAME;
    }

    public String getLongName() {
        return MY_NAME;
    }

    /**
     * Size of the whole screen from the default toolkit.
     */
    public static Dimension getScreenBounds() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    /**
     * Standalone demo: a 500x500 parent frame at (500, 500) and a dialog with no editor listener,
     * so every find goes to the file search branch of performAction.
     */
    public static void main(String[] args) {

        sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");
        Frame frame = new Frame(sRes.getString("title.FindAndReplace"));
        frame.setBounds(500,500,500,500);
        frame.setVisible(true);

        new MWReplaceDialog(frame, EDITOR, null, "findstring", 0);
    }

    // Makes the button exactly the height of the combo box
    private static class MyButton extends MWButton {

        /**
         * Kept only so getPreferredSize can read the find combobox.
         */
        private MWReplaceDialog replaceDialog;

        public MyButton(MWReplaceDialog replaceDialog, String label) {
            super(label);
            this.replaceDialog = replaceDialog;  //used for getPreferredSize
        }
        
        /**
         * Keeps the button's own width but takes the find combobox's minimum height, so the
         * buttons and fields line up row by row.
         */
        public Dimension getPreferredSize() {
            return new Dimension(super.getPreferredSize().width, ((MWCombobox)replaceDialog.fText).getMinimumSize().height);
        }
    }
    
    private static class MyMWTextField extends MWTextField {

        private MWReplaceDialog replaceDialog;

        public MyMWTextField(MWReplaceDialog replaceDialog, String s, int i) {
            super(s, i);
            this.replaceDialog = replaceDialog;
        }
              
        /**
         * Reports the width and height fields inherited from MWTextField as the minimum size.
         */
        public Dimension getMinimumSize() {
            return new Dimension(super.fWidth, super.fHeight);
        }
    }
    
    // This class is used for Find/Replace Engine
    private static class MyCombobox extends MWCombobox {
        
        /**
         * Back reference used by the listeners to reach the dialog's actions and state.
         */
        private MWReplaceDialog replaceDialog;
        /**
         * Action run when Enter is pressed in this combobox's text field.
         */
        private int fAction;
        private MWTextField fTextField;
        
        /**
         * Re-evaluates the dialog's buttons on every edit of the text.
         */
        private class MyTextListener implements TextListener {
            public void textValueChanged(TextEvent event) {
                replaceDialog.grayOutOptions();
            }
        }
        
        private static class MyKeyListener extends KeyAdapter {
            private MyCombobox combobox;

            MyKeyListener(MyCombobox combobox) {
                this.combobox = combobox;
            }
        
            /**
             * Enter runs this combobox's action, except in command window or history mode, where
             * it always steps backwards. Escape closes the window.
             */
            public void keyPressed(KeyEvent event) {
                int keycode = event.getKeyCode();

               if (keycode == KeyEvent.VK_ENTER) {
                    if (combobox.replaceDialog.getSearchFilter().getText().equals(sCommandWinString) ||
                        combobox.replaceDialog.getSearchFilter().getText().equals(sCommandHistString)) {
                            combobox.replaceDialog.performAction(FIND_BACK_ACTION);
                    }
                    else 
                       combobox.replaceDialog.performAction(combobox.fAction);
                } else if (keycode == KeyEvent.VK_ESCAPE) {
                    combobox.replaceDialog.closeWindow();
                }
            }            
        }

        // The action is performed when Enter is pressed in the combobox
        public MyCombobox(MWReplaceDialog replaceDialog, String searchString, String[] matchCase, int action) {
            // The array passed as matchCase is handed to the superclass as the initial item list,
            // and searchString as the initial text.
            super(searchString, matchCase);
            this.replaceDialog = replaceDialog;
            fAction = action;
            setRestrictWidth(false);
            fTextField = getTextField();
            fTextField.selectAll();
            fTextField.addKeyListener(new MyKeyListener(this));
            // Only FIND_ACTION comboboxes, the find field and Look In, react to typing.
            if (action == FIND_ACTION)
                fTextField.addTextListener(new MyTextListener());
        }

        /**
         * Selects the text in the inner text field.
         */
        public void selectAll() {
            fTextField.selectAll();
        }

        /**
         * Inserts the character at the end of the text model; EarlyKeyCatcher uses this to move
         * keystrokes into the find field.
         */
        public void append(char c) {
            MWTextModel model = fTextField.getModel();
            model.insert(model.length(), c);
        }
    }

    /**
     * Makes the button tied to the focused field the default while the field has focus.
     */
    static class TextFieldFocusListener extends FocusAdapter {
        private MWReplaceDialog replaceDialog;
        MyButton fButton;

        public TextFieldFocusListener(MWReplaceDialog replaceDialog, MyButton button) {
            this.replaceDialog = replaceDialog;
            this.fButton = button;
        }
        
        public void focusGained(FocusEvent e) {
            // Recorded on the dialog so focusLost can clear the same button.
            replaceDialog.fDefaultButton = fButton;
            replaceDialog.fDefaultButton.setDefault(true);
            replaceDialog.fDefaultButton.repaint();
        }
        
        public void focusLost(FocusEvent event) {
            // Assumes focusGained ran earlier and set fDefaultButton.
            replaceDialog.fDefaultButton.setDefault(false);
            replaceDialog.fDefaultButton.repaint();
        }
    }
    

    /**
     * Every window event removes the early key catcher, so it only carries keys until the dialog
     * window first opens or becomes active.
     */
    static class WindowEventHandler extends WindowAdapter {
        private MWReplaceDialog replaceDialog;

        public WindowEventHandler(MWReplaceDialog replaceDialog) {
            this.replaceDialog = replaceDialog;
        }

        public void windowOpened(WindowEvent event) {
            removeKeyCatcher();
        }

        public void windowClosed(WindowEvent event) {
            removeKeyCatcher();
        }

        public void windowActivated(WindowEvent event) {
            // Activation always puts the cursor in the find field.
            replaceDialog.fText.requestFocus();
            removeKeyCatcher();
        }

        public void windowDeactivated(WindowEvent event) {
            removeKeyCatcher();
        }

        /**
         * Clearing the reference makes later calls do nothing.
         */
        private void removeKeyCatcher() {
            if (replaceDialog.fPrevFocusOwner != null) {
                replaceDialog.fPrevFocusOwner.removeKeyFilter(replaceDialog.fEarlyKeyCatcher);
                replaceDialog.fPrevFocusOwner = null;
            }
        }
    }

    /**
     * Frame-level keys: Escape closes, F3 finds forward and Shift-F3 finds backward, the last two
     * only while Find is enabled and the location is an editor file or a command source.
     */
    static class KeyEventHandler extends KeyAdapter {
        private MWReplaceDialog replaceDialog;
        public KeyEventHandler(MWReplaceDialog replaceDialog) {
            this.replaceDialog = replaceDialog;
        }
        
        public void keyPressed(KeyEvent event) {
            int keycode = event.getKeyCode();
            if (keycode == KeyEvent.VK_ESCAPE) 
                replaceDialog.closeWindow();
            
            // True when the Look In text contains the current-file string anywhere, not only at
            // its start.
            boolean metEditor = 
                (replaceDialog.getSearchFilter().getText().indexOf(sRes.getString("filter.EditorCurrentFile")) != -1) ? true : false;
            
            boolean metCommand = 
                (replaceDialog.getSearchFilter().getText().equals(sCommandHistString)
                || replaceDialog.getSearchFilter().getText().equals(sCommandWinString)) ? true : false;
            if (keycode == KeyEvent.VK_F3 && replaceDialog.fFindButton.isEnabled() &&
                (metEditor || metCommand)) {
                // The modifiers must match exactly, so Ctrl-F3 or Alt-F3 do nothing.
                if (event.getModifiers() == 0)
                    replaceDialog.performAction(FIND_ACTION);
                else if (event.getModifiers() == KeyEvent.SHIFT_MASK) //shift-F3
                    replaceDialog.performAction(FIND_BACK_ACTION);
            }
        }
    }
    
    /**
     * Sits on the previous focus owner: key presses and releases without Alt or Ctrl are swallowed
     * so they do not edit that view, while Alt and Ctrl combinations pass on to their shortcuts.
     */
    class EarlyKeyCatcher implements KeyListener {
        public void keyPressed(KeyEvent event) {
            if (!event.isAltDown() && !event.isControlDown())
                event.consume();
        }

        public void keyReleased(KeyEvent event) {
            if (!event.isAltDown() && !event.isControlDown())
                event.consume();
        }

        public void keyTyped(KeyEvent event) {
            // Undefined characters are consumed. Defined characters typed without Alt or Ctrl are
            // appended to the Find field.
            if (!java.lang.Character.isDefined(event.getKeyChar()))
                event.consume();
            else if (!event.isAltDown() && !event.isControlDown()) {
                // The character goes to the end of the find field, after any text already there.
                fText.append(event.getKeyChar());
                event.consume();
            }
        }
    }

    /**
     * Constructed on the caller's thread, where it adds a results tab and grows the dialog; run
     * does the search on its own thread and then restores the buttons.
     */
    static class FindInFilesThread extends Thread {
        private MWReplaceDialog replaceDialog;

        private String fSearchStr;
        private String fSearchType;

        FindInFilesThread(MWReplaceDialog replaceDialog, String searchStr) {
            this.replaceDialog = replaceDialog;
            fSearchStr = searchStr;

            // Each search gets a new view in a new tab; earlier tabs stay until closed.
            replaceDialog.findList = new FindView(2, replaceDialog.fCenter);
            replaceDialog.findList.setPathCheckboxEnabled(false);

            Object[] labels = { replaceDialog.fFindString };
            // The tab title is the localized pattern filled with the find string.
            replaceDialog.fCenterPanel.addPanel(MessageFormat.format(MWReplaceDialog.sRes.getString("tablabel.Find"), labels), 
		                                        replaceDialog.findList);

            replaceDialog.fCenterPanel.setOrientation(MWTabPanel.BOTTOM);
            // The first tab also puts the tab panel into the centre of the layout.
            if (replaceDialog.fCenterPanel.getPanelCount() == 1)
                replaceDialog.add(replaceDialog.fCenterPanel, "Center");
            // Grows the frame once per expansion: pack, add 50 pixels of height and allow
            // resizing.
            if (!replaceDialog.fDialogIsExpanded) {
	            replaceDialog.fMyFrame.pack();
                replaceDialog.fMyFrame.setSize(replaceDialog.fMyFrame.getSize().width, 
                                               replaceDialog.fMyFrame.getSize().height + 50);
                replaceDialog.invalidate();
                replaceDialog.validate();

                replaceDialog.fDialogIsExpanded = true;
	            replaceDialog.fMyFrame.setResizable(true);
            }

            // Cleared before the thread starts, so an earlier Stop does not cancel this search.
            replaceDialog.fInterruptFind = false;
        }

        public void run() {
            Object[] searchDirs = null;
            boolean containsDirectories = true;
            // Set before any work, so grayOutOptions leaves the Stop button alone and
            // performAction refuses to start a second thread. Every early return below clears it
            // again.
            replaceDialog.fThreadInProgress = true;
            // Cleared first, so only the two M-files filters below turn it on.
            replaceDialog.fMFilesOnly = false;
	
            // Each known location maps to a list of entries. Selected files and open documents are
            // files, so containsDirectories is false for them; the other locations give
            // directories.
            if (replaceDialog.fSearchFilter.getText().equals(MWReplaceDialog.sRes.getString("filter.CurrentDirectorySelectedFiles"))) {
                searchDirs = FileBrowser.getFileBrowser().getSelectedFiles();
                containsDirectories = false;
            } else if (replaceDialog.fSearchFilter.getText().equals(MWReplaceDialog.sCurrentFilesDirStr)) {
	            searchDirs = new Object[1];
                searchDirs[0] = replaceDialog.fEditorDirectoryName;
            } else if (replaceDialog.fSearchFilter.getText().equals(MWReplaceDialog.sRes.getString("filter.EditorAllOpenFiles"))) {
                searchDirs = EditorApplication.getOpenDocumentNames();
                containsDirectories = false;
            } else if (replaceDialog.fSearchFilter.getText().equals(MWReplaceDialog.sRes.getString("filter.CurrentDirectory"))) {
                searchDirs = new Object[1];
                searchDirs[0] = replaceDialog.fCurrentMatlabDir;
            } else if (replaceDialog.fSearchFilter.getText().equals(MWReplaceDialog.sRes.getString("filter.CurrentDirectoryMFiles"))) {
                replaceDialog.fMFilesOnly = true;
                searchDirs = new Object[1];
                searchDirs[0] = replaceDialog.fCurrentMatlabDir;
            } else if (replaceDialog.fSearchFilter.getText().equals(
			    MWReplaceDialog.sRes.getString("filter.EntireMATLABPath"))) {
                String [] path = MatlabPath.getPath();
                // The allocation is discarded; searchDirs becomes the path array itself.
                searchDirs = new Object[path.length];
                searchDirs = path;

            } else if (replaceDialog.fSearchFilter.getText().equals(
			    MWReplaceDialog.sRes.getString("filter.EntireMATLABPathMFiles"))) {
                replaceDialog.fMFilesOnly = true;
	            String[] path = MatlabPath.getPath();
                searchDirs = new Object[path.length];
                searchDirs = path;
            } else {
                String fn = replaceDialog.fSearchFilter.getText();
                File f = new File(fn);
        
                // A typed location that does not exist gets an alert, and the thread ends with the
                // flag cleared.
                if (!f.exists()) {
                    Object[] labels = {fn};
                    new MWAlert(
		                ((MWContainer)replaceDialog).getFrame(), MWReplaceDialog.MY_NAME, 
                        MessageFormat.format(MWReplaceDialog.sRes.getString("error.doesnotexist"), labels), 
                        1);
                    replaceDialog.fThreadInProgress = false;
                    return;
                }

                searchDirs = new Object[1];
                searchDirs[0] = fn;
            }

            // A location that yields a null list gets the nothing-to-search alert instead.
            if (searchDirs == null) {
                new MWAlert(((MWContainer)replaceDialog).getFrame(), 
			        MWReplaceDialog.MY_NAME, MWReplaceDialog.sRes.getString("error.Nothingtosearch"), 
                    1);
                replaceDialog.fThreadInProgress = false;
                return;
            }

            // While searching, the Find button becomes Stop with the "Stop" command, which
            // MyActionListener maps to STOP_ACTION.
            replaceDialog.fReplaceButton.setEnabled(false);
            replaceDialog.fReplaceAllButton.setEnabled(false);
            replaceDialog.fFindButton.setVisible(false);
            replaceDialog.fFindButton.setLabel(MWReplaceDialog.sRes.getString("button.StopFind"));
            replaceDialog.fFindButton.setActionCommand("Stop");
            replaceDialog.fFindButton.setVisible(true);

            // Blocks this thread until every entry is searched or the search is interrupted.
            doFind(searchDirs, containsDirectories);

            replaceDialog.fFindButton.setVisible(false);
            // The flag must be cleared before grayOutOptions, or that call would return at once
            // and leave the Stop label.
            replaceDialog.fThreadInProgress = false;
            replaceDialog.grayOutOptions();
            replaceDialog.fFindButton.setVisible(true);
        }

        /**
         * Searches each entry in turn: directories through findInFiles, whose return value is
         * added to the count, and plain files through grepFile, each file with at least one match
         * counting once. It then writes a summary label unless the search was interrupted.
         */
        private void doFind(Object[] searchDirs, boolean containsDirs) {

            String searchType = MWReplaceDialog.sRes.getString("label.Directoriessearched");
            if (!containsDirs)
                searchType = MWReplaceDialog.sRes.getString("label.Filessearched");
            int cntEdited = 0;
            String dirList = "";
	
            // The interrupt flag is checked before each entry, so Stop takes effect between
            // entries as well as through interruptFind.
            for (int i = 0; i < searchDirs.length && !replaceDialog.fInterruptFind; i++) {
	            String fname = ((String) searchDirs[i]);
	            File newFile = new File(fname);
                if (newFile.isDirectory()) {
                    cntEdited += replaceDialog.findList.findInFiles(fname, replaceDialog.fFindString, (i==0), 
                                                                    replaceDialog.fMatchCase.getState(), replaceDialog.fWholeWord.getState(), 
                                                                    replaceDialog.fWrapAround.getState(), replaceDialog.fMFilesOnly, 0);
                } else {
	                int matches = replaceDialog.findList.grepFile(fname, replaceDialog.fFindString, replaceDialog.fMatchCase.getState(), 
                                                                  replaceDialog.fWholeWord.getState());
	                // A file entry is replaced by its bare name for the summary, e.g. entries "/a"
	                // and "/b/x.m" give "/a; x.m".
	                searchDirs[i] = newFile.getName();
	                if (matches > 0)
	                    cntEdited++;
                }
	    
                if (i > 0)
	                dirList += "; ";
                dirList += (String) searchDirs[i];
            }

            // When interrupted, the cancelled label set by stopSearch stays and no summary is
            // written.
            if (replaceDialog.fInterruptFind)
                return;
            replaceDialog.findList.setPathCheckboxEnabled(true);        
            String options = "";
            String wh = "";
            String wa = "";
            if (replaceDialog.fMatchCase.getState() == true)
                options = new StringBuffer(MWReplaceDialog.sRes.getString("label.matchingcase"))
                        .append(" ").toString();
            if (replaceDialog.fWholeWord.getState() == true)
                wh = new StringBuffer(MWReplaceDialog.sRes.getString("label.wholewordonly"))
                        .append(" ").toString();
            // The subdirectories text is added only when the checkbox is both checked and enabled.
            if (replaceDialog.fWrapAround.getState() == true && replaceDialog.fWrapAround.isEnabled())
                wa = new StringBuffer(MWReplaceDialog.sRes.getString("label.includingsubdirectories"))
                        .append(" ").toString();

            // Arguments for the message pattern, in order: the number of items in the results file
            // list, the search string and the count accumulated above.
            Object messageArgs[] = {Integer.toString(replaceDialog.findList.getFileListView().getItemCount()),
                                    fSearchStr, Integer.toString(cntEdited)};
            String searchLabel = new StringBuffer(MessageFormat.format(MWReplaceDialog.sRes.getString("msg.XmatchesofYinZfiles"), messageArgs))
                    .append(" ").append(wa).append(options).append(wh).toString();
            // The search type says whether the entries were directories or files, and dirList
            // names them.
            replaceDialog.findList.setResultsLabel(searchLabel, searchType, dirList);
        }
    }
}
