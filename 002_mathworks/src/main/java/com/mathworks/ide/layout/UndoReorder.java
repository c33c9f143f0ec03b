/*
 * Records a z-order change of the selected wrappers in one or more layers so it can be undone and
 * redone. The caller creates it with a direction and adds each affected layer with addLayer before
 * the reorder, which snapshots the selected wrappers' current indexes. The caller then performs
 * the reorder and calls reorderComplete to snapshot the new indexes. After that, undo and redo
 * both move every recorded wrapper to the other snapshot and flip fDirection, so the two calls
 * alternate between the two saved orders. All layers share one direction value.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  This class implements the undo for GObject z-ordering
 */
class UndoReorder implements UndoableEdit {
    private LayoutArea fLayout;
    /**
     * One UndoLayerReorder per added layer, replayed in the order the layers were added.
     */
    private Vector fLayers;
    /**
     * Selects which of the two index snapshots the next reorder restores; only 0 and 1 have any
     * effect, and reorderComplete, undo and redo each flip it.
     */
    private int fDirection;
    
    /**
     * Holds the selected wrappers of one layer in layer order, together with each wrapper's index
     * in both snapshots; element i of the three arrays belongs to the same wrapper.
     */
    private class UndoLayerReorder {
        private LOWrapperOwner fOwner;        
        private Vector fLayer;
        private int fWrapperCount;
        private int fDirection;
        private LOControlWrapper fWrappers[];
        private int fForwardIndexs[];
        private int fBackwardIndexs[];

        /**
         * Counts the selected wrappers first so the arrays can be sized, then fills them in a
         * second pass. The current index goes into fBackwardIndexs for direction 0 and into
         * fForwardIndexs for direction 1, and reorderComplete later fills the other array. With
         * nothing selected the arrays are empty and this layer replays nothing.
         */
        UndoLayerReorder(LOWrapperOwner owner, Vector layer, int direction) {
            fOwner = owner;
            fLayer = layer;
            fWrapperCount = 0;
            Enumeration wrapperEnum = fLayer.elements();
            while (wrapperEnum.hasMoreElements()) {
                LOControlWrapper wrapper = (LOControlWrapper)wrapperEnum.nextElement();
                if (wrapper.isSelected())
                    fWrapperCount++;
            }
            fWrappers = new LOControlWrapper[fWrapperCount];
            fForwardIndexs  = new int[fWrapperCount];
            fBackwardIndexs = new int[fWrapperCount];
            
            int wrapperIndex = 0; 
            wrapperEnum = layer.elements();
            while (wrapperEnum.hasMoreElements()) {
                LOControlWrapper wrapper = (LOControlWrapper)wrapperEnum.nextElement();
                if (wrapper.isSelected()) {
                    fWrappers[wrapperIndex] = wrapper;
                    if (direction == 0) {
                        fBackwardIndexs[wrapperIndex] = fLayer.indexOf(fWrappers[wrapperIndex]);
                    } else {
                        if (direction == 1) {
                            fForwardIndexs[wrapperIndex] = fLayer.indexOf(fWrappers[wrapperIndex]);
                        }
                    }
                    wrapperIndex++;
                }
            }
        }

        /**
         * Stores the post-reorder indexes in whichever array the constructor left unfilled, so it
         * must run after fLayer has been changed.
         */
        void reorderComplete(int direction) {
            if (direction == 0) {
                for (int i = 0; i < fWrapperCount; i++) {
                    fForwardIndexs[i] = fLayer.indexOf(fWrappers[i]); 
                }
            } else {
                if (direction == 1) {
                    for (int i = 0; i < fWrapperCount; i++) {
                        fBackwardIndexs[i] = fLayer.indexOf(fWrappers[i]); 
                    }            
                }
            }
        }

