/*
 * Fills the paper tab from the dialog and writes each change straight into the shared PosInfo.
 * updateGUI loads the paper type names and sizes from the dialog, selects the type that matches
 * the current size (or adds a custom entry), and sets the orientation and size widgets, with
 * fUpdating set so the events this raises are ignored. itemStateChanged takes a new paper type or
 * orientation and passes it to setPaper. setPaper swaps width and height to suit the orientation,
 * stores them in PosInfo, refreshes the spinners and asks the sizer to redraw its graphic.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.ide.editor.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Paper tab of the page setup dialog: the paper type, the paper width and height in the current
 * units, and the orientation. All settings are written into the shared PosInfo as they are made.
 */
class PSTabPaper extends PSPanel implements ItemListener {

    /**
     * Added only when the current size matches no type, after the fTypeNames.length real entries,
     * so itemStateChanged can drop it by removing from that index upward.
     */
    private static final String CUSTOM = "<custom>";

    private PosInfo fPI;
    private PSSizer fSizer;
    private MWChoice fPaperTypes = new MWChoice();
    private PaperSizeSpinMetaControl fPaperWidth;
    private PaperSizeSpinMetaControl fPaperHeight;
    private MWExclusiveGroup fOrientGroup = new MWExclusiveGroup();
    private MWCheckbox fPortrait = new MWCheckbox(
            PageSetupDialog.fRsrc.getString("checkbox.portrait"), false, fOrientGroup);
    private MWCheckbox fLandscape = new MWCheckbox(
            PageSetupDialog.fRsrc.getString("checkbox.landscape"), false, fOrientGroup);
    private MWCheckbox fRotated = new MWCheckbox(
            PageSetupDialog.fRsrc.getString("checkbox.rotated"), false, fOrientGroup);
    /**
     * Index i of the choice, names, widths and heights refer to the same paper type; the arrays
     * start empty so nothing matches before the first updateGUI.
     */
    private String[] fTypeNames = new String[0];
    private double[] fTypeWidths = new double[0];
    private double[] fTypeHeights = new double[0];
    /**
     * True while updateGUI rebuilds the widgets, so the item events raised by removeAll, select
     * and setState are not written back to PosInfo.
     */
    private boolean fUpdating;

    PSTabPaper(PSSizer aSizer, PosInfo aPI) {
        fPI = aPI;
        fSizer = aSizer;
        setLayout(new BorderLayout());

        MWCanvas ghost = new MWCanvas();
        ghost.setPreferredSize(new Dimension(160, 220));
        add(ghost, BorderLayout.EAST);

        MWPanel leftPanel = new MWPanel(new BorderLayout());
        add(leftPanel, BorderLayout.WEST);

        MWGroupbox paperBox = new MWGroupbox(PageSetupDialog.fRsrc.getString("groupbox.paper"), 0);
        paperBox.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        MWPanel typePanel = new MWPanel(new BorderLayout());
        typePanel.add(new MWLabel(PageSetupDialog.fRsrc.getString("label.papertype")), BorderLayout.WEST);
        typePanel.add(fPaperTypes, BorderLayout.EAST);
        paperBox.add(typePanel, gbc);
        gbc.gridy++;
        fPaperWidth = new PaperSizeSpinMetaControl(fPI, fPaperTypes,
                PageSetupDialog.fRsrc.getString("spin.PaperWidth"), 0, Integer.MAX_VALUE, "width");
        paperBox.add(fPaperWidth, gbc);
        gbc.gridy++;
        fPaperHeight = new PaperSizeSpinMetaControl(fPI, fPaperTypes,
                PageSetupDialog.fRsrc.getString("spin.PaperHeight"), 0, Integer.MAX_VALUE, "height");
        paperBox.add(fPaperHeight, gbc);
        leftPanel.add(paperBox, BorderLayout.NORTH);

        MWGroupbox orientBox = new MWGroupbox(PageSetupDialog.fRsrc.getString("groupbox.orientation"), 0);
        orientBox.setLayout(new VertFlowLayout(1, true));
        orientBox.add(fPortrait);
        orientBox.add(fLandscape);
        orientBox.add(fRotated);
        leftPanel.add(orientBox, BorderLayout.CENTER);

        // Listeners are added last, once every widget they read exists.
        fPaperTypes.addItemListener(this);
        fPortrait.addItemListener(this);
        fLandscape.addItemListener(this);
        fRotated.addItemListener(this);
    }

