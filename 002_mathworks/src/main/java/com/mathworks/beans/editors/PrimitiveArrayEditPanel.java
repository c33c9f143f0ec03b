/*
 * Lets a user edit a double or int array as a one-column editable table, with an Append/Insert
 * button and a Delete button, while keeping the table cells, a numeric buffer and a per-row
 * validity array in step. Each constructor creates exactly one of the two buffers, and the edit
 * and button handlers branch on which one is non-null. Cell edits arrive in valueChanged, which
 * parses the text into the buffer and flags rows that fail; button clicks go through
 * actionPerformed, which grows or shrinks all three structures at the same index. Both paths end
 * in validityChanged, which notifies listeners only when the all-rows-valid flag flips.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.util.DoubleBuffer;
import com.mathworks.util.IntBuffer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * A class that implements the functionality for editing primitive types.
 * Note that this class implements the valueChanged()
 * callback directly.
 */
public class PrimitiveArrayEditPanel
    extends MWPanel
    implements ValueListener, ValueValiditySource,
               ItemListener, ActionListener
{
    private static ResourceBundle fRes =
        ResourceBundle.getBundle("com.mathworks.beans.editors.resources.RES_Editors");
    
    private static final String APPEND_TEXT = fRes.getString("button.append");
    private static final String INSERT_TXT = fRes.getString("button.insert");
    private static final String DUP_CMD = "AppendInsert";
    private static final String DEL_TXT = fRes.getString("button.delete");
    private static final String DEL_CMD = "Delete";
    
    /**
     * Set only by the double constructor and null for int arrays, which is how the handlers tell
     * the element type.
     */
    private DoubleBuffer fDoubleArray;
    /**
     * Set only by the int constructor and null for double arrays.
     */
    private IntBuffer fIntArray;
    private MWListbox fTable;
    private Vector fEars = new Vector(2, 5);
    /**
     * Cached result of the last whole-array check; it starts true and only validityChanged changes
     * it, so listeners hear each flip once.
     */
    private boolean fValid;
    /**
     * One flag per table row, kept the same length as the table and buffer; it is null when the
     * panel was built from a null array, which actionPerformed treats as having no array yet.
     */
    private boolean[] fValidByRow;
    private Style fErrorStyle = new Style(2);
    private MWButton fDeleteButton;
    private MWButton fAppendInsertBtn;
    
    /**
     * @undocumented undocumented API
     */
    public PrimitiveArrayEditPanel(double[] doubles) {
        super(new BorderLayout());
        // The initial capacity matches the input, and a null array gives an empty buffer.
        fDoubleArray = new DoubleBuffer(doubles == null ? 0 : doubles.length, 256);
        fTable = new MWListbox();
        // A null array leaves fValidByRow null, so the first Append creates a one-element array
        // instead of growing one.
        if (doubles != null) {
            fDoubleArray.append(doubles);
            initDouble(doubles);
        }
        finishSetup();
    }
    
    /**
     * @undocumented undocumented API
     */
    public PrimitiveArrayEditPanel(int[] ints) {
        super(new BorderLayout());
        fIntArray = new IntBuffer();
        fTable = new MWListbox();
        if (ints != null) {
            initInt(ints);
        }
        finishSetup();
    }
    
    /**
     * Builds rows and validity flags only; the caller must already have put the values into
     * fDoubleArray, unlike initInt, which appends them itself.
     */
    private void initDouble(double[] doubles) {
        fValidByRow = new boolean[doubles.length];
        for (int i = 0; i < doubles.length; ++i) {
            fTable.addItem(Double.toString(doubles[i]));
            fValidByRow[i] = true;
        }
    }
    
    /**
     * Appends the values to fIntArray, then adds one row and one true flag per value, so the
     * buffer, table and flags grow together.
     */
    private void initInt(int[] ints) {
        fIntArray.append(ints);
        fValidByRow = new boolean[ints.length];
        for (int i = 0; i < ints.length; ++i) {
            fTable.addItem(Integer.toString(ints[i]));
            fValidByRow[i] = true;
        }
    }
    
    private void finishSetup() {
        this.fValid = true;
        fErrorStyle.setForeground( Color.red );
        
        // Makes column 0 editable so that typed text reaches valueChanged.
        Style editable = new Style(1024);
        editable.setEditable(true);
        ((Table)fTable).setColumnStyle(0, editable);
        ((Table)fTable).setPreferredTableSize( 10, 1 );
        fTable.setHeaderVisible( false );
        ((Table)fTable).addValueListener( this );
        ((Table)fTable).addItemListener( this );
        add( fTable, BorderLayout.CENTER );
        
        fAppendInsertBtn = new MWButton( APPEND_TEXT );
        fAppendInsertBtn.setActionCommand( DUP_CMD );
        fAppendInsertBtn.addActionListener( this );
        
        fDeleteButton = new MWButton( DEL_TXT );
        fDeleteButton.setActionCommand( DEL_CMD );
        fDeleteButton.addActionListener( this );
        fDeleteButton.setEnabled( false );  // Nothing is selected yet
                
        MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add( fAppendInsertBtn );
        buttonPanel.add( fDeleteButton );
        add(buttonPanel, BorderLayout.SOUTH );
    }
    
    /**
     * @undocumented undocumented API 
     */
    public double[] getDoubleArray() {
        double[] result = null;
        // Returns null rather than an empty array when the table has no rows, so an array built
        // from an empty input comes back as null; otherwise it returns a copy of the buffer's live
        // length.
        if (fTable.getItemCount() > 0) {
            result = new double[fDoubleArray.length()];
            fDoubleArray.copyInto(0, result.length, result, 0);
        }
        return result;
    }
    
    /**
     * @undocumented undocumented API 
     */
    public int[] getIntArray() {
        int[] result = null;
        if (fTable.getItemCount() > 0) {
            // Only the first length() elements of the raw buffer are copied, so the result size
            // follows the live element count.
            int[] buffer = fIntArray.getRawBuf();
            result = new int[fIntArray.length()];
            System.arraycopy(buffer, 0, result, 0, fIntArray.length());
        }
        return result;
    }
    
    /**
     * @undocumented Implements ActionListener
     */
    public void actionPerformed(ActionEvent e) {
        // A negative row means nothing is selected, which makes the button append at the end;
        // otherwise it inserts before the selected row.
        int whichItem = ((Table) fTable).getFirstSelectedRow();
        if (DUP_CMD.equals(e.getActionCommand())) {
            // A null flag array means the panel was built from null; the else branch below handles
            // that case.
            if (fValidByRow != null) {
                String itemText = "";
                if (fDoubleArray != null) {
                    int oldcount = fDoubleArray.length();
                    double toAdd;
                    if (whichItem < 0) {  // append; at the end
						toAdd = 0.0;
                        fDoubleArray.append(toAdd);
                    } else {  // insert
                        // Insert duplicates the selected value: with [1.5, 2.0] and row 1
                        // selected, the buffer becomes [1.5, 2.0, 2.0] and the new row sits at
                        // index 1.
                        toAdd = fDoubleArray.getAt(whichItem);
                        fDoubleArray.insert(whichItem, toAdd);
                    }
                    itemText = Double.toString(toAdd);
                } else if (fIntArray != null) {
                    int oldcount = fIntArray.length();
                    int toAdd;
                    if (whichItem < 0) {  // append; at the end
						toAdd = 0;
                        fIntArray.append(toAdd);
                    } else {  // insert
                        toAdd = fIntArray.getAt(whichItem);
                        fIntArray.insert(whichItem, toAdd);
                    }
                    itemText = Integer.toString(toAdd);
                }
                // The table row goes to the same index as the buffer entry, keeping row i mapped
                // to element i.
                if (whichItem >= 0) {
                    fTable.addItem(itemText, whichItem); // insert one before
                } else {
                    fTable.addItem(itemText); // append at the end
                }
                // The new row holds a parsed value, so its flag is true; flags from whichItem
                // onward shift up by one to follow their rows.
                boolean[] b =  new boolean[fValidByRow.length + 1];
                if (whichItem < 0) {  // called 'append()'
                    System.arraycopy(fValidByRow, 0, b, 0, fValidByRow.length);
                    b[fValidByRow.length] = true;
                } else {  // called 'insert()'
                    System.arraycopy(fValidByRow, 0, b, 0, whichItem);
                    b[whichItem] = true;
                    System.arraycopy(fValidByRow, whichItem, b, 
                        whichItem + 1, fValidByRow.length - whichItem);
                }
                fValidByRow = b;
                // Every row's style is reset from the shifted flags so that red still marks the
                // rows whose values are invalid.
                for (int i = 0; i < fValidByRow.length; ++i ) {
                    ((Table)fTable).setCellStyle(i, 0, 
                        fValidByRow[i] ? null : fErrorStyle );
                }
            } else {  // Insert on 'empty' items -- new array
                // Starts a one-element array holding zero; for doubles the buffer is filled here
                // because initDouble only builds rows, while initInt appends the zero itself.
                if (fDoubleArray != null) {
                    fDoubleArray.append(0.0);
                    initDouble( new double[1] );
                } else if (fIntArray != null)
                    initInt( new int[1] );
            }            
        } else if (DEL_CMD.equals(e.getActionCommand())) {
            // Deletion uses the selected row; the Delete button is enabled only while
            // itemStateChanged sees a selection.
            fTable.removeItem(whichItem);
            if (fDoubleArray != null) {
				fDoubleArray.delete(whichItem, whichItem + 1);
            } else if (fIntArray != null) {
				fIntArray.delete(whichItem, whichItem + 1);
            }
            // Rebuilds the flags without the deleted entry and restyles each remaining row from
            // its flag.
            boolean[] b = new boolean[ fValidByRow.length - 1 ];
            int i = whichItem;
            // Rows before whichItem keep their index and their flag.
            while (i-- > 0) {
				b[i] = fValidByRow[i];
                ((Table)fTable).setCellStyle(i, 0, b[i] ? null : fErrorStyle );
            }
            i = whichItem;
            // In b[i++] = fValidByRow[i] the left index is taken before the increment, so each
            // step copies flag i+1 into slot i; deleting row 1 of flags [t, f, t] gives [t, t],
            // with row 1 styled from the old row 2.
            while (i < b.length) {
				b[i++] = fValidByRow[i];
                ((Table)fTable).setCellStyle(i - 1, 0, 
                    fValidByRow[i] ? null : fErrorStyle );
            }
            fValidByRow = b;
            fAppendInsertBtn.setLabel( APPEND_TEXT );
            fDeleteButton.setEnabled( false );
            // Selection moves to the same index, or to the last row if the deleted row was the
            // last one.
            int itemCount = fTable.getItemCount();
            if (itemCount > 0)
                fTable.setSelectedIndex( Math.min(itemCount - 1, whichItem));
        }
        // Runs after either button, because adding a valid row or removing an invalid one can flip
        // the overall flag.
        validityChanged();  // May have added or removed an item
    }
    
    /**
     * @undocumented
     */
    public void itemStateChanged(ItemEvent e) {
        // The first selected row decides whether the button inserts or appends and whether Delete
        // is usable.
        int selIndex = ((Table) fTable).getFirstSelectedRow();
        fAppendInsertBtn.setEnabled(true);
        fDeleteButton.setEnabled(selIndex >= 0);
        fAppendInsertBtn.setLabel( selIndex >= 0 ? INSERT_TXT : APPEND_TEXT );
    }
    
    /**
     * @undocumented
     * @return    <code>true</code> when every row holds a valid value, 
     *            <code>false</code> otherwise
     */
    public boolean isValueValid() {
        // Returns the cached flag rather than rescanning the rows.
        return fValid;
    }
    
    /**
     * @undocumented
     */
    public void addValueValidityListener(ValueValidityListener l) {
        fEars.addElement(l);
    }
    
    /**
     * @undocumented
     */
    public void removeValueValidityListener(ValueValidityListener l) {
        fEars.removeElement(l);
    }
    
    /**
     * @undocumented
     * @param valueValid    <code>true</code> or <code>false</code>
     */
    private synchronized void fireValidityEvent(boolean valueValid) {
        // Every listener receives the same event object, in the order the listeners were added.
        Enumeration listeners = fEars.elements();
        ValueValidityEvent vve = new ValueValidityEvent(this, valueValid);
        while (listeners.hasMoreElements())
            ((ValueValidityListener) listeners.nextElement()).valueValidityChanged(vve);
    }
    
    /**
     * Implements ValueListener:
     * 
     * <P>
     * Note that this only ever changes a single value at a time.
     * 
     * <P>
     * Pass valueValidityChanged() as necessary.
     * 
     * @param valueEvent          a <code>ValueEvent</code> as the table value changes
     */
	public void valueChanged(ValueEvent valueEvent) {
        // Starts as invalid, so an empty or null cell marks the row invalid without the red style,
        // while only text that fails to parse gets the error style.
        boolean valueValid = false;
        Style errorStyle = null;
        String data = (String) ((Table) fTable).getCellData(valueEvent.getRow(), valueEvent.getColumn());
		if ( !(data == null || data.length() == 0 )) {
			try {
				if (fDoubleArray != null) {
					// A valid value is written into the buffer at the row index; an invalid one
					// leaves the previous value in place, so the getters still return the last
					// good number.
					double doubleData = Double.valueOf(data).doubleValue();
					fDoubleArray.setAt(valueEvent.getRow(), doubleData);
				} else if (fIntArray != null) {
					// Integer.parseInt rejects text such as "2.5" or "3000000000", which makes the
					// row invalid.
					int intData = Integer.parseInt(data);
					fIntArray.setAt(valueEvent.getRow(), intData);
                }
				valueValid = true;
			} catch (NumberFormatException nfe) {
				errorStyle = fErrorStyle;
			}
		}
        // Overall validity is recomputed only when this row's flag actually changes.
        if (fValidByRow[valueEvent.getRow()] != valueValid) {  // row validity changed
            fValidByRow[valueEvent.getRow()] = valueValid;
            validityChanged();
        }
        // May be caused by entering incorrect datatype into empty cell,
        // or moving data around...
        ((Table) fTable).setCellStyle(valueEvent.getRow(), valueEvent.getColumn(), errorStyle);
	}
    
    private void validityChanged() {
        boolean b = true;
        // The loop stops at the first false flag, and an empty flag array leaves b true.
        for (int i=0; b && i < fValidByRow.length; b = fValidByRow[i++]);
        // Listeners are notified only when the overall flag changes, not on every edit.
        if (b != fValid ) {
            this.fValid = b;
            fireValidityEvent(b);
        }
    }
}
