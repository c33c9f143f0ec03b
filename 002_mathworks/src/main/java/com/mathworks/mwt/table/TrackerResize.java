package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Resizes a row height (part 5, tracked on y) or a column width (part 3, tracked on x) by dragging
 * from the press point. fResizeIndex is -2 whenever no resize is in progress, and the drag and
 * release handlers ignore events in that state.
 */
public class TrackerResize extends Tracker
{
    private int fResizeIndex;
    private int fPart;
    /**
     * These hold the size and mouse coordinate at press time, so each drag is measured from the
     * start of the gesture instead of adding up per-event moves.
     */
    private int fOriginalSize;
    private int fOriginalOffset;

    public TrackerResize()
    {
        super(67);
        // Starts idle until a press lands where a resize can begin.
        fResizeIndex = -2;
    }

    public boolean mousePressed( MouseEvent event )
    {
        boolean handled = false;

        if (event.getSource() instanceof Table)
        {
            Table table = (Table) event.getSource();
            Point sourcePoint = event.getPoint();

            // Only parts 5 and 3 can start a resize. The part is kept so that dragging knows which
            // axis and which size to change.
            fPart = table.findPart( sourcePoint.x, sourcePoint.y );

            if (fPart == 5 ||
                fPart == 3)
            {
                fResizeIndex = table.getResizeIndex( sourcePoint.x, sourcePoint.y );

                // A -2 here means no resize starts; the press stays unhandled and the tracker
                // stays idle.
                if (fResizeIndex != -2)
                {
                    if (fPart == 5)
                    {
                        fOriginalSize = table.getRowHeight( fResizeIndex );
                        fOriginalOffset = sourcePoint.y;
                    }
                    else if (fPart == 3)
                    {
                        fOriginalSize = table.getColumnWidth( fResizeIndex );
                        fOriginalOffset = sourcePoint.x;
                    }

                    handled = true;
                }
            }
        }

        return handled;
    }

