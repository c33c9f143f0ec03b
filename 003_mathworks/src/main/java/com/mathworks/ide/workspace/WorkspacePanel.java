/*
 * Shows the variables of the workspace as a four-column list (name, size, bytes, class) and turns
 * menu, keyboard and mouse actions on that list into workspace commands. When the panel is shown,
 * addNotify registers for workspace notifications and runs whos. The reply is hashed in
 * WhosCallback, and only changed text is passed through WhosParser into buildTable, which updates
 * the rows in place and restores the selection by name. Later notifications in the workspace
 * family run whos again. Commands arrive through an MWCommandCenter and doCommand, and
 * enableDisableEvents must follow any change to the rows or the selection. A column is hidden by
 * giving it zero width; its previous width is remembered, and one visible column is kept as the
 * auto-expand column.
 */
package com.mathworks.ide.workspace;

import com.mathworks.ide.arrayeditor.VariableView;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.VariableIcon;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TableAdapter;
import com.mathworks.mwt.table.TableEvent;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.util.XSelection;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
WorkspacePanel displays the workspace variables as Matlab's whos output.
*/

public class WorkspacePanel extends MWPanel implements MWCommandTarget, VariableNameProvider, ItemSelectable, MWCommandCenterOwner
{

    /**
     * Column indexes into the list; SIZE_COLUMN to CLASS_COLUMN are also what the SHOW_* command
     * IDs give after SHOW_COL_DIFF is subtracted.
     */
    public static final int NAME_COLUMN = 0;
    public static final int SIZE_COLUMN = 1;
    public static final int BYTES_COLUMN = 2;
    public static final int CLASS_COLUMN = 3;

    //Posted when the sort column changed.
    public static final int SORT_OCCURRED = 99;

    /**
     * Command IDs handled by doCommand: the four column IDs call setSortColumn and SORT_ASCENDING
     * flips the direction of the current column.
     */
    public static final int SORT_NAME = 2230;
    public static final int SORT_SIZE = 2231;
    public static final int SORT_BYTES = 2232;
    public static final int SORT_CLASS = 2233;
    public static final int SORT_ASCENDING = 2234;

    //Posted when the show columns changed.
    public static final int SHOW_OCCURRED = 199;

    /**
     * Command IDs that toggle a column; each minus SHOW_COL_DIFF is its column, e.g. SHOW_BYTES
     * 2238 - 2236 = 2 = BYTES_COLUMN.
     */
    public static final int SHOW_SIZE = 2237;
    public static final int SHOW_BYTES = 2238;
    public static final int SHOW_CLASS = 2239;

    /**
     * Command ID that doCommand routes to WorkspaceCommands.loadData; the popup's import item
     * posts it.
     */
    public static final int LOAD = 205;

    public static final int SELECTED = -10;
    public static final int ALL = -20;

    /**
     * Popup command IDs whose enabled state enableDisableEvents recomputes from the rows and the
     * selection.
     */
    public static final int IDEDITSEL = 140;
    public static final int IDSAVESEL = 320;
    public static final int IDRENAME = 340;
    public static final int IDCLEARALL = 9909;

    private static final String NAMEWIDTH = "NameWidth";
    private static final String SIZEWIDTH = "SizeWidth";
    private static final String BYTESWIDTH = "BytesWidth";
    private static final String CLASSWIDTH = "ClassWidth";

    /**
     * Offset between a SHOW_* command ID and the column index it toggles; see toggleShow.
     */
    private static final int SHOW_COL_DIFF = 2236;

    protected static final boolean DEF_CLEAR_CONFIRM = true;
    /**
     * Static, so shared by every panel; readAllPrefsFromDisk overwrites both from preferences
     * before the constructor picks the font.
     */
    protected static boolean sUseDesktopFont = true;
    protected static Font sFont = new Font("Monospaced", Font.PLAIN, 12);

    private static final boolean DEF_SORT_ASCENDING = true;
    private static final int DEF_SORT_COLUMN = NAME_COLUMN;

    /**
     * Defaults used when no width preference exists; readAllPrefsFromDisk replaces them, and the
     * constructor applies them once.
     */
    private int fLoadedNameWidth = 128;
    private int fLoadedSizeWidth = 64;
    private int fLoadedBytesWidth = 64;
    private int fLoadedClassWidth = 64;
    /**
     * Width each optional column had just before it was hidden, written only by setColumnWidth and
     * read back by restoreColumn.
     */
    private int fLastSizeWidth;
    private int fLastBytesWidth = 40;
    private int fLastClassWidth;

    /**
     * Pushed into fWP, which does the actual ordering of the whos rows.
     */
    private int fSortColumn = DEF_SORT_COLUMN;
    private boolean fIsSortAscending = DEF_SORT_ASCENDING;

    /**
     * Chain of outside item listeners built with AWTEventMulticaster; null while none are
     * registered.
     */
    private ItemListener fItemListener;

    /**
     * Cell styles shared by all panels; the constructor sets their alignment and margins, with the
     * bytes column styled apart from the other three.
     */
    private static final Style sDefaultStyle = new Style(416);
    private static final Style sBytesStyle = new Style(416);

    /**
     * Handles returned by registerInterest, kept so unregisterWorkspaceInterests can hand them
     * back; they are set between addNotify and removeNotify and null otherwise.
     */
    private Object fInterestCookieScope;
    private Object fInterestCookieAdd;
    private Object fInterestCookieClear;
    private Object fInterestCookieDelete;
    private Object fInterestCookieArrayAll;
    
    /**
     * Null when Matlab is not available; buildList and the interest methods then do nothing.
     */
    protected Matlab fMatlab;
    /**
     * Holds the last whos text and supplies the name, size, bytes and class arrays, in its sort
     * order, to buildTable.
     */
    private WhosParser fWP;
    /**
     * The list that shows one row per variable and is the source of every key, mouse and item
     * event handled here.
     */
    private MWListbox fTree;
    private boolean fShowFullClassNames = true;
    private WhosCallback fWhosCallback;
    private WorkspaceCallback fCallback;
    private String[] fClassFilter;
    private MWMenu fBrowserPopupMenu;
    protected MWCommandCenter fCommand;

    /**
     * Plot menu helper, created once in createPopupMenu when Matlab is available and refreshed
     * before each popup.
     */
    private WorkspacePlotter fWSP;
    private MWMenu fWSPDefaultMenu;
    private MWMenu fDefaultPlotMenu;
    private MWCommandCenter fGraphCommand;

    private WorkspaceEventListener fEventListener;


    /**
     * Records whether the last save was of all variables or only the selected ones.
     */
    private boolean fLastSaveWasAll = false;
    private boolean fArrayEditorAllowed = true;
    /**
     * When true, name cells hold an icon labelled with the name; when false, a plain string.
     * getVariableName and buildTable read both forms.
     */
    private boolean fShowIcons = true;
    private boolean fContextMenuAllowed = true;
    private boolean fClearConfirm = DEF_CLEAR_CONFIRM;

    /**
     * A press primes a drag and stores its point in fX and fY; the first drag event while primed
     * and enabled clears the flag, so one press starts at most one drag.
     */
    private boolean fDragDropEnabled = false;
    private boolean fPrimedForDrag = false;
    private int fX;
    private int fY;
    /**
     * Lower bound for the auto-expand column, measured as the pixel width of a sample class text
     * in sFont.
     */
    private int fMinAutoExpandWidth = getFontMetrics(sFont).stringWidth(
                                          "double array");

