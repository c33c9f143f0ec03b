/*
 * A settings panel for a LayoutArea that edits ruler visibility, grid and guide visibility, grid
 * size and snap-to-grid. Each checkbox or size change is applied at once to both rulers and to the
 * area's LayoutGrid. OK only hides the enclosing window, keeping those changes. Cancel hides it
 * and writes back the values that updateState last recorded. The panel also registers as a
 * LayoutGridTarget, so the snap checkbox follows snap changes made elsewhere.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.ItemSelectable;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The panel is its own listener for both buttons, all four checkboxes and the size choice.
 */
final class GridDialog extends MWPanel implements ActionListener, ItemListener, LayoutGridTarget 
{
    /**
     * Read once from the resource bundle; it is also set as the panel's component name.
     */
    private static final String GRID_DLG_WIND_TITLE = 
        LayoutEditor.sLayoutBundle.getString("frame.grid_and_rulers");

    private LayoutArea      fLayoutArea;
    private LayoutRuler     fHRuler;
    private LayoutRuler     fVRuler;
    private MWButton        fOKButton;
    private MWButton        fCancelButton;
    private MWCheckbox      fShowGridCB;
    private MWCheckbox      fSnapGridCB;
    private MWCheckbox      fShowRulersCB;
    private MWCheckbox      fShowGuidesCB;
    private MWChoice        fGridPopup;
    //  restore state
    private boolean         fShowRulersState;
    /**
     * These snapshot fields are filled only by updateState and read only by the Cancel branch, so
     * Cancel restores the values from the last updateState call.
     */
    private boolean         fShowGridState;
    private boolean         fShowGuidesState;
    private int             fGridWidthState;
    private boolean         fSnapGridState;

    /**
     * The rulers are fetched from the area once and kept, so later ruler changes always go to
     * these two instances.
     */
    protected GridDialog(LayoutArea layoutArea) 
    {
        super();
        fLayoutArea = layoutArea;
        fHRuler = fLayoutArea.getHRuler();
        fVRuler = fLayoutArea.getVRuler();
        setLayout(new BorderLayout());

        // Buttons
        MWPanel aPanel = new ButtonPanel();
        aPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        fCancelButton = new MWButton(LayoutEditor.sLayoutBundle.getString("button.cancel"));
        fCancelButton.addActionListener(this);
        // actionPerformed picks its branch by comparing against these same command strings.
        fCancelButton.setActionCommand("Cancel");

        fOKButton = new MWButton(LayoutEditor.sLayoutBundle.getString("button.ok"));
        fOKButton.addActionListener(this);
        fOKButton.setActionCommand("OK");
        
        // With appearance 0, Cancel is placed to the left of OK; with any other value, OK comes
        // first. The right-aligned flow keeps both at the right edge.
        if ( PlatformInfo.getAppearance() == 0 ) 
        {
            aPanel.add(fCancelButton);
            aPanel.add(fOKButton);
        } 
        else 
        {
            aPanel.add(fOKButton);
            aPanel.add(fCancelButton);
        }
        add(aPanel, "South");

        // CheckBoxs
        MWPanel checkBoxPanel = new MWPanel(new RaggedLayout(12));
        fShowRulersCB = new MWCheckbox(LayoutEditor.sLayoutBundle.getString("checkbox.show_rulers"));
        fShowRulersCB.addItemListener(this);
        checkBoxPanel.add(fShowRulersCB);

        fShowGuidesCB = new MWCheckbox(LayoutEditor.sLayoutBundle.getString("checkbox.show_guides"));
        fShowGuidesCB.addItemListener(this);
        checkBoxPanel.add(fShowGuidesCB);

        fShowGridCB = new MWCheckbox(LayoutEditor.sLayoutBundle.getString("checkbox.show_grid"));
        fShowGridCB.addItemListener(this);
        checkBoxPanel.add(fShowGridCB);

        //   Popup
        MWPanel aPopupPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        MWLabel popupLabel = new MWLabel(LayoutEditor.sLayoutBundle.getString("label.grid_size"));
        aPopupPanel.add(popupLabel);
        fGridPopup = new MWChoice();
        buildPopup();
        // Selects by item text, not by index as updateState does; both rely on the entry order
        // that buildPopup sets up.
        fGridPopup.select(Integer.toString(fLayoutArea.getGrid().getGridWidth()));
        fGridPopup.addItemListener(this);
        aPopupPanel.add(fGridPopup);
        checkBoxPanel.add(aPopupPanel);

        // The snap checkbox must exist before the grid registration below, because
        // addLayoutGridTarget calls snapToGridChanged at once to sync it.
        fSnapGridCB = new MWCheckbox(LayoutEditor.sLayoutBundle.getString("checkbox.snap_to_grid"));
        fSnapGridCB.addItemListener(this);
        checkBoxPanel.add(fSnapGridCB);

        setName(GRID_DLG_WIND_TITLE);
        add(checkBoxPanel, "Center");

        // Start LayoutGridTarget notification.
        fLayoutArea.getGrid().addLayoutGridTarget(this);
    }

