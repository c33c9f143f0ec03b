/*
 * Abstract model for a grid of cells: subclasses store the data and resize it, while this class
 * keeps the listener list and sends change events. A subclass reports a cell edit through
 * fireDataChangedEvent. Between suspendDataChangedNotification and resumeDataChangedNotification
 * these reports are not sent; instead they widen a tracked row and column range, and resume can
 * send one DATA_CHANGED event covering it.
 */
package com.mathworks.mwt.table;

import java.util.Vector;

public abstract class TableData {

    public static final int AT_END = -1;

    private Vector fDataListeners;

    /**
     * While this is false, cell changes only update the four bounds below instead of reaching
     * listeners.
     */
    private boolean fFireDataChanged = true;
    
    private int fRowMin;
    private int fRowMax;
    private int fColMin;
    private int fColMax;
    
    public abstract Object getData(int row, int col);

    public abstract void setData(int row, int col, Object data);

    public abstract void setPort(Object port, int row, int col,
				 int numRows, int numCols);

    public abstract int getWidth();

    public abstract void setWidth(int width);

    public abstract int getHeight();

    public abstract void setHeight(int height);

    public abstract void addRows(int row, int rows);

    public abstract void addColumns(int column, int columns);

    public abstract void removeRows(int row, int rows);

    public abstract void removeColumns(int column, int columns);

    public String getDataAsText(int row, int col){
    	
		Object obj = getData(row, col);    	
		// Any value that is not a String, null included, gives null rather than its toString form.
		return (obj instanceof String) ? (String) obj : null;
    }
    
    public void setDataAsText(int row, int col, String text){
    	setData(row, col, text);
    }

    public void addDataListener(TableDataListener listener) {
	if (fDataListeners == null)
	    fDataListeners = new Vector();

	// A listener added twice is kept once, so it is never notified twice for one event.
	if (!fDataListeners.contains(listener))
	    fDataListeners.addElement(listener);
    }

    public void removeDataListener(TableDataListener listener) {
	if (fDataListeners == null)
	    return;

	if (fDataListeners.contains(listener))
	    fDataListeners.removeElement(listener);
    }
    
    /**
     * Suspends sending notification about changes to data in the table.
     */
    public void suspendDataChangedNotification(){
    	fFireDataChanged = false;
    }
    
    /**
     * Resumes notification about changes to data in the table
     * and optionally fires a single event covering the cells
     * changed while the notification was suspended.
     * @param fireEvents indicates whether this notification should be fired
     */
    public void resumeDataChangedNotification(boolean fireEvents){
    	// Example: after changes at row 5 col 3 and row 7 col 4 while suspended, the bounds are
    	// rows 0 to 7 and columns 0 to 4, because the minima start at 0. The event then covers col
    	// 0, row 0, 5 columns and 8 rows.
    	fFireDataChanged = true;
    	if (fireEvents){
    		TableDataEvent evt = new TableDataEvent(
    					fColMin, fRowMin, 
    					fColMax-fColMin+1, fRowMax-fRowMin+1);
			fireDataEvent(evt);
    	}
    	
    	// Bounds are reset whether or not an event was sent, so the next suspended period starts
    	// from 0 again.
    	fRowMin = fRowMax = fColMin = fColMax = 0;
    }

    protected void fireDataChangedEvent(int row, int col) {
	if (fFireDataChanged){
		TableDataEvent evt = new TableDataEvent(col, row, 1, 1);    
		fireDataEvent(evt);
		return;
	}
	
	// adjust bounds
	if (col < fColMin)
		fColMin = col;
	else if (col > fColMax)
		fColMax = col;

	if (row < fRowMin)
		fRowMin = row;
	else if (row > fRowMax)
		fRowMax = row;
    }
    
    protected void fireDataEvent(TableDataEvent anEvent){
    	if (fDataListeners == null)
    		return;

    	@SuppressWarnings("unchecked") Vector<TableDataListener> dataListeners = 
    		(Vector<TableDataListener>) fDataListeners.clone();

    	for (int loop = 0; loop < dataListeners.size(); loop++) {
    		TableDataListener dataListener = dataListeners.elementAt(loop);

    		switch (anEvent.getEventType()) {
    		
    			case TableDataEvent.DATA_CHANGED:
    				dataListener.dataChanged(anEvent);
    				break;

    			case TableDataEvent.DATA_BOUNDS_CHANGING:
    				dataListener.dataBoundsChanging(anEvent);
    				break;

    			case TableDataEvent.DATA_BOUNDS_CHANGED:
    				dataListener.dataBoundsChanged(anEvent);
    				break;

    			case TableDataEvent.ROWS_ADDED:
    				dataListener.rowsAdded(anEvent);
    				break;

    			case TableDataEvent.ROWS_REMOVED:
    				dataListener.rowsRemoved(anEvent);
    				break;

    			// Event types without a case are passed to no listener.
    			default:
    				break;
    		}
    	}
    }

}
