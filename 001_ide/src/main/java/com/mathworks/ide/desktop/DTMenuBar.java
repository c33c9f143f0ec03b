/*
 * Builds the menubar for desktop frames and for standalone component frames, and carries out the
 * commands those menus send. Each menu item carries an integer command ID that is registered with
 * an MWCommandCenter. doCommand runs the enabled commands, mostly by sending MATLAB command
 * strings through one shared Matlab instance. Both factory methods construct an instance and then
 * call createMenubar, and reset later rebuilds the labels that depend on the frame's active
 * client. Static state is shared by every menubar: the master View-menu checkbox items, the next
 * dynamic command ID and the MATLAB-ready flag. addComponentToViewMenu fills that state,
 * addViewMenuItems copies it into each View menu, and setViewMenuItemState keeps the copies in
 * step.
 */
package com.mathworks.ide.desktop;

import com.mathworks.ide.CommandHistory;
import com.mathworks.ide.browsers.FileBrowser;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.editor.EditorMRUFiles;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.ide.workspace.WorkspaceBrowser;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Desktop component menubar.
 *
 */
public class DTMenuBar implements MWCommandTarget, MWClipboardListener
{
    /**
     * All menu labels and component names come from this bundle. reset and setViewMenuItemState
     * find menus by comparing their labels with these strings, so a label and the key it is looked
     * up by must stay consistent.
     */
    public static ResourceBundle sRes = 
        ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

    // the standard menu commands for all first level menus
    public static final int IDNEWMFILE = 100;
    public static final int IDNEWFIG = 110;
    public static final int IDNEWMODEL = 120;
    public static final int IDNEWGUI = 125;
    public static final int IDOPEN = 130;
    public static final int IDCLOSE = 135;
    public static final int IDIMPORT = 450;
    public static final int IDSAVEWORKSPACE = 460;
    public static final int IDPATHBROWSER = 500;
    public static final int IDPREFS = 510;
    public static final int IDPRINT = 550;
    public static final int IDPRINTSEL = 560;
    public static final int IDCLOSEWINDOW = 700;
    public static final int IDQUIT = 701;
    public static final int IDUNDO = 800;
    public static final int IDREDO = 810;
    public static final int IDCUT = 900;
    public static final int IDCOPY = 910;
    public static final int IDPASTE = 920;
    public static final int IDPASTESPECIAL = 930;
    public static final int IDSELECTALL = 1060;
    public static final int IDDELETE = 1070;
    public static final int IDCLEAR_CW = 1250;
    public static final int IDCLEAR_CH = 1260;
    public static final int IDCLEAR_WS = 1270;
    /**
     * Desktop layout commands. Dynamically assigned View-menu IDs start at 2100 (sNextCommandID),
     * which places them between these IDs and the web and help IDs from 3000 upward.
     */
    public static final int IDDEFCONFIG = 2000;
    public static final int IDMOLERMODE = 2001;
    public static final int IDSIMPLECONFIG = 2002;
    public static final int IDSHORTCONFIG = 2003;
    public static final int IDTALLCONFIG = 2004;
    public static final int ID5PANELCONFIG = 2005;
    public static final int IDUNDOCK = 2010;
    public static final int IDDOCK = 2020;
    public static final int IDWEBSITE = 3000;
    public static final int IDTECHSUPP = 3001;
    public static final int IDNEWPROD = 3002;
    public static final int IDJOINACCESS = 3004;
    public static final int IDHELPBROWSER = 4000;
    public static final int IDFULLPRODHELP = 4001;
    public static final int IDMATLABHELP = 4002;
    public static final int IDHELPDESKTOP = 4050;
    public static final int IDHELPONCOMPONENT = 4051;
    public static final int IDDEMOS = 4100;
    public static final int IDABOUTML = 4200;

    public static final int IDSIMULINK = 70;




    /**
     * Counter for component checkbox items. Each addComponentToViewMenu call uses the current
     * value and then increments it, so the first component gets 2100 and the second 2101.
     * resetNextCommandID sets it back to 2100.
     */
    private static int sNextCommandID = 2100;

    /**
     * One Matlab instance for all menubars, built on a looper named "DTMenuBar". Every
     * evalConsoleOutput, evalNoOutput and feval call in this class goes through it.
     */
    private static Matlab sMatlab = new Matlab(new MWLooper("DTMenuBar"));

    /**
     * Receives item selections from these menus and holds each command's enabled state, which
     * doCommand checks before acting.
     */
    private MWCommandCenter fCenter;
    /**
     * Set by createMenubar. It is null for component menubars and for desktop menubars created
     * without a frame; close, about, alert and help handling all branch on it.
     */
    private DTExternalFrame fExternalFrame;
    /**
     * When true, createMenubar adds the registry's Window menu.
     */
    private boolean fDesktopExists;
    /**
     * True only when the containing frame is a DTMainFrame. It selects Undock over Dock, adds the
     * extra help items and enables the browser View submenus.
     */
    private boolean fIsMainFrame = false;
    /**
     * Guards against copying the component checkbox items into this View menu more than once.
     */
    private boolean fViewMenuItemsAdded = false;

