/*
 * Listbox that starts with its name as its only item, exposes its items as a labels property and
 * carries an LOEvents set bound to itself.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWListbox;

import java.awt.Dimension;

public class LOListbox extends MWListbox {
    private LOEvents fEvents;
    
    public LOListbox(String name) {
        addItem(name);
        fEvents = new LOEvents(this);
    }
    
    public String[] getLabels() {
        return getItems();
    }
    public void setLabels(String[] newItems) {
        setItems(newItems);
    }
    
    
    public LOEvents getEvents() {
        return fEvents;
    }
    
    public Dimension getPreferredSize() {
        return new Dimension(200, 150);
    }
    
    /**
     * Old listeners are removed from this component before the swap, so they stop firing; passing
     * null only clears them.
     */
    public void setEvents(LOEvents events) {
        if (fEvents != null) {
            fEvents.unwireEvents();
        }
        
        fEvents = events;
        
        if (fEvents != null) {
            fEvents.wireEvents();
        }
    }
}
