/*
 * Builds a small fixed-size window where the user chooses whether to save x and y data statistics
 * into the MATLAB workspace, and under which variable names. The constructor builds the frame
 * around an inner panel. Once MATLAB is ready, the panel asks it for default names and puts them
 * in the two text fields. Pressing OK queues a call to basicfitdatastat with a data value, both
 * flags, both names and an overwrite flag. If MATLAB reports that a name already exists and the
 * user confirms, the call repeats with overwrite allowed. The x text field lives on the outer
 * object because showSave focuses it, while the panel creates it and both MATLAB callbacks read
 * it.
 */
package com.mathworks.page.basicfit;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.window.MWWindowActivater;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class SaveStatistics extends MWPanel {

    private Matlab  fMatlab;
    /**
     * Frame that holds this panel; Cancel, closeSaveStatistics and a save that reports no conflict
     * or error all dispose it.
     */
    private MWFrame fWindow;

    /**
     * Passed unchanged as the second argument of every bfitsavedatastats call.
     */
    private double fData;
    /**
     * Not created here: the SaveStatisticsPanel constructor creates it and places it in the grid,
     * so it stays null until that constructor has run.
     */
    private MWTextField fXTextField;

    private static ResourceBundle fRes =
    ResourceBundle.getBundle("com.mathworks.page.basicfit.resources.RES_DataStats");

    public void showSave() {
        // bring the window to the front, give it focus, and focus to the text field
        fWindow.toFront();
        // Focus goes to the window before the field, so the text field is the last to request
        // focus.
        fWindow.requestFocus();
        fXTextField.requestFocus();
    }

    // returns true if the window is NOT visible
    public boolean notVisible() {
        if (fWindow.isVisible() == true)
            return false;
        else
            return true;
    }

    public SaveStatistics(double d) {
        // Uses a default offset of 20 and 40.
        this(d, 20, 40);
    }
    /**
     * Builds and shows the window at once, so there is no separate show step for callers.
     */
    public SaveStatistics(double d, int xOffset, int yOffset) {
        fData = d;
        fWindow = new MWFrame(fRes.getString("frame.STW_title"));
        fWindow.addWindowListener(new MWWindowActivater(fWindow));
        fMatlab = new Matlab();
        setInsets(new Insets(5, 5, 5, 8));   // top, left, bottom, right

        setLayout(new BorderLayout());
        // Must run before showSave is used, because this constructor is what assigns fXTextField.
        SaveStatisticsPanel savePanel = new SaveStatisticsPanel(this);
        add(savePanel);
        fWindow.add( (Component) this, BorderLayout.CENTER);

        fWindow.pack();
        // The size is read after pack, so it reflects the laid-out panel; the height is then
        // increased by one before resizing is locked.
        Dimension size = fWindow.getSize();
        fWindow.setSize(size.width,size.height+1);
        fWindow.setResizable(false);
        // The packed height is subtracted from yOffset before placement, e.g. yOffset 40 and
        // height 150 pass -110 to MWUtils.placeOnScreen.
        Point location = MWUtils.placeOnScreen(xOffset,yOffset-size.height,size);
        fWindow.setLocation(location.x,location.y);
        fWindow.setVisible(true);
    }
    public void closeSaveStatistics(){
        // Disposes the frame directly, the same action the Cancel button takes.
        fWindow.dispose();
    }


    /**
     * Holds the checkboxes, labels, y field and buttons, and runs the MATLAB calls for default
     * names and for saving.
     */
    private static class SaveStatisticsPanel extends MWPanel implements ActionListener{
        private SaveStatistics statistics;
        private MWCheckbox fSaveXCheck;
        private MWCheckbox fSaveYCheck;
        private MWLabel fSaveXLabel;
        private MWLabel fSaveYLabel;
        private MWTextField fYTextField;
        private MWButton fOKButton;
        private ChecksListener fChecksListener;

        private SaveStatisticsPanel( SaveStatistics parent){
            this.statistics = parent;
    
            statistics=parent;
            fSaveXCheck = new MWCheckbox(fRes.getString("checkbox.SaveXStats"));
            fSaveYCheck = new MWCheckbox(fRes.getString("checkbox.SaveYStats"));
            // Labels are padded with six leading spaces and two trailing spaces.
            fSaveXLabel = new MWLabel(new StringBuffer("      ").append(fRes.getString("label.EnterNameXStats")).append("  ").toString());
            fSaveYLabel = new MWLabel(new StringBuffer("      ").append(fRes.getString("label.EnterNameYStats")).append("  ").toString());
    
            fYTextField = new MWTextField(15);
    
            fOKButton = new MWButton(fRes.getString("button.OK"));
            fChecksListener = new ChecksListener();
            // This is the only place the outer object's x text field is created.
            parent.fXTextField = new MWTextField(15);
            // Both boxes start checked, so every label, field and the OK button start enabled, in
            // line with what ChecksListener would set.
            fSaveXCheck.setState(true);
            fSaveYCheck.setState(true);
            fSaveXCheck.addItemListener(fChecksListener);
            fSaveYCheck.addItemListener(fChecksListener);    
            setLayout( new BorderLayout() );
            MWPanel checksPanel = new MWPanel();
            GridBagLayout g = new GridBagLayout();
            checksPanel.setLayout(g);
            Insets checkInsets = new Insets(2, 5, 8, 0);  // top, left, bottom, right
            Insets textInsets = new Insets(2, 0, 8, 0);  // top, left, bottom, right
    
            // One constraints object is reused for every cell; GridBagLayout.setConstraints stores
            // a copy, so later changes do not affect components already added.
            GridBagConstraints c = new GridBagConstraints();
    
            c.anchor = GridBagConstraints.WEST;
            c.insets = checkInsets;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.gridx=0;
            c.gridy=0;
            c.weightx=30;
            g.setConstraints(fSaveXCheck,c);
            checksPanel.add(fSaveXCheck);
    
            c.gridx=1;
            c.weightx=30;
            c.anchor=GridBagConstraints.EAST;
            g.setConstraints(fSaveXLabel,c);
            checksPanel.add(fSaveXLabel);
    
            c.anchor = GridBagConstraints.WEST;
            c.gridx =2;
            c.weightx=20;
            c.insets=textInsets;
            g.setConstraints(parent.fXTextField,c);
            checksPanel.add(parent.fXTextField);
    
            // Row 1 keeps values left over from row 0, so fSaveYCheck gets weightx 20 from the x
            // text field instead of 30.
            c.insets = checkInsets;
            c.gridx=0;
            c.gridy=1;
            g.setConstraints(fSaveYCheck,c);
            checksPanel.add(fSaveYCheck);
    
            c.gridx=1;
            c.anchor=GridBagConstraints.EAST;
            g.setConstraints(fSaveYLabel,c);
            checksPanel.add(fSaveYLabel);
    
            c.anchor = GridBagConstraints.WEST;
            c.gridx =2;
            c.insets=textInsets;
            g.setConstraints(fYTextField,c);
            checksPanel.add(fYTextField);
            add(checksPanel,BorderLayout.WEST);
    
            MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.CENTER));
            add(buttonPanel,BorderLayout.SOUTH);
    
            fOKButton.addActionListener(this);
            // actionPerformed tells the buttons apart only by these names, and any name other than
            // "Cancel" is treated as OK.
            fOKButton.setName("OK");
            buttonPanel.add(fOKButton);
            MWButton dismiss = new MWButton(fRes.getString("button.Cancel"));
            dismiss.addActionListener(this);
            dismiss.setName("Cancel");
            buttonPanel.add(dismiss);
    
            if(Matlab.isMatlabAvailable()) {
                // Default names arrive later, asynchronously, so the fields may be empty when the
                // window first shows.
                Matlab.whenMatlabReady(new getdefaultnames());
            } else {
                System.out.println("MATLAB is not available");
            }
        }//SaveStatisticsPanel

        /**
        *   Runnable passed to whenMatlabReady.
        *   Asks MATLAB (basicfitdatastat with bfitdefaultnames)
        *   for default names for the x and y variables.
        */
        private class getdefaultnames implements Runnable {
            /**
             * If the call or the casts fail, both defaults stay null and are still written to the
             * fields.
             */
            public void run() {
                //Call a MATLAB function
                String xDefault = null;
                String yDefault = null;
                try {
                    // Requests two outputs and expects both to be strings, x name first and then y
                    // name.
                    Object[] returnVals =
                    (Object[]) Matlab.mtFevalConsoleOutput("basicfitdatastat", new Object[] {
                        new String("bfitdefaultnames"), new String("datastats") }, 2);
                    xDefault = (String) returnVals[0];
                    yDefault = (String) returnVals[1];
                } catch(Exception e) {
                    System.out.println("call to bfitdefaultnames failed");
                }
                // Put the default names into the XTextField and YTextField.
                // Allow the user to specify a name, or take the default name.
                statistics.fXTextField.setText(xDefault);
                fYTextField.setText(yDefault);
            }
        } //getdefaultnames


        public void actionPerformed( ActionEvent e ) {
            // Only the component name is checked, not the button object itself.
            String target = ((Component) e.getSource()).getName();
            if(target == null) {
                System.out.println (fRes.getString("error.noNameSpecified"));
                return;
            }
    
            if(target.equals("Cancel")) {
                // Cancel closes without contacting MATLAB.
                statistics.fWindow.dispose();
            } else if (Matlab.isMatlabAvailable()) {
                // The save runs later on MATLAB's side, so this handler returns at once.
                Matlab.whenMatlabReady(new savestatistics());
            } else {
                System.out.println(fRes.getString("error.MATLABNotAvailable"));
            }
        }//actionPerformed.


        /**
        *   Runnable passed to whenMatlabReady.
        *   Asks MATLAB (basicfitdatastat with bfitsavedatastats)
        *   to save the statistics to the workspace.
        */
        private class savestatistics implements Runnable {
            public void run() {
                //Call a MATLAB function
                try {
                    // i is the loop flag, and overwrite starts at 0, so the first call never has
                    // permission to replace existing variables.
                    int i = 1;
                    int overwrite = 0;
                    // Argument layout: 0 subcommand, 1 data, 2 x flag, 3 x name, 4 y flag, 5 y
                    // name, 6 overwrite flag.
                    Object[] inputVals = new Object[7];
                    String strOverwrite = new String();
    
                    inputVals[0] = new String("bfitsavedatastats");
                    inputVals[1] = new Double( statistics.fData );
                    if(fSaveXCheck.getState())
                        inputVals[2] = new Integer (1);// add X variable to the MATLAB workspace
                    else
                        inputVals[2] = new Integer (0);    // don't do it
    
                    inputVals[3] = statistics.fXTextField.getText();
    
                    if( fSaveYCheck.getState() )
                        inputVals[4] = new Integer (1);   // add Y variable to the MATLAB workspace
                    else
                        inputVals[4] = new Integer (0);    // don't do it
    
                    inputVals[5] = fYTextField.getText();
    
                    // Runs once, plus one more pass each time the user agrees to overwrite.
                    while( i != 0 ) {
                        i = 0;
                        // Slot 6 is the only argument that changes between passes.
                        inputVals[6] = new Integer( overwrite );
                        Object[] returnVals = (Object[]) Matlab.mtFevalConsoleOutput("basicfitdatastat", inputVals, 3);
                        // four steps: (1) Pull local variables from returnVals
                        double[] overwriteX;
                        double[] overwriteY;
                        // The first element of each array is read as 1 when that variable name
                        // already exists.
                        overwriteX = (double[]) returnVals[0];
                        overwriteY = (double[]) returnVals[1];
                        String errorString = (String) returnVals[2]; // (2) check for errors
    
                        // An error is shown and i stays 0, so the loop ends with the window still
                        // open.
                        if( errorString.length() > 0 ) { // (3) create and display error message
                            new MWAlert ( statistics.fWindow,
                            fRes.getString("frame.title"),
                            errorString,
                            1 );
                        } else if ((overwriteX[0] == 1) || (overwriteY[0] == 1)){
                            // (4) create and display warning message
                            int alType = 3;
                            String query;
                            // When both names clash and are equal, one name is shown with a
                            // leading space; when they differ, the subReplaceVariable pattern
                            // joins both.
                            if( (overwriteX[0] == 1) && (overwriteY[0] == 1) ){
                                if( statistics.fXTextField.getText().equals( fYTextField.getText() ) ) {
                                    strOverwrite = new StringBuffer(" ").append(statistics.fXTextField.getText()).toString();
                                } else {
                                    MessageFormat msgFormat = new MessageFormat(fRes.getString("query.subReplaceVariable"));
                                    strOverwrite = msgFormat.format(new Object[] { statistics.fXTextField.getText(), fYTextField.getText() });
                                }
                            } else if( overwriteX[0] == 1 ){
                                strOverwrite = new StringBuffer(" ").append(statistics.fXTextField.getText()).toString();
                            } else if( overwriteY[0] == 1 ){
                                strOverwrite = new StringBuffer(" ").append(fYTextField.getText()).toString();
                            }
    
                            MessageFormat msgFormat = new MessageFormat(fRes.getString("query.replaceVariable"));
                            query = msgFormat.format( new Object[] { strOverwrite } );
                            MWAlert ovrAlert = new    MWAlert(
                            statistics.fWindow,
                            fRes.getString("frame.title"),
                            query,
                            alType );
                            // A reply of 3 sets i and overwrite to 1, so the loop calls MATLAB
                            // again with the same names, this time allowed to overwrite.
                            int j = ovrAlert.getReply();
                            if( j == 3 ) {
                                i=1; // stay in loop and call again allowing overwrite
                                overwrite = 1;
                            } else {
                                // Any other reply leaves i at 0, so the loop ends and the window
                                // stays open for a new name.
                                overwrite = 0;
                            }
                        }//else if
    
                        // The window closes only after a call that reported no clash and no error.
                        if( (overwriteX[0]==0) && (overwriteY[0]==0) && (errorString.length()==0) ) {
                            statistics.fWindow.dispose();
                        }
                    }//while
                } catch(Exception ex) {
                    // Any exception, including a failed cast of the results, ends the loop and
                    // shows an alert while the window stays open.
                    System.out.println("call to bfitsavedatastats failed");
                    new MWAlert ( statistics.fWindow,
                    fRes.getString("frame.title"),
                    fRes.getString("error.bfitsavedatastatsFailed"),
                    1 );
                }
            }
        }//savestatistics.
    
        private class ChecksListener implements ItemListener {
            /**
             * Keeps each label and text field enabled only while its checkbox is checked, and
             * disables OK when both boxes are cleared, so a save cannot be started with nothing
             * selected.
             */
            public void itemStateChanged( ItemEvent e ) {
                Object object = e.getSource();
                if (object == fSaveXCheck) {
                    fSaveXLabel.setEnabled(fSaveXCheck.getState());
                    statistics.fXTextField.setEnabled(fSaveXCheck.getState());
                } else if(object == fSaveYCheck) {
                    fSaveYLabel.setEnabled(fSaveYCheck.getState());
                    fYTextField.setEnabled(fSaveYCheck.getState());
                } else {
                    System.out.println("Something weird in ChecksListeners ");
                }
                if( fSaveXCheck.getState() || fSaveYCheck.getState() ) {
                    fOKButton.setEnabled(true);
                } else {
                    fOKButton.setEnabled(false);
                }
            }//itemStateChanged
        }    // ChecksListener
    }
}//SaveStatistics
