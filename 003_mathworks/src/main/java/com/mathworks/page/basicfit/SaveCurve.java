/*
 * A small frame that saves a basic fit to the MATLAB workspace as a structure, a norm of
 * residuals, or both. The constructor stores the data and fit numbers, builds the frame around a
 * SaveCurvePanel, then packs and shows it. The panel asks MATLAB for default variable names once
 * MATLAB is ready. Pressing OK queues a runnable that calls basicfitdatastat with "bfitsavefit"
 * and repeats the call with a replace flag when the user agrees to overwrite existing variables.
 * The structure-name field belongs to the outer object but is created and read by the inner panel.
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
import java.util.ResourceBundle;

public class SaveCurve extends MWPanel 
{	
	private Matlab fMatlab;
	private MWFrame fWindow;
    	private double fData;
        private double fFit;
    	private MWTextField fCurveObjectTextField;

    	private static ResourceBundle fSaveCurveBundle = ResourceBundle.getBundle(
    		"com.mathworks.page.basicfit.resources.RES_BasicFit");

    	/**
    	 * Works only after construction, since the panel is what creates fCurveObjectTextField.
    	 */
    	public void showSave() 
    	{
    		fWindow.toFront();
    		fWindow.requestFocus();
    		fCurveObjectTextField.requestFocus();
    	}
    
    	/**
    	 * Also true after OK or Cancel has disposed the frame.
    	 */
    	public boolean notVisible()
    	{
    		return (fWindow.isVisible() ? false : true);
    	}

    	public SaveCurve(double data, double fit) 
    	{
    		// Uses (20, 40) as the default position.
    		this(data, fit, 20, 40);
    	}

    	/**
    	 * The two doubles are kept only so they can be sent as args[1] and args[2] of the
    	 * bfitsavefit call.
    	 */
    	public SaveCurve(double data, double fit, int x, int y) 
    	{
        	fData = data;
        	fFit = fit;

    		fWindow = new MWFrame(fSaveCurveBundle.getString("frame.save_to_workspace"));
          	fWindow.addWindowListener(new MWWindowActivater(fWindow));
	  
          	fMatlab = new Matlab();
	  
	  	// Main panel
		setInsets(new Insets(5, 5, 5, 8));
	  	setLayout(new BorderLayout());
	  	// fCurveObjectTextField is null until this panel has been built, because the panel
	  	// constructor assigns it.
	  	add(new SaveCurvePanel(this));
		fWindow.add(this, BorderLayout.CENTER);
	  
		// Show windows
		fWindow.pack();
	  	Dimension size = fWindow.getSize();
		fWindow.setSize(size.width, size.height + 1);
          	fWindow.setResizable(false);
		// The size is taken after pack. The y passed on is y minus the packed height; for example,
		// y 40 with a height of 120 gives -80. The returned point becomes the frame location.
		Point point = MWUtils.placeOnScreen(x, y - size.height, size);
	   	fWindow.setLocation(point.x, point.y);
		fWindow.setVisible(true);
   	}
    
    	public void closeSaveCurve()
    	{
        	fWindow.dispose();
        	return;
    	}
    
    	/**
    	 * Holds the two checkbox rows and the OK and Cancel buttons. Its Runnables read the
    	 * widgets when MATLAB runs them, not when they are queued.
    	 */
    	private static class SaveCurvePanel extends MWPanel implements ActionListener {

        	private SaveCurve curve;

      		private MWCheckbox fSaveCurveObjectCheck;
        	private MWCheckbox fSaveNormResidualsCheck;
      		private MWLabel fCurveLabel;
        	private MWLabel fNormLabel;
      		private MWTextField fNormResidualsTextField;      

      		// Buttons
      		private MWButton fOKButton;

       	 	private class ChecksListener implements ItemListener {

            		/**
            		 * Enables or disables the label and field of the row that was toggled, then
            		 * sets OK enabled only while at least one box is checked.
            		 */
            		public void itemStateChanged(ItemEvent e) {
                
                		Object caller = e.getSource();
               
                		if (caller == fSaveCurveObjectCheck) {
                    
                    			fCurveLabel.setEnabled(fSaveCurveObjectCheck.getState());
                    			curve.fCurveObjectTextField.setEnabled(fSaveCurveObjectCheck.getState());
                    
                		}
                
                		else if (caller == fSaveNormResidualsCheck) {
                    
                    			fNormLabel.setEnabled(fSaveNormResidualsCheck.getState());
                    			fNormResidualsTextField.setEnabled(fSaveNormResidualsCheck.getState());
                    
                		}
                    
                		else {
                    
                    			System.out.println ("Something weird in ChecksListeners");
                    
                		}
            
                		// Unchecking both rows disables OK, so a save cannot be started with
                		// nothing selected.
                		if ((!fSaveCurveObjectCheck.getState()) && (!fSaveNormResidualsCheck.getState())) {
                    
                    			fOKButton.setEnabled(false);
            
                		}
	
				else {
                    
				    	fOKButton.setEnabled(true);
			
				}
			
			}
		
		}
	    
	  	private ChecksListener fChecksListener;
      	
      		private SaveCurvePanel (SaveCurve curvewindow) 
      		{      
	  		curve = curvewindow;
	  
          		curve = curvewindow;                    
          
          		// Create checkboxes            
          		fSaveCurveObjectCheck = new MWCheckbox(fSaveCurveBundle.getString("checkbox.save_as_structure"));
          		fSaveNormResidualsCheck = new MWCheckbox(fSaveCurveBundle.getString("checkbox.save_norms"));
	  
          		// The leading spaces indent each label away from its checkbox.
          		fCurveLabel = new MWLabel ("      " + fSaveCurveBundle.getString("label.name_for_struct") + "  ");
	  		fNormLabel =  new MWLabel ("      " + fSaveCurveBundle.getString("label.name_for_norm") + "  ");
	  
          		fNormResidualsTextField = new MWTextField(15);
	    
          		fOKButton = new MWButton(fSaveCurveBundle.getString("button.ok"));
	  		fChecksListener = new ChecksListener();

          		curve.fCurveObjectTextField = new MWTextField(15);
	  
	  		/* Set default values of the checkboxes */
          		fSaveCurveObjectCheck.setState(true);
          		fSaveNormResidualsCheck.setState(true);
	    
          		/* Set listeners */
          		fSaveCurveObjectCheck.addItemListener(fChecksListener);
          		fSaveNormResidualsCheck.addItemListener(fChecksListener);

          		// Left panel
	  		setLayout(new BorderLayout());		      
          		Container westPanel = new MWPanel();
          		GridBagLayout layout = new GridBagLayout();
          		westPanel.setLayout(layout);
	    		Insets rowInsets = new Insets(2, 5, 8, 0);
	    		Insets fieldInsets = new Insets(2, 0, 8, 0);
	    
	  		GridBagConstraints constraints  = new GridBagConstraints();
	   
	  		// The grid has rows 0 and 1, each holding a checkbox in column 0, a label anchored
	  		// east in column 1, and a field in column 2. One constraints object is reused for
	  		// every cell, so each value set here carries over until it is changed.
	  		constraints.anchor = GridBagConstraints.WEST;
	  		constraints.insets = rowInsets;
          		constraints.gridwidth = 1;
          		constraints.gridheight = 1;
          		constraints.gridx = 0;
          		constraints.gridy = 0;
          		constraints.weightx = 25;
	    
          		layout.setConstraints(fSaveCurveObjectCheck, constraints);
          		westPanel.add(fSaveCurveObjectCheck);
	    
	  		constraints.gridx = 1;
	  		constraints.weightx = 60;
	  		constraints.anchor = GridBagConstraints.EAST;	    
	  		layout.setConstraints(fCurveLabel, constraints);
	  		westPanel.add(fCurveLabel);
	    
	  		constraints.anchor = GridBagConstraints.WEST;	    
	  		constraints.gridx = 2;
	  		// Row 1 inherits weightx 15 for all its cells. GridBagLayout uses the largest weight
	  		// in each column, so the columns still share extra width as 25, 60 and 15.
	  		constraints.weightx = 15;
	  		// Field cells drop the 5-pixel left inset so each field sits right after its label.
	  		// rowInsets is restored before the next row starts.
	  		constraints.insets = fieldInsets;
	  		layout.setConstraints(curve.fCurveObjectTextField, constraints);
	  		westPanel.add(curve.fCurveObjectTextField);
	    
	  		constraints.insets = rowInsets;

          		constraints.gridx = 0;
          		constraints.gridy = 1;
          		layout.setConstraints(fSaveNormResidualsCheck, constraints);
          		westPanel.add(fSaveNormResidualsCheck); 
			
	  		constraints.gridx = 1;
	  		constraints.anchor = GridBagConstraints.EAST;	    
	  		layout.setConstraints(fNormLabel, constraints);
	  		westPanel.add(fNormLabel);
	    
	  		constraints.anchor = GridBagConstraints.WEST;	    
	  		constraints.gridx = 2;
	  		constraints.insets = fieldInsets;
	  		layout.setConstraints(fNormResidualsTextField, constraints);
          		westPanel.add(fNormResidualsTextField);
	    
          		// Add left panel to dialog
          		add(westPanel, BorderLayout.WEST);
	  
	  		// OK and Cancel buttons
	  		Container southPanel = new MWPanel(new FlowLayout(FlowLayout.CENTER));
	  		add(southPanel, BorderLayout.SOUTH);

          		fOKButton.addActionListener(this);
          		// These names are the commands that actionPerformed compares against.
          		fOKButton.setName("OK");
          		southPanel.add(fOKButton);

          		MWButton cancelButton = new MWButton(fSaveCurveBundle.getString("button.cancel"));
          		cancelButton.addActionListener(this);
          		cancelButton.setName("Cancel");
          		southPanel.add(cancelButton);

          		// Fill in default variable names
          		if (Matlab.isMatlabAvailable()) 
	   		{
               			// The names are filled in later, once MATLAB is ready. If MATLAB is
               			// unavailable, the fields are left as created.
               			Matlab.whenMatlabReady(new getdefaultnames());
            		}
            
            		else 
	    		{
	               		System.out.println ("MATLAB is not available");
            		}
     		}
    
     		/**
	 	*	actionPerformed through the interface ActionListener
	 	*/
     		public void actionPerformed (ActionEvent event) 
     		{        
         		// Dispatches on the component name. Any named source other than "Cancel" is
         		// handled as OK.
         		String command = ((Component) event.getSource()).getName();
                	if (command == null) 
         		{
                    		System.out.println ("no name specified");
                    		return;
         		}
         
         
         		if (command.equals("Cancel"))
	     		{
             			curve.fWindow.dispose();
             			return;
         		}

	 		else 
         		{                
             			boolean isCurve, isNorm;
             			isCurve = fSaveCurveObjectCheck.getState();
             			isNorm = fSaveNormResidualsCheck.getState();
             
             			if (Matlab.isMatlabAvailable()) 
	     			{
                 			// The save runs later. savecurve reads the checkboxes and text fields
                 			// when it runs, not at the moment of the click.
                 			Matlab.whenMatlabReady(new savecurve());
             			}
             
             			else 
	     			{
                 			System.out.println ("MATLAB is not available");
             			}
         		}

     		}

		// Fill in default names for the structure and the norm of residuals
	    	private class getdefaultnames implements Runnable{
		    	public void run() 
		    	{
				// If the call throws, both names stay null and are still passed to setText below.
				String urn = null;
				String urnnorm = null;
					
		        	try {
                    			Object[] args = new Object[2];
                    			args[0] = new String("bfitdefaultnames");
                    			args[1] = new String("fit");
					Object[] results = 
					(Object[])Matlab.mtFevalConsoleOutput("basicfitdatastat", args, 2);
					urn = (String)results[0];
					urnnorm = (String)results[1];		    
		        	}
		        	catch (Exception e) {
					System.out.println ("call to bfitdefaultnames failed");
		        	}			
			
		       		curve.fCurveObjectTextField.setText(urn);
		       		fNormResidualsTextField.setText(urnnorm);
		    	}
		}
	
		// Save the fit and/or the norm of residuals, asking before replacing existing variables
	    	private class savecurve implements Runnable
		{
		   	public void run()
			{
     				try {
        			
					boolean again = true;
					boolean replace = false;
					String varDesc = new String();					
					
					// Argument layout: 0 is the command, 1 the data, 2 the fit, 3 and 4 the
					// structure flag and name, 5 and 6 the norm flag and name, and 7 the replace
					// flag.
					Object[] args = new Object[8];
					double[] trueCurve;
					double[] trueNorm;
					String error;

					args[0] = new String ("bfitsavefit");				 	
					args[1] = new Double (curve.fData);
					args[2] = new Double (curve.fFit);
							
					if (fSaveCurveObjectCheck.getState())
			  		{
						args[3] = new Integer (1);
			
					}

					else 
					{
						args[3] = new Integer (0);
					}
		
					args[4] = curve.fCurveObjectTextField.getText();
				
					if (fSaveNormResidualsCheck.getState())
					{
						args[5] = new Integer (1);		
					}
					
					else
					{
						args[5] = new Integer (0);
					}
					
					args[6] = fNormResidualsTextField.getText();			
						
					// The first pass sends replace 0. If the user answers yes to the overwrite
					// prompt, the loop runs exactly once more with replace 1. A no answer, an
					// error, or a clean result ends the loop.
					while (again == true)
					{
						again = false;
						args[7] = new Integer (replace ? 1 : 0);			
						Object[] results = 
	            				(Object[])Matlab.mtFevalConsoleOutput("basicfitdatastat", args, 3);
						// A first element of 1.0 marks that output as an existing variable, which
						// triggers the replace prompt below.
						trueCurve = (double[])results[0];
						trueNorm = (double[])results[1];
						error = (String)results[2];
					
						// A non-empty error string is shown in an alert, and the frame stays open
						// because the check below fails.
						if (error.length() > 0)
						{
							new MWAlert(curve.fWindow, "Basic Fitting", error, 
							1);	
						}
					
						else if ((trueCurve[0] == 1.0) || (trueNorm[0] == 1.0))
						{
							// The initial value 4 is always overwritten by getReply before it is
							// read.
							int answer = 4;

							if ((trueCurve[0] == 1.0) && 
							(trueNorm[0] == 1.0))
							{
								// When the structure and norm share one name, the prompt uses the
								// singular "variable". Different names give, for example, "Do you
								// want to replace the existing variables fit and normres ?".
								if (curve.fCurveObjectTextField.getText().equals(
								fNormResidualsTextField.getText()))
								{
									varDesc = new StringBuffer (" ").append(
									curve.fCurveObjectTextField.getText()).toString();
								}
								else
								{
									varDesc = new StringBuffer ("s ").append(
									curve.fCurveObjectTextField.getText()).append (
									" and ").append (fNormResidualsTextField.getText()).
									toString();							
								}
							}
							
							else if (trueCurve[0] == 1.0)
							{
								varDesc = new StringBuffer(" ").append(
									curve.fCurveObjectTextField.getText()).toString();
							}

							else if (trueNorm[0] == 1.0)
							{
								varDesc = new StringBuffer(" ").append(
									fNormResidualsTextField.getText()).toString();
							}	

							answer = (new MWAlert(curve.fWindow, "Basic Fitting", new StringBuffer (
				    			"Do you want to replace the existing variable").append(varDesc).append(
								" ?").toString(),
							3)).getReply();

							// 3 is the "yes" reply
							if (answer == 3)
							{
								again = true;
								replace = true;

							}
							else
							{
								replace = false;
							}							
						}

						// The frame closes only on a pass with no error and neither output flagged
						// as existing. After a declined replace the frame stays open, so the user
						// can enter a new name.
						if ((trueCurve[0] == 0) && (trueNorm[0] == 0) && (error.length() == 0))
						{
							curve.fWindow.dispose();
						}			
					}	
			
		        	}
		        	catch (Exception e) {
					// Any exception, including a failed cast of the results, is printed and shown
					// in an alert, and the frame stays open.
					System.out.println ("call to bfitsavefit failed");
					// Any failure of the call, including a failed cast of its results, leaves the
					// frame open.
					new MWAlert(curve.fWindow, "Basic Fitting",
					"The fit could not be saved to the workspace.", 1);
		        	}
				
		    	}
		}
    	}
}
