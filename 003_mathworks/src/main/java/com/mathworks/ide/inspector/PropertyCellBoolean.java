/*
 * Handles a boolean row in the property inspector. The row draws a bevelled toggle button in the
 * square at the left of the value column, and the editor's value flips when a press and its
 * release both fall inside that square. clickValue starts tracking when the press hits the square.
 * mouseDragged redraws the button pushed or raised as the pointer leaves or re-enters it.
 * mouseReleased toggles only if the pointer is still inside, then clears all tracking state.
 * Presses outside the square fall through to the base cell's behaviour.
 */
package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

class PropertyCellBoolean extends PropertyCell  {

    PropertyCellBoolean(PropertyViewList view,
	 PropertyTarget target,
	 int parentId,
	 int itemId,
	 NamedEditor ne)
    {
	super(view,target,parentId,itemId,ne);
    }

    // convenience member for use during drags
    private Rectangle fTrackRect = null;

    /**
     * fTracking is true only between a press inside the button square and the next release;
     * fMouseIn holds the pressed state last drawn, so drags repaint only when it changes.
     */
    private boolean fTracking = false;
    private boolean fMouseIn = false;


    boolean isTracking() {
	return fTracking;
    }

    boolean clickValue(Point pt, Rectangle r) {
	boolean result = false;
	Component owner;
	// The square is r.height-1 on each side and starts one pixel down; for example, r =
	// (0,0,80,17) gives a 16x16 square at (0,1), the same square the base drawValue uses for the
	// read-only icon.
	Rectangle pRect = new Rectangle(r.x, r.y + 1, // pad a bit vertically
	                            r.height - 1, r.height - 1);
	Rectangle vRect = new Rectangle((int)(pRect.x + pRect.width), 
		                   pRect.y,
			           r.width - pRect.width, 
		                   pRect.height);
	    
	if (pRect.contains(pt)) {
	    fTrackRect = pRect;
	    fTracking = true;
	    fMouseIn = true;
	    owner = (Component)getView();
	    Graphics g = owner.getGraphics();
	    drawIconButton(g, fMouseIn, fTrackRect);
	    // The Graphics comes from the view for one immediate redraw of the button, so it is
	    // disposed right away.
	    if (g != null) g.dispose();
	    result = true;
	}
	else {
	    result = super.clickValue(pt, r);
	}
	return result;
    }

    boolean mouseReleased(Point pt) {
        boolean result;

	if (fTracking == true) {
            // A release outside the square ends tracking without changing the value.
            if (fTrackRect.contains(pt))
                toggleBooleanValue();
	    fTracking = false;
	    fTrackRect = null;
	    fMouseIn = false;
	    result = true;
	}
	else {
	    result = super.mouseReleased(pt);
	}
        return result;
    }

    boolean mouseDragged(Point pt) {
        boolean result = false;
	Component owner;
	boolean mouseIn;

	if (fTracking == true) {
            mouseIn = fTrackRect.contains(pt);
	    // Redrawing only when the pointer crosses the square's edge avoids a repaint on every drag
	    // event.
	    if (mouseIn != fMouseIn) {
	        fMouseIn = mouseIn;
	        owner = (Component)getView();
	        Graphics g = owner.getGraphics();
	        drawIconButton(g, fMouseIn, fTrackRect);
	        if (g != null) g.dispose();
	    }
	}
	else {
	    result = super.mouseDragged(pt);
	}
        return result;
    }
 
    void drawValue(Graphics g, Rectangle r) {
	Rectangle pRect = new Rectangle(r.x, r.y + 1, // pad a bit vertically
	                            r.height - 1, r.height - 1);
	Rectangle vRect = new Rectangle((int)(pRect.x + pRect.width), 
		                   pRect.y,
			           r.width - pRect.width, 
		                   pRect.height);
	
	// The base draws the value text and read-only icon first; the button is then painted over the
	// left square, drawn pushed when the value is true.
	super.drawValue(g, r);
	drawIconButton(g, false, pRect);
    }

    private void drawIconButton(Graphics g, boolean depress, Rectangle r) {
        // Get there by editor/getIcon/ImageResource/getImage
        Boolean bVal;
        boolean bPushed = true;
	MWImageResource imRes;
        bVal = (Boolean)getEditor().getValue();
        // A null value is treated as false.
        boolean bChecked = (bVal != null ? 
                bVal.booleanValue() : false);
        // Only editable cells get a button
    	if (isEditable() == true) {
	    Image iconImg = null;
            
            iconImg = MWPropertyEditorUtils.getIcon(getEditor());
            if (iconImg != null) {
                imRes = new com.mathworks.mwt.MWImageResource(iconImg); 
                imRes.getImage();
            }
                
	    // A depressed button is always drawn pushed
	    if (!depress)
	        bPushed = bChecked;
	    // Icon button prop's have a boolean state and icon
	    // Draw the button, then the icon
	    Decorations.drawButtonBevel(g, r, bPushed, bChecked, true);	
	    // Draw the icon
	    
	    if (iconImg != null) {
		Decorations.drawButtonImage(g, iconImg, 
		                            r.x +1, r.y + 1, depress, true);
            }
	}
    }

    // Flips the boolean value to its opposite and repaints the view.
    protected void toggleBooleanValue() {
        Boolean bVal;
        boolean bPushed;
    	Component owner;
	
        bVal =(Boolean)getEditor().getValue();
        // A null value counts as false, so toggling it stores true.
        bPushed = (bVal != null ? bVal.booleanValue() : false);
            
        getEditor().setValue(new Boolean(!bPushed));
        
        owner = (Component)getView();
        // The repaint lets the button and value text show the new state.
        owner.repaint(5);
    } 
}
