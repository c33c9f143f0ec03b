/*
 * Builds a panel that lists one directory in a four-column table (name with icon, type, last
 * modified, description line), filters the entries by extension, sorts them by column, and runs
 * file actions through a MATLAB engine connection. setPathName changes directory: it stops any
 * earlier load, may send a cd to MATLAB, then starts a LoadNewDirectoryThread whose run calls
 * updateNewDirectory to fill the table. The filter flags, the sort key and reverse flag, the file
 * clipboard and the current edit operation are instance state shared by the menu actions, the
 * listeners and the loader thread. Command ids registered with the command center tie the popup
 * menus, toolbar and keys to the enabling logic in enableCommands. Renames and new items start in
 * renameItem and finish in FileViewValueListener when the cell edit is committed or cancelled.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.editor.MWReplaceDialog;
import com.mathworks.ide.widgets.CwdDisplayPanel;
import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWToolbarSpacer;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.table.CellImageResource;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableAdapter;
import com.mathworks.mwt.table.TableEvent;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.DDQSortAlgorithm;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QSortAlgorithm;
import com.mathworks.util.ResLoader;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Every constructor stores the new instance in sFileView, and invoke reuses that instance instead
 * of opening a second frame.
 */
public class FileView extends MWPanel {

    /**
     * Holds the localized labels, type names, errors and messages. Type names from here are also
     * matched against the column 1 text when sorting and when separating folders from files, so a
     * type string must not be reworded in one place only.
     */
    private static ResourceBundle sRes =
	ResourceBundle.getBundle("com.mathworks.ide.browsers.resources.RES_CurrentDirectory");

    /**
     * Joins directory and file names in most path builders; some paths are built with "/" instead
     * and then passed through StringUtils.fromJavaPath.
     */
    protected static String fSeparator = System.getProperty("file.separator");

    /**
     * Set once the first CwdCallback reply has moved the view. While it is false, addNotify asks
     * MATLAB for its directory.
     */
    private boolean fIsInitialPathSet = false;
    /**
     * Read by WorkspaceCallback: while true, a workspace event does not make the view re-read
     * MATLAB's directory.
     */
    private boolean fDoNotChangeDirectory = false;

    private MWPanel fFilePanel;
    protected MWListbox fFileList;

    /**
     * Read-only, syntax-highlighted text area that shows the leading comment block of the selected
     * file, or the whos text for a MAT file. It is on screen only while fShowCommentBlock is true.
     */
    private SyntaxTextArea fCommentDisplay;
    private MWSplitter fFileSplitter;
    /**
     * Also remembers a column's last nonzero width while that column is hidden, so setColumnWidths
     * can give it back; getColumnWidths copies live nonzero widths back into this array.
     */
    private int[] fColumnWidths = {150, 100, 100, 400}; // initial Column widths
    protected boolean fShowHelp = true;
    private boolean fShowCommentBlock = false;
    private boolean fFollowPathSelection = true;
    private boolean fShowModifiedDates = true;
    /**
     * Always true in the shown code. setPathName then sends a cd so that MATLAB's directory
     * follows the view, and CwdCallback moves the view on each reply.
     */
    private boolean fAlwaysShowCWD = true;
    private boolean fShowFileTypes = true;

    /**
     * Per-type filter flags. shouldAddFile reads them, the constructor fills them from
     * specialDisplayFlags, the toggle methods flip them, and getFileFilter packs them back with
     * the same bit values.
     */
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
     * Cooperative cancel flag for the loader thread. waitForLoadingThreadToStop(true) sets it, the
     * fill loops check it between entries, and the thread's constructor and the end of its run
     * clear it.
     */
    private boolean fStopRequested = false;
    /**
     * Next row to fill once the table height has been preset. Each full fill or sort resets it to
     * 0, and addFileToView advances it by one per row written.
     */
    private int fNextID;

    /**
     * fFilePopupMenu appears on a popup click over a row and fFilterPopupMenu over empty space.
     * fFilterSubmenu is the filter list nested inside the file menu; addFilterMenus moves the
     * shared checkbox items into whichever of the two is about to show.
     */
    private MWMenu fFilePopupMenu, fFilterPopupMenu, fFilterSubmenu, fNewMenu;
    /**
     * Checkbox items shared by both filter menus; each toggle method sets its item's state to
     * match the flag.
     */
    private MWMenuItem fShowMFilesMenuItem, fShowMatFilesMenuItem,
        fShowMexFilesMenuItem, fShowMdlFilesMenuItem, fShowFigFilesMenuItem,
        fShowPFilesMenuItem, fShowStateflowFilesMenuItem,
        fShowRealtimeFilesMenuItem, fShowMatlabFilesMenuItem, fShowAllFilesMenuItem,
        fShowDirectoriesMenuItem;

    /**
     * Receives MATLAB's whos reply for a MAT file after getCommentBlock has returned, and puts the
     * text into the comment area.
     */
    private WhosCallback fWhosCallback;

    private static final int GET_PATH_REPLY = 1;
    private static final int INTEREST_MESSAGE = 2;
    private static final int PIC_COUNT = 8;

    /**
     * Slots in fFilePic read by getFileIcon and createNewFile. loadResources fills slots 0 to 15,
     * some through these names and some by bare index.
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
    private static final int HTML_PIC      = 14;
    private static final int DATA_PIC      = 15;

    /**
     * Modes for addFilesToView. DIRECTORIES takes folders; any other value takes non-folder files
     * that pass shouldAddFile, so M_FILES stands for every such file.
     */
    private static final int DIRECTORIES        = 1;
    private static final int M_FILES            = 2;
    private static final int MAT_FILES          = 3;
    private static final int MEX_FILES          = 4;
    private static final int MDL_FILES          = 5;
    private static final int FIG_FILES          = 6;
    private static final int P_FILES            = 7;
    private static final int STATEFLOW_FILES    = 8;
    private static final int REALTIME_FILES     = 9;
    private static final int NON_ML_FILES       = 10;

    /**
     * CWD_REPLY tags the CwdCallback made in setPathToCwd and is the only reply type that callback
     * acts on.
     */
    private static final int INTEREST_REPLY = 1;
    private static final int CWD_REPLY      = 2;
    private static final int WHICH_MESSAGE  = 3;

    /**
     * Cleared by FileViewWindowAdapter when the frame closes.
     */
    public static FileView sFileView = null; // used to make sure only one window is open

    /**
     * The no-argument constructors pass null. enableCommands and the disabling step in
     * createPopupMenus return early in that case.
     */
    protected MWCommandCenter fCenter;
    /**
     * Sixteen icons loaded once in loadResources and indexed by the *_PIC constants.
     */
    protected Image fFilePic[];
    /**
     * Directory shown in the table. setPathName stores it before the loader starts, and the file
     * helpers join row names to it to build full paths.
     */
    private String fPathName = "";
    /**
     * Last directory known for MATLAB. The cd commands sent from here and each CwdCallback reply
     * set it, and showCWD returns the view to it.
     */
    private String fCurrentMatlabDirectory = "";
    /**
     * On platform code 1 a localized label for the top-level pseudo directory, elsewhere the
     * separator itself. The path builders turn it into an empty prefix on platform 1.
     */
    private static final String sRootDirName = PlatformInfo.getPlatform() ==
                                          1 ? FileView.sRes.getString("MyComputer") : fSeparator;
    private static final String sCwdString = sRes.getString("CurrentWorkingDirectory");

    /**
     * Loads images relative to this class. waitForPendingImages is called before layout and after
     * each fill so that the icons are ready to paint.
     */
    protected ResLoader resources = new ResLoader(this);
    /**
     * Refreshes the comment area and the enabled commands each time the table selection changes.
     */
    private MyItemListener fFileItemListener;
    private Font theFont = new Font("Courier New", Font.PLAIN, 10);
    private Image fIcon[] = new Image[4];
    /**
     * Null when Matlab.isMatlabAvailable() was false at construction. The table still lists files,
     * but the calls that send commands check it first.
     */
    private Matlab fMatlab;

    private MWPanel fDirPanel;
    private Image fMatlabIcon;

    private boolean fNavigationEnabled;
    /**
     * Handle returned by registerInterest, kept so that the interest can be dropped and registered
     * again around a cd sent from here.
     */
    private Object fWorkspaceInterests;

    /**
     * File objects gathered by a cut or a copy. doPaste reads them; a cut empties the list after
     * pasting, while a copy keeps it for further pastes.
     */
    private Vector fFileClipboard = new Vector();
    /**
     * Shared by cut and copy (900, 910), rename (13) and new items (-101, 17, 15); doPaste reads
     * fClipboardOperation instead.
     */
    private int fCurrentEditOperation;
    /**
     * Cut (900) or copy (910) that filled fFileClipboard; doPaste treats any value other than 910
     * as a move.
     */
    private int fClipboardOperation;
    /**
     * Text of the cell when its edit began. editCommitted compares it with the new text to catch
     * an unchanged rename, and uses it as the source name of a rename.
     */
    private String fCurrentFilename;
    /**
     * Created only in createToolbar. requestFocus, setFont, enableCommands and the edit routing
     * expect it to be present.
     */
    private CwdDisplayPanel fCwdDisplayPanel;
    /**
     * Column of the last sort, 0 for name. Together with fSortedInReverse it records the order on
     * screen, so reloads can reapply it and a repeated header click can flip it.
     */
    private int fCurrentKeyColumn;
    private boolean fSortedInReverse = false;
    /**
     * One-shot flag: the next refreshDirectory call clears it and returns without work.
     * editCommitted sets it before asking MATLAB to save a new model.
     */
    private boolean fDoNotRefresh = false;
    /**
     * Result of the startup exist check. enableCommands enables command 17 only when this and
     * write access both hold.
     */
    private boolean fSimulinkInstalled = false;
    /**
     * Either fCwdDisplayPanel or fFileList, whichever last gained focus. Cut, copy, paste and
     * select all go to the directory field when it is fCwdDisplayPanel.
     */
    private Component fLastFocusOwner;

    /**
     * Only the newest thread is tracked; setPathName waits for, or stops, the previous one before
     * starting the next.
     */
    private LoadNewDirectoryThread fLoadNewDirThread; // Thread used to load a new dir.

    private DateFormat df = DateFormat.getDateTimeInstance(
        DateFormat.SHORT, DateFormat.SHORT);

    public FileView() {
        this(true, true);
    }

    /**
     * With -1 as specialDisplayFlags every bit is set, so all the filters, all columns and the
     * comment block start on, and there is no command center.
     */
    public FileView(boolean showToolbar, boolean navigationEnabled) {
        this(null, showToolbar, navigationEnabled, -1, null);
    }

    /**
     * Reads every display option from specialDisplayFlags, builds the table, menus and optional
     * splitter, then starts loading the Java working directory. createPopupMenus attaches its
     * menus to fFileList, so it runs after the table is built, and the first setPathName call
     * needs the table and listeners in place.
     */
    public FileView(MWCommandCenter center, boolean showToolbar, boolean navigationEnabled,
                    int specialDisplayFlags, int columnWidths[]) {
        this.fCenter = center;

        // Without an engine fMatlab stays null: the view lists files but sends no commands.
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab(new MWLooper("FileView"));
        }

          // bit flags selecting the visible columns and the file types shown

        fShowFileTypes = (((specialDisplayFlags & 0x200) != 0) ? true : false);
        // Example: flags 0x241 (0x200, 0x40 and 1) show the type and date columns and M files
        // only, with the help column, the other types, folders and the comment block off.
        fShowModifiedDates = (((specialDisplayFlags & 0x40) != 0) ? true : false);
        fShowHelp = (((specialDisplayFlags & 0x80) != 0) ? true : false);
        fShowMFiles = (((specialDisplayFlags & 1) != 0) ? true : false);
        fShowMatFiles = (((specialDisplayFlags & 4) != 0) ? true : false);
        fShowMexFiles = (((specialDisplayFlags & 2) != 0) ? true : false);
        fShowMdlFiles = (((specialDisplayFlags & 8) != 0) ? true : false);
        fShowFigFiles = (((specialDisplayFlags & 0x400) != 0) ? true : false);
        fShowPFiles = (((specialDisplayFlags & 0x800) != 0) ? true : false);
        fShowStateflowFiles = (((specialDisplayFlags & 0x2000) != 0) ? true : false);
        fShowRealtimeFiles = (((specialDisplayFlags & 0x4000) != 0) ? true : false);
        fShowMatlabFiles = (((specialDisplayFlags & 0x1000) != 0) ? true : false);
        fShowAllFiles = (((specialDisplayFlags & 0x10) != 0) ? true : false);
        fShowDirectories = (((specialDisplayFlags & 0x20) != 0) ? true : false);
        fShowCommentBlock = (((specialDisplayFlags & 0x100) != 0) ? true : false);
        // Set to true whatever the flags say.
        fAlwaysShowCWD = true;

        // Exactly four widths are copied, so the array needs at least four entries or arraycopy
        // throws.
        if (columnWidths != null) {
            System.arraycopy(columnWidths, 0, fColumnWidths, 0, 4);
        }

        df.setTimeZone(TimeZone.getDefault());

        // Overwrites any earlier instance, so getFileView and invoke see the newest view.
        sFileView = this;
        this.fNavigationEnabled = navigationEnabled;
        loadResources();

        setLayout(new BorderLayout());

        fFileItemListener = new MyItemListener();
        fCommentDisplay = new SyntaxTextArea();
        fCommentDisplay.setSyntaxHighlightingEnabled(true);
        fCommentDisplay.setEditable(false);
        fCommentDisplay.setGutterWidth(5);

        // Images queued in loadResources finish loading before the toolbar and table use them.
        resources.waitForPendingImages();

        if (showToolbar) {
            add(createToolbar(), "North");
        }

                // The code reads getItem(row) as the row's file name everywhere, so column 0 must
                // hold the bare name.
                fFileList = new MWListbox();
                fFileList.setFont(theFont);

        fFileList.setColumnCount(4);
        fFileList.getColumnOptions().setHeaderVisible(true);
        fFileList.getColumnOptions().setResizable(true);
        // Multi-selection lets delete, cut, copy, edit and add-to-path act on several rows at
        // once. Editing stays off except while renameItem has a cell open.
        fFileList.setMultiSelection(true);
        fFileList.setEditable(false);
        fFileList.setResizeZeroWidthColumns(false);

        fFileList.addMouseListener(new FileListMouseAdapter(this));
        fFileList.addItemListener(fFileItemListener);
        fFileList.addKeyListener(new FileViewKeyListener(this));
        fFileList.addTableListener(new FileViewValueListener(this));
        fFileList.addFocusListener(new FileViewFocusListener());

        // Column 0 holds LabeledImageResource values, so registering MyCellText makes each label
        // get shortened to fit and each icon get looked up again at paint time.
        fFileList.registerCellType(LabeledImageResource.class, new MyCellText(this, fFileList));

        fFileList.setContextTriggerAware(true);

        // Adjust margins of row cells to make things look nicer.
        Insets margins = fFileList.getTableStyle().getMargins();
        // Applied to all rows through -1: keeps the Courier font and moves text two pixels right
        // of the table's default left margin.
        Style style = new Style(0x180);
        style.setFont(theFont);
        style.setMargins(margins.top, margins.left + 2, margins.bottom, margins.right);
        style.setHAlignment(0);
        fFileList.setRowStyle(-1, style);

        // Wider left margin for the first column.
        Style colStyle = new Style(128);
        colStyle.setMargins(margins.top, margins.left + 5, margins.bottom, margins.right);
        fFileList.setCellStyle(-1, 0, colStyle);

        // true starts from the stored fColumnWidths rather than the table's live widths, then
        // zeroes any column that is switched off.
        setColumnWidths(true);
        setColumnHeaders();

        createPopupMenus();

        fFilePanel = new MWPanel(new BorderLayout());
        fFilePanel.add(fFileList, "Center");

        fWhosCallback = new WhosCallback();

        // The comment area sits in a splitter at 80 percent only when the flag is set;
        // showCommentBlock swaps between the two layouts later.
        if (fShowCommentBlock) {
            fFileSplitter = new MWSplitter(fFilePanel, fCommentDisplay);
            add(fFileSplitter, "Center");
            fFileSplitter.setDividerLocation(0.8);
        } else {
            add(fFilePanel, "Center");
        }

        // Asks MATLAB, without waiting, whether "simulink" exists. SimulinkAvailableObserver then
        // enables or disables the new model command.
        if (fMatlab != null) {
            Object[] args = new Object[1];
            args[0] = "simulink";
            fMatlab.feval("exist", args, new SimulinkAvailableObserver());
        }

        // start out in the Java working directory
        String pathName = System.getProperty("user.dir");
        // The view opens on the JVM's user.dir first, and addNotify later asks MATLAB for its own
        // directory. true keeps this first load from sending a cd to MATLAB.
        if (pathName != null && !pathName.equals("")) {
            setPathName(pathName, true);
        }

