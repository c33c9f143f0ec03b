/*
 * Extends a choice widget so a bean editor can drive it through whole-list properties: an item
 * count, a label array and a selected index, plus a swappable LOEvents object. The constructor
 * seeds one item, and setItemCount never goes below one, so the list starts non-empty and resizing
 * keeps at least one item. setLabels rewrites existing items by position, then appends or trims at
 * the end until the item count matches the array's length.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWChoice;
import com.mathworks.util.PlatformInfo;

/**
 * LOChoice is a subclass of MWChoice which adds these properties:
 * LOEvents, a labels array, an item count and a selectedIndex setter.
 */
public class LOChoice extends MWChoice {

    public LOChoice(String label) {
	super();
	addItem(label);
	fEvents = new LOEvents(this);
    }

    public void setSelectedIndex(int i) {
	select(i);
    }

    private LOEvents fEvents;
    public LOEvents getEvents() {
	return fEvents;
    }

    /**
     * The old events object is unwired before it is replaced; passing null detaches it without
     * wiring anything.
     */
    public void setEvents(LOEvents events) {
	if (fEvents != null)
	    fEvents.unwireEvents();
	fEvents = events;
	if (fEvents != null)
	    fEvents.wireEvents();
    }

    public void setItemCount(int count) {
	int oldCount = getItemCount();
	if (count < 1) {count = 1;}
	if (count == oldCount) {
	    // do nothing
	} else if (count > oldCount) {
	    for (int i = oldCount; i < count; i++) {
		// Placeholder names are one-based: growing from 1 to 3 items adds popup2 and popup3.
		addItem("popup" + (i+1));
	    }
	} else if (count < oldCount) {
	    // Removal runs from the end downward so each remaining index stays valid.
	    for (int i = oldCount-1; i >= count; i--) {
		remove(i);
	    }
	}
    }

    public synchronized String[] getLabels() {
	int count = getItemCount();
	String[] array = new String[count];
	for (int i = 0; i < count; i++) {
	    array[i] = getItem(i);
	}
	return array;
    }

    public synchronized void setLabels(String[] array) {
	int length = array.length;
	int count = getItemCount();
	// items are removed and reinserted instead of set in place on this VM/appearance
	boolean updateRequired = ((PlatformInfo.isMicrosoftVM()) &&
				  (PlatformInfo.getAppearance() != 1));
	if (length == count) {
	    for (int i = 0; i < length; i++) {
		if (updateRequired) {
		    remove(i);
		    insert(array[i], i);
		} else {
		    setItem(array[i],i);
		}
	    }
	} else if (length > count) {
	    // With 2 items and a 4-label array, items 0 and 1 are rewritten here and labels 2 and 3
	    // are appended below.
	    for (int i = 0; i < count; i++) {
		if (updateRequired) {
		    remove(i);
		    insert(array[i], i);
		} else {
		    setItem(array[i],i);
		}
	    }
	    for (int i = count; i < length; i++) {
		addItem(array[i]);
	    }
	} else if (length < count) {
	    for (int i = 0; i < length; i++) {
		if (updateRequired) {
		    remove(i);
		    insert(array[i], i);
		} else {
		    setItem(array[i],i);
		}
	    }
	    for (int i = count - 1; i >= length; i--) {
		remove(i);
	    }
	}
    }

}
