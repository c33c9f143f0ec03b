package com.mathworks.ide.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Lays out components vertically, top to bottom.
 */
public class VertFlowLayout extends FlowLayout {
    
	/**
	 * Vertical alignments for layoutContainer.
	 */
	public static final int CENTER  = 1;
	public static final int BOTTOM  = 2;
	public static final int TOP     = 3;
	public static final int STRETCH = 4;

	private int fAlignment = CENTER;
	private boolean fMaximizeHorizontally = false;
	
	/**
	 * Construct a new vertical flow layout with the default values.
	 */
	public VertFlowLayout() {
	}

	/**
	 * Construct a new vertical flow layout with an optional alignment.
	 * 
	 * @param align A vertical alignment: <code>CENTER, BOTTOM, TOP, STRETCH</code>.
	 */
	public VertFlowLayout(int align) {
        fAlignment = align;
    }

	/**
	 * Construct a new vertical flow layout with an optional alignment and gaps.
	 * 
	 * @param align A vertical alignment: <code>CENTER, BOTTOM, TOP, STRETCH</code>.
	 * @param hgap The horizontal gap.
	 * @param vgap The vertical gap between components.
	 */
	public VertFlowLayout(int align, int hgap, int vgap) {
		// CENTER equals FlowLayout.CENTER. Only the gaps from the superclass are used by the
		// methods here.
		super(CENTER, hgap, vgap);
        fAlignment = align;
    }
 
	/**
	 * Construct a new vertical flow layout with an alignment and whether each component
	 * is sized to fill the horizontal space within the container.
	 * 
	 * @param alignment A vertical alignment: <code>CENTER, BOTTOM, TOP, STRETCH</code>.
	 * @param maximizeHorizontally Whether components fill the horizontal space.
	 */
	public VertFlowLayout(int alignment, boolean maximizeHorizontally) {
        fAlignment = alignment;
		fMaximizeHorizontally = maximizeHorizontally;
    }
    
	/**
	 * Set the vertical alignment of the contents within the container
	 * 
	 * @param align A vertical alignment: <code>CENTER,BOTTOM,TOP,STRETCH</code>.
	 */
	public void setAlignment(int align) {
		fAlignment = align;
	}
	
	/**
	 * Get the vertical alignment of the contents within the container
	 * 
	 * @return One of: <code>CENTER,BOTTOM,TOP,STRETCH</code>.
	 */
	public int getAlignment() {
		return fAlignment;
	}
	
	/**
	 * Set whether the VFL should size each component to fill the horizontal space.
	 */
	public void setMaximizeHorizontally(boolean maximizeHorizontally) {
		fMaximizeHorizontally = maximizeHorizontally;
	}

	/**
	 * Get whether the VFL should size each component to fill the horizontal space within the container.
	 * 
	 * @return True or false
	 */
	public boolean getMaximizeHorizontally() {
		return fMaximizeHorizontally;
	}
                
    /**
     * The minimum size is the same as the preferred size.
     */
    public Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    /**
     * Computes the preferred size of the container.
     */
    public Dimension preferredLayoutSize(Container target) {
		// An empty container reports 1x1.
		Dimension dim = new Dimension(1,1);
		
        int nmembers = target.getComponentCount();
        if (nmembers <= 0) {
			return dim;
		}

		// find the heights
		Component[] comps = target.getComponents();
		int	maxWidth  = 0;
		int	maxHeight = 0;
                
        for (int i = 0 ; i < nmembers ; i++) {
			Dimension d = comps[i].getPreferredSize();
            // The horizontal gap is added once, not on both sides.
            maxWidth = Math.max(d.width + getHgap(), maxWidth);
            maxHeight += d.height +  getVgap();
		}

		// add the insets if we have a border
		Insets insets = target.getInsets();
		maxWidth  += insets.left + insets.right;
		// Three 20-high components, vgap 5 and no insets give 3 * 25 - 5 = 70.
		maxHeight += insets.top  + insets.bottom - getVgap();  // there is no gap after the last component
		
		dim.width = maxWidth;
		dim.height = maxHeight;
		return dim;
    } 
                
    /**
     * Lays out the components vertically according to the alignment.
     *
     * @param parent  the container to lay out
     */
    public void layoutContainer(Container parent) {
        int nmembers = parent.getComponentCount();
        if ( nmembers <= 0 ){
            return;
        }

        Dimension pd = parent.getSize();

        // Nothing to place in a container that has no size yet.
        if (pd.width <= 0 || pd.height <= 0) {
            return;
        }
          
        Insets insets = parent.getInsets();

		// calculate how much space the components use
		int	pdHeight = pd.height - insets.top - insets.bottom;
		int pdWidth  = pd.width - insets.left - insets.right;
		int	usedHeight = 0;
		int	userHeight = 0;
		int maxPromptWidth = 0;
		Component comps[] = parent.getComponents();
		for (int i = 0 ; i < nmembers ; i++) {
			Dimension d = comps[i].getPreferredSize();
            // usedHeight excludes gaps, for STRETCH; userHeight includes them.
            usedHeight += d.height; 
			userHeight += d.height + getVgap();
			if (comps[i] instanceof MWTwoPartWidget) {
				MWTwoPartWidget ws = (MWTwoPartWidget) comps[i];
				if (ws.isHasPrompt()) {
					// The widest prompt among two-part widgets becomes the shared prompt width.
					maxPromptWidth = Math.max(maxPromptWidth,ws.getPrompt().getPreferredSize().width);
				}
			}
		}
		// if the combined height is greater than panel size, shrink it to pd height
		userHeight = Math.min(userHeight - getVgap(), pdHeight);
		
		// calculate vert alignment
		int x = insets.left;
		int y = insets.top;
		int	vgap = getVgap();
		
		// y here is relative to the content area; insets.top is added after the switch.
		switch(fAlignment) {
			case TOP :
				y = 0;
				break;
			case CENTER :
				// 100 available with 70 used gives (30 + 0.5) / 2 = 15.
				y = (int) ((pdHeight - userHeight + 0.5) / 2.0);
				break;
			case BOTTOM :
				y = pdHeight - userHeight;
				break;
            case STRETCH :
                y = 0;
                if (nmembers > 1) {
                    // Spreads the spare height over the gaps, so the first component is at the top
                    // and the last at the bottom. Three 20-high components in 100 give (100 - 60)
                    // / 2 = 20.
                    vgap = (pdHeight - usedHeight) / (nmembers - 1);
                }
			}
		if (y < 0) {
			y = 0;
			// The items don't all fit. Adjust the gap so that
			// everything still gets drawn. 
			vgap = Math.max(1, pdHeight / nmembers);
		}
		y += insets.top;
					
        for (int i = 0 ; i < nmembers ; i++) {
			Dimension d = comps[i].getPreferredSize();
			if (fMaximizeHorizontally) {
				// Fills the content width, not the preferred width.
				d.width = pdWidth;
			}
			if (comps[i] instanceof MWTwoPartWidget) {
				((MWTwoPartWidget)comps[i]).setSize(d,maxPromptWidth);
			} else {
				comps[i].setSize(d);
			}
			comps[i].setLocation(x, y);	
			y += d.height + vgap;
        }
		
    }
    
}
