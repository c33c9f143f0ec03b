/*
 * Runs one shared panel, inside a non-modal dialog, that serves three kinds of search: find,
 * find-and-replace and find-in-files. Clients register look-in labels and a find type in two
 * static tables. The label picked in the look-in box decides the current client, sClient, and
 * grayOutOptions relabels and enables the controls to match that client's find type. Buttons and
 * F3 all lead to performAction. In-document actions go to sClient's find and replace methods. File
 * searches run on a FindInFilesThread that fills a results tab; for the current-directory labels
 * this happens only after an asynchronous "cd" reply. The static invoke methods create the single
 * instance or reuse it, moving the panel into a new dialog when the owner frame changes, and
 * checkbox states are kept in Prefs between sessions.
 */
package com.mathworks.ide.widgets;

import com.mathworks.ide.browsers.FileBrowser;
import com.mathworks.ide.browsers.FindView;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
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
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Dialog for Find, Find and Replace, and Find in Files operations.
 */
public class FindDialog extends MWPanel implements MWCommandTarget, MWWindowOwner, FindParentListener
{
	
	/**
	 * Created at most once, by the first constructor that runs while Matlab is available;
	 * performAction uses it to evaluate "cd" before searching the current directory.
	 */
	private static Matlab sMatlab;
	
	
	// the ResourceBundle containing the strings for the Widgets bundle
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");
    
    /**
     * Option bits are combined by addition or OR. getOptions builds them as 1, 2 and 4, so match
     * case plus whole word gives 5. REVERSE is accepted in the constructor's documented options
     * but getOptions never sets it.
     */
    public static final int MATCH_CASE = 0x1;
    public static final int WRAP_AROUND = 0x2;
    public static final int WHOLE_WORD = 0x4;
    public static final int REVERSE = 0x8;
    
    /**
     * Find types
     */
    public static final int FIND_REPLACE = 1;
    /**
     * getFindType returns FIND_REPLACE for a client in neither registry and FIND_FILES whenever
     * the client is null, so FIND comes only from a registration.
     */
    public static final int FIND = 2;
    public static final int FIND_FILES = 3;
    
    /**
     * Dialog actions
     */
    public static final int FIND_ACTION = 1;
    /**
     * Codes passed to performAction; MyActionListener maps each button to one of them, and to -1
     * when the event source matches no button.
     */
    public static final int REPLACE_ACTION = 2;
    public static final int REPLACE_ALL_ACTION = 3;
    public static final int STOP_ACTION = 4;
    public static final int CLOSE_ACTION = 5;
    public static final int FIND_BACK_ACTION = 6;

    /* Preference keys */
    protected static final String PREF_MATCH_CASE = "ReplaceMatchCase";
    /**
     * PREF_WRAP_AROUND and PREF_SUBDIRS both back the one fWrapAround checkbox; saveOptions writes
     * whichever matches the checkbox's current label.
     */
    protected static final String PREF_WRAP_AROUND = "ReplaceWordWrap";
    protected static final String PREF_WHOLE_WORD = "ReplaceWholeWord";
    protected static final String PREF_SUBDIRS = "ReplaceSubdirs";
    
    /**
     * Single shared instance, set by the constructor and reused by every invoke; the static
     * register and unregister methods refresh the look-in list only when it exists.
     */
    private static FindDialog sFindDialog = null;
    
    // list of components that have preregistered
    private static Hashtable sRegisteredComponents = new Hashtable(13);
    
    // list of components that have dynamically registered with a 
    // "key" used for comparison between registrations.
    private static Hashtable sDynamicComponents = new Hashtable(13);                                                                              

    /**
     * The client the dialog currently acts on; null means find-in-files mode. invoke, reparent and
     * dynamic registration set it, while closeWindow, look-in edits and unmatched look-in
     * selections clear it.
     */
    private static FindClientInterface sClient;
    private static String sCurrentFileStr;
    private static String sCurrentFilesDirStr;
    /**
     * Kept by setEditorFilename, which also derives sEditorDirectoryName; FindInFilesThread.run
     * searches that directory for the editor-directory look-in.
     */
    private static String sEditorFileFullpathName = null;
    private static String sEditorDirectoryName;
    /**
     * Dialog titles, loaded in the constructor; grayOutOptions uses MY_NAME for find-and-replace
     * and MY_OTHER_NAME for the other two types.
     */
    private static String MY_NAME;
    private static String MY_OTHER_NAME;
    /**
     * Look-in labels filled by the static initializer; FindInFilesThread.run and performAction
     * compare them to the look-in text by exact string equality.
     */
    private static String CURRENT_DIR_STR;
    private static String CURRENT_DIR_MFILES_STR;
    private static String ENTIRE_PATH;
    private static String ENTIRE_PATH_MFILES;
    private static String CURRENT_DIR_SEL_STR; //path selected files
    
    private        MWCommandCenter fCenter;
    private        String         fSearchString;
    private        String         fReplaceString;
    private        String         fCurrentMatlabDir;
    //last string and options from a feature which called invoke()
    private        String         fClientSearchString = "";
    /**
     * Look-in text remembered across a reparent; setSearchFilterText reselects it only while
     * fReparenting is true, and it is cleared on close and on dynamic registration.
     */
    private        String         fLastLookin;
    /**
     * Built by addAllAppropriateSearchFilters only when Matlab is available; setSearchFilterText
     * uses it as the look-in list when there is no client.
     */
    private        String[]       fFileBrowserLookins;
    private        MyButton       fFindButton;
    private        MyButton       fReplaceButton;
    private        MyButton       fReplaceAllButton;
    private        MyButton       fCloseButton;
    private        MyButton       fCancel;
    private        MWCheckbox     fMatchCase;
    private        MWCheckbox     fWrapAround;
    private        MWCheckbox     fWholeWord;
    private        MWCheckbox     fCommentBlockOnly;
    private        MyCombobox     fText;
    private        MyCombobox     fReplaceText;
    private        MyCombobox     fSearchFilter;
    private        MWTabPanel     fCenterPanel;
    private        MWDialog       fMyDialog;
    
    /**
     * text view whose early key catcher is removed
     * when the dialog window changes state
     */
    private        MWTextView     fPrevFocusOwner;
    private        MWLabel        fReplaceLabel;
    private        Label          fLabel;
    
    /**
     * Recomputed from the checkboxes on every getOptions call.
     */
    private        int            fOptions;
    /**
     * -1 until closing or reparent first stores the checkbox options.
     */
    private        int            fClientOptions=-1;
    
    private        int            fCurrentFilters;
    private        int            fWidth;
    private        int            fHeight;
    private        Dimension      fDefaultSize;
    private        Point          fDefaultLocation;
    /**
     * True once the first results tab has grown the dialog; resetDialogToDefaultSize sets it back
     * to false.
     */
    private        boolean        fDialogIsExpanded;
    /**
     * True while a file search runs. performAction refuses to start another search, and
     * grayOutOptions does nothing, while it is set.
     */
    private        boolean        fThreadInProgress;
    /**
     * Volatile because stopSearch writes it on the event thread while the search thread's doFind
     * loop reads it.
     */
    private volatile boolean      fInterruptFind;
    /**
     * Set by run for the two m-files-only look-ins and passed to FindView.findInFiles.
     */
    private        boolean        fMFilesOnly;
    /**
     * True only while reparent runs, which is how setSearchFilterText knows to restore
     * fLastLookin.
     */
    private        boolean        fReparenting;
    private        FindInFilesThread fFindThread;
    private        FindView       fFindList;
    /**
     * One listener instance, so WindowEventHandler can remove exactly the filter that was added to
     * fPrevFocusOwner.
     */
    private        KeyListener    fEarlyKeyCatcher;
	
    // look-in names
    static {
        // Look-in labels are resolved once per class load from the resource bundle.
        CURRENT_DIR_STR = sRes.getString("filter.CurrentDirectory");
        CURRENT_DIR_MFILES_STR = sRes.getString("filter.CurrentDirectoryMFiles");
        ENTIRE_PATH = sRes.getString("filter.EntireMATLABPath");
        ENTIRE_PATH_MFILES = sRes.getString("filter.EntireMATLABPathMFiles");
        //path selected files
        CURRENT_DIR_SEL_STR = sRes.getString("filter.CurrentDirectorySelectedFiles");
}

