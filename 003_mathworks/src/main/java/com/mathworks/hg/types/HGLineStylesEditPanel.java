package com.mathworks.hg.types;

import com.mathworks.mwt.table.Options;

import java.util.Vector;

/**
 * Edits HGLineStyles as a one-column table, one line style per row. A style is a line
 * specifier ("-", "--", ":", "-.") optionally with marker characters.
 */
public class HGLineStylesEditPanel extends EditPanelWithTable {

    private static final String LINE_CHARS = "-:.+o*xsd^v<>ph"; //NOI18N

    private Vector fStyleVector = new Vector(10, 20);

    public HGLineStylesEditPanel(HGLineStyles styles) {
        super(10, 1);
        ((Options)getTable().getColumnOptions()).setHeaderVisible(true);
        getTable().setColumnHeaderData(0,"style");  //NOI18N
        if (styles != null) {
            String[] s = styles.getStyles();
            for (int i = 0; i < s.length; i++) {
                addDataRow(i, new Object[] { s[i] });
                fStyleVector.addElement(s[i]);
            }
        }
    }

    /**
     * @return the edited line styles
     */
    public Object getData() {
        String[] styles = new String[fStyleVector.size()];
        fStyleVector.copyInto(styles);
        return new HGLineStyles(styles);
    }

    public void doAppend() {
        String style = fStyleVector.isEmpty() ? "-" : (String)fStyleVector.lastElement(); //NOI18N
        addDataRow(getLastRowIndex()+1, new Object[] { style });
        fStyleVector.addElement(style);
    }

    public void doInsert(int position) {
        String style = (String)fStyleVector.elementAt(position);
        fStyleVector.insertElementAt(style, position);
        addDataRow(position, new Object[] { style });
    }

    public void doDelete(int position) {
        fStyleVector.removeElementAt(position);
    }

    /**
     * Accepts a non-empty style made of line and marker characters.
     */
    public boolean valueChanged(int row, int column, Object value) {
        String str = (value != null) ? ((String)value).trim() : ""; //NOI18N
        boolean valid = str.length() > 0;
        for (int i = 0; valid && i < str.length(); i++)
            valid = LINE_CHARS.indexOf(str.charAt(i)) >= 0;
        if (valid)
            fStyleVector.setElementAt(str, row);
        return valid;
    }
}