        /**
         * Moves each recorded wrapper to the index named by direction in the vector, the AWT
         * parent and the layout, and reselects it. GObject wrappers are also shifted by the
         * distance between their two snapshot indexes.
         */
        void reorder(int direction) {
            Container parent;
            Component comp;
            int index, offset, amount;
            // Read once before the loop; the remove-then-insert pairs below leave the size
            // unchanged.
            int numComps = fLayer.size();

            if (direction == 0) {
                // Restore the forward positions, starting with the last wrapper
                for (int i = fWrapperCount-1; i >= 0; i--) {
                    fLayer.removeElement(fWrappers[i]);
                    fLayer.insertElementAt(fWrappers[i], fForwardIndexs[i]);
                    fWrappers[i].setSelected(true);
                    comp = fWrappers[i].getControl();
                    parent = comp.getParent();
                    // The AWT child order is rewritten only when the parent holds exactly as many
                    // children as the layer, and it runs opposite to the layer order. With 5
                    // components, layer index 0 becomes child index 4 and layer index 4 becomes
                    // child index 0.
                    if (parent != null && parent.getComponentCount() == numComps) {
                        index = numComps - fForwardIndexs[i] - 1;
                        parent.remove(comp);
                        parent.add(comp, index);
                    }
                    fLayout.move(fWrappers[i], fForwardIndexs[i]);
                    if (fWrappers[i].isGObject()) {
                        // Only the size of the shift is used. For snapshot indexes 4 and 1 the
                        // offset is 3; for 1 and 4 it is -3; both give a move of 3 forward.
                        offset = fForwardIndexs[i]-fBackwardIndexs[i];
                        if (offset > 0) {
                            amount = offset;
                        } else {
                            amount = -offset;
                        }
                        LayoutLooper.moveNForward((GObjectWrapper)fWrappers[i], amount);
                    }
                }
            } else if (direction == 1) {
                // Restore the backward positions, starting with the first wrapper
                for (int i = 0; i < fWrapperCount; i++) {
                    fLayer.removeElement(fWrappers[i]);
                    fLayer.insertElementAt(fWrappers[i], fBackwardIndexs[i]);
                    fWrappers[i].setSelected(true);
                    comp = fWrappers[i].getControl();
                    parent = comp.getParent();
                    if (parent != null && parent.getComponentCount() == numComps) {
                        index = numComps - fBackwardIndexs[i] - 1;
                        parent.remove(comp);
                        parent.add(comp, index);
                    }
                    fLayout.move(fWrappers[i], fBackwardIndexs[i]);
                    if (fWrappers[i].isGObject()) {
                        // Same absolute distance as in the forward branch, here applied backward.
                        offset = fForwardIndexs[i]-fBackwardIndexs[i];
                        if (offset > 0) {
                            amount = offset;
                        } else {
                            amount = -offset;
                        }
                        LayoutLooper.moveNBackward((GObjectWrapper)fWrappers[i], amount);
                    }
                }
            }
        }
    }

    UndoReorder(LayoutArea layout, int direction) {
        fLayout = layout;
        fDirection = direction;
        fLayers = new Vector();
    }

    LayoutArea getLayout() {
        return fLayout;
    }

    void addLayer(Vector layer) {
        // The owner comes from the first wrapper, so an empty layer vector throws
        // NoSuchElementException. A wrapper with no parent is owned by the layout itself.
        LOWrapperOwner owner = ((LOControlWrapper)layer.firstElement()).getParent();
        if (owner == null)
            owner = fLayout;
        // The snapshot is taken here, so the layer must be added before the reorder changes it.
        fLayers.addElement(new UndoLayerReorder(owner, layer, fDirection));
    }

    boolean reorderComplete() {
        // With no layers added it returns false and leaves fDirection unchanged, so there is
        // nothing to undo.
        if (fLayers.isEmpty()) {
            return false;
        }
        Enumeration layerEnum = fLayers.elements();
        while (layerEnum.hasMoreElements()) {
            ((UndoLayerReorder)layerEnum.nextElement()).reorderComplete(fDirection);
        }
        // Flipped so the first undo restores the constructor's snapshot: an edit created with
        // direction 0 becomes 1, which restores fBackwardIndexs.
        fDirection = (fDirection == 0) ? 1 : 0;
        return true;
    }

    /**
     *  Undo the specified operation.
     */
    public void undo() {
        // Clears the selection first, so after reorder selects the moved wrappers again, those are
        // the ones left selected.
        fLayout.selectAll(false);
        Enumeration layerEnum = fLayers.elements();
        while (layerEnum.hasMoreElements()) {
            ((UndoLayerReorder)layerEnum.nextElement()).reorder(fDirection);
        }
        // Flipped so the following redo restores the other snapshot.
        fDirection = (fDirection == 0) ? 1 : 0;
        
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        ((Component)fLayout).repaint(5);
    }

    /**
     *  Redo the specified operation.
     */
    public void redo() {
        // Runs the same steps as undo; because fDirection alternates, this restores the
        // post-reorder snapshot.
        fLayout.selectAll(false);
        Enumeration layerEnum = fLayers.elements();
        while (layerEnum.hasMoreElements()) {
            ((UndoLayerReorder)layerEnum.nextElement()).reorder(fDirection);
        }
        fDirection = (fDirection == 0) ? 1 : 0;
        
        fLayout.fireContentChangedEvent();
        fLayout.updateSelection();
        ((Component)fLayout).repaint(5);
    }

    /**
     *  Get the name of this undo function.
     *
     *  @return The name of this undo function
     */
    public String getName() {
        return "Reorder";
    }
}