	/**
	 * Creates a Find and Replace dialog with the given client, frame, search string,
	 * and options.
	 * @param c client that is searched, or null.
	 * @param f frame that owns the dialog when there is no client.
	 * @param sb string to be searched for.
	 * @param options options the finding options. The following values are
	 * possible:
	 *  - FindDialog.MATCH_CASE - find only strings
	 *  that match the case of the searchString
	 *  - FindDialog.WRAP_AROUND - start searching from the
	 *  beginning of document if no match if found past matching cursor. In the case
	 *  of find files, will find in sub directories.
	 *  - FindDialog.WHOLE_WORD - ignore partial matches
	 *  - FindDialog.REVERSE - search from the end of document 
	 */
    public FindDialog(FindClientInterface c, Frame f, String sb, int options)
    {
        // load the dialog titles
        MY_NAME = sRes.getString("title.FindAndReplace");
        // Titles are reloaded on every construction, although only one instance is normally kept.
        MY_OTHER_NAME = sRes.getString("title.Find");
		
        // The Matlab object is created only once; later constructions keep the existing one.
        if (Matlab.isMatlabAvailable() && sMatlab == null)
        	sMatlab = new Matlab();

        // Publishes this instance as the shared one before any widget exists.
        this.sFindDialog=this;
        fSearchString = sb;
		fReplaceString = "";
		
		// A null client leaves sClient as it was; the private invoke has already set it before
		// calling here.
		if (c!=null)
		    sClient=c;
		
        this.setLayout(new MWBorderLayout());
		this.setBackground(Decorations.getColor(Decorations.DIALOG_BG));
           
 	    // Make a small panel to hold the Find What:, Replace with: labels
		MWPanel leftPanel = new MWPanel(new GridLayout(3, 1, 4, 4));
        leftPanel.add(new MWLabel(sRes.getString("label.Findwhat")));
        fReplaceLabel=new MWLabel(sRes.getString("label.Replacewith"));

        leftPanel.add(fReplaceLabel);
        leftPanel.add(new MWLabel(sRes.getString("label.Lookin")));
        leftPanel.setName("Label Panel"); 

        MyActionListener act = new MyActionListener();

        fFindButton = new MyButton(this, sRes.getString("button.Find"));
        fFindButton.addActionListener(act);
		fFindButton.setActionCommand("Find");
        fFindButton.setEnabled(false);
		fFindButton.setName("Find Button");
        
        fReplaceButton = new MyButton(this, sRes.getString("button.Replace"));
        fReplaceButton.addActionListener(act);
		fReplaceButton.setName("Replace Button");

        fReplaceAllButton = new MyButton(this, sRes.getString("button.ReplaceAll"));
        fReplaceAllButton.addActionListener(act);
		fReplaceAllButton.setName("ReplaceAll Button");
   
        fCloseButton = new MyButton(this, sRes.getString("button.Close"));
        fCloseButton.setActionCommand("Close");
        fCloseButton.addActionListener(act);
		fCloseButton.setName("Close Button");
        
        MWPanel rightButtonPanel = new MWPanel(new GridLayout(3, 1, 4, 4));
        rightButtonPanel.add(fFindButton);
        rightButtonPanel.add(fReplaceButton);
        rightButtonPanel.add(fReplaceAllButton);
        rightButtonPanel.setName("Button Panel"); 
            
        // Make a combobox that contains what to search for
        String[] choices = new String[1]; //search strings must contain at least one value
        // For an empty search string choices[0] stays null, and the combobox starts with no preset
        // entry.
        if (!this.fSearchString.equals(""))
        {
            choices[0] = this.fSearchString;
        }

        // One listener serves all three comboboxes. It tells them apart by action command:
        // "LookIn" and "FindWhat" have branches, and "ReplaceWith" matches neither.
        SearchFilterListener filterListener = new SearchFilterListener();
        
        // The last argument marks the look-in box. Only fSearchFilter passes true, which makes any
        // edit there drop the current client.
        fText = new MyCombobox(this, fSearchString, choices, FIND_ACTION,false);
		fText.setName("Find Field");
        fText.setActionCommand("FindWhat");
		// Focus in the find field makes Find the default button, focus in the replace field makes
		// Replace the default, and focus in the look-in box clears it.
		fText.addFocusListener(new  TextFieldFocusListener(this,fFindButton));            
        fText.addActionListener(filterListener);
        
        //search strings must contain at least one value
        String[] repChoices = new String[1]; 
        fReplaceText = new MyCombobox(this, "", repChoices, REPLACE_ACTION,false);
		fReplaceText.setName("Replace Field");
        fReplaceText.setActionCommand("ReplaceWith");
        fReplaceText.addActionListener(filterListener);
		fReplaceText.addFocusListener(new  TextFieldFocusListener(this,fReplaceButton));            
        
        String[]locChoices = {sCurrentFileStr};
        fSearchFilter = new MyCombobox(this, "", locChoices, FIND_ACTION,true);
		fSearchFilter.setName("Look In Field");
        fSearchFilter.setActionCommand("LookIn");
        
        fSearchFilter.addActionListener(filterListener);
		fSearchFilter.addFocusListener(new  TextFieldFocusListener(this,null));            
     
        //adds register components
        addAllAppropriateSearchFilters();
        
    	// Panel that holds: Find what
        // Replace with
        // LookIn: 
        MWPanel elementsPanel = new MWPanel(new GridLayout(3, 1, 4, 4));
        elementsPanel.add(fText);
        elementsPanel.add(fReplaceText);
        elementsPanel.add(fSearchFilter);
        elementsPanel.setName("Field Panel"); 
        
    	// Panel that contains right panel and left panel
        MWPanel pt = new MWPanel(new BorderLayout(5, 5));
		pt.setOpaque(false);
        pt.setInsets(new Insets(7, 5, 3, 5));
        pt.add(leftPanel, BorderLayout.WEST);
        pt.add(elementsPanel, BorderLayout.CENTER);
        pt.add(rightButtonPanel, BorderLayout.EAST);
        pt.setName("Field Button Label Panel"); 

        // Make a check box that holds the text Match case
        fMatchCase = new MWCheckbox(sRes.getString("option.Matchcase"));
		   // Initial checkbox states come from the option bits; options 5 checks Match case and
		   // Whole word and leaves the third box clear.
		   fMatchCase.setState((options & MATCH_CASE) != 0);	
        fMatchCase.setName("Match Case Checkbox");

        // Make a check box that holds the text Whole word only
        fWholeWord = new MWCheckbox(sRes.getString("option.Wholeword"));
		   fWholeWord.setState((options & WHOLE_WORD) != 0);	
        fWholeWord.setName("Whole Word Checkbox");
        
     	// Make a check box that holds the text Wrap Around
        fWrapAround = new MWCheckbox(sRes.getString("option.Subdirectories"));
		   fWrapAround.setState((options & WRAP_AROUND) != 0);
        fWrapAround.setName("Wrap Subdirs Checkbox");
        
    	// Make a panel to hold the option checkboxes
        MWPanel optionsPanel = new MWPanel(new GridLayout(1,3));
 		   optionsPanel.add(fMatchCase);
        optionsPanel.add(fWholeWord);
        optionsPanel.add(fWrapAround);
        optionsPanel.setName("Options Panel"); 
            		        		
    	// Make a panel to hold everything
        MWPanel optionsClosePanel = new MWPanel(new BorderLayout(5, 5));
        optionsClosePanel.setInsets(new Insets(7, 5, 3, 5));
        optionsClosePanel.add(optionsPanel, BorderLayout.CENTER);
        optionsClosePanel.add(fCloseButton, BorderLayout.EAST);
        optionsClosePanel.setName("Options Close Panel"); 

        MWPanel mainPanel = new MWPanel(new BorderLayout());
        mainPanel.add(pt, BorderLayout.NORTH);
        mainPanel.add(optionsClosePanel, BorderLayout.SOUTH);
        this.add(mainPanel, BorderLayout.NORTH);
        mainPanel.setName("Main Panel"); 

        // Holds results tabs; it is added to this panel only when FindInFilesThread creates the
        // first tab.
        fCenterPanel = new MWTabPanel(-1, 0, false);
		fCenterPanel.setOpaque(false);
        fCenterPanel.setInsets(new Insets(5, 0, 0, 0));
        fCenterPanel.setName("Center Panel");         
        		        		        		
        // Each FindView is built with this command center, so a results view's close command
        // arrives in doCommand.
        fCenter = new MWCommandCenter(this);      
		fEarlyKeyCatcher = new EarlyKeyCatcher();
		
		this.setName("Dialog Panel");
		
		// A client's own frame takes priority over the frame argument.
		Frame parent;
		if (c!=null) 
		    parent=c.getParentFrame();
		else
		    parent=f;
		addPanelToDialog(parent);
	}

	/**
	 * Wraps this panel in a fresh non-modal dialog. The constructor calls it, and invoke calls it
	 * when the owner frame changes. Without a remembered location the dialog is centered
	 * horizontally on the parent and a third of the way down: a parent at x=100, width 800, y=0,
	 * height 600 with a 400 by 150 dialog gives x=100+400-200=300 and y=0+200-75=125.
	 */
	private void addPanelToDialog(Frame f){
		fMyDialog = new MWDialog(f, MY_NAME,false);
		fMyDialog.setName("MyFindFrame");
		fMyDialog.add(this, BorderLayout.CENTER);
		fMyDialog.addWindowListener(new MWWindowActivater(this));
		fMyDialog.addWindowListener(new WindowEventHandler(this));
		fMyDialog.addKeyListener(new KeyEventHandler(this));
	
		fMyDialog.setResizable(false);
                
		// A new dialog starts collapsed, even if the previous one showed results.
		fDialogIsExpanded = false;
        
		//place the dialog relative to the parent frame
		//unless a previous location is known.
		if (fDefaultLocation==null){   							 
			// The packed size is measured once; every later dialog reuses fWidth and fHeight.
			if (fDefaultSize==null){
				fMyDialog.pack();
				fWidth = fMyDialog.getSize().width;
				fHeight = fMyDialog.getSize().height;	
				fDefaultSize=new Dimension(fWidth,fHeight);
			}
			Rectangle r = f.getBounds();
			int x = r.x + r.width/2 - fWidth/2;
			int y = r.y + r.height/3 - fHeight/2;
			fMyDialog.setBounds(x, y, fWidth, fHeight);
		}else {
			// A location remembered by closing, closeWindow or reparent puts the new dialog where
			// the last one was.
			fMyDialog.setBounds(fDefaultLocation.x,fDefaultLocation.y, fWidth, fHeight);
		}
		
		// The bounds are captured before show so they can be applied again afterwards when
		// PlatformInfo.isBlackdownVM reports true.
		Rectangle bounds = fMyDialog.getBounds();
		fMyDialog.show();
      if(PlatformInfo.isBlackdownVM())
			// re-apply the bounds after showing on the Blackdown VM
			fMyDialog.setBounds(bounds);
	}

