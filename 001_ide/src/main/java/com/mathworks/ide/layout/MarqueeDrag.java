package com.mathworks.ide.layout;

import com.mathworks.mwt.MWRuler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
   Draw a marquee selection box, given a start and end pt. Any bounding box
   not wider and taller than 1 pixel will not be drawn.
 */
abstract class MarqueeDrag implements DragTracker
{
   protected LayoutArea fLayoutArea;
   protected Point   fStartPt;
   protected Point   fCurrentPt;

   MarqueeDrag(LayoutArea area)
   {
      fLayoutArea = area;
   }

   ///////////////////////////////////////////////////////////////////////////
   // DragTracker interface methods
   ///////////////////////////////////////////////////////////////////////////
   /**
      In mouse press, record the start location of the event, and let the
      layout area keep it within its bounds.
    */
   public void mousePressed(MouseEvent e)
   {
      fStartPt = e.getPoint();
      fLayoutArea.constrainBounds(fStartPt);
   }

   /**
      Whenever a mouse dragged message is generated, draw a bounding box using
      the event pt.
    */
   public void mouseDragged(MouseEvent e)
   {
      Graphics g = getXORGraphics();
      // Redrawing the previous outline in XOR mode erases it. On the first drag fCurrentPt is
      // null, so nothing is drawn.
      drawMarquee(g);

      fCurrentPt = e.getPoint();
      // The argument is the shift-key state. The subclass adjustment runs first and is then clamped
      // by constrainBounds.
      constrainMarquee(e.isShiftDown());
      fLayoutArea.constrainBounds(fCurrentPt);

      drawMarquee(g);
      fLayoutArea.getHRuler().doMouseTrackMouseMoved(fCurrentPt);
      fLayoutArea.getVRuler().doMouseTrackMouseMoved(fCurrentPt);
      g.dispose();
      g = null;
   }

   /**
      Release the click: clean up the drawn bounding box and record the final
      point of the selection area.
    */
   public void mouseReleased(MouseEvent e)
   {
      Graphics g = getXORGraphics();
      // The last outline is erased here and not redrawn, so nothing remains on screen after
      // release.
      drawMarquee(g);

      g.dispose();
      g = null;

      fCurrentPt = e.getPoint();
      constrainMarquee(e.isShiftDown());
      fLayoutArea.constrainBounds(fCurrentPt);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Public methods
   ///////////////////////////////////////////////////////////////////////////
   /**
      Get the rectangular selection area.
    */
   Rectangle getBounds()
   {
      int x = Math.min(fStartPt.x, fCurrentPt.x);
      int y = Math.min(fStartPt.y, fCurrentPt.y);
      int w = Math.abs(fCurrentPt.x - fStartPt.x);
      int h = Math.abs(fCurrentPt.y - fStartPt.y);
      // The +1 makes both end points inclusive. A start of (10,10) and a current point of (4,13)
      // give x=4, y=10, width 7, height 4. Needs fCurrentPt, which stays null until a drag or
      // release.
      return new Rectangle(x, y, w + 1, h + 1);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Protected methods
   ///////////////////////////////////////////////////////////////////////////

   /**
      Calculate the marquee
    */
   protected abstract void constrainMarquee(boolean shiftKey);

   ///////////////////////////////////////////////////////////////////////////
   // Private methods
   ///////////////////////////////////////////////////////////////////////////
   /**
      Draw the bounding rect. Drawing it twice in XOR mode erases it again.
    */
   private void drawMarquee(Graphics g)
   {
      if (fCurrentPt != null)
      {
         int x = Math.min(fStartPt.x, fCurrentPt.x);
         int y = Math.min(fStartPt.y, fCurrentPt.y);
         int w = Math.abs(fCurrentPt.x - fStartPt.x);
         int h = Math.abs(fCurrentPt.y - fStartPt.y);
         // Enforce a minimum size of 2.
         if ((w > 1) && (h > 1))
         {
            g.drawRect(x, y, w, h);
         }
      }
   }

   private Graphics getXORGraphics()
   {
      // Every caller disposes this context after its paired draws.
      Graphics g = fLayoutArea.getGraphics();
      g.setColor(fLayoutArea.getBackground());
      g.setXORMode(Color.gray);
      return g;
   }
}
