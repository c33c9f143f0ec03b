/*
 * Builds and drives the menu bars for the MATLAB desktop frames and for standalone component
 * frames, and runs the commands chosen from them. A static factory fills in the fields the builder
 * reads, then createMenubar lays out the File, Edit, View, Web, Window and Help menus by integer
 * command IDs through the shared command center. Later, reset rebuilds the component-specific
 * parts when the client changes. doCommand maps each ID either to a MATLAB evaluation, a browser
 * or dialog call, or the superclass. Static state holds the MATLAB bridge, the ready flag flipped
 * by setMatlabReady, and the desktop reference. Several menu items stay disabled until that flag
 * is set, and the clipboard listener keeps Paste Special (930) in step with the clipboard.
 */
package com.mathworks.ide.desktop;

import com.mathworks.ide.browsers.FileBrowser;
import com.mathworks.ide.cmdline.CommandHistory;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.editor.EditorMRUFiles;
import com.mathworks.ide.editor.EditorViewContainer;
import com.mathworks.ide.editor.IDEEditor;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.ide.updates.UpdateCheck;
import com.mathworks.ide.workspace.WorkspaceBrowser;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * Menubar for various components
 * <P>
 * Menubar structure for MATLAB defined here.
 */
public 	class 					MLMenuBar 
						extends    	DTMenuBar 
						implements 	MWClipboardListener
{
	/**
	 * Command IDs that this class handles itself; getMenuLabel and doCommand resolve these before
	 * falling back to DTMenuBar, which owns the other numeric IDs used below.
	 */
	public static final int 										IDIMPORT = 450;
	public static final int 										IDPATHBROWSER = 500;
	
	/**
	 * Edit-menu IDs for the three Clear items, added only when not running as the standalone
	 * editor.
	 */
	public static final int IDCLEAR_CW = 1250;
	public static final int IDCLEAR_CH = 1260;
	public static final int IDCLEAR_WS = 1270;
	
	/**
	 * Desktop Layout submenu IDs; 2000 (Default) is added alongside them, but doCommand does not
	 * handle it here, so it reaches the superclass.
	 */
	public static final int IDMOLERMODE = 2001;
	public static final int IDSIMPLECONFIG = 2002;
	public static final int IDSHORTCONFIG = 2003;
	public static final int IDTALLCONFIG = 2004;
	public static final int ID5PANELCONFIG = 2005;
	
	/**
	 * Web-menu IDs; in doCommand each one opens a fixed address in an external browser through
	 * sendUrlToExternalBrowser.
	 */
	public static final int IDWEBSITE = 3000;
	public static final int IDMATLABCENTRAL = 3050;
	public static final int IDFILE_EXCHANGE = 3051;
	public static final int IDNEWSGROUP = 3052;
	
	/**
	 * IDUPDATE starts disabled on desktop menubars until setMatlabReady enables it.
	 */
	public static final int IDUPDATE = 3100;
	public static final int IDNEWPROD = 3101;
	public static final int IDJOINACCESS = 3102;

	/**
	 * Help-menu IDs; IDABOUTML shares the same enable-after-ready rule as IDUPDATE and Preferences
	 * (510).
	 */
	public static final int IDTECHSUPP = 3150;
	public static final int IDMATLABHELP = 4002;
	public static final int IDHELPDESKTOP = 4050;
	public static final int IDDEMOS = 4100;
	public static final int IDABOUTML = 4200;

	// Holds the "File Browser" view submenu when it is a child of the "view" menu 
	private DTMenu 										fFileBrowserViewMenu;

	// Holds the "Workspace Browser" view submenu when it is a child of the "view" menu 
	private DTMenu 										fWorkspaceBrowserViewMenu;

	// This will be set to true when this matlab has finished starting up
	private static boolean									sMatlabReady = false;
	
	/**
	 * Java object representing MATLAB
	 */
	static private Matlab 									sMatlab = new Matlab();
	
	/**
	 * Deferred About box used off Windows, where no native window handle is looked up; it is
	 * queued through Matlab.whenMatlabReady.
	 */
	class doAboutBox implements Runnable
	{
		public void run()
		{
			// Passes handle 0 because this path has no frame handle to parent the dialog.
			NativeMatlab.nativeDisplayAboutBox(0);
		}
	}
	
	/**
	 * Restores the normal cursor when an asynchronous MATLAB eval started by doCommand completes,
	 * so the wait cursor spans the whole eval rather than just its submission.
	 */
	private class WaitCursorCompletionObserver implements CompletionObserver
	{
		public void completed(int event, Object argument)
		{
			// setWaitCursor does nothing when fExternalFrame is null, so component menubars never
			// change the cursor.
			setWaitCursor(false);
		}
	}
	
	public MLMenuBar(MWCommandCenter center, boolean desktopExists,
													boolean isMainFrame)
	{
		super(center, desktopExists, isMainFrame);
		// Registers for clipboard changes so clipboardContentTypeChanged can toggle Paste Special
		// on this menubar's command center.
		MWClipboardMonitor.addListener(this);
	}
	
    /**
     * Creates the baseline menubar that an external frame/toolbar contains
     * <p>
     * If uncertain whether to use when creating a new instance of a component,
     * use this method.
     *
     * @return A new menubar that the client could set as its menu
     */
    public static DTMenuBar createComponentMenubar(MWFrameProxy frameProxy)
    {
        // Create external frame menubar and the listener
        MLMenuBar menuBar = new MLMenuBar(null, false, false);

		// The proxy must be stored before createMenubar runs, because the Clear Workspace and Save
		// Workspace commands fall back to the proxy's top-level window when fExternalFrame is
		// null.
		menuBar.fFrameProxy = frameProxy;

		// Sets the client name from the proxy's title; createMenubar only overwrites it when given
		// a frame, and here it gets null, so this title labels the Close and context-help items.
		menuBar.fName = frameProxy.getTitle();
		
        // Create the menubar
        menuBar.createMenubar(null);

        return menuBar;
    }
    
    /**
     * This is the method which actually creates the menubar.
     * @param DTExternalFrame frame.
     * @return DTMenuBar the root menubar.
     */
    static DTMenuBar createDesktopMenubar(DTExternalFrame frame, Desktop desktop, MWCommandCenter commandCenter)
    {
		// Must be set before createMenubar, which adds the View menu only when sDesktop is
		// non-null.
		DTMenuBar.sDesktop = desktop;
		
		boolean isMainFrame = false;
		// Only a DTMainFrame gets the main-frame extras: the View submenus for the File and
		// Workspace browsers and two extra Help items.
		if (frame != null && frame instanceof DTMainFrame)
			isMainFrame = true;
		
        // Create external frame menubar and the listener
		MLMenuBar menuBar = new MLMenuBar(commandCenter, true, isMainFrame);
        menuBar.createMenubar(frame);
        return menuBar;
    }
		
	/**
	 * Appends menus to fMenubar in order: File, Edit, then View (only with a desktop), Web (not
	 * standalone), Window (only when a desktop exists), and Help. A null frame keeps the fName
	 * already set by the caller.
	 */
	MWMenuBar createMenubar(DTExternalFrame frame)
	{
		// Stored first, since getClientName, the Window menu lookup and later commands all read
		// the frame.
		super.fExternalFrame = frame;

    	if (frame != null)
    		super.fName = getClientName(frame);
    	
    	DTMenu menu;
    	MWMenuComponent item;
	    	
        // construct menubar
        DTMenu fileMenu = new DTMenu(sRes.getString("menu.File"), super.fCenter);
        
        // Non-standalone builds get the New submenu at the top of File; createNewSubmenu is called
        // with true, so its M-file item is added without the extra -1 argument. The standalone
        // editor gets a single New M-file item instead.
        if (!EditorApplication.isStandalone()) {
        	fileMenu.insert(createNewSubmenu(super.fCenter, true), 0);
        } else {
        	(fileMenu.addMenuItem(sRes.getString("menuitem.NewMfile"), 100)).setName("MfileMenuItem");
        }
        (fileMenu.addMenuItem(sRes.getString("menuitem.Open"), 130)).setName("OpenMenuItem");
		// The Close label carries the client name; for a component menubar, that name comes from
		// the proxy title.
		item = fileMenu.addMenuItem(sRes.getString("menuitem.Close") + " " + super.fName, 135);
		item.setName("CloseMenuItem");
		item = fileMenu.addMenuItem(sRes.getString("menuitem.Preferences"), 510);
		item.setName("PreferencesMenuItem");
		// On a desktop menubar, Preferences starts disabled until MATLAB is ready. setMatlabReady
		// later enables it on every docked frame, and menubars built after that point get it
		// enabled here.
		if (fDesktopExists)
			super.fCenter.setCommandEnabled(510, sMatlabReady);
		if (!EditorApplication.isStandalone()) {
			(fileMenu.addMenuItem(getMenuLabel(460), 460)).setName("SaveWorkspaceAsMenuItem");
			(fileMenu.addMenuItem(getMenuLabel(IDIMPORT), IDIMPORT)).setName("ImportDataMenuItem");
			(fileMenu.addMenuItem(sRes.getString("menuitem.SetPath"), IDPATHBROWSER)).setName("SetPathMenuItem");
		}
		(fileMenu.addMenuItem(getMenuLabel(550), 550)).setName("PageSetupMenuItem");
		(fileMenu.addMenuItem(getMenuLabel(551), 551)).setName("PrintMenuItem");
		(fileMenu.addMenuItem(getMenuLabel(560), 560)).setName("PrintSelectionMenuItem");
		// Page Setup, Print and Print Selection start disabled; enabling them is left to whatever
		// component later takes focus.
		super.fCenter.setCommandEnabled(550, false);
		super.fCenter.setCommandEnabled(560, false);
		super.fCenter.setCommandEnabled(551, false);
		// The recently used editor files are inserted before Exit, so Exit stays the last File
		// item.
		EditorMRUFiles.addToMenu(fileMenu);
		fileMenu.addMenuItem(sRes.getString("menuitem.ExitMATLAB"), 701)
						.setName("ExitMTLABMenuItem");
		super.fMenubar.add(fileMenu);
		
    	menu = new DTMenu(sRes.getString("menu.Edit"), super.fCenter);
   
    	createDefaultEditMenu(menu);
    	super.fMenubar.add(menu);
    	
    	// Disable the Edit menu items for start (will be enabled as needed 
    	// as components get the focus).
		super.fCenter.setCommandEnabled(800, false);
		// Undo, Redo, Cut, Copy and Paste start disabled along with Select All, Delete and Find
		// below, for the reason given above.
		super.fCenter.setCommandEnabled(810, false);
		super.fCenter.setCommandEnabled(900, false);
		super.fCenter.setCommandEnabled(910, false);
		super.fCenter.setCommandEnabled(920, false);
    	// Paste Special state is only set up on non-Unix platforms
    	if (!PlatformInfo.isUnix()){
    		// Outside the standalone editor, Paste Special is enabled exactly when the clipboard
    		// monitor reports any flavors; this matches the rule clipboardContentTypeChanged
    		// applies later.
    		if (!EditorApplication.isStandalone()) {
    			// pick up current clipboard
    			super.fCenter.setCommandEnabled(930, MWClipboardMonitor.getFlavors() !=null);
    		} else {
    			super.fCenter.setCommandEnabled(930, false);
    		}
    	}
		super.fCenter.setCommandEnabled(1060, false);
		super.fCenter.setCommandEnabled(1070, false);
		super.fCenter.setCommandEnabled(1100, false);
		
		// A View menu is built only when a desktop is known, for example after
		// createDesktopMenubar has set sDesktop; before that, component menubars get no View or
		// Desktop Layout menu.
		if (sDesktop != null) 
		{	
	    	menu = new DTMenu(sRes.getString("menu.View"), super.fCenter);
	    	addViewMenuItems(menu);
	    	
		   	DTMenu layoutMenu = new DTMenu(sRes.getString("menu.DesktopLayout"), super.fCenter);
	    	item = layoutMenu.addMenuItem(sRes.getString("menuitem.Default"), 2000);
	    	item.setName("DefaultMenuItem");
	    	item = layoutMenu.addMenuItem(sRes.getString("menuitem.CommandWindowOnly"), IDMOLERMODE);
	    	item.setName("CommandWindowOnlyMenuItem");
	        item = layoutMenu.addMenuItem(sRes.getString("menuitem.Simple"), IDSIMPLECONFIG);
	        item.setName("SimpleMenuItem");
	        item = layoutMenu.addMenuItem(sRes.getString("menuitem.ShortHistory"), IDSHORTCONFIG);
	        item.setName("ShortHistoryMenuItem");
	        item = layoutMenu.addMenuItem(sRes.getString("menuitem.TallHistory"), IDTALLCONFIG);
	        item.setName("TallHistoryMenuItem");
	        item = layoutMenu.addMenuItem(sRes.getString("menuitem.FivePanel"), ID5PANELCONFIG);
	        item.setName("FivePanelMenuItem");
	
	    	// Inserted at index 0 after addViewMenuItems has run, so Desktop Layout sits above the
	    	// standard View items.
	    	menu.insert(layoutMenu, 0); 	
	        super.fMenubar.add(menu);
		}
		
		if (!EditorApplication.isStandalone()) {
			menu = new DTMenu(sRes.getString("menu.Web"), super.fCenter);
			item = menu.addMenuItem(sRes.getString("menuitem.TheMathWorksWebSite"), IDWEBSITE);
			item.setName("TheMathWorksWebSite");
			item = menu.addMenuItem(sRes.getString("menuitem.MATLABCentral"), IDMATLABCENTRAL);
			item.setName("MATLABCentral");
			item = menu.addMenuItem(sRes.getString("menuitem.MATLABFileExchange"), IDFILE_EXCHANGE);
			item.setName("MATLABFileExchange");
			item = menu.addMenuItem(sRes.getString("menuitem.MATLABNewsgroupAccess"), IDNEWSGROUP);
			item.setName("MATLABNewsgroupAccess");

			item = menu.addMenuItem(sRes.getString("menuitem.CheckForUpdates"), IDUPDATE);
			item.setName("CheckForUpdates");
			// Component menubars (fDesktopExists false) leave Check for Updates at the command
			// center's default state; desktop ones follow the ready flag.
			if (fDesktopExists)
				super.fCenter.setCommandEnabled(IDUPDATE, sMatlabReady);

			item = menu.addMenuItem(sRes.getString("menuitem.Products"), IDNEWPROD);
			item.setName("Products");
		
			// The student and full versions share the IDJOINACCESS ID, so doCommand repeats this
			// version check to choose the matching address.
			if (Matlab.isStudentVersion())
			{
				item = menu.addMenuItem(sRes.getString("menuitem.StudentVersionRegistration"), IDJOINACCESS);
				item.setName("StudentVersionRegistration");
			}
			else
			{
				item = menu.addMenuItem(sRes.getString("menuitem.Membership"), IDJOINACCESS);
				item.setName("Membership");
			}
		
			item = menu.addMenuItem(sRes.getString("menuitem.TechnicalSupportKnowledgeBase"), IDTECHSUPP);
			item.setName("TechnicalSupportKnowldegeBase");
		
			super.fMenubar.add(menu);
		}
		
		// Add the Window menu for the Main Frame only
		if (super.fDesktopExists)
			super.fMenubar.add(WindowRegistry.getRegistry().getWindowMenu(frame));
			
		// Add the Help menu
		menu = new DTMenu(DTMenuBar.sRes.getString("menu.Help"), super.fCenter);
		// The standalone editor's Help menu holds only About.
		if (!EditorApplication.isStandalone()) {
			item = menu.addMenuItem(sRes.getString("menuitem.MATLABHelp"), IDMATLABHELP);
			item.setName("MATLABHelpMenuItem");
			item = menu.addMenuItem(sRes.getString("menuitem.Demos"), IDDEMOS);
			item.setName("DemosMenuItem");
			// Full Product Family Help (4001) and Using the Desktop appear only on the main frame.
			if (super.fIsMainFrame)
			{
				item = menu.addMenuItem(sRes.getString("menuitem.FullProductFamilyHelp"), 4001);
				item.setName("FullProductFamilyHelpMenuItem");
				item = menu.addMenuItem(sRes.getString("menuitem.UsingtheDesktop"), IDHELPDESKTOP);
				item.setName("UsingtheDesktopMenuItem");
			}
			// context sensitive help is not an IDE feature
			addContextSpecificHelpMenu(menu);
		}
		// About is added in every mode and is always the last Help item.
		item = menu.addMenuItem(sRes.getString("menuitem.AboutMATLAB"), IDABOUTML);
		item.setName("AboutMATLABMenuItem");
		if (fDesktopExists)
			super.fCenter.setCommandEnabled(IDABOUTML, sMatlabReady);
		super.fMenubar.add(menu);
		
		// Returns the same fMenubar that was filled in, so callers and the superclass share one
		// menu bar object.
		return super.fMenubar;
	}
	
	/**
	 * Merges the "File", "Edit", "View", and "Help" menus and leaves the rest
	 * on their default states.
	 */
	void reset()
	{
		DTMenu menu;
		MWMenuComponent item;
		
    	// Re-reads the client name first, because the Close label, its enable state and the
    	// context-help item added below all depend on it.
    	super.fName = getClientName(super.fExternalFrame);
		
		// Menus are matched by their localized label, so a menu whose label differs from the
		// resource strings is left untouched.
		for (int i = 0; i < super.fMenubar.getMenuCount(); i++)
		{
			MWMenu menu_i = super.fMenubar.getMenu(i);
			
			// Menus that are not DTMenu cannot take addMenuItem, so they are skipped.
			if (!(menu_i instanceof DTMenu))
				continue;
				
			menu = (DTMenu)menu_i;
			if (menu.getLabel().equals(sRes.getString("menu.File")))
			{
				Object[] objs = {super.fName};
				// For example, a client named Workspace gets a Close label built from the
				// CloseThisComponent pattern with Workspace filled in.
				item = menu.addMenuItem(MessageFormat.format(sRes.getString("menuitem.CloseThisComponent"),
										objs), 135);
				item.setName("CloseComponentMenuItem");
				// Close is disabled when the client name is empty, since there is no named
				// component to close.
				super.fCenter.setCommandEnabled(135, !super.fName.equals(""));
				// Drops whatever item sits first in the File menu; after createMenubar that is the
				// New submenu or the New M-file item, which the next branch adds again.
				menu.remove(0);
				if (!EditorApplication.isStandalone()) { //NOTE: not added for editor
					menu.addMenu(createNewSubmenu(super.fCenter, true));
				} else {
					item = menu.addMenuItem(sRes.getString("menuitem.NewMfile"), 100);
					item.setName("NewMfileMenuItem");
				}
		        item = menu.addMenuItem(getMenuLabel(550), 550);
		        item.setName("PageSetupMenuItem");
	    	    item = menu.addMenuItem(getMenuLabel(551), 551);
		        item.setName("PrintMenuItem");
	    	    item = menu.addMenuItem(getMenuLabel(560), 560);
		        item.setName("PrintSelectionMenuItem");
			}
			else if (menu.getLabel().equals(sRes.getString("menu.Edit")))
			{
				createDefaultEditMenu(menu);
			}
			else if (menu.getLabel().equals(sRes.getString("menu.View")))
			{
    			addViewMenuItems(menu);
			}
			else if (menu.getLabel().equals(sRes.getString("menu.Help")))
			{
				addContextSpecificHelpMenu(menu);
			}
		}
	}
	
	/*
	 * Checks whether the new component has a different menubar than the 
	 * current one.
	 */
	boolean isNewComponentDifferent(Component comp)
	{
		// Compares only the current menu count against a fixed count per component kind; it does
		// not inspect menu labels.
		int menuCount = getMenubar().getMenuCount();

		// Editor containers expect 9 menus, help browsers 7, and every other component 6; any
		// other count reports a difference.
		if (comp instanceof EditorViewContainer)
		{
			if (menuCount != 9)
				return true;
		}
		else if (comp instanceof HelpBrowser)
		{
			if (menuCount != 7)
				return true;
		}
		else
		{
			if (menuCount != 6)
				return true;
		}
		
		return false;
	}
	
    /**
     * Gets the menu label which corresponds to the menu id passed in
     * @param id A menu id in the range of MLMenuBar IDs
     * @return A String that is the specified menu label
     */
    public static String getMenuLabel(int id)
    {
  		// The three Clear labels and Import Data are resolved here; every other ID goes to
  		// DTMenuBar.
  		switch (id)
    	{
    		case IDIMPORT :
    			return sRes.getString("menuitem.ImportData");
    		case IDCLEAR_CW :
    	    	return sRes.getString("menuitem.ClearCommandWindow");
    		case IDCLEAR_CH :	
    	    	return sRes.getString("menuitem.ClearCommandHistory");
    		case IDCLEAR_WS :
    	    	return sRes.getString("menuitem.ClearWorkspace");
    		default:
    			return DTMenuBar.getMenuLabel(id);
    	}
    }    
    
	/*
	 * Creates the default Edit menu (with an Undo, Redo, Cut, Copy, Paste, 
	 * Paste Special, Select All, Delete and Find).
	 */
	private void createDefaultEditMenu(DTMenu menu)
    {
    	MWMenuComponent item;
    	
    	item = menu.addMenuItem(getMenuLabel(800), 800);
        item.setName("UndoMenuItem");
    	item = menu.addMenuItem(getMenuLabel(810), 810);
        item.setName("RedoMenuItem");
    	item = menu.addMenuItem(getMenuLabel(900), 900);
        item.setName("CutMenuItem");
    	item = menu.addMenuItem(getMenuLabel(910), 910);
        item.setName("CopyMenuItem");
    	item = menu.addMenuItem(getMenuLabel(920), 920);
        item.setName("PasteMenuItem");
    	item = menu.addMenuItem(getMenuLabel(930), 930);
        item.setName("PasteSpecialMenuItem");
    	item = menu.addMenuItem(getMenuLabel(1060), 1060);
        item.setName("SelectAllMenuItem");
    	item = menu.addMenuItem(getMenuLabel(1070), 1070);
        item.setName("DeleteMenuItem");
    	item = menu.addMenuItem(getMenuLabel(1100), 1100);
        item.setName("FindMenuItem");
    	// The Clear items go last and only outside the standalone editor, matching the doCommand
    	// cases that evaluate clc, clear the history or clear the workspace.
    	if (!EditorApplication.isStandalone()) {
    		item = menu.addMenuItem(getMenuLabel(IDCLEAR_CW), IDCLEAR_CW);
            item.setName("ClearCommandWindowMenuItem");
            item = menu.addMenuItem(getMenuLabel(IDCLEAR_CH), IDCLEAR_CH);
            item.setName("ClearCommandHistoryMenuItem");
            item = menu.addMenuItem(getMenuLabel(IDCLEAR_WS), IDCLEAR_WS);
            item.setName("ClearWorkspaceMenuItem");
    	}
    }
    
    /*
     * Adds a context specific menuitem under the Help menu so that the user
     * can get help on the current Component/Dialog/Window.
     * @param menu the root help menu.
     */
    private void addContextSpecificHelpMenu(DTMenu menu)
    {
    	// Add context specific help menu item
    	Object[] objs = {super.fName};
    	// The default label fills the client name into the UsingThis pattern; the checks below
    	// replace it for specific clients.
    	String helpText = MessageFormat.format(sRes.getString("menuitem.UsingThis"), objs);
    	
    	// The Array Editor check is by prefix, so any client whose name starts with Array Editor
    	// gets the same help label; an empty name gets a generic current-window label.
    	if (super.fName.equals(sRes.getString("Help")))
    		helpText = sRes.getString("menuitem.UsingHelp");
    	else if (super.fName.equals(sRes.getString("CurrentDirectory")))
    		helpText = sRes.getString("menuitem.UsingtheCurrentDirectoryBrowser");
    	else if (super.fName.equals(sRes.getString("Workspace")))
    		helpText = sRes.getString("menuitem.UsingtheWorkspaceBrowser");
    	else if (super.fName.startsWith("Array Editor"))
    		helpText = sRes.getString("menuitem.UsingtheArrayEditor");
    	else if (super.fName.equals(""))
    		helpText = sRes.getString("menuitem.UsingtheCurrentWindow");
    		
    	MWMenuComponent item = menu.addMenuItem(helpText, 4051);
        item.setName("ComponentHelpMenuItem");
    	// With an empty client name the item is present but disabled, and doCommand then ignores
    	// 4051.
    	super.fCenter.setCommandEnabled(4051, !super.fName.equals(""));
    }
    
    /**
     * Builds a fresh New submenu for the given command center with M-file, Figure, Model and GUI
     * items (IDs 100, 110, 120, 125), each run by doCommand through a MATLAB eval.
     */
    public static DTMenu createNewSubmenu(MWCommandCenter center, boolean isStandalone) {
    	DTMenu newMenu = new DTMenu(sRes.getString("menuitem.New"), center);
    	MWMenuComponent item;
    	// The flag only chooses which addMenuItem overload adds the M-file item; the other three
    	// items are the same either way.
    	if (isStandalone) {
    		item = newMenu.addMenuItem(sRes.getString("menuitem.Mfile"), 100);
    		item.setName("MfileMenuItem");
    	} else {
    		item = newMenu.addMenuItem(sRes.getString("menuitem.Mfile"), 100, -1);
        	item.setName("MfileMenuItem");
        }
        item = newMenu.addMenuItem(sRes.getString("menuitem.Figure"), 110);
        item.setName("FigureMenuItem");
        item = newMenu.addMenuItem(sRes.getString("menuitem.Model"), 120);
        item.setName("ModelMenuItem");
        item = newMenu.addMenuItem(sRes.getString("menuitem.GUI"), 125);
        item.setName("GUIMenuItem");
    	return newMenu;
    }
    
    /**
     * Overrides the addViewMenuItems method so that it builds the File Browser and Workspace Browser submenus in
     * the View menu if those exist
     */
	protected void addViewMenuItems(DTMenu menu)
    {
		// Runs the superclass items first, then, on the main frame only, syncs the browser
		// submenus with visibility.
		super.addViewMenuItems(menu);
		
		// Add File Browser and Workspace Browser submenu items if necessary
		if (super.fIsMainFrame)
		{
			DTMenu subMenu;
			FileBrowser fileBrowser = FileBrowser.getFileBrowser();
			if (fileBrowser != null)
			{
				// There is a File Browser
				if (fileBrowser.isVisible())
				{
					// The File Browser is visible so its submenu should be a child of the View menu
					subMenu = fileBrowser.getViewMenu();
					// The field records what was added, so repeated calls (for example from reset)
					// do not add the same submenu twice.
					if (subMenu != null && fFileBrowserViewMenu==null)
					{
						menu.addMenu(subMenu);
						fFileBrowserViewMenu = subMenu;
					}
				}
				else
				{
					// The File Browser is not visible so remove its submenu if necessary
					if (fFileBrowserViewMenu!=null)
					{
						// Removal uses the stored reference, so it works even if the browser's
						// getViewMenu would now return a different object.
						menu.remove(fFileBrowserViewMenu);
						fFileBrowserViewMenu = null;
					}
				}
			}
	
			// The workspace browser follows the same add-once and remove-when-hidden rules as the
			// file browser above.
			WorkspaceBrowser workspaceBrowser = WorkspaceBrowser.getWorkspaceBrowserIfExists();
			if (workspaceBrowser != null)
			{
				// The Workspace Browser exists
				if (workspaceBrowser.isVisible())
				{
					// The Workspace Browser is visible so its submenu should be a child of the View menu
					subMenu = workspaceBrowser.getViewMenu();
					if (subMenu != null && fWorkspaceBrowserViewMenu==null)
					{
						menu.addMenu(subMenu);
						fWorkspaceBrowserViewMenu = subMenu;
					}
				}
				else
				{
					// The Workspace Browser isn't visible so its submenu should not be a child of the View menu
					if (fWorkspaceBrowserViewMenu!=null)
					{
						menu.remove(fWorkspaceBrowserViewMenu);
						fWorkspaceBrowserViewMenu = null;
					}
				}
			}
			
			// Drops a trailing separator so the View menu does not end with a divider after
			// browser submenus come and go.
			if ((menu.getItem(menu.getItemCount() - 1)).getLabel().equals("-"))
				menu.remove(menu.getItemCount() - 1);
		}
	}
	
	/*
	 * Called when MATLAB has connected with the desktop.
	 */
	static void setMatlabReady()
	{
		// Set before walking the frames, so menubars built from now on enable these commands
		// directly in createMenubar.
		sMatlabReady = true;
		
		// Without a desktop or dock manager, only the flag changes, and existing menubars keep
		// their disabled items.
		if (sDesktop != null)
		{
			DTDockManager dockManager = sDesktop.getDockManager();
			if (dockManager != null)
			{
				DTExternalFrame dockFrame;
				Vector dockerList = dockManager.getDTContainerList();
				
				if (dockManager == null)
					return;
				
				// Walks every container in the dock manager and skips null entries.
				for (int i = 0; i < dockerList.size(); i++)
				{
					DTContainer dock = (DTContainer)dockerList.elementAt(i);
					if (dock == null)
						continue;
					
					dockFrame = dock.getContainingFrame();
					if (dockFrame != null)
					{
						// Enables About, Preferences (510) and Check for Updates on each frame
						// that contains a container, the same three items createMenubar ties to
						// sMatlabReady.
						dockFrame.enableCommand(IDABOUTML, true);
						dockFrame.enableCommand(510, true);
						dockFrame.enableCommand(IDUPDATE, true);
					}
				}
			}
		}
	}
	
	/**
     * Executes the given menu command if it is enabled.
     */
	public void doCommand(int command)
    {
    	// Disabled commands are dropped silently, so a disabled item cannot run even if invoked
    	// programmatically.
    	if (!super.fCenter.getCommandEnabled(command))
    		return;
    	
    	switch (command)
    	{
    		// New M-file opens a new document directly in the standalone editor, and otherwise
    		// evaluates edit in MATLAB.
    		case 100:
    			if (EditorApplication.isStandalone()) {
	    			EditorApplication.newDocument();
	    		} else {
	    			sMatlab.evalConsoleOutput("edit");
	    		}
    			break;
    		case 110:
    			sMatlab.evalConsoleOutput("figure");
    			break;
    		case 120:
    			sMatlab.evalConsoleOutput("open_system(new_system);");
    			break;
    		case 125:
    			sMatlab.evalConsoleOutput("guide");
    			break;
    		case 130:
    			sMatlab.evalConsoleOutput("uiopen");
    			break;
    		case IDPATHBROWSER:
    			sMatlab.evalConsoleOutput("pathtool;");
    			break;
			case IDWEBSITE:
				sendUrlToExternalBrowser("http://www.vendor.example");
				break;
			case IDMATLABCENTRAL:
				sendUrlToExternalBrowser("http://www.vendor.example/matlabcentral_redirect");
				break;
			case IDFILE_EXCHANGE:
				sendUrlToExternalBrowser("http://www.vendor.example/fileexchange_redirect");
				break;
			case IDNEWSGROUP:
				sendUrlToExternalBrowser("http://www.vendor.example/newsreader_redirect");
				break;
			case IDNEWPROD:
				sendUrlToExternalBrowser("http://www.vendor.example/products");
				break;
			case IDJOINACCESS:
				if (Matlab.isStudentVersion())
					sendUrlToExternalBrowser("http://www.vendor.example/student");
				else
					sendUrlToExternalBrowser("http://www.vendor.example/membership");
				break;
			case IDTECHSUPP:
				sendUrlToExternalBrowser("http://www.vendor.example/support");
				break;
			case 701:
				sMatlab.evalConsoleOutput("exit");
				break;
			// Layout commands act only when the desktop is an MLDesktop; otherwise they do
			// nothing.
			case IDMOLERMODE:
		    	if (sDesktop != null && sDesktop instanceof MLDesktop)
		    		((MLDesktop)sDesktop).setMolerMode();
				break;
			case IDSIMPLECONFIG:
		    	if (sDesktop != null && sDesktop instanceof MLDesktop)
		    		((MLDesktop)sDesktop).setSimpleLayout();
				break;
			case IDSHORTCONFIG:
		    	if (sDesktop != null && sDesktop instanceof MLDesktop)
		    		((MLDesktop)sDesktop).setShortLayout();
				break;
			case IDTALLCONFIG:
		    	if (sDesktop != null && sDesktop instanceof MLDesktop)
		    		((MLDesktop)sDesktop).setTallLayout();
		    	break;
			case ID5PANELCONFIG:
		    	if (sDesktop != null && sDesktop instanceof MLDesktop)
		    		((MLDesktop)sDesktop).set5PanelLayout();
		    	break;
			// Paste Special runs the import tool in paste-special mode rather than pasting text
			// itself.
			case 930:
				sMatlab.evalConsoleOutput("uiimport('-pastespecial')");
				break;
			case IDCLEAR_CW:
    	    	sMatlab.evalConsoleOutput("clc");
				break;
			case IDCLEAR_CH:
				// Clears history through CommandHistory directly, with no MATLAB eval and no
				// confirmation.
				CommandHistory.deleteAllHistoryForDesktop();
				break;
			case IDCLEAR_WS:
				{
					MWAlert alert = null;
						
					// Uses the proxy's top-level window as the alert parent when there is no
					// external frame; if that window is not a Frame, no alert is made.
					if (super.fExternalFrame == null && super.fFrameProxy != null)
					{
						Window topLevelWindow = MWUtils.getTopLevelWindow(super.fFrameProxy);
						
						if (topLevelWindow != null && topLevelWindow instanceof Frame)
						{
							alert = MWAlert.warningAlert((Frame)topLevelWindow, 
								sRes.getString("MATLAB"), 
								sRes.getString("msg.ClearWorkspace"),
								3);
						}
					}
					else
					{
						alert = MWAlert.warningAlert(super.fExternalFrame, 
								sRes.getString("MATLAB"), 
								sRes.getString("msg.ClearWorkspace"),
								3);
					}
			
				    // The workspace is cleared only when an alert exists and its reply is 3;
				    // without an alert, nothing is cleared.
				    if (alert != null && alert.getReply() == 3)
				    	sMatlab.evalConsoleOutput("clear");
				}
				break;
			case IDIMPORT:
				sMatlab.evalConsoleOutput("uiimport -file");
				break;
            case 460:
				{
                    Frame frame = null;
                    
                    // Uses the same parent-frame choice as Clear Workspace, but here frame may
                    // stay null and is still passed to saveAllVariables.
                    if (super.fExternalFrame == null && super.fFrameProxy != null)
                    {
                        Window topLevelWindow = MWUtils.getTopLevelWindow(super.fFrameProxy);

                        if (topLevelWindow != null && topLevelWindow instanceof Frame)
                            frame = (Frame)topLevelWindow;
                    }
                    else
                    {
                        frame = super.fExternalFrame;
                    }
                    
                    // Saving goes straight to WorkspaceCommands with the chosen frame as the
                    // parent.
                    WorkspaceCommands.saveAllVariables(frame);
                }
                break;			
			case 4001:
			    // This call and 4000 and 4051 below are synchronous, so the wait cursor is reset
			    // right after the call returns.
			    setWaitCursor(true);
				HelpBrowser.createHelpBrowser();
				setWaitCursor(false);
		    	break;
		    case IDMATLABHELP:
		    	setWaitCursor(true);
    	    	// The doc and demo evals are asynchronous, so the cursor is reset by
    	    	// WaitCursorCompletionObserver when MATLAB finishes, not here.
    	    	sMatlab.eval("doc matlab/;", new WaitCursorCompletionObserver());
		    	break;
		    case IDDEMOS:
		    	setWaitCursor(true);
    	    	sMatlab.eval("demo;", new WaitCursorCompletionObserver());
		    	break;
		    // Context help opens the topic that showHelpForComponent chooses from fName.
		    case 4051:
		    	setWaitCursor(true);
		    	showHelpForComponent();
		    	setWaitCursor(false);
		    	break;
			case 510:
				doPrefs();
				break;
			case 4000:
				setWaitCursor(true);
				HelpBrowser.invoke();
				setWaitCursor(false);
				break;
			case IDABOUTML:
				// Outside standalone mode, About needs an external frame; with a null frame, for
				// example on a component menubar, this case does nothing.
				if (EditorApplication.isStandalone()) {
					IDEEditor.doAboutBox();
				} else if (super.fExternalFrame != null) {
					int hwnd = 0;
					// On Windows the frame's native handle parents the About box; elsewhere the
					// box is deferred until MATLAB is ready.
					if (PlatformInfo.isWindows()) {
						hwnd = NativeJava.hWndFromComponent(super.fExternalFrame);						
						NativeMatlab.nativeDisplayAboutBox(hwnd);
					} else {
						// Queues the doAboutBox runnable shown above.
						Matlab.whenMatlabReady(new doAboutBox());
					}
					
				}
				break;
			case IDUPDATE:
			    setWaitCursor(true);
			    UpdateCheck.invoke(super.fExternalFrame);
				setWaitCursor(false);
				break;
    		default:
    			// Unhandled IDs, including 2000 and the Edit commands, fall through to DTMenuBar.
    			super.doCommand(command);
    			break;
    	}
    }
    
	private void sendUrlToExternalBrowser(String url) {
		// open external browser using a web() call
		
		Object [] args = new Object [2];
		// Matches a web(url, '-browser') call in MATLAB, which asks for the system browser.
		args[0] = url;
		args[1] = "-browser";
		
		try
		{
			// Passes null as the third argument to feval; no result is read back.
			sMatlab.feval("web", args, null);
		}
		catch (Exception e)
		{
			// A failing call is only printed; the menu command simply ends without opening
			// anything.
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.mathworks.mwt.MWClipboardListener#clipboardContentTypeChanged(java.awt.datatransfer.DataFlavor[])
	 */
	public void clipboardContentTypeChanged(DataFlavor[] availableTypes) {
		// Paste Special follows the clipboard contents unless running as the standalone editor,
		// where it stays disabled.
		if (!EditorApplication.isStandalone()) {
			// A null flavor array means nothing usable is on the clipboard, so Paste Special is
			// disabled.
			super.fCenter.setCommandEnabled(930, availableTypes !=null );
		} else {
			super.fCenter.setCommandEnabled(930, false );
		}
		
	}
	
    /*
     * Builds the help topic depending on the component and invokes the help
     * browser to get help.
     */
    private void showHelpForComponent()
    {
		// Defaults to the desktop topic in matlab_env when the name matches no known client.
		String component = super.fName;
		String productDir = "matlab_env";
		String tocFile = "matlabenvironment_desktop";

		// Array Editor names are cut down to their prefix, so every Array Editor client maps to
		// one topic.
		if (component.startsWith("Array Editor"))
    		component = "Array Editor";
    	
    	if (component.equals(sRes.getString("LaunchPad")))
    		tocFile = "matlabenvironment_productexplorer";
   		else if (component.equals(MLDesktop.getCommandWindowName()))
    		tocFile = "matlabenvironment_commands";
    	else if (component.equals(sRes.getString("CommandHistory")))
    		tocFile = "matlabenvironment_commandhistory";
    	else if (component.equals(sRes.getString("Help")))
    		tocFile = "matlabenvironment_helpbrowser";
    	else if (component.equals(sRes.getString("Workspace")))
    		tocFile = "matlabenvironment_workspacebrowser";
    	else if (component.equals("Array Editor"))
    		tocFile = "matlabenvironment_arrayeditor";
    	else if (component.equals(sRes.getString("CurrentDirectory")))
    		tocFile = "matlabenvironment_filebrowser";
    	else if (component.equals(sRes.getString("Profiler")))
    	{
    		// Only the Profiler changes the product directory as well as the topic file.
    		productDir = "matlab_prog";
    		tocFile = "profiler";
    	}

		// Passes the external frame, which is null on component menubars, as the context for
		// displayTopic.
		HelpBrowser helpBrowser = HelpBrowser.getHelpBrowser();
		helpBrowser.displayTopic(null, productDir, tocFile, super.fExternalFrame);
    }
    
    /*
     * Calls the correct version of Prefs depending on the component.
     */
    private void doPrefs()
    {
    	// An empty client name opens the general preferences; otherwise the name picks the page,
    	// with Array Editor names reduced to their prefix as in showHelpForComponent.
    	String name = super.fName;
    	
    	if (name.equals(""))
    		PrefsDialog.showPrefsDialog();
    	else
    	{
    		if (name.startsWith("Array Editor"))
    			name = "Array Editor";
    		PrefsDialog.showPrefsDialog(name);
    	}
    }
    
    /**
     * Sets or clears the wait cursor on the external frame; callers pair true with a later false,
     * either inline or through WaitCursorCompletionObserver.
     */
    private void setWaitCursor(boolean flag)
    {
    	// Without an external frame, for example on component menubars, the cursor is left
    	// unchanged.
    	if (super.fExternalFrame != null)
    	{
    		if (flag)
				((Window)super.fExternalFrame).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else
			{
				((Window)super.fExternalFrame).setCursor(Cursor.getDefaultCursor());
			}
    	}
    }
}
