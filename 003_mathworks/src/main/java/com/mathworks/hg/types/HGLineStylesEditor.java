/*
 * Property editor for HGLineStyles values that paints a fixed sample line for any non-null value
 * and edits through an HGLineStylesEditPanel. getCustomEditor creates the panel and keeps it in
 * fEditPanel, and apply copies the panel's data back with setValue. As a result, apply has an
 * effect only after getCustomEditor has been called.
 */
package com.mathworks.hg.types;

import com.mathworks.beans.editors.ApplyPropertyEditor;
import com.mathworks.beans.editors.EnhancedPropertyEditor;
import com.mathworks.mwt.MWImageResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

public class HGLineStylesEditor
    extends PropertyEditorSupport
    implements EnhancedPropertyEditor, ApplyPropertyEditor
{
    // Attributes
    //-----------
    private HGLineStylesEditPanel fEditPanel;

    private static final String ICON = "/com/mathworks/hg/types/resources/LineStylesIconColor16.gif"; //NOI18N
    private static Image sIcon = null;

    //-----------------  Overrides of PropertyEditorSupport
    public boolean isPaintable() { return true; }

    public void paintValue(Graphics gfx, Rectangle box)
    {
        HGLineStyles lsValue = (HGLineStyles) getValue();
        if (lsValue != null)
        {
            Rectangle ibox = new Rectangle(box);
            // The box loses 3 pixels per side and 2 at top and bottom, and its width is capped at
            // 60. Two adjacent lines at mid-height then draw a 2-pixel black stroke that does not
            // depend on the styles' contents.
            ibox.grow(-3,-2);
            if (ibox.width > 60) {
                ibox.width = 60;
            }

            gfx.setColor(Color.black);
            gfx.drawLine(ibox.x+1, ibox.y + ibox.height/2, ibox.x+ibox.width, ibox.y + ibox.height/2);
            gfx.drawLine(ibox.x+1, ibox.y + ibox.height/2 + 1, ibox.x+ibox.width, ibox.y + ibox.height/2 + 1);
        }
    }

    public boolean supportsCustomEditor() { return true; }

    public Component getCustomEditor()
    {
        // Each call builds a new panel from the current value and replaces the previous one, so
        // apply reads only the latest panel.
        fEditPanel = new HGLineStylesEditPanel((HGLineStyles) getValue());
        return(fEditPanel);
    }

    public Image     getIcon()            {
        if(sIcon == null) {
            sIcon = new MWImageResource(ICON).getImage();
        }
        return sIcon;
    }

    public void apply() {
        if (fEditPanel != null)
            setValue(fEditPanel.getData());
    }

    // Unimplemented
    // -------------
    public boolean hasAttachedData() { return(false); }

    public void setData(Object data) { }

    public String getDataKey() { return(null); }

    public void setFrame(Frame frame) { }
}
