package com.mathworks.toolbox.matlab.iofun;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An SDSImport object controls the behavior of all the Java-based user
 * import controls for an HDF Scientific Data Set.
 * 
 * The user can select the variable name (MATLAB style), designate
 * Metadata import, define the start/increment/length data, and see the
 * equivalent MATLAB command.
 */
class SDSImport extends abstractImportPane {
    private dimInfo[] dimensionInfo;
    private DataTable table;
    private int dataSize;

    /**
     * This class is used as a single length-limiting document listener. It
     * applies to a single row of Length JTextFields (GUI text boxes that
     * hold the length parameter). When values in either the Start or
     * Increment column change, this listener fires, and causes the Length
     * value in its row to update itself to whatever amount of space is
     * left short of the dimension's total data points.
     */
    class lengthListener implements DocumentListener {

        int row, column, maxLength;

        /**
         * Just the constructor, which takes the row that will be changing
         * somewhere along the line.
         */
        public lengthListener(int i) {
            row = i;
        }

        public void changedUpdate(DocumentEvent e) {
            try {
                maxLength = (dimensionInfo[row].size - (table.getValueAt(row, 0) - 1))
                        / table.getValueAt(row, 1);
                table.setValueAt(maxLength, row, 2);
                table.repaint();
            } catch (NumberFormatException nfe) {
            // do nothing
            } catch (ArithmeticException ae) {
            // do nothing
            }
        }

        public void insertUpdate(DocumentEvent e) {
            try {
                maxLength = (dimensionInfo[row].size - (table.getValueAt(row, 0) - 1))
                        / table.getValueAt(row, 1);
                table.setValueAt(maxLength, row, 2);
                table.repaint();
            } catch (NumberFormatException nfe) {
            // do nothing
            } catch (ArithmeticException ae) {
            // do nothing
            }
        }

        public void removeUpdate(DocumentEvent e) {
            try {
                maxLength = (dimensionInfo[row].size - (table.getValueAt(row, 0) - 1))
                        / table.getValueAt(row, 1);
                table.setValueAt(maxLength, row, 2);
                table.repaint();
            } catch (NumberFormatException nfe) {
            // do nothing
            } catch (ArithmeticException ae) {
            // do nothing
            }
        }
    }

    /**
     * Initializes the panel, giving it a border and labeling it
     */
    public SDSImport() {
        super();
        // Set the title on the Import pane's border
        TitledBorder tb = BorderFactory.createTitledBorder(
                hdfResourceBundle.getString("import.label") + ": Scientific Data Set");
        tb.setTitleFont(new Font("Dialog", Font.BOLD, 12));
        setBorder(tb);

        // Prepare the panel for incoming data
        leftA.setAlignmentX(LEFT_ALIGNMENT);
        leftA.setMaximumSize(new Dimension(10, 100));
        rightA.setMaximumSize(new Dimension(10, 100));
    }

    /**
     * Sets up the DataTable (the rows of labels and textboxes) for the
     * selected node, with start and increment set to 1 and length set to
     * the dimension size.
     * 
     * @param value The current Node the user has selected. Necessary for the
     * DataTable's construction.
     */
    public void addDataTable(abstractHDFNode value) {
        // A fresh table is built each time, so the previous node's values are dropped unless they
        // are restored afterwards.
        table = new DataTable(value.getDimInfo().length);
        for (int i = 0; i < value.getDimInfo().length; i++) {
            // Defaults are written before the listeners are attached, so these writes do not
            // trigger a Length recalculation.
            table.setValueAt(1, i, 0);
            table.setValueAt(1, i, 1);
            table.setValueAt(value.getDimInfo()[i].size, i, 2);
            // Only Start and Step get listeners. Length is written by them, not watched.
            table.setLengthListener(i, 0, value.getDimInfo()[i].size);
            table.setLengthListener(i, 1, value.getDimInfo()[i].size);
        }

        // Clears the previous table. The rigid area keeps a 15 by 60 gap before the new one.
        centerPane.removeAll();
        centerPane.add(Box.createRigidArea(new Dimension(15, 60)));
        centerPane.add(table);
        table.repaint();
    }

