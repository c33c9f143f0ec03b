/*
 * Draws an event-glue connection as a blue right-angled arrow from a source wrapper to a target
 * wrapper, and keeps the glue registered in both ends' connection lists. It has no component of
 * its own, so it is built with a null control and type 28. It overrides selection and the point,
 * rectangle and handle tests, so it is never picked by them. paint checks that both ends are on
 * current layers, picks one of four directions from their centers and passes the endpoints to
 * drawConnection; disconnect and reconnect undo and restore both the glue and the registrations.
 */
package com.mathworks.ide.layout;

import com.mathworks.beans.glue.EventGlue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

// Glue has no control so this subclass is needed to
// do the actual drawing of the connection line or
// attaching to both endpoints.  Also we waste the
// Control field in the superclass but this stops
// us having to massage lots of properties for the
// controls so that they don't interfere when you 
// move or delete a connection.

class LOGlueWrapper extends LOControlWrapper
{
    /**
     * Direction codes chosen in paint and switched on in drawConnection.
     */
    private static final int DOWN_DIRECTION = 1;
    private static final int UP_DIRECTION = 2;
    private static final int RIGHT_DIRECTION = 3;
    private static final int LEFT_DIRECTION = 4;

    /**
     * Arrow shape in pixels, measured back from the end point: the jog sits STEM_OFFSET before the
     * end, and the arrowhead base sits BASE_OFFSET before it, spanning BASE_WIDTH on each side.
     */
    private static final int STEM_OFFSET = 12;
    private static final int BASE_OFFSET = 9;
    private static final int BASE_WIDTH = 4;


    private EventGlue fGlue;
    private LOControlWrapper fSource;
    private LOControlWrapper fTarget;


    /**
     * Registers this glue with both ends at once, so it shows in each wrapper's connections()
     * immediately.
     */
    LOGlueWrapper(EventGlue theGlue, LOControlWrapper theSource,
		LOControlWrapper theTarget)
    	{
	super(null, false, 28);
	fGlue = theGlue;
	fSource = theSource;
	fTarget = theTarget;
	fSource.addConnection(this);
	fTarget.addConnection(this);
    	}

    /**
     * The glue object serves as the bean, so findWrapper given the glue returns this wrapper.
     */
    Object getBean()
    {
	return (fGlue);
    }

    final LOControlWrapper getSource()  {    return fSource;    }
    final LOControlWrapper getTarget()  { return fTarget;   }
    
    /**
     * Visible when every ancestor is itself visible and holds w in its current sublayer. For a tab
     * wrapper, that sublayer is the selected tab's list, so wrappers on other tabs and all their
     * descendants count as hidden.
     */
    private static boolean isWrapperVisible(LOControlWrapper w) {
        LOControlWrapper p = w.getParent();
        if (p != null && (!isWrapperVisible(p) || !p.getSublayer().contains(w))) {
            return false;
        }
        return true;
    }

    void paint(Graphics theGraphics)
    {
        // Nothing is drawn while either end sits on a non-current layer.
        if (!isWrapperVisible(fSource) || !isWrapperVisible(fTarget)) {
            return;
        } // miminal check
	int        direction;
	Point	   start;
	Point	   end;
	Point	   sourcePoint;
	Point	   targetPoint;

	// left and top hold the source's corner; right and bottom below hold the target's top-left
	// corner, not its far edges.
	Point	location = fSource.getBaseLocation();
	Dimension size = fSource.getControl().getSize();
	int left = location.x;
	int top = location.y;
	
	location = fTarget.getBaseLocation();
	Dimension targetSize = fTarget.getControl().getSize();
	int right = location.x;
	int bottom = location.y;
	
	start = new Point(0,0);
	end = new Point(0,0);
	sourcePoint = new Point(left + size.width / 2,
		top + size.height / 2);
	targetPoint = new Point(right + targetSize.width / 2,
		bottom + targetSize.height / 2);
	// Vertical routing wins when the centers differ at least as much vertically as horizontally,
	// ties included. E.g. centers (50,50) and (60,200): dy 150 >= dx 10 and the source is above,
	// so DOWN runs from the source's bottom middle to the target's top middle.
	if (Math.abs(sourcePoint.y - targetPoint.y) >= 
		Math.abs(sourcePoint.x - targetPoint.x))
	    {
	    if (sourcePoint.y <= targetPoint.y)
		{
		direction = DOWN_DIRECTION;
		start.x = left + size.width / 2;
		start.y = top + size.height;
		end.x = right + targetSize.width / 2;
		end.y = bottom;
		}
	    else
		{
		direction = UP_DIRECTION;
		start.x = left + size.width / 2;
		start.y = top;
		end.x = right + targetSize.width / 2;
		end.y = bottom + targetSize.height;
		}
	    }
	else
	    {
	    // Horizontal case: RIGHT leaves the source's right edge for the target's left edge, LEFT
	    // the reverse.
	    if (sourcePoint.x <= targetPoint.x)
		{
		direction = RIGHT_DIRECTION;
		start.x = left + size.width;
		start.y = top + size.height / 2;
		end.x = right;
		end.y = bottom + targetSize.height / 2;
		}
	    else
		{
		direction = LEFT_DIRECTION;
		start.x = left;
		start.y = top + size.height / 2;
		end.x = right + targetSize.width;
		end.y = bottom + targetSize.height / 2;
		}
	    }
	drawConnection(theGraphics, direction, start, end);
    }
    
