package com.mathworks.ide.layout;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <b>AlignToolbar</b> lets user select the type of alignment
 * and distribution as well as specify configuration options
 */
class AlignToolbar extends MWPanel implements ActionListener
{
    // reference to application layout area and resources
    private LayoutArea fLayoutArea;
    private MWButton fApplyButton;
    private VAlignmentGroup fVPalGroup;
    private HAlignmentGroup fHPalGroup;
    private static final String ALIGN_WIND_TITLE = LayoutEditor.sLayoutBundle.getString("frame.align_tool");
    private static
    final int NUM_ROWS = 3;

    // Alignment dialog parameters
    private int fVDistUnit = -1;
    private int fHDistUnit = -1;


    /**
     * initializes the alignment workspace: two palettes and an apply button.
     */
    protected AlignToolbar(LayoutArea area)
    {
        fLayoutArea = area;

        setLayout(new BorderLayout());
        Container palettePanel = new GridPanel(0, 8);
        fVPalGroup = new VAlignmentGroup();
        palettePanel.add(fVPalGroup);
        fHPalGroup = new HAlignmentGroup();
        palettePanel.add(fHPalGroup);

        MWPanel applyPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
        MWButton applyButton = new MWButton(LayoutEditor.sLayoutBundle.getString("button.apply"));
        applyButton.setActionCommand("Apply");
        applyButton.setName("Apply");
        applyButton.addActionListener(this);
        applyPanel.add(applyButton);

        add(palettePanel, BorderLayout.CENTER);
        add(applyPanel, BorderLayout.SOUTH);
    }


    /** 8 pixel margins all around */
    public Insets getInsets()
    {
        return new Insets(8, 8, 8, 8);
    }


    /** the title for the frame window */
    protected String getWindowTitle()
    {
        return ALIGN_WIND_TITLE;
    }


    /**
     * applies the selected alignment and distribution to the layout area.
     */
    public void actionPerformed(ActionEvent e)
    {
        String actionKey = e.getActionCommand();

        // make sure area exists
        if (fLayoutArea != null)
        {
            if (actionKey == "Apply")
            {
                int vAlignType = fVPalGroup.getSelButtonIndex();
                int hAlignType = fHPalGroup.getSelButtonIndex();

                // check dialogs
                int palFixedVDist = (this.vDistOn()) ? this.getVDistUnit() : -1;
                int palFixedHDist = (this.hDistOn()) ? this.getHDistUnit() : -1;

                fLayoutArea.doAlignDist(vAlignType, palFixedVDist, hAlignType, palFixedHDist);
            }
        }
    }

    protected boolean vDistOn()
    {
        return fVPalGroup.getUseFixedDistValue();
    }

    protected boolean hDistOn()
    {
        return fHPalGroup.getUseFixedDistValue();
    }

    protected int getVDistUnit()
    {
        return fVPalGroup.getFixedDistValue();
    }

    protected int getHDistUnit()
    {
        return fHPalGroup.getFixedDistValue();
    }

    protected int getVSelButtonIndex()
    {
        return fVPalGroup.getSelButtonIndex();
    }

    protected int getHSelButtonIndex()
    {
        return fHPalGroup.getSelButtonIndex();
    }
}