    /**
     * Register a client to be on the list of lookins in the 
     * find dialog.
     */
    public static void registerComponent(FindClientInterface fci, String[] lookins, int findType, String clientTitle)
    {
        // Keyed by the client itself, so registering the same client again replaces its look-ins,
        // type and title; the whole look-in list is then rebuilt.
        sRegisteredComponents.put(fci, new RegisteredComponent(fci, lookins, findType, clientTitle));

        if (sFindDialog!=null){
            sFindDialog.addAllAppropriateSearchFilters();
        }
    }
    
    /**
     * Unregister a client from the list of Lookins
     */
    public static void unregister(FindClientInterface fci)
    {            
        // Removes only the registry entry; sClient and any parent listener on the client are left
        // unchanged.
        sRegisteredComponents.remove(fci);
        if (sFindDialog!=null){
            sFindDialog.addAllAppropriateSearchFilters();
        }
    }
    
   /**
    * Register a dynamic component. Dynamic components have a list of 
    * lookins associated with them. These lookins may by dynamic as
    * well.
    * 
    * @param key  Unique indentifier for the dynamic component. 
    * @param c    Unique FindClientInterface for the for this component instance.
    * @param lookins  String[] containing the lookins for this component.
    * @param findType  int describing the type of find dialog this component requires: FIND, FIND_REPLACE, FIND_FILES
    * @param clientTitle    title describing the doc we were just registered for.
    */
    public static void registerDynamicComponent(Object key, FindClientInterface c, String[] lookins, int findType, String clientTitle){
        // Remember whether the current client is a dynamic component; if so,
        // the dialog is switched to the newly registered client afterwards.
        boolean isFindDialogDisabled = true;
        if (sFindDialog!=null) {
            isFindDialogDisabled = (sFindDialog.findDynamicComponentKey(sClient)==null);  
        }
        // Replaces any entry under the same key, and clears fLastLookin so the old label is not
        // restored over the new client's look-ins.
        sDynamicComponents.put(key, new RegisteredComponent(c, lookins, findType, clientTitle));
        if (sFindDialog!=null){
            sFindDialog.fLastLookin = null;
            sFindDialog.addAllAppropriateSearchFilters();
            // The dialog follows the new client only when it was already serving a dynamic one;
            // otherwise the flag stays true and nothing is switched.
            if (!isFindDialogDisabled) {
                sClient=c;
                sFindDialog.setSearchFilterText(((RegisteredComponent)sDynamicComponents.get(key)).getClientInterface());
            }
        }
    }
    
    /**
     * Removal rebuilds the look-in list but leaves sClient as it is.
     */
    public static void unregisterDynamicComponent(Object key) {
        sDynamicComponents.remove(key);
        if (sFindDialog!=null){
            sFindDialog.addAllAppropriateSearchFilters();
        }
    }
            
    /**
     * Focus changes of a client need no action here.
     */
    public void focusGained(FindClientInterface fci) {
    }

    /**
     * The look-in text is recorded first, because reparent sets fReparenting and
     * setSearchFilterText then reselects that label.
     */
    public void docked(FindClientInterface fci) {
        fLastLookin=fSearchFilter.getText();
        reparent(fci);
    }

    public void undocked(FindClientInterface fci) {
        fLastLookin=fSearchFilter.getText();
        reparent(fci);
    }

    /**
     * Disposes the dialog only when the closing client is the current one, remembering its
     * location for the next addPanelToDialog. The search text and options are saved in every case,
     * so a later invoke through reparent can reuse them.
     */
    public void closing(FindClientInterface fci) 
    {
        if (fMyDialog!=null){
            if( sClient == fci) {
                fDefaultLocation = fMyDialog.getLocation();
    		    // remove the panel from the dialog
                fMyDialog.remove(sFindDialog);
                fMyDialog.dispose();
                fMyDialog=null;
            }
        }
        fLastLookin=null;       
        // Save the string and options so that they can be
        // restored when the dialog is invoked again
        fClientSearchString=this.getText();
        fClientOptions=getOptions();
	
        return;
        
    }

    /**
     * Set the current search string
     */
    public void setSearchString(String str)
    {
        // Normalized before use; "\n\nabc\ndef" becomes "abc". The field changes only when the
        // shared instance exists and its dialog is open.
        String normalizedString = FindDialog.formatSearchString(str);
        if (sFindDialog != null)
        {
		    if (fMyDialog != null)
	    {
                fText.setText(normalizedString);
		}
        }
    }

    /**
     * Order matters here. The client is brought forward first, and the dialog location is
     * remembered. For document clients the current text and options are captured before invoke,
     * which may rebuild the dialog, and the parent listener moves from the old client to the new
     * one. A find-in-files target just drops the client and refreshes the controls. fReparenting
     * frames the whole call so setSearchFilterText can restore fLastLookin.
     */
    private void reparent(FindClientInterface fci) 
    {
        fReparenting = true;
        // first make the client visible.
        if (fci!=null)
            fci.bringForward();
        
        if (fMyDialog!=null)
            fDefaultLocation=fMyDialog.getLocation();
        
        if (fMyDialog!=null)
        {
                // A null client yields FIND_FILES, so that branch runs when the selected look-in
                // belongs to no client.
                int findType = getFindType(fci);
            if (findType != FIND_FILES)
            {
                        // If every checkbox is clear this is 0, and invoke then reads the options
                        // from Prefs instead.
                        fClientOptions=getOptions();
                    
                        // Save the string and options of the current client
                // so that they can be handed to the new client
        
                        fClientSearchString=((MWCombobox)fText).getText();
                        if (sClient!=null)
                            sClient.removeFindParentListener(this);
        
                        if (fci!=null)
                            fci.addFindParentListener(this);
             // Open the new client with the saved string and options
                    invoke(fci,fClientSearchString,fClientOptions);
   	       }
                else if (findType == FIND_FILES)
                {
                    sClient=null;
            grayOutOptions();
            }
        }
        fReparenting = false;
    }

    /**
     * Returns the register component corresponding to the lookin item
     */
    private RegisteredComponent getRegComponent(String item)
    {
        // Linear scan of the static registry only, returning the first component whose look-ins
        // contain the label; Hashtable enumeration order is unspecified, so with duplicate labels
        // either match may win.
        Enumeration e = sRegisteredComponents.keys();
        
        while (e.hasMoreElements()) 
        {
            FindClientInterface c = (FindClientInterface) e.nextElement();
            RegisteredComponent r = (RegisteredComponent) sRegisteredComponents.get(c);
            
            String[] lookins = r.getLookins();

            if (lookins != null) 
            {
                for (int i=0; i<lookins.length; i++) 
                {
                    if (item.equals(lookins[i])) 
                    {
                        return r;
                    }
                }
            }
        } 
        return null;
    }
    
 /**
  * Rebuilds the look-in box from scratch: static look-ins, then dynamic ones, then the five
  * file-browser look-ins when Matlab is available, all sorted together. Duplicate labels are kept,
  * so two clients offering the same label list it twice. Directories that updateComboboxes
  * inserted earlier disappear on each rebuild.
  */
 private void addAllAppropriateSearchFilters()
    {
        Vector tempOptions = new Vector();
        fSearchFilter.removeAllItems();
        
        Enumeration e = sRegisteredComponents.keys();
        while (e.hasMoreElements())
        {
            RegisteredComponent r = (RegisteredComponent) sRegisteredComponents.get((FindClientInterface) e.nextElement());
                
            String[] lookins = r.getLookins();

            if (lookins != null) 
            {
                for (int i=0; i<lookins.length; i++) 
                {
                    tempOptions.addElement(lookins[i]);
                }
            }
        }
            
        Enumeration eD = sDynamicComponents.keys();
        while (eD.hasMoreElements())
        {
            RegisteredComponent rD = (RegisteredComponent) sDynamicComponents.get(eD.nextElement());
                
            String[] lookins = rD.getLookins();

            if (lookins != null) 
            {
                for (int i=0; i<lookins.length; i++) 
                {
                    tempOptions.addElement(lookins[i]);
                }
            }
        }

        // fFileBrowserLookins is refreshed only here, so it stays null if Matlab is unavailable.
        if (Matlab.isMatlabAvailable())
        {
            //path selected files
            fFileBrowserLookins = new String[] {CURRENT_DIR_STR, CURRENT_DIR_SEL_STR, CURRENT_DIR_MFILES_STR, ENTIRE_PATH, ENTIRE_PATH_MFILES };
            for(int i = 0; i < fFileBrowserLookins.length; i++)
            {
                tempOptions.addElement(fFileBrowserLookins[i]);
            }
        }
        tempOptions = sortVector(tempOptions);
        for(int i=0; i<tempOptions.size(); i++)
        {
            fSearchFilter.addItem((String)tempOptions.elementAt(i));
        } 
    }
    
