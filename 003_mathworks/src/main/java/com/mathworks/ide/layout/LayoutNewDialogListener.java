/*
 * Receives the events of a LayoutNewDialog, each carrying one event-type code.
 */
package com.mathworks.ide.layout;

public interface LayoutNewDialogListener
{
    void layoutNewDialogEvent(LayoutNewDialogEvent event);
}
