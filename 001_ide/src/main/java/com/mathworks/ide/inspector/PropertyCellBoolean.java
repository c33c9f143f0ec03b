/*
 * Turns a boolean property's value cell into a toggle button drawn in the square at the left of
 * the value area. A press inside the square starts tracking and draws the button highlighted.
 * Drags redraw it only when the pointer crosses the square's edge. Any release ends tracking, but
 * only a release inside the square flips the value and repaints the view; presses elsewhere fall
 * back to the base cell.
 */
package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;

class PropertyCellBoolean extends PropertyCell {
  PropertyCellBoolean(PropertyViewList view, PropertyTarget target, int row, int id,
                                               NamedEditor namedEditor) {
    super(view, target, row, id, namedEditor);
  }

  /**
   * These are set only between a press in the square and the next release: fTrackRect holds the
   * square and fMouseIn records whether the pointer was last inside it.
   */
  private Rectangle      fTrackRect = null;
  private boolean        fTracking = false;
  private boolean        fMouseIn = false;

  boolean isTracking () { return fTracking; }

  boolean clickValue (Point position, Rectangle labelBounds) {
    boolean holdDown = false;
    Rectangle bevelBounds = new Rectangle (labelBounds.x,
                               labelBounds.y+1,
                               labelBounds.height-1,
                               labelBounds.height-1);
    Rectangle imageBounds = new Rectangle (bevelBounds.x+bevelBounds.width, 
                               bevelBounds.y,
                               labelBounds.width - bevelBounds.width,
                               bevelBounds.height);

    if (bevelBounds.contains(position)) {
      fTrackRect = bevelBounds;
      fTracking = true;
      fMouseIn = true;

      // The Graphics is fetched from the view for this immediate redraw and is disposed here
      // because this code created it.
      Graphics g = ((Component)getView()).getGraphics();
      try {
        drawIconButton (g, fMouseIn, fTrackRect);
      } finally {
        if (g != null) g.dispose();
      }
      holdDown = true;
    } else
      holdDown = super.clickValue(position, labelBounds);
    return holdDown;
  }

  boolean mouseReleased (Point position) {
    boolean retval;

    if (fTracking) {
      // The value changes only when the release lands inside the square; releasing outside cancels
      // the toggle.
      if (fTrackRect.contains (position)) {
        toggleBooleanValue ();
      }
      fTracking = false;
      fTrackRect = null;
      fMouseIn = false;
      retval = true;
    } else
      retval = super.mouseReleased (position);

    return retval;
  }

  boolean mouseDragged (Point position) {
    boolean retval;

    retval = false;
    if (fTracking) {
      boolean posInRect = fTrackRect.contains (position);
      if (posInRect != fMouseIn) {
        /* set the mouse-in flag accordingly */
        fMouseIn = posInRect;
        Graphics g = ((Component)getView()).getGraphics();
        try {
          drawIconButton (g, fMouseIn, fTrackRect);
        } finally {
          if (g != null) g.dispose();
        }
      }
    } else
      retval = super.mouseDragged (position);

    return retval;
  }

  void drawValue (Graphics g, Rectangle labelBounds) {
    Rectangle bevelBounds = new Rectangle (labelBounds.x,
                               labelBounds.y+1,
                               labelBounds.height-1,
                               labelBounds.height-1);
    Rectangle imageBounds = new Rectangle (bevelBounds.x+bevelBounds.width, 
                               bevelBounds.y,
                               labelBounds.width - bevelBounds.width,
                               bevelBounds.height);

    // The base class draws the value and any read-only icon; the button is then drawn
    // unhighlighted over the square.
    super.drawValue (g, labelBounds);
    drawIconButton (g, false, bevelBounds);
  }

  private void drawIconButton (Graphics g, boolean highlighted, Rectangle bevelBounds) {
    Image icon = null;
    Boolean value = (Boolean) getEditor().getValue();
    boolean state = (value != null) ? value.booleanValue() : false;

    // Read-only cells draw no button, leaving only the read-only icon drawn by the base class.
    if (!isEditable ()) return;

    icon = MWPropertyEditorUtils.getIcon (getEditor ());
    if (icon != null) {
      // Waits for the editor's icon to load before drawing it; any exception while waiting is
      // ignored.
      MediaTracker tracker = new MediaTracker(getView());
      tracker.addImage (icon, 1);
      try {
        tracker.waitForID (1);
      } catch (Exception e) {}
    }
    // The bevel looks pressed while highlighted or while the value is true.
    Decorations.drawButtonBevel (g, bevelBounds,
                                 (highlighted ? true : state), state, true);
    if (icon != null) {
      Decorations.drawButtonImage (g, icon, bevelBounds.x+1, bevelBounds.y+1,
                                   highlighted, true);
    }
  }

  protected void toggleBooleanValue () {
    Boolean value = (Boolean) getEditor().getValue ();
    // A null value counts as false, so toggling it stores TRUE.
    boolean newVal = !((value != null) ? value.booleanValue() : false);
    Boolean newBval = newVal ? Boolean.TRUE : Boolean.FALSE;

    getEditor().setValue (newBval);
    ((Component) getView()).repaint(5L);
  }
}
