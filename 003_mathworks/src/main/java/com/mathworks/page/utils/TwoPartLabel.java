/*
 * A two-part widget whose prompt is a label and whose control is a styled text label, both given
 * the property editor's default font. The constructor replaces both field-initialised components
 * before fillPanel adds them, and setEnabled switches prompt and control together.
 */
package com.mathworks.page.utils;

import com.mathworks.mwt.MWLabel;
import com.mathworks.page.propertyeditor.PropertyEditor;
import com.mathworks.widgets.StyledTextLabel;

import java.awt.Component;

/**
 * Widget of a label (prompt) and a styled text label (control) combination.
 */
public class TwoPartLabel extends TwoPartWidget {
    
    private MWLabel fPrompt = new MWLabel("", 2);
    private StyledTextLabel fControl = new StyledTextLabel("");
    
    public TwoPartLabel() {
        this("", "");
    }

    public TwoPartLabel(String promptText) {
        // The single argument becomes the control text and the prompt stays empty.
        this("", promptText);
    }

    public TwoPartLabel(String promptText, String controlText) {
        super();
        
        fPrompt = new MWLabel(promptText, 2);
        fPrompt.setFont(PropertyEditor.getDefaultFont());
        fControl = new StyledTextLabel(controlText);
        fControl.setFont(PropertyEditor.getDefaultFont());
        // Gives the control a starting size before fillPanel adds it to the panel.
        fControl.setSize(600, 15);
	    // Runs last because fillPanel reads the prompt and control through getPrompt and
	    // getWidget.
	    fillPanel();
    }

    public void setPromptText(String text) {
        fPrompt.setText(text);
    }
    
    public void setControlText(String text) {
        fControl.setText(text);
    }

    public boolean isHasPrompt() {
        return true;
    }

    public Component getPrompt() {
        return(fPrompt);
    }

    public Component getWidget() {
        return(fControl);
    }
    
    /* 
     * Enables or disables the prompt and the control.
     */
    public void setEnabled(boolean enabled) {
        fPrompt.setEnabled(enabled);
        fControl.setEnabled(enabled);
    }

}
