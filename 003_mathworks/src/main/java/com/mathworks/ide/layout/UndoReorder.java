/*
 * Records a change in the stacking order of the selected wrappers in one or more layers, where a
 * layer is a vector of wrappers under one owner. The caller builds the edit with a direction, adds
 * each affected layer with addLayer before reordering, and calls reorderComplete afterwards. Each
 * UndoLayerReorder keeps the selected wrappers' indexes from before and after the change as a
 * forward set and a backward set. fDirection flips after reorderComplete, undo and redo, so
 * successive calls alternate between the two sets. A reorder updates the layer vector, the AWT
 * container, the layout area and, for GObjects, LayoutLooper.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Vector;

class UndoReorder implements UndoableEdit
{
    private class UndoLayerReorder
    {
        private LOWrapperOwner fOwner;
        /**
         * The caller's layer vector itself, edited in place by reorder.
         */
        private Vector fLayer;
        private int fWrapperCount;
        private int fDirection;
        private LOControlWrapper[] fWrappers;
        private int[] fForwardIndexs;
        private int[] fBackwardIndexs;

        /**
         * A first pass counts the selected wrappers to size the arrays, and a second pass fills
         * them in layer order.
         */
        UndoLayerReorder(LOWrapperOwner owner, Vector layer, int direction)
        {
            fOwner = owner;
            fLayer = layer;
            fWrapperCount = 0;
            for (Enumeration e = layer.elements(); e.hasMoreElements();)
            {
                LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
                if (wrapper.isSelected())
                {
                    fWrapperCount++;
                }
            }
            fWrappers = new LOControlWrapper[fWrapperCount];
            fForwardIndexs = new int[fWrapperCount];
            fBackwardIndexs = new int[fWrapperCount];

            int i = 0;
            for (Enumeration e = fLayer.elements(); e.hasMoreElements();)
            {
                LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
                if (wrapper.isSelected())
                {
                    fWrappers[i] = wrapper;
                    // At construction, direction 0 records the current indexes as the backward set
                    // and direction 1 as the forward set; reorderComplete fills the other set.
                    if (direction == 0)
                    {
                        fBackwardIndexs[i] = fLayer.indexOf(fWrappers[i]);
                    }
                    else if (direction == 1)
                    {
                        fForwardIndexs[i] = fLayer.indexOf(fWrappers[i]);
                    }
                    i++;
                }
            }
        }

        /**
         * Called with the construction direction once the reorder is done, so it records the
         * post-reorder indexes into the set left empty.
         */
        void reorderComplete(int direction)
        {
            if (direction == 0)
            {
                for (int i = 0; i < fWrapperCount; i++)
                {
                    fForwardIndexs[i] = fLayer.indexOf(fWrappers[i]);
                }
            }
            else if (direction == 1)
            {
                for (int i = 0; i < fWrapperCount; i++)
                {
                    fBackwardIndexs[i] = fLayer.indexOf(fWrappers[i]);
                }
            }
        }

        void reorder(int direction)
        {
            // The layer size is used to check that the AWT container holds exactly the same
            // components as the layer.
            int m = fLayer.size();
            Vector movedWrappers = new Vector(fWrapperCount);
            Vector movedDistances = new Vector(fWrapperCount);

            if (direction == 0)
            {
                // Each removeElement and insertElementAt shifts later entries, so forward indexes
                // are replayed from the last selected wrapper down and backward indexes from the
                // first selected wrapper up.
                for (int i = fWrapperCount - 1; i >= 0; i--)
                {
                    fLayer.removeElement(fWrappers[i]);
                    fLayer.insertElementAt(fWrappers[i], fForwardIndexs[i]);
                    fWrappers[i].setSelected(true);

                    Component control = fWrappers[i].getControl();
                    Container owner = control.getParent();
                    // The container stores components in the reverse of layer order. Example: with
                    // m = 5, layer index 1 maps to container index 5 - 1 - 1 = 3. The container is
                    // skipped when its count differs from the layer size.
                    if (owner != null &&
                        owner.getComponentCount() == m)
                    {
                        int index = m - fForwardIndexs[i] - 1;
                        owner.remove(control);
                        owner.add(control, index);
                    }

                    // getLayout returns the enclosing edit's layout area, which the inner class
                    // uses to mirror the move.
                    getLayout().move(fWrappers[i], fForwardIndexs[i]);

                    if (fWrappers[i].isGObject())
                    {
                        // Distance is the absolute gap between the two indexes. Example: backward
                        // index 4 and forward index 1 give 1 - 4 = -3, which becomes 3.
                        int distance = fForwardIndexs[i] - fBackwardIndexs[i];
                        if (distance <= 0)
                        {
                            distance = -distance;
                        }
                        movedWrappers.addElement(fWrappers[i]);
                        movedDistances.addElement(new Integer(distance));
                    }
                }

                if (movedWrappers.size() > 0)
                {
                    GObjectWrapper[] gobj = new GObjectWrapper[movedWrappers.size()];
                    Integer[] totalDistances = new Integer[movedWrappers.size()];
                    for (int i = 0; i < movedWrappers.size(); i++)
                    {
                        gobj[i] = (GObjectWrapper) movedWrappers.elementAt(i);
                        totalDistances[i] = (Integer) movedDistances.elementAt(i);
                    }
                    // Sends all moved GObjects and their distances to LayoutLooper in one call.
                    LayoutLooper.moveNForward(gobj, totalDistances, fLayout);
                }
            }
            else if (direction == 1)
            {
                for (int i = 0; i < fWrapperCount; i++)
                {
                    fLayer.removeElement(fWrappers[i]);
                    fLayer.insertElementAt(fWrappers[i], fBackwardIndexs[i]);
                    fWrappers[i].setSelected(true);

                    Component control = fWrappers[i].getControl();
                    Container owner = control.getParent();
                    if (owner != null &&
                        owner.getComponentCount() == m)
                    {
                        int index = m - fBackwardIndexs[i] - 1;
                        owner.remove(control);
                        owner.add(control, index);
                    }

                    getLayout().move(fWrappers[i], fBackwardIndexs[i]);

                    if (fWrappers[i].isGObject())
                    {
                        int distance = fForwardIndexs[i] - fBackwardIndexs[i];
                        if (distance <= 0)
                        {
                            distance = -distance;
                        }
                        movedWrappers.addElement(fWrappers[i]);
                        movedDistances.addElement(new Integer(distance));
                    }
                }

                if (movedWrappers.size() > 0)
                {
                    GObjectWrapper[] gobj = new GObjectWrapper[movedWrappers.size()];
                    Integer[] totalDistances = new Integer[movedWrappers.size()];
                    for (int i = 0; i < movedWrappers.size(); i++)
                    {
                        gobj[i] = (GObjectWrapper) movedWrappers.elementAt(i);
                        totalDistances[i] = (Integer) movedDistances.elementAt(i);
                    }
                    // The backward branch uses moveNBackward with the same absolute distances.
                    LayoutLooper.moveNBackward(gobj, totalDistances, fLayout);
                }
            }
        }
    }

    private LayoutArea fLayout;
    private int fDirection;
    private Vector fLayers;

    UndoReorder(LayoutArea layout, int direction)
    {
        fLayout = layout;
        fDirection = direction;
        fLayers = new Vector();
    }

    LayoutArea getLayout()
    {
        return fLayout;
    }

    void addLayer(Vector layer)
    {
        // The owner is taken from the layer's first wrapper, so the layer must not be empty:
        // Vector.firstElement throws NoSuchElementException on an empty vector. A parentless
        // wrapper means the layout area owns the layer.
        LOWrapperOwner owner = ((LOControlWrapper) layer.firstElement()).getParent();
        if (owner == null)
        {
            owner = fLayout;
        }
        fLayers.addElement(new UndoLayerReorder(owner, layer, fDirection));
    }

    /**
     * Returns false without flipping the direction when no layer was added.
     */
    boolean reorderComplete()
    {
        if (fLayers.isEmpty()) return false;

        // complete the reorder transaction
        for (Enumeration e = fLayers.elements(); e.hasMoreElements();)
        {
            UndoLayerReorder layer = (UndoLayerReorder) e.nextElement();
            layer.reorderComplete(fDirection);
        }

        // invert fDirection in preparation for undo/redo
        fDirection = fDirection == 0 ? 1 : 0;
        return true;
    }

    /**
     * Applies the index set opposite to the direction given at construction, which restores the
     * original order, then flips so that redo applies the other set.
     */
    public void undo()
    {
        // update the layout
        fLayout.selectAll(false);

        for (Enumeration e = fLayers.elements(); e.hasMoreElements();)
        {
            UndoLayerReorder layer = (UndoLayerReorder) e.nextElement();
            layer.reorder(fDirection);
        }

        // invert fDirection in preparation for redo/undo
        fDirection = fDirection == 0 ? 1 : 0;

        fLayout.fireContentChangedEvent();

        fLayout.updateSelection();
        ((Component) fLayout).repaint(5L);
    }

    public void redo()
    {
        fLayout.selectAll(false);

        for (Enumeration e = fLayers.elements(); e.hasMoreElements();)
        {
            UndoLayerReorder layer = (UndoLayerReorder) e.nextElement();
            layer.reorder(fDirection);
        }

        // Flips again so a later undo restores the original order.
        fDirection = fDirection == 0 ? 1 : 0;

        fLayout.fireContentChangedEvent();

        fLayout.updateSelection();
        ((Component) fLayout).repaint(5L);
    }

    public String getName()
    {
        return "Reorder";
    }

}
