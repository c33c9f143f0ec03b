package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The MATLAB-specific Swing table class, adding right mouse button selection
 * and an optional viewer for truncated cell contents.
 *
 * @see javax.swing.JTable
 */
public class MJTable extends JTable {
    //
    //-------------------------- Constructor ---------------------------------
    //

    public MJTable() {
        super();
        addSelfListeners();
    }

    //
    //-------------------------- Data Model Constructors ---------------------------------
    //
    
    public MJTable(TableModel dm) {
        super(dm);
        addSelfListeners();
    }
    
    public MJTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        addSelfListeners();
    }
    
    public MJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        addSelfListeners();
    }
    
    public MJTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        addSelfListeners();
    }
    
    public MJTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        addSelfListeners();
    }
    
    public MJTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        addSelfListeners();
    }


    /**
     * Every constructor calls this. A new constructor must call it too, or that table loses
     * right-button selection and the cell viewer.
     */
    private void addSelfListeners() {
        LocalMouseListener ml = new LocalMouseListener(this);
        this.addMouseListener(ml);
        this.addMouseMotionListener(ml);
    }
    //
    //-------------------- RightMouseSelection Stuff ---------------------------
    //
    
    // Make right mouse button affect selection.

    protected boolean fRightSelectionEnabled = false;

    public void setRightSelectionEnabled( boolean state ) {
        fRightSelectionEnabled = state;
    }

    public boolean isRightSelectionEnabled() {
        return fRightSelectionEnabled;
    }

    private static class LocalMouseListener extends MouseInputAdapter {
        private MJTable table;
        
        @Override
		public void mousePressed(MouseEvent e) {
            
            // Hide the cell viewer
            if (table.fCellViewer != null && table.fCellViewer.isVisible()) {
                table.fCellViewer.setVisible(false);
                // Resetting the cached cell to -1 makes the next move re-evaluate, even over the
                // same cell.
                table.fViewerRow = table.fViewerColumn = -1;
            }
            
            // This only adds right-button handling; left-button selection stays with the table's
            // own UI. A press outside any cell leaves the selection unchanged.
            if (table.fRightSelectionEnabled && SwingUtilities.isRightMouseButton(e)) {
                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());
                if (row == -1 || col == -1) {
                    return;
                }
                table.surrogateChangeSelection(row, col, e.isControlDown(), e.isShiftDown());
            }
        }
        
        public void mouseMoved(MouseEvent e) {
            Component component = null;
            
            if (table.fCellViewer != null) {
                Point p = e.getPoint();
                int currRow = table.rowAtPoint(p);
                int currColumn = table.columnAtPoint(p);
                
                // Work is done only when the pointer reaches a different cell. fViewerRow and
                // fViewerColumn hold the last evaluated cell, or -1 for none.
                if (currRow != table.fViewerRow || currColumn != table.fViewerColumn) {
                    if (currRow != -1 && currColumn != -1) {
                        // Retrieve the cell renderer
                        TableCellRenderer renderer =
                        table.getCellRenderer(currRow, currColumn);
                        // Retrieve the renderer's preferred width
                        component = renderer.getTableCellRendererComponent(
                                                                           table, table.getValueAt(currRow, currColumn),
                                                                           table.isCellSelected(currRow, currColumn), false,
                                                                           currRow, currColumn);
                        
                        // Determine whether the preferred width is wider than the
                        // current cell width, and if so, show the contents
                        boolean w = false;
                        // The viewer shows when the cell starts left of the visible area, or when
                        // its content would pass the visible right edge. Example: visible x 0 and
                        // width 300, cell x 250, preferred width 60; 250 + 60 = 310 > 300, so it
                        // shows.
                        Rectangle visRect = table.getVisibleRect();
                        Rectangle cellRect = table.getCellRect(currRow, currColumn, false);
                        Dimension componentPref = component.getPreferredSize();
                        
                        // Always show truncated cell or cell with wide content
                        if (cellRect.x < visRect.x
                            || cellRect.x + componentPref.width > visRect.x + visRect.width) {
                            w = true;
                        }
                        // Also show wide content in narrow column
                        if (componentPref.width > cellRect.width) {
                            // Example: a column 80 wide with content preferring 120 shows the
                            // viewer even when fully visible.
                            w = true;
                        }
                        // Show the cell viewer if the preferred width of the
                        // contents is greater than the current cell width
                        if (w) {
                            table.fCellViewer.showCell(component, table, table.getCellRect(
                                                                                           currRow, currColumn, false));
                        } else {
                            if (table.fCellViewer.isVisible()) {
                                table.fCellViewer.setVisible(false);
                            }
                        }
                    } else {
                        if (table.fCellViewer.isVisible()) {
                            table.fCellViewer.setVisible(false);
                        }
                    }
                    
                    table.fViewerRow = currRow;
                    table.fViewerColumn = currColumn;
                }
            }
        }
        
        public void mouseExited(MouseEvent e) {
            if (table.fCellViewer != null) {
                if (table.fCellViewer.isVisible()) {
                    table.fCellViewer.setVisible(false);
                    table.fViewerRow = table.fViewerColumn = -1;
                }
            }
        }
        
        public void mouseEntered(MouseEvent e) {
            // Entry counts as a move, so a truncated cell under the pointer is shown without
            // waiting for motion.
            mouseMoved(e);
        }
        
        LocalMouseListener(MJTable table) {
            this.table = table;
        }
    }        
    
    // Selects the given cell as a mouse press would, scrolling it into view first.

    protected void surrogateChangeSelection(int row,
                        int col,
                        boolean toggle,
                        boolean extend) {
        // Scrolls the cell into view first, as a mouse press does when autoscrolls is on.
        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(row, col, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
        ListSelectionModel rowModel = getSelectionModel();
        ListSelectionModel colModel = getColumnModel().getSelectionModel();
        // Columns change before rows, the order JTable.changeSelection uses, so row-selection
        // listeners see the new column selection.
        changeSelection(colModel, col, toggle, extend);
        changeSelection(rowModel, row, toggle, extend);
    }

	/**
	 * Same rules as a mouse press. Ctrl+Shift moves only the anchor, Shift extends from the anchor
	 * to index, Ctrl flips index alone, and neither selects index alone. Example: with anchor 2,
	 * Shift on 5 selects 2 to 5 in a default model.
	 */
	private void changeSelection(ListSelectionModel model,
                 int index,
                 boolean toggle,
                 boolean extend) {
        if (extend) {
            if (toggle) {
                model.setAnchorSelectionIndex(index);
            } else {
                model.setLeadSelectionIndex(index);
            }
        } else if (toggle) {
            if (model.isSelectedIndex(index)) {
                model.removeSelectionInterval(index, index);
            } else {
                model.addSelectionInterval(index, index);
            }
        } else {
            model.setSelectionInterval(index, index);
        }
    }
    
    //
    //-------------------- CellViewer Stuff ---------------------------
    //
    
    protected MJCellViewer fCellViewer = null;
    protected int fViewerRow = -1;
    protected int fViewerColumn = -1;

    /**
    * Turn on or off automatic cell viewer display. By default, 
    * <CODE>viewerDisplayed</CODE> is set to <I>false</I>.
    *
    * @param viewerDisplayed  <I>true</I> to turn on cell viewer, and
    *                     <I>false</I> to turn off.
    */
    public void setCellViewerEnabled(boolean viewerDisplayed) {
        // Enabling takes the viewer from MJCellViewer.getInstance(). Disabling drops the
        // reference, and the mouse handlers then skip all viewer work.
        fCellViewer = (viewerDisplayed) ? MJCellViewer.getInstance() : null;
    }
    
    /**
    * Determines whether automatic cell viewer display is enabled. 
    *
    * @return  <I>true</I> if the cell viewer display is enabled, and
    *          <I>false</I> otherwise.
    */
    public boolean isCellViewerEnabled() {
        if (fCellViewer == null) {
            return false;
        } else {
            return true;
        }
    }
}
