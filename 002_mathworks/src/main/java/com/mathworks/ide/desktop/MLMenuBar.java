/*
 * Builds and runs the menu bar for desktop frames and for standalone component frames.
 * createDesktopMenubar or createComponentMenubar makes an instance and calls createMenubar, which
 * adds the File, Edit, optional View, Web, window-registry and Help menus and ties each item to a
 * command id in the command center. doCommand takes those ids, ignores disabled ones, and turns
 * most of them into commands evaluated through the shared Matlab interface, confirmation dialogs,
 * layout switches or browser requests; it hands unknown ids to DTMenuBar. The static sDesktop and
 * sMatlabReady are shared by every instance, and reset rebuilds the name-dependent items when the
 * frame's client changes.
 */
package com.mathworks.ide.desktop;

import com.mathworks.ide.CommandHistory;
import com.mathworks.ide.browsers.FileBrowser;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.editor.EditorMRUFiles;
import com.mathworks.ide.editor.EditorViewContainer;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.ide.workspace.WorkspaceBrowser;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.text.MessageFormat;
import java.util.Vector;

public class MLMenuBar extends DTMenuBar implements MWClipboardListener {

    //  Menu Item Command Ids not already defined in DTMenuBar
    public static final int IDIMPORT         = 450;
    /**
     * Set Path item, shown only outside the standalone editor; doCommand runs pathtool for it.
     */
    public static final int IDPATHBROWSER    = 500;
    public static final int IDCLEAR_CW       = 1250;     // Clear Command Window
    public static final int IDCLEAR_CH       = 1260;     // Clear Command History
    public static final int IDCLEAR_WS       = 1270;     // Clear Workspace

    /**
     * The Desktop Layout submenu also uses id 2000 for Default, but doCommand here handles only
     * 2001 to 2005, so 2000 falls through to DTMenuBar.doCommand.
     */
    public static final int IDMOLERMODE      = 2001;
    public static final int IDSIMPLECONFIG   = 2002;
    public static final int IDSHORTCONFIG    = 2003;
    public static final int IDTALLCONFIG     = 2004;
    public static final int ID5PANELCONFIG   = 2005;

    /**
     * Web menu ids; doCommand sends each one to the external browser through
     * sendUrlToExternalBrowser, and IDJOINACCESS picks its target with the same student-version
     * test that picks its label.
     */
    public static final int IDWEBSITE        = 3000;
    public static final int IDTECHSUPP       = 3001;
    public static final int IDNEWPROD        = 3002;
    public static final int IDJOINACCESS     = 3004;

    /**
     * Unlike most commands in doCommand, IDMATLABHELP is evaluated with evalNoOutput rather than
     * evalConsoleOutput.
     */
    public static final int IDMATLABHELP     = 4002;
    public static final int IDHELPDESKTOP    = 4050;
    public static final int IDDEMOS          = 4100;
    
    /**
     * On desktop menubars this item starts disabled until setMatlabReady has run, and the same
     * holds for Preferences (510).
     */
    public static final int IDABOUTML        = 4200;
    
    //  Remember the File Browser's Menu so it can be removed if
    //  The Browser ever gets closed
    private DTMenu fFileBrowserViewMenu;
    /**
     * Set when addViewMenuItems attaches the workspace browser's View submenu to this bar and
     * cleared when it detaches it, so the submenu is never added twice.
     */
    private DTMenu fWorkspaceBrowserViewMenu;

    /**
     * Shared by all menubars; read when a desktop menubar is built to choose the first enabled
     * state of About and Preferences, and set to true only by setMatlabReady, which nothing in
     * this class resets.
     */
    private static boolean sMatlabReady = false;
    
    /**
     * Shows the About box with a window handle of 0; doCommand uses it on non-Windows platforms,
     * where it is queued through Matlab.whenMatlabReady instead of being called directly.
     */
    class doAboutBox implements Runnable
    {
        public void run()
        {
            NativeMatlab.nativeDisplayAboutBox(0);
        }
    }        

    /**
     * One interface object shared by every instance; all eval and feval calls in doCommand and
     * sendUrlToExternalBrowser go through it.
     */
    private static Matlab sMatlab = new Matlab();
    
