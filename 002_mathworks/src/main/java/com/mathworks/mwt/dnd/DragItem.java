/*
 * Gives mouse-drag feedback for an item inside an AWT frame and hands its Transferable to a
 * DropTarget under the pointer. The DragItem constructor shifts the item rectangle by the grab
 * offset and, only for MWComponent or MWContainer sources, attaches a MouseDragger to the source.
 * The MouseDragger starts the drag once the mouse moves more than 2 pixels. On each drag event it
 * hit-tests the frame's component tree, sends ENTER, DRAGGING and EXIT DragMessages and draws XOR
 * outlines. On release it calls receiveDrop or animates the outline back to where the drag began.
 * DragTester, DropTester and main form a small manual demo.
 */
package com.mathworks.mwt.dnd;

import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWUtils;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Class to provide a visual cue for dragging with the mouse
 */

public class DragItem {
  
  public static DataFlavor STRING_FLAVOR = DataFlavor.stringFlavor;
  /**
   * Set by the static block below; it stays null if the flavor cannot be created, since the
   * exception is swallowed.
   */
  public static DataFlavor STRINGS_FLAVOR;
  
  static {
    try {
      STRINGS_FLAVOR = new DataFlavor(Class.forName("[Ljava.lang.String;"), "Array of String");
    }
    catch (Exception e) {
    }
  }
  
  /**
   * offset is the grab point in the same coordinates as itemRect. Subtracting it makes fItemRect
   * relative to the mouse, so the outline keeps its grab position. Example: rect x=20 grabbed at
   * x=30 gives fItemRect.x = -10, and at frame x 200 the outline is drawn at 190.
   */
  public DragItem (Component source, Rectangle itemRect, Point offset, Transferable dropItem) {
    
    fSourceObject = source;
    fDropItem = dropItem;
    fItemRect = new Rectangle(itemRect);
    fItemRect.x -= offset.x;
    fItemRect.y -= offset.y;
    
    if (source instanceof MWComponent)
      fMouseTracker = new MouseDragger(this, ((MWComponent)source).getFrame());
    else if (source instanceof MWContainer)
      fMouseTracker = new MouseDragger(this, ((MWContainer)source).getFrame());
    // Other source types get no tracker and no listeners. The forwarding methods below then need
    // fMouseTracker to be non-null.
    if (fMouseTracker != null) {
      source.addMouseListener(fMouseTracker);
      source.addMouseMotionListener(fMouseTracker);
    }
  }

  public void setDragVisible(boolean visible) {
    fMouseTracker.setDragVisible(visible);
  }

  public void startDrag() {
    fMouseTracker.startDrag();
  }

  public void paintDragOutline() {
    fMouseTracker.paintDragOutline();
  }

  public void paintActiveRect() {
    fMouseTracker.paintActiveRect();
  }

static class MouseDragger extends MouseAdapter implements MouseMotionListener, ActionListener
{
  private DragItem dragItem;
  
  /**
   * Works on a Graphics object of the frame. The outline and the active rectangle are drawn on it
   * in XOR mode, so drawing the same shape twice restores the pixels under it.
   */
  public MouseDragger (DragItem item, Frame frame)
  {
    dragItem = item;
    fRame = frame;
    fRameGraphics = fRame.getGraphics();

    fRameGraphics.setColor(Color.white);
    fRameGraphics.setXORMode(Color.gray);
    // An x of -1 in fStartPoint tells mouseDragged that the start point is not yet recorded.
    fCurrentPoint = new Point(-1, -1);    // outside of frame
    fStartPoint = new Point(-1, -1);
    fActiveRect = new Rectangle();        // todo: try to eliminate unnecessary objects
    fTempRect = new Rectangle();
    // The source's origin in frame coordinates. mouseDragged adds it to source-relative event
    // points to get frame points.
    Point offset = MWUtils.mapFromComponentToComponent(new Point(0, 0), item.fSourceObject, fRame);
    fXOffset = offset.x;
    fYOffset = offset.y;
    fOutlineVisible = false;
    fRectVisible = false;
    fDoingDrag = false;
  }
  

