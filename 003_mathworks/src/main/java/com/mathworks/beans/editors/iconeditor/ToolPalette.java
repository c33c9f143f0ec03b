/*
 * Shows twelve tool buttons in an exclusive group, followed by a color swatch. It records which
 * tool is selected and forwards each new choice to the editing area once setArea has supplied one.
 * Button icons load once into a static array shared by every instance. Only seven tools are
 * enabled, and the pencil starts selected. The foreground and background byte values are read and
 * written through the swatch, which is repainted after each change.
 */
package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWImageResource;

import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ToolPalette extends BevelPanel 
    implements ItemListener
{
    static final int MARQUEE_SELECT = 0;
    static final int LASSO_SELECT	= 1;
    static final int PENCIL         = 2;
    static final int PAINTBRUSH  	= 3;
    static final int ERASER         = 4;
    static final int EYEDROPPER     = 5;
    static final int PAINTBUCKET	= 6;
    static final int TEXT           = 7;
    static final int LINE           = 8;
    static final int RECTANGLE  	= 9;
    static final int ROUND_RECT     = 10;
    static final int OVAL       	= 11;

    static final int NUM_TOOLS = 12;

    /**
     * Index i here must match the tool constant of the same value, since button i uses icon i. The
     * length must also equal NUM_TOOLS.
     */
    private static final String RES[] = {
	"resources/marqueeselect.gif",
	"resources/lassoselect.gif",
	"resources/pencil.gif",
	"resources/paintbrush.gif",
	"resources/eraser.gif",
	"resources/eyedropper.gif",
	"resources/paintbucket.gif",
	"resources/text.gif",
	"resources/line.gif",
	"resources/rectangle.gif",
	"resources/roundrect.gif",
	"resources/oval.gif"
    };

    /**
     * Filled by the first constructor call and reused by later instances.
     */
    private static Image[] sIcons = null;

    private MWExclusiveGroup fGroup;
    private MWButton[] fButtons;
    private int fSelectedTool;
    private ColorSwatch fSwatch;
    private IconEditorArea fArea;

    ToolPalette() {

	setOpaque(false);
	setLayout(new PaletteLayout(2, 6, 8));

	if (sIcons == null)
	    initIcons();

	// select the pencil tool by default
	fSelectedTool = PENCIL;

	fGroup = new MWExclusiveGroup();
	fButtons = new MWButton[NUM_TOOLS];
	// Every button starts disabled, and the seven usable tools are re-enabled below.
	for (int i=0; i<NUM_TOOLS; i++) {
	    fButtons[i] = new MWButton(sIcons[i], fGroup);
	    fButtons[i].addItemListener(this);
	    add(fButtons[i], "Gridded");
	    fButtons[i].setEnabled(false);
	}
	fButtons[PENCIL].setEnabled(true);
	fButtons[PAINTBRUSH].setEnabled(true);
	fButtons[ERASER].setEnabled(true);
	fButtons[PAINTBUCKET].setEnabled(true);
	fButtons[EYEDROPPER].setEnabled(true);
	fButtons[LINE].setEnabled(true);
	fButtons[RECTANGLE].setEnabled(true);


	// fSelectedTool is already PENCIL, so the field stays consistent whether or not this call
	// fires itemStateChanged.
	fButtons[fSelectedTool].setState(true);

	fSwatch = new ColorSwatch();
	add(fSwatch, "Flowed");
    }

    void setArea(IconEditorArea area) {
	fArea = area;
    }
    
    int getSelectedTool() {
	return fSelectedTool;
    }

    /**
     * Only SELECTED events count, so the matching deselection of the previous button is ignored. A
     * linear search maps the source to its index. For example, clicking the line button sets the
     * tool to 8.
     */
    public void itemStateChanged(ItemEvent e) {
	Object source = e.getSource();
	if (e.getStateChange() == ItemEvent.SELECTED) {
	    for (int i=0; i<NUM_TOOLS; i++) {
		if (fButtons[i] == source) {
		    fSelectedTool = i;
		    if (fArea != null)
			fArea.setTool(fSelectedTool);
		    return;
		}
	    }
	}
    }

    byte getSelectedFG() {
	return fSwatch.getSelectedFG();
    }

    void setSelectedFG(byte fg) {
	fSwatch.setSelectedFG(fg);
	// Asks AWT to repaint the swatch within 5 ms, so the new color shows.
	fSwatch.repaint(5L);
    }

    byte getSelectedBG() {
	return fSwatch.getSelectedBG();
    }

    void setSelectedBG(byte bg) {
	fSwatch.setSelectedBG(bg);
	fSwatch.repaint(5L);
    }

    private void initIcons() {
	MWImageResource res;

	if (sIcons == null)
	    sIcons = new Image[NUM_TOOLS];
	// Loops over RES, so RES may not be longer than the NUM_TOOLS-sized array.
	for (int i=0; i<RES.length; i++) {
	    res = new MWImageResource(RES[i]);
	    sIcons[i] = res.getImage();
	}
    }
}
