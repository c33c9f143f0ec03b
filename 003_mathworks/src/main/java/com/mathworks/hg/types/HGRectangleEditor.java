/*
 * Shows an HGRectangle as bracketed, space-separated text of x, y, width and height, with each
 * value rounded to at most three decimals. The text is null when no rectangle is set.
 */
package com.mathworks.hg.types;

import com.mathworks.beans.editors.MWPropertyEditorSupport;

import java.text.DecimalFormat;

public class HGRectangleEditor extends MWPropertyEditorSupport {
    /**
     * #.### rounds to three decimals and drops trailing zeros, e.g. the rectangle (10.5, 20,
     * 100.12345, 50) is shown as [10.5 20 100.123 50].
     */
    private static DecimalFormat sFmt = new DecimalFormat("#.###"); //NOI18N


    //-----------------  Overrides of PropertyEditorSupport
    public String getAsText()
    {
        HGRectangle rectangle = (HGRectangle) getValue();
        String rectTextString = null;
        if(rectangle != null)
            rectTextString = new StringBuffer("[").append(sFmt.format(rectangle.getX())). //NOI18N
                                                   append(" ").
                                                   append(sFmt.format(rectangle.getY())). //NOI18N
                                                   append(" ").
                                                   append(sFmt.format(rectangle.getWidth())). //NOI18N
                                                   append(" ").
                                                   append(sFmt.format(rectangle.getHeight())). //NOI18N
                                                   append("]").toString(); //NOI18N
        // Null when no rectangle is set.
        return rectTextString;
    }
    //--------------- Overrides of MWPropertyEditorSupport
    public boolean isTopLevelEditable(){return false;}
    public boolean canExpand(){return true;}
}
