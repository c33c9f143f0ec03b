package com.mathworks.ide.layout.lowidgets;

import com.mathworks.ide.arrayeditor.ArrayView;

public class LOArrayView extends ArrayView {

    public LOArrayView() {
        super();
    }

    private LOEvents fEvents = new LOEvents(this);

    public LOEvents getEvents() {
      return fEvents;
    }

    /**
     * Unwires the current events, if any, and wires the given ones.
     */
    public void setEvents(LOEvents events) {
      if (fEvents != null) fEvents.unwireEvents();
      fEvents = events;
      if (fEvents != null) fEvents.wireEvents();
    }
}
