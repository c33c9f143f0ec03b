package com.mathworks.ide.layout;

/**
 * What happened in a LayoutNewDialog: one of its sBrowseForSave, sBrowseForOpen,
 * sOKButtonPress or sHelpButtonPress codes.
 */
public class LayoutNewDialogEvent
{
    private int fEventType;

    public LayoutNewDialogEvent(int eventType)
    {
        fEventType = eventType;
    }

    public int getEventType()
    {
        return fEventType;
    }
}