    private MWMenuBar fMenubar;
    /**
     * Set only by createComponentMenubar; Close and Close Window hide this proxy when there is no
     * external frame.
     */
    private MWFrameProxy fFrameProxy; // for component menus only
    /**
     * Short name of the active client, or the frame title for component menubars. An empty string
     * means no client, which disables Close, Undock and component help.
     */
    private String fName = "";
    /**
     * Shows the about box with a handle argument of 0. doCommand queues it through
     * Matlab.whenMatlabReady on platforms other than Windows.
     */
    class doAboutBox implements Runnable 
    {
        public void run()
        {
            NativeMatlab.nativeDisplayAboutBox(0);
        }
    }

    /**
     * Master checkbox items, one per registered component, shared by all menubars. View menus hold
     * copies made from these, and setViewMenuItemState updates both the masters and the copies.
     */
    private static Vector fComponentMenuItemVector = new Vector();

    /**
     * The file browser's View submenu while it is inserted into this menubar's View menu, or null.
     * Testing it before inserting prevents a second copy from being added.
     */
    private DTMenu fFileBrowserViewMenu;
    /**
     * Same role as fFileBrowserViewMenu, for the workspace browser's submenu.
     */
    private DTMenu fWorkspaceBrowserViewMenu;

    /**
     * Stays false until setMatlabReady runs. Menubars built earlier in a desktop start with
     * Preferences and About disabled, and setMatlabReady enables those commands in each container
     * frame afterwards.
     */
    private static boolean sMatlabReady = false;

    
    /**
     * Does not build any menus, so createMenubar must follow. With a null command center, one
     * targeting this instance is created, so this menubar handles its own commands. Registering as
     * a clipboard listener keeps Paste Special in step with the clipboard.
     */
    public DTMenuBar(MWCommandCenter commandCenter, 
		     boolean desktopExists,
		     boolean isMainFrame)
    {
	if (commandCenter == null) {
	    commandCenter = new MWCommandCenter(this);
	}
	fMenubar = new MWMenuBar(commandCenter);
	fCenter = commandCenter;
	fDesktopExists = desktopExists;
	fIsMainFrame = isMainFrame;
	MWClipboardMonitor.addListener(this);
    }
    
    /**
     * Builds a menubar with its own command center, no desktop Window menu and no main-frame
     * items. The proxy title becomes fName, and because createMenubar receives null it does not
     * overwrite that name.
     */
    public static DTMenuBar createComponentMenubar(MWFrameProxy frameProxy)
    {
        DTMenuBar dtmenubar = new DTMenuBar(null, false, false);
        dtmenubar.fFrameProxy = frameProxy;
        dtmenubar.fName = frameProxy.getTitle();
        dtmenubar.createMenubar(null);
        return dtmenubar;
    }

    /**
     * The frame counts as main only if it is a DTMainFrame. A null frame gives a non-main menubar
     * with an empty client name.
     */
    public static DTMenuBar createDesktopMenubar(DTExternalFrame containingFrame,
						 MWCommandCenter commandCenter)
    {
	boolean isMainFrame = false;
	if (containingFrame != null && 
	    containingFrame instanceof DTMainFrame) {
	    isMainFrame = true;
	}
        DTMenuBar dtmenubar = new DTMenuBar(commandCenter, true, isMainFrame);
        dtmenubar.createMenubar(containingFrame);
        return dtmenubar;
    }

    public MWMenuBar getMenubar()
    {
        return fMenubar;
    }

    public boolean isMainFrame()
    {
	return fIsMainFrame;
    }