    /** Reads this object's values from the DataTable */
    public String[] storeTableValues() {
        return table.storeValues();
    }

    /** Writes the passed-in values to this object's DataTable */
    public void restoreTableValues(String[] values) {
        table.restoreValues(values);
    }

    /**
     * Runs the actual command to import the SDS object into MATLAB space,
     * and shows the equivalent hdfread command.
     * 
     * @param e The event that triggered this method (i.e. the Import
     * Scientific Data Set button)
     */
    public void doImport(ActionEvent e) {
        String switchyard = "hdftoolswitchyard";
        // Slots are: command name, metadata flag, node type, file, data set, variable name, then
        // the start, step and length arrays.
        Object[] args = new Object[9];
        double[] startValues = new double[node.getDimInfo().length];
        double[] incrValues = new double[node.getDimInfo().length];
        double[] lengthValues = new double[node.getDimInfo().length];
        // Assumes the event came from a JButton. The button is re-enabled here only on the failure
        // path.
        JButton source = (JButton)e.getSource();

        // Space-separated start, increment and length values for the
        // displayed command.
        String startText = "";
        String incrText = "";
        String lengthText = "";
        for (int i = 0; i < node.getDimInfo().length; i++) {
            try {
                startValues[i] = table.getValueAt(i, 0);
                incrValues[i] = table.getValueAt(i, 1);
                lengthValues[i] = table.getValueAt(i, 2);

                // Format the data for the command-line display.
                startText += startValues[i] + " ";
                incrText += incrValues[i] + " ";
                lengthText += lengthValues[i] + " ";
                // Zero or negative entries go through the same catch as unparsable text, so both
                // show the err.lessthanone message.
                if (startValues[i] < 1 || incrValues[i] < 1
                        || lengthValues[i] < 1) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(null,
                        hdfResourceBundle.getString("err.lessthanone"));
                // No MATLAB call follows on this path, so the button and cursor are restored
                // before returning.
                source.setEnabled(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return;
            }
        }

        args[0] = "hdfguiread";
        if (importMetaData.isSelected()) {
            // The metadata choice is passed as 1 or 0.
            args[1] = new Integer(1);
        } else {
            args[1] = new Integer(0);
        }
        args[2] = new Integer(node.getType());
        args[3] = filename;
        args[4] = dataSetName;
        args[5] = mlVarName.getText();
        args[6] = startValues;
        args[7] = incrValues;
        args[8] = lengthValues;

        // For file f.hdf, data set temp, variable x and one dimension of size 10 at defaults, this
        // gives x = hdfread('f.hdf','temp','Index', {[1.0 ],[1.0 ],[10.0 ]});
        matlabCommand = args[5] + " = hdfread(" + "'" + filename + "'"
                + "," + "'" + dataSetName + "'" + "," + "'Index', {"
                + "[" + startText + "]" + "," + "[" + incrText + "]"
                + "," + "[" + lengthText + "]" + "});";
        mlCommand.setText(matlabCommand);
        mlCommand.setCaretPosition(0);

        // Call MATLAB to import this SDS object.
        fMatlab.fevalConsoleOutput(switchyard, args, 3,
                new importObserver(e));
    }

    /**
     * Resets the selections and puts the table back to its defaults: start
     * and increment 1, length the full dimension size.
     * 
     * @param e The event that triggered the call (from a click on the Reset
     * Selections button)
     */
    public void doReset(ActionEvent e) {
        super.reset(e);
        for (int i = 0; i < node.getDimInfo().length; i++) {
            // Start is set first, then Step, and each write fires the row's listener. Length is
            // written last, so the full dimension size replaces whatever the listener computed.
            table.setValueAt(1, i, 0);
            table.setValueAt(1, i, 1);
            table.setValueAt(node.getDimInfo()[i].size, i, 2);
        }
    }
}
