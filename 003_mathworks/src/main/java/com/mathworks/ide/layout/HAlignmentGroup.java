/*
 * Builds the horizontal alignment option group, handing AlignmentGroup a title from the resource
 * bundle, eight icons and eight names. The int constants are indices shared by the icon array and
 * H_NAMES, so icon i and name i describe the same option. The icons are loaded into a static array
 * on first construction and reused by every later instance.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWImageResource;

import java.awt.Image;

class HAlignmentGroup
    extends AlignmentGroup { 

    // Horizontal Align Option Descriptions and Icon List offsets

    private static final int   NO_ALIGN_DIST = 0; 
                                       
    /**
     * Indices 1 to 3 are the justify options and 4 to 7 the distribution options. They must match
     * the entry order in H_NAMES.
     */
    private static final int   LEFT_JUSTIFY_ALIGN = 1; 
    private static final int   CTR_JUSTIFY_ALIGN = 2; 
    private static final int   RIGHT_JUSTIFY_ALIGN = 3; 

    private static final int   INSIDE_DIST = 4; 
    private static final int   LEFT_DIST = 5; 
    private static final int   CTR_DIST = 6; 
    private static final int   RIGHT_DIST = 7; 

    private static final int   NUM_ICONS = 8;

    private static final String[] H_NAMES = 
    {
        "hOff", 
        "hAlignLeft", 
        "hAlignCenter", 
        "hAlignRight",
        "hDistInside", 
        "hDistLeft", 
        "hDistCenter", 
        "hDistRight"
    };

    /**
     * Stays null until the first instance loads it, then is shared by all instances.
     */
    private static Image[]    sIcons = null; 

    protected HAlignmentGroup() 
    {
        super();

        // create the (eight) icons
        initIcons();
      
        // initIcons must run first, because this passes the static array and it must already be
        // filled.
        setup(LayoutEditor.sLayoutBundle.getString("groupbox.horizontal"), 
               sIcons, 
               H_NAMES);
    }

    private void initIcons() 
    {
        final String rsrcpath = "/com/mathworks/ide/layout/resources/";

        // The null check makes loading happen only once.
        if ( sIcons == null ) 
        { 
            MWImageResource resource;
            resource = new MWImageResource(rsrcpath + "NoAlign.gif");
            sIcons = new Image[NUM_ICONS];
            // Slot 0 is the no-align option, NO_ALIGN_DIST.
            sIcons[0] = resource.getImage();

            // 3 justify options
            MWImageResource leftJustifyResource = 
                new MWImageResource(rsrcpath + "HLeftJustifyAlign.gif");
            sIcons[LEFT_JUSTIFY_ALIGN] = leftJustifyResource.getImage();

            MWImageResource centerJustifyResource = 
                new MWImageResource(rsrcpath + "HCenterJustifyAlign.gif");
            sIcons[CTR_JUSTIFY_ALIGN] = centerJustifyResource.getImage();

            MWImageResource rightJustifyResource = 
                new MWImageResource(rsrcpath + "HRightJustifyAlign.gif");
            sIcons[RIGHT_JUSTIFY_ALIGN] = rightJustifyResource.getImage();

            // 4 distribution options
            MWImageResource insideDistResource = 
                new MWImageResource(rsrcpath + "HInsideDist.gif");
            sIcons[INSIDE_DIST] = insideDistResource.getImage();

            MWImageResource leftDistResource = 
                new MWImageResource(rsrcpath + "HLeftDist.gif");
            sIcons[LEFT_DIST] = leftDistResource.getImage();

            MWImageResource centerDistResource = 
                new MWImageResource(rsrcpath + "HCenterDist.gif");
            sIcons[CTR_DIST] = centerDistResource.getImage();

            MWImageResource rightDistResource = 
                new MWImageResource(rsrcpath + "HRightDist.gif");
            sIcons[RIGHT_DIST] = rightDistResource.getImage();
        }
    }
}
