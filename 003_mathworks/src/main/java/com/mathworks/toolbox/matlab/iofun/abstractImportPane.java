package com.mathworks.toolbox.matlab.iofun;

import com.mathworks.jmi.Matlab;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The import pane of one kind of HDF data object: the data set name, the workspace variable to
 * import into, whether to import the metadata, the subset controls of the subclass (leftA,
 * centerPane, rightA), the equivalent command line, and the Import and Reset buttons. The
 * import itself is done by the engine (doImport of the subclass).
 */
abstract class abstractImportPane extends JPanel
{
    protected abstractHDFNode node;
    protected String filename;
    protected String dataSetName;
    protected String matlabCommand;
    protected Matlab fMatlab = new Matlab();

    protected JLabel dataSetLabel = new JLabel();
    protected JTextField mlVarName = new JTextField(12);
    protected JCheckBox importMetaData =
        new JCheckBox(hdfResourceBundle.getString("checkbox.metadata"));
    protected JTextField mlCommand = new JTextField();
    protected JPanel leftA = new JPanel();
    protected JPanel centerPane = new JPanel();
    protected JPanel rightA = new JPanel();
    protected JButton importButton = new JButton(hdfResourceBundle.getString("button.import"));
    protected JButton resetButton = new JButton(hdfResourceBundle.getString("button.reset"));

    abstractImportPane()
    {
        setLayout(new BorderLayout());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(dataSetLabel);
        top.add(new JLabel(hdfResourceBundle.getString("label.varname")));
        top.add(mlVarName);
        top.add(importMetaData);
        add(top, BorderLayout.NORTH);

        JPanel middle = new JPanel();
        middle.setLayout(new BoxLayout(middle, BoxLayout.X_AXIS));
        middle.add(leftA);
        middle.add(centerPane);
        middle.add(rightA);
        add(middle, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(new JLabel(hdfResourceBundle.getString("label.command")), BorderLayout.NORTH);
        mlCommand.setEditable(false);
        bottom.add(mlCommand, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(importButton);
        buttons.add(resetButton);
        bottom.add(buttons, BorderLayout.SOUTH);
        add(bottom, BorderLayout.SOUTH);

        // The button and the cursor are given back by the importObserver when the engine is done,
        // or by doImport when it stops on a bad entry.
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importButton.setEnabled(false);
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                doImport(e);
            }
        });
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doReset(e);
            }
        });
    }

    /**
     * Shows a node: the settings of the node shown before are kept in that node, and the new
     * node's settings are put in the pane.
     */
    public void setNode(abstractHDFNode newNode)
    {
        if (node != null)
            node.storeImportSettings(this);
        node = newNode;
        filename = newNode.getFilename();
        dataSetName = newNode.getName();
        mlCommand.setText("");
        newNode.restoreImportSettings(this);
    }

    public abstractHDFNode getNode()
    {
        return node;
    }

    public void setDataSetLabel(String name)
    {
        dataSetLabel.setText(name);
    }

    public String getVariableName()
    {
        return mlVarName.getText();
    }

    public void setVariableName(String name)
    {
        mlVarName.setText(name);
    }

    public boolean getImportMetaData()
    {
        return importMetaData.isSelected();
    }

    public void setImportMetaData(boolean b)
    {
        importMetaData.setSelected(b);
    }

    /**
     * Puts back the variable name of the data set, no metadata and no command.
     */
    public void reset(ActionEvent e)
    {
        if (node != null)
            mlVarName.setText(node.getName());
        importMetaData.setSelected(false);
        matlabCommand = "";
        mlCommand.setText("");
    }

    public abstract void doImport(ActionEvent e);

    public abstract void doReset(ActionEvent e);
}