    /**
     * Copies the current ruler and grid values into the snapshot fields and the controls.
     * Horizontal ruler values stand for both rulers.
     */
    void updateState() 
    {
        //  get state

        //   Rulers
        fShowRulersState = fHRuler.getRulerState();
        fShowRulersCB.setState(fShowRulersState);

        //   Grid
        fShowGridState = fLayoutArea.getGrid().getShowGrid();
        fShowGridCB.setState(fShowGridState);

        //   Guides
        fShowGuidesState = fLayoutArea.getGrid().getShowGuides();
        fShowGuidesCB.setState(fShowGuidesState);

        //   Grid Width
        fGridWidthState = fHRuler.getGridWidth();
        // Index i holds width (i+1)*10, so width 50 gives index 4, the entry "50". This mapping
        // holds only for multiples of 10 from 10 to 200.
        fGridPopup.select( (fGridWidthState / 10 ) - 1);

        //   Snap Grid
        fSnapGridState = fLayoutArea.getGrid().getSnapToGrid();
        fSnapGridCB.setState(fSnapGridState);
    }

    String getWindowTitle() 
    {
        return GRID_DLG_WIND_TITLE;
    }

    /**
     * Clearing first lets a repeated call rebuild the list without duplicates. Entry i is
     * (i+1)*10, twenty entries from 10 to 200, which both index conversions depend on.
     */
    private void buildPopup() 
    {
        fGridPopup.removeAll();

        fGridPopup.add("10");
        fGridPopup.add("20");
        fGridPopup.add("30");
        fGridPopup.add("40");
        fGridPopup.add("50");
        fGridPopup.add("60");
        fGridPopup.add("70");
        fGridPopup.add("80");
        fGridPopup.add("90");
        fGridPopup.add("100");
        fGridPopup.add("110");
        fGridPopup.add("120");
        fGridPopup.add("130");
        fGridPopup.add("140");
        fGridPopup.add("150");
        fGridPopup.add("160");
        fGridPopup.add("170");
        fGridPopup.add("180");
        fGridPopup.add("190");
        fGridPopup.add("200");
    }

    /**
     * Changes take effect immediately. Nothing is deferred to OK.
     */
    public void itemStateChanged(ItemEvent event) 
    {
        ItemSelectable source = event.getItemSelectable();
        int             flag = event.getStateChange();

        if ( source instanceof MWCheckbox ) {
            MWCheckbox checkBox = (MWCheckbox) source;

            // Both rulers get the same state. The scroller is resized, since showing or hiding
            // rulers changes the space left for the area.
            if (checkBox == fShowRulersCB) {
                fHRuler.setRulerState(fShowRulersCB.getState());
                fVRuler.setRulerState(fShowRulersCB.getState());
                fLayoutArea.resizeScroller();
            } else if (checkBox == fShowGridCB) {
                // Grid and guide visibility only need an area repaint. The snap change below needs
                // none.
                fLayoutArea.getGrid().setShowGrid(fShowGridCB.getState());
                ((Component) fLayoutArea).repaint(2L);
            } else if (checkBox == fShowGuidesCB) {
                fLayoutArea.getGrid().setShowGuides(fShowGuidesCB.getState());
                ((Component) fLayoutArea).repaint(2L);
            } else if (checkBox == fSnapGridCB) {
                fLayoutArea.getGrid().setSnapToGrid(fSnapGridCB.getState());
            }
            
        } else if (source instanceof MWChoice) {
            // Inverse of the mapping in updateState: index 2 gives (2+1)*10 = 30. All three width
            // holders are set to stay in agreement.
            int newGridWidth = (fGridPopup.getSelectedIndex() + 1)* 10;
            fHRuler.setGridWidth(newGridWidth);
            fVRuler.setGridWidth(newGridWidth);
            fLayoutArea.getGrid().setGridWidth(newGridWidth);
            ((Component) fLayoutArea).repaint(2L);
            ((Component) fHRuler).repaint(2L);
            ((Component) fVRuler).repaint(2L);
        }
    }

