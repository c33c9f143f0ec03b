package com.mathworks.ide.prefs;

import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
This class displays the preferences dialog. 
The fFrame containing the whole dialog is a MWFrame which contains
a tree widget on the left side of the interface and an area where
the registered preferences panels get shown when the items in 
the tree are selected on the right hand side. At the bottom of the 
frame are the standard Okay, Cancel, and Help buttons.
*/
public class PrefsDialog implements MWCommandTarget, MWCommandCenterOwner
{
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

  private static final String OK_STRING = sRes.getString("button.ok");
  private static final String CANCEL_STRING = sRes.getString("button.cancel");
  private static final String HELP_STRING = sRes.getString("button.help");
	private static final int OK_COMMAND = 10;
	private static final int CANCEL_COMMAND = 11;
	private static final int HELP_COMMAND = 12;

  public static final int INIT_ALL = 0;
  public static final int INIT_STANDALONE = 1;
	
	private MWFrame fFrame;
	private MWTreeView fTree;
	private MWPanel fContentPanel;
	private MWLabel fPrefAreaLabel;
	private CardLayout fCardLayout;
	private Vector fRegistrants, fOpenRegistrants;
	private Hashtable fItemRegistrants = new Hashtable();
	private MWCommandCenter fCenter;
  private Vector fListeners;

  private static Vector sPanelRegistrants;
  private static Vector sExpandList;
  private static Vector sDeferredRegistrants = null;

	private static PrefsDialog sPrefsDialog;
  private static boolean sIsInited = false;
  private static int sInitOption;


  private static void initialize() {
    if (sIsInited)
      return;
    
    sPanelRegistrants = new Vector();
    sExpandList = new Vector();
    // Set before the registrations below, because registerPanel only registers directly once this
    // is true; while it is false, registerPanel defers the pair instead.
    sIsInited = true;
    
    // sInitOption is 0 (INIT_ALL) unless showPrefsDialog(String, int) set it first. Since this
    // body runs once, a later option never changes which panels are registered.
    if (sInitOption == INIT_ALL) {
      registerPanel(sRes.getString("area.general"), "com.mathworks.ide.prefs.GeneralPrefsPanel");
      registerPanel(sRes.getString("area.general.fontandcolors"), "com.mathworks.ide.prefs.GeneralPrefsColorPanel");
      registerPanel(sRes.getString("area.general.sourcecontrol"), "com.mathworks.ide.editor.EditorPrefsSavePanel");
      registerPanel(sRes.getString("area.commandwindow"), "com.mathworks.ide.prefs.CommandWindowPrefsPanel");
      registerPanel(sRes.getString("area.commandwindow.fontandcolors"), "com.mathworks.ide.prefs.CmdWinPrefsColorPanel");
    }
    if ((sInitOption == INIT_ALL) || (sInitOption == INIT_STANDALONE)) {
      registerPanel(sRes.getString("area.editordebugger"), "com.mathworks.ide.editor.EditorPrefsGeneralPanel");
      registerPanel(sRes.getString("area.editordebugger.fontandcolors"), "com.mathworks.ide.editor.EditorPrefsFontPanel");
      registerPanel(sRes.getString("area.editordebugger.display"), "com.mathworks.ide.editor.EditorPrefsDisplayPanel");
      registerPanel(sRes.getString("area.editordebugger.keyboardandindenting"), "com.mathworks.ide.editor.EditorPrefsKeyboardPanel");
      registerPanel(sRes.getString("area.editordebugger.printing"), "com.mathworks.ide.editor.EditorPrefsPrintPanel");
      registerPanel(sRes.getString("area.editordebugger.save"), "com.mathworks.ide.editor.EditorPrefsBackupPanel");
    }
    if (sInitOption == INIT_ALL) {
      registerPanel(sRes.getString("area.help"), "com.mathworks.ide.help.HelpPrefs");
      registerPanel(sRes.getString("area.help.fonts"), "com.mathworks.ide.help.HelpFontPrefs");
      registerPanel(sRes.getString("area.currentdirectory"), "com.mathworks.ide.browsers.CurrentDirectoryPrefs");
      registerPanel(sRes.getString("area.workspace"), "com.mathworks.ide.workspace.WorkspacePrefsPanel");
      registerPanel(sRes.getString("area.arrayeditor"), "com.mathworks.ide.arrayeditor.ArrayEditorPrefsPanel");
      registerPanel(sRes.getString("area.guide"), "com.mathworks.ide.layout.LayoutPrefs");
      registerPanel(sRes.getString("area.figurecopytemplate"), "com.mathworks.page.prefs.FigureStyleOptions");
      if (PlatformInfo.isWindows()) {
        registerPanel(sRes.getString("area.figurecopytemplate.copyoptions"), "com.mathworks.page.prefs.CopyOptions");
        registerPanel(sRes.getString("area.figurecopytemplate.printingoptions"), "com.mathworks.page.prefs.PrintingOptions");
      }
    }

    // Deferred pairs sit at even (area) and odd (class) indexes. They are added after the built-in
    // panels, in the order they were registered. Each pair goes through registerPanel again, so
    // the method check now applies and installPrefs is called once more.
    if (sDeferredRegistrants != null) {
      for (int i=0; i<sDeferredRegistrants.size(); i+=2)
        registerPanel((String)sDeferredRegistrants.elementAt(i), (String)sDeferredRegistrants.elementAt(i+1));
      sDeferredRegistrants.removeAllElements();
      sDeferredRegistrants = null;
    }
  }

