/*
 * Builds and runs the current-directory browser: a panel holding a FileView, placed in its own
 * frame with a menu bar, or shown as a client of the desktop when one exists. The class keeps one
 * shared instance in sFileBrowser, which the constructor sets and the window-close paths clear, so
 * the static invoke, refresh and setDisplayedColumns calls reach whichever browser is open.
 * Preferences are read once, in loadPrefs, into an option bit mask and four column widths before
 * the menu bar and view are built from them. doCommand sends each enabled command to the FileView,
 * keeps the menu check marks in step and writes filters and widths back through setPrefs.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.editor.MWReplaceDialog;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ResourceBundle;

public class FileBrowser extends MWPanel implements MWCommandTarget, DTApplication
{
    private static ResourceBundle sRes = ResourceBundle.getBundle( "com.mathworks.ide.browsers.resources.RES_CurrentDirectory" );
    private static FileBrowser sFileBrowser = null;
    /**
     * The same title is the frame caption, the short name for the window owner and desktop, and
     * the key passed to desktop.showClient.
     */
    private static final String      sTITLE = sRes.getString( "CurrentDirectory" );

	static final String SHOW_FILE_TYPES = "ShowFileTypes";
    
	private FileBrowserMenubar fMenubar;
    private FileBrowserWindowOwner fOwner;
    private MWCommandCenter fCenter;
    private FileView fFileView;
    private MWFrameProxy fFrame;
    /**
     * Tracks whether the panel is in a displayed component tree, set by addNotify and cleared by
     * removeNotify; isVisible and getViewMenu answer from this flag.
     */
    private boolean fIsVisible = false;
    /**
     * Bit mask of the *_OPTION flags, filled only by loadPrefs and then handed to both the menu
     * bar and the FileView when they are built.
     */
    private int fOptions;
    private Font fFont;
    private PrefsListener fPrefsListener;
	
	/**
	 * Four column widths parsed from the stored preference by loadPrefs before the FileView is
	 * created, so the view starts with the saved layout.
	 */
	private int[] fColumnWidth = new int[4];

	/** 
     * Bit flags for the view and filter options of the FileBrowser.
     */
    public static final int SHOW_M_FILES_OPTION 				= 0x0001;	
    /**
     * Each flag is a distinct power of two, so several can be OR-ed into one int; the default
     * filter, SHOW_ALL_FILES_OPTION | SHOW_DIRECTORIES_OPTION, is 0x0030.
     */
    public static final int SHOW_MEX_FILES_OPTION 				= 0x0002;
    public static final int SHOW_MAT_FILES_OPTION 				= 0x0004;
    public static final int SHOW_MDL_FILES_OPTION 				= 0x0008;
    public static final int SHOW_ALL_FILES_OPTION 				= 0x0010;
    public static final int SHOW_DIRECTORIES_OPTION 			= 0x0020;	
	public static final int SHOW_LAST_MODIFIED_OPTION 			= 0x0040;
    public static final int SHOW_DESCRIPTIONS_OPTION 			= 0x0080;
    public static final int SHOW_COMMENT_BLOCK_OPTION 			= 0x0100;
	public static final int SHOW_FILE_TYPES_OPTION	 			= 0x0200;
    public static final int SHOW_FIG_FILES_OPTION 				= 0x0400;
    public static final int SHOW_P_FILES_OPTION 				= 0x0800;
    public static final int SHOW_MATLAB_FILES_OPTION 			= 0x1000;
    public static final int SHOW_STATEFLOW_FILES_OPTION 		= 0x2000;
	public static final int SHOW_REALTIME_FILES_OPTION 			= 0x4000;
    
    
    /**
     * Command identifiers handled by the FileBrowser command center.
     */
    public static final int NEW_PROJECT		   					= 1; 
	public static final int FINDINFILES                    		= 2;
    public static final int SHOW_FILES							= 3;
    public static final int GO_UP_DIR                    		= 5;
    public static final int SHOW_DESCRIPTIONS              		= 6;
    public static final int SHOW_LAST_MODIFIED             		= 7;
	public static final int SHOW_COMMENT_BLOCK             		= 8;
    public static final int REFRESH                            = 9;
    public static final int RUN_M_FILE							= 10; 
    public static final int LOAD_FILE							= 11; 
    public static final int RENAME                      		= 13; 
    public static final int VIEW_HELP							= 14; 
    public static final int NEW_DIRECTORY                  		= 15;
    public static final int EDIT_FILE							= 16;
    public static final int NEW_MODEL							= 17;  
    
    /**
     * The filter command IDs below are a separate numbering from the *_OPTION bits: doCommand
     * switches on these IDs, while the bits describe the stored state.
     */
    public static final int OPEN_SEL						    = 140;

    // File filter commands
    public static final int SHOW_M_FILES						= 2220;
    public static final int SHOW_MEX_FILES 						= 2221;
    public static final int SHOW_MAT_FILES 						= 2222;
	public static final int SHOW_FIG_FILES 						= 2223;
    public static final int SHOW_P_FILES 						= 2224;
    public static final int SHOW_MDL_FILES 						= 2225;
    public static final int SHOW_STATEFLOW_FILES 				= 2226;
	public static final int SHOW_REALTIME_FILES 				= 2227;
	public static final int SHOW_MATLAB_FILES 					= 2228;
	public static final int SHOW_ALL_FILES 						= 2229;
	public static final int SHOW_DIRECTORIES					= 2230;
    
	// Path and current directory commands
	public static final int ADD_TO_PATH                    		= 30;
    public static final int ADD_SELECTED_TO_PATH         		= 31;
    public static final int ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH = 32;
    public static final int REMOVE_FROM_PATH             		= 33;
	public static final int SHOW_CWD             				= 34;
	public static final int SET_CWD			             		= 35;
    public static final int ALWAYS_SHOW_CWD             	    = 36;
	
    public void requestFocus()
    {
        fFileView.requestFocus();
    }
    public MWCommandCenter getCommandCenter()
    {
        return fCenter;
    }
    public static  FileBrowser getFileBrowser()
    {
        return sFileBrowser;
    }
    public Object[] getSelectedFiles()
    {
        return fFileView.getSelectedFiles();
    }
    public String getCurrentDirectory()
    {
        return fFileView.getCurrentDirectory();
    }
    
    public DTMenu getViewMenu()
    {
        // Returns null whenever the panel is not in a displayed tree, so callers get the View menu
        // only while the browser is showing.
        return (fMenubar!=null && fIsVisible)?fMenubar.getViewMenu():null;
    }
    public void addNotify()
    {
        super.addNotify();
        fIsVisible = true;
        // A browser closed and then shown again, as the desktop does with its one browser,
        // listens to the preferences again.
        addPrefsListener();
        
        MWReplaceDialog replaceDialog = MWReplaceDialog.getReplaceDialog();
        if (replaceDialog != null) 
		{
            // Paired with removeSearchFilters in removeNotify, so the replace dialog gets the
            // filter each time the panel is displayed and loses it when it is removed.
            replaceDialog.addSearchFilters(2);
		}
	}
    
    public void removeNotify()
    {
        super.removeNotify();
        // The preference listener is left in place here; only the window-close paths remove it.
        fIsVisible = false;
        
        MWReplaceDialog replaceDialog = MWReplaceDialog.getReplaceDialog();
        
		if (replaceDialog != null) 
		{
            replaceDialog.removeSearchFilters(2);
		}
    }
    
    public FileBrowser()
    {
        // The static accessors see this instance as soon as construction starts.
        sFileBrowser = this;
		setLayout(new BorderLayout());

	    boolean showPathOnly = true;
		boolean showPrefs = true;
		
        // Must run before the menu bar and FileView are built, because both take fOptions, and the
        // view also takes fColumnWidth.
        loadPrefs();
        
		// create the command center
        fCenter = new MWCommandCenter(this);
		
		// Create the window the panel will be added into
		fOwner  = new FileBrowserWindowOwner();
		fFrame  = new MWFrameProxy( fOwner, sTITLE );
		fFrame.setFrameSize(400,400);
        fFrame.setFrameLocation(50,50);
		// Create the menubar for the frame.		
		fMenubar = new FileBrowserMenubar( fFrame, fCenter, fOptions );
		MWMenuBar mbar = fMenubar.getMenubar();
		fFrame.setMenuBar( mbar );
		fFrame.add(this);

		// Finally, create the panel into which we'll stick the 
		// files and directories.
		fFileView = new FileView(fCenter,showPathOnly,showPrefs,fOptions,fColumnWidth);
        
		add(fFileView, BorderLayout.CENTER);
		
		// Comes after the FileView is created, because the overridden setFont passes the font on
		// to fFileView.
		setFont(fFont);
		setName("Current Directory");
    }
    
	public static void invoke(String pathName)
	{
		Desktop desktop = MLDesktop.getMLDesktop();
		// Creates the browser lazily; after a close clears sFileBrowser, the next invoke builds a
		// fresh one that re-reads the preferences.
		if (sFileBrowser == null)
		{
			sFileBrowser = new FileBrowser();
		}

		// With no desktop the browser shows its own frame; otherwise the desktop shows the client
		// registered under the title.
		if (desktop == null)
		{
			sFileBrowser.fFrame.setVisible(true);
		}
		else
		{	
			desktop.showClient(sTITLE);
		}
        // A null path leaves the view in whatever directory it already shows.
        if (pathName!= null)
            sFileBrowser.setPathName(pathName);
	}
	
	/**
	 * Specify which columns to show (or not show) in the current directory browser.
	 */
	public static void setDisplayedColumns(boolean showLastModified, 
										   boolean showDescriptions, 
										   boolean showCommentBlock)
	{
		// Does nothing when no browser is open; the choice is not stored for a browser created
		// later.
		if (sFileBrowser != null)
		{
			sFileBrowser.fFileView.setDisplayedColumns(showLastModified, 
													   showDescriptions, 
													   showCommentBlock);
		}
	}	
	
    /**
     * Refresh the current browser window
     */
	
	public static void refresh()
	{
		if (sFileBrowser != null)
		{
			sFileBrowser.refreshDirectory(false);
		}
	}	

    /**
     * Refresh current the browser window if it is looking at the specified directory
     */
	public static void refresh(String directory)
	{
		if (sFileBrowser == null || directory == null) return;
		// Plain string equality, so only a path spelled exactly as the view reports its current
		// directory triggers a refresh.
		if (sFileBrowser.fFileView.getCurrentDirectory().equals(directory))
		{
			sFileBrowser.refreshDirectory(false);
		}
	}	

	/**
	 * The static refresh calls pass false, while the REFRESH menu command passes true.
	 */
	private void refreshDirectory(boolean sticky)
	{
		fFileView.refreshDirectory(sticky);
	}
    
	public int desktopSaveAction()
	{
		return 1;
	}

	public void restoreState(DataInputStream stream)
	{
		
		// There's no internal current directory browser state to be restored. 
	}
	
	public void saveState(DataOutputStream out)
	{
		// State is kept in the preference store instead of the stream, which is why restoreState
		// reads nothing back.
		setPrefs();
	}

	public String getSplayConstraint()
	{
		return "";
	}
    
	public String getShortName()
	{
		
		// The name by which we appear in our window moniker.
		return sTITLE;
	}
	public int getApplicationType()
	{
		
		return 0;
	}
    public void loadPrefs()
    {
		// The options are only ever OR-ed in and never cleared, so calling loadPrefs twice cannot
		// turn a flag off. The listener is registered only once.
		if (CurrentDirectoryPrefs.getShowFileTypes())
		{
			fOptions |= SHOW_FILE_TYPES_OPTION;
		}
	    if (CurrentDirectoryPrefs.getShowLastModified())
		{
			fOptions |= SHOW_LAST_MODIFIED_OPTION;
		
		}
	    if (CurrentDirectoryPrefs.getShowDescriptions())
		{
			fOptions |= SHOW_DESCRIPTIONS_OPTION;
		}
	    if (CurrentDirectoryPrefs.getShowCommentBlock())
		{
			fOptions |= SHOW_COMMENT_BLOCK_OPTION;
		}
	    
        // Restore the filter options.
        fOptions |= Prefs.getIntegerPref( "FileBrowserFilter", (FileBrowser.SHOW_ALL_FILES_OPTION 
        		| FileBrowser.SHOW_DIRECTORIES_OPTION) );
    
		// The format is a bracketed, space-separated list. For "[150 100 150 400]" the loop starts
		// after '[' and cuts at each space, giving 150, 100 and 150. The last width is taken up to
		// the closing ']', giving 400, and count ends at 4.
		String prefstring = Prefs.getStringPref("FileBrowserColumnWidths","[150 100 150 400]");
		int count = 1;
		int start = 1;
		// The text after the last space, up to the closing bracket, is handled after the loop. The
		// string must hold at most four widths, because each space moves count on by one slot of
		// the four-entry array.
		for (int i=1; i< prefstring.length(); i++)
		{
			if (prefstring.charAt(i) == ' ')
			{
				Integer w = new Integer(prefstring.substring(start,i));
				fColumnWidth[count-1] = w.intValue();
				count++;start = i+1;
			}
		}
		Integer w = new Integer(prefstring.substring(start,prefstring.length()-1));
		fColumnWidth[count-1] = w.intValue();
		
		/*
		 Only three widths were stored: shift the last two up and insert
		 a default width for the second column.
		 */
		if (count == 3)
		{
			// For "[150 150 400]" count is 3 and the array holds 150, 150, 400. The shift makes it
			// 150, 100, 150, 400, matching the four-column default.
			fColumnWidth[3] = fColumnWidth[2];
			fColumnWidth[2] = fColumnWidth[1];
			fColumnWidth[1] = 100;
		}

        fFont = Prefs.getFontPref("GeneralFont", new Font("Monospaced",Font.PLAIN,10) );
        
        addPrefsListener();
    }
    private void addPrefsListener()
    {
        // The null check makes repeated calls from loadPrefs and addNotify register the listener
        // only once. removePrefsListener resets the field to null so a later add works again.
        if (fPrefsListener == null)
        {
            fPrefsListener = new PrefsListener();
            Prefs.addListener( fPrefsListener, "GeneralFont" );
            Prefs.addListener( fPrefsListener, "FileBrowserShowCommentBlock" );
        }
    }
    private void removePrefsListener()
    {
        if (fPrefsListener != null)
        {
            Prefs.removeListener( fPrefsListener, "GeneralFont" );
            Prefs.removeListener( fPrefsListener, "FileBrowserShowCommentBlock" );
            fPrefsListener = null;
        }
    }
	private class PrefsListener extends Object implements PrefListener
	{
		/**
		 * Handles the preference command
        */
		public void prefChanged( PrefEvent pe )
		{
			
			int etype = pe.getEventType();
			// Events of any other type are ignored, and so are keys other than the two registered
			// in addPrefsListener.
			if ( etype == 1 ) 
			{
				String key = pe.getPrefKey();

				

				if ( key.equals( "GeneralFont" ) )
				{
					// Goes through the overridden setFont, so the panel and the FileView both take
					// the new font and repaint.
					setFont( Prefs.getFontPref( key ) );
				}
				else
				{
			        if (key.equals( "FileBrowserShowCommentBlock")) 
					{
	    		        fFileView.showCommentBlock( CurrentDirectoryPrefs.getShowCommentBlock() );
					}
				}
			}
		}
    }
    public void setPrefs()
	{
	    // Stores the view's current filter bits and widths, not fOptions, so toggles made since
	    // loading are what gets saved.
	    Prefs.setIntegerPref( "FileBrowserFilter", fFileView.getFileFilter() );
		int[] width = fFileView.getColumnWidths();
		// Writes the same "[w0 w1 w2 w3]" form that loadPrefs parses, for example "[150 100 150
		// 400]".
		String  sView = new StringBuffer().append("[").append(width[0]).append(" ").append(width[1]).append(
	                                                       " ").append(width[2]).append(" ").append(width[3]).append(
		                                                                                                        "]").toString();
		Prefs.setStringPref("FileBrowserColumnWidths",sView);
	}
    
    public MWMenuBar mergeMenus( MWMenuBar mb )
    {
        return fMenubar.mergeMenus(mb);
    }
    
    private void setPathName(String pathName)
    {
        fFileView.setPathName(pathName);
    }
    
    public boolean isVisible()
    {
        // Answers from the addNotify/removeNotify flag rather than the component's own visibility
        // state.
        return fIsVisible; 
    }
    
    public void setFont(Font font)
    {
        super.setFont( font );
        fFileView.setFont(font);
        repaint();
    }
    
	private class FileBrowserWindowOwner implements MWWindowOwner
	{
		public void setActive( boolean on )
		{
		}
		public String getShortName()
		{
			return sTITLE;
		}
		public String getLongName()
		{
			if (fFileView != null)
			{
				// The long name adds the displayed directory's name after a colon, for example
				// "<title>:<directory name>".
				StringBuffer  S = new StringBuffer().append(sTITLE).append(":").append(
					                                              fFileView.getCurrentDirectoryName());
	            
				return S.toString();
			}
			else
			{
	            return sTITLE;
			}
		}
		public boolean close()
		{
			// closeWindow as shown always returns 0, so close reports true.
			if ( closeWindow() != 0 ) 
			{
				return false;
			}
			else 
			{ 
				return true;
			}
		}
		public int closeWindow()
		{
			removePrefsListener();
			fFrame.dispose();
			// Clearing the singleton makes the static refresh calls do nothing and makes the next
			// invoke build a new browser.
			sFileBrowser = null;
			return 0;
		}
	}

	static class FileBrowserWindowAdapter extends MWWindowActivater
	{
		private FileBrowser fileBrowser;

		public FileBrowserWindowAdapter(FileBrowser browser, Component mainWindow)
		{
			super(mainWindow);

			fileBrowser = browser;

			fileBrowser = browser;
		}

		public void windowClosing(WindowEvent e)
		{
			super.windowClosing(e);
			// Releases the preference listener and drops the singleton when the frame's window
			// closes, as closeWindow does.
			fileBrowser.removePrefsListener();
			sFileBrowser = null;
		}
	}

	public void doCommand(int commandID)
	{
		// Disabled commands are dropped here, which is how enableFileFilters stops individual
		// filter toggles while all files or all MATLAB files are shown.
		if (fCenter.getCommandEnabled(commandID))
		{
			switch (commandID)
			{
				case -103:	// close
					fOwner.closeWindow();
					break;

                case FINDINFILES:
                    MWReplaceDialog.invoke(getFrame(), 2, null, "", 0);
                    break;

				case NEW_MODEL:
					fFileView.createNewModel();
					break;
				case NEW_DIRECTORY:
					fFileView.createNewDirectory();
					break;
				case 1060:	// select all
					fFileView.selectAllFiles();
					break;

				case 1070:	// delete
					fFileView.deleteSelectedFiles();
					
					break;
				case RENAME:
					fFileView.doRename();

					break;
				case REFRESH:
					refreshDirectory(true);

					break;

				case RUN_M_FILE:
					fFileView.runSelectedMFile();
				
					break;

				case EDIT_FILE:
					fFileView.editSelectedFile();

					break;
				case -101:	// new m-file
					fFileView.createNewMFile();
					break;

				case 900:	// cut
					fFileView.doCut();
					break;

				case 910:	// copy
					fFileView.doCopy();
					break;

				case 920:	// paste
					fFileView.doPaste();
					break;
				
				case ADD_TO_PATH:
					fFileView.addCurrentDirectoryToPath(fFrame);
					break;

				case ADD_SELECTED_TO_PATH:
					fFileView.addSelectedFoldersToPath(fFrame,false);
					break;

				case ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH:
					fFileView.addSelectedFoldersToPath(fFrame,true);
					break;

				case REMOVE_FROM_PATH:
					fFileView.removeCurrentDirectoryFromPath();
					break;
					

				case SHOW_CWD:
					fFileView.showCWD();
					break;
					
				case SET_CWD:
					fFileView.setCWDToDisplayedDirectory();				
					break;

				case LOAD_FILE:
					fFileView.loadSelectedFile();
					break;

				case OPEN_SEL:
					fFileView.openSelectedFiles();
					break;

                case GO_UP_DIR:
                    fFileView.goUpDir();
                    break;

                case VIEW_HELP:
                    fFileView.viewHelpForSelectedMFile();
                    break;
                    
				case SHOW_COMMENT_BLOCK:
		            fFileView.toggleShowCommentBlock();
					// Persists the filter and column widths right after the toggle.
					setPrefs();
					break;


				//
				// The options on the FileBrowser Menu (i.e. 'View')
				//

				case SHOW_MATLAB_FILES:
				{
					// The toggle changes the view first; the menu check mark is then set from the
					// view's resulting state, so the two cannot drift apart.
					fFileView.toggleShowMatlabFiles();
					boolean status = fFileView.getShowMatlabFiles();
					fMenubar.setShowMatlabFiles(status);
					// Showing all MATLAB files changes which of the narrower filters may be used,
					// so their enabled state is recomputed before saving.
					enableFileFilters();
					setPrefs();
					break;
				}

				case SHOW_ALL_FILES:
				{
					fFileView.toggleShowAllFiles();
					boolean status = fFileView.getShowAllFiles();
					fMenubar.setShowAllFiles(status);
					// Showing all files also overrides the MATLAB and per-type filters, so their
					// enabled state is recomputed.
					enableFileFilters();
					setPrefs();
				}
				break;

				// Individual file filters

				case FileBrowser.SHOW_M_FILES:
					// Each per-type filter follows the same order: toggle the view, copy its new
					// state to the menu check mark, then save with setPrefs.
					fFileView.toggleShowMFiles();
					fMenubar.setShowMFiles(fFileView.getShowMFiles());
					setPrefs();
					break;

				case FileBrowser.SHOW_MEX_FILES:
					fFileView.toggleShowMexFiles();
					fMenubar.setShowMexFiles(fFileView.getShowMexFiles());
					setPrefs();
					break;

				case FileBrowser.SHOW_MAT_FILES:
					fFileView.toggleShowMatFiles();
					fMenubar.setShowMatFiles(fFileView.getShowMatFiles());
					setPrefs();
					break;

				case FileBrowser.SHOW_MDL_FILES:
					fFileView.toggleShowMdlFiles();
					fMenubar.setShowMdlFiles(fFileView.getShowMdlFiles());
					setPrefs();
					break;

				case FileBrowser.SHOW_FIG_FILES:
					fFileView.toggleShowFigFiles();
					fMenubar.setShowFigFiles(fFileView.getShowFigFiles());
					setPrefs();
					break;

				case FileBrowser.SHOW_P_FILES:
					fFileView.toggleShowPFiles();
					fMenubar.setShowPFiles(fFileView.getShowPFiles());
					setPrefs();
					break;

				case SHOW_STATEFLOW_FILES:
					fFileView.toggleShowStateflowFiles();
					fMenubar.setShowStateflowFiles(fFileView.getShowStateflowFiles());
					setPrefs();
					break;
					      
				case SHOW_REALTIME_FILES:
					fFileView.toggleShowRealtimeFiles();
					fMenubar.setShowRealtimeFiles(fFileView.getShowRealtimeFiles());
					setPrefs();
					break;
					

				case SHOW_DIRECTORIES:
					fFileView.toggleShowDirectories();
					fMenubar.setShowDirectories(fFileView.getShowDirectories());
					setPrefs();
					break;


				default:
					int processedAbove = 0;
			}
		}
	}
	
	private void enableFileFilters()
	{
        // Per-type filters are enabled only when neither all files nor all MATLAB files is on. The
        // MATLAB group is enabled whenever all files is off; with all files on, every filter
        // command is disabled.
        boolean status = fFileView.getShowAllFiles();
        boolean ml =  fFileView.getShowMatlabFiles();
        
        fCenter.setCommandEnabled(FileBrowser.SHOW_M_FILES,!status && !ml);
        fCenter.setCommandEnabled(FileBrowser.SHOW_MAT_FILES,!status && !ml);
        fCenter.setCommandEnabled(FileBrowser.SHOW_MEX_FILES,!status && !ml);
        fCenter.setCommandEnabled(FileBrowser.SHOW_MDL_FILES,!status && !ml);
        fCenter.setCommandEnabled(FileBrowser.SHOW_FIG_FILES,!status && !ml);
        fCenter.setCommandEnabled(FileBrowser.SHOW_P_FILES,!status && !ml);
        fCenter.setCommandEnabled(FileBrowser.SHOW_STATEFLOW_FILES,!status && !ml);
        fCenter.setCommandEnabled(FileBrowser.SHOW_REALTIME_FILES,!status && !ml);
        fCenter.setCommandEnabled(FileBrowser.SHOW_MATLAB_FILES,!status);
	}
	

	public static void invoke()
	{
		// Opens or shows the browser without changing its directory.
		invoke(null);
	}

	public static void main(String[] argv)
	{
		// Runs the browser as a standalone program: with no desktop available, invoke shows the
		// browser's own frame.
		invoke();
	}
}
