/*
 * Shows a list of strings in a floating panel next to a reference component, and tracks a
 * committed selected index and a separate hilited index that follows the mouse or the arrow keys.
 * show() measures the free space around the given region inside its top-level window. It picks a
 * placement and the number of visible rows, and turns on the vertical scrollbar when not every
 * item fits. One EventHandler takes the mouse, motion, key and scrollbar events: moving the mouse
 * hilites rows through selectAtPoint, and releasing the button commits the hilite and collapses
 * the panel. Dragging above or below the panel starts a worker thread that posts queue events,
 * each scrolling one unit. fAutoScrollId ends earlier workers: drags that change direction
 * increment it, and a release sets it to zero. paint() draws fLinesVis rows, starting at the
 * scrollbar's value.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.FloaterPanel;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * The MWPopupList component displays a list of items in a floating panel.
 */
public class MWPopupList extends FloaterPanel implements ItemSelectable, MWHelpListener {

   /**
    * Sentinel for both fSelectedIndex and fHilitedIndex when no row is selected or hilited;
    * setSelectedIndex accepts it as well as real indices.
    */
   public final static int NO_ITEM = -1;
   /**
    * One-pixel frame width, used as the panel inset and subtracted in every row, width and
    * hit-test calculation below.
    */
   private final static int BORDER_WIDTH = 1;
   /**
    * Appended to each item when measuring width in getPreferredSize, and half its width becomes
    * the left text indent in paint, so text gets some padding on both sides.
    */
   private final static String SPACER_CHAR = "3";
   private final static Insets INSETS = new Insets(BORDER_WIDTH, BORDER_WIDTH,
                                                   BORDER_WIDTH, BORDER_WIDTH);
   /**
    * Milliseconds between auto scroll steps; each step moves the scrollbar by its unit increment,
    * so with an increment of 1 the list moves at most about 1000 / 25 = 40 rows per second.
    */
   private final static int SLEEP = 25;

   // Ancillary classes
   private class AutoScroller implements Runnable {
      /**
       * Id captured when the worker starts; once the list's fAutoScrollId differs, the loop ends,
       * though one more event may still be posted because the check comes before the sleep.
       */
      private int fId;
      /**
       * Direction handed to every AutoScrollAdjustEvent this worker posts.
       */
      private boolean fScrollDown;
      /** <code>run</code> waits SLEEP milliseconds and then posts an
       * auto scroll event to the AWT event queue, repeating as long as
       * <code>fId</code> is the list's current auto scroll id.
       *
       * @see Runnable
       */
      AutoScroller(int id, boolean scrollDown) {
         fId = id;
         fScrollDown = scrollDown;
      }

      public void run() {
         // fAutoScrollId is volatile and read here without holding the list's lock, so a change
         // made by the drag or release handler is seen on the next pass.
         while (fAutoScrollId == fId) {
            try {
               // An interrupt only cuts the sleep short; the loop still runs until the id changes.
               Thread.sleep(SLEEP);
            }
            catch (InterruptedException e) {
            }
            // The worker does not touch the scrollbar itself; the posted event's dispatch() does
            // the scrolling.
            QueueEvent.postQueueEvent(new AutoScrollAdjustEvent(MWPopupList.this, fScrollDown));
         }
      }
   }

   private static class AutoScrollAdjustEvent extends QueueEvent {
      private MWPopupList list;
      private boolean fScrollDown;

      /** <code>dispatch()</code> moves <code>list</code>'s scrollbar by one
       *  unit and, if its value changed, makes a call to
       *  <code>fHandler</code>'s
       *  <code>adjustmentValueChanged()</code> method.
       *
       * @see QueueEvent
       */
      AutoScrollAdjustEvent(MWPopupList list, boolean scrollDown) {
         this.list = list;
         this.list = list;
         fScrollDown = scrollDown;
      }

      @Override
      public void dispatch() {
         // The starting value is kept so that an adjustment is only reported when setValue
         // actually moved the scrollbar.
         int start = list.fScrollbar.getValue();
         int increm = list.fScrollbar.getUnitIncrement();
         // Upward scrolling reports UNIT_DECREMENT; the downward branch replaces it with
         // UNIT_INCREMENT.
         int type = AdjustmentEvent.UNIT_DECREMENT;

         if (fScrollDown) {
            list.fScrollbar.setValue(start + increm);
            type = AdjustmentEvent.UNIT_INCREMENT;
         }
         else {
            list.fScrollbar.setValue(start - increm);
         }

         if (list.fScrollbar.getValue() != start) {
            AdjustmentEvent e = new AdjustmentEvent(list.fScrollbar,
                                                    AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type,
                                                    list.fScrollbar.getValue());
            // Calls the list's handler directly, which repaints the list area for the new scroll
            // position.
            list.fHandler.adjustmentValueChanged(e);
         }
      }
   }

