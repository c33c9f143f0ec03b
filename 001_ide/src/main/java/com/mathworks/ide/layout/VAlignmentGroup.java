/*
 * Supplies the vertical alignment choices to the inherited group setup. It loads eight icons once
 * into a static array shared by every instance and passes them, with a localized title and the
 * action names, to setup. Each action constant is an index into both sIcons and V_NAMES, so the
 * two must stay in the same order.
 */
package com.mathworks.ide.layout;

import com.mathworks.util.ResLoader;

import java.awt.Image;

class VAlignmentGroup extends AlignmentGroup {
    //
    // Actions.
    //
    private static final int NO_ALIGN_DIST = 0;
    private static final int TOP_JUSTIFY_ALIGN = 1;
    private static final int CTR_JUSTIFY_ALIGN = 2;
    private static final int BOT_JUSTIFY_ALIGN = 3;
    private static final int INSIDE_DIST = 4;
    private static final int TOP_DIST = 5;
    private static final int CTR_DIST = 6;
    private static final int BOT_DIST = 7;
    /**
     * Sizes the icon array and matches the eight entries of V_NAMES.
     */
    private static final int NUM_ICONS = 8;

    //
    // Action names.
    //
    private static final String V_NAMES[] = { "vOff", "vAlignTop",
        "vAlignCenter", "vAlignBottom", "vDistInside", "vDistTop", "vDistCenter",
        "vDistBottom"
    };

    //
    // Icons.
    //
    private static Image[] sIcons = null;

    protected VAlignmentGroup() {
        // Icons must be loaded first because setup receives the sIcons array.
        initIcons();
        setup(LayoutEditor.sLayoutBundle.getString("groupbox.vertical"), sIcons,
            V_NAMES);
    }

    private void initIcons() {
        // Only the first instance to get here loads images; later instances reuse the static
        // array.
        if (sIcons == null) {
            ResLoader loader = new ResLoader(this);
            sIcons = new Image[NUM_ICONS];
            sIcons[NO_ALIGN_DIST] = loader.loadImage("resources/NoAlign.gif");
            sIcons[TOP_JUSTIFY_ALIGN] = loader.loadImage(
                    "resources/VTopJustifyAlign.gif");
            sIcons[CTR_JUSTIFY_ALIGN] = loader.loadImage(
                    "resources/VCenterJustifyAlign.gif");
            sIcons[BOT_JUSTIFY_ALIGN] = loader.loadImage(
                    "resources/VBottomJustifyAlign.gif");
            sIcons[INSIDE_DIST] = loader.loadImage("resources/VInsideDist.gif");
            sIcons[TOP_DIST] = loader.loadImage("resources/VTopDist.gif");
            sIcons[CTR_DIST] = loader.loadImage("resources/VCenterDist.gif");
            sIcons[BOT_DIST] = loader.loadImage("resources/VBottomDist.gif");
            // Called once all eight loads have been requested, before the constructor passes the
            // icons on.
            loader.waitForPendingImages();
        }
    }
}
