package com.mathworks.mwswing.desktop;

import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;

import java.util.ResourceBundle;

/**
 * Creates a customized menubar.  The base class holds the standard
 * command ids and menu labels.
 * <P>
 * 	 Methods to override for regular menubar creation:<P>
 *      <DL>
 *           <DT><EM>MWMenuBar createMenubar()</EM>
 *           <DD>override this method if a different menubar is desired.
 *           <DT><EM>DTMenu createFileMenu()</EM>
 *           <DD>creates the standard file menu, override this method if a different
 *                version is needed.
 *           <DT><EM>doCommand()</EM>
 *           <DD>handles the menu commands.
 *      </DL>
 */

public class DTComponentMenuBar implements MWCommandTarget {

    // *** Reference resourcebundle
    public static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mwswing.desktop.resources.RES_Desktop");

    // Command mappings for standard menu items

    // File menu
    public static final int IDNEWMFILE = 100;
    /**
     * getMenuLabel matches these by literal value, so renumbering a constant requires changing its
     * case as well.
     */
    public static final int IDNEWFIG = 110;
    public static final int IDNEWMODEL = 120;
    public static final int IDNEWGUI = 125;
    public static final int IDOPEN = 130;
    public static final int IDCLOSE = 135;
    public static final int IDSAVEWORKSPACE = 460;
    public static final int IDPREFS = 510;
    public static final int IDPRINT = 550;
    public static final int IDPRINTSEL = 560;
    public static final int IDQUIT = 701;

    // Edit menu
    public static final int IDUNDO = 800;
    public static final int IDREDO = 810;
    public static final int IDCUT = 900;
    public static final int IDCOPY = 910;
    public static final int IDPASTE = 920;
    public static final int IDPASTESPECIAL = 930;
    public static final int IDSELECTALL = 1060;
    public static final int IDDELETE = 1070;

    // Dockable Component menu
    public static final int IDDEFCONFIG = 2000;
    public static final int IDUNDOCK = 2010;
    public static final int IDDOCK = 2020;
    
    // Help menu
    public static final int IDHELPBROWSER = 4000;
    public static final int IDFULLPRODHELP = 4001;
    public static final int IDHELPONCOMPONENT = 4051;
    public static final int IDSIMULINK = 70;


    protected MWMenuBar fMenubar; // menubar created in the constructor
    protected MWCommandCenter fCenter; // command center for the menu items
    protected String fName;
    /**
     * Constructor.
     * @param shortname the clients short name
     * @param center command center for the menubar
     */
    public DTComponentMenuBar(String shortname, MWCommandCenter center) {
        // fName is appended to the Close item's label, and an empty name disables that item.
        fName = shortname;
        fCenter = center;
        fMenubar = new MWMenuBar(center);
    }

    /**
	 * "Core" menubar creation routine.
	 * Adds the File menu to a new menu bar.
	 * @return the menubar held by this object
	 */
    public MWMenuBar createMenubar(MWCommandCenter center) {
        MWMenuBar result = new MWMenuBar(center);
        ((MWMenuComponent) result).add(createFileMenu());
        fMenubar = result;
        return fMenubar;
    }

    //create the file menu
    protected DTMenu createFileMenu() {
        DTMenu menu = new DTMenu(sRes.getString("menu.File"), fCenter);
        // No separator is inserted before fName, so any spacing must come from the bundle text.
        menu.addMenuItem(sRes.getString("menuitem.Close") + fName, IDCLOSE);
        // A null fName makes equals throw here.
        fCenter.setCommandEnabled(IDCLOSE, !(fName.equals("")));
        return menu;
    }

    /**
	    * Accessor for the menubar object.
	    * @return the class MWMenuBar for this class 
	    */
    public MWMenuBar getMenubar() {
        return fMenubar;
    }

    /**
	    * Let each DTMenu of the menubar add its separators.
	    */
    public void autoAddSeparators() {
        // Only DTMenu entries add separators; other menus in the bar are left untouched.
        for (int i = 0; i < fMenubar.getMenuCount(); ++i) {
            MWMenu m = fMenubar.getMenu(i);
            if (m instanceof DTMenu) {
                ((DTMenu)m).autoAddSeparators();
            }
        }
    }

    /**
     * Cases use the literal ID values, and only these edit, print and save entries have labels.
     * getString throws MissingResourceException when a key is absent from the bundle.
     */
    public static String getMenuLabel(int key) {
        switch (key)
        {
            case 460:
                return sRes.getString("menuitem.SaveWorkspaceAs");
            case 560:
                return sRes.getString("menuitem.PrintSelection");
            case 550:
                return sRes.getString("menuitem.Print");

            case 800:
                return sRes.getString("menuitem.Undo");
            case 810:
                return sRes.getString("menuitem.Redo");
            case 900:
                return sRes.getString("menuitem.Cut");
            case 910:
                return sRes.getString("menuitem.Copy");
            case 920:
                return sRes.getString("menuitem.Paste");
            case 930:
                return sRes.getString("menuitem.PasteSpecial");
            case 1060:
                return sRes.getString("menuitem.SelectAll");
            case 1070:
                return sRes.getString("menuitem.Delete");

            // Unlisted IDs give an empty string rather than null.
            default:
                return "";
        }
    }

    /**
	   * Base implementation of doCommand; does nothing.
	   * Subclasses override this method to handle their commands.
	   */
    public void doCommand(int command) {
    }
}