  /**
   * Commits only panels that were opened in this dialog, by calling each class's static
   * commitPrefsChanges. This runs off the caller's thread. A failure is printed and the loop moves
   * on to the next panel.
   */
  private static class AcceptChangesThread extends Thread 
	{
		private PrefsDialog prefsDialog;
		AcceptChangesThread(PrefsDialog pd)
		{
			super();
			prefsDialog = pd;
		}

		public void run() {
			for(int i=0; i<prefsDialog.fOpenRegistrants.size(); i++) {
        Class pClass = null;
				String registrant;

        PanelRegistrant pr = (PanelRegistrant)prefsDialog.fOpenRegistrants.elementAt(i);
        registrant = pr.getRegistrant();
				// Reflection
				try {
					pClass = Class.forName(registrant);
					Method commitPanel = commitMethod(pClass);
					// Panels of the later form take a flag: true commits, as OK and Apply do here.
					commitPanel.invoke(null, commitPanel.getParameterTypes().length == 0 ? new Object[0] : new Object[] { Boolean.TRUE });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**     
	Static method to display the prefs dialog to the user.
	Creates one if needed, otherwise shows the requested area and brings it to front.
	*/
	public static void showPrefsDialog(String prefsArea) 
	{
    // The constructor also stores itself in sPrefsDialog, so later calls reuse this instance until
    // OK or Cancel clears it.
    initialize();
		if(sPrefsDialog == null) {
			sPrefsDialog = new PrefsDialog(sPanelRegistrants, prefsArea);
			return;
		} else {
			sPrefsDialog.showRegistrant(prefsArea);
			sPrefsDialog.fFrame.toFront();
		}
	}

	/**     
	Static method to display the prefs dialog to the user.
	Creates one if needed, otherwise shows the requested area and brings it to front.
  @param prefsArea The preference area to display when the dialog first opens
	*/
	public static void showPrefsDialog(String prefsArea, int initOption)
  {
    // Only affects panel registration if this is the first call that initializes. showItem still
    // reads the new value when it decides whether to expand a reopened panel.
    sInitOption = initOption;
    initialize();
		if(sPrefsDialog == null) {
			sPrefsDialog = new PrefsDialog(sPanelRegistrants, prefsArea);
			return;
		} else {
			sPrefsDialog.showRegistrant(prefsArea);
			sPrefsDialog.fFrame.toFront();
		}
	}

	/**     
	Static method to display the prefs dialog to the user.
	Creates one if needed, otherwise brings it to front.
	*/
	public static void showPrefsDialog()
  {
    initialize();
		if(sPrefsDialog == null) {
			sPrefsDialog = new PrefsDialog(sPanelRegistrants, null);
			return;
		} else {
			sPrefsDialog.showRegistrant(null);
			sPrefsDialog.fFrame.toFront();
		}
	}

	/** 
	Static method called by PrefsPanel implementations to add themselves to the database of panel registrants
	@param prefsArea The category yoiu'd like this panel to appear under in the preferences dialog
	@param panelClass The fully-qualified class name of the preferences panel. I.e., "com.mathworks.xyz.prefsPanel".
	*/
	public static void registerPanel(String prefsArea, String panelClass) 
	{
    // Before initialization the pair is only queued, and installPrefs is called without checking
    // the class or its methods. Any error is silent.
    if (!sIsInited) {
      if (sDeferredRegistrants == null)
        sDeferredRegistrants = new Vector();
      sDeferredRegistrants.addElement(prefsArea);
      sDeferredRegistrants.addElement(panelClass);

      callClassMethod(panelClass, "installPrefs", false);
    }
    else {
      initialize();
      // A class without both static no-arg createPrefsPanel and a commitPrefsChanges is dropped
      // without notice.
      if (prefsMethodsExist(panelClass)) {
        PanelRegistrant pr = new PanelRegistrant(prefsArea, panelClass);
        sPanelRegistrants.addElement(pr);
        callClassMethod(panelClass, "installPrefs", false);
      }
    }
	}

  /**
   * commitPrefsChanges() or, in panels of the later form, commitPrefsChanges(boolean).
   */
  private static Method commitMethod(Class cls) throws NoSuchMethodException {
    try {
      return cls.getMethod("commitPrefsChanges", new Class[0]);
    } catch (NoSuchMethodException e) {
      return cls.getMethod("commitPrefsChanges", new Class[] { boolean.class });
    }
  }

  /**
   * Any failure to load the class or look up either public method gives false.
   */
  private static boolean prefsMethodsExist(String className) {
    boolean result = false;
		try {
			Class cls = Class.forName(className);
      Class[] args = new Class[0];
			if ( cls.getMethod("createPrefsPanel", args) != null &&
           commitMethod(cls) != null ) {
        result = true;
			}
		}
    catch(Exception ignored) {}
    return result;
  }

	/**
	Method to allow clients to access the panel for programatically
	setting it's preferences.
	@return PrefsDialog This is the PrefsDialog for this run of the program
	(null if none exists).
	*/
	public static PrefsDialog getPrefsDialog()
  {
    // Returns null until a dialog is shown, and again after OK or Cancel.
    initialize();
		return sPrefsDialog;
	}

	public void addWindowListenerToFrame(WindowAdapter adapter) {
		// Adds a plain AWT window listener to the frame.
		fFrame.addWindowListener(adapter);
	}

	/**
	* This is the main constructor for the PrefsDialog. It takes a vector
	* of panel registrants. It lays out the frame and builds the tree
	* as well as taking care of all the Okay, Cancel, Help customizations
	*/
	PrefsDialog(Vector panelRegistrants, String prefsArea) 
	{
    initialize();

		// showItem and getThePanel use a tree item id as an index into this vector. Each
		// registrant must therefore add exactly one new tree item, in registration order, which
		// means a parent area must be registered before its children.
		fRegistrants = panelRegistrants;
		fOpenRegistrants = new Vector();
    fListeners = new Vector();
		sPrefsDialog = this;
		fFrame = new PrefsFrame(this, sRes.getString("dialog.title"));
		fFrame.setResizable(false);
    if (PlatformInfo.isWindows())
      fFrame.setSize(550, 460);
    else
      fFrame.setSize(630, 500);

		fTree = new MWTreeView();
    fTree.setName("Preference Panel Tree");
		fTree.setFont(new Font("Dialog", Font.PLAIN, 12));
		fTree.addItemListener(new SelectionListener());
		fTree.addMouseListener(new TreeMouseAdapter(this));

		fTree.setPreferredTableSize(15, 2);
		buildTree();

    // Now, if there are any registrants that need to be expanded, expand them.
    TreeData td = fTree.getTreeData();
    // Only top-level branches are restored. The list is drained here, so a saved state is used by
    // the next dialog only.
    int[] root = td.getChildren(-1);

    while (sExpandList.size() > 0) {
      String expandName = (String)sExpandList.elementAt(0);
      sExpandList.removeElementAt(0);
      for (int i=0; i<root.length; i++) {
        if (td.getItem(root[i]).equals(expandName))
          td.expandItem(root[i]);
      }
    }

		// Build something to cover the left side
		// of the dialog
		MWPanel sp = new MWPanel(new BorderLayout());
		sp.setInsets(new Insets(5, 5, 5, 5));
		sp.add(fTree, "Center");
		fFrame.add(sp, "West");

		// Build card layout for the right side
		fCardLayout = new CardLayout();
		fContentPanel = new MWPanel(fCardLayout);
    fContentPanel.setName("Preference Content Panel");
		fPrefAreaLabel = new MWLabel("");
		fPrefAreaLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		MWPanel tPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
		tPanel.setInsets(new Insets(0, 0, 0, 0));
		tPanel.setOpaque(true);
		Color c = Decorations.getColor(6);
		// Darkens the header by one eighth using integer math. For example, red 200 gives 7*200/8
		// = 175.
		int r = 7 * c.getRed() / 8;
		int g = 7 * c.getGreen() / 8;
		int b = 7 * c.getBlue() / 8;
		tPanel.setBackground(new Color(r, g, b));
		tPanel.add(fPrefAreaLabel);
		sp = new MWPanel(new BorderLayout(5, 10));
		sp.setInsets(new Insets(5, 5, 5, 5));
		sp.add(fContentPanel, "Center");
		sp.add(tPanel, "North");
		fFrame.add(sp, "Center");

		// Build and customize the command center for the dialog.
		fCenter = new MWCommandCenter(this);
		MWPanel bottom = new MWPanel(new FlowLayout(FlowLayout.RIGHT));

		MWButton okButton = new MWButton(OK_STRING);
    okButton.setName("OK");
		fCenter.addCommandSource(okButton, OK_COMMAND);
		bottom.add(okButton);
		MWButton cancelButton = new MWButton(CANCEL_STRING);
    cancelButton.setName("Cancel");
		fCenter.addCommandSource(cancelButton, CANCEL_COMMAND);
		bottom.add(cancelButton);
		
		MWButton helpButton = new MWButton(HELP_STRING);
    helpButton.setName("Help");
		fCenter.addCommandSource(helpButton, HELP_COMMAND);
		bottom.add(helpButton);
		fFrame.add(bottom, "South");
		
		// and finally, select and show the panel we've been asked to show.
		showRegistrant(prefsArea);

		fFrame.addWindowListener(new MWWindowActivater(fFrame));
		fFrame.show();
	}

  /**
   * This little helper function either walk down the tree to expand the specified area
   * and then selects and shows the panel.
   *
   */
  private void showRegistrant(String prefsArea) {
    // First, decide if you have to walk the tree to expand specified item
    int row = 0;
    if (prefsArea != null) {
      String prefsPanelName = "";
      TreeData td = fTree.getTreeData();
      // Only the first dot splits the area. The root text is expanded, and the rest is matched as
      // a row label.
      int pos = prefsArea.indexOf('.');
      if (pos > -1) {
        String root = prefsArea.substring(0, pos);
        int[] parents = td.getChildren(-1);
        for (int i=0; i<parents.length; i++) {
          if (td.getItem(parents[i]).equals(root)) {
            td.expandItem(parents[i]);
            break;
          }
        }
        prefsPanelName = prefsArea.substring(pos+1, prefsArea.length());
      }
      else {
        prefsPanelName = prefsArea;
      }
      // Cycle through to find the row and select it
      Dimension d = fTree.getTableSize();

      // Searches every visible row in order and stops at the first exact match. If nothing
      // matches, or prefsArea is null, row 0 is selected.
      for (int i=0; i<d.height; i++) {
        String str = (String)fTree.getCellData(i, 0);
        if (str.equals(prefsPanelName)) {
          row = i;
          break;
        }
      }
    }
    fTree.select(row, 0);
    showItem(row);
  }

	/**
	To build and show the parameters once the user selects one.
	*/
	private void showItem(int row) 
	{
		Object pObject = null;
		int itemId = fTree.getItemId(row);
		
		// A node with no registrant of its own opens no panel.
		PanelRegistrant pr = (PanelRegistrant)fItemRegistrants.get(new Integer(itemId));
		if (pr == null)
			return;
		String prefsArea = pr.getPrefsArea();

		// If we've seen this before, just show the panel,
		// don't rebuild it.
		if (!fOpenRegistrants.contains(pr)) {
    String registrant = pr.getRegistrant();
    MWPanel panel = (MWPanel)callClassMethod(registrant, "createPrefsPanel", true);
    if (panel != null) {
      setPrefsAreaLabel(prefsArea);
      pr.setThePanel(panel);
      // The card name is the full dotted area, so areas must be unique within the dialog.
      fContentPanel.add(panel, prefsArea);
      // Add it to the list of open registrants
      fOpenRegistrants.addElement(pr);
      // Called only after the panel is in the card layout. Errors are not printed.
      callClassMethod(registrant, "initPrefsPanel", false);
      fCardLayout.show(fContentPanel, prefsArea);
    }
		} else {
      setPrefsAreaLabel(prefsArea);
			// If this is a branch and we're told to selectively
			// expand certain branches, expand now.
			if (sInitOption == PrefsDialog.INIT_STANDALONE) 
        fTree.getTreeData().expandItem(itemId);
			fCardLayout.show(fContentPanel, prefsArea);
		}
	}

  private static Object callClassMethod(String registrant, String methodName, boolean printErrors) {
    Object result = null;
    try {
      Class pClass = Class.forName(registrant);
      Method m = pClass.getMethod(methodName, new Class[0]);
      result = m.invoke(null, new Object[0]);
    }
    catch (Exception e) {
      if (printErrors)
        e.printStackTrace();
    }
    return result;
  }

	/**
	Commit changes has been pressed. Cycle through and make sure each
	elements sets is values or realizes that it should commit.
	*/
	private void acceptChanges() 
	{
		// Kickoff thread
		AcceptChangesThread at = new AcceptChangesThread(this);
		at.start();
	}

	/**
	Sets the label at the top of the preferences dialog to display
	the program area
	*/
	private void setPrefsAreaLabel(String text)
	{
	    // Dots become spaces. For example, "A.B" shows as "A B " followed by the dialog title.
	    fPrefAreaLabel.setText(text.replace('.', ' ') + " " + sRes.getString("dialog.title"));
		// We've added text to the label, need to redo layout
		fPrefAreaLabel.invalidate();
		fFrame.validate();
	}

	/**
	Helper to find a name among the direct children of 'parent' in the tree.
	It is assumed each item will be a string. Returns the id of the matching
	child, or -1 if there is none.
	*/
	private int findInTree(int parent, String name)
	{
		int[] children = fTree.getChildren(parent);
		for(int i=0; i<children.length; i++) {
			if(name.equals((String)fTree.getItem(children[i]))) {
				return children[i];
			}
		}

		return -1;	// Not found
	}
	
	
	/**
	 * Records the text of expanded top-level branches, for the next constructor to re-expand.
	 */
	private void saveExpandedState() {
    TreeData td = fTree.getTreeData();
    int[] root = td.getChildren(-1);
    for (int i=0; i<root.length; i++) {
      if (td.isExpanded(root[i])) {
        sExpandList.addElement(td.getItem(root[i]));
      }
    }
  }

	/**
	How we decide which button was pressed
	*/
	public void doCommand(int command) {
		// The singleton is cleared before dispose so the next showPrefsDialog builds a fresh
		// dialog. Commits start after dispose and read fOpenRegistrants, which this object still
		// holds.
		if(command == OK_COMMAND) {
			// Remember the expanded branches
			saveExpandedState();
			sPrefsDialog = null;
			fFrame.dispose();
			acceptChanges();
		} else if(command == CANCEL_COMMAND) {
			// Remember the expanded branches
			saveExpandedState();
			sPrefsDialog = null;
			fFrame.dispose();
		} else if(command == HELP_COMMAND) {
			HelpBrowser hb = HelpBrowser.getHelpBrowser();
			hb.displayTopic(null, "matlab_env", "matlabenvironment_preferences", fFrame);
		}
	}

	/**
	Part of MWCommandTargetInterface
	*/
	public MWCommandCenter getCommandCenter() 
	{
		return fCenter;
	}

  private int findSpotInTree(int parent, String child, boolean leaf) {
    int[] children;
    int node;

    children = fTree.getChildren(parent);
    node = -1;

    // An existing child with the same text is reused, so areas that share a prefix share a branch.
    for (int i=0; i<children.length; i++) {
      if (child.equals((String)fTree.getItem(children[i]))) {
        node = children[i];
        break;
      }
    }
    if (node==-1) {
      node = fTree.addItem(parent, child, true);
    }
    return node;
  }

	/**
	Build out the tree
	*/
	private void buildTree() 
	{
		boolean done;
		int numRegistrants = fRegistrants.size();

		for(int i=0; i<numRegistrants; i++) {
			int pos = 0;
			int pos2 = 0;
			int tableRow = -1;
			done = false;
			PanelRegistrant registrant = (PanelRegistrant)fRegistrants.elementAt(i);
			String prefsArea = registrant.getPrefsArea();
			while(done == false) {
				boolean leaf = false;
				// Walks one dotted segment at a time. For example, "A.B.C" puts A under the root
				// (-1), B under A, and C under B.
				pos = prefsArea.indexOf('.', pos2);
				if(pos == -1) {
					done = true;
					pos = prefsArea.length();
					leaf = true;
				}
				tableRow = findSpotInTree(tableRow, prefsArea.substring(pos2, pos), leaf);
				pos2 = pos+1;
			}
			if (!fItemRegistrants.containsKey(new Integer(tableRow)))
				fItemRegistrants.put(new Integer(tableRow), registrant);
		}
	}

	/**
	Returns the panel created for the given row, if any.
	*/
	private MWPanel getThePanel(int row) 
	{
		MWPanel pPanel = null;
		Object pObject = null;
		int itemId = fTree.getItemId(row);
		
		PanelRegistrant pr = (PanelRegistrant)fItemRegistrants.get(new Integer(itemId));
		pPanel = (pr == null) ? null : pr.getThePanel();

		return pPanel;
	}

  static class PrefsFrame extends MWFrame implements MWWindowOwner 
  {
	String fName;
    private PrefsDialog prefsDialog;

    PrefsFrame(PrefsDialog pd, String name) 
		{
      super(name);
      prefsDialog = pd;
	  fName = name;
    }

    /**
     * Closing the window acts like Cancel: expanded state is saved and nothing is committed.
     */
    public int closeWindow() {
      prefsDialog.doCommand(CANCEL_COMMAND);
      return 0;
    }

    public void setActive(boolean set)
	{
	}

	public String getShortName()
	{
		return fName;
	}

	public String getLongName()
	{
		return fName;
	}
  }

  class SelectionListener implements ItemListener 
	{
	public void itemStateChanged(ItemEvent e) 
	{
      // The item is shown first so that getThePanel can return the panel it just created. Every
      // listener must be a PrefsListener, or the cast below fails.
      showItem(fTree.getFirstSelectedRow());
			String prefName = (String)fTree.getCellData(fTree.getFirstSelectedRow(), 0);
			for(int i=0; i<fListeners.size(); i++) {
				MWPanel p = getThePanel(fTree.getFirstSelectedRow());
				((PrefsListener)fListeners.elementAt(i)).PrefSelected(p, prefName);
			}
    }
  }

	/** Internal helper class to get two-click behavior in the listbox.
	*/
	private static class TreeMouseAdapter extends MouseAdapter 
	{
		private PrefsDialog prefsDialog;

		TreeMouseAdapter(PrefsDialog pd) 
		{
			prefsDialog = pd;
		}

    public void mouseClicked(MouseEvent e) {
	// A double-click on a branch that has children toggles it between expanded and collapsed.
	if(e.getClickCount() == 2){
	    Point p = prefsDialog.fTree.findCell(e.getX(), e.getY());
	    int rowSelected = p.y;
	    int colSelected = p.x;
	    if(rowSelected != -2 && colSelected != -2 && colSelected != -3) {
	
		TreeData td = prefsDialog.fTree.getTreeData();
      		int rowNum = prefsDialog.fTree.getItemId(rowSelected);
      		if (td.isBranch(rowNum) && td.hasChildren(rowNum)) {
        		if (td.isExpanded(rowNum)) {
          			td.collapseItem(rowNum);
        		} else {
         			td.expandItem(rowNum);
        		}
      		}
	    }
	}
    }
  }
	
	public static void main(String[] args)
	{
		showPrefsDialog();
	}

	/**
	 * Listeners belong to this dialog instance and are lost once OK or Cancel replaces it. They
	 * must implement PrefsListener.
	 */
	public synchronized void addPrefsDialogItemListener(Object l) 
	{
		fListeners.addElement(l);
	}

	public synchronized void removePrefsDialogItemListener(Object l) 
	{
		fListeners.removeElement(l);
	}
}
