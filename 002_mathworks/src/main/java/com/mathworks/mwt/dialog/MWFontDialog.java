/*
 * Shows a FontPicker above right-aligned OK and Cancel buttons, all inside an MWDialog that this
 * panel fills. The chosen font is kept in fTheFont and read through getValue. It holds the default
 * font until a button is pressed. OK then stores the picker's selected font, and Cancel stores
 * null. Either button disposes of the dialog. The MWWindowOwner methods other than closeWindow do
 * nothing or return empty names.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.beans.editors.FontPicker;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* A font pick dialog.
*/
public class MWFontDialog extends MWPanel implements MWWindowOwner {

    private static final String OK = MWTranslate.intlString("labelOK");
    private static final String CANCEL = MWTranslate.intlString("labelCancel");

	private FontPicker fOntEditor;
	private MWDialog fDialog;
	private Font	 fTheFont;

    class FontActionListener implements ActionListener {
	
        public void actionPerformed(ActionEvent ae) {
		
		    // Both branches dispose of the dialog first, then set the result. The OK branch reads
		    // the picker after disposal.
		    if (ae.getActionCommand().equals("OK")) {
			    closeWindow();
			    fTheFont = fOntEditor.getSelectedFont();
		    } else if (ae.getActionCommand().equals("Cancel")) {
			    closeWindow();
			    fTheFont = null;
		    }
	
	    }
    }
    
    
    public MWFontDialog(Frame theFrame, Font default_font) {

	super();
	
	fOntEditor = new FontPicker(default_font);
    FontActionListener fontActner = new FontActionListener();
	
	// Until OK or Cancel is pressed, getValue returns this starting font.
	fTheFont = default_font;
        
	fDialog = new MWDialog(theFrame,true);
	setLayout(new BorderLayout());
	    Container buttons;
	buttons = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
	MWButton b = new MWButton(OK);
	b.addActionListener(fontActner);
	b.setActionCommand("OK");

	buttons.add(b);
	b= new MWButton(CANCEL);
	b.addActionListener(fontActner);
	b.setActionCommand("Cancel");
	buttons.add(b);

	add(fOntEditor, BorderLayout.CENTER);
	add(buttons, BorderLayout.SOUTH);

	fDialog.add(this, BorderLayout.CENTER);
	fDialog.setResizable(false);

	// For platform value 2, the size is the panel's preferred size grown by the parent frame's
	// insets, with zero insets when there is no frame. Every other platform uses pack().
	if (PlatformInfo.getPlatform() == 2) {

	    Dimension dPref = getPreferredSize();
	    Insets insets;

		if (theFrame != null) insets = theFrame.getInsets();
		else insets = new Insets(0,0,0,0);
	    dPref.width += (insets.left + insets.right);
	    dPref.height += (insets.top + insets.bottom);

	    fDialog.setSize(dPref);
	} else {
	    fDialog.pack();
	}
        // Centering must come after sizing, because it reads the dialog's final size.
        centerDialog();
	fDialog.setVisible(true);

 }


	public int closeWindow() {

		fDialog.dispose();
		return 0;
	}

	public void setActive(boolean active) {
	}

	public String getShortName() {
	    return "";
	}

	public String getLongName() {
	    return("");
	}
	
	public Font getValue() {
	    return fTheFont;
	}


    private void centerDialog() {                                           

        Dimension screenSize =                                              
        Toolkit.getDefaultToolkit().getScreenSize();                    
        Dimension dialogSize = fDialog.getSize();                           
                                                                            
        // The dialog is centered on the screen rather than over the frame. For example, a
        // 1920×1080 screen and a 400×300 dialog give x = 760 and y = 390.
        int x = (screenSize.width-dialogSize.width)/2;                      
        int y = (screenSize.height-dialogSize.height)/2;                    
                                                                            
        fDialog.setLocation(x,y);                                       
                                                                            
    }



}
