/*
 * Shows a label beside an edit box and a small spinner that together edit one double, fValue.
 * Input arrives three ways: spinner clicks, whose integer position is fValue times fIncrement; key
 * presses, parsed as the user types; and Enter or loss of focus, which reparse and reformat the
 * text. An accepted value is stored and announced to ActionListeners with SPINCHANGED, while
 * rejected text beeps and reverts. validateSpinValue is the hook that subclasses override to
 * narrow what is accepted.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSpinner;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.page.types.UnitPos;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

class SpinMetaControl extends MWPanel implements 
	ActionListener, FocusListener, AdjustmentListener, KeyListener
{
	// class for name, editbox-spinner pairs
	SpinMetaControl(String name, 
		int max,
		int min, 
		String group)
	{    
		super();
		
		super.setLayout(new BorderLayout());
		// fValue and fIncrement must be set before SpinnerText is built, because it reads both to
		// fill the edit box and position the spinner.
		fValue = 1.0;
		fIncrement = 10.0;
		fMax = min;
		fMin = max;
		fUnits = 0;
		fTag = group;
		
		//set decimal format:
		fDecimalFormat.applyPattern("###0.00");
		
		// add label
		fSpinLabel = new MWLabel(name);
		// SpinnerText creates fEditbox and fSpin and writes them into this control's fields, so
		// methods using them only work once it has been built.
		MWPanel editBoxPanel;
		// put spinner and editbox into editBoxPanel	    
		editBoxPanel = new SpinnerText(this, group, max, min);

		// put spinner and editbox into subpanel
		FlowLayout fl = new FlowLayout(FlowLayout.RIGHT);
		fl.setHgap(0);
		MWPanel subPanel = new MWPanel(fl);
		subPanel.setInsets(new Insets(0, 5, 0, 0));
		subPanel.add(editBoxPanel);

		// add everything into metaPanel
		this.add(fSpinLabel, BorderLayout.WEST);
		this.add(subPanel, BorderLayout.EAST);
		
	}
	
	boolean validateSpinValue(double value)
	{
		return true;
	}
	
	double getSpinValue()
	{
		return fValue;
	}
    
    /**
     * Listeners are notified before the spinner and text are updated. On rejection fValue is kept,
     * its formatted text is restored, and the box is focused and selected for retyping.
     */
    boolean setSpinValue(double value)
	{
		if (validateSpinValue(value))
		{    
			fValue = value;
            processActionEvent();
            
			// Example: 2.347 with an increment of 100 puts the spinner at 235, while the box shows
			// "2.35" under the "###0.00" pattern.
			fSpin.setValue(roundVal(value, fIncrement));
			String returnStr = fDecimalFormat.format(value).toString();
			fEditbox.setText(returnStr);
			return true;
		}
		else 
		{
			String returnStr = fDecimalFormat.format(fValue).toString();
			fEditbox.setText(returnStr);
			fEditbox.requestFocus();
			fEditbox.selectAll();
			return false;
		}		
	}        
    
	/**
	 * Changes only the display resolution, never fValue. Codes 0 and 1 step by 0.01, code 2 by
	 * 0.1, and codes 3 and 4 by 1; any other code keeps the previous increment and format. The
	 * format is static, so the new pattern applies to every instance.
	 */
	void setUnits(int units)
	{    
        UnitPos unitpos = new UnitPos();
        
		fUnits = units;
		if (units == 0)
		{
			fIncrement = 100;
			fDecimalFormat.applyPattern("###0.00");
			fSpin.setValue(roundVal(fValue, fIncrement));
		
		}
		else if (units == 1)
		{
			fIncrement = 100;
			fDecimalFormat.applyPattern("###0.00");
			fSpin.setValue(roundVal(fValue, fIncrement));
		} 
		else if (units == 2)
		{
			fIncrement = 10;
			fDecimalFormat.applyPattern("###0.000");
			fSpin.setValue(roundVal(fValue, fIncrement));
		}
		
		else if (units == 3 || units == 4)
		{
			fIncrement = 1;
			fDecimalFormat.applyPattern("###0");
			fSpin.setValue(roundVal(fValue, fIncrement));
		}
	}

	public void setEnabled(boolean flag)
    {
        fEditbox.setEnabled(flag);
        fSpin.setEnabled(flag);
    }
    
	String getText()
	{    
		return fEditbox.getText();
	}

	String getTextName()
	{
		return fTag;
	}

	//----------------Utility Function----------------
	private int roundVal(double val, double increment)
	{
		// Rounds half away from zero, since the int cast truncates toward zero. Example: 2.347
		// with an increment of 100 gives 235, and -2.347 gives -235.
		int retVal;
		if (val >= 0)	
			retVal = (int)((val * increment) + 0.5);
		else 
			retVal = (int)((val * increment) + -0.5);
		return retVal;
	}

	//----------------Action Listener-----------------
	//  
	// Processes the editbox string
	
	public void actionPerformed(ActionEvent E)
	{
		spinValidateAndSet(fEditbox.getText());
	}
	

	//-------------Focus Listener---------------------
	//    
	// Processes the editbox string once the editbox's focus has been lost.  
	public void focusLost(FocusEvent E)
	{
		spinValidateAndSet(fEditbox.getText());
	}
    
    
	public void focusGained(FocusEvent E)
	{	
		fEditbox.selectAll();
	}	
    

    //----------------Adjustment Listener----------------
    //
    //  Processes the spinner.
    
	public void adjustmentValueChanged(AdjustmentEvent E)
	{
		// The spinner holds scaled integers, so the position is divided back: with an increment of
		// 100, a position of 235 becomes 2.35.
		double value = E.getValue();
		setSpinValue(value / fIncrement);
	}	
	       
	//----------------------------Process Editbox-------------------------
    // Wrapper around validate and set, does correction with BEEP
	private void spinValidateAndSet(String lastKeyStr)
	{
		// A value that parses but fails validation is routed into the same NumberFormatException
		// path as unparsable text, so both beep and revert.
		try
		{
			// Reject the type suffixes "d" and "f" that Double accepts
			if (lastKeyStr.indexOf("d") > 0|| lastKeyStr.indexOf("f") > 0)
				throw new NumberFormatException();
			Double newValue = new Double(lastKeyStr);
			if (validateSpinValue(newValue))
			{
				// setSpinValue also updates the spinner and reformats the text, so Enter or
				// leaving the box normalizes what was typed.
				setSpinValue(newValue);
				if (newValue.doubleValue() != fValue)	
				{
					fValue = newValue;
                    processActionEvent();
				}
			}
			else
				throw new NumberFormatException();
		}
       
		catch (NumberFormatException nfe)
		{   
			// Recovery drops the last character as the likely bad one. If nothing usable remains,
			// including a bare "-", "." or "-.", the last accepted value is shown instead.
			// Example: "1.2x" becomes "1.2".
			String returnStr = lastKeyStr.length() > 0
				? lastKeyStr.substring(0, lastKeyStr.length() - 1) : "";
			if (returnStr.length() == 0)
				returnStr = fDecimalFormat.format(fValue).toString();
            else
            {
                if (returnStr.equals("-") || returnStr.equals(".") || returnStr.equals("-."))
                    returnStr = fDecimalFormat.format(fValue).toString();
            }
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			toolkit.beep();
			fEditbox.setText(returnStr);
			fEditbox.selectAll();
		}
	}
    
	
	//-------------------KeyListener---------------------
	//
	// Processes the editbox after each keystroke
    
	public void keyPressed(KeyEvent  E)
	{
		// The cast limits this listener to MWTextField sources such as the edit box SpinnerText
		// registers it on.
		MWTextField cb = (MWTextField)E.getSource();
		String lastKeyStr = cb.getText();
		// Empty text and a lone "." are left alone as unfinished input.
		if (lastKeyStr.equals("") || lastKeyStr.equals("."))
		{
			return;
		}
		else if (lastKeyStr.equals("-") || lastKeyStr.equals("-."))
		{
			// A lone "-" or "-." is let through only when -1 is valid; otherwise it becomes "-1",
			// which fails validation. Example: "-" turns into "-1", is rejected, trims back to
			// "-", and so the formatted fValue is shown.
			if (validateSpinValue(-1.))
				return;
			else 
				lastKeyStr = "-1";
		}

		try
		{
		
			// Reject the type suffixes "d" and "f" that Double accepts
			if (lastKeyStr.indexOf("d") > 0|| lastKeyStr.indexOf("f") > 0)
				throw new NumberFormatException();
			Double newValue = new Double(lastKeyStr);
			if (validateSpinValue(newValue))
			{
				// Unlike spinValidateAndSet, success leaves the text as typed, so partial input
				// such as "1." is not reformatted mid-entry; the spinner is not moved here.
				if (newValue.doubleValue() != fValue)	
				{
					fValue = newValue;
                    processActionEvent();
				}
			}
			else
				throw new NumberFormatException();
		}
       
		catch (NumberFormatException nfe)
		{   
			// lastKeyStr is non-empty here because empty text returned early, so removing one
			// character stays in range.
			String returnStr = lastKeyStr.substring(0, lastKeyStr.length() - 1);
			if (returnStr.length() == 0)
				returnStr = fDecimalFormat.format(fValue).toString();
            else
            {
                if (returnStr.equals("-") || returnStr.equals(".") || returnStr.equals("-."))
                    returnStr = fDecimalFormat.format(fValue).toString();
            } 
			Toolkit toolkit = Toolkit.getDefaultToolkit();           
			toolkit.beep();         
			cb.setText(returnStr);
            // Consuming the event stops further handling of this key after the text has been
            // reset.
            E.consume();
			cb.selectAll();
			
		}
			
	}    

	//-------------------KeyListener inteface methods---------------------
	public void keyReleased(KeyEvent aEvent) { }	
	public void keyTyped(KeyEvent aEvent) {}
    
    //-------------------Action Listener-------------------   
    public void addActionListener(ActionListener l) 
    {
        fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }

    public void removeActionListener(ActionListener l) 
    {
        fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }

    public void processActionEvent() 
    {
        if (fActionListener != null) 
        {
            int eventId = ActionEvent.ACTION_PERFORMED;
            fActionListener.actionPerformed(new ActionEvent(this,
                eventId, SPINCHANGED));
        }
    }

	//-----------------------Private Fields--------------------------
	static private final Insets INSETS = new Insets(2, 2, 2, 2);
	static private final int EDITBOX_SIZE = 6;
	private MWLabel fSpinLabel;
	private MWTextField fEditbox;
	private MWSpinner fSpin;
	private double fValue;
	private int fMin;
	private int fMax;
	private double fIncrement;
	private int fUnits;
	private String fTag;    //Like fName, only used as identifier for the
						    //object rather than the name on the label
	private ActionListener fActionListener;
	/**
	 * One formatter is shared by all instances, so a pattern applied by any one of them affects
	 * the rest.
	 */
	static private DecimalFormat fDecimalFormat;   

	static
	{		
		// The en-US locale makes formatted text use "." as the decimal separator, the form that
		// new Double parses back.
		fDecimalFormat = (DecimalFormat)NumberFormat.getInstance(new Locale("en", "US"));
		if (fDecimalFormat == null)
		{
			fDecimalFormat = (DecimalFormat)NumberFormat.getInstance();
		}
		fDecimalFormat.applyPattern("###0.00");
	}

	static final String SPINCHANGED = "SpinValueChanged";

	/**
	 * Builds the edit box and spinner for its outer control and stores them in that control's
	 * fEditbox and fSpin. The control is wired as action, focus and key listener on the box and as
	 * adjustment listener on the spinner.
	 */
	private static class SpinnerText extends MWPanel
	{
			
		SpinnerText(SpinMetaControl sf, String name, int min, int max)
		{
				
			super();
			// control is set first because the setFont override reaches the edit box through it.
			control = sf;
			this.setLayout(new BorderLayout());
			control.fEditbox = new MWTextField(String.valueOf(sf.fValue), EDITBOX_SIZE);
		
			control.fEditbox.setBevelOn(false);
			control.fEditbox.setName(name);
			control.fEditbox.addActionListener(sf);
			control.fEditbox.addFocusListener(sf);
			control.fEditbox.addKeyListener(sf);
			
			control.fSpin = new MiniSpinner(this);		
			
			control.fSpin.setOrientation(0);
		
			control.fSpin.setMinimum(min);
			control.fSpin.setMaximum(max);
			// With a unit increment of 1, each click changes fValue by 1 / fIncrement, for example
			// 0.01 at an increment of 100.
			control.fSpin.setUnitIncrement(1);
			control.fSpin.setValue(sf.roundVal(sf.fValue, sf.fIncrement));
			control.fSpin.addAdjustmentListener(sf);
			
			// Place fSpinner and fEditBox in panel	
			add(control.fSpin, BorderLayout.EAST);
			add(control.fEditbox, BorderLayout.CENTER);
			setFont(new Font("Dialog", Font.PLAIN, 10));
		}

		public void setFont(Font font)
		{
			super.setFont(font);
			control.fEditbox.setFont(font);
		}

		public void paint(Graphics g) 
		{
			int w = getSize().width;
			int h = getSize().height;
		
			// The frame is drawn after the children so it sits on top of them.
			super.paint(g);
			
			// Draw beveled border
			Decorations.drawBevelFrame(g, 0, 0, w, h);
		}
	
		public Insets getInsets()
		{
			// A 2-pixel margin on each side keeps the edit box and spinner inside the bevel frame
			// drawn in paint.
			return INSETS;
		}

		/**
		 * Sizes the spinner to the edit box: its preferred height matches the box's and its width
		 * is two thirds of that, for example 14 for a height of 21. The same Dimension object is
		 * refreshed on each call.
		 */
		private static class MiniSpinner extends MWSpinner
		{

			private SpinnerText text;
			private Dimension fPrefSize;
			public Dimension getPreferredSize()
			{
				if (fPrefSize == null)
				{
					fPrefSize = new Dimension();
				}
				// Depends on fEditbox existing; SpinnerText creates the box before the spinner.
				fPrefSize.height = text.control.fEditbox.getPreferredSize().height;
				fPrefSize.width = (2*fPrefSize.height)/3;
				return fPrefSize;
			}

			MiniSpinner (SpinnerText t)
			{
				super();
				text = t;
			}
		}
		private SpinMetaControl control;

	}// End of SpinnerText class
	
}// End of SpinMetaControl class
