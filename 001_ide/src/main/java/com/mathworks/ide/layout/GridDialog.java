/*
 * Provides the grid-and-rulers settings panel of the layout editor: checkboxes for rulers, guides,
 * grid and snapping, a grid-size popup, and OK and Cancel buttons. Each control change is applied
 * at once to the layout area's grid and to both rulers, so OK has nothing left to commit and only
 * hides the top-level window. updateState must run before the panel is shown, because it snapshots
 * the current settings into the state fields and loads them into the controls. Cancel then
 * restores whatever differs from that snapshot. The panel also registers with the grid so that
 * snapping changes made elsewhere update its checkbox.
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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.ItemSelectable;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class defines the Grid Dialog in the layout editor
 */

final class GridDialog extends MWPanel  implements ActionListener, ItemListener, LayoutGridTarget {

    /**
     * Read from the layout bundle once, when the class loads, and returned by getWindowTitle.
     */
    private final static String GRID_DLG_WIND_TITLE= LayoutEditor.sLayoutBundle.getString("frame.grid_and_rulers");
   
    private LayoutArea  fLayoutArea;
    private LayoutRuler fHRuler;
    private LayoutRuler fVRuler;
    private MWButton    fOKButton;
    private MWButton    fCancelButton;
    private MWCheckbox  fShowGridCB;
    private MWCheckbox  fSnapGridCB;
    private MWCheckbox  fShowRulersCB;
    private MWCheckbox  fShowGuidesCB;
    /**
     * Holds twenty entries, 10 to 200 in steps of 10, so index i stands for a width of (i + 1) *
     * 10.
     */
    private MWChoice    fGridPopup;
    
    // Note that the cancel operation is limited. It
    // only works if the user hasn't changed the value
    // of something else with a different method
    // (like using the toggle methods of the Grid and
    // snapping to it).
    private boolean     fShowRulersState;
    /**
     * Written only by updateState and read only by Cancel; before the first updateState call they
     * hold false and 0.
     */
    private boolean     fShowGridState;
    private boolean     fShowGuidesState;
    private int         fGridWidthState;
    private boolean     fSnapGridState;
    
    /**
     * Builds and wires the controls only; they show no settings until updateState is called.
     */
    protected GridDialog(LayoutArea aLayoutArea)  {
	super();
	
	fLayoutArea= aLayoutArea;
	fHRuler= fLayoutArea.getHRuler();
	fVRuler= fLayoutArea.getVRuler();
	
	// Register for change notification.
	fLayoutArea.getGrid().addLayoutGridTarget(this);

	setLayout(new BorderLayout()); 

	ButtonPanel aButtonPanel = new ButtonPanel();   
	aButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	
	fCancelButton= new MWButton(LayoutEditor.sLayoutBundle.getString("button.cancel"));
	fCancelButton.addActionListener(this);
	fCancelButton.setActionCommand("Cancel");

	fOKButton= new MWButton(LayoutEditor.sLayoutBundle.getString("button.ok"));
	fOKButton.addActionListener(this);
	fOKButton.setActionCommand("OK");
	
	// When getAppearance returns 0, Cancel is added before OK; for any other value, OK comes
	// first.
	if (PlatformInfo.getAppearance() == 0)  {
	    aButtonPanel.add(fCancelButton);
	    aButtonPanel.add(fOKButton);
	} 
	else  {
	    aButtonPanel.add(fOKButton);
	    aButtonPanel.add(fCancelButton);
	}

	this.add(aButtonPanel, "South");
		
   	MWPanel aCheckboxPanel= new MWPanel(new RaggedLayout(12));
   	
	fShowRulersCB= new MWCheckbox(LayoutEditor.sLayoutBundle.getString("checkbox.show_rulers"));
	fShowRulersCB.addItemListener(this);
	aCheckboxPanel.add(fShowRulersCB);
	
	fShowGuidesCB= new MWCheckbox(LayoutEditor.sLayoutBundle.getString("checkbox.show_guides"));
	fShowGuidesCB.addItemListener(this);
	aCheckboxPanel.add(fShowGuidesCB);
	
	fShowGridCB= new MWCheckbox(LayoutEditor.sLayoutBundle.getString("checkbox.show_grid"));
	fShowGridCB.addItemListener(this);
	aCheckboxPanel.add(fShowGridCB);

	// Grid width stuff.
	MWPanel aGridWidthPanel= new MWPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	aGridWidthPanel.add(new MWLabel(LayoutEditor.sLayoutBundle.getString("label.grid_size")));
	fGridPopup= new MWChoice();
	buildPopup();
	fGridPopup.addItemListener(this);
	aGridWidthPanel.add(fGridPopup);
	
	aCheckboxPanel.add(aGridWidthPanel);

	fSnapGridCB= new MWCheckbox(LayoutEditor.sLayoutBundle.getString("checkbox.snap_to_grid"));
	fSnapGridCB.addItemListener(this);
	aCheckboxPanel.add(fSnapGridCB);

	this.add(aCheckboxPanel, "Center");
    }
    
