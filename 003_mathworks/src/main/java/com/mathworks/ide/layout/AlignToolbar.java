package com.mathworks.ide.layout;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Panel for the align and distribute tool.
 */

class AlignToolbar extends MWPanel implements ActionListener {
    /**
     * Used both as this panel's name and as the window title.
     */
    private static final String ALIGN_WIND_TITLE = LayoutEditor.sLayoutBundle	                                        .getString("frame.align_tool");
    private static final int NUM_ROWS = 3;
    private MWButton fApplyButton,fOkButton,fCancelButton;
    private LayoutArea fLayoutArea;
    private VAlignmentGroup fVPalGroup;
    private HAlignmentGroup fHPalGroup;
    private int fVDistUnit = -1,fHDistUnit = -1;

    /**
     * Constructor
     * @param layoutArea the layout area which receives the align and distribution
     * commands.
     */
    protected AlignToolbar(LayoutArea layoutArea) {
        super();
        fLayoutArea = layoutArea;
        setLayout(new BorderLayout());
        // make a panel to hold the alignment palettes
        GridPanel gp = new GridPanel(0,8);
        // add the vertical alignment palette
        fVPalGroup = new VAlignmentGroup();
        gp.add(fVPalGroup);
        //add the horizontal alignment palette
        fHPalGroup = new HAlignmentGroup();
        gp.add(fHPalGroup);
        // add the OK button
        MWPanel bp = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
        fOkButton = new MWButton(LayoutEditor.sLayoutBundle.getString("button.ok"));
        fOkButton.addActionListener(this);
        bp.add(fOkButton);
        //add the apply button
        fApplyButton = new MWButton(LayoutEditor.sLayoutBundle.getString("button.apply"));
        fApplyButton.addActionListener(this);
        bp.add(fApplyButton);
        //add the cancel button
        fCancelButton = new MWButton(LayoutEditor.sLayoutBundle.getString("button.cancel"));
        fCancelButton.addActionListener(this);
        bp.add(fCancelButton);
        // Focus starts on OK.
        fOkButton.requestFocus();
        setName(ALIGN_WIND_TITLE);
        add(bp,BorderLayout.SOUTH);
        add(gp,BorderLayout.CENTER);

    }

    /**
     * Overrides getInsets() to pad the toolbar
     */

    public Insets getInsets() {
        // Pads all four sides by 8 pixels; a new Insets is returned each call, so callers cannot
        // change a shared instance.
        return new Insets(8,8,8,8);
    }

    protected String getWindowTitle() {
        return ALIGN_WIND_TITLE;
    }

    /**
     * actionPerformed
     * handles button actions in the panel
     */
    public void actionPerformed(ActionEvent e) {
        // figure out which button was hit;
        if(e.getSource().equals(fApplyButton)) {
            doApply();
        }
        else if(e.getSource().equals(fCancelButton)) {
            doCancel();
        }
        else if(e.getSource().equals(fOkButton)) {
            doOk();
        } 
    }

    /**
     * doCancel
     * hides the window 
     */

    private void doCancel() {
        Component topLevel = MWUtils.getTopLevelWindow(this);
        if(topLevel != null) { 
            // Puts focus back on OK before the window is hidden. When the panel is not inside a
            // window, nothing happens.
            fOkButton.requestFocus();
            topLevel.setVisible(false);
        }
    }

    /**
     * doOk
     * invokes the align and distribute commands on the fLayoutArea member variable 
     * and then hides the window
     */
    private void doOk() {
        // Apply runs before the window is hidden, so OK is the same as Apply followed by Cancel.
        doApply();
        doCancel();
    }

    /**
     * doApply
     * invokes the align and distribute commands on the fLayoutArea member variable 
     */
    private void doApply() {
        // With no layout area, Apply does nothing.
        if(fLayoutArea != null) {
            int vAlign = ((AlignmentGroup)(fVPalGroup)).getSelButtonIndex();
            int hAlign = ((AlignmentGroup)(fHPalGroup)).getSelButtonIndex();
            // -1 is passed for an axis whose fixed-distance option is off.
            int vDist = vDistOn() ? getVDistUnit() : -1;
            int hDist = hDistOn() ? getHDistUnit() : -1;
            fLayoutArea.doAlignDist(vAlign,vDist,hAlign,hDist);
        }
    }

    protected boolean vDistOn() {
        return ((AlignmentGroup)fVPalGroup).getUseFixedDistValue();
    }

    protected boolean hDistOn() {
        return ((AlignmentGroup)fHPalGroup).getUseFixedDistValue();
    }

    protected int getVDistUnit() {
        return ((AlignmentGroup)fVPalGroup).getFixedDistValue();
    }

    protected int getHDistUnit() {
        return ((AlignmentGroup)fHPalGroup).getFixedDistValue();
    }

    protected int getVSelButtonIndex() {
        return ((AlignmentGroup)fVPalGroup).getSelButtonIndex();
    }

    protected int getHSelButtonIndex() {
        return ((AlignmentGroup)fHPalGroup).getSelButtonIndex();
    }

}
