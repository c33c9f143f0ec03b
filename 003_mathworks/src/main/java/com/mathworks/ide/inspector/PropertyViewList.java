package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.CallbackEditor;
import com.mathworks.beans.editors.EditorManager;
import com.mathworks.ide.filtermgr.PropertyFilter;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

class PropertyViewList extends MWTList implements Runnable, MWTListListener, java.awt.event.ItemListener, java.awt.event.ActionListener {
    
    // These are column numbers in this class not the PropertyView
    private static final int NAME_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;
    
    // A reasonable default based on the FontMetrics I use for the name column
    // should be a multiple of charWidth('3') on most platforms.
    private static final int DEFAULT_COLUMN_WIDTH = 170;
    
    private static final int DEFAULT_CELL_HEIGHT = 19;
    private static final int DEFAULT_ROWS_VISIBLE = 15;
    private static final int SCROLL_PADDING = 30;
    
    
    /**
     * Runs updateObjects on the thread chosen by Matlab.whenMatlabReady and then releases the
     * waiting updater.
     */
    class UpdateObjectsFromMatlab implements Runnable {
        private Object[] fObjects;
    
        UpdateObjectsFromMatlab(Object[] objects) {
            fObjects = objects;
        }
    
        public void run() {
            updateObjectsFromMatlab(fObjects);
            // The reference is dropped once the update has run.
            fObjects = null;
        }
    }
    
    // We really shouldn't need a global font for the property view
    protected static Font sInspectorFont= new Font("SansSerif", Font.PLAIN, 12);

    private static int sUpdaterCount = 0;

    private PropertyTarget                  fTarget;
    private Thread                          fUpdater; 
    private Object[]                        fPendingObjects; 
    private PropertyFilter                  fFilter;
    private boolean                         fUpdatePending;
    private boolean                         fValueRefreshPending;
    private boolean                         fUpdating;
    private boolean                         fQuitting;
    private String                          fPropertyToSelect;
    private boolean                         fShowReadOnly;
    private boolean                         fCallbacksOnly;
    private boolean                         fShowHidden;
    private boolean                         fShowingPopup;
						
    

    // We track the item that was most recently "tracking"
    // so that a drag outside it's cell can be processed
    // correctly.
    private int                         fTrackingItem;
    
    // We track the item that was in edit last
    // so that we can terminate the edit when
    // we get focus lost.
    private int                         fInCellItem;
    
    private Dimension                   fCachedSize;
    private Vector                      fTopLevelCells;
    private Hashtable                   fCellsHash;
    private Vector                      fExpandedProps;
    private ObjectRegistry              fRegistry;
    private boolean                     fUseMatlabThread;
    private boolean                     fWaitForMatlab;

    PropertyViewList(ObjectRegistry registry) {
        super(false, true, 2);
        fRegistry = registry;
        
        // need this to set up callback for editors
        EditorManager.init();
        
        this.setDrawSelection(false);
        this.setWholeItemSelect(true);
        this.setDrawColumnLines(false);
        this.setDrawRowLines(true);
        
        // Shade the list and grid colors depending on the platform appearance.
        Color sysDarker = Decorations.getColor(2);
        if (PlatformInfo.getAppearance() != 0 ) {
            this.setListColor(makeShade(sysDarker, 1, 16));
            this.setHGridColor( sysDarker );
            this.setSortColumnColor(makeShade(sysDarker, 1, 8));
        } else {
            this.setSortColumnColor(makeShade(sysDarker, 1, 16));
        }

        this.setFont(sInspectorFont);
        this.setCellHeight(DEFAULT_CELL_HEIGHT);
        fTopLevelCells = new Vector();
        fCellsHash = new Hashtable();
        fExpandedProps = new Vector();
        fTrackingItem = -1;
        fInCellItem = -1;
        fShowReadOnly = false;
        fCallbacksOnly = false;
        fShowHidden = false;
        fFilter = null;
        fUpdatePending = false;
        fValueRefreshPending = false;
        // fUpdating starts as true, so selections made before the first update are deferred rather
        // than searched in an empty list.
        fUpdating = true;
        fPropertyToSelect = null;
        fPendingObjects = null;
        fUpdater = new Thread(this);
        fUpdater.setName("PropertyView Updater-" + sUpdaterCount++ );
        // Runs at minimum priority. Each list gets a distinct thread name from sUpdaterCount.
        fUpdater.setPriority(Thread.MIN_PRIORITY);
        fCachedSize = null;
        this.addActionListener(this);
        this.addMWTListListener(this);
        this.addItemListener(this);
        fUpdater.start();
        // Queues an initial update for a one-element array holding null. The updater thread picks
        // it up once the list is showing.
        setObject(null);
    }
    