    /**
     * Appends menus in this order: File, Edit, View (only when a desktop exists), Web (only when
     * not standalone), Window (only for desktop menubars) and Help. It returns the same fMenubar
     * that getMenubar exposes.
     */
    public MWMenuBar createMenubar(DTExternalFrame containingFrame)
    {
	fExternalFrame = containingFrame;

        // the client name is only known when there is a containing frame
        if (fExternalFrame != null)
            fName = getClientName(fExternalFrame);
        
        DTMenu fileMenu = new DTMenu(sRes.getString("menu.File"), fCenter);
	// The New submenu goes in at index 0 because reset removes item 0, assuming it is the New
	// entry.
	if (!EditorApplication.isStandalone()) {
	    ((MWMenu)fileMenu).insert(createNewSubmenu(fCenter, true), 0);
	} else {
	    // when the editor is running standalone, 
	    // we always want "New M_File" in the New menu
	    fileMenu.addMenuItem(sRes.getString("menuitem.NewMfile"), 
				 IDNEWMFILE);
	}
	fileMenu.addMenuItem(sRes.getString("menuitem.Open"),
			     IDOPEN);
	// The label here is the plain Close text with the name appended; reset instead adds an item
	// formatted from a message pattern.
	fileMenu.addMenuItem(sRes.getString("menuitem.Close") + fName,
			     IDCLOSE);
        fileMenu.addMenuItem(sRes.getString("menuitem.Preferences"), 
			     IDPREFS);
	// Inside a desktop, Preferences stays disabled until MATLAB is ready, and doCommand ignores
	// disabled commands.
	if (MLDesktop.getMLDesktop() != null) {
	    fCenter.setCommandEnabled(IDPREFS, sMatlabReady);
	}

	if (!EditorApplication.isStandalone()) {
	    fileMenu.addMenuItem(getMenuLabel(IDSAVEWORKSPACE), 	
				 IDSAVEWORKSPACE);
	    fileMenu.addMenuItem(getMenuLabel(IDIMPORT), IDIMPORT);
	    fileMenu.addMenuItem(sRes.getString("menuitem.SetPath"), 
				 IDPATHBROWSER);

	} 
	fileMenu.addMenuItem(getMenuLabel(IDPRINT), 
			     IDPRINT);
	fileMenu.addMenuItem(getMenuLabel(IDPRINTSEL), 
			     IDPRINTSEL);
	// Both print commands start disabled in this menubar's command center.
	fCenter.setCommandEnabled(IDPRINTSEL, false);
	fCenter.setCommandEnabled(IDPRINT, false);


	// The recent-files entries are added after Print and before Exit.
	EditorMRUFiles.addToMenu(fileMenu);

	fileMenu.addMenuItem(sRes.getString("menuitem.ExitMATLAB"), 
			     IDQUIT);

        ((MWMenuComponent)fMenubar).add(fileMenu);

	DTMenu editMenu = new DTMenu(sRes.getString("menu.Edit"), fCenter);
	
	createDefaultEditMenu(editMenu);
	
	((MWMenuComponent)fMenubar).add(editMenu);

	// Undo, redo and the clipboard commands start disabled. Paste Special alone gets a computed
	// initial state below, and the clear commands are left in the command center's default state.
	fCenter.setCommandEnabled(IDUNDO, false);
	fCenter.setCommandEnabled(IDREDO, false);

	fCenter.setCommandEnabled(IDCUT, false);
	fCenter.setCommandEnabled(IDCOPY, false);
	fCenter.setCommandEnabled(IDPASTE, false);
	fCenter.setCommandEnabled(IDSELECTALL, false);
	fCenter.setCommandEnabled(IDDELETE, false);


	// clipboard info is not queried on Unix
	if (!PlatformInfo.isUnix()) {
	    Clipboard clipboard = 
		Toolkit.getDefaultToolkit().getSystemClipboard();
	    Transferable content = clipboard.getContents(this);
	    fCenter.setCommandEnabled(IDPASTESPECIAL, content != null);
	}
 	       
	// The Desktop Layout submenu is inserted at index 0 after addViewMenuItems runs, so it sits
	// above the dock or undock item and the component items.
	if (MLDesktop.getMLDesktop() != null) {
	    DTMenu viewMenu = new DTMenu(sRes.getString("menu.View"), 
                                         fCenter);
	    addViewMenuItems(viewMenu);

	    DTMenu desktopLayoutMenu =  new DTMenu(sRes.getString("menu.DesktopLayout"),
						   fCenter);
	    desktopLayoutMenu.addMenuItem(sRes.getString("menuitem.Default"), 
					  IDDEFCONFIG);
	    desktopLayoutMenu.addMenuItem(sRes.getString("menuitem.CommandWindowOnly"), 
					  IDMOLERMODE);
	    desktopLayoutMenu.addMenuItem(sRes.getString("menuitem.Simple"), 
					  IDSIMPLECONFIG);
	    desktopLayoutMenu.addMenuItem(sRes.getString("menuitem.ShortHistory"), 
					  IDSHORTCONFIG);
	    desktopLayoutMenu.addMenuItem(sRes.getString("menuitem.TallHistory"), 
					  IDTALLCONFIG);
	    desktopLayoutMenu.addMenuItem(sRes.getString("menuitem.FivePanel"), 
					  ID5PANELCONFIG);
	    ((MWMenu)viewMenu).insert(desktopLayoutMenu, 0);

	    ((MWMenuComponent)fMenubar).add(viewMenu);
	}


	if (!EditorApplication.isStandalone()) {
	    DTMenu webMenu = new DTMenu(sRes.getString("menu.Web"), fCenter);
	    webMenu.addMenuItem(sRes.getString("menuitem.TheMathWorksWebSite"),
				IDWEBSITE);
	    webMenu.addMenuItem(sRes.getString("menuitem.TechnicalSupportKnowledgeBase"),
				IDTECHSUPP);
	    webMenu.addMenuItem(sRes.getString("menuitem.Products"),
				IDNEWPROD);
	    // Both branches use IDJOINACCESS and differ only in the label; doCommand repeats the same
	    // student check to choose the page it opens.
	    if (Matlab.isStudentVersion()) {
		webMenu.addMenuItem(sRes.getString("menuitem.StudentVersionRegistration"),
				    IDJOINACCESS);
	    } else {
		webMenu.addMenuItem(sRes.getString("menuitem.Membership"),
				    IDJOINACCESS);
		
	    }
	    ((MWMenuComponent)fMenubar).add(webMenu);
	}
	
        // Component menubars pass false for fDesktopExists, so a null fExternalFrame from that
        // path never reaches getWindowMenu.
        if (fDesktopExists)
            ((MWMenuComponent)fMenubar).add(WindowRegistry.getRegistry().getWindowMenu(fExternalFrame));
        
        DTMenu helpMenu = new DTMenu(sRes.getString("menu.Help"), fCenter);
	if (!EditorApplication.isStandalone()) {
	    helpMenu.addMenuItem(sRes.getString("menuitem.MATLABHelp"), 
				IDMATLABHELP);
	    helpMenu.addMenuItem(sRes.getString("menuitem.Demos"),
				 IDDEMOS);
	    // Full product help and the desktop help item appear only on the main frame's Help menu.
	    if (fIsMainFrame) {
		helpMenu.addMenuItem(sRes.getString("menuitem.FullProductFamilyHelp"),
				     IDFULLPRODHELP);
		helpMenu.addMenuItem(sRes.getString("menuitem.UsingtheDesktop"), 
				     IDHELPDESKTOP);
	    }
	    // Appends the item labelled for the current client, which reset rebuilds when the client
	    // changes.
	    addContextSpecificHelpMenu(helpMenu);
	}
	
        helpMenu.addMenuItem(sRes.getString("menuitem.AboutMATLAB"),
			     IDABOUTML);

	// About follows the same readiness gate as Preferences.
	if (MLDesktop.getMLDesktop() != null) {
	    fCenter.setCommandEnabled(IDABOUTML, sMatlabReady);
	}

        ((MWMenuComponent)fMenubar).add(helpMenu);
        return fMenubar;
    }