    /**
     * Registering with MWClipboardMonitor means clipboardContentTypeChanged keeps Paste Special
     * (930) current from the moment the menubar exists; no matching removal is shown here.
     */
    public MLMenuBar(MWCommandCenter center, boolean hasDesktop, boolean isMainFrame) {
        super(center, hasDesktop, isMainFrame);
        
        //
        //  Register this for Clipboard changes re: Paste Special
        MWClipboardMonitor.addListener(this);
    }
    
    /**
     * Builds a menubar for a frame proxy with no command center, no desktop and no main-frame
     * role. fFrameProxy is also used later by the clear-history and clear-workspace confirmations
     * to find a parent window.
     */
    public static DTMenuBar createComponentMenubar(MWFrameProxy frameProxy) {
        
        MLMenuBar menubar = new MLMenuBar(null,false,false);
        
        //  Remember the frame proxy
        menubar.fFrameProxy = frameProxy;
        // fName has to be set before createMenubar, because the Close label and the context-help
        // item are built from it, and createMenubar replaces fName only when an external frame is
        // given.
        menubar.fName = frameProxy.getTitle();
    
        menubar.createMenubar(null);
        
        return menubar;
    }
    
    static DTMenuBar createDesktopMenubar(DTExternalFrame externalFrame, Desktop desktop, MWCommandCenter commandCenter) {
        
        // sDesktop is static, so this call decides for all later menubars whether a View menu is
        // built.
        sDesktop = desktop;
        
        // Only a DTMainFrame counts as the main frame; that flag controls the main-frame help
        // items and whether the browser View submenus are attached.
        boolean isMainFrame = false;
        if (externalFrame!=null && (externalFrame instanceof DTMainFrame))
        {
            isMainFrame = true;
        }
        MLMenuBar menubar = new MLMenuBar(commandCenter, true, isMainFrame);
        
        menubar.createMenubar(externalFrame);
        
        return menubar;
    }
    
