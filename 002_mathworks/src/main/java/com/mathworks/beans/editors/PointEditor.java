package com.mathworks.beans.editors;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * A property editor for a <code>java.awt.Point</code> object.
 * A PointEditor provides a collapsible textual description
 * under its display name in the properties table.
 * When expanded, the browser gets an <code>EditablePoint</code> object
 * containing properties for the horizontal and vertical coordinates,
 * which can then be edited separately.
 * <p>
 * By implementing the <code>CompoundPropertyEditor</code> interface,
 * this editor is collapsible and provides an expanded version of the
 * value (an <code>EditablePoint</code>).
 *
 * @see com.mathworks.beans.editors.EditablePoint
 * @see com.mathworks.beans.editors.CompoundPropertyEditor
 */
public class PointEditor
    extends PropertyEditorSupport
    implements CompoundPropertyEditor
{
    private static Image sIcon = null;

    /**
     * Gets a textual representation of the point value.
     */
    public String getAsText() {
	// A null point gives an empty string. A point (3, -4) gives "( 3, -4 )".
	String text = "";
	Point p = (Point)getValue();
	if (p != null)
	    text = new StringBuffer("( ").append(p.x)
		                          .append(", ")
		                          .append(p.y)
		                          .append(" )").toString();
	return text;
    }

    /**
     * Gets the expandable representation of the point value, an
     * <code>EditablePoint</code> object.
     */
    public Object getIntrospectableValue() {
	// A new EditablePoint is built on every call.
	return new EditablePoint((Point)getValue());
    }

    /**
     * Sets the value to be contained by the property editor, given
     * an <code>EditablePoint</code> object corresponding to its
     * expandable representation.  Any other argument throws an
     * <code>IllegalArgumentException</code>, using the argument as
     * the message if it is a <code>String</code>.
     */
    public void setIntrospectableValue(Object newValue) {
	// Only an EditablePoint is accepted. A String argument becomes the exception message; null
	// falls to the message-less branch.
	if (newValue instanceof EditablePoint) {
	    setValue(((EditablePoint)newValue).getLocation());
	} else if (newValue instanceof String) {
	    throw new IllegalArgumentException((String)newValue);
	} else
	    throw new IllegalArgumentException();
    }
  
    /**
     * Returns <code>false</code> because Point can be edited
     * in its expanded form only.
     */
    public boolean isTopLevelEditable() {
	return false;
    }

    /**
     * Returns <code>true</code> to signify that this property editor
     * knows how to paint itself.
     */
    public boolean isPaintable() {
	return true;
    }

    /**
     * Paints our property in the given rectangle.
     */
    public void  paintValue(Graphics gfx, Rectangle box) {
	Point pValue = (Point)getValue();
	// When the value is null, a "(x, y)" placeholder is painted, unlike getAsText, which returns
	// "".
	String strValue = "(x, y)";
	int xtop;

	if (pValue != null) {
	    strValue = new StringBuffer("( ").append(pValue.x)
		.append(", ")
		.append(pValue.y)
		.append(" )").toString();
	}

	// Paint the string centered vertically in the box.
	FontMetrics fmet = gfx.getFontMetrics();
	// This is the baseline for centring the ascent; descent is ignored. For box.y = 10, height =
	// 20 and ascent = 12: 10 + (20 - 12) / 2 + 12 = 26. The division truncates.
	xtop = box.y + (box.height - fmet.getAscent()) / 2 + fmet.getAscent();
	// The text is drawn from the box's left edge with no horizontal inset.
	gfx.drawString(strValue, box.x, xtop);

    }

}
