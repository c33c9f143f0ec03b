package com.mathworks.toolbox.matlab.iofun;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  DataTable is a GridLayout containing a matrix of JTextFields with
 * designated column and row headers.  This class is used by SDSImport to
 * handle start, step, length, and dimension information.
 */
class DataTable extends JPanel {
    /**
     * Reassigned for every field created, so after construction it refers to the last Length field
     * added.
     */
    private JTextField tableCell;
    private int rows;
    private int columns;

    /**
     * This class is used as a single length-limiting document listener.  It
     * applies to a single row of Length JTextFields (GUI text boxes that
     * hold the length parameter).  When values in either the Start or
     * Increment column change, this listener fires, and causes the Length
     * value in its row to update itself to whatever amount of space is
     * left short of the dimension's total data points (the value that was
     * passed to lengthListener's constructor as dimensionSize).
     */
    class lengthListener implements DocumentListener {
        /**
         * Length is (dimensionSize - (start - 1)) / step with integer division. For a size of 10,
         * start 3 and step 2, that is (10 - 2) / 2 = 4.
         */
        int row, maxLength, dimensionSize;
        
        /**
         * length is the dimension's total number of points and is kept as dimensionSize.
         */
        public lengthListener(int row, int length) {
            this.row = row;
            this.dimensionSize = length;
        }
        
        public void changedUpdate(DocumentEvent e) {
            // Any parse or divide failure leaves the Length field as it was. Empty or non-integer
            // text throws NumberFormatException, and a step of 0 throws ArithmeticException.
            try {
                maxLength = (dimensionSize - (getValueAt(row, 0) - 1)) / getValueAt(row, 1);
                // This writes into the Length field's document, so the listener must not be
                // attached to column 2. Swing forbids changing a document from inside its own
                // notification.
                setValueAt(maxLength, row, 2);
                repaint();
            } catch (NumberFormatException nfe) {
                // do nothing
            } catch (ArithmeticException ae) {
                // do nothing
            }
        }
        
        public void insertUpdate(DocumentEvent e) {
            // Same recalculation as changedUpdate, for typed or pasted text.
            try {
                maxLength = (dimensionSize - (getValueAt(row, 0) - 1)) / getValueAt(row, 1);
                setValueAt(maxLength, row, 2);
                repaint();
            } catch (NumberFormatException nfe) {
                // do nothing
            } catch (ArithmeticException ae) {
                // do nothing
            }
        }
        
        public void removeUpdate(DocumentEvent e) {
            // Same recalculation. Clearing the field leaves empty text, which fails to parse, so
            // Length is not changed.
            try {
                maxLength = (dimensionSize - (getValueAt(row, 0) - 1)) / getValueAt(row, 1);
                setValueAt(maxLength, row, 2);
                repaint();
            } catch (NumberFormatException nfe) {
                // do nothing
            } catch (ArithmeticException ae) {
                // do nothing
            }
        }
    }

    /**
     * Creates a DataTable with one row of labels and textboxes per
     * dimension.
     *
     * @param numRows the number of dimensions in the Scientific Data Set
     */
    public DataTable(int numRows) {
        super();
        
        // One extra grid row holds the column headings.
        int gridRows = numRows + 1;
        int gridColumns = 4;
        // storeValues and restoreValues go over the Start, Step and Length fields of each row.
        rows = numRows;
        columns = 3;
        
        int columnGap = 0;
        int rowGap = 0;
        tableCell = new JTextField();
        // GridLayout fills row by row, so the heading row goes first, then a label and three
        // fields per row. The accessors' index arithmetic depends on this order. The height cap is
        // 15 pixels per grid row plus one, so 3 dimensions give (4 + 1) * 15 = 75.
        setLayout(new GridLayout(gridRows, gridColumns, columnGap, rowGap));
        // Limit how far the table can stretch.
        setMaximumSize(new Dimension(300, (gridRows + 1) * 15));
        
        // Lay out the column heads: dimension, Start, Step, Length.
        JLabel dim = new JLabel(hdfResourceBundle.getString("table.dim"), JLabel.CENTER);
        dim.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        dim.setMaximumSize(new Dimension(90, 10));
        add(dim);
        JLabel start = new JLabel(hdfResourceBundle.getString("table.start"), JLabel.CENTER);
        start.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        start.setMaximumSize(new Dimension(90, 10));
        add(start);
        JLabel incr = new JLabel(hdfResourceBundle.getString("table.incr"), JLabel.CENTER);
        incr.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        incr.setMaximumSize(new Dimension(90, 10));
        add(incr);
        JLabel length = new JLabel(hdfResourceBundle.getString("table.length"), JLabel.CENTER);
        length.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        length.setMaximumSize(new Dimension(90, 10));
        add(length);
        
        /*
         * Add sequential row numbers, each followed by three empty text
         * fields.
         */
        for (int i = 1; i < gridRows; i++)
        {
            // Row labels count from 1, while row arguments to the accessors count from 0.
            JLabel num = new JLabel(String.valueOf(i), JLabel.CENTER);
            num.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            num.setMaximumSize(new Dimension(90, 10));
            add(num);
            
            tableCell = new JTextField();
            tableCell.setMaximumSize(new Dimension(90, 10));
            add(tableCell);
            
            tableCell = new JTextField();
            tableCell.setMaximumSize(new Dimension(90, 10));
            add(tableCell);
            
            tableCell = new JTextField();
            tableCell.setMaximumSize(new Dimension(90, 10));
            add(tableCell);
        }
    }

