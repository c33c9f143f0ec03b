/*
 * Keeps a most-recently-used list of editor file paths, stores it in the preferences under
 * EditorMRU1 to EditorMRU9, and shows it as numbered entries in File menus. A single static
 * instance, made when the class loads, reads the stored list and the EditorMRUSize preference and
 * serves as the command handler for ids 600 to 608. addItem moves a path to the front, trims the
 * list, writes it back and rebuilds the entries in every open frame's File menu. Choosing an entry
 * maps its id to a list position and opens that file.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.desktop.DTExternalFrame;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.command.MWCommandAdapter;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.window.FullWindowRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Window;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Editor class to keep track of recently opened files,
 * and update the File menus accordingly.
 */

public class EditorMRUFiles extends MWCommandAdapter
{
   /**
    * Caps the list at nine, which matches the nine preference keys and the nine command ids 600 to
    * 608.
    */
   private static final int MAX_MRU = 9 ;
   /**
    * Default count, replaced from the preferences by the constructor and kept current by the
    * preference listener.
    */
   private static int sNFilesSaved = 4;
   private static Vector sFileNames;
   private static EditorMRUFiles sMe;
   private static PrefListener sPrefListener;
   private static String sFileSep = System.getProperty("file.separator");

   static 
   {
      sMe = new EditorMRUFiles() ;
   }
   EditorMRUFiles()
   {
      // The static initializer assigns sMe only after this constructor returns, so only that first
      // call runs the setup and any later instance leaves the shared state alone.
      if (sMe != null)
         return;
      // Room for one more than the cap, because addItem inserts before it trims.
      sFileNames = new Vector(MAX_MRU + 1);
      setCommandCenter(new MWCommandCenter(this));
      sNFilesSaved = EditorOptions.getMRUSize() ;
      sPrefListener = new MRUPrefListener();
      Prefs.addListener(sPrefListener, "EditorMRUSize");

      for (int i=0; i < MAX_MRU; i++)
      {
         Integer obj = new Integer(i+1);
         // Blank or missing keys are skipped, so gaps in the stored keys close up in the list.
         String fileName = Prefs.getStringPref("EditorMRU"+obj.toString(), "");
         if (fileName != null && !fileName.equals("")) 
            sFileNames.addElement(fileName);
      }
   }

   static void setNum(int nFiles)
   {
      // Values outside 0 to 9 fall back to 4 before they are stored.
      if ((nFiles < 0) || (nFiles > MAX_MRU))  
         nFiles = 4;
      sNFilesSaved = nFiles; 
      EditorOptions.setMRUSize(sNFilesSaved);
   }

   static int getNum()
   {
      return sNFilesSaved;
   }


   /**
    * Only updates the count, so a smaller size shortens the list at the next addItem trim.
    */
   private class MRUPrefListener implements PrefListener
   {
      public void prefChanged(PrefEvent evt)
      {
         String key = evt.getPrefKey();
         if (key.equals("EditorMRUSize"))
            sNFilesSaved = EditorOptions.getMRUSize();
      }
   }

   static void addItem(String fileName)
   {
      // With a count of zero nothing is recorded, and the stored list and menus stay as they are.
      if (sNFilesSaved <= 0 || fileName == null || fileName.equals("")) 
         return;
   
      String tmp="";
      for (int i=0; i< sFileNames.size(); i++)
      {
         tmp = (String) sFileNames.elementAt(i);
         boolean match;
         // file names compare case-sensitively only on platform 2
         if (PlatformInfo.getPlatform() != 2)
            match = tmp.equalsIgnoreCase(fileName);
         else
            match = tmp.equals(fileName);
         if  (match)
         {
              sFileNames.removeElementAt(i);
         }
      }
      // The newest file always takes position 1, which becomes command 600 and label "&1".
      sFileNames.insertElementAt(fileName, 0);
   
      // Entries past the saved count are dropped from the end.
      while (sFileNames.size() > sNFilesSaved) {
         sFileNames.removeElementAt(sFileNames.size() - 1);
      }
      serializeMRUList();
      updateAllFileMenus();
   }

   /**
    * Returns the length of the name after the last separator, or of the whole path when there is
    * no separator.
    */
   private static int filePart(String fileName)
   {
      int len = fileName.length();
      int index = fileName.lastIndexOf(sFileSep);
      if (index != -1)
         len = (fileName.substring(index + 1)).length();
      return len;
   }
   private static String createMenuString(String fileName, int indx)
   {
      String str;
      final int firstLetters = (PlatformInfo.isWindows() ? 3 : 6);
      final int firstPart = firstLetters + 3; // + 3 for the "..."
      
      // Example on Windows: a 40-character path ending in "report.m" gives len = max(25, 6 + 8) =
      // 25, so the label is the first 3 characters, "...", then the last 19 characters, 25 in all,
      // and the file name stays visible.
      int len = Math.max(25, firstPart + filePart(fileName));
      if (fileName.length() > len) {
         str = fileName.substring(0, firstLetters) + "..." + 
               fileName.substring(fileName.length() - len + firstPart);
      } else 
         str = fileName;
      // The "&" plus number prefix is what updateAllFileMenus later searches for to find these
      // entries again.
      return "&" + Integer.toString(indx) + " " + str;
   }


