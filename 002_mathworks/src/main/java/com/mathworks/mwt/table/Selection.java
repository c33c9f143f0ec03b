/*
 * Keeps a table's selection as a Vector of Rectangles in cell units (x is the column, y the row)
 * and tells registered listeners about each change through SelectionEvents. select replaces the
 * whole list in one step. A mouse drag instead calls trackSelection repeatedly: the first call
 * chooses a replace mode, an anchor and a track-by direction, and every call stretches
 * fTrackingRect from fAnchor to fLastCell. While that drag is under way, isHilited shows what the
 * result would be, and commitSelection merges the tracking rectangle into the list and ends the
 * drag. The keyboard form of commitSelection steps from fLastCell, and -2 in the anchor or last
 * cell means no cell.
 */
package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

/** Support for mouse and keyboard selection in a table.
  */
public class Selection {

  //-------------------------------------------------------------------------
  // Class Member Variables
  //-------------------------------------------------------------------------

  protected static final int NO_MODIFIER = 0;
  /**
   * Modifier codes compared against nModifier in trackSelection; the keyboard commitSelection
   * turns COMPLEX_MODIFIER into NO_MODIFIER.
   */
  protected static final int CONTIGUOUS_MODIFIER = 1;
  protected static final int COMPLEX_MODIFIER = 2;

  /**
   * How commitSelection applies fTrackingRect: REPLACE_ALL clears the list and adds it,
   * REPLACE_LAST swaps out the newest block, APPEND adds it, REMOVE cuts it out of existing
   * blocks, REMOVE_ALL clears the list and adds nothing.
   */
  private static final int REPLACE_ALL = 0;
  private static final int REPLACE_LAST = 1;
  private static final int APPEND = 2;
  private static final int REMOVE = 3;
  private static final int REMOVE_ALL = 4;

  //-------------------------------------------------------------------------
  // Instance Member Variables
  //-------------------------------------------------------------------------

  private Table          fTable;
  private SelectionOptions fOptions;
  /**
   * The last element is the newest block; select takes the anchor from it and REPLACE_LAST
   * replaces it.
   */
  private Vector         fSelection;

  /**
   * True from the first trackSelection call of a drag until commitSelection, and the replace mode,
   * anchor and fTrackBy are chosen only when it turns true.
   */
  private boolean        fTracking;
  /**
   * Always spans fAnchor to fLastCell inclusive, stretched to full rows or columns when fTrackBy
   * asks for it.
   */
  private Rectangle      fTrackingRect;
  private Point          fAnchor;
  private Point          fLastCell;
  /**
   * Can differ from the options' select-by value: dragging in a header forces row or column
   * tracking.
   */
  private int            fTrackBy;
  private int            fReplaceMode;

  /**
   * Stays null while there are no listeners; fireSelectionEvent relies on that null check.
   */
  private Vector         fSelectionListeners;

  //-------------------------------------------------------------------------
  // Constructor(s)
  //-------------------------------------------------------------------------

  protected Selection(Table ptable) {
      fTable = ptable;
      fOptions = new SelectionOptions(this);
      fSelectionListeners = null;
      fSelection = new Vector();
      fTracking = false;
      fTrackingRect = new Rectangle();
      fTrackBy = SelectionOptions.SELECT_BY_CELL;
      // -2 is the no-cell marker that isCellValid and select reject.
      fAnchor = new Point(-2, -2);
      fLastCell = new Point(-2, -2);
      fReplaceMode = REPLACE_ALL;
  }

  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  protected SelectionOptions getOptions() {
      return fOptions;
  }

  protected void setOptions(SelectionOptions poptions) {
      fOptions = poptions;

      if (fOptions != null)
        fOptions.setSelection(this);
  }

