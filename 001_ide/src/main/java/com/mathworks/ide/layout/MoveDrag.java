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
   Drag gui. This is the tracker for the 'move' command. It executes in
   response to a click on a gui. The gui is outlined. In response to a drag, it
   moves the gui outline while a mouse button is depressed. On release the
   controls are moved, re-parented or duplicated at the new location.
 */
final class MoveDrag implements DragTracker
{
   /**
    * The drag starts only when x or y moves by more than 3 pixels. From (100,100), (103,102) does
    * not start it, but (104,100) does.
    */
   private static final int MOVE_THRESHOLD = 3;  // mouse move increment after which move command is executed

   private LayoutArea      fLayout;              // mouse target
   private LOControlWrapper fWrapper;            // click target

   private Point     fStartPt;                   // where the cursor was pressed
   private Point     fCurrentPt;                 // where the cursor is now
   private Rectangle fBounds;                    // bounds of the control or controls

   private Vector    fSelection;                 // gui's being moved

   private LOControlWrapper fOriginalParent;     // parent to move from
   private LOControlWrapper fCurrentParent;      // parent to move to

   private boolean   fThreshold;                 // mouse drag > move threshold (default=false)
   private boolean   fHasLeftParent;             // moved out of original (default=false)
   private boolean   fControlOnly;               // all of the selected objects can be enclosed by a container
   private boolean   fDuplicate;                 // true=copy, false=move

   ///////////////////////////////////////////////////////////////////////////
   // Constructor methods
   ///////////////////////////////////////////////////////////////////////////
   MoveDrag(LayoutArea layout, LOControlWrapper target, boolean duplicate)
   {
      fLayout = layout;
      fWrapper = target;
      fThreshold = false;
      fHasLeftParent = false;
      // Starts true and is cleared in mousePressed if any selected wrapper is not enclosable.
      fControlOnly = true;
      fDuplicate = duplicate;
   }

   ///////////////////////////////////////////////////////////////////////////
   // DragTracker methods
   ///////////////////////////////////////////////////////////////////////////
   /**
      The target has been selected, so start the drag. First record the pressed
      point and make sure the gui is actually selected. Then compute the bounds
      of the selection and the parent it is dragged from.
    */
   public void mousePressed(MouseEvent e)
   {
      // remember where we first clicked
      fStartPt = e.getPoint();

      // Pressing a gui makes it part of the selection. Make sure the gui is
      // actually selected, and if it isn't, clear the selection unless shift
      // or control is held.
      if (fWrapper.isSelected() == false)
      {
         // Clicking an unselected control without shift or control replaces the selection; with
         // either key held, the control is added to it.
         if (e.isShiftDown() == false && e.isControlDown() == false)
         {
            fLayout.selectAll(false);
         }
         fWrapper.setSelected(true);
         fLayout.drawNow();
      }

      // Now, get the vector of selected objects. Obtain the fBounds of the
      // selection, which is a union of all the bounding boxes
      // of the controls.
      fSelection = fLayout.getSelectedControls();
      Point point = fWrapper.getBaseLocation();
      Dimension dim = fWrapper.getControl().getSize();
      // Seeded from the clicked control and then grown by every selected control, all in base
      // coordinates.
      fBounds = new Rectangle(point.x, point.y, dim.width, dim.height);

      // Grow the bounds over all the controls and note whether any of them
      // cannot be enclosed by a container.
      for (Enumeration selection = fSelection.elements(); selection.hasMoreElements(); )
      {
         LOControlWrapper wrapper = (LOControlWrapper) selection.nextElement();
         point = wrapper.getBaseLocation();
         dim = wrapper.getControl().getSize();
         fBounds.add(point);
         fBounds.add(point.x + dim.width, point.y + dim.height);

         if (wrapper.isEnclosable() == false)
         {
            fControlOnly = false;
         }
      }

      // When any control is not enclosable, both parents stay null and compare equal, so a release
      // then always moves in place and never re-parents.
      if (fControlOnly == true)
      {
         // If it's a nested object, get the first unselected parent
         LOControlWrapper parent = fWrapper.getParent();
         // Selected ancestors are skipped because they move with the selection. A null result
         // means the layout area itself.
         while (parent != null && parent.isSelected())
         {
            parent = parent.getParent();
         }

         // If no unselected parent, then insert into root frame.
         fCurrentParent = parent;
         fOriginalParent = parent;
      }

      fLayout.getHRuler().doMouseTrackXOROff();
      fLayout.getVRuler().doMouseTrackXOROff();
      fLayout.getHRuler().doMouseDragMouseMoved(fBounds);
      fLayout.getVRuler().doMouseDragMouseMoved(fBounds);
   }

