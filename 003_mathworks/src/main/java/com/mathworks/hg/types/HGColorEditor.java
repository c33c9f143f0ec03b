/*
 * Shows an HGColor property as a small filled swatch and can rebuild the value or replace it with
 * a color picked in MATLAB. paintValue and apply both reload the fColorValue field from the
 * editor's value. launchColorPicker reads that field to seed the uisetcolor call. The chosen color
 * comes back through the inner UISetColorComplete observer, which writes both the field and the
 * editor value, so the swatch is next painted from the new value.
 */
package com.mathworks.hg.types;

import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWImageResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Color Property Editor
 */

public class HGColorEditor extends MWPropertyEditorSupport {


    // Attributes
    //-----------
    private HGColor fColorValue;

    private static final String ICON = "/com/mathworks/beans/editors/resources/ColorIcon.gif"; //NOI18N
    /**
     * Loaded on the first getIcon call and shared by every instance after that.
     */
    private static Image sIcon = null;

    //-----------------  Overrides of PropertyEditorSupport
    public boolean isPaintable() { return true; }

    public void paintValue(Graphics gfx, Rectangle box) {

        // Works on a copy so the caller's box is left alone. grow(-3,-2) trims 3 pixels off each
        // side and 2 off the top and bottom, and the width is then capped at 60; e.g. a 100x20 box
        // at 0,0 becomes x=3, y=2, 60x16.
        Rectangle ibox = new Rectangle(box);
        fColorValue = (HGColor) getValue();
        ibox.grow(-3,-2);
        if (ibox.width > 60) {
            ibox.width = 60;
        }
        if (fColorValue != null) {
            // Components are scaled from 0..1 to 0..255 and truncated, e.g. 0.5 gives 127. The
            // checks below clamp values outside that range, so 1.2 (306) becomes 255 and -0.1
            // becomes 0.
            int red   = (int) (fColorValue.getRed()   * 255.0);
            int green = (int) (fColorValue.getGreen() * 255.0);
            int blue  = (int) (fColorValue.getBlue()  * 255.0);


            if (red < 0)
                red = 0;
            else if (red > 255)
                red = 255;

            if (green < 0)
                green = 0;
            else if (green > 255)
                green = 255;

            if (blue < 0)
                blue = 0;
            else if(blue > 255)
                blue = 255;

            gfx.setColor(new Color(red, green, blue));
            // The fill is inset one pixel so the black border drawn next stays visible. The two
            // dark gray lines sit just past the border's bottom and right edges as a shadow.
            gfx.fillRect(     ibox.x+1, ibox.y+1,            ibox.width-2, ibox.height-2 );

            gfx.setColor(Color.black);
            gfx.drawRect(     ibox.x,   ibox.y,              ibox.width-1, ibox.height-1 );

            gfx.setColor(Color.darkGray);
            gfx.drawLine(   ibox.x+1, ibox.y + ibox.height,  ibox.x+ibox.width, ibox.y+ibox.height);
            gfx.drawLine(   ibox.x+ibox.width, ibox.y + ibox.height,  ibox.x+ibox.width, ibox.y+1 );
        }
    }

    public boolean supportsCustomEditor() { return true; }
    public Component getCustomEditor()    { return null; }

    public Image     getIcon()            {
        if(sIcon == null) {
            sIcon = new MWImageResource(ICON).getImage();
        }
        return sIcon;
    }
    //--------------- Overrides of MWPropertyEditorSupport
    public boolean canExpand() { return true; }
    public boolean canApply() {return true; }

    /**
     * Sets a new HGColor built from the current value's components, or null when there is no value.
     */
    public void apply() {
        fColorValue = (HGColor) getValue();
        if(fColorValue != null)
        {
            double red   = fColorValue.getRed();
            double green = fColorValue.getGreen();
            double blue  = fColorValue.getBlue();

            // A fresh HGColor with the same components, so setValue receives a new object rather
            // than the one getValue returned.
            setValue(new HGColor(red, green, blue));
        }
        else {
            setValue(null);
        }
    }

    public class UISetColorComplete implements CompletionObserver
    {
        public void completed(int nargout, Object result) {
            double[] rgb_array = (double[])result;
            if(rgb_array != null && rgb_array.length > 1) {
                fColorValue = new HGColor(rgb_array[0],rgb_array[1],rgb_array[2]);
                setValue(new HGColor(rgb_array[0],rgb_array[1],rgb_array[2]));
            }
        }
    }

    public void launchColorPicker()
    {
        // uisetcolor is called with no arguments when no color has been loaded yet, and otherwise
        // with the current RGB triple. The picked color arrives later through
        // UISetColorComplete.completed, not as a return value.
        Matlab matlab = new Matlab();
        double[] rgbVector=null;
        if(fColorValue != null) {
            rgbVector = new double[3];
            rgbVector[0] = fColorValue.getRed();
            rgbVector[1] = fColorValue.getGreen();
            rgbVector[2] = fColorValue.getBlue();
        }
        try
        {
            if(rgbVector==null)
                matlab.feval("uisetcolor", null, 1, new UISetColorComplete());
            else
                matlab.feval("uisetcolor",
                new Object[] {rgbVector}, 1, new UISetColorComplete());
        }
        catch(Exception e){}
    }
}