    /**
     * In-place exchange sort using String.compareTo, which orders by character code, so "Zeta"
     * sorts before "alpha". It takes quadratic time and returns the same Vector it was given.
     */
    private Vector sortVector(Vector options)
    {
        for(int i=0; i<options.size(); i++)
        {
            for(int j=i+1; j<options.size(); j++)
            {
                if(((String)options.elementAt(j)).compareTo((String)options.elementAt(i)) < 0)
                {
                    String s = (String)options.elementAt(i);
                    options.setElementAt(options.elementAt(j), i);
                    options.setElementAt(s, j);
                }
            }
        }
        return options;
    }
    
   /**
    * Show the FindDialog with the given search string and 
    * the a list of lookins. This method is the same as invoke, except
    * it does not invoke the dialog on behalf of a client.
    * @param f       The frame we wish to invoke this dialog on.
    * @param search  Search String
    * @param options Searching Options.
    */
   public static FindDialog invoke(Frame f, String search, int options)
   {
       // With no client the dialog opens in find-in-files mode.
       return invoke(null,f,search,options);
   }

	/**
 * Show the FindDialog with the given search string and 
    * the a list of lookins.
    * @param c       The grid or editor we wish to invoke this dialog on behalf of.
    * @param search  Search String
    * @param options Searching Options.
	 */
	public static FindDialog invoke(FindClientInterface c, String search, int options)
	{
	    // The client's parent frame is used as owner, so the null frame is replaced in the private
	    // invoke.
	    return invoke(c,null,search,options);
	}
	
	/**
	 * Central entry point. On the first call it builds the instance; on later calls it moves the
	 * panel to a new dialog if the owner frame changed. It then focuses and selects the find text,
	 * updates the history lists, resets the size for clients, picks the matching look-in and
	 * subscribes to the client's docking and closing events.
	 */
	private static FindDialog invoke(FindClientInterface c, Frame f, String search, int options)
    {
        // Zero means "no options given", so the stored preferences are used; readOptions takes the
        // wrap bit from the subdirectories preference.
        if (options == 0)
            options = readOptions();
				
	    // Set even when c is null, which puts the dialog into find-in-files mode.
	    sClient=c;
        
        // keep only the first non-empty line of the search string
        String normalizedString = FindDialog.formatSearchString(search);
		
	    if (c!=null) {
            f=c.getParentFrame();
        }

        if (sFindDialog == null) {
            // The constructor calls equals on the string, so a null search becomes empty here.
            if( normalizedString == null )
                normalizedString = "";

            sFindDialog = new FindDialog(c, f, normalizedString, options);
                sFindDialog.fText.setText(normalizedString);
        }
        else {
            // Compares the frame the panel currently sits in with the requested owner.
            if (sFindDialog.getFrame()!=f) {
                MWDialog oldDialog=null;
                if (sFindDialog.fMyDialog!=null) {
		    // remove the panel from the old dialog if it exists.
                    oldDialog=sFindDialog.fMyDialog;
                    sFindDialog.fMyDialog.remove(sFindDialog);
                }
                
                sFindDialog.addPanelToDialog(f);
                // The old dialog is disposed only after the new one exists and differs from it.
                if ((sFindDialog.fMyDialog!=null)&&
                    (sFindDialog.fMyDialog!=oldDialog)&&
                    (oldDialog!=null)) {
                    oldDialog.dispose();
                }
            }

            // A null search leaves the find field's current text.
            if (normalizedString != null)
                sFindDialog.fText.setText(normalizedString);
                
                    sFindDialog.fMyDialog.toFront();
        }
		sFindDialog.fMyDialog.requestFocus();
		// select all the text in the fText popup. This is needed if the
		// textfield is not focused	when the find dialog is brought forward.
		// if it is focused	when the dialog is brought up from the button
		// press, this will be redundant.
        if (normalizedString != null)
            sFindDialog.fText.setInitialTextFieldLength(normalizedString.length());

		// Pushes the current find and replace text to the top of their history lists.
		sFindDialog.updateComboboxes();
                sFindDialog.fText.requestFocus();
                sFindDialog.fText.selectAll();
                        
        if (c==null){
			//no need to reset the dialog size, it is already small
		}else{
            // shrink the dialog back to its default size
            sFindDialog.resetDialogToDefaultSize();
		}
        
        // Gray out the options based on panel type, and the document.
        if (c!=null)  {
            // Static registrations are checked before dynamic ones. A client found in neither
            // table leaves the look-in selection unchanged.
            if (sRegisteredComponents.get(c)!=null) {
                sFindDialog.setSearchFilterText(c);   
            } else {
                if (sFindDialog.findDynamicComponentKey(c)!=null) {
                    sFindDialog.setSearchFilterText(((RegisteredComponent)sDynamicComponents.get(sFindDialog.findDynamicComponentKey(c))).getClientInterface());
                }
            }
        } else {
            sFindDialog.setSearchFilterText(null);
        }
        // listen for the client's docking and closing events
        if (c!=null)  {   
            // Registered on every invoke for a client, so docked, undocked and closing come back
            // to this dialog.
            c.addFindParentListener(sFindDialog);
        }
		return sFindDialog;
	}

    /**
     * Null until the first invoke or construction.
     */
    public static FindDialog getReplaceDialog(){
        return sFindDialog;
    }

    public MWCombobox getSearchFilter() {
        return fSearchFilter;
    }

    /*
     * Ensure that search string is formatted as follows:
     * . No leading newlines.
     * . Nothing from the first remaining newline on.
     */
    private static String formatSearchString(String searchString) {
        String returnString = searchString;
        if (returnString != null) {
            // Strip out all leading newlines.
            int startIndex = 0;
            while (  (startIndex < searchString.length()) &&
                     (searchString.charAt(startIndex) == '\n')  ) 
                startIndex++;
            returnString = searchString.substring(startIndex);

            // Truncate return string at first occurrence of newline character.
            int carriageReturnIndex = returnString.indexOf("\n");
            if (carriageReturnIndex != -1) {
                returnString = returnString.substring(0,carriageReturnIndex);
            }
        }
        return returnString;
    }

    /**
     * Chooses the look-in to select. A null client uses the file-browser look-ins. Otherwise the
     * client must be in one of the two registries, because its component's look-ins are read
     * directly. The call ends by refreshing the controls for the resulting find type.
     */
    private void setSearchFilterText(FindClientInterface c)
    {
        String[] lookins; 
        RegisteredComponent r = null;
        if ((c==null)) {
            lookins = fFileBrowserLookins;
            
        }
        else
        {
           Object dKey = null; 
           r = (RegisteredComponent)sRegisteredComponents.get(c);
           if (r==null) {
               dKey = findDynamicComponentKey(c);
               if (dKey!=null) {
                   r = (RegisteredComponent)sDynamicComponents.get(dKey);
               }
           }
            lookins = r.getLookins();
        }
        
        if ((fLastLookin!=null)&&(fReparenting)) {
            // Restores the label remembered before docking or undocking instead of the client's
            // first look-in.
            fSearchFilter.setSelectedIndex(fSearchFilter.findIndexOf(fLastLookin, false));
        }
        else if ((lookins!=null)&&(lookins.length>0))
        {
            fSearchFilter.setSelectedIndex(fSearchFilter.findIndexOf(lookins[0], false));
        }       
        
        grayOutOptions();
    }
    
