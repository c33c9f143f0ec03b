/*
 * Shows one MATLAB variable as an editable, spreadsheet-style table and turns user edits into
 * MATLAB commands. The table's data model is a MatlabVariableData. Paste, delete, cut and row or
 * column insert and removal each build an arrayviewfunc call that MATLAB evaluates. The model's
 * listener events then refresh the table. After a paste, the region is reselected either by the
 * eval's completion observer or by PasteSelector when the model reports
 * "DataBoundsChangedCompleted"; both use the shared fPendingPasteSelection. Copy writes
 * tab-delimited text and a MATLAB literal to the clipboard. Key, mouse and popup handlers route to
 * the do* methods, and paint draws a status message when there is no data to show.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWClipboard;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.table.TableDataEvent;
import com.mathworks.mwt.table.TableDataListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;
import com.mathworks.util.XPasteListener;
import com.mathworks.util.XSelection;
import com.mathworks.util.XSelectionListener;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Every access to the data model goes through getMVD, so the table must be built on a
 * MatlabVariableData; the constructors shown all pass one to super.
 */
public class ArrayView extends MWTable implements IVariableViewer
{
    /**
     * Status codes come from the model's getStatus. getStatusString maps each of them except
     * STATUS_OK to a resource message. paint shows that message only when the status is not
     * STATUS_OK and the data is 0 by 0.
     */
    public static final int STATUS_INIT                 = 0;
    public static final int STATUS_OK                   = 1;
    public static final int STATUS_NONEXISTENT          = 2;
    public static final int STATUS_UNSUPPORTED          = 3;
    public static final int STATUS_TOO_LARGE            = 4;
    public static final int STATUS_OUT_OF_SCOPE         = 5;
    public static final int STATUS_ERROR                = 6;
    public static final int STATUS_EMPTY                = 7;
    public static final int STATUS_NOT_2D               = 8;
    public static final int STATUS_NO_VARIABLE          = 9;
    /**
     * Command IDs for the popup's insert, delete and clear items. updateEnabledCommands toggles
     * the first two on the command center.
     */
    static final int ID_INSERT_ITEMS  = 512;
    static final int ID_DELETE_ITEMS  = 513;
    static final int ID_CLEAR_CONTENTS = 516;
    /**
     * Pixel gap between the table insets and the status message drawn by paint.
     */
    private static final int STATUS_MARGIN = 4;

    /**
     * Dialog kinds passed to doDeleteInsertItems and InsertPanel; they choose the MATLAB command
     * name, the dialog title and the checkbox labels.
     */
    private static final int DELETE_DIALOG = 0;
    private static final int INSERT_DIALOG = 1;

    /**
     * Values returned by InsertPanel.getSelection. executeDeleteInsertCommand turns the two shift
     * choices into a push direction and treats every other value as 'none'.
     */
    private static final int DIALOG_CANCEL = 0;
    private static final int DIALOG_RIGHT_LEFT = 1;
    private static final int DIALOG_UP_DOWN = 2;
    private static final int DIALOG_ROW = 3;
    private static final int DIALOG_COLUMN = 4;

    /**
     * Italic copy of the component font, rebuilt by updateFactorFont each time setFont runs; paint
     * uses it to draw the factor in the header corner.
     */
    private Font fFactorFont;
    /**
     * Multicaster chain of listeners told about data and bounds changes. It is null while none are
     * registered, which MyDataListener checks before firing.
     */
    private ActionListener fArrayViewListener;
    private Matlab fMatlab;
    /**
     * System clipboard shared by all instances, fetched through the toolkit of the first instance
     * whose setup finds it null. doPaste reads it except on Unix other than macOS.
     */
    private static Clipboard sClip;
    /**
     * Created only on Unix other than macOS, where doPaste hands it to XSelection.getSelection.
     */
    private TextViewPasteListener fPasteListener;
    private IVariableViewer fThis;

    /**
     * When true, processKeyEvent carries out ctrl-C, ctrl-X and ctrl-V itself on key release. When
     * false, those keys are still consumed there but do nothing.
     */
    private boolean fPerformSelfClipboardOps = false;
    /**
     * When true, processKeyEvent passes every key to the table unchanged. When false, it
     * intercepts the clipboard and select-all shortcuts.
     */
    private boolean fClipboardKeysTriggerEdit = true;

    private MWMenu fPopupMenu;
    private MWCommandCenter fCommandCenter;
    /**
     * Region to select after a paste, in 0-based cell coordinates. It is set by do_paste and reset
     * to null by PasteSelector once applied.
     */
    private Rectangle fPendingPasteSelection;

