/*
 * A two-part widget whose prompt and control are two empty panels for callers to fill. Because the
 * prompt flag starts true, the prompt panel is added in the constructor, and a later setHasPrompt
 * only changes sizing and layout.
 */
package com.mathworks.page.utils;

import com.mathworks.mwt.MWPanel;

import java.awt.Component;

public class TwoPartPanel extends TwoPartWidget {
    
    private MWPanel fControl;
    private MWPanel fPrompt;
    private boolean fHasPrompt = true;
    
    public TwoPartPanel() {
        super();
        fPrompt = new MWPanel();
        fControl = new MWPanel();
        fillPanel();
    }

    public Component getPrompt() {
        return fPrompt;
    }

    public Component getWidget() {
        return fControl;
    }

    public boolean isHasPrompt() {
        return fHasPrompt;
    }

    public void setHasPrompt(boolean hasPrompt) {
        fHasPrompt = hasPrompt;
    }
}
