/*
 * Push button that owns an LOEvents object created for itself and lets it be replaced, unwiring
 * the previous one before wiring the new one.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWButton;

public class LOButton extends MWButton {
    
    public LOButton(String buttonLabel) {
        super(buttonLabel);
    }

    /*=========================================================================================================
    // Events management
    =========================================================================================================*/
    
    private LOEvents fEvents = new LOEvents(this);

    public LOEvents getEvents() {
      return fEvents;
    }

    /**
     * Unwires the current events, if any, and wires the given ones.
     */
    public void setEvents(LOEvents events) {
      // Either side may be null: a null current value skips unwiring, and passing null leaves the
      // button with no events.
      if (fEvents != null) fEvents.unwireEvents();
      fEvents = events;
      if (fEvents != null) fEvents.wireEvents();
    }    
    
}
