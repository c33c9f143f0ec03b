/*
 * Shows the variables of a workspace in a four-column list of name, size, bytes and class, and
 * offers edit, save, load, clear, select-all, sort and show/hide-column actions on them. When the
 * panel is added to a container it registers five interests with the `Matlab` engine; a
 * notification reaching WorkspaceCallback re-runs "whos", WhosCallback hands the reply text to
 * WhosParser, and buildTable copies the parsed, sorted and class-filtered arrays into the
 * MWListbox. Commands arrive through doCommand from a popup menu bound to an MWCommandCenter, and
 * from the key and mouse listeners. After input that can change the selection, enableDisableEvents
 * updates which commands are enabled. Column widths, sort state, clear confirmation and font come
 * from Prefs in the constructor, and saveNonPanelPrefsToDisk writes the widths and sort state
 * back.
 */
package com.mathworks.ide.workspace;

import com.mathworks.ide.arrayeditor.ArrayEditor;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.VariableIcon;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Style;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class WorkspacePanel
    extends MWPanel
    implements KeyListener, MWCommandTarget, MouseListener,
        VariableNameProvider, ItemSelectable, ItemListener
{
    // Column assignments for Tree nodes
    public static final int NAME_COLUMN  = 0;
    /**
     * Column indices serve as table column numbers, as stored sort-column pref values and, after
     * subtracting SHOW_COL_DIFF, as the targets of the SHOW_* commands; for example SHOW_BYTES
     * 2238 minus 2236 gives 2.
     */
    public static final int SIZE_COLUMN  = 1;
    public static final int BYTES_COLUMN = 2;
    public static final int CLASS_COLUMN = 3;

    // ItemEvent ids
    public static final int SORT_OCCURRED       = 99;

    // Sort
    public static final int SORT_NAME       = 2230;
    /**
     * doCommand maps SORT_NAME through SORT_CLASS to columns 0 to 3, while SORT_ASCENDING flips
     * the direction of the current sort column.
     */
    public static final int SORT_SIZE       = 2231;
    public static final int SORT_BYTES      = 2232;
    public static final int SORT_CLASS      = 2233;
    public static final int SORT_ASCENDING  = 2234;

    // Show
    public static final int SHOW_OCCURRED = 199;
    /**
     * No SHOW code exists for the name column, so toggleShow can only hide or restore columns 1 to
     * 3.
     */
    public static final int SHOW_SIZE     = 2237;
    public static final int SHOW_BYTES    = 2238;
    public static final int SHOW_CLASS    = 2239;

    // Other commands
    public static final int LOAD         = 205;

    // Scope ids for clear confirmation
    public static final int SELECTED = -10;
    /**
     * Passed to proceedWithClear only to choose between the selection and clear-all confirmation
     * texts.
     */
    public static final int ALL      = -20;

    /**
     * These codes are registered as popup items in createPopupMenu, dispatched in doCommand and,
     * for edit and save, enabled or disabled in enableDisableEvents.
     */
    public static final int IDEDITSEL  =  140;
    public static final int IDSAVESEL  =  320;
    public static final int IDCLEARALL = 9909;

    // Follows column ordering
    private static final String NAMEWIDTH  = "NameWidth";
    private static final String SIZEWIDTH  = "SizeWidth";
    private static final String BYTESWIDTH = "BytesWidth";
    private static final String CLASSWIDTH = "ClassWidth";

    // Offset from a SHOW_* command code to its column index
    private static final int SHOW_COL_DIFF = 2236;

    /**
     * Used when no clear-confirmation pref is stored.
     */
    protected static final boolean DEF_CLEAR_CONFIRM = true;

    /**
     * Both fields are static, so a font pref read by one panel's constructor changes the font
     * choice for every panel constructed after it.
     */
    protected static boolean sUseDesktopFont = true;
    /**
     * sFont is also measured during field initialization to compute fMinAutoExpandWidth, before
     * this panel's readAllPrefsFromDisk can replace it.
     */
    protected static Font sFont = new Font("Monospaced", Font.PLAIN, 12);
    private static final boolean DEF_SORT_ASCENDING = true;
    private static final int DEF_SORT_COLUMN = NAME_COLUMN;

    // Widths read from prefs.
    private int fLoadedNameWidth = 128;
    /**
     * Fallback widths that readAllPrefsFromDisk keeps when no pref is stored, then applied by the
     * constructor.
     */
    private int fLoadedSizeWidth = 64;
    private int fLoadedBytesWidth = 64;
    private int fLoadedClassWidth = 64;

    // Widths stored here while column is unused.
    private int lastNameWidth;
    /**
     * Each slot is written just before its column is set to width 0 and is what restoreColumn
     * gives back; bytes starts at 40 and size and class start at 0.
     */
    private int lastSizeWidth;
    private int lastBytesWidth = 40;
    private int lastClassWidth;

    /**
     * Loaded from prefs and applied at the end of the constructor through setSortColumn.
     */
    private int fSortColumn;
    private boolean fIsSortAscending = DEF_SORT_ASCENDING;

    // Duplicated Table duties
    private ItemListener fItemListener;

    // Cell styles
    private static final Style sDefaultStyle = new Style(416);
    /**
     * Both styles are static and shared, so every constructor call re-sets their alignment and
     * margins; bytes uses alignment 2 with extra right margin, the other columns alignment 0 with
     * extra left margin.
     */
    private static final Style sBytesStyle   = new Style(416);

    // matlab interest cookies
    private Object fInterestCookieScope;
    /**
     * Cookies returned by registerInterest, kept so unregisterWorkspaceInterests can hand each one
     * back and then drop it.
     */
    private Object fInterestCookieAdd;
    private Object fInterestCookieClear;
    private Object fInterestCookieDelete;
    private Object fInterestCookieArrayAll;

    /**
     * Stays null when no engine is available; every engine action in this class checks it first
     * and does nothing when it is null.
     */
    protected Matlab fMatlab;
    /**
     * Created lazily by the first panel constructed with an engine available; every later panel's
     * `Matlab` object reuses it.
     */
    private static MWLooper sLooper; // shared by all panels

    // Reply types
    private static final int WHOS_REPLY      = 1;
    /**
     * WhosCallback acts only when built with WHOS_REPLY; the WORKSPACE_REPLY value stored in
     * WorkspaceCallback is never read there.
     */
    private static final int WORKSPACE_REPLY = 2;

    /**
     * Holds the last "whos" reply plus the sort column and direction; buildTable reads its names,
     * sizes, bytes and classes as parallel arrays.
     */
    private WhosParser fWP;
    private MWListbox fTree;
    private boolean fShowFullClassNames = true;
    private WhosCallback fWhosCallback;

    /**
     * Receives every workspace interest notification and turns the matching ones into a new "whos"
     * request.
     */
    private WorkspaceCallback fCallback;
    /**
     * Null shows every variable; otherwise a row is kept when its class string starts with any
     * entry.
     */
    private String[] fClassFilter; // restrict display to these type of vars

    // Command center delegate
    private MWMenu fBrowserPopupMenu;  // The popup menu will generate events
    /**
     * Built with this panel as its target, so menu selections come back through doCommand;
     * enableDisableEvents toggles its command states.
     */
    protected MWCommandCenter fCommand;

    // Figure plotting.
    private WorkspacePlotter fWSP;
    private MWCommandCenter fGraphCommand;
    /**
     * Set by both save entry points so SaveObserver can repeat the same kind of save after a
     * failure.
     */
    private boolean fLastSaveWasAll = false;

    private boolean fArrayEditorAllowed = true;
    private boolean fShowIcons = true;
    private boolean fClearAllowed = true;
    private boolean fSaveAllowed = true;
    private boolean fContextMenuAllowed = true;
    /**
     * Whether proceedWithClear shows a confirmation alert; read from prefs in
     * readAllPrefsFromDisk.
     */
    private boolean fClearConfirm = DEF_CLEAR_CONFIRM;

    // Keep track of the previous click for sort toggling.
    private int fX, fY;
    /**
     * Lower bound passed to fTree for the auto-expand column, sized to fit the text "double array"
     * in sFont.
     */
    private int fMinAutoExpandWidth =
        this.getFontMetrics(sFont).stringWidth("double array");

    // For weeding out spurious workspace reply messages.
    private int fNumOfOldElements;
    /**
     * Hash of the last "whos" reply that was built; fNumOfOldElements is the row count after the
     * last build, which lets the next build update rows in place.
     */
    private long fLastHashCode;

    private static final String RESDIR = "/com/mathworks/ide/workspace/resources/";
    /**
     * Source of every user-visible string in this class, including headers, menu items and alert
     * texts.
     */
    protected static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.workspace.resources.RES_VarTV");

    /**
     * Step order matters: fWP must exist before setSortColumn, styles are set before widths, prefs
     * are read before widths are applied, and fCommand must exist before createPopupMenu and
     * setSortColumn, because buildTable ends in enableDisableEvents.
     */
    public WorkspacePanel()
    {
        super();

        fWP = new WhosParser();

        this.setLayout(new BorderLayout());

        fTree = new MWListbox();

        this.add(fTree, BorderLayout.CENTER);

        // Without an engine fMatlab stays null, so the panel shows only headers and its
        // engine-backed commands do nothing.
        if(Matlab.isMatlabAvailable())
        {
            if(sLooper == null) // static singleton
            {
                sLooper = new MWLooper("WorkspacePanel - workspace info.");
            }
            fMatlab = new Matlab(sLooper);
        }

        fWhosCallback = new WhosCallback(WHOS_REPLY);

        fCallback = new WorkspaceCallback(WORKSPACE_REPLY);

        // Four data columns, matching NAME_COLUMN through CLASS_COLUMN.
        fTree.getData().setWidth(4); // number of columns

        // Column headers
        ((Options) fTree.getColumnOptions()).setHeaderVisible(true);
        ((Options) fTree.getColumnOptions()).setResizable(true);

        fTree.getTableStyle().setCustomHilite(false); // won't use hilite color
        // setAdvancedOptions later switches this selection mode between 3 and 1.
        fTree.getSelectionOptions().setMode(3);

        // Raises the default row height to at least 19 and never lowers a taller default.
        if(fTree.getRowOptions().getDefaultHeight() < 19)
        {
            fTree.getRowOptions().setDefaultHeight(19);
        }

        fTree.setColumnHeaderData(NAME_COLUMN,  sRes.getString("column.name"));
        fTree.setColumnHeaderData(SIZE_COLUMN,  sRes.getString("column.size"));
        fTree.setColumnHeaderData(BYTES_COLUMN, sRes.getString("column.bytes"));
        fTree.setColumnHeaderData(CLASS_COLUMN, sRes.getString("column.class"));

        sDefaultStyle.setHAlignment(0);
        sBytesStyle.setHAlignment(2);

        // Name, size and class get 2 extra pixels on the left and bytes gets 2 extra on the right,
        // all on top of the table's default margins.
        Insets margins = fTree.getTableStyle().getMargins(); // default margins
        sDefaultStyle.setMargins(margins.top, margins.left + 2, margins.bottom, margins.right);
        sBytesStyle.setMargins(margins.top, margins.left, margins.bottom, margins.right + 2);

        fTree.setColumnStyle(NAME_COLUMN, sDefaultStyle);
        fTree.setCellStyle(-1, NAME_COLUMN, sDefaultStyle);

        fTree.setColumnStyle(SIZE_COLUMN, sDefaultStyle);
        fTree.setCellStyle(-1, SIZE_COLUMN, sDefaultStyle);

        fTree.setColumnStyle(BYTES_COLUMN, sBytesStyle);
        fTree.setCellStyle(-1, BYTES_COLUMN, sBytesStyle);

        fTree.setColumnStyle(CLASS_COLUMN, sDefaultStyle);
        fTree.setCellStyle(-1, CLASS_COLUMN, sDefaultStyle);

        // Set column state.
        readAllPrefsFromDisk();
        // Routed through setColumnWidth, so a stored width of 0 hides the column, saves its
        // previous width and moves the auto-expand column rightward or back toward the name column
        // as needed.
        setColumnWidth(SIZE_COLUMN,  fLoadedSizeWidth);
        setColumnWidth(BYTES_COLUMN, fLoadedBytesWidth);
        setColumnWidth(CLASS_COLUMN, fLoadedClassWidth);
        fTree.setResizeZeroWidthColumns(false);
        fTree.setMinAutoExpandColumnWidth(fMinAutoExpandWidth);
        fTree.setShowRootlines(false);
        fTree.setContextTriggerAware(true);

       // The name width goes straight to fTree and bypasses the hide and auto-expand bookkeeping
       // in setColumnWidth.
       fTree.setColumnWidth(NAME_COLUMN, fLoadedNameWidth);
        
        // Prefers the desktop "GeneralFont" pref and falls back to sFont if reading it throws; the
        // overridden setFont passes the font on to fTree as well.
        if(sUseDesktopFont )
        {
            try
            {
                setFont(Prefs.getFontPref("GeneralFont"));
            }
            catch(Exception e)
            {
                this.setFont(sFont);
            }
        }
        else
        {
            this.setFont(sFont);
        }

        // Wire up listeners
        fTree.addKeyListener(this);
        fTree.addMouseListener(this);
        fTree.addItemListener(this);

        // Created here, after the table is set up, because the popup menu and the first buildTable
        // both use it.
        fCommand = new MWCommandCenter(this);

        createPopupMenu();
        // Applies the stored sort column to the parser and builds the table; setSortColumn also
        // resets the direction field to ascending.
        setSortColumn(fSortColumn);
    }

    /**
     * Propagate new font into all components contained by this Panel
     */
    public void setFont(Font font)
    {
        // The table paints its own rows, so a font set only on the panel would not change the
        // list.
        super.setFont(font);
        fTree.setFont(font);
    }

    /**
     * write states of all widgets to Prefs directly
     */
    protected void saveNonPanelPrefsToDisk()
    {
        // Widths are read live from the table, so a hidden column is saved as 0 and comes back
        // hidden when the next panel is constructed.
        Prefs.setIntegerPref("WorkspaceBrowserNameWidth", getColumnWidth(NAME_COLUMN));
        Prefs.setIntegerPref("WorkspaceBrowserSizeWidth", getColumnWidth(SIZE_COLUMN));
        Prefs.setIntegerPref("WorkspaceBrowserBytesWidth", getColumnWidth(BYTES_COLUMN));
        Prefs.setIntegerPref("WorkspaceBrowserClassWidth", getColumnWidth(CLASS_COLUMN));

        Prefs.setIntegerPref("WorkspaceBrowserSortColumn", fSortColumn);
        Prefs.setBooleanPref("WorkspaceBrowserSortAscending", fIsSortAscending);
    }

    protected void readAllPrefsFromDisk()
    {
        // Columns
        fLoadedNameWidth = Prefs.getIntegerPref("WorkspaceBrowserNameWidth", fLoadedNameWidth);
        // Each width read passes the field's current value as the default, so a missing pref keeps
        // the built-in width.
        fLoadedSizeWidth = Prefs.getIntegerPref("WorkspaceBrowserSizeWidth", fLoadedSizeWidth);
        fLoadedBytesWidth = Prefs.getIntegerPref("WorkspaceBrowserBytesWidth", fLoadedBytesWidth);
        fLoadedClassWidth = Prefs.getIntegerPref("WorkspaceBrowserClassWidth", fLoadedClassWidth);

        // Sort
        fSortColumn =  Prefs.getIntegerPref("WorkspaceBrowserSortColumn", NAME_COLUMN);
        fIsSortAscending = Prefs.getBooleanPref("WorkspaceBrowserSortAscending", DEF_SORT_ASCENDING);

        // Dialogs
        fClearConfirm = Prefs.getBooleanPref("WorkspaceBrowserClearConfirmation", DEF_CLEAR_CONFIRM);

        // Font
        sUseDesktopFont = Prefs.getBooleanPref("WorkspaceBrowserUseDesktopFont", true);

        // Replaces the static sFont for later panels; fMinAutoExpandWidth of this panel was
        // already computed from the earlier value.
        sFont = Prefs.getFontPref("WorkspaceBrowserFont", sFont);
    }

    public int getColumnWidth(int column)
    {
        return fTree.getColumnWidth(column);
    }

    public void setGraphCommandCenter(MWCommandCenter cc)
    {
        fGraphCommand = cc;
    }

    /**
     *  Add an <code>ItemListener</code> for events raised from this object.
     *  These listeners enable tracking of state changes of this
     *  component.  Table selection is delegated, and uses the
     *  Table code for id.
     *  @param listener an object implementing the ItemListener interface
     */
    public void addItemListener(ItemListener listener)
    {
        // AWTEventMulticaster returns the other argument when one is null, so the first listener
        // is stored as is and later ones are chained.
        fItemListener = AWTEventMulticaster.add(fItemListener, listener);
    }

    public void removeItemListener(ItemListener listener)
    {
        fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
    }

    /**
     * The id goes in as both event id and state change, with no item, so listeners tell
     * SORT_OCCURRED, SHOW_OCCURRED and forwarded table ids apart by getID.
     */
    public void notifyItemListeners(int id)
    {
        if(fItemListener != null)
        {
            fItemListener.itemStateChanged(new ItemEvent(this, id, null, id));
        }
    }

    public Object[] getSelectedObjects()
    {
        return fTree.getSelectedObjects();
    }

    /**
     * A width of 0 is the only hidden state; setColumnWidth and restoreColumn keep it that way.
     */
    public boolean isColumnShowing(int column)
    {
        if(getColumnWidth(column) == 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Example: with size (1) as the auto-expand column at width 100, restoring class (3) makes
     * class the auto-expand column and halves size to 50; restoring a column at or left of it
     * reapplies its saved width instead.
     */
    public void restoreColumn(int column)
    {
        // If trying to restore beyond the current autoexpand column,
        // make that available and restore proportion
        // ie if only size is specified, halve its width and enable class.
        int autoExpandColumn = fTree.getAutoExpandColumn();

        if(column > autoExpandColumn)
        {
            fTree.setAutoExpandColumn(column);
            setColumnWidth(autoExpandColumn, getColumnWidth(autoExpandColumn)/2);
        }
        else
        {
            int width = 0;

            switch(column)
            {
                case 1: width = lastSizeWidth; break;
                case 2: width = lastBytesWidth; break;
                case 3: width = lastClassWidth; break;
            }
            setColumnWidth(column, width);
        }

        // show commands in tableactions should be disabled
        notifyItemListeners(SHOW_OCCURRED);
    }

    /**
     * Hiding the auto-expand column hands that role to the rightmost other showing column,
     * checking class, then bytes, then size, and finally name; widening a column right of the
     * current auto-expand column makes it the auto-expand one.
     */
    public void setColumnWidth(int column, int width)
    {
        // Keep track of last width, then reset to minw
        if(width < 1)
        {
            // Temporarily prefer columns in right to left order.
            if(column == fTree.getAutoExpandColumn())
            {
                // Example: class is auto-expand and being hidden, so the first test fails on
                // column != CLASS_COLUMN, and bytes takes over if its width is nonzero.
                if(isColumnShowing(CLASS_COLUMN) & (column != CLASS_COLUMN))
                {
                    fTree.setAutoExpandColumn(CLASS_COLUMN);
                }
                else if(isColumnShowing(BYTES_COLUMN) & (column != BYTES_COLUMN))
                {
                    fTree.setAutoExpandColumn(BYTES_COLUMN);
                }
                else if(isColumnShowing(SIZE_COLUMN) & (column != SIZE_COLUMN))
                {
                    fTree.setAutoExpandColumn(SIZE_COLUMN);
                }
                else
                {
                    // There was only one column satisfying the >0 width requirement.
                    fTree.setAutoExpandColumn(NAME_COLUMN);
                }
            }
        }
        else if(column > fTree.getAutoExpandColumn())
        {
            fTree.setAutoExpandColumn(column);
        }

        // The current width is saved before it is zeroed so restoreColumn can bring it back; the
        // name column has no slot and is not saved.
        if(width < 1)
        {
            switch(column)
            {
                case 1: lastSizeWidth = getColumnWidth(column); break;
                case 2: lastBytesWidth = getColumnWidth(column); break;
                case 3: lastClassWidth = getColumnWidth(column); break;
            }
            // show commands in tableactions should be disabled
            fTree.setColumnWidth(column, width);
            notifyItemListeners(SHOW_OCCURRED);
        }
        else
        {
            fTree.setColumnWidth(column, width);
        }

        repaint();
    }

    /**
     * The command code minus SHOW_COL_DIFF is the column, e.g. SHOW_CLASS 2239 gives 3; a hidden
     * column is restored and a showing one is zeroed.
     */
    private void toggleShow(int command)
    {
        if( !isColumnShowing(command - SHOW_COL_DIFF))
        {
            restoreColumn(command - SHOW_COL_DIFF);
        }
        else
        {
            setColumnWidth(command - SHOW_COL_DIFF, 0);
        }
    }

    /**
     * Name cells hold either a VariableIcon entry or the bare name, and getVariableName reads back
     * both forms.
     */
    private Object getIconOrString(String name, String className)
    {
        if(fShowIcons)
        {
            return VariableIcon.getIcon(name, className);
        }
        return name;
    }

    private boolean isInPlaceEditable(String size, String className)
    {
        if( !className.equals("cell array") &&
            !className.equals("sparse array") &&
            !className.equals("struct array") &&
            (className.indexOf(" ") != -1) &&
            (className.indexOf(" object") != -1)
          )
        {
            if(className.equals("char array") && size.startsWith("1x"))
            {
                return true;
            }
            if(size.equals("1x1")) //Check for 1-by-1 size
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Reached from the popup menu through fCommand; unknown codes fall through the switch and do
     * nothing.
     */
    public void doCommand(int command)
    {
        switch(command)
        {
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
        case SHOW_BYTES:
        case SHOW_CLASS:
            toggleShow(command);
            break;

        case IDEDITSEL:
            editSelectedRows();
            break;

        case IDCLEARALL:
            clearAllVariables();
            break;

        case IDSAVESEL:
            saveSelectedVariables();
            break;

        case LOAD:
            loadData();
            break;

        // The literal codes 1060, -106 and 1070 also appear in createPopupMenu and
        // enableDisableEvents, so any change must be made in all three places.
        case 1060: // select all
            selectAllRows();
            break;

        case -106: // save all
            saveAllVariables();
            break;

        case 1070: // clear selection
            clearSelectedVariables();
            break;

        }
    }

    public boolean isSortAscending()
    {
        return fIsSortAscending;
    }

    /**
     * Keeps the field and the parser in step but does not rebuild; callers such as
     * toggleSortAscending call buildTable themselves.
     */
    public void setSortAscending(boolean ascending)
    {
        fIsSortAscending = ascending;
        fWP.setSortAscending(ascending);
    }

    /**
     * Re-sorts the already parsed reply without asking the engine again, then tells listeners so
     * sort indicators can update.
     */
    private void toggleSortAscending()
    {
        setSortAscending(!isSortAscending());
        buildTable();
        notifyItemListeners(SORT_OCCURRED);
    }

    /**
     * Stops engine notifications while the panel is out of the component tree; addNotify
     * re-registers them.
     */
    public void removeNotify()
    {
        super.removeNotify();
        unregisterWorkspaceInterests();
    }

    public void addNotify()
    {
        super.addNotify();
        registerWorkspaceInterests();
        // Requests a fresh "whos" right after registering, so the table is filled even if no
        // change notification arrives.
        buildList();
    }

    /**
     * All five interests share the first argument 3 and the same callback and differ only in their
     * second argument; each cookie is kept for unregistering.
     */
    private void registerWorkspaceInterests()
    {
        if(fMatlab != null)
        {
            fInterestCookieScope =
            fMatlab.registerInterest(3, Integer.MIN_VALUE, fCallback);
            fInterestCookieAdd =
            fMatlab.registerInterest(3, 1073741824, fCallback);
            fInterestCookieClear =
            fMatlab.registerInterest(3, 536870912, fCallback);
            fInterestCookieDelete =
            fMatlab.registerInterest(3, 268435456, fCallback);
            fInterestCookieArrayAll =
            fMatlab.registerInterest(3, 1, fCallback);
        }
    }

    private void unregisterWorkspaceInterests()
    {
        if(fMatlab != null)
        {
            fMatlab.unregisterInterest(fInterestCookieScope);
            fMatlab.unregisterInterest(fInterestCookieAdd);
            fMatlab.unregisterInterest(fInterestCookieClear);
            fMatlab.unregisterInterest(fInterestCookieDelete);
            fMatlab.unregisterInterest(fInterestCookieArrayAll);

            // Clearing the cookies leaves nothing stale for a later registration to overwrite or
            // reuse.
            fInterestCookieScope = null;
            fInterestCookieAdd = null;
            fInterestCookieClear = null;
            fInterestCookieDelete = null;
            fInterestCookieArrayAll = null;
        }
    }

    /**
     * The reply arrives later in WhosCallback.completed, which may skip it if it matches the
     * previous reply.
     */
    protected void buildList()
    {
        if(fMatlab != null)
        {
            fMatlab.eval("whos", fWhosCallback);
        }
    }

    /**
     * Parsing must finish before buildTable, which reads every array from fWP.
     */
    private void buildListReply(String replyString)
    {
        fWP.setWhosString(replyString);
        buildTable();
    }

    /**
     * Synchronized on the panel, so a rebuild started by a "whos" reply and one started by a sort
     * or filter change cannot interleave their row updates.
     */
    private synchronized void buildTable()
    {
        int width = 0;

        try
        {
            Component grandParent = getParent().getParent();
            boolean inGroupbox = grandParent instanceof MWGroupbox;
        }
        catch(Exception ex)
        {
            // no grandparent yet
        }

        // Null names mean nothing has been parsed yet; the table is emptied and the row count
        // reset, so the next build appends every row.
        String[] names = fWP.getNames();

        if(names == null)
        {
            fTree.removeAllItems();
            fNumOfOldElements = 0;
            enableDisableEvents();
            return;
        }

        // The panel is hidden while rows change and shown again at the end, except on the
        // null-names early return above, which never hides it.
        setVisible(false);

        // Every array is filtered against the same unfiltered class array, so index i refers to
        // the same variable in names, sizes, bytes and classes afterwards.
        String[] allClasses = fWP.getClasses();
        names = filterByClass(names, allClasses);
        int length = names.length;

        if(length != 0)
        {
            String[] sizes = filterByClass(fWP.getSizes(), allClasses);
            String[] bytes = filterByClass(fWP.getBytes(), allClasses);
            String[] classes = filterByClass(allClasses, allClasses);

            for(int i = 0; i < length; i++)
            {
                // Existing rows are rewritten only when name, size or class differs from what the
                // row holds; the bytes cell is not part of this comparison.
                if( i < fNumOfOldElements)
                {
                    // Table not empty
                    if(!names[i].equals(
                            getVariableName(i)) ||
                       !sizes[i].equals(fTree.getItem(i, SIZE_COLUMN)) ||
                       !classes[i].equals(fTree.getItem(i, CLASS_COLUMN)))
                    {
                        fTree.setCellData(i, NAME_COLUMN, getIconOrString(names[i], classes[i]));
                        fTree.setCellData(i, SIZE_COLUMN, sizes[i]);
                        fTree.setCellData(i, BYTES_COLUMN, bytes[i]);
                        fTree.setCellData(i, CLASS_COLUMN, classes[i]);
                    }
                }
                else
                {
                    // Table is smaller than or empty
                    fTree.addItem(names[i]);

                    // A new row is appended, then its four cells are written exactly as in the
                    // update branch.
                    fTree.setCellData(i, NAME_COLUMN, getIconOrString(names[i], classes[i]));
                    fTree.setCellData(i, SIZE_COLUMN, sizes[i]);
                    fTree.setCellData(i, BYTES_COLUMN, bytes[i]);
                    fTree.setCellData(i, CLASS_COLUMN, classes[i]);
                }
            }

            // Table is bigger than shown table
            if(fNumOfOldElements > length)
            {
                // Surplus rows are removed from the end backward so lower indices stay valid; e.g.
                // 5 old rows and 3 new ones remove rows 4 and then 3.
                for(int i = fNumOfOldElements-1; i >= length; i--)
                {
                    fTree.removeItem(i);
                }
            }
        }
        else
        {
            // The class filter left no variables, so every row goes.
            fTree.removeAllItems();
        }

        // Recorded for the next build's in-place comparison.
        fNumOfOldElements = length;
        setVisible(true);
        enableDisableEvents();
    }

    /**
     * Prefix match: a filter entry "double" accepts the class "double array".
     */
    private boolean satisfiesClassFilter(String classname)
    {
        if( fClassFilter == null)
        {
            return true;
        }

        for(int i = 0; i < fClassFilter.length; i++)
        {
            if( classname.startsWith(fClassFilter[i]) )
            {
                return true;
            }
        }

        return false;
    }

    // Keeps the entries of values whose class passes the class filter.
    private String[] filterByClass(String[] values, String[] classes)
    {
        if(fClassFilter == null)
        {
            return values;
        }

        Vector v = new Vector();
        for(int i = 0; i < values.length; i++)
        {
            if(satisfiesClassFilter(classes[i]))
            {
                v.addElement(values[i]);
            }
        }

        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * With short names enabled, only the text after the last dot is kept, e.g. "a.b.C" gives "C";
     * a name without a dot is returned unchanged.
     */
    private String trimClassName(String className)
    {
        if(fShowFullClassNames)
        {
            return className;
        }

        if(className.lastIndexOf('.') != -1)
        {
            // keep only the part after the last dot
            return className.substring(className.lastIndexOf('.') + 1);
        }

        return className;
    }

    /**
     * Opens one ArrayEditor per selected row, each using the name read back from that row's cell.
     */
    public void editSelectedRows()
    {
        if(isAnythingSelected() && isArrayEditingAllowed())
        {
            int[] rows = fTree.getSelectedRows();

            for (int i = 0; i < rows.length; ++i)
            {
                ArrayEditor.invoke(getVariableName(rows[i]), this.getFrame());
            }
        }
    }

    /**
     * Icon cells give their label and string cells give themselves; any other cell content, such
     * as null, gives null.
     */
    private String getVariableName(int row)
    {
        String text = "";
        Object cellItem = fTree.getItem(row, NAME_COLUMN);
        if(cellItem instanceof LabeledImageResource)
        {
            LabeledImageResource liResource = (LabeledImageResource)cellItem;
            return liResource.getLabel();
        }
        else if(cellItem instanceof String)
        {
            text = (String)cellItem;
            return (String)cellItem;
        }

        return text.equals("") ? null : text;
    }

    /**
     * The table is rebuilt immediately from the already parsed reply; no new "whos" is requested.
     */
    public void setClassFilter(String[] classes)
    {
        fClassFilter = classes;
        buildTable();
    }

    public String[] getClassFilter()
    {
        return fClassFilter;
    }

    public void setArrayEditingAllowed(boolean enable)
    {
        fArrayEditorAllowed = enable;
    }

    public boolean isArrayEditingAllowed()
    {
        return fArrayEditorAllowed;
    }

    /**
     *  @return the names of all the shown variables in the WorkspaceViewTree
     */
    public String[] getAllVariables()
    {
        String[] allVariables = null;

        Vector v = new Vector();
        int numItems = fTree.getItemCount();

        for(int i = 0; i < numItems; i++)
        {
            v.addElement(getVariableName(i));
        }

        allVariables = new String[v.size()];

        for(int i = 0; i < v.size(); i++)
        {
            allVariables[i] = (String)v.elementAt(i);
        }

        return allVariables;
    }

    /**
     *  @return the names of all the selected variables in the WorkspaceViewTree
     */
    public String[] getSelectedVariables()
    {
        String[] selectedVariables = null;

        Vector v = new Vector();
        int[] selectedRows = fTree.getSelectedRows();

        for(int i = 0; i < selectedRows.length; i++)
        {
            try
            {
                String varName = getVariableName(selectedRows[i]);
                if(varName != null)
                {
                    v.addElement(varName);
                }
            }
            catch(IllegalArgumentException iae)
            {
            }
        }

        if(v.size() > 0)
        {
            selectedVariables = new String[v.size()];

            for(int i = 0; i < v.size(); i++)
            {
                selectedVariables[i] = (String)v.elementAt(i);
            }

            return selectedVariables;
        }
        return selectedVariables;
    }

    /**
     *  Return all variable names for the selected variables.
     *  @return null if no variables are selected.
     */
    public String[] getVariableNames()
    {
        return getSelectedEntities();
    }

    /**
     *  Return all variable class names for the selected variables.
     *  @return null if no variables are selected.
     */
    public String[] getVariableClasses()
    {
        String[] selectedVariableClasses = null;

        Vector v = new Vector();
        int[] selectedRows = fTree.getSelectedRows();

        for(int i = 0; i < selectedRows.length; i++)
        {
            try
            {
                String row = (String)fTree.getCellData(selectedRows[i], CLASS_COLUMN);
                if(row != null)
                {
                    v.addElement(row);
                }
            }
            catch(IllegalArgumentException iae)
            {
            }
        }

        if(v.size() > 0)
        {
            selectedVariableClasses = new String[v.size()];

            for(int i = 0; i < v.size(); i++)
            {
                selectedVariableClasses[i] = (String)v.elementAt(i);
            }

            return selectedVariableClasses;
        }
        return selectedVariableClasses;
    }

    /**
     * Collects the same names as getSelectedVariables, with the same null result for an empty
     * selection.
     */
    public String[] getSelectedEntities()
    {
        String[] selectedVariables = null;

        Vector v = new Vector();
        int[] selectedRows = fTree.getSelectedRows();

        for(int i = 0; i < selectedRows.length; i++)
        {
            try
            {
                String varName = getVariableName(selectedRows[i]);
                if(varName != null)
                {
                    v.addElement(varName);
                }
            }
            catch(IllegalArgumentException iae)
            {
            }
        }

        if(v.size() > 0)
        {
            selectedVariables = new String[v.size()];

            for(int i = 0; i < v.size(); i++)
            {
                selectedVariables[i] = (String)v.elementAt(i);
            }

            return selectedVariables;
        }
        return selectedVariables;
    }

    /**
     * An empty selection yields null, and clearVariables then does nothing.
     */
    public void clearSelectedVariables()
    {
        clearVariables(getSelectedVariables());
    }

    /**
     * Rows are not removed here; the table changes only when a later "whos" rebuild runs.
     */
    public void clearAllVariables()
    {
        if((fMatlab != null) && isClearAllowed())
        {
            if(proceedWithClear(ALL))
            {
                fMatlab.evalNoOutput("clear variables;");
            }
        }
    }

    /**
     * Names are joined with spaces, so {"a", "b"} becomes "clear a b ;". The selection is then
     * reset with an empty rectangle and command states refreshed.
     */
    private void clearVariables(String[] variables)
    {
        if((fMatlab != null) && isClearAllowed() && (variables != null))
        {
            if( proceedWithClear(SELECTED))
            {
                StringBuffer selectedVariables = new StringBuffer("");

                for(int i = 0; i < variables.length; i++)
                {
                    selectedVariables.append(variables[i] + " ");
                }

                fMatlab.evalNoOutput("clear " + selectedVariables + ";");

                // deselect cleared variables
                fTree.select(new Rectangle(0,0,0,0));
                enableDisableEvents();
            }
        }
    }

    public void saveSelectedVariables()
    {
        saveSelectedVariables(null);
    }

    /**
     * The flag is set before saving so a failure reported to SaveObserver repeats a selection
     * save.
     */
    public void saveSelectedVariables(String filename)
    {
        fLastSaveWasAll = false;
        saveVariables(getSelectedVariables(), filename);
    }

    public void saveAllVariables()
    {
        saveAllVariables(null);
    }

    public void saveAllVariables(String filename)
    {
        fLastSaveWasAll = true;
        saveVariables(getAllVariables(), filename);
    }

    /**
     * A null filename opens the save dialog, and cancelling it aborts. Example: {"a", "b"} and
     * /tmp/m.mat produce save('/tmp/m.mat', 'a', 'b'); the filename first passes through
     * StringUtils.quoteSingleQuotes, and an empty list gives just save('file');.
     */
    private void saveVariables(String[] variables, String filename)
    {
        if((fMatlab != null) && isSaveAllowed() && variables != null)
        {
            if(filename == null)
            {
                filename = getMATFileName();
            }

            if(filename != null)
            {
                StringBuffer selectedVariables = new StringBuffer("");

                // quote each variable name
                for(int i = 0; i < variables.length; i++)
                {
                    selectedVariables.append(", '" + variables[i] + "'");
                }

                StringBuffer saveCommand = new StringBuffer("save('");
                saveCommand.append(StringUtils.quoteSingleQuotes(filename)).append( "'");
                saveCommand.append(selectedVariables).append(");");
                // Evaluated with SaveObserver, so a failing save is reported back and can be
                // retried.
                fMatlab.eval(saveCommand.toString(), new SaveObserver());
            }
        }
    }

    //Brings up the load dialog in the command window
    private void loadData()
    {
        if(fMatlab != null)
        {
            fMatlab.evalNoOutput("uiload;");
        }
    }

    /**
     *  @return whether or not something in the scope is selected
     */
    protected boolean isTopLevelVariableSelected()
    {
        if(getSelectedVariables() == null)
        {
            return false;
        }

        return true;
    }

    /**
     *  @return true if the workspace scope is not empty
     */
    protected boolean isTopLevelVariableAvailable()
    {
        // The data height is the row count, so this is true when at least one row is shown after
        // filtering.
        if(fTree.getData().getHeight() > 0)
        {
            return true;
        }

        return false;
    }

    /**
     *  Ask clear confirmation, depending on preference
     *  @return true if a clear is to be done
     */
    private boolean proceedWithClear(int scope)
    {
        if(fClearConfirm)
        {
            String message = sRes.getString("alert.clear.selection");
            if(scope == ALL)
            {
                message = sRes.getString("alert.clear.all");
            }

            int reply = (new MWAlert(getFrame(), sRes.getString("alert.clear.title"), message,
                3)).getReply();

            if(reply == 3)
            {
                return true;
            }

            return false;
        }
        else
        {
            return true;
        }
    }

    // Return true if something is selected.
    protected boolean isAnythingSelected()
    {
        // The table reports -2 as the first selected row when nothing is selected.
        if(fTree.getFirstSelectedRow() == -2)
        {
            return false;
        }

        return true;
    }

    /**
     *  @param showIcons whether or not to show the icons in the name column
     */
    public void setShowIcons(boolean showIcons)
    {
        // Only rows that buildTable writes afterwards use the new setting; a row whose name, size
        // and class are unchanged keeps its current form.
        fShowIcons = showIcons;
    }

    /**
     *  @return whether or not the icons are being shown in the name column
     */
    public boolean getShowIcons()
    {
        return fShowIcons;
    }

    /**
     *  @param sortBy which column to sort by
     *      NAME_COLUMN = 0
     *      SIZE_COLUMN = 1
     *      BYTES_COLUMN = 2
     *      CLASS_COLUMN = 3
     */
    public void setSortColumn(int sortBy)
    {
        // Changing the column always starts ascending, and the table is rebuilt and listeners
        // notified right away.
        fSortColumn = sortBy;
        fIsSortAscending = true;
        // the column should be ascending so that the next time
        // the column is clicked, it will be set to descending
        fWP.setSortColumn(sortBy);
        buildTable();
        notifyItemListeners(SORT_OCCURRED);
    }

    /**
     *  @return The column showing the sort arrow
     */
    public int getSortColumn()
    {
        // Reads the parser, not fSortColumn; the two agree because setSortColumn sets both.
        return fWP.getSortColumn();
    }

    /**
     *  @return whether or not to allow clear operations in this workspace browser
     */
    public boolean isClearAllowed()
    {
        return fClearAllowed;
    }

    /**
     *  @param clearAllowed whether or not to allow clear operations in this workspace browser
     */
    public void setClearAllowed(boolean clearAllowed)
    {
        fClearAllowed = clearAllowed;
    }

    /**
     *  @return whether or not to allow save and save all operations in this workspace browser
     */
    public boolean isSaveAllowed()
    {
        return fSaveAllowed;
    }

    /**
     *  @param saveAllowed whether or not to allow save and save all operations in this workspace browser
     */
    public void setSaveAllowed(boolean saveAllowed)
    {
        fSaveAllowed = saveAllowed;
    }

    /**
     *  @return whether or not this tablebrowser is allowed to have a context menu
     */
    public boolean isContextMenuAllowed()
    {
        return fContextMenuAllowed;
    }

    /**
     *  @param menuAllowed whether or not this tablebrowser is allowed to have a context menu
     */
    public void setContextMenuAllowed(boolean menuAllowed)
    {
        fContextMenuAllowed = menuAllowed;
    }

    /**
     *  shortcut for setting advanced state of the workspace browser
     *  @param advanced Whether to allow editing, save, clear and context menu
     */
    public void setAdvancedOptions(boolean advanced)
    {
        // The flags take effect on command states only at the next enableDisableEvents call.
        setArrayEditingAllowed(advanced);
        setClearAllowed(advanced);
        setSaveAllowed(advanced);
        setContextMenuAllowed(advanced);

        if(advanced)
        {
            // Mode 3 is the constructor's default; non-advanced panels switch to mode 1.
            fTree.getSelectionOptions().setMode(3);
        }
        else
        {
            fTree.getSelectionOptions().setMode(1);
        }
    }

    /**
     * KeyListener implementation. Enables key clear, select all, edit behaviors.
     */
    public void keyPressed(KeyEvent ke)
    {
        // Command states are refreshed before the key is acted on, and again by the clear and
        // select-all paths.
        enableDisableEvents();

        switch(ke.getKeyCode())
        {
            case KeyEvent.VK_ENTER:

                editSelectedRows();
                ke.consume();

                break;

            case KeyEvent.VK_DELETE:

                clearSelectedVariables();
                ke.consume();

                break;

            case KeyEvent.VK_A:
                // The modifiers must equal exactly CTRL_MASK, so Ctrl+Shift+A does not select all.
                if(ke.getModifiers() == InputEvent.CTRL_MASK)
                {
                    selectAllRows();
                    ke.consume();
                }
                break;

        }
    }

    public void keyReleased(KeyEvent ke) {}
    public void keyTyped(KeyEvent ke) {}

    /**
     * ItemListener delegate implementation
     */
    public void itemStateChanged(ItemEvent e)
    {
        // Table events pass through with their own ids, so this panel's listeners see the table's
        // selection changes as well.
        notifyItemListeners(e.getID());
    }

    /**
     * Builds the context menu
     */
    private void createPopupMenu()
    {
        // Items carry the codes doCommand handles; the plot submenu from WorkspacePlotter is added
        // only when an engine is available, and fWSP otherwise stays null.
        fBrowserPopupMenu = new MWMenu("",fCommand);

        fBrowserPopupMenu.addMenuItem(sRes.getString("popup.edit"), IDEDITSEL);

        if(Matlab.isMatlabAvailable())
        {
            fWSP = new WorkspacePlotter(this, fMatlab);
            ((MWMenuComponent) fBrowserPopupMenu).add(fWSP.getMenu());
        }
        fBrowserPopupMenu.addSeparator();

        fBrowserPopupMenu.addMenuItem(sRes.getString("popup.select_all"), 1060);
        fBrowserPopupMenu.addSeparator();
        fBrowserPopupMenu.addMenuItem(sRes.getString("popup.import"), LOAD);
        fBrowserPopupMenu.addMenuItem(sRes.getString("popup.save"), IDSAVESEL);
        fBrowserPopupMenu.addMenuItem(sRes.getString("popup.save_all"), -106);
        fBrowserPopupMenu.addSeparator();
        fBrowserPopupMenu.addMenuItem(sRes.getString("popup.clear"), 1070);
        fBrowserPopupMenu.addMenuItem(sRes.getString("popup.clearall"), IDCLEARALL);

        fBrowserPopupMenu.attachTo(this);
    }

    // Records the press position; on platform 2, double-click edit and
    // the popup menu are handled on press.
    public void mousePressed(MouseEvent me)
    {
        // The press point is compared in mouseReleased to tell a header click from a drag or
        // resize.
        fX = me.getX();
        fY = me.getY();

        // On platform 2 double-click editing and the popup are handled on press; every other
        // platform handles them in mouseReleased.
        if(PlatformInfo.getPlatform() == 2)
        {
            if(me.getClickCount() == 2 && me.getModifiers() == InputEvent.BUTTON1_MASK)
            {
                editSelectedRows();
            }
            else if(me.isPopupTrigger())
            {
                processPopup(me);
            }
        }

        enableDisableEvents();
    }

    public void mouseClicked(MouseEvent me)
    {
    }

    /**
     * Sorting happens only for a single-click, non-popup release on the header at exactly the
     * press point; e.g. press at (40,5) and release at (41,5) does not sort.
     */
    public void mouseReleased(MouseEvent me)
    {
        // Don't sort if this wasn't a click
        if(!me.isPopupTrigger() && (me.getClickCount() == 1))
        {
            // Find the clicked cell
            Point p = fTree.findCell(me.getX(),me.getY());

            // The row param is -1 in the header row.
            if(p.y == -1)
            {
                if((me.getX() != fX) || (me.getY() != fY))
                {
                    // Don't sort if the event wasn't in place.
                }
                // If this is in the sort column, then toggle sort.
                else if(p.x == getSortColumn())
                {
                    // A click on the current sort column flips direction, while a click on another
                    // column sorts it ascending.
                    toggleSortAscending();
                }
                else
                {
                    setSortColumn(p.x);
                }
            }
        }

        // Mirror of the platform 2 branch in mousePressed, so each event is handled on exactly one
        // of press or release.
        if(PlatformInfo.getPlatform() != 2)
        {
            if(me.getClickCount() == 2 && me.getModifiers() == InputEvent.BUTTON1_MASK)
            {
                editSelectedRows();
            }
            else if(me.isPopupTrigger())
            {
                processPopup(me);
            }
        }

        enableDisableEvents();
    }

    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}

    // Shows the context menu at the mouse position
    private void processPopup(MouseEvent e)
    {
        // The plot submenu is refreshed before showing so its entries match the current state.
        if(e.isPopupTrigger() && isContextMenuAllowed())
        {
            Object obj = e.getSource();

            if(obj instanceof Component)
            {
                if(fWSP != null)
                {
                    fWSP.refresh();
                }

                fBrowserPopupMenu.show((Component)obj, e.getX(), e.getY());
            }
        }
    }

    private void enableDisableEvents()
    {
        // Clear-all and import are never disabled here; edit needs a selection, select-all and
        // save-all need a shown row, and save and clear need a selected name plus the matching
        // permission.
        fCommand.setCommandEnabled(IDEDITSEL, isAnythingSelected() && isArrayEditingAllowed());

        fCommand.setCommandEnabled(1060, isTopLevelVariableAvailable());
        fCommand.setCommandEnabled(IDSAVESEL, isTopLevelVariableSelected() && isSaveAllowed());
        fCommand.setCommandEnabled(-106, isTopLevelVariableAvailable() && isSaveAllowed());
        fCommand.setCommandEnabled(1070, isTopLevelVariableSelected() && isClearAllowed());
    }

    public void addFocusListener(FocusListener f)
    {
        // Focus lives on the table, so focus listeners are attached there rather than to the
        // panel.
        fTree.addFocusListener(f);
    }

    public void requestFocus()
    {
        fTree.requestFocus();
    }

    public MWCommandCenter getMWCommandCenter()
    {
        return fCommand;
    }

    // Get the path from the save dialog, retrying on read-only targets;
    // returns null if cancelled.
    private String getMATFileName()
    {
        // Loops until a writable path is chosen or the user cancels. handleSaveReadOnly result 1
        // reopens the dialog, 2 accepts the path after its attribute change, and 3 returns null.
        String fileName = null;
        boolean cont = true, ok = true;

        while(cont)
        {
            fileName = presentSaveDialog();

            if(fileName != null)
            {
                if(!isFileReadOnly(fileName))
                {
                    cont = false;
                    ok = true;
                }
                else
                {
                    int saveResult = handleSaveReadOnly(fileName, sRes.getString("dialog.save.title"));

                    if(saveResult == 2)
                    {
                        cont = false;
                    }
                    if(saveResult == 3)
                    {
                        cont = false;
                        ok = false;
                    }
                }
            }
            else
            {
                cont = false;
                ok = false;
            }
        }
        if(!ok)
        {
            return null;
        }

        return fileName;
    }

    /**
     * Read-only when the parent directory is missing or unwritable, or when the file exists and is
     * unwritable; a path with no parent stays read-only because ok keeps its initial false.
     */
    private boolean isFileReadOnly(String filename)
    {
        boolean ok = false;
        File file = new File(filename);

        if(file != null)
        {
            if(file.getParent() != null)
            {
                ok = (new File(file.getParent())).canWrite();
            }
        }

        if(ok && (new File(filename).exists()))
        {
            ok = (new File(filename)).canWrite();
        }

        if(ok)
        {
            return false;
        }

        return true;
    }

    /**
     * The dialog proposes "matlab.mat". A name containing any dot, such as "data.v1", is kept as
     * typed; a name with no dot may get ".mat" appended before the absolute path goes through
     * StringUtils.fromJavaPath.
     */
    private String presentSaveDialog()
    {
        String fileName = null;

        Frame frame;
        frame = getFrame();

        MWFileDialog fileDialog =  new MWFileDialog(frame,
                    sRes.getString("dialog.save.title"),
                    1,
                    2);

        fileDialog.setFile("matlab.mat");
        fileDialog.show();

        if(fileDialog.getFile() != null)
        {
            String file = fileDialog.getFile();

            // If no extension, add .mat
            if(!file.endsWith(".mat")
                && (file.indexOf(".") == -1))
            {
                // On platform 1 ".mat" is appended without asking, but if that file exists the
                // user is warned and reply 4 reopens the dialog through recursion.
                if(PlatformInfo.getPlatform() == 1)
                {
                    File save = new File(fileDialog.getDirectory(), file + ".mat");

                    // Notify the user of the likelihood of an overwrite
                    if(save.exists())
                    {
                        String message = save.getAbsolutePath() + " already exists.\n" +
                                "Do you want to replace it?";
                        MWAlert alert = new MWAlert(frame, sRes.getString("dialog.save.title"), message,
                                                    3);
                        int reply = alert.getReply();
                        if(reply == 4)
                        {
                            // Reshow filedialog
                            return presentSaveDialog();
                        }
                    }
                    file = file + ".mat";
                }
                else
                {
                    // Other platforms ask first, and only reply 3 appends ".mat".
                    MWAlert alert = new MWAlert(frame, sRes.getString("alert.add_mat.title"),
                        sRes.getString("alert.add_mat.message"), 3);

                    int result = alert.getReply();

                    if(result == 3)
                    {
                        file = file + ".mat";
                    }
                }
            }

            File f = new File(fileDialog.getDirectory(), file);
            fileName = StringUtils.fromJavaPath(f.getAbsolutePath());
        }

        return fileName;
    }

    // Returns 1 to retry, 2 after making the file writable, 3 to cancel.
    private int handleSaveReadOnly(String filename, String title)
    {
        boolean fileExists = false;
        String message;

        if(filename != null)
            fileExists = (new File(filename)).exists();

        if(filename != null)
        {
            Object filenameObj[] = { filename };

            MessageFormat format = new MessageFormat("");
            format.setLocale(Locale.getDefault());

            if(fileExists)
                format.applyPattern(sRes.getString("dialog.readonly.message"));
            else
                format.applyPattern(sRes.getString("dialog.readonlydir.message"));

            message = format.format(filenameObj);
        }
        else
        {
            if(fileExists)
                message = sRes.getString("dialog.readonlyunknown.message");
            else
                message = sRes.getString("dialog.readonlydirunknown.message");
        }

        int selection;

        if(fileExists)
            selection = (new MWAlert(getFrame(), title, message, 6)).getReply();
        else
            selection = (new MWAlert(getFrame(), title, message, 3)).getReply();

        if((selection == 1) || (selection == 3))
        {
            return 1;
        }
        else if(selection == 4) // chmod
        {
            if(fileExists)
            {
                NativeJava.changeFileAttribute(filename);
                return 2;
            }

            return 3;
        }

        return 3;
    }

    // Select all rows.
    public void selectAllRows()
    {
        // Selects a one-column rectangle from row 0 spanning every row, then refreshes command
        // states.
        fTree.select(new Rectangle(0,0,1,fTree.getData().getHeight()));
        enableDisableEvents();
    }

    public void setSelection(int c)
    {
    }

    // test driver methods
    public void testListAllVariables()
    {
        // Prints each shown variable name to standard output.
        String[] variables = getAllVariables();
        for(int i = 0; i < variables.length; i++)
        {
            System.out.println(variables[i]);
        }
    }

    public void testListSelectedVariables()
    {
        String[] variables = getSelectedVariables();
        for(int i = 0; i < variables.length; i++)
        {
            System.out.println(variables[i]);
        }
    }

    // test driver method
    public void test()
    {
        // Shows the panel alone in a new frame.
        MWFrame frame = new MWFrame("TreeView Test");

        frame.add(this, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Hashes each reply and skips one whose hash matches the last built reply, so repeated
     * notifications with an unchanged workspace do not rebuild; the stored text has
     * stripSLDebugInfo applied.
     */
    class WhosCallback
        implements CompletionObserver
    {
        int fReplyType;

        public WhosCallback(int replyType)
        {
            fReplyType = replyType;
        }

        public void completed(int id, Object replyString)
        {
            // Skip replies identical to the last one (compared by hash)
            if(fReplyType == WHOS_REPLY)
            {
                long hash = StringUtils.hashCode((String)replyString);

                if(hash != fLastHashCode)
                {
                    fLastHashCode = hash;
                    buildListReply(StringUtils.stripSLDebugInfo((String)replyString));
                }
            }
        }
    }

    /**
     * Reads the Integer "familyid" from the message and requests a new "whos" only for family 3;
     * other messages are ignored.
     */
    class WorkspaceCallback
        implements CompletionObserver
    {
        int fReplyType;

        public WorkspaceCallback(int replyType)
        {
            fReplyType = replyType;
        }

        public void completed(int id, Object replyData)
        {
            // Rebuilds only for messages whose "familyid" is 3.
            int subType = ((Integer)((MWMessage) replyData).findData("familyid", Integer.class)).intValue();

            if(subType == 3)
            {
                buildList();
            }
        }
    }

    /**
     * Any non-zero execution status is treated like a write failure. If the user chooses retry,
     * the same kind of save runs again with a null filename, which opens the save dialog; other
     * choices drop the save.
     */
    class SaveObserver
        implements CompletionObserver
    {
        public void completed(int excode, Object msg)
        {
            if(Matlab.getExecutionStatus(excode) != 0)
            {
                int action =handleSaveReadOnly(null, sRes.getString("dialog.save.title"));

                if(action == 1)
                {
                    if(fLastSaveWasAll)
                    {
                        saveAllVariables();
                    }
                    else
                    {
                        saveSelectedVariables();
                    }
                }
            }
        }
    }
}