   /**
    * The selected control or group of controls is set into motion.
    *
    * Nothing moves until the mouse has left the move threshold. Thereafter,
    * the outlines follow the mouse, kept in bounds and snapped to the grid.
    */
   public void mouseDragged(MouseEvent e)
   {
      Graphics g = getXORGraphics();
      // Erases the previous outlines. This is a no-op until the threshold is passed, because
      // fCurrentPt is still null.
      drawObjects(g);

      // Check threshold
      if (fThreshold == false)
      {
         Point pt = e.getPoint();
         int dx = Math.abs(pt.x - fStartPt.x);
         int dy = Math.abs(pt.y - fStartPt.y);
         // Once true, it stays true for the rest of this drag.
         fThreshold = (dx > MOVE_THRESHOLD) || (dy > MOVE_THRESHOLD);
      }

      if (fThreshold == true)
      {
         fCurrentPt = e.getPoint();

         // shift click to indicate a straight drag
         if (e.isShiftDown())
         {
            // Locks movement to the dominant axis. On a tie, x is reset, so the drag becomes
            // vertical.
            if (Math.abs(fCurrentPt.x - fStartPt.x) > Math.abs(fCurrentPt.y - fStartPt.y))
               fCurrentPt.y = fStartPt.y;
            else
               fCurrentPt.x = fStartPt.x;
         }

         // Mutates fCurrentPt, so the outlines drawn next show the clamped and snapped position.
         // The returned rectangle excludes the snap offset.
         Rectangle r = pinPointWithSnap();
         drawObjects(g);

         if (fControlOnly == true)
         {
            LOControlWrapper newParent = fLayout.findContainer(fCurrentPt);
            // Keeps the selection from being dropped into itself or into one of its own
            // descendants.
            newParent = validateParent(newParent);
            if (newParent != fCurrentParent)
            {
               // Erase the outline of the old parent and draw the new one.
               drawContainer(g);
               fCurrentParent = newParent;
               fHasLeftParent = true;
               drawContainer(g);
            }
         }

         fLayout.getHRuler().doMouseDragMouseMoved(r);
         fLayout.getVRuler().doMouseDragMouseMoved(r);

      }
      g.dispose();
      g = null;
   }

