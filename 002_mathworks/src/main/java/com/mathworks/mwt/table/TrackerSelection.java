/*
 * Turns mouse gestures on a Table into selection changes held by a Selection object. A press
 * decides whether a drag-selection starts; if it does, the cell goes into fLastPoint, fIsTracking
 * is set and trackSelection is called. Each drag onto a different cell calls trackSelection again,
 * and the release clears both fields and commits at the release cell. Every handler returns false.
 */
package com.mathworks.mwt.table;

import com.mathworks.util.PlatformInfo;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class TrackerSelection extends Tracker
{
    private Selection fSelection;
    private Point fLastPoint;
    private boolean fIsTracking;

    TrackerSelection( Selection selection )
    {
        super( 67 );

        fSelection = selection;
        fLastPoint = null;
        fIsTracking = false;
    }

    public boolean mousePressed( MouseEvent event )
    {
        Table table = (Table) event.getSource();
        Point sourcePoint = event.getPoint();
        Point cellIndex = table.findCell( sourcePoint.x, sourcePoint.y );
        int modifier = TableUtils.getSelectionModifier( event.getModifiers() );
        boolean andMore = true;
        int part = table.findPart( sourcePoint.x, sourcePoint.y );
        boolean rowHeaderSelectable = table.getRowOptions().isHeaderSelectable();
        boolean colHeaderSelectable = table.getColumnOptions().isHeaderSelectable();

        if (cellIndex.x == -1 && !rowHeaderSelectable)
        {
            andMore = false;
        }
        else if (cellIndex.y == -1 && !colHeaderSelectable)
        {
            andMore = false;
        }
        else if (part == 3 ||
                 part == 5)
        {
            // Parts 3 and 5 are where TrackerResize starts row and column resizing, so a press
            // there leaves the selection alone.
            andMore = false;
        }
        else if (table.isContextTriggerAware() && willPop( event ))
        {
            // An unselected cell replaces the selection under a popup click; an already selected
            // cell keeps the current selection as it is.
            if (!table.isSelected( cellIndex.y, cellIndex.x ))
            {
                fSelection.clearSelection( cellIndex.x == -2 ||
                                           cellIndex.y == -2 );
                table.select( cellIndex.y, cellIndex.x );
            }

            andMore = false;
        }
        else if (cellIndex.x != -2 &&
                 cellIndex.y != -2)
        {
            // Inside the cell grid only presses that include button 1 start a drag-selection.
            if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
            {
                andMore = false;
            }
        }
        else
        {
            // Reached when either index is -2: any existing selection is cleared and the table
            // repainted, and nothing is tracked.
            if (fSelection.getSelection().length > 0)
            {
                fSelection.clearSelection( true );
                table.repaint();
            }

            andMore = false;
        }

        if (andMore)
        {
            fLastPoint = cellIndex;
            fIsTracking = true;

            fSelection.trackSelection( cellIndex.y, cellIndex.x, modifier );
        }

        return false;
    }

    public boolean mouseDragged( MouseEvent event )
    {
        Table table = (Table) event.getSource();
        Point sourcePoint = event.getPoint();
        Point cellIndex = table.findCell( sourcePoint.x, sourcePoint.y );
        int modifier = TableUtils.getSelectionModifier( event.getModifiers() );

        // fLastPoint is null unless a press started tracking, and equal points mean the pointer is
        // still over the same cell, so trackSelection runs once per cell change.
        if (fLastPoint != null && !fLastPoint.equals( cellIndex ))
        {
            if (fIsTracking)
            {
                fLastPoint = cellIndex;

                fSelection.trackSelection( cellIndex.y, cellIndex.x, modifier );
            }
        }

        return false;
    }

    public boolean mouseReleased( MouseEvent event )
    {
        Table table = (Table) event.getSource();
        Point sourcePoint = event.getPoint();
        Point cellIndex = table.findCell( sourcePoint.x, sourcePoint.y );
        int modifier = TableUtils.getSelectionModifier( event.getModifiers() );

        if (fIsTracking)
        {
            fLastPoint = null;
            fIsTracking = false;

            // The committed cell comes from the release position, which can differ from the last
            // cell passed to trackSelection.
            fSelection.commitSelection( cellIndex.y, cellIndex.x, modifier );
        }

        return false;
    }


    /**
     * Decides a popup click by platform code: for 0, Ctrl held down; for 1, button 3; for 2, the
     * event's own isPopupTrigger; any other code gives false.
     */
    private boolean willPop( MouseEvent event )
    {
        boolean isPopupTrigger = false;

        switch (PlatformInfo.getPlatform())
        {
            case 0:
                if ((event.getModifiers() & InputEvent.CTRL_MASK) != 0)
                {
                    isPopupTrigger = true;
                }
                break;
            case 1:
                if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                {
                    isPopupTrigger = true;
                }
                break;
            case 2:
                isPopupTrigger = event.isPopupTrigger();
                break;
            default:
        }
        return isPopupTrigger;
    }
}
