/*
 * An abstract panel with no layout manager that places a prompt on the left and a control filling
 * the remaining width. Subclasses supply isHasPrompt, getPrompt and getWidget and call fillPanel
 * at the end of their constructors, once those return real components. doLayout sizes both
 * children by hand, the setSize overloads fix the prompt size before laying out, and the size
 * queries add prompt and control widths plus a 5-pixel gap.
 */
package com.mathworks.page.utils;

import com.mathworks.mwt.MWPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

public abstract class TwoPartWidget extends MWPanel {
    private int fHorizontalGap = 5;
    
    public TwoPartWidget() {
	    // A null layout means children are placed only by doLayout below.
	    setLayout(null);
        setInsets(new Insets(0, 0, 0, 0));
    }
    
    /**
     * Adds children once only, as the component-count check makes a second call do nothing; the
     * prompt is added only if the flag is on and it is non-null at that moment.
     */
    protected void fillPanel() {
        if (getComponentCount() == 0) {
            if (isHasPrompt() && getPrompt() != null) 
                add(getPrompt());
            add(getWidget());
        }
    }
    
    /**
     * Example: a 300x20 panel with prompt preferred 80x15 gives a prompt of 80x15 at y (20-15)/2 =
     * 2, and a control 300 - 5 - 80 = 215 wide placed at x 85.
     */
    public void doLayout() {
        Dimension theSize = getSize();
        
        Dimension promptSize;
        int gap = 0;
        if (isHasPrompt()) {
            Component thePrompt = getPrompt();
            promptSize = thePrompt.getSize();
            Dimension promptPreferred = thePrompt.getPreferredSize();
            // The prompt is capped at the panel height and then raised to its preferred size, so
            // its preferred height wins when the two disagree.
            promptSize.height = Math.min(promptSize.height, theSize.height);
            
            // fail safe - if the prompt no longer can hold the preferred height
            // of the prompt, increase the prompt size
            promptSize.height = Math.max(promptSize.height, promptPreferred.height);
            promptSize.width = Math.max(promptSize.width, promptPreferred.width);
            
            thePrompt.setSize(promptSize);
            
            // center the prompt vertically when it nearly fills the height
            if( promptSize.height >= ( theSize.height - 8 ) )
                thePrompt.setLocation( 0, ( theSize.height - promptSize.height ) / 2 );
            else
                thePrompt.setLocation( 0, 0 );
            gap = fHorizontalGap;
        } else {
            promptSize = new Dimension(0, 0);
        }
        
        Component theWidget = getWidget();
        Dimension widgetSize = theWidget.getSize();
        Dimension widgetPreferred = theWidget.getPreferredSize();

        // The control never gets less than 1 pixel of width, even when the prompt takes up the
        // whole panel.
        widgetSize.width = Math.max(theSize.width - gap - promptSize.width, 1);
        widgetSize.height = Math.max(widgetSize.height, widgetPreferred.height);
        // The control's height is raised to its preferred height and then capped by the panel
        // height, so the panel height wins.
        widgetSize.height = Math.min(widgetSize.height, theSize.height);

        theWidget.setSize(widgetSize);
        theWidget.setLocation(promptSize.width + gap, 0);
    }
    
    /**
     * With a prompt, the prompt is given its preferred size before the panel is laid out.
     */
    public void setSize(Dimension theSize) {
        if (isHasPrompt()) {
            Dimension promptPreferred = getPrompt().getPreferredSize();
            setSize(theSize, promptPreferred);
        } else {
            super.setSize(theSize);
        }
    }
    
    /**
     * Lets a caller fix the prompt column width while keeping the prompt's preferred height.
     */
    public void setSize(Dimension theSize, int promptWidth) {
        if (isHasPrompt()) {
            Dimension promptPreferred = getPrompt().getPreferredSize();
            promptPreferred.width = promptWidth;
            setSize(theSize, promptPreferred);
        } else {
            super.setSize(theSize);
        }
    }
    
    public void setSize(Dimension theSize, Dimension promptSize) {
        if (isHasPrompt()) {
            Component thePrompt = getPrompt();
            thePrompt.setSize(promptSize);
        }
        // The panel size is set before doLayout because doLayout works from getSize.
        super.setSize(theSize);
        doLayout();
    }
    
    /**
     * Example: control preferred 100x10 and prompt 60x15 give 100 + 60 + 5 = 165 wide and 15 high.
     */
    public Dimension getPreferredSize() {
        Component theWidget = getWidget();
        Dimension preferred = theWidget.getPreferredSize();
        
        if (isHasPrompt()) {
            Component thePrompt = getPrompt();
            Dimension promptPreferred = thePrompt.getPreferredSize();
            
            preferred.width += promptPreferred.width + fHorizontalGap;
            preferred.height = Math.max(preferred.height, promptPreferred.height);
        }
        return preferred;
    }

    /**
     * Same sum as getPreferredSize but with the minimum sizes.
     */
    public Dimension getMinimumSize() {
        Component theWidget = getWidget();
        Dimension minimum = theWidget.getMinimumSize();
        
        if (isHasPrompt()) {
            Component thePrompt = getPrompt();
            Dimension promptMinimum = thePrompt.getMinimumSize();
            
            minimum.width += promptMinimum.width + fHorizontalGap;
            minimum.height = Math.max(minimum.height, promptMinimum.height);
        }
        return minimum;
    }

    /**
     * Same sum as getPreferredSize but with the maximum sizes.
     */
    public Dimension getMaximumSize() {
        Component theWidget = getWidget();
        Dimension maximum = theWidget.getMaximumSize();
        
        if (isHasPrompt()) {
            Component thePrompt = getPrompt();
            Dimension promptMaximum = thePrompt.getMaximumSize();
            
            maximum.width += promptMaximum.width + fHorizontalGap;
            maximum.height = Math.max(maximum.height, promptMaximum.height);
        }
        return maximum;
    }

    /**
     * Read in both layout and sizing, so changing it after construction changes the sizes without
     * adding or removing the prompt component.
     */
    public abstract boolean isHasPrompt();
    
    public abstract Component getPrompt();
    
    public abstract Component getWidget();
    
}