   /**
    * Clean out any leftover movement outlines and move the gui. If the
    * mouse never passed the threshold, no move occurs.
    */
   public void mouseReleased(MouseEvent e)
   {
      // fCurrentPt becomes non-null only after the threshold is passed. A short click therefore
      // moves nothing.
      if (fThreshold && fCurrentPt != null)
      {
         Graphics g = getXORGraphics();
         drawObjects(g);

         // shift click to indicate a straight drag
         fCurrentPt = e.getPoint();
         if (e.isShiftDown())
         {
            if (Math.abs(fCurrentPt.x - fStartPt.x) > Math.abs(fCurrentPt.y - fStartPt.y))
               fCurrentPt.y = fStartPt.y;
            else
               fCurrentPt.x = fStartPt.x;
         }

         pinPointWithSnap();

         // Clear out old drop location
         if (fControlOnly == true)
         {
            // Erases the last container highlight, then resolves the parent again for the final
            // point.
            drawContainer(g);
            fCurrentParent = fLayout.findContainer(fCurrentPt);
            fCurrentParent = validateParent(fCurrentParent);
         }

         if (fDuplicate)
         {
            // Translate the release point into an offset
            Point offsetPt = new Point(fCurrentPt.x - fStartPt.x, fCurrentPt.y - fStartPt.y);
            fLayout.doDuplicate(offsetPt);
         }
         else
         {
            // The undo command records the state before the move.
            UndoMove command = new UndoMove(fLayout, fSelection);

            // The object moves depending on whether the user is using re-parenting
            // or simply moving within an existing Container
            if (fCurrentParent != fOriginalParent)
            {
               reparentObjects();
            }
            else
            {
               moveObjects();
            }

            if (command.moveComplete())
            {
               // Post the undo command and fire the content changed event
               fLayout.fireUndoEvent(command);
               fLayout.fireContentChangedEvent();

               // If the object is a GObject, update the set; otherwise,
               // fire the object changed event.
               if (fWrapper.isGObject())
               {
                  GObjectWrapper.updateVector(fSelection);
               }
               else
               {
                  fLayout.fireObjectChangedEvent(fSelection);
               }

            }
         }

         g.dispose();
         g = null;
      }

      // Runs on every release, whether or not anything moved.
      fLayout.getHRuler().doMouseDragXOROff();
      fLayout.getVRuler().doMouseDragXOROff();
      fLayout.getHRuler().doMouseTrackMouseMoved(e.getPoint());
      fLayout.getVRuler().doMouseTrackMouseMoved(e.getPoint());

      // Redraw and clean-up. Don't forget to reset the state of the selection borders
      // in case the move didn't work.
      fLayout.updateSelection();
   }

   ///////////////////////////////////////////////////////////////////////////
   // Private methods
   ///////////////////////////////////////////////////////////////////////////
   /**
      Keep the target object in-bounds.
    */
   private Rectangle pinPointWithSnap()
   {
      // Keep the point inside the layout area
      if (fCurrentPt.x < 0)
         fCurrentPt.x = 0;
      if (fCurrentPt.y < 0)
         fCurrentPt.y = 0;

      Dimension dim = fLayout.getSize();
      if (fCurrentPt.x > dim.width)
         fCurrentPt.x = dim.width;
      if (fCurrentPt.y > dim.height)
         fCurrentPt.y = dim.height;

      // Translate the fBounds into the new locations. Offset the
      // proposed location to see if the edge of the fBounds extends
      // beyond the frame borders. If so, then move the fBounds to fit.
      // This occurs before the snap stage.
      Rectangle snappedBounds = new Rectangle(fBounds);
      snappedBounds.translate(fCurrentPt.x - fStartPt.x, fCurrentPt.y - fStartPt.y);
      int dx = 0;
      int dy = 0;
      if (snappedBounds.x < 0)
         dx = -snappedBounds.x;
      if (snappedBounds.y < 0)
         dy = -snappedBounds.y;
      if (snappedBounds.x + snappedBounds.width > dim.width)
         dx = dim.width - (snappedBounds.x + snappedBounds.width);
      if (snappedBounds.y + snappedBounds.height > dim.height)
         dy = dim.height - (snappedBounds.y + snappedBounds.height);
      if (dx != 0 || dy != 0)
      {
         fCurrentPt.translate(dx, dy);
         snappedBounds.translate(dx, dy);
      }

      // Now snap the new point to the grid
      Point snapRect = fLayout.getSnapRect(snappedBounds);
      // Only the point receives the snap offset. The returned rectangle does not.
      fCurrentPt.translate(snapRect.x, snapRect.y);

      return snappedBounds;
   }

   // Draw moving outlines
   private void drawObjects(Graphics g)
   {
      if (fCurrentPt != null)
      {
         // Each outline is the control's base location plus the drag offset. The -1 makes the
         // outline cover exactly width × height pixels.
         int dx = fCurrentPt.x - fStartPt.x;
         int dy = fCurrentPt.y - fStartPt.y;

         for (Enumeration selection = fSelection.elements(); selection.hasMoreElements(); )
         {
            LOControlWrapper wrapper = (LOControlWrapper) selection.nextElement();
            Point point = wrapper.getBaseLocation();
            point.translate(dx, dy);
            Dimension dim = wrapper.getControl().getSize();
            g.drawRect(point.x, point.y, dim.width - 1, dim.height - 1);
         }
      }
   }

