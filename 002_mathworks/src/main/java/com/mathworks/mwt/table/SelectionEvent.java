package com.mathworks.mwt.table;

import java.awt.Rectangle;

/** A type of event sent to the {@link SelectionListener}s of a {@link Table}
  * to indicate that the table's selection has changed.
  *
  */
public class SelectionEvent {

  //-------------------------------------------------------------------------
  // Class Member Variables
  //-------------------------------------------------------------------------

  /** The selection type for which only selected cells are sent.  The deselected
    * cells will be null.  This will be the type sent if nothing was deselected
    * in the event.
    */
  public static final int SELECTED_ONLY = 0;

  /** The selection type for which only deselected cells are sent.  The
    * selected cells will be null.  This will be the type sent when cells
    * are deselected without a new area being selected.
    */
  public static final int DESELECTED_ONLY = 1;

  /** The selection type for which both selected and deselected are sent.  This
    * will be the type set when a previously selected area is deselected and
    * another area is immediately selected.
    */
  public static final int SELECTED_AND_DESELECTED = 2;

  //-------------------------------------------------------------------------
  // Instance Member Variables
  //-------------------------------------------------------------------------

  private int fSelectionType;
  /**
   * Either bounds may be null, depending on the selection type.
   */
  private Rectangle fDeselectedBounds;
  private Rectangle fSelectedBounds;

  //-------------------------------------------------------------------------
  // Constructor(s)
  //-------------------------------------------------------------------------

  public SelectionEvent(Rectangle pdeselected, Rectangle pselected) {
    // The type follows which rectangles are present. Either rectangle may still be null if the
    // caller passes null.
    if (pdeselected == null)
      fSelectionType = SELECTED_ONLY;
    else if (pselected == null)
      fSelectionType = DESELECTED_ONLY;
    else
      fSelectionType = SELECTED_AND_DESELECTED;
    fDeselectedBounds = pdeselected;
    fSelectedBounds = pselected;
   }

  /**
   * SELECTED_AND_DESELECTED stores the same rectangle as both bounds. An unknown type leaves both
   * bounds null while keeping the type.
   */
  public SelectionEvent(int ptype, Rectangle pbounds) {
    fSelectionType = ptype;
    switch (fSelectionType) {
        case SELECTED_ONLY:
          fSelectedBounds = pbounds;
          fDeselectedBounds = null;
          break;
        case DESELECTED_ONLY:
          fSelectedBounds = null;
          fDeselectedBounds = pbounds;
          break;
        case SELECTED_AND_DESELECTED:
          fSelectedBounds = pbounds;
          fDeselectedBounds = pbounds;
          break;
    }
      }
  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  public int getSelectionType() {
    return fSelectionType;
  }

  public Rectangle getDeselectedBounds() {
    return fDeselectedBounds;
  }

  public Rectangle getSelectedBounds() {
    return fSelectedBounds;
  }
}