    public boolean mouseDragged( MouseEvent event )
    {
        boolean handled = false;

        if (event.getSource() instanceof Table &&
            fResizeIndex != -2)
        {
            Table table = (Table) event.getSource();

            if (fPart == 5)
            {
                int sourceOffsetY = event.getPoint().y;
                int newHeight = fOriginalSize +
                                ( sourceOffsetY - fOriginalOffset );

                // Rows never go below 10. For example, height 20 dragged up by 15 gives 5, which
                // is clamped to 10.
                if (newHeight < 10)
                {
                    newHeight = 10;
                }

                // Skipping unchanged heights avoids a repaint on moves that clamp to the same
                // value.
                if (newHeight != table.getRowHeight( fResizeIndex ))
                {
                    table.setRowHeight( fResizeIndex, newHeight );
                    table.repaint();
                }
            }
            else if (fPart == 3)
            {
                int newWidth;
                int autoExpandCol = table.getAutoExpandColumn();
                int sourceOffsetX = event.getPoint().x;
                int delta;

                // With the autoexpand column to the left of the resized
                // column, the drag direction is reversed.
                if (autoExpandCol != -1 &&
                    autoExpandCol < fResizeIndex )
                {
                    // Reversed direction: width 50 pressed at x 200 and dragged to 180 gives delta
                    // 20 and width 70.
                    delta = fOriginalOffset - sourceOffsetX;
                    newWidth = fOriginalSize + delta;
                }
                else
                {
                    // Width 50 pressed at x 200 and dragged to 230 gives width 80.
                    delta = sourceOffsetX - fOriginalOffset;
                    newWidth = fOriginalSize + delta;
                }


                if (newWidth < 10)
                {
                    newWidth = 10;
                }

                if (autoExpandCol != -1)
                {
                    // The resize might effect the width of the autoexpand
                    // column as well.  Let's make sure the delta is valid.

                    int autoExpandWidth = table.getColumnWidth( autoExpandCol ) -
                                          table.getMinAutoExpandColumnWidth();
                    int oldWidth = table.getColumnWidth( fResizeIndex );
                    // Delta is measured against the current width, not the width at press time,
                    // because earlier drag events may already have moved width to or from other
                    // columns.
                    delta = newWidth - oldWidth;


                    // While the autoexpand column has spare width above its minimum, growth is
                    // capped at that spare width. For example, old 60, new 100 and spare 25 give
                    // delta 40 and newWidth 85. Shrinking passes through unchanged.
                    if (autoExpandWidth != 0)
                    {
                        if (delta > autoExpandWidth)
                        {
                            newWidth -= delta - autoExpandWidth;
                        }
                    }
                    else
                    {
                        // If there is no room between the autoexpandcolumn and
                        // it's minimum width, then decrement the width of another
                        // column.

                        int columnCount = table.getData().getWidth();
                        int otherWidth;
                        int otherColumn;

                        // We will find the closest column who's width is greater
                        // than 0.  We are not allowed to reduce the size of
                        // the autoexpandcolumn.
                        // If the autoexpandcolumn is to the left of the
                        // column that is being resized, then
                        // we iterate to the left until we find a column that
                        // we can resize or that column is at index zero.  Then
                        // take the excess width away from that column.
                        // If the autoexpandcolumn is to the right of the column
                        // that is being resized, then
                        // we iterate to the right until we find a column that
                        // we can resize or that column is beyond the last
                        // column.  Then take the excess width away from that
                        // column.
                        if (autoExpandCol < fResizeIndex)
                        {
                            // The left search skips zero-width columns and the autoexpand column.
                            // otherColumn ends at -1 if it runs past index 0.
                            otherColumn = fResizeIndex - 1;
                            otherWidth = table.getColumnWidth( otherColumn );

                            while (otherWidth == 0 || otherColumn == autoExpandCol)
                            {
                                // Only when shrinking can the search settle on the autoexpand
                                // column itself.
                                if (otherColumn == autoExpandCol && delta <= 0)
                                {
                                    break;
                                }

                                // When zero-width columns are resizable, the first neighbour is
                                // taken even at width 0.
                                if (table.isResizeZeroWidthColumns() ||
                                    --otherColumn < 0)
                                {
                                    break;
                                }

                                otherWidth = table.getColumnWidth( otherColumn );
                            }
                        }
                        else
                        {
                            // Mirrors the left search. Running off the end leaves otherColumn
                            // equal to columnCount.
                            otherColumn = fResizeIndex + 1;
                            otherWidth = table.getColumnWidth( otherColumn );

                            while (otherWidth == 0 || otherColumn == autoExpandCol)
                            {
                                if (otherColumn == autoExpandCol && delta <= 0)
                                {
                                    break;
                                }

                                if (table.isResizeZeroWidthColumns())
                                {
                                    break;
                                }
                                if (++otherColumn < columnCount )
                                {
                                    otherWidth = table.getColumnWidth( otherColumn );
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }

                        // A donor narrower than 10 cannot give width to a growing column.
                        // columnCount then marks that there is no donor, so the width stays at
                        // oldWidth.
                        if (otherWidth < 10 &&
                            delta > 0 &&
                            otherColumn != autoExpandCol)
                        {
                            otherColumn = columnCount;
                        }

                        // If the search stopped on the autoexpand column (only when shrinking),
                        // newWidth is applied as computed.
                        if (otherColumn != autoExpandCol)
                        {
                            if (otherColumn != columnCount &&
                                otherColumn >= 0)
                            {
                                otherWidth = table.getColumnWidth( otherColumn );

                                // The donor gives width down to no less than 10, capped at delta.
                                // For example, donor 30 and delta 40 give reduction 20: the donor
                                // becomes 10 and the resized column grows by 20. With a negative
                                // delta and a donor of at least 10, reduction equals delta, so the
                                // donor gains what the resized column loses.
                                int reduction = otherWidth - 10;
                                if (reduction > delta)
                                {
                                    reduction = delta;
                                }

                                table.setColumnWidth( otherColumn, otherWidth - reduction );
                                newWidth = oldWidth + reduction;
                            }
                            else
                            {
                                // With no usable donor, the column keeps its current width.
                                newWidth = oldWidth;
                            }
                        }
           }
                }


                // Setting and repainting happen only when the width actually changes.
                if (newWidth != table.getColumnWidth( fResizeIndex ))
                {
                    table.setColumnWidth( fResizeIndex, newWidth );
                    table.repaint();
                }
            }

            // Any drag during an active resize is reported as handled, even when no size changed.
            handled = true;
        }

        return handled;
    }

    public boolean mouseReleased( MouseEvent event )
    {
        boolean handled = false;

        if (event.getSource() instanceof Table &&
            fResizeIndex != -2)
        {
            // Make sure the scrollbars reflect the new size.
            ((Table)event.getSource()).layoutScrollbars();
            ((Table)event.getSource()).repaint();

            // Back to idle, so later drags and releases pass through to other handling.
            fResizeIndex = -2;
            handled = true;
        }

        return handled;
    }
}