    /**
     * Recomputes fName first because every label built below embeds it. With a null frame,
     * getClientName returns an empty string, so fName becomes empty. Menus are found by label, and
     * only File, Edit, View and Help are touched.
     */
    public void reset()
    {
        // reset name first!
        fName = getClientName(fExternalFrame);

        DTMenu helpMenu;
        DTMenu fileMenu;
        DTMenu editMenu;
        int ind;
        
        for (ind = 0; ind < ((MWMenuBar)fMenubar).getMenuCount(); ind++) {
	    MWMenu menu = ((MWMenuBar)fMenubar).getMenu(ind);
	    if (menu instanceof DTMenu) {
		DTMenu dtMenu = (DTMenu)menu;
		// Label matching means a menu whose label is not one of these resource strings, such as
		// Web or Window, passes through unchanged.
		if (((MWMenuComponent)dtMenu).getLabel().equals(sRes.getString("menu.File"))) {
		    fileMenu = dtMenu;
		    Object[] msgArgs = {fName};
		    fileMenu.addMenuItem(MessageFormat.format(sRes.getString("menuitem.CloseThisComponent"),
							      msgArgs),
					 IDCLOSE);
		    // Close is enabled only when there is an active client name.
		    fCenter.setCommandEnabled(IDCLOSE, !fName.equals(""));
		    // assumes the new menu item is always first
		    ((MWMenuComponent)fileMenu).remove(0);
		    if (!EditorApplication.isStandalone()) {
			fileMenu.addMenu(createNewSubmenu(fCenter, true));
		    } else {
			// when the editor is running standalone, 
			// we always want "New M_File" in the New menu
			fileMenu.addMenuItem(sRes.getString("menuitem.NewMfile"), 
					     IDNEWMFILE);
		    }
		    fileMenu.addMenuItem(getMenuLabel(IDPRINT), 
					 IDPRINT);
		    fileMenu.addMenuItem(getMenuLabel(IDPRINTSEL), 
					 IDPRINTSEL);
		    
		} else if (((MWMenuComponent)dtMenu).getLabel().equals(sRes.getString("menu.Edit"))) {
		    editMenu = dtMenu;
		    createDefaultEditMenu(editMenu);
		    
		} else if (((MWMenuComponent)dtMenu).getLabel().equals(sRes.getString("menu.View"))) {
		    addViewMenuItems(dtMenu);
		}
		else if (((MWMenuComponent)dtMenu).getLabel().equals(sRes.getString("menu.Help"))) {
		    helpMenu = dtMenu;
		    addContextSpecificHelpMenu(helpMenu);
		}
	    }
        }

    }


    /**
     * Create the default items for the edit menu.  Called from
     * createMenubar() and again from reset().
     */
    private void createDefaultEditMenu(DTMenu editMenu)
    {
        editMenu.addMenuItem(getMenuLabel(IDUNDO),
 			     IDUNDO);
        editMenu.addMenuItem(getMenuLabel(IDREDO), 
			     IDREDO);
        editMenu.addMenuItem(getMenuLabel(IDCUT), 
			     IDCUT);
        editMenu.addMenuItem(getMenuLabel(IDCOPY), 
			     IDCOPY);
        editMenu.addMenuItem(getMenuLabel(IDPASTE), 
			     IDPASTE);
	editMenu.addMenuItem(getMenuLabel(IDPASTESPECIAL), 
			     IDPASTESPECIAL);
        editMenu.addMenuItem(getMenuLabel(IDSELECTALL), 
			     IDSELECTALL);
        editMenu.addMenuItem(getMenuLabel(IDDELETE), 
			     IDDELETE);

	// The clear items act on the command window, command history and workspace, so standalone
	// editors omit them.
	if (!EditorApplication.isStandalone()) {
	    editMenu.addMenuItem(getMenuLabel(IDCLEAR_CW), 	
				 IDCLEAR_CW);
	    editMenu.addMenuItem(getMenuLabel(IDCLEAR_CH), 
				 IDCLEAR_CH);
	    editMenu.addMenuItem(getMenuLabel(IDCLEAR_WS), 
				 IDCLEAR_WS);
	}

    }

    /**
     * Starts from a generic label formatted with fName and replaces it for known components. For
     * example, when fName equals the Workspace resource string the label becomes the workspace
     * browser help text. Array editors are matched by prefix because their names carry extra text,
     * and an empty name gives the current-window label with the command disabled.
     */
    private void addContextSpecificHelpMenu(DTMenu helpMenu)
    {
        String helpString;

	Object[] msgArgs = { fName };
        helpString = MessageFormat.format(sRes.getString("menuitem.UsingThis"), 
					  msgArgs);
        if (fName.equals(sRes.getString("Help"))) {
            helpString = sRes.getString("menuitem.UsingHelp");
        } else if (fName.equals(sRes.getString("CurrentDirectory"))) {
            helpString = sRes.getString("menuitem.UsingtheCurrentDirectoryBrowser");
        } else if (fName.equals(sRes.getString("Workspace"))) {
            helpString = sRes.getString("menuitem.UsingtheWorkspaceBrowser");
        } else if (fName.startsWith("Array Editor")){
            helpString = sRes.getString("menuitem.UsingtheArrayEditor");
        } else if (fName.equals("")) {
            helpString = sRes.getString("menuitem.UsingtheCurrentWindow");
        }

        helpMenu.addMenuItem(helpString, IDHELPONCOMPONENT);
        fCenter.setCommandEnabled(IDHELPONCOMPONENT, !fName.equals(""));
    }

