package com.mathworks.ide.layout.lowidgets;

public class LORadioButton extends LOCheckbox {
	
    /**
     **********************************************************************************
	 ** Function: LORadioButton
     ** Inputs:   label - text to be displayed in the radiobutton
     ** Outputs:  Newly constructed LORadioButton instance
     ** Purpose:  Constructor for the LORadiobutton class
     ** Notes:    Radiobuttons appear as checkboxes by default.  This constructor
     **           is overridden here to set the appearance to radiobutton and to
     **           insure that the default state is checked (selected).
     **********************************************************************************
     **/
    public LORadioButton(String label) {
		super(label);
		// Each instance starts selected whatever the label, so several created together all show
		// selected until one is changed.
		setAppearance(1);
		setState(true);
    } 
}
