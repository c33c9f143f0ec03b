package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.event.MouseEvent;

/** Twitch Layer 1: Dispatches mouse events as they are detected on a table.
  * 
  * USER CUSTOMIZABLE
  */
public class TrackerCell extends Tracker {
    
    /**  Constructs a default TrackerCell, that dispatches all mouse events to the proper cell classes.
      */    
    public TrackerCell() {
        // Takes every event type. Each cell's own mask then filters which ones it receives.
        super(ALL_EVENTS);
    }
    
    /**  Sends a MOUSE_PRESSED event to the cell under the mouse.
      */
    public boolean mousePressed(MouseEvent e) {
        return doMouseEvent(e);
    }

    /**  Sends a MOUSE_RELEASED event to the cell under the mouse.
      */
    public boolean mouseReleased(MouseEvent e) {
        return doMouseEvent(e);
    }

    /**  Sends a MOUSE_CLICKED event to the cell under the mouse.
      */
    public boolean mouseClicked(MouseEvent e) {
        return doMouseEvent(e);
    }

    /**  Sends a MOUSE_ENTERED event to the cell under the mouse.
      */
    public boolean mouseEntered(MouseEvent e) {
        return doMouseEvent(e);
    }

    /**  Sends a MOUSE_EXITED event to the cell under the mouse.
      */
    public boolean mouseExited(MouseEvent e) {
        return doMouseEvent(e);
    }

    /**  Sends a MOUSE_MOVED event to the cell under the mouse.
      */
    public boolean mouseMoved(MouseEvent e) {
        return doMouseEvent(e);
    }

    /**  Sends a MOUSE_DRAGGED event to the cell under the mouse.
      */
    public boolean mouseDragged(MouseEvent e) {
        return doMouseEvent(e);
    }
    
    private boolean doMouseEvent(MouseEvent e) {
        boolean accepted = false;
        if (e.getSource() instanceof Table) {
            Table table = (Table)e.getSource();
            // While a cell is being tracked, events go to that cell instead of the one under the
            // pointer.
            Point cellLoc = table.getTrackingCell();
            // x == -2 means no cell is being tracked; locate the cell under the mouse
            if (cellLoc.x == -2) {
                Point p = e.getPoint();
                cellLoc = table.findCell(p.x, p.y);
            }
            // Points hold the column in x and the row in y, so calls take (y, x).
            Object data = table.getCellData(cellLoc.y, cellLoc.x);
            Cell cell = table.getCell(data);
            Point editLoc = table.getEditingCell();
            // Only a press in a different cell commits the open edit. This happens before the new
            // cell sees the press, even when that cell has no handler.
            if (e.getID() == MouseEvent.MOUSE_PRESSED && editLoc.x != -2 &&
                (editLoc.x != cellLoc.x || editLoc.y != cellLoc.y)) {
                Cell editCell = table.getCell(editLoc.y, editLoc.x);
                if (editCell != null) {
                    editCell.commitEdit(editLoc.y, editLoc.x);
                }
            }
            // Data with no cell class is not accepted, so later trackers still see the event.
            if (cell != null) {
                switch (e.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                    if ((cell.getEventMask() & Tracker.MOUSE_CLICKED) != 0)
                        accepted = cell.mouseClicked(e, cellLoc.y, cellLoc.x, data);
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    if ((cell.getEventMask() & Tracker.MOUSE_PRESSED) != 0)
                        accepted = cell.mousePressed(e, cellLoc.y, cellLoc.x, data);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    if ((cell.getEventMask() & Tracker.MOUSE_RELEASED) != 0)
                        accepted = cell.mouseReleased(e, cellLoc.y, cellLoc.x, data);
                    break;
                case MouseEvent.MOUSE_MOVED:
                    if ((cell.getEventMask() & Tracker.MOUSE_MOVED) != 0)
                        accepted = cell.mouseMoved(e, cellLoc.y, cellLoc.x, data);
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    if ((cell.getEventMask() & Tracker.MOUSE_ENTERED) != 0)
                        accepted = cell.mouseEntered(e, cellLoc.y, cellLoc.x, data);
                    break;
                case MouseEvent.MOUSE_EXITED:
                    if ((cell.getEventMask() & Tracker.MOUSE_EXITED) != 0)
                        accepted = cell.mouseExited(e, cellLoc.y, cellLoc.x, data);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    if ((cell.getEventMask() & Tracker.MOUSE_DRAGGED) != 0)
                        accepted = cell.mouseDragged(e, cellLoc.y, cellLoc.x, data);
                    break;
                }
            }
        }
        return accepted;
    }
}
