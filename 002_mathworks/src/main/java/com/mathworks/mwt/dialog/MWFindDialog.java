package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MWFindDialog extends MWDialog
	implements ActionListener {
	
	// Flags set/returned by this dialog
	
	public final static int MATCH_CASE = 0x01;
	/**
	 * Distinct bits, so getOptions can add them without overlap.
	 */
	public final static int WRAP_AROUND = 0x02;
	public final static int WHOLE_WORD = 0x04;
	public final static int REVERSE = 0x08;		//  This flag is not currently used.
	
	
	private String	fFindString;
	
	private MWButton	fFindButton;
	private MWButton	fCancel;
	private MWCheckbox	fMatchCase;
	private MWCheckbox	fWrapAround;
	private MWCheckbox	fWholeWord;
	private MWTextField	fText;
	private Label        fLabel;
    private int	fWidth;
    
    /**
     * Puts focus back in the text field each time the dialog is activated, so typing goes there.
     */
    static class WindowEventHandler	extends WindowAdapter {
    
    	private MWFindDialog dialog;
        
    	public void windowActivated(WindowEvent e) {
    		dialog.fText.requestFocus();
    	}
        
    	WindowEventHandler(MWFindDialog	self) {
        	super();
       		dialog = self;
    	}
    }
	
	/**
	 * Results are read with getText and getOptions once the dialog has been hidden.
	 */
	public MWFindDialog(Frame parent, String text, int findFlags) {
		
		super(parent, MWTranslate.intlString("labelFind"), true);
		
		fFindString = text;
		
		setLayout(new BorderLayout());
		setBackground(Decorations.getColor(Decorations.DIALOG_BG));
		
		//	Create the panel that will contain the prompt, text field and buttons
		MWPanel labelPanel = new MWPanel();
		labelPanel.setOpaque(false);
		labelPanel.setInsets(new Insets(7, 3, 3, 3));
		add(labelPanel, "Center");
		
		labelPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		// One constraints object is reused. fill and insets apply to every later add, and anchor
		// WEST and gridwidth 2 affect only the text field because they are set last.
		constraints.gridwidth = 1;
		
		// Set up the Find button
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2, 5, 3, 5);
		fFindButton = new MWButton(MWTranslate.intlString("labelFindNext"));
		fFindButton.addActionListener(this);
		fFindButton.setDefault(true);
		constraints.gridx = 3;
		constraints.gridy = 0;
		labelPanel.add(fFindButton, constraints);
		
		// Set up the Cancel button.
		fCancel = new MWButton(MWTranslate.intlString("labelCancel"));
		fCancel.addActionListener(this);
		constraints.gridx = 3;
		constraints.gridy = 1;
		labelPanel.add(fCancel, constraints);
		
		// Set up the Match Case checkbox.
		fMatchCase = new MWCheckbox(MWTranslate.intlString("labelMatchCase"));
		fMatchCase.setState((findFlags & MATCH_CASE) != 0);
		constraints.gridx = 0;
		constraints.gridy = 1;
		labelPanel.add(fMatchCase, constraints);
		
		// Set up the Whole Word checkbox.
		fWholeWord = new MWCheckbox(MWTranslate.intlString("labelWholeWord"));
		fWholeWord.setState((findFlags & WHOLE_WORD) != 0);
		constraints.gridx = 1;
		constraints.gridy = 1;
		labelPanel.add(fWholeWord, constraints);
		
		// Set up the Wrap Around checkbox.
		fWrapAround = new MWCheckbox(MWTranslate.intlString("labelWrapAround"));
		fWrapAround.setState((findFlags & WRAP_AROUND) != 0);
		constraints.gridx = 2;
		constraints.gridy = 1;
		labelPanel.add(fWrapAround, constraints);
		
		// Set up the text field prompt.
		MWLabel textPrompt = new MWLabel(MWTranslate.intlString("labelFindWhat"));
		constraints.gridx = 0;
		constraints.gridy = 0;
		labelPanel.add(textPrompt, constraints);
	
		// Set up the text field
        constraints.anchor = GridBagConstraints.WEST;
        // Spans columns 1 and 2, above Whole Word and Wrap Around, leaving column 3 to the
        // buttons.
        constraints.gridwidth = 2;
        fText = new MWTextField(fFindString, 20);
        // Selected so that typing replaces the seed text.
        fText.selectAll();
        fText.addActionListener(this);
		constraints.gridx = 1;
		constraints.gridy = 0;
		labelPanel.add(fText, constraints);

		addWindowListener(new WindowEventHandler(this));
		addWindowListener(new MWWindowActivater(this));	

		// Must come before positioning, which reads getSize.
		pack();
        
        // Place the dialog relative to the parent frame
        Rectangle bounds = parent.getBounds();
        
        // Center horizontally, a third of the way down the parent frame
        bounds.x += bounds.width / 2 - getSize().width / 2;
        // With parent bounds (500, 500, 500, 500) and a 300x100 dialog: x = 500 + 250 - 150 = 600
        // and y = 500 + 166 - 50 = 616.
        bounds.y += bounds.height / 3 - getSize().height / 2;
        setLocation(bounds.x, bounds.y);
        setResizable(false);
        
		// Add resize listener if platform is unix
		if (PlatformInfo.isUnix()) {
	        // Passes the packed size for every size argument.
	        addComponentListener(new MWWindowResizer(getSize().width,
	                                                 getSize().height,
	                                                 getSize().width,
	                                                 getSize().height,
	                                                 false));
		}
        
		// Need to make itself visible
		setVisible(true);
	}

	public void actionPerformed(ActionEvent event) {
		
		Object	source;
		
		// Enter pressed in the text field.
		source = event.getSource();
		// Enter in the text field behaves like Find Next.
		if (source instanceof MWTextField) {
			fFindString = fText.getText();
			setVisible(false);
			return;
		}
			
		// Handle button actions
		String command = event.getActionCommand();
		// Buttons are matched by label, so this lookup must return the same translated text the
		// buttons were built with.
		if (command.equals(MWTranslate.intlString("labelFindNext"))) {
			fFindString = fText.getText();
			setVisible(false);
			return;
		}
		if (command.equals(MWTranslate.intlString("labelCancel"))) {
			// getText treats "" as canceled, so Find Next with an empty field looks the same as
			// Cancel.
			fFindString = "";
			setVisible(false);
		}
	}
	
	// Return the find text. If the empty string is returned, the find dialog
	// was canceled.
	
	public String getText() {
		return fFindString;
	}
	
	// Return the find options
	
	public int getOptions() {
		
		int options = 0;
		
		// Each checked option adds its flag.
		if(fMatchCase.getState())
			options += MATCH_CASE;
		if(fWrapAround.getState())
			options += WRAP_AROUND;
		if(fWholeWord.getState())
			options += WHOLE_WORD;
			
		return	options;
	}
    
	/*
	 * Test routine
	 */
	 
	public static void main(String[] args) {
			
			Frame testWindow = new Frame("MATLAB Editor");
			testWindow.setVisible(true);
			testWindow.setBounds(500,500,500,500);
	
			new MWFindDialog(testWindow, "findstring", 0);
			
		}
}
