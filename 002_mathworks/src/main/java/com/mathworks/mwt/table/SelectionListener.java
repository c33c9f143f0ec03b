package com.mathworks.mwt.table;

/** The listener interface for receiving selection events on a {@link Table}.
 * @see Table
 * @see SelectionEvent
 * @see Selection
 */
public interface SelectionListener {

  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  /** Invoked when one or more table cells have been selected or deselected on a
    * {@link Table}.
    */
  public void selectionChanged(SelectionEvent revent);

}
