/*
 * Table panel that edits an array of HGColor as red, green and blue text columns plus a swatch
 * column. fColorVector holds the HGColor objects in the same order as the table rows. Append,
 * insert and delete update both the table, through addDataRow, and the vector. Valid edits change
 * the matching HGColor in place through valueChanged, and getArray copies the vector out.
 */
package com.mathworks.hg.types;

import com.mathworks.mwt.table.Options;

import java.util.Vector;

public class HGColorArrayEditPanel extends EditPanelWithTable {
    
    /**
     * Stays null until colors are passed in or the first append.
     */
    private Vector fColorVector;
    
	public HGColorArrayEditPanel(final HGColor[] colors) {
        // Ten preferred rows, each four columns wide.
        super(10, 4);
		((Options)getTable().getColumnOptions()).setHeaderVisible(true);
        ((Options)getTable().getColumnOptions()).setResizable(false);
        getTable().setColumnHeaderData(0,"red");  //NOI18N
        getTable().setColumnHeaderData(1,"green");  //NOI18N
        getTable().setColumnHeaderData(2,"blue");  //NOI18N
        getTable().setColumnHeaderData(3,"Swatch");  //NOI18N
        // Null colors leave both the table and the vector empty.
        if (colors != null) {
            // Add the color coordinates to the table
            fColorVector = new Vector(colors.length, 20);
            for (int i = 0; i < colors.length; i++) {
                addColor(i, colors[i]);				
                fColorVector.addElement(colors[i]);
            }
        }
	}
    
    /**
     * @return the currently edited array
     */
    public HGColor[] getArray() {
        HGColor[] array = null;
        // A missing or empty list yields null rather than an empty array.
        if (fColorVector != null && fColorVector.size() > 0) {
            array = new HGColor[fColorVector.size()];
            fColorVector.copyInto(array);
        }
        return array;
    }
    
    private void addColor(int index, HGColor color) {
        // red, green, blue, color
        addDataRow(index,new Object[] {
            Double.toString(color.getRed()), 
            Double.toString(color.getGreen()), 
            Double.toString(color.getBlue()), 
            HGColor.getColor(color)});
    }

    public void doAppend() {
        HGColor hgc = null;
        // The first row defaults to white (1,1,1); later appends copy the last color.
        if (fColorVector == null || fColorVector.size() == 0) {
			fColorVector = new Vector(10,20);
			hgc = new HGColor(1.0,1.0,1.0); // default;
        } else {
            // Create a new entry with the last value in it
            HGColor ell = (HGColor)fColorVector.lastElement();
            hgc = new HGColor(ell.getRed(), ell.getGreen(), ell.getBlue());            
        }
        addColor(getLastRowIndex()+1,hgc);
        fColorVector.addElement(hgc);     
    }
    
    public void doInsert(int position) {
        // Create a new entry with the value selected
        HGColor ell = (HGColor)fColorVector.elementAt(position);
        HGColor hgc = new HGColor(ell.getRed(), ell.getGreen(), ell.getBlue());
        fColorVector.insertElementAt(hgc, position);
        addColor(position,hgc);      
    }
    
    public void doDelete(int position) {
        fColorVector.removeElementAt(position);
    }
	
    /**
     * Accepts a color component between 0 and 1, stores it and updates the swatch.
     */
    public boolean valueChanged(int row, int column, Object value) {
        boolean valid = false;
        double newDouble = 0;
        String str = (String)value; 
        // Empty, non-numeric or out-of-range text is invalid and leaves the color unchanged. For
        // example, "0.5" in column 1 sets green to 0.5, while "1.2" is rejected.
        if (str != null && str.length() != 0) {
            try {
                newDouble = Double.valueOf(str).doubleValue();
                if (newDouble >= 0 && newDouble <= 1) {
                    HGColor color = (HGColor)fColorVector.elementAt(row);
                    if (column == 0) {
                        color.setRed(newDouble);
                    } else if (column == 1) {
                        color.setGreen(newDouble);
                    } else if (column == 2) {
                        color.setBlue(newDouble);
                    }
                    valid = true;
                    // After each valid change the swatch in column 3 is refreshed and marked
                    // valid.
                    setCellData(row, 3,HGColor.getColor(color));
                }
            } catch (NumberFormatException e) {}            
        }
        return valid;
    }
}
