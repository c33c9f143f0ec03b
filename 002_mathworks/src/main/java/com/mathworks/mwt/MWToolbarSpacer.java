package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Graphics;

/**
* A component to be used in toolbars for spacing widgets or for creating
* "logical breaks".<br>
* <br>By default, this component has a width of 10 pixels and a preferred
* height of 20 pixels.<br>
*
* @see MWToolbarBand
* @see MWToolbarGroup
*
*/
public class MWToolbarSpacer extends MWCanvas {
    public static final int DEFAULT_WIDTH = 10;
    /**
    * A width for gripper/band markers.
    */
    public static final int BAND_WIDTH = 16;

    private int fWidth;
    private boolean fIsBandMarker;

    /**
    * Create a spacer of the given width for inclusion in toolbar(s).
    */
    public MWToolbarSpacer(int width) { this(width, false); }

    /**
    * Create a spacer of the default width for inclusion in toolbar(s).
    */
    public MWToolbarSpacer() { this(DEFAULT_WIDTH, false); }

    /**
    * Create a blank canvas, which can be used for logical toolbar breaks.
    * If marker is true, the spacer is flagged as a band marker.
    */
    public MWToolbarSpacer(int width, boolean marker) {
        fWidth = width;
        fIsBandMarker = marker;
    }

    public Dimension getPreferredSize() {
        // Preferred height is always 20, whatever the width.
        return new Dimension(fWidth, 20);
    }

    public void paint( Graphics g ) {
        if ( PlatformInfo.getAppearance() == 1 ) {
            int width = getSize().width;
            int height = getSize().height;
            // The two separator lines sit in columns div and div+1. With width 10, div is 4, so
            // the lines are drawn at x=4 and x=5.
            int div = width/2 - 1;

            /* Fill the background */
            g.setColor( Decorations.getColor( Decorations.CONTROL ) );
            g.fillRect( 0, 0, div, height );

            /* Fill the corners next to the separator lines */
            g.fillRect( div, 0, 2, 2 );
            // The 2x2 corner fills keep the separator lines two pixels from the top and bottom
            // edges. The lines run from y=2 to height-3.
            g.fillRect( div, height-2, 2, 2 );

            /* Fill the other half and draw the two separator lines */
            g.fillRect( div+2, 0, width-div-2, height );
            g.setColor( Decorations.getColor( Decorations.CONTROL_SH ) );
            g.drawLine( div, 2, div, height-3 );
            g.setColor( Decorations.getColor( Decorations.CONTROL_LT_HL ) );
            g.drawLine( div+1, 2, div+1, height-3 );
        }
        else {
            // Other appearances use the plain canvas painting.
            super.paint(g);
        }
    }
}