    protected synchronized void quit() {
        fQuitting = true;
        // Wakes the updater so it sees fQuitting. The loop ends after the current pass.
        this.notifyAll();
    }
    
    protected void dumpProperties(PrintStream outStream) {
        Object[] targets = getTarget().getObjects();
        outStream.println("=================================================");
        outStream.println("Properties for:");
        for (int i = 0 ; i < targets.length; i++) {
            outStream.println(targets[i].getClass().getName());
        }
        outStream.println("-------------------------------------------------");
        // We want to expand all to make sure that children of parents have
        // been created and only do this during dump debugging
        expandAll();
        int itemId = this.getFirstItem();
        while ( itemId != -1 ) {
            String spacing = "";
            int parentId = getParentId(itemId);
            while (parentId != -1) {
                // Four spaces of indentation are added per ancestor level.
                spacing += "    ";
                parentId = getParentId(parentId);
            }
            outStream.println(spacing + getCell(itemId).getName());
            itemId = this.getNextItem(itemId);
        }
        outStream.println("=================================================");
    }
    
    private void expandAll() {
        int itemId = this.getFirstItem();
        boolean visible = isVisible();
        // The list is hidden while expanding so each expansion does not repaint. Its previous
        // visibility is restored afterwards.
        setVisible(false);
        while ( itemId != -1 ) {
            if ( (isItemKiddable( itemId )) && ! isItemTwisted( itemId )) {
                expand(getCell(itemId));
                setItemTwisted(itemId, true);
                setColumnWidths();
            }
            itemId = this.getNextItem(itemId);    
        }
        setVisible(visible);
    }
    
