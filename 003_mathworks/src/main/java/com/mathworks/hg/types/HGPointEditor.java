/*
 * Renders an HGPoint value as bracketed, space-separated x and y text, with each coordinate
 * rounded to at most three decimals.
 */
package com.mathworks.hg.types;

import com.mathworks.beans.editors.MWPropertyEditorSupport;

import java.text.DecimalFormat;

public class HGPointEditor extends MWPropertyEditorSupport {
    /**
     * #.### rounds to three decimals and drops trailing zeros, e.g. the point (1.23456, 2) is
     * shown as [1.235 2].
     */
    private static DecimalFormat sFmt = new DecimalFormat("#.###"); //NOI18N


    //-----------------  Overrides of PropertyEditorSupport
    public String getAsText()
    {
        HGPoint point = (HGPoint) getValue();
        String ptextString = null;
        if(point != null)
            ptextString = new StringBuffer("[").append(sFmt.format(point.getX())). //NOI18N
                                                append(" ").
                                                append(sFmt.format(point.getY())). //NOI18N
                                                append("]").toString(); //NOI18N
        // Null when no point is set.
        return ptextString;
    }
    //--------------- Overrides of MWPropertyEditorSupport
    public boolean isTopLevelEditable(){return false;}
    public boolean canExpand(){return true;}
}
