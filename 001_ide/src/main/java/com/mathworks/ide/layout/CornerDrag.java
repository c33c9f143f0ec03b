/*
 * Resizes an object in the layout by drag, drawing an XOR rectangle anchored at the layout's
 * location and following the pointer. Press clears the selection, each drag erases the previous
 * outline and draws the new one, and release erases the last outline before applying the size. A
 * directly held component is resized at once; with a handle instead, the size is sent to
 * LayoutLooper and ResizeObserver reports success to the layout registry. Pointer positions are
 * clamped to the enclosing scroll panel's aperture and to a minimum size.
 */
package com.mathworks.ide.layout;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWScrollPanel;
import com.mathworks.services.ObjectRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

//-----------------------------------------------------------------------------------
/**
 *  handle the dragging marquee for the resizing of an object in the layout  
 *  
 */
class CornerDrag implements DragTracker
{
  private static final int MIN_WIDTH = 72;
  private static final int MIN_HEIGHT = 24;
  
  //-----------------------------------------------------------------------------------
  private LayoutArea fLayout;
  /**
   * Set only by the component constructor; when it is null, release takes the handle path instead.
   */
  private Component fTarget;
  private Object fHandle;
  private Object fHandler;
  private Rectangle fAperture;
  private Point fOffsetPt;
  /**
   * Last clamped pointer position, used as width and height, not as a corner; null until the first
   * drag.
   */
  private Point fCurrentPt;
  
  //-----------------------------------------------------------------------------------
  CornerDrag(LayoutArea layout, Component target)
  {
    fLayout = layout;
    fTarget = target;
    init();
  }

  //-----------------------------------------------------------------------------------
  CornerDrag(LayoutArea layout, Object handle, Object handler)
  {
    fLayout = layout;
    fHandle = handle;
    fHandler = handler;
    init();
  }

  //-----------------------------------------------------------------------------------
  private void init()
  {
    // The layout's location is the fixed top-left corner of the marquee.
    fOffsetPt = ((Component)fLayout).getLocation();
    
    Container parent = ((Component)fLayout).getParent();
    
    // Walks up to the nearest MWScrollPanel ancestor; if there is none, fAperture stays null and
    // only the minimum size limits the point.
    while (parent != null) {
      if (parent instanceof MWScrollPanel) {
        MWScrollPanel scroller = (MWScrollPanel) parent;
        fAperture = scroller.getAperture();
        break;
      }
      
      parent = parent.getParent();
    }
  }

  //-----------------------------------------------------------------------------------
  public void mousePressed(MouseEvent event)
  {
    // Deselects and repaints at once so the XOR outline is drawn over a settled image.
    fLayout.selectAll(false);
    fLayout.drawNow();
  }
  
  //-----------------------------------------------------------------------------------
  public void mouseDragged(MouseEvent event)
  {
    // Drawing the same rectangle twice in XOR mode restores the pixels, so the first call erases
    // the previous outline; on the first drag fCurrentPt is still null and nothing is erased.
    Graphics gc = getXORGraphics();
    drawMarquee(gc);
    fCurrentPt = pinPoint(event.getPoint());
    drawMarquee(gc);
    gc.dispose();
    gc = null;
  }
  
  //-----------------------------------------------------------------------------------
  public void mouseReleased(MouseEvent event)
  {
    Graphics gc = getXORGraphics();
    drawMarquee(gc);
    gc.dispose();
    gc = null;
    fCurrentPt = pinPoint(event.getPoint());

    // if size has instantaneous feedback, just resize the target, otherwise 
    // call the layout looper to resize if feedback is async.
    if (fTarget != null) {
      fTarget.setSize(fCurrentPt.x, fCurrentPt.y);
    }
    else {
      // If both the target and the handle are null, release only erases the outline.
      if (fHandle != null)
        LayoutLooper.resizeFigure(fHandle, fCurrentPt, new ResizeObserver(fHandler));
    }
  }

  //-----------------------------------------------------------------------------------
  /**
   *  completion observer for resize operations.  inform the handler that it
   *  has changed if the resize was successful.
   */
  private static class ResizeObserver implements CompletionObserver 
  {
    private Object fHandler;
      
    ResizeObserver(Object handler)
    {
      fHandler = handler;
    }
  
    public void completed(int error, Object value)
    {
      // Only a zero status from checkStatus notifies the registry; any other result is dropped.
      int status = LayoutLooper.checkStatus(error);
      
      // a zero status means the resize succeeded
      if (status == 0) {
        Object args[] = { fHandler };
        ObjectRegistry.getLayoutRegistry().change(args);
      }
    }
  
  }

  //-----------------------------------------------------------------------------------
  // clamp to bounds of scrollable area
  private Point pinPoint(Point p)
  {
    if (fAperture != null) {
      if (p.x < fAperture.x)
        p.x = fAperture.x;
      else if (p.x > fAperture.x + fAperture.width)
        p.x = fAperture.x + fAperture.width;
        
      if (p.y < fAperture.y)
        p.y = fAperture.y;
      else if (p.y > fAperture.y + fAperture.height)
        p.y = fAperture.y + fAperture.height;
    }
    
    // set minimums
    if (p.x < 72) 
      p.x = 72;
    // For example, with an aperture at 0,0 sized 400 by 300, the point 10,500 becomes 10,300 and
    // then 72,300.
    if (p.y < 24) 
      p.y = 24;
    return p;
  }
  //-----------------------------------------------------------------------------------
  private void drawMarquee(Graphics gc)
  {
    // drawRect covers width plus one pixels, so subtracting one makes the outline exactly the size
    // that release will apply.
    if (fCurrentPt != null)
      gc.drawRect(fOffsetPt.x, fOffsetPt.y, fCurrentPt.x - 1, fCurrentPt.y - 1);
  }

  //-----------------------------------------------------------------------------------
  private Graphics getXORGraphics()
  {    
    // Draws on the parent's graphics; each caller must dispose of the context it gets.
    Graphics g = ((Component)fLayout).getParent().getGraphics();
    g.setColor(((Component)fLayout).getBackground());
    g.setXORMode(Color.gray);
    return g;
  }

}