    /**
     * Each direction draws a stem to STEM_OFFSET before the end, a jog across to the end's line, a
     * short run to BASE_OFFSET and a triangular head. The tip stops one pixel short in DOWN and
     * RIGHT. E.g. DOWN to end (100,200): jog at y 188, head base from x 96 to 104 at y 191, tip at
     * (100,199).
     */
    private void drawConnection(Graphics theGraphics, int theDirection,
    	Point theStart, Point theEnd)
    {
	theGraphics.setColor(Color.blue);
	switch (theDirection)
	    {
	    case DOWN_DIRECTION:
    		theGraphics.drawLine(theStart.x, theStart.y,
			theStart.x, theEnd.y - STEM_OFFSET); 
		theGraphics.drawLine(theStart.x, theEnd.y - STEM_OFFSET, 
			theEnd.x, theEnd.y - STEM_OFFSET);
		theGraphics.drawLine(theEnd.x, theEnd.y - STEM_OFFSET,
			theEnd.x, theEnd.y - BASE_OFFSET);
		theGraphics.drawLine(theEnd.x - BASE_WIDTH, theEnd.y - BASE_OFFSET,
			theEnd.x + BASE_WIDTH, theEnd.y - BASE_OFFSET);
		theGraphics.drawLine(theEnd.x - BASE_WIDTH, theEnd.y - BASE_OFFSET,
			theEnd.x, theEnd.y - 1);
		theGraphics.drawLine(theEnd.x + BASE_WIDTH, theEnd.y - BASE_OFFSET,
			theEnd.x, theEnd.y - 1);
		break;
	    case UP_DIRECTION:
    		theGraphics.drawLine(theStart.x, theStart.y - 1,
			theStart.x, theEnd.y + STEM_OFFSET); 
		theGraphics.drawLine(theStart.x, theEnd.y + STEM_OFFSET, 
			theEnd.x, theEnd.y + STEM_OFFSET);
		theGraphics.drawLine(theEnd.x, theEnd.y + STEM_OFFSET,
			theEnd.x, theEnd.y + BASE_OFFSET);
		theGraphics.drawLine(theEnd.x - BASE_WIDTH, theEnd.y + BASE_OFFSET,
			theEnd.x + BASE_WIDTH, theEnd.y + BASE_OFFSET);
		theGraphics.drawLine(theEnd.x - BASE_WIDTH, theEnd.y + BASE_OFFSET,
			theEnd.x, theEnd.y);
		theGraphics.drawLine(theEnd.x + BASE_WIDTH, theEnd.y + BASE_OFFSET,
			theEnd.x, theEnd.y);
		break;
	    case RIGHT_DIRECTION:
	        theGraphics.drawLine(theStart.x, theStart.y, theEnd.x - STEM_OFFSET,
	                theStart.y);
	        theGraphics.drawLine(theEnd.x - STEM_OFFSET, theStart.y, 
		                theEnd.x - STEM_OFFSET, theEnd.y);
		theGraphics.drawLine(theEnd.x - STEM_OFFSET, theEnd.y,
			theEnd.x - BASE_OFFSET, theEnd.y);
		theGraphics.drawLine(theEnd.x - BASE_OFFSET, theEnd.y - BASE_WIDTH,
			theEnd.x - BASE_OFFSET, theEnd.y + BASE_WIDTH);
		theGraphics.drawLine(theEnd.x - BASE_OFFSET, theEnd.y - BASE_WIDTH,
			theEnd.x - 1, theEnd.y);
		theGraphics.drawLine(theEnd.x - BASE_OFFSET, theEnd.y + BASE_WIDTH,
			theEnd.x - 1, theEnd.y);
		break;
	    case LEFT_DIRECTION:
		theGraphics.drawLine(theStart.x - 1, theStart.y, theEnd.x + STEM_OFFSET,
		        theStart.y);
		theGraphics.drawLine(theEnd.x + STEM_OFFSET, theStart.y, 
				theEnd.x + STEM_OFFSET, theEnd.y);
		theGraphics.drawLine(theEnd.x + STEM_OFFSET, theEnd.y,
			theEnd.x + BASE_OFFSET, theEnd.y);
		theGraphics.drawLine(theEnd.x + BASE_OFFSET, theEnd.y - BASE_WIDTH,
			theEnd.x + BASE_OFFSET, theEnd.y + BASE_WIDTH);
		theGraphics.drawLine(theEnd.x + BASE_OFFSET, theEnd.y - BASE_WIDTH,
			theEnd.x, theEnd.y);
		theGraphics.drawLine(theEnd.x + BASE_OFFSET, theEnd.y + BASE_WIDTH,
			theEnd.x, theEnd.y);
		break;
	    default:
	        theGraphics.drawLine(theStart.x, theStart.y, theEnd.x, theEnd.y);
	    }
	// Restores black so later drawing with the same Graphics is not blue.
	theGraphics.setColor(Color.black);
    }

    //  the following methods do nothing in the Glue case:

    void setSelected(boolean theSelectedStatus)
    {
    }

    boolean ptInControlRect(Point thePoint)
    {
	return (false);
    }

    boolean objInRect(int theLeft, int theTop, int theWidth, int theHeight)
    {
    	return (false);
    }

    boolean ptOverResizehandle(Point thePoint)
    {
    	return (false);
    }

    /**
     * Re-attaches the glue and re-registers with both ends; calling it while still connected
     * registers this wrapper twice, since addConnection keeps duplicates.
     */
    void reconnect()
    {
	fGlue.reconnect();
	fSource.addConnection(this);
	fTarget.addConnection(this);
    }

    /**
     * Detaches the glue and removes this wrapper from both ends' connection lists.
     */
    void disconnect()
    {
	fGlue.disconnect();
	fSource.removeConnection(this);
	fTarget.removeConnection(this);
    }
}
