package com.mathworks.ide.layout;

import com.mathworks.mwt.MWRuler;
import com.mathworks.services.ObjectRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Tracks one mouse drag, then moves, reparents or duplicates the selection. Feedback is drawn in
 * XOR mode, so drawing the same shape twice erases it. Each erase must use the same fCurrentPt and
 * fCurrentParent as the matching draw.
 */
final class MoveDrag implements DragTracker 
{
  /** The starting XY point of the mouse. */
  private Point fStartPt;
  
  /** The current XY point of the mouse. */
  private Point fCurrentPt;

  /** The bounding rectangle for existing objects. */
  private Rectangle fBounds;

  /** Whether the move threshold has been established. */
  private boolean fThreshold;
  
  /** Maximum number of pixels movement before dragging is initiated. */
  private static final int MOVE_THRESHOLD = 3;
  
  /** The LayoutArea of this editor. */
  private LayoutArea fLayout;
  
  /** The original CB that was dragged. */
  private LOControlWrapper fWrapper;
  
  /** The list of objects to move (ControlWrapper references). */
  private Vector fSelection;
  
  /** The original parent of the selection. */
  private LOControlWrapper fOriginalParent;
  
  /** The current parent of the selection. */
  private LOControlWrapper fCurrentParent;
  
  /** Whether the current parent is different than the original parent. */
  private boolean fHasLeftParent;
  
  /** Whether the selection contains only enclosable GUI objects. */
  private boolean fControlOnly;
  
  /** Whether this is a duplication operation. */
  private boolean fDuplicate; 

  /**
   * Creates the move tracker.
   */
  MoveDrag(LayoutArea layout, LOControlWrapper wrapper, boolean duplicate) {
    fLayout = layout;
    fWrapper = wrapper;
    fThreshold = false;
    fHasLeftParent = false;
    // Only mousePressed clears this, and after that it stays false for the whole drag.
    fControlOnly = true;
    fDuplicate = duplicate;
  }
  
  /**
   * 
   * @see com.mathworks.ide.layout.DragTracker#mousePressed(java.awt.event.MouseEvent)
   */
  public void mousePressed(MouseEvent e) {
    // Store the starting point.
    fStartPt = e.getPoint();
    
    // Check if the starting object is in the current selection.
    if (!fWrapper.isSelected()) {
      // Unselect all objects unless Shift or Control is pressed.
      if (!(e.isShiftDown() || e.isControlDown()))
        fLayout.selectAll(false);
        
      // Select the single object under the cursor.
      fWrapper.setSelected(true);
      fLayout.drawNow();
    }

    // Get the list of selected controls.
    fSelection = fLayout.getSelectedControls();
    
    // Compute the bounding rectangle of the controls to be moved.
    Point p = fWrapper.getBaseLocation();
    // Bounds are in base (layout) coordinates. They start from the dragged control and grow to
    // cover each selected control.
    Dimension d = fWrapper.getControl().getSize();
    fBounds = new Rectangle(p.x, p.y, d.width, d.height);
    
    Enumeration wrappers = fSelection.elements();
    while (wrappers.hasMoreElements()) {
      LOControlWrapper lcw = (LOControlWrapper) wrappers.nextElement();
      p = lcw.getBaseLocation();
      d = lcw.getControl().getSize();
      fBounds.add(p);
      fBounds.add(p.x + d.width, p.y + d.height);
      // One non-enclosable control turns off container tracking. Both parent fields then stay
      // null, so mouseReleased always takes the plain moveObjects() path.
      if (!lcw.isEnclosable()){
        fControlOnly = false;
      }
    }
    // Determine the original parent of the controls to be moved.
    if (fControlOnly){
      // The nearest ancestor that is not itself selected. null means the selection sits directly
      // in the layout.
      LOControlWrapper parent = fWrapper.getParent();
      while ((parent != null) && parent.isSelected())
        parent = parent.getParent();

      fCurrentParent = parent;
      fOriginalParent = parent;
    }
    
    // Force any drag XOROff's to draw (and erase) an XOR line.
    ((MWRuler)fLayout.getHRuler()).doMouseTrackXOROff();
    ((MWRuler)fLayout.getVRuler()).doMouseTrackXOROff();
    
    // Draw an XOR line at the bounding rectangle coordinates.
    ((MWRuler)fLayout.getHRuler()).doMouseDragMouseMoved(fBounds);
    ((MWRuler)fLayout.getVRuler()).doMouseDragMouseMoved(fBounds);
  }
  
