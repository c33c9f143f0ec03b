package com.mathworks.ide.layout;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.window.FullWindowRegistry;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Vector;

/*******************************************************************************
*
* MRUFiles
*
* Maintain a list of most recently used files for Layout Editor
*
*******************************************************************************
*/
public class LayoutMRUFiles 
{
	// # pieces in list
	final static private int MAX_MRU=9;

	/**
	 * Defaults to 4 entries shown when the pref is unset. It may exceed the list size; addToMenu
	 * caps it.
	 */
	static private int sMenuEntryNumber=
		Prefs.getIntegerPref(LayoutEditor.sLayoutBundle.getString("layoutmru.menuentrynumber"),4);

	// prefix for recorded items which we store
	static private String sPrefix=
		LayoutEditor.sLayoutBundle.getString("layoutmru.prefix");

	static private String sFileSep = System.getProperty("file.separator");
	/**
	 * At most MAX_MRU paths, index 0 being the most recent. Also the lock for every edit of the
	 * list.
	 */
	static private Vector sFileNames;	

	/**
	 * Must stay after sPrefix: static fields initialise in order and the constructor reads
	 * sPrefix. It runs while sMe is still null, so it loads the list once; later constructions
	 * return at once.
	 */
	static private LayoutMRUFiles sMe = new LayoutMRUFiles();
	

	// Ctor

	public LayoutMRUFiles()
	{
		    // make this a singleton
			if(sMe != null) return;

			// allocate space
			sFileNames = new Vector(MAX_MRU);

			// Pref keys run from prefix+"1" to prefix+"9". Empty slots are skipped, so the list is
			// packed: slots 1 and 3 set gives a size of 2.
			for(int i=0;i<MAX_MRU;i++)
			{
					Integer intVal=new Integer(i+1);
					String sVal=Prefs.getStringPref(sPrefix + intVal.toString(),"");

					// skip empty entries
					if(sVal != null && ! sVal.equals(""))
						    sFileNames.addElement(sVal);
			}
	}
	

    // set the menu entry number
    public static void setMenuEntryNumber(int number)
    {
          // only reflect legit changes
          if(number >= 0 && 
             number <= sFileNames.size() &&
             sMenuEntryNumber != number)
          {
	            // Set before the rebuild, because addToMenu reads sMenuEntryNumber. Values above
	            // the current list size are ignored.
	            sMenuEntryNumber = number;
	            updateAllFileMenus();
	
		          // record in prefs
		          Prefs.setIntegerPref(LayoutEditor.sLayoutBundle.getString("layoutmru.menuentrynumber"),sMenuEntryNumber);
          }
    }

    // ret the menu entry number
    public static int getMenuEntryNumber()
    {
    	       return sMenuEntryNumber;
    }

	// ret # items in list of MRU entries 
	public static int getMRUListSize()
	{
		    return sFileNames.size();
	}

	// add item to top of MRU list
	public static void addItem(String path)
	{
		    // Null or empty paths leave the list, prefs and menus unchanged.
		    if(path == null || path.equals("")) return;



		    // Under one lock the path moves to index 0, the tail is cut back to MAX_MRU, prefs are
		    // rewritten and every editor menu is rebuilt.
		    synchronized(sFileNames)
		    {
		   // now if we have this already in the list, nix it
		   for(int i=0;i<sFileNames.size();i++)
         {
             String s = (String)sFileNames.elementAt(i);
            
             // case-insensitive match except on platform 2
				 boolean isMatch = PlatformInfo.getPlatform() != 2 ? 
				 									 s.equalsIgnoreCase(path) : 
				 									 s.equals(path);
	         if(isMatch)
	         		sFileNames.removeElementAt(i);
         }
					
			// add at 1st pos
			sFileNames.insertElementAt(path,0);
		
			// if too big, trim
			if(sFileNames.size() > MAX_MRU)
			{
						// zap at top
						for(int i=sFileNames.size()-1;i >= MAX_MRU;i--)
							    sFileNames.removeElementAt(i);
			}
			
			// rebuild prefs
			serializeMRUList();
	
			// Cause all of the Layout Editor's menus to add their MRU entries
			updateAllFileMenus();
	    }
	}


	// make the &# + truncated pathname string

	static private String createMenuString(String path,int count)
	{
		    String menuString;

		    // 25 is the limit passed to FileUtils.truncatePathname for the menu label.
		    String truncPath = FileUtils.truncatePathname(path,25);


		    // For count 3 this yields "&3 " plus the truncated path. updateAllFileMenus finds old
		    // entries by this "&<n>" prefix, so the format must match there.
		    menuString = new StringBuffer("&").append(Integer.toString(count)).append(" ").append(truncPath).toString();

		    return menuString;
	}


	// store to prefs

