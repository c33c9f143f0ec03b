package com.mathworks.mwt.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

/** Twitch Layer 2: Implements the policies for changing the display cursor, and the policies for changing the cursor's
  * appearance.
  * This layer just makes sure that there are not "broken promises" for users of a Table.
  * 
  */
public class TrackerCursor extends Tracker {

    /**  Constructs a default TrackerCursor, that implements the rules for changing the Table's cursor, and how it should appear.
     */    
    TrackerCursor() {
        // Listens only for mouse moves.
        super(MOUSE_MOVED);
    }

    /**
     * Starts at 0, so moving over part 0 first sets no cursor.
     */
    private int fLastPart = 0;
    
    public boolean mouseMoved(MouseEvent e) {
        if (e.getSource() instanceof Table) {
            Table table = (Table)e.getSource();

            Point p = e.getPoint();
            int thisPart = table.findPart(p.x, p.y);

            int cursorType = table.getCursorType();

            // The cursor changes only when the pointer enters a different part. A change in cursor
            // type or resizability within one part takes effect on the next part change.
            if (thisPart != fLastPart) {
                Cursor cursor = Cursor.getDefaultCursor();
                switch (thisPart) {
                case 1:
                case 2:
                case 4:
                    cursor = Cursor.getPredefinedCursor(cursorType);
                    break;
                case 3:
                    if (table.getColumnOptions().isResizable())
                        cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                    else 
                        cursor = Cursor.getPredefinedCursor(cursorType);
                    break;
                case 5:
                    if (table.getColumnOptions().isResizable())
                        cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                    else
                        cursor = Cursor.getPredefinedCursor(cursorType);
                    break;
                }

                table.setCursor(cursor);
                fLastPart = thisPart;
            }
        }
        // Returns false so other trackers still receive the move.
        return false;
    }
}
