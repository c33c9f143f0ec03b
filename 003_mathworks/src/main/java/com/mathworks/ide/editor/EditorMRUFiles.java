/*
 * Keeps the editor's most-recently-used file list, stores it in preferences under the keys
 * EditorMRU1 to EditorMRU9, and copies it into the File menu of desktop frames. The static
 * initializer builds a single instance, which loads the list and owns the command center that the
 * menu items report to. addItem moves a name to the front, trims the list, writes the preferences
 * back and rebuilds the menus. doCommand maps command codes 600 to 608 to list positions and opens
 * the chosen file. addItem, the menu rebuild, serialization and lookup all lock the shared Vector
 * itself.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.desktop.DTExternalFrame;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.command.MWCommandAdapter;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.window.FullWindowRegistry;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.Window;
import java.util.Enumeration;
import java.util.Vector;

public class EditorMRUFiles extends MWCommandAdapter
{
    /**
     * The single instance; its command center receives every MRU menu command.
     */
    private static EditorMRUFiles    sMe;
    /**
     * Ordered newest first: index 0 gets the label &1 and command code 600.
     */
    private static Vector            sFileNames;
    /**
     * Caps the preference slots at 9, which matches the nine command codes 600 to 608.
     */
    private static final int         MAX_MRU = 9;
    private static String sFileSep = System.getProperty("file.separator");
    // Get the initial list in the constructor

    static
    {
        // Runs when the class loads, so sFileNames exists before any static method uses it.
        sMe = new EditorMRUFiles();
    }

    EditorMRUFiles()
    {
        // Any instance made after the singleton returns here, leaving the shared list and command
        // center untouched.
        if(sMe != null) {
            return;
        }
        // One slot more than the cap, so addItem can insert at the front before it trims.
        sFileNames = new Vector(MAX_MRU+1);
        setCommandCenter(new MWCommandCenter(this));

        // Reads slots 1 to 9 and skips empty ones, so the list closes gaps: if slot 2 is empty and
        // slot 3 is set, slot 3's file becomes entry 2.
        for(int i=0; i < MAX_MRU; i++) {
            Integer I = new Integer(i+1);
            String s = Prefs.getStringPref(new StringBuffer("EditorMRU").append(I.toString()).toString(), "");
            if(s == null || s.equals("")) {
                continue;
            }
            sFileNames.addElement(s);
        }
    }

    static void setNum(int newNum)
    {
        // An out-of-range size falls back to 4, so setNum(12) stores 4; 0 is allowed, and addItem
        // then ignores every new file.
        if((newNum < 0) || (newNum > MAX_MRU))
            newNum = 4;
        EditorOptions.setMRUSize(newNum);
    }

    static int getNum()
    {
        return EditorOptions.getMRUSize();
    }

    static void addItem(String name)
    {
        int MRUSize = EditorOptions.getMRUSize();
        // A size of zero or an empty name leaves both the list and the menus unchanged.
        if((MRUSize <= 0) || (name == null) || (name.equals(""))) {
            return;
        }

        synchronized(sFileNames) {
            // first see if we already have it
            int j;
            for(j=0; j < sFileNames.size(); j++) {
                String s = (String) sFileNames.elementAt(j);
					 boolean areIdentical;
					 // Windows compares names without regard to case, so a path that differs only
					 // in case replaces the older entry.
					 if(PlatformInfo.isWindows())
						{
						// on Windows, filenames are equal without regard to case
						areIdentical = s.equalsIgnoreCase(name);
						}
					else
						areIdentical = s.equals(name);
                if(areIdentical) {
                    sFileNames.removeElementAt(j);
                }
            }

            // now add it at the front
            sFileNames.insertElementAt(name, 0);
            // Example: with size 4 and four stored names, the insert makes five, and the loop
            // removes index 4.
            if(sFileNames.size() > MRUSize) {
                for(j=sFileNames.size()-1; j >= MRUSize; j--)
                    sFileNames.removeElementAt(j);
            }

            // serialize the list
            serializeMRUList();
            // Preferences are written first, then every open File menu is rebuilt from the same
            // locked list.
            updateAllFileMenus();
            }
    }

	 /**
	  * Produces labels such as "&3 " plus the path truncated to 25 characters; updateAllFileMenus
	  * later finds MRU items by this ampersand-digit prefix.
	  */
	 private static String createMenuString(String source, int menuNum)
	 	{
		// convert the string source into a menu item label
		String name = FileUtils.truncatePathname(source, 25);
		StringBuffer label = new StringBuffer("&").append(Integer.toString(menuNum));
		label.append(" ");
		label.append(name);
		return label.toString();
		}


    /**
     * Rebuilds the MRU block in the first menu of each registered desktop frame, replacing the old
     * items in place.
     */
    private static void updateAllFileMenus()
    {
        synchronized(sFileNames) {
            for(Enumeration enum1 = FullWindowRegistry.windows(); enum1.hasMoreElements();)
            {
                Window window = (Window)enum1.nextElement();

                // Only desktop frames carry the File menu this code edits; other windows are
                // skipped.
                if(!(window instanceof DTExternalFrame))
                    continue;

                DTExternalFrame frame = (DTExternalFrame) window;

                boolean lastFileMenu = false;
                MWMenuBar menuBar = frame.getMWMenuBar();
                MWMenu toplevelFileMenu = null;
                int i = 0;
                int n = 0;
                if(menuBar != null) {
                    toplevelFileMenu = menuBar.getMenu(0);
                }
                // Heuristics: Trust that the File menu is at index 0.
                // Look for the first MRU item, or else the Exit item.
                // Once found, delete all items that match the MRU
                // pattern to reset, then insert the newest list there.
                if(toplevelFileMenu != null) {
                    n = toplevelFileMenu.getItemCount();
                }
                else {
                    continue;
                }

                for(i=0; i<n; i++) {
                    MWMenuComponent lastFileMenuItem = toplevelFileMenu.getItem(i);
                    String itemName = lastFileMenuItem.getLabel();
                    // An existing block always starts with &1, so i then points at the first old
                    // MRU item.
                    if(itemName.startsWith("&1")) {
                        lastFileMenu = true;
                        break;
                    }
                    // No MRU items yet: place them near the Exit item
                    if(itemName.equals(DTMenuBar.sRes.getString("menuitem.ExitMATLAB"))) {
                        // The insert at i-1 shifts the items from there on, so index i now holds
                        // the item that was just before Exit, and the new entries go between the
                        // separator and that item.
                        toplevelFileMenu.insert(new MWMenuSeparator(), i-1);
                        lastFileMenu = true;
                        break;
                    }

                }
                // If we found the place, remove the old items and
                // insert the current ones.
                if(lastFileMenu == true) {
                    // Removes consecutive items labelled &1, &2 and so on; n drops with each
                    // removal so the loop stops at the end of the menu.
                    MWMenuComponent lastFileMenuItem = toplevelFileMenu.getItem(i);
                    int j = 1;
                    while(lastFileMenuItem.getLabel().startsWith(new StringBuffer("&").append(Integer.toString(j)).toString())) {
                        toplevelFileMenu.remove(i);
                        j++;
                        n--;
                        if(i >= n) {
                            break;
                        }
                        lastFileMenuItem = toplevelFileMenu.getItem(i);
                    }

                    // Inserts from last to first at the same index; with three files it inserts &3
                    // (602), then &2 (601), then &1 (600), leaving &1 on top.
                    int itemNum = sFileNames.size();
                    int itemCode = 600+itemNum-1;
                    for(j = itemNum-1; j >= 0; j--) {
                        String itemName = (String) sFileNames.elementAt(j);
                        String itemLabel = createMenuString(itemName, itemNum);
                        MWMenuItem item = new MWMenuItem(itemLabel);
                        sMe.getCommandCenter().addCommandSource(item, itemCode);
                        toplevelFileMenu.insert(item, i);
                        itemCode--;
                        itemNum--;
                    }
                }
            }
        }
    }

    /**
     * Writes entry i to slot i+1, then blanks the remaining slots up to 9, so a shorter list
     * clears old entries.
     */
    private static void serializeMRUList()
    {
        synchronized(sFileNames) {
			 int i;
            for(i=0; i < sFileNames.size(); i++) {
                Integer I = new Integer(i+1);
                Prefs.setStringPref(new StringBuffer("EditorMRU").append(I.toString()).toString(),
												(String) sFileNames.elementAt(i));
            }
            for(int j=i; j < MAX_MRU; j++) {
                Integer I = new Integer(j+1);
                Prefs.setStringPref(new StringBuffer("EditorMRU").append(I.toString()).toString(), "");
            }
        }
    }

    /**
     * Positions are 1-based; a position outside the list returns null.
     */
    static String getItem(int i)
    {
        String s = null;
        synchronized(sFileNames) {
            if((i >= 1) && (i <= sFileNames.size())) {
                s = (String) sFileNames.elementAt(i-1);
            }
        }
        return s;
    }

    /**
     * Builds the first menu's items with labels &1 upward and codes from 600, the same numbering
     * that doCommand decodes.
     */
    private static void addMenuItems(DTMenu toplevelFile)
    {
        int commandCode = 600;

        synchronized(sFileNames) {
            for(int i = 1; i <= sFileNames.size(); i++) {
                Integer I = new Integer(i);
                String s = (String) sFileNames.elementAt(i-1);
                String itemName = createMenuString(s, i);
                toplevelFile.addMenuItem(sMe.getCommandCenter(), itemName,
                                         commandCode, -1);
                commandCode++;
            }
        }
    }

    public static void addToMenu(DTMenu toplevelFile)
    {
        // An empty list adds no items.
        if(sFileNames.size() > 0) {
            addMenuItems(toplevelFile);
        }
    }

    public void doCommand(int ID)
    {

        switch(ID) {
        case 600:
        case 601:
        case 602:
        case 603:
        case 604:
        case 605:
        case 606:
        case 607:
        case 608:
			  // Code 600 maps to position 1, 608 to position 9.
			  String s = getItem(ID - 600 + 1);
           // A code beyond the current list size gives null and opens nothing.
           if(s != null) {
              if(EditorApplication.isStandalone()) {
					  EditorApplication.openDocument(s);
					  return;
				  }
				  else
					  {
					  // invoke the builtin editor, or else MATLAB's edit command
					  if(EditorOptions.getBuiltinEditor())
						  {
						  EditorApplication.openDocument(s);
						  }
					  else
						  {
						  // The path goes through StringUtils.quoteSingleQuotes and is wrapped in
						  // single quotes, giving a command of the form edit ('path').
						  String evalString = new StringBuffer("edit ('").append(StringUtils.quoteSingleQuotes(s)).append("')").toString();
						  EditorApplication.getMatlab().evalConsoleOutput(evalString);
						  }
					  }
				 }
       	  break;

        default:
            // Codes other than the MRU range go to the adapter's default handling.
            super.doCommand(ID);
            break;
        }

    }

    public boolean isCommandEnabled(int ID)
    {
        switch(ID) {
        case 600:
        case 601:
        case 602:
        case 603:
        case 604:
        case 605:
        case 606:
        case 607:
        case 608:
            // All nine codes stay enabled even when their slot is empty; doCommand ignores a
            // position with no file.
            return true;

        default:
            return super.isCommandEnabled(ID);
        }
    }
}