    /**
     * Appends menus in this order: File, Edit, View (only if sDesktop is set), Web (not
     * standalone), the window registry menu (desktop only), then Help. It returns the inherited
     * fMenubar that was filled.
     */
    MWMenuBar createMenubar(DTExternalFrame externalFrame) {
        // Construct the MWMenuBar
    
        fExternalFrame = externalFrame;
        if (fExternalFrame!=null)
        {
            fName = getClientName(externalFrame);
        }
    
        DTMenu fileMenu = new DTMenu(sRes.getString("menu.File"), fCenter);
        // The New submenu is inserted at index 0 so it leads the File menu, ahead of Open and
        // Close.
        if (!EditorApplication.isStandalone()){
	        fileMenu.insert(createNewSubmenu(fCenter, true), 0);
        } else{
            // Standalone editor gets a single "New M-file" item.
            fileMenu.addMenuItem(sRes.getString("menuitem.NewMfile"), 100);
        }
        fileMenu.addMenuItem(sRes.getString("menuitem.Open"), 130);
        // The label is the Close text followed directly by fName; reset later builds this item
        // with the CloseThisComponent format instead.
        fileMenu.addMenuItem(sRes.getString("menuitem.Close") + fName, 135);
        
        fileMenu.addMenuItem(sRes.getString("menuitem.Preferences"), 510);
        // Preferences waits for sMatlabReady only on desktop menubars.
        if (fDesktopExists)
            fCenter.setCommandEnabled(510,sMatlabReady);
        if (!EditorApplication.isStandalone()){
        	fileMenu.addMenuItem(getMenuLabel(460), 460);
	        fileMenu.addMenuItem(getMenuLabel(IDIMPORT), IDIMPORT);
	
	        fileMenu.addMenuItem(sRes.getString("menuitem.SetPath"), IDPATHBROWSER);
        }
        fileMenu.addMenuItem(getMenuLabel(550), 550);
        fileMenu.addMenuItem(getMenuLabel(560), 560);
        // 550 and 560 start disabled, and nothing in this class enables them again.
        fCenter.setCommandEnabled(560,false);
        fCenter.setCommandEnabled(550,false);

	    // Recently used editor files go between these items and Exit, which is added last.
	    EditorMRUFiles.addToMenu(fileMenu);
	
        fileMenu.addMenuItem(sRes.getString("menuitem.ExitMATLAB"),701);
    
        fMenubar.add(fileMenu);

        // Construct the Edit Menu
        DTMenu editMenu = new DTMenu(sRes.getString("menu.Edit"), fCenter);
        createDefaultEditMenu(editMenu);
        fMenubar.add(editMenu);
        
        // These Edit ids start disabled; of the Edit items, only 930 is re-enabled by this class,
        // through the clipboard listener.
        fCenter.setCommandEnabled(800,false);
        fCenter.setCommandEnabled(810,false);
        fCenter.setCommandEnabled(900,false);
        fCenter.setCommandEnabled(910,false);
        fCenter.setCommandEnabled(920,false);
        fCenter.setCommandEnabled(1060,false);
        fCenter.setCommandEnabled(1070,false);
        
        //
        //  Paste Special is enabled only when the clipboard has content (not on Unix)
        if (!PlatformInfo.isUnix())
        {
            DataFlavor flavors[] = MWClipboardMonitor.getFlavors();
            // A null flavor array disables Paste Special, and any non-null array, even an empty
            // one, enables it.
            fCenter.setCommandEnabled(930,(flavors==null ? false : true));
        }
    
    
        // create the View menu, only if there is a desktop.
        if (sDesktop != null)
        {
            DTMenu viewMenu = new DTMenu(sRes.getString("menu.View"), fCenter);
        
            //  adds additional menuitems from desktop
            addViewMenuItems(viewMenu);


            DTMenu familiesMenu = new DTMenu(sRes.getString("menu.DesktopLayout"), fCenter);
            familiesMenu.addMenuItem(sRes.getString("menuitem.Default"), 2000);
            
            familiesMenu.addMenuItem(sRes.getString("menuitem.CommandWindowOnly"), IDMOLERMODE);

            familiesMenu.addMenuItem(sRes.getString("menuitem.Simple"), IDSIMPLECONFIG);
            
            familiesMenu.addMenuItem(sRes.getString("menuitem.ShortHistory"), IDSHORTCONFIG);

            familiesMenu.addMenuItem(sRes.getString("menuitem.TallHistory"), IDTALLCONFIG);
            
            familiesMenu.addMenuItem(sRes.getString("menuitem.FivePanel"), ID5PANELCONFIG);

            // Inserting at index 0 puts Desktop Layout ahead of the items that addViewMenuItems
            // has already added.
            viewMenu.insert(familiesMenu,0                                );
            fMenubar.add(viewMenu);
        } //end if sDesktop != null


        //
        //  create Web menu, only if standalone is false.
        if (!EditorApplication.isStandalone())
        {
	        DTMenu webMenu = new DTMenu(sRes.getString("menu.Web"), fCenter);
	        webMenu.addMenuItem(sRes.getString("menuitem.TheMathWorksWebSite"), IDWEBSITE);
	        webMenu.addMenuItem(sRes.getString("menuitem.TechnicalSupportKnowledgeBase"), IDTECHSUPP);
	        webMenu.addMenuItem(sRes.getString("menuitem.Products"),  IDNEWPROD);
	    
	        // Only the label of IDJOINACCESS changes with the student version; doCommand makes the
	        // same test again to pick the target.
	        if (Matlab.isStudentVersion())
	            webMenu.addMenuItem(sRes.getString("menuitem.StudentVersionRegistration"),IDJOINACCESS);
	        else
	            webMenu.addMenuItem(sRes.getString("menuitem.Membership"),IDJOINACCESS);
	    
	        fMenubar.add(webMenu);
        } //end !standalon


        if (fDesktopExists)
        {
            // Add the registry's Plugged-In Window Menus just before "Help"
            fMenubar.add(WindowRegistry.getRegistry().getWindowMenu(externalFrame));
        } //end if fDesktopExists 

        //
        //  Add the Help Menu; its help items (including Help for this component)
        //  are left out for a standalone editor.
        DTMenu helpMenu = new DTMenu(sRes.getString("menu.Help"), fCenter);
        if (!EditorApplication.isStandalone()){
	        helpMenu.addMenuItem(sRes.getString("menuitem.MATLABHelp"), IDMATLABHELP);
	        helpMenu.addMenuItem(sRes.getString("menuitem.Demos"), IDDEMOS);
	        //
	        //  Main frame only
	        if (fIsMainFrame) 
	        {
		        helpMenu.addMenuItem(sRes.getString("menuitem.FullProductFamilyHelp"), 4001);
	
	            helpMenu.addMenuItem(sRes.getString("menuitem.UsingtheDesktop"), IDHELPDESKTOP);	    
	        }

	        //
	        //  All DTComponents get this item
	        addContextSpecificHelpMenu(helpMenu);
        }
        //
        //  There's an About item in *all* cases
        helpMenu.addMenuItem(sRes.getString("menuitem.AboutMATLAB"), IDABOUTML);
        if (fDesktopExists)
            fCenter.setCommandEnabled(IDABOUTML,sMatlabReady);
    
        fMenubar.add(helpMenu);

        return fMenubar;
    }
    

