package com.mathworks.mwswing;

import com.mathworks.mwswing.dnd.MouseDragGestureRecognizer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * A Matlab-specific <code>JList</code>.
 * <p>
 * MJList handles the "right selection" feature, MJCellViewer, and the suppression of
 * selection changes when dragging a multiple selection.</p>
 *
 */
public class MJList extends JList
{
    /**
     * Static nested listener holding its list explicitly; addSelfListeners registers one instance
     * as both mouse and motion listener.
     */
    private static class LocalMouseListener extends MouseInputAdapter
    {
        private MJList list = null;

        /**
         * Implement the right selection handling.
         */
        public void mousePressed(MouseEvent e)
        {
            // Any press hides the cell viewer and resets fViewerIndex, so the next move evaluates
            // the hovered cell again.
            if ( list.fCellViewer != null && list.fCellViewer.isVisible() )
            {
                list.fCellViewer.setVisible(false);
                list.fViewerIndex = -1;
            }

            // Only right presses with the feature enabled change the selection here; other presses
            // are left to JList.
            if ( !list.fRightSelectionEnabled ||
                 !SwingUtilities.isRightMouseButton(e) )
            {
                return;
            }

            int index = list.locationToIndex(e.getPoint());
            // -1 means locationToIndex found no cell, as in an empty list; the selection is left
            // unchanged.
            if ( index == -1 )
            {
                return;
            }

            // Read the anchor before the selection is modified.
            int anchor = list.getAnchorSelectionIndex();

            // Ctrl toggles the cell, Shift extends from the anchor, and a plain press selects only
            // the cell unless it is already selected.
            if ( e.isControlDown() )
            {
                if ( list.isSelectedIndex(index) )
                {
                    list.removeSelectionInterval(index, index);
                }
                else
                {
                    list.addSelectionInterval(index, index);
                }
            }
            else if ( e.isShiftDown() && anchor != -1 )
            {
                list.setSelectionInterval(anchor, index);
            }
            else if ( !list.isSelectedIndex(index) )
            {
                list.setSelectionInterval(index, index);
            }
        }

        /**
         * Show the MJCellViewer.
         */
        public void mouseMoved(MouseEvent e)
        {
            // Don't do anything if the viewer isn't active.
            if ( list.fCellViewer == null )
            {
                return;
            }

            int index = list.locationToIndex(e.getPoint());

            // Same cell as last time: nothing to update, so moves within one cell do not render it
            // again.
            if ( index == list.fViewerIndex )
            {
                return;
            }

            if ( index == -1 )
            {
                if ( list.fCellViewer.isVisible() )
                {
                    list.fCellViewer.setVisible(false);
                }
            }
            else
            {
                // The cell is rendered with focus false, so the viewer never shows a focus
                // decoration.
                Component renderer
                    = list.getCellRenderer().getListCellRendererComponent(
                        list,
                        list.getModel().getElementAt(index),
                        index,
                        list.isSelectedIndex(index),
                        false);

                Rectangle visRect = list.getVisibleRect();
                Rectangle cellRect = list.getCellBounds(index, index);
                Dimension d = renderer.getPreferredSize();

                // Shown when the cell's preferred width is cut off. Example: visible x 0, width
                // 200, cell at x 0 with width 200 or more shows the viewer.
                if ( ((cellRect.x < visRect.x)
                      && ((cellRect.x + d.width) >= visRect.x))
                     || ((cellRect.x + d.width) >= (visRect.x + visRect.width))
                      )
                {
                    list.fCellViewer.showCell(renderer, list, cellRect);
                }
                else if ( list.fCellViewer.isVisible() )
                {
                    list.fCellViewer.setVisible(false);
                }
            }

            // Recorded even when no viewer was needed, so later moves within this cell return
            // early above.
            list.fViewerIndex = index;
        }

        /**
         * Hide the MJCellViewer.
         */
        public void mouseExited(MouseEvent e)
        {
            if ( list.fCellViewer != null && list.fCellViewer.isVisible() )
            {
                list.fCellViewer.setVisible(false);
                list.fViewerIndex = -1;
            }
        }

        /**
         * Handle mouse entering by invoking mouseMoved.
         */
        public void mouseEntered(MouseEvent e)
        {
            mouseMoved(e);
        }

        LocalMouseListener(MJList list)
        {
            this.list = list;
        }

    }

    /**
     * Indicates whether right selection is enabled. By default, right selection is
     * disabled
     */
    protected boolean fRightSelectionEnabled;

    /**
     * The registered drag gesture recognizer, if any.
     */
    protected MouseDragGestureRecognizer fDragRecognizer;

    /**
     * The index of a selected item the user is perhaps attempting to drag.
     */
    protected int fSuppressedIndex = -1;