    /**
     * Creates the master item with the next free ID and registers it with the desktop's command
     * center, so toggling it reaches the desktop rather than this menubar. A desktop must exist
     * and be a Desktop, because of the cast. setCommand and addCommandSource see the same ID,
     * since the increment happens after the second use.
     */
    public static MWCheckboxMenuItem addComponentToViewMenu(String name, boolean isVisible)
    {
        // the item is registered with the desktop command center; copies of
        // each item are added to view menus in addViewMenuItems()
        
        MWCheckboxMenuItem componentMenuItem = new MWCheckboxMenuItem(name, isVisible);
        componentMenuItem.setCommand(sNextCommandID);
        ((Desktop)MLDesktop.getMLDesktop()).getCommandCenter().addCommandSource(componentMenuItem, sNextCommandID++);
        fComponentMenuItemVector.addElement(componentMenuItem);
        return componentMenuItem;
    }
    
    /**
     * Removes the master item and unregisters it from the desktop command center. Copies already
     * placed in View menus are not touched by this method.
     */
    public static void removeComponentFromViewMenu(MWCheckboxMenuItem item)
    {
        fComponentMenuItemVector.removeElement(item);
        ((Desktop)MLDesktop.getMLDesktop()).getCommandCenter().removeCommandSource(item, item.getCommand());
        
    }
    
    
    /**
     * Returns the dynamic ID counter to its starting value of 2100.
     */
    static void resetNextCommandID()
    {
        sNextCommandID = 2100;
    }
    
    /**
     * Used both for the File menu and by other callers. When topLevel is false, the M-file item
     * goes through the three-argument addMenuItem with -1; the Figure, Model and GUI items are
     * added the same way in both cases.
     */
    public static DTMenu createNewSubmenu(MWCommandCenter commandCenter, boolean topLevel) 
    {
        DTMenu newButtonSub = new DTMenu(sRes.getString("menuitem.New"), commandCenter);
	if (topLevel) {
	    newButtonSub.addMenuItem(sRes.getString("menuitem.Mfile"), 
				     IDNEWMFILE);
	} else {
	    newButtonSub.addMenuItem(sRes.getString("menuitem.Mfile"), 
				     IDNEWMFILE,
				     -1);   
	}
        newButtonSub.addMenuItem(sRes.getString("menuitem.Figure"), 
				 IDNEWFIG);
        newButtonSub.addMenuItem(sRes.getString("menuitem.Model"), 
				 IDNEWMODEL);
        newButtonSub.addMenuItem(sRes.getString("menuitem.GUI"), 
				 IDNEWGUI);
        return newButtonSub;
    }

    /**
     * Delegates to every DTMenu in the bar. Menus of other types, such as a registry Window menu
     * that is not a DTMenu, are skipped.
     */
    public void autoAddSeparators()
    {
        int ind;

        for (ind = 0; ind < ((MWMenuBar)fMenubar).getMenuCount(); ind++) {
	    MWMenu winmenu = ((MWMenuBar)fMenubar).getMenu(ind);
	    if (winmenu  instanceof  DTMenu) {
		((DTMenu)winmenu).autoAddSeparators();
	    }
	} 

    }
   
    
    public MWCommandCenter getCommandCenter() 
    {
        return fCenter;
    }
    
    /**
     * Supplies labels for commands that other menus also show, for example getMenuLabel(IDCUT)
     * returns the "menuitem.Cut" string. Any other ID yields an empty string.
     */
    public static String getMenuLabel(int cmdid)
    {
 	switch (cmdid) { 

	  case IDSAVEWORKSPACE:
	    return sRes.getString("menuitem.SaveWorkspaceAs");

	  case IDIMPORT:
	    return sRes.getString("menuitem.ImportData");

	  case IDPRINT:
	    return sRes.getString("menuitem.Print");

	  case IDPRINTSEL:
	    return sRes.getString("menuitem.PrintSelection");

	  case IDUNDO:
	    return sRes.getString("menuitem.Undo");

	  case IDREDO:
	    return sRes.getString("menuitem.Redo");

	  case IDCUT:
	    return sRes.getString("menuitem.Cut");

	  case IDCOPY:
	    return sRes.getString("menuitem.Copy");

	  case IDPASTE:
	    return sRes.getString("menuitem.Paste");

	  case IDPASTESPECIAL:
	    return sRes.getString("menuitem.PasteSpecial");

	  case IDSELECTALL:
	    return sRes.getString("menuitem.SelectAll");

	  case IDDELETE:
	    return sRes.getString("menuitem.Delete");

	  case IDCLEAR_CW:
	    return sRes.getString("menuitem.ClearCommandWindow");

	  case IDCLEAR_CH:
	    return sRes.getString("menuitem.ClearCommandHistory");

	  case IDCLEAR_WS:
	    return sRes.getString("menuitem.ClearWorkspace");
  	} 
	return ""; // shouldn't happen
    }