    //
    //  Rebuilds the component-specific menu items for the current client
    void reset() {
        // Takes the name again from the current client, then finds the File, Edit, View and Help
        // menus by comparing their labels with the localized resource strings, and adds the items
        // that depend on the name.
        fName = getClientName(fExternalFrame);
    
        for (int i = 0; i < fMenubar.getMenuCount(); i++) {
            MWMenu submenu = fMenubar.getMenu(i);
            if (submenu instanceof DTMenu) {
                DTMenu menu = (DTMenu)submenu;
                if (menu.getLabel().equals(sRes.getString("menu.File"))) {
                    Object[] itemName = new Object[] {fName};
                    menu.addMenuItem(MessageFormat.format(sRes.getString("menuitem.CloseThisComponent"), 
                                                                                        itemName), 135);

                    // With no client name (""), Close is disabled; for example a frame with no
                    // client gets the Close label filled with an empty name, greyed out.
                    fCenter.setCommandEnabled(135, !fName.equals(""));

                    //
                    //  Replace the first item with the "New" entries
                    menu.remove(0);
                    if (!EditorApplication.isStandalone()){
                    	menu.addMenu(createNewSubmenu(fCenter, true));
                    } else{
                        //The standalone editor has just one thing under new.
                        menu.addMenuItem(sRes.getString("menuitem.NewMfile"),100);
                    }

                    // Only the labels of 550 and 560 are added here; their enabled state is left
                    // as it is.
                    menu.addMenuItem(getMenuLabel(550), 550);
                    menu.addMenuItem(getMenuLabel(560), 560);
                } else if (menu.getLabel().equals(sRes.getString("menu.Edit"))) {
                    createDefaultEditMenu(menu);
                } else if (menu.getLabel().equals(sRes.getString("menu.View"))) {
                    addViewMenuItems(menu);
                } else if (menu.getLabel().equals(sRes.getString("menu.Help"))) {
                    addContextSpecificHelpMenu(menu);
                }
            }
        }
    }
    
    //
    //  Compares the current menu count with the count expected for the
    //  kind of component; a mismatch means a new menubar is needed.
    //
    boolean isNewComponentDifferent(Component component) {
        // Expected menu counts are 9 for an editor container, 7 for the help browser and 6 for any
        // other component. For example, a help browser seen on a bar with 6 menus returns true, so
        // a new menubar is needed.
        int menuCount = ((DTMenuBar)this).getMenubar().getMenuCount();
        if (component instanceof EditorViewContainer) {
            if (menuCount != 9)
                return true;
        } else if (component instanceof HelpBrowser) {
            if (menuCount != 7)
                return true;
        } else if (menuCount != 6) {
            return true;
        }
        return false;
    }