  /**
   * 
   * @see com.mathworks.ide.layout.DragTracker#mouseDragged(java.awt.event.MouseEvent)
   */
  public void mouseDragged(MouseEvent e) {
    // Erase the old drawing.
    Graphics g = getXORGraphics();
    // Erases the outline drawn at the previous fCurrentPt. Before the threshold is passed
    // fCurrentPt is null and nothing is drawn.
    drawObjects(g);
    
    // Determine if threshold has been passed.
    if (!fThreshold) {
      Point currentPt = e.getPoint();
      int dx = Math.abs(currentPt.x - fStartPt.x);
      int dy = Math.abs(currentPt.y - fStartPt.y);
      // Dragging starts once either axis moves more than 3 pixels, e.g. 4. After that it stays on
      // for the rest of the drag.
      fThreshold = (dx > MOVE_THRESHOLD) || (dy > MOVE_THRESHOLD);
    }

    // Only draw if threshold has been passed.
    if (fThreshold) {
      // Advance the current pt and pin to the containing layout.
      fCurrentPt = e.getPoint();
      
      // Perform optional horizontal/vertical locking (using Shift).
      if (e.isShiftDown()) {
        // Keeps the axis with the larger movement. On a tie x is locked, so the drag is vertical.
        if (Math.abs(fCurrentPt.x - fStartPt.x) >
            Math.abs(fCurrentPt.y - fStartPt.y))
          fCurrentPt.y = fStartPt.y;
        else
          fCurrentPt.x = fStartPt.x;
      }
      Rectangle r = pinPointWithSnap();
      
      // Draw the new drawing.
      drawObjects(g);
      
      // Detect whether the current parent has changed.
      if (fControlOnly){
        // validateParent keeps the selection from being dropped into itself or into one of its own
        // descendants.
        LOControlWrapper parent = fLayout.findContainer(fCurrentPt);
        parent = validateParent(parent);
        
        // Logic to know when to draw the outline for the current parent.
        if (parent != fCurrentParent) {
          // Erase the previous container.
          drawContainer(g);
          // Draw the current container.
          fCurrentParent = parent;
          // Never reset, so container outlines keep being drawn even after returning to the
          // original parent.
          fHasLeftParent = true;
          drawContainer(g);
        }
      }
      
      // Draw the XOR line at the bounding rectangle coordinates.
      ((MWRuler)fLayout.getHRuler()).doMouseDragMouseMoved(r);
      ((MWRuler)fLayout.getVRuler()).doMouseDragMouseMoved(r);
    }
    
    // Clean up
    g.dispose();
    g = null;
  }
  
  /**
   * 
   * @see com.mathworks.ide.layout.DragTracker#mouseReleased(java.awt.event.MouseEvent)
   */
  public void mouseReleased(MouseEvent e) {
    // Only draw if threshold has been passed.
    if (fThreshold && (fCurrentPt != null)) {
      // Erase the drawing.
      Graphics g = getXORGraphics();
      // A plain click, or a move of 3 pixels or less, skips all of this. Nothing moves and no undo
      // event fires.
      drawObjects(g);
      
      // Determine the current point.
      fCurrentPt = e.getPoint();

      // Perform optional horizontal/vertical locking (using Shift).
      if (e.isShiftDown()) {
        if (Math.abs(fCurrentPt.x - fStartPt.x) >
            Math.abs(fCurrentPt.y - fStartPt.y))
          fCurrentPt.y = fStartPt.y;
        else
          fCurrentPt.x = fStartPt.x;
      }
      // The returned rectangle is not needed here; only the adjusted fCurrentPt is used.
      pinPointWithSnap();
      
      // Determine the new parent, if appropriate.
      if (fControlOnly) {
        // The last outline is erased before fCurrentParent changes, because the erase draws at the
        // current parent.
        drawContainer(g);
        LOControlWrapper parent = fLayout.findContainer(fCurrentPt);
        fCurrentParent = validateParent(parent);
      }
      
      // Call the method to duplicate the object.
      if (fDuplicate) {
        Point delta = new Point(fCurrentPt.x - fStartPt.x, fCurrentPt.y - fStartPt.y);
        // The delta already includes pinning and snapping. The originals stay put, and no UndoMove
        // is made on this path.
        fLayout.doDuplicate(delta);
      }
      
      // Move the object.
      else {
        // Add to the undo list.
        UndoMove move = new UndoMove(fLayout, fSelection);
  
        // Call the method to reparent the object.
        if (fCurrentParent != fOriginalParent)
          reparentObjects();
        else
          moveObjects();
        
        // Update the undo list now that events have occurred.
        if (move.moveComplete()) {
          // Undo and change events fire only when move.moveComplete() reports true. The UndoMove
          // is built before any control moves.
          fLayout.fireUndoEvent(move);
          fLayout.fireContentChangedEvent();
          if (fWrapper.isGObject())
            LayoutLooper.requestMove(fSelection, null);
          else
            fLayout.fireObjectChangedEvent(fSelection);
        }
      }
      
      // Cleanup
      g.dispose();
      g = null;
    }
    
    // Draw the XOR line at the bounding rectangle coordinates.
    ((MWRuler)fLayout.getHRuler()).doMouseDragXOROff();
    ((MWRuler)fLayout.getVRuler()).doMouseDragXOROff();
    ((MWRuler)fLayout.getHRuler()).doMouseTrackMouseMoved(e.getPoint());
    ((MWRuler)fLayout.getVRuler()).doMouseTrackMouseMoved(e.getPoint());
    
    // Update the current selection.
    fLayout.updateSelection();
  }

