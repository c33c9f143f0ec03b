/*
 * Builds the startup dialog with a tab for creating a layout from a template and, in startup mode,
 * a second tab for opening a recently used file. Construction reads the template list from a text
 * file under the MATLAB root, fills the lists and then selects the first template. The OK button
 * and double-clicks store a SelectionResult in fResult and dispose the dialog, while the Browse
 * buttons only notify registered LayoutNewDialogListener objects, which can feed a path back
 * through setSaveDestination or setSelectionResult. When save on create is checked,
 * validateDestinationFile must accept the target before a result is stored. The checkbox state
 * lives in a static field, so the next dialog instance starts with the same setting, and callers
 * read the outcome through getResult, which Cancel and window closing leave unchanged.
 */
package com.mathworks.ide.layout;

import com.mathworks.ide.help.CSHelpTopicMap;
import com.mathworks.ide.help.CSHelpViewer;
import com.mathworks.ide.help.HelpPrefs;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.util.FileUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

/*
     LayoutNewDialog, creates the Start Up dialog for GUIDE.
*/

public class LayoutNewDialog
    extends MWDialog
{ 

        /*
           Auxiliary classes
        */
        // Utility container to return selected, as a hashtable of values and keys
        private static class SelectionResult
	extends Hashtable
	{
	    // Template id from guidetemplateinfo.txt
	    public SelectionResult(LayoutNewDialog owner,
                                   int sSelTemplateID, 
				   String sLabel, 
				   String sFilename,
				   boolean sFlag)
	    {
		// Each value goes under one of the public key constants, so the getters below and any code
		// reading the table by key see the same entries; id and flag are boxed because Hashtable
		// holds only objects.
		this.owner = owner;
		put(sTemplateID, new Integer(sSelTemplateID));
		put(sSourceLabel, sLabel);
		put(sFileName, sFilename);
		put(sSaveFlag, new Boolean(sFlag));
	    }

            /**
             * A template id of -1 is what the recent list, the Open button and setSelectionResult
             * store, marking a file to open rather than a template row.
             */
            public int getSelTemplateID()
	    {
		return ((Integer)get(sTemplateID)).intValue();
	    }

	    public String getSelLabel()
	    {
		return (String)get(sSourceLabel);
	    }

	    /**
	     * Empty when a template is used without saving; otherwise the absolute .fig path from
	     * validateDestinationFile or a path from the recent list or a browse.
	     */
	    public String getSelFilename()
	    {
		return (String)get(sFileName);
	    }

	    public boolean getSelFlag()
	    {
		return ((Boolean)get(sSaveFlag)).booleanValue();
	    }

	    private LayoutNewDialog owner;

	}	

	// Reads data associated with each selection option 
	private class SelectionOption
	{
	    public SelectionOption(String sOptionID, 
				   String sOptionName, 
				   String sOptionFilepath)
	    {
	      fOptionID = sOptionID;
	      fOptionName = sOptionName;
	      // The preview image is loaded here in the constructor, so readSelectionOptions loads
	      // every template's preview while the dialog is being built.
	      fOptionPreview = ((new MWImageResource(sOptionFilepath)).getImage());
	    }
	    
	    public String getOptionID()
	    {
	       return (fOptionID);
	    }

	    public String getOptionName()
	    {
	       return (fOptionName);
	    }

	    public Image getOptionPreview()
	    {
	       return (fOptionPreview);
	    }
	    private String fOptionID;
	    private String fOptionName;
	    private Image fOptionPreview;
	}

 	// Custom GUIDETreeList that gets focus when tab panes switch
	private static class GUIDETreeList 
	extends MWTList
	implements FocusListener
	{
	    public GUIDETreeList(LayoutNewDialog owner,
				 boolean sHeaderFlag)
	    {
		// Both lists in this dialog pass true and set their header text right after construction.
		super(sHeaderFlag);
		this.owner = owner;
		// With single selection, getFirstSelectedItem names the one chosen row, which every row
		// computation in the listeners relies on.
		this.setMultiSelection(false);
		this.setWholeItemSelect(true);  
	        this.addFocusListener(this);
		this.setHiliteItemHilite(true);
                this.setFont(new Font("Dialog",Font.PLAIN,12));

	    }

	    /**
	     * Returning true lets the list take keyboard focus, which TabPanelListener asks for with
	     * requestFocus after a tab switch.
	     */
	    public boolean isFocusTraversable()
	    {
		return (true);
	    }

	    public void focusGained(FocusEvent event) 
	    {
	    }

	    public void focusLost(FocusEvent event)
	    {

	    }

	    /**
	     * Stores a zero-based row relative to getFirstItem, recorded by itemStateChanged.
	     */
	    public void setLastSelectedIndex(int index)
	    {
		fLastSelectedIndex = index;
	    }

	    public int getLastSelectionIndex()
	    {
		return fLastSelectedIndex;
	    }

	    /**
	     * Starts at 0, so a deselect before any recorded selection restores the first row.
	     */
	    int fLastSelectedIndex;

	    private LayoutNewDialog owner;
	}

	// Custom listener for 'Recently Used' and 'Selection Options' lists
	private class GUIDETreeListListener
	implements ActionListener,ItemListener
	{   
	    /* 
	       ActionListener listens on double-click and OK button
	       ItemListener listens to deselect all but the template
	    */
	    public void actionPerformed(ActionEvent event)
	    {
		GUIDETreeList sSource = (GUIDETreeList)event.getSource();
		// Item handles are offset by getFirstItem, so the difference is a zero-based row; for
		// example, first handle 5 and selected handle 7 give row 2, which is also the index into
		// fSelectionOptions because rows were added in array order.
		int selIndex = (sSource).getFirstSelectedItem() 
		               - sSource.getFirstItem();
		if ((sSource).equals(fOptionsList))
		{
		    // Rows outside 0 to getRows()-1 are ignored and the dialog stays open.
		    if (selIndex < 0 || selIndex >= (sSource).getRows())
		    {
			return;
		    }  
		    int selectionIndex = selIndex;
		    String selFilename = fFilenameText.getText();
		    // actionFlag makes OKButtonListener skip its next OK press once, so a gesture that
		    // reaches both listeners is acted on here only.
		    actionFlag = true;
		    // Copying the checkbox into the static sSaveState lets the next dialog restore the
		    // same choice.
		    sSaveState = fSaveOption.getState();
		    if (!sSaveState) 
		    {
			// Without saving, the result carries an empty file name and the dialog closes at once.
			fResult = new SelectionResult(LayoutNewDialog.this,
					      selectionIndex, sOKButtonLabel, 
					      "", sSaveState);
			dispose();
		    } 
		    else
		    {
			// With saving, validateDestinationFile disposes only if it accepts the destination;
			// otherwise the dialog stays open for another try.
			validateDestinationFile(selectionIndex,
						sOKButtonLabel, 
						selFilename,
						sSaveState);
		    }
		}
		else if ((sSource).equals(fRecentList))
		{
		    // A valid row yields id -1 and the row's text as the path, but dispose runs either
		    // way, so an invalid row closes the dialog without a result.
		    if (selIndex >= 0 && selIndex < (sSource).getRows())
		    {
			String selFilename = (sSource).getItemString(
			    (sSource).getFirstSelectedItem());
			fResult = new SelectionResult(LayoutNewDialog.this,
					      -1, sOpenButtonLabel,
					      selFilename, false);
		    }
		    dispose();
		}
	    }

	    public void itemStateChanged(ItemEvent event)
	    {
		GUIDETreeList sSource = (GUIDETreeList)event.getSource();
		int selIndex = sSource.getFirstSelectedItem() 
		               - sSource.getFirstItem();
		// When a click leaves nothing selected, the remembered row is reselected and the method
		// returns, so one item always stays selected.
		if (selIndex < 0)
		{
		    selIndex = sSource.getLastSelectionIndex();
		    sSource.selectItem(sSource.getFirstItem()+selIndex);
		    return;
		}
		else
		{
		    (sSource).setLastSelectedIndex(selIndex);
		}
		if ( (sSource).equals(fOptionsList))
		{
		    // Any exception while updating the preview, such as a row beyond fSelectionOptions, is
		    // swallowed and the old preview stays.
		    try
		    {
			int selectionIndex = selIndex;
			fImagePreviewPane.setImage(
				       fSelectionOptions[selectionIndex].
				       getOptionPreview());
			(fImagePreviewPane).repaint();
		    }
		    catch (Exception e)
		    {
		    }
		}
	    }

	}
	
	// Switch tab panel pages for working on different functions
	private class TabPanelListener
	implements ItemListener
	{
	     public void itemStateChanged(ItemEvent event)
	     {
		 MWTabPanel source = (MWTabPanel)event.getSource();
	         // Tab names are compared by reference with the same static strings given to addPanel;
	         // the OK label is switched here because OKButtonListener chooses its branch from that
	         // label.
	         if (source.getPanelName(source.getSelectedIndex()) 
		     == sTabPanelNew)
	         {
		   fOKButton.setLabel(sOKButtonLabel);
		   fOKButton.invalidate();
		   fOKButton.repaint();
		   // Focus is requested only when the list was built, since fOptionsList is null when no
		   // templates were read.
		   if (fOptionsList != null)
		   {
		       fOptionsList.requestFocus(); 		     
		   }
		 }
	         else if (source.getPanelName(source.getSelectedIndex())
		     == sTabPanelOpen)
                 {
		     fOKButton.setLabel(sOpenButtonLabel);
		     fOKButton.invalidate();
		     fOKButton.repaint();
		     // fRecentList is null outside startup mode or when the recent-file list is empty.
		     if (fRecentList != null)
		     {
			 fRecentList.requestFocus();
		     }
		 }
	     }
	}

	// Action for to proceed with selected 'Selection Option'
	private class OKButtonListener 
	implements ActionListener
	{   
	    public void actionPerformed(ActionEvent event)
	    {
		// The label set by TabPanelListener decides whether this press creates from a template or
		// opens a recent file.
		String buttonLabel = 
		    ((MWButton)event.getSource()).getLabel();
		if (buttonLabel == sOKButtonLabel)
		{
		    // Clears the flag set by a list double-click and skips this press once.
		    if (actionFlag)
		    {
			actionFlag = false;
			return;
		    }
		    try
		    {    
			// Same row computation as in GUIDETreeListListener; a missing or out-of-range
			// selection returns without closing.
			int selIndex = fOptionsList.getFirstSelectedItem() 
   		                                    - fOptionsList.getFirstItem();
			if (selIndex < 0 || selIndex >= fOptionsList.getRows())
			{
			    return;
			}
			int selectionIndex = selIndex;
			String selFilename = fFilenameText.getText();
			sSaveState = fSaveOption.getState();
			if (!sSaveState) 
			{
			    fResult = new SelectionResult(LayoutNewDialog.this,
							  selectionIndex, 
							  buttonLabel, "",
							  sSaveState);
			    dispose();
			} 
			else
			{
			    validateDestinationFile(selectionIndex, 
						buttonLabel,
						selFilename,
						sSaveState);
			}
		    }
		    catch (Exception e)
		    {
			// Any exception in this path, for example a null fOptionsList when no templates were
			// read, opens a new layout editor through LayoutEditor.newLayoutEditor and closes the
			// dialog.
			LayoutEditor.newLayoutEditor();
			dispose();
		    }
		}
		else if (buttonLabel == sOpenButtonLabel)
		{
		    // When no recent list exists, the press still closes the dialog without storing a
		    // result.
		    if (fRecentList != null)
		    {
			int selIndex = fRecentList.getFirstSelectedItem()
			               - fRecentList.getFirstItem();
			if (selIndex >= 0 && selIndex < fRecentList.getRows())
			{
			    String selFilename =
				fRecentList.getItemString(
				    fRecentList.getFirstSelectedItem());	    
			    fResult = new SelectionResult(LayoutNewDialog.this,
					          -1, buttonLabel, 
					          selFilename, false);
			}
		    }
		    dispose();
		}
	    }
	}
	
	// Action for the cancel button
	private class CancelButtonListener
	implements ActionListener
	{
	    public void actionPerformed(ActionEvent event)
	    {
		dispose();
	    }
	}
    
	// Action for help button
	private class HelpButtonListener
	implements ActionListener
	{
	    public void actionPerformed(ActionEvent event)
	    {
		// The help map file lies under the documentation root from HelpPrefs, and the topic is
		// fixed.
		File sFile = 
		 new File(HelpPrefs.getDocRoot()+
			  "/mapfiles/creating_guis.map");
		CSHelpTopicMap sMap = new CSHelpTopicMap(sFile);
		String sTopic = "guide_templates";
		CSHelpViewer sViewer = CSHelpViewer.getTheViewer();
		// Only on the first help press in this dialog is the shared viewer disposed before being
		// re-owned; later presses reuse it as it is.
		if (!fHitHelp)
		{
		    sViewer.dispose();
		}
		sViewer.setOwner(LayoutNewDialog.this);
		// Make the viewer 300 points taller than the dialog and cap
		// its width at the screen space right of the dialog.
		Dimension sDim = 
		    LayoutNewDialog.this.getSize();
		sDim.height+=300;
		int sMaxPossibleWidth = Toolkit.getDefaultToolkit().
		    getScreenSize().width -
		    LayoutNewDialog.this.getBounds().x -
		    LayoutNewDialog.this.getBounds().width;
		// Example: screen width 1280, dialog at x 363 with width 554 leaves 1280 - 363 - 554 =
		// 363, smaller than 554, so the viewer width becomes 363.
		sDim.width = 
		    sMaxPossibleWidth < sDim.width ?
		    sMaxPossibleWidth : sDim.width;
		sViewer.setMinSize(sDim);
		sViewer.setAnchor(13);
		sViewer.displayTopic(sMap, sTopic);
		// Once set, dispose of this dialog also closes the help viewer.
		fHitHelp = true;
	    }
	}

	// Action for save button
	private class BrowseSaveButtonListener
	implements ActionListener
	{
	    public void actionPerformed(ActionEvent event)
            {
                // The dialog opens no file chooser here; it sends sBrowseForSave to the registered
                // listeners, and setSaveDestination is the method that writes a chosen path into
                // the file name field.
                fireLayoutNewDialogEvent(sBrowseForSave);
            }
	}

	// Action for open button
	private class BrowseOpenButtonListener
	implements ActionListener
	{
	    public void actionPerformed(ActionEvent event)
            {
		// Sends sBrowseForOpen to the registered listeners; setSelectionResult is the method that
		// stores a chosen file as the result.
		fireLayoutNewDialogEvent(sBrowseForOpen);
	    }
	}

	// Action for turning on and turning off save on create
	private class SaveOnCreateListener
	implements ItemListener
	{
	    public void itemStateChanged(ItemEvent event) 
	    {
		// The file name field and its Browse button are enabled and disabled together with the
		// checkbox.
		if (fSaveOption.getState() == true)
		{
		   fFilenameText.setEnabled(true);
		   fSaveBrowseButton.setEnabled(true);		
		} 
		else
		{ 
		   fFilenameText.setEnabled(false);
		   fSaveBrowseButton.setEnabled(false);		
		}

	    }
	}
	
     // Member Fields
         private GUIDETreeList fOptionsList;
	 /**
	  * Created only when templates were read, like fOptionsList, fSaveOption, fFilenameText and
	  * fSaveBrowseButton.
	  */
	 private MWImageCanvas fImagePreviewPane;
	 private MWCheckbox fSaveOption;
         private MWTextField fFilenameText;
	 private MWButton fSaveBrowseButton;
         private GUIDETreeList fRecentList;
         private MWButton fOpenBrowseButton;
	 private MWButton fOKButton;
	 private MWButton fCancelButton;
	 private MWButton fHelpButton;
         /**
          * Array order matches the row order of fOptionsList, so a row index selects the template
          * and its preview; null when the template file could not be read.
          */
         private SelectionOption[] fSelectionOptions;
	 /**
	  * Stays null until a selection, accepted destination or setSelectionResult stores a value.
	  */
	 private SelectionResult fResult;
	 /**
	  * Set by a list double-click and cleared by the next OK press.
	  */
	 private boolean actionFlag = false;
	 /**
	  * Records whether help was opened, so dispose knows to close the help viewer.
	  */
	 private boolean fHitHelp = false;

     // Constants - Main dialog GUI layouts
         private static String sDialogName =
           LayoutEditor.sLayoutBundle.getString("dialog.title");
	 /**
	  * These bundle strings are looked up once when the class loads and serve as identity keys for
	  * the tab names and the OK button's mode.
	  */
	 private static String sDialogTitle = sDialogName;
	 private static String sOKButtonLabel = 
           LayoutEditor.sLayoutBundle.getString("dialog.okbutton");
	 private static String sOpenButtonLabel = 
           LayoutEditor.sLayoutBundle.getString("dialog.openbutton");
         private static String sBrowseButtonLabel = 
           LayoutEditor.sLayoutBundle.getString("dialog.browsebutton");
	 private static String sTabPanelNew = 
           LayoutEditor.sLayoutBundle.getString("dialog.tabnewlabel");
	 private static String sTabPanelOpen = 
           LayoutEditor.sLayoutBundle.getString("dialog.tabopenlabel");
         private static String sSaveTitle = 
           LayoutEditor.sLayoutBundle.getString("dialog.savetitle"); 
	 private static String sGUIDETmplIconPath = "/com/mathworks/mwt/resources/matlabicon.gif";
         /**
          * Built from sSaveTitle when the class loads, so the warning names the save field's
          * label.
          */
         private static String NO_DEST_WARN = "No destination specified in the "+
           sSaveTitle+" field.";
	 private static String NO_DIR_WARN = " doesn't exist.";
         private static String NO_FILE_WARN = " No file name specified";
	 private static int sDialogHIndent = 30; // Not used
	 /**
	  * The dialog is always 554 by 386; the vertical indent shifts a parent-positioned dialog down
	  * by 25.
	  */
	 private static int sDialogVIndent = 25;
	 private static int sDialogDefHeight = 386;
	 private static int sDialogDefWidth = 554;
   private static String sPathSep = File.separator;
         /**
          * Compared ignoring case with the constructor's type string to decide whether the open
          * tab is built.
          */
         private static String sStartup = "STARTUP";
         /**
          * Static, so the save-on-create choice outlives a dialog instance and is restored by
          * populateDialog.
          */
         private static boolean sSaveState = false;

     // Constants - Callback modes
public static final int    sBrowseForSave = 0;         
public static final int    sBrowseForOpen = 1;  
public static final int    sOKButtonPress = 2;
public static final int    sHelpButtonPress = 3;

     // Constants - Integration with guidetemplateinfo.txt
public static final String sTemplateInfoPath = 
        FileUtils.fromJavaPath(Matlab.matlabRoot()+
	  "/toolbox/matlab/uitools/");
/**
 * Hashtable keys used by SelectionResult.
 */
public static final String sTemplateID = "templateid";
public static final String sSourceLabel = "source";
public static final String sSaveFlag = "saveflag";
public static final String sFileName = "filename";

	
	/* 
	   Constructors - the type string tells whether the dialog 
	   was opened at startup.
	*/
	public LayoutNewDialog()
	{
	    // With no type given, the dialog opens in startup mode with both tabs.
	    this(sStartup);
	}

	public LayoutNewDialog(String sType)
	{
	    super(sDialogTitle,true);
	    // No parent, so init centers the dialog on the screen.
	    init(null,sType);
	}

	public LayoutNewDialog(Frame sParentFrame, String sType)
	{
	    super(sParentFrame,sDialogTitle,true);
	    // The parent's bounds decide where the dialog is placed.
	    init(sParentFrame,sType);
	}

	/*
	   Private construction and initialize method.
	*/
	private void init(Frame sParentFrame, String sOpenedFrom)
	{

	    this.setName(sDialogName);
	    // The fixed size keeps the layout built by populateDialog at its designed dimensions.
	    setResizable(false);
	    Dimension sScreenDim = Toolkit.getDefaultToolkit().getScreenSize();
	    // If no parent is provided, center the dialog horizontally
	    // and place it a third of the way down the screen
	    if (sParentFrame == null)
	    {
		Rectangle sBounds = new Rectangle();
		// Example: on a 1280 by 1024 screen, x = (1280 - 554) / 2 = 363 and y = (1024 - 386) / 3 =
		// 212.
		sBounds.x = (sScreenDim.width - sDialogDefWidth) / 2;
		sBounds.y = 
		  (sScreenDim.height - sDialogDefHeight) / 3; 
    	        sBounds.width = sDialogDefWidth;
		sBounds.height = sDialogDefHeight;  
		this.setBounds(sBounds); 
	    }

	    // Otherwise open at the parent's position, kept on screen
	    // and shifted down
	    else
	    {
		Rectangle sBounds = sParentFrame.getBounds(); 
		// The parent's x is clamped so the full dialog width fits on screen.
		if (sBounds.x < 0) sBounds.x = 0;
		else if (sBounds.x > sScreenDim.width-sDialogDefWidth) 
		    sBounds.x = sScreenDim.width-sDialogDefWidth;
		// The lower clamp subtracts sDialogVIndent so the later shift lands the dialog on the
		// bottom edge; with screen height 1024 and parent y 900, y becomes 1024 - 386 - 25 = 613,
		// then 638 after the shift, so 638 + 386 = 1024.
		if (sBounds.y < 0) sBounds.y = 0;
		else if (sBounds.y > sScreenDim.height-sDialogDefHeight) 
		    sBounds.y = 
		       sScreenDim.height-sDialogDefHeight-sDialogVIndent;
		this.setBounds(sBounds.x, sBounds.y+sDialogVIndent, 
			       sDialogDefWidth, sDialogDefHeight);
	    }
	    // populateDialog must run first, because initSelection reads fOptionsList,
	    // fImagePreviewPane and fSelectionOptions, which populateDialog creates.
	    populateDialog(sOpenedFrom);
	    initSelection();
	}

	/*
	  If we have an options list, select its first item
	  and show its preview.
	*/
	private void initSelection()
	{
            
	    if (fOptionsList != null)
	    {
                GUIDETreeList aList = fOptionsList;
                // Selects the first row, so selIndex is normally 0 and the first template's
                // preview is shown when the dialog opens.
                aList.selectItem(aList.getFirstItem());
                int selIndex = aList.getFirstSelectedItem()-aList.getFirstItem();
                fImagePreviewPane.setImage(
                    fSelectionOptions[selIndex].getOptionPreview()); 
	    }
            
	}

	/*
	   Input sOpenedFrom is either sStartup or 
           the function name that was opened by
	   This method is responsible for changing 
           the dialog window based on mode.
	*/
	private void populateDialog(String sOpenedFrom)
	{
     	    // These f-prefixed names are local variables, not fields.
     	    MWPanel fDialogInnerPanel = new MWPanel(new MWBorderLayout());

	    (fDialogInnerPanel).
	    setInsets(new Insets(5,5,5,5));

	    MWPanel fDialogButtonShell = new MWPanel(new MWGridLayout(2,2,0,0,131072));
	    MWPanel fDialogButtonSubShell = new MWPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
	    // One row of three buttons with a 5-pixel gap.
	    MWPanel fDialogButtonPanel = new MWPanel(new MWGridLayout(1,3,5,0)); 
	    fDialogButtonPanel.setInsets(new Insets(10,0,0,0));
	    fOKButton = new MWButton(sOKButtonLabel);
	    fDialogButtonPanel.add(fOKButton);
	    fOKButton.addActionListener(new OKButtonListener());
	    // Marks OK as the dialog's default button.
	    LayoutNewDialog.this.setDefaultButton(fOKButton);
	    fCancelButton =
		new MWButton(LayoutEditor.sLayoutBundle.getString("dialog.cancelbutton"));
	    fDialogButtonPanel.add(fCancelButton);
	    fCancelButton.addActionListener(new CancelButtonListener());
	    fHelpButton =
		new MWButton(LayoutEditor.sLayoutBundle.getString("dialog.helpbutton"));
	    fDialogButtonPanel.add(fHelpButton);
	    fHelpButton.addActionListener(new HelpButtonListener());
	    fDialogButtonSubShell.add(fDialogButtonPanel);
	    fDialogButtonShell.add(fDialogButtonSubShell);
            
	    fDialogInnerPanel.add(fDialogButtonShell, "South");
            
	    MWTabPanel fTabPanel = new MWTabPanel(1,0);
	    fTabPanel.addItemListener(new TabPanelListener());
            
	    /*  
	    Tab 0 - New From Selection Options
	   */
	    MWPanel fTabPanePane0 = new MWPanel(new MWBorderLayout(10,10));
	    fTabPanePane0.setInsets(new Insets(10,5,5,5));
	    ((MWContainer)fTabPanePane0).setOpaque(false);
	    // A null result replaces the whole template section with a message label.
	    fSelectionOptions = readSelectionOptions();
	    if (fSelectionOptions != null)
	    {
		// Collapsed list implementation
		MWPanel sPanelShell = new MWPanel(new MWBorderLayout());
                fOptionsList = new GUIDETreeList(LayoutNewDialog.this, true);
		fOptionsList.setHeader(LayoutEditor.sLayoutBundle.getString("dialog.templatelabel"));
		GUIDETreeListListener sListListener = 
		    new GUIDETreeListListener();
		fOptionsList.addActionListener(sListListener);
		fOptionsList.addItemListener(sListListener);

		// Rows are added in array order, so a row index equals the index into fSelectionOptions,
		// as the listeners and initSelection assume.
		for (int index=0; index < fSelectionOptions.length; index++)
		{
		    fOptionsList.add(fSelectionOptions[index].getOptionName());
		    MWImageResource sGUIDETmplIcon = 
		      new MWImageResource(sGUIDETmplIconPath);
	            fOptionsList.setItemIcon(fOptionsList.getLastItem(), 
				               sGUIDETmplIcon.getImage());
		}
		sPanelShell.add(fOptionsList, "Center");
		fTabPanePane0.add(sPanelShell, "West");

		MWGroupbox fImagePreviewPanel = 
		    new MWGroupbox(LayoutEditor.sLayoutBundle.getString("dialog.previewlabel")); 
		fImagePreviewPanel.setLayout(new MWBorderLayout(10,10));
		fImagePreviewPanel.setStyle(0);
                (fImagePreviewPanel).
                    setInsets(new Insets(10,10,10,10));
	        fImagePreviewPane = new MWImageCanvas();
		fImagePreviewPanel.add(fImagePreviewPane,"Center");
		fTabPanePane0.add(fImagePreviewPanel,"Center");

		MWPanel sSaveShell = new MWPanel(new MWBorderLayout(5,5));
		MWPanel sFileShell = new MWPanel(new MWBorderLayout(5,5));
		(sFileShell).
		  setInsets(new Insets(15,0,0,0));
		fSaveOption = new 
		  MWCheckbox(LayoutEditor.sLayoutBundle.getString("dialog.savelabel"));
		fSaveOption.addItemListener(new SaveOnCreateListener());
		// The suggested name is the first free untitled name in the current MATLAB working
		// directory.
		fFilenameText = new MWTextField(getSuggestedFileName(MatlabPath.getCWD()));
		fSaveBrowseButton = new MWButton(sBrowseButtonLabel);
		fSaveBrowseButton.addActionListener(new 
		                           BrowseSaveButtonListener());
		// Set according to saved state
                if (sSaveState == true) 
		{
		    fSaveOption.setState(sSaveState);
		    fFilenameText.setEnabled(true);
		    fSaveBrowseButton.setEnabled(true);
		}
		else 
		{
		    fSaveOption.setState(sSaveState);
		    fFilenameText.setEnabled(false);
		    fSaveBrowseButton.setEnabled(false);
		}

		sFileShell.add(fSaveOption, "West");
		sFileShell.add(fFilenameText,"Center");
		sFileShell.add(fSaveBrowseButton, "East");
		sSaveShell.add(sFileShell,"Center");
		fTabPanePane0.add(sSaveShell,"South");	
	    }
	    // If no options list, inform the user 
   	    else
	    {
		fTabPanePane0.add(new 
		   MWLabel(LayoutEditor.sLayoutBundle.getString("dialog.notemplatelabel"),
			   1));
	    }
	    fTabPanel.addPanel(sTabPanelNew,fTabPanePane0);
	    // Tab 1 - Open from Recent Projects list/browse
            if (sOpenedFrom.equalsIgnoreCase(sStartup))
	    {
	 	MWPanel fTabPanePane1 = new MWPanel(new MWBorderLayout(10,10));
		(fTabPanePane1).
		    setInsets(new Insets(10,5,5,5));		
		((MWContainer)fTabPanePane1).setOpaque(false);
		int sRecentArraySize = LayoutMRUFiles.getMRUListSize();
		boolean sRecentListNull = true;
		MWPanel fRecentPanel = new MWPanel(new MWBorderLayout());
		if (sRecentArraySize > 0)
		{
		    fRecentList = 
                        new GUIDETreeList(LayoutNewDialog.this, true);
  		    fRecentList.setHeader(LayoutEditor.sLayoutBundle.getString("dialog.recentlabel"));
		    GUIDETreeListListener sListListener = 
		       new GUIDETreeListListener();
		    fRecentList.addActionListener(sListListener);
		    fRecentList.addItemListener(sListListener);
		    // The recent-file entries are read with indexes 1 to the list size.
		    for (int index=1; index <= sRecentArraySize; index++)
		    {
			String fItemString = 
			    LayoutMRUFiles.getItem(index);
			// Entries whose file no longer exists are skipped, and the first existing entry clears
			// sRecentListNull.
			if (FileUtils.fileExists(fItemString))
			{
			    fRecentList.add(fItemString);
			    MWImageResource sGUIDETmplIcon = 
			      new MWImageResource(sGUIDETmplIconPath);
			    fRecentList.setItemIcon(fRecentList.getLastItem(),
					      sGUIDETmplIcon.getImage());
			    if (sRecentListNull)
			    {
				sRecentListNull = false;
			    }
			}
		    }
		    fRecentList.selectItem(fRecentList.getFirstItem());
		}
                // Show the list only if a recent file still exists
		if (!sRecentListNull)
		{
     		    fRecentPanel.add(fRecentList, "Center");

		}
		else
		{
		    fRecentPanel.add(new 
			MWLabel(LayoutEditor.sLayoutBundle.getString("dialog.nohistorylabel"),
				1));
		}
		fTabPanePane1.add(fRecentPanel, "Center");

		// The variable is reused for the panel holding the open tab's Browse button.
		fRecentPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		(fRecentPanel).
		    setInsets(new Insets(15,0,0,0));		
		fOpenBrowseButton = 
		     new MWButton(sBrowseButtonLabel);
		fOpenBrowseButton.addActionListener(new 
		                           BrowseOpenButtonListener());

	 	fRecentPanel.add(fOpenBrowseButton);
		fTabPanePane1.add(fRecentPanel,"South");
		fTabPanel.addPanel(sTabPanelOpen,fTabPanePane1);

	    }

	    fDialogInnerPanel.add(fTabPanel,
				  "Center");
            
	    // The dialog always opens on the new-from-template tab.
	    fTabPanel.showPanel(0);
	    this.add(fDialogInnerPanel, "Center");


	}
	
	/*
           Reads the selection options from guidetemplateinfo.txt
	*/
	private SelectionOption[] readSelectionOptions()
	{

	    // Declared outside the try so the finally block can close it on every path.
	    BufferedReader sTemplateInput = null;
	    try
	    {
		// The file name is passed through FileUtils.getLocalizedFilename before it is opened.
		File sDataFile = 
		  new File(FileUtils.
		    getLocalizedFilename(sTemplateInfoPath+
					 "guidetemplateinfo.txt"));
		sTemplateInput = 
		    new BufferedReader(new FileReader(sDataFile));
                // First line: the template directory relative to the MATLAB root; each template's
                // preview path is appended to it.
                String tempDirJavaPath = 
                    FileUtils.toJavaPath(Matlab.matlabRoot()+sTemplateInput.readLine());
		String readValue = 
		    sTemplateInput.readLine();
		// Second line gives the number of templates and third line the lines per template; with 2
		// templates of 3 lines each, six more lines are read.
		Integer tempNumber = new Integer(readValue);
		int tmplCount = tempNumber.intValue();
		tempNumber = new Integer(sTemplateInput.readLine());
		int tmplLineCount = tempNumber.intValue();
		SelectionOption tempSelectionOptions[] = new SelectionOption[tmplCount];
		String tempOptions[] = new String[tmplLineCount]; 
		for (int tmplNum=0; tmplNum < tmplCount; tmplNum++)
		{
		    for (int lineNum = 0; lineNum < tmplLineCount; lineNum++)
		    {
			tempOptions[lineNum] = sTemplateInput.readLine();
			// A file that ends early yields null, and the finally block still closes the reader.
			if (tempOptions[lineNum] == null) return null;
		    }
		    // Only the first three lines of each block are used, in the order id, name, preview
		    // path; any further lines are read and dropped.
		    String optionID = tempOptions[0];
		    String optionName = tempOptions[1];
		    String optionFilepath = tempOptions[2];
                    optionFilepath = tempDirJavaPath+optionFilepath;
		    tempSelectionOptions[tmplNum] = 
			new SelectionOption(optionID, optionName,
					    optionFilepath);
		}
		// The finally block closes the reader again, and errors from that close are ignored.
		sTemplateInput.close();
		return tempSelectionOptions;
	    }
	    catch (Exception e)
	    {
		// Any exception, such as a missing file or a count that is not a number, yields null, so
		// the dialog shows its no-template message.
		return null;
	    }
	    finally
	    {
		if (sTemplateInput != null)
		{
		    try { sTemplateInput.close(); } catch (Exception e) { }
		}
	    }
	}

	// Suggest file name of untitled, untitled1, untitled2, etc...
	public String getSuggestedFileName(String sProjPath)
	{
	    // Loops until a free name is found; in a directory holding untitled.fig and untitled1.m it
	    // tries untitled, then untitled1, and returns untitled2.fig.
	    String sProposedPath;
	    String sNIsNotTitledStr = "";
	    int sTmpIndex = 0;
	    // A separator is appended only when missing, so the name is never joined straight onto the
	    // directory.
	    if (!sProjPath.endsWith(sPathSep))
	    {
		sProjPath = sProjPath+sPathSep;
	    }
	    while (true)
	    {
		sProposedPath = 
		    sProjPath + "untitled";
		if (sTmpIndex > 0)
		{
		    sNIsNotTitledStr =
			String.valueOf(sTmpIndex);
		    sProposedPath = sProposedPath + sNIsNotTitledStr;
		}
		// Technically don't need to check for .M but no harm in it
		File sFile = new File(sProposedPath+".fig");
		File sMFile = new File(sProposedPath+".m");
		if (sFile.exists() || sMFile.exists()) 
		{
		    sTmpIndex++;
		    // Reset so the next loop pass builds its numbered suffix from the new counter.
		    sNIsNotTitledStr = "";
		}
		else
		{
		    return (sProposedPath+".fig");
		}
	    }
	}

	/*
      Validates the save destination; the result always uses the .fig extension
	*/
        public void validateDestinationFile(int sResult, String sLabel, 
					    String sFileInfo, boolean sSaveFlag)
	{
	    // Each failed check shows an alert, returns focus to the file name field and returns
	    // without a result, so the dialog stays open.
	    boolean sValidDestination = false;
	    if (sFileInfo == null || sFileInfo.equalsIgnoreCase(""))
	    {   
	        // Display Alert.
		layoutAlertDialog(null, sSaveTitle, NO_DEST_WARN, 
		     1, "/com/mathworks/mwt/dialog/resources/erroricon.gif");
		fFilenameText.requestFocus();
	        return;
	    }
            File sFile = new File(sFileInfo);
	    // A path naming a directory has no file name, so it is refused.
	    if (sFile.isDirectory())
	    {
		layoutAlertDialog(null, sSaveTitle, NO_FILE_WARN, 
		     1,
		     "/com/mathworks/mwt/dialog/resources/erroricon.gif");
		fFilenameText.requestFocus();
		return;
	    }
	    String sDir = sFile.getParent();
	    String sName = sFile.getName();
	    // A bare name with no directory part is placed in the current MATLAB working directory.
	    if (sDir == null)
	    {
		sDir = MatlabPath.getCWD();
	    }
	    if (!sDir.endsWith(sPathSep))
	    {
		sDir = (sDir+sPathSep);
	    }
	    File dir = new File(sDir);
	    if (!dir.exists())
	    {
		// Display Alert.
		layoutAlertDialog(null, sSaveTitle, dir.getAbsolutePath()+
				  NO_DIR_WARN, 1);
		fFilenameText.requestFocus();
		return;
	    }
	    // Writability is tested by creating and deleting a subdirectory named tempdir; mkdir also
	    // fails if such an entry already exists.
	    File tmpdir = new File(sDir+"tempdir");
	    if (!tmpdir.mkdir())
	    {
	      //Display Alert.
	      layoutAlertDialog(null, sSaveTitle, "Error writing files. "+
				"Check if "+dir.getAbsolutePath()+" is "+
				"read only.", 1);
	      fFilenameText.requestFocus();
	      return;
	    }
	    tmpdir.delete();
	    
	    //Handle arbitrary file names specified by the user -- three cases.
            // 1) "hello" or "hello.somesuf" --> "hello.fig", "hello.m"
            // 2) "hello.fig" --> "hello.fig", "hello.m"
	    // 3) "hello.m" --> "hello.fig", "hello.m"

	    // Strip the extension after the last dot of the file name.
            String sInputNameStr = sDir+sName;
            // A dot counts only if it lies within the file name part, so "/a.b/hello" keeps its
            // name, while "/a.b/hello.m" becomes "/a.b/hello".
            int sLastSeparator = sInputNameStr.lastIndexOf('.');
            if (sLastSeparator >= sDir.length())
            {
                sInputNameStr = sInputNameStr.substring(0, sLastSeparator); 
            } 
	    // Append to .fig first, then to .m file.
	    File sFigFile = new File(sInputNameStr+".fig");
	    File sMFile = new File(sInputNameStr+".m");
            
            // Only when the .fig or the .m file already exists is the user asked; a reply of 3
            // goes on to further checks, 4 refocuses the field, and any other reply leaves the
            // dialog open without a result.
            if (sFigFile.exists() || sMFile.exists())		
	    {
		// Ask user for permit to overwrite.
	        int sTmpInt = layoutAlertDialog(
		    null, sSaveTitle, 
		    sFigFile.getAbsolutePath()+
		    " or "+
		    sMFile.getAbsolutePath()+
		    " already exists.\nDo you want to replace it?",
		    3);
		if (sTmpInt == 3) 
		{
		    // A .fig that LayoutEditor reports as already open is refused even after the user
		    // agreed to replace it.
		    if (LayoutEditor.isGUIOpen(sFigFile.getAbsolutePath()))
                    {
			// Display alert - can't over write an open file
			layoutAlertDialog(null, sSaveTitle, 
			      "File: \n"+
			      sFigFile.getAbsolutePath()+
			      "\nis already open in GUIDE. "+ 
			      "Cannot save to an open GUI.", 1,
			      "/com/mathworks/mwt/dialog/resources/erroricon.gif");
			fFilenameText.requestFocus();
			return;

		    }
    		    // Each of the two files must be either absent or writable for the destination to
    		    // pass without a second prompt.
    		    if ((!sFigFile.exists() || sFigFile.canWrite()) &&
			(!sMFile.exists() || sMFile.canWrite()))
		    {
			sValidDestination = true;
		    }
		    else
		    {
			sTmpInt = layoutAlertDialog(
			    null, sSaveTitle, 
			    sFigFile.getAbsolutePath() + " or " + 
			    sMFile.getAbsolutePath() +
			    " is not writable on disk.\nDo you want to overwrite it?",
			    3);
			if (sTmpInt == 3) 
			{
			    sValidDestination = true;
			}
			else if (sTmpInt == 4)
			{
			    fFilenameText.requestFocus();
			}
		    }
		}
		else if (sTmpInt == 4)
		{
		    fFilenameText.requestFocus();
		}
	    }
	    else
	    {
		sValidDestination = true;
	    }
	    if (sValidDestination)
	    {
		// The stored path always ends in .fig, whatever extension the user typed.
		fResult = new SelectionResult(LayoutNewDialog.this,
					      sResult,
					      sLabel,
					      sFigFile.getAbsolutePath(),
					      sSaveFlag);			
		dispose();
	    }
	 }


	protected int layoutAlertDialog(MWFrame sParentFrame, String sTitle, 
		                        String sMessage, int sOptionType)
	{
	    // Uses the default alert icon for messages that pass none.
	    return (layoutAlertDialog(sParentFrame, sTitle, sMessage,
		                      sOptionType, "/com/mathworks/mwt/dialog/resources/alerticon.gif"));
	}	

	protected int layoutAlertDialog(MWFrame sParentFrame, String sTitle, 
			          String sMessage, int sOptionType, String sIconFilename)
	{
	    // When no frame is passed, which is every call in this class, a new MWFrame is made to own
	    // the alert.
	    sParentFrame =
		(sParentFrame == null) ?
		new MWFrame() : sParentFrame;
	    Rectangle sBounds = this.getBounds();
	    // The owner frame is placed over the dialog, 5 pixels lower, since sDialogVIndent - 20 is
	    // 5.
	    sParentFrame.setBounds(sBounds.x,
				   sBounds.y+sDialogVIndent-20,
				   sBounds.width, sBounds.height);
	    MWAlert sAlert = new MWAlert(sParentFrame, 
		 sTitle,
		 sMessage,
		 sOptionType, null, sIconFilename);
	    sAlert.setVisible(true);
	    // The frame is disposed after the alert, including one passed in by the caller.
	    sParentFrame.dispose();
	    // The reply is read after setVisible returns, and each caller compares it with the numbers
	    // it handles.
	    return (sAlert.getReply()); 
	}
        
	// Closing the window disposes the dialog without setting a result.
	public void windowClosing(WindowEvent event)
	{
	    dispose();
	}
	
	public void dispose()
	{
	    // After the dialog closes, the help viewer is closed too, but only if this dialog opened
	    // help.
	    super.dispose();
	    if (fHitHelp)
	    {
		CSHelpViewer sViewer = CSHelpViewer.getTheViewer();
                if (sViewer != null) sViewer.dispose();
	    }
	}

	public SelectionResult getResult()
	{
	    // Returns null when the dialog closed without a selection.
	    return fResult;
	}
    
	// Setter functions to redraw the dialog
	public void setSelectionResult(String sFileName) 
	{
	    if (fRecentList != null) (fRecentList).repaint();
            if (sFileName != null)
	    {
		// Stores a result with id -1 and the Browse label but does not close the dialog; a null
		// name keeps the previous result.
		fResult = new SelectionResult(LayoutNewDialog.this, 
                                              -1, sBrowseButtonLabel, sFileName, false);
	    }
	}

	public void setSaveDestination(String sFileName)
	{
	    if (fOptionsList != null) (fOptionsList).repaint();
	    if (sFileName != null)
	    {
		 // A null name leaves the field as it was.
		 fFilenameText.setText(sFileName);
	    }
	}
	/**************************************************************************
	 * Event notification methods. 
	 **************************************************************************/

	public void addLayoutNewDialogListener(LayoutNewDialogListener listener) 
	{
		if (listener != null)
		{
			// The vector is made lazily, and null or duplicate listeners are ignored, so each
			// listener is called at most once per event.
			if (fLayoutNewDialogListener == null) fLayoutNewDialogListener = new Vector();
			if (!fLayoutNewDialogListener.contains(listener)) 
			    fLayoutNewDialogListener.addElement(listener);
		}
	}

	public void removeLayoutNewDialogListener(LayoutNewDialogListener listener) 
	{
		if (listener != null && fLayoutNewDialogListener != null) 
		{
			if (fLayoutNewDialogListener.contains(listener))
				 fLayoutNewDialogListener.removeElement(listener);
			// The vector is dropped when it empties, so fireLayoutNewDialogEvent returns early.
			if (fLayoutNewDialogListener.size() == 0) 
                               fLayoutNewDialogListener = null;
		}
	}

	public void fireLayoutNewDialogEvent(int numberChanged) 
	{
		if ((fLayoutNewDialogListener == null)||(fLayoutNewDialogListener.size() <= 0)) return;
		// Listeners are called from a copy, so a listener that adds or removes listeners does not
		// change the loop in progress.
		Vector listenerVector = (Vector)fLayoutNewDialogListener.clone();
		LayoutNewDialogEvent event = 
                    new LayoutNewDialogEvent(numberChanged);
		int l = listenerVector.size();
		for (int i = 0; i < l; i++) 
		{
			LayoutNewDialogListener thisListener =
				(LayoutNewDialogListener)listenerVector.elementAt(i);
			if (thisListener != null) 
			{
				thisListener.layoutNewDialogEvent(event);
			}
		}
	}
  
	private Vector fLayoutNewDialogListener;


/* Shows the dialog on its own */
     public static void main(String[] args) 
     { 
       // Opens the dialog in startup mode with no parent frame.
       LayoutNewDialog test = new LayoutNewDialog(sStartup);	  
       test.setVisible(true); 
     }

     public static LayoutNewDialog getTestDialog()
     {
	 LayoutNewDialog test = new LayoutNewDialog(sStartup);
	 // The dialog is returned after setVisible, so the caller can read getResult from it.
	 test.setVisible(true);
	 return (test);
     }

}