    //
    //  Returns the label for the given menu command
    //
    public static String getMenuLabel(int itemNumber) {
        // Resolves the import and clear ids here and passes every other id to
        // DTMenuBar.getMenuLabel, so an id unknown there gets whatever that method returns.
        String itemString = null;
    
        switch(itemNumber) {
            case IDIMPORT:
                itemString = sRes.getString("menuitem.ImportData");
                break;
            case IDCLEAR_CW:
                itemString = sRes.getString("menuitem.ClearCommandWindow");
                break;
            case IDCLEAR_CH:
                itemString = sRes.getString("menuitem.ClearCommandHistory");
                break;
            case IDCLEAR_WS:
                itemString = sRes.getString("menuitem.ClearWorkspace");
                break;
            default:
                itemString = DTMenuBar.getMenuLabel(itemNumber);
                break;
        } //end switch itemNumber
    
        return(itemString);
    }


    //
    //  Fills the Edit menu with its default items
    //
    private void createDefaultEditMenu(DTMenu editMenu) {
        // The eight standard Edit ids are always added; their labels come from getMenuLabel and so
        // from DTMenuBar.
        editMenu.addMenuItem(getMenuLabel(800), 800);
        editMenu.addMenuItem(getMenuLabel(810), 810);
        editMenu.addMenuItem(getMenuLabel(900), 900);
        editMenu.addMenuItem(getMenuLabel(910), 910);
        editMenu.addMenuItem(getMenuLabel(920), 920);
        editMenu.addMenuItem(getMenuLabel(930), 930);
        editMenu.addMenuItem(getMenuLabel(1060), 1060);
        editMenu.addMenuItem(getMenuLabel(1070), 1070);
    
        // The three clear items act on the command window, history and workspace, so the
        // standalone editor leaves them out.
        if (!EditorApplication.isStandalone()){
	        editMenu.addMenuItem(getMenuLabel(IDCLEAR_CW), IDCLEAR_CW);
	        editMenu.addMenuItem(getMenuLabel(IDCLEAR_CH), IDCLEAR_CH);
	        editMenu.addMenuItem(getMenuLabel(IDCLEAR_WS), IDCLEAR_WS);
        }
    }

    //
    //  Adds the "Using this ..." help item for the current component
    //
    private void addContextSpecificHelpMenu(DTMenu helpMenu) {
        // Starts from the UsingThis pattern filled with fName, then swaps in a specific label for
        // known names. The Array Editor test is a literal prefix, not a resource string, so "Array
        // Editor 3" matches. An empty name gets the current-window label, but 4051 is then
        // disabled.
        Object[] itemName = new Object[] {fName};
        String itemString = MessageFormat.format(sRes.getString("menuitem.UsingThis"), itemName);
        if (fName.equals(sRes.getString("Help"))) {
            itemString = sRes.getString("menuitem.UsingHelp");
        } else if (fName.equals(sRes.getString("CurrentDirectory"))) {
            itemString = sRes.getString("menuitem.UsingtheCurrentDirectoryBrowser");
        } else if (fName.equals(sRes.getString("Workspace"))) {
            itemString = sRes.getString("menuitem.UsingtheWorkspaceBrowser");
        } else if (fName.startsWith("Array Editor")) {      //Window includes a number
            itemString = sRes.getString("menuitem.UsingtheArrayEditor");
        } else if (fName.equals("")) {
            itemString = sRes.getString("menuitem.UsingtheCurrentWindow");
        }
    
        helpMenu.addMenuItem(itemString, 4051);
    
        fCenter.setCommandEnabled(4051, !fName.equals(""));
    }

    /**
     * The flag only selects which DTMenu.addMenuItem overload adds the M-file item (the false case
     * passes -1 as a third argument). In doCommand the ids 100, 110, 120 and 125 run edit, figure,
     * a new model and guide.
     */
    public static DTMenu createNewSubmenu(MWCommandCenter commandCenter, boolean addDivider) {
        DTMenu newSubmenu = new DTMenu(sRes.getString("menuitem.New"), commandCenter);
    
        if (addDivider)
            newSubmenu.addMenuItem(sRes.getString("menuitem.Mfile"), 100);
        else
            newSubmenu.addMenuItem(sRes.getString("menuitem.Mfile"), 100, -1);
        newSubmenu.addMenuItem(sRes.getString("menuitem.Figure"), 110);
        newSubmenu.addMenuItem(sRes.getString("menuitem.Model"), 120);
        newSubmenu.addMenuItem(sRes.getString("menuitem.GUI"), 125);
    
        return newSubmenu;
    }

