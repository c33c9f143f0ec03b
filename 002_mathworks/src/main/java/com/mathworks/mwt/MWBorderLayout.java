package com.mathworks.mwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * MWBorderLayout
 * 
 */

public class MWBorderLayout extends java.awt.BorderLayout
{

    public static final String FLOATING = "Floating";


    public MWBorderLayout()
    {
	this(0, 0);
    }


    public MWBorderLayout(int hgap, int vgap)
    {
	super(hgap, vgap);
    }


    /**
     * getFloaters
     *
     * returns a Vector containing the current floating components.
     */
    public Vector getFloaters()
    {
	// Callers get a copy of the list, so adding to or removing from it leaves the layout
	// unchanged.
	return (Vector) fFloaters.clone();
    }


    /**
     * getFloaterCount
     *
     * returns the number of floating components.
     */
    public int getFloaterCount()
    {
	return fFloaters.size();
    }


    /**
     * getFloaterContainingRect
     *
     * Returns the first visible floating Component that contains the
     * Rectangle or null if no floater contains a Rectangle. A Rectangle is
     * contained by another Rectangle if each Point within the
     * Rectangle lies within the containing Rectangle. Thus, each edge
     * of the Rectangle may be coincident but not outside the other
     * Rectangle.
     */
    public Component getFloaterContainingRect(Rectangle theRect)
    {
	Component theFloater = null;
	int theFloaterCount = fFloaters.size();
	int theIndex = 0;

	// Search through fFloaters until we find one Rect in
	// another, or until we run out.
	for(; theIndex < theFloaterCount; ++theIndex)
	{
	    theFloater = (Component) fFloaters.elementAt(theIndex);

	    if(theFloater.isVisible()
		    && MWUtils.contains(theFloater.getBounds(), theRect))
	    {
		break;
	    }
	}

	// If we didn't find any, then set theFloater to null.
	if(theIndex == theFloaterCount)
	{
	    theFloater = null;
	}

	return theFloater;
    }


    /**
     * addLayoutComponent
     *
     * Adds the specified component to the layout. String constraints
     * are handled by addLayoutComponent(String, Component).
     * @param   theComponent   the component to be added
     * @param   theConstraint   an object that represents the component constraints
     */
    public void addLayoutComponent(Component theComponent,
				   Object theConstraint)
    {
	// String constraints go through the String overload so FLOATING is recognised; all others go
	// straight to BorderLayout.
	if(theConstraint instanceof String)
	{
	    addLayoutComponent((String) theConstraint, theComponent);
	}
	else
	{
	    super.addLayoutComponent(theComponent, theConstraint);
	}
    }


    /**
     * addLayoutComponent
     *
     * Adds the component to the floating Components vector if constraint
     * is FLOATING
     * @param   theConstraint   a String containing the component constraint
     * @param   theComponent   the component to be added
     */
    public void addLayoutComponent(String theConstraint,
				   Component theComponent)
    {
	if(theConstraint == null)
	{
	    theConstraint = CENTER;
	}

	// Compared by reference, so only the FLOATING constant or an equal literal matches; an equal
	// String built at runtime falls through to BorderLayout.
	if(theConstraint == FLOATING)
	{
	    // A component is listed at most once, however often it is added.
	    if(!fFloaters.contains(theComponent))
	    {
		fFloaters.addElement(theComponent);
	    }
	}
	else
	{
	    super.addLayoutComponent(theConstraint, theComponent);
	}
    }


    public void removeLayoutComponent(Component theComponent)
    {
	// A floater is only dropped from the list, since BorderLayout never received it.
	if(fFloaters.contains(theComponent))
	{
	    fFloaters.removeElement(theComponent);
	}
	else
	{
	    super.removeLayoutComponent(theComponent);
	}
    }


    private Vector fFloaters = new Vector();

}
