package com.mathworks.hg.types;

/**
 * An ordered list of line styles, such as "-", "--", ":" and "-." (an axes' line style order).
 */
public class HGLineStyles {

    private String[] fStyles;

    public HGLineStyles(String[] styles)
    {
        fStyles = (styles != null) ? styles : new String[0];
    }

    public String[] getStyles() { return(fStyles); }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < fStyles.length; i++) {
            if (i > 0)
                buf.append("|"); //NOI18N
            buf.append(fStyles[i]);
        }
        return buf.toString();
    }
}
