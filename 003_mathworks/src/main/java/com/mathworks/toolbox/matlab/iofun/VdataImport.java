/*
 * Builds a Swing pane for importing part of a Vdata table: which fields, the first record and how
 * many records to read. Editing the first-record field recomputes the record count so the range
 * runs to the last row. doImport checks the first record, the count and the field selection in
 * that order, builds a nine-slot argument array plus a readable hdfread command, and passes the
 * array to fevalConsoleOutput. The inherited node field is cast to VdataNode by the listener,
 * doReset and doImport, so it must hold a VdataNode before any of them runs.
 */
package com.mathworks.toolbox.matlab.iofun;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class VdataImport extends abstractImportPane 
{
    /**
     * Field names shown for selection; JList defaults to multiple-interval selection, so several
     * fields can be picked.
     */
    private JList fields;
    private JTextField firstRecord;
    private JTextField numRecords;

    public VdataImport()
    {
        TitledBorder tb;
        JComponent label, line, p;
        
        // setup panel border
        tb = BorderFactory.createTitledBorder( 
                     hdfResourceBundle.getString( "import.label") + ": Vdata") ;
        tb.setTitleFont( new Font("Dialog", Font.BOLD, 12));
        this.setBorder( tb);
        
        // setup list of fields
        label = new JLabel(hdfResourceBundle.getString( "list.fields"));
        label.setAlignmentX(LEFT_ALIGNMENT);
        leftA.setLayout(new BoxLayout( leftA, BoxLayout.Y_AXIS));
        leftA.add(label);
        fields = new JList();
        fields.setVisibleRowCount(4);
        JScrollPane scroll = new JScrollPane(fields);
        scroll.setAlignmentX(LEFT_ALIGNMENT);
        // The 200 width cap keeps the BoxLayout column from stretching the list across the pane.
        scroll.setMaximumSize(new Dimension(200,5));
        fields.setAlignmentX(LEFT_ALIGNMENT);
        leftA.add(scroll);
        leftA.add(Box.createVerticalGlue());
        
        // setup subset parameters
        line = new JPanel();
        line.setLayout(new BoxLayout( line, BoxLayout.X_AXIS));
        // Sets the left indent and a minimum height of 150 for the subset row.
        line.add(Box.createRigidArea(new Dimension(60,150)));
        
        p = new JPanel();
        p.setLayout(new BoxLayout( p, BoxLayout.Y_AXIS));
        label = new JLabel(hdfResourceBundle.getString( "subset.firstrecord"));
        label.setAlignmentX(LEFT_ALIGNMENT);
        p.add(label);
        firstRecord = new JTextField("1");
        firstRecord.setEditable(true);
        firstRecord.setColumns(10);
        firstRecord.setMaximumSize(new Dimension(200,20));
        firstRecord.setAlignmentX(LEFT_ALIGNMENT);
        // All three callbacks do the same work: parse the first record and set the count to
        // numRows - first + 1, the records from there to the end, e.g. numRows 100 and first 25
        // give 76. Text that is not an integer, such as an empty field mid-edit, throws
        // NumberFormatException and leaves the count unchanged. No range check is made here;
        // doImport does that.
        firstRecord.getDocument().addDocumentListener(
            new DocumentListener()
            {
                public void changedUpdate(DocumentEvent e)
                {
                    Integer firstRec;
                    
                    try
                    {
                        firstRec = new Integer(firstRecord.getText());
                        numRecords.setText("" + (((VdataNode) node).numRows - firstRec.intValue() + 1));
                        numRecords.repaint();
                    }
                    catch(NumberFormatException ex) {}
                }
                public void insertUpdate(DocumentEvent e)
                {
                    Integer firstRec;
                    
                    try
                    {
                        firstRec = new Integer(firstRecord.getText());
                        numRecords.setText("" + (((VdataNode) node).numRows - firstRec.intValue() + 1));
                        numRecords.repaint();
                    }
                    catch(NumberFormatException ex) {}
                }
                public void removeUpdate(DocumentEvent e) 
                {
                    Integer firstRec;
                    
                    try
                    {
                        firstRec = new Integer(firstRecord.getText());
                        numRecords.setText("" + (((VdataNode) node).numRows - firstRec.intValue() + 1));
                        numRecords.repaint();
                    }
                    catch(NumberFormatException ex) {}
                }
            }
        );
        p.add(firstRecord);
        p.add(Box.createRigidArea(new Dimension(0,10)));
        label = new JLabel(hdfResourceBundle.getString("subset.numrecords"));
        label.setAlignmentX(LEFT_ALIGNMENT);
        p.add(label);
        // Starts empty; doReset, the listener or restored settings fill it.
        numRecords = new JTextField("");
        numRecords.setEditable(true);
        numRecords.setColumns(10);
        numRecords.setMaximumSize(new Dimension(200, 20));
        numRecords.setMinimumSize(new Dimension(100, 20));
        numRecords.setAlignmentX(LEFT_ALIGNMENT);
        p.add(numRecords);
        line.add(p);
        line.add(Box.createHorizontalGlue());
        
        centerPane.setLayout( new BoxLayout( centerPane, BoxLayout.Y_AXIS));
        centerPane.add( line);
        centerPane.add( Box.createVerticalGlue());
    }
    
    public String getNumRecords()
    {
        return numRecords.getText();
    }
    
    public void setNumRecords( String nr) 
    {
        numRecords.setText( nr);
    }
    
    
    /**
     * Indices come back in ascending order, as JList returns them.
     */
    public int[] getFieldSelections()
    {
        return fields.getSelectedIndices();
    }

    
    public void setFieldSelections( int[] i) 
    {
        fields.setSelectedIndices( i);
    }
    
    
    public String getFirstRecord()
    {
        return firstRecord.getText();
    }
    
    
    public void setFirstRecord( String fr) 
    {
        firstRecord.setText( fr);
    }
    
    
    public void setListData( Object[] oa)
    {
        fields.setListData( oa);
    }
    
    
    /**
     * Runs the superclass reset first, then sets first record 1, count of all rows and no fields
     * selected. Setting the first record also fires the listener, which writes the same count.
     */
    public void doReset( ActionEvent e)
    {
        VdataNode n;
            
        reset( e);  // superclass method used first
        n = (VdataNode) node;
        firstRecord.setText( "1");
        numRecords.setText( String.valueOf( n.numRows));
        fields.clearSelection();
    }
    
    
    /**
     * Each failure path shows a message, re-enables the button that fired the event and sets the
     * default cursor before returning, so nothing is run.
     */
    public void doImport( ActionEvent e)
    {
        Integer firstRecNum, numRecs;
        int i;
        Object[] selections, args;
        String fieldList, fevalName, cmd;
        Cursor c;
        JButton source;
        VdataNode n;
        
        fevalName = new String();
        fevalName = "hdftoolswitchyard";
        // Nine slots, filled by position further down.
        args = new Object[9];
        n = (VdataNode) node;
        
        // Determine first record number and number of records to read
        source = (JButton) e.getSource();
        try
        {
            // The count is parsed in this same try, so count text that is not an integer also
            // reaches this catch.
            firstRecNum = new Integer(firstRecord.getText());
            numRecs = new Integer(numRecords.getText());
            
            // The first record must be in 1..numRows; an out-of-range value throws the same
            // exception, so bad text and bad range share one message.
            if( firstRecNum.intValue() < 1 || 
               firstRecNum.intValue() > n.numRows) throw(
                  new NumberFormatException());
        }
        catch (NumberFormatException ex)
        {
            JOptionPane.showMessageDialog(null, 
                hdfResourceBundle.getString("err.firstrecord") +
                " " + n.numRows + ".");
            // Setting "1" fires the listener, which sets the count to numRows.
            firstRecord.setText("1");
            source.setEnabled(true);
            c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            setCursor(c);
            return;
        }
        
        
        try
        {
            // The count must fit after the first record: with numRows 100 and first 25 it must be
            // 1..76, so 80 fails, and the message and the reset field both show 76.
            if( numRecs.intValue() < 1 || numRecs.intValue() >
               (n.numRows - firstRecNum.intValue() + 1)) throw(
                new NumberFormatException());
        }
        catch (NumberFormatException ex)
        {
            JOptionPane.showMessageDialog(null, 
                hdfResourceBundle.getString("err.numrecords") + 
                " " +  (n.numRows - firstRecNum.intValue() + 1) + ".");
            numRecords.setText( "" + (n.numRows - firstRecNum.intValue() + 1));
            source.setEnabled(true);
            c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            setCursor(c);
            return;
        }
    
        // Check that something is selected
        if( fields.isSelectionEmpty()) 
        {
            JOptionPane.showMessageDialog(null, 
                hdfResourceBundle.getString("err.selectfield"));
            source.setEnabled(true);
            c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            setCursor(c);
            return;
        } 
        // Values come in index order; the String casts need the list data to be Strings.
        selections = fields.getSelectedValues();
        fieldList = new String();
        // Joins names with commas and no trailing comma: a, b, c gives "a,b,c".
        for (i = 0; i < selections.length; i++)
        {
            if( i == selections.length - 1) 
            {
                fieldList += ((String)selections[i]);
            }
            else 
            {
                fieldList += (((String) selections[i]) + ",");
            }
        }
        
        
        args[0] = "hdfguiread";
        // The meta-data choice is passed as 1 or 0.
        if (importMetaData.isSelected())
            args[1] = new Integer(1);
        else
            args[1] = new Integer(0);
        args[2] = new Integer(node.getType());
        args[3] = filename;
        args[4] = dataSetName;
        args[5] = mlVarName.getText();
        args[6] = fieldList;
        args[7] = firstRecNum;
        args[8] = numRecs;
        // Display command in console
        mlCommand.setScrollOffset(0);
        cmd = args[5] + " = hdfread(" + "'" + filename + "'" +
                ","  + "'" + dataSetName + "'" + "," +
                "'Fields'," + "'" + fieldList + "'" + "," + 
                "'FirstRecord'," + firstRecNum + "," +
                "'NumRecords'," + numRecs + ");";
        mlCommand.setText( cmd);
        // Scroll offset and caret at 0 keep the start of a long command in view.
        mlCommand.setCaretPosition(0);
        
        
        // Calls hdftoolswitchyard with the argument array; an importObserver made from the event
        // receives the result.
        fMatlab.fevalConsoleOutput( fevalName, args, 3, 
                                   new importObserver( e));
    }
}