  /**
   * Listeners are removed and the graphics disposed on every release, even when no drag started,
   * so each DragItem serves a single press and release.
   */
  public void mouseReleased (MouseEvent e)
  {
    Component receivingComponent;
    
    boolean dropSucceeded = false;
    if (fDoingDrag) {
      setDragVisible(false);
      // Converts the event to frame coordinates, because getDropTargetAt starts its search at the
      // frame.
      e.translatePoint(fXOffset, fYOffset);
      
      receivingComponent = getDropTargetAt(fRame, e, fTempRect);
      
      if (receivingComponent != null) {
        ((DropTarget)receivingComponent).receiveDrop(dragItem.fDropItem);
        receivingComponent.requestFocus();
        dropSucceeded = true;
      }
      
      if (!dropSucceeded)
        whizBack();
      
      if (fRame instanceof MWFrame) {
        ((MWFrame)fRame).stopDrag();
      }
    }
    
    //
    // Done with the drag - remove listener
    //
    dragItem.fSourceObject.removeMouseListener(this);
    dragItem.fSourceObject.removeMouseMotionListener(this);
    fRameGraphics.dispose();
  }
  
  //
  // Timer-driven animation for moving the drag outline into the source item location
  //
  private static final double STEP_SIZE = 5;
  
  /**
   * Timer step for the return animation. Each tick erases the outline and moves it one step along
   * the line set up by whizBack, and the timer stops once the outline is within STEP_SIZE of the
   * start on both axes.
   */
  public void actionPerformed (ActionEvent e) {
    setDragOutlineVisible(false);
    
    if (Math.abs(fCurrentPoint.x - fStartPoint.x) > STEP_SIZE ||
	Math.abs(fCurrentPoint.y - fStartPoint.y) > STEP_SIZE) {
      fCurrentX += fIncX;
      fCurrentPoint.x = (int)fCurrentX;
      fCurrentPoint.y = (int) (fSlope * fCurrentX + fYIntercept);
      setDragOutlineVisible(true);
    }
    else {
      fTimer.stop();
    }
  }
  
  /**
   * Moves the outline in a straight line from the release point back to the drag start. Example:
   * start (100,50) and current (300,150) give slope 100/200 = 0.5, intercept 150-0.5*300 = 0 and a
   * step of (100-300)/5 = -40, so x runs 260, 220, 180, 140, 100 with y = 0.5x.
   */
  private void whizBack () {
    
    // Map from component to frame coordinates
    fStartPoint.x += fXOffset;
    fStartPoint.y += fYOffset;
    
    // Avoid undefined slope (vertical motion)
    if (fStartPoint.x == fCurrentPoint.x) {
      // Shifting the start 3 pixels keeps the divisor below nonzero.
      fStartPoint.x += 3;
    }
    fSlope = ((float)(fCurrentPoint.y - fStartPoint.y)) / (float)(fCurrentPoint.x - fStartPoint.x);
    fYIntercept = fCurrentPoint.y - fSlope * fCurrentPoint.x;
    
    fIncX = (fStartPoint.x - fCurrentPoint.x) / STEP_SIZE;
    
    fCurrentX = fCurrentPoint.x;
    
    do
    {
      setDragOutlineVisible(false);
      fCurrentX += fIncX;
      fCurrentPoint.x = (int)fCurrentX;
      fCurrentPoint.y = (int) (fSlope * fCurrentX + fYIntercept);
      setDragOutlineVisible(true);

      // Simple timer
      long time = System.currentTimeMillis();
      // Busy-waits 50 ms per step on the calling thread, so the animation blocks until it ends.
      long endTime = time + 50L;
      for (; time < endTime; time = System.currentTimeMillis()) ;
    }
    while (Math.abs(fCurrentPoint.x - fStartPoint.x) > STEP_SIZE ||
	Math.abs(fCurrentPoint.y - fStartPoint.y) > STEP_SIZE);
    //
    // Should now be done with drag - clean up
    //
    setDragOutlineVisible(false);
  }
  
  /**
   * Sends EXIT to the target the pointer was last over, then clears it; this does nothing when no
   * target is current.
   */
  private void exitCurrentComponent (MouseEvent e) {
    if (fCurrentComponent != null) {
      DragMessage message = new DragMessage(DragMessage.EXIT, dragItem.fDropItem, e, dragItem.fSourceObject);
      ((DropTarget)fCurrentComponent).trackDrag(message);
    }
    fCurrentComponent = null;
  }
  
  protected void drawDragOutline (Point point) {
    // fItemRect is relative to the mouse, so adding the frame point positions the outline; sync
    // flushes the drawing to the screen at once.
    fRameGraphics.drawRect(dragItem.fItemRect.x + point.x, dragItem.fItemRect.y + point.y,
    dragItem.fItemRect.width, dragItem.fItemRect.height);
    
    Toolkit.getDefaultToolkit().sync();
  }
  
