package com.mathworks.mwt.table;

/** Controls various selection options-of-the-selection package in a
  * {@link Table}, for example, whether or not cells are selectable
  * and the allowed modes of selection--contiguous, single, complex or
  * **none**.
  */
public class SelectionOptions {

  //-------------------------------------------------------------------------
  // Class Member Variables
  //-------------------------------------------------------------------------

  /** The **none** value for the selection mode.  The selection actions are
    * disabled.
    */
  public static final int SELECT_NONE = 0;

    /** The **single** value for the selection mode.  Only a single cell may be
    * selected at one time.  In this mode, holding down the shift or ctrl keys
    * makes no difference.
    */
  public static final int SELECT_SINGLE = 1;

  /** The **contiguous** value for the selection mode.  Only a single selection
    * **block** is allowed.  In this mode, holding down the shift key while
    * selecting will extend the existing selection block.  Holding down the
    * ctrl key while selecting will make the current selection the top-left
    * of a new selection block.  Any prior selection blocks will become
    * deselected.
    */
  public static final int SELECT_CONTIGUOUS = 2;

  /** The **complex** value for the selection mode.  Multiple selection blocks
    * are allowed.  In this mode, holding down the shift key while selecting
    * will extend the existing block.  Holding down the ctrl key while
    * selecting will add a new selection block or toggle the selection state of
    * cells in an existing block.
    */
  public static final int SELECT_COMPLEX = 3;

  /** The **cell** value for the selection-by option.  Cells may be selected
    * individually.
    */
  public static final int SELECT_BY_CELL = 0;

  /** The **row** value for the selection-by option.  By default, clicking a
    * mouse on any cell for this type of selection will result in the entire
    * row being selected.
    */
  public static final int SELECT_BY_ROW = 1;

  /** The **column** value for the selection-by option.  By default, clicking a
    * mouse on any cell for this type of selection will result in the entire
    * column being selected.
    */
  public static final int SELECT_BY_COLUMN = 2;

 /** The **None** value for selection visibility.
    */
  public static final int SEL_NONE = 0;

  /** The **Active** value for selection visibility.
    */
  public static final int SEL_ACTIVE = 1;

  /** The **Inactive** value for selection visibility.
    */
  public static final int SEL_INACTIVE = 2;


  //-------------------------------------------------------------------------
  // Instance Member Variables
  //-------------------------------------------------------------------------

  private Selection fSelection;
  /**
   * Defaults set by the constructor are single mode, by-cell selection and active visibility.
   */
  private int fMode;
  private int fSelectBy;
  private int  fSelectionVisibility;

  //-------------------------------------------------------------------------
  // Constructor(s)
  //-------------------------------------------------------------------------

  SelectionOptions(Selection psel) {
    // Package-private, so instances are created by Selection, which passes itself as the owner.
    fSelection = psel;
    fMode = SELECT_SINGLE;
    fSelectBy = SELECT_BY_CELL;
    fSelectionVisibility = SEL_ACTIVE;
  }

  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  protected void setSelection(Selection psel) {
    // The owner whose selection is cleared when mode or selectBy changes. It may be null, in which
    // case nothing is cleared.
    fSelection = psel;
  }

  /** Returns the current type of selection mode.
    */
  public int getMode() {
    return fMode;
  }

  /** Sets the selection mode.  Valid values are {@link #SELECT_NONE}, {@link
    * #SELECT_SINGLE}, {@link #SELECT_CONTIGUOUS}, or {@link #SELECT_COMPLEX}.
    */
  public void setMode(int pmode) {
      // Setting the same mode does nothing. A real change first clears the selection and notifies
      // listeners, while the old mode is still in force. No range check is made on pmode.
      if (fMode != pmode) {
          if (fSelection != null)
            fSelection.clearSelection(true);
          fMode = pmode;
      }
  }
  /** Returns type of selection in the table.  Most types of selection are for
    * cells, but it is possible to tell the Table to select an entire row or
    * column instead of the individual cell.  Note that {@link #SELECT_BY_CELL}
    * is the default value.
    */
  public int getSelectBy() {
      return fSelectBy;
  }

  /** Set the selectBy type of selection in the table. Most types of selection are for
      * cells, but it is possible to tell the Table to select an entire row or
      * column instead of the individual cell.  Valid values include {@link
      * #SELECT_BY_CELL}, {@link #SELECT_BY_COLUMN}, or {@link
      * #SELECT_BY_ROW}.
      */
    public void setSelectBy(int pmode) {
      // Same rule as setMode: clear and notify only on an actual change. Existing blocks were
      // shaped by the old selectBy.
      if (pmode != fSelectBy) {
        if (fSelection != null)
          fSelection.clearSelection(true);
        fSelectBy = pmode;
      }
    }
  /** Returns the current display state of the selection highlight in the table.
    */
  public int getSelectionVisibility() {
    return fSelectionVisibility;
  }

  /** Sets whether the selection is visible.  Valid values are {@link #SEL_NONE},
    * {@link #SEL_ACTIVE}, and {@link #SEL_INACTIVE}.
    */
  public void setSelectionVisibility(int pselectionVisibility) {
    // Only stores the value. The selection is neither cleared nor repainted here.
    if (pselectionVisibility != fSelectionVisibility) {
        fSelectionVisibility = pselectionVisibility;
    }
  }
}