   /**
    * Function to go through all File menus and update with new MRU items
    */
   private static void updateAllFileMenus()
   {
      Enumeration windows = FullWindowRegistry.windows();
      Window win;
      while (windows.hasMoreElements())
      {
         win = (Window) windows.nextElement();
         // Only frames of this type are updated, and item 0 of their menu bar is treated as the
         // File menu.
         if (win instanceof DTExternalFrame)
         {
            DTExternalFrame wind = (DTExternalFrame) win;
            int insertPos = 0;
            MWMenu fileMenu = null;
            MWMenuBar menubar = wind.getMWMenuBar();
            if (menubar != null)
               fileMenu = menubar.getMenu(0);
            else 
               continue;  // no menubar for this window - continue
            if (fileMenu != null)
            {
               boolean FileNumExists=false ;
               int  numComponent = fileMenu.getItemCount();
               int i;
               // First remove current menus from the File menu
               for (i=0; i<numComponent; i++)
               {
                  if (fileMenu.getItem(i).getLabel().startsWith("&1")) 
                  {
                     FileNumExists = true;
                     break;
                  }
               }
               // A File menu with no "&1" entry is skipped, so entries are only refreshed where
               // they already exist.
               if (FileNumExists)
               {
                  MWMenuComponent mwmcomp = fileMenu.getItem(i);
                  String str = mwmcomp.getLabel();
                  int indx = 1;
                  // Removes the run of entries labelled "&1", "&2" and so on at the found
                  // position, stopping early if the menu runs out.
                  while ( str.startsWith( "&" + Integer.toString(indx)) ) 
                  {
                     fileMenu.remove(i); 
                     indx++;
                     numComponent--;
                     if (i >= numComponent)
                        break;
                     mwmcomp = fileMenu.getItem(i);
                     str = mwmcomp.getLabel();     
                  }
               } else {
                  continue;
               }
               // Now add the new menus
               int nfiles = sFileNames.size();
               insertPos = i;
               int start = 600 + nfiles - 1;
            
               // Inserts from the last file to the first at the same position, so each push moves
               // the earlier ones down and the final order runs 1 to n with ids 600 upward.
               for (int indx = nfiles-1; indx >= 0; indx--)
               {
                  String strlabel = createMenuString((String) sFileNames.elementAt(indx), nfiles);
               
                  MWMenuItem item = new MWMenuItem(strlabel) ;
                  sMe.getCommandCenter().addCommandSource(item, start);
                  fileMenu.insert(item, insertPos);
                  start--;
                  nfiles--;
               }
            }
         }
      }
   }

   /**
    * Function to keep Preferences up to date with the MRU files
    */

   private static void serializeMRUList()
   {
      
      int i;
      for (i=0; i < sFileNames.size() ; i++)
      {
         Integer obj = new Integer(i+1);
         Prefs.setStringPref("EditorMRU"+obj.toString(), (String) sFileNames.elementAt(i));
      }
      // put empty entries for remaining MRUs
      for (int indx=i; indx < MAX_MRU ; indx++)
      {
         Integer obj = new Integer(indx+1);
         Prefs.setStringPref("EditorMRU"+obj.toString(), "");
      }
   }

   /**
    * Takes a 1-based position and gives null when it is out of range.
    */
   static String getItem(int index) 
   {
      String item = null; 
      if (index >= 1 && index <= sFileNames.size())
         item = (String) sFileNames.elementAt(index-1);
      return item;
   }

   private static void addMenuItems(DTMenu menu)
   {
      // Ids start at 600 and rise with position, matching the mapping in doCommand.
      int start= 600;
      Integer menuNumber;
      for (int i=1; i <= sFileNames.size(); i++)
      {
         menuNumber = new Integer (i);
         String strlabel = createMenuString((String) sFileNames.elementAt(i-1), i);
         menu.addMenuItem(sMe.getCommandCenter(), strlabel, start, -1);
         start++;
      }
   }

   /**
    * Add MRU list to File menu
    */

   static public void addToMenu(DTMenu filemenu)
   {
      // An empty list adds nothing to the menu.
      if (sFileNames.size() > 0)
         addMenuItems(filemenu);
   }

   public void doCommand(int command)
   {
      switch (command)
      {
         case 600:
         case 601:
         case 602:
         case 603:
         case 604:
         case 605:
         case 606:
         case 607:
         case 608:
         {
            // Maps id 600 to position 1 through 608 to position 9, and getItem gives null for any
            // position past the current list.
            int i = command-600 + 1;
            String fileName;
            String str ;
            fileName = getItem(i);
            if (fileName != null)
            {
               if (EditorApplication.isStandalone())
                  EditorApplication.openDocument(fileName);
               else {
                  if (EditorOptions.getBuiltinEditor())
                     EditorApplication.openDocument(fileName);
                  else {
                     // Doubling each single quote keeps a quote in the path from ending the quoted
                     // argument of the evaluated edit call.
                     str = "edit('" + fileName.replace("'", "''") + "')";
                     EditorApplication.getMatlab().evalConsoleOutput(str);
                  }
               }
            }
            break;
         }

         default:
            super.doCommand(command);
            break;

      }
   }

   public boolean isCommandEnabled(int command)
   {
      switch (command)
      {
         // All nine ids are reported enabled even when fewer files are listed, because doCommand
         // ignores positions that have no file.
         case 600:
         case 601:
         case 602:
         case 603:
         case 604:
         case 605:
         case 606:
         case 607:
         case 608:
            return true;
   
         default:
            return super.isCommandEnabled(command);
      }
   }



}