    //
    //  Adds the File and Workspace Browser view menus while those browsers
    //  are visible, and removes them once they are hidden
    //
    protected void addViewMenuItems(DTMenu viewMenu) {
        // Only the main frame attaches browser View submenus. For example, if the file browser is
        // visible and the field is null, its menu is added and remembered; a later call while it
        // is still visible does nothing; once it is hidden, the menu is removed and the field is
        // cleared.
        super.addViewMenuItems(viewMenu);

        if (fIsMainFrame)
        {
            FileBrowser fb = FileBrowser.getFileBrowser();
            if (fb != null) 
            {
                if (fb.isVisible()) 
                {
                    DTMenu menu = fb.getViewMenu();
                    if ((menu != null) && (fFileBrowserViewMenu == null)) {
                        viewMenu.addMenu(menu);
                        fFileBrowserViewMenu = menu;
                    }
                } else if (fFileBrowserViewMenu != null) {
                    viewMenu.remove(fFileBrowserViewMenu);
                    fFileBrowserViewMenu = null;
                }
            }

            WorkspaceBrowser wb = WorkspaceBrowser.getWorkspaceBrowserIfExists();
            if ( (wb != null) ) 
            {
                if (wb.isVisible()) 
                {
                    DTMenu menu = wb.getViewMenu();
                    if ((menu != null) && (fWorkspaceBrowserViewMenu == null)) 
                    {
                        viewMenu.addMenu(menu);
                        fWorkspaceBrowserViewMenu = menu;
                    }
                } 
                else if (fWorkspaceBrowserViewMenu != null) 
                {
                    viewMenu.remove(fWorkspaceBrowserViewMenu);
                    fWorkspaceBrowserViewMenu = null;
                }
            }

            // Removes a trailing item labelled "-"; this reads the last item, so viewMenu must
            // hold at least one item by this point.
            if (viewMenu.getItem(viewMenu.getItemCount() - 1).getLabel().equals("-"))
                viewMenu.remove(viewMenu.getItemCount() - 1);
        }
    }

