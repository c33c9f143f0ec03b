/*
 * Shows an HGView as bracketed [azimuth elevation] text, or null when no view is set.
 */
package com.mathworks.hg.types;

import com.mathworks.beans.editors.MWPropertyEditorSupport;

/**
 * A custom editor for the HGView type.
 */
public class HGViewEditor extends MWPropertyEditorSupport {
    //-----------------  Overrides of PropertyEditorSupport
    public String getAsText()
    {
        HGView view = (HGView) getValue();
        String viewString = null;
        if(view != null)
            viewString = new StringBuffer("[").append(view.getAzimuth()). //NOI18N
                                               append(" ").
                                               append(view.getElevation()).
                                               append("]").toString(); //NOI18N
        return viewString;
    }
    //--------------- Overrides of MWPropertyEditorSupport
    public boolean isTopLevelEditable(){return false;}
    public boolean canExpand(){return true;}
}