    /**
     * Skipped while a file search runs or while the panel is not showing. The sequence is: save
     * preferences, relabel the buttons for the find type, enable them by whether the find text is
     * empty, then relabel the third checkbox and reload its state from the preference that fits
     * its new meaning.
     */
    private void grayOutOptions() 
    {
        if (fThreadInProgress) 
            return;
        if (!isShowing())
            return;
            
        int newFindType = getFindType(sClient);
        
        // Must come before the checkbox is relabeled, so its state is stored under the key of its
        // old meaning.
        saveOptions();
        if (newFindType == FIND)
        {
	    // In FIND mode the two buttons act as Previous and Next. Next carries the "Find" command,
	    // which MyActionListener maps to FIND_ACTION for the replace button.
	    fFindButton.setLabel(sRes.getString("button.Previous"));
            fReplaceButton.setLabel(sRes.getString("button.Next"));
	    fFindButton.setActionCommand("FindBack");
            fReplaceButton.setActionCommand("Find");
	    fReplaceAllButton.setVisible(false);
            
                fReplaceText.setEnabled(false);
            fReplaceLabel.setEnabled(false);
            fMyDialog.setTitle(MY_OTHER_NAME);                  
        }
        else if (newFindType == FIND_REPLACE)
        {
            fFindButton.setLabel(sRes.getString("button.Find"));
            fReplaceButton.setLabel(sRes.getString("button.Replace"));
            fFindButton.setActionCommand("Find");
            fReplaceButton.setActionCommand("Replace");
           fReplaceAllButton.setVisible(true);
        } else if (newFindType == FIND_FILES) {
            fFindButton.setLabel(sRes.getString("button.Find"));
            fReplaceButton.setLabel(sRes.getString("button.Replace"));
            fFindButton.setActionCommand("Find");
            fReplaceButton.setActionCommand("Replace");
            fReplaceAllButton.setVisible(false);
            fReplaceButton.setEnabled(false);
            fReplaceText.setEnabled(false); 
            fReplaceLabel.setEnabled(false);
        }

        // With no find text every action button is disabled; otherwise Find becomes the default
        // button.
        if (fText.getText().equals("")) 
        {
            fFindButton.setEnabled(false);
            fReplaceButton.setEnabled(false); 
            fReplaceAllButton.setEnabled(false); 
        }
        else 
        {
            fFindButton.setEnabled(true); 
            fMyDialog.setDefaultButton(fFindButton);
            if (newFindType == FIND)
            {
                // In FIND mode the replace button is Next, so it follows the find text.
                fReplaceButton.setEnabled(true);
            }
        }
            
        if (newFindType == FIND_REPLACE)
        {
         if (!fText.getText().equals(""))
         {
                fReplaceButton.setEnabled(true); 
                fReplaceAllButton.setEnabled(true); 
         }
            fReplaceText.setEnabled(true);
         fReplaceLabel.setEnabled(true);
            fMyDialog.setTitle(MY_NAME);
        }
        else 
        {
            if (newFindType == FIND_FILES) 
            {
                fReplaceButton.setEnabled(false); 
                fReplaceAllButton.setEnabled(false); 
            }
            fReplaceText.setEnabled(false);
            fReplaceLabel.setEnabled(false);
            fMyDialog.setTitle(MY_OTHER_NAME);
        }
        if ((newFindType == FIND)|| (newFindType == FIND_REPLACE )) 
        {
            // Document finds use this checkbox for wrap-around and file finds use it for
            // subdirectories, each with its own stored state.
            fWrapAround.setLabel(sRes.getString("option.Wraparound"));
            fWrapAround.setEnabled(true);
            fWrapAround.setState(Prefs.getBooleanPref( PREF_WRAP_AROUND ));
        }
        else if (newFindType == FIND_FILES) 
        {
            fWrapAround.setLabel(sRes.getString("option.Subdirectories"));
            fWrapAround.setEnabled(true);
            fWrapAround.setState( Prefs.getBooleanPref( PREF_SUBDIRS ));
        }
        
        this.repaint();
    }
   	
    /**
     * Only command 5, close the selected results tab, is handled, and only while the command
     * center has it enabled. Closing the last tab detaches the tab panel and shrinks the dialog.
     */
    public void doCommand(int id)
    {
    	if (fCenter.getCommandEnabled(id))
	    {
	        switch (id)
	        {
    	        case 5: // close the selected results tab
    	            fCenterPanel.removePanel(fCenterPanel.getSelectedIndex());
	                if (fCenterPanel.getPanelCount() == 0)
	                {
	                    this.remove(fCenterPanel);
	                    resetDialogToDefaultSize();
	                }
	                break;
	        }
	    }
    }

	/**
	 * Acts only when the dialog differs from the size measured at first pack. It removes every
	 * results tab from last to first, detaches the tab panel, restores the size and makes the
	 * dialog fixed-size again. fMyDialog must be open.
	 */
	private void resetDialogToDefaultSize()
	{
	    //reset dialog to default size
        if (!fMyDialog.getSize().equals(fDefaultSize))
        {
    	    // remove the panel from the dialog
    	    for (int i=fCenterPanel.getPanelCount()-1; i>=0; i--)
    	        fCenterPanel.removePanel(i);
    	    this.remove(fCenterPanel);
        	this.invalidate();
	    	fMyDialog.setSize(fDefaultSize);
            fDialogIsExpanded = false;
            fMyDialog.setResizable(false);
        }
	}
	
	/**
	 * Sets the cancelled message and re-enables the path checkbox. The flag ends the doFind loop
	 * after the current path element, and the view is told to stop its own search. fFindList must
	 * already exist.
	 */
	private void stopSearch()
	{
	    fFindList.setSearchLabel(sRes.getString("msg.Findcancelledbyuser"));
    	fFindList.setPathCheckboxEnabled(true);
    	fInterruptFind = true;
    	fFindList.interruptFind();
	}
	
	/**
	 * Close and Stop are handled before any text is read. Otherwise the field texts and options
	 * are captured into a FindEvent. An empty search string stops here unless the code is -1.
	 * Document find types delegate to the client, and the rest start a file search.
	 */
	private void performAction(int i)
	{
	    if (i == CLOSE_ACTION)
        {
        	if ((fFindThread!=null) && fThreadInProgress)
        	    stopSearch();
        	closeWindow();
        	return;
        }
        if (i == STOP_ACTION)
	    {
	        stopSearch();
        	return;
	    }
        
        fSearchString = fText.getText();
        fReplaceString = fReplaceText.getText();

        int options = getOptions();

        FindEvent fe = new FindEvent(this, fSearchString, fReplaceString, options);
        
	    if (fSearchString.length() == 0 && i != -1) 
            return;
		
        // Decided from sClient at click time, so a look-in change just before the click changes
        // where the action goes.
        final int findType = getFindType(sClient);
        MWPanel findPanel = new MWPanel();
        findPanel.setLayout(new BorderLayout());
        findPanel.setName("Results Panel"); 
            
        // History lists are updated before dispatch, so even a search that stops early is
        // remembered.
        updateComboboxes();
            
        if (findType == FIND || findType == FIND_REPLACE) 
        {
            if (i == FIND_ACTION) 
            {
                // The client owns the document and carries out the search with the event's text
                // and option bits.
                sClient.findForward(fe);
                return;
            }
            else if (i == REPLACE_ACTION) 
            {
                sClient.replace(fe);
                return;
            }
            else if (i == REPLACE_ALL_ACTION) 
            {
                sClient.replaceAll(fe);
                return;
            }
            else if (i == FIND_BACK_ACTION) 
            {
                sClient.findBack(fe);
                return;
            }
        }
        
        // Must be a find in files action
        else {
            // The current-directory look-ins first need the working directory. The "cd" evaluation
            // is asynchronous, and CwdCallback starts the search thread when the reply arrives.
            if ( fSearchFilter.getText().equals(CURRENT_DIR_STR) || fSearchFilter.getText().equals(CURRENT_DIR_MFILES_STR))
            {
                // ask MATLAB for the current directory asynchronously
                if (fThreadInProgress)
                    return;
                final CompletionObserver callBack = new CwdCallback();
                sMatlab.eval("cd", callBack);
            }
            else
            {
                if (fThreadInProgress)
                    return;
                // Set before start, so a second click while the thread is starting is refused.
                fThreadInProgress = true;
                fFindThread = new FindInFilesThread(this, fSearchString);
                fFindThread.start();
            }
        }
	}
	
    /**
     * Resolution order: a null client means FIND_FILES; then the static registry by client; then
     * the dynamic registry by client identity; an unregistered client defaults to FIND_REPLACE.
     */
    private int getFindType(FindClientInterface fci) 
    {
	    if ((fci!=null)){
            Object dKey = null; 
            RegisteredComponent r = (RegisteredComponent) sRegisteredComponents.get(fci);
            if (r==null) {
                dKey = findDynamicComponentKey(fci);
                if (dKey!=null) {
                    r = (RegisteredComponent)sDynamicComponents.get(dKey);
                }
            }
            if (r!=null) {
                return r.getFindType(); 
            } else {
                return FIND_REPLACE; //default
            }
        }
        else
            return FIND_FILES;
    }

    /**
     * Compares clients by identity and returns the first key whose component holds this client, or
     * null.
     */
    private Object findDynamicComponentKey(FindClientInterface fci){
        Object dKey = null;
        Enumeration dEnum = sDynamicComponents.keys();
        while ((dEnum.hasMoreElements())) {
        	Object nextKey = dEnum.nextElement();
        	FindClientInterface client =((RegisteredComponent) sDynamicComponents.get(nextKey)).getClientInterface();
            if(fci==client) {
                dKey=nextKey;
                break;
            }
        }
        return dKey;
    }
    
    /**
     * Looks up by look-in label with equals, stopping at the first dynamic component that offers
     * it.
     */
    private Object findDynamicComponentKey(String  item){
        Object dKey = null;
        Enumeration dEnum = sDynamicComponents.keys();
        while ((dEnum.hasMoreElements())&&(dKey==null)) {
            Object d = dEnum.nextElement();
            String[]temp = (( RegisteredComponent)(sDynamicComponents.get(d))).getLookins();
              
            if (temp!=null)
            {
                for(int i=0; i<temp.length;i++)
                {
                    if(item.equals(temp[i])){
                        dKey=d; 
                        break;
                    }
                }
            }
         }
         return dKey;
    }
    