    /**
     * Marks the engine as ready for all menubars made later and enables About and Preferences in
     * the frame of every docked container that is already there. Without a desktop, only the flag
     * is set.
     */
    static void setMatlabReady()
    {
        sMatlabReady = true;

        if (sDesktop != null) 
        {
            DTDockManager dockManager = sDesktop.getDockManager();
            if ( dockManager != null ) 
            {
                Vector containers = dockManager.getDTContainerList();

                if ( dockManager == null )
                    return;
                
                for (int i = 0; i < containers.size(); i++) 
                {   
                    DTContainer container = (DTContainer)(containers.elementAt(i));
                    if (container != null) 
                    {
                        // Containers with no containing frame are skipped; the commands go to the
                        // frame, not to this menubar's own command center.
                        DTExternalFrame externalFrame = container.getContainingFrame();
                        
                        //  Enable the About and Preferences menuitems in each container's frame
                        if (externalFrame != null)
                        {
                            externalFrame.enableCommand(IDABOUTML,true);
                            externalFrame.enableCommand(510,true);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Disabled commands return at once, so items greyed out by readiness, clipboard or name checks
     * do nothing even if they are triggered some other way.
     */
    public void doCommand(int cmd) {

        if (!fCenter.getCommandEnabled(cmd))
            return;

        switch (cmd) {
            case 100:
                // The standalone editor opens a new document in the editor application directly;
                // otherwise edit is evaluated.
                if (EditorApplication.isStandalone()){
                    EditorApplication.newDocument();
                }else{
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
            case 510:
                doPrefs();
                break;
            case IDIMPORT:
                sMatlab.evalConsoleOutput("uiimport -file");
                break;
            case 460:
                sMatlab.evalConsoleOutput("uisave");
                break;
            case IDPATHBROWSER:
                sMatlab.evalConsoleOutput("pathtool;");
                break;
            case 701:
                sMatlab.evalConsoleOutput("exit");
                break;
            case 930:
                sMatlab.evalConsoleOutput("uiimport('-pastespecial')");
                break;
            

            //  Command Window Menu
            case IDCLEAR_CW:
                sMatlab.evalConsoleOutput("clc");
                break;
            case IDCLEAR_CH:
                {
                // The dialog's parent depends on the menubar kind. A component menubar (no
                // external frame, but a proxy) uses the proxy's top-level window, and only if that
                // window is a Frame; otherwise the external frame is the parent. With no usable
                // Frame, no dialog is shown and the history is kept.
                MWAlert alertBox = null;
                if ((fExternalFrame == null) && (fFrameProxy != null))
                {                       
                    Window mainFrame = MWUtils.getTopLevelWindow(fFrameProxy);
                    if ((mainFrame != null) && (mainFrame instanceof Frame))
                    {
                        alertBox = new MWAlert((Frame)mainFrame,sRes.getString("MATLAB"),
                                            CommandHistory.sRes.getString("AreYouSureDeleteEntireHistory"),
                                            3);
                    }
                }
                else
                {
                    alertBox = new MWAlert(fExternalFrame, sRes.getString("MATLAB"),
                                            CommandHistory.sRes.getString("AreYouSureDeleteEntireHistory"),
                                            3);
                }
                
                // The history is deleted only when the dialog's reply is 3.
                if (alertBox != null && alertBox.getReply() == 3) 
                {
                    CommandHistory.deleteAllHistory();
                }
                }
                break;
            case IDCLEAR_WS:
                {
                // Uses the same parent choice as clearing the history; clear is evaluated only
                // when the confirmation reply is 3.
                MWAlert alertBox = null;
                if ((fExternalFrame == null) && (fFrameProxy != null))
                {                       
                    Window mainFrame = MWUtils.getTopLevelWindow(fFrameProxy);
                    if ((mainFrame != null) && (mainFrame instanceof Frame))
                    {
                        alertBox = new MWAlert((Frame)mainFrame,sRes.getString("MATLAB"),
                                    sRes.getString("msg.ClearWorkspace"), 3);
                    }
                }
                else
                {
                    alertBox = new MWAlert(fExternalFrame, sRes.getString("MATLAB"),
                                    sRes.getString("msg.ClearWorkspace"), 3);
                }
                
                if (alertBox != null && alertBox.getReply() == 3) 
                {
                    sMatlab.evalConsoleOutput("clear");
                }
                }
                break;

            //
            //  Desktop Menu
            case IDMOLERMODE:
                // Each layout command does something only when sDesktop is an MLDesktop; otherwise
                // it is silently ignored.
                if ( (sDesktop != null) && (sDesktop instanceof MLDesktop) )
                    ((MLDesktop)sDesktop).setMolerMode();
                break;
            case IDSIMPLECONFIG:
                if ( (sDesktop != null) && (sDesktop instanceof MLDesktop) )
                    ((MLDesktop)sDesktop).setSimpleLayout();
                break;
            case IDSHORTCONFIG:
                if ( (sDesktop != null) && (sDesktop instanceof MLDesktop) )
                    ((MLDesktop)sDesktop).setShortLayout();
                break;
            case IDTALLCONFIG:
                if ( (sDesktop != null) && (sDesktop instanceof MLDesktop) )
                    ((MLDesktop)sDesktop).setTallLayout();
                break;
            case ID5PANELCONFIG:
                if ( (sDesktop != null) && (sDesktop instanceof MLDesktop) )
                    ((MLDesktop)sDesktop).set5PanelLayout();
                break;
            
            //
            //  Web menu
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
                if (Matlab.isStudentVersion())
                    sendUrlToExternalBrowser("http://www.vendor.example/student");
                else
                    sendUrlToExternalBrowser("http://www.vendor.example/membership");
                break;

            //
            //  Help menu
            case 4000:
                sMatlab.evalConsoleOutput("helpbrowser;");
                break;
            case 4051:
                showHelpForComponent();
                break;
            case 4001:
                sMatlab.evalConsoleOutput("doc;");
                break;
            case IDMATLABHELP:
                sMatlab.evalNoOutput("doc matlab/;");
                break;
            case IDDEMOS:
                sMatlab.evalConsoleOutput("demo;");
                break;
            case IDABOUTML:
                // Component menubars have no external frame, so About does nothing for them. On
                // Windows the native handle of the frame parents the About box at once; elsewhere
                // the box is shown later, once the engine is ready, with a handle of 0.
                if (fExternalFrame != null)
                {
					int aHWnd = 0;
					if (PlatformInfo.isWindows()) {
						aHWnd = NativeJava.hWndFromComponent(fExternalFrame);
						NativeMatlab.nativeDisplayAboutBox(aHWnd);
                    } else {
                    	Matlab.whenMatlabReady(new doAboutBox());
                    }
                }
                break;

            default:
                super.doCommand(cmd);
                break;
        } //end switch cmd
    }

    /**
     * Calls the web function with the given address and "-browser". Any exception is printed and
     * swallowed, so a failed request leaves the menu command finished without telling the user.
     */
    private void sendUrlToExternalBrowser(String url) {
        Object[] feval_args = new Object[] {url, "-browser"};
        try {
            sMatlab.feval("web", feval_args, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //  Enable Paste Special only while the clipboard has content
    public void clipboardContentTypeChanged(DataFlavor[] flavor) {
        // Same rule as at construction time: null disables Paste Special and any array enables it;
        // this listener runs on Unix too, where createMenubar skipped the first check.
        fCenter.setCommandEnabled(930,(flavor==null ? false : true));
    }


    /**
     * Maps the component name to a help topic and falls back to the general desktop topic. For
     * example, "Array Editor 3" becomes "Array Editor" and picks the array editor topic, while an
     * unknown name keeps the desktop topic.
     */
    private void showHelpForComponent() {
        //
        //  Consolidate the Array Editor because it looks likes "Array Editor 3"
        String itemString = fName;
        if (itemString.startsWith("Array Editor"))
            itemString = "Array Editor";
        
        String topicName = "matlabenvironment_desktop";
        if (itemString.equals(sRes.getString("LaunchPad"))) 
        {
            topicName = "matlabenvironment_productexplorer";
        } 
        else if(itemString.equals(MLDesktop.getCommandWindowName())) 
        {
            topicName = "matlabenvironment_commands";
        }
        else if(itemString.equals(sRes.getString("CommandHistory"))) 
        {
            topicName = "matlabenvironment_commandhistory";
        }
        else if(itemString.equals(sRes.getString("Help"))) 
        {
            topicName = "matlabenvironment_helpbrowser";
        }
        else if(itemString.equals(sRes.getString("Workspace"))) 
        {
            topicName = "matlabenvironment_workspacebrowser";
        } 
        else if(itemString.equals("Array Editor")) 
        {
            topicName = "matlabenvironment_arrayeditor";
        } 
        else if(itemString.equals(sRes.getString("CurrentDirectory"))) 
        {
            topicName = "matlabenvironment_filebrowser";
        } 

        // The topic always comes from the same matlab_env set; the external frame, null for
        // component menubars, is passed along as the frame argument.
        HelpBrowser.getHelpBrowser().displayTopic(null, "matlab_env",
            topicName, fExternalFrame);
    }


    //
    //  Shows the Preferences Dialog, focused on this component when it has a name.
    private void doPrefs() {
  
        // An empty name opens the general Preferences dialog. Any other name opens it on that
        // component, with numbered Array Editor titles cut back to "Array Editor" as in
        // showHelpForComponent.
        String itemString = fName;

        if (itemString.equals(""))
        {
            PrefsDialog.showPrefsDialog();
        }
        else 
        {
            if (itemString.startsWith("Array Editor"))
                itemString = "Array Editor";
            
            PrefsDialog.showPrefsDialog(itemString);
        }
    }
}