  /**
   * Replaces the whole selection with prects as the current mode allows, fixes the anchor and last
   * cell from the new newest block, and fires one event.
   */
  protected void select(Rectangle prects[]) {
    SelectionEvent revent;
    Enumeration sels;
    Rectangle roldsel, rnewsel, rt;

    if ((getOptions().getMode() == SelectionOptions.SELECT_NONE) ||
        (prects == null) || (prects.length <= 0) || (prects[0] == null))
      return;

    // The old blocks are merged into a single bounding box before the list is cleared, so the
    // event can report it as deselected.
    sels = fSelection.elements();
    roldsel = rnewsel = null;
    if (sels.hasMoreElements()) {
        roldsel = new Rectangle((Rectangle)sels.nextElement());
        while (sels.hasMoreElements())
            roldsel = roldsel.union((Rectangle)sels.nextElement());
    }

    fSelection.removeAllElements();
    switch (getOptions().getMode()) {
        case SelectionOptions.SELECT_SINGLE:
          // A -2 coordinate leaves the list empty and sends no event, even though the old
          // selection is already gone.
          if ((prects[0].x == -2) || (prects[0].y == -2))
            break;
          // Single mode keeps only the top-left cell, e.g. (3,5,4,2) becomes (3,5,1,1), before
          // enforceSelectBy widens it to a full row or column.
          rt = new Rectangle(prects[0].x, prects[0].y, 1, 1);
          enforceSelectBy(rt);
          fSelection.addElement(rt);
          rnewsel = rt;
          break;
        case SelectionOptions.SELECT_CONTIGUOUS:
          if ((prects[0].x == -2) || (prects[0].y == -2))
            break;
          rt = new Rectangle(prects[0]);
          enforceSelectBy(rt);
          fSelection.addElement(rt);
          rnewsel = rt;
          break;
        // Null or -2 entries are skipped. rnewsel is the bounding box of all kept blocks, so it
        // can cover cells that lie between blocks.
        case SelectionOptions.SELECT_COMPLEX:
          for (int i = 0; i < prects.length; i++) {
              if ((prects[i] == null) || (prects[i].x == -2) || (prects[i].y == -2))
                continue;
              rt = new Rectangle(prects[i]);
              enforceSelectBy(rt);
              if (rnewsel == null)
                  rnewsel = new Rectangle(rt);
              else
                  rnewsel = rnewsel.union(rt);
                fSelection.addElement(rt);
          }
          break;
    }

    // The anchor is the top-left and the last cell the bottom-right of the newest block, e.g.
    // x=2,y=4,w=3,h=2 gives anchor (2,4) and last cell (4,5). If the list is empty, the old values
    // stay.
    if (fSelection.size() > 0) {
        rt = (Rectangle)fSelection.elementAt(fSelection.size() - 1);
        fAnchor.x = rt.x;
        fAnchor.y = rt.y;
        fLastCell.x = rt.x + rt.width - 1;
        fLastCell.y = rt.y + rt.height - 1;
    }

    // Both bounds are sent when there was an old selection, and SELECTED_ONLY when there was none.
    if ((roldsel != null) && (rnewsel != null) && (!rnewsel.isEmpty())) {
        revent = new SelectionEvent(roldsel, rnewsel);
        fireSelectionEvent(revent);
    } else if ((rnewsel != null) && (!rnewsel.isEmpty())) {
        revent = new SelectionEvent(SelectionEvent.SELECTED_ONLY, rnewsel);
        fireSelectionEvent(revent);
    }
  }

  protected void select(Rectangle prect) {
      Rectangle rs[] = new Rectangle[1];
      rs[0] = prect;
      select(rs);
  }

  protected boolean isSelEmpty() {
      if (fSelection.size() != 0)
        return false;
      return true;
  }

  /**
   * The array holds the same Rectangle objects as the list, so changing them changes the
   * selection.
   */
  protected Rectangle[] getSelection() {
      Rectangle returnRect[] = new Rectangle[fSelection.size()];
      for (int i = 0; i < returnRect.length; i++)
          returnRect[i] = (Rectangle)fSelection.elementAt(i);
      return returnRect;
  }

  protected Point getAnchor() {
      return fAnchor;
  }

  /**
   * The anchor is stored as (x=column, y=row), so c is compared with x.
   */
  protected boolean isAnchor(int r, int c) {
      if ((fAnchor.x == c) && (fAnchor.y == r))
        return true;
      return false;
  }

