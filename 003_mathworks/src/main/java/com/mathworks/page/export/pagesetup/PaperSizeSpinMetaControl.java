/*
 * Spin control for either paper width or paper height, chosen by its text name. Accepted values
 * are written into the shared PosInfo. The paper-type choice switches to "<custom>" when the
 * dimension moves away from its old value.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.mwt.MWChoice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PaperSizeSpinMetaControl extends SpinMetaControl implements ActionListener {
    private MWChoice fPaperTypes;
    private PosInfo fPI;             

    PaperSizeSpinMetaControl(PosInfo PI, MWChoice paperTypes, String str,
                                            int min, int max, String sfmt) {
        super(str, min, max, sfmt);

        this.fPI = PI;
        fPaperTypes = paperTypes;

        addActionListener(this);
    }

    /**
     * Nonpositive values are always rejected. With units code 2, only values within 0.01 of 1.0
     * pass: 1.005 is accepted and 1.02 is rejected.
     */
    boolean validateSpinValue(double val) {
        // Units value 2 only accepts a size of 1.0
        if(fPI.getUnits() == 2) {
            double diff = Math.abs(val - 1.0);
            if(diff > .01) return false;
        }
        if(val <= 0.0) return false;

        return true;
    }

    /**
     * A text name of "width" updates the width; any other name updates the height. Commands other
     * than SpinValueChanged go to the base class.
     */
    public void actionPerformed(ActionEvent e) {
        double oldPaperDim, newPaperDim; 
        if(e.getActionCommand().equals("SpinValueChanged")) {
            if(super.getTextName().equals("width")) {
                oldPaperDim = fPI.getPaperWidth();
                newPaperDim = getSpinValue();
                fPI.setPaperWidth(getSpinValue());
            } else {
                oldPaperDim = fPI.getPaperHeight();
                newPaperDim = getSpinValue();
                fPI.setPaperHeight(getSpinValue());
            }
            if(fPaperTypes.getSelectedItem() != "<custom>") {
                // compare new value with the one in the current selected type and set
		        // the <custom> type if it is different.  Need some tolerance
                final double MYTOL = 0.003;
                // The tolerance ignores tiny moves: 8.5 to 8.502 keeps the selected type, while
                // 8.5 to 8.6 selects "<custom>".
                if(Math.abs(oldPaperDim - newPaperDim) > MYTOL){
                    fPaperTypes.addItem("<custom>");
                    fPaperTypes.select("<custom>");
                }    
            }     
        }else {
            super.actionPerformed(e);
        }
    }
}
