/*
 * Shows a modal check-in prompt with a comment box and a keep-checked-out checkbox, and on OK asks
 * MATLAB to run checkin for one file. All the work happens inside the constructor. It lays out the
 * panel, blocks in JOptionPane until the user closes it, and only then calls doOk. doOk reads the
 * two controls and passes them to MATLAB, together with the file path and the reload flag handed
 * to SCtrl_CompletionObsvr.
 */
package com.mathworks.verctrl;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwt.dialog.DummyFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class CheckInDlg
{
    private static final ResourceBundle fResources = ResourceBundle.getBundle("com.mathworks.verctrl.resources.RES_MWSCC");
    /**
     * Preferred size of 10 rows by 50 columns; it is wrapped in a JScrollPane when laid out, so
     * longer comments scroll.
     */
    private MJTextArea commentText = new MJTextArea(10,50);
    private String fileName;
    private MJCheckBox lockOption = new MJCheckBox(fResources.getString("KEEPCHECKOUT_ACTION_LABEL"));
    /**
     * Not read by this class itself; it is handed to the completion observer along with the file
     * path.
     */
    private boolean reload = false;

public CheckInDlg(String filePath, boolean reloadFile) {
    fileName = filePath;
    reload = reloadFile;
    
    // label shown above the comment text area
    MJLabel commentLabel = new MJLabel(fResources.getString("COMMENT_LABEL"));

    // construct a panel to hold all components
    MJPanel pane = new MJPanel(new GridBagLayout());
    // add components with constraints
    addComponent(pane, commentLabel, 0, 0, 1.0, 0.0, 2, 1, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), GridBagConstraints.WEST);
    // Only this row has weighty 1.0, so extra height on resize goes to the comment area.
    addComponent(pane, new JScrollPane(commentText), 0, 1, 1.0, 1.0, 2, 1, GridBagConstraints.BOTH, new Insets(0,0,0,0), GridBagConstraints.WEST);
    addComponent(pane, lockOption, 0, 2, 1.0, 0.0, 2, 1, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), GridBagConstraints.WEST);
    
    // display 
    int result = JOptionPane.showConfirmDialog(new DummyFrame(fResources.getString("CHECKIN_DIALOG_TITLE")),
                                         pane,
                                         fResources.getString("CHECKIN_DIALOG_TITLE"),
                                         JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.PLAIN_MESSAGE);
    // Cancel and closing the window return other codes, so nothing is sent to MATLAB.
    if(result == JOptionPane.OK_OPTION) {
        doOk();
    }
}
private static void addComponent(Container container, Component component, int gridx, int gridy, double weightx, double weighty, int gridwidth, int gridheight, int fill, Insets insets, int anchor) {
    // Function to add a Component to a Container, using GridBagConstraints with the specified values.
    GridBagLayout layout = (GridBagLayout)container.getLayout();
    // A fresh constraints object per call keeps one component's settings out of the next.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = gridx;
    constraints.gridy = gridy;
    constraints.gridwidth = gridwidth;
    constraints.gridheight = gridheight;
    constraints.weightx = weightx;
    constraints.weighty = weighty;
    constraints.fill = fill;
    constraints.insets = insets;
    constraints.anchor = anchor;
    container.add(component, constraints);
}
public void doOk() {
    // call process to check-in files
    String comments = commentText.getText();
    boolean keepCheckedOut = lockOption.isSelected();
    // The arguments are the file path followed by name/value pairs; with the box ticked this is
    // {path, "comments", text, "lock", "on"}.
    Object[] data = {fileName, "comments",comments,"lock",(keepCheckedOut? "on" : "off")};
    new Matlab().fevalConsoleOutput( "checkin", data, 0, new SCtrl_CompletionObsvr(fileName, reload));
}
}