    /**
     * The registered MJCellViewer, if any.
     */
    protected MJCellViewer fCellViewer;

    /**
     * The index of the item over which the mouse is hovering.
     */
    protected int fViewerIndex = -1;

    public MJList()
    {
        super();
        // Every constructor must make this call, or right selection and the cell viewer stop
        // working.
        addSelfListeners();
    }

    public MJList(ListModel dataModel)
    {
        super(dataModel);
        addSelfListeners();
    }

    public MJList(Object[] listData)
    {
        super(listData);
        addSelfListeners();
    }

    public MJList(Vector listData)
    {
        super(listData);
        addSelfListeners();
    }

    private void addSelfListeners()
    {
        LocalMouseListener listener = new LocalMouseListener(this);

        addMouseListener(listener);
        addMouseMotionListener(listener);
    }

    /**
     * Sets whether right selection is enabled. By default, right selection is disabled.
     */
    public void setRightSelectionEnabled(boolean enable)
    {
        fRightSelectionEnabled = enable;
    }

    /**
     * Returns whether right selection is enabled. By default, right selection is
     * disabled.
     */
    public boolean isRightSelectionEnabled()
    {
        return fRightSelectionEnabled;
    }

    /**
     * Sets whether the MJCellViewer is enabled.
     */
    public void setCellViewerEnabled(boolean enable)
    {
        // Disabling only drops the reference; a viewer already showing is not hidden here.
        fCellViewer = enable ? MJCellViewer.getInstance() : null;
    }

    /**
     * Returns whether the MJCellViewer is enabled.
     */
    public boolean isCellViewerEnabled()
    {
        return fCellViewer == null ? false : true;
    }

    /**
     * Adds the specified mouse listener to receive list mouse events from this
     * list.
     *
     * @param listener the mouse listener.
     */
    public void addMouseListener(MouseListener listener)
    {
        super.addMouseListener(listener);

        // Only the most recently added recognizer is remembered; a second one replaces the
        // reference while both stay registered.
        if (listener instanceof MouseDragGestureRecognizer)
        {
            fDragRecognizer = (MouseDragGestureRecognizer)listener;
        }
    }

    /**
     * Removes the specified mouse listener so that it no longer receives list mouse
     * events from this list.
     *
     * @param listener the mouse listener to be removed.
     */
    public void removeMouseListener(MouseListener listener)
    {
        super.removeMouseListener(listener);

        if (listener == fDragRecognizer)
        {
            fDragRecognizer = null;
            // Clearing the pending index keeps a later release from collapsing the selection once
            // no recognizer remains.
            fSuppressedIndex = -1;
        }
    }

    /**
     * Process mouse event using any registered drag gesture recognizer and
     * super.processMouseEvent.
     */
    protected void processMouseEvent(MouseEvent e)
    {
        if (fDragRecognizer != null)
        {
            int eventId = e.getID();

            if (eventId == MouseEvent.MOUSE_PRESSED)
            {
                // On an empty list the index is -1, which isSelectedIndex rejects, so the press
                // goes on to JList.
                int index = locationToIndex(e.getPoint());

                int modifiers = e.getModifiers();

                // A plain left press inside a multiple selection goes only to the recognizer;
                // JList and other listeners never see it, so the selection survives for the drag.
                if ((modifiers & MouseEvent.BUTTON1_MASK) != 0
                    && (modifiers & (MouseEvent.SHIFT_MASK | MouseEvent.CTRL_MASK)) == 0
                    && getSelectionMode() != ListSelectionModel.SINGLE_SELECTION
                    && getSelectedIndices().length > 1
                    && isSelectedIndex(index))
                {
                    fDragRecognizer.mousePressed(e);
                    fSuppressedIndex = index;
                    return;
                }
                fSuppressedIndex = -1;
            }
            else if (eventId == MouseEvent.MOUSE_RELEASED)
            {
                // On the next release the selection collapses to the pressed item, the change the
                // press held back.
                if (fSuppressedIndex != -1)
                {
                    setSelectionInterval(fSuppressedIndex, fSuppressedIndex);
                    fSuppressedIndex = -1;
                }
            }
        }
        super.processMouseEvent(e);
    }

    /**
     * Process mouse dragged MouseEvent using any registered drag gesture recognizer.
     */
    protected void processMouseMotionEvent(MouseEvent e)
    {
        // Drags go only to the recognizer and never to JList or other motion listeners; moves
        // still reach the cell viewer.
        if (fDragRecognizer != null && e.getID() == MouseEvent.MOUSE_DRAGGED)
        {
            fDragRecognizer.mouseDragged(e);
        }
        else
        {
            super.processMouseMotionEvent(e);
        }
    }
}
