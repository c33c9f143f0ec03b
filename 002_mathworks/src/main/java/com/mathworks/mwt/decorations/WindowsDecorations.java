/*
 * Supplies a font, a color table and painting routines for bevels, labels, button images,
 * checkboxes, radio buttons, scrollbars, sliders, popups and combo boxes, each drawn with java.awt
 * Graphics into a rectangle or point given by the caller. A static initializer fills the shared
 * palette once per class load, using live SystemColor values when PlatformInfo.getPlatform()
 * returns 1 and fixed RGB values otherwise. The painting routines then read those static fields,
 * directly or through getColor ids. Most routines translate the Graphics to the target origin,
 * draw in local coordinates and translate back, so the caller's origin is restored on return. The
 * popup and combo controls reuse the scroll arrow button, which draws a scroll bevel and then an
 * arrow.
 */
package com.mathworks.mwt.decorations;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.image.FilteredImageSource;

/**
 * WindowsDecorations primarily contains drawing routines.
 */
class WindowsDecorations extends PlatformDecorations {

  /**
   * Arrow directions used by drawScrollArrow; up and down share the row-by-row branch, left and
   * right share the column-by-column branch.
   */
  private static final int kUp = 0;
  private static final int kLeft = 1;
  private static final int kDown = 2;
  private static final int kRight = 3;

