/*
 * Edits a Color property by painting a bordered swatch of the current color and by offering a
 * ColorPicker as its custom editor. The picker is created on first request and reused, and each
 * request seeds it with the current value. apply copies the picker's selected color back as the
 * property value.
 */
package com.mathworks.beans.editors;

import com.mathworks.util.ResLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Property editor for color properties.  This editor implements the Bean
 * Development Kit's <code>PropertyEditor</code> interface and the MATLAB
 * property editor interface <code>EnhancedPropertyEditor</code>.
 */

public class ColorEditor
extends MWPropertyEditorSupport {

    private static Image    sIcon = null;
    private ColorPicker	fPicker = null;

    public boolean isPaintable(){
	return true;
    }

    /**
     * Works on a copy of the area so the caller's rectangle is not changed. For example, 100x20
     * shrinks to 94x16 and is then capped to 60x16. Nothing is drawn for a null value.
     */
    public void paintValue(Graphics aG, Rectangle aArea){
	Rectangle	area = new Rectangle(aArea);
	Color		color = (Color)getValue();

	area.grow(-3, -2);
	if(area.width > 60)
	    area.width = 60;

	if(color != null){

	    // Fill color

	    aG.setColor(color);
	    // Fills inside a one-pixel inset, so the black border drawn next frames the color.
	    aG.fillRect(area.x + 1, area.y + 1, area.width - 2, area.height - 2);

	    // Black line around border

	    aG.setColor(Color.black);
	    aG.drawRect(area.x, area.y, area.width - 1, area.height - 1);

	    // Shadow on right and bottom

	    aG.setColor(Color.darkGray);
	    // The shadow lines sit just past the border's right and bottom edges.
	    aG.drawLine(area.x + 1, area.y + area.height,
			area.x + area.width, area.y + area.height);
	    aG.drawLine(area.x + area.width, area.y + area.height,
			area.x + area.width, area.y + 1);
	}
    }

    public boolean supportsCustomEditor(){
	return true;
    }

    public Component getCustomEditor(){
	if(fPicker == null)
	    fPicker = new ColorPicker(0, 0, 0, 255);
	// A null value seeds the picker with black, so the selected and initial colors both start at
	// 0,0,0.
	Color	color = (Color)getValue();
	if(color == null)
	    color = Color.black;

	fPicker.setSelectedColor(color.getRed(), color.getGreen(), color.getBlue());
	fPicker.setInitialColor(color.getRed(), color.getGreen(), color.getBlue());
	return fPicker;
    }

    public Image getIcon(){
	if(sIcon == null){
	    sIcon = (new ResLoader(getClass())).loadImage("resources/ColorIcon.gif");
	}
	return sIcon;
    }

    public boolean canApply(){
	return true;
    }

    public void apply(){
	// Sets the value to null if the custom editor was never requested.
	setValue(fPicker != null ? fPicker.getSelectedColor() : null);
    }
}
