/*
 * Builds a docked window's title bar as a panel holding a title label, a "pop out" image button
 * and a "close" image button. Both buttons send their action commands to the client frame, which
 * is the listener for both. With no layout manager, the children are placed by hand from the bar's
 * width and height each time setBounds or setSize is called. When addDockListeners is called, the
 * dock manager gets mouse events from the label and the panel, so the manager can act on presses
 * and drags over the bar. setActive switches between two colour sets, and paint draws a separator
 * line along the bottom row.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ResourceBundle;

class DTTitleBar extends MWPanel {
    /**
     * Bundle that supplies the tooltip text, shared by every title bar.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

    private MWLabel fTitleBarLabel;
    private MWButton fPopOutButton;
    private MWButton fCloseButton;
    private DTClientFrame fClientFrame;

    /**
     *  Construct a dock frame title bar with buttons for closing
     *  the frame and popping-out the frame.
     */
    public DTTitleBar( DTClientFrame clientFrame ) {
        MWImageResource img;

        // With a null layout nothing moves the children on its own, so the setBounds and setSize
        // overrides must call layout.
        setLayout( null );
        // The one-pixel bottom inset keeps a row free for the line that paint draws.
        setInsets( new Insets( 0, 0, 1, 0 ) );
        setOpaqueInsets( false ); 

        fClientFrame = clientFrame;

        /**
         *  Create the label that displays the title
         */
        fTitleBarLabel = new MWLabel();
        add( fTitleBarLabel );

        /**
         *  Pick the title font according to the platform appearance
         */
        if ( PlatformInfo.getAppearance() != 0 ) 
            fTitleBarLabel.setFont( new Font( "Dialog", Font.BOLD, 10 ) );
        else
            fTitleBarLabel.setFont( new Font( "SansSerif", Font.BOLD, 10 ) );

        /**
         *  Create the "pop out" button
         */
        img = new MWImageResource( "/com/mathworks/mwt/resources/undock.gif" );
        fPopOutButton = new MWButton( img );
        // The client frame tells the two buttons apart by these command strings, since it listens
        // to both.
        fPopOutButton.setActionCommand( "pop out" );
        fPopOutButton.addActionListener( clientFrame );
        fPopOutButton.setFocusBehavior( false );
        fPopOutButton.setName( "popoutbutton" );
        add( fPopOutButton );

        // Copies the button's current bounds and zeroes the origin, so the tooltip region is given
        // relative to the button.
        java.awt.Rectangle r = fPopOutButton.getBounds();
        r.y = 0;
        r.x = 0;

        new MWToolTip( fPopOutButton, sRes.getString( "tooltip.UndockfromDesktop" ), r );

        /**
         *  Create the close button
         */
        img = new MWImageResource( "/com/mathworks/mwt/resources/closebox.gif" );
        fCloseButton = new MWButton( img );
        fCloseButton.setActionCommand( "close" );
        fCloseButton.addActionListener( clientFrame );
        fCloseButton.setFocusBehavior( false );
        fCloseButton.setName( "closebutton" );
        add( fCloseButton );

        r = fCloseButton.getBounds();
        r.y = 0;
        r.x = 0;

        new MWToolTip( fCloseButton, sRes.getString( "tooltip.Close" ), r );

        // Every new bar starts in the inactive colours.
        setActive( false );
    }

    /**
     *  Methods to register this object for the title bar to dock.
     */
    public void addDockListeners() {
        DTDockManager dockManager = null;
        // Nothing is registered without a client frame and a dock manager; removeDockListeners
        // must undo exactly these four registrations on the same two components.
        if ( fClientFrame != null ) {
            dockManager = fClientFrame.getDTContainer().getDTDockManager();
            if ( dockManager != null ) {
                fTitleBarLabel.addMouseListener(dockManager);
                fTitleBarLabel.addMouseMotionListener(dockManager);
                addMouseListener(dockManager);
                addMouseMotionListener(dockManager);
            }
        }
    }

    /**
     *  Methods to unregister this object for the title bar to dock.
     */
    public void removeDockListeners() {
        DTDockManager dockManager = null;

        if ( fClientFrame != null ) {
            dockManager = fClientFrame.getDTContainer().getDTDockManager();
            if ( dockManager != null ) {
                fTitleBarLabel.removeMouseListener(dockManager);
                fTitleBarLabel.removeMouseMotionListener(dockManager);
                removeMouseListener(dockManager);
                removeMouseMotionListener(dockManager);
            }
        }
    }

    public void setActive( boolean trueFalse ) {

	// The background goes on both the panel and the label, so the label does not show as a
	// separate block of colour.
	if ( trueFalse ) {
            Color c = Decorations.getColor( 15 );
            super.setBackground( c );
            fTitleBarLabel.setBackground( c );
            fTitleBarLabel.setForeground( Decorations.getColor( 16 ) );
	}
	else {
            Color c = Decorations.getColor( 17 );
            super.setBackground( c );
            fTitleBarLabel.setBackground( c );
            fTitleBarLabel.setForeground( Decorations.getColor( 18 ) );
	}

	this.repaint();
    }

    /**
     *  Return the preferred size
     */
    public Dimension getPreferredSize() {
        // Fixed at 100 by 20 whatever the title; the height then sets the button sizes in layout.
        return new java.awt.Dimension( 100, 20 );
    }

    /**
     *  Update the title
     */
    public void setTitle( String title ) {
        fTitleBarLabel.setText( title );
        this.repaint();
    }

    /**
     * Set the bounds
     */
    public void setBounds( int x, int y, int width, int height ) {
        super.setBounds( x, y, width, height );
        // Repositions the children on every bounds change, because the null layout never does.
        layout( width, height ); 
    }

    /**
     * Set the size
     */
    public void setSize( int x, int y) {
        super.setSize( x, y );
        layout( x, y ); 
    }

    /**
     *  Layout the components.
     */
    private void layout( int width, int height ) {
        // Two button slots of one height each are reserved at the right. At width 100 and height
        // 20, the label is at (3,3) and is 51 by 11; pop out is at x 62 and close is at x 81, each
        // 17 by 15 and at y 2.
        fTitleBarLabel.setBounds( 3, 3, width-height-height-3-3-3, height-3-3-3 );
        fPopOutButton.setBounds( width-height-height+2, 2, height - 3, height - 5 );
        fCloseButton.setBounds( width-height+1, 2, height - 3, height - 5 );
    }

    /**
     * Paint the title bar
     */
    public void paint( Graphics g ) {
        super.paint( g );
 
        /**
         *  paint a thin line along the bottom of the title bar
         */
		Dimension size = getSize();
		// Drawn on the last row, the one the bottom inset leaves free.
		g.setColor( Decorations.getColor( 6 ) );

		g.drawLine( 0, size.height-1, size.width, size.height-1 );
    }
}