    public void actionPerformed(ActionEvent event) 
    {
        String actionCommand = event.getActionCommand();
        
        final String okCommand     = "OK";
        final String cancelCommand = "Cancel";
        
        // OK only hides the window, since every change was applied as it was made.
        if ( actionCommand == okCommand )  
        {
            Window theWindow = MWUtils.getTopLevelWindow(this);
            theWindow.setVisible(false);
        } 
        else if ( actionCommand == cancelCommand )  
        {
            // set the state to what it was when opened.
            Window theWindow = MWUtils.getTopLevelWindow(this);
            theWindow.setVisible(false);

            // Each setting is written back only if it differs from the snapshot, and the flags
            // collect which kind of refresh that requires.
            boolean needAreaRepaint = false;
            boolean needRulerRepaint = false;
            boolean needScrollerResize = false;

            // reset to previous state
            if (fShowRulersState != fHRuler.getRulerState ())
            {
                fHRuler.setRulerState(fShowRulersState);
                fVRuler.setRulerState(fShowRulersState);
                needScrollerResize = true;
            }

            // reset to previous state
            if (fShowGridState != fLayoutArea.getGrid().getShowGrid())
            {
                fLayoutArea.getGrid().setShowGrid(fShowGridState);
                needAreaRepaint = true;
            }

            // reset to previous state
            if (fShowGuidesState != fLayoutArea.getGrid().getShowGuides())
            {
                fLayoutArea.getGrid().setShowGuides(fShowGuidesState);
                needAreaRepaint = true;
            }

            // reset to previous state
            if (fGridWidthState != fHRuler.getGridWidth ())
            {
                // Width lives in both rulers and the grid, so all three are restored together.
                fHRuler.setGridWidth(fGridWidthState);
                fVRuler.setGridWidth(fGridWidthState);
                fLayoutArea.getGrid().setGridWidth(fGridWidthState);
                needAreaRepaint = true;
                needRulerRepaint = true;
            }

            // reset to previous state
            if (fSnapGridState != fLayoutArea.getGrid().getSnapToGrid())
            {
                fLayoutArea.getGrid().setSnapToGrid(fSnapGridState);
            }

            // After a scroller resize the method returns, skipping the area and ruler repaints
            // below. The area repaint runs only when no resize was needed.
            if (needScrollerResize)
            {
                fLayoutArea.resizeScroller();     // ruler stuff showing or not showing
                return;
            } 
            else if (needAreaRepaint)
            {
                ((Component) fLayoutArea).repaint(2L);
            }

            if (needRulerRepaint)
            {
                ((Component) fHRuler).repaint(2L);
                ((Component) fVRuler).repaint(2L);
            }

        }
    }

    /**
     * Called by LayoutGrid at registration and whenever snap-to-grid changes, keeping the checkbox
     * in line with the grid.
     */
    public void snapToGridChanged(boolean activated) 
    {
        fSnapGridCB.setState(activated);
    }

    /**
     * Widens its preferred size by a quarter. A preferred width of 160 becomes 160*5/4 = 200.
     */
    private static class ButtonPanel extends MWPanel 
    {
        public Dimension getPreferredSize()
        {
            Dimension psz = super.getPreferredSize();
            psz.width = (psz.width * 5) / 4;
            return psz;
        }
    }
}