    /**
     * The main frame gets an Undock item for the current client, enabled only when fName is
     * non-empty. Other frames get a Dock item when a desktop exists. Component checkbox copies are
     * added at most once per menubar, and on the main frame the file and workspace browser
     * submenus are added or removed to match their visibility.
     */
    private void addViewMenuItems(DTMenu viewMenu)
    {
	Object[] msgArgs = {fName};

	if (fIsMainFrame)
        {
	    viewMenu.addMenuItem(MessageFormat.format(sRes.getString("menuitem.Undock"),
						      msgArgs),
				 IDUNDOCK);
	    fCenter.setCommandEnabled(IDUNDOCK, !fName.equals(""));
	}
	else if (MLDesktop.getMLDesktop() != null)
        {
	    viewMenu.addMenuItem(MessageFormat.format(sRes.getString("menuitem.Dock"),
						      msgArgs),
				 IDDOCK);
	}

	// only add the component items to the view menu once
        if (fViewMenuItemsAdded == false && fComponentMenuItemVector != null
	    && fComponentMenuItemVector.size() > 0) {
	    for (int i = 0; i < fComponentMenuItemVector.size(); i++) {
		MWCheckboxMenuItem menuItem = (MWCheckboxMenuItem)
		    fComponentMenuItemVector.elementAt(i);
		// Each copy takes the master's label and current state and is registered with the desktop
		// command center under the master's ID, so selecting it runs the same command as the
		// master.
		MWCheckboxMenuItem newMenuItem = new MWCheckboxMenuItem(menuItem.getLabel(),
									menuItem.getState());
		viewMenu.addCheckboxMenuItem(newMenuItem, menuItem.getCommand());
		((Desktop)MLDesktop.getMLDesktop()).getCommandCenter().addCommandSource(newMenuItem, menuItem.getCommand());
	    }
	    fViewMenuItemsAdded = true;
	} 

	// HACK: for the file browser and workspace browser,
	// include their view menu items if they're open	
	if (fIsMainFrame) {
	    FileBrowser fileBrowser = FileBrowser.getFileBrowser();
	    if (fileBrowser != null) {
		if (fileBrowser.isVisible()) {
		    DTMenu fbViewMenu = fileBrowser.getViewMenu();
		    if (fbViewMenu != null && fFileBrowserViewMenu == null) {
			viewMenu.addMenu(fbViewMenu);
			fFileBrowserViewMenu = fbViewMenu;
		    }
		} else if (fFileBrowserViewMenu != null) {
		    viewMenu.remove(fFileBrowserViewMenu);
		    fFileBrowserViewMenu = null;
		}
	    }

	    WorkspaceBrowser wsBrowser = WorkspaceBrowser.getWorkspaceBrowserIfExists();
	    if (wsBrowser != null) {
		if (wsBrowser.isVisible()) {
		    DTMenu wbViewMenu = wsBrowser.getViewMenu();
		    if (wbViewMenu != null && fWorkspaceBrowserViewMenu == null) {
			viewMenu.addMenu(wbViewMenu);
			fWorkspaceBrowserViewMenu = wbViewMenu;
		    }
		} else if (fWorkspaceBrowserViewMenu != null) {
		    viewMenu.remove(fWorkspaceBrowserViewMenu);
		    fWorkspaceBrowserViewMenu = null;
		}
	    }

	    // remove separator if it's last
	    if (((MWMenu)viewMenu).getItem(((MWMenu)viewMenu).getItemCount() - 1).getLabel().equals("-")) {
		((MWMenuComponent)viewMenu).remove(((MWMenu)viewMenu).getItemCount() - 1);
	    }
	}
    }

    /**
     * Sets the static flag first so menubars created afterwards start enabled. It then walks the
     * dock manager's containers and enables About and Preferences in each containing frame. With
     * no desktop or dock manager only the flag changes, and null containers or frames are skipped.
     */
    static void setMatlabReady()
    {
        sMatlabReady = true;

	Desktop desktop = MLDesktop.getMLDesktop();
	if (desktop == null) {
	    return;
	}

        DTDockManager dockManager = desktop.getDockManager();
	if (dockManager == null) {
	    return;
	}
        Vector containers = dockManager.getDTContainerList();

	if (dockManager == null) {
	    return;
	}
	
        for (int i = 0; i < containers.size(); i++) {
            DTContainer dtContainer = (DTContainer)containers.elementAt(i);
	    if (dtContainer == null) {
		continue;
	    }
            DTExternalFrame frame = dtContainer.getContainingFrame();
	    if (frame == null) {
		continue;
	    }
            
            frame.enableCommand(IDABOUTML, true);
	    frame.enableCommand(IDPREFS, true);
        }
    }
    