  protected void paintDragOutline() {
    if (fOutlineVisible)
      drawDragOutline (fCurrentPoint);
  }
  
  private void drawActiveRect() {
    if (!fActiveRect.isEmpty()) {
      // Draws two nested frames inset 1 and 2 pixels. Example: a 60x20 rect at (20,80) gives 58x18
      // at (21,81) and 56x16 at (22,82).
      fRameGraphics.drawRect(fActiveRect.x+1, fActiveRect.y+1, fActiveRect.width-2, fActiveRect.height-2);
      fRameGraphics.drawRect(fActiveRect.x+2, fActiveRect.y+2, fActiveRect.width-4, fActiveRect.height-4);
      Toolkit.getDefaultToolkit().sync();
    }
  }
  
  protected void paintActiveRect() {
    // Redraws the current state without changing the flags, and never for the source itself.
    if (fRectVisible)
      if (fCurrentComponent != dragItem.fSourceObject)
        drawActiveRect();
  }
  
  private void setDragOutlineVisible(boolean visible) {
    // The shape is drawn only when the state changes, because a second XOR draw would erase it.
    // The point must not move between the hide and the next show.
    if (fOutlineVisible != visible) {
      drawDragOutline (fCurrentPoint);
      fOutlineVisible = visible;
    }
  }
  
  private void setActiveRectVisible(boolean visible) {
    if (fRectVisible != visible) {
      // While the source is the current component nothing is drawn and the flag stays unchanged.
      if (fCurrentComponent != dragItem.fSourceObject) {
        drawActiveRect();
        fRectVisible = visible;
      }
    }
  }
  
  public void setDragVisible(boolean visible) {
    setDragOutlineVisible(visible);
    setActiveRectVisible(visible);
  }

  //
  // Determines which (if any) component will accept a drag of dropItem at the event coordinates
  //
  public Component getDropTargetAt(Container parent, MouseEvent e, Rectangle activeRect) {
    int count = parent.getComponentCount();
    Component child;
    Point point;
    Component components[] = parent.getComponents();
    Rectangle rect;
    
    // Save off cursor location for later
    point = new Point(e.getX(), e.getY());
    
    // Initialize the call-back rectangle
    activeRect.setBounds(0,0,0,0);
    
    // Check that the point is inside this component
    if (parent != null && parent.contains(e.getX(), e.getY())) {
      
      // Walk down the list of children, doing hit-detection,
      // and then checking that they take a drop
      
      for (int i = 0; i < count; i++)
      {
	child = components[i];
	if (child != null && child.isVisible()) {
	  
	  point.setLocation(e.getX(), e.getY());
	  rect = child.getBounds();
	  
	  // Moves the point into the child's coordinates. Example: (150,40) with child bounds at
	  // (100,10) becomes (50,30).
	  point.translate(-rect.x, -rect.y);
	  
	  if (child.contains(point)) {
	    MouseEvent insideEvent = new MouseEvent((Component) e.getSource(), MouseEvent.MOUSE_DRAGGED,
	      e.getWhen(), e.getModifiers(), point.x, point.y, e.getClickCount(), e.isPopupTrigger());
	    
	    if (child instanceof DropTarget) {
	      if (((DropTarget)child).willReceiveDrag(dragItem.fDropItem, insideEvent, activeRect)) {
		return child;
	      }
	    }
	    if (child instanceof Container) {
	      if (child.isVisible()) {
		// RECURSION!!
		return getDropTargetAt((Container)child, insideEvent, activeRect);
	      }
	    }
	  }
	}
      }
      
      return null;
    }
    return null;
  }

  /**
   * Marks the drag as started and tells an MWFrame owner about it.
   */
  public void startDrag ()
  {
    fDoingDrag = true;
    
    if (fRame instanceof MWFrame) {
      ((MWFrame)fRame).startDrag(dragItem);
    }
  }