    /**
     * A null name clears the full path but keeps the previous directory. A bare file name such as
     * "foo.m" has no parent, which sets the directory to null.
     */
    public static void setEditorFilename(String name) 
    {
        sEditorFileFullpathName = name;        
        if(name!=null)
        {
            java.io.File file = new java.io.File(name);
            if(file!=null)
                sEditorDirectoryName = file.getParent();
        }
    }
    
    /**
     * The find and replace entries are moved to the top of their lists. A typed look-in directory
     * is inserted at the top only if it is not listed yet, so existing look-ins keep their place.
     */
    private void updateComboboxes()
    {
        updateCombobox(fText);
	    updateCombobox(fReplaceText);
        
        String filesDir = fSearchFilter.getText();
        if(!filesDir.equals("") && !fSearchFilter.contains(filesDir))
        {
            fSearchFilter.insertItem(filesDir, 0);
        }
        
    }
    
    /**
     * An empty text leaves the list unchanged. Otherwise the text is made present, the
     * two-argument contains/removeItem step runs, and the list is rebuilt with the text first,
     * followed by whatever getItems then returns.
     */
    private void updateCombobox(MWCombobox field)
    {
        String text = field.getText();
        if (text.equals(""))  
        { 
            return; 
        }
        if(!field.contains(text))
        {
            field.addItem(text);
        }
       if (field.contains(text, true))
       {
            field.removeItem(text, true);
         }
        
       // move to top 
        String[] items = field.getItems();
        // One extra slot so the current text sits at index 0 ahead of the existing items.
        String[] copy = new String[items.length+1];
        copy[0] = text;
        for(int i=0; i<items.length; i++)
        {
            copy[i+1] = items[i];
        }
        field.setItems(copy);
    }
    
    /**
     * Live text of the find field, while getReplaceText returns the replace value captured at the
     * last performAction.
     */
    public String getText()
    {
        return fText.getText();
    }

    public String getReplaceText()
    {
        return fReplaceString;
    }

    /**
     * Builds the bits by addition: match case 1, the third checkbox 2, whole word 4. In file mode
     * bit 2 means subdirectories rather than wrap-around.
     */
    public int getOptions()
    {    	    			    
	    fOptions=0;
            if (fMatchCase.getState())
		fOptions++;
            if (fWrapAround.getState())
		fOptions+=2;
            if (fWholeWord.getState())
                fOptions+=4;
	    return fOptions;
    }
    
   /**
     * Save search dialog options.
     */
    private void saveOptions()
    {
        // Match case and whole word are always written. The third checkbox is written under the
        // key its current label stands for, and only while it is enabled.
        Prefs.setBooleanPref( PREF_MATCH_CASE, fMatchCase.getState() );
        Prefs.setBooleanPref( PREF_WHOLE_WORD, fWholeWord.getState() );
        
        if (fWrapAround.isEnabled() && fWrapAround.getLabel().equals(sRes.getString("option.Wraparound"))) 
            Prefs.setBooleanPref( PREF_WRAP_AROUND, fWrapAround.getState() );
        if (fWrapAround.isEnabled() && fWrapAround.getLabel().equals(sRes.getString("option.Subdirectories"))) 
            Prefs.setBooleanPref( PREF_SUBDIRS, fWrapAround.getState() );
    }
    
   /**
    * Read search dialog options
    */
	private static int readOptions()
	{
        // The WRAP_AROUND bit comes from the subdirectories preference. All preferences false
        // gives 0.
        int options = 0;
        if ( Prefs.getBooleanPref( PREF_MATCH_CASE ) )
            options += MATCH_CASE;
        if ( Prefs.getBooleanPref( PREF_WHOLE_WORD ) )
            options += WHOLE_WORD;
        if ( Prefs.getBooleanPref(PREF_SUBDIRS )  )
        {
            options += WRAP_AROUND;
        }
		return options;
	}
	
		
	/**
	 * Saves preferences and detaches from the client, remembering the location for the next
	 * addPanelToDialog. It then disposes the dialog and removes every results tab, so the next
	 * invoke builds a fresh, collapsed dialog. fMyDialog must be open; the return value is always
	 * 0.
	 */
	public int closeWindow()
	{
	    saveOptions();
		if (sClient!=null){
			sClient.removeFindParentListener(this);
			sClient=null;
		}
        fDefaultLocation = fMyDialog.getLocation();
	    // remove the panel from the dialog
		fMyDialog.remove(sFindDialog);
		fMyDialog.dispose();
		fMyDialog=null;
		fLastLookin=null;
		  		
		for (int i=fCenterPanel.getPanelCount()-1; i>=0; i--)
			fCenterPanel.removePanel(i);
        this.remove(fCenterPanel);
        return 0;
	}
	
	/**
	 * Activation needs no work here; WindowEventHandler handles focus on activation.
	 */
	public void setActive( boolean active )
	{
	    // nothing needs to be done when the dialog becomes active
	}
	
    public String getShortName()
	{
	    return MY_NAME;
	}

    public String getLongName()
	{
        return MY_NAME;
	}
	
	/**
	 * main - simple test of class
	 */
	public static void main(String args[]) 
	{		
	    java.awt.Frame wrapper = new java.awt.Frame(sRes.getString("title.FindAndReplace"));        
		wrapper.setBounds(500, 500, 500, 500);
		wrapper.setVisible(true);
	    // The dialog's owner is a second, new Frame rather than wrapper, so it is placed relative
	    // to that frame's bounds.
	    new FindDialog(null,new Frame(),"searchString", 0);
	}

	// dispatch the button presses to the matching dialog action
	private class MyActionListener implements ActionListener
	{
		/**
		 * The find button's action command switches among "Find", "FindBack" and "Stop", set by
		 * grayOutOptions and FindInFilesThread.run. The replace button means REPLACE_ACTION only
		 * under "Replace"; under any other command it acts as Next, which is FIND_ACTION.
		 */
		public void actionPerformed(ActionEvent e)	
	    	{
        	    int i = -1;
        	    if (e.getSource() == fFindButton) 
        	    {
            	        //the button's action command tells what it currently does
                        if(fFindButton.getActionCommand().equals("Find")) {
                        	i = FIND_ACTION;
                        } else if(fFindButton.getActionCommand().equals("FindBack")) {
                           i = FIND_BACK_ACTION;
                        } else {
                        	i = STOP_ACTION;                                             
                        }                
        	    }
        	    else if (e.getSource() == fReplaceButton) 
        	    {
                        if(fReplaceButton.getActionCommand().equals("Replace")) {
        			i = REPLACE_ACTION;
                        } else  {
        			i = FIND_ACTION;
                        }
        	    } 
        	  else if (e.getSource() == fReplaceAllButton) 
        	    {
        		i = REPLACE_ALL_ACTION;
                }
        	  else if (e.getSource() == fCloseButton)
             {
        		i = CLOSE_ACTION;
        	    }
        	  // -1 reaches performAction when the source is none of the four buttons.
        	  performAction(i);
        	}
    }

	// combobox that updates the dialog's buttons when its text changes
	private static class MyCombobox extends MWCombobox implements TextListener
	{
	    private int fAction;
	    private FindDialog findDialog;
	    private MWTextField fTextField;
	    private boolean fIsLookin;
	    /**
	     * Last text length seen, used to notice moves between empty and non-empty text.
	     */
	    private int fTextFieldLength;	
		
        public MyCombobox(FindDialog r, String preselOption, String[] options, int action,boolean isLookin )
        {
            super( preselOption,options);
            this.findDialog = r;
			
		    this.fAction = action;
		    fIsLookin = isLookin;
            setRestrictWidth(false);
            	
   	    fTextField = getTextField();
            // Starts from the preset text's length, so the first edit is compared against it.
            fTextFieldLength=fTextField.getModel().length();
            fTextField.addTextListener(this);
            fTextField.selectAll();
		}
		
    	public void selectAll()
		{
			fTextField.selectAll();
		}
		/**
		 * Called by the outer class after it sets the text programmatically, so the stored length
		 * matches the new text.
		 */
		private void setInitialTextFieldLength(int textLength)
		{
			fTextFieldLength=textLength;
		}
		/**
		 * Adds the character at the end of the text model and then updates the buttons.
		 */
		public void append(char fKeyChar) {
			MWTextModel fModel= fTextField.getModel();
			fModel.insert(fModel.length(), fKeyChar);
			enableButtons();
		}
	        
        public int findIndexOf ( String key, boolean isIgnoreCaseAllowed )
        {
            return super.findIndexOf( key, isIgnoreCaseAllowed );
        }        
		
		
		public void textValueChanged(TextEvent e) {
			enableButtons();
		}
		
		/**
		 * In the look-in box any edit drops a current client and refreshes the controls for
		 * find-in-files. In the other fields the controls are refreshed only when the length moves
		 * to or from zero: 0 to 1 and 3 to 0 trigger it, 2 to 3 does not.
		 */
		private void enableButtons(){
			int newLength=fTextField.getModel().length();
			
			if (fIsLookin){
				if (sClient!=null){
					sClient=null;
					findDialog.grayOutOptions();
				}
			}else if ((fTextFieldLength==0)||(newLength==0))
				if (newLength!=fTextFieldLength)
                    findDialog.grayOutOptions();
			fTextFieldLength=newLength;
		}
    }
        
