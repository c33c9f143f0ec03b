package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** A scrollbar is a component that allows values between a minimum and a maximum to be selected.
 * <br>Displays a pair of arrows that move by unitIncrement, a track on either side of the thumb that moves by blockIncrement, and a thumb (or "bubble") showing the value relative to the range. The range of possible values, and the initial value are set by calling setValues().
 */
public class MWScrollbar extends MWCanvas implements Adjustable, MouseListener, MouseMotionListener {

  // Scrollbar orientations
  /** Create a vertical scrollbar. @see MWScrollbar#getOrientation() @see MWScrollbar#setOrientation(int) */
  public static final int VERTICAL = 0;
  /** Create a horizontal scrollbar. @see MWScrollbar#getOrientation() @see MWScrollbar#setOrientation(int) */
  public static final int HORIZONTAL = 1;

  // No part of the scrollbar
  public static final int NO_PART = -1;
  
  // Scrollbar parts
  public static final int DECREMENT_ARROW = 0;
  /**
   * Part numbers run from DECREMENT_ARROW (0) to INCREMENT_ARROW (4). They index fRects and are
   * what findPart returns.
   */
  public static final int DECREMENT_PAGE = 1;
  public static final int THUMB = 2;
  public static final int INCREMENT_PAGE = 3;
  public static final int INCREMENT_ARROW = 4;

  // Fixed sleep values
  private static final int INIT_SLEEP = 250;                            // Delay before first auto-repeat
  /**
   * Auto-repeat waits 250 ms after a press, then steps every 25 ms, which is about 40 steps a
   * second while the button is held.
   */
  private static final int SLEEP = 25;                                  // Delay value for auto-repeat
  
  private static int sThreadCount = 0;

  // Scrollbar values
  private int fBlockIncrement;
  private int fMaximum;
  private int fMinimum;
  private int fOrientation;
  private int fUnitIncrement;
  private int fValue;
  private int fVisibleAmount;
  private boolean fThumbProportional;
  /**
   * Holds one rectangle per part, indexed by the part constants, in component coordinates.
   * calcRects rebuilds them, and setValues compares against the THUMB entry to decide what to
   * repaint.
   */
  private Rectangle[] fRects;
  /**
   * Where the thumb was grabbed, relative to the thumb's top-left corner. Dragging keeps this
   * point under the pointer.
   */
  private Point fThumbClickOffset;
  private int fTrackingPart;

  // Dynamic values
  private boolean fMouseDown;
  private Point fMousePoint;
  /**
   * Incremented on every arrow or page press. A ScrollRunner keeps running only while its own ID
   * still matches, so an older runner stops once a newer press starts.
   */
  private int fMouseDownID;

  // Rendering, layout values
  private int fPreferredLength;
  private int fPreferredWidth;
  private int fMinimumLength;
  private int fMinimumWidth;

  // Listeners
  transient AdjustmentListener fAdjustmentListener;

  /**
   * MWScrollbar - Create a new default vertical scrollbar with min = 0, max = 100, and value = 0.
   */
  public MWScrollbar() {
    // Arguments are orientation, value 0, visible amount 10, minimum 0, maximum 100.
    this(VERTICAL, 0, 10, 0, 100);
  }

  /**
   * MWScrollbar - Create a new scrollbar of the specified orientation with min = 0, max = 100, and value = 0.
   * @param orientation Horizontal or vertical see Class Constants
   */
  public MWScrollbar(int orientation) {
    this(orientation, 0, 10, 0, 100);
  }