  public void mouseDragged (MouseEvent e)
  {
    Component receivingComponent = null;

    // The first drag event records the start point in source coordinates.
    if (fStartPoint.x == -1)
    {
      fStartPoint.x = e.getX();
      fStartPoint.y = e.getY();
      fOffset = new Point();
    }

         if (!fDoingDrag)
            {
                // The drag begins only after more than 2 pixels of movement on either axis.
                // Example: from (10,10) to (12,13) starts it, while (12,12) does not.
                if (Math.abs(fStartPoint.x - e.getX()) > 2 || Math.abs(fStartPoint.y - e.getY()) > 2)
                    startDrag();
                else
                    return ;
            }

    setDragOutlineVisible(false);
    
    fCurrentPoint.x = e.getX() + fXOffset;
    fCurrentPoint.y = e.getY() + fYOffset;

    // While the pointer stays inside the cached active rectangle, the hit test is skipped. Only a
    // source acting as its own target gets a DRAGGING message, reusing fDragMessage with the new
    // event.
    if (!fActiveRect.isEmpty() && fActiveRect.contains(fCurrentPoint))
    {
      if (fCurrentComponent == dragItem.fSourceObject)
      {
                fDragMessage.setMouseEvent(e);
	      ((DropTarget)fCurrentComponent).trackDrag(fDragMessage);
	    }
        setDragOutlineVisible(true);
        return;
    }
    else
    {
        MouseEvent messageEvent = new MouseEvent((Component)e.getSource(), MouseEvent.MOUSE_DRAGGED,
            e.getWhen(), e.getModifiers(), fCurrentPoint.x, fCurrentPoint.y, e.getClickCount(),
            e.isPopupTrigger());

        // The search uses frame coordinates, so the event is rebuilt around fCurrentPoint.
        receivingComponent = getDropTargetAt(fRame, messageEvent, fTempRect);

        if (!fTempRect.isEmpty() && receivingComponent != null)
        {
            fActiveRect.setBounds(fTempRect);

            // The target reports the rectangle in its own coordinates, and it is mapped to frame
            // coordinates to match fCurrentPoint.
            MWUtils.mapFromComponentToComponent(fActiveRect, receivingComponent, fRame);

            if (receivingComponent != dragItem.fSourceObject)
                setActiveRectVisible(true);
        }
        else
        {
            setActiveRectVisible(false);
            fActiveRect.setBounds(0, 0, 0, 0);
            fTempRect.setBounds(0, 0, 0, 0);
        }

        if (receivingComponent != null)
        {
            if (fCurrentComponent != receivingComponent)
            {
                // fOffset becomes the shift from source to target coordinates, and the event is
                // moved by it so each target sees points in its own space.
                fOffset = new Point(e.getX(), e.getY());
                MWUtils.mapFromComponentToComponent(fOffset, dragItem.fSourceObject, receivingComponent);

                fOffset.x = fOffset.x - e.getX();
                fOffset.y = fOffset.y - e.getY();
                e.translatePoint(fOffset.x, fOffset.y);

                exitCurrentComponent(e);

                DragMessage message = new DragMessage(DragMessage.ENTER, dragItem.fDropItem, e, dragItem.fSourceObject);
                ((DropTarget)receivingComponent).trackDrag(message);

                fCurrentComponent = receivingComponent;

                // The message kept here serves the fast path above when the source is its own
                // target.
                if (receivingComponent == dragItem.fSourceObject)
	              fDragMessage = new DragMessage(DragMessage.DRAGGING, dragItem.fDropItem, e, dragItem.fSourceObject);
            }
          else
          {
            e.translatePoint(fOffset.x, fOffset.y);
                DragMessage message = new DragMessage(DragMessage.DRAGGING, dragItem.fDropItem, e, dragItem.fSourceObject);
            ((DropTarget) receivingComponent).trackDrag(message);
          }
        }
        else
        {
          // With no target, the last offset is applied before any EXIT is sent to the previous
          // target.
          e.translatePoint(fOffset.x, fOffset.y);
          exitCurrentComponent(e);
        }
      }

      // Restores the event's original coordinates after the messages were built from it.
      e.translatePoint(-fOffset.x, -fOffset.y);

        setDragOutlineVisible(true);
  }

    public void mouseMoved (MouseEvent e)
    {
    }

    /**
     * The DropTarget that last got ENTER, or null.
     */
    private Component fCurrentComponent;

    private Point fCurrentPoint;  // Temp
    private Point fStartPoint;    // Starting point of drag operation
    private Point fOffset;        // displacement of the drop point from the DragMessage origin
    private int fXOffset;         // offsets for converting between component and screen coords
    private int fYOffset;
    private Frame fRame;
    private Graphics fRameGraphics;
    private boolean fDoingDrag;

    private boolean fOutlineVisible;
    private boolean fRectVisible;

    //
    // Drag feedback state
    //
    private Timer fTimer;
    private Rectangle fActiveRect;
    private Rectangle fTempRect;
    private DragMessage fDragMessage;