    // call for each menubar when toggling the checkbox menu item of the component
    static void setViewMenuItemState(MWCheckboxMenuItem item, boolean isVisible)
    {
	// update the state in fComponentMenuItemVector, then in the view
	// menu of every container frame
        for (int i = 0; i < fComponentMenuItemVector.size(); i++) {
            // The master is found by label, not command ID, and only the first match is updated.
            MWCheckboxMenuItem menuItem = (MWCheckboxMenuItem)fComponentMenuItemVector.elementAt(i);
            if (menuItem.getLabel().equals(item.getLabel())) {
                menuItem.setState(isVisible);
                break;
            }
        }

	// This path assumes a desktop and dock manager exist. In each container frame it finds the
	// View menu by label and sets the first checkbox item with the same label as the given item.
	Desktop desktop = MLDesktop.getMLDesktop();
	DTDockManager dm = desktop.getDockManager();
	Vector dtContainerList = dm.getDTContainerList();
	MWFrame frame;
	MWMenuBar mbar;
	MWMenu menu; 
	for (int i = 0; i < dtContainerList.size(); i++) {
	    frame = (MWFrame)((DTContainer)dtContainerList.elementAt(i)).getFrame();
	    if (frame != null) {
		mbar = frame.getMWMenuBar();
		for (int j = 0; j < mbar.getMenuCount(); j++) {
		    menu = mbar.getMenu(j);
		    if (menu.getLabel().equals(sRes.getString("menu.View"))) {
			// for each item
			for (int k = 0; k < menu.getItemCount(); k++) {
			    MWMenuComponent menuComp = menu.getItem(k);
			    if (menuComp instanceof MWCheckboxMenuItem) {
				MWCheckboxMenuItem vmItem = (MWCheckboxMenuItem)menuComp;
				if (vmItem.getLabel().equals(item.getLabel())) {
				    vmItem.setState(isVisible);
				    break;
				}
			    }
			}
		    }
		}
	    } else {
		// A container without a frame is reported on standard output and skipped.
		System.out.println("error: frame is null");
	    }
	}
    }
    
    // allows the component items to be added to the view menu again
    public void clearViewMenuItems()
    {
        // The next addViewMenuItems call, for example from reset, copies the component items
        // again.
        fViewMenuItemsAdded = false;
    }
    
    /**
     * Returns the active client's short name, or an empty string when there is no frame or no
     * active client.
     */
    private String getClientName(DTExternalFrame frame) 
    {
        String name = "";
        
        if (frame != null) {
            DTContainer container = frame.getDTContainer();
            DTClient selectedClient = container.getActiveClient();
            if (selectedClient != null) {
                name = selectedClient.getShortName();
            } 
        }
        
        return name;
    }

    /**
     * Runs only commands that are enabled in fCenter, so Preferences and About do nothing before
     * MATLAB is ready inside a desktop. Most cases send a MATLAB command string, and the layout
     * cases act only when a desktop exists.
     */
    public void  doCommand(int cmdid)
    {
	MLDesktop desktop = null;
        if( fCenter.getCommandEnabled(cmdid)) { 
	    switch (cmdid) { 
              case IDNEWMFILE:
		// A standalone editor creates the document directly instead of evaluating "edit".
		if (EditorApplication.isStandalone()) {
		    EditorApplication.newDocument();
		} else {
		    sMatlab.evalConsoleOutput("edit");
		}
		break;
	      case IDNEWFIG:
                sMatlab.evalConsoleOutput("figure");
		break;
	      case IDNEWMODEL:
		sMatlab.evalConsoleOutput("open_system(new_system);");
		break;
	      case IDNEWGUI:
		sMatlab.evalConsoleOutput("guide");
		break;
	      case IDOPEN:
		sMatlab.evalConsoleOutput("uiopen");
		break;
	      case IDIMPORT:
		sMatlab.evalConsoleOutput("uiimport -file");
		break;
	      case IDSAVEWORKSPACE:
		sMatlab.evalConsoleOutput("uisave");
		break;
	      case IDPATHBROWSER:
		sMatlab.evalConsoleOutput("pathtool;");
                break;
	      case IDPREFS:
                doPrefs();
		break;
	      case IDCLOSE:
                // In a docked frame, Close undocks the active client; in a component frame it
                // hides the proxy.
                if (fExternalFrame != null) {
		    DTContainer container = fExternalFrame.getDTContainer();
		    DTClient client = container.getActiveClient();
		    if (client != null)
			client.undock(true);
                }
                else if (fFrameProxy != null)
                    fFrameProxy.setVisible(false);
		break;
	      case IDCLOSEWINDOW:
                if (fFrameProxy != null)
                    fFrameProxy.setVisible(false);
		break;
	      case IDQUIT:
		sMatlab.evalConsoleOutput("exit");
		break;
	      case IDPASTESPECIAL:
		sMatlab.evalConsoleOutput("uiimport('-pastespecial')");
		break;
	      case IDCLEAR_CW:
		sMatlab.evalConsoleOutput("clc");
		break;
	      case IDCLEAR_CH:
		// The history is deleted only when the dialog's reply equals 1.
		if (new MWAlert(fExternalFrame,
                           sRes.getString("MATLAB"), 
                           CommandHistory.sRes.getString("AreYouSureDeleteEntireHistory"), 
                           3).getReply() 
			== 1 ) {
		    CommandHistory.deleteAllHistory();
		}
		break;
	      case IDCLEAR_WS:
		// The workspace is cleared only when the confirmation dialog's reply equals 1.
		if (new MWAlert(fExternalFrame,
				sRes.getString("MATLAB"), 
				sRes.getString("msg.ClearWorkspace"), 
				3).getReply() == 1) {
		    sMatlab.evalConsoleOutput("clear");
		}
		break;
	      case IDDEFCONFIG:
		desktop = MLDesktop.getMLDesktop();
		if (desktop != null) {
		  desktop.setDefaultDesktop();
		}
		break;
	      case IDMOLERMODE:
		desktop = MLDesktop.getMLDesktop();
		if (desktop != null) {
		  desktop.setMolerMode();
		}
		break;
	      case IDSIMPLECONFIG:
		desktop = MLDesktop.getMLDesktop();
		if (desktop != null) {
		  desktop.setSimpleLayout();
		}
		break;
	      case IDSHORTCONFIG:
		desktop = MLDesktop.getMLDesktop();
		if (desktop != null) {
		  desktop.setShortLayout();
		}
		break;
	      case IDTALLCONFIG:
		desktop = MLDesktop.getMLDesktop();
		if (desktop != null) {
		  desktop.setTallLayout();
		}
		break;
	      case ID5PANELCONFIG:
		desktop = MLDesktop.getMLDesktop();
		if (desktop != null) {
		  desktop.set5PanelLayout();
		}
		break;
	      case IDWEBSITE:
		sendUrlToExternalBrowser("http://www.vendor.example");
		break;
	      case IDTECHSUPP:
		sendUrlToExternalBrowser("http://www.vendor.example/support");
	      	break;
              case IDNEWPROD:
		sendUrlToExternalBrowser("http://www.vendor.example/products");
		break;
	      case IDJOINACCESS:
		if (Matlab.isStudentVersion()) {
		    sendUrlToExternalBrowser("http://www.vendor.example/student");
		}
		else {
		    sendUrlToExternalBrowser("http://www.vendor.example/membership");
		}
		break;
	      case IDHELPBROWSER:
		sMatlab.evalConsoleOutput("helpbrowser;");
		break;
	      case IDFULLPRODHELP:
		sMatlab.evalConsoleOutput("doc;");
		break;
	      case IDMATLABHELP:
		// MATLAB help uses evalNoOutput, while the neighbouring help commands use
		// evalConsoleOutput.
		sMatlab.evalNoOutput("doc matlab/;");
		break;
	      case IDDEMOS:
		sMatlab.evalConsoleOutput("demo;");
		break;
              case IDHELPONCOMPONENT:
                showHelpForComponent();
                break;
	      // Requires an external frame. On Windows the frame's native window handle is passed
	      // directly; elsewhere doAboutBox is deferred until MATLAB is ready.
	      case IDABOUTML:
		if (fExternalFrame != null) {
		    if (PlatformInfo.isWindows()) {
			int hwnd = NativeJava.hWndFromComponent(fExternalFrame);
			NativeMatlab.nativeDisplayAboutBox(hwnd);
		    } else {
			Matlab.whenMatlabReady(
				new doAboutBox());
		    }
		}
                break;
	      default:
		break; 
	    } 
	} 
    } 

