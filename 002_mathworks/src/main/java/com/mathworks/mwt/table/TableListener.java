package com.mathworks.mwt.table;

/**  Event listener for MWTable
  * 
  */
public interface TableListener {
	/**
	 * Callback Method to notify the TableListener that an editing sequence has been committed to the underlying model (edit
	 * model). 
	 * @param ev The table event data, containing the cell where the editing has occurred
	 * @see TableEvent
	 */
	public void editCommitted (TableEvent ev);

	/**
	 * Callback Method to notify the TableListener that an editing sequence has been canceled (should not be committed to the
	 * edit model). 
	 * @param ev The table event data, containing the cell where the editing was canceled by the user
	 * @see TableEvent
	 */
	public void editCancelled (TableEvent ev);
}