    void updateState() {
	// Store the old state in case of a cancel action. It's only
	// real job is to set all the state to the current values.
	fShowRulersState= fHRuler.getRulerState();
	fShowRulersCB.setState(fShowRulersState);

	fShowGridState= fLayoutArea.getGrid().getShowGrid();
	fShowGridCB.setState(fShowGridState);

	fShowGuidesState= fLayoutArea.getGrid().getShowGuides();
	fShowGuidesCB.setState(fShowGuidesState);

	// Width is read from the horizontal ruler alone, since this panel always gives both rulers the
	// same width. The popup index is width / 10 - 1, so a width of 30 selects index 2, the "30"
	// entry.
	fGridWidthState= fHRuler.getGridWidth();
	fGridPopup.select((fGridWidthState / 10) - 1);

	fSnapGridState= fLayoutArea.getGrid().getSnapToGrid();
	fSnapGridCB.setState(fSnapGridState);
    }
    
    String getWindowTitle() {
	return GRID_DLG_WIND_TITLE;
    }
        
    private void buildPopup() {
	MWChoice aPopup= fGridPopup;
	
	// Clearing first keeps the list at exactly twenty entries if it is built again.
	aPopup.removeAll();
	
	aPopup.add("10");
	aPopup.add("20");
	aPopup.add("30");
	aPopup.add("40");
	aPopup.add("50");
	aPopup.add("60");
	aPopup.add("70");
	aPopup.add("80");
	aPopup.add("90");
	aPopup.add("100");
	aPopup.add("110");
	aPopup.add("120");
	aPopup.add("130");
	aPopup.add("140");
	aPopup.add("150");
	aPopup.add("160");
	aPopup.add("170");
	aPopup.add("180");
	aPopup.add("190");
	aPopup.add("200");
    }
    
    /** Implementation of ItemListener interface */
    public void itemStateChanged(ItemEvent evt)  {
	ItemSelectable aItemSelectable= evt.getItemSelectable();
	@SuppressWarnings("unused")
	int aState= evt.getStateChange();
	
	// Dispatch is by source identity, and the only MWChoice this panel listens to is fGridPopup.
	if (aItemSelectable instanceof MWCheckbox)  {
	    MWCheckbox aCheckbox= (MWCheckbox)aItemSelectable;
	    
	    if (aCheckbox == fShowRulersCB)  {
		fHRuler.setRulerState(fShowRulersCB.getState());
		fVRuler.setRulerState(fShowRulersCB.getState());
		// Showing or hiding rulers changes the space around the area, so the scroller is resized
		// instead of only repainting.
		fLayoutArea.resizeScroller();
	    }
	    else if (aCheckbox == fShowGridCB)  {
		fLayoutArea.getGrid().setShowGrid(fShowGridCB.getState());
		fLayoutArea.repaint(2L);
	    }
	    else if (aCheckbox == fShowGuidesCB)  {
		fLayoutArea.getGrid().setShowGuides(fShowGuidesCB.getState());
		fLayoutArea.repaint(2L);
	    }
	    else if (aCheckbox == fSnapGridCB)  {
		// Snapping changes no drawing, so no repaint follows.
		fLayoutArea.getGrid().setSnapToGrid(fSnapGridCB.getState());
	    }
	}
	else if (aItemSelectable instanceof MWChoice)  {
	    // The index starts at 0 so add 1 to make it work
	    int aGridWidth= (fGridPopup.getSelectedIndex() + 1) * 10;
	    // Giving the same width to both rulers and the grid keeps ruler ticks and grid lines in
	    // step; selecting index 4 gives (4 + 1) * 10 = 50.
	    fHRuler.setGridWidth(aGridWidth);
	    fVRuler.setGridWidth(aGridWidth);
	    fLayoutArea.getGrid().setGridWidth(aGridWidth);
	    fLayoutArea.repaint(2L);
	    fHRuler.repaint(2L);
	    fVRuler.repaint(2L);
	}
    }
    
