/*
 * Panel with a headerless table and Append/Insert and Delete buttons for editing rows of fixed
 * width, with per-cell validity tracking. fValidByCell keeps one flag per cell in row-major order,
 * at index row*fDataWidth+column, and addDataRow and the Delete handling keep it aligned with the
 * table rows. Edits arrive through valueChanged(ValueEvent), which asks the overridable
 * valueChanged(row, column, value) whether the new content is valid. validityChanged then rescans
 * every row, draws invalid cells in red and notifies listeners when the panel's overall validity
 * flips. Subclasses keep their own row model through doAppend, doInsert and doDelete, which do
 * nothing here.
 */
package com.mathworks.hg.types;

import com.mathworks.beans.editors.ValueValidityEvent;
import com.mathworks.beans.editors.ValueValidityListener;
import com.mathworks.beans.editors.ValueValiditySource;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public class EditPanelWithTable extends MWPanel implements ValueListener, ValueValiditySource, ItemListener, ActionListener {
	private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.hg.types.resources.RES_Types"); // NOI18N
	private static final String APPEND_TEXT = fRes.getString("button.append");  //NOI18N
    private static final String INSERT_TXT = fRes.getString("button.insert"); //NOI18N
    private static final String DUP_CMD = "AppendInsert";  //NOI18N
    private static final String DEL_TXT = fRes.getString("button.delete"); //NOI18N
    private static final String DEL_CMD = "Delete";  //NOI18N
    
	/**
	 * Overall validity last reported to listeners; it starts true.
	 */
	private boolean fValid;
	private Style fErrorStyle = new Style(2);
	/**
	 * Registered ValueValidityListeners, notified in fireValidityEvent.
	 */
	private Vector fEars = new Vector(2,5);
	private MWListbox fTable;
	private MWButton fDeleteButton, fAppendInsertBtn;
    /**
     * One flag per cell in row-major order, with a stride of fDataWidth.
     */
    private boolean[] fValidByCell;
    /**
     * Number of data rows; it must track the table's rows for the flag indices to line up.
     */
    private int fDataLength = 0;
    private int fDataWidth = 0;

	public EditPanelWithTable(final int dataLength, final int width) {
		super(new BorderLayout());
        fDataWidth = width;
        // Starts at four times the initial size; for example, 10 rows of width 4 give 160 flags,
        // and ensureSpace grows the array beyond that.
        fValidByCell = new boolean[dataLength * fDataWidth * 4];
		fTable = new MWListbox();
        fTable.getData().setWidth(fDataWidth);
		fValid = true;
		fErrorStyle.setForeground(Color.red);
  
        Style noneditable = new Style(1024);
        noneditable.setEditable(true);
        fTable.setColumnStyle(0,noneditable);
        
		fTable.setPreferredTableSize(dataLength, fDataWidth);
		((Options)fTable.getColumnOptions()).setHeaderVisible(false);  
		fTable.addValueListener(this);
		fTable.addItemListener(this);
		add(fTable, BorderLayout.CENTER);

        fAppendInsertBtn = new MWButton(APPEND_TEXT);
        fAppendInsertBtn.setActionCommand(DUP_CMD);
        fAppendInsertBtn.addActionListener(this);
        
        fDeleteButton = new MWButton(DEL_TXT);
        fDeleteButton.setActionCommand(DEL_CMD);
        fDeleteButton.addActionListener(this);
        fDeleteButton.setEnabled(false); 

        MWPanel pnl = new MWPanel(new FlowLayout(FlowLayout.LEFT));
     	pnl.add(fAppendInsertBtn);
        pnl.add(fDeleteButton);
        add(pnl,BorderLayout.SOUTH);
	}

    /**
     * Adds a new row of data to the table
     */
    public void addDataRow(int position, Object[] data) {
        // Makes room for one more row before the flags are shifted.
        ensureSpace((fDataLength + 1) * fDataWidth);
        if (position < fDataLength) {
            // Inserting before existing rows moves their flags down one row; with width 4, 3 rows
            // and position 1, flags 4..11 move to 8..15.
            System.arraycopy(fValidByCell, position*fDataWidth, 
                fValidByCell, (position+1)*fDataWidth, 
                (fDataLength-position)*fDataWidth);
        }   
        for (int i = 0; i < fDataWidth; i++) {
            // A new row starts with all its cells valid.
            fValidByCell[position*fDataWidth + i] = true;
        }
        fDataLength++;

        fTable.addItem(data, position);
        Style noneditable = new Style(1024);
        noneditable.setEditable(true);
        // The style goes to the last row index after the insert, fDataLength-1, not to position.
        fTable.setRowStyle(fDataLength-1, noneditable);
    }
    
    public void setCellData(int row, int column, Object value) {
    	fTable.setCellData(row, column, value);
    	// Marks the cell valid without running valueChanged checks and without a rescan.
    	fValidByCell[row*fDataWidth + column] = true;
    }
    
    /**
     * Called by Append/Insert when no row is selected; subclasses add the row there.
     */
    public void doAppend() {
        
    }
    
    public void doInsert(int position) {
        
    }
    
    public void doDelete(int position) {
        
    }
    
    private synchronized void ensureSpace(int size) {
        if (fValidByCell.length < size) {
            // Grows to one and a half times the requested size; for example, a request for 44
            // gives 66.
            boolean[] newArray = new boolean[(size * 3) / 2];
            System.arraycopy(fValidByCell, 0, newArray, 0, fValidByCell.length);
            fValidByCell = newArray;
        }
    }
    
    // set the valid flag for a single cell
    public void setCellValidity(int row, int col, boolean valid) {
        // The row stride comes from the table's width, which the constructor set to fDataWidth.
        int mult = fTable.getData().getWidth();
        // Out-of-range cells are ignored, but a full rescan still runs.
        if (row * mult + col < fValidByCell.length) {
            fValidByCell[row * mult + col] = valid;
            fTable.setCellStyle(row,col, valid ? null: fErrorStyle);
        }
        validityChanged();
    }
    
    // return the valid flag for a single cell
    public boolean getCellValidity(int row, int col) {
        int mult = fTable.getData().getWidth();
        boolean valid = false;
        // Cells beyond the flag array report invalid.
        if ((row * mult + col) < fValidByCell.length) {
            valid = fValidByCell[row * mult + col];
        }
        return valid;
    }
    
    /**
     * Returns the index of the last data row
     */
    public int getLastRowIndex() {
        return fDataLength - 1;
    }
        
	/**
	 * @return the table being edited.
	 */
	protected MWListbox getTable() {
		return fTable;
	}
    
    // -- ACTION listener
    public void actionPerformed(ActionEvent evt) {
       // Negative when no row is selected.
       int selectionIndex = fTable.getFirstSelectedRow();
       if (DUP_CMD.equals(evt.getActionCommand())) {
            // With no selection the button appends; otherwise it inserts at the selected row.
            if (selectionIndex < 0) {
                doAppend();
            } else {
                doInsert(selectionIndex);
            }
        } else if (DEL_CMD.equals(evt.getActionCommand())) {
            if (selectionIndex >= 0) { // Should not be able to get here otherwise
                // The table row is removed before the flags are shifted and fDataLength shrinks.
                fTable.removeItem(selectionIndex);
                // Shift validation array and un-map the last row
                if (selectionIndex == fDataLength - 1) {
                    for (int i = 0; i < fDataWidth; i++) {
                        fValidByCell[selectionIndex * fDataWidth + i] = false;
                    }
                } else {
                    System.arraycopy(fValidByCell, (selectionIndex+1)*fDataWidth, 
                        fValidByCell, selectionIndex*fDataWidth, 
                        (fDataLength-selectionIndex-1)*fDataWidth);
                }
                fDataLength--;
                // Selection is gone, so the buttons return to the append state.
                fAppendInsertBtn.setLabel(APPEND_TEXT);  
                fDeleteButton.setEnabled(false);
                // The subclass updates its model after the flags and row count are already
                // adjusted.
                doDelete(selectionIndex);
                int listLen = fTable.getItemCount();
                if (listLen > 0) {
                    // Selects the same index again, or the new last row when the last row was
                    // deleted.
                    fTable.setSelectedIndex(Math.min(listLen - 1, selectionIndex));
                }
            }
        }
        validityChanged();
    }

    // -- ITEM listener
    public void itemStateChanged(ItemEvent evt) {
        int selectionIndex = fTable.getFirstSelectedRow();
        // Delete is enabled, and the first button reads Insert, only while a row is selected.
        fAppendInsertBtn.setEnabled(true);
        fDeleteButton.setEnabled(selectionIndex >= 0);
        fAppendInsertBtn.setLabel(selectionIndex >= 0 ? INSERT_TXT :
            APPEND_TEXT);
    }
    
    /**
	 * @return <code>true</code> if the value in this editor is valid.
	 */
	public boolean isValueValid() {
		return fValid;
	}
	
	public void addValueValidityListener(ValueValidityListener l) {
		fEars.addElement(l);
	}
	
	public void removeValueValidityListener(ValueValidityListener l) {
		fEars.removeElement(l);
	} 
	
    /**
     * Listeners are called in the order they registered.
     */
    private synchronized void fireValidityEvent(boolean validity) {
		Enumeration ears = fEars.elements();
		ValueValidityEvent vve = new ValueValidityEvent(this, validity);
		while (ears.hasMoreElements()) {
			((ValueValidityListener)ears.nextElement()).valueValidityChanged(vve);
		}
	}
    
    /** 
     * Completely rescans both the table and the validity array to find the 
     * current valid/invalid state.
     */
    private void validityChanged() {
		boolean valid = true;
        for (int i = 0; i < fDataLength; i++) {
            for (int j = 0; j < fDataWidth; j++) {
                // Only rows below fDataLength count, so a table with zero rows is valid.
                valid &= fValidByCell[i * fDataWidth + j];
                fTable.setCellStyle(i,j, 
                    fValidByCell[i * fDataWidth + j] ? null: fErrorStyle);
            }
        }
		// Listeners hear only about flips, not about every rescan.
		if (valid != fValid) {
			fValid = valid;
			fireValidityEvent(fValid);
		}
    }
    
    /**
     * This method should be overridden to verify cell values.
     */
    public boolean valueChanged(int row, int column, Object value) {
        // Default accepts any value; subclasses override it to check and store the edit.
        return true;
    }
    
    // -- VALUE listener
    public void valueChanged(ValueEvent ve) {
        int row = ve.getRow();
        int column = ve.getColumn();
        int index = row * fDataWidth + column;
        
        // Reads the cell's current content from the table rather than from the event.
        boolean valid = valueChanged(row, column, getTable().getCellData(row, column) );
        // Only a change in this cell's validity triggers a restyle and a full rescan.
        if (valid != fValidByCell[index]) {
            // State change
            fValidByCell[index] = !fValidByCell[index];
            fTable.setCellStyle(row, column, 
                fValidByCell[index] ? null: fErrorStyle);
            validityChanged();
        }
    }
}