  /**
   * MWScrollbar - Create a new scrollbar with the specified orientation, value, relative thumb size, min, and max.
   * @param orientation Horizontal or vertical see Class Constants
   * @param value The initial value for this scrollbar's slider.
   * @param visibleAmount The size of the thumb relative to the total scrollbar size (relative to max-min).
   * @param minimum The minimum value for the slider
   * @param maximum the maximum value for the slider
   */ 
  public MWScrollbar(int orientation, int value, int visibleAmount, int minimum, int maximum) {
    // Any orientation other than VERTICAL or HORIZONTAL falls back to VERTICAL.
    switch (orientation) {
      case VERTICAL:
      case HORIZONTAL:
        fOrientation = orientation;
        break;
      default:
        fOrientation = VERTICAL;
        break;
    }
    fTrackingPart = NO_PART;
    // Must exist before setValues runs, because setValues reads fRects[THUMB] when it works out
    // the repaint area.
    fRects = new Rectangle[5];
    for (int i=0; i<5; i++) {
      fRects[i] = new Rectangle();
    }
    // Runs while fMinimum and fMaximum are still both 0, so the old range counts as empty and any
    // non-empty range triggers a full repaint.
    setValues(value, visibleAmount, minimum, maximum);
    // Reads the field after setValues has clamped it, so the block increment is at least 1.
    fBlockIncrement = fVisibleAmount;
    fUnitIncrement = 1;
    fPreferredLength = 200;
    fPreferredWidth = 16;
    fMinimumLength = 22;
    fMinimumWidth = 11;
    fMouseDownID = 0;
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  /** paint (Graphics) Paint the scrollbar.
    * @param g Graphics to draw it to
    */
  public void paint(Graphics g) {
    drawScrollbar(g);
  }

  /** update (Graphics) Update the scrollbar.
    * @param g Graphics to draw it to
    */
  public void update(Graphics g) {
    drawScrollbar(g);
  }

  /*
   * Graphics
   */

  // Draw the scroll bar.
  private void drawScrollbar(Graphics g) {
    calcRects();
    // An empty range (maximum equal to minimum) is drawn like a disabled scrollbar.
    boolean b = isEnabled() && (fMaximum > fMinimum);
    Decorations.drawScrollTrack(g, fRects[DECREMENT_PAGE], DECREMENT_PAGE, fOrientation, b);
    Decorations.drawScrollTrack(g, fRects[INCREMENT_PAGE], INCREMENT_PAGE, fOrientation, b);
    Decorations.drawScrollThumb(g, fRects[THUMB], fOrientation, fTrackingPart == THUMB, b);
    // An arrow looks pressed only while it is being tracked and the pointer is still inside it.
    boolean mouseIn = (fTrackingPart == DECREMENT_ARROW) && 
                      fRects[fTrackingPart].contains(fMousePoint);
    Decorations.drawScrollArrowButton(g, fRects[DECREMENT_ARROW], mouseIn, b, fOrientation, DECREMENT_ARROW);
    mouseIn = (fTrackingPart == INCREMENT_ARROW) && 
                      fRects[fTrackingPart].contains(fMousePoint);
    Decorations.drawScrollArrowButton(g, fRects[INCREMENT_ARROW], mouseIn, b, fOrientation, INCREMENT_ARROW);
  }

  // Calculate the rectangles that correspond to the different parts of the scroll bar.
  private void calcRects() {
    Dimension d = getSize();
    if (fOrientation == VERTICAL) {
      int width = d.width, height = d.height;
      // Track length between the two square arrows. For example, a 16 x 200 vertical bar leaves
      // 200 - 32 = 168 pixels.
      int dendLength = height - 2 * width;

      // Arrows
      fRects[DECREMENT_ARROW].setBounds(0, 0, width, width);
      fRects[INCREMENT_ARROW].setBounds(0, height - width, width, width);

      // If there's room, put in the track and the thumb
      if (dendLength > 0) {
        int thumbLength = thumbLength(d);
        int thumbPos = valueToPos(fValue, d);
        fRects[DECREMENT_PAGE].setBounds(0, width, width, thumbPos);
        fRects[THUMB].setBounds(0, width + thumbPos, width, thumbLength);
        // The increment page takes what is left of the track. With 168 pixels, a 16 pixel thumb
        // and thumbPos 76, that is 76 pixels.
        fRects[INCREMENT_PAGE].setBounds(0, width + thumbPos + thumbLength, width, dendLength - thumbLength - thumbPos);
      }

      // Otherwise, set the track and thumb values to zero
      else {
        fRects[THUMB].setBounds(0, width, width, 0);
        fRects[DECREMENT_PAGE].setBounds(0, width, width, 0);
        fRects[INCREMENT_PAGE].setBounds(0, width, width, 0);
      }
    } else {

      // Do the same thing, for horizontal scrollbars
      int height = d.height, width = d.width;
      int dendLength = width - 2 * height;
      fRects[DECREMENT_ARROW].setBounds(0, 0, height, height);
      fRects[INCREMENT_ARROW].setBounds(width - height, 0, height, height);
      if (dendLength > 0) {
        int thumbLength = thumbLength(d);
        int thumbPos = valueToPos(fValue, d);
        fRects[DECREMENT_PAGE].setBounds(height, 0, thumbPos, height);
        fRects[THUMB].setBounds(height + thumbPos, 0, thumbLength, height);
        fRects[INCREMENT_PAGE].setBounds(height + thumbPos + thumbLength, 0, dendLength - thumbLength - thumbPos, height);
      } else {
        fRects[THUMB].setBounds(height, 0, 0, height);
        fRects[DECREMENT_PAGE].setBounds(height, 0, 0, height);
        fRects[INCREMENT_PAGE].setBounds(height, 0, 0, height);
      }
    }
  }

  // Find the part that the mouse coordinates indicate.
  private int findPart(Point p) {
    int part = NO_PART;
    // Keeps the last match, so where rectangles overlap the higher part number wins.
    for (int i = 0; i < 5; i++) {
      if (fRects[i].contains(p)) {
        part = i;
      }
    }  
    return part;
  }

  // Get the minimum length for the thumb
  private int minimumThumbLength(Dimension d) {
    if (d == null) { d = getSize(); }
    // The thumb is never shorter than the bar is wide, or half that width under appearance 1.
    int thumbLength = (fOrientation == VERTICAL) ? d.width : d.height;
    // Appearance 1 uses a half-width minimum thumb
    if (PlatformInfo.getAppearance() == 1) { thumbLength /= 2; }
    return thumbLength;
  }

  // Get the length of the current thumb
  private int thumbLength(Dimension d) {
    if (d == null) { d = getSize(); }
    int dendLength = (fOrientation == VERTICAL) ? (d.height - 2 * d.width) : (d.width - 2 * d.height);
    int sbWidth = (fOrientation == VERTICAL) ? d.width : d.height;
    if (dendLength < 0) { dendLength = 0; }
    // setValues keeps visibleAmount at 1 or more, so totalRange is at least 1 even when the range
    // is empty.
    int totalRange = fMaximum - fMinimum + fVisibleAmount;
    // Example: 168 * 10 / (100 - 0 + 10) = 15 by integer division, which the next line raises to
    // the 16 pixel minimum.
    int thumbLength = dendLength * fVisibleAmount / totalRange;
    if (thumbLength < minimumThumbLength(d)) { thumbLength = minimumThumbLength(d); }
    return thumbLength;
  }

  // Convert a pixel location on the scrollbar to a corresponding value
  private int posToValue(int pos, Dimension d) {
    if (d == null) { d = getSize(); }
    int dendLength = (fOrientation == VERTICAL) ? (d.height - 2 * d.width) : (d.width - 2 * d.height);
    int totalRange;
    // A proportional thumb maps the whole track over max - min + visibleAmount. A thumb held at
    // its minimum size instead maps the track minus the thumb over max - min, so the thumb's start
    // can reach the end of the track.
    if (thumbLength(d) > minimumThumbLength(d)) {
      totalRange = fMaximum - fMinimum + fVisibleAmount;
    } else {
      dendLength -= thumbLength(d);
      totalRange = fMaximum - fMinimum;
    }
    // Example: 168 pixel track with a 16 pixel minimum thumb leaves 152 pixels, so pos 76 gives 76
    // * 100 / 152 + 0 = 50.
    return pos * totalRange / dendLength + fMinimum;
  }

  // Convert a value for the scrollbar to a corresponding pixel location
  private int valueToPos(int value, Dimension d) {
    // Returns early for the minimum. With an empty range every value is clamped to the minimum, so
    // the division below is never reached with max - min = 0.
    if (value == fMinimum) {
      return 0;
    } else {
      if (d == null) { d = getSize(); }
      int dendLength = (fOrientation == VERTICAL) ? (d.height - 2 * d.width) : (d.width - 2 * d.height);
      // Pins the maximum so the thumb ends exactly at the track end, whatever the rounding. In
      // between, value 50 maps back to 152 * 50 / 100 = 76.
      if (value == fMaximum) {
        return dendLength - thumbLength(d);
      } else {
        int totalRange;
        if (thumbLength(d) > minimumThumbLength(d)) {
          totalRange = fMaximum - fMinimum + fVisibleAmount;
        } else {
          dendLength -= thumbLength(d);
          totalRange = fMaximum - fMinimum;
        }
        return dendLength * (value - fMinimum) / totalRange;
      }
    }
  }

  /*
   * Value and parameter access
   */

  // Set the current value without changing anything else
  private void setValueInternal(int value) {
    // Only clamps and stores the value. It does no repaint and sends no event, so callers do both.
    if (value < fMinimum) { value = fMinimum; }
    if (value > fMaximum) { value = fMaximum; }
    fValue = value;
  }

  public boolean getThumbProportional() { return fThumbProportional; }
  
  public boolean isThumbProportional() { return fThumbProportional; }

  /** Set the thumbProportional property.
    * @param thumbProportional The new value of the property.
    */
  public synchronized void setThumbProportional(boolean thumbProportional) {
    fThumbProportional = thumbProportional;
  }

  // Change the current value either internally or as called from one of the "scroll" buttons
  private void adjustValue(int loc) {
    Rectangle r = null;
    int changed = 0, type = 0, value = 0;
    // The lock covers only the value change. The event is sent after the lock is released, so
    // listeners do not run while holding it.
    synchronized(this) {
      value = fValue;
      switch (loc) {
        case DECREMENT_ARROW:
          value -= fUnitIncrement;
          if (value < fMinimum) { value = fMinimum; }
          // These part constants are reused for their numbers as AdjustmentEvent types: 2 is
          // UNIT_DECREMENT, 3 is BLOCK_DECREMENT, 4 is BLOCK_INCREMENT and 1 is UNIT_INCREMENT.
          type = THUMB;
          break;
        case DECREMENT_PAGE:
          value -= fBlockIncrement;
          if (value < fMinimum) { value = fMinimum; }
          type = INCREMENT_PAGE;
          break;
        case INCREMENT_PAGE:
          value += fBlockIncrement;
          if (value > fMaximum) { value = fMaximum; }
          type = INCREMENT_ARROW;
          break;
        case INCREMENT_ARROW:
          value += fUnitIncrement;
          if (value > fMaximum) { value = fMaximum; }
          type = DECREMENT_PAGE;
          break;
      }
      if (value != fValue) {
        // Repaints the union of the old and new thumb rectangles, plus 3 pixels at each end along
        // the axis.
        r = new Rectangle(fRects[THUMB]);
        setValueInternal(value);
        calcRects();
        r = r.union(fRects[THUMB]);
        if (fOrientation == VERTICAL) {
          r.grow(0, 3);
        } else {
          r.grow(3, 0);
        }
        changed = 1;
        // Takes the value after clamping, so the event reports what was actually stored.
        value = fValue;
      }
    }
    if (changed != 0) {
      processAdjustmentEvent(new AdjustmentEvent(this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, value));
      repaint(r.x, r.y, r.width, r.height);
    }
  }

  /** Get the preferred size of this scrollbar based on its current orientation. */
  public Dimension getPreferredSize() {
    if (fOrientation == VERTICAL) {
      return new Dimension(fPreferredWidth, fPreferredLength);
    } else {
      return new Dimension(fPreferredLength, fPreferredWidth);
    }
  }

  // Get the minimum size of this scrollbar for the current orientation.
  public Dimension getMinimumSize() {
    if (fOrientation == VERTICAL) {
      return new Dimension(fMinimumWidth, fMinimumLength);
    } else {
      return new Dimension(fMinimumLength, fMinimumWidth);
    }
  }

  // Get the current preferred width.
  public int getPreferredWidth() {
    return fPreferredWidth;
  }

  /** Get the current block increment. This is the amount that the value will change if the scrollbar pages up or down.
    * @return int Block increment @see MWScrollbar#setBlockIncrement(int) @see MWScrollbar#getUnitIncrement()
    */
  public int getBlockIncrement() {
    return fBlockIncrement;
  }

  /** Set the current block increment. This is the amount that the value will change if the scrollbar pages up or down.
    * @param  v Block increment @see MWScrollbar#getBlockIncrement() @see MWScrollbar#getUnitIncrement()
    */
  public synchronized void setBlockIncrement(int v) {
    fBlockIncrement = v;
  }

  /** Get the max for this scrollbar.
    * @return Maximum @see MWScrollbar#setMaximum(int) @see MWScrollbar#getMinimum()
    */
  public int getMaximum() {
    return fMaximum;
  }

  /** Set the max for this scrollbar.
    * @param v Maximum @see MWScrollbar#getMaximum() @see MWScrollbar#setMinimum(int)
    */
  public synchronized void setMaximum(int v) {
    // Passes through setValues, so the value is clamped again and maximum is raised to minimum if
    // it would fall below it.
    setValues(fValue, fVisibleAmount, fMinimum, v);
  }

  /** Get the min for this scrollbar.
    * @return Minimum @see MWScrollbar#setMinimum(int) @see MWScrollbar#getMaximum()
    */
  public int getMinimum() {
    return fMinimum;
  }

  /** Set the min for this scrollbar.
    * @param v Minimum @see MWScrollbar#getMinimum() @see MWScrollbar#setMaximum(int)
    */
  public synchronized void setMinimum(int v) {
    setValues(fValue, fVisibleAmount, v, fMaximum);
  }

  /** Get the orientation for this scrollbar, either VERTICAL or HORIZONTAL.
    * @return VERTICAL or HORIZONTAL. @see MWScrollbar#setOrientation(int)
    */
  public int getOrientation() {
    return fOrientation;
  }

  /** Set the orientation for this scrollbar, either VERTICAL or HORIZONTAL.
    * @param o VERTICAL or HORIZONTAL. @see MWScrollbar#getOrientation()
    */
  public synchronized void setOrientation(int o) {
    // Values other than VERTICAL and HORIZONTAL are ignored.
    switch (o) {
      case VERTICAL:
      case HORIZONTAL:
        if (fOrientation != o) {
          fOrientation = o;
          calcRects();
        }
    }
  }

  /** Get the current unit increment. This is the amount that the value will change when the scrollbar steps up or down.
    * @return int Unit increment @see MWScrollbar#setUnitIncrement(int) @see MWScrollbar#getBlockIncrement()
    */
  public int getUnitIncrement() {
    return fUnitIncrement;
  }

  /** Set the current unit increment. This is the amount that the value will change when the scrollbar steps up or down.
    * @param v Unit increment @see MWScrollbar#getUnitIncrement() @see MWScrollbar#setBlockIncrement(int)
    */
  public synchronized void setUnitIncrement(int v) {
    fUnitIncrement = v;
  }

  /** Get the current value for this scrollbar.
    * @return int Value @see MWScrollbar#setValue(int)
    */
  public int getValue() {
    return fValue;
  }

  /** Set the current value for this scrollbar.
    * @param v Value @see MWScrollbar#getValue()
    */
  public void setValue(int v) {
    setValues(v, fVisibleAmount, fMinimum, fMaximum);
  }

  /** Enable or disable the scrollbar, repainting it if the state changes.
    * @param b Enable or disable the scrollbar.
    */
  public void setEnabled(boolean b) {
    if (b != isEnabled()) {
      super.setEnabled(b);
      repaint();
    }
  }

  /** Get the current visible amount for this scrollbar. This is the part of the scrollbar's total range that the
    * thumb covers. The thumb thus represents about visibleAmount values.
    * @return Visible amount @see MWScrollbar#setVisibleAmount(int)
    */
  public int getVisibleAmount() {
    return fVisibleAmount;
  }

  /** Set the current visible amount for this scrollbar. This is the part of the scrollbar's total range that the
    * thumb covers. The thumb thus represents about visibleAmount values.
    * @param v Visible amount. @see MWScrollbar#getVisibleAmount() @see MWScrollbar#setMaximum(int) @see MWScrollbar#setMinimum(int)
    */
  public synchronized void setVisibleAmount(int v) {
    setValues(fValue, v, fMinimum, fMaximum);
  }

  /** setValues() Set all the parameters for this scrollbar at once.
    * @param value The initial value for this scrollbar's slider. @see MWScrollbar#getValue()
    * @param visibleAmount The size of the thumb relative to the total scrollbar size (relative to max-min). @see MWScrollbar#getVisibleAmount()
    * @param minimum The minimum value for the slider @see MWScrollbar#getMinimum()
    * @param maximum the maximum value for the slider @see MWScrollbar#getMaximum()
    */
  public synchronized void setValues(int value, int visibleAmount, int minimum, int maximum) {

    // Check for errors
    if (maximum < minimum) { maximum = minimum; }
    if (visibleAmount < 1) { visibleAmount = 1; }
    if (value < minimum) { value = minimum; }
    if (value > maximum) { value = maximum; }

    // Must be read before the fields are overwritten.
    boolean wasEmptyRange = (fMaximum == fMinimum);

    // Set all the values
    fValue = value;
    fVisibleAmount = visibleAmount;
    fMinimum = minimum;
    fMaximum = maximum;

    // If the maximum and minimum have changed from being equal to not being equal, or vice versa, repaint the whole thing
    if ((maximum == minimum) != wasEmptyRange) {
      repaint();
    } else {
      // If the thumb position is different, repaint a pending damage rect
      Dimension d = getSize();
      int thumbLength = thumbLength(d);
      // fRects[THUMB] still holds the geometry from the last calcRects, so comparing against it
      // shows whether the thumb moved or resized.
      int thumbPos = valueToPos(value, d);
      int oldPos, oldLength;
      if (fOrientation == VERTICAL) {
        oldPos = fRects[THUMB].y;
        oldLength = fRects[THUMB].height;
        // Adds the arrow size so thumbPos is in component coordinates, like fRects.
        thumbPos += d.width;
      } else {
        oldPos = fRects[THUMB].x;
        oldLength = fRects[THUMB].width;
        thumbPos += d.height;
      }
      if((oldPos != thumbPos) || (oldLength != thumbLength)) {
        // The two page rectangles surround the thumb, so their union covers the whole track.
        Rectangle r = new Rectangle(fRects[DECREMENT_PAGE]).union(fRects[INCREMENT_PAGE]);
        repaint(r.x, r.y, r.width, r.height);
      }
    }
  }

  /*
   * Action and event handlers
   */

  /** Add an adjustment listener to this scrollbar. This is how the scrollbar lets you know it has been changed.
    * @param l AdjustmentListener
    */
  public void addAdjustmentListener(AdjustmentListener l) {
    fAdjustmentListener = AWTEventMulticaster.add(fAdjustmentListener, l);
  }

  /** Remove an adjustment listener from this scrollbar.
    * @param l AdjustmentListener
    */  
  public void removeAdjustmentListener(AdjustmentListener l) {
    fAdjustmentListener = AWTEventMulticaster.remove(fAdjustmentListener, l);
  }

  /** Process an adjustment event. Give the event to the listener if any.
    * @param e AdjustmentEvent
    */
  protected void processAdjustmentEvent(AdjustmentEvent e) {
    if (fAdjustmentListener != null) {
      fAdjustmentListener.adjustmentValueChanged(e);
    }
  }

  // When a button is held down, this is called repeatedly, but only if we're still down
  private void scrollAdjust() {
    // Rechecked because repeat events already queued may be dispatched after the button has been
    // released.
    if (fMouseDown) {
      adjustValue(fTrackingPart);
    }
  }

  // Handle mouse events as they happen

  public void mouseClicked(MouseEvent e) {
    // Do nothing
  }
  
  public void mouseEntered(MouseEvent e) {
    // Do nothing
  }

  public void mouseExited(MouseEvent e) {
    // Do nothing
  }

  // The mouse is down. Check for arrow scroll
  public void mousePressed(MouseEvent e) {
    Point p = e.getPoint();
    int part = findPart(p);
    // Presses do nothing while the bar is disabled or the range is empty.
    if (isEnabled() && fMaximum > fMinimum) {
      switch (part) {
        case DECREMENT_ARROW:
        case DECREMENT_PAGE:
        case INCREMENT_PAGE:
        case INCREMENT_ARROW:
          fTrackingPart = part;
          fMousePoint = p;
          fMouseDown = true;
          synchronized(this) {
            if (part == DECREMENT_ARROW || part == INCREMENT_ARROW) {
              Rectangle r = fRects[part];
              repaint(r.x, r.y, r.width, r.height);
            }
            // The first step happens right away. The runner only repeats it after INIT_SLEEP.
            adjustValue(part);
            // Incrementing first ends any runner left over from an earlier press.
            fMouseDownID++;
            ScrollRunner runner = new ScrollRunner(fMouseDownID);
            Thread t = new Thread(runner);
            t.setName("MWScrollbar@" + Integer.toHexString(this.hashCode()));
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
          }
          break;
        case THUMB:
          fTrackingPart = THUMB;
          Rectangle r = fRects[THUMB];
          repaint(r.x, r.y, r.width, r.height);
          // Reuses the press point, shifted so it is relative to the thumb.
          fThumbClickOffset = p;
          fThumbClickOffset.translate(-fRects[THUMB].x, -fRects[THUMB].y);
          break;
        default:
          break;
      }
    }
  }

  // The mouse is no longer down. Reset states and repaint as needed
  public void mouseReleased(MouseEvent e) {
    if (fTrackingPart == THUMB) {
      fTrackingPart = NO_PART;
      Rectangle r = fRects[THUMB];
      repaint(r.x, r.y, r.width, r.height);
    } else if (fTrackingPart != NO_PART) {

      synchronized(this) {
        // Clearing this ends the runner loop and makes queued ScrollAdjustEvents do nothing.
        fMouseDown = false;
        switch (fTrackingPart) {
          case DECREMENT_ARROW:
          case INCREMENT_ARROW:
            Rectangle r = fRects[fTrackingPart];
            fTrackingPart = NO_PART;
            repaint(r.x, r.y, r.width, r.height);
            break;
          default:
            fTrackingPart = NO_PART;
            break;
        }
        fTrackingPart = NO_PART;
      }
    }
  }

  // The mouse moved without a button down. This does nothing
  public void mouseMoved(MouseEvent e) {
    // Do nothing
  }

  // The mouse was dragged. Act accordingly
  public void mouseDragged(MouseEvent e) {
    Point p = e.getPoint();
    Dimension d = getSize();

    // Drag the thumb.
    if (fTrackingPart == THUMB) {
      // Subtracts the grab offset and the arrow size to get the thumb's start along the track.
      // posToValue takes positions in that same frame.
      int thumbPos = (fOrientation == VERTICAL) ? (p.y - fThumbClickOffset.y - d.width) : (p.x - fThumbClickOffset.x - d.height);
      int value = posToValue(thumbPos, d);
      if (value < fMinimum) { value = fMinimum; }
      if (value > fMaximum) { value = fMaximum; }
      if (value != fValue) {

        // Repaint as needed
        Rectangle r = new Rectangle(fRects[THUMB]);
        setValueInternal(value);
        calcRects();
        r = r.union(fRects[THUMB]);
        if (fOrientation == VERTICAL) {
          r.grow(0, 3);
        } else {
          r.grow(3, 0);
        }
        // The repaint is requested before listeners see the TRACK event.
        repaint(r.x, r.y, r.width, r.height);

        // Send the change
        processAdjustmentEvent(new AdjustmentEvent(this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, fValue));
      }
    } else if (fTrackingPart != NO_PART) {

      // Track whether the mouse is inside the pressed part; repaint an arrow when that changes.
      boolean inPart = fRects[fTrackingPart].contains(fMousePoint);
      // The runner reads fMousePoint, so moving outside the pressed part pauses the repeat until
      // the pointer returns.
      fMousePoint = p;
      if (fRects[fTrackingPart].contains(p) != inPart && (fTrackingPart == DECREMENT_ARROW || fTrackingPart == INCREMENT_ARROW)) {
        Rectangle r = fRects[fTrackingPart];
        repaint(r.x, r.y, r.width, r.height);
      }
    }
  }

  /*
   * Repeating the arrow action when buttons are pressed
   */

  // The runner that does the repeated action if a button is pressed
  private class ScrollRunner implements Runnable {
    private int fRunnerID;
    ScrollRunner(int id) {
      fRunnerID = id;
    }
    public void run() {
      try {
        // An interrupt or any other exception during the initial wait ends the runner without
        // stepping.
        Thread.sleep(INIT_SLEEP);
      } catch (Exception e) {
        return;
      }
      // Stops when the button is released or a newer press has taken over.
      while (fMouseDown && fRunnerID == fMouseDownID) {
        try {
          // A page rectangle shrinks as the thumb moves toward the pointer, so page repeat stops
          // once the thumb reaches the pointer.
          if (fMouseDown && fTrackingPart != NO_PART && fTrackingPart != THUMB && fRects[fTrackingPart].contains(fMousePoint)) {
            // The step is not taken on this thread. It is posted as an event whose dispatch calls
            // scrollAdjust.
            QueueEvent e = new ScrollAdjustEvent(MWScrollbar.this);
            QueueEvent.postQueueEvent(e);
          }
          Thread.sleep(SLEEP);
        } catch (Exception e) {
          return;
        }
      }
    }
  }

  // The event that is posted to the queue. When the event is dispatched, this calls scrollAdjust
  private static class ScrollAdjustEvent extends QueueEvent {
    private MWScrollbar scrollbar;
    public void dispatch() {
      scrollbar.scrollAdjust();
    }
    ScrollAdjustEvent(MWScrollbar sb) {
      scrollbar = sb;
      scrollbar = sb;
    }
  }
}