   private void drawContainer(Graphics g)
   {
      if (fHasLeftParent)
      {
         if (fCurrentParent != null)
         {
            Point point = fCurrentParent.getBaseLocation();
            Dimension dim = fCurrentParent.getControl().getSize();
            // Two frames, 1 and 2 pixels outside the container. Under XOR the same call draws and
            // erases them.
            g.drawRect(point.x - 1, point.y - 1, dim.width + 1, dim.height + 1);
            g.drawRect(point.x - 2, point.y - 2, dim.width + 3, dim.height + 3);
         }
         else
         {
            fLayout.drawDropOutline(g);
         }
      }
   }

   /**
    * findContainer() may return one of the selected objects or one nested in
    * them. In that case the parent of the first selected one found is used.
    */
   private LOControlWrapper validateParent(LOControlWrapper parent)
   {
      // Walks up from the candidate. If the candidate or one of its ancestors is selected, the
      // result is the parent of the lowest such selected one.
      LOControlWrapper target = parent;

      while (target != null)
      {
         if (fSelection.contains(target))
         {
            parent = target.getParent();
            break;
         }
         target = target.getParent();
      }

      return parent;
   }

   // Do the move
   private void moveObjects()
   {
      // Uses parent-relative locations. The offset is the same in every coordinate space, so each
      // control moves by the same amount.
      int dx = fCurrentPt.x - fStartPt.x;
      int dy = fCurrentPt.y - fStartPt.y;

      // Move all objects by the same amount.
      for (Enumeration selection = fSelection.elements(); selection.hasMoreElements(); )
      {
         LOControlWrapper wrapper = (LOControlWrapper) selection.nextElement();
         Point point = wrapper.getControl().getLocation();
         point.translate(dx, dy);
         wrapper.getControl().setLocation(point);
      }
   }

   // Execute re-parent.
   private void reparentObjects()
   {
      // Positions are taken in base coordinates and converted into the new parent's space. The
      // layout area itself uses base coordinates directly.
      int dx = fCurrentPt.x - fStartPt.x;
      int dy = fCurrentPt.y - fStartPt.y;

      // Add the wrapper to the new current parent.
      Object beans[] = new Object[fSelection.size()];
      int idx = 0;
      for (Enumeration selection = fSelection.elements(); selection.hasMoreElements(); )
      {
         LOControlWrapper wrapper = (LOControlWrapper) selection.nextElement();
         Point point = wrapper.getBaseLocation();
         point.translate(dx, dy);

         // Get the wrapper's parent.
         LOControlWrapper parent = wrapper.getParent();

         // Remove the wrapper from the wrapper's parent.
         // If original parent is null, a parentless wrapper
         // needs to be removed from the layout area.
         if (parent == null)
         {
            fLayout.removeWrapper(wrapper);
         }
         else
         {
            parent.removeWrapper(wrapper);
         }

         // If there is no new parent, add the wrapper to the layout area
         if (fCurrentParent == null)
         {
            wrapper.getControl().setLocation(point);
            fLayout.addWrapper(wrapper, -1);
         }
         else
         {
            fCurrentParent.translateFromBaseCoordinates(point);
            wrapper.getControl().setLocation(point);
            fCurrentParent.addWrapper(wrapper, -1);
         }
         beans[idx++] = wrapper.getBean();
      }
      fLayout.repaint();

      // Move the beans to the new container
      Object container = (fCurrentParent != null) ?
            ((Component) beans[0]).getParent() : fLayout.getRootObject();
      ObjectRegistry.getLayoutRegistry().move(beans, container, -1);
   }

   // Return a XOR graphics context
   private Graphics getXORGraphics()
   {
      Graphics g = fLayout.getGraphics();
      g.setColor(fLayout.getBackground());
      g.setXORMode(Color.gray);
      return g;
   }
}