	/*
	 * Makes the given button the dialog's default button while the field has focus.
    */
    static class TextFieldFocusListener extends FocusAdapter{
        private FindDialog findDialog;
        MyButton fButton;
        
        public TextFieldFocusListener(FindDialog r, MyButton fButton){
            this.findDialog = r;
            this.fButton=fButton;
        }
        
        public void focusGained( FocusEvent e ) {
            if (findDialog.fMyDialog!=null) {
                findDialog.fMyDialog.setDefaultButton(fButton);
            }
        }
        
		public void focusLost(FocusEvent e){
            if (findDialog.fMyDialog!=null) {
                findDialog.fMyDialog.setDefaultButton(null);
            }
        }
    }

    /**
     * The constructor runs on the calling thread and prepares a fresh results tab; run resolves
     * the look-in to paths and doFind searches them.
     */
    static class FindInFilesThread extends Thread
	{
        private FindDialog findDialog;
	    private String fSearchStr;
        private String fSearchType;
        	    
	    FindInFilesThread(FindDialog r, String searchStr)
	    {
            this.findDialog = r;
	        this.fSearchStr = searchStr;
	         
        	// Each search gets its own FindView in a new tab labeled with the search string. The
        	// path checkbox stays disabled until the search ends or is stopped.
        	findDialog.fFindList = new FindView(2, findDialog.fCenter);
		    findDialog.fFindList.setPathCheckboxEnabled(false);
	        
		    Object[] findParams = { findDialog.fSearchString };
		    findDialog.fCenterPanel.addPanel(MessageFormat.format(sRes.getString("tablabel.Find"), findParams), findDialog.fFindList);
			findDialog.fCenterPanel.setOrientation(MWTabPanel.BOTTOM);
			// The tab panel is attached to the dialog only when it gains its first tab.
			if (findDialog.fCenterPanel.getPanelCount()==1){
				findDialog.add(findDialog.fCenterPanel, BorderLayout.CENTER);
			}
				
			// Only the first results tab grows the dialog: pack, allow resizing, add 50 pixels of
			// height, then lay out again.
			if (!findDialog.fDialogIsExpanded)
			{
			    findDialog.fMyDialog.pack();
			    // let the user resize the dialog once results are shown
			    findDialog.fMyDialog.setResizable(true);
			    findDialog.fMyDialog.setSize(findDialog.fMyDialog.getSize().width, findDialog.fMyDialog.getSize().height + 50);
			    findDialog.invalidate();
			    findDialog.validate();
			    findDialog.fDialogIsExpanded = true;
			}
			// Cleared here so a previous stop does not end the new search at once.
			findDialog.fInterruptFind = false;
		}
		    	    
        public void run()
        {
	        Object[] pathElems = null;
            boolean findingInDirectories = true;
            
            // Maps the look-in label to the paths to search. It handles selected files in the file
            // browser, the editor file's directory, the editor's open documents, the current
            // directory (from CwdCallback), the full path, and any other text as a directory path.
            // Only the two file-list look-ins search files instead of directories.
            findDialog.fThreadInProgress = true;
            findDialog.fMFilesOnly = false;
    		    
		    if (findDialog.fSearchFilter.getText().equals(CURRENT_DIR_SEL_STR)) {
                if(FileBrowser.getFileBrowser()!=null){
                    pathElems = FileBrowser.getFileBrowser().getSelectedFiles(); //array contains strings
                    findingInDirectories = false;
                }
            } else if (findDialog.fSearchFilter.getText().equals(sRes.getString("filter.EditorCurrentFilesDirectory"))) {
                if (sEditorDirectoryName != null)
                {
                    Object[] temp = new Object[1];
                    temp[0] = sEditorDirectoryName;
                    pathElems = temp;
                }
            } else if (findDialog.fSearchFilter.getText().equals(sRes.getString("filter.EditorAllOpenFiles"))) {
                String[] temp = null;
                temp = EditorApplication.getOpenDocumentNames();
                pathElems = (Object[])temp;
                findingInDirectories = false;
            } else if (findDialog.fSearchFilter.getText().equals(CURRENT_DIR_STR)) {
                Object[] temp = new Object[1];
                temp[0] = findDialog.fCurrentMatlabDir;
                pathElems = temp;
            } else if (findDialog.fSearchFilter.getText().equals(CURRENT_DIR_MFILES_STR)) {
                findDialog.fMFilesOnly = true;
                Object[] temp = new Object[1];
                temp[0] = findDialog.fCurrentMatlabDir;
                pathElems = temp;
                
            } else if (findDialog.fSearchFilter.getText().equals(ENTIRE_PATH)) {
                pathElems = MatlabPath.getPath();
                
            } else if (findDialog.fSearchFilter.getText().equals(ENTIRE_PATH_MFILES)) {
                findDialog.fMFilesOnly = true;
                pathElems = MatlabPath.getPath();
            
            } else {
                //otherwise is a single directory -
                //sart by checking it exists
                String directory = findDialog.fSearchFilter.getText();
                java.io.File f = new java.io.File(directory);
                // A path that does not exist shows an alert and clears the in-progress flag so a
                // new search can start.
                if (!f.exists())
                {
                     Object[] msgParam = { directory };    
                     new MWAlert( findDialog.getFrame(), MY_NAME, MessageFormat.format ( sRes.getString("error.doesnotexist"), msgParam), 1 );
                     findDialog.fThreadInProgress = false;
                     return;
                }
		        
                Object[] temp = new Object[1];
                temp[0] = directory;
                pathElems = temp;
            }
            
	    // Nothing to search when, for example, no editor directory is known or the file browser is
	    // absent.
	    if ((pathElems == null) || (pathElems.length == 0))
            {
	         new MWAlert(findDialog.getFrame(), MY_NAME, sRes.getString("error.Nothingtosearch"), 1 );
                findDialog.fThreadInProgress = false;
                return;
            }
            
            // While searching, the find button turns into Stop, which MyActionListener maps to
            // STOP_ACTION; it is hidden around the relabel and shown again.
            findDialog.fReplaceButton.setEnabled(false);
            findDialog.fReplaceAllButton.setEnabled(false);
            findDialog.fFindButton.setVisible(false);
            findDialog.fFindButton.setLabel(sRes.getString("button.StopFind"));
            findDialog.fFindButton.setActionCommand("Stop");
            findDialog.fFindButton.setVisible(true);

            doFind(pathElems, findingInDirectories);

            findDialog.fFindButton.setVisible(false);
            // Cleared before grayOutOptions because that method returns at once while a search is
            // in progress.
            findDialog.fThreadInProgress = false;
            findDialog.grayOutOptions();
            findDialog.fFindButton.setVisible(true);
		}

	    /**
	     * Searches each path in turn until stopped. Directories go through findInFiles, which
	     * searches subdirectories when the third checkbox is checked, and firstMatch is true only
	     * for the first element. Single files go through grepFile and count once if they match at
	     * all. A summary then fills the results label.
	     */
	    private void doFind ( Object[] pathElems, boolean findingInDirectories )
	    {
            String labelStr = sRes.getString("label.Directoriessearched");
            if (!findingInDirectories)
                labelStr = sRes.getString("label.Filessearched");
                    
            int fileMatches = 0; //counter for summary
        
		    String fileNames = "";
				
            for ( int i1 = 0; (i1 < pathElems.length) && (!findDialog.fInterruptFind); i1++ )
            {
                String	pathStr	= (String)pathElems[i1];
                java.io.File f = new java.io.File(pathStr);
                boolean firstMatch = (i1==0);
                
                if (f.isDirectory())
                {
                    // Adds the count that findInFiles returns for the directory.
                    fileMatches += findDialog.fFindList.findInFiles( pathStr, findDialog.fSearchString, firstMatch, findDialog.fMatchCase.getState(), findDialog.fWholeWord.getState(), findDialog.fWrapAround.getState(), findDialog.fMFilesOnly, 0);
                }
                else 
                {
                    int matches = findDialog.fFindList.grepFile( pathStr, findDialog.fSearchString, findDialog.fMatchCase.getState(), findDialog.fWholeWord.getState());
                    // Writes back into the caller's array so the summary shows file names rather
                    // than full paths.
                    pathElems[i1] = f.getName(); //if selecting a single file just replace with name
                    if (matches > 0)
                        fileMatches++;
                }
                // Separates entries with "; ", so ["/a", "/b"] becomes "/a; /b".
                if (i1 > 0) 
                {
                    fileNames = fileNames + "; ";
                }
                fileNames = fileNames + (String)pathElems[i1];
            }

            // A stopped search skips the summary, because stopSearch has already set the cancelled
            // message.
            if (findDialog.fInterruptFind) 
                return;
            
            findDialog.fFindList.setPathCheckboxEnabled(true);
            
            String matchMsg = "";
            String wholeWordMsg = "";
            String includingSubDirsMsg = "";

            if (findDialog.fMatchCase.getState())
            {
                matchMsg = sRes.getString("label.matchingcase") + " ";
            }
            if (findDialog.fWholeWord.getState() )
            {
                wholeWordMsg = sRes.getString("label.wholewordonly") + " ";
            }
            if (findDialog.fWrapAround.getState() && findDialog.fWrapAround.isEnabled())
            {
                includingSubDirsMsg = sRes.getString("label.includingsubdirectories") + " ";
            }
            
            // The first argument is the number of entries in the view's file list, the second the
            // search string, the third the matching-file count.
            Object[] params = { Integer.toString(findDialog.fFindList.getFileListView().getItemCount()), fSearchStr, Integer.toString(fileMatches) };
            String suffix = MessageFormat.format (sRes.getString("msg.XmatchesofYinZfiles"), params);

            // Set the results label
            String label = suffix + " " + includingSubDirsMsg + matchMsg + wholeWordMsg;
            findDialog.fFindList.setResultsLabel( label, labelStr, fileNames );
		}
    }

