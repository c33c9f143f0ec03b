package com.mathworks.ide.layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.Introspector;

/**
 * A bean wrapper for the LayoutObject.
 * 
 * This class wraps the class that represents an object in the
 * Layout Editor area. This type of control wrapper, or
 * LayoutObject, is designed to wrap <b>any</b> type of
 * Java object, but extra behavior is added in cases where the
 * object is a JavaBean.
 * <p>
 */

class LOBeanWrapper extends LOControlWrapper {
    private String  fName;
    private Object  fBean;
    private boolean fVisible;
    private boolean fLightweight;    
    
    LOBeanWrapper(Component aControl, Object aBean, boolean aSelected, int aSerialIndex)  {
	super(aControl, aSelected, aSerialIndex);
	
	fBean= aBean;
	// fVisible is true only when the bean is a java.awt.Component. It is set before the try, so it
	// survives any failure below.
	fVisible= Beans.isInstanceOf(fBean, Component.class);
	try {
	    BeanInfo aBeanInfo= Introspector.getBeanInfo(fBean.getClass());
	    
	    // With no bean info, fName stays null and fLightweight stays false.
	    if (aBeanInfo == null)  {
		return;
	    }
	    
	    // get the name...
	    fName= aBeanInfo.getBeanDescriptor().getDisplayName();
	    
	    // get the lightweightness...
	    Boolean aLightweight= (Boolean)aBeanInfo.getBeanDescriptor().getValue("lightweight");
	    // An explicit "lightweight" descriptor value takes precedence. A value that is not a
	    // Boolean throws and is caught below, leaving fLightweight false.
	    if (aLightweight != null)
		fLightweight= aLightweight.booleanValue();
	    else  {
		// no explicit lightweightness specified in bean descriptor, check for
		// and MWT lightweight components
		fLightweight=  Beans.isInstanceOf(fBean, com.mathworks.mwt.MWCanvas.class) ||
			Beans.isInstanceOf(fBean, com.mathworks.mwt.MWPanel.class);
	    }
	}
	catch (Exception ex)  {
	    // No name
	}
    }
    
    Object getBean() {
	return fBean;
    }

    /** Determines whether the object needs an AWT component or not */
    boolean isLightweight() {
	// Non-visual beans count as lightweight. Only visual beans not marked lightweight need a real
	// AWT component.
	if (!fLightweight && fVisible)
	    return false;
	else 
	    return true;
    }

    boolean isBean()  {
	return true;
    }
    
    /** Paints the wrapper (and its control) in the layout area */
    void paint(Graphics aGraphics) {
	int x, y, w, h;
	
	// Is it a visible lightweight bean?
	if (fVisible && fLightweight)  {
	    try  {
		// Visible lightweight beans paint themselves. Their exceptions are swallowed so that one
		// bean cannot stop the rest of the area painting. The return below skips the handle
		// drawing at the end.
		super.paint(aGraphics);
	    }
	    catch (Exception ex) {
		// lightweight components might throw exceptions in the
		// case of errors in the paint method
	    }
	    return;
	}
	else  {
	    // calculate the wrapper position/size
	    x= getControl().getLocation().x;
	    y= getControl().getLocation().y;
	    w= getControl().getSize().width;
	    h= getControl().getSize().height;

	    // draw the standard bean graphic
	    Color aOutline, aFill;
	    
	    if (fVisible)  {
		aOutline= Color.black;
		aFill= Color.pink;
	    } 
	    else {
		aOutline= Color.darkGray;
		aFill = new Color(0xCCCCFF);
	    }

	    aGraphics.setColor(aOutline);
	    // The outline stays inside the bounds, and the fill is inset by one pixel. For example, a
	    // 100x40 control gets an outline covering 0..99 by 0..39 and a 98x38 fill at (1,1).
	    aGraphics.drawRect(x, y, w - 1, h - 1);
	    aGraphics.setColor(aFill);
	    aGraphics.fillRect(x + 1, y + 1, w - 2, h - 2);

	    if (fName != null)  { 
		aGraphics.setColor(aOutline);

		// need to clip in case the name is too long
		Shape aOldClip= aGraphics.getClip();
		// Clips to the interior so long names stay inside the box. The old clip is restored so
		// later drawing is not cut off.
		aGraphics.clipRect(x + 1, y + 1, w - 2, h - 2);
		// The text is drawn 4 pixels in from the left, with its baseline 16 pixels below the top.
		aGraphics.drawString(fName, x + 4, y + 16);
		aGraphics.setClip(aOldClip);
	    }
	    
	    aGraphics.setColor(Color.black);
	}
	
	// draw the selection handles last so everything is on top of it
	if (isSelected())
	    drawHandles(aGraphics);
    }
}