  /**
   * Pins the current point to the layout area and applies the snap.
   * @return the translated bounding rectangle of the selection
   */
  private Rectangle pinPointWithSnap() {
    // Confine the current point (along the upper-left corner) so that the 
    // entire selection remains inside the edit area.
    int dx = 0, dy = 0;
    // The point is first clamped to 0..size on each axis.
    if (fCurrentPt.x < 0)
      fCurrentPt.x = 0;
    if (fCurrentPt.y < 0)
      fCurrentPt.y = 0;
      
    Dimension size = fLayout.getSize();
      
    if (fCurrentPt.x > size.width)
      fCurrentPt.x = size.width;
    if (fCurrentPt.y > size.height)
      fCurrentPt.y = size.height;
    
    // Copy the rectangle and translate.
    Rectangle rect = new Rectangle(fBounds);
    rect.translate(fCurrentPt.x - fStartPt.x, fCurrentPt.y - fStartPt.y);

    // Detect if the entire selection is within the editable area.
    if (rect.x < 0)
      dx = -rect.x;
    if (rect.y < 0)
      dy = -rect.y;
    // The right and bottom checks overwrite the left and top ones, so a selection larger than the
    // area lines up with the far edge. Example: width 400, rect.x 380, rect.width 50 gives dx =
    // -30.
    if (rect.x + rect.width > size.width)
      dx = size.width - (rect.x + rect.width);
    if (rect.y + rect.height > size.height)
      dy = size.height - (rect.y + rect.height);
    
    // Perform the translation of all objects if the selection is near an edge.
    if ((dx != 0) || (dy != 0)) {
      fCurrentPt.translate(dx, dy);
      rect.translate(dx, dy);
    }
    
    // Get the snap point
    Point p = fLayout.getSnapRect(rect); 
    // The snap offset goes only into fCurrentPt. The rectangle returned does not include it.
    fCurrentPt.translate(p.x, p.y);
    return rect;
  }
  
  /**
   * 
   * @param g
   */
  private void drawObjects(Graphics g) {
    if (fCurrentPt != null) {
      // Each control's base location plus the drag delta. Width and height minus 1 make the
      // outline cover exactly d.width by d.height pixels.
      int dx = fCurrentPt.x - fStartPt.x;
      int dy = fCurrentPt.y - fStartPt.y;
      Enumeration wrappers = fSelection.elements();
      while (wrappers.hasMoreElements()) {
        LOControlWrapper lcw = (LOControlWrapper) wrappers.nextElement();
        Point p = lcw.getBaseLocation();
        p.translate(dx, dy);
        Dimension d = lcw.getControl().getSize();
        g.drawRect(p.x, p.y, d.width - 1, d.height - 1);
      }
    }
  }
  
