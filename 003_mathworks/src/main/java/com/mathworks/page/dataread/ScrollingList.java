package com.mathworks.page.dataread;

import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Style;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

/**
 * ScrollingList is a scrolling Bean that displays the Matlab workspace.  Has
 * optional checkboxes for letting users select individual items.  This is
 * not intended to be used with variable-height items.  It should work with
 * items varying in width.
 */
public class ScrollingList extends MWListbox {
    private static ResourceBundle sRes = 
            ResourceBundle.getBundle("com.mathworks.page.dataread.resources.RES_dataread");

    /** Create ScrollingList sized to hold 5 items. */
    public ScrollingList() {
	// Handle edits ourselves.
        Style checkBoxStyle = new Style();
        checkBoxStyle.setEditable(true);
        checkBoxStyle.setHGridVisible(false);
	checkBoxStyle.setVGridVisible(false);
        checkBoxStyle.setHAlignment(1);
        
        // Columns that contain strings should be left justifed.  Number columns
	// should be right justified.
	Style labelLjStyle = new Style();
        labelLjStyle.setHGridVisible(false);
	labelLjStyle.setVGridVisible(false);
        labelLjStyle.setEditable(true);
        labelLjStyle.setHAlignment(0);
        
	Style rightJustStyle = new Style();
        rightJustStyle.setHGridVisible(false);
	rightJustStyle.setVGridVisible(false);
        rightJustStyle.setHAlignment(2);

        Style numRightJustStyle = new Style();
        numRightJustStyle.setHGridVisible(false);
	numRightJustStyle.setVGridVisible(false);
        numRightJustStyle.setHAlignment(1);

	Style numLeftJustStyle = new Style();
        numLeftJustStyle.setHGridVisible(false);
	numLeftJustStyle.setVGridVisible(false);
        numLeftJustStyle.setHAlignment(0);

        setExpandColumn(1);
        // Column layout: 0 check box (Boolean), 1 name, 2 size, 3 bytes, 4 class.
        setColumnCount(5);
	
	getHScrollbarOptions().setMode(1);

        setColumnHeaderData(0, "");
        setColumnStyle(0, checkBoxStyle);
        setColumnWidth(0, 25);
	setColumnHeaderData(1, sRes.getString("header.variable"));
        // Columns 1 to 4 get alignments 0, 1, 2, 1. Only the bytes column uses 2.
        setColumnStyle(1, numLeftJustStyle);	
	setColumnHeaderData(2, sRes.getString("header.size"));
        setColumnStyle(2, numRightJustStyle);	
	setColumnHeaderData(3, sRes.getString("header.bytes"));
        setColumnStyle(3, rightJustStyle);	
	setColumnHeaderData(4, sRes.getString("header.class"));
        setColumnStyle(4, numRightJustStyle);	

	// Show column headers.
        Options columnOptions = (Options) getColumnOptions();
	columnOptions.setHeaderVisible(true);
        getColumnOptions().setDefaultWidth(50);
    }

    
    public boolean isSelected(int i) {
            boolean selected = false;
            // A row with no value in column 0 counts as unselected. A non-Boolean value throws
            // ClassCastException.
            if (getCellData(i, 0) != null)
		selected = ((Boolean)getCellData(i, 0)).booleanValue();
            return selected;
    }

    
    /**
     * Returns the label for image-resource rows and null for any other kind of value.
     */
    public String getName(int index) {
            String out = null;
            Object data = getCellData(index, 1);
            if (data instanceof String)
		out = (String)data;
            else if (data instanceof LabeledImageResource)
	        out = ((LabeledImageResource)data).getLabel();
            return out;
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        Insets insets = getInsets();
        int h = getRowOptions().getDefaultHeight();
        int w = getColumnOptions().getDefaultWidth();
        // Height always fits 5 rows, whatever the item count. Width is default width times column
        // count, e.g. 50 x 5 = 250 plus insets.
        d.height = h * 5 + insets.top + insets.bottom;
        d.width = w * getColumnCount() + insets.left + insets.right;
        return d;
    }

    public void addItem(LabeledImageResource name, int[] dims, int b, String className, int n) {
	// Builds the row with an empty name, then replaces column 1 with the resource. This relies on
	// the new row being last.
	addItem("", dims, b, className, n);
        int r = getItemCount()-1;
        setCellData(r,1,name);
    }

    /** 
     * Add a row to the Matlab workspace display table.
     *
     * @param name the variable name
     * @param dims an array indicating each element's length in each dimension
     * @param b the size in bytes
     * @param className the class name
     * @param whos the number of dimensions
     */
    public void addItem(String name, int[] dims, int b, String className, int whos) {
        super.addItem("");
	
		// Assign new row variables.
		int r = getItemCount()-1;
		// New rows start checked.
		setCellData(r,0,new Boolean(true));
		setCellData(r,1,name);

		String dimString = "";
	
		// Construct dimension label.
		if (whos<4) {
			for (int i=0; i<whos; i++) {
				dimString = dimString + dims[i];
				if (i<whos-1)
					dimString = dimString + "x";
			}
			setCellData(r, 2, dimString);
		} else {
			setCellData(r, 2, new StringBuffer().append(whos).append("D").toString());
		}
		
		// Set bytes cell value.
		setCellData(r,3,b+"");
		
		// Set type cell value.
		setCellData(r,4, className);        
	}
}