   /** Event Handler for Adjustments, Mouse Actions and Keys
    */
   private static class EventHandler extends MouseAdapter
      implements MouseMotionListener, AdjustmentListener, KeyListener {
      private MWPopupList list;

      EventHandler(MWPopupList list) {
         this.list = list;
         this.list = list;
      }

      @Override
      public void adjustmentValueChanged(AdjustmentEvent e) {
         // Any scrollbar movement, whether from the user or from auto scrolling, repaints the
         // whole row area but not the scrollbar.
         list.updateListArea();
      }

      @Override
      public void mousePressed(MouseEvent e) {
         Point p = e.getPoint();
         // A press only moves the hilite; the selection is committed on release.
         list.selectAtPoint(p.x, p.y);
      }

      // mouse has been released...
      @Override
      public void mouseReleased(MouseEvent ev) {
         Point pt = ev.getPoint();
         // Uses the same lock as mouseDragged, so the scroll id and the direction flags are reset
         // together.
         synchronized (list) {
            // stop the popup list from autoscrolling
            list.fAutoScrollId = 0;
            // Clearing the flags means that the next drag outside the panel is seen as a change
            // and starts a fresh scroller.
            list.fIsAbove = false;
            list.fIsBelow = false;
         }
         // the selectAtPoint sets the hilite and commitSelection
         // sets the selection
         list.selectAtPoint(pt.x, pt.y);
         // Commits the hilite recomputed at the release point; releasing outside the panel leaves
         // the hilite at NO_ITEM, so the selection stays as it was.
         list.commitSelection();

         list.collapse();
         // The owner is told about the collapse only when one is set.
         if (list.getFloaterOwner() != null) {
            list.getFloaterOwner().floaterAutoCollapsed(list);
         }
      }

      @Override
      public void mouseClicked(MouseEvent e) {
         Point p = e.getPoint();
         list.selectAtPoint(p.x, p.y);
      }

      @Override
      public void mouseMoved(MouseEvent e) {
         Point p = e.getPoint();
         // Plain mouse moves also hilite the row under the pointer.
         list.selectAtPoint(p.x, p.y);
      }

      @Override
      public void mouseDragged(MouseEvent e) {

         Point pt = e.getPoint();
         Dimension s = list.getSize();
         synchronized (list) {
            // Above means the pointer is over the top edge (y < 0); below means it is at or past
            // the bottom (y >= height).
            boolean above = pt.y < 0;
            boolean below = pt.y >= s.height;
            // we set the list's scrolling direction here...
            if (above != list.fIsAbove) {
               // stopping scrolling in one direction and start in another
               list.fAutoScrollId++;
               // The id was just incremented, which stops any running scroller. Example: dragging
               // out over the top makes above true while the flag is false, so the id goes 0 -> 1
               // and a worker with id 1 scrolls up; dragging back inside bumps it to 2, worker 1
               // exits and none is started.
               list.fIsAbove = above;
               if (list.fIsAbove && list.fScrollbar.isVisible()) {
                  // A worker is started only when the list is not already scrolled to the top.
                  if (list.fScrollbar.getValue() > list.fScrollbar.getMinimum()) {
                     // start a new thread up
                     Thread scroller = new Thread(list.new AutoScroller(list.fAutoScrollId, false));
                     // The thread name holds the handler's hash so that workers can be told apart.
                     scroller.setName(new StringBuffer("MWPopupListAutoScroll@").append(Integer.toHexString(this.hashCode())).toString());
                     scroller.setPriority(Thread.MIN_PRIORITY);
                     scroller.start();
                  }
               }
            }
            else if (below != list.fIsBelow) {
               // stopping scrolling in one direction and start in another
               list.fAutoScrollId++;
               // Reached only when the above state did not change in this event; works like the
               // upward case, but for the bottom edge.
               list.fIsBelow = below;
               if (list.fIsBelow && list.fScrollbar.isVisible()) {
                  // The maximum set in show() is the item count minus the visible rows, that is,
                  // the last possible first row.
                  if (list.fScrollbar.getValue() <
                      list.fScrollbar.getMaximum()) { // start a new thread up
                     Thread scroller = new Thread(list.new AutoScroller(list.fAutoScrollId, true));
                     scroller.setName(new StringBuffer("MWPopupListAutoScroll@").append(Integer.toHexString(this.hashCode())).toString());
                     scroller.setPriority(Thread.MIN_PRIORITY);
                     scroller.start();
                  }
               }
            }
         }
         // update the hilite for the current point
         list.selectAtPoint(pt.x, pt.y);
      }

      @Override
      public void keyPressed(KeyEvent e) {
         switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
               // Only an exact ALT modifier collapses; other modifier combinations fall through to
               // normal movement.
               if (e.getModifiers() == KeyEvent.ALT_MASK) { // ALT-UP, collapse the popup
                  collapseList();
                  break;
               }

               if (list.getItemCount() > 0) {
                  // With suppression on, movement starts from the hilite; otherwise it starts from
                  // the selection, which each step commits.
                  int index = list.fSuppressTemporary ? list.fHilitedIndex : list.fSelectedIndex;
                  // Pressing Up with nothing hilited jumps to the last item.
                  if (list.fHilitedIndex == NO_ITEM) {
                     list.fHilitedIndex = (list.getItemCount() - 1);
                  }
                  else {
                     // Clamped at the first row: from index 0 the hilite stays 0.
                     if (index > 0) {
                        list.fHilitedIndex = index - 1;
                     }
                     else {
                        list.fHilitedIndex = 0;
                     }
                  }
                  // The hilited row is scrolled into view before repainting so the repaint shows
                  // the new scroll position.
                  list.scrollToHilite();
                  list.repaint();

                  // Without suppression each arrow step commits at once and fires an ItemEvent.
                  if (!list.fSuppressTemporary) {
                     list.commitSelection();
                  }
               }
               break;

            case KeyEvent.VK_DOWN:
               if (e.getModifiers() == KeyEvent.ALT_MASK) { // ALT-DOWN
                  collapseList();
                  break;
               }

               if (list.getItemCount() > 0) {
                  int index = list.fSuppressTemporary ? list.fHilitedIndex : list.fSelectedIndex;
                  // Pressing Down with nothing hilited jumps to the first item.
                  if (list.fHilitedIndex == NO_ITEM) {
                     list.fHilitedIndex = 0;
                  }
                  else {
                     // Clamped at the last row, so Down on the final item keeps it hilited.
                     if (index < list.getItemCount() - 1) {
                        list.fHilitedIndex = index + 1;
                     }
                     else {
                        list.fHilitedIndex = list.getItemCount() - 1;
                     }
                  }
                  list.scrollToHilite();
                  list.repaint();

                  if (!list.fSuppressTemporary) {
                     list.commitSelection();
                  }
               }
               break;

            case KeyEvent.VK_ESCAPE:
               // Escape collapses without committing; with suppression on, the hilite is
               // discarded.
               collapseList();
               break;

            case KeyEvent.VK_ENTER:
               // With suppression, Enter is what commits; without it, the arrow keys have already
               // committed.
               if (list.fSuppressTemporary) {
                  list.commitSelection();
               }
               collapseList();
               break;

            case KeyEvent.VK_F1:
               // A registered help listener takes precedence; otherwise the list handles help
               // itself, and since it is an MWHelpListener its doCSHelp opens the viewer for it.
               if (list.fHelpListener != null) {
                  list.fHelpListener.doCSHelp(new EventObject(list));
               }
               else {
                  list.doCSHelp(new EventObject(list));
               }
               break;
         }
      }

