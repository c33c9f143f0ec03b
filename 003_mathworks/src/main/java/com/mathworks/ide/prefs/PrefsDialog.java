package com.mathworks.ide.prefs;

import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.SimpleTreeData;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class PrefsDialog implements MWCommandTarget, MWCommandCenterOwner {
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

	//button labels taken from the resource bundle
	private static final String OK_STRING = sRes.getString("button.ok");
	private static final String CANCEL_STRING = sRes.getString("button.cancel");
	private static final String APPLY_STRING = sRes.getString("button.apply");
	private static final String HELP_STRING = sRes.getString("button.help");

	private static final int OK_COMMAND = 10;
	private static final int CANCEL_COMMAND = 11;
	private static final int APPLY_COMMAND = 12;
	private static final int HELP_COMMAND = 13;

	public static final int INIT_ALL = 0;
	public static final int INIT_STANDALONE = 1;

	private MWFrame fFrame;
	private MWTreeView fTree; // The tree view containing the preference areas
	private MWPanel fContentPanel;
	private MWLabel fPrefAreaLabel;
	private CardLayout fCardLayout; // Used to switch between pages
	private Hashtable fItemRegistrants = new Hashtable();
	private Vector fRegistrants; // Vector of all of the tree classes that are
	// registered
	private Vector fOpenRegistrants; // All of the registrants whose panels have been created
	private MWCommandCenter fCenter;
 	private Vector fListeners; 
	private int fItemId = -1;
	private int fParentId = -1;

	private static Vector sPanelRegistrants;
	private static Vector sExpandList;
	private static Vector sDeferredRegistrants; // registrants requested before sPanelRegistrants is created

	private static PrefsDialog sPrefsDialog = null;

	private static boolean sIsInited = false;

	private static int sInitOption = INIT_ALL;

	// This Rectangle will retain the bounds of the preferences dialog
	// when it is closed, so that it can be opened again with the same
	// appearance
	private static Rectangle sBounds =  null;

	static private void initialize() {
		if (sIsInited == true) { return;
		}
		//First, create the PanelRegistrant vector
		sPanelRegistrants = new Vector();
		sExpandList = new Vector();
		String prefsAreaLabel = "";

		// Set before the registerPanel calls below so they take the direct path. Their own call to
		// initialize() then returns at once instead of deferring them again.
		sIsInited = true;

		if (sInitOption == INIT_ALL) {
			//These are registered only if all preferences are requested.

			//   GENERAL
			prefsAreaLabel = sRes.getString("area.general");
			registerPanel(prefsAreaLabel, "com.mathworks.ide.prefs.GeneralPrefsPanel");
			prefsAreaLabel += ".";
			registerPanel(prefsAreaLabel
			+ sRes.getString("area.general.fontandcolors"),
			"com.mathworks.ide.prefs.GeneralPrefsColorPanel");
			registerPanel(prefsAreaLabel
			+ sRes.getString("area.general.sourcecontrol"),
			"com.mathworks.mlwidgets.mlservices.scc.SccPrefsPanel");

			//   COMMANDWINDOW
			prefsAreaLabel = sRes.getString("area.commandwindow");
			registerPanel(prefsAreaLabel,
			"com.mathworks.ide.cmdline.CommandWindowPrefsPanel");
			prefsAreaLabel += ".";
			registerPanel(prefsAreaLabel
			+ sRes.getString("area.commandwindow.fontandcolors"),
			"com.mathworks.ide.cmdline.CmdWinPrefsColorPanel");
			registerPanel(prefsAreaLabel
			+ sRes.getString("area.commandwindow.keyboard"),
			"com.mathworks.ide.cmdline.CmdWinPrefsKeyboardPanel");

			prefsAreaLabel = sRes.getString("area.commandhistory");
			registerPanel(prefsAreaLabel,
			"com.mathworks.ide.cmdline.CommandHistoryPrefsPanel");
		}

		if ((sInitOption == INIT_ALL) || (sInitOption == INIT_STANDALONE)) {
			//EDITOR/DEBUGGER
			prefsAreaLabel = sRes.getString("area.editordebugger");
			registerPanel(prefsAreaLabel, "com.mathworks.ide.editor.EditorPrefsGeneralPanel");
			prefsAreaLabel += ".";
			registerPanel(prefsAreaLabel
			+ sRes.getString("area.editordebugger.fontandcolors"),
			"com.mathworks.ide.editor.EditorPrefsFontPanel");
			registerPanel(prefsAreaLabel
			+ sRes.getString("area.editordebugger.display"),
			"com.mathworks.ide.editor.EditorPrefsDisplayPanel");
			registerPanel(prefsAreaLabel
			+ sRes.getString("area.editordebugger.keyboardandindenting"),
			"com.mathworks.ide.editor.EditorPrefsKeyboardPanel");
			registerPanel(prefsAreaLabel
			+ sRes.getString("area.editordebugger.save"),
			"com.mathworks.ide.editor.EditorPrefsBackupPanel");
		}

		if (sInitOption == INIT_ALL) {
			//   HELP
			prefsAreaLabel = sRes.getString("area.help");
			registerPanel(prefsAreaLabel, "com.mathworks.ide.help.HelpPrefs");
			prefsAreaLabel += ".";
			registerPanel(prefsAreaLabel + sRes.getString("area.help.fonts"),
			"com.mathworks.ide.help.HelpFontPrefs");

			prefsAreaLabel = sRes.getString("area.currentdirectory");
			registerPanel(prefsAreaLabel, "com.mathworks.ide.browsers.CurrentDirectoryPrefs");

			prefsAreaLabel = sRes.getString("area.workspace");
			registerPanel(prefsAreaLabel, "com.mathworks.ide.workspace.WorkspacePrefsPanel");

			prefsAreaLabel = sRes.getString("area.arrayeditor");
			registerPanel(prefsAreaLabel, "com.mathworks.ide.arrayeditor.ArrayEditorPrefsPanel");

			prefsAreaLabel = sRes.getString("area.guide");
			registerPanel(prefsAreaLabel, "com.mathworks.ide.layout.LayoutPrefs");

			// FIGURE COPY TEMPLATE
			prefsAreaLabel = sRes.getString("area.figurecopytemplate");
			registerPanel(prefsAreaLabel, "com.mathworks.page.prefs.FigureStyleOptions");
			prefsAreaLabel += ".";
			if (PlatformInfo.isWindows()) {
				registerPanel(prefsAreaLabel
				+ sRes.getString("area.figurecopytemplate.copyoptions"),
				"com.mathworks.page.prefs.CopyOptions");
			}
		}

		// These are registered via PrefsDialog.registerPanel before sPanelRegistrants is created
		if (sDeferredRegistrants != null) {
			// Deferred entries are flat pairs: the area at an even index, the class name at the
			// next. Replaying them here puts them after the built-in areas. It also runs
			// installPrefs a second time for classes that pass prefsMethodsExist, so installPrefs
			// must tolerate repeats.
			for (int i = 0; i < sDeferredRegistrants.size(); i += 2) {
				registerPanel((String) sDeferredRegistrants.elementAt(i),
				(String) sDeferredRegistrants.elementAt(i + 1));
			}
			sDeferredRegistrants.removeAllElements();
			sDeferredRegistrants = null;
		}
	}

	public static void showPrefsDialog(String aAreaToShow)
	{

		initialize();

		if (sPrefsDialog == null) {
			sPrefsDialog = new PrefsDialog(sPanelRegistrants, aAreaToShow);
		} else {
			sPrefsDialog.showRegistrant(aAreaToShow);
			sPrefsDialog.fFrame.toFront();
		}
	}

	public static void showPrefsDialog(String aAreaToShow, int aInitOption) {
		// Only the first initialize() reads this for registration. Later calls still change it,
		// which affects whether showItem expands reopened items.
		sInitOption = aInitOption;
		initialize();

		if (sPrefsDialog == null) {
			sPrefsDialog = new PrefsDialog(sPanelRegistrants, aAreaToShow);
		} else {
			sPrefsDialog.showRegistrant(aAreaToShow);
			sPrefsDialog.fFrame.toFront();
		}
	}

	public static void showPrefsDialog() {
		initialize();

		if (sPrefsDialog == null) {
			sPrefsDialog = new PrefsDialog(sPanelRegistrants, null);
		} else {
			sPrefsDialog.showRegistrant(null);
			sPrefsDialog.fFrame.toFront();
		}

	}

	// Before initialization the registration is deferred and the class'
	// installPrefs method is called.  After initialization the class is
	// added to the register if it has the preferences methods, and its
	// installPrefs method is called.
	public static void registerPanel(String aPrefsArea, String aRegistrantPanel)  
	{
		if ( sIsInited != true )
		{
			if ( sDeferredRegistrants == null )
			{
				sDeferredRegistrants = new Vector();
			}
			sDeferredRegistrants.addElement(aPrefsArea);
			sDeferredRegistrants.addElement(aRegistrantPanel);
			//  will call installPrefs() prior to initialization.
			callClassMethod(aRegistrantPanel, "installPrefs",false/*do not print error if method not found*/);
		}
		else
		{
			initialize();

			if ( prefsMethodsExist(aRegistrantPanel) == true )
			{
				// if the registrants class has preference methods that can be invoked
				// add the class to the register
				PanelRegistrant panReg = new PanelRegistrant(aPrefsArea, aRegistrantPanel);
			
				// Registration after the dialog exists reaches the tree only when the dialog is
				// next built, since buildTree runs once per instance. Classes lacking the prefs
				// methods are skipped silently, and duplicates are not checked.
				sPanelRegistrants.addElement(panReg);
			
				callClassMethod(aRegistrantPanel, "installPrefs",false/*do not print error if method not found*/);
			}
		}
	}

	// This simple function only determines if the registrant class has the
	// the preferences methods createPrefsPanel and commitPrefsChanges(boolean)
	private static boolean prefsMethodsExist(String aRegistrantPanel)
	{
		boolean doMethodsExist = false;
		try
		{
			Class c = Class.forName(aRegistrantPanel);			
			// getMethod throws NoSuchMethodException instead of returning null, so a missing class
			// or method ends in the catch and yields false.
			if ((c.getMethod("createPrefsPanel") != null) && c.getMethod("commitPrefsChanges",boolean.class)!= null)
				doMethodsExist = true;
		} catch (Exception e) {};
		return doMethodsExist;
	}

	public static PrefsDialog getPrefsDialog() {
		initialize();
		return sPrefsDialog;
	}
	/* ------------------------------------------------------------------------

   Adds a window listener to the dialog's frame.

    @param
    			a window listener
    
    ------------------------------------------------------------------------ */
	public void addWindowListenerToFrame(WindowAdapter aListener) {
		((Window) fFrame).addWindowListener(aListener);
	}

	/**
	 *	The following constructor is called through the static
	 *	access method, showPrefsDialog(), when no dialog is open.
	 **/
	PrefsDialog(Vector aRegistrants, String aAreaToShow) {
		initialize();

		// Set up all registrants and the owner
		fRegistrants = aRegistrants;
		fOpenRegistrants = new Vector();
		fListeners = new Vector();

		sPrefsDialog = this;
		fFrame = new PrefsFrame( this, sRes.getString("dialog.title") ); // The main frame

		fFrame.setResizable(false);
		
		if (sBounds == null)
		{	
			if (PlatformInfo.isWindows())
			{
				fFrame.setSize(570, 460);
			}
			else
			{
				fFrame.setSize(630, 500);
			}
			
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle r = new Rectangle(0, 0, screenSize.width, screenSize.height);
			Dimension d = fFrame.getSize();
			// Centred horizontally, with its middle a third of the way down the screen, clamped at
			// 0. For a 1024x768 screen and a 570x460 dialog: x = 512 - 285 = 227, y = 256 - 230 =
			// 26.
			r.x = Math.max(0, r.x + r.width/2 - d.width/2);
			r.y = Math.max(0, r.y + r.height/3 - d.height/2);
			fFrame.setBounds(r.x, r.y, d.width, d.height);

		}
		else
		{
			fFrame.setBounds(sBounds);
		}

		//	Set up the tree view of the options
		fTree = new MWTreeView();
		fTree.setName("Preference Panel Tree");
		fTree.setFont(new Font("Dialog", Font.PLAIN, 12));
		fTree.addItemListener(new SelectionListener(this));
		fTree.addMouseListener(new TreeMouseAdapter(this));
		fTree.setPreferredTableSize(15, 2);
		if (PlatformInfo.isWindows())
		{
			((Options) fTree.getColumnOptions()).setDefaultSize(fTree.getColumnOptions().getDefaultWidth() + 5);
		}

		buildTree();

		//Now expand top-level nodes based on what was expanded in previous instance of
		//the prefs dialog, as saved in sExpandList.
		TreeData data = fTree.getTreeData();
		int[] topLevels = data.getChildren(-1);
		// Consumes the list filled by saveExpandedState, so it is empty again after each
		// construction. Saved labels that match no top-level item are dropped.
		while(sExpandList.size() > 0){
			String expandItem = (String) sExpandList.elementAt(0);
			sExpandList.removeElementAt(0);
			for (int i=0; i<topLevels.length; i++){
				if (data.getItem(topLevels[i]).equals(expandItem)){
					data.expandItem(topLevels[i]);				
				}
			}
			
		}
	
			
		MWPanel panel = new MWPanel(new BorderLayout());
		panel.setInsets(new Insets(5, 5, 5, 5));
		panel.add(fTree, BorderLayout.CENTER);

		fFrame.add(panel, BorderLayout.WEST);

		fCardLayout = new CardLayout();
		fContentPanel = new MWPanel(fCardLayout);
		fContentPanel.setName("Preference Content Panel");
		fPrefAreaLabel = new MWLabel("");
		fPrefAreaLabel.setFont(new Font("Dialog", Font.BOLD, 12));

		MWPanel headingPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
		headingPanel.setInsets(new Insets(0,0,0,0));
		headingPanel.setOpaque(true);
		Color bg = Decorations.getColor(6);
		// Darkens each channel to 7/8 with integer division, e.g. 200 becomes 175.
		int R = 7*bg.getRed()/8;
		int G = 7*bg.getGreen()/8;
		int B = 7*bg.getBlue()/8;
		
		headingPanel.setBackground(new Color(R,G,B));
		headingPanel.add(fPrefAreaLabel);
		
		MWPanel rightPanel = new MWPanel(new BorderLayout(5, 10));
		rightPanel.setInsets(new Insets(5, 5, 5, 5));
		rightPanel.add(fContentPanel, BorderLayout.CENTER);
		rightPanel.add(headingPanel, BorderLayout.NORTH);

		fFrame.add(rightPanel, BorderLayout.CENTER);

		// Create the button panel
		fCenter = new MWCommandCenter(this);
		MWPanel butPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
		MWButton okButton = new MWButton(OK_STRING);
		okButton.setName("OK");
		fCenter.addCommandSource(okButton, OK_COMMAND);
		butPanel.add(okButton);
		MWButton cancelButton = new MWButton(CANCEL_STRING);
		cancelButton.setName("Cancel");
		fCenter.addCommandSource(cancelButton, CANCEL_COMMAND);
		butPanel.add(cancelButton);
		MWButton applyButton = new MWButton(APPLY_STRING);
		applyButton.setName("Apply");
		fCenter.addCommandSource(applyButton, APPLY_COMMAND);
		butPanel.add(applyButton);
		MWButton helpButton = new MWButton(HELP_STRING);
		helpButton.setName("Help");
		fCenter.addCommandSource(helpButton, HELP_COMMAND);
		butPanel.add(helpButton);

		fFrame.add(butPanel, BorderLayout.SOUTH);

		//Finally, show the panel specified by aAreaToShow
		showRegistrant(aAreaToShow, false);

		fFrame.addWindowListener(new MWWindowActivater(fFrame));
		fFrame.show();

	} // End Constructor

	private void showRegistrant(String aAreaToShow)
	{
		this.showRegistrant(aAreaToShow,true); //default : validate old panel
	}
	
	//This method not intended for calling outside the PrefsDialog
	private void showRegistrant(String aAreaToShow, boolean validate){
		//This will determine which card to display, in gui thread.
		if (MWUtils.isAWTEventQueueThread()){
			doShowRegistrant(aAreaToShow, validate);
		}
		else{
			QueueEvent.postQueueEvent(new ShowRegistrantEvent(this, aAreaToShow, validate));
		}
	}
	
	
	private static class ShowRegistrantEvent extends QueueEvent{
		
		String fWhichToShow;
		boolean fValidate;
		private PrefsDialog o;  //outer
		
		public ShowRegistrantEvent(PrefsDialog outer, String whichToShow, boolean validate){
			o = outer;
			fWhichToShow = whichToShow;
			fValidate = validate;
		}
			
		public void dispatch(){
			o.doShowRegistrant(fWhichToShow, fValidate);
		}
		
	}
	
	private void doShowRegistrant(String aAreaToShow, boolean validate) {
		int idx = 0;

		// Expand the parent of the requested area, if it has one
		if (aAreaToShow != null) {
			TreeData data = fTree.getTreeData();

			// Only the first dot is split on, so one level of nesting is handled here.
			idx = aAreaToShow.indexOf('.');
			String parentLabel;

			if (idx > -1) {
				parentLabel = aAreaToShow.substring(0, idx);
				int topLevels[] = data.getChildren(-1);

				for (int i = 0; i < topLevels.length; i++) {
					if (data.getItem(topLevels[i]).equals(parentLabel)) {
						data.expandItem(topLevels[i]);
						break;
					}
				}

				aAreaToShow = aAreaToShow.substring(idx + 1, aAreaToShow.length());
			}

			// Now, find the row that we should select
			Dimension size = fTree.getTableSize();
			idx = 0;

			for (int i = 0; i < size.height; i++) {
				// Matches the text after the first dot against visible rows. If several expanded
				// parents share a child label, the topmost row wins. A null or unmatched area
				// falls back to row 0.
				if (((String) fTree.getCellData(i, 0)).equals(aAreaToShow)) {
					idx = i;
					break;
				}
			}
		}

		if (!showItem(idx, validate)) {
			return;
		}

		fTree.select(idx, 0);

	}


	// Assumes that r is a row in the tree view
	private boolean showItem(int r, boolean validate) {
		MWPanel thePanel = null;
		int itemId = fTree.getItemId(r);
		// Tree item ids are mapped to registrants when the tree is built. A node with no
		// registrant of its own opens no panel.
		PanelRegistrant pr = (PanelRegistrant) fItemRegistrants.get(new Integer(itemId));
		if (pr == null)
			return true;
		String aPrefsArea = pr.getPrefsArea();

		// With validate set, reselecting the area already shown, or leaving a panel that fails
		// validation, returns false so the caller skips the tree selection.
		if (validate && (isPrefsAreaLabel(aPrefsArea) || validatePanel(null) == false)) {
			return false;
		}

		// Panels are created lazily, once per dialog instance, and the area string is the card
		// name, so areas must be unique. If createPrefsPanel returns null, nothing is added and
		// the card does not change, but true is still returned.
		if (fOpenRegistrants.contains(pr) == false) {
			// We don't have the panel yet
			String aRegistrantPanel =  pr.getRegistrant();
			thePanel = (MWPanel) callClassMethod(aRegistrantPanel, "createPrefsPanel", true);
			if (thePanel != null) {
				setPrefsAreaLabel(aPrefsArea);
			
				pr.setThePanel(thePanel);
			
				fContentPanel.add(thePanel, aPrefsArea);

				fOpenRegistrants.addElement(pr);

				// Do Initialization
				callClassMethod(aRegistrantPanel, "initPrefsPanel",false);

				fCardLayout.show(fContentPanel, aPrefsArea);
			}
		} else {
			// We open it up
			setPrefsAreaLabel(aPrefsArea);
			// In standalone mode a reopened item is also expanded.
			if (sInitOption == INIT_STANDALONE) {
				TreeData data = fTree.getTreeData();
				data.expandItem(itemId);
			}
			fCardLayout.show(fContentPanel, aPrefsArea);
		}

		return true;
	}
	
	
	// return true if the panel is valid (or no panel needs validating)
	// return false if the panel's validation failed
	private boolean validatePanel(String aPrefsArea)
	{
		Boolean isOK = null;
		String aRegistrantPanel = null;
		// Basically, we need to find out which currently visible thing
		// wants to be validated

		// If the dialog is not visible, then nothing can
		// be open, so everything is ok
		if (sPrefsDialog == null || sPrefsDialog.fFrame == null || sPrefsDialog.fFrame.isVisible() == false) {
			return true;
		}

		// With no area given, the first registrant whose panel is visible is validated. CardLayout
		// keeps only the shown card visible.
		if (aPrefsArea == null) {
			for (int i = 0; i < fRegistrants.size(); i++) {
				PanelRegistrant p = (PanelRegistrant) fRegistrants.elementAt(i);

				MWPanel m = p.getThePanel();
				if (m != null && m.isVisible()) {
					aRegistrantPanel = p.getRegistrant();
					aPrefsArea = p.getPrefsArea();
					break;
				}
			}
		} else {
			for (int i = 0; i < fRegistrants.size(); i++) {
				PanelRegistrant p = (PanelRegistrant) fRegistrants.elementAt(i);

				if (aPrefsArea.equals(p.getPrefsArea())) {
					aRegistrantPanel = p.getRegistrant();

					break;
				}
			}
		}

		// Now, send the message if anything was found
		if (aRegistrantPanel != null) {
			isOK = (Boolean) callClassMethod(aRegistrantPanel, "validatePrefsPanel", false);
			
		}
		// A missing validatePrefsPanel method, or a null result, counts as valid.
		boolean retVal = isOK == null ? true
			: isOK.booleanValue();
		
		
		if (retVal == false) {
			// Passes false so re-showing the failing area does not validate again, which would
			// call back into this method.
			showRegistrant(aPrefsArea, false);
		}

		return retVal;
	} // end validatePanel
	/**
	 * Invokes a public static no-argument method. Returns null on any failure and for void
	 * methods; errorCheck only controls whether the failure is printed.
	 */
	private static Object callClassMethod(String aClassName, String aMethodName, boolean errorCheck)
	{
		Class c = null;
		Object retVal = null;
		try
		{
			c = Class.forName(aClassName);
			
			retVal = c.getMethod(aMethodName).invoke(null);
			
		} catch (Exception e) {
			if (errorCheck)
			{
				System.err.println("PrefsDialog: unable to find class " + c + ", with method " + aMethodName +".");
				e.printStackTrace();
			}
		}
		return retVal;
	}

	private static class AcceptChangesThread extends Thread{
		boolean fCommit;
		private PrefsDialog o;  //outer
		
		AcceptChangesThread(PrefsDialog outer, boolean commit){
			o = outer;
			fCommit = commit;
		}
		
		public void run(){
			o.commitChanges(fCommit);
		}
		
		
	}
	
	private void acceptChanges(boolean aCommit) {
		//Launch a thread to do the commit work off the GUI thread.
		AcceptChangesThread t = new AcceptChangesThread(this, aCommit);
		t.start();
			
	}

	private void commitChanges(boolean aCommit){
		// Only panels opened in this dialog are committed or reverted; areas never shown get no
		// commitPrefsChanges call. A failure for one class is printed and the loop continues.
		for (int i = 0; i < fOpenRegistrants.size(); i++) {
			PanelRegistrant pr = (PanelRegistrant) fOpenRegistrants.elementAt(i);

			String aRegistrantPanel = pr.getRegistrant();

			Class c = null;
			try{
				c = Class.forName(aRegistrantPanel);
				c.getMethod("commitPrefsChanges", boolean.class).invoke(null, new Boolean(aCommit));
		  } catch (Exception e) {
					System.err.println("PrefsDialog.commitChanges: unable to find class " + c + ", with method commitPrefsChanges.");
				};
			
		}
		
	}

	private boolean isPrefsAreaLabel(String s) {
		s = s.replace('.', ' ');
		// Must match the text built by setPrefsAreaLabel: dots become spaces and the dialog title
		// is appended.
		return (s + " " + sRes.getString("dialog.title")).equals(fPrefAreaLabel.getText());
	}

	private void setPrefsAreaLabel(String aPrefsArea) {
		fPrefAreaLabel.setText(aPrefsArea.replace('.', ' ') + " "
		+ sRes.getString("dialog.title"));

		fPrefAreaLabel.invalidate();

		fFrame.validate();
	}

	private int findInTree(int parent, String value) {
		int[] items = fTree.getChildren(parent);

		for (int i = 0; i < items.length; i++) {
			if (value.equals((String) fTree.getItem(items[i]))) {
				return items[i];
			}
		}
		return -1;
	}

	private void saveExpandedState()
	{
		TreeData data = fTree.getTreeData();
		int[] topLevels = data.getChildren(-1);
		for (int i=0; i<topLevels.length; i++){
			if (data.isExpanded(topLevels[i])){
				sExpandList.addElement(data.getItem(topLevels[i]));
			}
		}	
		
	}
	
	public void doCommand(int iCode) {
		if (iCode == OK_COMMAND) {
			// Validation must run before sPrefsDialog is cleared, since validatePanel reports
			// success whenever sPrefsDialog is null.
			if (validatePanel(null)) {
				saveExpandedState();
				// Cleared so the next showPrefsDialog builds a fresh dialog. The saved bounds and
				// expanded list carry over to it.
				sPrefsDialog = null;		
				sBounds = fFrame.getBounds();

				fFrame.dispose();
				// The commit runs on its own thread after the frame is disposed. Apply below
				// commits synchronously on the calling thread.
				acceptChanges(true);
			}
		} else if (iCode == CANCEL_COMMAND) {
			saveExpandedState();
			sPrefsDialog = null;
			sBounds = fFrame.getBounds();
			fFrame.dispose();
			acceptChanges(false);
		} else if (iCode == APPLY_COMMAND) {
			if (validatePanel(null)) {
				commitChanges(true);
			}
		} else if (iCode == HELP_COMMAND) {
			// show the help.
			
			HelpBrowser.getHelpBrowser().displayTopic(null, "matlab_env", "matlabenvironment_preferences", fFrame);
		}
	}

	public MWCommandCenter getCommandCenter() {
		return fCenter;
	}

	// Returns the item id of the child of aParent labelled aPrefsArea,
	// adding it to the tree if it is not found.
	private int findSpotInTree(int aParent, String aPrefsArea, boolean isLeaf) {
		int children[] = fTree.getChildren(aParent);

		for (int i = 0; i < children.length; i++) {
			if (aPrefsArea.equals((String) fTree.getItem(children[i]))) {
				return children[i];
			}
		}

		// Okay, nothing was found so we should add it
		return fTree.addItem(aParent, aPrefsArea, !isLeaf);
	}

	// Builds the tree from the dotted prefs area names, using item ids
	// rather than rows.
	private void buildTree() {
		String prefsArea;
		int index, oldIndex;
		boolean finished;

		for (int i = 0; i < fRegistrants.size(); i++) {
			int lastItem = 0;
			oldIndex = 0;
			int parent = -1;
			finished = false;

			prefsArea = ((PanelRegistrant) fRegistrants.elementAt(i)).getPrefsArea();

			while (finished == false) {
				boolean isLeaf = false;
				oldIndex = lastItem;
				index = prefsArea.indexOf('.', oldIndex);
				if (index == -1) {
					finished = true;
					index = prefsArea.length();
					// A segment after a dot is always a leaf. A top-level area is a branch only
					// when the very next registrant starts with it plus a dot, e.g. "Help"
					// followed by "Help.Fonts", so children must follow their parent directly. A
					// top-level area registered last stays a branch.
					if (oldIndex > 0) {
						isLeaf = true;
					} else if (i + 1 < fRegistrants.size()) {
						// See if we need to make it a leaf.
						String s2 = ((PanelRegistrant) fRegistrants.elementAt(
								i + 1)).getPrefsArea();
						if ( (s2.startsWith(prefsArea) == false)
								|| s2.length() <= prefsArea.length()
								|| s2.charAt(prefsArea.length())
								!= '.') {

							isLeaf = true;
						}
					}
				}

				// Skips the dot. For "General.Fonts" the first pass takes "General" (index 7) and
				// sets lastItem to 8; the second pass finds no dot and takes "Fonts" as a leaf
				// under it.
				lastItem = index + 1;
				parent = findSpotInTree(parent, prefsArea.substring(oldIndex,
				index), isLeaf);
			}
			if (!fItemRegistrants.containsKey(new Integer(parent)))
				fItemRegistrants.put(new Integer(parent), fRegistrants.elementAt(i));
		}
	}

	private MWPanel getThePanel(int r) {
		MWPanel thePanel = null;
		int itemId = fTree.getItemId(r);
		PanelRegistrant pr = (PanelRegistrant) fItemRegistrants.get(new Integer(itemId));
		return (pr == null) ? null : pr.getThePanel();

	}

	public static void main(String args[]) {
		showPrefsDialog();
	}

	public synchronized void addPrefsDialogItemListener(Object l) {
		fListeners.addElement(l);
	} 

	public synchronized void removePrefsDialogItemListener(Object l) {
		fListeners.removeElement(l);
	}

	static class SelectionListener implements ItemListener {
		private PrefsDialog o;  //outer

		SelectionListener(PrefsDialog outer){
			o = outer;
		}
		
		public void itemStateChanged(ItemEvent aEvent) {
			if (MWUtils.isAWTEventQueueThread()){
				doItemStateChanged(aEvent);
			}
			else{
				QueueEvent.postQueueEvent(new SelectionChangeEvent(this, aEvent));
			}
		}
		
		private static class SelectionChangeEvent extends QueueEvent{
			
			ItemEvent fEvent;
			private SelectionListener o;  //outer
			
			public SelectionChangeEvent(SelectionListener outer, ItemEvent event){
				o = outer;
				fEvent = event;
			}
				
			public void dispatch(){
				o.doItemStateChanged(fEvent);
			}
			
		}
		
		public void doItemStateChanged(ItemEvent aEvent){
			int row = o.fTree.getFirstSelectedRow();
			// -2 is the value treated here as no selected row.
			if (row != -2) {
				o.fItemId = o.fTree.getItemId(row);
				o.fParentId = o.fTree.getTreeData().getParent(o.fItemId);
				if (o.showItem(row, true) == false) {
					return;
				}
				String area = (String) o.fTree.getCellData(row, 0);
				for (int i = 0; i < o.fListeners.size(); i++) {
					// Listeners are cast to PrefsListener here, so anything added through
					// addPrefsDialogItemListener must implement it.
					MWPanel panel = o.getThePanel(row);
					((PrefsListener) o.fListeners.elementAt(i)).PrefSelected(panel, area);
				}	
			} else {
				//This is for the case where the item that was selected
				//got collapsed out of the tree from another path
				//such as another item's collapse.  Find the root visible
				//item, and select that regardless of any validity
				SimpleTreeData data = (SimpleTreeData)o.fTree.getTreeData();
				int row2 = 0;
				if (data.isItemVisible(o.fItemId)) {
					row2 = data.getItemIndex(o.fItemId);
				} else {
					// Climbs from the remembered parent to the nearest expanded ancestor and
					// selects it. With none, the first row is selected.
					while (o.fParentId != -1 && data.isExpanded(o.fParentId) == false) {
						o.fParentId = data.getParent(o.fParentId);
					}	
	
					if (o.fParentId != -1) {
						row2 = data.getItemIndex(o.fParentId);
					} else {
						row2 = 0;
					}
				}
				o.fTree.select(row2, 0);
				return;
			}
		}
			
	}

	static class PrefsFrame extends MWFrame implements MWWindowOwner {
		private PrefsDialog o;  //outer
		
		PrefsFrame(PrefsDialog outer, String name) {
			super(name);
			o = outer;
			fName = name;
			this.setName("PreferencesWindow");
		}

		public int closeWindow() {
			// Closing the window acts as Cancel: no validation, changes reverted, bounds and
			// expanded state saved.
			o.doCommand(CANCEL_COMMAND);
			return 0;
		}
		
		public void setActive(boolean aActive) {
		}

		public String getShortName() {
			return fName;
		}

		public String getLongName() {
			return fName;
		}

		String fName;
	} // end PrefsFrame class

	private static class TreeMouseAdapter extends MouseAdapter{
			private PrefsDialog o;  //outer
			
			TreeMouseAdapter(PrefsDialog outer){
				o=outer;
			}
			
			public void mouseClicked (MouseEvent e){
				if(e.getClickCount()==2){
					Point p = o.fTree.findCell(e.getX(), e.getY());
					int r = p.y;
					int c = p.x;	
					// Double-clicks that findCell does not map to a usable row and column are
					// ignored.
					if(r==-2||
										c==-2||
										c==-3){
						return;
					}				
					TreeData data = o.fTree.getTreeData();
					int itemId = o.fTree.getItemId(r);
					// A double-click toggles only branches that have children.
					if (data.isBranch(itemId)){
						if(data.hasChildren(itemId)){
							if(data.isExpanded(itemId)){
								data.collapseItem(itemId);
							}else{
								data.expandItem(itemId);							
							}
						}
					}
					
				}
			}
			
	}
	
}