  /**
   * Outside a drag this is plain membership. During a drag it shows what commitSelection would
   * leave selected under the current replace mode.
   */
  protected boolean isHilited(int r, int c) {
    boolean hiliteState = false;

    if (!fTracking)
      hiliteState = isSelected(r, c);
    else {
        // Nothing is lit, because committing clears every block.
        if (fReplaceMode == REMOVE_ALL)
          return false;

        if (fReplaceMode == REMOVE) {
            hiliteState = isSelected(r, c);
            if (hiliteState)
                hiliteState = !fTrackingRect.contains(c, r);
        } else if (fReplaceMode == REPLACE_ALL)
            hiliteState = fTrackingRect.contains(c, r);
        else if (fReplaceMode == APPEND)
            hiliteState = isSelected(r, c) || fTrackingRect.contains(c, r);
        else {
            Rectangle lastRect;

            hiliteState = false;

            // The newest stored block is judged by the tracking rectangle instead, just as
            // REPLACE_LAST will swap it on commit.
            for (int i = 0; (i < fSelection.size()) && !hiliteState; i++) {
                if (i == (fSelection.size() - 1))
                    lastRect = fTrackingRect;
                else
                    lastRect = (Rectangle)fSelection.elementAt(i);
                hiliteState = lastRect.contains(c, r);
            }
        }
    }
    return hiliteState;
  }

  protected boolean isSelected(int r, int c) {
    boolean selExists = false;
    Enumeration sels;
    Rectangle rselect;

    // Linear scan that stops at the first block holding the cell. Rectangle.contains takes (x, y),
    // so the column comes first.
    if (fSelection.size() > 0) {
      sels = fSelection.elements();
      while (!selExists && sels.hasMoreElements()) {
          rselect = (Rectangle)sels.nextElement();
          selExists = rselect.contains(c, r);
      }
    }
    return selExists;
  }

  /**
   * Drops the entire first block that holds the cell, not just that cell. It fires no event and
   * leaves the anchor alone.
   */
  public void clearSelected(int r, int c) {
    Enumeration sels;
    Rectangle rselect;

    if (fSelection.size() <= 0)
        return;
    sels = fSelection.elements();
    while (sels.hasMoreElements()) {
        rselect = (Rectangle)sels.nextElement();
        if (rselect.contains(c, r)) {
            fSelection.removeElement(rselect);
            // Returning right after the removal keeps the enumeration from going on over the
            // modified Vector.
            return;
        }
    }
  }

  public void clearSelection(boolean pfireEvent) {
    SelectionEvent revent;

    if (fSelection != null) {
      fSelection.removeAllElements();
      fAnchor.x = -2;
      fAnchor.y = -2;
      fLastCell.x = -2;
      fLastCell.y = -2;

      if (pfireEvent) {
        // The event carries null bounds, so listeners learn only that everything was deselected.
        revent = new SelectionEvent(SelectionEvent.DESELECTED_ONLY, null);
        fireSelectionEvent(revent);
      }
    }
  }