    public int getNumRows() {
        return rows;
    }

    public int getNumColumns() {
        return columns;
    }

    /*
     * The JTextField for (row, column) sits at component index
     * (row + 1) * 4 + (column + 1), which skips the header row and the
     * row-number label at the start of each row.
     */
    public void setValueAt(int value, int row, int column) {
        JTextField temp;
        // Row 0, column 0 is component 5. With 3 dimensions, the last field (row 2, column 2) is
        // component 15. Columns run 0 to 2; column 3 would land on the next row's label and fail
        // the cast.
        temp = (JTextField)getComponent(((row + 1) * 4) + (column + 1));
        temp.setText(String.valueOf(value));
    }
  
    public int getValueAt(int row, int column) {
        JTextField temp;
        temp = (JTextField)getComponent(((row + 1) * 4) + (column + 1));
        // Throws NumberFormatException for empty or non-integer text, which callers use to detect
        // bad input.
        return new Integer(temp.getText()).intValue();
    }

    /**
     * Reads all the values that the user has typed in the DataTable and
     * saves them in a String[] array, which it returns.
     * 
     * @return The String[] array that holds the user's input.
     */
    public String[] storeValues(){
        JTextField temp;
        String[] _result = new String[rows * columns];
        // Entries are laid out row by row, with the columns of each row together.
        int i = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                temp = (JTextField)getComponent((((row + 1) * 4) + (column + 1)));
                _result[i] = temp.getText();
                i++;
            }
        }
        return _result;
    }
  
    /** 
     * Writes the values from the parameter that is passed in, to the
     * DataTable that is currently displayed. Used for when a different
     * object is clicked on in the JTree, then clicked on again.
     *
     * @param values A set of values previously returned by storeValues();
     */
    public void restoreValues(String[] values){
        JTextField temp;
        int i = 0;
        // A null array leaves every field as it is, so a node with nothing stored keeps the
        // table's current values.
        if (values != null) {
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    temp = (JTextField)getComponent((((row + 1) * 4) + (column + 1)));
                    // values is read in the same row-major order that storeValues writes it.
                    temp.setText(values[i]);
                    i++;
                }
            }  
        }
    }

    /**
     * Attaches a lengthListener to a cell, so that the length cell in the
     * same row is recalculated whenever that cell changes.
     *
     * @param row The row of the cell.
     * @param column the section of the row (0 = start, 1 = increments,
     * 2 = length)
     * @param length The total size of the dimension in this row.
     */
    public void setLengthListener(int row, int column, int length) {
        // Whichever column it is attached to, the listener recomputes this row's Length from the
        // row's Start and Step fields.
        setDocumentListener(row, column, new lengthListener(row,
        length));
    }
    
    public void setDocumentListener(int row, int column, DocumentListener listener) {
        JTextField d = (JTextField)getComponent(((row + 1) *
        4) + (column + 1));
        // Listeners add up, so calling this twice on one cell runs both on every change.
        d.getDocument().addDocumentListener(listener);
    }
}