    /**
     * Calls the MATLAB web function with the URL and "-browser". Any exception is printed and not
     * passed on.
     */
    private void sendUrlToExternalBrowser(String url)
    {
	Object[] argv = { url, "-browser" };
	try 
	{ 
	    sMatlab.feval("web", argv); 
	} 
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * Paste Special is enabled exactly when the new clipboard contents are non-null.
     */
    public void clipboardContentTypeChanged(Transferable clipboardContents)
    {
	fCenter.setCommandEnabled(IDPASTESPECIAL,
				  (clipboardContents != null));
    }

    /**
     * Maps the client name to a desktop help topic and falls back to the general desktop topic.
     * For example, a name beginning with "Array Editor" becomes "Array Editor" and maps to
     * matlabenvironment_arrayeditor.
     */
    private void showHelpForComponent() 
    {
	String helptopic = fName;
	// truncate this again if it is an open array editor docked window
	if (fName.startsWith("Array Editor"))
	    helptopic = "Array Editor";
	String commonTopic = "matlabenvironment_desktop";

	if (helptopic.equals(sRes.getString("LaunchPad"))) {
 	    commonTopic = "matlabenvironment_productexplorer";
	}
	else if (helptopic.equals(MLDesktop.getCommandWindowName())) {
	    commonTopic = "matlabenvironment_commands";
	}
	else if (helptopic.equals(sRes.getString("CommandHistory"))) {
	    commonTopic = "matlabenvironment_commandhistory";
	}
	else if (helptopic.equals(sRes.getString("Help"))) {
 	    commonTopic = "matlabenvironment_helpbrowser";
	}
 	else if (helptopic.equals(sRes.getString("Workspace"))) {
 	    commonTopic = "matlabenvironment_workspacebrowser";
 	}
	else if (helptopic.equals("Array Editor")) {
	    commonTopic = "matlabenvironment_arrayeditor";
	}
        else if (helptopic.equals(sRes.getString("CurrentDirectory"))) {
            commonTopic = "matlabenvironment_filebrowser";
        }

	HelpBrowser helpBrowser = HelpBrowser.getHelpBrowser();
	helpBrowser.displayTopic(null,
				 "matlab_env", 
				 commonTopic,
				 fExternalFrame);
    }

    /**
     * An empty client name opens the general preferences dialog. Otherwise the name is the topic,
     * with array editor names cut back to "Array Editor" as in showHelpForComponent.
     */
    private void doPrefs() 
    {
	String topic = fName;

	if (topic.equals("")) {
            PrefsDialog.showPrefsDialog();
        }
	else {
	    // truncate this again if it is an array editor string
	    if (topic.startsWith("Array Editor"))
		topic = "Array Editor";
   
            PrefsDialog.showPrefsDialog(topic);
        }
    }
}
