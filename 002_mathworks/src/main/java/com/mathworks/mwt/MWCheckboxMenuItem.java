/*
 * Makes a toggling menu entry: each constructor builds the base item and then calls
 * setToggle(true), and selection is read back from fItem.
 */
package com.mathworks.mwt;

import java.awt.CheckboxMenuItem;
import java.awt.ItemSelectable;
import java.awt.event.ItemListener;

public class MWCheckboxMenuItem extends MWMenuItem implements ItemSelectable {
    public MWCheckboxMenuItem(String label) {
	super(label);
	setToggle(true);
    }

    public MWCheckboxMenuItem(String label, boolean state) {
	super(label, state);
	setToggle(true);
    }

    public Object[] getSelectedObjects() {
        // Null unless fItem is a CheckboxMenuItem, whose own selected objects are returned.
        if (fItem == null || !(fItem instanceof CheckboxMenuItem)) {
	    return null;
	}
	return ((CheckboxMenuItem)fItem).getSelectedObjects();
    }

    public void addItemListener(ItemListener l) {
    }

    public void removeItemListener(ItemListener l) {
    }
}
