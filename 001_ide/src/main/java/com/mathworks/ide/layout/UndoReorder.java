/*
 * Reverses a front or back reorder of selected controls across one or more owners, keeping one
 * record per owner. The caller builds the edit with a direction and calls addLayer for each owner
 * before the reorder. It then performs the reorder and calls reorderComplete, which records the
 * post-reorder indexes and flips the direction. Each undo or redo replays every layer toward the
 * current direction and flips it again. For example, built with 0: the start indexes go into
 * fBackwardIndexs and the end indexes into fForwardIndexs, the direction becomes 1, undo restores
 * fBackwardIndexs, and redo, now with 0, restores fForwardIndexs.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.util.Enumeration;
import java.util.Vector;

class UndoReorder implements UndoableEdit {
  private LayoutArea fLayout;
  // 0 = backward, 1 = forward
  private int fDirection;
  /**
   * One UndoLayerReorder per addLayer call, replayed in insertion order.
   */
  private Vector fLayers;

  /**
   * Holds the selected wrappers of one owner, with the index each had before and after the
   * reorder.
   */
  private class UndoLayerReorder {
    private LOWrapperOwner fOwner;
    private int fWrapperCount;
    private int fDirection;
    private LOControlWrapper[] fWrappers;
    private int[] fForwardIndexs;
    private int[] fBackwardIndexs;

    UndoLayerReorder(LOWrapperOwner owner, Vector wrappers, int direction) {
      fOwner = owner;
      fWrapperCount = 0;

      Enumeration wrapperEnumeration = wrappers.elements();

      // The first pass only counts selected wrappers so the arrays can be sized; unselected
      // wrappers are skipped in both passes.
      while (wrapperEnumeration.hasMoreElements()) {
        LOControlWrapper wrapper = (LOControlWrapper) (wrapperEnumeration.nextElement());

        if (wrapper.isSelected()) {
          fWrapperCount++;
        }
      }

      fWrappers = new LOControlWrapper[fWrapperCount];
      fForwardIndexs = new int[fWrapperCount];
      fBackwardIndexs = new int[fWrapperCount];

      int ii = 0;

      for (wrapperEnumeration = wrappers.elements(); wrapperEnumeration.hasMoreElements();) {
        LOControlWrapper wrapper = (LOControlWrapper) (wrapperEnumeration.nextElement());

        if (wrapper.isSelected()) {
          fWrappers[ii] = wrapper;

          // Only the array named for the construction direction is filled here; reorderComplete
          // fills the other one.
          if (direction == 0) {
            fBackwardIndexs[ii] = fOwner.getIndexOfWrapper(fWrappers[ii]);
          } else if (direction == 1) {
            fForwardIndexs[ii] = fOwner.getIndexOfWrapper(fWrappers[ii]);
          }

          ii++;
        }
      }
    }

    void reorderComplete(int direction) {
      if (direction == 0) {
        for (int ii = 0; ii < fWrapperCount; ii++) {
          fForwardIndexs[ii] = fOwner.getIndexOfWrapper(fWrappers[ii]);
        }
      } else if (direction == 1) {
        for (int ii = 0; ii < fWrapperCount; ii++) {
          fBackwardIndexs[ii] = fOwner.getIndexOfWrapper(fWrappers[ii]);
        }
      }
    }

    void reorder(int direction) {
      if (direction == 0) {
        // Direction 0 puts wrappers back at fForwardIndexs walking from last to first; direction 1
        // uses fBackwardIndexs walking from first to last. The layout area's move is given the
        // same index just used for the owner.
        for (int ii = fWrapperCount - 1; ii >= 0; ii--) {
          fOwner.removeWrapper(fWrappers[ii]);
          fOwner.addWrapper(fWrappers[ii], fForwardIndexs[ii]);
          fWrappers[ii].setSelected(true);
          getLayout().move(fWrappers[ii], fForwardIndexs[ii]);
        }
      } else if (direction == 1) {
        for (int ii = 0; ii < fWrapperCount; ii++) {
          fOwner.removeWrapper(fWrappers[ii]);
          fOwner.addWrapper(fWrappers[ii], fBackwardIndexs[ii]);
          fWrappers[ii].setSelected(true);
          getLayout().move(fWrappers[ii], fBackwardIndexs[ii]);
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

  void addLayer(Vector wrappers) {
    // The owner comes from the first wrapper, so every wrapper in the vector is taken to share it;
    // an empty vector makes firstElement throw.
    LOWrapperOwner owner = ((LOControlWrapper) (wrappers.firstElement())).getParent();

    if (owner == null) {
      owner = fLayout;
    }

    fLayers.addElement(new UndoLayerReorder(owner, wrappers, fDirection));
  }

  boolean reorderComplete() {
    // With no layers, nothing is recorded and the direction is left unflipped.
    if (fLayers.isEmpty()) {
      return false;
    } else {
      Enumeration layerEnumeration = fLayers.elements();

      while (layerEnumeration.hasMoreElements()) {
        ((UndoLayerReorder) (layerEnumeration.nextElement())).reorderComplete(fDirection);
      }

      fDirection = (fDirection == 0) ? 1 : 0;

      return true;
    }
  }

  public void undo() {
    fLayout.selectAll(false);

    Enumeration layerEnumeration = fLayers.elements();

    while (layerEnumeration.hasMoreElements()) {
      ((UndoLayerReorder) (layerEnumeration.nextElement())).reorder(fDirection);
    }

    fDirection = (fDirection == 0) ? 1 : 0;
    fLayout.fireContentChangedEvent();
    fLayout.updateSelection();
    fLayout.repaint(5L);
  }

  public void redo() {
    fLayout.selectAll(false);

    Enumeration layerEnumeration = fLayers.elements();

    while (layerEnumeration.hasMoreElements()) {
      ((UndoLayerReorder) (layerEnumeration.nextElement())).reorder(fDirection);
    }

    fDirection = (fDirection == 0) ? 1 : 0;
    fLayout.fireContentChangedEvent();
    fLayout.updateSelection();
    fLayout.repaint(5L);
  }

  public String getName() {
    return "Reorder";
  }
}
