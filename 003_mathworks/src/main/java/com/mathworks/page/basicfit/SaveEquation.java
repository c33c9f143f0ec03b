/*
 * Shows a small fixed-size window where the user picks which of two results to save to MATLAB and
 * the variable names to save them under. The outer panel builds and places the frame, and the
 * inner panel builds the checkbox, label and text-field rows plus OK and Cancel. When the inner
 * panel is built it queues a MATLAB call that fills in default names. OK queues a task that asks
 * MATLAB to save, and if a name is already in use it asks whether to overwrite and retries with a
 * replace flag. The tasks reach the x-name field and the frame through the owning outer object.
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
import java.awt.Container;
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

public class SaveEquation extends MWPanel  {

	//-------------------------------------------------------
	// Fields private
	//-------------------------------------------------------

	private Matlab fMatlab;
	private MWFrame fWindow;
	/**
	 * Sent as the second argument of the bfitsaveresults call and not read anywhere else here.
	 */
	private double fData;
	/**
	 * Created by the SaveEquationPanel constructor rather than here, and held on the outer object
	 * so showSave can give it focus.
	 */
	private MWTextField fXTextField;

	//-------------------------------------------------------
	// Static fields
	//-------------------------------------------------------
	private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.basicfit.resources.RES_BasicFit");

	/**
	 * Re-shows the existing frame instead of building a new one, with the cursor placed in the
	 * x-name field.
	 */
	public void showSave() {
		fWindow.toFront();
		fWindow.requestFocus();
		fXTextField.requestFocus();
	}

	/**
	 * Returns true once closeSaveEquation, Cancel or a successful save has disposed the frame.
	 */
	public boolean notVisible() {
		return !fWindow.isVisible();
	}

	//-------------------------------------------------------
	// Constructors
	//-------------------------------------------------------
	public SaveEquation(double data_in) {
		// Uses a default screen position of (20, 40).
		this(data_in, 20, 40);
	}

	public SaveEquation(double data_in, int x_in, int y_in) {

		// Stored before the panel is built because the save task reads it later through the owner.
		fData = data_in;
		fWindow = new MWFrame(fRes.getString("frame.STW_title"));
		fWindow.addWindowListener(new MWWindowActivater(fWindow));
		fMatlab = new Matlab();
		setInsets(new Insets(5	, 5, 5, 8));
		this.setLayout(new BorderLayout());
		// The panel constructor assigns fXTextField, so showSave can rely on that field only after
		// this line has run.
		this.add(new SaveEquationPanel(this));
		fWindow.add(this, "Center");
		fWindow.pack();
		Dimension dimension = fWindow.getSize();
		// The packed size is kept in dimension for placement, while the frame itself is made one
		// pixel taller than packed.
		fWindow.setSize(dimension.width, dimension.height + 1);
		fWindow.setResizable(false);
		// The requested y is moved up by the packed height before MWUtils.placeOnScreen computes
		// the final point.
		Point point = MWUtils.placeOnScreen(x_in, (y_in - dimension.height), dimension);
		fWindow.setLocation(point.x, point.y );
		fWindow.setVisible(true);
	} //END constructor

	public void closeSaveEquation() {
		fWindow.dispose();
	} //END closeSaveEquation

	//----------------------------------------------------------------------
	//		SaveEquationPanel
	//----------------------------------------------------------------------
	private static class SaveEquationPanel extends MWPanel implements ActionListener {

		/**
		 * Gives the tasks and listeners access to the frame, the data value and the x-name field.
		 */
		private SaveEquation owner;
		private MWCheckbox fSaveXCheck;
		private MWCheckbox fSaveFXCheck;
		private MWLabel fSaveXLabel;
		private MWLabel fSaveFXLabel;
		private MWTextField fFXTextField;
		private MWButton fOKButton;
		/**
		 * One listener serves both checkboxes and tells them apart by event source.
		 */
		private ChecksListener fChecksListener;


		private SaveEquationPanel(SaveEquation owner_in) {
			owner = owner_in;
			owner = owner_in;
			fSaveXCheck = new MWCheckbox(fRes.getString("checkbox.SaveX"));
			fSaveFXCheck = new MWCheckbox(fRes.getString("checkbox.SavefX"));
			fSaveXLabel = new MWLabel("      " + fRes.getString("label.EnterNameX") + "  ");
			fSaveFXLabel = new MWLabel("      " + fRes.getString("label.EnterNamefX") + "  ");
			fFXTextField = new MWTextField(15);
			fOKButton = new MWButton(fRes.getString("button.OK"));
			fChecksListener = new ChecksListener();
			owner.fXTextField = new MWTextField(15);


			// Both rows start enabled, so OK starts enabled too.
			fSaveXCheck.setState(true);
			fSaveFXCheck.setState(true);

			fSaveXCheck.addItemListener(fChecksListener);
			fSaveFXCheck.addItemListener(fChecksListener);

			//---- Layout in this panel ----
			this.setLayout(new BorderLayout());

			//---- 1st Container check boxes 1st quad & text window 2nd quad ----
			Container container = new MWPanel();
			// Three columns of checkbox, right-anchored label and left-anchored field, in two
			// rows. The constraints object is reused, so each cell changes only the values that
			// differ from the cell before it.
			GridBagLayout tq_gridbag = new GridBagLayout();
			container.setLayout(tq_gridbag);
			GridBagConstraints tq_constraints = new GridBagConstraints();

			// Checkboxes and labels get a five-pixel left inset, while text fields get none so
			// they sit close to their labels.
			Insets insets11 = new Insets(2, 5, 8, 0);
			Insets insets12 = new Insets(2, 0, 8, 0);

			tq_constraints.anchor = GridBagConstraints.WEST;
			tq_constraints.insets = insets11;
			tq_constraints.gridwidth = 1;
			tq_constraints.gridheight = 1;
			tq_constraints.gridx = 0;
			tq_constraints.gridy = 0;
			tq_constraints.weightx = 25;
			tq_gridbag.setConstraints(fSaveXCheck, tq_constraints);
			container.add(fSaveXCheck);

			tq_constraints.gridx = 1;
			tq_constraints.weightx = 35;
			tq_constraints.anchor = GridBagConstraints.EAST;
			tq_gridbag.setConstraints(fSaveXLabel, tq_constraints);
			container.add(fSaveXLabel);

			tq_constraints.anchor = GridBagConstraints.WEST;
			tq_constraints.gridx = 2; tq_constraints.weightx = 60;
			tq_constraints.insets = insets12;
			tq_gridbag.setConstraints(owner.fXTextField, tq_constraints);
			container.add(owner.fXTextField);


			// Insets go back to insets11 because the field in row one switched them to insets12.
			// weightx stays at 60 for every cell of row two.
			tq_constraints.insets = insets11;
			tq_constraints.gridx = 0;
			tq_constraints.gridy = 1;
			tq_gridbag.setConstraints(fSaveFXCheck, tq_constraints);
			container.add(fSaveFXCheck);

			tq_constraints.gridx = 1;
			tq_constraints.anchor = GridBagConstraints.EAST;
			tq_gridbag.setConstraints(fSaveFXLabel, tq_constraints);
			container.add(fSaveFXLabel);

			tq_constraints.anchor = GridBagConstraints.WEST;
			tq_constraints.gridx = 2;
			tq_constraints.insets = insets12;
			tq_gridbag.setConstraints(fFXTextField, tq_constraints);
			container.add(fFXTextField);

			this.add(container, "West");


			 //---- 2nd Container OK and Cancel buttons ----
			Container buttons = new MWPanel(new FlowLayout(FlowLayout.CENTER));
			this.add(buttons, "South");

			fOKButton.addActionListener(this);
			// actionPerformed tells the buttons apart by these names. Any name other than "Cancel"
			// is handled as OK.
			fOKButton.setName("OK");
			buttons.add(fOKButton);

			MWButton fCancelButton = new MWButton(fRes.getString("button.Cancel"));
			fCancelButton.addActionListener(this);
			fCancelButton.setName("Cancel");
			buttons.add(fCancelButton);

			// get default names
			//-----------------------------------------------------------------------------------
			if (Matlab.isMatlabAvailable()) {
				// Default names are filled in later, once MATLAB is ready. If MATLAB is
				// unavailable, the fields stay empty and a message is printed.
				Matlab.whenMatlabReady(new getdefaultnames());
			}
			else {
				System.out.println(fRes.getString("error.MATLABNotAvailable"));
			}
			//-----------------------------------------------------------------------------------
			// end of code to get default names

		} //END constructor (inner class)

	private class getdefaultnames implements Runnable{

		/**
		 * Asks basicfitdatastat for two outputs, the x name and the f(x) name. If the call or a
		 * cast fails, both names stay null and are still passed to setText.
		 */
		public void run(){
			String xname = null;
			String fxname = null;

			// output should have <x name, fx name>
			try {
				Object[] inputArguments = {new String("bfitdefaultnames"), new String("results")};
				Object[] output = (Object[])Matlab.mtFevalConsoleOutput("basicfitdatastat", inputArguments, 2);
				xname = (String)output[0];
				fxname = (String)output[1];
			} catch (Exception e) {
				System.out.println("call to bfitdefaultnames failed");
			}

			owner.fXTextField.setText(xname);
			fFXTextField.setText(fxname);

		}

} //END getdefaultnames



private class saveequation  implements Runnable {

	/**
	 * The argument array is built once, and only slot 6, the replace flag, changes between passes
	 * of the loop. The names and checkbox states are read when this task runs, not when OK was
	 * pressed.
	 */
	public void run() {
		try {
			// call bfitsaveresults, again with the replace flag set once the user agrees to overwrite
			String varNameList = new String();
			boolean replaceVar = true;

			int replaceFlag = 0;
			// The arguments are the command name, the data value, 1 or 0 for the x checkbox, the x
			// name, 1 or 0 for the f(x) checkbox, the f(x) name, and the replace flag.
			Object[] inputArguments = {new String("bfitsaveresults"), new Double(owner.fData), new Integer(fSaveXCheck.getState() ? 1:0),owner.fXTextField.getText(), new Integer(fSaveFXCheck.getState() ? 1:0),fFXTextField.getText(),null};

			// Runs once, then again only when the user agrees to overwrite. For example, a first
			// call with flag 0 reports x in use, the user replies 3, and the second call is sent
			// with flag 1. That call closes the frame if it returns no in-use marks and an empty
			// message.
			while (replaceVar) {
				replaceVar = false;
				inputArguments[6] = new Integer(replaceFlag);
				// output should have <x in use, fx in use, errorMsg>
				Object[] output = (Object[])Matlab.mtFevalConsoleOutput("basicfitdatastat", inputArguments, 3);

				double[] resultInUse = (double[])output[0];
				double[] resultInUseTwo = (double[])output[1];
				String errorMsg = (String)output[2];

				// An error message takes priority over the in-use checks. The alert is shown,
				// replaceVar stays false, and the dialog stays open.
				if (errorMsg.length() > 0) {
					new MWAlert(owner.fWindow,fRes.getString("frame.basic_fitting"),errorMsg, 1);
				} else
					if ((resultInUse[0] == 1) || (resultInUseTwo[0] == 1)){
						MWAlert alert;
						String queryReplaceMsg;
						int reply;

						// Builds the name list for the prompt. If both names are in use and equal,
						// for example both "fit", the list is " fit". If they differ, both are put
						// into the query.subReplaceVariable pattern.
						if (resultInUse[0] == 1) {
							if (resultInUseTwo[0] == 1) {
								if (owner.fXTextField.getText().equals(fFXTextField.getText()))
									varNameList = " " + owner.fXTextField.getText();
								else
									varNameList =
									  (new MessageFormat(fRes.getString("query.subReplaceVariable"))).format(new Object[] { owner.fXTextField.getText(),
									fFXTextField.getText() });

							}
							else
								varNameList = " " + owner.fXTextField.getText();

						}
						else if (resultInUseTwo[0] == 1) {
							varNameList = " " + fFXTextField.getText();
						}

						queryReplaceMsg = new MessageFormat(fRes.getString("query.replaceVariable")).format(new Object[]{varNameList});

						alert = new MWAlert(owner.fWindow,fRes.getString("frame.basic_fitting"),queryReplaceMsg,3);
						reply = alert.getReply();
						// A reply of 3 is taken as consent to overwrite. Any other reply ends the
						// loop with the dialog still open so the names can be edited.
						if (reply == 3){
							replaceVar = true;
							replaceFlag = 1;
						}
						else {

							replaceFlag = 0;
						} // END else reply == 3



					} // END else  results[0] == 1 || results[1] == 1


					 // END query replace stuff

					if ((resultInUse[0] == 0) && (resultInUseTwo[0] == 0) && (errorMsg.length() == 0)) {

						// close savedialog
						owner.fWindow.dispose();
					} // END if ((results[0] == 0) && (results[1] == 0) && (msg.length() == 0))
				} // END while replaceVar


			} catch ( Exception e) {
				// Any failure here, including an unexpected output type, ends the save with an
				// alert and leaves the dialog open.
				System.out.println("call to bfitsaveresults failed");
				new MWAlert(owner.fWindow,fRes.getString("frame.basic_fitting"),fRes.getString("error.bfitsaveresultsFailed"), 1);

			}

		} // END saveequation run() method



} // END saveequation INNER CLASS


/**
 * Keeps each row's label and field enabled to match its checkbox.
 */
private class ChecksListener implements ItemListener {

		public void itemStateChanged(ItemEvent e){

			Object source = e.getSource();


			if ((source == fSaveXCheck))
			{
				fSaveXLabel.setEnabled(fSaveXCheck.getState());
				owner.fXTextField.setEnabled (fSaveXCheck.getState());
			}
			else if (source == fSaveFXCheck)
			{
				fSaveFXLabel.setEnabled(fSaveFXCheck.getState());
				fFXTextField.setEnabled (fSaveFXCheck.getState());
			}
			else
				System.out.println("Something weird in ChecksListeners");

			// OK is disabled only when both boxes are unchecked. For example, unchecking x alone
			// leaves OK enabled because the f(x) box is still checked.
			if (!fSaveXCheck.getState() && !fSaveFXCheck.getState())
				fOKButton.setEnabled(false);
			else
				fOKButton.setEnabled(true);

		} // END itemStateChanged


 } // END ChecksListener INNER CLASS


 public void actionPerformed(ActionEvent actionevent)
 {
	// Relies on the names set on the two buttons. A component without a name prints a message and
	// does nothing.
	String name = ((Component)actionevent.getSource()).getName();

	if (name == null) {
		System.out.println(fRes.getString("error.noNameSpecified"));
		return;
	}

	if (name.equals("Cancel")) {
		// close the savedialog
		owner.fWindow.dispose();
	} // END if name.equals("Cancel")
	else { // Button ==> OK, execute callback!
		if (Matlab.isMatlabAvailable()) {
			// The save runs later as a separate task once MATLAB is ready, so the dialog stays
			// open until that task disposes it.
			Matlab.whenMatlabReady(new saveequation());
		}
		else {
			System.out.println(fRes.getString("error.MATLABNotAvailable"));
		}
	} // END else

 } // END actionPerformed

} // END SaveEquationPanel INNER CLASS


} // END SaveEquation CLASS

//----------------------------------------------------------------------
//		End  of File:	SaveEquation.java
//----------------------------------------------------------------------