        // Workspace events arrive through WorkspaceCallback, which re-reads MATLAB's directory.
        // The path interest is registered by evaluating a command in MATLAB.
        registerWorkspaceInterests();
        registerPathManagerInterest();
    }

    public static FileView getFileView() {
        return sFileView;
    }

    /**
     * Leaves focus in the directory field while that field has it; otherwise focus goes to the
     * table.
     */
    public void requestFocus() {
        if (!fCwdDisplayPanel.getCwdDisplay().hasFocus()) {
            fFileList.requestFocus();
        }
    }

    public String getCurrentDirectory() {
        return fPathName;
    }

    /**
     * Joins fPathName, the separator and each selected name, in selection order. Example: "/tmp"
     * with rows "a.m" and "b" gives "/tmp/a.m" and "/tmp/b". Existence is not checked, and no
     * selection gives an empty array.
     */
    public Object[] getSelectedFiles() {
        int[] selectedIndex = fFileList.getSelectedIndexes();
        String[] files = new String[selectedIndex.length];

            for (int i = 0; i < selectedIndex.length; i++) {
                files[i] = new StringBuffer(String.valueOf(fPathName)).append(fSeparator).
                    append(fFileList.getItem(selectedIndex[i])).toString();
            }
        return files;
    }

    /**
     * Rebuilds from the rows already in the table, so a header click reorders what is shown
     * without reading the directory again; true lets a second click on the same column flip the
     * order.
     */
    private void sortByColumn(int key) {
        sortByColumn(createTempSortVector(), key, true);
    }

    /**
     * Clears the table, sets its height to the row count and refills it row by row in the new
     * order through addFileToView. updateDirInfo true is a header click: the same column again
     * flips the order, column 2 starts newest first, and any other new column starts ascending.
     * false reapplies the stored order after a reload.
     */
    private void sortByColumn(Vector fileVec, int column, boolean updateDirInfo) {
        fFileList.removeAllItems();
        fFileList.getData().setHeight(fileVec.size());
        fNextID = 0;
        boolean sortInReverseOrder = fSortedInReverse;

        if (updateDirInfo) {
            sortInReverseOrder = false;
            if (fCurrentKeyColumn == column) {
                sortInReverseOrder = !fSortedInReverse;
            } else if (column == 2) { // sort last modified by descending order so that
                sortInReverseOrder = true; // latest modified dates display first
            }
        }

        // The type sort groups rows by a fixed list of type names instead of comparing strings,
        // and each addFileTypeToView call moves the matching rows into the table. The list holds
        // every string getFileType can return, empty text included, so each row is placed once.
        if (column == 1) { // only sort by file type
            if (!sortInReverseOrder) {
                addFileTypeToView(fileVec, sRes.getString("ftype.Folder"));
                addFileTypeToView(fileVec, sRes.getString("ftype.Mfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MATfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile")); // native
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.alpha"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.hp700"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.ibm"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.glnx86"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.sgi"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.sol2"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.win32"));

                addFileTypeToView(fileVec, sRes.getString("ftype.Figurefile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.Pfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.SimulinkModel"));

                addFileTypeToView(fileVec, sRes.getString("ftype.CDRfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.RTWfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.TMFfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.TLCfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.Cfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.Hfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.ADBfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.ADSfile"));
                addFileTypeToView(fileVec, "");
            } else {
                addFileTypeToView(fileVec, "");
                addFileTypeToView(fileVec, sRes.getString("ftype.ADSfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.ADBfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.Hfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.Cfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.TLCfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.TMFfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.RTWfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.CDRfile"));

                addFileTypeToView(fileVec, sRes.getString("ftype.SimulinkModel"));
                addFileTypeToView(fileVec, sRes.getString("ftype.Pfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.Figurefile"));

                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.win32"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.sol2"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.sgi"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.glnx86"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.ibm"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.hp700"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile.alpha"));
                addFileTypeToView(fileVec, sRes.getString("ftype.MEXfile")); // native
                addFileTypeToView(fileVec, sRes.getString("ftype.MATfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.Mfile"));
                addFileTypeToView(fileVec, sRes.getString("ftype.Folder"));
            }
        } else {
            // The other columns are ordered by createTable, which sorts row indexes by the key
            // text; the view then walks them forward or backward.
            String[][] sortTable = createTable(fileVec, column);
            addSortedFilesToView(sortTable, fileVec, sortInReverseOrder);
        }

        // Recorded only after the refill, so the next click compares against the order now on
        // screen.
        fCurrentKeyColumn = column;
        fSortedInReverse = sortInReverseOrder;
    }

    /**
     * Builds [key, original index] pairs and sorts them on column 0 with DDQSortAlgorithm. The
     * view reads the sorted indexes to fetch the full rows from vec.
     */
    private String[][] createTable(Vector vec, int key) {
        int rows = vec.size();
        String[][] tableArray = new String[rows][2];

        for (int i = 0; i < rows; i++) {
            String[] thisFile = (String[])vec.elementAt(i);
            // For column 2 the key is the file's lastModified millisecond count written as a
            // decimal string, not the formatted date text, so rows are ordered by time stamp
            // rather than by month name.
            if (key == 2) { // sort by date modified
                File file = new File(fPathName, thisFile[0]);
                tableArray[i][0] = String.valueOf(file.lastModified()); // because value is long, keep
            } else {
                tableArray[i][0] = thisFile[key]; // it in the form of a String so that proper sorting
            } // takes place via the DDQSort in all cases
            // Keeps the row's index in vec so the sorted order can be mapped back to the full
            // rows.
            tableArray[i][1] = String.valueOf(i);
        }

        DDQSortAlgorithm sortTable = new DDQSortAlgorithm();
        sortTable.sort(tableArray, 2, 0);
        return tableArray;
    }

    /**
     * Walks the sorted pairs twice, folders first and then everything else, so folders stay on top
     * in both directions. Example: names sorted a, b, c where c is a folder give c, a, b ascending
     * and c, b, a descending.
     */
    private void addSortedFilesToView(String[][] table, Vector vec, boolean descOrder) {
        int rows = table.length;
        int start = 0;
        int end = rows;
        int inc = 1;

        if (descOrder) {
            start = rows - 1;
            end = -1;
            inc = -1;
        }

        for (int j = 1; j < 3; j++) { // 1 == directories, 2 == files
            // fStopRequested lets a newer directory request end this refill early.
            for (int i = start; (i != end) && (!fStopRequested); i = i + inc) {
                String[] thisFile = (String[])vec.
                    elementAt(new Integer(table[i][1]));
                if ((((j == 1) && thisFile[1].equals(sRes.getString("ftype.Folder"))) ||
                     ((j != 1) && !thisFile[1].equals(sRes.getString("ftype.Folder"))))) {
                    File file = new File(fPathName, thisFile[0]);
                    // -2 and false write into the next preset row at fNextID instead of appending.
                    addFileToView(-2, fPathName, thisFile[0], getFileIcon(file), false);
                }
            }
        }
    }

    /**
     * Copies all four cell texts of each row into a String[4], the layout getFileInfo produces, so
     * the sort code treats table rows and freshly read directory rows alike.
     */
    private Vector createTempSortVector() {
        int rows = fFileList.getItemCount();
        Vector vec = new Vector();
        String[] thisRow;

        for (int i = 0; i < rows; i++) {
            thisRow = new String[4];
            thisRow[0] = fFileList.getItem(i, 0);
            thisRow[1] = fFileList.getItem(i, 1);
            thisRow[2] = fFileList.getItem(i, 2);
            thisRow[3] = fFileList.getItem(i, 3);
            vec.addElement(thisRow);
        }
        return vec;
    }

    /**
     * Moves every row whose type text equals type into the table, in vec order, and removes it
     * from vec. After each removal i steps back so the element that slid into slot i is still
     * checked. Example: [x.m, y.mat, z.m] with the M-file type adds x.m then z.m and leaves
     * [y.mat].
     */
    private void addFileTypeToView(Vector vec, String type) {
        String[] thisFile;
        File file;

        for (int i = 0; i < vec.size(); i++) {
            thisFile = (String[])vec.elementAt(i);
            file = new File(fPathName, thisFile[0]);
            if (thisFile[1].equals(type)) {
                addFileToView(-2, fPathName, thisFile[0], getFileIcon(file), false);
                vec.removeElement(vec.elementAt(i));
                i--;
            }
        }
    }

    /**
     * Empties the target menu and adds the shared checkbox items to it, so one set of items serves
     * both filter menus.
     */
    private void addFilterMenus(MWMenu menu) {
        menu.removeAll();

        menu.add(fShowMFilesMenuItem);
        menu.add(fShowMatFilesMenuItem);
        menu.add(fShowMexFilesMenuItem);
        menu.add(fShowFigFilesMenuItem);
        menu.add(fShowPFilesMenuItem);
        menu.add(fShowMdlFilesMenuItem);
        menu.add(fShowStateflowFilesMenuItem);
        menu.add(fShowRealtimeFilesMenuItem);
        menu.addSeparator();
        menu.add(fShowMatlabFilesMenuItem);
        menu.add(fShowAllFilesMenuItem);
        menu.addSeparator();
        menu.add(fShowDirectoriesMenuItem);
    }

    /**
     * Each item's number is the command id sent through fCenter; enableCommands, the toolbar and
     * the key listener use the same ids, such as 900, 910 and 920 for cut, copy and paste, 13 for
     * rename and 1070 for delete.
     */
    private void createPopupMenus() {
        fFilePopupMenu = new MWMenu("", fCenter);
        fFilePopupMenu.addMenuItem(sRes.getString("action.Open"), 140);

        fFilePopupMenu.addMenuItem(sRes.getString("action.Run"), 10);
        fFilePopupMenu.addMenuItem(sRes.getString("action.Help"), 14);
        fFilePopupMenu.addMenuItem(sRes.getString("action.EditasText"), 16);
        fFilePopupMenu.addMenuItem(new StringBuffer(sRes.getString("action.ImportData")).append("...").toString(), 11);
        fFilePopupMenu.addSeparator();

        fNewMenu = new MWMenu(sRes.getString("action.New"), fCenter);
        fNewMenu.addMenuItem(sRes.getString("action.File"), -101);
        fNewMenu.addMenuItem(sRes.getString("action.Model"), 17);
        fNewMenu.addMenuItem(sRes.getString("action.Folder"), 15);
        fFilePopupMenu.add(fNewMenu);

        fFilePopupMenu.addMenuItem(sRes.getString("action.Rename"), 13);
        fFilePopupMenu.addMenuItem(sRes.getString("action.Delete"), 1070);
        fFilePopupMenu.addSeparator();

        fFilePopupMenu.addMenuItem(sRes.getString("action.Cut"), 900);
        fFilePopupMenu.addMenuItem(sRes.getString("action.Copy"), 910);
        fFilePopupMenu.addMenuItem(sRes.getString("action.Paste"), 920);
        fFilePopupMenu.addSeparator();

        fFilterSubmenu = new MWMenu(sRes.getString("action.Filter"), fCenter);
        fFilePopupMenu.add(fFilterSubmenu);

        MWMenu sub = new MWMenu(sRes.getString("action.AddToPath"), fCenter);
        sub.addMenuItem(sRes.getString("action.AddCurrentDirectoryToPath"), 30);
        sub.addMenuItem(sRes.getString("action.AddSelectedFoldersToPath"), 31);
        sub.addMenuItem(sRes.getString("action.AddSelectedFoldersWithSubfoldersToPath"), 32);
        fFilePopupMenu.add(sub);

        fFilePopupMenu.addSeparator();
        fFilePopupMenu.addMenuItem(sRes.getString("action.Refresh"), 9);
        // Attaches the file menu to the table; FileListMouseAdapter picks which menu to show by
        // whether the click hit a row.
        fFilePopupMenu.attachTo(fFileList);

        // The filter items are made here with labels from FileBrowserMenubar, and their first
        // check states come from the flags the constructor read.
        fFilterPopupMenu = new MWMenu(sRes.getString("action.Filter"), fCenter);

        fShowMFilesMenuItem = addCheckboxMenuItemToPopupMenu(2220, fShowMFiles);
        fShowMatFilesMenuItem = addCheckboxMenuItemToPopupMenu(2222, fShowMatFiles);
        fShowMexFilesMenuItem = addCheckboxMenuItemToPopupMenu(2221, fShowMexFiles);
        fShowFigFilesMenuItem = addCheckboxMenuItemToPopupMenu(2223, fShowFigFiles);
        fShowPFilesMenuItem = addCheckboxMenuItemToPopupMenu(2224, fShowPFiles);
        fShowMdlFilesMenuItem = addCheckboxMenuItemToPopupMenu(2225, fShowMdlFiles);
        fShowStateflowFilesMenuItem = addCheckboxMenuItemToPopupMenu(2226, fShowStateflowFiles);
        fShowRealtimeFilesMenuItem = addCheckboxMenuItemToPopupMenu(2227, fShowRealtimeFiles);
        fFilterPopupMenu.addSeparator();
        fShowMatlabFilesMenuItem = addCheckboxMenuItemToPopupMenu(2228, fShowMatlabFiles);
        fShowAllFilesMenuItem = addCheckboxMenuItemToPopupMenu(2229, fShowAllFiles);
        fFilterPopupMenu.addSeparator();
        fShowDirectoriesMenuItem = addCheckboxMenuItemToPopupMenu(2230, fShowDirectories);

        fFilterPopupMenu.attachTo(fFileList);

        // With a command center, cut, copy and paste start disabled until a selection or a filled
        // clipboard enables them.
        if (fCenter == null) {
            return;
        }
        fCenter.setCommandEnabled(900, false);
        fCenter.setCommandEnabled(910, false);
        fCenter.setCommandEnabled(920, false);
    }

    /**
     * Adds a checkbox item to fFilterPopupMenu and, when there is a command center, registers it
     * there under command, so choosing it raises that command id.
     */
    private MWMenuItem addCheckboxMenuItemToPopupMenu(int command, boolean initialState) {
        MWMenuItem item =
            fFilterPopupMenu.addCheckboxMenuItem(FileBrowserMenubar.getMenuLabel(command, false), command);
        item.setState(initialState);
        if (fCenter != null) {
            fCenter.addCommandSource(item, command);
        }
        return item;
    }

    /**
     * Stores showHelp before loading, so getFileInfo fills or blanks the description column during
     * the fill.
     */
    public void setPathName(String pathName, boolean showHelp, boolean showFiles,
                            boolean highlight) {
        fShowHelp = showHelp;
        setPathName(pathName, null);
    }

    private boolean comparePaths(String path1, String path2) {
        if (PlatformInfo.getPlatform() == 1) {
            return path1.equalsIgnoreCase(path2);
        } else {
            return path1.equals(path2);
        }
    }
    /**
     * Loads pathName without sending a cd to MATLAB when doNotChangeDirectory is true; the
     * constructor and CwdCallback call it that way.
     */
    private void setPathName(String pathName, boolean doNotChangeDirectory) {
        setPathName(pathName, null, false, doNotChangeDirectory);
    }

    public void setPathName(String pathName) {
        setPathName(pathName, null);
    }

    public void setPathName(String pathName, String selectedFile) {
        setPathName(pathName, selectedFile, false, false);
    }

    public void setPathName(String pathName, String selectedFile, boolean forceRefresh) {
        setPathName(pathName, selectedFile, forceRefresh, false);
    }

    /**
     * Returns at once when pathName equals the shown path, unless forceRefresh is set. Otherwise
     * it stops the running loader, commits any open cell edit, updates the up-a-directory command,
     * stores the path, may send cd to MATLAB, disables Open and starts a new loader. pathName must
     * not be null, since the empty-text test below dereferences it.
     */
    public void setPathName(String pathName, String selectedFile,
                            boolean forceRefresh,
                            boolean doNotChangeDirectory) {
            // doNotChangeDirectory keeps MATLAB's current directory unchanged

        // first see if path is already set to this but don't return if we must force the update
        if (!forceRefresh && getCurrentDirectoryName() != null && pathName != null &&
                pathName.equals(getCurrentDirectoryName())) {
            return;
        }

        // an empty path on Unix means the root directory
        if (pathName.equals("") && PlatformInfo.isUnix()) {
            // Example: "" on Unix becomes "/", which then disables command 5 below.
            pathName = "/";
        }

        // true sets fStopRequested so the old thread leaves its loops early, and the join waits
        // for it before this method changes the shared state.
        waitForLoadingThreadToStop(true);
        fFileList.commitEdit(); // make sure we're not in the middle of editing a cell

        // Command 5 is the toolbar's up-a-directory button. It is disabled at a filesystem root:
        // "/" on Unix, or a three-character drive root such as C:\ on Windows.
        if (fCenter != null) {
            if (PlatformInfo.isUnix() && pathName.equals("/")) {
                fCenter.setCommandEnabled(5, false);
            } else if (PlatformInfo.isWindows() && pathName.length() == 3 &&
                       pathName.endsWith(":\\")) {
                fCenter.setCommandEnabled(5, false);
            } else {
                fCenter.setCommandEnabled(5, true);
            }
        }
        fPathName = pathName;

        // change MATLAB's current directory too unless asked not to
        if (fAlwaysShowCWD && !doNotChangeDirectory && fMatlab != null && !(
                PlatformInfo.getPlatform() == 1 &&
                fPathName == null)) {
            // WorkspaceCallback is detached while this cd is sent, and a fresh registration
            // replaces the old handle after it.
            unregisterWorkspaceInterests();
            fMatlab.evalNoOutput(new StringBuffer("cd('").append(StringUtils.quoteSingleQuotes(
                    fPathName)).append("')").toString());
            fCurrentMatlabDirectory = fPathName;
            registerWorkspaceInterests();
        }

        if (fCenter != null) {
            fCenter.setCommandEnabled(140, false); // disable the open command until a file is selected
        }

        // The thread reads the directory and fills the table away from the caller's thread;
        // selectedFile, when it is found, is selected and scrolled to during the fill.
        fLoadNewDirThread = new LoadNewDirectoryThread(this, fPathName, selectedFile);
        fLoadNewDirThread.start();
    }

    /**
     * When the view first gains its native peer and no MATLAB reply has set the path yet, it asks
     * MATLAB for its directory; the answer arrives in CwdCallback.
     */
    public void addNotify() {
        super.addNotify();

        if (!fIsInitialPathSet) {
            setPathToCwd();
        }
    }

    /**
     * Blocks the caller until the current loader thread ends. stop true asks the thread to quit
     * early; false lets it finish the full listing, which sorting, filter changes and
     * selectFilename need. An interrupt ends the wait silently.
     */
    private void waitForLoadingThreadToStop(boolean stop) {
        if (fLoadNewDirThread != null && fLoadNewDirThread.isAlive()) {
            if (stop) {
                fStopRequested = true;
            }

            try {
                fLoadNewDirThread.join();
            } catch (InterruptedException e) {}
        }
    }

    /**
     * Pushes the font to the table, comment area and directory field, then lays the panel out
     * again; this replaces the Courier font set in the constructor.
     */
    public void setFont(Font font) {
        super.setFont(font);
        fFileList.setFont(font);
        fCommentDisplay.setFont(font);

        fCwdDisplayPanel.setFont(font);
        fCwdDisplayPanel.invalidate();

        this.validate();
        this.repaint();
    }

    /**
     * Reloads the directory so getFileInfo computes the new columns, then puts back the first
     * visible row and the selected row indexes saved before the reload.
     */
    public void setDisplayedColumns(boolean showHelp, boolean showModifiedDates,
                                    boolean showFileTypes) {
        int firstRow = fFileList.getFirstRow();
        int[] selectedRows = fFileList.getSelectedIndexes();

        fShowHelp = showHelp;
        fShowModifiedDates = showModifiedDates;
        fShowFileTypes = showFileTypes;

        // Runs on the caller's thread rather than the loader, so the table is complete before the
        // saved state is put back.
        updateNewDirectory(getCurrentDirectoryName());

        fFileList.setFirstRow(firstRow);
        fFileList.setSelectedIndexes(selectedRows);
        // false starts from the live widths, so a column that was hidden gets back its remembered
        // width and a column being hidden has its width stored before it is zeroed.
        setColumnWidths(false); // sets columns properly when the types are switched
    }

    /**
     * Same reload-and-restore sequence as setDisplayedColumns, for the description column alone.
     */
    public void setShowHelp(boolean showHelp) {
        int firstRow = fFileList.getFirstRow();
        int[] selectedRows = fFileList.getSelectedIndexes();

        fShowHelp = showHelp;
        updateNewDirectory(getCurrentDirectoryName());

        fFileList.setFirstRow(firstRow);
        fFileList.setSelectedIndexes(selectedRows);
        setColumnWidths(false); // sets columns properly when the types are switched
    }

    /**
     * Same reload-and-restore sequence as setDisplayedColumns, for the date column alone.
     */
    public void setShowModifiedDates(boolean show) {
        int firstRow = fFileList.getFirstRow();
        int[] selectedRows = fFileList.getSelectedIndexes();

        fShowModifiedDates = show;
        updateNewDirectory(getCurrentDirectoryName());

        fFileList.setFirstRow(firstRow);
        fFileList.setSelectedIndexes(selectedRows);
        setColumnWidths(false); // sets columns properly when the types are switched
    }

    /**
     * Same reload-and-restore sequence as setDisplayedColumns, for the type column alone.
     */
    public void setShowFileTypes(boolean show) {
        int firstRow = fFileList.getFirstRow();
        int[] selectedRows = fFileList.getSelectedIndexes();

        fShowFileTypes = show;
        updateNewDirectory(getCurrentDirectoryName());

        fFileList.setFirstRow(firstRow);
        fFileList.setSelectedIndexes(selectedRows);
        setColumnWidths(false);
    }

    public boolean getShowHelp() {
        return fShowHelp;
    }

    public boolean getShowCommentBlock() {
        return fShowCommentBlock;
    }

    public boolean getShowLastModifiedDate() {
        return fShowModifiedDates;
    }

    public boolean getAlwaysShowCWD() {
        return fAlwaysShowCWD;
    }

    public boolean getFollowPathSelection() {
        return fFollowPathSelection;
    }

    /**
     * Evaluates cd with no argument; CwdCallback trims the reply and makes it the shown path. Does
     * nothing without an engine.
     */
    public void setPathToCwd() {
        if (fMatlab != null) {
            fMatlab.eval("cd", new CwdCallback(CWD_REPLY));
        }
    }

    /**
     * true wraps the file panel and comment area in a new splitter at 70 percent and fills the
     * comment area from the current selection; false puts the bare file panel back. The flag
     * changes only after the swap.
     */
    public void showCommentBlock(boolean set) {
        if (set) {
            remove(fFilePanel);
            fFileSplitter = new MWSplitter(fFilePanel, fCommentDisplay);
            add(fFileSplitter, "Center");
            fFileSplitter.setDividerLocation(0.7);
            validate();

            fShowCommentBlock = true;
            updateCommentBlock();
        } else {
            remove(fFileSplitter);
            // Without a constraint, BorderLayout places the panel in the center, the same spot the
            // splitter held.
            add(fFilePanel);
            validate();
            fShowCommentBlock = false;
        }
    }

    /**
     * Registers WorkspaceCallback with the arguments 2 and 0x40000000 and keeps the handle for
     * unregisterWorkspaceInterests.
     */
    private void registerWorkspaceInterests() {
        if (fMatlab != null) {
            fWorkspaceInterests = fMatlab.registerInterest(2, 0x40000000,
                                         new WorkspaceCallback(1));
        }
    }

    private void unregisterWorkspaceInterests() {
        if (fMatlab != null) {
            fMatlab.unregisterInterest(fWorkspaceInterests);
        }
    }

    /**
     * Registration happens by evaluating a system_dependent call in MATLAB, so no handle is kept.
     */
    private void registerPathManagerInterest() {
        if (fMatlab != null) {
            fMatlab.evalNoOutput("system_dependent('RegisterPathInterest')");
        }
    }

    /**
     * Selects the first row whose name equals filename exactly, refreshes the comment area and
     * scrolls that row to the top. With no match the selection is left at -2 and only focus moves.
     * A running loader is waited for but not stopped.
     */
    public void selectFilename(String filename) {
        int i, index = -2;
        // A directory just asked for may still be loading; its files are looked at once it is in.
        waitForLoadingThreadToStop(false);
        fFileList.setSelectedIndex(index);

        for (i = 0; i < fFileList.getItemCount(); i++) {
            String path = fFileList.getItem(i);
            if (path.equals(filename)) {
                index = i;
                fFileList.setSelectedIndex(i);
                updateCommentBlock();
                break;
            }
        }

        if (index != -2) { // make sure its visible
            fFileList.setFirstRow(index);
        }
        fFileList.requestFocus();
    }

