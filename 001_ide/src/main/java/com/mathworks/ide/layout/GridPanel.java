package com.mathworks.ide.layout;

import com.mathworks.mwt.MWPanel;

import java.awt.GridLayout;

/**
 * A convenience class that lays objects out in a Grid.
 * <p>
 * Example:
 * <pre>
 * GridPanel aPanel= new GridPanel(GridPanel.HORIZONTAL, 4)
 * aPanel.add(aChoice);
 * aPanel.add(anotherChoice);
 * </pre>
 * <p>
 */

class GridPanel extends MWPanel {
    /** Lays out items from top to bottom. */
    static final int VERTICAL= 0;
    
    /** Lays out items from left to right. */
    static final int HORIZONTAL= 1;
    
    /**
     * Creates a new <code>GridPanel</code>.
     *
     * @param   aDirection          The direction of the layout.
     * @param   aBetweenSpacing     The vertical or horizontal space
     *      between the objects in the pane. If the layout is
     *      horizontal, the spacing is used as the hgap; if 
     *      vertical, the spacing is used as the vgap.
     */
    protected GridPanel(int aDirection, int aBetweenSpacing) {
	// Any direction other than VERTICAL gives the horizontal layout.
	if (aDirection == VERTICAL) {
	    GridLayout aLayout= new GridLayout(0, 1);
	    aLayout.setVgap(aBetweenSpacing);
	    aLayout.setHgap(0);
	    setLayout(aLayout);
	}
	else {
	    GridLayout aLayout= new GridLayout(1, 0);
	    aLayout.setHgap(aBetweenSpacing);
	    aLayout.setVgap(0);
	    setLayout(aLayout);                
	}
    }
}