  // Default UI font
  private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);
  // Default UI colors
  private static Color sWindow;
  /**
   * Static palette shared by all instances; each field is assigned exactly once in the static
   * initializer below, in both branches.
   */
  private static Color sWindowText;
  private static Color sDialog;
  private static Color sControl;
  private static Color sControlText;
  private static Color sControlLtHilite;
  private static Color sControlHilite;
  private static Color sControlShadow;
  private static Color sControlDkShadow;
  private static Color sScrollbar;
  private static Color sTextHighlight;
  private static Color sTextHighlightText;
  private static Color sText;
  private static Color sTextText;
  private static Color sInactiveText;

  /**
   * Edge length in pixels of the checkbox and radio button squares; the border lines scale with
   * it, but the checkmark strokes in drawCheckbox are fixed coordinates laid out for 13.
   */
  private int fChecksize = 13;

  static {
    // Figure out & instantiate UI colors & fonts
    boolean useSystemColors = (PlatformInfo.getPlatform() == 1);

    // The branch is chosen by the raw platform code from PlatformInfo; any value other than 1 gets
    // the hard-coded grey palette.
    if (useSystemColors) {
      // System colors
      sWindow = SystemColor.window;
      sWindowText = SystemColor.windowText;
      sDialog = SystemColor.control;
      sControl = SystemColor.control;
      sControlText = SystemColor.controlText;
      sControlLtHilite = SystemColor.controlLtHighlight;
      sControlHilite = SystemColor.controlHighlight;
      sControlShadow = SystemColor.controlShadow;
      sControlDkShadow = SystemColor.controlDkShadow;

      // The test is a plain substring search for "95" anywhere in the os.name property.
      if (System.getProperty("os.name").indexOf("95") != -1) {
        // Flat scrollbars in Windows 95
        sScrollbar = SystemColor.scrollbar;
      } else {
        // Lighten the scrollbar color for the track background
        int r = SystemColor.scrollbar.getRed();
        int g = SystemColor.scrollbar.getGreen();
        int b = SystemColor.scrollbar.getBlue();
        // Moves each channel halfway toward 255 with integer division, e.g. a channel of 192
        // becomes 192 + (63 / 2) = 223, so the track is always at least as light as the system
        // scrollbar color.
        r = r + ((255 - r) / 2);
        g = g + ((255 - g) / 2);
        b = b + ((255 - b) / 2);
        sScrollbar = new Color(r, g, b);
      }
      sTextHighlight = SystemColor.textHighlight;
      sTextHighlightText = SystemColor.textHighlightText;
      // Text areas take the window background color rather than a separate text background.
      sText = SystemColor.window;
      sTextText = SystemColor.textText;
      sInactiveText = SystemColor.textInactiveText;
    } else {
      // Hardcoded colors
      sWindow = Color.white;
      sWindowText = Color.black;
      sDialog = new Color(195, 195, 195);
      sControl = new Color(195, 195, 195);
      sControlText = Color.black;
      sControlLtHilite = Color.white;
      sControlHilite = new Color(195, 195, 195);
      sControlShadow = new Color(130, 130, 130);
      sControlDkShadow = Color.black;
      // Fixed track color, used where the system branch would lighten SystemColor.scrollbar.
      sScrollbar = new Color(225, 225, 225);
      sTextHighlight = new Color(0, 0, 128);
      sTextHighlightText = Color.white;
      sText = Color.white;
      sTextText = Color.black;
      sInactiveText = new Color(130, 130, 130);
    }
  }

  Font getFont(int id) {
    Font font = null;

    // Only id 0 has a font; other ids yield null
    switch (id) {
      case 0:
        font = DEFAULT_FONT;
        break;
    }

    return font;
  }

  /**
   * Maps a numeric id to a palette color; ids 0 and 2 both give the window color, 1 and 6 both
   * give the control color, and ids outside 0 to 18 return null.
   */
  Color getColor(int id) {
    Color color = null;

    switch (id) {
      case 0:
      case 2:
        color = sWindow;
        break;
      case 1:
        color = sControl;
        break;
      case 3:
        // A fixed AWT gray, not taken from the palette.
        color = Color.gray;
        break;
      case 4:
        color = sTextHighlight;
        break;
      case 5:
        color = sTextHighlightText;
        break;
      case 6:
        color = sControl;
        break;
      case 7:
        color = sControlLtHilite;
        break;
      case 8:
        color = sControlHilite;
        break;
      case 9:
        color = sControlShadow;
        break;
      case 10:
        color = sControlDkShadow;
        break;
      case 11:
        color = sWindowText;
        break;
      case 12:
        color = sText;
        break;
      case 13:
        color = sTextText;
        break;
      case 14:
        color = sInactiveText;
        break;
      // Ids 15 to 18 read SystemColor directly, so they follow the system caption colors even when
      // the hard-coded palette is in use.
      case 15:
        color = SystemColor.activeCaption;
        break;
      case 16:
        color = SystemColor.activeCaptionText;
        break;
      case 17:
        color = SystemColor.inactiveCaption;
        break;
      case 18:
        color = SystemColor.inactiveCaptionText;
        break;
    }

    return color;
  }

  /**
   * Draws an unselected label; the seven-argument overload does the work with isSelected false.
   */
  void drawLabel(Graphics g,
                 String label,
                 int x,
                 int y,
                 boolean pressed,
                 boolean active) {
    drawLabel(g, label, x, y, pressed, active, false);
  }

  /**
   * Button labels use the same rendering as plain labels.
   */
  void drawButtonLabel(Graphics g, String label, int x, int y, boolean pressed, boolean active) {
    drawLabel(g, label, x, y, pressed, active);
  }

  /**
   * y is the text baseline passed straight to drawString. Active text uses the highlight text
   * color when selected and the control text color otherwise. Inactive text ignores pressed and
   * isSelected.
   */
  private void drawLabel(Graphics g,
                         String label,
                         int x,
                         int y,
                         boolean pressed,
                         boolean active,
                         boolean isSelected) {

    if (label == null) {
      return;
    }

    if (active) {
      if (isSelected)
        g.setColor(sTextHighlightText);
      else {
        g.setColor(sControlText);
      }
      if (pressed) {
        // Pressed state is down and indented
        g.drawString(label, x + 1, y + 1);
      } else {
        g.drawString(label, x, y);
      }
    } else {
      // Disabled text is drawn embossed
      g.setColor(sControlLtHilite);
      // The light copy goes one pixel down-right first and the shadow copy is drawn over it at the
      // original spot, so only a light edge shows and the text looks embossed.
      g.drawString(label, x + 1, y + 1);
      g.setColor(sControlShadow);
      g.drawString(label, x, y);
    }
  }

  /**
   * Draws a two-pixel 3D border and fills the face; pressed or selected swaps the light and dark
   * sides so the button looks sunken. For a 20x10 bounds the face is fillRect(2, 2, 16, 6),
   * leaving two pixels of border on each side.
   */
  void drawButtonBevel(Graphics g,
                       Rectangle bounds,
                       boolean isPressed,
                       boolean isSelected,
                       boolean isActive) {

    // A selected button gets the lighter face color whether or not it is pressed.
    Color fill = isSelected ? sControlLtHilite : sControl;
    Color nw_outline = (!isPressed && !isSelected) ? sControlLtHilite : sControlDkShadow;
    Color nw_inline = (!isPressed && !isSelected) ? sControlHilite : sControlShadow;
    Color se_outline = (!isPressed && !isSelected) ? sControlDkShadow : sControlLtHilite;
    Color se_inline = (!isPressed && !isSelected) ? sControlShadow : sControlHilite;


    // From here the lines use coordinates local to the bounds, with x and y holding the width and
    // height.
    g.translate(bounds.x, bounds.y);

    int x = bounds.width;
    int y = bounds.height;

    // draw outside
    g.setColor(nw_outline);
    // The north-west lines stop one pixel short of the far corners, and the south-east lines below
    // cover those corners.
    g.drawLine(0, y - 2, 0, 0);
    g.drawLine(1, 0, x - 2, 0);

    // draw outside highlight
    g.setColor(se_outline);
    g.drawLine(x - 1, 0, x - 1, y - 1);
    g.drawLine(x - 2, y - 1, 0, y - 1);

    // draw inside
    g.setColor(nw_inline);
    g.drawLine(1, y - 3, 1, 1);
    g.drawLine(2, 1, x - 3, 1);

    // draw inside hightlight
    g.setColor(se_inline);
    g.drawLine(x - 2, 1, x - 2, y - 2);
    g.drawLine(x - 3, y - 2, 1, y - 2);

    // draw face;
    g.setColor(fill);
    g.fillRect(2, 2, x - 4, y - 4);

    // Restores the caller's origin; a return placed before this line would leave the Graphics
    // translated.
    g.translate(-bounds.x, -bounds.y);
  }

  /**
   * Toolbar variant with a one-pixel border. The top and left lines run to the full width and
   * height, and the right and bottom lines then redraw the pixels they share near the far corners.
   * The face fill starts at 1 instead of 2.
   */
  void drawTBButtonBevel(Graphics g,
                         Rectangle bounds,
                         boolean isPressed,
                         boolean isSelected,
                         boolean isActive) {

    Color fill = isSelected ? sControlLtHilite : sControl;
    Color nw_outline = (!isPressed && !isSelected) ? sControlLtHilite : sControlDkShadow;
    Color se_outline = (!isPressed && !isSelected) ? sControlShadow : sControlHilite;


    g.translate(bounds.x, bounds.y);

    int x = bounds.width;
    int y = bounds.height;

    // draw top and left outside
    g.setColor(nw_outline);

    g.drawLine(0, y, 0, 0);
    g.drawLine(1, 0, x, 0);


    // draw right and bottom outside
    g.setColor(se_outline);

    g.drawLine(x - 1, 1, x - 1, y - 1);
    g.drawLine(x - 1, y - 1, 1, y - 1);

    // draw face;
    g.setColor(fill);
    g.fillRect(1, 1, x - 2, y - 2);

    g.translate(-bounds.x, -bounds.y);
  }

  /**
   * Draws an image, shifted one pixel down-right when pressed. Only the inactive case uses the
   * images cache, which is returned so the caller can pass it back on later calls; pressed and
   * active calls return it untouched, possibly null.
   */
  Image[] drawButtonImage(Image[] images,
                          Graphics g,
                          Image img,
                          int x,
                          int y,
                          boolean pressed,
                          boolean active) {
    if (img == null)
      return images;

    // pressed is checked before active, so a pressed image is drawn shifted even when inactive.
    if (pressed)
      g.drawImage(img, x + 1, y + 1, this);
    else if (active)
      g.drawImage(img, x, y, this);
    else {
      // Inactive images are drawn embossed from cached filtered copies
      images = buildCache(img, images);
      // Same embossing order as disabled labels: highlight copy offset by one pixel, shadow copy
      // on top at x, y.
      g.drawImage(images[0], x + 1, y + 1, this);
      g.drawImage(images[1], x, y, this);
    }

    return images;
  }

  /**
   * Creates a two-slot array when given null and fills only the empty slots, so a partially filled
   * cache is completed and a full one is returned as is. Slots are not checked against img, so the
   * caller must keep one array per image.
   */
  private Image[] buildCache(Image img, Image images[]) {
    if (images == null) {
      images = new Image[2];
    }

    if (images[0] == null) { /* Hilite cache */
      // Each copy comes from the instance's createImage over a FilteredImageSource that runs img
      // through HiliteFilter with one palette color; the wait blocks until the copy is ready to
      // draw.
      images[0] = createImage(new FilteredImageSource(img.getSource(),
          new HiliteFilter(sControlLtHilite)));
      waitForImage(images[0]);
    }

    if (images[1] == null) { /* Shadow cache */
      images[1] = createImage(new FilteredImageSource(img.getSource(),
          new HiliteFilter(sControlShadow)));
      waitForImage(images[1]);
    }

    return images;
  }

  /**
   * Returns the cache argument unchanged; the image is drawn through the Graphics-only overload,
   * which builds no lasting cache.
   */
  MWImageResource[] drawButtonImage(MWImageResource[] cache, Graphics g, MWImageResource img,
                                    int x, int y, boolean pressed, boolean active) {
    if (img != null)
      drawButtonImage(g, img.getImage(), x, y, pressed, active);
    return cache;
  }

  /**
   * Passes a null cache, so each inactive call builds and waits for both filtered copies again and
   * then discards them.
   */
  void drawButtonImage(Graphics g,
                       Image img,
                       int x,
                       int y,
                       boolean pressed,
                       boolean active) {
    drawButtonImage(null, g, img, x, y, pressed, active);
  }

  /**
   * Blocks on a MediaTracker built on this instance until img finishes loading. The same id is
   * used to add and to wait, so only this image is awaited. Returns false only if the wait throws,
   * and true for a null image.
   */
  private boolean waitForImage(Image img) {
    boolean loaded = true;

    if (img != null) {
      MediaTracker tracker = new MediaTracker(this);

      tracker.addImage(img, 2013);
      try {
        tracker.waitForID(2013);
      } catch (Exception e) {
        loaded = false;
      }

    }

    return loaded;
  }

  /**
   * Always 13 in the shown code, since fChecksize is never reassigned.
   */
  int getChecksize() {
    return fChecksize;
  }

  /**
   * Draws a sunken square of fChecksize pixels at x, y. The inside is white when active and not
   * pressed, and the light grey highlight otherwise. With the size 13 the inside fill is
   * fillRect(2, 2, 9, 9).
   */
  void drawCheckbox(Graphics g,
                    int x,
                    int y,
                    boolean pressed,
                    boolean checked,
                    boolean indeterminate,
                    boolean active) {

    g.translate(x, y);

    // draw background
    if ((active && pressed) || !active)
      g.setColor(sControlHilite);
    else
      g.setColor(Color.white);
    g.fillRect(2, 2, fChecksize - 4, fChecksize - 4);

    // draw border
    g.setColor(sControlShadow);
    // Outer shadow and inner dark shadow on the top and left, then outer light and inner highlight
    // on the bottom and right, give a two-pixel sunken border.
    g.drawLine(0, fChecksize - 2, 0, 0);
    g.drawLine(1, 0, fChecksize - 2, 0);

    g.setColor(sControlDkShadow);
    g.drawLine(1, fChecksize - 3, 1, 1);
    g.drawLine(2, 1, fChecksize - 3, 1);

    g.setColor(sControlLtHilite);
    g.drawLine(0, fChecksize - 1, fChecksize - 1, fChecksize - 1);
    g.drawLine(fChecksize - 1, fChecksize - 2, fChecksize - 1, 0);

    g.setColor(sControlHilite);
    g.drawLine(1, fChecksize - 2, fChecksize - 2, fChecksize - 2);
    g.drawLine(fChecksize - 2, fChecksize - 3, fChecksize - 2, 1);

    // draw checkmark and/or indeterminacy
    if (checked || indeterminate) {
      // Indeterminate state reuses the checkmark shape drawn in the shadow color, as does a
      // checked but inactive box.
      if (!active || indeterminate)
        g.setColor(sControlShadow);
      else
        g.setColor(sControlText);

      // Three stacked pairs of strokes, each one pixel lower, make a checkmark three pixels thick
      // inside the 13-pixel box.
      g.drawLine(3, 5, 5, 7);
      g.drawLine(6, 6, 9, 3);
      g.drawLine(3, 6, 5, 8);
      g.drawLine(6, 7, 9, 4);
      g.drawLine(3, 7, 5, 9);
      g.drawLine(6, 8, 9, 5);
    }

    g.translate(-x, -y);
  }

  /**
   * Radio button counterpart of drawCheckbox, with the same background and mark color rules. With
   * size 13 the background is fillOval(1, 1, 10, 10) and the dot is fillOval(4, 4, 4, 4).
   */
  void drawRadiobutton(Graphics g,
                       int x,
                       int y,
                       boolean pressed,
                       boolean checked,
                       boolean indeterminate,
                       boolean active) {

    g.translate(x, y);

    // draw background
    if ((active && pressed) || !active)
      g.setColor(sControlHilite);
    else
      g.setColor(Color.white);
    g.fillOval(1, 1, fChecksize - 3, fChecksize - 3);

    // draw border
    g.setColor(sControlShadow);
    // The dark arcs cover the upper-left half from 45 degrees, and the light arcs cover the
    // lower-right half from 225 degrees. The inner arcs span 185 degrees instead of 180, so they
    // overlap slightly where the halves meet.
    g.drawArc(0, 0, fChecksize - 1, fChecksize - 1, 45, 180);

    g.setColor(sControlDkShadow);
    g.drawArc(1, 1, fChecksize - 3, fChecksize - 3, 45, 185);

    g.setColor(sControlLtHilite);
    g.drawArc(0, 0, fChecksize - 1, fChecksize - 1, 225, 180);

    g.setColor(sControlHilite);
    g.drawArc(1, 1, fChecksize - 3, fChecksize - 3, 225, 185);

    // draw checkmark or indeterminacy
    if (checked || indeterminate) {
      if (!active || indeterminate)
        g.setColor(sControlShadow);
      else
        g.setColor(sControlText);

      g.fillOval(4, 4, fChecksize - 9, fChecksize - 9);
    }

    g.translate(-x, -y);
  }

  /**
   * Fills the whole track rectangle with the scrollbar color; dir, axis and vert do not change the
   * result.
   */
  void drawScrollTrack(Graphics g,
                       Rectangle bounds,
                       int dir,
                       int axis,
                       boolean vert) {
    if (bounds.isEmpty())
      return;

    g.setColor(sScrollbar);
    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
  }

  /**
   * The thumb is always drawn as a raised, unpressed scroll bevel, whatever active, dir or vert
   * are.
   */
  void drawScrollThumb(Graphics g,
                       Rectangle bounds,
                       int dir,
                       boolean active,
                       boolean vert) {
    if (bounds.isEmpty())
      return;

    drawScrollBevel(g, bounds, false);
  }

  int sliderThumbLength() {
    return 11;
  }

  /**
   * Draws a pointed slider thumb of fixed size at the bounds origin. location 0 gives a thumb
   * whose point faces down, about 11 wide and 16 tall. Any other value gives the same shape turned
   * so the point faces right.
   */
  void drawSliderThumb(Graphics g,
                       Rectangle bounds,
                       int location,
                       boolean pressed,
                       boolean active) {

    if (bounds.isEmpty())
      return;

    g.translate(bounds.x, bounds.y);

    int origin = 0;
    int offset = 1;
    int x = bounds.width;
    int y = bounds.height - 2;

    // Inactive sliders draw no thumb at all; the early translate back keeps the caller's origin
    // intact.
    if (!active) {
      g.translate(-bounds.x, -bounds.y);
      return;
    }

    if (location == 0) {
      // Draw proper shapes
      g.setColor(getColor(7));

      g.drawLine(origin, origin, origin + 9, origin);
      g.drawLine(origin, origin, origin, origin + 10);
      g.drawLine(origin, origin + 10, origin + 4, origin + 14);

      g.setColor(getColor(8));
      g.drawLine(origin + offset, origin + offset, origin + 8, origin + offset);
      g.drawLine(origin + offset, origin + offset, origin + offset, origin + 10);
      g.drawLine(origin + offset, origin + 10, origin + 4, origin + 13);


      g.setColor(getColor(10));
      g.drawLine(origin + 10, origin + offset - 1, origin + 10, origin + 10);
      g.drawLine(origin + 10, origin + 10, origin + 5, origin + 15);

      g.setColor(getColor(9));
      g.drawLine(origin + 10 - offset, origin + offset, origin + 10 - offset, origin + 10);
      g.drawLine(origin + 10 - offset, origin + 10, origin + 5, origin + 14);

      g.setColor(getColor(6));
      g.fillRect(origin + 2, origin + 2, 10 - 3, origin + 10 - 1);

      // The body fill stops at row 10, so these three shrinking rows (x 3 to 7, 4 to 6, then 5)
      // fill the triangular point.
      for (int i = 0; i < 3; i++) {
        g.drawLine(origin + 3 + i, origin + 11 + i, origin + 7 - i, origin + 11 + i);
      }
    } else {
      // Draw proper shapes
      g.setColor(getColor(7));

      g.drawLine(origin, origin, origin, origin + 9);
      g.drawLine(origin, origin, origin + 10, origin);
      g.drawLine(origin + 10, origin, origin + 14, origin + 4);

      g.setColor(getColor(8));
      g.drawLine(origin + offset, origin + offset, origin + offset, origin + 8);
      g.drawLine(origin + offset, origin + offset, origin + 10, origin + offset);
      g.drawLine(origin + 10, origin + offset, origin + 13, origin + 4);


      g.setColor(getColor(10));
      g.drawLine(origin, origin + 10, origin + 10, origin + 10);
      g.drawLine(origin + 10, origin + 10, origin + 15, origin + 5);

      g.setColor(getColor(9));
      g.drawLine(origin + offset, origin + 10 - offset, origin + 10, origin + 10 - offset);
      g.drawLine(origin + 10, origin + 10 - offset, origin + 14, origin + 5);

      g.setColor(getColor(6));
      g.fillRect(origin + 2, origin + 2, origin + 10 - 1, origin + 10 - 3);

      for (int i = 0; i < 3; i++) {
        g.drawLine(origin + 11 + i, origin + 3 + i, origin + 11 + i, origin + 7 - i);
      }
    }

    g.translate(-bounds.x, -bounds.y);
  }

  /**
   * Draws a four-pixel grooved line in shadow, dark shadow, highlight and light highlight order.
   * ticks 0 draws horizontal lines at y 4 to 7, and other values draw vertical lines at x 4 to 7.
   * location 2 spans 0 to length-1, other locations span 1 to length. Nothing is drawn when
   * inactive.
   */
  void drawSliderTrack(Graphics g,
                       Rectangle bounds,
                       int location,
                       int ticks,
                       boolean active) {
    if (bounds.isEmpty())
      return;

    g.translate(bounds.x, bounds.y);
    g.setColor(Color.black);
    if (active) {
      if (location == 2) {
        if (ticks == 0) {
          g.setColor(getColor(9));
          g.drawLine(0, 4, bounds.width - 1, 4);

          g.setColor(getColor(10));
          g.drawLine(0, 5, bounds.width - 1, 5);

          g.setColor(getColor(8));
          g.drawLine(0, 6, bounds.width - 1, 6);

          g.setColor(getColor(7));
          g.drawLine(0, 7, bounds.width - 1, 7);
        } else {
          g.setColor(getColor(9));
          g.drawLine(4, 0, 4, bounds.height - 1);

          g.setColor(getColor(10));
          g.drawLine(5, 0, 5, bounds.height - 1);

          g.setColor(getColor(8));
          g.drawLine(6, 0, 6, bounds.height - 1);

          g.setColor(getColor(7));
          g.drawLine(7, 0, 7, bounds.height - 1);
        }
      } else {
        if (ticks == 0) {
          g.setColor(getColor(9));
          g.drawLine(1, 4, bounds.width, 4);

          g.setColor(getColor(10));
          g.drawLine(1, 5, bounds.width, 5);

          g.setColor(getColor(8));
          g.drawLine(1, 6, bounds.width, 6);

          g.setColor(getColor(7));
          g.drawLine(1, 7, bounds.width, 7);
        } else {
          g.setColor(getColor(9));
          g.drawLine(4, 1, 4, bounds.height);

          g.setColor(getColor(10));
          g.drawLine(5, 1, 5, bounds.height);

          g.setColor(getColor(8));
          g.drawLine(6, 1, 6, bounds.height);

          g.setColor(getColor(7));
          g.drawLine(7, 1, 7, bounds.height);
        }
      }
    }
    g.translate(-bounds.x, -bounds.y);
  }

  /**
   * Draws a scroll bevel and an arrow inside it. Axis 0 gives a vertical arrow and other values a
   * horizontal one. type 0 points up or left, and any other type points down or right.
   */
  void drawScrollArrowButton(Graphics g,
                             Rectangle bounds,
                             boolean pressed,
                             boolean active,
                             int axis,
                             int type) {

    if (bounds.isEmpty())
      return;

    drawScrollBevel(g, bounds, pressed);

    int dir = 0;
    if (axis == 0) {
      if (type == 0) {
        dir = kUp;
      } else {
        dir = kDown;
      }
    } else {
      if (type == 0) {
        dir = kLeft;
      } else {
        dir = kRight;
      }
    }

    if (active) {
      if (pressed) {
        // The pressed arrow is shifted by moving the caller's Rectangle in place, and it is moved
        // back right after so the caller's bounds come back unchanged.
        bounds.x += 1;
        bounds.y += 1;
        g.setColor(sControlText);
        drawScrollArrow(g, bounds, dir, 0);
        bounds.x -= 1;
        bounds.y -= 1;
      } else {
        g.setColor(sControlText);
        drawScrollArrow(g, bounds, dir, 0);
      }
    } else {
      g.setColor(sControlLtHilite);
      // Inactive arrows are embossed: indent 1 draws a light copy one pixel down-right, then the
      // shadow copy goes at the normal spot.
      drawScrollArrow(g, bounds, dir, 1);
      g.setColor(sControlShadow);
      drawScrollArrow(g, bounds, dir, 0);
    }
  }

  /**
   * Raised state draws a two-pixel lit and shaded border. Pressed state draws a flat face inside a
   * single shadow rectangle, as in the classic pressed scroll button.
   */
  private void drawScrollBevel(Graphics g, Rectangle bounds, boolean pressed) {
    g.translate(bounds.x, bounds.y);

    if (!pressed) {
      // The face is filled only when both sides exceed 4, since the face rectangle would otherwise
      // have zero or negative size.
      if ((bounds.width > 4) && (bounds.height > 4)) {
        g.setColor(sControl);
        g.fillRect(2, 2, bounds.width - 4, bounds.height - 4);
      }

      g.setColor(sControlHilite);
      g.drawLine(0, bounds.height - 2, 0, 0);
      g.drawLine(1, 0, bounds.width - 2, 0);

      g.setColor(sControlDkShadow);
      g.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height - 1);
      g.drawLine(bounds.width - 2, bounds.height - 1, 0, bounds.height - 1);

      g.setColor(sControlLtHilite);
      g.drawLine(1, bounds.height - 3, 1, 1);
      g.drawLine(2, 1, bounds.width - 3, 1);

      g.setColor(sControlShadow);
      g.drawLine(bounds.width - 2, 1, bounds.width - 2, bounds.height - 2);
      g.drawLine(bounds.width - 3, bounds.height - 2, 1, bounds.height - 2);
    } else {
      g.setColor(sControl);
      g.fillRect(1, 1, bounds.width - 2, bounds.height - 2);
      g.setColor(sControlShadow);
      g.drawRect(0, 0, bounds.width - 1, bounds.height - 1);
    }

    g.translate(-bounds.x, -bounds.y);
  }

  /**
   * Builds a triangle of tip_width rows, each two pixels wider than the one before. Width 16 gives
   * arrowSize 8, which is even, so tip_width is 4, l = {3, 2, 1, 0} and r = {3, 4, 5, 6}. The rows
   * are then 1, 3, 5 and 7 pixels wide. Width 14 gives arrowSize 7, which is odd, so tip_width is
   * 7 / 2 + 1 = 4 as well.
   */
  private void drawScrollArrow(Graphics g,
                               Rectangle bounds,
                               int dir,
                               int indent) {
    int arrowSize = bounds.width / 2;
    boolean extra_line = (arrowSize % 2) == 0;
    int tip_width = extra_line ? (arrowSize / 2) : (arrowSize / 2 + 1);

    int[] l = new int[tip_width];
    int[] r = new int[tip_width];

    l[0] = tip_width - 1;
    r[0] = tip_width - 1;

    for (int i = 1; i < tip_width; i++) {
      l[i] = l[i - 1] - 1;
      r[i] = r[i - 1] + 1;
    }

    // Both offsets center the arrow within the bounds width only, and indent moves it one pixel in
    // both directions for the embossed copy. For width 16 and indent 0, delta is 4 and offset is
    // 6.
    int delta = indent + ((bounds.width - arrowSize) / 2);
    int offset = indent + ((bounds.width - tip_width) / 2);

    if ((dir == kUp) || (dir == kDown)) {
      int x = delta + bounds.x;
      int y = offset + bounds.y;

      g.translate(x, y);
      for (int i = 0; i < tip_width; i++) {
        // Up reads the rows narrowest first; down reads them in reverse so the wide row is on top.
        int j = (dir == kUp) ? i : (tip_width - i - 1);
        g.drawLine(l[j], i, r[j], i);
      }

      g.translate(-x, -y);
    } else {
      int x = offset + bounds.x;
      int y = delta + bounds.y;

      g.translate(x, y);

      for (int i = 0; i < tip_width; i++) {
        // Left and right draw the same rows as columns, so l and r give vertical extents here.
        int j = (dir == kLeft) ? i : (tip_width - i - 1);
        g.drawLine(i, l[j], i, r[j]);
      }

      g.translate(-x, -y);
    }
  }

  /**
   * Draws an unselected popup; the six-argument overload does the work.
   */
  void drawPopupControl(Graphics g,
                        Rectangle bounds,
                        String label,
                        boolean pressed,
                        boolean active) {
    drawPopupControl(g, bounds, label, pressed, active, false);
  }

  /**
   * Lays out a square arrow button at the right end and a text field to its left. For width 100
   * and height 20 the button is (82, 2, 16, 16). An odd button width is made even by shifting it
   * right one pixel and narrowing it, so height 21 gives (82, 2, 16, 17).
   */
  void drawPopupControl(Graphics g,
                        Rectangle bounds,
                        String label,
                        boolean pressed,
                        boolean active,
                        boolean selected) {

    // Font metrics are taken before any drawing so the label baseline uses the current font of g.
    FontMetrics fm = g.getFontMetrics();

    // arrow button area at the right end
    int width = bounds.width;
    int height = bounds.height;

    Rectangle button = new Rectangle(width - height + 2, 2, height - 4, height - 4);
    if ((button.width & 1) != 0) {
      button.x++;
      button.width--;
    }

    g.translate(bounds.x, bounds.y);

    drawBevelFrame(g, 0, 0, width, height);

    // type 4 is nonzero and axis is 0, so the popup arrow always points down.
    drawScrollArrowButton(g, button, pressed, active, 0, 4);

    if (active) {
      if (selected || pressed) {
        g.setColor(getColor(4));
      } else {
        g.setColor(getColor(2));
      }
    } else
      g.setColor(getColor(6));

    // The field fill runs from x 2 up to the button's left edge, so it changes with the button
    // adjustment above.
    g.fillRect(2, 2, button.x - 2, height - 4);
    if ((selected || pressed) && active) {
      // Forcing selected on makes drawLabel use the highlight text color, matching the highlight
      // fill just drawn.
      selected = true;
      g.setColor(getColor(2));
      g.drawRect(2, 2, button.x - 3, height - 5);
    }

    g.translate(-bounds.x, -bounds.y);

    if (label != null) {
      g.setColor(SystemColor.windowText);
      // The label is shortened to the field width (bounds width minus height minus 4) and drawn 4
      // pixels in. The baseline sits at ascent plus leading plus 2 below the top. Coordinates here
      // are absolute because the translation was already undone.
      drawLabel(g,
          shortenString(label,
              fm,
              bounds.width - bounds.height - 4),
          bounds.x + 4,
          bounds.y + fm.getAscent() + fm.getLeading() + 2,
          false,
          active, selected);
    }
  }


  /**
   * Same frame and down-arrow button as the popup control but with no field fill or label. The
   * button rectangle is computed after the translation, so it is relative to the bounds origin.
   */
  void drawComboControl(Graphics g,
                        Rectangle bounds,
                        boolean pressed,
                        boolean active) {

    g.translate(bounds.x, bounds.y);

    int width = bounds.width;
    int height = bounds.height;

    Rectangle button = new Rectangle(width - height + 2, 2, height - 4, height - 4);
    if ((button.width & 1) != 0) {
      button.x++;
      button.width--;
    }

    drawBevelFrame(g, 0, 0, width, height);

    drawScrollArrowButton(g, button, pressed, active, 0, 4);

    g.translate(-bounds.x, -bounds.y);
  }
}