  /**
   * One step of a drag to (rtentry, ctentry). Invalid cells are ignored.
   */
  protected void trackSelection(int rtentry, int ctentry, int nModifier) {
    boolean isRow, isCol,
  keep, wasTracking;
    int startMode;

    if (!isCellValid(rtentry, ctentry))
        return;

    // An index of -1 marks a header: a column of -1 tracks a whole row,
    // a row of -1 tracks a whole column.
    isRow = (rtentry == -1);
    isCol = (ctentry == -1);
    getOptions().getMode();
    // A contiguous modifier with a valid anchor keeps the old anchor, so the drag extends from it.
    keep = ((nModifier == CONTIGUOUS_MODIFIER) && isCellValid(fAnchor.y, fAnchor.x));
    // Row or column selection that extends an existing selection gets a new anchor from the
    // current selected range below.
    wasTracking = keep && (fSelection.size() > 0) && (getOptions().getSelectBy() != SelectionOptions.SELECT_BY_CELL);

    // Mode, anchor and track direction are fixed only on the first call of a drag. Later calls
    // only move fLastCell.
    if (!fTracking) {
        fReplaceMode = REPLACE_ALL;
        startMode = getOptions().getMode();
        // Only complex mode changes the mode away from REPLACE_ALL. Row or column picks: a
        // contiguous modifier on a selected cell removes everything, and a complex modifier
        // removes from a selected block or appends. Cell picks: contiguous replaces the newest
        // block, and complex toggles.
        if (startMode == SelectionOptions.SELECT_COMPLEX) {
            if (getOptions().getSelectBy() != SelectionOptions.SELECT_BY_CELL) {
                if (isSelected(rtentry, ctentry)) {
                    if (nModifier == CONTIGUOUS_MODIFIER)
                        fReplaceMode = REMOVE_ALL;
                    else if (nModifier == COMPLEX_MODIFIER)
                        fReplaceMode = REMOVE;
                } else {
                    if (nModifier == COMPLEX_MODIFIER)
                        fReplaceMode = APPEND;
                }
            } else {
                if (nModifier == CONTIGUOUS_MODIFIER)
                    fReplaceMode = REPLACE_LAST;
                else if (nModifier == COMPLEX_MODIFIER) {
                    if (isSelected(rtentry, ctentry))
                        fReplaceMode = REMOVE;
                    else
                        fReplaceMode = APPEND;
                }
            }
        }

        // The anchor goes to the far end of the current range, e.g. with rows [3,4,5,6] selected,
        // a click on row 1 anchors at 6 (rows 1..6) and a click on row 8 anchors at 3 (rows 3..8).
        if (wasTracking) {
            if (getOptions().getSelectBy() == SelectionOptions.SELECT_BY_ROW) {
                int anchor[] = fTable.getSelectedRows();
                int first = anchor[0];
                int last = anchor[anchor.length - 1];

                if (rtentry < first)
                    fAnchor.y = last;
                else
                    fAnchor.y = first;
            } else if (getOptions().getSelectBy() == SelectionOptions.SELECT_BY_COLUMN) {
                int anchor[] = fTable.getSelectedColumns();
                int first = anchor[0];
                int last = anchor[anchor.length - 1];

                if (ctentry < first)
                    fAnchor.x = last;
                else
                    fAnchor.x = first;
            }
        } else if (!keep) {
            // A header index of -1 becomes 0, so the anchor stays inside the table.
            fAnchor.x = isCol?0:ctentry;
            fAnchor.y = isRow?0:rtentry;
        }

        // Header drags override the options: a row header tracks whole rows and a column header
        // whole columns.
        if (isCol)
          fTrackBy = SelectionOptions.SELECT_BY_ROW;
        else if (isRow)
          fTrackBy = SelectionOptions.SELECT_BY_COLUMN;
        else
          fTrackBy = getOptions().getSelectBy();

        fTracking = true;
    }

    fLastCell.x = isCol?0:ctentry;
    fLastCell.y = isRow?0:rtentry;

    // In single mode the anchor follows the cursor, so the tracking rectangle is always one cell.
    if (getOptions().getMode() == SelectionOptions.SELECT_SINGLE) {
        fAnchor.x = fLastCell.x;
        fAnchor.y = fLastCell.y;
    }

    // Inclusive span of anchor and last cell, e.g. anchor (2,5) and last (4,1) give x=2, y=1, w=3,
    // h=5.
    fTrackingRect.x = Math.min(fAnchor.x, fLastCell.x);
    fTrackingRect.y = Math.min(fAnchor.y, fLastCell.y);
    fTrackingRect.width = Math.abs(fAnchor.x - fLastCell.x) + 1;
    fTrackingRect.height = Math.abs(fAnchor.y - fLastCell.y) + 1;

    if (fTrackBy == SelectionOptions.SELECT_BY_ROW) {
        fTrackingRect.x = 0;
        fTrackingRect.width = fTable.getTableSize().width;
    } else if (fTrackBy == SelectionOptions.SELECT_BY_COLUMN) {
        fTrackingRect.y = 0;
        fTrackingRect.height = fTable.getTableSize().height;
    }

    // The repaint lets isHilited draw the preview.
    fTable.repaint();
  }

