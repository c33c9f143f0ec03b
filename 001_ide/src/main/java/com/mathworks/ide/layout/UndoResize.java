/*
 * Records one wrapper's control location and size before a resize. resizeComplete records the
 * final values, reports whether anything changed, and drops whichever pair did not change. Undo
 * and redo therefore set only what actually changed. They then force a layout when the wrapper
 * needs one, fire the object and content events, reselect the wrapper and repaint. resizeComplete
 * must run before undo or redo, since the final values are read there.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.awt.Dimension;
import java.awt.Point;

class UndoResize implements UndoableEdit {
  private LayoutArea fLayout;
  private LOControlWrapper fWrapper;
  private Point fStartLocation;
  private Point fFinalLocation;
  private Dimension fStartSize;
  private Dimension fFinalSize;

  UndoResize(LayoutArea layout, LOControlWrapper wrapper) {
    fLayout = layout;
    fWrapper = wrapper;
    fStartLocation = fWrapper.getControl().getLocation();
    fStartSize = fWrapper.getControl().getSize();
  }

  boolean resizeComplete() {
    fFinalLocation = fWrapper.getControl().getLocation();
    fFinalSize = fWrapper.getControl().getSize();

    boolean changed = ((fStartSize.width != fFinalSize.width)
        || (fStartSize.height != fFinalSize.height) || (fStartLocation.x != fFinalLocation.x) || (fStartLocation.y != fFinalLocation.y));

    if (changed) {
      // Example: start 100x40 at (5,5), final 120x40 at (5,5); location is equal, so both points
      // become null and undo calls only setSize. Both pairs are never null together because
      // changed requires one of them to differ.
      if ((fStartSize.width == fFinalSize.width) && (fStartSize.height == fFinalSize.height)) {
        fStartSize = null;
        fFinalSize = null;
      }

      if ((fStartLocation.x == fFinalLocation.x) && (fStartLocation.y == fFinalLocation.y)) {
        fStartLocation = null;
        fFinalLocation = null;
      }
    }

    return changed;
  }

  public void undo() {
    fLayout.selectAll(false);

    if (fStartLocation != null) {
      fWrapper.getControl().setLocation(fStartLocation);
    }

    if (fStartSize != null) {
      fWrapper.getControl().setSize(fStartSize);
    }

    if (fWrapper.getNeedsLayout()) {
      // The control is cast to Container here, so a wrapper that needs layout must hold a
      // Container or this throws ClassCastException.
      com.mathworks.ide.layout.LayoutArea.forceLayout((java.awt.Container) fWrapper.getControl());
    }

    fLayout.fireObjectChangedEvent(fWrapper);
    fWrapper.setSelected(true);
    fLayout.fireContentChangedEvent();
    fLayout.updateSelection();
    fLayout.repaint(5L);
  }

  public void redo() {
    fLayout.selectAll(false);

    if (fFinalLocation != null) {
      fWrapper.getControl().setLocation(fFinalLocation);
    }

    if (fFinalSize != null) {
      fWrapper.getControl().setSize(fFinalSize);
    }

    if (fWrapper.getNeedsLayout()) {
      com.mathworks.ide.layout.LayoutArea.forceLayout((java.awt.Container) fWrapper.getControl());
    }

    fLayout.fireObjectChangedEvent(fWrapper);
    fWrapper.setSelected(true);
    fLayout.fireContentChangedEvent();
    fLayout.updateSelection();

    fLayout.repaint(5L);
  }

  public String getName() {
    return "Resize";
  }
}
