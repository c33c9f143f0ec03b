/*
 * Property editor for HGColor arrays that paints the value as a row of color swatches. It offers
 * an HGColorArrayEditPanel as its custom editor, and apply copies the panel's array back as the
 * value.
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

/**
 * This is the PropertyEditor for arrays of HGColor values.
 */
public class HGColorArrayEditor extends PropertyEditorSupport implements EnhancedPropertyEditor, ApplyPropertyEditor {
  private static final String ICON = "/com/mathworks/hg/types/resources/ColorArrayIconColor16.gif";  //NOI18N
	private static Image sIcon = null;
	private HGColorArrayEditPanel fEditPanel;
	public HGColorArrayEditor() {}
 
    public boolean isPaintable() {
        return true;
    }
 
 	public void paintValue(Graphics g, Rectangle r) {
 		HGColor[] colors = (HGColor[])getValue();
        if (colors != null) {
            Rectangle bounds = new Rectangle(r);
            bounds.grow(-3,-2);
            // Arrays of 20 colors or fewer are drawn within at most 60 pixels.
            if (colors.length <= 20 && bounds.width > 60) {
                bounds.width = 60;
            }
            // There are never more swatches than pixels of width.
            int number = Math.min(colors.length, bounds.width);
            if (number <= 0) {
                return;
            }
            // Width of each swatch; for example, 60 pixels and 7 colors give 8 pixels each, 56 in
            // all.
            int boxHeight = bounds.width / number;
            int x = bounds.x + 1;
            for (int i = 0; i < number; i++) {
                g.setColor(HGColor.getColor(colors[i]));
                g.fillRect(x,bounds.y+1,boxHeight,bounds.height-2);
                x += boxHeight;
            }
            g.setColor(java.awt.Color.black);
            // The black border ends at the last swatch, and the darkGray lines add a shadow along
            // its bottom and right edges.
            g.drawRect(bounds.x,bounds.y,x - bounds.x,bounds.height-1);
            g.setColor(Color.darkGray);
            g.drawLine(bounds.x+1,bounds.y+bounds.height,x,bounds.y+bounds.height);
            g.drawLine(x+1,bounds.y+bounds.height,x+1,bounds.y+1);
        }
	}
    
 	public boolean supportsCustomEditor() {
		return true;
	}
    
 	public Component getCustomEditor() {
		// Each call builds a fresh panel from the current value, and apply reads from the most
		// recent one.
		fEditPanel = new HGColorArrayEditPanel((HGColor[])getValue());
		return fEditPanel;
	}
    
 	
    public void setFrame(Frame f) {
    }
 
    public boolean hasAttachedData() {
        return false;
    }
 
    public void setData(Object data) {
    }
    public void apply() {
        if (fEditPanel != null) {
            // getArray returns null when no rows remain, which clears the value.
            setValue(fEditPanel.getArray());
        }
    }

    public String getDataKey() {
        return null;
    }
        
	/**
	 * @return an icon to show in the pop-up menu.
	 */
	public Image getIcon() {
		if (sIcon == null) {
			sIcon = new MWImageResource(ICON).getImage();      
		}
		return sIcon;
    }
    
}
