package com.mathworks.mwt.table;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class CellTreeCellData extends Cell {

	public CellTreeCellData(Table table) {
		 super(71, table);
	}

	// State variables for hotspot tracking and mouse-in-out tracking.
	private boolean fMouseIn = false;
	private Rectangle fTrackRect = null;
	private Rectangle fDrawRect = new Rectangle();

    /**
     * Render the value of a cell at the screen location defined by cellRect.
     *
     * @param g The graphics context to be used when rendering.
     * @param row The row number of the cell to be rendered.
     * @param column The column number of the cell to be rendered.
     * @param cellRect The location in the table to render the cell to.
     * @param value The value of the cell.
     * @param style The Style specification of the cell.
     * @param selected <code>true</code> if the cell should be drawn in the selected state.
     */
    public void render(Graphics g, int row, int column, Rectangle cellRect, Object value,
                       Style style, boolean selected) {
        if (value instanceof TreeCellData) {
				TreeCellData data = (TreeCellData)value;
				Point ttCell = getTable().getTrackingCell();
				boolean showRootlines = getTable().getShowRootlines();
				
            // The iterative drawing we're implementing in MWT is really only applicable to WINDOWS
				// rootlines.
				if (!TableUtils.isMac()) {
					 TreeData treeData = getTable().getTreeData();
					 int indent = TableUtils.getTreeIndent();
					 int halfy = cellRect.y + cellRect.height / 2;
					 // The vertical rootline sits half an indent left of the cell's right edge.
					 // For example, x 0, width 48, indent 16 gives 40, then 24 and 8 for each
					 // ancestor level.
					 int x0 = cellRect.x + cellRect.width - indent / 2;
					 int x1 = cellRect.x + cellRect.width;
					 boolean lastHh = true;
					 int tIdx = treeData.getItemId(row);
					 g.setColor(Color.gray);

					// Draw inner rootlines for case of non-root level in tree.
                if (showRootlines || (treeData.getParent(tIdx) != -1 || hasTwisty(data))) {
						 g.drawLine(x0, halfy, x1, halfy);
					}

					 // Walks from this item up through its ancestors, one indent further left per
					 // level. With showRootlines off, root-level items get no vertical lines.
					 while (tIdx != -1) {
						  // Look for siblings.
						  if (showRootlines || treeData.getParent(tIdx) != -1) {
								// Only the item's own level draws from its middle up to the cell
								// top. Row 0 has nothing above.
								if (lastHh && row > 0) {
									 g.drawLine(x0, halfy, x0, cellRect.y);
								}

								// A level with a later sibling continues the line through the full
								// cell height.
								if (treeData.getNextSibling(tIdx) != -1) {
									 if (row > 0) g.drawLine(x0, halfy, x0, cellRect.y);
									 g.drawLine(x0, halfy, x0, cellRect.y + cellRect.height);
								}
						  }

						  tIdx = treeData.getParent(tIdx);
						  x0 -= indent;
						  lastHh = false;
					 }
				}
				
            if (hasTwisty(data)) {
					 boolean doTrack = fMouseIn && row == ttCell.y && column == ttCell.x;
					 TableDecorations.getTreeControlBounds(cellRect, fDrawRect);
  					 TableDecorations.renderTreeControl(g, fDrawRect, data.isExpanded(),
																   doTrack);
				}
		  }
	 }

	 /**
	  * On Mac every branch shows the control. Elsewhere only a branch that has children does.
	  */
	 private boolean hasTwisty(TreeCellData data) {
		boolean hastwisty;
        if (TableUtils.isMac()) {
				hastwisty = data.isBranch();
		  } else {
				hastwisty = data.isBranch() && data.getHasChildren();
        }
        return hastwisty;
	 }

	 public boolean mousePressed(MouseEvent e, int row, int column, Object value) {
		  boolean cellAccepted = false;
		  
		  if (value instanceof TreeCellData) {
    	 		TreeCellData data = (TreeCellData)value;
				Rectangle cellRect = getTable().getCellBounds(row, column);
				Rectangle treeButtonRect = new Rectangle();
				TableDecorations.getTreeControlBounds(cellRect, treeButtonRect);
                if (!TableUtils.isMac()) {
					 // Off Mac the hit area grows to roughly a square of the row height. For
					 // example, row 20 and control 9x9 grow by 5 each way to 19x19.
					 treeButtonRect.grow( (cellRect.height - treeButtonRect.width) / 2,
												(cellRect.height - treeButtonRect.height) / 2);
                }

                if (hasTwisty(data) && treeButtonRect.contains(e.getPoint())) {
                    getTable().setTrackingCell(row, column);
					fMouseIn = true;
					fTrackRect = treeButtonRect;
					getTable().repaint(treeButtonRect.x, treeButtonRect.y, treeButtonRect.width, treeButtonRect.height);
					cellAccepted = true;
				}
		  }
		  return cellAccepted;
	 }

	 public boolean mouseReleased(MouseEvent e, int row, int column, Object value) {
		  boolean cellAccepted = false;
		  Point ttCell = getTable().getTrackingCell();
		  
		  // The expanded state is read at release time, so the action always toggles.
		  if (ttCell.x == column && ttCell.y == row && fTrackRect.contains(e.getPoint())) {
				Object activeValue = getTable().getCellData(row, column);
				if (activeValue instanceof TreeCellData) {
					 boolean expand = ((TreeCellData)activeValue).isExpanded();
					 int tIdx = getTable().getTreeData().getItemId(row);
					 TreeData data = getTable().getTreeData();
					 if (expand) data.collapseItem(tIdx);
					 else {
						  data.expandItem(tIdx);
                        if (getTable().getScrollOnExpand()) {
							 // Counts the children plus the expanded row itself.
							 getTable().showRows(row, data.getChildren(tIdx).length + 1);
                        }
                    }
						  // Column width and scrollbars are redone because the visible rows
						  // changed.
						  getTable().expandColumn();
					 getTable().layoutScrollbars();
					 // The event carries the expanded state from before the toggle.
					 getTable().fireValueChangedEvent(row, column, new Boolean(expand));
				}
				fMouseIn = false;
				getTable().repaint(fTrackRect.x, fTrackRect.y, fTrackRect.width, fTrackRect.height);
				fTrackRect = null;
				cellAccepted = true;
        }
		  // The tracking cell is cleared on every release, even one not accepted here.
		  getTable().setTrackingCell(-2, -2);
		  return cellAccepted;
    }

    public boolean mouseDragged(MouseEvent e, int row, int column, Object value) {
		  boolean cellAccepted = false;
		  Point ttCell = getTable().getTrackingCell();

        if (ttCell.x == column && ttCell.y == row) {
				// Repaint only when the in/out state flips.
				boolean tracked = fTrackRect.contains(e.getPoint());
				if (tracked != fMouseIn) {
					 fMouseIn = tracked;
					 getTable().repaint(fTrackRect.x, fTrackRect.y, fTrackRect.width, fTrackRect.height);
				}
				cellAccepted = true;
        }
		  return cellAccepted;
	 }

	 // Double clicks are reported as handled.
	 public boolean mouseClicked(MouseEvent e, int row, int column, Object value) {
	 	  int nClicks = e.getClickCount();
		  // Any click count other than 2 is left unhandled.
		  if (nClicks != 2) return false;

		  return true;
	 }
}