    /**
     * Row count written by the previous buildTable; rows below it are compared in place, and rows
     * past it are added or removed.
     */
    private int fNumOfOldElements;

    //Hash of the last whos output, so an unchanged workspace is not rebuilt.
    private long fLastHashCode;


    private static final String RESDIR = "/com/mathworks/ide/workspace/resources/";
    /**
     * Resource texts for column headers, popup labels and the rename error dialogs.
     */
    protected static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.workspace.resources.RES_VarTV");
    /**
     * Name of the variable being renamed, saved in renameSelectedVariable and read when the edit
     * is committed or the rename fails.
     */
    private String fOldVariableName;

    /**
     * Set only in dual mode; see setDualMode.
     */
    private MWSplitter fSplitter;
    private VariableView fVariableView;
    private boolean fIsDualMode;

    /**
     * Builds the list, loads preferences and wires listeners and commands; the order matters
     * because widths, fonts and the sort column all use values read from preferences.
     */
    public WorkspacePanel() {

        fWP = new WhosParser();

        setLayout(new BorderLayout());
        fTree = new MWListbox();
        fTree.setName("WorkspaceList");
        add(fTree, BorderLayout.CENTER);

        // One looper is shared by all panels, created by the first panel built while the engine is
        // available.
        if (Matlab.isMatlabAvailable()) {
            if (sLooper == null) {
                sLooper = new MWLooper("WorkspacePanel - workspace info.");
            }
            fMatlab = new Matlab(sLooper);
        }

        // WHOS_REPLY selects the branch in completed that rebuilds the table.
        fWhosCallback = new WhosCallback(WHOS_REPLY);
        fCallback = new WorkspaceCallback();

        // Four data columns: name, size, bytes and class.
        fTree.getData().setWidth(4);
        fTree.getColumnOptions().setHeaderVisible(true);
        fTree.getColumnOptions().setResizable(true);

        fTree.getTableStyle().setCustomHilite(false);
        fTree.getSelectionOptions().setMode(3);

        setDragAndDropEnabled(fDragDropEnabled);

        // A default row height below 19 pixels is raised to 19.
        if (fTree.getRowOptions().getDefaultHeight() < 19) {
            fTree.getRowOptions().setDefaultHeight(19);
        }

        fTree.setColumnHeaderData(NAME_COLUMN, sRes.getString("column.name"));
        fTree.setColumnHeaderData(SIZE_COLUMN, sRes.getString("column.size"));
        fTree.setColumnHeaderData(BYTES_COLUMN, sRes.getString("column.bytes"));
        fTree.setColumnHeaderData(CLASS_COLUMN, sRes.getString("column.class"));

        sDefaultStyle.setHAlignment(0);
        sBytesStyle.setHAlignment(2);

        // Each style starts from this list's margins, plus 2 pixels on the left for the default
        // style and on the right for the bytes style.
        Insets margins = fTree.getTableStyle().getMargins();

        sDefaultStyle.setMargins(margins.top, (int) margins.left  + 2, margins.bottom, margins.right);
        sBytesStyle.setMargins(margins.top, margins.left, margins.bottom, (int) margins.right  + 2);
        
        fTree.setColumnStyle(NAME_COLUMN, sDefaultStyle);
        fTree.setCellStyle(-1, NAME_COLUMN, sDefaultStyle);

        fTree.setColumnStyle(SIZE_COLUMN, sDefaultStyle);
        fTree.setCellStyle(-1, SIZE_COLUMN, sDefaultStyle);

        fTree.setColumnStyle(BYTES_COLUMN, sBytesStyle);
        fTree.setCellStyle(-1, BYTES_COLUMN, sBytesStyle);

        fTree.setColumnStyle(CLASS_COLUMN, sDefaultStyle);
        fTree.setCellStyle(-1, CLASS_COLUMN, sDefaultStyle);

        // Must come before the column widths and the font choice below, which use the loaded
        // values.
        readAllPrefsFromDisk();
        setColumnWidth(SIZE_COLUMN, fLoadedSizeWidth);
        setColumnWidth(BYTES_COLUMN, fLoadedBytesWidth);
        setColumnWidth(CLASS_COLUMN, fLoadedClassWidth);

        fTree.setResizeZeroWidthColumns(false);
        fTree.setMinAutoExpandColumnWidth(fMinAutoExpandWidth);
        fTree.setShowRootlines(false);
        fTree.setContextTriggerAware(true);

        fTree.setColumnWidth(NAME_COLUMN, fLoadedNameWidth);

        // If the desktop font preference throws, the panel falls back to sFont.
        if (sUseDesktopFont) {
            try {
                setFont(Prefs.getFontPref("GeneralFont"));
            }
            catch (Exception e){
                setFont(sFont);
            }
        } else {
            setFont(sFont);
        }

        // One listener object handles key, mouse, motion and item events from the list.
        fEventListener = new WorkspaceEventListener();

        fTree.addKeyListener(fEventListener);
        fTree.addMouseListener(fEventListener);
        fTree.addMouseMotionListener(fEventListener);
        fTree.addItemListener(fEventListener);

        // Copy is bound to C under two command IDs and paste to V; the popup is built after this
        // so its items post to the same command center.
        fCommand = new MWCommandCenter(this);
        fCommand.addCommand(-204, true, KeyEvent.VK_C);
        fCommand.addCommand(910, true, KeyEvent.VK_C);
        fCommand.addCommand(920, true, KeyEvent.VK_V);
        createPopupMenu();

        // Applies the sort column read from preferences; setColumnSort also sets fIsSortAscending
        // to true, rebuilds from the parser and posts SORT_OCCURRED.
        setSortColumn(fSortColumn);

        // Committed name edits arrive here and start the rename.
        fTree.addTableListener(new WorkspaceViewValueListener(this));

    }

    /**
     * Sets the font on the panel and on the list, since the list draws the rows.
     */
    public void setFont(final Font font) {
        super.setFont(font);
        fTree.setFont(font);
    }

    /**
     * Writes the four column widths and the sort state; the clear confirmation and font
     * preferences are read elsewhere but not written here.
     */
    protected void saveNonPanelPrefsToDisk() {
        Prefs.setIntegerPref("WorkspaceBrowserNameWidth", getColumnWidth(NAME_COLUMN));
        Prefs.setIntegerPref("WorkspaceBrowserSizeWidth", getColumnWidth(SIZE_COLUMN));
        Prefs.setIntegerPref("WorkspaceBrowserBytesWidth", getColumnWidth(BYTES_COLUMN));
        Prefs.setIntegerPref("WorkspaceBrowserClassWidth", getColumnWidth(CLASS_COLUMN));

        Prefs.setIntegerPref("WorkspaceBrowserSortColumn", fSortColumn);
        Prefs.setBooleanPref("WorkspaceBrowserSortAscending", fIsSortAscending);
    }