      @Override
      public void keyReleased(KeyEvent e) {
      }

      @Override
      public void keyTyped(KeyEvent e) {
      }

      // collapse the popup list and give focus back to its owner
      private void collapseList() {
         list.collapse();
         if (list.getFloaterOwner() != null) {
            list.getFloaterOwner().floaterAutoCollapsed(list);

            // Focus and a repaint go back to the owner only when it is an AWT Component.
            if (list.getFloaterOwner() instanceof Component) {
               ((Component) list.getFloaterOwner()).requestFocus();
               ((Component) list.getFloaterOwner()).repaint();
            }
         }
      }
   }

   // Member variables
   private Vector fItems;
   /**
    * Committed selection. Item listeners hear of changes only through commitSelection;
    * setSelectedIndex and the item-editing methods change it silently.
    */
   private int fSelectedIndex;
   /**
    * Row under the mouse or keyboard cursor, painted with the selection colours; show() resets it
    * to the selection.
    */
   private int fHilitedIndex; // separate from the selected index
   /**
    * Number of rows shown; set in show() (all items, or what fitToHeight allows) and used for the
    * preferred height and the paint loop.
    */
   private int fLinesVis;

   /**
    * Reused and returned by getPreferredSize; its old width carries into the next call, so apart
    * from the window cap the width never shrinks.
    */
   private Dimension fPrefSize;

   /**
    * When true, show() and getPreferredSize force the width passed to show().
    */
   private boolean fUseOwnersWidth;
   /**
    * When true, arrow keys only move the hilite and Enter commits it.
    */
   private boolean fSuppressTemporary;

   private MWScrollbar fScrollbar;

   private EventHandler fHandler = new EventHandler(this);
   /**
    * Volatile because AutoScroller threads poll it without a lock.
    */
   private volatile int fAutoScrollId;
   /**
    * Last known drag position relative to the top and bottom edges; the drag handler compares with
    * these to detect a change.
    */
   private boolean fIsAbove;
   private boolean fIsBelow;

   /**
    * Chain of listeners built with AWTEventMulticaster; null while none are registered.
    */
   private ItemListener fItemListener;
   private String fHelpTopicKey;
   private MWHelpListener fHelpListener;

   public MWPopupList(boolean useOwnersWidth) {
      // The scroll layout places the scrollbar added below under the "Vertical" key.
      setLayout(new MWScrollLayout());
      // Hidden until show() places it.
      setVisible(false);

      setFont(Decorations.getFont(Decorations.FONT_CONTROL));

      fItems = new Vector();
      fSelectedIndex = NO_ITEM;
      fHilitedIndex = NO_ITEM;

      fUseOwnersWidth = useOwnersWidth;

      fLinesVis = 0;
      fPrefSize = new Dimension();

      fItemListener = null;
      fAutoScrollId = 0;
      fIsAbove = false;
      fIsBelow = false;

      fScrollbar = new MWScrollbar(MWScrollbar.VERTICAL);
      fScrollbar.addAdjustmentListener(fHandler);
      add(fScrollbar, "Vertical");
      // Starts hidden; show() turns it on only when not every item fits.
      fScrollbar.setVisible(false);

      // The one handler gets mouse, motion and key events, as well as the scrollbar's adjustments.
      addMouseListener(fHandler);
      addMouseMotionListener(fHandler);
      addKeyListener(fHandler);
   }

   public MWPopupList() {
      this(false);
   }

   /**
    * Show the popup list in the region given by the x,y,width & height
    * within the referenceComp.
    */
   public void show(Component referenceComp, int x, int y, int width, int height) {

      // Note: x & y are relative to referenceComp here, x, y, width, height
      // represent a bounds within the referenceComp.

      Window w = MWUtils.getTopLevelWindow(referenceComp);
      // If the component has no top-level window, placement is skipped and the panel opens at (0,
      // 0) relative to the reference component.
      int spaceAboveRefComp = 0;
      int availableHeight;
      int popupListHeight;
      int objectBelow;
      int lh;
      int lx = 0;
      int ly = 0;

      if (w != null) {
         // Get an absolute representation of the reference Component's position
         Rectangle refBounds = MWUtils.boundsInOtherComponent(referenceComp, w);

         Insets insets = w.getInsets();

         // The window height, clipped to the screen bottom: a window at screen y 700 and 500 high
         // on a 1080-pixel screen gets 1080 - 700 = 380.
         availableHeight = w.getSize().height;
         Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();

         Point p = MWUtils.getTopLevelWindow(referenceComp).getLocationOnScreen();

         if ((availableHeight + p.y) > scr.height) {
            availableHeight = scr.height - p.y;
         }

         // Determine how much space we have for the popup on the top & bottom
         // of the referenceComp.
         refBounds.x += x;
         // refBounds now holds the requested region in window coordinates.
         refBounds.y += y;
         refBounds.width = width;
         refBounds.height = height;

         // Now determine the actual dimenions once you get past the insets
         spaceAboveRefComp = refBounds.y - insets.top;
         // After taking off the bottom inset, objectBelow is the gap from the region's bottom to
         // the window's bottom: 400 - 8 = 392, then 392 - 100 - 20 = 272 for a region at y 100 and
         // 20 high.
         availableHeight -= insets.bottom;
         objectBelow = availableHeight - refBounds.y - refBounds.height;

         // Determine placement of popup list, preferring to display under the referenceComp

         // Determine if we're going to completely use up the preferred size.
         fLinesVis = fItems.size(); // Set to the number of items.
         // With fLinesVis set to every item, this is the height of the whole list.
         popupListHeight = getPreferredSize().height;
         if (popupListHeight <= objectBelow) {
            // 1st choice, -1 = border overlap
            lx = x;
            // Below the region; the one-pixel overlap makes the panel's top border share the
            // region's bottom edge.
            ly = y + height - BORDER_WIDTH;
         }
         // 2nd choice
         else if (popupListHeight <= spaceAboveRefComp) {
            lh = popupListHeight;
            lx = x;
            // The full list fits above, so the panel's bottom edge meets the region's top edge.
            ly = y - lh;
         }
         // need to dynamicly fit the height
         else if (spaceAboveRefComp > objectBelow) {
            lx = x;
            // Neither side holds the whole list, so the larger side is used and fitToHeight cuts
            // the rows; the scrollbar is turned on further down.
            fitToHeight(spaceAboveRefComp);
            lh = getPreferredSize().height;
            ly = y - lh;
         }
         else {
            // place it below the click
            lx = x;
            fitToHeight(objectBelow);
            ly = y + height - BORDER_WIDTH;
         }

      }

      // Set the hilited item == selected item
      fHilitedIndex = fSelectedIndex;

      // set the scrollbar settings
      if (fLinesVis == fItems.size()) {
         // Every item is visible, so no scrollbar is needed.
         fScrollbar.setVisible(false);
      }
      else {
         // The maximum is the last possible first row. Example: 20 items, 6 visible rows,
         // selection 10 gives a range of 0 to 14, and rows 10 to 15 are shown.
         fScrollbar.setValues(fSelectedIndex, fLinesVis, 0, (fItems.size() - fLinesVis));
         // A page equals the visible rows; scrollToHilite relies on this to know how many rows are
         // on screen.
         fScrollbar.setBlockIncrement(fLinesVis);
         fScrollbar.setVisible(true);
      }

      // when the bounds width to be used is the owner's width, then
      // either use the owner's width or the current preferred width,
      // using the larger of the widths
      if (getUseOwnersWidth() || fPrefSize.width < width) {
         // The width passed in wins when owner width is requested or when it is wider than the
         // current preferred width.
         fPrefSize.width = width;
      }
      // The location is relative to referenceComp, the same as the region.
      super.show(referenceComp, lx, ly);

   }

   public void show(Component referenceComp)

   {
      Dimension d = referenceComp.getSize();
      // Uses the whole component as the region.
      this.show(referenceComp, 0, 0, d.width, d.height);
   }

   public boolean getUseOwnersWidth() {
      return fUseOwnersWidth;
   }

   public void setUseOwnersWidth(boolean useOwnersWidth) {
      fUseOwnersWidth = useOwnersWidth;
   }

   public boolean getSuppressTemporarySelections() {
      return fSuppressTemporary;
   }

   public void setSuppressTemporarySelections(boolean suppress) {
      fSuppressTemporary = suppress;
   }

   public void addItem(String item) {
      if (item != null) {
         fItems.addElement(item);
         // Null items are ignored; the first item added becomes the selection.
         if (fSelectedIndex == NO_ITEM) {
            fSelectedIndex = fItems.size() - 1;
         }
      }
   }

   public void insertItem(String item, int index) {
      if (item != null) {
         fItems.insertElementAt(item, index);
         // Inserting at or before the selection shifts it: selection 2, insert at 1, selection
         // becomes 3. With no selection, inserting leaves it as NO_ITEM.
         if (fSelectedIndex >= index) {
            fSelectedIndex++;
         }
      }
   }

   public void removeItem(int index) {
      // Out-of-range indices are ignored, including the -1 that removeItem(String) passes when the
      // item is not found.
      if (index >= 0 && index < fItems.size()) {
         fItems.removeElementAt(index);
         if (fItems.size() == 0) {
            fSelectedIndex = NO_ITEM;
         }
         else if (fSelectedIndex == index) { // If the selected index is removed, then the first
            // item becomes selected.
            fSelectedIndex = 0;
         }
         else if (fSelectedIndex > index) {
            // Removing a row above the selection keeps the same item selected.
            fSelectedIndex--;
         }
      }
   }

   public void removeItem(String item) {
      if (item != null) {
         // Vector.indexOf matches by equals, so only the first equal item is removed.
         removeItem(fItems.indexOf(item));
      }
   }

   public void removeAllItems() {
      // Due to the algorithm for removing items above, this will work.
      while (fItems.size() > 0) {
         // Removing index 0 each time always ends with the selection set to NO_ITEM.
         removeItem(0);
      }
   }

   public String getItem(int index) {
      String item = null;
      // Returns null for any out-of-range index, including NO_ITEM.
      if (index >= 0 && index < fItems.size()) {
         item = (String) fItems.elementAt(index);
      }
      return item;
   }

   public void setItem(String item, int index) {
      if (item != null && index >= 0 && index < fItems.size()) {
         // Replaces text only; the selection and hilite indices are left as they are.
         fItems.setElementAt(item, index);
      }
   }

   public int getItemCount() {
      return fItems.size();
   }

   public int getSelectedIndex() {
      return fSelectedIndex;
   }

   public void setSelectedIndex(int index) {
      // Other values are ignored; no ItemEvent is fired and the hilite is not changed.
      if ((index >= 0 && index < fItems.size()) || index == NO_ITEM) {
         fSelectedIndex = index;
      }
   }

   public String getSelectedItem() {
      return getItem(getSelectedIndex());
   }

   @Override
   public Object[] getSelectedObjects() {
      Object[] selObj;
      if (fSelectedIndex == NO_ITEM) {
         // An empty array, not null, when nothing is selected.
         selObj = new Object[0];
      }
      else {
         selObj = new Object[1];
         selObj[0] = fItems.elementAt(fSelectedIndex);
      }
      return selObj;
   }

   @Override
   public void addItemListener(ItemListener listener) {
      fItemListener = AWTEventMulticaster.add(fItemListener, listener);
   }

   @Override
   public void removeItemListener(ItemListener listener) {
      fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
   }

   /** <code>fitToHeight</code> sets <code>fLinesVis</code> to the
    * number of lines that fit into the given height (at least one).
    */
   private void fitToHeight(int height) {
      int windowInsets = 2 * BORDER_WIDTH;

      Font f = getFont();
      FontMetrics fm = (f != null) ? getFontMetrics(f) : null;

      // A fallback of 1 avoids dividing by zero when there is no font.
      int fontHeight = (fm != null) ? fm.getHeight() : 1;
      height -= windowInsets;
      // Example: a height of 100 minus 2 for the borders is 98, and 98 / 15 gives 6 lines.
      int lines = (height / fontHeight);
      // At least one row, even when the height is too small or negative.
      if (lines < 1) {
         fLinesVis = 1;
      }
      else {
         fLinesVis = lines;
      }
   }

   @Override
   public Insets getInsets() {
      // The same static Insets instance is returned on every call.
      return INSETS;
   }

   @Override
   public Dimension getPreferredSize() {
      Component w = MWUtils.getTopLevelWindow(this);
      Font f = getFont();
      FontMetrics fm = (f != null) ? getFontMetrics(f) : null;
      // The previous width is kept before the reset, so the result can grow but is not narrowed
      // below it.
      int width = fPrefSize.width;

      fPrefSize.width = 0;
      fPrefSize.height = 0;

      Rectangle r = null;
      if (w != null) {
         r = w.getBounds();
         if (r != null) {
            // The width is later capped at the top-level window's width minus 12.
            r.width -= 12;
         }
      }

      // Without font metrics the size covers only the borders (plus the scrollbar).
      if (fm != null) {

         // Calculate preferred height based on displayed lines.
         fPrefSize.height += fm.getHeight() * fLinesVis;

         // Width is the width of the widest string.
         for (int i = 0; i < fItems.size(); i++) {
            String s = (String) fItems.elementAt(i);
            // Example: an 80-pixel item plus a 7-pixel spacer is 87; borders make it 89, and a
            // 15-pixel scrollbar makes it 104.
            int sw = fm.stringWidth(s + SPACER_CHAR);
            if (sw > fPrefSize.width) {
               fPrefSize.width = sw;
            }
         }
      }

      fPrefSize.width += 2 * BORDER_WIDTH;
      fPrefSize.height += 2 * BORDER_WIDTH;

      // Depends on the scrollbar's visibility at the moment of the call, which show() sets only
      // after measuring.
      if (fScrollbar.isVisible()) {
         fPrefSize.width += fScrollbar.getPreferredWidth();
      }
      // when the bounds width to be used is the owner's width, then
      // either use the owner's width or the current preferred width,
      // using the larger of the widths
      if (getUseOwnersWidth() || fPrefSize.width < width) {
         fPrefSize.width = width;
      }

      if (r != null) {
         // The window cap is applied last, so it overrides even the owner's width.
         fPrefSize.width = Math.min(fPrefSize.width, r.width);
      }

      return fPrefSize;
   }

   public void paintOneCell(int hIndex) {
      Font f = getFont();
      FontMetrics fm = (f != null) ? getFontMetrics(f) : null;
      int fontHeight = (fm != null) ? fm.getHeight() : 0;
      int x = BORDER_WIDTH;
      int h = fontHeight;
      int y;
      int w;

      if (fScrollbar.isVisible()) {
         // Rows are drawn at BORDER_WIDTH + n * fontHeight; repainting from n * fontHeight with
         // height fontHeight + 1 covers that one-pixel offset.
         y = (hIndex - fScrollbar.getValue()) * fontHeight;
         // The width stops at the scrollbar's left edge, so the scrollbar is not repainted.
         w = fScrollbar.getLocation().x - 2 * BORDER_WIDTH + 1;
      }
      else {
         y = hIndex * fontHeight;
         w = getSize().width - 2 * BORDER_WIDTH;
      }
      repaint(x, y, w, h + 1);
   }

   public void updateListArea() {
      int x = BORDER_WIDTH;
      int y = BORDER_WIDTH;
      // The full interior inside the frame is repainted.
      int h = getSize().height - 2 * BORDER_WIDTH;
      int w;
      if (fScrollbar.isVisible()) {
         w = fScrollbar.getLocation().x - 2 * BORDER_WIDTH + 1;
      }
      else {
         w = getSize().width - 2 * BORDER_WIDTH;
      }

      repaint(x, y, w, h);
   }

   @Override
   public void paint(Graphics g) {
      // Get instance member variables
      int width = getSize().width;
      int height = getSize().height;

      int xPos;
      int lineDescent;
      int linePos, lineHeight;
      int linesDrawn;

      Rectangle clipRect;

      Font f = getFont();
      FontMetrics fm = (f != null) ? getFontMetrics(f) : null;

      // Save the old clipping rect
      clipRect = g.getClipBounds();

      // Draw frame
      g.setColor(Color.black);
      // One-pixel black frame around the whole panel.
      g.drawRect(0, 0, width - 1, height - 1);

      // Drawing individual items
      g.setColor(Color.black);

      if (fm != null) {
         // Text starts half a spacer width in from the border.
         xPos = fm.stringWidth(SPACER_CHAR) / 2 + BORDER_WIDTH;
         // The baseline is the row top plus the font ascent.
         lineDescent = fm.getAscent();
         linePos = BORDER_WIDTH;
         lineHeight = fm.getHeight();

         // clip off the scrollbar (if there is one)
         if (fScrollbar.isVisible()) {
            // The clip leaves out the scrollbar so the full-width row fills below do not paint
            // over it.
            g.clipRect(BORDER_WIDTH, BORDER_WIDTH, fScrollbar.getLocation().x - BORDER_WIDTH,
                       height - 2 * BORDER_WIDTH);
         }
         else {
            g.clipRect(BORDER_WIDTH, BORDER_WIDTH, (width - 2 * BORDER_WIDTH),
                       (height - 2 * BORDER_WIDTH));
         }

         for (linesDrawn = 0; linesDrawn < fLinesVis; linesDrawn++) {
            // The first row drawn is the scrollbar's value, so the hilite and the rows shift
            // together when scrolling.
            int itemIndex = fScrollbar.isVisible() ? fScrollbar.getValue() + linesDrawn
               : linesDrawn;
            // The hilited index has a tinted bg
            if (itemIndex == fHilitedIndex) {
               g.setColor(Decorations.getColor(Decorations.SELECTION));
            }
            else {
               g.setColor(Decorations.getColor(Decorations.LIST_BG));
            }
            // The background is filled for every visible row, even rows past the last item.
            g.fillRect(BORDER_WIDTH, linePos, width - 2 * BORDER_WIDTH, lineHeight);

            // Only draw a string at this if they are less than the
            // number of items we can actually draw.
            if (itemIndex < fItems.size()) {
               // Now you only need highlighted foreground if you're the
               // item that's currently hilited.
               if (itemIndex == fHilitedIndex) {
                  g.setColor(Decorations.getColor(Decorations.SELECTED_TEXT));
               }
               else {
                  g.setColor(Decorations.getColor(Decorations.WINDOW_TEXT));
               }

               g.drawString((String) fItems.elementAt(itemIndex), xPos, linePos + lineDescent);

               // The extra focus rectangle is drawn only for the hilited row and only when
               // PlatformInfo reports appearance 1.
               if (itemIndex == fHilitedIndex
                   && PlatformInfo.getAppearance() == 1) {
                  Decorations.drawFocusRect(g, BORDER_WIDTH, linePos,
                                            width - 2 * BORDER_WIDTH - BORDER_WIDTH, lineHeight
                                                                                     - BORDER_WIDTH);
               }

            }

            linePos += lineHeight;
         }
      }

      // Restore clip rect
      g.setClip(clipRect);

      // Children such as the scrollbar are painted after the original clip is restored.
      super.paint(g);

   }

   /**
    * MWPopupList Helpers
    */

   /**   Scroll the highlighted item into view
    */
   private void scrollToHilite() {
      if (fScrollbar.isVisible()) {
         // Example: with value 10 and a page of 6, rows 10 to 15 show; hiliting 8 sets the value
         // to 8, and hiliting 16 sets it to 16 - 6 + 1 = 11.
         if (fHilitedIndex < fScrollbar.getValue()) {
            fScrollbar.setValue(fHilitedIndex);
            updateListArea();
         }
         else if (fHilitedIndex >= (fScrollbar.getValue() + fScrollbar.getBlockIncrement())) {
            fScrollbar.setValue(fHilitedIndex - fScrollbar.getBlockIncrement() + 1);
            updateListArea();
         }
      }
   }

   private void commitSelection() {
      // Commits only a real row that differs from the selection, so listeners get one event per
      // change.
      if (fHilitedIndex != NO_ITEM && fHilitedIndex != fSelectedIndex) {
         fSelectedIndex = fHilitedIndex;

         if (fItemListener != null) {
            ItemEvent itemEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                                fItems.elementAt(fSelectedIndex),
                                                ItemEvent.SELECTED);

            fItemListener.itemStateChanged(itemEvent);
         }
      }
   }

   private void selectAtPoint(int x, int y) {
      int width = getSize().width;
      int height = getSize().height;

      Font f = getFont();
      FontMetrics fm = (f != null) ? getFontMetrics(f) : null;
      int fontHeight = (fm != null) ? fm.getHeight() : 1;
      int prevHilitedItem;

      // Check if the point is in the list
      if (y <= 0 || y >= height - 1 || x <= 0 || x >= width - 1) {
         // A point on or outside the frame clears the hilite and repaints only the row that lost
         // it.
         prevHilitedItem = fHilitedIndex;
         fHilitedIndex = NO_ITEM;
         paintOneCell(prevHilitedItem);
         return;
      }

      // Example: with a font height of 15, y = 33 gives (33 - 1) / 15 = 2, plus a scroll value of
      // 10 gives row 12.
      int hilite = (y - BORDER_WIDTH) / fontHeight;
      if (fScrollbar.isVisible()) {
         hilite += fScrollbar.getValue();
      }

      // Both the old row and the new row are repainted, but only when the hilite moves.
      if (hilite != fHilitedIndex) {
         prevHilitedItem = fHilitedIndex;
         fHilitedIndex = hilite;

         paintOneCell(prevHilitedItem);
         paintOneCell(fHilitedIndex);
      }

   }

   public void doCSHelp(EventObject helpEvent) {
      Object source = helpEvent.getSource();
      // Only sources that are MWHelpListeners open the help viewer; F1 passes the list itself,
      // which is one.
      if (source instanceof MWHelpListener) {
         FactoryUtils.invokeCSHelpViewer(source);
      }
   }

   /**
    * Methods to implement MWHelpListener interface.
    */
   public String getHelpTopicKey() {
      return fHelpTopicKey;
   }

   public void setHelpTopicKey(String helpCategory) {
      fHelpTopicKey = helpCategory;
   }

   public void addHelpListener(MWHelpListener listener) {
      // Holds a single listener; adding another replaces it.
      fHelpListener = listener;
   }

   public void removeHelpListener(MWHelpListener listener) {
      // Clears only when the same listener is passed; otherwise nothing changes.
      if (fHelpListener == listener) {
         fHelpListener = null;
      }
   }

}
