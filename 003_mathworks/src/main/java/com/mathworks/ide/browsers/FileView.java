/*
 * Shows the contents of one directory in a four-column table (name with icon, type, last modified,
 * description) and runs file operations on it. Most operations either work on disk directly or
 * send commands to MATLAB through fMatlab. Directory loads run on a LoadNewDirectoryThread that
 * fills preallocated rows. A navigation, header click or type-ahead key that arrives during a load
 * is queued as a finish listener, and the shared fStopRequested flag cuts the load short. Menu and
 * key commands reach doCommand through fCenter and act only while enabled; enableCommands
 * recomputes enabling after each selection change and at the end of each load. A static timer
 * polls the directory's timestamp and entry count, and in-table edits are finished by
 * FileViewValueListener according to fCurrentEditOperation.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.widgets.FindDialog;
import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.mlservices.scc.SccManager;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.table.CellImageResource;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableAdapter;
import com.mathworks.mwt.table.TableEvent;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.util.DDQSortAlgorithm;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QSortAlgorithm;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * File browser panel.
 */

public class FileView extends MWPanel implements MWCommandTarget, 
                                                 SccFileProvider {            
    // FILE BROWSER OPTIONS.
   
    /**
     * Show <code>.M</code> files option for file browser panel.
     */
    public static final int SHOW_M_FILES_OPTION             = 1 << 0;
    /**
     * Show <code>.MEX</code> files option for file browser panel.
     */
    public static final int SHOW_MEX_FILES_OPTION           = 1 << 1;
    /**
     * Show <code>.MAT</code> files option for file browser panel.
     */
    public static final int SHOW_MAT_FILES_OPTION           = 1 << 2;
    /**
     * Show <code>.MDL</code> files option for file browser panel.
     */
    public static final int SHOW_MDL_FILES_OPTION           = 1 << 3;
    /**
     * Show all files option for file browser panel.
     */
    public static final int SHOW_ALL_FILES_OPTION           = 1 << 4;
    /**
     * Show directories option for file browser panel.
     */
    public static final int SHOW_DIRECTORIES_OPTION         = 1 << 5;
    /**
     * Show last modified date option for file browser panel.
     */
    public static final int SHOW_LAST_MODIFIED_OPTION       = 1 << 6;
    /**
     * Show file descriptions option for file browser panel.
     */
    public static final int SHOW_DESCRIPTIONS_OPTION        = 1 << 7;
    /**
     * Show comment block option for file browser panel.
     */
    public static final int SHOW_COMMENT_BLOCK_OPTION      = 1 << 8;
    /**
     * Show file types option for file browser panel.
     */
    public static final int SHOW_FILE_TYPES_OPTION          = 1 << 9;
    /**
     * Show <code>.FIG</code> files option for file browser panel.
     */
    public static final int SHOW_FIG_FILES_OPTION           = 1 << 10;
    /**
     * Show <code>.P</code> files option for file browser panel.
     */
    public static final int SHOW_P_FILES_OPTION             = 1 << 11;
    /**
     * Show M-compatible files option for file browser panel.
     */
    public static final int SHOW_MATLAB_FILES_OPTION        = 1 << 12;
    /**
     * Show Stateflow files option for file browser panel.
     */
    public static final int SHOW_STATEFLOW_FILES_OPTION     = 1 << 13;
    /**
     * Show Realtime files option for file browser panel.
     */
    public static final int SHOW_REALTIME_FILES_OPTION      = 1 << 14;

    
    // FILE BROWSER COMMANDS.  Some of these commands also appear in FileBrowserMenubar.

    static final int NEW_PROJECT = 1;
    /**
     * Command IDs handled by doCommand through fCenter; a command does nothing unless the command
     * center reports it enabled. Several commands are used below only as literals (-101 new file,
     * 900 cut, 910 copy, 920 paste, 1060 select all, 1070 delete, 1100).
     */
    static final int SHOW_FILES = 3;
    static final int GO_UP_DIR = 5;
    static final int SHOW_DESCRIPTIONS = 6;
    static final int SHOW_LAST_MODIFIED = 7;
    static final int SHOW_COMMENT_BLOCK = 8;
    static final int REFRESH = 9;
    static final int RUN_M_FILE = 10;
    static final int LOAD_FILE = 11;
    static final int RENAME = 13;
    static final int VIEW_HELP = 14;
    static final int NEW_DIRECTORY = 15;
    static final int EDIT_FILE = 16;
    static final int NEW_MODEL = 17;

        // In File PopUp menu
        static final int OPEN_SEL = 140;

        // Filter menu items
        static final int SHOW_M_FILES = 2220;
        /**
         * Each filter command flips one fShow... flag through its toggle method; the checkbox
         * labels come from FileBrowserMenubar.getMenuLabel with the same ID.
         */
        static final int SHOW_MEX_FILES = 2221;
        static final int SHOW_MAT_FILES = 2222;
        static final int SHOW_FIG_FILES = 2223;
        static final int SHOW_P_FILES = 2224;
        static final int SHOW_MDL_FILES = 2225;
        static final int SHOW_STATEFLOW_FILES = 2226;
        static final int SHOW_REALTIME_FILES = 2227;
        static final int SHOW_MATLAB_FILES = 2228;
        static final int SHOW_ALL_FILES = 2229;
        static final int SHOW_DIRECTORIES = 2230;

        // Add to path menu items
        static final int ADD_TO_PATH = 30;
        /**
         * ADD_TO_PATH prepends the current directory to the MATLAB path; the two selected variants
         * prepend each selected folder, one of them recursively through
         * MatlabPath.prependRecursively.
         */
        static final int ADD_SELECTED_TO_PATH = 31;
        static final int ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH = 32;

        static final int SHOW_CWD = 34;
        static final int SET_CWD = 35;
        static final int ALWAYS_SHOW_CWD = 36;
    
    // Reply IDs.
    private static final int GET_PATH_REPLY = 1;
    private static final int INTEREST_MESSAGE = 2;
    
    // Pictures in fFilePic.
    private static final int PIC_COUNT      = 9;
    /**
     * Indexes into fFilePic as filled by loadResources, which allocates PIC_COUNT+9 = 18 slots, so
     * every index here fits. FOLDER_PIC and M_PIC select the images loaded in the group marked
     * WINDOWS in loadResources.
     */
    private static final int DISK_PIC      = 0;   
    private static final int FOLDER_PIC    = 10;  
    private static final int DOC_PIC       = 2;
    private static final int M_PIC         = 12;  
    private static final int MAT_PIC       = 4;
    private static final int MEX_PIC       = 5;
    private static final int P_PIC         = 6;
    private static final int MDL_PIC       = 7;
    private static final int TLC_PIC       = 8;
    private static final int HTML_PIC       = 14;
    private static final int DATA_PIC       = 15;
    private static final int PDF_PIC       = 16;
        
    // Directory types
    private static final int DIRECTORIES = 1;
    /**
     * Pass codes for addFilesToView. Only DIRECTORIES is tested by value there; any other code,
     * such as M_FILES, selects every non-directory entry that passes shouldAddFile.
     */
    private static final int M_FILES     = 2;
    private static final int MAT_FILES   = 3;
    private static final int MEX_FILES   = 4;
    private static final int MDL_FILES   = 5;
    private static final int FIG_FILES   = 6;
    private static final int P_FILES     = 7;
    private static final int STATEFLOW_FILES = 8;
    private static final int REALTIME_FILES = 9;
    private static final int NON_ML_FILES = 10;

    // IDs of messages coming from end of Matlab.
    private static final int INTEREST_REPLY = 1;
    private static final int CWD_REPLY      = 2;
    private static final int WHICH_MESSAGE  = 3;

    /**
     * Paths are built by string concatenation with this separator throughout, not through
     * File(parent, child), in getSelectedFiles, openSelectedFiles and the edit helpers.
     */
    private static String sSeparator = System.getProperty("file.separator");

    /**
     * Most recently constructed instance: each constructor call overwrites it, and
     * FileViewWindowAdapter clears it when the standalone window closes, so getFileView can return
     * null.
     */
    static FileView sFileView = null;
    
    private static ResourceBundle sRes = ResourceBundle.getBundle(
  	"com.mathworks.ide.browsers.resources.RES_CurrentDirectory");
    
    // Platform 1 is Windows.
    private static final String sRootDirName = PlatformInfo.getPlatform() == 1 ? 
	FileView.sRes.getString("MyComputer") : FileView.sSeparator;
    
    private static final String sCwdString = FileView.sRes.getString("CurrentWorkingDirectory");

    //This is where the diagnostics are on or off
    private static boolean sDispDiagnostics = false;

    /**
     * A single listener shared by every instance. addSccFileListener replaces it, and delete,
     * rename, create and selection events are sent to it only when it is non-null.
     */
    private static SccFileListener sFileListener = null;

    /**
     * Shared by all instances and created once by the first constructor, with a 2000 ms period and
     * an UpdateListener bound to that first instance; stopTimerThread and startTimerThread act on
     * this one timer.
     */
    static Timer sTimer; 
    
    private MWMenu fFilePopupMenu;
    private MWMenu fFilterPopupMenu;
    private MWMenu fFilterSubmenu;
    private MWMenu fNewMenu;
    
    // TBD: consider using MWCheckboxMenuItem.
    private MWMenuItem fShowMFilesMenuItem;
    private MWMenuItem fShowMatFilesMenuItem;
    private MWMenuItem fShowMexFilesMenuItem;
    private MWMenuItem fShowMdlFilesMenuItem;
    private MWMenuItem fShowFigFilesMenuItem;
    private MWMenuItem fShowPFilesMenuItem;
    private MWMenuItem fShowStateflowFilesMenuItem;
    private MWMenuItem fShowRealtimeFilesMenuItem;
    private MWMenuItem fShowMatlabFilesMenuItem;
    private MWMenuItem fShowAllFilesMenuItem;
    private MWMenuItem fShowDirectoriesMenuItem;
    
    private MWPanel fFilePanel;
    private MWListbox fFileList;
    private MWSplitter fFileSplitter;
    private MWFrameProxy fFrame;
    
    private MWCommandCenter fCenter;
    private SyntaxTextArea fCommentDisplay;

    private boolean fIsInitialPathSet = false;
    private boolean fShowHelp = true;
    private boolean fShowCommentBlock = false;
    private boolean fShowModifiedDates = true;
    
    private boolean fShowFileTypes = true;
    private boolean fShowMFiles = true;
    private boolean fShowMexFiles = false;
    private boolean fShowMatFiles = false;
    private boolean fShowMdlFiles = false;
    private boolean fShowFigFiles = false;
    private boolean fShowPFiles = false;
    private boolean fShowStateflowFiles = false;
    private boolean fShowRealtimeFiles = false;
    private boolean fShowAllFiles = false;
    private boolean fShowMatlabFiles = false;
    private boolean fShowDirectories = true;

    /**
     * Asks a running load to stop. setPathName sets it; updateNewDirectory, addFilesToView and
     * addSortedFilesToView poll it between entries. The LoadNewDirectoryThread constructor and the
     * end of its run() reset it, and the mouse and key handlers clear it so their deferred action
     * waits for a complete listing.
     */
    private boolean fStopRequested = false;
    /**
     * Together with fCurrentKeyColumn this records the last sort. A load re-sorts its rows only
     * when the last sort was not column 0 ascending.
     */
    private boolean fSortedInReverse = false;
    /**
     * One-shot suppression: the next refreshDirectory call only clears it. It is set while MATLAB
     * writes a new model so the timer does not reload while the temporary file is being moved.
     */
    private boolean fDoNotRefresh = false;
    private boolean fSimulinkInstalled = false;
    
    private boolean fAlwaysShowMatlabCwd = false;
    private boolean fChangeAll = false;
    private boolean fCancelDelete = false;
    private boolean fAlerting = false; // To check whether another dialog is active for edit case
    /**
     * Set when an in-table edit is committed; the timer then refreshes incrementally instead of
     * reloading, so the edited row keeps its place. refreshDirectory and editCancelled clear it.
     */
    private boolean fEditCommitted = false; 

    /**
     * Next row to fill when rows were preallocated with setHeight; reset to 0 before each fill and
     * advanced by addFileToView when doAdd is false.
     */
    private int fNextID;
    /**
     * Shared by the in-table edits (-101 new file, NEW_MODEL, NEW_DIRECTORY, RENAME) and the
     * clipboard (900 cut, 910 copy). editCommitted and doPaste both branch on whichever value was
     * set last.
     */
    private int fCurrentEditOperation;
    /**
     * Column the rows were last sorted by: 0 name, 1 type, 2 last modified, 3 description.
     */
    private int fCurrentKeyColumn;
    
    /**
     * Remembered widths for the four columns. Hiding a column sets its live width to 0 but keeps
     * the last non-zero width here so it can be restored when the column is shown again.
     */
    private int[] fColumnWidths = { 150, 100, 100, 400 };
    private WhosCallback fWhosCallback;
    
    private Image[] fFilePic;

    // TBD -- delete unneeded icons from the public resources as well as from here
    private Image[] fIcon = new Image[4];
    /**
     * Name of the current directory.
     */
    private String fPathName = "";
    private String fCurrentMatlabDirectory = "";
    /**
     * Name of the row at the moment editing began; editCommitted compares the edited text with it
     * and renames the file on disk from it.
     */
    private String fCurrentFilename;
    /**
     * Name that shouldAddFile filters out while MATLAB creates a new model; SaveSystemObserver
     * sets it back to null.
     */
    private String fHideBakFileName;
    
    private Font theFont = new Font("Monospaced", Font.PLAIN, 10);
    private Matlab fMatlab;

    private Image fMatlabIcon;
    private Object fWorkspaceInterests;
    
    /**
     * File objects collected by cut or copy. Paste is enabled only while this holds at least one
     * entry and the current directory is writable.
     */
    private Vector fFileClipboard = new Vector();
  
    /**
     * The most recently started load. setPathName synchronizes on this object to decide whether to
     * queue a path or start a new load.
     */
    private LoadNewDirectoryThread fLoadNewDirThread;
  
    /**
     * Each slot holds a single listener; the add... methods replace any listener already set
     * instead of adding another.
     */
    private ActionListener fFileFilterChangedListener;
    private ActionListener fPathChangedListener;
    private ActionListener fLoadThreadListener;
    
    private java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT,
									       java.text.DateFormat.SHORT);

    /**
     * Default constructor for <code>FileView</code>.  The panel will be
     * created with default options.
     * 
     * @see #FileView(MWFrameProxy, int, int[])
     */
    public FileView() {
	// -1 has every bit set, so every option flag becomes true; the null widths keep the defaults
	// in fColumnWidths.
	this(null, -1, null);
    }

    /**
     * Creates a <code>FileView</code> with the given parent frame, options, 
     * and column widths.
     * 
     * @param frame The file browser window parent frame.
     * @param options Sets file browser options.
     * @param colWidths Default column widths.
     * @see #FileView()
     */
    public FileView(MWFrameProxy frame, int options, int[] colWidths) {

        // When MATLAB is not available fMatlab stays null. Actions that check it (load, edit, run,
        // help, add to path, open) then do nothing, and the model and whos features stay off.
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
        }
	
	if (sDispDiagnostics)
            System.out.println("Filebrowser SRC DIAGNOSTIC: Diagnostics are on");
	
	if ( fMatlab == null && sDispDiagnostics) {
	    System.out.println("Filebrowser SRC DIAGNOSTIC: fMatlab is null in the constructor.  Matlab was not available");
	    System.out.println("Filebrowser SRC DIAGNOSTIC: MATLAB.isMatlabAvailable = " + Matlab.isMatlabAvailable());
	}
	
	// Every field default above is overwritten from the bits. For example, options =
	// SHOW_M_FILES_OPTION | SHOW_DIRECTORIES_OPTION = 1 | 32 = 33 shows M-files and folders, with
	// the type, date and description columns all off.
	fShowFileTypes = (options & SHOW_FILE_TYPES_OPTION) != 0;
	fShowModifiedDates = (options & SHOW_LAST_MODIFIED_OPTION) != 0;
	fShowHelp = (options & SHOW_DESCRIPTIONS_OPTION) != 0;
	fShowMFiles = (options & SHOW_M_FILES_OPTION) != 0;
	fShowMatFiles = (options & SHOW_MAT_FILES_OPTION) != 0;
	fShowMexFiles = (options & SHOW_MEX_FILES_OPTION) != 0;
	fShowMdlFiles = (options & SHOW_MDL_FILES_OPTION) != 0;
	fShowFigFiles = (options & SHOW_FIG_FILES_OPTION) != 0;
	fShowPFiles = (options & SHOW_P_FILES_OPTION) != 0;
	fShowStateflowFiles = (options & SHOW_STATEFLOW_FILES_OPTION) != 0;
	fShowRealtimeFiles = (options & SHOW_REALTIME_FILES_OPTION) != 0;
	fShowMatlabFiles = (options & SHOW_MATLAB_FILES_OPTION) != 0;
	fShowAllFiles = (options & SHOW_ALL_FILES_OPTION) != 0;
	fShowDirectories = (options & SHOW_DIRECTORIES_OPTION) != 0;
	fShowCommentBlock = (options & SHOW_COMMENT_BLOCK_OPTION) != 0;
	// fFrame may be null; every status-text update checks it first.
	fFrame = frame; 

	// Create the Command Center.

        fCenter = new MWCommandCenter(this);
	
	// Copy over column widths.
	
	if (colWidths != null) {
	    // Exactly four entries are copied, so a colWidths array shorter than four throws an
	    // IndexOutOfBoundsException.
	    System.arraycopy(colWidths, 0, fColumnWidths, 0, 4);
	}

	// Use the default time zone for the date-times.

	df.setTimeZone(TimeZone.getDefault());

        // Allow static access to this.
        sFileView = this;

	// Must run before any row is added, because getFileIcon reads fFilePic and fMatlabIcon.
	loadResources();
	
	// Init 
	this.setLayout(new BorderLayout());
	
	// Procedure for setting up the fCommentDisplay
	fCommentDisplay = new SyntaxTextArea();
	// Read-only pane that shows the comment block of the selected file, or the whos output for a
	// MAT file.
	fCommentDisplay.setSyntaxHighlightingEnabled(true);
	fCommentDisplay.setEditable(false);
	fCommentDisplay.setGutterWidth(5);

	//fFileList
	
	fFileList = new MWListbox();
	fFileList.setFont(theFont);
	fFileList.setColumnCount(4);
	fFileList.getColumnOptions().setHeaderVisible(true);
	fFileList.getColumnOptions().setResizable(true);
	fFileList.setMultiSelection(true);
	fFileList.setEditable(false);
	fFileList.setResizeZeroWidthColumns(false);
	
	// The mouse adapter handles opening, header sorting and the context menus; the item listener
	// keeps the comment pane and the command enabling in step with the selection; the key listener
	// handles shortcuts and type-ahead; the table listener finishes in-table edits.
	fFileList.addMouseListener(new FileListMouseAdapter(this));
	fFileList.addItemListener(new MyItemListener());
	
	fFileList.addKeyListener(new FileViewKeyListener(this));

	fFileList.addTableListener(new FileViewValueListener(this));

	// Cells holding LabeledImageResource values are drawn by MyCellText. The Class object is
	// looked up once and cached in sLabeledImageResourceClass.
	fFileList.registerCellType((sLabeledImageResourceClass != null ?
				  sLabeledImageResourceClass :
				  (sLabeledImageResourceClass = classForName("com.mathworks.mwt.table.LabeledImageResource"))),
				 new MyCellText(this, fFileList));
	
	fFileList.setContextTriggerAware(true);

	// Rows get two extra pixels of left margin and the name column five, taken from the table's
	// default margins.
	Insets insets = fFileList.getTableStyle().getMargins();
	Style rowStyle = new Style(384);  
	rowStyle.setFont(theFont);
	rowStyle.setMargins(insets.top, insets.left + 2, insets.bottom, insets.right);
	rowStyle.setHAlignment(0);
	fFileList.setRowStyle(-1, rowStyle);

	Style cellStyle = new Style(128);
	cellStyle.setMargins(insets.top, insets.left + 5, insets.bottom, insets.right);
	fFileList.setCellStyle(-1, 0, cellStyle);

	// true makes the widths come from fColumnWidths (defaults or constructor argument) rather than
	// from the still-empty table; hidden columns are set to width 0.
	setColumnWidths(true);

	setColumnHeaders();

	//register the file provider object
        SccManager.registerSccFileProvider(this);
	
	
	// The popup menus attached to the display.
	createPopupMenus();
	    
	// The list sits in its own panel so showCommentBlock can move it between this panel and a
	// splitter with the comment pane.
	fFilePanel = new MWPanel(new BorderLayout());
	fFilePanel.add(fFileList, BorderLayout.CENTER);

	fWhosCallback = new WhosCallback();
	
	// With the comment pane on, the list gets 80% of the split; showCommentBlock uses 0.7 when the
	// pane is turned on later.
	if (fShowCommentBlock) {
	    fFileSplitter = new MWSplitter(fFilePanel, fCommentDisplay);
	    this.add(fFileSplitter, BorderLayout.CENTER);
	    fFileSplitter.setDividerLocation(0.8);
	} else { 
	    this.add(fFilePanel, BorderLayout.CENTER);
	}
	
	// Asynchronous: NEW_MODEL stays off until SimulinkAvailableObserver gets MATLAB's answer.
	if (fMatlab != null)
	    fMatlab.feval("exist", new Object[] {"simulink"}, new SimulinkAvailableObserver());
	
	// The initial listing is the JVM working directory; an empty or missing property leaves
	// fPathName as "" with no load started.
	String pres = System.getProperty("user.dir");
	if ((pres != null) && (!pres.equals(""))) {
	    setPathNameWithoutChangingCWD(pres);
	}
	
	//Enable the file filters after setting the directory
	enableFileFilters();
	
	// Create the timer that updates this file view when necessary.
	if (sTimer == null)
	    sTimer = new Timer(2000, new UpdateListener(), 1, "File View state monitor");
    }

    /**
     * Returns the <code>MWCommandCenter</code> used.
     * 
     * @return Returns the command center for this panel.
     * @see com.mathworks.mwt.command.MWCommandCenter
     */
    public MWCommandCenter getCommandCenter() {
        return fCenter;
    }

    /**
     * Adds a listener for events like losing or gaining focus to the
     * contained listbox.
     * 
     * @see java.awt.event.FocusListener
     */
    public void addFocusListener(FocusListener listener) {
        // Focus listeners go to the inner list, because that component receives focus, not the
        // panel.
        fFileList.addFocusListener(listener);
    }

    /**
     * Adds a nested listener for item events to the contained listbox, 
     * <code>MWListbox</code>.
     * 
     * @see com.mathworks.mwt.MWListbox
     */
    public void addItemListener(ItemListener listener) {
        fFileList.addItemListener(listener);
    }

    /**
     * Adds a listener for file filter change actions.
     * 
     * @see #getFileFilter()
     */
    public void addFileFilterChangedListener(ActionListener listener) {
        // Only one listener is kept; it is called after each filter change by
        // updateInfoAfterFilterChange.
        fFileFilterChangedListener = listener;
    }

    /**
     * Adds a listener for current directory path change actions.
     * 
     * @see #getCurrentDirectory()
     */
    public void addPathChangedListener(ActionListener listener) {
        // Only one listener is kept; reallyLoadNewDirectory calls it just before a load starts,
        // after fPathName already holds the new path.
        fPathChangedListener = listener;
    }

    /**
     * Adds a listener for directory thread start actions.
     * 
     * @see java.lang.Thread
     */
    public void addLoadThreadListener(ActionListener listener) {
        // Only one listener is kept; it receives "thread started" from reallyLoadNewDirectory and
        // "Thread finished" at the end of LoadNewDirectoryThread.run.
        fLoadThreadListener = listener;
    }

    /**
     * Sets the true/false for diagnostic information.  
     */
    public static void setShowDiagnostics(boolean show) {
	sDispDiagnostics = show;
    }
    
    public static boolean isShowingDiagnostics() {
	return sDispDiagnostics;
    }
    
    /**
     * Sets the option to always show the MATLAB current directory.
     */
    public void setAlwaysShowMatlabCwd(boolean mcwd) {
	fAlwaysShowMatlabCwd = mcwd;
    }
    
    /**
     * Get a reference to the instance of FileView that is currently active.
     */
    public static FileView getFileView() {
	// Returns the last constructed view, or null after the standalone window was closed.
	return sFileView;
    }
    
    /**
     * Request focus on the the contained listbox, <code>MWListbox</code>.
     * 
     * @see com.mathworks.mwt.MWListbox
     */
    public void requestFocus() {
	fFileList.requestFocus();
    }
    
    /**
     * Return the current directory of the file view.
     * 
     * @return Returns the current directory.
     * @see #setPathName(String)
     */
    public String getCurrentDirectory() {
	return this.fPathName;
    }
    
    /**
     * Return an array of strings representing the selected files.
     * 
     * @return Returns the selected filenames.
     */
    public String[] getSelectedFiles() {
	
	// Each result is fPathName, a separator and the row's name, for example "/home/u/work" and
	// "a.m" give "/home/u/work/a.m". An empty selection gives an empty array.
	int[] selectedIndexes = fFileList.getSelectedIndexes();
	String[] selectedFiles = new String[selectedIndexes.length];
	for (int i = 0; i < selectedIndexes.length; i++)
	    selectedFiles[i] = fPathName + sSeparator + (String)fFileList.getItem(selectedIndexes[i]);
	return selectedFiles;
    }

    void setPathNameWithoutChangingCWD(String pathName) {
	// force is false, so asking for the directory already shown does nothing.
	setPathName(pathName, null, false, true);
    }
		
    /**
     * Sets the current view directory.  
     * 
     * @param pathName The directory name.
     * @see #getCurrentDirectory()
     */
    public void setPathName(String pathName) {
	setPathName(pathName, null, false, false);
    }
    
    /**
     * Sets the current view directory based on input arguments.
     * 
     * @param pathName Directory name.
     * @param select File name.
     * @param force Forces an update regardless if the current directory represents a change.
     * @param cwd Whether the current directory should be updated.
     * @see #getCurrentDirectory()
     */
    public void setPathName(String pathName, String select, boolean force, boolean cwd) {

	// Without force, asking for the path already shown returns at once: calling
	// setPathName("/tmp") twice loads only once.
	if (!force) {
	    if ((getCurrentDirectoryName() != null) && (pathName != null)) 
		if (pathName.equals(getCurrentDirectoryName()))
		    return;
	}
	
	// On Unix an empty path means the file system root.
	if ((pathName != null) && pathName.equals("") && (PlatformInfo.isUnix()))
	    pathName = "/";
	
	boolean update = true;

	//check if there is a thread running whose parent is
	//this main thread.  If not, proceed with thread
	//the action will be done if the thread is not active
	
	if (fLoadNewDirThread != null) {
	    // The lock matches the one run() takes when it starts firing its finish listeners. If that
	    // has not happened yet, this path is queued as the thread's finish listener, the load is
	    // asked to stop, and pending mouse and key follow-ups are dropped. Only one queued path is
	    // kept, so a later request replaces an earlier one. Otherwise the new load starts at once.
	    synchronized (fLoadNewDirThread) {
		if (fLoadNewDirThread.isAlive() && !fLoadNewDirThread.fListenersTaken) {
		    update = false;
		    fLoadNewDirThread.addThreadFinishedListener(new ThreadFinishedActionListener(pathName));
		    fStopRequested = true;
		    fLoadNewDirThread.nullThreads();
		}
	    }
	}
	
	if (update) {
	    fPathName = pathName;
	    reallyLoadNewDirectory();
	}
    }
    
    /**
     * Runs on the finishing load thread, so the queued path is loaded only after the previous
     * table fill has stopped.
     */
    class ThreadFinishedActionListener implements ActionListener {

	private String fNewPathName;
		
	public ThreadFinishedActionListener(String newPathName) {
	    fNewPathName = newPathName;
	}
	
	public void actionPerformed(ActionEvent e) {
	    fPathName = fNewPathName;
	    reallyLoadNewDirectory();
	}
    }

    /**
     * Any cell being edited is committed first so it does not stay open over the new listing. The
     * path listener sees the new fPathName before loading begins. OPEN_SEL is turned off because
     * the rows and selection are about to be replaced.
     */
    private void reallyLoadNewDirectory() {
	
	// Get any editing out of the way.
	
	fFileList.commitEdit();
		
	if (fPathChangedListener != null) {
	    fPathChangedListener.actionPerformed(new ActionEvent(this, 0, null));
	}

	enableGoUpDirCommand(fCenter);
	if (fCenter != null) {
	    fCenter.setCommandEnabled(OPEN_SEL, false);
	}

	// A null path, for example the parent of a root from goUpDir, shows the top level instead of
	// starting a thread.
	if (fPathName == null) {
	    handleRootDirectory(fPathName);
	}
	else {
	    // Each load gets a fresh thread; its constructor clears fStopRequested so the new load is
	    // not cancelled by the request that started it.
	    fLoadNewDirThread = new LoadNewDirectoryThread(this, fPathName, null);
	
	    if (fLoadThreadListener != null)
		fLoadThreadListener.actionPerformed(new ActionEvent(this, 0, "thread started"));
	    fLoadNewDirThread.start();
	}
    }

    /**
     * On Windows each drive letter whose root exists becomes a row with an empty directory part,
     * for example "C:\" becomes the row "C:", and fPathName becomes "" so openSelectedFiles later
     * appends a separator to the row name. On other platforms fPathName only becomes the root name
     * and no rows are loaded here.
     */
    private void handleRootDirectory(String pathName) {
	if (PlatformInfo.isWindows()) {
	    // Create the rows.
	    fNextID = 0;
	    fFileList.removeAllItems();
	    for(char letter = 'A'; letter <= 'Z'; letter++) {
		File f = new File(letter + ":\\");
		if (f.exists())
		    addFileToView("", f.getPath().substring(0,2), getFileIcon(f), true);
	    }
	    fPathName = "";
	}
	else {
	    fPathName = sRootDirName;
	}
    }

    /**
     * Going up is disabled at "/" on Unix, and on Windows at a drive root such as "C:\" (length 3)
     * while the view follows the MATLAB current directory, where going up would run cd .. in
     * MATLAB.
     */
    void enableGoUpDirCommand(MWCommandCenter mcmdctr) {
	if (mcmdctr == null) return;
	
	if ((PlatformInfo.isUnix()) && (fPathName.equals("/")))
	    mcmdctr.setCommandEnabled(GO_UP_DIR, false);
	else if (this.fAlwaysShowMatlabCwd && 
		 PlatformInfo.isWindows() &&
		 fPathName.length() == 3 && fPathName.endsWith(":\\"))
	    mcmdctr.setCommandEnabled(GO_UP_DIR, false);
	else
	    mcmdctr.setCommandEnabled(GO_UP_DIR, true);
    }
    
    void enableNewDirCommand(MWCommandCenter mcmdctr, boolean enable) {
	if (mcmdctr == null) return;
	mcmdctr.setCommandEnabled(NEW_DIRECTORY, enable);
    }
    
    /**
     * Set font properties for the <code>FileView</code>.
     * 
     * @see java.awt.Font
     */
    public void setFont(Font font) {
	// The font is passed on to the list and the comment pane, which do not follow the panel's font
	// by themselves.
	super.setFont(font);
	fFileList.setFont(font);
	fCommentDisplay.setFont(font);
	this.repaint();
    }
    
    private void updateNewDirectory(String dirname) {
	
	updateNewDirectory(dirname,null);
    }

    /**
     * Runs on the load thread, and synchronously when a filter or column option changes. Names are
     * sorted, translated and counted with shouldAddFile so setHeight can preallocate exactly the
     * rows that will be filled: folders first, then files. When the last sort was not name
     * ascending, rows are collected and re-sorted instead of written directly.
     */
    private void updateNewDirectory(String dirname, String select) {
	
	this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	fFileList.deselectAll();
	fFileList.removeAllItems();
	
	setColumnHeaders();
	  
	// An empty name leaves the table empty; the Windows drive list is built by
	// handleRootDirectory, not here.
	if (dirname.equals("")){
	    return;
	}
	
	File file = new File(dirname);
	
	// A missing directory shows a single row holding the error text.
	if (!file.exists()) {
	    String[] items = new String[3];
	    items[0] = FileView.sRes.getString("error.DirDoesNotExist");
	    items[1] = "";
	    items[2] = "";
	    fFileList.addItem(items);
	    return;
	}

	QSortAlgorithm qs = new QSortAlgorithm();
	
	// list() returns null when the path is not a readable directory; the table then stays empty
	// after the message is printed.
	String[] fileArray = file.list();
	if (fileArray == null) {
	    System.out.println(FileView.sRes.getString("msg.FileIsNull"));
	    return;
	}

	// Sorted before translation, so the order is by raw name.
	qs.sort(fileArray);
	
	// This vector holds all files of types which are to be shown, for use in
	// sorting the file list.  Currently it is non-null only if we are doing
	// a tmp table sort, outside of sorted column--0.
	
	Vector sortVector = (fCurrentKeyColumn == 0 && !fSortedInReverse) ? null : new Vector();

	// Translate the file names and count the files to list.

	int numFilesToList=0;
	
	// Names are translated in place so addFilesToView sees the same strings that were counted.
	for (int i = 0; i < fileArray.length; i++) { 
	    fileArray[i] = StringUtils.xlate(fileArray[i]);
	    if ( !shouldAddFile(fileArray[i]))
		continue;
	    
	    numFilesToList++;
	}
	
	// The row count must equal what the two passes below add, because those rows are written by
	// index through fNextID.
	fFileList.getData().setHeight(numFilesToList);
	
	fNextID = 0;
	
	// Two passes over the same array put folders before files; M_FILES here stands for every shown
	// non-directory type.
	if (fShowDirectories && !fStopRequested)
	    addFilesToView(dirname, fileArray, select, DIRECTORIES, sortVector);
	if (!fStopRequested)
	    addFilesToView(dirname, fileArray, select, M_FILES, sortVector);
	// sortVector is non-null if we will need to sort the list.
	if (!fStopRequested & sortVector != null) {
	    // false keeps the current direction instead of flipping it, so a reload keeps the user's
	    // last sort.
	    sortByColumn(sortVector, fCurrentKeyColumn, false);
	}
	
	// The scrollbars are laid out again because rows were written by index instead of added one at
	// a time.
	fFileList.layoutScrollbars();
	repaint();

	enableCommands();
	
	this.setCursor(Cursor.getDefaultCursor());
    }
	
    /**
     * Scans every name once per pass. DIRECTORIES takes each folder; any other type takes each
     * non-folder that passes shouldAddFile. With a sortVector the row data is only collected for
     * sorting; otherwise it is written into the next preallocated row.
     */
    private void addFilesToView(String dirname, String[] fileArray, String seld, int type, Vector sortVector) {

	for (int i = 0; i < fileArray.length; i++) {
 
	    boolean addThisFile = false;
	  
	    File file = new File(dirname, fileArray[i]);
	    String cfname = fileArray[i];

	    if (type == DIRECTORIES && file.isDirectory()) 
		addThisFile = true;
	    else {
		if (type != DIRECTORIES && !file.isDirectory())
		    if (shouldAddFile(cfname)) 
			addThisFile = true;
	    }
	    
	    if (addThisFile) {
		if (sortVector != null) {
		    sortVector.addElement(getFileInfo(dirname, cfname));
		}
		else {
		    addFileToView(dirname, cfname, getFileIcon(file), false);
		}
		if ((seld != null)  && (cfname.equals(seld))) {
		    int sel = this.fFileList.getItemCount() - 1;
		    fFileList.setSelectedIndex(sel);
		    fFileList.setFirstRow(sel);
		}
	    }
		
	    // Checked after every entry, so a stop request ends a large listing partway through.
	    if (fStopRequested) 
		return;
	}
    }

    /**
     * doAdd appends a new row and is used by the drive list and the incremental refresh; otherwise
     * the row at fNextID, already reserved by setHeight, is filled and fNextID advances. Column 0
     * holds a LabeledImageResource so MyCellText can draw the icon next to the name.
     */
    private void addFileToView(String dirname, String filename, Image icon, boolean doAdd) {

	String[] entry = null;

	entry = getFileInfo(dirname, filename);
	if (doAdd) {
	    fFileList.addItem(entry);
	    fFileList.setCellData(fFileList.getItemCount() - 1, 0,
				  new LabeledImageResource(icon, entry[0]));
	} else {
	    fFileList.setCellData(fNextID, 0, new LabeledImageResource(icon, entry[0]));
	    fFileList.setCellData(fNextID, 1, entry[1]);
	    fFileList.setCellData(fNextID, 2, entry[2]);
	    fFileList.setCellData(fNextID++, 3, entry[3]);
	}
    }

    /**
     * Re-sorts the rows already in the table; true lets the click decide the direction.
     */
    private void sortByColumn(int sortColumn) {
	sortByColumn(createTempSortVector(), sortColumn, true);
    }

    /**
     * With toggleReverse, sorting the same column again flips the direction; a new column starts
     * ascending, except last modified, which starts reversed. For example, rows by name ascending,
     * a click on name gives names descending, and a click on last modified puts the highest
     * timestamps first.
     */
    private void sortByColumn(Vector sortVector, int sortColumn, boolean toggleReverse) {
	
	fFileList.removeAllItems();
	fFileList.getData().setHeight(sortVector.size());
	fNextID = 0;
	boolean sortReverse = fSortedInReverse;
	if (toggleReverse) {
	    sortReverse = false;
	    if (fCurrentKeyColumn == sortColumn) {
		sortReverse = !fSortedInReverse;
	    } else if (sortColumn == 2) {
		sortReverse = true;
	    }
	}
	// Create an table for use in the standard algorithm.
	String[][] tableByQSort = createTable(sortVector, sortColumn);
	addSortedFilesToView(tableByQSort, sortVector, sortReverse);

	fCurrentKeyColumn = sortColumn;	
	fSortedInReverse = sortReverse;
    }
    
    /**
     * Each row becomes a pair of sort key and original index, so the sorted pairs still point back
     * into vectorByColumn.
     */
    private String[][] createTable(Vector vectorByColumn, int sortColumn) {
	
	int size = vectorByColumn.size();
	String[][] sortTable = new String[size][2];
	
	for (int i = 0; i < size; i++) {
	    String[] element = (String[])vectorByColumn.elementAt(i);
	    // Sort by time or date by using the lastModified times of the respective files.
	    if (sortColumn == 2) {
		// Last modified is sorted by the file's millisecond timestamp as text, not by the
		// displayed date. A 12-digit value gets a leading zero so it compares correctly as text
		// with 13-digit values: 999999999999 becomes "0999999999999", which sorts before
		// "1000000000000".
		String asortString = String.valueOf(new File(fPathName, element[0]).lastModified());
		if (asortString.length() == 12)
		    asortString = "0" + asortString;
		sortTable[i][0] = String.valueOf(asortString);
	    } else {
		sortTable[i][0] = element[sortColumn];
	    }
		
	    // Save row location index.
	    sortTable[i][1] = String.valueOf(i);
	} 
	
	// Sort it, and the table of location indices comes along.
	DDQSortAlgorithm qs = new DDQSortAlgorithm();
	qs.sort(sortTable, 2, 0);
	
	return sortTable;
    }

    /**
     * Writes rows into preallocated slots in sorted order, or in reverse by walking the table
     * backwards. Two passes put rows whose type text equals the localized folder label first, so
     * folders stay on top in either direction.
     */
    private void addSortedFilesToView(String[][] sortTable, Vector sortVector, boolean sortReverse) {
	int entries = sortTable.length;
	int first = 0;
	int last = entries;
	int increment = 1;
	String expFolder = FileView.sRes.getString("ftype.Folder");
	
	if (sortReverse) {
	    first = entries - 1;
	    last = -1;
	    increment = -1;
	}
	
	// First pass is to directories first.  Second is for non-directories.
	for (int pass = 1; pass < 3; pass++) {
	    
	    // For attractive folders first display.
	    for (int i = first; i != last && !fStopRequested; i += increment) {

		// The index saved in the second column maps each sorted key back to its full row in
		// sortVector.
		String[] element = (String[])sortVector.elementAt((new Integer(sortTable[i][1])).intValue());

		// Here we use i in the first iteration to cause display of the
		// folders and in the second we skip them.
		if ((pass == 1 && element[1].equals(expFolder)) ||
		    (pass != 1 && !element[1].equals(expFolder)) ) {
		    File file = new File(fPathName, element[0]);
		    addFileToView(fPathName, element[0], getFileIcon(file), false);
		}
		
	    } // end row for loop
	}
    }

    /**
     * Copies the four visible column values of every row, so a re-sort needs no file system access
     * apart from the icons and timestamps.
     */
    private Vector createTempSortVector() {

	int ents = fFileList.getItemCount();
	Vector more = new Vector();
	    
	for (int i = 0; i < ents; i++) {
	    String[] rowInfo = new String[4];
	    rowInfo[0] = (String)fFileList.getItem(i, 0);
	    rowInfo[1] = (String)fFileList.getItem(i, 1);
	    rowInfo[2] = (String)fFileList.getItem(i, 2);
	    rowInfo[3] = (String)fFileList.getItem(i, 3);
	    more.addElement(rowInfo);
	}
	return more;
    }

    /**
     * The same checkbox items serve both the title-bar filter popup and the Filter submenu of the
     * file popup, so they are removed and re-added to whichever menu is about to be shown.
     */
    private void addFilterMenus(MWMenu filterMenu) {
	filterMenu.removeAll();    
	filterMenu.add(fShowMFilesMenuItem);    
	filterMenu.add(fShowMatFilesMenuItem);    
	filterMenu.add(fShowMexFilesMenuItem);    
	filterMenu.add(fShowFigFilesMenuItem);
	filterMenu.add(fShowPFilesMenuItem);
	filterMenu.add(fShowMdlFilesMenuItem);
	
	filterMenu.add(fShowStateflowFilesMenuItem);    
	filterMenu.add(fShowRealtimeFilesMenuItem);    
	
	filterMenu.addSeparator();
	filterMenu.add(fShowMatlabFilesMenuItem);    
	filterMenu.add(fShowAllFilesMenuItem);    
	filterMenu.addSeparator();
	filterMenu.add(fShowDirectoriesMenuItem);    
    }
    
    private void createPopupMenus() {
	
	fFilePopupMenu = new MWMenu("", fCenter);
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.Open"), OPEN_SEL);
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.Run"), RUN_M_FILE);
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.Help"), VIEW_HELP);
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.EditasText"), EDIT_FILE);
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.ImportData") + "...", LOAD_FILE);
	fFilePopupMenu.addSeparator();
	
	fNewMenu = new MWMenu(FileView.sRes.getString("action.New"), fCenter);
	// -101 is the new-file command; doCommand sends it to createNewMFile.
	fNewMenu.addMenuItem(FileView.sRes.getString("action.File"), -101);
	fNewMenu.addMenuItem(FileView.sRes.getString("action.Model"), NEW_MODEL);
	fNewMenu.addMenuItem(FileView.sRes.getString("action.Folder"), NEW_DIRECTORY);
	fFilePopupMenu.add(fNewMenu);
	
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.Rename"), RENAME);
	// 1070 is the delete command; doCommand calls deleteSelectedFiles(false), so on Windows files
	// go to the recycle bin.
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.Delete"), 1070);
	fFilePopupMenu.addSeparator();

	MWMenu newMenu = null;
	try{	    
	    // The source control submenu is optional; any exception while building it is ignored, and
	    // it is added only when one came back.
	    newMenu = SccManager.getSccMenu(this);
	}
	catch(Exception e){
	}
	finally{
	    //note that getSccMenu returns null if no SCC provider exists...
	    if ( newMenu !=null){
		fFilePopupMenu.add(newMenu);
		fFilePopupMenu.addSeparator();
	    }
	}
	
	// 900, 910 and 920 are cut, copy and paste. They start disabled; enableEditCommands turns them
	// on once there is a selection or clipboard content.
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.Cut"), 900);
	
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.Copy"), 910);
	
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.Paste"), 920);	
	
	fFilePopupMenu.addSeparator();
	
	fFilterSubmenu = new MWMenu(FileView.sRes.getString("action.Filter"), fCenter);
	fFilePopupMenu.add(fFilterSubmenu);
	
	MWMenu addMenu = new MWMenu(FileView.sRes.getString("action.AddToPath"), fCenter);
	addMenu.addMenuItem(FileView.sRes.getString("action.AddCurrentDirectoryToPath"), ADD_TO_PATH);
	addMenu.addMenuItem(FileView.sRes.getString("action.AddSelectedFoldersToPath"), ADD_SELECTED_TO_PATH);
	addMenu.addMenuItem(FileView.sRes.getString("action.AddSelectedFoldersWithSubfoldersToPath"), ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH);
	fFilePopupMenu.add(addMenu);
	
	fFilePopupMenu.addSeparator();
	fFilePopupMenu.addMenuItem(FileView.sRes.getString("action.Refresh"), REFRESH);
	
	fFilePopupMenu.attachTo(fFileList);
	
	// Shown when the header row is right-clicked; it holds the same filter items as the Filter
	// submenu.
	fFilterPopupMenu = new MWMenu(FileView.sRes.getString("action.Filter"), fCenter);
	
	fShowMFilesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_M_FILES, fShowMFiles);
	fShowMatFilesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_MAT_FILES, fShowMatFiles);	
	fShowMexFilesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_MEX_FILES, fShowMexFiles);
	fShowFigFilesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_FIG_FILES, fShowFigFiles);
	fShowPFilesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_P_FILES, fShowPFiles);
	fShowMdlFilesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_MDL_FILES, fShowMdlFiles);

	fShowStateflowFilesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_STATEFLOW_FILES, fShowStateflowFiles);
	fShowRealtimeFilesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_REALTIME_FILES, fShowRealtimeFiles);
	
	fFilterPopupMenu.addSeparator();

	fShowMatlabFilesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_MATLAB_FILES, fShowMatlabFiles);
	fShowAllFilesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_ALL_FILES, fShowAllFiles);	
	
	fFilterPopupMenu.addSeparator();
	
	fShowDirectoriesMenuItem = addCheckboxMenuItemToPopupMenu(SHOW_DIRECTORIES, fShowDirectories);
	
	fFilterPopupMenu.attachTo(fFileList);
	
	fCenter.setCommandEnabled(900, false);
	fCenter.setCommandEnabled(910, false);
	fCenter.setCommandEnabled(920, false);
    }

    /**
     * The item is registered as a command source so fCenter keeps its enabled state in step with
     * the command; setState shows the current flag value.
     */
    private MWMenuItem addCheckboxMenuItemToPopupMenu(int listener, boolean on) {
        MWMenuItem item =  fFilterPopupMenu.addCheckboxMenuItem(FileBrowserMenubar.getMenuLabel(listener, false), listener);
        item.setState(on);
        fCenter.addCommandSource(item, listener);
        return item;
    }

    /**
     * On Windows paths compare without case, so "C:\Work" and "c:\work" are equal; elsewhere case
     * matters.
     */
    private boolean comparePaths(String path1, String path2) {
	// Paths are case-insensitive on Windows.
	if (PlatformInfo.getPlatform() == 1)
	    return path1.equalsIgnoreCase(path2);
	return path1.equals(path2);
    }

    /**
     * Popup triggers are checked on both press and release because AWT platforms report them on
     * different events. A header click sorts only when press and release happen at the same pixel,
     * so dragging a column edge does not also sort.
     */
    static class FileListMouseAdapter extends MouseAdapter {
	private FileView fView;
	private int fX, fY;
	
	public void mousePressed(MouseEvent e) {
	    // The press position is remembered so mouseReleased can tell a click from a drag.
	    fX = e.getX();
	    fY = e.getY();
	    if (e.isPopupTrigger()) {
		doContextMenuStuff(e);
	    }
	}

	public void mouseReleased(MouseEvent e) {
	    if (e.isPopupTrigger()) {
		doContextMenuStuff(e);
	    }

	    // findCell returns the column in x and the row in y; y == -1 means the point is in the
	    // header.
	    Point p = fView.fFileList.findCell(e.getX(), e.getY());
	    
	    // The modifier test is exact, so a double click with a key held, such as Shift, does not
	    // open anything.
	    if (e.getClickCount() == 2 && e.getModifiers() == InputEvent.BUTTON1_MASK) {
		// Open it up on double click.
		if (p.y != -1) {
		    fView.openSelectedFiles();      
		}
	    }
	    else if (!e.isPopupTrigger() && e.getClickCount() == 1 && p.y == -1) {  
		
		// If a load is running, the sort is deferred until it finishes and the stop flag is
		// cleared so the load completes instead of being cut short.
		if (e.getX() == fX && e.getY() == fY) {
		    if (fView.fLoadNewDirThread != null) {
			if (fView.fLoadNewDirThread.isAlive()) {
			    fView.fLoadNewDirThread.addThreadFinishedListenerForMouseReleased(fView.new ThreadFinishedActionListenerForMouseReleased(p));
			    fView.fStopRequested = false;  //don't check for Stops here - just ignore them
			}
			else {
			    fView.finishMouseReleasedSorting(p);
			}
		    }
		    else {
			fView.finishMouseReleasedSorting(p);
		    } 
		}
	    }
	} // mouseReleased()
	
	/**
	 * A header hit shows the filter popup; a hit on any row shows the file popup with the filters
	 * in its submenu. In both cases the shared filter items are moved into the menu first.
	 */
	public void doContextMenuStuff(MouseEvent e) {
	    Point p = fView.fFileList.findCell(e.getX(), e.getY());
	    
	    if (e.isPopupTrigger()) {
		if (p.y == -1) {
		    // Menu on the titlebar.
		    fView.addFilterMenus(fView.fFilterPopupMenu);
		    fView.fFilterPopupMenu.show(fView.fFileList, e.getX(), e.getY());
		} else {
		    // Menu on a selected item.
		    fView.addFilterMenus(fView.fFilterSubmenu);
		    fView.fFilePopupMenu.show(fView.fFileList, e.getX(), e.getY());
		}
	    }
	}
	
	FileListMouseAdapter(FileView view) {
	    fView = view;
	}
    }
    
    /**
     * Runs on the load thread once its listing is complete, then performs the header sort that
     * arrived during the load.
     */
    class ThreadFinishedActionListenerForMouseReleased implements ActionListener {

	private Point fLocation;
		
	public ThreadFinishedActionListenerForMouseReleased(Point location) {
	    fLocation = location;
	}
	
	public void actionPerformed(ActionEvent e) {
	    finishMouseReleasedSorting(fLocation);
	}
    }

    /**
     * Clicking the name column just sorts by name. For another column, if the rows are not in
     * name-ascending order and were sorted by a different column, they are first sorted by name so
     * ties in the new column follow name order. For example, sorted by type, then a click on last
     * modified: name ascending first, then last modified.
     */
    private void finishMouseReleasedSorting(Point p) {
	if (p.x == 0) {
	    sortByColumn(0);
	}
	else {
	    if (fCurrentKeyColumn != 0 || fSortedInReverse) {
		if (fCurrentKeyColumn != p.x) {
		    // Sort by first column and then sort by second column
		    // so when the two selections have the same value in the second
		    // column they will be ordered by the file name in the first
		    // column.
		    sortByColumn(0);
		}
	    }
	    sortByColumn(p.x);
	}
    }
    
    /**
     * Enter opens the selection and Backspace goes up. Delete removes the selection, but
     * Shift+Delete passes true, which skips the Windows recycle bin. Ctrl+A selects all, Ctrl+F
     * opens Find, and a lowercase letter or digit jumps to the next matching name. Modifier tests
     * are exact, so extra keys held disable these shortcuts.
     */
    static class FileViewKeyListener extends KeyAdapter {
	private FileView fView;
	
	FileViewKeyListener(FileView view) {
	    fView = view;
	}
	
	public void keyPressed(KeyEvent e) {
	    int keyCode = e.getKeyCode(); 
	    if (keyCode == KeyEvent.VK_ENTER) {
		fView.openSelectedFiles();
	    }
	    else {
		if (keyCode == KeyEvent.VK_BACK_SPACE) {
                    if (fView.fCenter.getCommandEnabled(GO_UP_DIR))
			fView.goUpDir();
		}
		else {
		    if (keyCode == KeyEvent.VK_DELETE && e.getModifiers() == InputEvent.SHIFT_MASK) {
                        if (fView.fCenter.getCommandEnabled(1070))
			    fView.deleteSelectedFiles(true);
		    }
		    else if (keyCode == KeyEvent.VK_DELETE)  {
                        if (fView.fCenter.getCommandEnabled(1070))
			    fView.deleteSelectedFiles(false);
		    }
		    else if (keyCode == KeyEvent.VK_A && e.getModifiers() == InputEvent.CTRL_MASK) {
			fView.selectAllFiles();
		    }
		    else if (keyCode == KeyEvent.VK_F && e.getModifiers() == InputEvent.CTRL_MASK) {
			fView.invokeFind();
		    }
		    else {
			char keyChar = e.getKeyChar();
			
			// A type-ahead key pressed during a load waits for the finished listing, like a
			// deferred header click.
			if ((keyChar >= 'a' && keyChar <= 'z') || (keyChar >= '0' && keyChar <= '9')) 
			    if (fView.fLoadNewDirThread != null) {
				if (fView.fLoadNewDirThread.isAlive()) {
				    fView.fLoadNewDirThread.addThreadFinishedListenerForKey(fView.new ThreadFinishedActionListenerForKey(keyChar));
				    fView.fStopRequested = false;  //don't check for Stops here - just ignore them
				}
				else {
				    fView.finishKeyAction(keyChar);
				}
			    }
			    else {
				fView.finishKeyAction(keyChar);
			    }
		    }
		}
	    } // not enter key
	} // keyPressed()
    }
    
    /**
     * Runs on the load thread once its listing is complete, then performs the type-ahead jump that
     * arrived during the load.
     */
    class ThreadFinishedActionListenerForKey implements ActionListener {

	private char fKey;
		
	public ThreadFinishedActionListenerForKey(char key) {
	    fKey = key;
	}
	
	public void actionPerformed(ActionEvent e) {
	    finishKeyAction(fKey);
	}
    }
    
    /**
     * Searches forward from the row after the selection for a name whose lowercased first
     * character equals keyChar, wrapping past the end. For example, rows apple, beta, avocado with
     * row 2 selected and 'a': the search wraps to row 0 and selects apple. The selected row itself
     * is not tested again, and a miss beeps.
     */
    private void finishKeyAction(char keyChar) {
	int row = fFileList.getSelectedIndex();
	int i;
	boolean found;
    	
	// -2 means no selection. Starting before row 0 makes the search check every row once.
	if (row == -2 )
	    row = -1;
	i = row; 
	    
	found = false;
	boolean wrap = false;
	if ((fFileList.getItemCount() != 0 ) && (i < fFileList.getItemCount())) {
	    i = i + 1;
	    if (i == fFileList.getItemCount()) {
		i = 0;
		wrap = true;
	    }
	    // The wrap flag stops the search when it comes back around to the starting row.
	    while (!found && (!wrap || i != row) && i < fFileList.getItemCount()) {
		String s = fFileList.getItem(i);
		if ((s != null) && s.toLowerCase().charAt(0) == keyChar) {
		    fFileList.scrollToCell(i,0);
		    fFileList.setSelectedIndex(i);
		    found = true;
		    break;
		}

		if ((i == fFileList.getItemCount() - 1) && !wrap && row >= 0) {
		    i = -1;
		    wrap = true;
		}
		i++;
	    }
	}
	if (!found) 
	    Toolkit.getDefaultToolkit().beep();
    }
    
    /**
     * Stops the timer shared by every instance, not just this view's.
     */
    void stopTimerThread() {
	sTimer.stop();
    }
    
    void startTimerThread() {
	sTimer.start();
    }

    /**
     * Finishes in-table edits started by renameItem. editCommitted acts on the operation in
     * fCurrentEditOperation; editCancelled removes a new row that never reached the disk.
     */
    static class FileViewValueListener extends TableAdapter {
	private FileView fView;
	
	FileViewValueListener(FileView view) {
	    fView = view;
	}
	
	/**
	 * The edited text is the row's name. An unchanged rename just ends editing. If nothing exists
	 * under the new name, the file, model or folder is created, or the old file is renamed. If the
	 * name is taken, the user is alerted and a new item is edited again, while a rename gets its
	 * old label back.
	 */
	public void editCommitted(TableEvent e) {
	    
	    fView.fEditCommitted = true;
	    int row = e.getRow();
	    String item = (String)fView.fFileList.getItem(row);
	    String dirName = fView.getCurrentDirectoryName();
	    File file = new File(dirName, item);
	    File file2 = null;
	    // Full path of the new name, used for file creation and listener events.
	    String nextname = dirName + FileView.sSeparator + file.getName();
	    String desc = "";

	    if (fView.fCurrentEditOperation == RENAME && fView.fCurrentFilename.equals(item)) {
		fView.fFileList.setEditable(false);
		return;		
	    }
	    //If the new item already exists, post an error dialog, and
	    //restart editing of that row so they can choose a new name. 
	    //Removing the row and re-entering takes screen space and
	    //is not consistent with interface behavior elsewhere.

	    if (!file.exists()) {
		// New file and new model both start by writing a file under the new name; only names that
		// FileUtils.isMFile accepts get the template text.
		if (fView.fCurrentEditOperation == -101 || fView.fCurrentEditOperation == NEW_MODEL) {	    
		    BufferedWriter out = null;
		    try {
			out = new BufferedWriter( new FileWriter(nextname));
			if (out != null) {     
			    if (FileUtils.isMFile(nextname)) {
				// The last two characters are taken to be the ".m" suffix: "Untitled1.m" gives
				// "Untitled1", so the first line is "function [ output_args ] = Untitled1(
				// input_args )".
				String nextFilenameNoExt = item.substring(0, item.length() - 2);
				String str = "function [ output_args ] = ";
				str = str + nextFilenameNoExt + "( input_args )\n";
				out.write(str);
				// The same summary line written into the file is shown at once in the description
				// column.
				desc = nextFilenameNoExt.toUpperCase() + " " + FileView.sRes.getString("newm.SummaryHere");
				out.write("%" + desc + "\n");
				out.write("%  " + FileView.sRes.getString("newm.DetailsHere") + "\n");
			    }
			    out.close();
			    // A new model is created by MATLAB on top of the empty file.
			    if (FileUtils.isMdlFile(nextname)) {
				String nextFilename = file.getName();
				String nextFilenameNoExt = nextFilename.substring(0, nextFilename.length() - 4);
				// Because we're having a hard time telling when this save_system is
				// done, we need to do this nasty thing to avoid a bogus update 
				// caused by the timer because of the temporary file that gets moved
				// on top of the model.  Must hide it until the CompletionObserver
				// knows that it's completed.
				fView.fDoNotRefresh = true;
				fView.fMatlab.evalConsoleOutput("save_system(new_system('" + 
								StringUtils.quoteSingleQuotes(nextFilenameNoExt) + 
								"'))", fView.new SaveSystemObserver());
			    }
			}
			// The new path is reported as a rename with no old path.
			if (FileView.sFileListener != null) {				    
			    ((FileListener)FileView.sFileListener).fileRenamed(
								      new FileEvent(this, 
										    3, null,
										    true, nextname));
			}
			((Table)fView.fFileList).setCellData(row, 0,
							     new LabeledImageResource(fView.getFileIcon(file),
										      file.getName()));
			((Table)fView.fFileList).setCellData(row, 1,
							     fView.getFileTypeString(file));
			((Table)fView.fFileList).setCellData(row, 2,
							     fView.getDateAndTimeOfFile(file));
			((Table)fView.fFileList).setCellData(row, 3, desc);

		    } catch (IOException exc) {
			// createNewFile appended the new row last, so the last row is removed when the file
			// could not be written.
			try { if (out != null) out.close(); } catch (IOException e2) { }
			fView.alertUser(fView.getFrame(),
					FileView.sRes.getString("CurrentDirectory"),
					FileView.sRes.getString("error.NoWritePermission"),
					1);
			fView.fFileList.removeItem(fView.fFileList.getItemCount() - 1);
		    }
		    fView.fFileList.setSelectedIndex(row);
		} else if (fView.fCurrentEditOperation == RENAME) {
		    
		    if (PlatformInfo.isUnix() && file.exists()) {
			file2 = new File(dirName, fView.fCurrentFilename);
			fView.alertUser(fView.getFrame(),
					FileView.sRes.getString("CurrentDirectory"),
					FileView.sRes.getString("error.FileAlreadyExists"),
					1);
			((Table)fView.fFileList).setCellData(row, 0,
							     new LabeledImageResource(fView.getFileIcon(file2),
										      file2.getName()));
		    }
		    else {
			// File.renameTo reports failure only as false. The alert then tells an existing target
			// apart from other failures, and the cell gets its old name and icon back. On success
			// the icon and type follow the new name, and the listener gets the old and new
			// absolute paths.
			file2 = new File(dirName, fView.fCurrentFilename);
			
			if (!file2.renameTo(file)) {
			    
			    if (file.exists()) {
				fView.alertUser(fView.getFrame(),
						FileView.sRes.getString("CurrentDirectory"),
						FileView.sRes.getString("error.FileAlreadyExists"),
						1);
			    }
			    else 
				fView.alertUser(fView.getFrame(),
						FileView.sRes.getString("CurrentDirectory"),
						FileView.sRes.getString("error.NoWritePermission"),
						1);
			    
			    ((Table)fView.fFileList).setCellData(row, 0,
								 new LabeledImageResource(fView.getFileIcon(file2),
											  file2.getName()));
			}
			else {
			    ((Table)fView.fFileList).setCellData(row, 0,
								 new LabeledImageResource(fView.getFileIcon(file),
											  file.getName()));
			    ((Table)fView.fFileList).setCellData(row, 1,
								 fView.getFileTypeString(file));
			    
	
			    if (FileView.sFileListener != null) {				    
				((FileListener)FileView.sFileListener).fileRenamed(
										  new FileEvent(this, 
												3, file2.getAbsolutePath(),
												true, file.getAbsolutePath()));
			    }
			}
		    }
		} else if (fView.fCurrentEditOperation == NEW_DIRECTORY) { 
		    // On success only the type and date cells are filled, since the name cell already
		    // holds the edited name. On failure the last row, where createNewFile placed the new
		    // folder, is removed.
		    if (file.mkdir()) 
			{				
			    ((Table)fView.fFileList).setCellData(row, 1, fView.getFileTypeString(file));
			    ((Table)fView.fFileList).setCellData(row, 2, fView.getDateAndTimeOfFile(file));

			    if (FileView.sFileListener != null) {				    
				((FileListener)FileView.sFileListener).fileRenamed
				    ( new FileEvent(this, 
						    3, file.getAbsolutePath(),
						    true, file.getAbsolutePath()));
			    }
			    
			}
		    else {
			
			if (file.exists()) {
			    Object[] args = new Object[] {file.getName()};		
			    String msg =  MessageFormat.format(sRes.getString("error.DirectoryExists"), args);
			    fView.alertUser(fView.getFrame(),
					    FileView.sRes.getString("CurrentDirectory"),
					    msg,
					    1);
			}
			else 
			    fView.alertUser(fView.getFrame(),
					    FileView.sRes.getString("CurrentDirectory"),
					    FileView.sRes.getString("error.NoWritePermission"),
					    1);
			fView.fFileList.removeItem(fView.fFileList.getItemCount() - 1);
		    }
		}
		// Editing is turned back off after every outcome, so the table accepts edits only between
		// renameItem and the commit.
		fView.fFileList.setEditable(false);
	    } else {
		// The name is already taken.
		fView.alertUser(fView.getFrame(),
				FileView.sRes.getString("CurrentDirectory"),
				FileView.sRes.getString("error.FileAlreadyExists"),
				1);

		// A new item goes straight back into editing on the same row so another name can be typed;
		// a rename gets its original label back instead.
		if (fView.fCurrentEditOperation != RENAME) {
		    fView.renameItem(row);
		} else  {		    
		    ((Table)fView.fFileList).setCellData(row, 0,
							 new LabeledImageResource(fView.getFileIcon(new File(fView.fCurrentFilename)),
										  fView.fCurrentFilename));
		    fView.fFileList.setEditable(false);
		}
	    }
	}
	
	/**
	 * For a new file, model or folder that was never created on disk, the placeholder row is
	 * removed. A cancelled rename keeps its row, since the file still exists under its old name.
	 */
	public void editCancelled(TableEvent e) {
	    
	    int row = e.getRow();
	    String item = (String)fView.fFileList.getItem(row);
	    String dirName = fView.getCurrentDirectoryName();
	    File file = new File(dirName, item);
	    
	    if (fView.fCurrentEditOperation != RENAME) {
		if (!file.exists()) 
		    fView.fFileList.removeItem(row);
	    }
	    
	    fView.fFileList.setEditable(false);
	    fView.fEditCommitted = false;
	}
    }

    /**
     * The table reports (-2, -2) when no cell is being edited; the timer and goUpDir rely on this
     * test.
     */
    private boolean isTableEditing() {
	Point editCell = fFileList.getEditingCell();
	if ((editCell.x == -2) && (editCell.y == -2)) {
	    return false;
	}
	return true;
    }

    /**
     * Callers set fCurrentEditOperation first; editCommitted later reads it together with the name
     * remembered here.
     */
    private void renameItem(int i) { 
	
	fCurrentFilename = (String)fFileList.getItem(i);
	fFileList.setEditable(true);
	fFileList.setSelectedIndex(i);
	fFileList.requestFocus();
	fFileList.getCell(i, 0).beginEdit(i, 0);
	
    }
    
    /**
     * fAlerting is true only while the MWAlert is constructed; the timer checks it and skips
     * refreshes. The reply is read once the dialog object exists.
     */
    private int alertUser(Frame owner, String diagTitle, String message, int buttonFlag) {
	
	fAlerting = true;
	MWAlert alert = new MWAlert(owner, diagTitle, message, buttonFlag);
	fAlerting = false;
	return alert.getReply();
    }
    
    /**
     * On each selection change the comment pane and command enabling are brought up to date, then
     * the source control listener is told.
     */
    class MyItemListener implements ItemListener {
		
	public void itemStateChanged(ItemEvent me) {
	    if (fCommentDisplay != null)
		updateCommentBlock();		
	    enableCommands();
	    if (sFileListener != null)
		sFileListener.fileSelectionChanged(new FileEvent(this, 7));
	}
    }
    
    /**
     * Gives the description column entry. A folder uses its Contents.m, in a subfolder named after
     * the locale language when the language is not English and that subfolder exists; a Contents.m
     * file gets a fixed description; an M-file is read from its localized name; anything else
     * gives "". The result is the first line starting with '%', without the '%' and trimmed: "%
     * FOO  Compute things" becomes "FOO  Compute things". A missing path or read error gives null.
     */
    private static String getH1Line(String filename) {

	if (filename == null) { return null; }
	
	BufferedReader in = null;
	
	File f = new File(filename);
	if (!f.exists())  { return null; }
	
	String read = null;
	String language = Locale.getDefault().getLanguage();	    
	
	if (f.isDirectory()) {
	    if (!language.equals("en")) {
		File loc = new File(filename, language);
		if (loc.exists()) {
		    filename = loc.getPath();
		    f = new File(filename);
		}
	    }
	    // A folder without Contents.m has an empty description.
	    filename += sSeparator + "Contents.m";
	    if (!(new File(filename)).exists()) {
		return "";
	    }
	} else {
	    if (f.getName().equals("Contents.m"))
		return sRes.getString("DirectoryDescription");
	    
	    else if (FileUtils.isMFile(filename)) {
		String newfilename = StringUtils.getLocalizedFilename(filename);
		f = new File(newfilename);
		filename = newfilename;
	    }
	    else {
		return "";
	    }
	}
	
	// Store H1 line, if any, in variable read
        
	try{
	    in = new BufferedReader(new FileReader(filename));
	} catch (FileNotFoundException exc) {} ;
	
	if (in != null) {
	    
	    try{
		// Skip lines up to the first line starting with '%'
		
		do { 					
		    read =(String) in.readLine();
		    
		} while (read != null && (read.length()==0 || read.charAt(0) != '%')
			 && (read != null || read.length() != 0 || read.charAt(0) != '%'));
	    
		// The H1 line is the first line starting with '%'
		
		in.close();
				    
		// A file with no comment line gives an empty description.
		if ( read == null || read.length()==0 || read.charAt(0) != '%')
		    return "";
		
	    } catch (IOException exc){
		read = null;
		try { in.close(); } catch (IOException e2) { }
	    };
	}
	// Only reached if the file could not be read completely.
	if (read == null) { return null; }
	if (read.length() == 0) return read;
	
	return read.substring(1, read.length()).trim();
    }

    /**
     * Gives the comment pane text. For an M-file or a folder's Contents.m, the first comment line
     * is skipped and the unbroken run of '%' lines after it is returned, each without '%', trimmed
     * and ending in a newline. For example "%FOO summary", "%  details", "%  more", "x = 1" gives
     * "details\nmore\n". A MAT file gets "" now and its whos listing later; other files get a
     * prompt message.
     */
    private String getCommentBlock(String filename) {

	if (filename == null)  { return null; }

	BufferedReader in = null;
	String read = null;
	String newFilename = null;
	
	File f = new File(filename);
	if (!f.exists())  { return null; }

	if (f.isDirectory()) {
	    newFilename = filename + sSeparator + "Contents.m";
	    if (!(new File(newFilename)).exists()) {
		return sRes.getString("error.NoContents");
	    }
	    
	    
	} else if ( FileUtils.isMFile(filename)) {
	    newFilename = filename;
	} else {
	    
	    if ( FileUtils.isMatFile(filename)) {
		// Asynchronous: WhosCallback fills the pane when MATLAB finishes. With fMatlab null the
		// pane just stays empty.
		if (fMatlab != null)
		    fMatlab.eval("whos('-file','" + StringUtils.quoteSingleQuotes(filename) + "')", fWhosCallback);
	        // display will update upon eval completion
		return "";
	    } else {
                return sRes.getString("msg.SelecttoDisplay");
	    }
	}

	if (newFilename == null)
	    return null;
	    
	try{
	    in = new BufferedReader(new FileReader(newFilename));
	} catch (FileNotFoundException exc) {} ;
	if (in != null) {
	    
	    try{
		// Skip lines up to the first line starting with '%'
		
		do { 					
		    read =(String) in.readLine();
		    
		} while (read != null && (read.length()==0 || read.charAt(0) != '%')
			 && (read != null || read.length() != 0 || read.charAt(0) != '%'));
				
		StringBuffer sb = new StringBuffer();
		
		// Get rest of lines
		while((read = in.readLine()) != null && read.length() != 0 && read.charAt(0) == '%') {
		    sb.append(read.substring(1).trim());
		    sb.append("\n");
		}
		in.close();	

		return sb.toString();
		
	    } catch (IOException exc){
		read = null;
		try { in.close(); } catch (IOException e2) { }
	    };
	}
	// Only reached if the file could not be read completely.
	if (read == null) { return null; }
	if (read.length() == 0) return read;
	
	return read.substring(1, read.length()).trim();
    }
	
    /**
     * Paints directly, skipping the background clear done by the default AWT update.
     */
    public void update(Graphics g) {
	paint(g);
    }

    /**
     * verb false on Windows sends the whole selection to the recycle bin on a background thread.
     * Otherwise each selected item is confirmed and deleted in turn, falling back to
     * deleteDirectory for folders and deleteReadOnlyFile for protected items. Each deleted row is
     * removed and the remaining selection indexes are shifted.
     */
    void deleteSelectedFiles(boolean verb) {
	
	this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	String dirName = this.getCurrentDirectoryName();
	
	// Alert reply and button codes.
	int response = 4;
	// The dialog gets a different button set when more than one item is selected.
	int singleOrAll = 3;
	int[] selected = fFileList.getSelectedIndexes();
	
	if ((selected.length) > 1)
	    singleOrAll = 10;
	
	int[] selectedIndexes = fFileList.getSelectedIndexes();
	int numberSelected = selectedIndexes.length;
	
	// on Windows, use the recycle bin
	
	if (PlatformInfo.getPlatform() == 1 && !verb) {
	    
	    // The list is NUL-separated with an extra NUL at the end, for example
	    // "C:\w\a.m\0C:\w\b.m\0\0"; WindowsRecycleBin passes it to the native call and splits it
	    // again on NUL.
	    StringBuffer pathsToDeleteBuffer = new StringBuffer( );
	    for (int i = 0; i < numberSelected; i++) {
		int selectedIndex = selectedIndexes[i];
		pathsToDeleteBuffer.append(dirName);
		pathsToDeleteBuffer.append(sSeparator);
		pathsToDeleteBuffer.append(this.fFileList.getItem(selectedIndex));
		pathsToDeleteBuffer.append("\0");

		// Note that we need to deal with the model file locks in a
		// special way on Windows.  See close_system("blah.mdl")
		if (fFileList.getItem(selectedIndex).indexOf(".mdl") != -1) {
		    closeModelSystem(fFileList.getItem(selectedIndex));
		}
	    }
	    
	    pathsToDeleteBuffer.append("\0");
	    WindowsRecycleBin recycleBin = new WindowsRecycleBin(this, pathsToDeleteBuffer.toString());
	    new Thread(recycleBin).start();
	    return;
	}
	
	if (numberSelected > 0) {
	    boolean applyToAll = false;

	    for (int i = 0; i < numberSelected; ++i) {
		// Once a reply cancels, the remaining selected items are skipped.
		if (!fCancelDelete) {

		    int selectedIndex = selectedIndexes[i];
		    String fileName = this.fFileList.getItem(selectedIndex);
		    File nextFile = new File(dirName, fileName);
		    
		    // A missing item is skipped after fileExists has shown its alert.
		    if (fileExists( fileName )) {
			if (!applyToAll) {
			    // post dialog only if not apply to all
			    Object[] args = new Object[] {nextFile.getPath()};		
			    String msg =  MessageFormat.format(sRes.getString("dialog.Delete"), args);
			    response = this.alertUser(this.getFrame(),
						      FileView.sRes.getString("CurrentDirectory"),
						      msg,
						      singleOrAll);
			}
			// After a reply of 5, later items are deleted without asking. Otherwise a reply of 4
			// skips this item and a reply of 2 skips it and cancels the rest.
			if ((applyToAll || response != 4) && response != 2 ) {

			    boolean successfulDelete = false;
			    
			    // A plain delete is tried first; it fails for a non-empty folder, which then goes
			    // to deleteDirectory, while items that cannot be written go to deleteReadOnlyFile.
			    if (nextFile.canWrite()) {
				successfulDelete = nextFile.delete();
				if (successfulDelete && sFileListener != null) {
				    ((FileListener)sFileListener).fileDeleted(new FileEvent(this, 6, nextFile.getAbsolutePath()));
				}
			    }
			    if (!successfulDelete) {
				if (nextFile.isDirectory() && nextFile.canWrite()) {
				    successfulDelete = deleteDirectory(nextFile);
				    if (successfulDelete && sFileListener != null)
					((FileListener)sFileListener).fileDeleted(new FileEvent(this, 6, nextFile.getAbsolutePath()));
				} else
				    successfulDelete = deleteReadOnlyFile(nextFile);
			    }
			    if (successfulDelete) {
				// Note that we need to deal with the model file locks in a
				// special way on Windows.  See close_system("blah.mdl")
				if (fileName.indexOf(".mdl") != -1) {
				    closeModelSystem(fileName);
				}
				// Removing a row shifts the rows below it up by one, so later selected indexes
				// above it are decremented: a selection of 2, 5, 7 with row 2 deleted leaves 4, 6.
				fFileList.removeItem(selectedIndex);
				fFileList.deselectAll();
				int selection[] = new int[selectedIndexes.length - i - 1];
				int ind=0;
				for (int j = i + 1; j < selectedIndexes.length; j++) {
				    if (selectedIndexes[j] > selectedIndex)
					selectedIndexes[j] -= 1;
				    selection[ind++] = selectedIndexes[j];
				}
				fFileList.setSelectedIndexes(selection);
			    }
			}
		    }

		    if (response == 5) {
			applyToAll = true;
		    } else if (response == 2) {
			this.fCancelDelete = true;
		    }
		
		    // The table is brought up to date after each item, before the next dialog.
		    refreshDirectory(false); 
		    this.setCursor(Cursor.getDefaultCursor());
		}
	    } // i loop
	}

	// Both flags apply to a single delete operation, so they are cleared for the next one.
	fChangeAll = false;
	fCancelDelete = false;
    }
    
    /**
     * The system name is the text before ".mdl": "plant.mdl" gives close_system('plant').
     */
    private void closeModelSystem(String fileName) {
	
	int index = fileName.indexOf(".mdl");
	if (index != -1) {
	    String systemName = fileName.substring(0, index);
	    fMatlab.evalNoOutput("close_system('" + StringUtils.quoteSingleQuotes(systemName) + "');");
	}
    }
    
    /**
     * Asks before making an item writable and deleting it. fChangeAll answers for the user and
     * fCancelDelete skips. A reply of 4 skips this item and 2 skips it and cancels the rest. Any
     * other reply makes it writable and deletes it, and a reply other than 3 also sets fChangeAll,
     * so later protected items in this operation are done without asking.
     */
    private boolean deleteReadOnlyFile(File f) {
	
	boolean successfulDelete = true; 

	int response = 0;

	if (fChangeAll)
	    response = 3;
	else if (fCancelDelete)
	    response = 4;
	else {
	    Object[] args = new Object[] {f.getPath()};	
	    String msg = MessageFormat.format(sRes.getString("error.NoWritePermissionToDelete"), args);	    
	    fAlerting = true;
	    response = alertUser(this.getFrame(),
				 FileView.sRes.getString("CurrentDirectory"),
				 msg,
				 10);	    
	    fAlerting = false;
	}
	    
	if (response == 4) {
	    successfulDelete = false;
	} else if (response == 2) {
	    successfulDelete = false;
	    fCancelDelete = true;
	} else {
	    if (response != 3)
		fChangeAll = true;

	    // The attribute change happens through native code; canWrite is checked afterwards to see
	    // whether it took effect.
	    NativeJava.changeFileAttribute(f.getPath(), "w");
	 
	    boolean writable = f.canWrite();
	    
	    if (writable) {
		boolean isDir = false;
		int numKids = 0;
		if (f.isDirectory()) {
		    numKids = f.list().length;
		    isDir = true;
		}
		if (isDir && numKids > 0)
			 successfulDelete = this.deleteDirectory(f);
		else if (isDir && numKids == 0) {
		    successfulDelete = f.delete();
		    if (successfulDelete && sFileListener != null) {
			((FileListener)sFileListener).fileDeleted(new FileEvent(this, 6, f.getAbsolutePath()));
		        }
		}
		else {
		    successfulDelete = f.delete();
		    if (successfulDelete && sFileListener != null) {
			((FileListener)sFileListener).fileDeleted(new FileEvent(this, 6, f.getAbsolutePath()));
		        }
		}
	    } else {		    
		writable = false;
	    }
	    // Both alerts can appear: one for the failed delete, and one more when the item could not
	    // be made writable.
	    if (!successfulDelete) {
		String msg = sRes.getString("error.CannotDeleteInUse");
		Object[] args = new Object[] {f.getPath()};
		this.alertUser(this.getFrame(),
			       FileView.sRes.getString("CurrentDirectory"),
			       MessageFormat.format(msg, args),
			       1);
	    }
	    if (writable == false) {
		 Object[] args = new Object[] {f.getPath()};		
		 String msg =  MessageFormat.format(sRes.getString("error.NotAbleToChangePermission"), args);
		 this.alertUser(this.getFrame(),
				FileView.sRes.getString("CurrentDirectory"),
				msg,
				1);
		 successfulDelete = false;
	    }
	}
	return successfulDelete;
    }

    /**
     * Deletes children first: each writable child is tried with a plain delete, falling back to
     * recursion for folders or the read-only handler; unwritable children go straight to the
     * read-only handler. The folder itself is removed only if every child went. Empty or
     * unwritable folders are handled directly.
     */
    private boolean deleteDirectory(File f) {
	
	String pathName = f.getPath();
	boolean deleteParent = true;
	boolean status;
	String[] fileArray = f.list();
	int numChildren = fileArray.length;
	
	if ((numChildren > 0) && (f.canWrite())) {
	    for (int i = 0; i < numChildren; i++) {
		File file = new File(pathName, fileArray[i]);
		if (file.exists() && file.canWrite()) {
		    status = file.delete();
		    if (!status) {
			if (file.isDirectory())
			    status = this.deleteDirectory(file);
			else
			    status = this.deleteReadOnlyFile(file);
			if (!status)
			    deleteParent = false;
		    }    
		} else if (file.exists() && !file.canWrite()) {
		    if (!this.deleteReadOnlyFile(file))
			deleteParent = false;
		}
	    }
	    if (deleteParent)
		deleteParent = f.delete();
	} else {
	    if (f.canWrite())
		f.delete();
	    else
		deleteParent = this.deleteReadOnlyFile(f);
	}
	return deleteParent;
    }
    private void createNewMFile() {

	createNewFile(-101);
    }
  
    private void createNewModel() {

	createNewFile(NEW_MODEL);
    }
  
    void createNewDirectory() {

	createNewFile(NEW_DIRECTORY);
    }
  
    /**
     * Needs a writable current directory. A free default name is chosen, a placeholder row with
     * the matching icon is appended and put into editing; the item itself is created only when
     * editCommitted sees the final name.
     */
    private void createNewFile(int what) {
	if (!(new File(getCurrentDirectoryName())).canWrite()) {
	    this.alertUser(this.getFrame(), 
			   FileView.sRes.getString("CurrentDirectory"),
			   sRes.getString("error.NoWritePermission"),
			   1);
	    return;
	}
	
	String nextFilename = null;
	Image icon = null;
	int i = 1;
	
	if (what == -101) { 
	    nextFilename = "Untitled" + i + ".m";
	    // The first retry checks "Untitled1" again because i++ is post-increment; after that the
	    // number climbs. With Untitled1.m and Untitled2.m present, the checks are Untitled1,
	    // Untitled1, Untitled2, Untitled3, giving "Untitled3.m".
	    while ((new File(getCurrentDirectory(), nextFilename)).exists()) {
		nextFilename = "Untitled" + i++ + ".m";
	    }
	    icon = fFilePic[M_PIC];
	} else if (what == NEW_MODEL ) {
	    nextFilename = "Untitled" + i + ".mdl";
	    while ((new File(getCurrentDirectory(), nextFilename)).exists()) {
		nextFilename = "Untitled" + i++ + ".mdl";
	    }
	    // hide the temporary bak file from view.
	    fHideBakFileName = nextFilename.substring(0, nextFilename.indexOf(".")) + ".bak";
	    icon = fFilePic[MDL_PIC];
	} else {
	    String hiddenName = "";
	    nextFilename = "NewFolder" + i;
	    // If the editable table entry "NewFolder" is already in the table,
	    // we have to check if it collides with the one in the file system
	    // in addition to the reverse case "NewFolder" exists in the file
	    // system already but isn't in the gui
	    if (isTableEditing()) {
		String item = (String)fFileList.getSelectedItem();
		hiddenName = item;
	    }
	    while ((new File(getCurrentDirectory(), nextFilename)).exists() ||
		   nextFilename.equals(hiddenName)) {
		nextFilename = "NewFolder" + i++;
	    }
	    icon = fFilePic[FOLDER_PIC];
	}
	    
	fCurrentEditOperation = what;
	// The table scrolls to the end because the placeholder row is appended last.
	fFileList.scrollToCell(fFileList.getItemCount(),0);
	fFileList.addItem(nextFilename);
	
	((Table)fFileList).setCellData(fFileList.getItemCount() - 1, 0,
				       new LabeledImageResource(icon, nextFilename));
	renameItem(fFileList.getItemCount() - 1);	
    }
  
    /**
     * Returns <code>true</code> if specified file exists in the current
     * directory; otherwise alerts the user.
     * 
     * @param fname Filename.
     */
    private boolean fileExists(String fname) {
	
	boolean exists = true;
	// The path is joined with "/" and converted with fromJavaPath. A false result means an alert
	// has already been shown, so callers only skip the item.
	String newPathName = StringUtils.fromJavaPath(this.getCurrentDirectoryName() + "/" + fname);
	File f = new File(newPathName);
	if (!f.exists()) {
	    Object[] args = new Object[] {newPathName};		
	    String msg =  MessageFormat.format(sRes.getString("error.FileOrFolderDoesNotExist"), args);
	    this.alertUser(this.getFrame(), 
			   FileView.sRes.getString("CurrentDirectory"),
			   msg,
			   1);
	    exists = false;
	}
	
	return exists;
    }
    
    // Run the selected file in MATLAB.
    
    void runSelectedMFile() {
	
	int rowToAdd = fFileList.getSelectedIndex();
	String fileName = (String)fFileList.getItem(rowToAdd);
	if ( fileExists( fileName ) && fMatlab != null && FileUtils.isMatlabRunnableFile(fileName) ) {
	    for (int k = fileName.length()- 1; k > 0; k--){
		if (fileName.charAt(k) == '.'){
		    String newFileName = fileName.substring( 0, k );
		    fMatlab.evalConsoleOutput(newFileName);
		    break;
		}
	    }
	}
    }
    
    /**
     * Given only to the last uiopen of a multi-file open, so the wait cursor stays until that last
     * one completes.
     */
    class EvalObserver implements CompletionObserver {
  
	public EvalObserver() {
	}
  
	public void completed(int id, Object completionResult) {
	    setCursor(Cursor.getDefaultCursor());
	}
    }
    
    /**
     * Ends the model creation started in editCommitted: the .bak file is shown again and the
     * listing is refreshed.
     */
    class SaveSystemObserver implements CompletionObserver {
  
	public SaveSystemObserver() {
	}
	
	public void completed(int id, Object completionResult) {
	    fHideBakFileName = null;
	    refreshDirectory(false);
	}
    }

    /**
     * Receives MATLAB's text output from whos -file and puts it, trimmed, in the comment pane.
     */
    class WhosCallback implements CompletionObserver {
  
	public WhosCallback() {
	}
	
	public void completed (int id, Object completionResult) {
	    String eltString = ((String)completionResult).trim();
	    fCommentDisplay.setText(eltString);
	}
    }
    
    /**
     * Imports the first selected item with uiimport when it is a regular file. On Windows at the
     * top level the directory part is empty, so the row name is used alone.
     */
    private void loadSelectedFile() {

	if( fMatlab == null )
	    return;

	String dirName = this.getCurrentDirectoryName();
	if (PlatformInfo.getPlatform() == 1 && dirName.equals(sRootDirName))
	    dirName = "";
	if (dirName.endsWith(sSeparator) == false && !dirName.equals(""))
	    dirName += sSeparator;

	int[] selectedIndexes = fFileList.getSelectedIndexes();
	String fileName = (String)fFileList.getItem(selectedIndexes[0]);
	String fullName = dirName + fileName;
	File f = new File(fullName);

	if( fileExists( fileName )){
	    if ( f.isFile()){
		fMatlab.evalConsoleOutput("uiimport('"
					  + StringUtils.quoteSingleQuotes(fullName)
					  + "')");
	    }
	}
    }
    
    /**
     * NEW_MODEL and fSimulinkInstalled become true only when the call succeeded (status 0) and
     * returned exactly one value equal to 5; any other answer turns them off, and a failed call
     * leaves them as they were.
     */
    class SimulinkAvailableObserver implements CompletionObserver {
	
	public SimulinkAvailableObserver() {
	}
	
	public void completed(int id, Object completionResult) {
	    int completionStatus = Matlab.getExecutionStatus(id);
	    if ( completionStatus == 0 ) {
		if (completionResult instanceof double[]) {
		    double[] result = (double[])completionResult;
		    boolean sim = (result.length == 1 && result[0] == 5.0);
		    fCenter.setCommandEnabled(NEW_MODEL, sim);
		    fSimulinkInstalled = sim;
		}
	    }
	}
    }

    /**
     * Opens every selected regular file with edit(); folders are skipped.
     */
    private void editSelectedFile() {

	if( fMatlab == null )
	    return;

	String dirName = this.getCurrentDirectoryName();
	if (PlatformInfo.getPlatform() == 1 && dirName.equals(sRootDirName))
	    dirName = "";
	if (dirName.endsWith(sSeparator) == false && !dirName.equals(""))
	    dirName += sSeparator;

	int[] selectedIndexes = fFileList.getSelectedIndexes();
	for (int i = 0; i < selectedIndexes.length; i++) {
	    String fileName = (String)fFileList.getItem(selectedIndexes[i]);
	    String fullName = dirName + fileName;
	    File f = new File(fullName);
	    if( fileExists( fileName )){
		if ( f.isFile()){
		    fMatlab.evalConsoleOutput("edit('"
					      + StringUtils.quoteSingleQuotes(fullName)
					      + "')");
		}
	    }
	}
    }
 
    /**
     * No completion observer is passed, so the status text appears when the request is sent, not
     * when MATLAB has finished.
     */
    private void addCurrentDirectoryToPath() {
	    
	if (fMatlab != null) {
	    String pn = getCurrentDirectory();
	    MatlabPath.prepend(pn, null);
	    Object[] args = new Object[] {pn};		
	    if (fFrame != null) {
		fFrame.setStatusText(MessageFormat.format(sRes.getString("msg.FolderAddedToPath"), args));
	    }
	}
    }
	
	/**
	 * One observer per folder, so with several folders the cursor and status text are reset as
	 * each completes.
	 */
	class AddToPathObserver implements CompletionObserver {
	    
	    private boolean faddWithSubDirs;
	    
	    public AddToPathObserver(boolean addWithSubDirs) {
		faddWithSubDirs = addWithSubDirs;
	    }
	    
	    public void completed(int id, Object completionResult) {
		setCursor(Cursor.getDefaultCursor());
		if (fFrame != null) {
		    if (faddWithSubDirs)
			fFrame.setStatusText(sRes.getString("msg.SelectedFoldersAndSubfoldersAddedToPath"));
		    else 
			fFrame.setStatusText(sRes.getString("msg.SelectedFoldersAddedToPath"));
		}
	    }
	}

	/**
	 * Each selected folder is prepended with its own asynchronous request; non-folders are skipped
	 * and items missing on disk raise an alert. If no folder was selected, only the status line
	 * says so.
	 */
	private void addSelectedFoldersToPath(boolean addWithSubDirs) {
		
		if (fMatlab != null) {
		    int[] selectedIndexes = fFileList.getSelectedIndexes();
		    boolean atLeastOne = false;

		    for (int i = 0; i < selectedIndexes.length; i++) {
			String fileName = (String)fFileList.getItem(selectedIndexes[i]);
			String fullName = StringUtils.fromJavaPath(this.getCurrentDirectoryName() + "/" + fileName);
			File f = new File(fullName);
			
			if( fileExists( fileName ))
			    if ( f.isDirectory()){
				atLeastOne = true;
				if (addWithSubDirs) {
				    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				    if (fFrame != null)
					fFrame.setStatusText(sRes.getString("msg.SelectedFoldersAndSubfoldersWait"));
				    MatlabPath.prependRecursively(fullName, new AddToPathObserver(true));
				} else {
				    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				    if (fFrame != null)
					fFrame.setStatusText(sRes.getString("msg.SelectedFoldersWait"));
				    MatlabPath.prepend(fullName, new AddToPathObserver(false));
				}
			    }
		    }
		    if ((fFrame != null) && (!atLeastOne)) {
			fFrame.setStatusText(sRes.getString("msg.NoFoldersSelected"));
		    }
		}
	}

	/**
	 * Get the column widths of the FileView.
	 */
	
	public int[] getColumnWidths() {
	    // Live widths replace the saved ones except where a column is hidden at width 0, so a
	    // hidden column keeps its remembered width. The returned array is the view's own, not a
	    // copy.
	    int nameWidth = this.fFileList.getColumnWidth(0);
	    int typeWidth = this.fFileList.getColumnWidth(1);
	    int modifiedWidth = this.fFileList.getColumnWidth(2);
	    int descripWidth = this.fFileList.getColumnWidth(3);
	    
	    if (nameWidth != 0)
		this.fColumnWidths[0] = nameWidth;
	    if (typeWidth != 0)
		this.fColumnWidths[1] = typeWidth;
	    if (modifiedWidth != 0)
		this.fColumnWidths[2] = modifiedWidth;
	    if (descripWidth != 0)
		this.fColumnWidths[3] = descripWidth;
	    return this.fColumnWidths;
	}

	/**
	 * Set the column widths of the FileView.
	 */

	private void setColumnWidths(boolean fromArray) {
	    
	    // Starts from the live widths, or from fColumnWidths when fromArray is set. A hidden
	    // column is set to 0 after its non-zero width is remembered; a shown column at 0 gets its
	    // remembered width back. The last shown column auto-expands: description, else last
	    // modified, else type, else name.
	    int nameWidth = this.fFileList.getColumnWidth(0);
	    int typeWidth = this.fFileList.getColumnWidth(1);
	    int modifiedWidth = this.fFileList.getColumnWidth(2);
	    int descripWidth = this.fFileList.getColumnWidth(3);
	    
	    if (fromArray) {
		nameWidth = fColumnWidths[0];
		typeWidth = fColumnWidths[1];
		modifiedWidth = fColumnWidths[2];
		descripWidth = fColumnWidths[3];
	    }
	    
	    if (!fShowFileTypes) {
		//if the width has been set, store the width for later retrieval
		if (typeWidth != 0) {
		    fColumnWidths[1] = typeWidth;
		}
		typeWidth = 0;
	    } else {
		//if the width has been set to zero, return it to what it's saved as
		if (typeWidth == 0) {
		    typeWidth = fColumnWidths[1];
		}
	    }
	      
	    if (!fShowModifiedDates) {
		if (modifiedWidth != 0) {
		    fColumnWidths[2] = modifiedWidth;
		}
		modifiedWidth = 0;
	    } else {
		if (modifiedWidth == 0) {
		    modifiedWidth = fColumnWidths[2];
		}
	    }
	      
	    if (!fShowHelp) {
		if (descripWidth != 0) {
		    fColumnWidths[3] = descripWidth;
		}
		descripWidth = 0;
	    } else {
		if (descripWidth == 0) {
		    descripWidth = fColumnWidths[3];
		}
	    }
	      
	    // Set all the column sizes, but prepare for the case that one or more
	    // returns a value which causes it to be out of view.
	    
	    this.fFileList.setColumnWidth(0, nameWidth);
	    this.fFileList.setColumnWidth(1, typeWidth);
	    this.fFileList.setColumnWidth(2, modifiedWidth);
	    this.fFileList.setColumnWidth(3, descripWidth);
	    
	    if (!fShowHelp) {
		// With descriptions hidden, extra width goes to the rightmost shown column, and the
		// columns to its right are forced to 0.
		if (fShowModifiedDates)
		    this.fFileList.setAutoExpandColumn(2);
		else {
		    if (fShowFileTypes)
			this.fFileList.setAutoExpandColumn(1);		
		    else {
			this.fFileList.setAutoExpandColumn(0);
			this.fFileList.setColumnWidth(1, 0);
		    }
		    this.fFileList.setColumnWidth(2, 0); 
		}
		this.fFileList.setColumnWidth(3, 0);
	    } else {
		this.fFileList.setAutoExpandColumn(3);
	    }
      }

    /**
     * Set the column widths of the FileView.
     */
    
    public void setColumnWidths(int widths[]) {
	
	// Copies four widths, then applies with fromArray false: shown columns keep their live width,
	// and the copied values are used only where a shown column is currently 0 wide or for
	// remembering hidden ones.
	System.arraycopy(widths, 0, this.fColumnWidths, 0, 4);
	setColumnWidths(false);
      }
    
    /**
     * Returns the name of the current directory.
     * 
     * @see #setPathName(String)
     */
    public String getCurrentDirectoryName(){
	return this.fPathName;
    }
	
    private void setCurrentDirectoryName(String newPathName){
	this.fPathName = newPathName;
    }
    /**
     * A folder is shown when folders are on; with all files on, any file is. Otherwise each known
     * type needs its own flag or the MATLAB-files flag. Realtime external files need the realtime
     * flag with the MATLAB-files flag off. The hidden .bak name is excluded last, overriding
     * everything. For example "data.mat" with only M-files on is hidden, and shown once MATLAB
     * files are on.
     */
    private boolean shouldAddFile(String name) {
	
	boolean addThisFile = false;
	File file = new File(getCurrentDirectoryName(), name);
	if (file.isDirectory() && fShowDirectories) {
	    addThisFile = true;
	} else if (fShowAllFiles && !file.isDirectory()) {
	    addThisFile = true;
	}
	// M and MAT files
	else if (FileUtils.isMFile(name) && (fShowMFiles || fShowMatlabFiles))
	    addThisFile = true;
	else if (FileUtils.isMatFile(name) && (fShowMatFiles || fShowMatlabFiles))
	    addThisFile = true;
	// MDL and FIG files
	else if (FileUtils.isMdlFile(name) && (fShowMdlFiles || fShowMatlabFiles))
	    addThisFile = true;
	else if (FileUtils.isFigFile(name) && (fShowFigFiles || fShowMatlabFiles))
	    addThisFile = true;
	else if (FileUtils.isPFile(name) && (fShowPFiles || fShowMatlabFiles))
	    addThisFile = true;	    
	// STATEFLOW, RT stuff
	else if (FileUtils.isStateflowFile(name) && (fShowStateflowFiles || fShowMatlabFiles))
	    addThisFile = true;
	else if (FileUtils.isRealtimeMatlabFile(name) && (fShowRealtimeFiles || fShowMatlabFiles))
	    addThisFile = true;
	else if (FileUtils.isRealtimeExternalFile(name) && fShowRealtimeFiles && !fShowMatlabFiles)
	    addThisFile = true;
	// MEX files
	else if ((fShowMexFiles || fShowMatlabFiles) && FileUtils.isAMexFile(name))
	    addThisFile = true;
	
	if (name.equals(fHideBakFileName))
	    addThisFile = false;
	
	return addThisFile;
    }
    
    /**
     * A MEX suffix matching the running platform gets the plain MEX label; one built for another
     * platform gets that platform's label. The platforms are told apart by exact os.name values,
     * and the HP suffix always gets its specific label.
     */
    static private String getMexFileTypeString(String name) {
	
	if (FileUtils.isWinMexFile(name)) {
	    return PlatformInfo.isWindows() ? sRes.getString("ftype.MEXfile") :
		   sRes.getString("ftype.MEXfile.win32");
	}
	else if (FileUtils.isSol2MexFile(name)) {
	    return (System.getProperty("os.name")).equals("Solaris") ? sRes.getString("ftype.MEXfile") :
		   sRes.getString("ftype.MEXfile.sol2");
	}
	else if (FileUtils.isLinuxMexFile(name)) {
	    return (System.getProperty("os.name")).equals("Linux") ? sRes.getString("ftype.MEXfile") :
		   sRes.getString("ftype.MEXfile.glnx86");
	}
	else if (FileUtils.isSgiMexFile(name)) {
	    return (System.getProperty("os.name")).equals("Irix") ? sRes.getString("ftype.MEXfile") :
		   sRes.getString("ftype.MEXfile.sgi");
	}
	else if (FileUtils.isAlphaMexFile(name))	{
	    return (System.getProperty("os.name")).equals("Compaq's Digital UNIX") ? sRes.getString("ftype.MEXfile") :
		   sRes.getString("ftype.MEXfile.alpha");
	}
	else if (FileUtils.isAixMexFile(name)) {
	    return (System.getProperty("os.name")).equals("AIX") ? sRes.getString("ftype.MEXfile") :
		   sRes.getString("ftype.MEXfile.ibm");
	}
	else if (FileUtils.isHpMexFile(name)) {
	    return  sRes.getString("ftype.MEXfile.hp700");
	}
	else {
	    return "";
	}
    }
    
    /**
     * Returns a string representing a file type based on its file name.
     * 
     * @param f Input file.
     */
    private String getFileTypeString(File f) {
	
	// Checks run in order and the first match wins. An unknown file gets its extension upper-cased
	// before the localized word for file, e.g. "notes.txt" gives "TXT" plus that word; a name
	// without a dot gets the word alone.
	String fname = f.getName();
	String fileType = sRes.getString("ftype.file");	
	if (f.isDirectory()) {
	    fileType = sRes.getString("ftype.Folder");	    
	} else if (FileUtils.isMFile(fname)) {
	    fileType = sRes.getString("ftype.Mfile");
	} else if (FileUtils.isMatFile(fname)) {
	    fileType = sRes.getString("ftype.MATfile");
	} else if (FileUtils.isMdlFile(fname)) {
	    fileType = sRes.getString("ftype.SimulinkModel");
	} else if (FileUtils.isFigFile(fname)) {
	    fileType = sRes.getString("ftype.Figurefile");
	} else if (FileUtils.isPFile(fname)) {
	    fileType = sRes.getString("ftype.Pfile");
	} else if (FileUtils.isStateflowFile(fname)) {
	    fileType = sRes.getString("ftype.CDRfile");
	} else if (FileUtils.isRtwFile(fname)) {
	    fileType = sRes.getString("ftype.RTWfile");
	} else if (FileUtils.isTmfFile(fname)) {
	    fileType = sRes.getString("ftype.TMFfile");
	} else if (FileUtils.isTlcFile(fname)) {
	    fileType = sRes.getString("ftype.TLCfile");
	} else if (FileUtils.isCFile(fname)) {
	    fileType = sRes.getString("ftype.Cfile");
	} else if (FileUtils.isHFile(fname)) {
	    fileType = sRes.getString("ftype.Hfile");
	} else if (FileUtils.isAdbFile(fname)) {
	    fileType = sRes.getString("ftype.ADBfile");
	} else if (FileUtils.isAdsFile(fname)) {
	    fileType = sRes.getString("ftype.ADSfile");
	} else if (FileUtils.isAMexFile(fname))
	    fileType = getMexFileTypeString(fname);
	else {	    
	    int index = fname.lastIndexOf('.');
	    if (index != -1 && index < fname.length()) {
		fileType = fname.substring(index + 1).toUpperCase() + " " +
		            sRes.getString("ftype.file");
	    }
	}
	return fileType;
    }
    
    /**
     * Get a set of file info based on a directory and file name. 
     * 
     * @return Array of file information.
     */
    private String[] getFileInfo(String dirName, String fName) {
	
	// Returns name, type, last modified and description. An empty directory part means the name is
	// itself a path, as with the drive rows. The description is read only while descriptions are
	// shown, and a null from getH1Line becomes "".
	String[] info = new String[4];
	info[0] = fName;
	
	if (dirName.equals("")) {
	    info[1] = getFileTypeString(new File(fName));
	}
	else {
	    info[1] = getFileTypeString(new File(dirName, fName));
	}
	
	if (dirName.equals("")) {
	    info[2] = getDateAndTimeOfFile(new File(fName));
	}
	else {
	    info[2] = getDateAndTimeOfFile(new File(dirName, fName));
	}
	
	if (fShowHelp) {
	    String h1Line = "";
	    if (dirName.equals("")) {
		h1Line = getH1Line(info[0]);
	    }
	    else {
		h1Line = getH1Line(dirName + sSeparator + info[0]);
	    }
	    
	    if (h1Line != null) {
		info[3] = h1Line;
	    }
	    else {
		info[3] = "";
	    }
	} else {
	    info[3] = "";
	}
	return info;
    }
    
    //Method returns date and time of file as date, then time. Month is
    //strictly 3-letters to keep fixed field width and for readability

	private String getDateAndTimeOfFile(File f){
	    
	    // The native timestamp is used when it is non-empty. Otherwise the date is built from
	    // US-English formats: the first seven characters of the medium format, holding the month
	    // abbreviation and day, followed by the last four characters of the long format as the
	    // year. A local short time follows; a seven-character time such as "9:05 AM" gets a
	    // leading space to line up with "10:05 AM".
	    String dateAndTime = "";
	    dateAndTime = NativeJava.getFileTimestamp(f.getAbsolutePath());
	    if(dateAndTime.equals("")){
		Date timestamp = new Date(f.lastModified());
		
		Locale l = new Locale("en", "US");
		DateFormat datef = DateFormat.getDateInstance(DateFormat.LONG, l);
		String longDateF = datef.format(timestamp);
		int lenLongF = longDateF.length();
		String yearF = longDateF.substring(lenLongF - 4);
		DateFormat datefShort = DateFormat.getDateInstance(DateFormat.MEDIUM, l);
		datefShort.setTimeZone(TimeZone.getDefault());
		String shortDateF = datefShort.format(timestamp);
		dateAndTime = shortDateF.substring(0, 7) + yearF;	
		
		// Get the time local based to get correct 12 or 24 hour format
		DateFormat timef = DateFormat.getTimeInstance(DateFormat.SHORT);
		timef.setTimeZone(TimeZone.getDefault());
		String timeF = timef.format(timestamp);
		// Put out blank when <10 hour to avoid fact that hour is represented single digit
		int lenTime = timeF.length();
		if (lenTime == 7) 
		    timeF = " " + timeF;
		dateAndTime = dateAndTime + " " + timeF;					    
	    }
	return (dateAndTime);
    }

    private Image getFileIcon(File f) {
	
	// The first matching test wins, so a MAT file gets MAT_PIC before the data-extension test
	// below, which also lists ".mat". Figure files get the MATLAB icon, and anything unmatched
	// gets DOC_PIC.
	String filename = f.getName();
	if (f.isDirectory()) {
	    return fFilePic[FOLDER_PIC];
	}
        else if (FileUtils.isMFile(filename) || FileUtils.isStateflowFile(filename) ||
		 FileUtils.isReportGenFile(filename)) {
	    return fFilePic[M_PIC];
        }
	else if (FileUtils.isMatFile(filename)) {
	    return fFilePic[MAT_PIC];
	}
	else if (FileUtils.isPFile(filename)) {
	    return fFilePic[P_PIC];
	}
        else if (FileUtils.isMdlFile(filename)) { 
	    return fFilePic[MDL_PIC];
	}
        else if (FileUtils.isTlcFile(filename)) {
	    return fFilePic[TLC_PIC];
	}
	else if (FileUtils.isHtmlFile(filename)){ //HTML files
            return (fFilePic[HTML_PIC]);
        }
	else if (FileUtils.isFigFile(filename)) {
	    return fMatlabIcon;
	}
	else if (FileUtils.isAMexFile(filename)) {
	    return (fFilePic[MEX_PIC]);          
	}
	else if (FileUtils.isPdfFile(filename)) {
            return (fFilePic[PDF_PIC]);
        }

	// On Windows the extension test ignores case; elsewhere only lowercase extensions match.
	if(PlatformInfo.isWindows()) 
	    filename = filename.toLowerCase();
	if ( filename.endsWith( ".gif" ) || filename.endsWith( ".cur" ) || 
	     filename.endsWith( ".hdf" ) || filename.endsWith( ".ico" ) ||
	     filename.endsWith( ".jpg" ) || filename.endsWith( ".jpeg" ) ||
	     filename.endsWith( ".mat" ) || filename.endsWith( ".avi" ) ||
	     filename.endsWith( ".png" ) || filename.endsWith( ".au" ) ||
	     filename.endsWith( ".snd" ) || filename.endsWith( ".wav" ) ||
	     filename.endsWith( ".csv" ) || filename.endsWith( ".xls" ) ||
	     filename.endsWith( ".wk1" ) || filename.endsWith( ".tif" ) ||
	     filename.endsWith( ".tiff" ) || filename.endsWith( ".txt" ) ||
	     filename.endsWith( ".dat" ) || filename.endsWith( ".dlm" ) ||
	     filename.endsWith( ".tab" ) || filename.endsWith( ".bmp" ) ||
	     filename.endsWith( ".pcx" ))
	    return fFilePic[DATA_PIC];

	return fFilePic[DOC_PIC];
    }
    
    /**
     * Every selected regular file is opened with uiopen, and only the last call restores the
     * cursor through EvalObserver. A folder is entered only when it is the sole selection, either
     * by cd in MATLAB when following the MATLAB current directory or by setPathName. An unreadable
     * folder raises an alert instead.
     */
    private void openSelectedFiles() {
	
	int item;
	int[] selectedIndexes = fFileList.getSelectedIndexes();
	String dirName = this.getCurrentDirectoryName();

	if (selectedIndexes.length > 0) {
	    boolean cursorUnset = false;

	    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	    String[] commandAndDescription = new String[2];
	    boolean firstFile = true;

	    for ( int i = 0; i < selectedIndexes.length; i++ ){
		item = selectedIndexes[i];
		String cfname = (String)fFileList.getItem(item);
		// At the drive list the row name gets a separator, so "C:" opens "C:\"; otherwise the
		// directory gets its trailing separator once and keeps it for later rows.
		if (dirName.equals("")) {
		    cfname += sSeparator;
		} else if (!dirName.endsWith(sSeparator))
		    dirName += sSeparator;
		
		commandAndDescription[0] = StringUtils.fromJavaPath(dirName + cfname);
		commandAndDescription[1] = "1";
		
		File file = new File(commandAndDescription[0]);

		if (this.fileExists(cfname)) {
		  
		    if( file.isFile() ){
			if( fMatlab != null )
			    {
				String command = "uiopen('" + StringUtils.quoteSingleQuotes(commandAndDescription[0]) + "',1)";
				if (i < selectedIndexes.length - 1) {
				    fMatlab.evalConsoleOutput(command);
				}
				else {
				    fMatlab.evalConsoleOutput(command, new EvalObserver());
				    cursorUnset = true;
				}
			    }
		    } 			
		    if (file.isDirectory() && selectedIndexes.length == 1 && firstFile ) {
			String[] list = file.list();
			if (list == null) {
			    this.alertUser(this.getFrame(), 
					   FileView.sRes.getString("CurrentDirectory"),
					   FileView.sRes.getString("error.CannotChangetoDirectory"),
					   1);
			}
			else if (fAlwaysShowMatlabCwd) {
			    fMatlab.evalConsoleOutput("cd('" + StringUtils.quoteSingleQuotes(commandAndDescription[0]) + 
						      "')");
			}
			else {	
			    setPathName(commandAndDescription[0]);
			}
			this.setCursor(Cursor.getDefaultCursor());
			cursorUnset = true;
		    }
		}
		firstFile = false;
	    }
	    if( !cursorUnset )
		this.setCursor(Cursor.getDefaultCursor());
	}
    } 
	
    void goUpDir() {
	
	// When following the MATLAB current directory, MATLAB runs cd .., after any open edit is
	// committed, and the view follows MATLAB. Otherwise the parent path is shown; a root has no
	// parent, so null leads to the top-level view.
	if (this.fAlwaysShowMatlabCwd) {
	    if ( fMatlab == null && sDispDiagnostics)
		System.out.println("Filebrowser SRC DIAGNOSTIC: fMatlab is null in goUpDir()");
	    
	    if (isTableEditing()) {
		fFileList.commitEditingCell();
	    }
	    fMatlab.evalConsoleOutput("cd ..");
	}
	else {
	    File f = new File(this.getCurrentDirectoryName());
	    String parent = f.getParent();
	    setPathName(parent);
	}
    }
    
    /**
     * Does nothing while the pane is hidden. The table reports -2 when nothing is selected, which
     * shows a prompt; otherwise the first selected item's comment block is shown and the caret
     * moves to the start.
     */
    private void updateCommentBlock() {
	if (fShowCommentBlock) {
	    int selectedIndex = fFileList.getSelectedIndex();
	    String commentBlock;
	    if (selectedIndex != -2) {
		String fname = getCurrentDirectoryName() + sSeparator + (String)fFileList.getItem(selectedIndex);
                String localizedFname = StringUtils.getLocalizedFilename(fname);
		commentBlock = getCommentBlock(localizedFname);		
		fCommentDisplay.setText(commentBlock);
	    } else { 	
		commentBlock = sRes.getString("msg.SelecttoDisplay");  
		fCommentDisplay.setText(commentBlock);
	    }
	    fCommentDisplay.setSel(0, 0);
	}
    }
    
    /**
     * Works from the current selection and the writability of the directory. New items need a
     * writable directory, and the New menu is also off during a load. Rename needs one selected
     * item, Run and Import one non-folder, Help one M-file. A folder anywhere in the selection
     * turns on the add-to-path items and turns off Edit.
     */
    void enableCommands() {
	
	if (fCenter == null) return;
	int[] selectedIndexes = fFileList.getSelectedIndexes();
	String selectedFilename = (String)fFileList.getItem(fFileList.getSelectedIndex());
	boolean isWriteable = (new File(getCurrentDirectoryName())).canWrite();
	boolean isThreadWorking = (fLoadNewDirThread != null && fLoadNewDirThread.isAlive()) ? true : false;
	
	fNewMenu.setEnabled( isWriteable && !isThreadWorking);
	fCenter.setCommandEnabled(-101, isWriteable);
	fCenter.setCommandEnabled(NEW_DIRECTORY, isWriteable);
	// 1100 is enabled unconditionally here.
	fCenter.setCommandEnabled(1100, true);
	fCenter.setCommandEnabled(NEW_MODEL, this.fSimulinkInstalled & isWriteable);
	
	this.enableEditCommands(this.fCenter);

	if (selectedIndexes.length == 0 || selectedFilename == null) {	

	    fCenter.setCommandEnabled(OPEN_SEL, false);
	    fCenter.setCommandEnabled(EDIT_FILE, false);
	    fCenter.setCommandEnabled(RENAME, false);
	    fCenter.setCommandEnabled(RUN_M_FILE, false);
	    fCenter.setCommandEnabled(LOAD_FILE, false);
	    fCenter.setCommandEnabled(VIEW_HELP, false);
	    fCenter.setCommandEnabled(ADD_SELECTED_TO_PATH, false);
	    fCenter.setCommandEnabled(ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH, false);
	}
	else {
	    fCenter.setCommandEnabled(OPEN_SEL, true);
	    fCenter.setCommandEnabled(EDIT_FILE, true);
	    fCenter.setCommandEnabled(RENAME, false);  // update below
	    
	    File file = new File(getCurrentDirectoryName(), selectedFilename);
	    if (selectedIndexes.length == 1 && isWriteable)
		fCenter.setCommandEnabled(RENAME, true);
	    if (selectedIndexes.length == 1 && !file.isDirectory() && FileUtils.isMatlabRunnableFile(selectedFilename))
		fCenter.setCommandEnabled(RUN_M_FILE, true);
	    else
		fCenter.setCommandEnabled(RUN_M_FILE, false);
	    if (selectedIndexes.length == 1 && !file.isDirectory() && FileUtils.isMFile(selectedFilename))
		fCenter.setCommandEnabled(VIEW_HELP, true);
	    else
		fCenter.setCommandEnabled(VIEW_HELP, false);
	    if (selectedIndexes.length == 1 && !file.isDirectory())
		fCenter.setCommandEnabled(LOAD_FILE, true);
	    else
		fCenter.setCommandEnabled(LOAD_FILE, false);
	    boolean dirSelected = false;
	    for (int i = 0; i < selectedIndexes.length; i++) {
		String fullName = StringUtils.fromJavaPath(this.getCurrentDirectoryName() + "/" + (String)fFileList.getItem(selectedIndexes[i]));
		File f = new File(fullName);
		if (f.isDirectory()) {
		    dirSelected = true;
		}
	    }
	    if (dirSelected) {
		fCenter.setCommandEnabled(ADD_SELECTED_TO_PATH, true);
		fCenter.setCommandEnabled(ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH, true);
		fCenter.setCommandEnabled(EDIT_FILE, false);
	    }
	    else {
		fCenter.setCommandEnabled(ADD_SELECTED_TO_PATH, false);
		fCenter.setCommandEnabled(ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH, false);
	    }
	    if (sFileListener != null) 
		sFileListener.fileSelectionChanged(new FileEvent(this, 7));
	}
    }

	/**
	 * Paste needs a writable directory and a non-empty clipboard. Copy needs a selection, but a
	 * single selected folder turns it off. Cut and delete also need a writable directory; when it
	 * is not writable they keep their previous state.
	 */
	void enableEditCommands(MWCommandCenter center) {
	    
	    File currentDir = new File(this.getCurrentDirectoryName());
	    String selectedFilename = (String)fFileList.getItem(fFileList.getSelectedIndex());
	    boolean isWriteable = currentDir.canWrite();

	    center.setCommandEnabled(920,
				     isWriteable && fFileClipboard.size() > 0);

	    int[] selectedIndexes = fFileList.getSelectedIndexes();
	    
	    if (selectedIndexes.length == 0 || selectedFilename == null) {	
		center.setCommandEnabled(900, false);
		center.setCommandEnabled(910, false);
		center.setCommandEnabled(1070, false);
	    }
	    else {
		center.setCommandEnabled(910, true);
		if (isWriteable) {
		    center.setCommandEnabled(900, true);
		    center.setCommandEnabled(1070, true);
		}
		File file = new File(this.getCurrentDirectoryName(), selectedFilename);
		if (selectedIndexes.length == 1 && file.isDirectory())
		    center.setCommandEnabled(910, false);
	    }
	}
    
	/**
	 * The name header lists the shown types joined by the localized separator S: M and MAT on give
	 * "M" S "MAT", then a space and the localized trailing text. All-files and MATLAB-files views
	 * use fixed headers instead.
	 */
	private void setColumnHeaders() {
	  
	    String dirLabel = "";
	    if (fShowAllFiles) {
		dirLabel = sRes.getString("header.Allfiles");
	    } else if (fShowMatlabFiles) {
		dirLabel = sRes.getString("header.MATLABFiles");
	    } else {
		String sep = sRes.getString("ListSeparator");
		boolean firstOne = true;
		
		if (fShowMFiles) {
		    dirLabel = dirLabel + "M";
		    firstOne = false;
		}
		if (fShowMatFiles) {
		    if (!firstOne)
			dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "MAT";
		    firstOne = false;
		}	
		if (fShowMexFiles) {
		    if (!firstOne)
			dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "MEX";
		    firstOne = false;
		}
		if (fShowFigFiles) {
		    if (!firstOne)
			dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "FIG";
		    firstOne = false;
		}
		if (fShowPFiles) {
		    if (!firstOne)
			dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "P";
		    firstOne = false;
		}
		if (fShowMdlFiles) {
		    if (!firstOne)
			dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "MDL";
		    firstOne = false;
		}
		if (fShowStateflowFiles) {
		    if (!firstOne)
			dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "CDR";
		    firstOne = false;
		}
		if (fShowRealtimeFiles) {
		    if (!firstOne)
			dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "RTW";
		    dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "TMF";
		    dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "TLC";
		    dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "C";
		    dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "H";
		    dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "ADB";
		    dirLabel = dirLabel + sep;
		    dirLabel = dirLabel + "ADS";
		    firstOne = false;
		}
		if (!firstOne)
		    dirLabel = dirLabel + " ";
		dirLabel = dirLabel + sRes.getString("AfterListofTypes");
	    }

	    String headerLabels[] = { dirLabel, 
				      sRes.getString("header.FileType"), 
				      sRes.getString("header.LastModified"),
				      sRes.getString("header.Description") };
	    fFileList.setHeaders(headerLabels);
	}
    
    /**
     * Returns an integer with bits representing the current file view 
     * filter settings.
     */
    public int getFileFilter() {
	
	// Encodes only the type and folder filters, so giving this value back to the constructor turns
	// the type, date, description and comment-block options off. For example M-files and folders
	// give 1 | 32 = 33.
	int opts = 0;

	if (fShowMFiles)       
	    opts |= SHOW_M_FILES_OPTION;
	if (fShowMatFiles)     
	    opts |= SHOW_MAT_FILES_OPTION;
	if (fShowMexFiles)     
	    opts |= SHOW_MEX_FILES_OPTION;
	if (fShowMdlFiles)    
	    opts |= SHOW_MDL_FILES_OPTION;
	if (fShowFigFiles)    
	    opts |= SHOW_FIG_FILES_OPTION;
	if (fShowPFiles)    
	    opts |= SHOW_P_FILES_OPTION;
	if (fShowStateflowFiles)    
	    opts |= SHOW_STATEFLOW_FILES_OPTION;
	if (fShowRealtimeFiles)    
	    opts |= SHOW_REALTIME_FILES_OPTION;
	if (fShowMatlabFiles)  
	    opts |= SHOW_MATLAB_FILES_OPTION;
	if (fShowAllFiles)    
	    opts |= SHOW_ALL_FILES_OPTION;
	if (fShowDirectories)  
	    opts |= SHOW_DIRECTORIES_OPTION;
	return opts;
    }
    
    // TBD -- need to unify this refresh procedure.
    
    void refreshDirectory(boolean update) {
	
	// true reloads the whole listing on the calling thread. false adds and removes rows in place:
	// rows whose file is gone are removed, and new matching names are appended at the end outside
	// the sort order. A pending fDoNotRefresh cancels this one call.
	if (!fDoNotRefresh) {
	    if (!update) {
		QSortAlgorithm qs = new QSortAlgorithm();
		String dirName = this.getCurrentDirectory();
		String[] fileArray = (new File(dirName)).list();
		if (fileArray == null) {
		    System.out.println(sRes.getString("msg.FileIsNull"));
		    return;
		}
	
		qs.sort(fileArray);
		
		for (int i = 0; i < fFileList.getItemCount(); i++) {
		    // i-- keeps the loop on the row that moved up into the removed row's place.
		    if (!(new File(dirName, (String)fFileList.getItem(i))).exists())
			fFileList.removeItem(i--);
		}
	    
		for (int i = 0; i < fileArray.length; i++){
		    boolean foundIt = false;
		    // The File is built from the untranslated name, while the table comparison below uses
		    // the translated one.
		    File file = new File(dirName, fileArray[i]);
		    fileArray[i] = StringUtils.xlate(fileArray[i]);

		    if ( !shouldAddFile(fileArray[i]) )
			continue;
	    
		    for (int j = 0; j < fFileList.getItemCount(); j++) {
			if (fileArray[i].equals((String)fFileList.getItem(j))) {
			    foundIt = true;
			    break;
			}
		    }
		    if (!foundIt)  {
			addFileToView(dirName, fileArray[i], getFileIcon(file), true);
		    }
		}
	    } else {
		this.updateNewDirectory(this.getCurrentDirectoryName());
	    }
	}
	else {
	    fDoNotRefresh = false;
	} 

	fEditCommitted = false;
    }
    
    /**
     * Toggles the comment block view in the file view panel.
     */
    public void toggleShowCommentBlock() {
	    
	showCommentBlock(!(this.fShowCommentBlock));
    }
    
    /**
     * Enables/disables comment block view based on input argument.
     * 
     * @param showCommentBlock Determines whether the comment block
     *                         is displayed.
     * @see #getShowCommentBlock()
     */
    public void showCommentBlock(boolean showCommentBlock) {
	    
	// The list panel moves into a new splitter with the comment pane at 0.7, or back onto this
	// panel on its own; validate lays out the swapped components again.
	if (showCommentBlock) {
	    this.remove(fFilePanel);
	    fFileSplitter = new MWSplitter(fFilePanel, fCommentDisplay);
	    this.add(fFileSplitter, BorderLayout.CENTER);
	    fFileSplitter.setDividerLocation(0.7);
	    this.validate();
	    this.fShowCommentBlock = true;
	    this.updateCommentBlock();
	} else {
	    this.remove(fFileSplitter);
	    this.add(fFilePanel);
	    this.validate();
	    this.fShowCommentBlock = false;
	}
    }
    
    /**
     * Toggle view of files with <code>.M</code> extension.
     * 
     * @see #getShowMFiles()
     */
    public void toggleShowMFiles() {
	
	// Each toggle flips its flag, puts the matching checkbox in step, and reloads the listing with
	// the new filter.
	this.fShowMFiles = !(this.fShowMFiles);
	this.fShowMFilesMenuItem.setState(this.fShowMFiles);
	updateInfoAfterFilterChange();;
    }
    
    /**
     * Toggle view of files with <code>.MAT</code> extension.
     * 
     * @see #getShowMatFiles()
     */
    public void toggleShowMatFiles() {
	
	this.fShowMatFiles = !(this.fShowMatFiles);
	this.fShowMatFilesMenuItem.setState(this.fShowMatFiles);
	updateInfoAfterFilterChange();;
    }
    
    /**
     * Toggle view of files with <code>.MEX</code> extension.
     * 
     * @see #getShowMexFiles()
     */
    public void toggleShowMexFiles() {
	
	this.fShowMexFiles = !(this.fShowMexFiles);
	this.fShowMexFilesMenuItem.setState(this.fShowMexFiles);
	updateInfoAfterFilterChange();;
    }
    
    /**
     * Toggle view of files with <code>.MDL</code> extension.
     * 
     * @see #getShowMdlFiles()
     */
    public void toggleShowMdlFiles() {
	
	this.fShowMdlFiles = !(this.fShowMdlFiles);
	this.fShowMdlFilesMenuItem.setState(this.fShowMdlFiles);
	updateInfoAfterFilterChange();;
    }

    /**
     * Toggle view of files with <code>.FIG</code> extension.
     * 
     * @see #getShowFigFiles()
     */
    public void toggleShowFigFiles() {
	
	this.fShowFigFiles = !(this.fShowFigFiles);
	this.fShowFigFilesMenuItem.setState(this.fShowFigFiles);
	updateInfoAfterFilterChange();;
    }

    /**
     * Toggle view of files with <code>.P</code> extension.
     * 
     * @see #getShowPFiles()
     */
    public void toggleShowPFiles() {
	
	this.fShowPFiles = !(this.fShowPFiles);
	this.fShowPFilesMenuItem.setState(this.fShowPFiles);
	updateInfoAfterFilterChange();;
    }

    /**
     * Toggle view of Stateflow files.
     * 
     * @see #getShowStateflowFiles()
     */
    public void toggleShowStateflowFiles() {
	
	this.fShowStateflowFiles = !(this.fShowStateflowFiles);
	this.fShowStateflowFilesMenuItem.setState(this.fShowStateflowFiles);
	updateInfoAfterFilterChange();
    }
    
    /**
     * Toggle view of Realtime files.
     * 
     * @see #getShowRealtimeFiles()
     */
    public void toggleShowRealtimeFiles() {
	
	this.fShowRealtimeFiles = !(this.fShowRealtimeFiles);
	this.fShowRealtimeFilesMenuItem.setState(this.fShowRealtimeFiles);
	updateInfoAfterFilterChange();
    }
    
    /**
     * Toggle MATLAB file view.
     * 
     * @see #getShowMatlabFiles()
     */
    public void toggleShowMatlabFiles() {
	
	this.fShowMatlabFiles = !(this.fShowMatlabFiles);
	this.fShowMatlabFilesMenuItem.setState(this.fShowMatlabFiles);
	updateInfoAfterFilterChange();;
    }
    
    /**
     * Toggle view of all file types.
     * 
     * @see #getShowAllFiles()
     */
    public void toggleShowAllFiles() {
	
	this.fShowAllFiles = !(this.fShowAllFiles);
	this.fShowAllFilesMenuItem.setState(this.fShowAllFiles);
	updateInfoAfterFilterChange();
    }

    /**
     * Toggle directory view.
     * 
     * @see #getShowDirectories()
     */
    public void toggleShowDirectories() {
	
	this.fShowDirectories = !(this.fShowDirectories);
	this.fShowDirectoriesMenuItem.setState(this.fShowDirectories);
	updateInfoAfterFilterChange();;
    }
    
    /**
     * The reload runs synchronously on the calling thread, and the filter listener is told only
     * after the new rows are in place.
     */
    private void updateInfoAfterFilterChange() {
	this.setColumnHeaders();
	this.updateNewDirectory(getCurrentDirectoryName());
	if (fFileFilterChangedListener != null) {
	    fFileFilterChangedListener.actionPerformed(new ActionEvent(this, 0, null));
	}
    }

    /**
     * Returns <code>true</code> if the view is displaying <code>.M</code> files. 
     * 
     * @see #toggleShowMFiles()
     */
    public boolean getShowMFiles() {
	return fShowMFiles;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying <code>.MAT</code> files. 
     * 
     * @see #toggleShowMatFiles()
     */
    public boolean getShowMatFiles() {
	return fShowMatFiles;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying <code>.MDL</code> files. 
     * 
     * @see #toggleShowMdlFiles()
     */
    public boolean getShowMdlFiles() {
	return fShowMdlFiles;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying <code>.MEX</code> files. 
     * 
     * @see #toggleShowMexFiles()
     */
    public boolean getShowMexFiles() {
	return fShowMexFiles;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying <code>.FIG</code> files. 
     * 
     * @see #toggleShowFigFiles()
     */
    public boolean getShowFigFiles() {
	return fShowFigFiles;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying <code>.P</code> files. 
     * 
     * @see #toggleShowPFiles()
     */
    public boolean getShowPFiles() {
	return fShowPFiles;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying Stateflow files. 
     * 
     * @see #toggleShowStateflowFiles()
     */
    public boolean getShowStateflowFiles() {
	return fShowStateflowFiles;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying Realtime files. 
     * 
     * @see #toggleShowRealtimeFiles()
     */
    public boolean getShowRealtimeFiles() {
	return fShowRealtimeFiles;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying M-compatible files. 
     * 
     * @see #toggleShowMatlabFiles()
     */
    public boolean getShowMatlabFiles() {
	return fShowMatlabFiles;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying all files. 
     * 
     * @see #toggleShowAllFiles()
     */
    public boolean getShowAllFiles() {
	return fShowAllFiles;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying directories. 
     * 
     * @see #toggleShowDirectories()
     */
    public boolean getShowDirectories() {
	return fShowDirectories;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying comment block. 
     * 
     * @see #showCommentBlock(boolean)
     */
    public boolean getShowCommentBlock() {
	return fShowCommentBlock;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying the last modified date. 
     * 
     * @see #setShowModifiedDates(boolean)
     */
    public boolean getShowLastModifiedDate() {
	
	return fShowModifiedDates;
    }
    
    /**
     * Returns <code>true</code> if the view is displaying file help string. 
     * 
     * @see #setShowHelp(boolean)
     */
    public boolean getShowHelp() {
	
	return fShowHelp;
    }
    
    /**
     * Enables/disables last modified date view based on input argument.
     * 
     * @param showMod Determines whether the last modified date is displayed.
     * @see #getShowLastModifiedDate()
     */
    public void setShowModifiedDates(boolean showMod) {
	
	//Get the first or top row, it's the only row we're really concerned with here
	int firstRowToShow = fFileList.getFirstRow();
	
	// get selected indexes so these will be preserved
	int selection[] = fFileList.getSelectedIndexes();
    
	this.fShowModifiedDates = showMod;
	this.updateNewDirectory(getCurrentDirectoryName());
	
	//scroll back to that most top row
	this.fFileList.setFirstRow(firstRowToShow);
	fFileList.setSelectedIndexes(selection);
	this.setColumnWidths(false);
    }
    
    /**
     * Enables/disables file help string view based on input argument.
     * 
     * @param showHelp Determines whether the file help string displayed.
     * @see #getShowHelp()
     */
    public void setShowHelp(boolean showHelp) {
	
	//Get the first or top row, it's the only row we're really concerned with here
	int firstRowToShow = fFileList.getFirstRow();
	
	// get selected indexes so these will be preserved
	int selection[] = fFileList.getSelectedIndexes();
    
	// Same sequence as setShowModifiedDates, for the description column.
	this.fShowHelp = showHelp;
	this.updateNewDirectory(getCurrentDirectoryName());
	this.fFileList.setFirstRow(firstRowToShow);
	fFileList.setSelectedIndexes(selection);
	this.setColumnWidths(false);
    }
    
    /**
     * Enables/disables file type string view based on input argument.
     * 
     * @param showFileTypes Determines whether the file type string view is displayed.
     * @see #setShowHelp(boolean)
     */
    public void setShowFileTypes(boolean showFileTypes) {
	
	//Get the first or top row, it's the only row we're really concerned with here
	int firstRowToShow = fFileList.getFirstRow();
	
	// get selected indexes so these will be preserved
	int selection[] = fFileList.getSelectedIndexes();
    
	// Same sequence as setShowModifiedDates, for the type column.
	this.fShowFileTypes = showFileTypes;
	this.updateNewDirectory(getCurrentDirectoryName());
	this.fFileList.setFirstRow(firstRowToShow);
	fFileList.setSelectedIndexes(selection);
	this.setColumnWidths(false);
    }
    
    /**
     * Enables/disables show multiple columns (date, type, help) view based on input argument.
     * 
     * @param modified Determines whether the last modified date is displayed.
     * @param help Determines whether the file help string displayed.
     * @see #setShowHelp(boolean)
     * @see #setShowModifiedDates(boolean)
     */
    public void setDisplayedColumns(boolean help, boolean modified, boolean fileTypes) {
	
	//Get the first or top row, it's the only row we're really concerned with here
	int firstRowToShow = fFileList.getFirstRow();
	
	// get selected indexes so these will be preserved
	int selection[] = fFileList.getSelectedIndexes();
    
	// Sets all three column options before a single reload, instead of reloading once per option.
	this.fShowHelp = help;
	this.fShowModifiedDates = modified;
	this.fShowFileTypes = fileTypes;
	this.updateNewDirectory(getCurrentDirectoryName());
	this.fFileList.setFirstRow(firstRowToShow);
	fFileList.setSelectedIndexes(selection);
	this.setColumnWidths(false);
    }
    
    /**
     * Scroll to selected file in current directory list.  
     * 
     * @param fileToSelect Filename of the file in the current directory.
     */
    public void selectFilename(String fileToSelect) {

	// The selection is cleared first, so a name that is not found leaves nothing selected. The
	// match is exact, and the comment pane is updated only on a match.
	fFileList.setSelectedIndex(-2);

	int foundIndex = -2;

	for (int i = 0; i < fFileList.getItemCount(); i++) {
	    if (((String)fFileList.getItem(i)).equals(fileToSelect)) {
		fFileList.setSelectedIndex(i);
		this.updateCommentBlock();
		foundIndex = i;
		break;
	    }
	}
	
	//Scroll the first row down to the element if its found
	//if nothing was found, not much point in scrolling to it
	
	if (foundIndex != -2)
	    fFileList.setFirstRow(foundIndex);

	fFileList.requestFocus();
    }
    
    /**
     * fFilePic gets PIC_COUNT+9 = 18 slots; getFileIcon reads only the slots named by the _PIC
     * constants.
     */
    private void loadResources() {
	
	fMatlabIcon = loadMyImage("/com/mathworks/mwt/resources/matlabicon.gif");
	fIcon[0] = loadMyImage("/com/mathworks/mwt/resources/folder.gif");
	fIcon[1] = loadMyImage("/com/mathworks/mwt/resources/folderwin.gif");
	fIcon[2] = loadMyImage("/com/mathworks/ide/browsers/resources/onpathfolder.gif");
	fIcon[3] = loadMyImage("/com/mathworks/ide/browsers/resources/downarrow.gif");

	fFilePic = new Image[PIC_COUNT+9];

	// NON-WINDOWS
	fFilePic[DISK_PIC] = 
	    loadMyImage("/com/mathworks/mwt/resources/disk.gif");
	fFilePic[1] = 
	    loadMyImage("/com/mathworks/mwt/resources/folder.gif");
	fFilePic[DOC_PIC] = 
	    loadMyImage("/com/mathworks/mwt/resources/document.gif");
	fFilePic[3] = 
	    loadMyImage("/com/mathworks/mwt/resources/m.gif");
	fFilePic[MAT_PIC] = 
	    loadMyImage("/com/mathworks/mwt/resources/mat.gif");
	fFilePic[MEX_PIC] = 
	    loadMyImage("/com/mathworks/mwt/resources/mex.gif");
	fFilePic[P_PIC] = 
	    loadMyImage("/com/mathworks/mwt/resources/p.gif");
	fFilePic[MDL_PIC] = 
	    loadMyImage("/com/mathworks/mwt/resources/mdl.gif");
	fFilePic[TLC_PIC] = 
	    loadMyImage("/com/mathworks/mwt/resources/tlc.gif");
	
	// WINDOWS
	fFilePic[9] = 
	    loadMyImage("/com/mathworks/mwt/resources/diskwin.gif");
	fFilePic[FOLDER_PIC] = 
	    loadMyImage("/com/mathworks/mwt/resources/folderwin.gif");
	fFilePic[11] = 
	    loadMyImage("/com/mathworks/mwt/resources/documentwin.gif");
	fFilePic[M_PIC] = 
	    loadMyImage("/com/mathworks/mwt/resources/mwin.gif");
	fFilePic[13] = 
	    loadMyImage("/com/mathworks/mwt/resources/matwin.gif");

	fFilePic[HTML_PIC] =
	    loadMyImage("/com/mathworks/mwt/resources/htmlicon.gif");

	fFilePic[DATA_PIC] =
	    loadMyImage("/com/mathworks/mwt/resources/data.gif");

	fFilePic[PDF_PIC] =
	    loadMyImage("/com/mathworks/mwt/resources/pdficon.gif");
    }

    private Image loadMyImage(String filename) {
	return new MWImageResource(filename).getImage();
    }
    
    /**
     * Processes any command events from menu items and push buttons.
     * 
     * @see com.mathworks.mwt.command.MWCommandTarget
     * @see com.mathworks.mwt.command.MWCommandCenter
     */
    public void doCommand(int cmd) { 
	
	// Disabled commands are ignored, so callers rely on enableCommands, enableEditCommands and
	// enableFileFilters being current.
	if (fCenter.getCommandEnabled( cmd )) {
	    
	    switch (cmd) {
		
		case 900:
		    doCut();
		    break;
			
		case 910:
		    doCopy();
		    break;
			
		case 920:
		    doPaste();
		    break;
			
		case 1070:
		    deleteSelectedFiles(false);
		    break;
			
		case 1060:
		    selectAllFiles();
		    break;
			
		case -101:
		    createNewMFile();
		    break;

		case NEW_MODEL:
		    createNewModel();
		    break;

		case NEW_DIRECTORY:
		    createNewDirectory();
		    break;
			
		case GO_UP_DIR:
		    goUpDir();
		    break;

		case REFRESH:
		    this.refreshDirectory(true);
		    break;
			
		case SHOW_M_FILES:
		    toggleShowMFiles();
		    break;
			
		case SHOW_MEX_FILES:
		    toggleShowMexFiles();
		    break;
			
		case SHOW_MAT_FILES:
		    toggleShowMatFiles();
		    break;
			
		case SHOW_FIG_FILES:
		    toggleShowFigFiles();
		    break;
			
		case SHOW_P_FILES:
		    toggleShowPFiles();
		    break;
			
		case SHOW_MDL_FILES:
		    toggleShowMdlFiles();
		    break;
			
		case SHOW_STATEFLOW_FILES:
		    toggleShowStateflowFiles();
		    break;
			
		case SHOW_REALTIME_FILES:
		    toggleShowRealtimeFiles();
		    break;
			
		case SHOW_MATLAB_FILES:
		    toggleShowMatlabFiles();
		    // Turning the MATLAB-files or all-files filter on or off also changes which individual
		    // filters can be toggled.
		    enableFileFilters();
		    break;

		case SHOW_ALL_FILES:
		    toggleShowAllFiles();
		    enableFileFilters();
		    break;
			
		case SHOW_DIRECTORIES:
		    toggleShowDirectories();
		    break;
			
		case OPEN_SEL:
		    openSelectedFiles();
		    break;

		case LOAD_FILE:
		    loadSelectedFile();
		    break;

		case EDIT_FILE:
		    editSelectedFile();
		    break;

		case RENAME:
		    doRename();
		    break;

		case VIEW_HELP:
		    viewHelpForSelectedMFile();
		    break;

		case ADD_TO_PATH:
		    addCurrentDirectoryToPath();
		    break;

		case ADD_SELECTED_TO_PATH:
		    addSelectedFoldersToPath(false);
		    break;
		
		case ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH:
		    addSelectedFoldersToPath(true);
		    break;
		
		case RUN_M_FILE:
		    runSelectedMFile();
		    break;
			
		default:
		    break;
	    }
	}
    }

    /**
     * The individual type filters are off while all files or MATLAB files are shown, since those
     * flags already cover them in shouldAddFile; the MATLAB-files filter is off while all files
     * are shown.
     */
    private void enableFileFilters() {
	boolean all = getShowAllFiles();
	boolean ml = getShowMatlabFiles();
	fCenter.setCommandEnabled(SHOW_M_FILES, (!all && !ml));
	fCenter.setCommandEnabled(SHOW_MAT_FILES, (!all && !ml));
	fCenter.setCommandEnabled(SHOW_MEX_FILES, (!all && !ml));
	fCenter.setCommandEnabled(SHOW_MDL_FILES, (!all && !ml));
	fCenter.setCommandEnabled(SHOW_FIG_FILES, (!all && !ml));
	fCenter.setCommandEnabled(SHOW_P_FILES, (!all && !ml));
	fCenter.setCommandEnabled(SHOW_STATEFLOW_FILES, (!all && !ml));
	fCenter.setCommandEnabled(SHOW_REALTIME_FILES, (!all && !ml));
	fCenter.setCommandEnabled(SHOW_MATLAB_FILES, !all); 
    }

    /**
     * ".m" is removed before doc is called, so "solve.m" gives doc('solve'); other names are
     * passed whole.
     */
    private void viewHelpForSelectedMFile() {
	
	if( fMatlab != null ) {
	    String fileName = (String)fFileList.getItem(fFileList.getSelectedIndex());
	    
	    if ( fileExists( fileName ) ) {
		if (FileUtils.isMFile(fileName))
		    fileName = fileName.substring(0, fileName.length() - 2);
		fMatlab.evalNoOutput("doc('" + StringUtils.quoteSingleQuotes(fileName) + "')");
	    }//if
	}// if
    }
	
    /**
     * Replaces the clipboard with the selected items that still exist. Copy refuses folders with
     * an alert, while cut accepts them. Paste is enabled even if nothing was collected.
     */
    private void getSelectedFilesForEditOperation() {
	
	fFileClipboard.removeAllElements();
	String dirName = this.getCurrentDirectoryName();
	if (PlatformInfo.getPlatform() == 1 && dirName.equals(sRootDirName))
	    dirName = "";
	if (dirName.endsWith(sSeparator) == false && !dirName.equals(""))
	    dirName += sSeparator;

	int[] selectedIndexes = fFileList.getSelectedIndexes();
	for (int i = 0; i < selectedIndexes.length; i++) {
	    String fileName = (String)fFileList.getItem(selectedIndexes[i]);
	    if ( fileExists(fileName ) ) {
		String fullName = dirName + fileName;                    
		File f = new File(fullName);
		if (fCurrentEditOperation == 910 && f.isDirectory()) {
		    Object[] args = new Object[] {f.getPath()};		
		    String msg = MessageFormat.format(sRes.getString("error.CannotCopyFolders"), args);		   
		    this.alertUser(this.getFrame(), 
				   FileView.sRes.getString("CurrentDirectory"),
				   msg,
				   1);
		}
		else
		    fFileClipboard.addElement(f);
	    }
	}
	fCenter.setCommandEnabled(920, true);
    }
    
    void invokeFind() {
	FindDialog.invoke(this.getFrame(), "", 0);
    }


    /**
     * Cut and copy both only record items in the clipboard; nothing moves until doPaste.
     */
    void doCut() {

	fCurrentEditOperation = 900;
	getSelectedFilesForEditOperation();
    }

    void doCopy() {

	fCurrentEditOperation = 910;
	getSelectedFilesForEditOperation();
    }

    /**
     * The target is the selected folder when exactly one folder is selected, else the current
     * directory. Copy duplicates each file's bytes, choosing a new name when a file is pasted onto
     * itself; cut renames. An existing target goes through handleExistingFile, and an alert
     * follows whenever the target is absent afterwards. Cut empties the clipboard; copy keeps it
     * for repeated pastes.
     */
    void doPaste() {

	String dirName = this.getCurrentDirectoryName();
	int[] selectedIndexes = fFileList.getSelectedIndexes();
		
	if (selectedIndexes.length == 1) {
	    String selectedFilename = (String)fFileList.getItem(fFileList.getSelectedIndex());
	    String fullName = StringUtils.fromJavaPath(this.getCurrentDirectoryName() + "/" + selectedFilename);
	    File f = new File(fullName);
	    if (f.isDirectory())
		dirName = fullName;
	}
	
	for (int j = 0; j < fFileClipboard.size(); j++) {
	    File currentFile = (File)fFileClipboard.elementAt(j);
	    File newFile = new File(dirName, currentFile.getName());
	    
	    if (this.fCurrentEditOperation == 910) {
		
		if (newFile.exists()) {
		    if (newFile.isDirectory()) {
			Object[] args = new Object[] {currentFile.getPath()};		
			String msg =  MessageFormat.format(sRes.getString("error.CannotCopyFolders"), args);
			this.alertUser(this.getFrame(), 
				       FileView.sRes.getString("CurrentDirectory"),
				       msg,
				       1);
		    }
		    else {
			if (currentFile.equals(newFile)) {
			    String fileNameMod = "", fileName = "";
			    int num = 1; 
			    while (newFile.exists()) {
				// Each attempt formats the NextName resource with a suffix ("" the first time,
				// then "-2", "-3") and the name of the previous candidate, until a free name is
				// found.
				fileNameMod = (num > 1) ? ("-" + num) : "";
				Object[] args = new Object[] {fileNameMod, newFile.getName()};			      
				fileName = MessageFormat.format(sRes.getString("NextName"), args);
				newFile = new File(dirName, fileName);
				num++;
			    }
			}
			else
			    handleExistingFile(currentFile, newFile);
		    }
		}
		    
		// After handleExistingFile(), either a dialog has popped up
		// warning about something or the file doesn't exist and we
		// come down here to actually make a new file.

		if (!newFile.exists()) {
		    // TBD: consider moving to TextFileInputStream and TextFileOutputStream
		    FileInputStream in = null;
		    FileOutputStream out = null;
		    boolean copied = false;
		    try {
			// Copy errors are not reported here; a partial target is removed, so if the target
			// does not exist afterwards, the alert below is shown.
			in = new FileInputStream(currentFile);
			out = new FileOutputStream(newFile);
			FileUtils.copyStream(in, out);
			in.close();
			out.close();
			copied = true;
		    } 
		    catch (FileNotFoundException fnf) { }
		    catch (IOException ioe) { }
		    finally {
			try { if (in != null) in.close(); } catch (IOException e2) { }
			try { if (out != null) out.close(); } catch (IOException e2) { }
		    }
		    if (!copied)
			newFile.delete();
					
		    if (!newFile.exists()) {
			this.alertUser(this.getFrame(), 
				       FileView.sRes.getString("CurrentDirectory"),
				       sRes.getString("error.NoWritePermission"),
				       1);
		    }
		}
	    }
	    else {
		//Cut case
		if (newFile.exists()) {
		    if (newFile.isDirectory()) {
			Object[] args = new Object[] {currentFile.getPath()};		
			String msg =  MessageFormat.format(sRes.getString("error.DirectoryExists"), args);
			this.alertUser(this.getFrame(), 
				       FileView.sRes.getString("CurrentDirectory"),
				       msg,
				       1);
		    }
		    else {
			if (!currentFile.equals(newFile))
			    handleExistingFile(currentFile, newFile);
		    }
		}
		
		// renameTo reports failure only as false; the existence check below raises the alert.
		if (!newFile.exists())
		    currentFile.renameTo(newFile);
		
		if (!newFile.exists()) {
		    this.alertUser(this.getFrame(), 
				   FileView.sRes.getString("CurrentDirectory"),
				   sRes.getString("error.NoWritePermission"),
				   1);
		}
		
	    }
	}
		
	if (this.fCurrentEditOperation == 900) {
	    fCenter.setCommandEnabled(920, false);
	    fFileClipboard.removeAllElements();
	}
	
	// Only do this if it doesn't appear that one is already running.  If one is running, trust
	// that it is displaying the new item created above.

	if (fLoadNewDirThread == null || !fLoadNewDirThread.isAlive()) {
	    // Skipped while a load runs, which will list the pasted items itself.
	    refreshDirectory(false); 
	}

    }

    private void doRename() {
	
	// fileExists alerts and stops the rename when the file is gone; otherwise the selected row
	// goes into editing.
	String fileName = (String)fFileList.getItem(fFileList.getSelectedIndex());
	if ( fileExists( fileName ) ) {  
	    fCurrentEditOperation = RENAME;
	    renameItem(fFileList.getSelectedIndex());
	}	
    }
	
    private void handleExistingFile(File currentFile, File newFile) {
	
	// A folder at the target only raises an alert. A file at the target asks with both timestamps;
	// a reply of 3 deletes it so the caller's existence check lets the copy or move go ahead, and
	// any other reply leaves it, which skips the item.
	if (newFile.exists()) {
	    if (newFile.isDirectory()) {
		Object[] args = new Object[] {newFile.getPath()};		
		String msg = MessageFormat.format(sRes.getString("error.DirectoryExists"), args);		
		this.alertUser(this.getFrame(), 
			       FileView.sRes.getString("CurrentDirectory"),
			       msg,
			       1);
	    }
	    else {
		Object[] args = new Object[] {newFile.getName(), getDateAndTimeOfFile(newFile),
					      getDateAndTimeOfFile(currentFile)};				
		String msg = MessageFormat.format(sRes.getString("error.ConfirmOverwrite"), args);				
		int response = this.alertUser(this.getFrame(), 
					      FileView.sRes.getString("CurrentDirectory"),
					      msg,
					      3);
		if (response == 3) {
		    if (!newFile.delete()) {
			Object[] args2 = new Object[] {newFile.getPath()};		
			String msg2 = MessageFormat.format(sRes.getString("error.CannotOverwriteDir"), args2);			
			this.alertUser(this.getFrame(),
				       FileView.sRes.getString("CurrentDirectory"),
				       msg2,
				       1);
		    }
		}
	    }
	}
    }
    
    /**
     * For the name column, the label is shortened to the cell width minus the right margin minus
     * 20 pixels, and a missing image is recovered from the file's path.
     */
    static class MyCellText extends CellImageResource {

	private FileView fView;
	
	public MyCellText(FileView view, Table t) {
	    super(t);
	    fView = view;
	}
    
	public void render(Graphics g, int row, int col, Rectangle rect, Object cellValue, Style style, boolean selected) {

	    if ((col == 0) && (cellValue != null) && (cellValue instanceof LabeledImageResource)) {
		g.setFont(style.getFont());
		String label = ((LabeledImageResource)cellValue).getLabel();
	    
		String resultString = MWUtils.shortenString(label,
							    g.getFontMetrics(),
							    rect.width - style.getMargins().right - 20);
	    	
		Image image = ((LabeledImageResource)cellValue).getImage();
		if (image == null) {
		    // this case appears when the ilr object is reconstituted
		    // by the caller to do cell editing for a renaming.
		    File file = new File(fView.fPathName, label);
		    image = fView.getFileIcon(file);
		}
		cellValue = new LabeledImageResource(image, resultString);
	    }
	    super.render(g, row, col, rect, cellValue, style, selected);
	}
    }

    static class MyMWTextField extends MWTextField {
	private FileView fView;
	
	public MyMWTextField(FileView view, String text, int columns) {
	    super(text, columns);
	    fView = view;
	}
	// Would rather not do this here, but the table of field sizes gets 
	// shrunk down to ten pixels, regardless how much room is in the table.
	public Dimension getMinimumSize() {
	    return new Dimension(fWidth, fHeight);
	}
    }

    /**
     * Each tick compares the directory's timestamp and entry count with the last seen values. A
     * change in the same directory refreshes, unless a cell is being edited, a dialog is up or a
     * load is running: incremental right after a committed edit, otherwise a full reload. The seen
     * values are stored either way.
     */
    class UpdateListener implements ActionListener {
	
	private int fNumItems;
	private long fTimeStamp;
	private String fLastCurrentDirectory = "initialDirectory";
	
	UpdateListener() {
	}
	
	public void actionPerformed(ActionEvent evt) {
	    
	    String currentDir = getCurrentDirectory();

	    if (currentDir == null)
		return;
    
	    File f = new File(currentDir);

	    if (sDispDiagnostics && f == null)
		System.out.println ("Filebrowser SRC DIAGNOSTIC: File f is null in timer");

	    if (sDispDiagnostics && fLastCurrentDirectory == null)
		System.out.println ("Filebrowser SRC DIAGNOSTIC: fLastCurrentDirectory is null in timer");

	    if (!f.exists())
		return;
	    
	    long time = f.lastModified();
	    String[] files = f.list();
	    int fileCount = 0;
	    if (files != null) {
		fileCount = files.length;
	    }
	    
	    // Refresh if: a.) Added/Deleted Files or b.) timestamp changed, and not editing
	    if (fLastCurrentDirectory.equals(currentDir) && ((fNumItems != fileCount) || (fTimeStamp != time))
		&& !isTableEditing() && !fAlerting) {
		//the view is not refreshed while the load thread is alive
		if (fLoadNewDirThread == null || (!fLoadNewDirThread.isAlive())) {
		    if (fEditCommitted)
			refreshDirectory(false);
		    else
			refreshDirectory(true);
		}
		//commit numbers and timestamps either way
		fNumItems = fileCount;
		fTimeStamp = f.lastModified();
		return;
	    }
	    // Compares String references, so the baseline is reset whenever getCurrentDirectory
	    // returns a different String object than before, and that tick does not refresh.
	    if (fLastCurrentDirectory != currentDir) {
		fLastCurrentDirectory = currentDir;
		fTimeStamp = time;
		fNumItems = fileCount;
	    } 
	}
    }
    
    static class FileViewWindowAdapter extends MWWindowActivater {

	public FileViewWindowAdapter(Component owner) {
	    super(owner);
	}

	/**
	 * After the standalone window closes, getFileView returns null.
	 */
	public void windowClosing(WindowEvent e) {
	    super.windowClosing(e);
	    FileView.sFileView = null;
	}
    }
	
    
    /**
     * Moves a NUL-separated list of paths to the Windows recycle bin from a background thread,
     * using the native window handle of the view.
     */
    static class WindowsRecycleBin implements Runnable {
	
	Component fComponent;
	private int fhWnd;
	private String fFiles;

	private WindowsRecycleBin(Component c, String files) {
	    fComponent = c;
	    fhWnd = NativeJava.hWndFromComponent(fComponent);
	    fFiles = files;
	}
	
	/**
	 * Moves the files to the recycle bin, refreshes the view and
	 * notifies the file listener of each file that is gone.
	 */
	
	public void run() {
	    // The native call is made only with a non-zero handle; the refresh and notifications below
	    // run either way.
	    if (fhWnd != 0) {
		NativeJava.recycleFile(fhWnd, fFiles); 
	    }
	    
		// The table reload is posted to the event queue rather than done on this thread.
		QueueEvent.postQueueEvent(new Runnable() {
			public void run() {
			    ((FileView) fComponent).refreshDirectory(true);
			}
		    });

		// StringTokenizer skips empty tokens, so the double NUL at the end produces no empty name.
		// A path that no longer exists is reported as deleted.
		StringTokenizer st = new StringTokenizer(fFiles, "\0");
		while( st.hasMoreTokens()) {
		    String filename=st.nextToken();
		    File file = new File(filename);
		    boolean successfulDelete = !file.exists();
		    if (successfulDelete && sFileListener != null) {
			((FileListener)sFileListener).fileDeleted
			    (new FileEvent(this, 6, filename));
		    }
		}
	} // run()
	
    } // WindowsRecycleBin
	
    void selectAllFiles() {
	
	// Builds the index array 0 to itemCount-1 and selects all rows at once.
	int[] selectList = new int[fFileList.getItemCount()];
	
	for(int i=0; i<fFileList.getItemCount();i++)
	    selectList[i] = i;

	fFileList.setSelectedIndexes(selectList);
    }
	
	/**
	 * Entry point for FileView if running as a public application.
	 * 
	 * @param args[] Optional starting path.
	 */
    public static void main(String[] args) {
	
	// Stand-alone entry point: a 600 by 400 frame with an optional starting path as the first
	// argument.
	sFileView = new FileView();
	MWFrame frame = new MWFrame(sRes.getString("CurrentDirectory"));
	frame.add(FileView.sFileView, BorderLayout.CENTER);
	frame.addWindowListener(new FileViewWindowAdapter(FileView.sFileView));
	frame.setLocation(20, 40);
	frame.setSize(600, 400);
	frame.setVisible(true);
	if (args.length > 0 && args[0] != null)
	    FileView.sFileView.setPathName(args[0]);
    }

    /**
     * Fills the table for one directory off the caller's thread. When done it runs, in order, a
     * queued path change, a deferred header sort, a deferred type-ahead key, the view's load
     * listener, and finally enableCommands.
     */
    static class LoadNewDirectoryThread extends Thread {

	private FileView fView; 
	private String fNewDir;
	private String fFileToSelect;
	private ThreadFinishedActionListener fPathListener;
	private ThreadFinishedActionListenerForMouseReleased fMouseListener;
	private ThreadFinishedActionListenerForKey fKeyListener;
	/**
	 * Set under this thread's lock just before the finish listeners run; setPathName reads it
	 * under the same lock, so a path request is either queued in time or starts its own load.
	 */
	private boolean fListenersTaken = false;
	
	LoadNewDirectoryThread(FileView view, String newDirectory, String selectedFile) {
	    super();
	    fView = view;
	    fNewDir = newDirectory;
	    fFileToSelect = selectedFile;
	    // A new load begins with the stop flag cleared, so it is not cancelled by the request that
	    // created it.
	    fView.fStopRequested = false;
	}
	
	public void addThreadFinishedListener(ThreadFinishedActionListener randomListener) {
	    fPathListener = randomListener;
	}
	
	public void addThreadFinishedListenerForMouseReleased(ThreadFinishedActionListenerForMouseReleased mouseListener) {
	    fMouseListener = mouseListener;
	}
	
	public void addThreadFinishedListenerForKey(ThreadFinishedActionListenerForKey keyListener) {
	    fKeyListener = keyListener;
	}
	
	
	/**
	 * Called when a path change is queued: a header sort or key jump meant for the old listing is
	 * dropped, and the path listener is kept.
	 */
	public void nullThreads() {
	    fMouseListener = null;
	    fKeyListener = null;
	}

	public void run() {
	    // The comment pane is updated after the fill so it describes the selection in the new
	    // listing.
	    fView.updateNewDirectory(fNewDir, fFileToSelect);
            if (fView.fCommentDisplay != null)
	        fView.updateCommentBlock();
	    fView.fStopRequested = false;
	    synchronized (this) {
		fListenersTaken = true;
	    }
	    if (fPathListener != null)
		fPathListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
	    if (fMouseListener != null)
		fMouseListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
	    if (fKeyListener != null)
		fKeyListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));

	    if (fView.fLoadThreadListener != null)
	        fView.fLoadThreadListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
	    fView.enableCommands();
	}
	
    }

    // ======================== FileView SccFileProvider implementation ========================== //

    public void sccStatusChange(String fileName, int changeType){
    }

    /*
     *save the opened file - FileBrowser doesn't own any unsaved documents, so do nothing and return false
     */
    public boolean save(String fileName){
	// Returns false without saving anything.
	return false;
    }

    /*
     *check if the named file is dirty - delegate to editor
     */
 
    public boolean isDocumentDirty(String fileName){
	// Dirty state is taken from the editor.
	return EditorApplication.isDocumentDirty(fileName);
    }
        
    /*
     *reload the named file - delegate to the editor
     */
    public void reload(String fileName){
	// The editor reloads the document; the false argument is passed through as given.
	EditorApplication.reloadDocument(fileName, false);
    }

    /* Returns the frame that contains the file browser.
     */
    public Frame getFrame(String fileName){	
	// The file name is ignored; every file maps to the frame holding this view.
	return FileView.this.getFrame();
    }
    
    /* get a handle on the registered FileListener.  There can only be one at a time, so 
     * maintain the one here in a static var
     */
    public void addSccFileListener(SccFileListener fListener){
	// Replaces the one static listener shared by every instance.
	sFileListener = fListener;
    }

    /*remove a FileListener if one is registered  - if there is one registered, remove it and  
     *null out the static ref.  Ignore attempts to remove listeners that aren't registered 
     */
    public void removeSccFileListener(SccFileListener fListener){
	// Clears the slot only when the same listener object is passed; any other object is ignored.
	if(fListener == sFileListener)
	    sFileListener = null;
    } 

    /**
     * Filled on first use by the constructor and reused afterwards.
     */
    private static Class sLabeledImageResourceClass;
    
    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError, so a missing class fails the
     * constructor with an Error rather than a checked exception.
     */
    private static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException what) {
	    throw new NoClassDefFoundError(what.getMessage());
	}
    }
    
}