    /**
     * Each width uses its current field value as the default; the clear confirmation flag and the
     * two static font settings are read too, and the font settings affect every panel.
     */
    protected void readAllPrefsFromDisk() {
        fLoadedNameWidth = Prefs.getIntegerPref("WorkspaceBrowserNameWidth", fLoadedNameWidth);
        fLoadedSizeWidth = Prefs.getIntegerPref("WorkspaceBrowserSizeWidth", fLoadedSizeWidth);
        fLoadedBytesWidth = Prefs.getIntegerPref("WorkspaceBrowserBytesWidth", fLoadedBytesWidth);
        fLoadedClassWidth = Prefs.getIntegerPref("WorkspaceBrowserClassWidth", fLoadedClassWidth);

        fSortColumn = Prefs.getIntegerPref("WorkspaceBrowserSortColumn", DEF_SORT_COLUMN);
        fIsSortAscending = Prefs.getBooleanPref("WorkspaceBrowserSortAscending", DEF_SORT_ASCENDING);

        fClearConfirm = Prefs.getBooleanPref("WorkspaceBrowserClearConfirmation", DEF_CLEAR_CONFIRM);
        sUseDesktopFont = Prefs.getBooleanPref("WorkspaceBrowserUseDesktopFont", true);
        sFont = Prefs.getFontPref("WorkspaceBrowserFont", sFont);
    }

    public int getColumnWidth(int column) {
        return fTree.getColumnWidth(column);
    }

    public void setGraphCommandCenter(MWCommandCenter aCC) {
        fGraphCommand = aCC;
    }

    public MWCommandCenter getCommandCenter() {
        return fCommand;
    }

    /**
     * With an empty chain, AWTEventMulticaster.add returns the listener itself.
     */
    public void addItemListener(ItemListener listener) {
        fItemListener = AWTEventMulticaster.add(fItemListener, listener);
    }