	static private void serializeMRUList()
	{
		    synchronized(sFileNames)
		    {

			// i is kept after the first loop so the second loop starts at the first unused slot.
			// With 4 entries, slots 1-4 get paths and slots 5-9 are blanked, so stale paths are
			// not reloaded.
			int i;

			// add in the items currently on the list
			for(i=0;i<sFileNames.size();i++)
			{
				    Integer intVal=new Integer(i+1);
				    Prefs.setStringPref(sPrefix + intVal.toString(),(String)sFileNames.elementAt(i));
			}

			// clear out empties
			for(int j=i;j<MAX_MRU;j++)
			{
				    Integer intVal=new Integer(j+1);
				    Prefs.setStringPref(sPrefix + intVal.toString(),"");
			}
	    }
	}


	// ret the item at index i

	public static String getItem(int index)
	{
		    String pathString=null;
		
		    // Index is 1-based. Anything outside 1..size returns null.
		    synchronized(sFileNames)
		    {
			    // valid if 1 to MRUFiles.getSize()
			    if(index >= 1 &&
               index <= sFileNames.size())
					      pathString = 
							((String)sFileNames.elementAt(index - 1));
			}
	
			return pathString;
	}


	// add MRU entries to a menu passed in

	public static void addToMenu(MWMenu menu)
	{
		    /*
		    ** Algorithm is to do a separator, then each MRU paired with a shortcut
		    **  Shortcut is 1 . . . (#)
		    **
		    */
		    if(sFileNames.size() > 0 && sMenuEntryNumber > 0)
		    {
		   	   // Item ids are consecutive from 601: three entries get 601, 602 and 603.
		   	   int id=601;
		
			      // atWillUnits is # to grab
			     int atWillUnits = sFileNames.size() > sMenuEntryNumber ? 
					   					 sMenuEntryNumber : 
					   					 sFileNames.size();
		    
			      // The separator comes first. updateAllFileMenus removes a trailing separator
			      // before calling here, so separators do not pile up.
			      synchronized(sFileNames)
			      {
					    // separator
					    menu.addSeparator();
		 
					    // now add itenms up to atWIllUnits
					    for(int i=1; i <= atWillUnits; i++)
					    {
						          Integer count = new Integer(i);
				
						          menu.addMenuItem(createMenuString((String)sFileNames.elementAt(i-1),i),
			        				 		                 id++,
							                           -1);
					    }
		     }
		}
	}	


	// add MRU list to all Editor menus

	static private void updateAllFileMenus() 
	{
		    /*
		    ** 1)  Get all windows in registry
		    ** 2)  Find the LEs
		    ** 3)  Well, then post when we find item "&1";  so, on the way out we scan
		    **       for "&1", then delete till none of form "&#" on are left
		    **
		    */
		    boolean remove;
		    int j;		    
		
		    Enumeration eNum = FullWindowRegistry.windows();

		    synchronized(sFileNames)
		    {
 
			      while(eNum.hasMoreElements())
			      {
					      Window window = (Window)eNum.nextElement();

					      // Only deal with Layout Editors		      
					      if((window instanceof MWFrame) &&
	  				             window.getName().equals(LayoutEditor.sLayoutBundle.getString("frame.layout_editor")))
			   	      {
					
					            remove = false;
					            MWFrame le = (MWFrame)window;

					            // first see if we need to remove any old entries
					            MWMenuBar menuBar = le.getMWMenuBar();

					            if(menuBar != null)
					            {
					                  // Only the first menu of each Layout Editor window is
					                  // touched.
					                  MWMenu menu = menuBar.getMenu(0);

					                  if(menu != null)
					                  {

					                        int itemCount = menu.getItemCount();
			
					                        // eliminate if "&1" seen
					                        for(j=0;j<itemCount;j++)
				                          {
									          // j ends at the first item labelled "&1", or at
									          // itemCount if there is none.
									          if(menu.getItem(j).getLabel().startsWith("&1"))
									          {
											          remove = true;
											          break;
									          }
					                        }
	
					                        // now zap the crude, if any
					                        if(remove)
					                        {
									          // Each removal shifts the next item into slot j.
									          // Removal stops at the first label not matching
									          // "&1", "&2", ... in sequence, or at the end of the
									          // menu.
									          MWMenuComponent item = menu.getItem(j);

									          for(int z=1;
												item.getLabel().startsWith(new StringBuffer("&").append(Integer.toString(z)).toString());
												z++) 
									          {
											          // remove
											         menu.remove(j);

											          // all gone?
											          if(j >= --itemCount) break;

											          item = menu.getItem(j);
									          }
	 					   	}
 						           
				 		          // Recounted because items may have been removed above.
				 		          itemCount = menu.getItemCount();

					                        // one final(?) test to see whether to get rid of sep
					                        if(menu.getItem(itemCount - 1) instanceof MWMenuSeparator)
					                        {
									          menu.remove(itemCount - 1);					                        	
					                        }
		 				
					                        // now stick in current listing
				         		       addToMenu(menu);
					                  }
					            }
 					}
				 
				 }
 	 	 }
 	}
}
