/*
 * Shows a modal check-out prompt that chooses between the latest version, optionally locked, and a
 * specific revision typed by the user, then asks MATLAB to run checkout for one file. Two radio
 * buttons share a ButtonGroup and one change listener. The listener enables the lock checkbox for
 * the latest choice and the revision field for the specific choice, keeping the controls in step
 * with the selection. The constructor blocks in JOptionPane and calls doOk only on OK, and doOk
 * reads whichever controls match the chosen option.
 */
package com.mathworks.verctrl;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwt.dialog.DummyFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CheckOutDlg {
    /**
     * ChangeListener fires on every model change, including rollover and press, so each branch
     * acts only when its button is currently selected; deselection events do nothing.
     */
    class CheckboxItemListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JRadioButton source = (JRadioButton) e.getSource();
            boolean on = source.isSelected();
            if(source.equals(latest)) {
                if(on) {
                    lock.setEnabled(true);
                    version.setEnabled(false);
                    version.setEditable(false);
                    specific.setSelected(false); // only 1 option
                }
            }else if(source.equals(specific)) {
                if(on) {
                    // While a specific revision is chosen the lock box is disabled, so its ticked
                    // state is kept but ignored by doOk.
                    lock.setEnabled(false);
                    version.setEnabled(true);
                    version.setEditable(true);
                    latest.setSelected(false); // only 1 option
                }
            }
        }
    }
    private static final ResourceBundle fResources = ResourceBundle.getBundle("com.mathworks.verctrl.resources.RES_MWSCC");
    /**
     * Initial states match the latest option: latest selected, lock ticked, and the revision field
     * disabled in the constructor.
     */
    private MJRadioButton latest = new MJRadioButton(fResources.getString("LATEST_VERSION_LABEL"), true);
    private MJCheckBox lock = new MJCheckBox(fResources.getString("LOCK_LATEST_VERSION_LABEL"),true);
    private MJRadioButton specific = new MJRadioButton(fResources.getString("VERSION_LABEL"),false);
    private MJTextField version = new MJTextField();
    private String fileName = new String();
    private boolean reload = false;
    public CheckOutDlg(String filePath, boolean reloadFile) {
        fileName = filePath;
        reload = reloadFile;

        // create a listener for both radio buttons
        CheckboxItemListener listener = new CheckboxItemListener();
        ButtonGroup buttonGroup = new ButtonGroup();
        // add buttons to group
        buttonGroup.add(latest);
        buttonGroup.add(specific);
        // set initial states
        version.setEnabled(false); // is linked to specific version option
        // Listeners are attached after the initial states are set, so setup does not trigger them.
        latest.addChangeListener(listener);
        specific.addChangeListener(listener);

        // construct a panel to hold all components
        MJPanel pane = new MJPanel(new GridBagLayout());
        // add components with constraints
        addComponent(pane,latest,0,0,1.0,0.0,1,1,GridBagConstraints.NONE,new Insets(3,0,3,0),GridBagConstraints.WEST);
        addComponent(pane,lock,1,0,1.0,0.0,1,1,GridBagConstraints.NONE,new Insets(3,0,3,0),GridBagConstraints.WEST);
        addComponent(pane,specific,0,1,1.0,0.0,1,1,GridBagConstraints.NONE,new Insets(3,0,3,0),GridBagConstraints.WEST);
        // The grid has two rows: latest with the lock box beside it, then specific with the
        // revision field, which alone fills horizontally and takes extra height.
        addComponent(pane,version,1,1,1.0,1.0,1,1,GridBagConstraints.HORIZONTAL,new Insets(3,0,3,0),GridBagConstraints.WEST);

        // display in a JOptionPane
        int result = JOptionPane.showConfirmDialog(new DummyFrame(fResources.getString("CHECKOUT_DIALOG_TITLE")),
                                            pane,
                                            fResources.getString("CHECKOUT_DIALOG_TITLE"),
                                            JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.PLAIN_MESSAGE);
        // Any result other than OK, such as Cancel or closing the window, skips the checkout.
        if(result == JOptionPane.OK_OPTION) {
            doOk();
        }
    }
    private static void addComponent(Container container, Component component, int gridx, int gridy, double weightx, double weighty, int gridwidth, int gridheight, int fill, Insets insets, int anchor) {
        // Function to add a Component to a Container, using GridBagConstraints with the specified values.
        GridBagLayout layout = (GridBagLayout)container.getLayout();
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
        // call process to check-out files
        if(latest.isSelected()==true) {
            boolean lockOption = lock.isSelected();
            Object[] data = {fileName,"lock",(lockOption? "on" : "off")}; // latest version, locked if requested
            new Matlab().fevalConsoleOutput( "checkout", data, 0, new SCtrl_CompletionObsvr(fileName, reload));
        }else {
            String versionString = version.getText();
            // The field text is passed unchanged, including when empty, e.g. {path, "lock", "off",
            // "revision", "1.3"}.
            Object[] data = {fileName,"lock","off","revision",versionString};
            new Matlab().fevalConsoleOutput( "checkout", data, 0, new SCtrl_CompletionObsvr(fileName, reload));
        }
    }
}