  protected void commitSelection(int rtentry, int ctentry, int nModifier) {
    SelectionEvent revent;
    Enumeration sels;
    Rectangle roldsel, rnewsel, rselect;

    roldsel = rnewsel = null;
    rselect = null;
    // The release cell is tracked once more so fTrackingRect matches where the drag ended.
    trackSelection(rtentry, ctentry, nModifier);

    if (fReplaceMode == REMOVE) {
        boolean doEvent = false;

        // The loop walks a clone because blocks get removed and added during it. The clone is
        // shallow, so edits to rselect change the stored blocks.
        sels = ((Vector)fSelection.clone()).elements();
        while (sels.hasMoreElements()) {
            rselect = (Rectangle)sels.nextElement();
            if (fTrackingRect.intersects(rselect)) {
                if (fTrackingRect.intersection(rselect).equals(rselect))
                    fSelection.removeElement(rselect);
                else {
                    // A partly covered row block is trimmed at the top, trimmed at the bottom, or
                    // split in two, e.g. block y=2,h=8 (rows 2..9) minus y=4,h=2 keeps rows 2..3
                    // and adds rows 6..9.
                    if (getOptions().getSelectBy() == SelectionOptions.SELECT_BY_ROW) {
                        if (rselect.y == fTrackingRect.y) {
                            rselect.y += fTrackingRect.height;
                            rselect.height -= fTrackingRect.height;
                        } else if ((rselect.y + rselect.height) == (fTrackingRect.y + fTrackingRect.height))
                            rselect.height = fTrackingRect.y - rselect.y;
                        else {
                            Rectangle r = new Rectangle(rselect);

                            r.y = fTrackingRect.y + fTrackingRect.height;
                            r.height = rselect.y + rselect.height - fTrackingRect.y - fTrackingRect.height;
                            fSelection.addElement(r);
                            rselect.height = fTrackingRect.y - rselect.y;
                        }
                    } else if (getOptions().getSelectBy() == SelectionOptions.SELECT_BY_COLUMN) {
                        if (rselect.x == fTrackingRect.x) {
                            rselect.x += fTrackingRect.width;
                            rselect.width -= fTrackingRect.width;
                        } else if ((rselect.x + rselect.width) == (fTrackingRect.x + fTrackingRect.width))
                            rselect.width = fTrackingRect.x - rselect.x;
                        else {
                            Rectangle r = new Rectangle(rselect);

                            r.x = fTrackingRect.x + fTrackingRect.width;
                            r.width = rselect.x + rselect.width - fTrackingRect.x - fTrackingRect.width;
                            fSelection.addElement(r);
                            rselect.width = fTrackingRect.x - rselect.x;
                        }
                    }
                }
                doEvent = true;
            }
        }

        // The whole tracking rectangle is reported as deselected, and only if some block was
        // touched.
        roldsel = new Rectangle(fTrackingRect);

        if (doEvent && !roldsel.isEmpty()) {
            revent = new SelectionEvent(SelectionEvent.DESELECTED_ONLY, roldsel);
            fireSelectionEvent(revent);
        }
    } else {
        if ((fReplaceMode == REPLACE_ALL) || (fReplaceMode == REMOVE_ALL)) {
            sels = fSelection.elements();
            if (sels.hasMoreElements()) {
                roldsel = (Rectangle)sels.nextElement();
                while (sels.hasMoreElements())
                    roldsel = roldsel.union((Rectangle)sels.nextElement());
            }
            fSelection.removeAllElements();
        } else if ((fReplaceMode == REPLACE_LAST) && (fSelection.size() > 0)) {
            roldsel = (Rectangle)fSelection.lastElement();
            fSelection.removeElement(roldsel);
        }

        if (fReplaceMode == REMOVE_ALL) {
            if (roldsel != null) {
                revent = new SelectionEvent(SelectionEvent.DESELECTED_ONLY, roldsel);
                fireSelectionEvent(revent);
            }
        } else {
            // A copy is stored because fTrackingRect is reused by the next drag.
            rnewsel = new Rectangle(fTrackingRect);
            fSelection.addElement(rnewsel);

            if ((roldsel != null) && (rnewsel != null) && (!rnewsel.isEmpty())) {
                revent = new SelectionEvent(roldsel, rnewsel);
                fireSelectionEvent(revent);
            } else if ((roldsel == null) && (rnewsel != null) && (!rnewsel.isEmpty())) {
                revent = new SelectionEvent(SelectionEvent.SELECTED_ONLY, rnewsel);
                fireSelectionEvent(revent);
            }
        }
    }

    // Clearing this makes the next trackSelection choose a fresh mode and anchor.
    fTracking = false;
  }

