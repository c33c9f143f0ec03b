/*
 * Shows the properties of one or more objects as a two-column list of names and values, with
 * expandable rows, in-place editing and filters for read-only and callback properties. The setters
 * and updateValues record pending work under the list's monitor and call notifyAll. A low-priority
 * thread started in the constructor waits until the list is showing, then either rebuilds all rows
 * through populate or refreshes values. If any pending object is a UDDObject, the rebuild is
 * handed to Matlab.whenMatlabReady and the thread blocks until updateObjectsFromMatlab releases
 * it. Item ids map to PropertyCell objects through fCellsHash, and mouse, action and item events
 * are routed to the cell being tracked or edited.
 */
package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.CallbackEditor;
import com.mathworks.beans.editors.EditorManager;
import com.mathworks.ide.filtermgr.PropertyFilter;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements Runnable so the list itself is the body of its updater thread; it also listens to its
 * own action, list and item events.
 */
class PropertyViewList extends MWTList implements Runnable, MWTListListener,
         ItemListener, ActionListener {
    /**
     * Posted to Matlab.whenMatlabReady; it rebuilds with the captured objects and then wakes the
     * updater thread that is waiting on fWaitForMatlab.
     */
    private class UpdateObjectsFromMatlab implements Runnable {
        private Object[] fObjects;

        UpdateObjectsFromMatlab(Object[] objects) {
            fObjects = objects;
        }

        public void run() {
            updateObjectsFromMatlab(fObjects);
            // Drops the array once the pass is done so this runnable no longer holds the objects.
            fObjects = null;
        }
    }

    private static final int NAME_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;

    private static final int DEFAULT_COLUMN_WIDTH = 170;
    private static final int DEFAULT_CELL_HEIGHT = 19;
    private static final int DEFAULT_ROWS_VISIBLE = 15;
    /**
     * Width reserved beside the two columns, both in getPreferredSize and when sizing the value
     * column.
     */
    private static final int SCROLL_PADDING = 30;

    protected static Font sInspectorFont = new Font("SansSerif", Font.PLAIN, 12);

    private PropertyTarget fTarget;
    private Thread fUpdater;
    /**
     * Objects awaiting a rebuild; run reads them only while fUpdatePending is set. A later request
     * overwrites an earlier one that has not been taken yet.
     */
    private Object[] fPendingObjects;
    private PropertyFilter fFilter;
    private boolean fUpdatePending;
    private boolean fValueRefreshPending;
    /**
     * Starts true so selectProperty calls made before the first pass are deferred through
     * fPropertyToSelect.
     */
    private boolean fUpdating;
    private String fPropertyToSelect;
    private boolean fShowReadOnly;
    private boolean fCallbacksOnly;

    /**
     * Item id of the cell that receives drag and release events, or -1 for none.
     */
    private int fTrackingItem;
    /**
     * Item id of the cell with an in-place edit in progress, or -1 for none; getCell(-1) yields
     * null.
     */
    private int fInCellItem;

    private Dimension fCachedSize;

    /**
     * Root-level cells in display order; selectPropertyImpl searches only these.
     */
    private Vector fTopLevelCells;

    /**
     * Maps an Integer item id to its PropertyCell for every row currently in the list, nested rows
     * included.
     */
    private Hashtable fCellsHash;
    /**
     * Names of expanded top-level properties, kept across populate so those rows re-open after a
     * rebuild.
     */
    private Vector fExpandedProps;

    private ObjectRegistry fRegistry;
    private boolean fUseMatlabThread;

    /**
     * Set before the rebuild is posted to Matlab and cleared by updateObjectsFromMatlab; run waits
     * on it.
     */
    private boolean fWaitForMatlab;

    PropertyViewList(ObjectRegistry registry) {
        super(false, true, 2);
        fRegistry = registry;
        
        // Ensure the EditorManager is available.
        EditorManager.init();

        setDrawSelection(false);
        setWholeItemSelect(true);
        setDrawColumnLines(false);
        setDrawRowLines(true);

        // With an appearance other than 0, the list background and grid are tinted from this
        // highlight colour; otherwise only the sort column is tinted.
        Color hilightColor = Decorations.getColor(2);
        if (PlatformInfo.getAppearance() != 0) {
            setListColor(makeShade(hilightColor, 1, 16));
            setHGridColor(hilightColor);
            setSortColumnColor(makeShade(hilightColor, 1, 8));
        } else {
            setSortColumnColor(makeShade(hilightColor, 1, 16));
        }

        setFont(sInspectorFont);

        setCellHeight(DEFAULT_CELL_HEIGHT);
        fTopLevelCells = new Vector();
        fCellsHash = new Hashtable();
        fExpandedProps = new Vector();
        fTrackingItem = -1;
        fInCellItem = -1;

        fShowReadOnly = false;
        fCallbacksOnly = false;
        fFilter = null;
        fUpdatePending = false;
        fValueRefreshPending = false;
        // Starts true so early selection requests are deferred until the updater has finished its
        // first pass.
        fUpdating = true;
        fPropertyToSelect = null;

        fPendingObjects = null;
        fUpdater = new Thread(this);
        fUpdater.setName("PropertyView Updater");
        fUpdater.setPriority(Thread.MIN_PRIORITY);

        fCachedSize = null;

        addActionListener(this);
        addMWTListListener(this);
        addItemListener(this);

        // Started after the listeners are registered; the thread sleeps until setObject below
        // queues work and the list is showing.
        fUpdater.start();

        // Queues an array holding one null, so the first pass calls populate.
        setObject(null);
    }

    /**
     * Expands every row first so nested properties are printed too. Each line is indented four
     * spaces per ancestor, counted by following getParentId until it returns -1.
     */
    protected void dumpProperties(PrintStream out) {
        Object[] curObjects = getTarget().getObjects();

        out.println("=================================================");
        out.println("Properties for:");
        for (int i = 0; i < curObjects.length; i++) {
            out.println(curObjects[i].getClass().getName());
        }
        out.println("-------------------------------------------------");

        expandAll();

        for (int cellID = getFirstItem(); cellID != -1; cellID = getNextItem(cellID)) {
            String level = "";
            int tmpID = getParentId(cellID);
            while (tmpID != -1) {
                level = level + "    ";
                tmpID = getParentId(tmpID);
            }
            out.println(level + getCell(cellID).getName());
        }

        out.println("=================================================");
    }

    /**
     * Hides the list while twisting open every expandable row that is closed, then restores the
     * previous visibility. Column widths are recalculated after each expansion.
     */
    private void expandAll() {
        int curID = getFirstItem();

        boolean visState = isVisible();
        setVisible(false);
        while (curID != -1) {
            if ((isItemKiddable(curID)) && (!isItemTwisted(curID))) {
                expand(getCell(curID));
                setItemTwisted(curID, true);
                setColumnWidths();
            }
            
            curID = getNextItem(curID);
        }
        setVisible(visState);
    }

    /**
     * Darkens each channel by num/denom of itself using integer division; for example, red 200
     * with 1/16 becomes 200 - 12 = 188.
     */
    private Color makeShade(Color in, int num, int denom) {
        int r = in.getRed();
        int g = in.getGreen();
        int b = in.getBlue();

        r -= (r * num) / denom;
        g -= (g * num) / denom;
        b -= (b * num) / denom;

        return new Color(r, g, b);
    }

    public boolean getCallbacksOnly() {
        return fCallbacksOnly;
    }

    /**
     * Acts only on a real change and only once a target exists; it requeues the current objects so
     * populate applies the new filter.
     */
    public synchronized void setCallbacksOnly(boolean callbacksOnly) {
        if (callbacksOnly != fCallbacksOnly) {
            fCallbacksOnly = callbacksOnly;
            if (fTarget != null) {
                fPendingObjects = fTarget.getObjects();
                fUpdatePending = true;
                notifyAll();
            }
        }
    }

    public boolean getShowReadOnly() {
        return fShowReadOnly;
    }

    public synchronized void setShowReadOnly(boolean showReadOnly) {
        if (showReadOnly != fShowReadOnly) {
            fShowReadOnly = showReadOnly;
            if (fTarget != null) {
                fPendingObjects = fTarget.getObjects();
                fUpdatePending = true;
                notifyAll();
            }
        }
    }
    
    synchronized void setObject(Object newObject) {
        setObject(new Object[] { newObject });
    }

    synchronized void setObject(Object[] newObjects) {
        setObject(newObjects, null);
    }

    /**
     * The filter is always replaced, so setObject without a filter clears any earlier one.
     */
    synchronized void setObject(Object[] newObjects, PropertyFilter newFilter) {
        fFilter = newFilter;

        fPendingObjects = newObjects;
        fUpdatePending = true;
        notifyAll();
    }

    /**
     * run treats this as a value-only refresh only when no rebuild is pending; it clears both
     * flags together.
     */
    synchronized void updateValues() {
        fValueRefreshPending = true;
        notifyAll();
    }

    /**
     * Ignored until the first populate has created a target.
     */
    synchronized void setFilter(PropertyFilter newFilter) {
        if (fTarget != null) {
            fFilter = newFilter;
            fPendingObjects = fTarget.getObjects();
            fUpdatePending = true;
            notifyAll();
        }
    }

    PropertyTarget getTarget() {
        return fTarget;
    }

    void setRegistry(ObjectRegistry registry) {
        fRegistry = registry;
    }

    ObjectRegistry getRegistry() {
        return fRegistry;
    }

    /**
     * Returns null for ids not in the map, including -1.
     */
    private PropertyCell getCell(int itemID) {
        return (PropertyCell)fCellsHash.get(new Integer(itemID));
    }

    /**
     * The target rereads its values first, then each top-level cell refreshes its subtree.
     */
    private void refreshValues() {
        fTarget.refreshValues();
        for (int i = 0; i < fTopLevelCells.size(); i++) {
            PropertyCell curCell = (PropertyCell)fTopLevelCells.elementAt(i);
            curCell.refreshChildren();
        }
    }

    /**
     * Ends any in-place edit first, because that cell is discarded along with every other row. A
     * row is added only for a property that has an editor, is editable or read-only rows are
     * shown, and has a CallbackEditor when callbacks-only is set. Ids run from 0 in acceptance
     * order: if A is editable, B is read-only and hidden, and C is editable, then A gets 0 and C
     * gets 1.
     */
    private void populate(Object[] newObjects) {
        int nextID = 0;
        PropertyCell tmpCell = getCell(fInCellItem);
        if (tmpCell != null) {
            tmpCell.finishEdit();
            fInCellItem = -1;
        }

        removeAll();
        fCellsHash.clear();
        fTopLevelCells.removeAllElements();

        fTarget = new PropertyTarget(newObjects, this);
        if (fFilter != null) {
            fTarget.setFilter(fFilter);
        }

        while (fTarget.hasMoreProperties()) {
            NamedEditor curEditor = fTarget.nextProperty();
            if ((curEditor != null) && (curEditor.getEditor() != null) &&
                (curEditor.isEditable() || fShowReadOnly) &&
                (!fCallbacksOnly || (curEditor.getEditor() instanceof CallbackEditor))) {
                PropertyCell curCell = PropertyCell.makePropertyCell(this, fTarget,
                                                                     -1, nextID,
                                                                     curEditor);
                fTopLevelCells.addElement(curCell);
                fCellsHash.put(new Integer(nextID),curCell);
                // Re-opens rows the user had expanded before the rebuild.
                if (fExpandedProps.contains(curCell.getName())) {
                    setItemTwisted(nextID, true);
                    expand(curCell);
                }

                nextID++;
            }
        }

    
        setColumnWidths();
    }

    public Dimension getPreferredSize() {
        Dimension prefSize = new Dimension();
        int[] columnWidths = calcColumnWidths();

        // 285 equals DEFAULT_ROWS_VISIBLE times DEFAULT_CELL_HEIGHT (15 × 19). The width is both
        // columns plus SCROLL_PADDING.
        prefSize.height = 285;
        prefSize.width = columnWidths[NAME_COLUMN] + columnWidths[VALUE_COLUMN] + SCROLL_PADDING;
        
        return prefSize;
    }

    /**
     * After resizing the columns, the in-place editor is moved to stay over its cell, and a
     * repaint is requested only while the list is showing.
     */
    void setColumnWidths() {
        setColumnWidths(calcColumnWidths());

        if (fInCellItem != -1) {
            PropertyCell tmpCell = (PropertyCell)fCellsHash.get(new Integer(fInCellItem));
            if (tmpCell != null) {
                tmpCell.updateBounds();
            }
        }

        if (isShowing()) {
            repaint(5);
        }
    }

    /**
     * The name column is the larger of 170 and the widest label. A label's width is its text width
     * plus one '3', plus 10, plus one indent, plus one indent per ancestor, where an indent is
     * three '3' widths. For example, with a '3' of 7, an indent is 21; an 80-pixel name at depth 1
     * needs 80+7+10+21+21 = 139, so 170 is kept. The value column gets the rest of the list width
     * less 30, but never less than 170.
     */
    private int[] calcColumnWidths() {
        int[] columnWidths = new int[2];
        FontMetrics fm = getFontMetrics(getFont());
        int indentSize = 3 * fm.charWidth('3');

        columnWidths[NAME_COLUMN] = DEFAULT_COLUMN_WIDTH;
        int strWidth = 0;
        int loopID = getFirstItem();
        while (loopID != -1) {
            strWidth = fm.stringWidth(getCell(loopID).getName()) + fm.charWidth('3') + 10 + indentSize;
            int currID = getParentId(loopID);
            while (currID != -1) {
                strWidth += indentSize;
                currID = getParentId(currID);
            }

            if (strWidth > columnWidths[NAME_COLUMN]) {
                columnWidths[NAME_COLUMN] = strWidth;
            }

            loopID = getNextItem();
        }

        columnWidths[VALUE_COLUMN] = getSize().width - columnWidths[NAME_COLUMN] - SCROLL_PADDING;
        if (columnWidths[VALUE_COLUMN] < DEFAULT_COLUMN_WIDTH)
            columnWidths[VALUE_COLUMN] = DEFAULT_COLUMN_WIDTH;

        return columnWidths;
    }

    /**
     * The value column depends on the list width, so the widths are recomputed whenever the size
     * differs from the last paint.
     */
    public void paint(Graphics graphics) {
        if ((fCachedSize == null) || (!fCachedSize.equals(getSize()))) {
            fCachedSize = getSize();
            setColumnWidths();
        }

        super.paint(graphics);
    }

    /**
     * While a pass is running, only the most recent name is kept; run applies it once the pass
     * ends.
     */
    public void selectProperty(String propertyName) {
        if (!fUpdating) {
            selectPropertyImpl(propertyName);
        } else {
            fPropertyToSelect = propertyName;
        }

    }

    /**
     * Matches top-level names only, ignoring case, and takes the first match; an edit-field cell
     * is put straight into editing.
     */
    private void selectPropertyImpl(String propertyName) {
        int toSelect = -1;
        PropertyCell curCell = null;
        for (int i = 0; (i < fTopLevelCells.size()) && (toSelect == -1); i++) {
            curCell = (PropertyCell)fTopLevelCells.elementAt(i);
            if (curCell.getName().equalsIgnoreCase(propertyName)) {
                toSelect = curCell.getItemId();
            }
        }

        if (toSelect != -1) {
            selectItem(toSelect);
            showFirstSelectedItem();
            if (curCell instanceof PropertyCellEditField) {
                ((PropertyCellEditField)curCell).startEdit();
            }
        }
    }

    /**
     * Rows with no cell in the map draw nothing.
     */
    public void drawItem(Graphics graphics, int itemID, int column,
                         Rectangle bounds, boolean selected) {
        PropertyCell curCell = getCell(itemID);
        if (curCell != null) {
            graphics.setFont(getFont());
        
            switch (column) {
            case NAME_COLUMN:
                curCell.drawName(graphics, bounds, selected);
                break;
            case VALUE_COLUMN:
                curCell.drawValue(graphics, bounds);
                break;
            }
        }
    }

    /**
     * Any edit on a different row is finished before the click is handled. Only editable cells
     * receive clicks, and afterwards the cell's own state decides whether it becomes the tracking
     * item or the editing item.
     */
    public boolean clickItem(MouseEvent e, int index, int column, Rectangle bounds) {
        boolean consumed = false;
        PropertyCell curCell = getCell(index);

        if ((fInCellItem != -1) && (fInCellItem != index)) {
            PropertyCell tmpCell = getCell(fInCellItem);
            tmpCell.finishEdit();
            fInCellItem = -1;
        }
        
        if ((curCell != null) && (curCell.isEditable())) {
            switch (column) {
            case NAME_COLUMN:
                consumed = curCell.clickName(e.getPoint(), bounds);
                break;
            case VALUE_COLUMN:
                consumed = curCell.clickValue(e.getPoint(), bounds);
                break;
            }

            if (curCell.isTracking()) {
                fTrackingItem = index;
            } else {
                fTrackingItem = -1;
            }
            
            if (curCell.isEditInProgress()) {
                fInCellItem = index;
            } else {
                fInCellItem = -1;
            }
        }

        return consumed;
    }

    /**
     * Only top-level names are remembered for re-expansion; the children the cell returns are
     * registered in the map under their own ids.
     */
    private void expand(PropertyCell cell) {
        if (cell != null) {
            if (fTopLevelCells.contains(cell) &&
                !fExpandedProps.contains(cell.getName())) {
                fExpandedProps.addElement(cell.getName());
            }
            
            Vector newChildren = cell.expand();
            if (newChildren.size() > 0) {
                for (int i = 0; i < newChildren.size(); i++) {
                    PropertyCell newCell = (PropertyCell)newChildren.elementAt(i);
                    if (newCell != null) {
                        fCellsHash.put(new Integer(newCell.getItemId()), newCell);
                    }
                }
            }
        }
    }

    /**
     * Forgets the name only for top-level rows; removing the children's map entries happens in
     * collapseItem.
     */
    private void collapse(PropertyCell cell) {
        if (cell != null) {
            if (fTopLevelCells.contains(cell) && 
                fExpandedProps.contains(cell.getName())) {
                fExpandedProps.removeElement(cell.getName());
            }
            
            cell.collapse();
        }
    }

    /**
     * The tracking cell gets the first chance at the event; the list handles it when there is no
     * such cell or the cell declines.
     */
    public void mouseReleased(MouseEvent e) {
        PropertyCell curCell = getCell(fTrackingItem);

        if ((curCell == null) || (!curCell.mouseReleased(e.getPoint()))) {
            super.mouseReleased(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        PropertyCell curCell = getCell(fTrackingItem);

        if ((curCell == null) || (!curCell.mouseDragged(e.getPoint()))) {
            super.mouseDragged(e);
        }
    }

    public void expandItem(MWTListEvent e) {
        expand(getCell(e.getItemId()));
        setColumnWidths();
    }
    
    /**
     * Every descendant finishes any edit and leaves the map before the cell collapses. fInCellItem
     * is reset if it pointed into the collapsed subtree, so later lookups do not reach a removed
     * row.
     */
    public void collapseItem(MWTListEvent e) {
        int[] curKids = getDescendants(e.getItemId());
        if ((curKids != null) && (curKids.length > 0)) {
            for (int i = 0; i < curKids.length; i++) {
                getCell(curKids[i]).finishEdit();
                if (curKids[i] == fInCellItem) {
                    fInCellItem = -1;
                }
                fCellsHash.remove(new Integer(curKids[i]));
            }
        }
        collapse(getCell(e.getItemId()));
        setColumnWidths();
    }

    /**
     * Keeps the in-place editor aligned with its row after scrolling.
     */
    public void scrollList(MWTListEvent e) {
        PropertyCell tmpCell = getCell(fInCellItem);
        if (tmpCell != null) {
            tmpCell.updateBounds();
        }
    }

    /**
     * For an edit field, a square of row height minus one is skipped at the left of the value
     * cell, and the editor fills the rest. For example, bounds (200,40,300,19) give a square of
     * 18×18 at (200,41) and an editor rect of (218,41,282,18).
     */
    public void actionPerformed(ActionEvent e) {
        int tmpItem = getFirstSelectedItem();
        PropertyCell tmpCell = getCell(tmpItem);

        if (tmpCell instanceof PropertyCellEditField) {
            PropertyCellEditField tmpEF = (PropertyCellEditField)tmpCell;
            Rectangle itemBounds = getItemRect(tmpItem, VALUE_COLUMN);
            Rectangle even = new Rectangle(itemBounds.x, itemBounds.y + 1,
                                          itemBounds.height - 1,
                                          itemBounds.height - 1);

            tmpEF.startEdit(new Rectangle(even.x + even.width, even.y,
                                          itemBounds.width - even.width,
                                          even.height));
        } else if (tmpCell instanceof PropertyCellCustom) {
            ((PropertyCellCustom)tmpCell).invokeContentEditor();
        } else if (tmpCell instanceof PropertyCellBoolean) {
            ((PropertyCellBoolean)tmpCell).toggleBooleanValue();
        }
    }

    /**
     * Deselecting a row in this list ends any in-place edit.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getItemSelectable() == this) {
            PropertyCell tmpCell = getCell(fInCellItem);
            if ((e.getStateChange() == ItemEvent.DESELECTED) &&
                (tmpCell != null)) {
                tmpCell.finishEdit();
            }
        }
    }

    /**
     * Loops forever. It waits while the list is hidden or idle, then takes a snapshot under the
     * lock and clears both flags, so requests made during a pass trigger another pass. The routing
     * flag is recomputed only for rebuilds, so a value-only refresh follows the route chosen by
     * the last rebuild.
     */
    public void run() {
        Object[] objects;
        
        while (true) {
            synchronized (this) {
                while ((!isShowing()) || ((!fUpdatePending) && (!fValueRefreshPending))) {
                    try {
                        // Nothing notifies when the list is shown, so pending work looks again.
                        wait((fUpdatePending || fValueRefreshPending) ? 100 : 0);
                    } catch (Exception e) {}
                }
                
                // Set under the lock so selectProperty defers instead of racing the rebuild.
                fUpdating = true;

                if (fUpdatePending) {
                    objects = fPendingObjects;
                } else {
                    objects = null;
                }

                fUpdatePending = false;
                fValueRefreshPending = false;
            }

            if (objects != null) {
                fUseMatlabThread = false;
                int numObjs = objects.length;
                for (int i = 0; i < numObjs; i++) {
                    if ((objects[i] != null) && (objects[i] instanceof UDDObject)) {
                        fUseMatlabThread = true;
                        break;
                    }
                }
            }
            
            // A single UDDObject in the set is enough to route the whole pass through Matlab's
            // thread, while this thread blocks until that pass reports completion.
            if (fUseMatlabThread) {
                fWaitForMatlab = true;
                Matlab.whenMatlabReady(new UpdateObjectsFromMatlab(objects));

                // Wait for Matlab to do its stuff...
                synchronized (this) {
                    while (fWaitForMatlab) {
                        try {
                            wait();
                        } catch (Exception e) {}
                    }
                }
            } else {
                updateObjects(objects);
            }

            // Pending selections are applied only after the rows exist.
            synchronized (this) {
                fUpdating = false;
                if (fPropertyToSelect != null) {
                    selectPropertyImpl(fPropertyToSelect);
                    fPropertyToSelect = null;
                }
            }
        }
    }

    /**
     * If the parent is visible, the list is hidden during the work so partial states are not
     * painted. A null array means a value refresh, not a rebuild. Exceptions are printed, and
     * visibility is restored in every case.
     */
    private void updateObjects(Object[] objects) {
        boolean visState = getParent().isVisible();
        if (visState) {
            setVisible(false);
        }

        try {
            if (objects != null) {
                populate(objects);
            } else {
                refreshValues();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (visState) {
                setVisible(true);
            }
        }
    }

    /**
     * Runs on Matlab's thread; clearing the flag and calling notifyAll releases run from its wait.
     */
    private void updateObjectsFromMatlab(Object[] objects) {
        updateObjects(objects);
        
        synchronized (this) {
            fWaitForMatlab = false;
            notifyAll();
        }
    }
}