// <<< Class routines >>> ////////////////////////////////////////////////////////////////////

    private void loadResources() {
        // Fills fFilePic slots 0 to 15 with plain and Windows-style icons; slots 1, 3, 9, 11 and
        // 13 are filled by bare index.
        fMatlabIcon = resources.loadImage(
            "/com/mathworks/mwt/resources/matlabicon.gif");

        fIcon[0] = resources.loadImage(
            "/com/mathworks/mwt/resources/folder.gif");
        fIcon[1] = resources.loadImage(
            "/com/mathworks/mwt/resources/folderwin.gif");
        fIcon[2] = resources.loadImage(
            "/com/mathworks/ide/browsers/resources/onpathfolder.gif");
        fIcon[3] = resources.loadImage(
            "/com/mathworks/ide/browsers/resources/downarrow.gif");

        fFilePic = new Image[16];
        fFilePic[DISK_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/disk.gif");
        fFilePic[1] = resources.loadImage(
            "/com/mathworks/mwt/resources/folder.gif");
        fFilePic[DOC_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/document.gif");
        fFilePic[3] = resources.loadImage(
            "/com/mathworks/mwt/resources/m.gif");
        fFilePic[MAT_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/mat.gif");
        fFilePic[MEX_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/mex.gif");
        fFilePic[P_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/p.gif");
        fFilePic[MDL_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/mdl.gif");
        fFilePic[TLC_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/tlc.gif");

        fFilePic[9] = resources.loadImage(
            "/com/mathworks/mwt/resources/diskwin.gif");
        fFilePic[FOLDER_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/folderwin.gif");
        fFilePic[11] = resources.loadImage(
            "/com/mathworks/mwt/resources/documentwin.gif");
        fFilePic[M_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/mwin.gif");
        fFilePic[13] = resources.loadImage(
            "/com/mathworks/mwt/resources/matwin.gif");
        fFilePic[HTML_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/htmlicon.gif");
        fFilePic[DATA_PIC] = resources.loadImage(
            "/com/mathworks/mwt/resources/data.gif");
    }

    /**
     * Builds the directory field and three image buttons with command ids 5 (up a directory), 15
     * (new folder) and 2 (find in files). The layout margin is 4 on Windows and 6 elsewhere and is
     * passed to MyToolbarLayout, which adds it to the toolbar height.
     */
    private MWToolbar createToolbar() {
        String suffix;
        int margin = 6;

        if (PlatformInfo.getAppearance() == 1) {
            suffix = "_win.gif";
        } else {
            suffix = ".gif";
        }

        if (PlatformInfo.isWindows()) {
            margin = 4;
        }
        MWToolbar toolbar = new MWToolbar(null, new MyToolbarLayout(margin));

        fCwdDisplayPanel = new CwdDisplayPanel(false, fCenter);
        // Focus in the directory field sends later edit commands to it, through fLastFocusOwner.
        fCwdDisplayPanel.getCwdDisplay().addFocusListener(new CwdFocusListener());
        toolbar.addComponent(fCwdDisplayPanel);
        toolbar.addSpacer();

        toolbar.addImageButton("/com/mathworks/mwt/resources/dirupwin.gif", 5,
                               sRes.getString("action.GoUpaDirectory"), fCenter);
        toolbar.addImageButton("/com/mathworks/mwt/resources/newdir.gif", 15,
                               sRes.getString("action.NewDirectory"), fCenter);
        toolbar.addSpacer();
        toolbar.addImageButton("/com/mathworks/mwt/resources/find_win.gif", 2,
                               sRes.getString("action.FindinFiles"), fCenter);
        return toolbar;
    }

    private void showFiles() {
    }

    /**
     * Opens doc for the selected row. An M file loses its two-character ".m" first, so "plot3d.m"
     * becomes "plot3d"; other names are passed whole. A vanished row gets fileExists's alert and
     * refresh instead.
     */
    public void viewHelpForSelectedMFile() {
        String cmd = "";
        if (fMatlab != null) {
            String item = fFileList.getItem(fFileList.getSelectedIndex());
            if (fileExists(item)) {
                if (isMFile(item)) {
                    item = item.substring(0, item.length() - 2);
                }
                cmd = new StringBuffer("doc('").append(StringUtils.quoteSingleQuotes(item)).append("')").toString();
                fMatlab.evalNoOutput(cmd);
            }
        }
    }

    /**
     * Replaces fFileClipboard with File objects for the selected rows and enables paste, so
     * fCenter must be set here. The prefix is empty for the platform-1 root pseudo directory and
     * otherwise ends in one separator; example: "/data" and row "a.m" give "/data/a.m". During a
     * copy each folder gets an alert and is left out.
     */
    private void getSelectedFilesForEditOperation() {
        fFileClipboard.removeAllElements();
        String tempPathName = getCurrentDirectoryName();

        if (PlatformInfo.getPlatform() == 1 && tempPathName.equals(sRootDirName)) {
            tempPathName = "";
        }

        // Adds the separator only when it is missing, so a root such as "/" does not end up
        // doubled.
        if (!tempPathName.endsWith(fSeparator) && !tempPathName.equals("")) {
            tempPathName = new StringBuffer(tempPathName).append(fSeparator).toString();
        }

        int[] selectedIndex = fFileList.getSelectedIndexes();
        String file;

            for (int i = 0; i < selectedIndex.length; i++) {
                file = fFileList.getItem(selectedIndex[i]);
                if (fileExists(file)) {
                    file = new StringBuffer(tempPathName).append(file).toString();
                    File fileToAdd = new File(file);
                    if (fCurrentEditOperation == 910 && fileToAdd.isDirectory()) {
                        Object[] args = {fileToAdd.getPath()};
                        MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                                              MessageFormat.format(sRes.getString(
                                              "error.CannotCopyFolders"), args), MWAlert.BUTTONS_OK);
                    } else {
                        fFileClipboard.addElement(fileToAdd);
                    }
                }
            }
            fCenter.setCommandEnabled(920, true); // paste
    }

    /**
     * When the directory field last had focus the cut goes to its text; otherwise the selection is
     * stored as a move.
     */
    public void doCut() {
        if (fLastFocusOwner == fCwdDisplayPanel) {
            fCwdDisplayPanel.getCwdDisplay().doCommand(900);
        } else {
            fCurrentEditOperation = 900;
            fClipboardOperation = 900;
            getSelectedFilesForEditOperation();
        }
    }

    /**
     * When the directory field last had focus the copy goes to its text; otherwise the selection
     * is stored as a copy, which refuses folders.
     */
    public void doCopy() {
        if (fLastFocusOwner == fCwdDisplayPanel) {
            fCwdDisplayPanel.getCwdDisplay().doCommand(910);
        } else {
            fCurrentEditOperation = 910;
            fClipboardOperation = 910;
            getSelectedFilesForEditOperation();
        }
    }

    /**
     * Copies or moves each clipboard file into the current directory, or into the selected folder
     * when exactly one row is selected and it is a folder. Copies go through StreamCopier; a copy
     * onto itself gets a new name, and a clash with another file asks whether to overwrite. A cut
     * empties the clipboard afterwards, and the view then refreshes in place.
     */
    public void doPaste() {
        if (fLastFocusOwner == fCwdDisplayPanel) {
            fCwdDisplayPanel.getCwdDisplay().doCommand(920);
            return;
        }

        File newFile, oldFile;
        int i;
        String pastePath = getCurrentDirectoryName();

        if (fFileList.getSelectedIndexes().length == 1) {
            String selFile = fFileList.getItem(fFileList.getSelectedIndex());
            String selFilePath = StringUtils.fromJavaPath(new StringBuffer(
                                 String.valueOf(getCurrentDirectoryName())).append("/").append(
                                 selFile).toString());

            // Example: a single selected row "sub" that is a folder makes pastePath the
            // fromJavaPath form of "<dir>/sub"; a selected file keeps the current directory.
            if (new File(selFilePath).isDirectory()) {
                pastePath = selFilePath;
            }
        }

        for (i = 0; i < fFileClipboard.size(); i++) {
            oldFile = (File)fFileClipboard.elementAt(i);
            newFile = new File(pastePath, oldFile.getName());

            if (fClipboardOperation == 910) { // copy
                if (newFile.exists()) {
                    if (newFile.isDirectory()) {
                        Object[] args = {oldFile.getPath()};
                        MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                                              MessageFormat.format(sRes.getString(
                                              "error.CannotCopyFolders"), args), MWAlert.BUTTONS_OK);
                    } else if (oldFile.equals(newFile)) {
                        // Copy onto its own path: keeps building names until one is free. temp 1
                        // passes an empty counter, later rounds pass "-2", "-3" and so on, each
                        // together with the name tried last, into the NextName pattern.
                        int temp = 1;

                        while (newFile.exists()) {
                            String counter = new String("");
                            if (temp > 1) {
                                counter = new StringBuffer("-").append(temp).toString();
                            }
                            Object[] args = {counter, newFile.getName()};
                            newFile = new File(pastePath, MessageFormat.format(
                                          sRes.getString("NextName"), args));
                            temp++;
                        }
                    } else {
                        // Another file of the same name: handleExistingFile asks to overwrite and
                        // deletes the target on yes, so the exists test below then lets the copy
                        // go ahead.
                        handleExistingFile(oldFile, newFile);
                    }
                }

                // Runs only when the target is free, so a declined overwrite or a folder clash
                // skips this file.
                if (!newFile.exists()) {
                    try {
                        // The nested finally blocks close both streams even when copying throws;
                        // an I/O failure also deletes the partial target before the alert.
                        FileInputStream copyFrom = new FileInputStream(oldFile);
                        try {
                            FileOutputStream copyTo = new FileOutputStream(newFile);
                            try {
                                StreamCopier.copy(copyFrom, copyTo);
                            } finally {
                                copyTo.close();
                            }
                        } finally {
                            copyFrom.close();
                        }
                    } catch (FileNotFoundException fnfe) {
                        displayNoWritePermissionDialog();
                    } catch (IOException ioe) {
                        newFile.delete();
                        displayNoWritePermissionDialog();
                    }
                }
            } else { // move
                // A move whose source and target are the same file does nothing, because the
                // target exists and the rename below is skipped.
                if (newFile.exists()) {
                    if (newFile.isDirectory()) {
                        Object[] args = {oldFile.getPath()};
                        MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                                              MessageFormat.format(sRes.
                                              getString("error.DirectoryExists"), args), MWAlert.BUTTONS_OK);
                    } else if (!oldFile.equals(newFile)) {
                        handleExistingFile(oldFile, newFile);
                    }
                }

                if (!newFile.exists()) {
                    oldFile.renameTo(newFile);
                }
            }
        }

        // Only a cut uses up the clipboard; a copy stays available for more pastes.
        if (fClipboardOperation == 900) { // cut == move == delete from old dir and add to new
            fCenter.setCommandEnabled(920, false);
            fFileClipboard.removeAllElements();
        }
        // false adds new names and drops vanished rows without clearing the table.
        refreshDirectory(false);
    }

    /**
     * Opens the selected row's name for editing; FileViewValueListener.editCommitted applies the
     * new name under edit operation 13.
     */
    public void doRename() {
        String file = fFileList.getItem(fFileList.getSelectedIndex());
        if (fileExists(file)) {
            fCurrentEditOperation = 13;
            renameItem(fFileList.getSelectedIndex());
        }
    }

    /**
     * For a folder target only an alert is shown. For a file target, yes deletes it so the
     * caller's following exists test lets the copy or move proceed; a failed delete shows a second
     * alert and leaves the target, so the caller skips that file.
     */
    private void handleExistingFile(File oldFile, File newFile) {
        if (newFile.exists()) {
            if (newFile.isDirectory()) {
                Object[] args = {newFile.getPath()};
                MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                                      MessageFormat.format(sRes.getString(
                                      "error.DirectoryExists"), args), MWAlert.BUTTONS_OK);
            } else {
                Object[] args = {newFile.getPath()};
                MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                                      MessageFormat.format(sRes.getString(
                                      "error.DirExistsOverwrite"), args), MWAlert.BUTTONS_YESNO);
                int reply = alert.getReply();
                if (reply == MWAlert.YES) {
                    if (!newFile.delete()) { // cannot overwrite file
                        Object[] args1 = {newFile.getPath()};
                        alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                                      MessageFormat.format(sRes.getString(
                                      "error.CannotOverwriteDir"), args1), MWAlert.BUTTONS_OK);
                    }
                }
            }
        }
    }

    /**
     * For a runnable file (M, P or native MEX) evaluates its name up to the last dot as a command,
     * so "fit.m" runs "fit". The scan stops before index 0, so a name whose only dot is the first
     * character, such as ".m", runs nothing.
     */
    public void runSelectedMFile() {
        String item = fFileList.getItem(fFileList.getSelectedIndex());
        if (fileExists(item)) {
            if (fMatlab != null && isMatlabRunnableFile(item)) {
                // run the file by its name without the extension
                for (int i = item.length() - 1; i > 0; i--) {
                    if (item.charAt(i) == '.') {
                        String cmd = item.substring(0, i);
                        fMatlab.evalConsoleOutput(cmd);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Opens uiimport for the first selected row only, and only when it is a regular file. A
     * selection is required, since selectedIndex[0] is read without a length check.
     */
    public void loadSelectedFile() {
        if (fMatlab == null) {
            return;
        }

        String tempPathName = getCurrentDirectoryName();

        if (PlatformInfo.getPlatform() == 1 && tempPathName.equals(sRootDirName)) {
            tempPathName = "";
        }

        if (!tempPathName.endsWith(fSeparator) && !tempPathName.equals("")) {
            tempPathName = new StringBuffer(tempPathName).append(fSeparator).toString();
        }

        int[] selectedIndex = fFileList.getSelectedIndexes();
        String file, path;

            // fileExists is tested first, so a vanished row shows its alert and refresh before
            // isFile is asked.
            file = fFileList.getItem(selectedIndex[0]);
            path = new StringBuffer(tempPathName).append(file).toString();
            File fileToAdd = new File(path);

            if (fileExists(file) && fileToAdd.isFile()) {
                StringBuffer cmd = new StringBuffer("uiimport('");
                cmd.append(StringUtils.quoteSingleQuotes(path)).append("')");
                fMatlab.evalConsoleOutput(cmd.toString());
            }
    }

    /**
     * Sends one edit('...') command per selected regular file, in selection order; folders are
     * skipped, and a vanished row also triggers fileExists's alert and refresh.
     */
    public void editSelectedFile() {
        if (fMatlab == null) {
            return;
        }

        String tempPathName = getCurrentDirectoryName();

        if (PlatformInfo.getPlatform() == 1 && tempPathName.equals(sRootDirName)) {
            tempPathName = "";
        }

        if (!tempPathName.endsWith(fSeparator) && !tempPathName.equals("")) {
            tempPathName = new StringBuffer(tempPathName).append(fSeparator).toString();
        }

        int[] selectedIndex = fFileList.getSelectedIndexes();
        String file, path;

            for (int i = 0; i < selectedIndex.length; i++) {
                file = fFileList.getItem(selectedIndex[i]);
                path = new StringBuffer(tempPathName).append(file).toString();
                File fileToAdd = new File(path);

                if (fileExists(file) && fileToAdd.isFile()) {
                    StringBuffer cmd = new StringBuffer("edit('");
                    cmd.append(StringUtils.quoteSingleQuotes(path)).append("')");
                    fMatlab.evalConsoleOutput(cmd.toString());
                }
            }
    }

    /**
     * Adds the shown directory to MATLAB's path and reports this on parentFrame's status line.
     */
    public void addCurrentDirectoryToPath(MWFrameProxy parentFrame) {
        if (fMatlab != null) {
            fMatlab.evalNoOutput(new StringBuffer("addpath('").append(StringUtils.quoteSingleQuotes(
                                 getCurrentDirectoryName())).append("')").toString());
            parentFrame.setStatusText(MessageFormat.format(sRes.getString("msg.FolderAddedToPath"),
                                                           new Object[] { getCurrentDirectory() }));
        }
    }

    /**
     * Adds each selected folder to the path, and with includeSubFolders every folder below it,
     * depth first. Files in the selection are skipped, and the status text says whether any folder
     * was found.
     */
    public void addSelectedFoldersToPath(MWFrameProxy parentFrame, boolean includeSubFolders) {
        if (fMatlab != null) {
            int[] selectedIndex = fFileList.getSelectedIndexes();
            String file;
            boolean oneSelected = false;

                for (int i = 0; i < selectedIndex.length; i++) {
                    file = fFileList.getItem(selectedIndex[i]);
                    String path = StringUtils.fromJavaPath(new StringBuffer(
                                  String.valueOf(getCurrentDirectoryName())).append("/").append(
                                  file).toString());
                    File fileToAdd = new File(path);

                    if (fileExists(file) && fileToAdd.isDirectory()) {
                        fMatlab.evalNoOutput(new StringBuffer("addpath('").append(StringUtils.quoteSingleQuotes(path)).append("')").toString());
                        if (includeSubFolders) {
                            addSubfoldersToPath(fileToAdd);
                        }
                        oneSelected = true;
                    }
                }

                if (oneSelected) {
                    if (includeSubFolders) {
                        parentFrame.setStatusText(sRes.getString("msg." +
                            "SelectedFoldersAndSubfoldersAddedToPath"));
                    } else {
                        parentFrame.setStatusText(sRes.getString("msg." +
                            "SelectedFoldersAddedToPath"));
                    }
                } else {
                    parentFrame.setStatusText(sRes.getString("msg.NoFoldersSelected"));
                }
        }
    }

    /**
     * Recurses through every folder below file and adds each one to the path. A folder that cannot
     * be listed gives null from File.list and ends that branch.
     */
    private void addSubfoldersToPath(File file) {
        String[] files = file.list();
        String path = file.getAbsolutePath();

        if (files == null) {
            return;
        }
        // Names are sorted on every platform except code 0, where list order is kept.
        if (PlatformInfo.getPlatform() != 0) {
            QSortAlgorithm algo = new QSortAlgorithm();
            algo.sort(files);
        }

        for (int i = 0; i < files.length; i++) {
            File aFile = new File(path, files[i]);
            if (aFile.isDirectory()) {
                fMatlab.evalNoOutput(new StringBuffer("addpath('").append(StringUtils.quoteSingleQuotes(
                                     aFile.getAbsolutePath())).append(
                                     "')").toString());
                addSubfoldersToPath(aFile);
            }
        }
    }

    public void removeCurrentDirectoryFromPath() {
        if (fMatlab != null) {
            fMatlab.evalNoOutput(new StringBuffer("rmpath('").append(StringUtils.quoteSingleQuotes(
                                 getCurrentDirectoryName())).append("')").toString());
        }
    }

    /**
     * Points MATLAB at the shown directory with the workspace interest detached during the cd, as
     * setPathName does, and records it as fCurrentMatlabDirectory.
     */
    public void setCWDToDisplayedDirectory() {
        if (fMatlab != null) {
            unregisterWorkspaceInterests();
            fMatlab.evalNoOutput(new StringBuffer("cd('").append(StringUtils.quoteSingleQuotes(
                                 getCurrentDirectoryName())).append("')").toString());
            registerWorkspaceInterests();

            fCurrentMatlabDirectory = getCurrentDirectoryName();
        }
    }

    /**
     * Moves the view back to MATLAB's last known directory; nothing happens when that directory is
     * already shown.
     */
    public void showCWD() {
        setPathName(fCurrentMatlabDirectory);
    }

    /**
     * Copies each nonzero live width into fColumnWidths and returns that array itself, not a copy,
     * so a hidden column reports its last visible width and a caller that changes the array
     * changes the stored widths.
     */
    public int[] getColumnWidths() {
        int w0 = fFileList.getColumnWidth(0);
        int w1 = fFileList.getColumnWidth(1);
        int w2 = fFileList.getColumnWidth(2);
        int w3 = fFileList.getColumnWidth(3);

        if (w0 != 0) {
            fColumnWidths[0] = w0;
        }
        if (w1 != 0) {
            fColumnWidths[1] = w1;
        }
        if (w2 != 0) {
            fColumnWidths[2] = w2;
        }
        if (w3 != 0) {
            fColumnWidths[3] = w3;
        }
        return fColumnWidths;
    }

    /**
     * Takes the live widths (or the stored ones when settingFromRegistry), zeroes each
     * switched-off column after saving its last nonzero width, and gives each shown column with
     * width 0 its remembered width. It then picks the column that grows with the table:
     * description if shown, else date, else type, else name. Example: help off and dates on store
     * and zero column 3, and column 2 expands.
     */
    private void setColumnWidths(boolean settingFromRegistry) {
        int w0 = fFileList.getColumnWidth(0);
        int w1 = fFileList.getColumnWidth(1);
        int w2 = fFileList.getColumnWidth(2);
        int w3 = fFileList.getColumnWidth(3);

        if (settingFromRegistry) { // start from the stored widths
            w0 = fColumnWidths[0];
            w1 = fColumnWidths[1];
            w2 = fColumnWidths[2];
            w3 = fColumnWidths[3];
        }

        if (!fShowFileTypes) {
            if (w1 != 0) { // remember the width so it can be restored later
                fColumnWidths[1] = w1;
            }
            w1 = 0;
        } else { // fFileTypes is showing
            if (w1 == 0) {
                w1 = fColumnWidths[1]; // restore the remembered width
            }
        }

        if (!fShowModifiedDates) {
            if (w2 != 0) {
                fColumnWidths[2] = w2;
            }
            w2 = 0;
        } else {
            if (w2 == 0) {
                w2 = fColumnWidths[2];
            }
        }

        if (!fShowHelp) {
            if (w3 != 0) {
                fColumnWidths[3] = w3;
            }
            w3 = 0;
        } else {
            if (w3 == 0) {
                w3 = fColumnWidths[3];
            }
        }

        fFileList.setColumnWidth(0, w0);
        fFileList.setColumnWidth(1, w1);
        fFileList.setColumnWidth(2, w2);
        fFileList.setColumnWidth(3, w3);

        // The later setColumnWidth calls zero the hidden columns again after the expanding column
        // has been chosen.
        if (!fShowHelp) {
            if (fShowModifiedDates) {
                fFileList.setAutoExpandColumn(2);
            } else {
                if (fShowFileTypes) {
                    fFileList.setAutoExpandColumn(1);
                } else {
                    fFileList.setAutoExpandColumn(0);
                    fFileList.setColumnWidth(1, 0);
                }
                fFileList.setColumnWidth(2, 0);
            }
            fFileList.setColumnWidth(3, 0);
        } else {
            fFileList.setAutoExpandColumn(3);
        }
    }

    /**
     * Stores four widths and reapplies through setColumnWidths(false), which starts from the live
     * widths; a stored value is used for a shown column only when that column's live width is 0.
     */
    public void setColumnWidths(int[] columnWidthArray) {
        System.arraycopy(columnWidthArray, 0, fColumnWidths, 0, 4);
        setColumnWidths(false);
    }

    public void createNewMFile() {
        createNewFile(-101);
    }

    public void createNewModel() {
        createNewFile(17);
    }

    public void createNewDirectory() {
        createNewFile(15);
    }

    /**
     * Checks that the directory is writable, picks the first free name, appends a row with it and
     * opens the cell for editing. Nothing is written to disk here: editCommitted creates the item
     * once the name is confirmed, and editCancelled drops the row if nothing exists by then.
     */
    private void createNewFile(int editType) {
        File tempFile = new File(getCurrentDirectoryName());
        if (!tempFile.canWrite()) {
            MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                                  sRes.getString("error.NoWritePermission"), MWAlert.BUTTONS_OK);
            return;
        }

        String untitledName = null;
        Image img = null;
        int i = 1;

        // Example: with Untitled1.m present, i starting at 1 makes the loop test Untitled1.m again
        // before moving to Untitled2.m.
        if (editType == -101) { // create a new M File
            untitledName = "Untitled1.m";
            while (new File(getCurrentDirectory(), untitledName).exists()) {
                untitledName = new StringBuffer("Untitled").append(i++).append(".m").toString();
            }
            img = fFilePic[M_PIC];
        } else if (editType == 17) { // create a new Model File
            untitledName = "Untitled1.mdl";
            while (new File(getCurrentDirectory(), untitledName).exists()) {
                untitledName = new StringBuffer("Untitled").append(i++).append(".mdl").toString();
            }
            img = fFilePic[MDL_PIC];
        } else { // create a new Directory
            untitledName = "NewFolder1";
            while (new File(getCurrentDirectory(), untitledName).exists()) {
                untitledName = new StringBuffer("NewFolder").append(i++).toString();
            }
            img = fFilePic[FOLDER_PIC];
        }

        // Set before the edit begins, so editCommitted creates the item rather than renaming one.
        fCurrentEditOperation = editType;
        // Scrolls to the row about to be appended so the new cell is in view when editing starts.
        fFileList.scrollToCell(fFileList.getItemCount(), 0);
        fFileList.addItem(untitledName);
        fFileList.setCellData(fFileList.getItemCount() - 1, 0,
                              new LabeledImageResource(img, untitledName));
        renameItem(fFileList.getItemCount() - 1);
    }

    /**
     * Remembers the cell's name, makes the table editable and opens an editor on column 0 of that
     * row; editCommitted or editCancelled sets the table back to read-only.
     */
    private void renameItem(int item) {
        fCurrentFilename = fFileList.getItem(item);
        fFileList.setEditable(true);
        fFileList.setSelectedIndex(item);
        fFileList.requestFocus();
        fFileList.getCell(item, 0).beginEdit(item, 0);
    }

    private void displayNoWritePermissionDialog() {
        MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                              sRes.getString("error.NoWritePermission"), MWAlert.BUTTONS_OK);
    }

    /**
     * Returns the first line that starts with % in an M file, without the % and with surrounding
     * spaces trimmed; example: "% FIT  Fit a curve" gives "FIT  Fit a curve". Null or missing
     * paths and files that cannot be opened give null; Contents.m itself gives a fixed
     * description; other files, and files with no comment line, give empty text.
     */
    public static String getH1Line(String path) {
        if (path == null) {
            return null;
        }

        File file = new File(path);
        String fileName;
        BufferedReader lines;
        if (!file.exists()) {
            return null;
        }

		String sysLang = Locale.getDefault().getLanguage();

        // A folder is described by its Contents.m, read from a subfolder named after the default
        // language when that language is not English and the subfolder exists.
        if (file.isDirectory()) {
			if (!sysLang.equals("en")) {
				File localeFile = new File(path, sysLang);
				if (localeFile.exists()) {
					path = localeFile.getPath();
					File temp = new File(path);
				}
			}
            path = new StringBuffer(path).append(fSeparator).append("Contents.m").toString();
            file = new File(path);
            if (file.exists()) {
                fileName = path;
            } else {
                return "";
            }
        } else if (file.getName().equals("Contents.m")) {
            return sRes.getString("DirectoryDescription");
        } else if (isMFile(path)) {
            fileName = StringUtils.getLocalizedFilename(path);
            file = new File(fileName);
        } else {
            return "";
        }

        // The loop below skips blank lines and every line whose first character is not %, stopping
        // at the first comment line.
        lines = null;
        try {
            FileReader fileReader = new FileReader(fileName);
            lines = new BufferedReader(fileReader);
        } catch (FileNotFoundException fnf) {}

        String line = null;
        if (lines != null) {
            try {
                // skip to the first comment line
                while (( (line = lines.readLine()) != null) &&
                       ((line.length() == 0) ||
                        (line.charAt(0) != '%'))) {
                    if (line == null && line.length() == 0 && line.charAt(0) == '%') {
                        break;
                    }
                }
                lines.close();
                if (line == null || line.length() == 0 || line.charAt(0) != '%') {
				    return "";
                }
            } catch (IOException e) {
                line = null;
                try { lines.close(); } catch (IOException e2) { }
            }
        } // endif(lines != null)

        if (line == null) {
            return null;
        } else if (line.length() == 0) {
            return line;
        }
        return line.substring(1, line.length()).trim();
    }

    /**
     * Returns the run of consecutive % lines starting at the first one, each without its % ,
     * trimmed and ended by a newline. Example: "function f", "% A", "%  b", "x=1" give "A\nb\n". A
     * file with no comment line gives empty text; folders read Contents.m and give a localized
     * notice when it is missing; other non-M files give a select-to-display message.
     */
    public String getCommentBlock(String path) {
        if (path == null) {
            return null;
        }

        File file = new File(path);
        BufferedReader lines;
        if (!file.exists()) {
            return null;
        }

    	if (file.isDirectory()) {
            path = new StringBuffer(path).append(fSeparator).append("Contents.m").toString();
            file = new File(path);
            if (file.exists()) {
                lines = null;
                try {
                    FileReader fileReader = new FileReader(path);
                    lines = new BufferedReader(fileReader);
                } catch (FileNotFoundException fnf) {}
            } else {
                return sRes.getString("error.NoContents");
            }
        } else if (isMFile(path)) {
            lines = null;
            try {
                FileReader fileReader = new FileReader(path);
                lines = new BufferedReader(fileReader);
            } catch (FileNotFoundException fnf) {}
        } else if (isMatFile(path)) {
            // The whos reply arrives later through WhosCallback, which writes the comment area
            // itself; this method returns empty text meanwhile.
            if (fMatlab != null) {
                fMatlab.eval(new StringBuffer("whos('-file','").append(StringUtils.quoteSingleQuotes(path)).append("')").toString(), fWhosCallback);
            }
            return "";
        } else {
            return sRes.getString("msg.SelecttoDisplay");
        }

        if (path == null) {
            return null;
        }

        String line = null;
        if (lines != null) {
            try {
                // skip to the first comment line
                while (( (line = lines.readLine()) != null) &&
                       ((line.length() == 0) ||
                        (line.charAt(0) != '%'))) {
                    if (line == null && line.length() == 0 && line.charAt(0) == '%') {
                        break;
                    }
                }

                // When no comment line was found, line is null and the buffer stays empty, so the
                // result is empty text.
                StringBuffer buffer = new StringBuffer();
                if (line != null) {
                    buffer.append(line.substring(1).trim());
                    buffer.append("\n");
                }

                // A blank line ends the block, as does any line that does not start with %.
                while (( (line = lines.readLine()) != null) &&
                       (!(line.length() == 0) &&
                        (line.charAt(0) == '%'))) {
                    buffer.append(line.substring(1).trim());
                    buffer.append("\n");
                }
                lines.close();
                return buffer.toString();
            } catch (IOException e) {
                line = null;
                try { lines.close(); } catch (IOException e2) { }
            }
        } // endif(lines != null)

        if (line == null) {
            return null;
        } else if (line.length() == 0) {
            return line;
        }
        return line.substring(1, line.length()).trim();
    }

    /**
     * Paints directly, without the background clear AWT's default update does first.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Returns the name of the first selected row in a one-element array, or null when
     * getSelectedIndex gives -1.
     */
    public Object[] getSelectedObjects() {
        if (fFileList.getSelectedIndex() != -1) {
            Object[] selectedObject = new Object[1];
            selectedObject[0] = fFileList.getItem(fFileList.getSelectedIndex());
            return selectedObject;
        }
        return null;
    }

    /**
     * Listeners are chained in fItemListener through AWTEventMulticaster.
     */
    public void addItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    public void removeItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    /**
     * Each selection change refreshes the comment area and the enabled state of every file
     * command.
     */
    class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (fCommentDisplay != null) {
                updateCommentBlock();
            }
            enableCommands();
        }
    }

    transient ItemListener fItemListener;

    /**
     * Asks before deleting each selected row, offering yes-to-all when several are selected (style
     * 7 instead of 3). Each deleted row leaves the table, and the remaining selected indexes above
     * it drop by one and are reselected, so later rows still point at the right files. Example:
     * selection [2, 5]; deleting row 2 turns 5 into 4.
     */
    public void deleteSelectedFiles() {
        int[] selectedIndex;
        String pathName = getCurrentDirectoryName();
        int style = 3;

        selectedIndex = fFileList.getSelectedIndexes();
        if (selectedIndex.length > 1) {
            style = 7;
        }

            int[] localIndexes = fFileList.getSelectedIndexes();
            int numSel = localIndexes.length;

            if (numSel > 0) {
                boolean deleteAll = false;
                for (int i = 0; i < numSel; i++) {
                    int index = localIndexes[i];
                    String preItem = fFileList.getItem(index);

                    File file = new File(pathName, preItem);

                    // A row whose file has vanished gets fileExists's alert and refresh and is not
                    // deleted.
                    if (fileExists(preItem)) {
                        int reply = 2;

                        if (!deleteAll) {
                            Object[] args = {file.getPath()};
                            MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"), MessageFormat.format(sRes.getString("dialog.Delete"), args), style);
                            reply = alert.getReply();
                        }

						if (deleteAll || reply != MWAlert.NO) {
                            if (file.delete()) {
                                fFileList.removeItem(index);
                                fFileList.deselectAll(); // this seems necessary before re-selecting particular rows

                                // Builds the new selection from the rows still to be handled,
                                // after shifting those that sat below the deleted row.
                                int[] newArray = new int[numSel - i - 1];
                                int count = 0;
                                for (int j = i + 1; j < numSel; j++) {
                                    if (localIndexes[j] > index) {
                                        localIndexes[j]--; // decrement all indexes greater than deleted index
                                    }
                                    newArray[count++] = localIndexes[j];
                                }
                                fFileList.setSelectedIndexes(newArray);
                            } else {

                                String preErrorString = null;
                                preErrorString = sRes.getString("msg." +
                                    "MustHaveWritePermission");

                                // A failed folder delete is explained as the folder needing to be
                                // empty; a failed file delete as missing write permission.
                                if (file.isDirectory()) {
                                    preErrorString = sRes.getString("error." +
                                        "DirectoryMustBeEmpty");
                                }

                                    Object[] args2 = {
                                                    fFileList.getItem(index)};
                                    MWAlert alert2 = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                                                               new StringBuffer(MessageFormat.format(sRes.getString("error.CannotDelete"), args2)).append("\n").append(preErrorString).toString(), MWAlert.BUTTONS_OK);
                            }
                        }
                        // Yes-to-all applies from the next row on; this row has already been
                        // handled because the reply was not NO.
                        if (reply == MWAlert.YESTOALL) {
                            deleteAll = true;
                        }
                    }
                }
            }
    }

    /**
     * Sends select all to the directory field when it last had focus; otherwise selects rows 0 to
     * count-1.
     */
    public void selectAllFiles() {
        if (fLastFocusOwner == fCwdDisplayPanel) {
            fCwdDisplayPanel.getCwdDisplay().doCommand(1060);
        } else {
            int[] sel = new int[fFileList.getItemCount()];
            for (int i = 0; i < fFileList.getItemCount(); i++) {
                sel[i] = i;
            }
            fFileList.setSelectedIndexes(sel);
        }
    }

  // <<< Protected and Private Methods >>> ///////////////////////////////////////////////////////////////



    public String getCurrentDirectoryName() {
        return fPathName;
    }

    protected void setCurrentDirectoryName(String pathName) {
        this.fPathName = pathName;
    }

    protected void updateNewDirectory(String path) {
        updateNewDirectory(path, null);
    }

    /**
     * Clears the selection and rows, refreshes the header, fills the table from disk and
     * recomputes the command states, under a wait cursor. Called from the loader thread after
     * setPathName, and on the caller's thread from the column and filter setters.
     */
    protected void updateNewDirectory(String path, String selectedFile) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        fFileList.deselectAll();
        fFileList.removeAllItems();
        setColumnHeaders();

        addFilesInDirectory(-2, path, selectedFile);
        enableCommands();

        setCursor(Cursor.getDefaultCursor());
    }

    private void addFilesInDirectory(int index, String path) {
        addFilesInDirectory(index, path, null);
    }

    /**
     * Lists the directory, counts the entries that will show, sets the table height to that count,
     * then fills it in two passes, folders first. While a non-default sort is active the rows go
     * into vec instead and sortByColumn(vec, key, false) writes them in the stored order.
     */
    private void addFilesInDirectory(int index, String path, String selectedFile) { // this adds the files in the
        if (path.equals("")) {
            return;
        }
        File directory = new File(path); // current directory selected in the listbox
        String items[] = new String[3];
        // A missing directory shows one row holding the error text; a directory that cannot be
        // listed prints a message and leaves the table empty.
        if (!directory.exists()) {
            items[0] = sRes.getString("error.DirDoesNotExist");
            items[1] = "";
            items[2] = "";
            fFileList.addItem(items);
            return;
        }

        String fileName;
        QSortAlgorithm sortAlgo = new QSortAlgorithm();
        String[] files = directory.list();

        if (files == null) {
            System.out.println(sRes.getString("msg.FileIsNull"));
            return;
        }

        // Names are sorted on every platform except code 0, where list order is kept.
        if (PlatformInfo.getPlatform() != 0) {
            sortAlgo.sort(files);
        }

        Vector vec = null;
        if (fCurrentKeyColumn != 0 || fSortedInReverse) {
            vec = new Vector(); // collect the rows first when a non-default sort order is active
        }

        int items_len = 0;
        // Counting first lets the height be set once so addFileToView can write rows by index. The
        // count matches the two passes: folders count only when fShowDirectories is on, and files
        // only when shouldAddFile accepts them.
        for (int i = 0; i < files.length; i++) { // Get the total of items we need
            fileName = xlate(files[i]);
            if (shouldAddFile(fileName)) {
                items_len++;
            }
        }

        fFileList.getData().setHeight(items_len);
        fNextID = 0;

        // put the folders in first, then files below them
        if (fShowDirectories && index == -2 && !fStopRequested) {
            // -2 makes addFileToView write into the preset rows at fNextID.
            addFilesToView(index, path, files, selectedFile, DIRECTORIES, vec);
        }

        if (!fStopRequested) {
            addFilesToView(index, path, files, selectedFile, M_FILES, vec);
        }

        // In sort mode no rows were written yet; sortByColumn now fills the table from vec in the
        // stored order.
        if ( (vec != null) & !fStopRequested) {
            sortByColumn(vec, fCurrentKeyColumn, false);
        }

        fFileList.layoutScrollbars();

        resources.waitForPendingImages();
        repaint();
    }

    /**
     * One pass over the names: DIRECTORIES adds every folder, and any other mode adds files that
     * pass shouldAddFile. Rows go either into vec or straight into the table; fStopRequested is
     * checked after each name.
     */
    private void addFilesToView(int index, String path, String[] files, String selectedFile,
                                int mode, Vector vec) {
        for (int i = 0; i < files.length; i++) {
            File file = new File(path, files[i]);
            String fileName = xlate(files[i]);

            boolean addFile = false;
            if (mode == DIRECTORIES && file.isDirectory()) {
                addFile = true;
            } else if (mode != DIRECTORIES && !file.isDirectory()) {
                if (shouldAddFile(fileName)) {
                    addFile = true;
                }
            }
            if (addFile) {
                if (vec != null) {
                    vec.addElement(getFileInfo(path, fileName));
                } else {
                    addFileToView(index, path, fileName, getFileIcon(file), false);
                }

                // Only direct filling can select selectedFile, as row fNextID - 1, the row just
                // written; in sort mode no row is selected.
                if (vec == null && selectedFile != null && fileName.equals(selectedFile)) {
                    fFileList.setSelectedIndex(fNextID - 1);
                    fFileList.setFirstRow(fNextID - 1);
                }
            }

            if (fStopRequested) {
                break;
            }
        }
    }

    /**
     * Decides by the first test that matches. A folder follows fShowDirectories alone and
     * fShowAllFiles admits every other name. fShowMatlabFiles admits each MATLAB-side type but not
     * the .c, .h, .adb and .ads group, which shows only with fShowRealtimeFiles on and
     * fShowMatlabFiles off; example: "a.c" with both flags on is hidden. Names of no listed type
     * show only under fShowAllFiles.
     */
    private boolean shouldAddFile(String fileName) {
        boolean addFile = false;
        if (new File(fPathName, fileName).isDirectory()){
            addFile = fShowDirectories; // directories follow only the directory filter
        } else if (fShowAllFiles) {
            addFile = true;
        } else if (isMFile(fileName)) {
            if (fShowMFiles || fShowMatlabFiles) {
                addFile = true;
            }
        } else if (isMatFile(fileName)) {
            if (fShowMatFiles || fShowMatlabFiles) {
                addFile = true;
            }
        } else if (isMdlFile(fileName)) {
            if (fShowMdlFiles || fShowMatlabFiles) {
                addFile = true;
            }
        } else if (isFigFile(fileName)) {
            if (fShowFigFiles || fShowMatlabFiles) {
                addFile = true;
            }
        } else if (isPFile(fileName)) {
            if (fShowPFiles || fShowMatlabFiles) {
                addFile = true;
            }
        } else if (isStateflowFile(fileName)) {
            if (fShowStateflowFiles || fShowMatlabFiles) {
                addFile = true;
            }
        } else if (isRealtimeMatlabFile(fileName)) {
            if (fShowRealtimeFiles || fShowMatlabFiles) {
                addFile = true;
            }
        } else if (isRealtimeExternalFile(fileName)) {
            if (fShowRealtimeFiles && !fShowMatlabFiles) {
                addFile = true;
            }
        } else if ((fShowMexFiles || fShowMatlabFiles) &&
                   isAMexFile(fileName)) {
            addFile = true;
        }

        return addFile;
    }

    /**
     * Maps a MEX extension to a type name: the generic native name when the extension matches the
     * running system, judged by PlatformInfo.isWindows or the os.name property, otherwise the
     * system-specific name. The hp extension always gets its specific name, and any other name
     * gets empty text.
     */
    private static String getMexFileTypeString(String fileName) {
        if (isWinMexFile(fileName)) {
            if (PlatformInfo.isWindows()) {
                return sRes.getString("ftype.MEXfile");
            } else {
                return sRes.getString("ftype.MEXfile.win32");
            }
        } else if (isSol2MexFile(fileName)) {
            if (System.getProperty("os.name").equals("Solaris")) {
                return sRes.getString("ftype.MEXfile");
            } else {
                return sRes.getString("ftype.MEXfile.sol2");
            }
        } else if (isLinuxMexFile(fileName)) {
            if (System.getProperty("os.name").equals("Linux")) {
                return sRes.getString("ftype.MEXfile");
            } else {
                return sRes.getString("ftype.MEXfile.glnx86");
            }
        } else if (isSgiMexFile(fileName)) {
            if (System.getProperty("os.name").equals("Irix")) {
                return sRes.getString("ftype.MEXfile");
            } else {
                return sRes.getString("ftype.MEXfile.sgi");
            }
        } else if (isAlphaMexFile(fileName)) {
            if (System.getProperty("os.name").equals("Compaq's Digital UNIX")) {
                return sRes.getString("ftype.MEXfile");
            } else {
                return sRes.getString("ftype.MEXfile.alpha");
            }
        } else if (isAixMexFile(fileName)) {
            if (System.getProperty("os.name").equals("AIX")) {
                return sRes.getString("ftype.MEXfile");
            } else {
                return sRes.getString("ftype.MEXfile.ibm");
            }
        } else if (isHpMexFile(fileName)) {
            return sRes.getString("ftype.MEXfile.hp700");
        }
        return "";
    }

    /**
     * True only for a MEX extension that getMexFileTypeString labels native, so Run ignores MEX
     * files built for other systems.
     */
    private static boolean isANativeMexFile(String fileName) {
        if (isAMexFile(fileName) &&
            getMexFileTypeString(fileName).equals(sRes.getString("ftype.MEXfile"))) {
            return true;
        }
        return false;
    }

    private static boolean isAMexFile(String fileName) {
        if (isWinMexFile(fileName) ||
            isSol2MexFile(fileName) ||
            isLinuxMexFile(fileName) ||
            isSgiMexFile(fileName) ||
            isAlphaMexFile(fileName) ||
            isAixMexFile(fileName) ||
            isHpMexFile(fileName)) {
                return true;
        } else {
                return false;
        }
    }

    /**
     * First match wins, with folders tested before any extension. Unknown extensions give empty
     * text, which the type sort places last in ascending order.
     */
    private String getFileType(File file) {
        String fileName = file.getName();
        String fileType = "";

        if (file.isDirectory()) {
            fileType = sRes.getString("ftype.Folder");
        } else if (isMFile(fileName)) {
            fileType = sRes.getString("ftype.Mfile");
        } else if (isMatFile(fileName)) {
            fileType = sRes.getString("ftype.MATfile");
        } else if (isMdlFile(fileName)) {
            fileType = sRes.getString("ftype.SimulinkModel");
        } else if (isFigFile(fileName)) {
            fileType = sRes.getString("ftype.Figurefile");
        } else if (isPFile(fileName)) {
            fileType = sRes.getString("ftype.Pfile");
        } else if (isStateflowFile(fileName)) {
            fileType = sRes.getString("ftype.CDRfile");
        } else if (isRtwFile(fileName)) {
            fileType = sRes.getString("ftype.RTWfile");
        } else if (isTmfFile(fileName)) {
            fileType = sRes.getString("ftype.TMFfile");
        } else if (isTlcFile(fileName)) {
            fileType = sRes.getString("ftype.TLCfile");
        } else if (isCFile(fileName)) {
            fileType = sRes.getString("ftype.Cfile");
        } else if (isHFile(fileName)) {
            fileType = sRes.getString("ftype.Hfile");
        } else if (isAdbFile(fileName)) {
            fileType = sRes.getString("ftype.ADBfile");
        } else if (isAdsFile(fileName)) {
            fileType = sRes.getString("ftype.ADSfile");
        } else if (isAMexFile(fileName)) {
            fileType = getMexFileTypeString(fileName);
        }
        return fileType;
    }

    /**
     * Builds the four cell texts of one entry: name, type, date and, only when fShowHelp is set,
     * the H1 line with null turned into empty text. With help on, each listed M file is opened and
     * read during a fill.
     */
    private String[] getFileInfo(String path, String fileName) {
        String[] items = new String[4];
        items[0] = fileName;

        items[1] = getFileType(new File(path, fileName));

        items[2] = getDateAndTimeOfFile(new File(path, fileName));

        // The path is joined with the separator here, and getH1Line handles folders through their
        // Contents.m.
        if (fShowHelp) {
            String desc = getH1Line(new StringBuffer(String.valueOf(path)).append(fSeparator).append(items[0]).toString());

            if (desc != null) {
                items[3] = desc;
            } else {
                items[3] = "";
            }
        } else {
            items[3] = "";
        }
        return items;
    }

    /**
     * refreshView true appends a new row at the end, as refreshDirectory does for newly found
     * files. false writes the four cells of row fNextID and advances it, which needs the table
     * height preset.
     */
    private void addFileToView(int index, String path, String fileName,
                               Image icon, boolean refreshView) {
        String[] items = getFileInfo(path, fileName);

        if (refreshView) { // we only need to add this one file
            fFileList.addItem(items);
            fFileList.setCellData(fFileList.getItemCount() - 1, 0,
                                  new LabeledImageResource(icon, items[0]));
        } else { // we are cycling through the list of files
            fFileList.setCellData(fNextID, 0, new LabeledImageResource(icon, items[0]));
            fFileList.setCellData(fNextID, 1, items[1]);
            fFileList.setCellData(fNextID, 2, items[2]);
            fFileList.setCellData(fNextID++, 3, items[3]);
        }
    }

    /**
     * Uses the native timestamp text when it is not empty; otherwise builds "Mon d, yyyy" from US
     * English formats and adds the short local time. The year is the last four characters of the
     * long date.
     */
    protected String getDateAndTimeOfFile(File file) {
        String fileDateAndTime = "";

        fileDateAndTime = NativeJava.getFileTimestamp(file.getAbsolutePath());

        if (fileDateAndTime.equals("")) {
            long fileDateAndTimeMillis = file.lastModified();
            Date date = new Date(fileDateAndTimeMillis);

			// use English as the default locale
			Locale myLocale = new java.util.Locale("en", "US");
            String dateYear = DateFormat.getDateInstance(DateFormat.LONG, myLocale).format(date);
            dateYear = dateYear.substring(dateYear.length() - 4);

			DateFormat df2 = DateFormat.getDateInstance(DateFormat.MEDIUM, myLocale);
			df2.setTimeZone(TimeZone.getDefault());
            String dateMonthDay = df2.format(date);
            // Keeps everything through the comma and space: "Jan 5, 2001" gives "Jan 5, ", so the
            // joined result reads "Jan 5, 2001".
            dateMonthDay = dateMonthDay.substring(0, dateMonthDay.indexOf(", ") + 2);

            String dateString = new StringBuffer(dateMonthDay).append(dateYear).toString();
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            timeFormat.setTimeZone(TimeZone.getDefault());
            String timeString = timeFormat.format(date);

            // Example: "9:05 AM" has seven characters and gets a leading space so it lines up
            // under "10:05 AM".
            if (timeString.length() == 7) { // single-digit hour
                timeString = new StringBuffer(" ").append(timeString).toString(); // add space for formatting
            }
            fileDateAndTime = new StringBuffer(dateString).append(" ").append(timeString).toString();
        }
        return fileDateAndTime;
    }

    /**
     * Picks an icon by the first matching test. .cdr files share the M icon, .fig files use the
     * MATLAB icon, and a list of data extensions such as .txt or .csv gets the data icon; anything
     * else gets the document icon.
     */
    public Image getFileIcon(File file) {
        String fileName = file.getName();

        if (file.isDirectory()) {
            return fFilePic[FOLDER_PIC];
        } else if (isMFile(fileName) || isStateflowFile(fileName)) {
            return fFilePic[M_PIC];
        } else if (isMatFile(fileName)) {
            return fFilePic[MAT_PIC];
        } else if (isPFile(fileName)) {
            return fFilePic[P_PIC];
        } else if (isMdlFile(fileName)) {
            return fFilePic[MDL_PIC];
        } else if (isTlcFile(fileName)) {
            return fFilePic[TLC_PIC];
        } else if (isHtmlFile(fileName)) {
            return fFilePic[HTML_PIC];
        } else if (isFigFile(fileName)) {
            return fMatlabIcon;
        } else if (isAMexFile(fileName)) {
            return fFilePic[MEX_PIC];
        }

        // Lowercased on Windows only, so ".TXT" gets the data icon there but not elsewhere.
        if (PlatformInfo.isWindows()) { fileName = fileName.toLowerCase(); }
        if (fileName.endsWith(".gif") || fileName.endsWith(".cur") ||
            fileName.endsWith(".hdf") || fileName.endsWith(".ico") ||
            fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") ||
            fileName.endsWith(".mat") || fileName.endsWith(".avi") ||
            fileName.endsWith(".png") || fileName.endsWith(".au") ||
            fileName.endsWith(".snd") || fileName.endsWith(".wav") ||
            fileName.endsWith(".csv") || fileName.endsWith(".xls") ||
            fileName.endsWith(".wk1") || fileName.endsWith(".tif") ||
            fileName.endsWith(".tiff") || fileName.endsWith(".txt") ||
            fileName.endsWith(".dat") || fileName.endsWith(".dlm") ||
            fileName.endsWith(".tab") || fileName.endsWith(".bmp") ||
            fileName.endsWith(".pcx")) {
                return fFilePic[DATA_PIC];
        }
        return fFilePic[DOC_PIC];
    }

    /**
     * Works in place in one char array, writing behind the read index, so the result is the first
     * c characters. A match needs two characters after the %: "a%20b" becomes "a b", while a
     * trailing "%2" is kept.
     */
    public static String xlate(String s) { // replaces each "%20" with a space
        char[] chars = s.toCharArray();
        int c = 0;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '%' && (i < chars.length-2) && (chars[i+1] == '2') && (chars[i+2] == '0') ) {
                chars[c++] = ' ';
                i += 2;
            } else {
                chars[c++] = chars[i];
            }
        }
        return String.valueOf(chars, 0, c);
    }

    /**
     * Sends uiopen for each selected file with its full path. Only the last selected row gets an
     * EvalObserver, which puts back the normal cursor when MATLAB finishes, so the wait cursor
     * stays until then. A folder is entered with cd only when it is the only selection.
     */
    public void openSelectedFiles() {
        int[] selectedIndex = fFileList.getSelectedIndexes();
        String file;
        String path = getCurrentDirectoryName();

            if (selectedIndex.length > 0) {
                boolean openingFile = false;
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String[] inputParams = new String[2];
                boolean firstSel = true;

                for (int i = 0; i < selectedIndex.length; i++) {
                    file = fFileList.getItem(selectedIndex[i]);
                    // The separator is appended once; later rounds find it already there.
                    if (!path.endsWith(fSeparator)) {
                        path = new StringBuffer(path).append(fSeparator).toString();
                    }
                    inputParams[0] = StringUtils.fromJavaPath(new StringBuffer(path).append(file).toString());
                    inputParams[1] = "1";
                    File file2 = new File(inputParams[0]);

                    if (fileExists(file)) {
                        if (file2.isFile() && fMatlab != null) {

                            String fileOpenString = new StringBuffer("uiopen('").append(StringUtils.quoteSingleQuotes(inputParams[0])).append("',1)").toString();

                            // Earlier files open without a callback; only the final call restores
                            // the cursor.
                            if (i < selectedIndex.length - 1) {
                                fMatlab.evalConsoleOutput(fileOpenString);
                            } else {
                                openingFile = true;
                                fMatlab.evalConsoleOutput(fileOpenString, new EvalObserver());
                            }
                        }

                        // only a single selected folder is opened
                        if (file2.isDirectory() && selectedIndex.length == 1 && firstSel) {
                            // A folder that cannot be listed shows an alert instead of a cd.
                            if (file2.list() == null) {
                                MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                                                      sRes.getString("error.CannotChangetoDirectory"), MWAlert.BUTTONS_OK);
                            } else if (fMatlab != null) {
                               fMatlab.evalConsoleOutput(new StringBuffer("cd('").append(StringUtils.quoteSingleQuotes(inputParams[0])).append("')").toString());
                            }
                            setCursor(Cursor.getDefaultCursor());
                            openingFile = true;
                        }
                    }
                    firstSel = false;
                }

                if (!openingFile) {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
    }

    /**
     * Checks the row name against the shown directory. When the file is gone it shows an alert and
     * refreshes, which removes vanished rows, so row indexes held by the caller may no longer
     * match after a false result.
     */
    private boolean fileExists(String fileName) {
        boolean exists = true;
        fileName = StringUtils.fromJavaPath(new StringBuffer(String.valueOf(getCurrentDirectoryName())).append("/").append(fileName).toString());
            File item = new File(fileName);
            if (!item.exists()) {
                Object[] args = {fileName};
                MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("CurrentDirectory"),
                                      MessageFormat.format(sRes.getString(
                                                "error.FileOrFolderDoesNotExist"), args), MWAlert.BUTTONS_OK);

                exists = false;
                refreshDirectory(false);
            }
        return exists;
    }

    /**
     * Sends "cd .." to MATLAB without changing the view; the view moves only when MATLAB's
     * directory is reported back through CwdCallback.
     */
    public void goUpDir() {
        fMatlab.evalConsoleOutput("cd ..");
    }

    /**
     * When the comment area is shown, fills it from the selected row's localized file name, then
     * scrolls it to the top.
     */
    private void updateCommentBlock() {
        if (fShowCommentBlock) {
            int index = fFileList.getSelectedIndex();
            String name = "";

            if (index != -2) { // condition exists if user deselects item
                name = StringUtils.getLocalizedFilename(new StringBuffer(String.valueOf(getCurrentDirectoryName())).append(fSeparator).append(fFileList.getItem(index)).toString());
                fCommentDisplay.setText(getCommentBlock(name));
            } else {
                fCommentDisplay.setText(sRes.getString("msg.SelecttoDisplay"));
            }
            fCommentDisplay.setSel(0, 0); // scroll to top
        }
    }

    /**
     * Recomputes every file command from the selection, the directory's write access, focus and
     * the clipboard. With a selection, Open and Edit are on, cut and delete need write access,
     * rename needs one row and write access, Run one runnable file, Help one M file, Import one
     * non-folder, and add-to-path a folder anywhere in the selection. Cut and copy change only
     * while the table holds focus.
     */
    private void enableCommands() {
        if (fCenter == null) {
            return;
        }

        int[] selectedIndex = fFileList.getSelectedIndexes();
        String file = fFileList.getItem(fFileList.getSelectedIndex());

        boolean writeable = new File(getCurrentDirectoryName()).canWrite();
        fNewMenu.setEnabled(writeable);
        fCenter.setCommandEnabled(-101, writeable); // new menu item
        fCenter.setCommandEnabled(15, writeable); // new menu item
        // While the directory field has focus, paste follows that field's own clipboard.
        if (fCwdDisplayPanel.getCwdDisplay().hasFocus()) { // paste
            fCenter.setCommandEnabled(920, fCwdDisplayPanel.getCwdDisplay().canPaste());
        } else if (fLastFocusOwner == fFileList) {
            fCenter.setCommandEnabled(920, (writeable && (fFileClipboard.size() > 0)));
        }
        fCenter.setCommandEnabled(17, (fSimulinkInstalled & writeable)); // startup new model

        // With nothing selected every selection command is switched off and the method ends here.
        if (selectedIndex.length == 0 || file == null) {
            fCenter.setCommandEnabled(140, false);
            fCenter.setCommandEnabled(16, false);
            if (fLastFocusOwner == fFileList) {
                fCenter.setCommandEnabled(900, false); // leave normal edit menu ops disabled
                fCenter.setCommandEnabled(910, false);
            }
            fCenter.setCommandEnabled(13, false);
            fCenter.setCommandEnabled(1070, false);
            fCenter.setCommandEnabled(10, false);
            fCenter.setCommandEnabled(11, false);
            fCenter.setCommandEnabled(14, false);
            fCenter.setCommandEnabled(31, false);
            fCenter.setCommandEnabled(32, false);
            return;
        } else {
            fCenter.setCommandEnabled(140, true);
            fCenter.setCommandEnabled(16, true);
            if (fLastFocusOwner == fFileList) {
                fCenter.setCommandEnabled(910, true);
            }
            fCenter.setCommandEnabled(13, false);
            if (writeable) {
                if (fLastFocusOwner == fFileList) {
                    fCenter.setCommandEnabled(900, true);
                }
                fCenter.setCommandEnabled(1070, true);
            }

            File selectedFile = new File(getCurrentDirectoryName(), file);

            // Copy stays off for a single selected folder, since copying refuses folders.
            if (selectedIndex.length == 1) { // enable only for single selections
                if (writeable) {
                	fCenter.setCommandEnabled(13, true);
                }
                if (selectedFile.isDirectory() && fLastFocusOwner == fFileList) {
                    fCenter.setCommandEnabled(910, false);
                }
            }

            if (selectedIndex.length == 1 && !selectedFile.isDirectory() &&
                    isMatlabRunnableFile(file)) {
                fCenter.setCommandEnabled(10, true);
            } else {
                fCenter.setCommandEnabled(10, false);
            }

            if (selectedIndex.length == 1 && !selectedFile.isDirectory() &&
                    isMFile(file)) {
                fCenter.setCommandEnabled(14, true);
            } else {
                fCenter.setCommandEnabled(14, false);
            }

            if (selectedIndex.length == 1 && !selectedFile.isDirectory()) {
                fCenter.setCommandEnabled(11, true);
            } else {
                fCenter.setCommandEnabled(11, false);
            }

            // Add-to-path commands need at least one folder among the selected rows.
            boolean needToEnable = false;
            for (int i = 0; i < selectedIndex.length; i++) {
                String path = StringUtils.fromJavaPath(new StringBuffer(String.valueOf(getCurrentDirectoryName())).append("/").append(fFileList.getItem(selectedIndex[i])).toString());
                File isDir = new File(path);
                if (isDir.isDirectory()) {
                    needToEnable = true;
                }
            }
            if (needToEnable) {
                fCenter.setCommandEnabled(31, true);
                fCenter.setCommandEnabled(32, true);
            } else {
                fCenter.setCommandEnabled(31, false);
                fCenter.setCommandEnabled(32, false);
            }
        }
    }

    /**
     * Column 0's header names the active filter: a fixed label for all files or MATLAB files,
     * otherwise the shown types joined by the localized separator and followed by trailing text.
     * Example: M and MAT on give "M", the separator, "MAT", a space, then AfterListofTypes. With
     * no type on the header is the trailing text alone.
     */
    public void setColumnHeaders() {
        String fileTypeString = "";
        String separateString;
        boolean firstOne = true;

        if (fShowAllFiles) {
            fileTypeString = sRes.getString("header.Allfiles");
        } else if (fShowMatlabFiles) {
            fileTypeString = sRes.getString("header.MATLABFiles");
        } else { // list the file types that are shown
            separateString = sRes.getString("ListSeparator");
            if (fShowMFiles) {
                fileTypeString = "M";
                firstOne = false;
            }
            if (fShowMatFiles) {
                if (firstOne == false) {
                    fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                }
                fileTypeString = new StringBuffer(fileTypeString).append("MAT").toString();
                firstOne = false;
            }
            if (fShowMexFiles) {
                if (firstOne == false) {
                    fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                }
                fileTypeString = new StringBuffer(fileTypeString).append("MEX").toString();
                firstOne = false;
            }

            if (fShowFigFiles) {
                if (firstOne == false) {
                    fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                }
                fileTypeString = new StringBuffer(fileTypeString).append("FIG").toString();
                firstOne = false;
            }

            if (fShowPFiles) {
                if (firstOne == false) {
                    fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                }
                fileTypeString = new StringBuffer(fileTypeString).append("P").toString();
                firstOne = false;
            }

            if (fShowMdlFiles) {
                if (firstOne == false) {
                    fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                }
                fileTypeString = new StringBuffer(fileTypeString).append("MDL").toString();
                firstOne = false;
            }

            if (fShowStateflowFiles) {
                if (firstOne == false) {
                    fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                }
                fileTypeString = new StringBuffer(fileTypeString).append("CDR").toString();
                firstOne = false;
            }

            // One flag adds seven names, matching the seven extensions that flag covers in
            // shouldAddFile.
            if (fShowRealtimeFiles) {
                if (firstOne == false) {
                    fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                }
                fileTypeString = new StringBuffer(fileTypeString).append("RTW").toString();
                fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                fileTypeString = new StringBuffer(fileTypeString).append("TMF").toString();
                fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                fileTypeString = new StringBuffer(fileTypeString).append("TLC").toString();
                fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                fileTypeString = new StringBuffer(fileTypeString).append("C").toString();
                fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                fileTypeString = new StringBuffer(fileTypeString).append("H").toString();
                fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                fileTypeString = new StringBuffer(fileTypeString).append("ADB").toString();
                fileTypeString = new StringBuffer(fileTypeString).append(separateString).toString();
                fileTypeString = new StringBuffer(fileTypeString).append("ADS").toString();
                firstOne = false;
            }

            // Adds the space only after at least one type name, so an empty list does not start
            // with a space.
            if (firstOne == false) { // space before the trailing text when any type is listed
                fileTypeString = new StringBuffer(fileTypeString).append(" ").toString();
            }

            fileTypeString = new StringBuffer(fileTypeString).append(sRes.getString("AfterListofTypes")).toString();
        }

        String columnHeaders[] = new String[4];
        columnHeaders[0] = fileTypeString;
        columnHeaders[1] = sRes.getString("header.FileType");
        columnHeaders[2] = sRes.getString("header.LastModified");
        columnHeaders[3] = sRes.getString("header.Description");

        fFileList.setHeaders(columnHeaders);
    }

    /**
     * Packs the filter flags with the same bit values the constructor reads, so passing the result
     * back as specialDisplayFlags restores the filters. Column and comment block bits are not
     * included.
     */
    public int getFileFilter() {
        int filter = 0;

        if (fShowMFiles) {
            filter |= 1;
        }
        if (fShowMatFiles) {
            filter |= 4;
        }
        if (fShowMexFiles) {
            filter |= 2;
        }
        if (fShowMdlFiles) {
            filter |= 8;
        }
        if (fShowFigFiles) {
            filter |= 0x400;
        }
        if (fShowPFiles) {
            filter |= 0x800;
        }
        if (fShowStateflowFiles) {
            filter |= 0x2000;
        }
        if (fShowRealtimeFiles) {
            filter |= 0x4000;
        }
        if (fShowMatlabFiles) {
            filter |= 0x1000;
        }
        if (fShowAllFiles) {
            filter |= 0x10;
        }
        if (fShowDirectories) {
            filter |= 0x20;
        }
        return filter;
    }

    /**
     * fullRefresh reloads everything. Otherwise the table is updated in place: rows whose file is
     * gone are removed, and names that pass the filter but have no row are appended at the end,
     * unsorted. Rows whose file still exists keep their old date and description text.
     */
    public void refreshDirectory(boolean fullRefresh) {
        if (fDoNotRefresh) {
            fDoNotRefresh = false;
            return;
        }

        if (fullRefresh) {
            updateNewDirectory(getCurrentDirectoryName());
            return;
        }

        QSortAlgorithm sortAlgo = new QSortAlgorithm();
        String currentPath = getCurrentDirectory();
        String[] files = new File(currentPath).list();

        if (files == null) {
            System.out.println(sRes.getString("msg.FileIsNull"));
            return;
        }

        if (PlatformInfo.getPlatform() != 0) {
            sortAlgo.sort(files);
        }

        // deleted files
        for (int i = 0; i < fFileList.getItemCount(); i++) {
            // Paths come from getCurrentDirectory, the same fPathName the rows were listed from.
            File deletedFile = new File(currentPath, fFileList.getItem(i));
            if (!deletedFile.exists()) {
                // i-- checks again the row that moved into slot i after the removal.
                fFileList.removeItem(i--);
            }
        }

        String fileName;
        for (int i = 0; i < files.length; i++) { // updated/new files
            File file = new File(currentPath, files[i]);
            fileName = xlate(files[i]);

            if (shouldAddFile(fileName)) {
                boolean newFile = true;
                // A linear search for each name, so this pass does up to names × rows comparisons.
                for (int j = 0; j < fFileList.getItemCount(); j++) {
                    if (fileName.equals(fFileList.getItem(j))) {
                        newFile = false;
                        break;
                    }
                }
                // New rows are appended with refreshView true, outside the fNextID sequence used
                // by full fills.
                if (newFile) {
                    addFileToView(-2, currentPath, fileName,
                                  getFileIcon(file), true);
                }
            }
        }
    }

  // <<< Action routines >>> ////////////////////////////////////////////////////////////////////

    public void toggleShowCommentBlock() {
        showCommentBlock(!fShowCommentBlock);
    }

    /**
     * Each toggle flips its flag, sets the matching checkbox to the new state and reloads with the
     * new filter.
     */
    public void toggleShowMFiles() {
        fShowMFiles = !fShowMFiles;
        fShowMFilesMenuItem.setState(fShowMFiles);
        updateInfo();
    } // end toggleShowMFiles

    public void toggleShowMatFiles() {
        fShowMatFiles = !fShowMatFiles;
        fShowMatFilesMenuItem.setState(fShowMatFiles);
        updateInfo();
    }

    public void toggleShowMexFiles() {
        fShowMexFiles = !fShowMexFiles;
        fShowMexFilesMenuItem.setState(fShowMexFiles);
        updateInfo();
    }

    public void toggleShowMdlFiles() {
        fShowMdlFiles = !fShowMdlFiles;
        fShowMdlFilesMenuItem.setState(fShowMdlFiles);
        updateInfo();
    }

    public void toggleShowFigFiles() {
        fShowFigFiles = !fShowFigFiles;
        fShowFigFilesMenuItem.setState(fShowFigFiles);
        updateInfo();
    }

    public void toggleShowPFiles() {
        fShowPFiles = !fShowPFiles;
        fShowPFilesMenuItem.setState(fShowPFiles);
        updateInfo();
    }

    public void toggleShowStateflowFiles() {
        fShowStateflowFiles = !fShowStateflowFiles;
        fShowStateflowFilesMenuItem.setState(fShowStateflowFiles);
        updateInfo();
    }

    public void toggleShowRealtimeFiles() {
        fShowRealtimeFiles = !fShowRealtimeFiles;
        fShowRealtimeFilesMenuItem.setState(fShowRealtimeFiles);
        updateInfo();
    }

    public void toggleShowMatlabFiles() {
        fShowMatlabFiles = !fShowMatlabFiles;
        fShowMatlabFilesMenuItem.setState(fShowMatlabFiles);
        updateInfo();
    }

    public void toggleShowAllFiles() {
        fShowAllFiles = !fShowAllFiles;
        fShowAllFilesMenuItem.setState(fShowAllFiles);
        updateInfo();
    }

    public void toggleShowDirectories() {
        fShowDirectories = !fShowDirectories;
        fShowDirectoriesMenuItem.setState(fShowDirectories);
        updateInfo();
    }

    /**
     * Waits for any running load to finish, then rebuilds the header and reloads on this thread.
     */
    private void updateInfo() {
        waitForLoadingThreadToStop(false);
        setColumnHeaders();
        updateNewDirectory(getCurrentDirectoryName());
    }

    public boolean getShowMFiles() {
        return fShowMFiles;
    }

    public boolean getShowMatFiles() {
        return fShowMatFiles;
    }

    public boolean getShowMdlFiles() {
        return fShowMdlFiles;
    }

    public boolean getShowMexFiles() {
        return fShowMexFiles;
    }

    public boolean getShowFigFiles() {
        return fShowFigFiles;
    }

    public boolean getShowPFiles() {
        return fShowPFiles;
    }

    public boolean getShowStateflowFiles() {
        return fShowStateflowFiles;
    }

    public boolean getShowRealtimeFiles() {
        return fShowRealtimeFiles;
    }

    public boolean getShowMatlabFiles() {
        return fShowMatlabFiles;
    }

    public boolean getShowAllFiles() {
        return fShowAllFiles;
    }

    public boolean getShowDirectories() {
        return fShowDirectories;
    }

  // <<< Global class methods >>> ////////////////////////////////////////////////////////////////////

    public void createFileViewFrame(String path) {
        // Puts this view into a new 600 × 400 frame at (20, 40). Closing the frame clears
        // sFileView so that invoke builds a fresh view next time. A null path keeps whatever
        // directory loading has already begun.
        MWFrame f = new MWFrame(sRes.getString("CurrentDirectory"));
        f.add(this, "Center");
        f.addWindowListener(new FileViewWindowAdapter(this, this));
        f.setLocation(20, 40);
        f.setSize(600, 400);
        f.setVisible(true);
        this.setVisible(true);

        if (path != null) {
            setPathName(path);
        }
    }

    /**
     * Reuses the one open view when sFileView is set and points it at initialDirectory; otherwise
     * builds a view in its own frame.
     */
    public static void invoke(String initialDirectory) {
        if (sFileView == null) {
            FileView f = new FileView();
            f.createFileViewFrame(initialDirectory);
        } else {
            sFileView.setPathName(initialDirectory);
        }
    }

    public static void invoke() {
        invoke(null);
    }

    /**
     * Opens a stand-alone view with no command center.
     */
    public static void main(String[] args) {
        invoke();
    }

    /**
     * Receives MATLAB's reply to cd. A null reply is ignored; otherwise the trimmed text is always
     * stored as fCurrentMatlabDirectory and the view moves there.
     */
    private class CwdCallback implements CompletionObserver {
        int fReplyType;

        public CwdCallback(int replyType) {
            fReplyType = replyType;
        }

        public void completed(int bytes, Object value) {
            if (value == null) {
                return;
            }

            if (fReplyType == CWD_REPLY) {
               String reply = ((String) value).trim();
               fCurrentMatlabDirectory = reply;
                if (fAlwaysShowCWD || !fIsInitialPathSet) {
                    // true means no cd is sent back for a directory MATLAB has just reported.
                    setPathName(reply, true);
                    fIsInitialPathSet = true;
                }
            }
        }
    }

    /**
     * Reads the event id from the message. For id 1073741824, the same value as the 0x40000000
     * mask given at registration, it asks MATLAB for its directory again unless
     * fDoNotChangeDirectory is set.
     */
    private class WorkspaceCallback implements CompletionObserver {
        int fReplyType;

        public WorkspaceCallback(int replyType) {
            fReplyType = replyType;
        }
        public void completed(int bytes, Object value) {
            MWMessage msg = (MWMessage)value;
            int messageType = ((Integer)msg.findData("eventid", Integer.class)).intValue();

            if (messageType == 1073741824) {
                if (!fDoNotChangeDirectory) {
                    setPathToCwd();
                    fDoNotChangeDirectory = false;
                }
            }
        }
    }

    /**
     * Puts the trimmed text of MATLAB's whos reply for a MAT file into the comment area.
     */
    private class WhosCallback implements CompletionObserver {
        public WhosCallback() {}
        public void completed(int bytes, Object value) {
            String reply = ((String) value).trim();
            fCommentDisplay.setText(reply);
        }
    }

    /**
     * Every extension test lowercases the name on Windows only, so there "A.M" is an M file while
     * elsewhere the match is case sensitive.
     */
    private static boolean isMFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".m");
    }

    private static boolean isMatFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".mat");
    }

    private static boolean isPFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".p");
    }

    private static boolean isMdlFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".mdl");
    }

    private static boolean isFigFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".fig");
    }

    private static boolean isStateflowFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".cdr");
    }

    private static boolean isHtmlFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".html");
    }

    private static boolean isRtwFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".rtw");
    }

    private static boolean isTmfFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".tmf");
    }

    private static boolean isTlcFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".tlc");
    }

    private static boolean isCFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".c");
    }

    private static boolean isHFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".h");
    }

    private static boolean isAdbFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".adb");
    }

    private static boolean isAdsFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".ads");
    }

    /**
     * rtw, tmf and tlc form the MATLAB-side group, which either fShowRealtimeFiles or
     * fShowMatlabFiles shows in shouldAddFile.
     */
    private static boolean isRealtimeMatlabFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        if (file.endsWith(".rtw") || file.endsWith(".tmf") ||
            file.endsWith(".tlc")) {
            return true;
        }
        return false;
    }

    /**
     * c, h, adb and ads form the external group, which shouldAddFile shows only with
     * fShowRealtimeFiles on and fShowMatlabFiles off.
     */
    private static boolean isRealtimeExternalFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        if (file.endsWith(".c") || file.endsWith(".h") ||
            file.endsWith(".adb") || file.endsWith(".ads")) {
            return true;
        }
        return false;
    }

    /**
     * Run is offered for M files, P files and MEX files native to the running system.
     */
    private static boolean isMatlabRunnableFile(String file) {
        if (isMFile(file) || isPFile(file) || isANativeMexFile(file)) {
            return true;
        }
        return false;
    }

    private static boolean isWinMexFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".dll");
    }

    private static boolean isSol2MexFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".mexsol");
    }

    private static boolean isLinuxMexFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".mexglx");
    }

    /**
     * Both ".mexsg" and ".mexsg64" count.
     */
    private static boolean isSgiMexFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        if (file.endsWith(".mexsg") || file.endsWith(".mexsg64")) {
            return true;
        }
        return false;
    }

    private static boolean isAlphaMexFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".mexaxp");
    }

    private static boolean isAixMexFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".mexrs6");
    }

    private static boolean isHpMexFile(String file) {
        if (PlatformInfo.isWindows()) { file = file.toLowerCase(); }
        return file.endsWith(".mexhp7");
    }

    /**
     * Focus in the directory field sends edit commands there. enableCommands runs on gain and on
     * loss, so paste follows the field's clipboard only while it has focus.
     */
    private class CwdFocusListener implements FocusListener {
        public void focusGained(FocusEvent fe) {
            fLastFocusOwner = fCwdDisplayPanel;
            enableCommands();
        }

        public void focusLost(FocusEvent fe) {
            enableCommands();
        }
    }

    /**
     * Only records the table as the last focus owner; command states are recomputed on the next
     * selection change.
     */
    private class FileViewFocusListener implements FocusListener {
        public void focusGained(FocusEvent fe) {
            fLastFocusOwner = fFileList;
        }

        public void focusLost(FocusEvent fe) {}
    }

    /**
     * After MWWindowActivater's own closing handling, clears sFileView so that invoke creates a
     * new view.
     */
    static class FileViewWindowAdapter extends MWWindowActivater {
        private FileView fileView;

        public FileViewWindowAdapter(FileView fv, Component comp) {
            super(comp);
            this.fileView = fv;
        }

        public void windowClosing(WindowEvent e) {
            super.windowClosing(e);
            sFileView = null;
        }
    }

    /**
     * Enter opens the selection; Backspace goes up and Delete deletes when commands 5 and 1070 are
     * enabled or there is no command center; Ctrl+F opens the find dialog; a lowercase letter or
     * digit jumps to the next row whose name starts with it.
     */
    static class FileViewKeyListener extends KeyAdapter {
        private FileView fileView;

        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_ENTER) {
                fileView.openSelectedFiles();

            } else if (keyCode == KeyEvent.VK_BACK_SPACE) {
                if (fileView.fCenter == null || fileView.fCenter.getCommandEnabled(5)) {  // up a dir
                    fileView.goUpDir();
                }

            } else if (keyCode == KeyEvent.VK_DELETE) {
                if (fileView.fCenter == null || fileView.fCenter.getCommandEnabled(1070)) {  // delete
                    fileView.deleteSelectedFiles();
                }

            } else if ((keyCode == KeyEvent.VK_F) && (e.getModifiers() == KeyEvent.CTRL_MASK)) { // ctrl-F
                // getModifiers must equal CTRL_MASK exactly, so Ctrl+Shift+F does not open the
                // dialog.
                MWReplaceDialog.invoke(fileView.getFrame(), 2, null, "", 0);

            } else { // jump to next item alphabetically
                char letter = e.getKeyChar();

                // Only lowercase letters and digits are matched; row names are lowercased before
                // the compare.
                if ((letter >= 'a' && letter <= 'z') || (letter >= '0' && letter <= '9')) {
                    int origIndex = fileView.fFileList.getSelectedIndex();

                    if (origIndex == -2) { // no items chosen so start at the beginning
                        origIndex = -1;
                    }
                    boolean cycled = false;
                    boolean found = false;

                    // The search starts after the current row, wraps once to row 0 and stops
                    // before reaching the start again; with no selection it scans from row 0
                    // without wrapping. Example: rows apple, bird, avocado with bird selected and
                    // key a select avocado; pressing a again wraps to apple. With no match it
                    // beeps.
                    if (origIndex < fileView.fFileList.getItemCount()) {
                        int i = origIndex + 1;
                        if (i == fileView.fFileList.getItemCount()) {
                            i = 0;
                            cycled = true;
                        }

                        while (!found && (!cycled || i != origIndex) && i < fileView.fFileList.getItemCount()) {
                            if (fileView.fFileList.getItem(i).toLowerCase().
                                                      charAt(0) == letter) {
                                fileView.fFileList.scrollToCell(i, 0);
                                fileView.fFileList.setSelectedIndex(i);
                                found = true;
                                break;
                            }

                            // Wraps by setting i to -1 so the increment lands on 0; allowed once,
                            // and only when a row was selected.
                            if (i == fileView.fFileList.getItemCount() - 1 && !cycled && origIndex >= 0) {
                                i = -1;
                                cycled = true;
                            }
                            i++;
                        }
                    }

                    if (!found) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            }
        }

        FileViewKeyListener(FileView fv) {
            this.fileView = fv;
        }
    }

    /**
     * Applies a finished cell edit to disk according to fCurrentEditOperation: creates a new M or
     * model file (-101, 17), renames (13) or makes a folder (15). newFile is the directory plus
     * the cell's new text. When that name already exists an alert shows, and the editor reopens,
     * except for a rename, whose cell gets its original name back.
     */
    private static class FileViewValueListener extends TableAdapter {
        private FileView fileView;

        public void editCommitted(TableEvent e) {

            int row = e.getRow();
            String oldFile = fileView.fFileList.getItem(row);
            String oldPath = fileView.getCurrentDirectoryName();
            File newFile = new File(oldPath, oldFile);
            String newPath = new StringBuffer(String.valueOf(oldPath)).append(fSeparator).append(newFile.getName()).toString();

            // A rename that keeps the same text closes the editor without touching the disk.
            if (fileView.fCurrentEditOperation == 13 && fileView.fCurrentFilename.equals(oldFile)) {
                fileView.fFileList.setEditable(false);
                return;
            }

            // Each branch below runs only when nothing of the new name exists yet.
            if (!newFile.exists()) {
                if (fileView.fCurrentEditOperation == -101 || fileView.fCurrentEditOperation == 17) {
                    String defaultFuncText = "";
                    BufferedWriter outfile = null;

                    try {
                        // For -101 and 17 an empty file is written first; an M file gets a
                        // three-line function template named after the file.
                        FileWriter outfileFw = new FileWriter(newPath);
                        outfile = new BufferedWriter(outfileFw);

                        if (outfile != null) {
                            if (isMFile(newPath)) {
                                // Drops the last two characters; example: "Untitled1.m" gives the
                                // line "function [ output_args ] = Untitled1( input_args )".
                                String tempString = oldFile.substring(0, oldFile.length() - 2); // strip out ".m"

                                outfile.write(new StringBuffer("function [ output_args ] = ").append(tempString).append("( input_args )\n").toString());
                                defaultFuncText = new StringBuffer(tempString.toUpperCase()).append(" ").append(sRes.getString("newm.SummaryHere")).toString();
                                outfile.write(new StringBuffer("%").append(defaultFuncText).append("\n").toString());
                                outfile.write(new StringBuffer("%  ").append(sRes.getString("newm.DetailsHere")).append("\n").toString());
                            }
                            outfile.close();

                            // A model name loses its four-character ".mdl" and MATLAB is asked to
                            // create and save a model of that name; fDoNotRefresh makes the next
                            // refreshDirectory return once without work.
                            if (isMdlFile(newPath)) {
                                String tempString = newFile.getName();
                                tempString = tempString.substring(0, tempString.length() - 4); // strip out ".mdl"
                                fileView.fDoNotRefresh = true; // skip the next refresh
                                fileView.fMatlab.evalConsoleOutput(new StringBuffer("save_system(new_system('").append(StringUtils.quoteSingleQuotes(tempString)).append("'))").toString());
                            }
                        }
                        // Fills the row's four cells from the new file, with the template summary
                        // as its description.
                        fileView.fFileList.setCellData(row, 0,
                                       new LabeledImageResource(fileView.getFileIcon(newFile), newFile.getName()));
                        fileView.fFileList.setCellData(row, 1, fileView.getFileType(newFile));
                        fileView.fFileList.setCellData(row, 2, fileView.getDateAndTimeOfFile(newFile));
                        fileView.fFileList.setCellData(row, 3, defaultFuncText);
                    } catch (IOException ioe) { // permissions not set on dir
                        // On failure the stream is closed and the last row, the one createNewFile
                        // appended, is removed.
                        try { if (outfile != null) outfile.close(); } catch (IOException e2) { }
                        fileView.displayNoWritePermissionDialog();
                        fileView.fFileList.removeItem(fileView.fFileList.getItemCount() - 1);
                    }
                    fileView.fFileList.setSelectedIndex(row);
                } else if (fileView.fCurrentEditOperation == 13) {
                    // Renames from the name saved when the edit began; on failure the cell shows
                    // that name again.
                    File tempFile = new File(oldPath, fileView.fCurrentFilename);

                    if (!tempFile.renameTo(newFile)) {
                        fileView.displayNoWritePermissionDialog();
                        fileView.fFileList.setCellData(row, 0,
                               new LabeledImageResource(fileView.getFileIcon(tempFile), tempFile.getName()));
                    } else {
                        fileView.fFileList.setCellData(row, 0,
                               new LabeledImageResource(fileView.getFileIcon(newFile), newFile.getName()));
                        fileView.fFileList.setCellData(row, 1, fileView.getFileType(newFile));
                    }

                } else if (fileView.fCurrentEditOperation == 15) {
                    // The folder is created only now, after the name is confirmed; a failure
                    // removes the last row.
                    if (!newFile.mkdir()) {
                        fileView.displayNoWritePermissionDialog();
                        fileView.fFileList.removeItem(fileView.fFileList.getItemCount() - 1);
                    } else {
                        fileView.fFileList.setCellData(row, 1, fileView.getFileType(newFile));
                        fileView.fFileList.setCellData(row, 2, fileView.getDateAndTimeOfFile(newFile));
                    }
                }
                fileView.fFileList.setEditable(false);
            } else { // file already exists so we must go back to edit mode
                MWAlert alert = new MWAlert(fileView.getFrame(), sRes.getString("CurrentDirectory"),
                                      sRes.getString("error.FileAlreadyExists"), MWAlert.BUTTONS_OK);
                // New items reopen their editor so another name can be typed; a rename restores
                // the original text.
                if (fileView.fCurrentEditOperation != 13) {
                    fileView.renameItem(row);
                } else {
                    fileView.fFileList.setCellData(row, 0,
                               new LabeledImageResource(fileView.getFileIcon(new File(fileView.fCurrentFilename)), fileView.fCurrentFilename));
                }
            }
        }

        /**
         * Removes the row of an abandoned new item whose file does not exist; a cancelled rename
         * keeps its row.
         */
        public void editCancelled(TableEvent e) {
            int row = e.getRow();
            String oldFile = fileView.fFileList.getItem(row);
            String oldPath = fileView.getCurrentDirectoryName();
            File newFile = new File(oldPath, oldFile);

            if (fileView.fCurrentEditOperation != 13 && !newFile.exists()) {
                fileView.fFileList.removeItem(row);
            }
            fileView.fFileList.setEditable(false);
        }

        FileViewValueListener(FileView fv) {
            this.fileView = fv;
        }
    }

    /**
     * Popup and double-click handling runs on press on Unix and on release on Windows, where AWT
     * reports the popup trigger. A single click on the header that ends where it started sorts by
     * that column.
     */
    private static class FileListMouseAdapter extends MouseAdapter {
        private FileView fileView;
        private int fX, fY;

        /**
         * Records where the press happened so mouseReleased can tell a click from a drag.
         */
        public void mousePressed(MouseEvent e) {
            fX = e.getX();
            fY = e.getY();

            if (PlatformInfo.isUnix()) {
                handleMouseEvent(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (PlatformInfo.isWindows()) {
                handleMouseEvent(e);
            }

            if (!e.isPopupTrigger() && e.getClickCount() == 1) {
                Point p = fileView.fFileList.findCell(e.getX(), e.getY());

                // p.y of -1 means the header row. The press and release points must match exactly,
                // so dragging a column edge does not sort.
                if (p.y == -1 && e.getX() == fX && e.getY() == fY) {
                    // wait for thread to complete as otherwise the sort may not be seen if thread
                    // is in the midst of loading the view
                    fileView.waitForLoadingThreadToStop(false);

                    if (p.x == 0) { // sort by filename (this negates all other sorts)
                        fileView.sortByColumn(0);
                    } else {
                        // When another non-name order is active and a different column is clicked,
                        // the rows are first sorted by name. That also sets fCurrentKeyColumn to
                        // 0, so the next call treats p.x as a new column and starts it in its
                        // default direction.
                        if (fileView.fCurrentKeyColumn != 0 || fileView.fSortedInReverse) {
                            if (fileView.fCurrentKeyColumn != p.x) {
                                fileView.sortByColumn(0);
                            }
                        }
                        fileView.sortByColumn(p.x);
                    }
                }
            }
        }

        /**
         * Handles double-click open and popup menus at the platform's trigger point.
         */
        public void handleMouseEvent(MouseEvent theEvent) {
            Point p = fileView.fFileList.findCell(theEvent.getX(),
                                              theEvent.getY());

            // Only a plain left double click opens; with any modifier key held nothing happens.
            if (theEvent.getClickCount() == 2 && theEvent.getModifiers() ==
                                      MouseEvent.BUTTON1_MASK) {
                // double-clicking a file opens it in MATLAB or opens a folder
                // double-clicking anywhere else has no effect
                if (p.y != -1) {
                    fileView.openSelectedFiles();
                }
            } else if (theEvent.isPopupTrigger()) {
                if (p.y == -1) { // display this type of menu when click is not on file or folder
                    fileView.addFilterMenus(fileView.fFilterPopupMenu);
                    fileView.fFilterPopupMenu.show(fileView.fFileList,
                                                  theEvent.getX(), theEvent.getY());
                } else {
                    // Over a row, the filter items move into the submenu of the file menu before
                    // it shows.
                    fileView.addFilterMenus(fileView.fFilterSubmenu);
                    fileView.fFilePopupMenu.show(fileView.fFileList,
                                                theEvent.getX(), theEvent.getY());
                }
            }
        } // handleMouseEvent

        FileListMouseAdapter(FileView fv) {
            this.fileView = fv;
        }
    }

    /**
     * A successful reply of type double[] sets fSimulinkInstalled and command 17 to whether it is
     * exactly one value equal to 5.0; a failed or other reply changes nothing.
     */
    private class SimulinkAvailableObserver implements CompletionObserver {
        public SimulinkAvailableObserver() {}

        public void completed(int execStatus, Object returnArray) {
            if (Matlab.getExecutionStatus(execStatus) == 0 &&
                returnArray instanceof double[]) {
                double[] array = ((double[]) returnArray);
                boolean simulinkAvailable = array.length == 1 && array[0] == 5.0;
                if (fCenter != null) {
                    fCenter.setCommandEnabled(17, simulinkAvailable);
                }
                fSimulinkInstalled = simulinkAvailable;
            }
        }
    }

    /**
     * Puts the normal cursor back when MATLAB finishes the last uiopen sent by openSelectedFiles.
     */
    private class EvalObserver implements CompletionObserver {
        public EvalObserver() {}

        public void completed(int execStatus, Object waitObject) {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Copies input to output in 256-byte chunks until read returns -1. It neither flushes nor
     * closes the streams, which the caller closes. Both streams are locked while copying, input
     * first.
     */
    public static class StreamCopier {
        static public void copy(InputStream input, OutputStream output) throws IOException {
            synchronized (input) {
                synchronized (output) {
                    byte[] buffer = new byte[256];
                    while (true) {
                        int bytesRead = input.read(buffer);
                        if (bytesRead == -1) break;
                        output.write(buffer, 0, bytesRead);
                    }
                }
            }
        }
    }

    /**
     * Reports the field's stored width and height as its minimum size.
     */
    private static class MyMWTextField extends MWTextField {
        private FileView fileView;

        public MyMWTextField(FileView fv, String str, int cols) {
            super(str, cols);
            this.fileView = fv;
        }

        public Dimension getMinimumSize() {
            return new Dimension(super.fWidth, super.fHeight);
        }
    }

    /**
     * Lays toolbar components out right to left from the right edge, packs them to the left edge
     * when all fit, and clips the leftmost ones when they do not.
     */
    private static class MyToolbarLayout implements LayoutManager {

        private static final int LEFT_MARGIN    = 5;
        private static final int RIGHT_MARGIN   = 3;
        private static final int DIVIDER_MARGIN = 4;

        private int fMargin;

        MyToolbarLayout(int margin) {
            this.fMargin = margin;
        }

        // Not used.
        public void addLayoutComponent(String name, Component c) { }

        // Not used.
        public void removeLayoutComponent(Component c) { }

        /**
         * Width is the left margin plus every preferred width plus the insets; height is the
         * tallest component plus the insets and fMargin.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Dimension result = new Dimension(LEFT_MARGIN, 0);

            for (int i = 0, size = parent.getComponentCount(); i < size; i++) {
                Dimension preferredSize = parent.getComponent(i).getPreferredSize();

                result.width += preferredSize.width;
                result.height = Math.max(result.height, preferredSize.height);
            }
            Insets insets = parent.getInsets();

            result.width += insets.left + insets.right;
            result.height += insets.top + insets.bottom + fMargin;
            return result;
        }

        public Dimension minimumLayoutSize(Container parent) {
            Dimension result = new Dimension(LEFT_MARGIN, 0);

            for (int i = 0, size = parent.getComponentCount(); i < size; i++) {
                Dimension minimumSize = parent.getComponent(i).getMinimumSize();

                result.width += minimumSize.width;
                result.height = Math.max(result.height, minimumSize.height);
            }
            Insets insets = parent.getInsets();

            result.width += insets.left + insets.right;
            result.height += insets.top + insets.bottom + fMargin;
            return result;
        }

        public void layoutContainer(Container parent) {
            int count  = parent.getComponentCount();
            Insets insets = parent.getInsets();
            Dimension size = parent.getSize();

            // The total size of all components relative to the left-hand edge.
            int leftOffset = LEFT_MARGIN;

            for (int i = 0; i < count; i++) {
                leftOffset += parent.getComponent(i).getPreferredSize().width;
            }
            // The total size of all components relative t the right hand edge.
            int rightOffset = size.width - insets.right - RIGHT_MARGIN;

            // The total widths of all the components is less than the width
            // of the container - justify all the components to the left.
            if (leftOffset < size.width) {
                // Example: width 300 with no insets and components 100 and 20 wide gives
                // leftOffset 125, so rightOffset becomes 125 and the components land at x 5 and
                // 105.
                rightOffset = leftOffset;
            }
            // Height available between the top and bottom insets.
            int innerHeight = size.height - insets.top - insets.bottom;

            for (int i = count - 1; i >= 0; i--) {
                Component component = parent.getComponent(i);
                Dimension  preferred  = component.getPreferredSize();

                if (component instanceof MWToolbarSpacer) {
                    // Spacers are DIVIDER_MARGIN shorter than the container.
                    preferred.height = size.height - DIVIDER_MARGIN;
                }
                // Center the component vertically.
                int vertOffset = insets.top + (innerHeight - preferred.height) / 2;

                // Work out the left starting position of the component.
                int width = preferred.width;
                int x = rightOffset - width;

                // If the component is wider than the space available on the
                // right hand side of the container, cut its width so that it
                // starts on the left hand margin.
                if (x < LEFT_MARGIN) {
                    // Example: width 80 with x = -10 gives width 80 - 10 - 5 = 65 and x = 5.
                    width = width + x - LEFT_MARGIN;
                    x = LEFT_MARGIN;
                }
                component.setBounds(x, vertOffset, width, preferred.height);

                // Steps by the preferred width, not the clipped one, so components further left
                // are placed as though no clipping happened.
                rightOffset -= preferred.width;
            }
        }
    }

    /**
     * Fills the table away from the caller's thread. Its constructor clears fStopRequested, so a
     * stop request aimed at an older thread does not cancel this one, and run clears it again when
     * done.
     */
    static class LoadNewDirectoryThread extends Thread {
        private FileView fileView;

        private String fNewDir;
        private String fFileToSelect;

        LoadNewDirectoryThread(FileView parent, String newDir, String fileToSelect) {
            this.fileView = parent;
            this.fNewDir = newDir;
            this.fFileToSelect = fileToSelect;

            // Runs in setPathName after the previous thread was joined, so no older thread reads
            // the reset flag.
            fileView.fStopRequested = false; // make sure this is reset
        }

        public void run() {
            // Fills the table and then refreshes the comment area for whatever selectedFile
            // selected.
            fileView.updateNewDirectory(fNewDir, fFileToSelect);

            if (fileView.fCommentDisplay != null) {
                fileView.updateCommentBlock();
            }
            fileView.fStopRequested = false; // make sure thread can be accepted again
        }
    }

    /**
     * Paints column 0 with the label shortened to the cell width minus the right margin and 20
     * pixels, and with the icon looked up again from the full name.
     */
    private static class MyCellText extends CellImageResource {
        private FileView fileView;

        public MyCellText(FileView fv, Table table) {
            super(table);
            this.fileView = fv;
        }

        public void render(Graphics g, int row, int col, Rectangle rect,
                           Object data, Style style, boolean isSelected) {
            if (col == 0 && data != null && data instanceof LabeledImageResource) {
                g.setFont(style.getFont());
                String oldData = ((LabeledImageResource)data).getLabel();
                int mar_right = style.getMargins().right;
                // The full name is kept in oldData for the icon lookup; only the painted text is
                // shortened.
                String newData = MWUtils.shortenString(oldData, g.getFontMetrics(), rect.width-mar_right-20);

                File file = new File(fileView.fPathName, oldData);
                data = new LabeledImageResource(fileView.getFileIcon(file), newData);
            }

            super.render(g, row, col, rect, data, style, isSelected);
        }
    }

}      // end FileView