  /**
   * Moves one step (or to a row given by the table) from fLastCell and commits there as if
   * clicked. Moves stop at the table edge, where width counts columns and height counts rows.
   * pretcell receives the resulting last cell.
   */
  protected void commitSelection(int pkeyevent, int nModifier, Point pretcell) {
    if (isCellValid(fLastCell.y, fLastCell.x)) {
        // A complex modifier is turned into none, so arrow keys replace the selection instead of
        // toggling or appending.
        if (nModifier == COMPLEX_MODIFIER)
          nModifier = NO_MODIFIER;

        switch (pkeyevent) {
            case KeyEvent.VK_DOWN:
                if (fLastCell.y < fTable.getTableSize().height - 1)
                  commitSelection(fLastCell.y+1, fLastCell.x, nModifier);
                break;
            case KeyEvent.VK_UP:
                if (fLastCell.y > 0)
                  commitSelection(fLastCell.y-1, fLastCell.x, nModifier);
                break;
            case KeyEvent.VK_RIGHT:
                if (fLastCell.x < fTable.getTableSize().width - 1)
                  commitSelection(fLastCell.y, fLastCell.x+1, nModifier);
                break;
            case KeyEvent.VK_LEFT:
                if (fLastCell.x > 0)
                  commitSelection(fLastCell.y, fLastCell.x-1, nModifier);
                break;
            case KeyEvent.VK_PAGE_UP:
                if (fLastCell.y > 0)
                  commitSelection(fTable.getFirstRow(), fLastCell.x, nModifier);
                break;
            case KeyEvent.VK_PAGE_DOWN:
                if (fLastCell.y < fTable.getTableSize().height - 1)
                  commitSelection(fTable.getLastRow(), fLastCell.x, nModifier);
                break;
            case KeyEvent.VK_END:
                if (fLastCell.y < fTable.getTableSize().height - 1)
                  commitSelection(fTable.getTableSize().height - 1, fLastCell.x, nModifier);
                break;
            case KeyEvent.VK_HOME:
                if (fLastCell.y > 0)
                  commitSelection(0, fLastCell.x, nModifier);
                break;
        }

        if (pretcell != null) {
            pretcell.x = fLastCell.x;
            pretcell.y = fLastCell.y;
        }
    }
  }

  protected void addSelectionListener(SelectionListener plistener) {
      // Duplicate registrations are ignored.
      if (fSelectionListeners == null)
        fSelectionListeners = new Vector();

      if (!fSelectionListeners.contains(plistener))
        fSelectionListeners.addElement(plistener);
  }

  protected void removeSelectionListener(SelectionListener plistener) {
      if ((fSelectionListeners != null) && fSelectionListeners.contains(plistener))
        fSelectionListeners.removeElement(plistener);
      // The list goes back to null once empty, which fireSelectionEvent checks.
      if ((fSelectionListeners != null) && (fSelectionListeners.size() == 0))
        fSelectionListeners = null;
  }

  //-------------------------------------------------------------------------
  // Private/Protected/Local Methods
  //-------------------------------------------------------------------------

  private void enforceSelectBy(Rectangle r) {
    // Widens the rectangle to the full table height for column selection or full width for row
    // selection. Cell selection leaves it as is.
    switch (getOptions().getSelectBy()) {
        case SelectionOptions.SELECT_BY_COLUMN:
          r.y = 0;
          r.height = fTable.getTableSize().height;
          break;
        case SelectionOptions.SELECT_BY_ROW:
          r.x = 0;
          r.width = fTable.getTableSize().width;
          break;
    }
  }

  private boolean isCellValid(int rcell, int ccell) {
    // False for mode none, for a -2 index, and for the -1/-1 corner. A single -1 header index is
    // valid only if that header is selectable and the mode is not single.
    boolean isValid = true;

    if (getOptions().getMode() == SelectionOptions.SELECT_NONE)
      isValid = false;
    else {
      if ((rcell == -2) || (ccell == -2))
        isValid = false;
      else if ((rcell == -1) && (ccell == -1))
        isValid = false;
      else if (rcell == -1) {
        if ((!fTable.getColumnOptions().isHeaderSelectable()) ||
            (getOptions().getMode() == SelectionOptions.SELECT_SINGLE))
          isValid = false;
      } else if (ccell == -1) {
        if ((!fTable.getRowOptions().isHeaderSelectable()) ||
            (getOptions().getMode() == SelectionOptions.SELECT_SINGLE))
          isValid = false;
      }
    }

    return isValid;
  }

  private void fireSelectionEvent(SelectionEvent revent) {
    Vector listeners;
    SelectionListener listener;

    if (fSelectionListeners != null) {
      // Listeners are called on a copy in the order they were added, so one that adds or removes
      // listeners does not disturb the loop.
      listeners = (Vector)fSelectionListeners.clone();
      for (int i = 0; i < listeners.size(); i++) {
          listener = (SelectionListener)listeners.elementAt(i);
          listener.selectionChanged(revent);
      }
    }
  }

}