    /**
     * Runs once per class load, so the X selection manager exists before setupTable registers a
     * selection listener with it.
     */
    static
    {
        if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh())
        {
            XSelection.initXSelectionManager();
        }
    }

    /**
    * Constructor for a variable reference.
    */
    public ArrayView(MLArrayRef varRef)
    {
        // The model is created before setupTable, which attaches a listener to it and reads it
        // through getMVD.
        super(new MatlabVariableData(varRef));
        setupTable();
        fArrayViewListener = null;
    }

    /**
    * Constructor for a variable name.
    */
    public ArrayView(String name)
    {
        super(new MatlabVariableData(name));
        setupTable();
        fArrayViewListener = null;
    }

    /**
     * Shared setup for the constructors. It configures headers, selection, alignment and editing,
     * installs the String cell type and the data listener, and hooks up popup handling, X
     * selection handling and reselection after paste.
     */
    private void setupTable()
    {
        getColumnOptions().setAutoLabel(2);
        getColumnOptions().setResizable(true);
        getRowOptions().setAutoLabel(2);
        getColumnOptions().setHeaderSelectable(true);
        getRowOptions().setHeaderSelectable(true);
        getSelectionOptions().setMode(2);
        getTableStyle().setHAlignment(2);
        getVScrollbarOptions().setOverlappingHeader(true);
        getHScrollbarOptions().setOverlappingHeader(true);
        getTableStyle().setEditable(true);
        setCursorType(0);
        setExcelMode(true);

        Class stringClass = null;
        try
        {
            // Class.forName on a core class does not fail in practice, so stringClass is non-null
            // when it is used as the cell-type key below.
            stringClass = Class.forName("java.lang.String");
        }
        catch(ClassNotFoundException e)
        {
            // eat this, since this is impossible
        }

        // Cells holding String values are handled by an ArrayViewCellText bound to this view.
        registerCellType(stringClass, new ArrayViewCellText(this));

        // MyDataListener reacts to model changes: it updates command enablement, column widths and
        // alignment, and notifies array-view listeners.
        getData().addDataListener(new MyDataListener());

        // Must run during setup so that fFactorFont exists before paint can draw a factor with it.
        updateFactorFont();

        if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh())
        {
            //
            // Initialize UNIX system paste capability.  X11 clipboard
            // capability is not built into Java, so we have to add our
            // own.
            //
            XSelection.addXSelectionListener(new UnixSelectionListener());
            fPasteListener = new TextViewPasteListener(this);
        }

        // One evaluator per view, used for paste, insert and delete commands and for fetchNewData.
        fMatlab = new Matlab();
        // Only the first instance fetches the clipboard; later instances reuse the static
        // reference.
        if (sClip == null)
        {
            sClip = this.getToolkit().getSystemClipboard();
        }

        // This is for popup

        addMouseListener(new MouseAdapter()
        {
            // isPopupTrigger may be true on press or on release depending on the platform, so both
            // events are checked.
            public void mousePressed(MouseEvent e)
            {
                processPopupIfNecessary(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                processPopupIfNecessary(e);
            }
        });

        // Listens to the model's action events so that a pending paste region is selected once the
        // new bounds are in place.
        getMVD().addActionListener(new PasteSelector());
    }

    /**
     * Constructor.  The default version will simply initialize with a null variable name.
     */
    public ArrayView()
    {
        // The cast picks the String constructor over the MLArrayRef one; a null name starts the
        // view with no variable.
        this((String)null);
    }

    /**
     * Obtain the data type.
     * @returns The type.
     */
    public int getType()
    {
        return getMVD().getType();
    }

    /**
     * Obtain the format ID.
     * @returns The format.
     */
    public int getFormat()
    {
        return getMVD().getFormat();
    }

    /**
     * Obtain the width.
     * @returns The width.
     */
    public int getVarWidth()
    {
        return getMVD().getVarWidth();
    }

    /**
     * Set the width.
     * @param width The width.
     */
    public void setVarWidth(int width)
    {
        getMVD().setVarWidth(width, this);
    }

    /**
     * Obtain the height.
     * @returns The height.
     */
    public int getVarHeight()
    {
        return getMVD().getVarHeight();
    }

    /**
     * Set the height.
     * @param height The height.
     */
    public void setVarHeight(int height)
    {
        getMVD().setVarHeight(height, this);
    }

    /**
     * Set the format ID.
     * @param format The format.
     */
    public void setFormat(int format)
    {
        getMVD().setFormat(format);
        // Column widths are recomputed from the model's string size, which is read only after the
        // new format has been set.
        updateColumnWidths();
    }

    /**
     * Obtain the status ID.
     * @returns The status: 0 (initializing), 1 (ok), 2 (nonexistent),
     * 3 (unsupported), 4 (too large)
     */
    public int getStatus()
    {
        return getMVD().getStatus();
    }

    /**
     * addArrayViewListener
     */
    public void addArrayViewListener(ActionListener listener)
    {
        fArrayViewListener = AWTEventMulticaster.add(fArrayViewListener, listener);
    }
    /**
     * removeArrayViewListener
     */
    public void removeArrayViewListener(ActionListener listener)
    {
        fArrayViewListener = AWTEventMulticaster.remove(fArrayViewListener, listener);
    }

    /**
     * Returns the localized message for the current status, or null for STATUS_OK and for any code
     * not listed.
     */
    public String getStatusString()
    {
        String str = null;
        switch (getStatus())
        {
        case STATUS_INIT:
            str = ArrayViewUtils.getResource("status.Initializing");
            break;
        case STATUS_NONEXISTENT:
            str = ArrayViewUtils.getResource("status.Nonexistent");
            break;
        case STATUS_UNSUPPORTED:
            str = ArrayViewUtils.getResource("status.Unsupported");
            break;
        case STATUS_TOO_LARGE:
            // The too-large message takes the number 65536 as its parameter.
            str = ArrayViewUtils.getResource("status.TooLarge",
                                             Integer.toString(65536));
            break;
        case STATUS_OUT_OF_SCOPE:
            str = ArrayViewUtils.getResource("status.OutOfScope");
            break;
        case STATUS_ERROR:
            str = ArrayViewUtils.getResource("status.Error");
            break;
        case STATUS_EMPTY:
            str = ArrayViewUtils.getResource("status.Empty");
            break;
        case STATUS_NOT_2D:
            str = ArrayViewUtils.getResource("status.Not2D");
            break;
        case STATUS_NO_VARIABLE:
            str = ArrayViewUtils.getResource("status.NoVariable");
            break;
        default:
            break;
        }
        return str;
    }

    /**
     * Keeps the italic factor font, and the column widths that depend on the font, in step with
     * the new font.
     */
    public void setFont(Font font)
    {
        super.setFont(font);

        updateFactorFont();
        updateColumnWidths();
    }

    private void updateFactorFont()
    {
        // Keeps the current font's name and size, so only the style changes to italic.
        String name = getFont().getName();
        int size = getFont().getSize();

        fFactorFont = new Font(name, Font.ITALIC, size);
    }

    /**
     * Runs only when the status is OK. The default column width is stringSize times the width of
     * the digit '3', plus the left and right margins; for example stringSize 10, digit width 7 and
     * margins 2+2 give 74 pixels. The row header is sized for 11 such digits. Header text and
     * auto-expansion are then set by type, and the scrollbars are laid out again.
     */
    private void updateColumnWidths()
    {
        if (getStatus() == STATUS_OK)
        {
            // Set the widths of the columns
            int stringSize = getMVD().getStringSize();
            int type = getMVD().getType();
            
            Insets margins = getTableStyle().getMargins();
            
            // Get the font width
            Font f = getTableStyle().getFont();
            
            // Without a table-style font there are no metrics, so the widths are left as they
            // were.
            if (f != null)
            {
                FontMetrics fm = getFontMetrics(f);
            
                int welt = fm.charWidth('3');
            
                int columnWidth = stringSize * welt + margins.left + margins.right;
                getColumnOptions().setDefaultWidth(columnWidth);
                int headerWidth = 11 * welt + margins.left + margins.right;
                getRowOptions().setHeaderWidth(headerWidth);
            }
            
            // Special case char arrays
            if (type == 4)
            {
                // For type 4, the text of cell (0,0) supplies a length that labels both the column
                // header and the header cell; 12 characters give "12 Characters". Column 0 then
                // expands to fill the view. A null text leaves everything unchanged.
                String text = getData().getDataAsText(0, 0);
                if (text != null)
                {
                    text = new StringBuffer(String.valueOf(text.length())).append(" Characters").toString();
                    setColumnHeaderData(0, text);
                    setCellData(-1,0, text);
                    setAutoExpandColumn(0);
                }
            }
            else if (type == 1 && getMVD().getWidth()==1)
            {            
                // Type 1 with a model width of 1 has its header text cleared and column 0 expands
                // to fill the view.
                setColumnHeaderData(0, null);
                setAutoExpandColumn(0);
            }
            else
            {
                // For any other type, auto-expansion is turned off. A column that was expanding
                // gets its width set to -1; the values -1 and -2 from getAutoExpandColumn are not
                // used as column indices.
                setColumnHeaderData(0, null);
                int col = getAutoExpandColumn();
                setAutoExpandColumn(-1);
                if (col != -2 && col != -1){
                    setColumnWidth(col, -1);
                }

            }
            // Scrollbars are laid out again because the column and header widths may have changed.
            layoutScrollbars();
        }
    }

    /**
     * Obtain the variable name
     * @returns String the variable name
     */
    public String getVariableName()
    {
        return getMVD().getVariableName();
    }

    /**
     * setVariableName
     */
    public void setVariableName(String name)
    {
        getMVD().setVariableName(name);
    }

    /**
     * getVariableRef
     */
    public MLArrayRef getVariableRef()
    {
        return getMVD().getVariableRef();
    }

    /**
     * setVariableRef
     */
    public void setVariableRef(MLArrayRef varRef)
    {
        getMVD().setVariableRef(varRef);
    }

    /**
     * Obtain the stack string
     * @returns String the stack string
     */
    public String getStack()
    {
        return getMVD().getStack();
    }

    /**
     * Obtain the factor string
     * @returns String the factor string
     */
    public String getFactor()
    {
        return getMVD().getFactor();
    }

    /**
     * Model interests are registered only between addNotify and removeNotify; cleanup also
     * unregisters them.
     */
    public void addNotify()
    {
        super.addNotify();
        getMVD().registerInterests();
    }

    public void removeNotify()
    {
        super.removeNotify();
        getMVD().unregisterInterests();
    }

    /**
     * Casts the table data back to the model given to super; this holds because every constructor
     * shown passes a MatlabVariableData.
     */
    private final MatlabVariableData getMVD()
    {
        return (MatlabVariableData)getData();
    }

    /**
     * Paints the table first, then draws either the status message or the factor text on top.
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        int width = getData().getWidth();
        int height = getData().getHeight();
        int status = getStatus();

        // clear the selection when the variable no longer exists or is out of scope
        if ((status == STATUS_NONEXISTENT || status == STATUS_OUT_OF_SCOPE)
            && (getSelectedRows().length != 0) )
        {
            deselectAll();
        }
        
        // The status text is drawn only when status is not OK and the model is 0 by 0. Its
        // baseline sits STATUS_MARGIN plus the font's maximum ascent below the top inset.
        if (status != STATUS_OK && width == 0 && height == 0)
        {
            Font f = getFont();
            FontMetrics fm = getFontMetrics(f);
            
            Insets insets = getInsets();
            int x = insets.left + STATUS_MARGIN;
            int y = insets.top + STATUS_MARGIN + fm.getMaxAscent();

            g.setColor(getForeground());
            g.setFont(f);
            
            g.drawString(getStatusString(), x, y);
        }
        else
        {
            // Draw the factor in the top-left header corner
            String factor = getFactor();
            // The factor is centered in the corner where the row and column headers meet. For
            // example, a 60-pixel row-header width and a 40-pixel string place it 10 pixels right
            // of the left inset. Vertically it is centered in the column header height, then moved
            // down by the ascent to give the baseline.
            if (factor != null && factor.length() > 0)
            {
                FontMetrics fm = getFontMetrics(fFactorFont);
                
                Insets insets = getInsets();
                int rowHeight = getColumnOptions().getHeaderHeight();
                int columnWidth = getRowOptions().getHeaderWidth();
                
                int height2 = fm.getHeight();
                int width2 = fm.stringWidth(factor);
                int ascent = fm.getAscent();
                
                int x = insets.left + (columnWidth - width2)/2;
                int y = insets.top + (rowHeight - height2)/2 + ascent;
                
                g.setColor(getForeground());
                g.setFont(fFactorFont);
                
                g.drawString(factor, x, y);
            }
        }
    }

    /**
     * Decides whether the ctrl-C, ctrl-X and ctrl-V keys intercepted by processKeyEvent are
     * carried out in this view.
     */
    public void setPerformSelfClipboardOps(boolean clipboardOps)
    {
        fPerformSelfClipboardOps = clipboardOps;
    }
    /**
     * With false, processKeyEvent intercepts the clipboard and select-all shortcuts instead of
     * passing them to the table.
     */
    public void setClipboardKeysTriggerEdit(boolean keysTriggerEdit)
    {
        fClipboardKeysTriggerEdit = keysTriggerEdit;
    }
    
    /**
     * When clipboard keys do not trigger editing, handle clipboard keyboard
     * shortcuts here: delete clears, ctrl-insert copies, shift-delete cuts,
     * shift-insert pastes and ctrl-a selects all.  ctrl-c, ctrl-x and ctrl-v
     * are consumed, and only performed if enabled by setPerformSelfClipboardOps.
     */
    public void processKeyEvent(KeyEvent ke)
    {
        // Events marked handled never reach the table. All other events go to
        // super.processKeyEvent, including every key when fClipboardKeysTriggerEdit is true.
        boolean handled = false;
        
        if (!fClipboardKeysTriggerEdit)
        {
            int keycode = ke.getKeyCode();
            // Plain Delete clears the selection on release; its other events are also marked
            // handled, so the table receives none of them.
            if (keycode == KeyEvent.VK_DELETE && ke.getModifiers() == 0)
            {
                if (ke.getID() == KeyEvent.KEY_RELEASED)
                {
                    doDelete();
                }
                handled = true;
            }
            // The modifier tests use equality, so combinations such as ctrl-shift match neither
            // the ctrl branch nor the shift branch and go to the table.
            if (ke.getModifiers() == InputEvent.CTRL_MASK)
            {
                if (keycode == KeyEvent.VK_INSERT)
                {
                    doCopy();
                    handled = true;
                }
                else if (keycode == KeyEvent.VK_C || keycode == KeyEvent.VK_X || keycode == KeyEvent.VK_V 
                    || keycode == KeyEvent.VK_A)
                {
    
                    // Select-all acts only on release. Ctrl-C, ctrl-X, ctrl-V and ctrl-A are
                    // marked handled for every event in both branches below.
                    if (keycode == KeyEvent.VK_A && ke.getID() == KeyEvent.KEY_RELEASED)
                    {
                      doSelectAll();
                    }
    
                    if (fPerformSelfClipboardOps && ke.getID() == KeyEvent.KEY_RELEASED)
                    {
                        switch(keycode)
                        {
                        case KeyEvent.VK_C:
                        case KeyEvent.VK_INSERT:
                            doCopy();
                            break;
                        case KeyEvent.VK_X:
                            doCut();
                            break;
                        case KeyEvent.VK_V:
                            doPaste();
                            break;
                        }
                        handled = true;
                    }
                    else
                    {
                        handled = true;
                    }
                }
            }
    	
            // Shift-Delete cuts and Shift-Insert pastes on release. Their press events are not
            // marked handled, so they reach the table.
            if (ke.getModifiers() == InputEvent.SHIFT_MASK)
            {
                if (ke.getID() == KeyEvent.KEY_RELEASED)
                {
                    if (keycode == KeyEvent.VK_DELETE || keycode == KeyEvent.VK_INSERT)
                    {
                        switch(keycode)
                        {
                            case KeyEvent.VK_DELETE:
                                doCut();
                                break;
                            case KeyEvent.VK_INSERT:
                                doPaste();
                                break;
                        }
                        handled = true;
                    }
                }
            }
        } 
        if (!handled)
        {
            super.processKeyEvent(ke);
        }
    }

    /**
     * On a single click, a middle-button click on Unix pastes. A click outside every cell offers
     * the popup and selects the whole array. Every other mouse event goes to the table.
     */
    public void processMouseEvent(MouseEvent e)
    {
	boolean handled = false;
	
	if (e.getClickCount()==1)
	{
	    // Middle-click pasting follows the X convention; doPaste then picks the X selection or the
	    // system clipboard by platform.
	    if ((e.getID() == MouseEvent.MOUSE_CLICKED) && PlatformInfo.isUnix() && 
		(e.getModifiers() == InputEvent.BUTTON2_MASK) && (e.getClickCount()==1))
	    {
		// Middle button paste in Unix 
		e.consume();
		handled = true;
		doPaste();
	    }
	    else // if we didn't click on a selectable cell, select the entire array.
	    {
		// if the click point is on a selectable element, all inputevents are allowed.
		// if not, the popup menu may still be shown; doSelectAll.
		Point p = findCell(e.getX(), e.getY());
		// findCell gives (-1, -1) here. The popup check runs before the event is consumed, so a
		// popup trigger outside the cells still shows the menu.
		if ((p.x == -1) && (p.y == -1)) 
		{
		    processPopupIfNecessary(e);
		    e.consume();
		    handled = true;		    
		    doSelectAll();
		}
	    }
	} 
	if (!handled)
	    super.processMouseEvent(e);
    }
    
    /**
     * Clearing is a paste of the single value "0", which fits any selection. Because "0" parses as
     * a number, do_paste adds ", '0.0'" to the MATLAB command.
     */
    public void doDelete()
    {
        do_paste("0");
    }

    /**
     * The copy comes first, so the clipboard holds the old values before the cells are zeroed.
     */
    public void doCut()
    {
        doCopy();
        doDelete();
    }

    /**
     * Copy array selection in various formats
     */
    public void doCopy()
    {
        // Does nothing unless at least one column is selected.
        if(isCopyable())
        {
            // Get the text for the clipboard
            
            String [] clipString = getTextForClipboard();
            
            if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh())
            {
                // On Unix other than macOS, the tab-delimited text also becomes the X selection.
                XSelection.setSelection(clipString[0]);
            }
        
            // The clipboard is used for cut and copy operations.
            
            StringSelection tSel = new StringSelection(clipString[0]);
        
            // The MATLAB-literal form is wrapped with the MATLAB array data flavor. The clipboard
            // receives both that and the plain tab-delimited text.
            Transferable t = MWClipboard.makeStringMimeSelection(clipString[1],
                                                                 MWClipboard.MATLAB_ARRAY_DATAFLAVOR);
        
            MWClipboard.getMWClipboard().setContents(clipString[0], t, null, null);
        }
    }

    /**
     * Paste clipboard data into the array: the X selection on Unix,
     * the system clipboard elsewhere.
     */
    public void doPaste()
    {
        //
        // Perform the paste from the system clipboard
        //
        
        if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh())
        {
            // A null result pastes nothing here. Text that arrives through
            // fPasteListener.pasteSelection is pasted later from a queued event instead.
            String s = XSelection.getSelection(fPasteListener);
            
            if (s != null)
            {
                do_paste(s);
            }
        }
        else
        {
            Transferable t = sClip.getContents(this);
            if (t != null)
            {
                if (t.getTransferDataFlavors() == null)
                {
                    // getTransferDataFlavors() may return null
                    return;
                }
                // Only the string flavor is read. If either caught exception occurs, its stack
                // trace is printed and nothing is pasted.
                if (t.isDataFlavorSupported(DataFlavor.stringFlavor))
                {
                    try
                    {
                        String s = (String) t.getTransferData(DataFlavor.stringFlavor);
                        do_paste(s);
		    }
                    catch (UnsupportedFlavorException ex)
                    {
                        ex.printStackTrace();
		    }
                    catch (IOException re)
                    {
                        re.printStackTrace();
		    }
                }
            }
        }
    }

    /**
     * Select all cells of the array
     */
    public void doSelectAll()
    {
        // Selects from the top-left cell across the variable width and height reported by the
        // model.
        select(new Rectangle(0, 0,  getMVD().getVarWidth(), getMVD().getVarHeight()));
    }


    /**
     * Return false if there are no rows or columns selected
     *
     * @return Whether enabled or not
     */
    public boolean isCopyable()
    {
        // Copy, paste, cut and delete all use the same test: whether at least one column is
        // selected.
        if (getSelectedColumns().length <= 0)
        {
            return false;
        }
        return true;
    }

    /**
     * isPastable
     * If there are not rows or columns select the return false, otherwise
     * return true
     */
    public boolean isPastable()
    {
        if (getSelectedColumns().length <= 0)
        {
            return false;
        }
        return true;
    }

    /**
     * isCutable
     * If there are not rows or columns selected then return false,
     * otherwise return true
     */
    public boolean isCutable()
    {
        if (getSelectedColumns().length <= 0)
        {
            return false;
        }

        return true;
    }

    public boolean isDeletable()
    {
        if (getSelectedColumns().length <= 0)
        {
            return false;
        }
        return true;
    }

    public void doDeleteItems()
    {
        doDeleteInsertItems(DELETE_DIALOG);
    }

    public void doInsertItems()
    {
        doDeleteInsertItems(INSERT_DIALOG);
    }

    /**
     * Inserts or removes directly when the selection is made of complete rows or complete columns.
     * Otherwise, including when the whole array is selected, it asks through an InsertPanel dialog
     * how cells should move.
     */
    private void doDeleteInsertItems(int type)
    {
        // This is the "real" delete/insert command.
        int[] rows = getCompletelySelectedRows();
        int[] cols = getCompletelySelectedColumns();
        String command = "insertrowsorcolumns";
        if (type == DELETE_DIALOG)
        {
            command = "removerowsorcolumns";
        }
        boolean execute = true;
        String rowArg = "':'" ;
        String colArg = "':'";

        // A fully selected array could mean rows or columns, so this case goes to the dialog.
        if (isEntireArraySelected())
        {
            execute = false;
        }
        
        // Example: in a 5-by-3 variable with 0-based rows 1 and 2 fully selected, rows is [1, 2]
        // and there are no complete columns. rowArg becomes "[2, 3]", colArg stays "':'", and the
        // command runs with push 'none' and no dialog.
        if (rows.length != getVarHeight() &&
            cols.length != getVarWidth())
        {
            execute = false;
            if (rows.length > 0)
            {
                rowArg = createArrayArgFromRowsCols(rows);
                execute = true;
            }
            
            if (cols.length > 0)
            {
                colArg = createArrayArgFromRowsCols(cols);    
                execute = true;
            }
        }

        if (execute)
        {
            executeDeleteInsertCommand(command, rowArg, colArg, DIALOG_CANCEL);
        }
        else
        {
            // On this path rowArg and colArg are both still "':'"; the whole-row and whole-column
            // choices rely on that for the other dimension.
            InsertPanel panel = new InsertPanel(this, type);
            String s;
            if (type == INSERT_DIALOG)
            {
                // Inserting
                s = ArrayViewUtils.getResource("insert.Title");
            }
            else
            {
                // Deleting
                s = ArrayViewUtils.getResource("delete.Title");
            }
            
            MWAlert alert = new MWAlert(getFrame(), s, null, 2, 
                                        Decorations.getFont(0), null, panel);
            alert.setVisible(true);
            // Only a reply of 1 leads to a command; any other reply leaves the variable unchanged.
            if (alert.getReply() == 1)
            {
                int val = panel.getSelection();
                switch (val)
                {
                    case DIALOG_RIGHT_LEFT:
                    {
                        executeDeleteInsertCommand(command, createArrayArgFromRowsCols(getSelectedRows()), 
                                                   createArrayArgFromRowsCols(getSelectedColumns()), val);
                        break;
                    }
                    case DIALOG_UP_DOWN:
                    {
                        executeDeleteInsertCommand(command, createArrayArgFromRowsCols(getSelectedRows()), 
                                                   createArrayArgFromRowsCols(getSelectedColumns()), val);
                        break;
                    }
                    case DIALOG_ROW:
                    {
                        // Don't pass x, want to act on entire row
                        executeDeleteInsertCommand(command, createArrayArgFromRowsCols(getSelectedRows()), 
                                                   colArg, val);
                        break;
                    }
                    case DIALOG_COLUMN:
                    {
                        // Don't pass y, want to act on entire column(s)
                        executeDeleteInsertCommand(command, rowArg, createArrayArgFromRowsCols(getSelectedColumns()), val);
                        break;
                    }
                    default:
                    {
                        // Do nothing
                        break;
                    }
                }
            }
        }

    }

    /**
     * Evaluates, without output, an assignment of the form name = arrayviewfunc('command', name,
     * rows, cols, push). The push argument is 'left/right' or 'up/down' for the two shift choices
     * and 'none' otherwise.
     */
    private void executeDeleteInsertCommand(String command, String rowArg, String colArg, int pushVal)
    {
        String pushArg = "'none'";
        if (pushVal == DIALOG_RIGHT_LEFT)
        {
            pushArg = "'left/right'";
        }
        if (pushVal == DIALOG_UP_DOWN)
        {
            pushArg = "'up/down'";
        }
        fMatlab.evalNoOutput(new StringBuffer(String.valueOf(getVariableName())).append(" = arrayviewfunc('").append(command).append("', ").append(getVariableName()).append(", ").append(rowArg).append(", ").append(colArg).append(", ").append(pushArg).append(");").toString());
    }

    /**
     * Turns 0-based table indices into a 1-based MATLAB vector; {0, 2} gives "[1, 3]". An empty
     * array gives "':'", covering every index.
     */
    private String createArrayArgFromRowsCols(int[] rowcol)
    {
        String str = "\':\'";
        if (rowcol.length > 0)
        {
            int len = rowcol.length;
            StringBuffer sb = new StringBuffer("[");
            for (int i = 0; i < len; i++)
            {
                sb = sb.append(Integer.toString(rowcol[i] + 1));
                if (i < len - 1)
                {
                    sb = sb.append(", ");
                }
            }
            sb = sb.append("]");
            return sb.toString();
        }
        return str;
    }

    /**
     * Evaluates a blank command; when it completes, VarNameCO asks the parent to show the viewer
     * stored in fThis.
     */
    public void fetchNewData(VariableView parent)
    {
        fThis = this;

        fMatlab.eval(" ", new VarNameCO(parent));
    }
    
    /**
     *  Get the String data from the Selection, this will include the factor
     *  inserted into the String text. Will return an array of Strings, with
     *  array[0] the tab delimited text, [1] the matlab representation
     */

    private String[] getTextForClipboard()
    {
        // Slot 0 gets tab-delimited text with a newline after every row; slot 1 gets a MATLAB
        // literal of the same cells.
        String textForClipboard[] = new String[2];
        StringBuffer strb = new StringBuffer("");
        StringBuffer strb2 = new StringBuffer("");
        boolean cellArray = false;
        
        //
        // Construct the tab delimited portion of the text
        //
        
        String factor = "";
        
        // Type 1 is copied as a literal in braces with every element single-quoted; other types
        // are copied as a literal in brackets.
        if (getType() == 1)
        {
            cellArray = true;
        }
        
        factor = getFactor();
        
        // Only the part of the factor from its 'e' up to the first space is appended to each
        // value; "1.0e+003 *" gives "e+003". A factor lacking an 'e' or a space is appended whole.
        if (factor.length() > 0)
        {
            int start = factor.indexOf("e");
            int end = factor.indexOf(" ");
        
            if (start != -1 && end != -1)
            {
                factor = factor.substring(start, end);
            }
        }
           
        // Assumes the selected cells enumerate as numSelRows times numSelCols strings, row by row,
        // as a rectangular selection gives.
        Enumeration selCells = getSelectedCells();
        int numSelRows = getSelectedRows().length;
        int numSelCols = getSelectedColumns().length;

        int startStr;
        int endStr;
        
        if (cellArray)
        {
            startStr = '{';
            endStr = '}';
        }
        else
        {
            startStr = '[';
            endStr = ']';
        }
        // Example: a numeric 2-by-2 selection of 1 2 / 3 4 with no factor gives the text
        // "1\t2\n3\t4\n". The literal is "[1 2 ;..." then a newline then "3 4 ]"; rows are joined
        // by a semicolon and a MATLAB line continuation.
        strb2.append((char) startStr);
        for (int i = 0; i < numSelRows; i++)
        {
            for (int j = 0; j< numSelCols; j++)
            {
                String tempStr = (String)selCells.nextElement();
                // Tack on the factor string
                tempStr = new StringBuffer(String.valueOf(tempStr)).append(factor).toString();
                
                strb.append(tempStr);
                if (j < numSelCols - 1)
                {
                    // Tab-delimit
                    strb.append('\t');
                }
                if (cellArray)
                {
                    // quoteSingleQuotes doubles any single quote before the value is wrapped in
                    // quotes, so the quoted element stays a valid MATLAB string.
                    tempStr = new StringBuffer("'").append(StringUtils.quoteSingleQuotes(tempStr)).append("'").toString();
                }
                strb2.append(tempStr);
                strb2.append(' ');
            }
            strb.append('\n');
            if (i < numSelRows - 1)
            {
                
                strb2.append(';').append("...").append('\n');
            }
        }
        strb2.append((char) endStr);

        textForClipboard[0] = strb.toString();
        textForClipboard[1] = strb2.toString();
        
        return textForClipboard;
    }
    
    /**
     * Paste string tokens into the current ArrayView.  Tabs define column
     * increments and newlines define row increments. if there is only one
     * value, then that value is used for pasting into a selection greater
     * than one element in total- if not, that's an error.
     */
    private void do_paste(String orig)
    {
        // Requires at least one selected column. The first and last selected rows and columns,
        // shifted to 1-based, give the MATLAB target range.
        if (isPastable())
        {
            int type = getType();
        
            int[] cols = getSelectedColumns();
            int[] rows = getSelectedRows();
            
            int start_cx = cols[0] + 1;  // add one because selection starts at #0 (Java side),
            int end_cx   = cols[cols.length - 1] + 1;
            int start_cy = rows[0] + 1;
            int end_cy   = rows[rows.length - 1] + 1;
            
            // Compute dims of pasted data,
            
            // rows are separated by newlines
            int numRows = Math.max(1, new StringTokenizer(orig, "\n").countTokens());
            // make this initialize to one because even if there is no tab, then at least one col
            int numCols = 1;  
            
            // Rows are the non-empty newline-separated pieces, with a minimum of 1;
            // StringTokenizer skips empty pieces, so a trailing newline adds no row. Columns are
            // one plus the number of tabs before the first newline.
            int newline_pos = orig.indexOf("\n");
            if (newline_pos == -1)
            {
                newline_pos = orig.length();
            }
            
            if (newline_pos != -1)
            {
                for (int i=0; i<newline_pos; i++)
                {
                    if (orig.charAt( i) == '\t')
                    {
                        numCols += 1; 
		    }
		}
	    }
	    
            // A single value may fill any selection; otherwise the selection
            // must be a multiple of the pasted dimensions.
            if ( ((start_cy != end_cy) || (start_cx != end_cx)) &&
                 ((numRows != 1) || (numCols != 1)) &&
                 ((((end_cy - start_cy + 1) % numRows) != 0) || (((end_cx - start_cx + 1) % numCols) != 0)) )
            {
                // Example: a 3-row selection with 2 pasted rows gives 3 % 2 = 1 and ends here. A
                // single selected cell, or a single pasted value, always passes the check.
                MWAlert.warningAlert(getFrame(), ArrayViewUtils.getResource("alert.Title"), 
                                     ArrayViewUtils.getResource("alert.PasteSizeIncompatability"), 1);
            }
            else
            {
                if (fMatlab == null)
                {
                    fMatlab = new Matlab();
                }
                
                String factor = "";
                
                try 
                {
                    // When the whole text parses as one number, its Double form is passed as an
                    // extra quoted argument; "5" adds ", '5.0'". Text with several values fails to
                    // parse and adds nothing.
                    double pdouble = Double.valueOf(orig).doubleValue();
                    Double d = new Double(pdouble);
                    factor = new StringBuffer(", \'").append(d.toString()).append("\'").toString();
                }
                catch (NumberFormatException pdnfe)
                {
                };
                // The new selection takes the larger of the selected and pasted sizes in each
                // direction, so pasting a 2-by-2 block into one cell leaves 2 by 2 selected.
                fPendingPasteSelection = new Rectangle(start_cx - 1,
                                                       start_cy - 1,
                                                       Math.max(numCols, end_cx - start_cx + 1), 
                                                       Math.max(numRows, end_cy - start_cy + 1));

                // Pasting "1\t2\n3\t4" over 1-based rows 1-4 and columns 1-2 of variable x gives:
                // x = arrayviewfunc('overlayclipboarddata', x, [1 1], [4 2]);
                String arg = new StringBuffer(String.valueOf(getVariableName())).append(" = ").append("arrayviewfunc('overlayclipboarddata', ").append(getVariableName()).append(", ").append("[").append(start_cy).append(" ").append(start_cx).append("]").append(", ").append("[").append(end_cy).append(" ").append(end_cx).append("]").append(factor).append(");").toString();
                // When MATLAB finishes, the completion observer selects the region on success or
                // shows a warning on failure.
                fMatlab.eval(arg, new VarViewPasteCO(fPendingPasteSelection));
            }
        }
    }
    
    /**
     * Acts only on popup-trigger events from a component. The menu is rebuilt first so its items
     * match the current selection. Without a command center no menu exists, and a findCell result
     * of (-2, -2) suppresses it.
     */
    final void processPopupIfNecessary(MouseEvent e)
    {
        if ( e.isPopupTrigger() )
        {
            Object source = e.getSource();

            if(source instanceof Component)
            {
                createPopupMenu();
                if (fPopupMenu != null)
                {
                    int posx = e.getX();
                    int posy = e.getY();
                    Point p = findCell(posx, posy);
                    if (p.x != -2 && p.y != -2)
                    {
                        fPopupMenu.show((Component)source, posx, posy);
                    }
                }
            }
        }
    }

    /**
     * A popup menu can be built only once a command center is set; MyDataListener also sends
     * enablement updates to it.
     */
    public void setCommandCenter(MWCommandCenter commandCenter)
    {
        fCommandCenter = commandCenter;
        setContextTriggerAware(true);
    }
    
    /**
     * Returns the selected rows only if the count of selected cells equals rows times the variable
     * width, meaning every selected row is full. For example, 2 rows in a width-4 variable need 8
     * cells. Otherwise it returns an empty array.
     */
    private int[] getCompletelySelectedRows()
    {
        int[] selectedRows = getSelectedRows();
        Enumeration cells = getSelectedCells();
        int numElements = 0;
        
        while (cells.hasMoreElements())
        {
            numElements++;
            cells.nextElement();
        }
        
        if (selectedRows.length > 0 &&
            selectedRows.length * getVarWidth() == numElements)
        {
            return selectedRows;
        }
        return new int[0];
    }
    
    /**
     * Column counterpart of getCompletelySelectedRows: full columns need selected columns times
     * the variable height in cells; otherwise it returns an empty array.
     */
    private int[] getCompletelySelectedColumns()
    {
        int[] selectedColumns = getSelectedColumns();
        Enumeration cells = getSelectedCells();
        int numElements = 0;
        
        while (cells.hasMoreElements())
        {
            numElements++;

            cells.nextElement();
        }
        if (selectedColumns.length > 0 &&
            selectedColumns.length * getVarHeight() == numElements)
        {
            return selectedColumns;
        }
        return new int[0];
    }
    
    /**
     * Builds a new menu on each call, so the insert and delete labels follow the current
     * selection. Nothing is built without a command center.
     */
    private void createPopupMenu()
    {
        if (fCommandCenter != null)
        {
            fPopupMenu = new MWMenu("", fCommandCenter);
            fPopupMenu.setName("ArrayViewPopupMenu");
            // Cut, copy and paste use command IDs 900, 910 and 920, dispatched through the command
            // center.
            fPopupMenu.addMenuItem(ArrayViewUtils.getResource("popup.Cut"), 900);
            fPopupMenu.addMenuItem(ArrayViewUtils.getResource("popup.Copy"), 910);
            fPopupMenu.addMenuItem(ArrayViewUtils.getResource("popup.Paste"), 920);
            fPopupMenu.addSeparator();
            
            int selectedRows = getCompletelySelectedRows().length;
            int selectedColumns = getCompletelySelectedColumns().length;
            
            if (isEntireArraySelected() || 
                (selectedRows == 0 && selectedColumns == 0))
            {
               // In the case of selecting entire array, or noncontiguous
               // selection, pop up delete/insert items for cell,
               // otherwise, pop up for row/col
               fPopupMenu.addMenuItem(ArrayViewUtils.getResource("popup.InsertCells"), ID_INSERT_ITEMS);
               fPopupMenu.addMenuItem(ArrayViewUtils.getResource("popup.DeleteCells"), ID_DELETE_ITEMS);
            }
            else
            {
               // Otherwise a contiguous selection has been made
               fPopupMenu.addMenuItem(ArrayViewUtils.getResource("popup.InsertCol"), ID_INSERT_ITEMS);
               fPopupMenu.addMenuItem(ArrayViewUtils.getResource("popup.DeleteCol"), ID_DELETE_ITEMS); 
            }

            fPopupMenu.addMenuItem(ArrayViewUtils.getResource("popup.ClearContents"), ID_CLEAR_CONTENTS);
            fPopupMenu.attachTo(this);
        }
    }


    /**
     * True only when the complete rows equal the variable height and the complete columns equal
     * the variable width.
     */
    private boolean isEntireArraySelected()
    {
        int selectedRows = getCompletelySelectedRows().length;
        int selectedColumns = getCompletelySelectedColumns().length;
        
        if (selectedRows == getVarHeight() &&
            selectedColumns == getVarWidth())
        {
            return true;
        }
        return false;
    }
    
    /**
     * Unregisters model interests and clears the variable reference.
     */
    void cleanup()
    {
        getMVD().unregisterInterests();
        setVariableRef(null);
    }
    /**
     * Relays table model events. Row additions and removals, bounds changes, and data changes
     * while a listener is registered refresh insert and delete enablement. Data and bounds changes
     * are passed to array-view listeners as action commands that name the event.
     */
    private class MyDataListener implements TableDataListener
    {
        public void dataChanged(TableDataEvent e)
        {
            if (fArrayViewListener != null)
            {
                // Enablement is refreshed here only when a listener is registered; the other
                // events refresh it every time.
                updateEnabledCommands();
                        
                ActionEvent actionEvent = new ActionEvent(ArrayView.this,
                                                          ActionEvent.ACTION_PERFORMED,
                                                          "ArrayViewUpdatedDataChanged");
                fArrayViewListener.actionPerformed(actionEvent);
            }
        }
        
        public void dataBoundsChanging(TableDataEvent e)
        {
            updateEnabledCommands();
        }
        
        public void dataBoundsChanged(TableDataEvent e)
        {
            updateEnabledCommands();

            // Once the bounds are valid, column widths are redone. Types 1 and 4 get horizontal
            // alignment 0, and every other type goes back to the alignment 2 that setupTable set.
            if (getStatus() == STATUS_OK)
            {
                updateColumnWidths();
                switch (getMVD().getType())
                {
                case 1:
                case 4:
                {
                    getTableStyle().setHAlignment(0);
                    break;
                }
                default:
                {
                    getTableStyle().setHAlignment(2);
                    break;
                }
                }
            }
            if (fArrayViewListener != null)
            {
                ActionEvent actionEvent = new ActionEvent(ArrayView.this,
                                                          ActionEvent.ACTION_PERFORMED,
                                                          "ArrayViewUpdatedDataBoundsChanged");
                fArrayViewListener.actionPerformed(actionEvent);
            }

        }
        
        public void rowsAdded(TableDataEvent e)
        {
            updateEnabledCommands();
        }
        
        public void rowsRemoved(TableDataEvent e)
        {
            updateEnabledCommands();
        }
        
        /**
         * Insert and delete are disabled while the model type is 4. Without a command center,
         * nothing is updated.
         */
        private void updateEnabledCommands()
        {
            if (fCommandCenter != null)
            {
                fCommandCenter.setCommandEnabled(ID_INSERT_ITEMS, getType() != 4);
                fCommandCenter.setCommandEnabled(ID_DELETE_ITEMS, getType() != 4);
            }
        }
    }

    /**
     * Completion observer for a paste eval: execution status 0 selects the pasted region, and any
     * other status shows the general incompatibility warning.
     */
    class VarViewPasteCO implements CompletionObserver
    {
        private Rectangle fNewSelection;
        
        public VarViewPasteCO(Rectangle newSelection)
        {
            fNewSelection = newSelection;
        }
        public void completed(int callid, Object o)
        {
            if (Matlab.getExecutionStatus(callid) == 0)
            {
                select(fNewSelection);
            }
            else
            {
                MWAlert.warningAlert(getFrame(), ArrayViewUtils.getResource("alert.Title"), 
                                     ArrayViewUtils.getResource("alert.PasteGeneralIncompatability"), 1);
            }
        }
    }
    
    /**
     * Receives X selection text and posts a PasteQueueEvent, so do_paste runs when that event is
     * dispatched. Null text is ignored.
     */
    private static class TextViewPasteListener implements XPasteListener
    {
        private ArrayView arrayView;
        TextViewPasteListener(ArrayView cv)
        {
            arrayView = cv;
            arrayView = cv;
        }
        
        public void pasteSelection(String s)
        {
            if (s != null)
            {
                QueueEvent.postQueueEvent(new PasteQueueEvent(this, s));
            }
        }
        
        /**
         * Carries the text to paste; dispatch passes it to the owning view's do_paste.
         */
        static class PasteQueueEvent extends QueueEvent
        {
            private TextViewPasteListener listener;
            private String fTextToPaste;
            public PasteQueueEvent(TextViewPasteListener listener, String s)
            {
                this.listener = listener;
                this.listener = listener;
                fTextToPaste = s;
            }
            
            public void dispatch()
            {
                listener.arrayView.do_paste(fTextToPaste);
            }
        }
    }
    
    /**
     * Listener registered with XSelection in setupTable; it takes no action when the selection is
     * lost.
     */
    private class UnixSelectionListener implements XSelectionListener
    {
        public void selectionLost()
        {
            // Do nothing
        }
    }
    
    
    /**
     * When the eval from fetchNewData completes, calls back to the parent VariableView with the
     * viewer stored in fThis. A null parent is ignored.
     */
    private class VarNameCO implements CompletionObserver
    {
        private VariableView fParent;
        public VarNameCO(VariableView v)
        {
            fParent = v;
        }
        
        public void completed(int callId, Object o)
        {
            if (fParent != null)
	    {
                fParent.showVariableViewer(fThis);
	    }
	}
    }

    /**
     * When the model reports "DataBoundsChangedCompleted", selects the pending paste region once.
     * It copies the rectangle and clears the field before selecting, so later bounds events select
     * nothing.
     */
    private class PasteSelector implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("DataBoundsChangedCompleted"))
            {
                if (fPendingPasteSelection != null)
                {
                    Rectangle currentSelect = new Rectangle(fPendingPasteSelection.x, 
                                                            fPendingPasteSelection.y, 
                                                            fPendingPasteSelection.width, 
                                                            fPendingPasteSelection.height);
                    fPendingPasteSelection = null;
                    select(currentSelect);
                }
            }
        }
    }
    
    /**
     * Dialog body with four mutually exclusive checkboxes: a left/right or right shift, an up or
     * down shift, entire row, and entire column. The shift labels depend on whether the dialog is
     * for insert or delete.
     */
    private static class InsertPanel extends MWPanel
    {
        private ArrayView arrayView;
        private MWCheckbox fShiftRight;
        private MWCheckbox fShiftDown;
        private MWCheckbox fEntireRow;
        private MWCheckbox fEntireColumn;
        private int fReply;
        private MWExclusiveGroup fGroup;
        
        private InsertPanel(ArrayView av, int type)
        {
            arrayView = av;
            arrayView = av;
            fGroup = new MWExclusiveGroup();
            setLayout(new MWGridLayout(0, 1, 8, 8, 131072));
            
            String rightBox = "insert.Right";
            String downBox = "insert.Down";
            if (type == DELETE_DIALOG)
            {
                rightBox = "delete.Left";
                downBox = "delete.Up";
            }
            // Delete dialogs start with the left/right choice checked, and insert dialogs with the
            // down choice.
            fShiftRight = new MWCheckbox(ArrayViewUtils.getResource(rightBox), 
                                         (type == DELETE_DIALOG), fGroup);
            fShiftDown = new MWCheckbox(ArrayViewUtils.getResource(downBox), 
                                        (type == INSERT_DIALOG), fGroup);
            fEntireRow = new MWCheckbox(ArrayViewUtils.getResource("insertDelete.entireRow"), 
                                        false, fGroup);
            fEntireColumn = new MWCheckbox(ArrayViewUtils.getResource("insertDelete.entireColumn"), 
                                           false, fGroup);

            fShiftRight.setAppearance(1);
            fShiftDown.setAppearance(1);
            fEntireRow.setAppearance(1);
            fEntireColumn.setAppearance(1);
            
            fShiftRight.setBehavior(1);
            fShiftDown.setBehavior(1);
            fEntireRow.setBehavior(1);
            fEntireColumn.setBehavior(1);

            add(fShiftRight);
            add(fShiftDown);
            add(fEntireRow);
            add(fEntireColumn);
        }
        
        /**
         * Maps the checked box to a DIALOG_ code; the last checked box tested wins. If none is
         * checked, it returns DIALOG_CANCEL.
         */
        public int getSelection()
        {
            int selection = DIALOG_CANCEL;
            if (fShiftRight.getState())
            {
                selection = DIALOG_RIGHT_LEFT;
            }
            if (fShiftDown.getState())
            {
                selection = DIALOG_UP_DOWN;
            }
            if (fEntireRow.getState())
            {
                selection = DIALOG_ROW;
            }
            if (fEntireColumn.getState())
            {
                selection = DIALOG_COLUMN;
            }
            return selection;
        }
    }
}
