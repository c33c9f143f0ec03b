package com.mathworks.page.dataread;

import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Style;

/**
 * DataTable is a Bean for displaying data read into Matlab.  Each
 * element in the table is right-justified.
 */
public class DataTable extends MWTable {
    /**
     * Fixed at construction; setTableData visits only this grid, ignoring extra data and clearing
     * cells the data does not reach.
     */
    private int nrows;
    private int ncols;
    
    /** Create DataTable with 10 rows and 10 columns. */
    public DataTable() {
        this(10, 10);
    }
    
    /** Create table with specified number of rows and columns. */
    public DataTable(int nrows, int ncols) {
        super(nrows, ncols);
	this.nrows = nrows;
	this.ncols = ncols;
        
        Options columnOptions = (Options) getColumnOptions();
        columnOptions.setAutoLabel(2);
	
	// Adjust preferred table size.
	setPreferredTableSize(6, 3);

	// Deactivate user editing and selection.
	setCursorType(0);
  
        // Define right justification
        getTableStyle().setHAlignment(2);
    }
  
    /**
     * Set strings into table.  Text is displayed in the highlighted style.
     */
    public void setStringData(String[][] strings) {
	setTableData(strings, true);
    }
    
    /** Set numeric strings into table. */
    public void setNumericData(String[][] strings) {
        setTableData(strings, false);
    }
    
    /**
     * Set possibly-numeric strings into table.  Cells whose flag is 0 get the
     * default style; cells whose flag is 1 get the highlighted style.
     */
    public void setMixedData(String[][] strings, double[][] numberFlag) {
        setTableData(strings, false, numberFlag);
    }
    
    /**
     * Write the text into the table, using the specified style.
     */
    private void setTableData(String[][] strings, boolean bold) {
        setTableData(strings, bold, null);
    }
    
    /**
     * Write the specified 2-D value into the table.
     */
    private void setTableData(String[][] strings, boolean bold, double[][] numberFlag) {
        // A null array clears every cell in the grid.
        if (strings == null)
	    strings = new String[0][0];

        // Active text uses the highlighted style.
        String oldStr = "";
	String newStr = "";
        // One style instance is shared by every highlighted cell set in this call.
        Style newStyle = new Style(256);
        
	// Every call visits nrows x ncols cells, e.g. 100 for the default 10 x 10.
	for (int r = 0; r < nrows; r++){
            for (int c = 0; c < ncols; c++) {
                // Rows may be ragged. When numberFlag is given, it must cover every cell that
                // strings covers, since it is indexed without a length check.
                if (strings.length>r && strings[r].length>c) {
                    // Set cell value if it has changed.
		    boolean needPaint = false;
		    newStr = strings[r][c];
                    oldStr = (String)getCellData(r,c);

                    // Choose the appropriate style based on the "bold"
                    // setting and the numeric setting for that cell.
                    if (bold || (numberFlag != null && numberFlag[r][c] == 1.0)) {
                        setCellStyle(r, c, newStyle);
        		needPaint = true;
                    } else if (numberFlag == null || numberFlag[r][c] == 0.0) {
                        setCellStyle(r, c, null);
        		needPaint = true;
                    }
                    
                    if (oldStr==null || !oldStr.equals(newStr)) {
                        setCellData(r, c, newStr);
			// A changed value goes through setCellData, so the separate single-cell repaint is
			// skipped.
			needPaint = false;
                    }
		    
		    if (needPaint)
	                repaint(r,c,r,c);
                } else {
                    // Set cell value to null if it's set.
                    if (getCellData(r,c)!=null)
                        setCellData(r,c,null);
                }
            }
	}
    }
}