    private Color makeShade( Color color, int factor, int max ) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        // Each channel is reduced by factor/max of itself, using integer division. Example: red
        // 200 with factor 1 and max 16 becomes 200 - 12 = 188. The result stays within 0..255
        // while factor <= max.
        r -= ( r * factor ) / max;
        g -= ( g * factor ) / max;
        b -= ( b * factor ) / max;
        return new Color( r, g, b );
    }
    
    public boolean getCallbacksOnly() {
        return fCallbacksOnly;
    }
    
    public synchronized void setCallbacksOnly(boolean callbacksOnly) {
        // The list is repopulated only when the setting actually changes and a target exists. It
        // is rebuilt from the current target's objects.
        if (callbacksOnly != fCallbacksOnly) {
            fCallbacksOnly = callbacksOnly;
            if (fTarget != null) {
                fPendingObjects = fTarget.getObjects();
                fUpdatePending = true;
                this.notifyAll();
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
                this.notifyAll();
            }
        }
    }
    
    public boolean getShowHidden() {
        return fShowHidden;
    }
    
    public synchronized void setShowHidden(boolean showHidden) {
        if (showHidden != fShowHidden) {
            fShowHidden = showHidden;
            if (fTarget != null) {
                fPendingObjects = fTarget.getObjects();
                fUpdatePending = true;
                this.notifyAll();
            }
        }
    }
    
        
    synchronized void setObject(Object target) {
        setObject(new Object[] { target });
    }
    
    synchronized void setObject(Object[] objects) {
        setObject(objects, null);
    }
    
    synchronized void setObject(Object[] Objects, PropertyFilter filter) {
        // Replaces any earlier pending request. Only the latest objects and filter are used.
        fFilter = filter;
        fPendingObjects = Objects;
        fUpdatePending = true;
        this.notifyAll();
    }
    
    synchronized void updateValues() {
        // This asks for a value refresh without rebuilding cells. A pending full update also
        // satisfies it.
        fValueRefreshPending = true;  
        this.notifyAll();
    }

    synchronized void setFilter(PropertyFilter filter) {
        if (fTarget!=null) {
            fFilter = filter;
            fPendingObjects = fTarget.getObjects();
            fUpdatePending = true;
            this.notifyAll();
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
    
    private PropertyCell getCell(int itemId) {
        Object retval = null;
        // Returns null for -1 and for ids not in the table, including collapsed descendants.
        retval = fCellsHash.get(new Integer(itemId));
        return (PropertyCell) retval;
    }
    
    private void refreshValues() {
            // The target values are refreshed first, then each top-level cell refreshes its
            // children.
            fTarget.refreshValues();
            for (int i = 0; i < fTopLevelCells.size(); i++) {
                PropertyCell cell = (PropertyCell) fTopLevelCells.elementAt(i);
                cell.refreshChildren();
            }
    }
    
    private void populate(Object[] objects) {
        PropertyCell cell = null;
        
        // Force edit to end
        cell = getCell(fInCellItem);
        if (cell!=null) {
            cell.finishEdit();
            fInCellItem  = -1;
        }
        
        this.removeAll();
        fCellsHash.clear();
        fTopLevelCells.removeAllElements();
        fTarget = new PropertyTarget(objects, this, fShowHidden);
        if (fFilter!=null)
        fTarget.setFilter(fFilter);
        
        // Top-level item ids are assigned 0..n-1 in order, counting only properties that pass the
        // filters. The filters are a non-null editor, editable or fShowReadOnly, and
        // CallbackEditor when fCallbacksOnly is set.
        int y = 0;
        while (fTarget.hasMoreProperties()) {
            
            NamedEditor namedEditor = fTarget.nextProperty();
            if ( namedEditor != null ) {
                Object editor = namedEditor.getEditor();
                if ( editor != null ) {
                    if ( namedEditor.isEditable() || fShowReadOnly ) {
                        if (!fCallbacksOnly || (editor instanceof CallbackEditor)) {
                            cell = PropertyCell.makePropertyCell(this, fTarget, -1, y, namedEditor); 
                            fTopLevelCells.addElement(cell);
                            fCellsHash.put(new Integer(y), cell);
                            // Expansion is remembered by property name, so expanded properties
                            // reopen after a repopulate.
                            if (fExpandedProps.contains(cell.getName())) {
                                this.setItemTwisted(y, true);
                                expand(cell);
                            }
                            y++;
                        }
                    }
                }
            }
        }
        setColumnWidths();
    }
    
    public Dimension getPreferredSize() {
        Dimension retval = new Dimension();
        int[] widths = calcColumnWidths();
        // The height is 15 * 19 = 285. With default columns and an unsized list, the width is 170
        // + 170 + 30 = 370.
        retval.height = (DEFAULT_ROWS_VISIBLE * DEFAULT_CELL_HEIGHT);
        retval.width = widths[NAME_COLUMN] + widths[VALUE_COLUMN] + SCROLL_PADDING;
        return retval;
    }
    
    void setColumnWidths() {
        this.setColumnWidths(calcColumnWidths());
        // The in-cell editor is repositioned to follow the new column layout.
        if (fInCellItem!=-1) { 
            PropertyCell cell= (PropertyCell)fCellsHash.get(new Integer(fInCellItem));
            if (cell != null)
            cell.updateBounds();
        }
        if (isShowing())
        this.repaint(5);
    }
    
    private int[] calcColumnWidths() {
        int[] retval = new int[2];
        
        // Compute the possible width of the name column,
        // adding one indent per parent level.
        FontMetrics metrics = this.getFontMetrics(this.getFont());
        // Worked example: with charWidth('3') = 7, indent = 21. A 60-pixel name one level deep
        // gives 60 + 7 + 10 + 21 + 21 = 119, which is below the 170 floor, so the column stays
        // 170.
        int indent = (metrics.charWidth('3') * 3) ;
        int maxNameWidth = DEFAULT_COLUMN_WIDTH;
        for (int itemId = this.getFirstItem(); itemId != -1; itemId = this.getNextItem())
        {
            PropertyCell cell = getCell(itemId);
            int width = metrics.stringWidth(cell.getName()) +
            metrics.charWidth('3') + 10  // twister width + padding
            + indent;
            int parentId = this.getParentId(itemId);
            while (parentId != -1) {
                width += indent;
                parentId = this.getParentId(parentId);
            }
            
            if (width > maxNameWidth) maxNameWidth = width;
        }
        retval[NAME_COLUMN] = maxNameWidth;
        // The value column takes the remaining width, but never less than the default.
        retval[VALUE_COLUMN] = this.getSize().width - retval[NAME_COLUMN] - SCROLL_PADDING;
        if (retval[VALUE_COLUMN] < DEFAULT_COLUMN_WIDTH) retval[VALUE_COLUMN] = DEFAULT_COLUMN_WIDTH;
        
        return retval;
    }
    
    
    // Recompute the column widths whenever the size has changed.
    public void paint(java.awt.Graphics g) {
        // Column widths depend on the list width, so they are recomputed whenever the painted size
        // differs from the cached one.
        if (fCachedSize == null) {
            fCachedSize = getSize();
            setColumnWidths();
        }
        else if (!fCachedSize.equals(getSize())) {
            fCachedSize = getSize();
            setColumnWidths();
        }
        super.paint(g);    
    }
    
    public void selectProperty(String selectProperty) {
        if (fUpdating)
        fPropertyToSelect = selectProperty;
        else
        selectPropertyImpl(selectProperty);
    }
  
    private void selectPropertyImpl(final String pName) {
        // Selection touches the list, so it always runs on the AWT event queue. From other threads
        // it is posted there.
        if (MWUtils.isAWTEventQueueThread())
             dispatchSelectProperty(pName);
        else {
            QueueEvent.postQueueEvent(new QueueEvent() {
                public void dispatch() {
                    dispatchSelectProperty(pName);
                }
            });
        }
    }
        
    final void dispatchSelectProperty(String pName) {
        int selectedItem = -1;
        int index = 0;
        PropertyCell cell = null;
        // Matching is case-insensitive and covers top-level cells only. The first match wins, and
        // cell is left pointing at it when the loop ends.
        while ((index < fTopLevelCells.size()) && (selectedItem == -1)) {
            cell = (PropertyCell) fTopLevelCells.elementAt(index);
            if ((cell.getName()).equalsIgnoreCase(pName)) {
                selectedItem = cell.getItemId();
            }
            index++;
        }
      
        if (selectedItem != -1) {
            this.selectItem(selectedItem);
            this.showFirstSelectedItem();
            if (cell instanceof PropertyCellEditField)
            	((PropertyCellEditField)cell).startEdit();
        }
    }
    
    
    public void drawItem(java.awt.Graphics graphics, int itemId, int columnId, java.awt.Rectangle itemRect, boolean selected) {
        PropertyCell cell = getCell(itemId);
        // Items without a registered cell draw nothing.
        if (cell == null) {
            return;
        }
        
        graphics.setFont(this.getFont());
        switch (columnId)
        {
        case NAME_COLUMN:
            cell.drawName(graphics, itemRect, selected);
            break;
        case VALUE_COLUMN:
            cell.drawValue(graphics, itemRect);
            break;
        default:
            break;
        }
    }
        
    public boolean clickItem(java.awt.event.MouseEvent mouseEvent, int itemId, int columnId, java.awt.Rectangle itemRect) {
        boolean retval = false;
        PropertyCell cell = getCell(itemId);
		
		// Clicking a different cell finishes the edit in the previous one before the click is
		// handled.
		if ((fInCellItem != -1) && (fInCellItem != itemId)) {
			PropertyCell editCell = getCell(fInCellItem);
			editCell.finishEdit();
			fInCellItem = -1;
		}
		            
        if (cell != null && cell.isEditable()) {
            switch (columnId)
            {
            case NAME_COLUMN:
                retval = cell.clickName(mouseEvent.getPoint(), itemRect);
                break;
            case VALUE_COLUMN:
                retval = cell.clickValue(mouseEvent.getPoint(), itemRect);
                break;
            default:
                break;
            }
            // fTrackingItem routes later drags and releases to this cell. fInCellItem lets focus,
            // deselection, scrolling and resizing reach the editing cell.
            if (cell.isTracking())
            fTrackingItem = itemId;
            else
            fTrackingItem = -1;
            if (cell.isEditInProgress())
            fInCellItem = itemId;
            else 
            fInCellItem = -1;
        }
        return retval;
    }
    
    private void expand(PropertyCell cell) {
        if (cell != null) {
            // Maintains expanded node list
            if (fTopLevelCells.contains(cell)) {
                if (!fExpandedProps.contains(cell.getName()))
                fExpandedProps.addElement(cell.getName());
            }
            
            Vector expanded = cell.expand();
            if (expanded.size() > 0) {
                // Add the child cells to the hashtable
                int count = 0;
                while (count < expanded.size()) {
                    PropertyCell child = (PropertyCell) expanded.elementAt(count);
                    if (child != null)
                    fCellsHash.put(new Integer(child.getItemId()), child);
                    count++;
                }
            }
        }
    }
    
    private void collapse(PropertyCell cell) {
        if (cell != null) {
            // Maintains expanded node list
            if (fTopLevelCells.contains(cell))
            if (fExpandedProps.contains(cell.getName()))
            fExpandedProps.removeElement(cell.getName());
            
            cell.collapse();
        }
    }
    
    
    //Need this to pass along to the list editor pop-ups.  
    public void mouseReleased(java.awt.event.MouseEvent mouseEvent) {
        boolean eaten = false;
        // A tracking cell may consume the release. Otherwise the list handles it normally.
        PropertyCell cell = getCell(fTrackingItem);
        if (cell != null) {
            eaten = cell.mouseReleased( mouseEvent.getPoint() );
        } if (!eaten) {
            super.mouseReleased(mouseEvent);
        } 
    }
    
    // Need this to pass along to a custom editor popup box.
    public void mouseDragged(java.awt.event.MouseEvent mouseEvent) {
        boolean eaten = false;
        PropertyCell cell = getCell(fTrackingItem);
        if (cell != null) {
            eaten = cell.mouseDragged( mouseEvent.getPoint() );
        } 
        if (!eaten) {
            super.mouseDragged(mouseEvent);
        } 
    }
    
    public void expandItem(MWTListEvent event) {
        PropertyCell cell = getCell(event.getItemId());
        
        expand(cell);
        setColumnWidths(); 
    }
    
    public void collapseItem(MWTListEvent event) {
        // Descendant ids are read, and their edits finished and hash entries removed, before the
        // cell is collapsed. Afterwards getCell returns null for those ids.
        int[] descendants = this.getDescendants(event.getItemId());
        if (descendants != null) {
            if (descendants.length > 0) {
                for (int i = 0; i < descendants.length; i++) {
                    PropertyCell cell = getCell(descendants[i]);
                    cell.finishEdit();
                    if (descendants[i] == fInCellItem)
                    fInCellItem = -1;
                    fCellsHash.remove(new Integer(descendants[i]));
                }
            }
        }
        PropertyCell cell = getCell(event.getItemId());
        collapse(cell);
        setColumnWidths();
    }
    
    public void scrollList(MWTListEvent event) {
        PropertyCell cell = getCell(fInCellItem);
        if (cell!=null)
            cell.updateBounds();
    }
    
    /**
     *  On an action for the selected cell: if it is an edit field, start editing it;
     *  if it is a custom cell, invoke its editor; if it is a boolean cell, toggle it.
     */
    public void actionPerformed(ActionEvent ae) {
        int itemId = this.getFirstSelectedItem();
        PropertyCell cell = getCell(itemId);
        if (cell instanceof PropertyCellEditField) {
        	PropertyCellEditField field = (PropertyCellEditField)cell;
            Rectangle bound = this.getItemRect(itemId, 1);
            // r is a square of side height-1 at the left of the value cell. The editor starts just
            // right of it. Example: bound (170, 40, 200, 19) gives r = (170, 41, 18, 18) and an
            // edit rectangle of (188, 41, 182, 18).
            Rectangle r = new Rectangle(bound.x, bound.y+1, bound.height-1, bound.height-1);
            field.startEdit(new Rectangle(r.x+r.width, r.y, bound.width-r.width, r.height));
        } else if (cell instanceof PropertyCellCustom) {
            PropertyCellCustom customCell = (PropertyCellCustom)cell;
            customCell.invokeContentEditor();
        } else if (cell instanceof PropertyCellBoolean) {
            PropertyCellBoolean booleanCell = (PropertyCellBoolean)cell;
            booleanCell.toggleBooleanValue();
        }
    }
	
	public void itemStateChanged(java.awt.event.ItemEvent ie) {
		if (ie.getItemSelectable() != this)
			return;
		PropertyCell cell = getCell(fInCellItem);
		switch(ie.getStateChange()) {
		case java.awt.event.ItemEvent.DESELECTED:
		// Losing the selection ends any in-cell edit.
		if (cell!= null) {
			 cell.finishEdit();
			}
		}
	}
	
	public void keyPressed(KeyEvent e) {
		// While a popup is shown, the list ignores key presses so they do not move the selection.
		if (!fShowingPopup)
		super.keyPressed(e);
	}
	
	void setShowingPopup(boolean showingPopup) {
		fShowingPopup = showingPopup;
	}
	
    public void run() {
        while (!fQuitting) {
            Object[] pendingObjects = null;
            synchronized(this) {
                // The thread sleeps while the list is not showing. Requests made meanwhile stay
                // queued in the flags until the list is shown and a later notifyAll wakes it.
                while (!fQuitting && (!isShowing() || (!fUpdatePending && !fValueRefreshPending))) {
                    try {
                        this.wait();
                    }
                    catch (Exception e) {
                        // don't care
                    }
                }
                // While fUpdating is true, selectProperty only records the name. The recorded name
                // is applied after the pass finishes, and only the most recent request is kept.
                fUpdating = true;

                // A full update takes precedence over a value refresh. A null pendingObjects means
                // only values are refreshed. Both flags are cleared, because populate rebuilds the
                // values anyway.
                pendingObjects = (fUpdatePending ? fPendingObjects : null);
                fUpdatePending = false;
                fValueRefreshPending = false;
            }

            if (pendingObjects != null) {
                // fUseMatlabThread is recomputed only for full updates. A value-only refresh keeps
                // the previous setting, so it runs on the same thread as the last full update.
                fUseMatlabThread = false;
                int count = pendingObjects.length;
                for (int i = 0; i < count; i++) {
                    if ((pendingObjects[i] != null ) && 
                        (pendingObjects[i] instanceof UDDObject)) 
                    {
                        fUseMatlabThread = true;
                        break;
                    }
                }
            }
            
            // When any pending object is a UDDObject, the update runs through
            // Matlab.whenMatlabReady and this thread blocks until updateObjectsFromMatlab clears
            // fWaitForMatlab. The flag is set before posting, and is checked and cleared under the
            // lock, so a completion that arrives before this wait starts is not missed.
            if (fUseMatlabThread) {
                fWaitForMatlab = true;
                Matlab.whenMatlabReady(new UpdateObjectsFromMatlab(pendingObjects));
                synchronized(this) {
                    while (fWaitForMatlab) {
                        try {
                            this.wait();
                        }
                        catch (Exception e) {
                            // don't care
                        }
                    }
                }
            } else {
                updateObjects(pendingObjects);
            }

            synchronized(this) {
                fUpdating = false;
                if (fPropertyToSelect != null) {
                    selectPropertyImpl(fPropertyToSelect);
                    fPropertyToSelect = null;
                }
            }
        }
    }
    
    private void updateObjects(Object[] pendingObjects) {
        boolean visible = this.getParent().isVisible(); 
        try {
            if ( pendingObjects != null ) {
                if ( visible ) {
                    this.setVisible( false );
                }
                // The list stays hidden while it is rebuilt and is shown again in the finally
                // block.
                populate(pendingObjects);
            } else {
                refreshValues();
                if (visible) {
                    this.repaint();
                }
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
        finally {
            // Visibility is restored even if populate or refreshValues throws. Exceptions are
            // printed, not rethrown, so the updater loop keeps running.
            if ( visible && ! this.isVisible()  ) {
                this.setVisible( true );
            }
        }
    }
    
    private void updateObjectsFromMatlab(Object[] pendingObjects) {
        updateObjects(pendingObjects);
        synchronized(this) {
            // Releases the updater thread waiting in run().
            fWaitForMatlab = false;
            this.notifyAll();
        }
    }
}
