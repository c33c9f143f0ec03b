package com.mathworks.ide.layout;

import com.mathworks.mwt.MWRuler;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
   A ruler for the layout editor. This subclass handles mouse drag to create
   ruler/layout guides. It also provides access to the grid width and the
   visibility of the ruler.
 */
class LayoutRuler extends MWRuler implements MouseListener, MouseMotionListener
{
   private LayoutArea fLayoutArea;
   private RulerGuideDrag fGuideTracker;

   /**
      Ruler constructor.
   */
   LayoutRuler(LayoutArea area, int orient, int offset)
   {
      super(orient, 10, 50);

      setLabelStart(offset);
      fLayoutArea = area;

      // The ruler listens to its own mouse events to drag out guides.
      addMouseListener(this);
      addMouseMotionListener(this);
   }

   /**
      Set the ruler text starting position. When the labels start at zero,
      the label interval is the major interval; when they move away from zero,
      the label interval becomes the negative major interval.

   */
   public void setLabelStart(int labelStart)
   {
      int oldStart = super.getLabelStart();
      // There are only two interesting cases, when the labels start at
      // coordinate-zero and when they leave coordinate-zero.
      if (labelStart != oldStart)
      {
         super.setLabelStart(labelStart);
         // Only crossings of zero change the interval. For a major interval of 50, a start moving
         // from 0 to 30 gives -50, from 30 to 60 keeps -50, and from 60 back to 0 gives 50.
         if (labelStart == 0)
         {
            setLabelInterval(getMajorInterval());
         }
         else
         {
            if (oldStart == 0)
            {
               setLabelInterval(-getMajorInterval());
            }
         }
      }
   }

   /**
   * Get the value of width.
   * @return value of width.
   */
   int getGridWidth()
   {
      return getMajorInterval();
   }

   /**
   * Set the value of width.
   * @param v  Value to assign to width.
   */
   void setGridWidth(int v)
   {
      // Follows the same sign rule as setLabelStart. With v = 20 and a label start of 15, the
      // label interval becomes -20. The label unit is set to v as well.
      setMajorInterval(v);
      if (getLabelStart() == 0)
         setLabelInterval(v);
      else
         setLabelInterval(-v);
      setLabelUnit(v);
   }

   /**
   * Get the value of visible.
   * @return value of visible.
   */
   boolean getRulerState()
   {
      return isVisible();
   }

   /**
   * Set the value of visible.
   * @param v  Value to assign to visible.
   */
   synchronized void setRulerState(boolean v)
   {
      setVisible(v);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Mouse interface methods
   ///////////////////////////////////////////////////////////////////////////
   public void mouseClicked(MouseEvent e)
   {
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
   }

   public void mousePressed(MouseEvent e)
   {
      // we want to make sure a new tracker is created on each press
      fGuideTracker = new RulerGuideDrag(fLayoutArea, getOrientation());
      fGuideTracker.mousePressed(e);
   }

   public synchronized void mouseReleased(MouseEvent e)
   {
      // the tracker may already be gone, so check it first
      if (fGuideTracker != null)
      {
         fGuideTracker.mouseReleased(e);
         // Cleared so that drag events arriving after the release reach no tracker.
         fGuideTracker = null;
      }
   }

   public void mouseDragged(MouseEvent e)
   {
      // The tracker is null between a release and the next press.
      if (fGuideTracker != null)
      {
         fGuideTracker.mouseDragged(e);
      }
   }

   public void mouseMoved(MouseEvent e)
   {
      // Orientation 1 shows the S-resize cursor and 0 shows the E-resize cursor. Any other value
      // leaves the cursor unchanged.
      if (getOrientation() == 1)
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
      }
      else if (getOrientation() == 0)
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
      }
   }

   //////////////////
   // MITRE METHODS
   //////////////////
   /**
   * Return an instance of the ruler mitre component.
   * @return RulerMitre object.
   */
   static Component buildMitre()
   {
      return new RulerMitre();
   }

   /**
    * Paints through MWRuler.drawMitre, filling the component's current size.
    */
   private static class RulerMitre extends Component
   {
      public void paint(Graphics g)
      {
         MWRuler.drawMitre(g, getSize());
      }
   }
}
