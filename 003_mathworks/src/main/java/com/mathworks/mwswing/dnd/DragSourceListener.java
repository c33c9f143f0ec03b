package com.mathworks.mwswing.dnd;

import java.util.EventListener;

/**
 * The <code>DragSourceListener</code> defines the event interface
 * for originators of Drag and Drop operations to track the state of 
 * the users gesture and 
 * communicate it back to the initiator of the Drag operation. 
 * It indicates the need to listen for the following events:
 * <ul>
 * <li>Drag Enter
 * <li>Drag Over
 * <li>Drop Action Changed
 * <li>Drag Exit
 * <li>Drag Drop End
 * </ul>
*/

public interface DragSourceListener extends EventListener {
    /**
     * This dragEnter message is sent to the 
     * <code>DragSourceListener</code>
     * when the cursor has first entered 
     * a platform dependent droppable state
     * @param dsde the <code>DragSourceDragEvent</code>
     */

    void dragEnter(DragSourceDragEvent dsde);

    /**
     * This dragOver message is 
     * sent to the <code>DragSourceListener</code>, typically
     * as the hotspot enters a platform dependent drop site.
     * It will also be sent when the user makes a selection from
     * or modifies a selection on, the drop site with the keyboard.
     *
     * @param dsde the <code>DragSourceDragEvent</code>
     */

    void dragOver(DragSourceDragEvent dsde);

    /**
     * This dropActionChanged message
     * is sent to the <code>DragSourceListener</code>
     * when the user changes the drop action 
     * @param dsde the <code>DragSourceDragEvent</code>
     */

    void dropActionChanged(DragSourceDragEvent dsde);

    /**
     * This dragExit message is sent to the
     * <code>DragSourceListener</code>
     * when the cursor has left a platform dependent drop site,
     * or when a drag operation has moved outside of the window
     * associated with the drop site.
     *
     * @param dse the <code>DragSourceEvent</code>
     */

    void dragExit(DragSourceEvent dse);

    /**
     * This dragDropEnd message is sent to the
     * <code>DragSourceListener</code> when the drag operation ends
     * <br> allowing a platform dependent
     * cleanup action to take place.
     *
     * @param dsde the <code>DragSourceDropEvent</code>
     */

    void dragDropEnd(DragSourceDropEvent dsde);
}
