package com.mathworks.beans.editors;

import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.util.ResLoader;

import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

/**
 * @undocumented
 * 
 * Designtime property editor for StringArray data types.
 */

public class StringArrayEditor extends MWPropertyEditorSupport {

    public static final String ALLOW_BLANKS = "StringArrayEditor.AllowBlanks";
    /**
     * Lines are split and joined with the platform line separator.
     */
    private static final String DELIM = System.getProperty("line.separator");
    static private Image sIcon = null;
    private MWTextArea fTextArea;
    private boolean fAllowBlanks = true;

    /**
     * Obtain the first string of the array value
     *
     * @return The first element of the value, or an empty String if there is none
     */
    public String getAsText() {
        String s = "";
        String[] values = (String[]) getValue();
        if (values != null && values.length > 0)
            s = values[0];
        return s;
    }

    /**
     * Replaces only element 0 and keeps the rest. It writes into the array held as the current
     * value before setting it again.
     */
    public void setAsText(String aValue) {
        String[] values = (String[]) getValue();
        if (values == null || values.length == 0)
            values = new String[1];
        values[0] = aValue;
        setValue(values);
    }

    /**
     * Support property sheet text editing inline.
     * 
     * @return True if this editor supports in-line editing
     */
    public boolean supportsInPlaceEditing() {
        return true;
    }

    /*
     * Support property sheet multi-line editing
     */
    public boolean supportsCustomEditor() {
        return true;
    }
    
    /**
     * One text area is made lazily and reused; each call reloads it from the current value.
     */
    public Component getCustomEditor() {
        if  ( fTextArea == null )
            fTextArea = new MWTextArea(12,40);
        ((MWTextComponent) fTextArea).requestFocus();
        ((MWTextComponent) fTextArea).setText(arrayToDelimited((String[]) getValue()));
        return fTextArea;
    }

    /*
     * Custom editor supports an [Apply] button
     */
    public boolean canApply() {
        return true;
    }

    public void apply() {
        // With no custom editor shown yet, applying sets an empty array.
        setValue(delimitedToArray(fTextArea != null ? ((MWTextComponent) fTextArea).getText() : ""));
    }

    public Image getIcon() {
        if (sIcon == null) {
            // Loaded once and shared by all instances.
            sIcon = new ResLoader(getClass()).loadImage("resources/StringArrayIcon.gif");
        }
        return sIcon;
    }

    public boolean hasAttachedData() {
        return true;
    }

    public String getDataKey() {
        return ALLOW_BLANKS;
    }

    public void setData(Object o) {
        // Values that are not Boolean are ignored, leaving the current setting.
        if (o instanceof Boolean) fAllowBlanks = ((Boolean)o).booleanValue();
    }
    
    /*
     * Make a String with one item on each line, delimited using the
     * platform-specific DELIM.
     */
    private static final String arrayToDelimited(String[] parts) {
        // Each element is followed by DELIM, including the last, so {"a","b"} gives "a" DELIM "b"
        // DELIM. Null gives "".
        String answer = "";
        if (parts != null) {
            for (int i = 0; i < parts.length; ++i) {
                answer = new StringBuffer(answer).append(parts[i])
                                                    .append(DELIM).toString();
            }
        }
        return answer;
    }


    /*
     * Convert DELIM delimited string (each item separated by DELIM) into
     * an array of Strings.
     */
    private final String[] delimitedToArray(String delimitedString) {
        Vector v = new Vector();
        if (delimitedString != null) {
            // A trailing DELIM adds no empty last element, so text from arrayToDelimited
            // round-trips. An empty line in the middle becomes "" when blanks are allowed, else it is skipped.
            StringLiner tok = new StringLiner(delimitedString);
            while (tok.hasMoreLines()) {
                String line = tok.nextLine();
                if (fAllowBlanks || !"".equals(line))
                    v.addElement(line);
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

}