    /**
     * Text field whose minimum size is its own width and height.
     */
    private static class MyMWTextField extends MWTextField
    {
        private FindDialog findDialog;
        
        public MyMWTextField(FindDialog r, String text, int cols)
        {
            super(text, cols);
            this.findDialog = r;
        }

        public Dimension getMinimumSize() 
        { 
            // Minimum size is the dialog's measured fWidth and fHeight.
            return new Dimension(fWidth, fHeight); 
        }
    }

	// button whose height follows the find field
	private static class MyButton extends MWButton
	{
	    private FindDialog findDialog;
	    
	    public MyButton(FindDialog r, String s)
        {
            super(s);
            this.findDialog = r;
        }
		
		public Dimension getPreferredSize()
		{
		    // Preferred height follows the find field's minimum height, so the buttons line up
		    // with the fields.
		    return new Dimension(super.getPreferredSize().width, findDialog.fText.getMinimumSize().height);
		}
    }
	
	/**
	 * Receives the reply to the "cd" evaluation from performAction. It trims the text, for example
	 * a trailing newline, stores it as the current directory and starts the search thread.
	 */
	class CwdCallback implements CompletionObserver
	{
	    int fReplyType;
	    
	    public CwdCallback()
	    {
	    }    
	    
	    public void completed(int hdl, Object obj)
        {
            String cwdRsp = (String)obj;
            fCurrentMatlabDir = cwdRsp.trim();
            fFindThread = new FindInFilesThread(FindDialog.this, fSearchString);
            fFindThread.start();
        }
    }

    /**
     * On every change of window state the early key catcher is removed; activation also puts the
     * focus in the find field.
     */
    static class WindowEventHandler extends WindowAdapter {
        private FindDialog findDialog;
        
        WindowEventHandler(FindDialog r) {
            this.findDialog = r;
        }
        
        public void windowOpened( WindowEvent e )
        {
            // When the window first opens, get rid of the 'early key catcher'
            removeKeyCatcher();
        }

        public void windowClosed( WindowEvent e )
        {
            removeKeyCatcher();
        }

        public void windowActivated( WindowEvent e )
        {
            findDialog.fText.requestFocus();
            removeKeyCatcher();
        }

        public void windowDeactivated( WindowEvent e )
        {
            removeKeyCatcher();
        }

        /**
         * Forgets the view after removing the filter, so repeated window events do nothing.
         */
        private void removeKeyCatcher()
        {
            if (findDialog.fPrevFocusOwner != null)
            {
                findDialog.fPrevFocusOwner.removeKeyFilter(findDialog.fEarlyKeyCatcher);
                findDialog.fPrevFocusOwner = null;
            }
        }
    } // class WindowEventHandler

    static class KeyEventHandler extends KeyAdapter {
    private FindDialog findDialog;
        
            KeyEventHandler (FindDialog r) {
            this.findDialog = r;
        }
        
        /**
         * F3 works only while the find button is enabled and the client is a document find type.
         * With no modifier it finds forward, with Shift alone it finds backward, and any other
         * modifier combination is ignored.
         */
        public void keyPressed( KeyEvent e ) {
            // F3 finds forward, Shift+F3 finds backward
            int findType = findDialog.getFindType(sClient);
            if (e.getKeyCode() == KeyEvent.VK_F3) {
                if (findDialog.fFindButton.isEnabled()) {
                    if(findType == FIND||findType==FIND_REPLACE){
                        if (e.getModifiers() == 0)
                            findDialog.performAction(FIND_ACTION);
                        else if  (e.getModifiers() == KeyEvent.SHIFT_MASK) {
                             findDialog.performAction(FIND_BACK_ACTION);
                        }
                    }
                }
            }
        }

    } // class KeyEventHandler

    // Swallows key events without Alt or Ctrl; typed characters that are
    // defined are appended to the find field.
    class EarlyKeyCatcher implements KeyListener 
    {
        /**
         * Presses and releases without Alt or Ctrl are consumed so they do not reach the text
         * view; shortcuts still pass.
         */
        public void keyPressed(KeyEvent e) 
        {
            // consume key presses without Alt or Ctrl
		    if (!(e.isAltDown() || e.isControlDown()))
               e.consume();
        }
        public void keyReleased(KeyEvent e) 
        {
            if (!(e.isAltDown() || e.isControlDown()))
               e.consume();
        }
        /**
         * Defined characters typed without Alt or Ctrl are appended to the find field and
         * consumed; undefined ones are consumed and dropped.
         */
        public void keyTyped(KeyEvent e) 
        {
            // consume undefined characters
            if (!Character.isDefined(e.getKeyChar()))
            {
                e.consume();
                return;
            }
            
		    if ((e.isAltDown() || e.isControlDown()))
		        return;
            // Typing "ab" while this catcher is active adds "ab" to the end of the current find
            // text.
            fText.append(e.getKeyChar());
            e.consume();
	    }
    } 
      
    /*
     * Registration data of a find client:
     * the client, its lookins, its find type and its title.
     */
    private static class RegisteredComponent
    {
        /**
         * The look-in array is stored as given, so later changes by the caller show up on the next
         * look-in rebuild.
         */
        private String[] fLookins;
        private int           fFindType;
        private String        fClientTitle;
        private FindClientInterface fClient;
        
        RegisteredComponent(FindClientInterface client, String[] lookins, int findType, String clientTitle)
        {
            fClient = client;
            fLookins = lookins;
            fFindType = findType;
            fClientTitle = clientTitle;
        }

        public FindClientInterface getClientInterface()
        {
            return fClient;
        }

        public  String[] getLookins()
        {
            return fLookins;
        }

        public int getFindType()
        {
            return fFindType;
        }

        public String getClientTitle()
        {
            return fClientTitle;
        }
    }
    
    /**
     * Handles the actions of the Find what and Look in fields.
     */
    private class SearchFilterListener implements ActionListener 
    {
        /**
         * For "LookIn", the chosen label is remembered and the static registry is searched first.
         * Every owning client other than the current one is reparented to, so several clients
         * offering the same label each trigger a reparent. Dynamic components are searched only if
         * no static match was found. With no match at all the dialog drops its client and switches
         * to find-in-files. For "FindWhat" the stored length is synced and the controls refreshed.
         */
        public void actionPerformed(ActionEvent event) 
        {
            boolean foundRegisteredDoc = false;

            if(event.getActionCommand().equals("LookIn")) {
                //we may have a Register Doc
                fLastLookin=fSearchFilter.getText();
                Enumeration e1 = sRegisteredComponents.keys();
                    while (e1.hasMoreElements()) {
                    FindClientInterface fci = (FindClientInterface) e1.nextElement();
                    RegisteredComponent r = (RegisteredComponent)sRegisteredComponents.get(fci);
                    String[]lookins = r.getLookins();
                    if (lookins!=null) {
                        for (int i=0; (i<lookins.length); i++) {
                            if (lookins[i].equals(fLastLookin)){
                                foundRegisteredDoc=true;
                                if (sClient!=fci)
                                    reparent(fci);
                            }
                        }
                    }
                }

                // Dynamic components are compared by their client, not by their key, when deciding
                // whether to reparent.
                if ((!foundRegisteredDoc)&&(sDynamicComponents!=null)) {       
                    Enumeration e2 = sDynamicComponents.keys();
                    while (e2.hasMoreElements()) {
                        Object fci = e2.nextElement();
                        RegisteredComponent r = (RegisteredComponent)sDynamicComponents.get(fci);
                        String[]lookins = r.getLookins();
                    if (lookins!=null) {
                        for (int i=0; (i<lookins.length); i++) {
                            if (lookins[i].equals(fLastLookin)){
                                foundRegisteredDoc=true;
                                if (sClient!=((RegisteredComponent)sDynamicComponents.get(fci)).getClientInterface())
                                    reparent(((RegisteredComponent)sDynamicComponents.get(fci)).getClientInterface());
                                    }
                            }
                        }
                    }
                }

                if (!foundRegisteredDoc){
                    boolean biff = true; //gray out
                    // A look-in that belongs to no client is treated as a file search target, such
                    // as a typed directory.
                    sClient=null;
                    grayOutOptions();
               }
            } else if (event.getActionCommand().equals("FindWhat")) {
                // Syncs the stored length with the entered text before refreshing, so later edits
                // compare against it.
                fText.setInitialTextFieldLength(fText.getText().length());
                grayOutOptions();
            }
        }
    }

   
}