  /**
   * When a selection is dragged over a valid container, a border should
   * be drawn around the container signifying that a drop is imminent.
   * @param g
   * NB: Intended only for use when fControlOnly is true
   */
  private void drawContainer(Graphics g) {
    // Nothing is drawn until the drag has first left its original parent.
    if (fHasLeftParent) {
      if (fCurrentParent != null) {
        /*
          Draw a line around the drop container.   The fCurrentParent
          LOControlWrapper is used to retrieve dimensional information
          about the container.  This information is then be used to draw
          a line around its borders.
        */
        Point p = fCurrentParent.getBaseLocation();
        Dimension d = fCurrentParent.getControl().getSize();
        // Two rectangles 1 and 2 pixels outside the container form a 2-pixel frame. drawRect with
        // d.width + 1 spans d.width + 2 pixels.
        g.drawRect(p.x - 1, p.y - 1, d.width + 1, d.height + 1);
        g.drawRect(p.x - 2, p.y - 2, d.width + 3, d.height + 3);
      }
      else {
        fLayout.drawDropOutline(g);
      }
    }
  }
  
  /**
   * 
   * @param parent
   * @return
   *        NB. intended for use when fControlOnly is true
   */
  private LOControlWrapper validateParent(LOControlWrapper parent) {
    // Move up the tree; if the candidate or one of its ancestors is
    // selected, use the parent of that selected wrapper instead.
    LOControlWrapper checkingParent = parent;
    // Example: if the candidate's ancestor A is in the selection, the result is A's parent. With
    // nothing selected on the way up, the candidate itself is returned.
    while (parent != null) {
      if (fSelection.contains(parent)) {
        checkingParent = parent.getParent();
        break;
      }
      parent = parent.getParent();
    }

    return checkingParent;
  }
  
  /**
   * Move all of the selected controls by the drag distance.
   */
  private void moveObjects() {
    int dx = fCurrentPt.x - fStartPt.x;
    int dy = fCurrentPt.y - fStartPt.y;
    Enumeration wrappers = fSelection.elements();
    while (wrappers.hasMoreElements()) {
      LOControlWrapper lcw = (LOControlWrapper) wrappers.nextElement();
      // getLocation is relative to the control's current container, so this works because no
      // parent changes.
      Point p = lcw.getControl().getLocation();
      p.translate(dx, dy);
      lcw.getControl().setLocation(p);
    } 
  }
  
  /**
   * Move and reparent all of the selected controls by the drag distance.
   */
  private void reparentObjects() {
    int dx = fCurrentPt.x - fStartPt.x;
    int dy = fCurrentPt.y - fStartPt.y;
    Enumeration wrappers = fSelection.elements();
    Object[] moveObjects = new Object[fSelection.size()];
    int ind = 0;
    while (wrappers.hasMoreElements()) {
      LOControlWrapper lcw = (LOControlWrapper) wrappers.nextElement();
      // Base coordinates, converted into the target container's coordinates below.
      Point controlLocation = lcw.getBaseLocation();
      controlLocation.translate(dx, dy);

      // NB: Removing must be done before adding in this situation
      LOControlWrapper oldParent = lcw.getParent();
      if(oldParent == null )
        fLayout.removeWrapper(lcw);
      else
        oldParent.removeWrapper(lcw);
      

      if (fCurrentParent == null) {

        // First set the location to the prescribed location
        lcw.getControl().setLocation(controlLocation);

        // Insert the control to the end of the children list
        fLayout.addWrapper(lcw, -1);
      }
      else {

        // Find the child location from the base location
        fCurrentParent.translateFromBaseCoordinates(controlLocation);

        // First set the location to the prescribed location
        lcw.getControl().setLocation(controlLocation);

        // Now add to the parent
        fCurrentParent.addWrapper(lcw, -1);
      }
      moveObjects[ind++] = lcw.getBean();
    }
    // Repaint all to hide selection handles during move.  Selection handles
    // are repainted in updateSelection, happening in mouseReleased
    fLayout.repaint();
    
    // Update the layout registry and UI, performing a move with optional
    // reparenting.

    Object oldParent = null;
    // This is read after every wrapper has been re-added. It comes from the first moved bean, or
    // from the root object when the target is the layout.
    if (fCurrentParent != null)
      oldParent = ((Component)moveObjects[0]).getParent();
    else
      oldParent = fLayout.getRootObject();
    ObjectRegistry.getLayoutRegistry().move(moveObjects, oldParent, -1);
  }
  
  /**
   * 
   * @return
   */
  private Graphics getXORGraphics() {
    Graphics g = fLayout.getGraphics();
		// Background colour XOR gray toggles pixels, so a second identical draw restores them. The
		// caller must dispose the Graphics.
		g.setColor(fLayout.getBackground());
    g.setXORMode(Color.gray);
    return g;
  }
}
