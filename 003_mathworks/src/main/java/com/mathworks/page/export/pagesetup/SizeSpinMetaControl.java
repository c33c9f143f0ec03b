/*
 * Ties one spin control to one part of a PosInfo manual position, chosen by its tag: "left",
 * "figwidth", "figheight", or the top for any other tag. Its own SPINCHANGED events push the value
 * into PosInfo in manual mode, and PosInfo's FIGPOSCHANGED events pull the new value back into the
 * display.
 */
package com.mathworks.page.export.pagesetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SizeSpinMetaControl extends SpinMetaControl implements ActionListener
{
	SizeSpinMetaControl(PosInfo PI, 
		String name, 
		int maxValue,
		int minValue, 
		String group)
	{
		super(name, 
			maxValue,
			minValue,
			group);
		fPI = PI;
		super.addActionListener(this); 
		fPI.addActionListener(this);
	}
	
	boolean validateSpinValue(double value)
	{
		// Width and height must be positive, so a bare "-" typed into those boxes is reverted;
		// other tags accept any value.
		if (super.getTextName() == "figwidth" ||
			super.getTextName() == "figheight")
		{
			if (value <= 0)
				return false;
		}
		return true;
	}

	private boolean valChanged(double value)
	{
		double oldVal;
		
		if (super.getTextName() == "left")
			oldVal = fPI.getManualLeft();
		else if (super.getTextName() == "figwidth")
			oldVal = fPI.getManualWidth();
		else if (super.getTextName() == "figheight")
			oldVal = fPI.getManualHeight();
		else 
			oldVal = fPI.getManualTop();
			
		// Every update echoes back: setting PosInfo fires FIGPOSCHANGED and setSpinValue fires
		// SPINCHANGED. Values within 0.003 return false, so neither echo is applied again.
		if (Math.abs(value - oldVal) < 0.003)
			return false;
		return true;
	}
	
	public void actionPerformed(ActionEvent E)
	{
		double value = super.getSpinValue();
		if (E.getActionCommand().equals(SpinMetaControl.SPINCHANGED))
		{
			// Spin edits reach PosInfo only in manual mode; in auto mode only the control's own
			// value changes.
			if (fPI.getPaperPositionMode() == fPI.PAPERPOSITIONMODE_MANUAL)
			{
				if (!valChanged(value))
					return;
					
				if (super.getTextName() == "left")
					fPI.setManualLeft(value);	
				else if (super.getTextName() == "figwidth")
					fPI.setManualWidth(value);
				else if (super.getTextName() == "figheight")
					fPI.setManualHeight(value);	
				else
					fPI.setManualTop(value);
			}
		}
		else if (E.getActionCommand().equals(fPI.FIGPOSCHANGED))
		{
			if (!valChanged(value))
				return;
				
			if (super.getTextName() == "left")
				super.setSpinValue(fPI.getManualLeft());
			else if (super.getTextName() == "figwidth")
				super.setSpinValue(fPI.getManualWidth());
			else if (super.getTextName() == "figheight")
				super.setSpinValue(fPI.getManualHeight());
			else
				super.setSpinValue(fPI.getManualTop());
		}
		else 
		{
			// Any other command goes to the base handler, which reparses the edit box text.
			super.actionPerformed(E);
		}
	}

//-------------------------------Private Fields------------------------------
	
	PosInfo fPI;
}