    /** Implementation of ActionListener interface */
    public void actionPerformed(ActionEvent evt)  {
	String aMesg= evt.getActionCommand();
	
	// OK applies nothing further, since every change took effect as it was made.
	if (aMesg == "OK")  {
	    Window wind= MWUtils.getTopLevelWindow(this);
	    wind.setVisible(false);
	}
	else if (aMesg == "Cancel")  {
	    Window wind= MWUtils.getTopLevelWindow(this);
	    // The window is hidden before restoring. Each setting below is reset only if it differs
	    // from the snapshot, and the flags collect which refreshes are needed.
	    wind.setVisible(false);
	    
	    boolean needsScrollerResize= false;
	    boolean needsAreaUpdate= false;
	    boolean needsRulerUpdate= false;
	    
	    if (fShowRulersState != fHRuler.getRulerState())  {
		fHRuler.setRulerState(fShowRulersState);
		fVRuler.setRulerState(fShowRulersState);
		needsScrollerResize= true;
	    }
	    
	    if (fShowGridState != fLayoutArea.getGrid().getShowGrid())  {
		fLayoutArea.getGrid().setShowGrid(fShowGridState);
		needsAreaUpdate= true;
	    }
	    
	    if (fShowGuidesState != fLayoutArea.getGrid().getShowGuides())  {
		fLayoutArea.getGrid().setShowGuides(fShowGuidesState);
		needsAreaUpdate= true;
	    }
	    
	    if (fGridWidthState != fHRuler.getGridWidth())  {
		fHRuler.setGridWidth(fGridWidthState);
		fVRuler.setGridWidth(fGridWidthState);
		fLayoutArea.getGrid().setGridWidth(fGridWidthState);
		needsAreaUpdate= true;
		needsRulerUpdate= true;
	    }
	    
	    if (fSnapGridState != fLayoutArea.getGrid().getSnapToGrid())  {
		fLayoutArea.getGrid().setSnapToGrid(fSnapGridState);
	    }
	    
	    // A ruler restore ends with resizeScroller and returns, so the repaint branches below run
	    // only when ruler visibility was unchanged.
	    if (needsScrollerResize)  {
		fLayoutArea.resizeScroller();
		return;
	    }
	    else if (needsAreaUpdate)  {
		fLayoutArea.repaint(2L);
	    }
	    if (needsRulerUpdate)  {
		fHRuler.repaint(2L);
		fVRuler.repaint(2L);
	    }
	}
    }
    
    /** Implementation of LayoutGridTarget interface */
    public void snapToGridChanged(boolean aState) {
	// Called by the grid this panel registered with in its constructor, so snapping toggled
	// elsewhere is mirrored in the checkbox.
	fSnapGridCB.setState(aState);
    }

    private static class ButtonPanel extends MWPanel  {
	public Dimension getPreferredSize()  {
	    Dimension aSize= super.getPreferredSize();
	    // Widens the preferred width by a quarter, so 200 becomes 250; integer division rounds
	    // down.
	    aSize.width= (aSize.width * 5) / 4;
	    return aSize;
	}
    }  
}