    public void updateGUI(PageSetupDialog dialog) {
        fUpdating = true;
        fTypeNames = dialog.getPaperTypeArray();
        fTypeWidths = dialog.getPaperWidthArray();
        fTypeHeights = dialog.getPaperHeightArray();
        fPaperTypes.removeAll();
        for (int i = 0; i < fTypeNames.length; i++)
            fPaperTypes.add(fTypeNames[i]);
        // Runs after the choice holds exactly the type names, so a match at index i selects the
        // same entry in the choice.
        int type = findPaperType();
        if (type >= 0) {
            fPaperTypes.select(type);
        } else {
            fPaperTypes.add(CUSTOM);
            fPaperTypes.select(CUSTOM);
        }
        // Any orientation code other than landscape or rotated is shown as portrait.
        if (fPI.getOrient() == PosInfo.ORIENT_LANDSCAPE)
            fLandscape.setState(true);
        else if (fPI.getOrient() == PosInfo.ORIENT_ROTATED)
            fRotated.setState(true);
        else
            fPortrait.setState(true);
        showPaperSize();
        fUpdating = false;
    }

    /**
     * The settings are already in PosInfo; nothing is left to write.
     */
    public void updateOptions(PageSetupDialog dialog) {
    }

    private void showPaperSize() {
        fPaperWidth.setUnits(fPI.getUnits());
        fPaperHeight.setUnits(fPI.getUnits());
        fPaperWidth.setSpinValue(fPI.getPaperWidth());
        fPaperHeight.setSpinValue(fPI.getPaperHeight());
    }

    /**
     * The paper type whose size (in either orientation) is the current paper size, or -1.
     */
    private int findPaperType() {
        double w = fPI.getPaperWidthInInches();
        double h = fPI.getPaperHeightInInches();
        // Stops at the end of the shorter of the names and widths arrays.
        for (int i = 0; i < fTypeNames.length && i < fTypeWidths.length; i++) {
            // A size matches in either orientation: paper of 11 by 8.5 inches matches a type
            // listed as 8.5 by 11.
            if ((fPI.near(w, fTypeWidths[i]) && fPI.near(h, fTypeHeights[i]))
                || (fPI.near(w, fTypeHeights[i]) && fPI.near(h, fTypeWidths[i])))
                return i;
        }
        return -1;
    }

    /**
     * Reads landscape first, then rotated; with neither checked the result is portrait.
     */
    private int getSelectedOrient() {
        if (fLandscape.getState())
            return PosInfo.ORIENT_LANDSCAPE;
        if (fRotated.getState())
            return PosInfo.ORIENT_ROTATED;
        return PosInfo.ORIENT_PORTRAIT;
    }

    /**
     * Portrait paper is taller than wide; landscape and rotated paper wider than tall.
     */
    private void setPaper(int orient, double w, double h) {
        // Portrait 11 by 8.5 becomes 8.5 by 11; landscape 8.5 by 11 becomes 11 by 8.5; square
        // paper is never swapped.
        boolean wide = (orient != PosInfo.ORIENT_PORTRAIT);
        if ((wide && w < h) || (!wide && w > h)) {
            double t = w;
            w = h;
            h = t;
        }
        // PosInfo is written first so showPaperSize and the sizer see the new size.
        fPI.setOrient(orient, w, h);
        showPaperSize();
        fSizer.resetGraphic();
    }

    public void itemStateChanged(ItemEvent e) {
        if (fUpdating)
            return;
        Object source = e.getSource();
        if (source == fPaperTypes) {
            int i = fPaperTypes.getSelectedIndex();
            // Selecting the custom entry (index fTypeNames.length) fails this check and changes
            // nothing.
            if (i >= 0 && i < fTypeNames.length && i < fTypeWidths.length) {
                // Choosing a real type removes the trailing custom entry, counting down so
                // removals do not shift the indexes still to visit.
                for (int k = fPaperTypes.getItemCount() - 1; k >= fTypeNames.length; k--)
                    fPaperTypes.remove(k);
                setPaper(getSelectedOrient(), fTypeWidths[i], fTypeHeights[i]);
            }
        } else if (e.getStateChange() == ItemEvent.SELECTED) {
            // An orientation box only acts when selected; the current size in inches is applied
            // again so setPaper can swap it for the new orientation.
            setPaper(getSelectedOrient(), fPI.getPaperWidthInInches(), fPI.getPaperHeightInInches());
        }
    }
}