    public void removeItemListener(ItemListener listener) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
    }

    /**
     * Fires an ItemEvent with a null item whose id and state change both equal id; callers pass
     * SORT_OCCURRED, SHOW_OCCURRED or ids forwarded from the list.
     */
    public void notifyItemListeners(int id) {
        if (fItemListener != null) {
            fItemListener.itemStateChanged(new ItemEvent(this, id, null, id));
        }
    }

    public Object[] getSelectedObjects() {
        return fTree.getSelectedObjects();
    }

    /**
     * A column counts as hidden exactly when its width is zero, which is how setColumnWidth hides
     * it.
     */
    public boolean isColumnShowing(int column) {
        if (getColumnWidth(column) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * If the column lies to the right of the current auto-expand column, it becomes the
     * auto-expand column and fills the space freed by halving the old one; e.g. with Size
     * auto-expanding at 80 pixels, restoring Class makes Class expand and Size 40. Otherwise the
     * width saved when it was hidden comes back.
     */
    public void restoreColumn(int column) {
        int autoColumn = fTree.getAutoExpandColumn();

        if (column > autoColumn) {
            fTree.setAutoExpandColumn(column);
            //Shrink the auto column.
            setColumnWidth(autoColumn, getColumnWidth(autoColumn) / 2);
        } else {
            int width = 0;
            switch (column) {
            case SIZE_COLUMN:
                width = fLastSizeWidth;
                break;
            case BYTES_COLUMN:
                width = fLastBytesWidth;
                break;
            case CLASS_COLUMN:
                width = fLastClassWidth;
                break;

            }
            setColumnWidth(column, width);
        }

        // Listeners are told the set of shown columns changed.
        notifyItemListeners(SHOW_OCCURRED);
    }

    /**
     * A width below 1 hides the column, and any other width resizes it. Hiding the auto-expand
     * column hands that role to another showing column, Class first, then Bytes, then Size, else
     * Name. Widening a column to the right of the current one moves the role there.
     */
    public void setColumnWidth(int column, int width) {
        //If the column is the AutoColumn,automatically set another column to be the AutoColumn.
        if (width < 1) {
            if (column == fTree.getAutoExpandColumn()) {
                // isColumnShowing still sees the column being hidden as visible, because its width
                // changes only below, so the column is excluded by index.
                if ((isColumnShowing(CLASS_COLUMN) & column != CLASS_COLUMN)) {
                    fTree.setAutoExpandColumn(CLASS_COLUMN);
                } else if ((isColumnShowing(BYTES_COLUMN) & column != BYTES_COLUMN)) {
                    fTree.setAutoExpandColumn(BYTES_COLUMN);
                } else if ((isColumnShowing(SIZE_COLUMN) & column != SIZE_COLUMN)) {
                    fTree.setAutoExpandColumn(SIZE_COLUMN);
                } else {
                    fTree.setAutoExpandColumn(NAME_COLUMN);
                }
            }
        } else if (column > fTree.getAutoExpandColumn()) {
            //Set the column that will be expanding automatically when window size change.
            fTree.setAutoExpandColumn(column);
        }

        // The current width is saved before it is set to zero so restoreColumn can bring it back;
        // only hiding notifies SHOW_OCCURRED.
        if (width < 1) {
            switch (column) {
            case SIZE_COLUMN:
                fLastSizeWidth = getColumnWidth(column);
                break;
            case BYTES_COLUMN:
                fLastBytesWidth = getColumnWidth(column);
                break;
            case CLASS_COLUMN:
                fLastClassWidth = getColumnWidth(column);
                break;
            }
            fTree.setColumnWidth(column, width);
            notifyItemListeners(SHOW_OCCURRED);
        } else {
            fTree.setColumnWidth(column, width);
        }

        repaint();
    }

    /**
     * Flips a column's visibility from a SHOW_* command; e.g. SHOW_CLASS 2239 maps to column 3.
     */
    private void toggleShow(int command) {
        if (!isColumnShowing(command - SHOW_COL_DIFF)) {
            restoreColumn(command - SHOW_COL_DIFF);
            return;
        }
        setColumnWidth(command - SHOW_COL_DIFF, 0);
    }

    /**
     * The icon is chosen from the name and class and carries the name as its label.
     */
    private Object getIconOrString(String name, String aClassName) {
        if (fShowIcons) {
            return VariableIcon.getIcon(name, aClassName);
        } else {
            return name;
        }
    }

    private boolean isInPlaceEditable(String aSize, String aClassName) {
        if (aClassName.equals("cell array") || aClassName.equals("sparse array") || aClassName.equals("struct array") ||
                !((aClassName.indexOf(" ") != -1) && (aClassName.indexOf(" object") != -1))) {
            return false;
        } else if (aClassName.equals("char array") && aSize.startsWith("1x")) {
            return true;
        } else if (aSize.equals("1x1")) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Dispatches command IDs from the popup and key bindings, and ignores unknown IDs. Select all
     * is 1060, save all -106, clear selected 1070, and copy has two IDs, -204 and 910.
     */
    public void doCommand(int aUniqueID) {
        switch (aUniqueID) {
        case 1060:
            selectAllRows();
            break;
        case -106:
            saveAllVariables();
            break;
        case IDEDITSEL:
            editSelectedRows();
            break;
        case LOAD:
            WorkspaceCommands.loadData();
            break;
        case IDSAVESEL:
            saveSelectedVariables();
            break;
        case SORT_NAME:
            setSortColumn(NAME_COLUMN);
            break;
        case SORT_SIZE:
            setSortColumn(SIZE_COLUMN);
            break;
        case SORT_BYTES:
            setSortColumn(BYTES_COLUMN);
            break;
        case SORT_CLASS:
            setSortColumn(CLASS_COLUMN);
            break;
        case SORT_ASCENDING:
            toggleSortAscending();
            break;
        case SHOW_SIZE:
            toggleShow(aUniqueID);
            break;
        case SHOW_BYTES:
            toggleShow(aUniqueID);
            break;
        case SHOW_CLASS:
            toggleShow(aUniqueID);
            break;
        case IDRENAME:
            renameSelectedVariable();
            break;
        case IDCLEARALL:
            clearAllVariables();
            break;
        case 1070:
            clearSelectedVariables();
            break;
        case -204:
        case 910:
            copy();
            break;
        case 920:
            doPaste();
            break;
        default:
            return;
        }
    }

    public boolean isSortAscending() {
        return fIsSortAscending;
    }

    /**
     * Keeps the field and the parser's direction in step; the caller must rebuild the table to
     * show the new order.
     */
    public void setSortAscending(boolean b) {
        fIsSortAscending = b;
        fWP.setSortAscending(b);
    }

    /**
     * Keeps the sort column and only flips the direction before rebuilding and notifying.
     */
    private void toggleSortAscending() {
        setSortAscending(!isSortAscending());
        buildTable();
        notifyItemListeners(SORT_OCCURRED);
    }

    /**
     * Notifications are only wanted while the panel is displayed, so the interests end here;
     * addNotify registers them again.
     */
    public void removeNotify() {
        super.removeNotify();
        unregisterWorkspaceInterests();
    }

    /**
     * Registers for workspace changes and then runs whos, so the list is filled once the panel is
     * shown.
     */
    public void addNotify() {
        super.addNotify();
        registerWorkspaceInterests();
        buildList();
    }

    /**
     * Registers five interests in message family 3, all delivered to fCallback, and keeps each
     * cookie for unregisterWorkspaceInterests.
     */
    private void registerWorkspaceInterests() {
        if (fMatlab != null) {
            fInterestCookieScope = fMatlab.registerInterest(3, Integer.MIN_VALUE, fCallback);
            fInterestCookieAdd = fMatlab.registerInterest(3, 1073741824, fCallback);
            fInterestCookieClear = fMatlab.registerInterest(3, 536870912, fCallback);
            fInterestCookieDelete = fMatlab.registerInterest(3, 268435456, fCallback);
            fInterestCookieArrayAll = fMatlab.registerInterest(3, 1, fCallback);
        } 
    }

    /**
     * Clearing the cookies after unregistering leaves nothing stale if the panel is added again.
     */
    private void unregisterWorkspaceInterests() {
        if (fMatlab != null) {
            fMatlab.unregisterInterest(fInterestCookieScope);
            fMatlab.unregisterInterest(fInterestCookieAdd);
            fMatlab.unregisterInterest(fInterestCookieClear);
            fMatlab.unregisterInterest(fInterestCookieDelete);
            fMatlab.unregisterInterest(fInterestCookieArrayAll);
            fInterestCookieScope = null;
            fInterestCookieAdd = null;
            fInterestCookieClear = null;
            fInterestCookieDelete = null;
            fInterestCookieArrayAll = null;
        }
    }

    /**
     * The whos output is delivered to fWhosCallback, which rebuilds only if the text changed.
     */
    protected void buildList() {
        if (fMatlab != null) {
            fMatlab.eval("whos", fWhosCallback);
        } 
    }

    /**
     * A null reply counts as empty whos text before the table is rebuilt.
     */
    private void buildListReply(String aWhosString) {
        if (aWhosString != null) {
            fWP.setWhosString(aWhosString);
        } else {
            fWP.setWhosString("");
        }
        buildTable();
    }

    // Assume that names, types are in correct order.
    private synchronized void buildTable() {
        // Updates the list to match fWP in place instead of clearing it. Rows below the previous
        // count are compared cell by cell, missing rows are added in one block, extra rows are
        // removed from the end, and the earlier selection is applied again by variable name. It is
        // synchronized, so rebuilds run one at a time.
        int nNewElements = 0;

        //Check if the list is contained in a groupbox.
        boolean inGroupbox = false;

        try {
            inGroupbox = getParent().getParent() instanceof MWGroupbox;
        } catch (Exception e) {
        }

        // Selected names are taken before any cell changes, since a variable may sit at another
        // index in the new data.
        String[] selected = getVariableNames();

        String[] names = fWP.getNames();
        //no whos data: empty the list
        if (names == null) {
            // With no parsed names the list is emptied and the row count reset; the visibility
            // toggle below is skipped on this path.
            fTree.removeAllItems();
            fNumOfOldElements = 0;
            enableDisableEvents();
            return;
        }

        // Hidden while the rows are rewritten and shown again after the selection is set.
        setVisible(false);

        Vector selection = new Vector();

        nNewElements = names.length;
        if (nNewElements != 0) {
            String[] sizes = fWP.getSizes();
            String[] bytes = fWP.getBytes();
            String[] classes = fWP.getClasses();

            // Matching stops once as many rows have been found as there were selected names.
            boolean stillSelecting = selected != null && selected.length > 0;
            boolean addRows = true;

            for (int i = 0; i < nNewElements; i++) {
                // Example: 3 old rows and 5 new ones give compared rows 0 to 2, then at i = 3 one
                // addRows(3, 2) and fresh cells for rows 3 and 4.
                if (i < fNumOfOldElements) {
                    // do a diff
                    Object oldImg = fTree.getCellData(i, NAME_COLUMN);
                    String oldName1;
                    // The old name is the label of an icon cell or a plain string, depending on
                    // fShowIcons when it was written.
                    if (oldImg instanceof LabeledImageResource) {
                        oldName1 = ((LabeledImageResource) oldImg).getLabel();
                    } else {
                        oldName1 = (String) oldImg;
                    }
                    if (!names[i].equals(oldName1)) {
                        fTree.setCellData(i, NAME_COLUMN, getIconOrString(names[i], classes[i]));
                    }
                    if (!sizes[i].equals(fTree.getItem(i, SIZE_COLUMN))) {
                        fTree.setCellData(i, SIZE_COLUMN, sizes[i]);
                    }

                    if (!bytes[i].equals(fTree.getItem(i, BYTES_COLUMN))) {
                        fTree.setCellData(i, BYTES_COLUMN, bytes[i]);
                    }

                    if (!classes[i].equals(fTree.getItem(i, CLASS_COLUMN))) {
                        //the icon depends on the class, so refresh it too
                        fTree.setCellData(i, NAME_COLUMN, getIconOrString(names[i], classes[i]));
                        fTree.setCellData(i, CLASS_COLUMN, classes[i]);
                    }
                } else {
                    // Rows are added once, at the first index past the old count, for every
                    // missing row.
                    if (addRows == true) {
                        fTree.getData().addRows(i, nNewElements - fNumOfOldElements);
                        addRows = false;
                    }
                    String name = names[i];
                    String aClassName = classes[i];
                    fTree.setCellData(i, NAME_COLUMN, getIconOrString(name, aClassName));
                    fTree.setCellData(i, SIZE_COLUMN, sizes[i]);
                    fTree.setCellData(i, BYTES_COLUMN, bytes[i]);
                    fTree.setCellData(i, CLASS_COLUMN, aClassName);
                }

                if (stillSelecting) {
                    int numSelected = selected.length;
                    for (int j = 0; j < numSelected; j++) {
                        if (names[i].equals(selected[j])) {
                            selection.addElement(new Integer(i));
                            if (selection.size() >= numSelected) {
                                stillSelecting = false;
                            }
                        }
                    }
                }
            }
            // Example: 5 old rows and 3 new ones remove row 4 and then row 3, from the end, so the
            // indexes still to be removed do not shift.
            if (fNumOfOldElements > nNewElements) {
                // delete the extra rows
                for (int postFix = (fNumOfOldElements - 1); postFix >= nNewElements; postFix--) {
                    fTree.removeItem(postFix);
                }
            }
        } else {
            fTree.removeAllItems();
        }

        // Kept for the next comparison.
        fNumOfOldElements = nNewElements;

        // The Integer row indexes are copied into the int array the list takes.
        int indexes[] = new int[selection.size()];

        for (int i = 0; i < selection.size(); i++) {
            indexes[i] = ((Integer) selection.elementAt(i)).intValue();
        }

        // An empty array selects nothing, as when none of the earlier names still exist.
        fTree.setSelectedIndexes(indexes);
        setVisible(true);
        // Command enablement follows the new rows and selection.
        enableDisableEvents();
    }

    /**
     * Each selected row is opened through WorkspaceCommands.openVariable, only when something is
     * selected and array editing is allowed.
     */
    public void editSelectedRows() {
        if (isAnythingSelected() && isArrayEditingAllowed()) {
            int[] selectedRows = fTree.getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++) {
                WorkspaceCommands.openVariable(getVariableName(selectedRows[i])); //Show the variable in array Editor.
            }
        }
    }

    /**
     * Returns the name in a row: the label of an icon cell, the text of a plain cell, or null for
     * any other content.
     */
    private String getVariableName(int id) {
        String variableName = "";

        Object cellObj = fTree.getItem(id, NAME_COLUMN);
        if (cellObj instanceof LabeledImageResource) {
            return ((LabeledImageResource) cellObj).getLabel();
        } else if (cellObj instanceof String) {
            variableName = (String) cellObj;
            return (String) cellObj;
        } else {
            if (variableName.equals("")) {
                return null;
            } else {
                return variableName;
            }
        }
    }

    public void setArrayEditingAllowed(boolean enable) {
        fArrayEditorAllowed = enable;
    }

    public boolean isArrayEditingAllowed() {
        return fArrayEditorAllowed;
    }

    /**
     * Collects every row's name in row order; an entry is null for a row whose cell holds neither
     * form.
     */
    public String[] getAllVariables() {
        String[] names = null;
        Vector selectedVector = new Vector();

        for (int i = 0; i < fTree.getItemCount(); i++) {
            selectedVector.addElement(getVariableName(i));
        }

        names = new String[selectedVector.size()];
        for (int i = 0; i < selectedVector.size(); i++) {
            names[i] = (String) selectedVector.elementAt(i);
        }

        return names;
    }

    /**
     * Returns the selected names in selection order, or null rather than an empty array when none
     * resolve. Rows that yield null or throw IllegalArgumentException are skipped.
     */
    public String[] getSelectedVariables() {
        String[] names = null;
        Vector selectedVector = new Vector();
        int indexes[] = fTree.getSelectedRows();
        for (int i = 0; i < indexes.length; i++) {
            try {
                String name = getVariableName(indexes[i]);
                if (name != null) {
                    selectedVector.addElement(name);
                }
            } catch (IllegalArgumentException e) {}
        }

        if (selectedVector.size() > 0) {
            names = new String[selectedVector.size()];
            for (int i = 0; i < selectedVector.size(); i++) {
                names[i] = (String) selectedVector.elementAt(i);
            }
            return names;
        }

        return names;
    }

    /**
     * Serves the VariableNameProvider role through getSelectedEntities, which gives the same
     * result as getSelectedVariables.
     */
    public String[] getVariableNames() {
        return getSelectedEntities();
    }

    /**
     * Returns each selected row's class up to its first space, e.g. "double array" gives "double",
     * or null when none are found.
     */
    public String[] getVariableClasses() {
        String[] classnames = null;
        Vector selectedVector = new Vector();
        int indexes[] = fTree.getSelectedRows();
        for (int i = 0; i < indexes.length; i++) {
            try {
                String className = (String) fTree.getCellData(indexes[i], CLASS_COLUMN);
                if (className != null) {
                    int index = className.indexOf(" ");
                    if (index != -1) {
                        className = className.substring(0, index);
                    }
                    selectedVector.addElement(className);
                }
            } catch (IllegalArgumentException e) {}
        }

        if (selectedVector.size() > 0) {
            classnames = new String[selectedVector.size()];
            for (int i = 0; i < selectedVector.size(); i++) {
                classnames[i] = (String) selectedVector.elementAt(i);
            }
            return classnames;
        }

        return classnames;
    }

    public String[] getSelectedEntities() {
        String[] names = null;
        Vector selectedVector = new Vector();
        int indexes[] = fTree.getSelectedRows();
        for (int i = 0; i < indexes.length; i++) {
            try {
                String name = getVariableName(indexes[i]);
                if (name != null) {
                    selectedVector.addElement(name);
                }
            } catch (IllegalArgumentException e) {}
        }

        if (selectedVector.size() > 0) {
            names = new String[selectedVector.size()];
            for (int i = 0; i < selectedVector.size(); i++) {
                names[i] = (String) selectedVector.elementAt(i);
            }
            return names;
        }

        return names;
    }

    /**
     * Passes the selected names to clearVariables; the array is null when nothing is selected.
     */
    public void clearSelectedVariables() {
        clearVariables(getSelectedVariables());
    }

    /**
     * Clearing goes through WorkspaceCommands with the confirmation preference and the owning
     * frame.
     */
    public void clearAllVariables() {
        WorkspaceCommands.clearAllVariables(fClearConfirm, getFrame());
    }

    /**
     * Only when WorkspaceCommands reports that the clear happened is the selection reset.
     */
    private void clearVariables(String[] aNames) {
        if (WorkspaceCommands.clearVariables(aNames, fClearConfirm, getFrame())) {
            //By resetting the selection, we ensure that the button bindings will be set to proper default.
            fTree.select(new Rectangle(0, 0, 0, 0));
            enableDisableEvents();
        }
    }

    public void saveSelectedVariables() {
        saveSelectedVariables(null);
    }

    /**
     * A null filename is passed on as is; saveSelectedVariables() uses that form.
     */
    public void saveSelectedVariables(String filename) {
        fLastSaveWasAll = false;

        WorkspaceCommands.saveVariables(getSelectedVariables(), filename, getFrame());
    }

    public void saveAllVariables() {
        saveAllVariables(null);
    }

    public void saveAllVariables(String filename) {
        fLastSaveWasAll = true;

        WorkspaceCommands.saveAllVariables(filename,getFrame());
    }

    /**
     * Starts an in-place edit of the selected row's name cell. The old name is saved first so
     * WorkspaceViewValueListener can compare it with the new name or restore it, and the listener
     * turns editing off again when the edit is committed.
     */
    private void renameSelectedVariable() {
        int i = fTree.getSelectedIndex();
        fOldVariableName = getSelectedVariables()[0];
        fTree.setEditable(true);
        fTree.setSelectedIndex(i);
        fTree.requestFocus();
        fTree.getCell(i, 0).beginEdit(i, 0);
    }

    /**
     * True when at least one selected row resolves to a name, since getSelectedVariables returns
     * null otherwise.
     */
    protected boolean isTopLevelVariableSelected() {
        if (getSelectedVariables() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when the list has any rows.
     */
    protected boolean isTopLevelVariableAvailable() {
        if (fTree.getData().getHeight() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats -2 from getFirstSelectedRow as no selection.
     */
    protected boolean isAnythingSelected() {
        if (fTree.getFirstSelectedRow() == -2) {
            return false;
        } else {
            return true;
        }
    }

    private void doPaste() {
        WorkspaceCommands.importDataFromClipboard();
    }

    public void setShowIcons(boolean in) {
        fShowIcons = in;
    }

    public boolean getShowIcons() {
        return fShowIcons;
    }


    /**
     * Sets the column the parser sorts by and resets fIsSortAscending to true, then rebuilds and
     * posts SORT_OCCURRED.
     */
    public void setSortColumn(int aSort) {
        fSortColumn = aSort;
        fIsSortAscending = true;

        fWP.setSortColumn(fSortColumn);

        buildTable();
        notifyItemListeners(SORT_OCCURRED);
    }

    /**
     * Reads the column back from the parser, not from fSortColumn.
     */
    public int getSortColumn() {
        return fWP.getSortColumn();
    }

    public boolean isContextMenuAllowed() {
        return fContextMenuAllowed;
    }

    public void setContextMenuAllowed(boolean enable) {
        fContextMenuAllowed = enable;
    }

    /**
     * Advanced mode turns on array editing and the context menu and uses selection mode 3;
     * otherwise both are off and mode 1 is used.
     */
    public void setAdvancedOptions(boolean advanced) {
        setArrayEditingAllowed(advanced);
        setContextMenuAllowed(advanced);

        if (advanced) {
            fTree.getSelectionOptions().setMode(3);
        } else {
            fTree.getSelectionOptions().setMode(1);
        }
    }

    /**
     * Builds a new popup whose items post their IDs to fCommand and attaches it to the panel. When
     * Matlab is available a plot submenu is added: the object menu for the current selection if
     * MatlabObjectMenu returns one, else the plotter's default menu.
     */
    private void createPopupMenu() {
        fBrowserPopupMenu = new MWMenu("", fCommand);
        fBrowserPopupMenu.addMenuItem(sRes.getString("popup.edit"), IDEDITSEL);
        
		if (Matlab.isMatlabAvailable()) {
		    if (fWSP == null) {
		        fWSP = new WorkspacePlotter(this, fMatlab);
		        fWSPDefaultMenu = fWSP.getMenu();
		    }
		
		    MWMenu menu = MatlabObjectMenu.getMatlabObjectMenu(this, fMatlab);
		
		    if (menu == null) {
		        fBrowserPopupMenu.add(fWSPDefaultMenu);
		    } else {
		        fBrowserPopupMenu.add(menu);
		    }
	    }
		
		fBrowserPopupMenu.addSeparator();
		fBrowserPopupMenu.addMenuItem(sRes.getString("popup.select_all"), 1060);
		fBrowserPopupMenu.addSeparator();
		fBrowserPopupMenu.addMenuItem(sRes.getString("popup.import"), LOAD);
		fBrowserPopupMenu.addMenuItem(sRes.getString("popup.save"), IDSAVESEL);
		fBrowserPopupMenu.addMenuItem(sRes.getString("popup.save_all"), -106);
		fBrowserPopupMenu.addSeparator();
		fBrowserPopupMenu.addMenuItem(sRes.getString("popup.copy"), -204);
		fBrowserPopupMenu.addSeparator();
		fBrowserPopupMenu.addMenuItem(sRes.getString("popup.clear"), 1070);
		fBrowserPopupMenu.addMenuItem(sRes.getString("popup.clearall"), IDCLEARALL);
		fBrowserPopupMenu.addMenuItem(sRes.getString("popup.rename"), IDRENAME);

        fBrowserPopupMenu.attachTo(this);
    }

    private Rectangle getItemIdRectangle(int row) {
        // returns rectangle of first column, widened over the showing columns
        Rectangle retval = fTree.getCellBounds(row, NAME_COLUMN);
        // Example: name 120, size 64, bytes hidden and class 64 give a width of 248.
        int rightSide = retval.width;
        if (isColumnShowing(SIZE_COLUMN)) {
            rightSide += fTree.getCellBounds(row, SIZE_COLUMN).width;
        }
        if (isColumnShowing(BYTES_COLUMN)) {
            rightSide += fTree.getCellBounds(row, BYTES_COLUMN).width;
        }
        if (isColumnShowing(CLASS_COLUMN)) {
            rightSide += fTree.getCellBounds(row, CLASS_COLUMN).width;
        }
        retval.width = rightSide;
        return retval;
    }

    /**
     * Opens the popup at the mouse position when the event is the popup trigger and context menus
     * are allowed. It is called from both press and release because AWT reports the trigger on
     * press on some platforms and on release on others.
     */
    private void processPopupIfNecessary(MouseEvent aME) {
        if (aME.isPopupTrigger() && isContextMenuAllowed()) {
            final Object lComp = aME.getSource();

            if (lComp instanceof Component) {
                //The menu is rebuilt so the object menu matches the current selection.
                createPopupMenu();
                if (fWSP != null)
                    fWSP.refresh();
                fBrowserPopupMenu.show((Component) lComp, aME.getX(), aME.getY());
            }
        }
    }

    /**
     * Recomputes command enablement and must run after anything that changes the rows or the
     * selection. Edit needs a selection and the array-editing flag; select all, save all and clear
     * all need at least one row; the other selection commands need a named selected row; paste is
     * always enabled.
     */
    private void enableDisableEvents() {
        fCommand.setCommandEnabled(IDEDITSEL, isAnythingSelected() && isArrayEditingAllowed());
        fCommand.setCommandEnabled(1060, isTopLevelVariableAvailable());
        fCommand.setCommandEnabled(IDSAVESEL, isTopLevelVariableSelected());
        fCommand.setCommandEnabled(-106, isTopLevelVariableAvailable());

        fCommand.setCommandEnabled(1070, isTopLevelVariableSelected());
        fCommand.setCommandEnabled(IDCLEARALL, isTopLevelVariableAvailable());
        fCommand.setCommandEnabled(IDRENAME, isTopLevelVariableSelected());
        fCommand.setCommandEnabled(-204, isTopLevelVariableSelected());
        fCommand.setCommandEnabled(910, isTopLevelVariableSelected());
        fCommand.setCommandEnabled(920, true);

    }

    /**
     * Focus goes to the list, which is the component that takes keyboard input.
     */
    public void addFocusListener(FocusListener l) {
        fTree.addFocusListener(l);
    }

    public void requestFocus() {
        fTree.requestFocus();
    }

    public MWCommandCenter getMWCommandCenter() {
        return fCommand;
    }

    private boolean isFileReadOnly(String fileName) {
        File f = new File(fileName);
        boolean filewritable = false;
        if (f != null && (f.getParent() != null)) {
            filewritable = new File(f.getParent()).canWrite();
        }

        if (filewritable) {
            if (f.exists()) {
                filewritable = f.canWrite();
            } else {
                filewritable = true;
            }
        }

        if (!filewritable) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Selects a rectangle one column wide and as tall as the row count, which covers every row,
     * then updates enablement.
     */
    public void selectAllRows() {
        fTree.select(new Rectangle(0, 0, 1, fTree.getData().getHeight()));
        enableDisableEvents();
    }

    public void setSelection(int aRow) {}

    public Window getWindow() {
        return this.getFrame();
    }

    /**
     * Accepts a letter followed by letters, digits or underscores: "a_1" passes, while "1a", "_a"
     * and "" fail.
     */
    private boolean isValidVariableName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }

        char tmp = name.charAt(0);
        if (! (Character.isLetter(tmp))) {
            return false;
        }

        for (int i = 1; i < name.length(); i++) {
            tmp = name.charAt(i);
            if (!(Character.isLetterOrDigit(tmp) || tmp == '_')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only stores the flag; mouseDragged reads it when a drag begins.
     */
    public void setDragAndDropEnabled(boolean enabled) {
        fDragDropEnabled = enabled;
    }

    public boolean isDragAndDropEnabled() {
        return fDragDropEnabled;
    }


    /**
     * Copies the selected names joined by ", ", e.g. "a, b, c". On Unix other than Mac it sets the
     * X selection instead of the system clipboard; with nothing selected nothing is copied.
     */
    private void copy() {
        String text = "";
        String[] selectedVariables = getSelectedVariables();
        String formattedVariableNames = "";
        if (selectedVariables != null && selectedVariables.length > 0) {
            formattedVariableNames = selectedVariables[0];
            for (int i = 1; i < selectedVariables.length; i++) {
                formattedVariableNames += ", " + selectedVariables[i];
            }
            if (formattedVariableNames.length() > 0) {
                if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh()) {
                    XSelection.setSelection(formattedVariableNames);
                    return;
                }
                StringSelection ss = new StringSelection(formattedVariableNames);
                Clipboard cb = getToolkit().getSystemClipboard();
                cb.setContents(ss, null);
            }
        }
    }

    //For debugging.  It is used to test WRT to workspace secnarios.
    public void testListAllVariables() {
        String[] namesArray = getAllVariables();
        for (int i = 0; i < namesArray.length; i++) {
            System.out.println(namesArray[i]);
        }
    }

    //For debugging.  It is used to test WRT to workspace secnarios.
    public void testListSelectedVariables() {
        String[] namesArray = getSelectedVariables();
        for (int i = 0; i < namesArray.length; i++) {
            System.out.println(namesArray[i]);
        }
    }

    //Used for testing purposes only.

    public void test() {

        // Shows the panel alone in a new frame.
        MWFrame dummyFrame = new MWFrame("TreeView Test");

        dummyFrame.add(this, BorderLayout.CENTER);
        dummyFrame.pack();
        dummyFrame.setVisible(true);
    }
    
    /**
     * Switching on replaces the list with a splitter that holds the list and a new VariableView,
     * divided in half; switching off puts the list back alone. A call with the current value does
     * nothing.
     */
    public void setDualMode(boolean isDualMode) {
        if (isDualMode != fIsDualMode) {
            fIsDualMode = isDualMode;
            
            if (isDualMode) {
                remove(fTree);
                // The view starts with the name "__x" until exactly one variable is selected.
                fVariableView = new VariableView("__x");
                fSplitter = new MWSplitter(fTree, fVariableView, 0);
                fSplitter.setDividerLocation(0.5);
                add(fSplitter);
                doLayout();
                fSplitter.doLayout();
            } else if (fSplitter != null) {
                remove(fSplitter);
                add(fTree);
                fSplitter = null;
            }
        }
    }

    private static MWLooper sLooper;
    private static final int WHOS_REPLY = 1;

    /**
     * Receives the whos reply. The text is hashed, and the table is rebuilt only when the hash
     * differs from the last one, so an unchanged workspace causes no rebuild.
     */
    class WhosCallback implements CompletionObserver {
        int fReplyType;

        public WhosCallback(int replyType) {
            fReplyType = replyType;
        }
        
        public void completed(int status, Object obj) {
            if (fReplyType == WHOS_REPLY) {
                long hashCode = StringUtils.hashCode((String) obj);
                // compare value of old hashcode with this one-->differs? build the list again

                if (hashCode != fLastHashCode) {
                    // fLastHashCode starts at 0, so the first reply rebuilds unless its hash is 0.
                    fLastHashCode = hashCode;
                    buildListReply((String) obj);
                }
            }
        }
    }

    /**
     * Receives each registered notification as an MWMessage and runs whos again when its familyid
     * is 3.
     */
    class WorkspaceCallback implements CompletionObserver {
        public void completed(int status, Object obj) {
            MWMessage nm = (MWMessage) obj;

            int messageID = ((Integer) nm.findData("familyid", Integer.class)).intValue();

            //Rebuild only for workspace family messages.
            if (messageID == 3) {
                buildList();
            }
        }
    }

    /**
     * Holds its panel explicitly, as a static class. When a name edit is committed it checks the
     * new name; if the name is valid and differs from the old one, it asks the engine to copy the
     * value to the new name and clear the old one.
     */
    static class WorkspaceViewValueListener extends TableAdapter {
        private WorkspacePanel panel;
        public void editCommitted(TableEvent te) {

            // Editing is switched off first, so the list is read-only again whatever the outcome.
            panel.fTree.setEditable(false);

            //Check if the new name is good.
            //Check if the old name is the same the new name.
            //Otherwise, return.

            String newName = panel.fTree.getSelectedItem().trim();

            //Check if newName is valid.
            if (!panel.isValidVariableName(newName)) {
                // The cell must hold a LabeledImageResource here; its image is kept and its label
                // reset to the old name.
                int index = panel.fTree.getSelectedIndex();
                Image image = ((LabeledImageResource) panel.fTree.getCellData(index, 0)).getImage();
                panel.fTree.setCellData(index, 0, new LabeledImageResource(image, panel.fOldVariableName));

                // The pattern is filled with the rejected name, and the addendum text follows it.
                Object[] arguments = { newName };
                MessageFormat mf = new MessageFormat("");
                mf.setLocale(Locale.getDefault());
                mf.applyPattern(panel.sRes.getString("dialog.badname.pre.message"));
                String message = mf.format(arguments);
                message += panel.sRes.getString("dialog.badname.message.addendum");
                MWAlert.errorAlert(panel.getFrame(), panel.sRes.getString("dialog.badname.title"), message, 1);
            } else if (!panel.fOldVariableName.equals(newName)) {
                // Example: renaming x to y evaluates "y = x; clear x;", and the observer puts x
                // back in the list if the engine reports failure.
                panel.fMatlab.eval(newName + " = " + panel.fOldVariableName + "; clear " + panel.fOldVariableName + ";",
                                   panel.new RenameCompletionObserver(panel.fOldVariableName, newName));
            }
        }

        WorkspaceViewValueListener(WorkspacePanel panel) {
            this.panel = panel;
        }
    }

    /**
     * Completion of the rename; on a nonzero execution status the name cell's label goes back to
     * fOldVariableName and an error names both the old and the new name.
     */
    class RenameCompletionObserver implements CompletionObserver {
        String fOldVarName;
        String fNewVarName;

        public RenameCompletionObserver(String oldVarName, String newVarName) {
            fOldVarName = oldVarName;
            fNewVarName = newVarName;
        }

        public void completed(int status, Object b) {

            if (Matlab.getExecutionStatus(status) != 0) {
                //Reset the name to the old name.
                int index = fTree.getSelectedIndex();
                Image image = ((LabeledImageResource) fTree.getCellData(index, 0)).getImage();
                fTree.setCellData(index, 0, new LabeledImageResource(image, fOldVariableName));

                // The pattern takes the old name first, then the new one.
                Object[] arguments = { fOldVarName, fNewVarName };
                MessageFormat mf = new MessageFormat("");
                mf.setLocale(Locale.getDefault());
                mf.applyPattern(sRes.getString("dialog.badname.post.message"));
                String message = mf.format(arguments);
                message += sRes.getString("dialog.badname.message.addendum");
                MWAlert.errorAlert(WorkspacePanel.this.getFrame(), sRes.getString("dialog.badname.title"), message, 1);
            }
        }
    }

    /**
     * Single listener for the list. Keys and clicks run commands, header clicks sort, drags export
     * names, and item changes are forwarded and keep the dual-mode view in step.
     */
    class WorkspaceEventListener implements KeyListener, MouseListener, MouseMotionListener, ItemListener {

        /*
		 * java.awt.event.KeyListener
		 */
        public void keyPressed(KeyEvent event) {
            // Enablement is refreshed on every key press, before the key is handled.
            enableDisableEvents();
            switch (event.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                editSelectedRows();
                event.consume();
                break;
            case KeyEvent.VK_DELETE:
                clearSelectedVariables();
                event.consume();
                break;
            case KeyEvent.VK_A:
                // A only acts with the modifier mask equal to 2; other A presses pass on.
                if (event.getModifiers() == 2) {
                    selectAllRows();
                    event.consume();
                }
                break;
            }
        }

        public void keyTyped(KeyEvent e) {}
        public void keyReleased(KeyEvent e) {}
        
        /*
		 * java.awt.event.MouseListener
		 */
        public void mousePressed(MouseEvent aME) {
            // The press point is kept for the drag and for the header-click test in mouseReleased.
            fX = aME.getX();
            fY = aME.getY();
            fPrimedForDrag = true;

            // A double click with only the first button opens the selected rows when it lands on a
            // data row; a row of -1 from findCell means the header.
            if (aME.getClickCount() == 2 && aME.getModifiers() == InputEvent.BUTTON1_MASK) {
                Point tempCell = fTree.findCell(fX, fY);
                if (tempCell.y != -1) {
                    editSelectedRows();
                }
            }
            processPopupIfNecessary(aME);
            enableDisableEvents();
        }
        
        public void mouseClicked(MouseEvent arg0) {}
        
        /*
		 * java.awt.event.MouseListener
		 */
        public void mouseReleased(MouseEvent aME) {
            Point tempCell = fTree.findCell(aME.getX(), aME.getY());

            // is a sort button in the header clicked
            if ((aME.getModifiers() == InputEvent.BUTTON1_MASK) && !aME.isPopupTrigger() &&
                    (aME.getModifiers() == InputEvent.BUTTON1_MASK) && (tempCell.y == -1)) {

                if ((aME.getX() == fX) && (aME.getY() == fY)) // released where pressed
                {
                    // Clicking the current sort column flips its direction; another column becomes
                    // the sort column, ascending.
                    if (tempCell.x == getSortColumn()) {
                        toggleSortAscending();
                    } else {
                        setSortColumn(tempCell.x);
                    }
                }
            }
            // Popup handling and enablement run for every release, on the header or not.
            processPopupIfNecessary(aME);
            enableDisableEvents();
        }
        
        /*
		 * java.awt.event.MouseListener
		 */
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
        
        /*
		 * java.awt.event.MouseMotionListener
		 */
        public void mouseDragged(MouseEvent aME) {
            // Only the first drag event after a press starts a drag; the flag is cleared at once
            // so later events of the same gesture do nothing.
            if (fPrimedForDrag && fDragDropEnabled) {
                fPrimedForDrag = false;
                int[] rows = fTree.getSelectedIndexes();

                if (rows.length > 0) {
                    String[] items = getSelectedVariables();

                    if (rows.length > 1) {
                        // create a rectangle to encompass all cells selected
                        Rectangle rect = new Rectangle(0, 0, 0, 0);
                        for (int i = 0; i < rows.length; i++) {
                            Rectangle temp = getItemIdRectangle(rows[i]);
                            // A zero width marks the first row, which sets x, width and the
                            // starting bounds; later rows only stretch y and height. Example: rows
                            // at y 19 and 57, each 19 high, give y 19 and height 57.
                            if (rect.width == 0) {
                                rect.x = temp.x;
                                rect.y = temp.y;
                                rect.width = temp.width;
                                rect.height = temp.height;
                            } else {
                                if (temp.y < rect.y) {
                                    rect.y = temp.y;
                                }
                                if ((temp.y + temp.height) > (rect.y + rect.height)) {
                                    rect.height = temp.y + temp.height - rect.y;
                                }
                            }
                        }

                        // The drag image is cut to the panel width.
                        if (rect.width > getBounds().width) {
                            rect.width = getBounds().width;
                        }

                        // The dragged data is the names joined by ", ".
                        String str = items[0];
                        for (int i = 1; i < items.length; i++) {
                            str += ", " + items[i];
                        }
                        StringSelection currentObject = new StringSelection(str);

                        new DragItem(fTree, rect, aME.getPoint(), currentObject);
                    } else {
                        // create an image for a selected
                        Rectangle rect = getItemIdRectangle(rows[0]);
                        Rectangle imageArea = new Rectangle(rect);
                        if (imageArea.width > getBounds().width) {
                            imageArea.width = getBounds().width;
                        }
                        items = getSelectedVariables();

                        StringSelection currentObject = new StringSelection(items[0]);

                        new DragItem(fTree, imageArea, aME.getPoint(), currentObject);
                    }
                }
            }
        }
        
        /*
		 * java.awt.event.MouseMotionListener
		 */
        public void mouseMoved(MouseEvent e) {}
        
        /*
		 * java.awt.event.ItemListener
		 */
        public void itemStateChanged(ItemEvent e) {
            // List item events reach this panel's listeners with the same id.
            notifyItemListeners(e.getID());
            // In dual mode the view follows the selection: one selected variable is shown, and any
            // other selection sets the name "___x".
            if (fIsDualMode) {
                String[] var = getSelectedVariables();
                if (var != null && var.length == 1) {
                    fVariableView.setVariableName(var[0]);
                } else {
                    fVariableView.setVariableName("___x");
                }
            }
        }

    }   
}
