/*
 * Supplies the horizontal alignment and distribution choices to the AlignmentGroup base: a
 * localized group title, eight icons and eight matching names. Icons are loaded on first
 * construction into a static array that every later instance reuses, and are then passed with the
 * names to setup.
 */
package com.mathworks.ide.layout;

import com.mathworks.util.ResLoader;

import java.awt.Image;

/**
 * The class responsible for the horizontal alignment of components.
 * 
 */

class HAlignmentGroup extends AlignmentGroup {
    /**
     * Each constant is an index shared by sIcons and H_NAMES, so entry k of both describes the
     * same choice; NUM_ICONS sizes the icon array.
     */
    private static final int    NO_ALIGN_DIST= 0;
    private static final int    LEFT_JUSTIFY_ALIGN= 1;
    private static final int    CTR_JUSTIFY_ALIGN= 2;
    private static final int    RIGHT_JUSTIFY_ALIGN= 3;
    private static final int    INSIDE_DIST= 4;
    private static final int    LEFT_DIST= 5;
    private static final int    CTR_DIST= 6;
    private static final int    RIGHT_DIST= 7;
    private static final int    NUM_ICONS= 8;
    
    /**
     * Order must follow the index constants above; for example, "hAlignLeft" sits at
     * LEFT_JUSTIFY_ALIGN, which is 1.
     */
    private static final String[] H_NAMES= {
	"hOff", "hAlignLeft",  "hAlignCenter", "hAlignRight",
	"hDistInside", "hDistLeft", "hDistCenter", "hDistRight"
    };
    
    /**
     * Null until the first instance is built, then shared by all instances.
     */
    private static Image[] sIcons= null;
    
    protected HAlignmentGroup() {
	super();
	
	// Initialize
	initIcons();
	// initIcons has just run, so sIcons is filled by the time setup receives it.
	setup(LayoutEditor.sLayoutBundle.getString("groupbox.horizontal"), sIcons, H_NAMES);
    }
    
    private void initIcons() {
	// Only the first construction loads images; later ones skip straight to setup with the cached
	// array.
	if (sIcons == null) {
	    // Build the arrays.
	    ResLoader aLoader= new ResLoader(this);
	    sIcons= new Image[NUM_ICONS];
	    sIcons[NO_ALIGN_DIST]= aLoader.loadImage("resources/NoAlign.gif");
	    sIcons[LEFT_JUSTIFY_ALIGN]= aLoader.loadImage("resources/HLeftJustifyAlign.gif");
	    sIcons[CTR_JUSTIFY_ALIGN]= aLoader.loadImage("resources/HCenterJustifyAlign.gif");
	    sIcons[RIGHT_JUSTIFY_ALIGN]= aLoader.loadImage("resources/HRightJustifyAlign.gif");
	    sIcons[INSIDE_DIST]= aLoader.loadImage("resources/HInsideDist.gif");
	    sIcons[LEFT_DIST]= aLoader.loadImage("resources/HLeftDist.gif");
	    sIcons[CTR_DIST]= aLoader.loadImage("resources/HCenterDist.gif");
	    sIcons[RIGHT_DIST]= aLoader.loadImage("resources/HRightDist.gif");
	    
	    aLoader.waitForPendingImages();
	}
    }
}