    //
    // Components used to animate the whizz back when the drop target is not found
    // The translated point (not the real mouse point) is used to calculate the slope
    //
    private double fIncX;
    private double fCurrentX;
    private double fSlope;
    private double fYIntercept;
}

    private MouseDragger fMouseTracker;

    private Component fSourceObject;

    private Transferable fDropItem;

    private Rectangle fItemRect;

    /**
     * The following routines are for testing drag and drop
     */

    static class DragTester extends MWComponent implements MouseListener
    {
    /**
     * Demo source: pressing inside the test rectangle starts a DragItem of its text.
     */
    public DragTester()
        {
        this.addMouseListener(this);
        }

        public Dimension getPreferredSize()
        {
            return new Dimension(100,100);
        }

        private String fDrawString = "Hi there!";
        private Rectangle fTestRect = new Rectangle(20, 80, 60, 20);

        public void paint(Graphics graphics)
        {
            Rectangle bounds = getBounds();

            bounds.y = 0;
            bounds.x = 0;

            graphics.setColor(Color.pink);
            graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            graphics.setColor(Color.black);
            graphics.drawString(fDrawString, fTestRect.x + 4, fTestRect.y + fTestRect.height - 6);
            graphics.drawRect(fTestRect.x, fTestRect.y, fTestRect.width, fTestRect.height);
        }

        public void mousePressed(MouseEvent e)
        {
            if(fTestRect.contains(e.getPoint()))
            {
            StringSelection contents = new StringSelection(fDrawString);
            // The press point is the grab offset. The new DragItem registers itself on this
            // component for the drag and release that follow.
            new DragItem(this, fTestRect, e.getPoint(), contents);
            }
        }
        public void mouseReleased(MouseEvent e) {}
        public void mouseClicked(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
    }

    static class DropTester extends MWComponent implements DropTarget
    {        
        public Dimension getPreferredSize()
        {
            return new Dimension(100,100);
        }

        private String fDrawString = "Pre-drop";
        private boolean fInside = false;
        private Rectangle fTestRect = new Rectangle(20, 80, 60, 20);

        public void paint(Graphics graphics)
        {
            Rectangle bounds = getBounds();

            bounds.y = 0;
            bounds.x = 0;

            if(fInside)
                graphics.setColor(Color.green);
            else
                graphics.setColor(Color.orange);
            graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            graphics.setColor(Color.black);
            graphics.drawString(fDrawString, fTestRect.x + 4, fTestRect.y + fTestRect.height - 6);
            graphics.drawRect(fTestRect.x, fTestRect.y, fTestRect.width, fTestRect.height);
        }

        /**
         * Accepts only the standard string flavor, only inside the test rectangle, and reports
         * that rectangle as the active area.
         */
        public boolean willReceiveDrag(Transferable dropItem, MouseEvent e, Rectangle activeRect)
        {
            if(dropItem.isDataFlavorSupported(DataFlavor.stringFlavor) && fTestRect.contains(e.getPoint()))
            {
                activeRect.setBounds(fTestRect);
                return true;
            }
            return false;
        }

        public void receiveDrop(Transferable dropItem)
        {
            try
            {
                // Shows the dropped text. A failed transfer leaves the old text, since exceptions
                // are ignored.
                fDrawString = (String) dropItem.getTransferData(DataFlavor.stringFlavor);
                fInside = false;
                repaint();
            }
            catch(Exception e) {}
        }

        /**
         * Turns green on ENTER and back on EXIT, while DRAGGING is ignored.
         */
        public void trackDrag(DragMessage message)
        {
            if (message.getMessageType() == DragMessage.ENTER)
            {
                fInside = true;
                repaint();
            }
            else if (message.getMessageType() == DragMessage.EXIT)
            {
                fInside = false;
                repaint();
            }
        }
    }

    /**
     * Demo frame with one drag source on the left and two drop targets.
     */
    public static void main(String args[])
    {
        MWFrame testFrame = new MWFrame("Drag test");
        testFrame.setSize(400,300);

        DragTester dragTester = new DragTester();
        testFrame.add(dragTester, BorderLayout.WEST);

        DropTester dropTester = new DropTester();
        testFrame.add(dropTester, BorderLayout.EAST);

        dropTester = new DropTester();
        testFrame.add(dropTester, BorderLayout.CENTER);

        testFrame.setVisible(true);
    }
}
